/*
 * Runs a local database backup as WorkManager background work, either before logout or before a
 * restore. backupData packs the chosen BACKUP_TYPE into the input data as its ordinal and enqueues
 * unique work. WorkManager then builds the worker; doWork turns the ordinal back into a type,
 * calls the matching RestoreDatabaseRepository method and maps its Boolean to success or failure.
 * Observers see a text label and progress 0.
 */
package com.quatalia.farmxtension.data.remote.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.ui.restore.RestoreDatabaseRepository;
import com.quatalia.farmxtension.util.AppHelper;
import com.quatalia.farmxtension.util.LogUtil;

import java.util.UUID;

public class BackupDataWorker extends Worker {

    public static String TAG = "BackupDataWorker";

    public static final String PROGRESS = "PROGRESS";
    private Context mContext;
    public static final String PROGRESS_TEXT = "PROGRESS_TEXT";


    /**
     * Runs when WorkManager creates the worker, so observers can see progress 0 before doWork
     * starts.
     */
    public BackupDataWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        mContext = context;

        //send progress 0
        Data pData =
                new Data.Builder()
                        .putInt(PROGRESS, 0)
                        .build();
        setProgressAsync(pData);
    }



    /**
     * Enqueues a unique backup job of the given type, replacing any pending one with the same tag.
     */
    public static UUID backupData(String taskTag, BACKUP_TYPE backup_type) {

        // WorkManager holds the job while device storage is low.
        Constraints constraints = new Constraints.Builder()
                .setRequiresStorageNotLow(true)
                .build();

        // The type travels as its ordinal, so reordering BACKUP_TYPE would change the meaning of
        // jobs already queued.
        Data inputData = new Data.Builder()
                .putInt("type", backup_type.ordinal())
                .build();


        OneTimeWorkRequest backupDataWork =
                new OneTimeWorkRequest.Builder(BackupDataWorker.class)
                        .setConstraints(constraints)
                        .addTag(taskTag)
                        .setInputData(inputData)
                        .build();


        WorkManager.getInstance(BoilerplateApplication.mContext).beginUniqueWork(taskTag, ExistingWorkPolicy.REPLACE, backupDataWork).enqueue();

        // Callers can use this id to observe the job's progress and result through WorkManager.
        return backupDataWork.getId();
    }


    @Override
    public @NonNull
    Result doWork() {
        //-- get the input data
        int type = getInputData().getInt("type", BACKUP_TYPE.LOGOUT.ordinal());
        BACKUP_TYPE backup_type = BACKUP_TYPE.values()[type];

        Data pData =
                new Data.Builder()
                        .putString(PROGRESS_TEXT, "Backup progress ")
                        .build();
        setProgressAsync(pData);

        //send progress 0
        pData =
                new Data.Builder()
                        .putInt(PROGRESS, 0)
                        .build();
        setProgressAsync(pData);

        // AUTO, and any type other than LOGOUT, is logged and handled as the pre-restore backup.
        if (backup_type == BACKUP_TYPE.LOGOUT) {
            LogUtil.info(AppHelper.getCurrUser() + " # # backup data before logout ");
        } else {
            LogUtil.info(AppHelper.getCurrUser() + " # # auto backup data before restore ");
        }

        try {
            RestoreDatabaseRepository restoreRepository = new RestoreDatabaseRepository();
            Boolean isSuccess;

            //do the backup
            if (backup_type == BACKUP_TYPE.LOGOUT) {
                isSuccess = restoreRepository.doBackupLogout();
            } else {
                isSuccess = restoreRepository.doBackupPreRestore();
            }
            // A null Boolean throws on unboxing here, and the catch turns that into failure;
            // WorkManager does not retry a failure result.
            if (isSuccess) {

                return Result.success();
            } else {
                return Result.failure();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure();
        }



    }


    public enum BACKUP_TYPE {
        LOGOUT,
        AUTO
    }
}
