package com.quatalia.farmxtension.data.remote.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.quatalia.farmxtension.data.local.KtvDbHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores the user's trainings downloaded by DownloadDataWorker (input "key") in the ktv_* training
 * tables of the older training module: one ktv_farmer_training row per training, its participants
 * in ktv_training_participant and its dated days in ktv_training_date.
 * <p>
 * The answer is {"training":[{...}]}. A training's server id is "training_id" (else
 * "training_uid"); when it is a number it is also the local training_id, so that the ids the
 * status list answers (SyncKtvDownloadTrainingStatus) are the local ones. The module's own keys
 * (topic, subtopic, province, district, tot_location, start_date, end_date, facilitator1, ...)
 * come first; the training download's common keys (training_topic_id, district_id, date_start,
 * date_end, training_facilitator, sme_uid, participant_data, attendance_data) fill what is missing.
 * Failure output: "error".
 */
public class SyncKtvDownloadEventWorkerTraining extends Worker {

    public static String TAG = "SyncKtvDownloadEventWorkerTraining";

    public SyncKtvDownloadEventWorkerTraining(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        String body = DownloadDataWorker.takeResult(getInputData().getString("key"));
        KtvDbHelper db = KtvDbHelper.getInstance();
        try {
            JSONArray trainings = new JSONObject(body).getJSONArray("training");
            for (int i = 0; i < trainings.length(); i++) {
                saveTraining(db, trainings.getJSONObject(i));
            }
            return Result.success();
        } catch (Exception e) {
            return Result.failure(new Data.Builder().putString("error", "training download: " + e).build());
        } finally {
            db.closeDb();
        }
    }

    private static void saveTraining(KtvDbHelper db, JSONObject t) {
        String id2 = text(t, "training_id", "training_uid");
        Long localId = id2 != null && id2.matches("\\d{1,18}") ? Long.valueOf(id2) : null;
        if (localId != null) {
            db.execSql("delete from ktv_farmer_training where training_id = ?", localId);
        }
        db.execSql("insert into ktv_farmer_training (training_id, training_id2, topic, subtopic, province, district,"
                        + " tot_location, start_date, end_date, status, facilitator1, facilitator2, country, batch, duration,"
                        + " cert_program, cert_holder, sme_name, sme_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                localId, id2, text(t, "topic", "training_topic_id"), text(t, "subtopic", "training_suptopic_id"),
                text(t, "province"), text(t, "district", "district_id"), text(t, "tot_location"),
                text(t, "start_date", "date_start"), text(t, "end_date", "date_end"), text(t, "status"),
                text(t, "facilitator1", "training_facilitator"), text(t, "facilitator2"), text(t, "country"),
                text(t, "batch"), text(t, "duration"), text(t, "cert_program"), text(t, "cert_holder"),
                text(t, "sme_name"), text(t, "sme_id", "sme_uid"));
        String trainingId = localId != null ? String.valueOf(localId)
                : db.getValue("select max(training_id) from ktv_farmer_training");

        JSONArray participants = t.optJSONArray("participant_data");
        for (int i = 0; participants != null && i < participants.length(); i++) {
            JSONObject p = participants.optJSONObject(i);
            if (p == null) {
                continue;
            }
            db.execSql("insert into ktv_training_participant (training_id, farmer_id, farmer_name, w_start, w_end, b_start,"
                            + " b_end, farmer_family, farmer_labour, farmer_type) values (?,?,?,?,?,?,?,?,?,?)",
                    trainingId, text(p, "farmer_id", "participant_uid"),
                    text(p, "farmer_name", "participant_name", "nonregistered_name"), text(p, "w_start"),
                    text(p, "w_end"), text(p, "b_start"), text(p, "b_end"), text(p, "farmer_family"),
                    text(p, "farmer_labour"), text(p, "farmer_type", "type_participant"));
        }

        JSONArray days = t.optJSONArray("attendance_data");
        for (int i = 0; days != null && i < days.length(); i++) {
            JSONObject d = days.optJSONObject(i);
            String date = d == null ? null : text(d, "training_date", "date");
            if (date != null) {
                db.execSql("insert into ktv_training_date (training_id, training_date, day) values (?,?,?)",
                        trainingId, date, d.optInt("day", i + 1));
            }
        }
    }

    /** The first of the keys whose value is present and not JSON null, as text; null when none. */
    private static String text(JSONObject o, String... keys) {
        for (String key : keys) {
            if (o.has(key) && !o.isNull(key)) {
                return o.optString(key);
            }
        }
        return null;
    }
}
