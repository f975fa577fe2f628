/*
 * Finishes an upload on the local side: it reads the server answer that UploadDataWorker kept
 * under the input key, then, through the shared KtvDbHelper, sets each accepted event's StateFlow
 * row to SYNCED with the server message and adds a state detail row, and sets each refused event's
 * row to ERROR.
 */
package com.quatalia.farmxtension.data.remote.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.quatalia.farmxtension.data.local.KtvDbHelper;

import org.hisp.dhis.client.sdk.ui.models.ReportEntity;
import org.json.JSONObject;

/**
 * Runs after UploadDataWorker (its output is this work's input): the events the server took
 * ("events") become SYNCED, the ones it refused ("failed_events") stay ERROR. Output: ints
 * "synced" and "failed".
 */
public class SyncKtvUploadEventWorker extends Worker {

    public static String TAG = "SyncKtvUploadEventWorker";

    public SyncKtvUploadEventWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        String key = getInputData().getString("key");
        String[] events = getInputData().getStringArray("events");
        String[] failedEvents = getInputData().getStringArray("failed_events");
        // Without a key or the accepted list there is nothing to mark; a missing failed_events
        // array is allowed and counts as zero failures.
        if (key == null || events == null) {
            return Result.failure(new Data.Builder().putString("error", "no upload result").build());
        }

        String message = "";
        try {
            String body = UploadDataWorker.takeResult(key);
            // Only the "result" field of the body is kept. A null body, a missing field or
            // unparsable JSON leaves message empty, and the events are still marked SYNCED.
            message = body == null ? "" : new JSONObject(body).optString("result", "");
        } catch (Exception e) {
            // the answer was no JSON: no server message to keep
        }

        KtvDbHelper db = KtvDbHelper.getInstance();
        for (String uid : events) {
            db.execSql("update StateFlow set action = 'SYNCED', description = ? where eventUid = ?",
                    message, uid);
            db.insertStateDetail(uid, "SYNCED", "Sync Survey (API)", message);
        }
        int failed = 0;
        if (failedEvents != null) {
            for (String uid : failedEvents) {
                // Refused events keep their old description and get no state detail row.
                db.execSql("update StateFlow set action = ? where eventUid = ?",
                        ReportEntity.Status.ERROR.toString(), uid);
                failed++;
            }
        }
        // synced is the size of the input array, not the number of rows updated; for example, 3
        // events and 1 failed event give synced 3 and failed 1.
        return Result.success(new Data.Builder()
                .putInt("synced", events.length)
                .putInt("failed", failed)
                .build());
    }
}
