/*
 * Removes local training state rows for the training ids in a downloaded JSON array of ids. The
 * quotes and brackets are stripped and the rest is split on commas, so ["12","34"] becomes the ids
 * 12 and 34, and one delete runs per id.
 */
package com.quatalia.farmxtension.data.remote.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.data.local.KtvDbHelper;

public class SyncKtvDownloadTrainingStatus extends Worker {

    public static String TAG = "SyncKtvDownloadTrainingStatus";

    private Context mContext;

    public SyncKtvDownloadTrainingStatus(@NonNull Context context, @NonNull WorkerParameters params ){
        super(context, params) ;
        mContext = context ;
    }

    @NonNull
    @Override
    public Result doWork() {

        BoilerplateApplication.get(mContext).getComponent()
                .dataManager();

        // Get the input
        String key = getInputData().getString("key");
        String sData = DownloadDataWorker.takeResult(key) ;

        String tmp = sData.replaceAll("\"","");
        tmp = tmp.replaceAll("\\[","");
        tmp = tmp.replaceAll("\\]","");
        // An empty array "[]" leaves a single empty string, which fails Long.parseLong and so
        // deletes nothing.
        String listIdTraining[] = tmp.split(",");


        KtvDbHelper dbHelper = KtvDbHelper.getInstance();
        for(int i = 0 ; i <  listIdTraining.length ; i++){
            try {
                // Long.parseLong keeps the concatenated value numeric. An id that is not a number
                // throws, is printed, and only that id is skipped.
                String s_query = "delete from ktv_training_state where training_id="+Long.parseLong(listIdTraining[i].trim())+";";
                dbHelper.execMultiSql(s_query);
            } catch (Exception e) {
                System.out.println(e);
            }
        }

        try{
            // Success is returned even when some ids failed to parse or delete.
            return Result.success(new Data.Builder().build())  ;
        }catch (Exception e){
            return Result.failure(new Data.Builder().putString("error", e.toString()).build());
        }

    }
}
