package com.quatalia.farmxtension.data.remote.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class SyncKtvDownloadStatusEventWorker extends Worker {

    public static String TAG = "SyncKtvDownloadStatusEventWorker";

    public SyncKtvDownloadStatusEventWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        return Result.failure();
    }
}
