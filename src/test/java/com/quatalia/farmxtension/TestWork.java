package com.quatalia.farmxtension;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.concurrent.Executor;

/** WorkManager for Robolectric tests: work runs synchronously on the calling thread. */
public final class TestWork {
    private TestWork() {
    }

    /** A fresh WorkManager with an in-memory database, for each test (call from @Before). */
    public static void init(Context context) {
        Executor direct = Runnable::run;
        Configuration config = new Configuration.Builder()
                .setExecutor(direct)
                .setTaskExecutor(direct)
                .setMinimumLoggingLevel(Log.DEBUG)
                .build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(
                context, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    /** A validated network: WorkManager starts CONNECTED work only then. */
    public static void online(Context context) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** Closes the instance made by {@link #init} (call from @After). */
    public static void close(Context context) {
        WorkManagerImpl.getInstance(context).getWorkDatabase().close();
        // no later test may reach this closed instance (work posted at application start)
        WorkManagerImpl.setDelegate(null);
    }
}
