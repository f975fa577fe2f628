package com.quatalia.farmxtension.data.remote.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.data.model.ExceptionModel;
import com.quatalia.farmxtension.util.ExceptionConverter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs after DownloadDataWorker fetched {sync_download_event_url}ProgramUid=..&ExtUid=..: the
 * server's status of the asked events, {"success":1,"data":[{"uid","status","lastUpdated"}...]}.
 * An event the server holds ("SYNCED") in the local version or a newer one becomes SYNCED locally,
 * so it is not uploaded again; a local change made after that version keeps its state. Output:
 * int "synced" (events marked); failure: "error".
 */
public class SyncKtvDownloadStatusEventWorker extends Worker {

    public static String TAG = "SyncKtvDownloadStatusEventWorker";

    public SyncKtvDownloadStatusEventWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        String sData = DownloadDataWorker.takeResult(getInputData().getString("key"));
        try {
            JSONObject jsonObject = new JSONObject(sData);
            if (jsonObject.optInt("success") != 1) {
                return Result.failure(new Data.Builder().putString("error", "success false").build());
            }
            JSONArray data = jsonObject.getJSONArray("data");
            KtvDbHelper db = KtvDbHelper.getInstance();
            int synced = 0;
            for (int i = 0; i < data.length(); i++) {
                JSONObject row = data.getJSONObject(i);
                if (!"SYNCED".equalsIgnoreCase(row.optString("status"))) {
                    continue;
                }
                String uid = row.getString("uid");
                db.execSql("update StateFlow set action = 'SYNCED' where eventUid = ?"
                                + " and action NOT IN ('SYNCED', 'TO_DELETE')"
                                + " and eventUid IN (select uId from EventFlow where uId = ? and IFNULL(lastUpdated, '') <= ?)",
                        uid, uid, row.optString("lastUpdated", ""));
                synced += Integer.parseInt(db.getValue("select changes()"));
            }
            return Result.success(new Data.Builder().putInt("synced", synced).build());
        } catch (Exception e) {
            ExceptionModel exceptionModel = ExceptionConverter.getLocalizedMessage(BoilerplateApplication.mContext, e);
            return Result.failure(new Data.Builder().putString("error", exceptionModel.getFormattedMessage()).build());
        }
    }
}
