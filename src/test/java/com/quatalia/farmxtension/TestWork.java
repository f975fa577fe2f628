package com.quatalia.farmxtension;

import android.content.Context;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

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

    /** Closes the instance made by {@link #init} (call from @After). */
    public static void close(Context context) {
        WorkManagerImpl.getInstance(context).getWorkDatabase().close();
        // no later test may reach this closed instance (work posted at application start)
        WorkManagerImpl.setDelegate(null);
    }
}
