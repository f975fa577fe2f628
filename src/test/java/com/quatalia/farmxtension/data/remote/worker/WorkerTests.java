package com.quatalia.farmxtension.data.remote.worker;

import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;

/** What the worker tests share: running what WorkManager posted. */
final class WorkerTests {

    private WorkerTests() {
    }

    /** Workers start on the main thread: runs what is posted there, then reads the work's state. */
    static WorkInfo info(Context context, UUID id) throws Exception {
        ShadowLooper.idleMainLooper();
        return WorkManager.getInstance(context).getWorkInfoById(id).get();
    }
}
