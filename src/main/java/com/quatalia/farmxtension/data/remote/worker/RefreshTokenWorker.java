package com.quatalia.farmxtension.data.remote.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

/**
 * First step of an upload chain: makes sure the sign-in token is fresh before the upload sends
 * it. Sign-in is not part of this app (AppHelper.getCognitoJwtToken gives the stored token and
 * there is no user pool to renew it at), so the step has nothing to renew and succeeds.
 */
public class RefreshTokenWorker extends Worker {

    public static String TAG = "RefreshTokenWorker";

    public RefreshTokenWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static OneTimeWorkRequest getTokenWorker(Constraints constraints) {
        return new OneTimeWorkRequest.Builder(RefreshTokenWorker.class)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .addTag(TAG)
                .build();
    }

    @NonNull
    @Override
    public Result doWork() {
        return Result.success();
    }
}
