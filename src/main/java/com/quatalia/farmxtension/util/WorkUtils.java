package com.quatalia.farmxtension.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.work.WorkInfo;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.quatalia.farmxtension.R;

/**
 * Error messages of failed work chains.
 */
public class WorkUtils {

    /**
     * Toasts the "error" output of a failed work. A work that failed only because an earlier work
     * of its chain failed has no output of its own; then the error of that earlier work is shown
     * (looked up on WorkManager's task thread).
     */
    public static void toastError(Context context, WorkInfo workInfo) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        String error = workInfo.getOutputData().getString("error");
        if (error != null) {
            Toast.makeText(app, error, Toast.LENGTH_SHORT).show();
            return;
        }
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);
        workManager.getWorkTaskExecutor().executeOnTaskThread(() -> {
            String cause = failedPrerequisiteError(workManager.getWorkDatabase(), workInfo.getId().toString());
            String message = cause != null ? cause : app.getString(R.string.work_failed);
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, message, Toast.LENGTH_SHORT).show());
        });
    }

    /** The "error" output of the failed work that the given work waited for, directly or further back. */
    static String failedPrerequisiteError(WorkDatabase database, String workId) {
        for (String prerequisite : database.dependencyDao().getPrerequisites(workId)) {
            WorkSpec spec = database.workSpecDao().getWorkSpec(prerequisite);
            if (spec != null && spec.state == WorkInfo.State.FAILED) {
                String error = spec.output.getString("error");
                if (error == null) {
                    error = failedPrerequisiteError(database, prerequisite);
                }
                if (error != null) {
                    return error;
                }
            }
        }
        return null;
    }
}
