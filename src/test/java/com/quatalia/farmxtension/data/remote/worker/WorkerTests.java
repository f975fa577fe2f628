package com.quatalia.farmxtension.data.remote.worker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.UUID;

/** What the worker tests share: a validated network, and running what WorkManager posted. */
final class WorkerTests {

    private WorkerTests() {
    }

    /** WorkManager starts CONNECTED work only on a validated network. */
    static void online(Context context) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** Workers start on the main thread: runs what is posted there, then reads the work's state. */
    static WorkInfo info(Context context, UUID id) throws Exception {
        ShadowLooper.idleMainLooper();
        return WorkManager.getInstance(context).getWorkInfoById(id).get();
    }
}
