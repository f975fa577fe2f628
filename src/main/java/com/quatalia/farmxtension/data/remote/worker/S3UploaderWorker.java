package com.quatalia.farmxtension.data.remote.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.quatalia.farmxtension.BoilerplateApplication;

import java.util.UUID;

public class S3UploaderWorker extends Worker {

    public static String TAG = "S3UploaderWorker";

    public S3UploaderWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static UUID request() {
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(S3UploaderWorker.class).build();
        WorkManager.getInstance(BoilerplateApplication.mContext).enqueue(work);
        return work.getId();
    }

    @NonNull
    @Override
    public Result doWork() {
        return Result.failure();
    }
}
