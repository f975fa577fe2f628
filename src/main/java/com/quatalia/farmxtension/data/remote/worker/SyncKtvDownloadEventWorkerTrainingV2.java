/*
 * Turns the downloaded training JSON into local event rows. For each training whose uid is usable
 * and not yet in EventFlow, it writes one training event with its data values. It then writes one
 * event per participant, one event per attendance day, and one event per attendance record within
 * that day. Every child event points back to the training through a 'ucbzykdmqit' value holding
 * the training uid, and every event gets a StateFlow row marked SYNCED. Work is sent to the
 * database one batch per event, so batches written before a failure are not rolled back by this
 * method.
 */
package com.quatalia.farmxtension.data.remote.worker;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.util.AppHelper;
import com.quatalia.farmxtension.util.CodeGenerator;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class SyncKtvDownloadEventWorkerTrainingV2 extends Worker {

    public static String TAG = "SyncKtvDownloadEventWorkerTrainingV2";

    private Context mContext;

    public SyncKtvDownloadEventWorkerTrainingV2(@NonNull Context context, @NonNull WorkerParameters params ){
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
        // Fetches the downloaded JSON text stored under the key passed in the worker input. Any
        // parse or missing-field error outside the inner try blocks ends in the failure result at
        // the bottom.
        String sData = DownloadDataWorker.takeResult(key) ;

        KtvDbHelper dbHelper = KtvDbHelper.getInstance();

        // One buffer is reused for every batch; each batch clears it with setLength(0) before
        // appending, so no statements carry over into the next execMultiSql call.
        StringBuffer sbQuery = new StringBuffer() ;

        try {
            JSONObject jsonObject = new JSONObject(sData);
            JSONArray trainingList = jsonObject.getJSONArray("training");

            for(int i = 0 ; i <  trainingList.length() ; i++){
                JSONObject training = trainingList.getJSONObject(i);
                String trainingUid = training.getString("training_uid");

                // getString returns the text "null" for a JSON null, so both an empty uid and a
                // null uid skip the training and all of its participants and attendances.
                if(TextUtils.isEmpty(trainingUid) || "null".equalsIgnoreCase(trainingUid)){
                    continue;
                }
                // a training already on the phone keeps its local data; inserting it again would
                // fail on its uid and stop the trainings after it
                if(dbHelper.execSql2("select uId from EventFlow where uId = ?", trainingUid).size() > 0){
                    continue;
                }

                // Taken once per training, these timestamps are also used for the participant, day
                // and attendance events of the same training, so they all share one created time.
                String now = DateTime.now().toString("yyyy-MM-dd HH:mm:ss");

                String sNow = DateTime.now().toString("yyyy-MM-dd HH:mm:ss");

                String sEventDate = DateTime.now().toString("yyyy-MM-dd HH:mm:ss");


                // The current user is escaped once and used as createdBy, modifiedBy and storedBy
                // for every row of this training.
                String createdBy = esc(AppHelper.getCurrUser()) ;
                String modifiedBy = esc(AppHelper.getCurrUser()) ;
                String uidValue = esc(trainingUid);

                // The training batch is EventFlow, then StateFlow, then its data values. The
                // training uid itself is the event uId, so the duplicate check above finds it on a
                // later run.
                sbQuery.setLength(0);
                sbQuery.append("insert into EventFlow (uId, created, lastUpdated, status, latitude, longitude, program, programStage, orgUnit, eventDate, dueDate, createdBy, modifiedBy) values ")
                        .append("('").append(uidValue).append("', '").append(now).append("',")
                        .append("'").append(sNow).append("' ,'COMPLETED', '0', '0', 'hx7W90MiJIM', 'BthdweE6cd9', '',")
                        .append("'").append(sEventDate).append("' ,'2090-12-31' ,'").append(createdBy)
                        .append("', '").append(modifiedBy).append("');");
                sbQuery.append("insert into StateFlow (eventUid, action) values ")
                        .append("('").append(uidValue).append("', 'SYNCED');");

                String trainingDistrictId = training.getString("district_id");
                String trainingTopic = training.getString("training_topic_id");
                // Pads the topic id to at least three characters by prefixing "00". For example,
                // "5" becomes "005" after one pass, and "50" becomes "0050".
                while (trainingTopic.length() < 3) {
                    trainingTopic = "00" + trainingTopic;
                }

                // Keeps only the last three characters. For example, "0050" becomes "050", and a
                // longer id such as "1234" becomes "234".
                trainingTopic = trainingTopic.substring(trainingTopic.length() - 3, trainingTopic.length());
                // Sub topic ids arrive comma separated. Each one is padded and cut to two digits
                // and then prefixed with the three digit topic. With topic "050" and sub topics
                // "1,12", this gives "05001,05012".
                String[] trainingSubTopics = training.getString("training_suptopic_id").split(",");
                String subTopic = "";
                for(int j = 0 ; j < trainingSubTopics.length ; j++){
                    String sub_topic_id = trainingSubTopics[j] ;
                    while (sub_topic_id.length() < 2) {
                        sub_topic_id = "00" + sub_topic_id;
                    }
                    sub_topic_id = sub_topic_id.substring(sub_topic_id.length() - 2, sub_topic_id.length());
                    sub_topic_id = trainingTopic+ sub_topic_id ;
                    subTopic +=(j == 0 ? "" : ",") + sub_topic_id ;
                }
                sbQuery.append("insert into TrackedEntityDataValueFlow (event, dataElement, storedBy, value) values ");
                sbQuery.append("('" + uidValue + "',  'ucbzykdmqit', '" + createdBy + "', '" + uidValue + "'),");
                // The district id is stored three ways: its first two characters, its first four,
                // and whole. For "320101" these are "32", "3201" and "320101". An id shorter than
                // four characters throws here, which fails the whole run.
                sbQuery.append("('" + uidValue + "',  'Xdsq9hCNFlJ', '" + createdBy + "', '" + esc(trainingDistrictId.substring(0,2)) + "'),");
                sbQuery.append("('" + uidValue + "',  'knYEMPgdPnn', '" + createdBy + "', '" + esc(trainingDistrictId.substring(0,4)) + "'),");
                sbQuery.append("('" + uidValue + "',  'mSBrP7c8li6', '" + createdBy + "', '" + esc(trainingDistrictId) + "'),");
                // The comparison uses the padded topic, so raw ids "50" and "050" both take this
                // branch.
                if("050".equals(trainingTopic)){
                    // topic 050 is stored in its own topic / sub topic data elements
                    sbQuery.append("('" + uidValue + "',  'IsB6oaN0fCs', '" + createdBy + "', '" + esc(trainingTopic) + "'),");
                    sbQuery.append("('" + uidValue + "',  'umOU7wAurQN', '" + createdBy + "', '" + esc(subTopic) + "'),");
                }
                else {
                    sbQuery.append("('" + uidValue + "',  'VxnxC3Ru4Pk', '" + createdBy + "', '" + esc(trainingTopic) + "'),");
                    sbQuery.append("('" + uidValue + "',  'oBsbHRANFyw', '" + createdBy + "', '" + esc(subTopic) + "'),");
                }

                sbQuery.append("('" + uidValue + "',  'pJQ2jOclnV2', '" + createdBy + "', '" + esc(training.getString("date_start")) + "'),");
                sbQuery.append("('" + uidValue + "',  'qDsZ6bXjs3S', '" + createdBy + "', '" + esc(training.getString("date_end")) + "'),");
                sbQuery.append("('" + uidValue + "',  'F5QjDkvB1Mc', '" + createdBy + "', '" + esc(training.getString("time_start")) + "'),");
                sbQuery.append("('" + uidValue + "',  'aUBM32r1Mdv', '" + createdBy + "', '" + esc(training.getString("time_end")) + "'),");
                sbQuery.append("('" + uidValue + "',  'R4iEsUefBmC', '" + createdBy + "', '" + esc(training.getString("training_type")) + "'),");
                sbQuery.append("('" + uidValue + "',  'xgpuueOs2LT', '" + createdBy + "', '" + esc(training.getString("sme_name")) + "'),");
                sbQuery.append("('" + uidValue + "',  'kViqw00sDKq', '" + createdBy + "', '" + esc(training.getString("training_facilitator")) + "'),");
                sbQuery.append("('" + uidValue + "',  'H2ECWqPGqXE', '" + createdBy + "', '" + esc(training.getString("sme_uid")) + "');");
                // The training's own batch is written before its participants are read, so the
                // training event exists even if every participant below fails.
                dbHelper.execMultiSql(sbQuery.toString());

                // Participants
                JSONArray participantArray = training.getJSONArray("participant_data");

                // Each participant has its own try. A missing field or a failed insert is printed
                // and only that participant is skipped; the remaining participants and the
                // attendances still run.
                for(int j = 0 ; j < participantArray.length() ; j++){
                    try{
                        JSONObject participant = participantArray.getJSONObject(j);
                        // Participant events get a freshly generated uid, unlike the training
                        // event, which reuses the server uid.
                        String eventUid = CodeGenerator.generateCode();

                        sbQuery.setLength(0);

                        sbQuery.append("insert into EventFlow (uId, created, lastUpdated, status, latitude, longitude, program, programStage, orgUnit, eventDate, dueDate, createdBy, modifiedBy) values ")
                                .append("('").append(eventUid).append("', '").append(now).append("',")
                                .append("'").append(sNow).append("' ,'COMPLETED', '0', '0', 'QaKleli9RaQ', 'GNolDeQ4rvu', '',")
                                .append("'").append(sEventDate).append("' ,'2090-12-31' ,'").append(createdBy)
                                .append("', '").append(modifiedBy).append("');");
                        sbQuery.append("insert into StateFlow (eventUid, action) values ")
                                .append("('").append(eventUid).append("', 'SYNCED');");
                        sbQuery.append("insert into TrackedEntityDataValueFlow (event, dataElement, storedBy, value) values ");
                        sbQuery.append("('" + eventUid + "', 'ucbzykdmqit', '" + createdBy + "', '" + uidValue + "'),");
                        sbQuery.append("('" + eventUid + "', 'HUL7JdYikOd', '" + createdBy + "', '" + esc(participant.getString("participant_uid")) + "'),");
                        sbQuery.append("('" + eventUid + "', 'QDROU7u4PjE', '" + createdBy + "', '" + esc(participant.getString("type_participant")) + "'),");
                        sbQuery.append("('" + eventUid + "', 'keNoj3uDDJm', '" + createdBy + "', '" + esc(participant.getString("using_subs")) + "'),");
                        String substitutionFrom = participant.getString("subs_from");
                        // Normalises an empty or "null" (any case) substitution source to an empty
                        // string before it is stored.
                        substitutionFrom = TextUtils.isEmpty(substitutionFrom) || substitutionFrom.equalsIgnoreCase("null") ? "" : substitutionFrom;
                        sbQuery.append("('" + eventUid + "', 'l3IAqUnMF08', '" + createdBy + "', '" + esc(substitutionFrom) + "'),");
                        sbQuery.append("('" + eventUid + "', 'Ulsy4FwkkLL', '" + createdBy + "', '" + esc(participant.getString("subs_uid")) + "'),");
                        sbQuery.append("('" + eventUid + "', 'XJWWrY5YPCc', '" + createdBy + "', '" + esc(participant.getString("subs_name")) + "');");
                        // The match is exact and case sensitive. Any other value takes the else
                        // branch, which reads the nonregistered name and gender fields; if those
                        // are absent, that participant is skipped by the catch.
                        if(participant.getString("type_participant").equals("Registered")){
                            sbQuery.append("insert into TrackedEntityDataValueFlow (event, dataElement, storedBy, value) values ");
                            sbQuery.append("('" + eventUid + "', 'EHVWvub8eka', '" + createdBy + "', '" + participant.getString("participant_name").replaceAll("'", "''") + "');");
                        }
                        else{
                            sbQuery.append("insert into TrackedEntityDataValueFlow (event, dataElement, storedBy, value) values ");
                            sbQuery.append("('" + eventUid + "', 'EHVWvub8eka', '" + createdBy + "', '" + participant.getString("nonregistered_name").replaceAll("'", "''") + "'),");
                            sbQuery.append("('" + eventUid + "', 'KQrsautZ2G5', '" + createdBy + "', '" + esc(participant.getString("nonregistered_gender")) + "');");
                        }
                        dbHelper.execMultiSql(sbQuery.toString());
                    }catch (Exception e){
                        System.out.println(e);
                    }
                }

                // Attendances
                JSONArray attendanceDataArray = training.getJSONArray("attendance_data");
                // Attendance days have no try of their own. A missing day, date, photo, fa_comment
                // or attendances field in any day fails the whole worker.
                for(int j = 0 ; j < attendanceDataArray.length() ; j++){
                    JSONObject attendanceData = attendanceDataArray.getJSONObject(j);
                    String day = attendanceData.getInt("day") + "";
                    String date = attendanceData.getString("date");
                    String photo = attendanceData.getString("photo");
                    String faComment = attendanceData.getString("fa_comment");

                    String eventUid = CodeGenerator.generateCode();
                    sbQuery.setLength(0);

                    // Day and attendance events are inserted without a dueDate column, unlike
                    // training and participant events.
                    sbQuery.append("insert into EventFlow (uId, created, lastUpdated, status, latitude, longitude, program, programStage, orgUnit, eventDate, createdBy, modifiedBy) values ")
                            .append("('").append(eventUid).append("', '").append(now).append("',")
                            .append("'").append(sNow).append("','COMPLETED', '0', '0', 'HjZVeYfUL5A', 'FkjH4JCun5t', '',")
                            .append("'").append(sEventDate).append("','").append(createdBy)
                            .append("', '").append(modifiedBy).append("');");
                    sbQuery.append("insert into StateFlow (eventUid, action) values ")
                            .append("('").append(eventUid).append("', 'SYNCED');");
                    sbQuery.append("insert into TrackedEntityDataValueFlow (event, dataElement, storedBy, value) values ");
                    sbQuery.append("('" + eventUid + "', 'ucbzykdmqit', '" + createdBy + "', '" + uidValue + "'),");
                    // The values list stays open here; each optional value below starts with its
                    // own comma, so the statement is valid whichever of them are added.
                    sbQuery.append("('" + eventUid + "', 'aID5XKrA7tw', '" + createdBy + "', '" + day + "')");
                    // Photo is skipped only when empty. Unlike the date, a "null" text is stored
                    // as is.
                    if(!TextUtils.isEmpty(photo)){
                        sbQuery.append(",('" + eventUid + "', 'gIYfu5VtHkA', '" + createdBy + "', '" + esc(photo) + "')");
                    }
                    // a JSON null arrives as "null"; the day picker splits a stored date on "/"
                    if(!TextUtils.isEmpty(date) && !"null".equals(date)) {
                        sbQuery.append(",('" + eventUid + "', 'RhjRspOKIKc', '" + createdBy + "', '" + esc(date.replace("-", "/")) + "')");
                    }
                    // Only the "null" text is filtered for the comment; an empty comment is still
                    // stored as an empty value.
                    if(!"null".equals(faComment)) {
                        sbQuery.append(",('" + eventUid + "', 'CSUx6TyD2LU', '" + createdBy + "', '" + faComment.replaceAll("'","''") + "')");
                    }
                    dbHelper.execMultiSql(sbQuery.toString());

                    JSONArray attendanceArray = attendanceData.getJSONArray("attendances");
                    // Each attendance record has its own try, so one bad record is printed and
                    // skipped without losing the day event or its other records.
                    for(int k = 0 ; k < attendanceArray.length() ; k++){

                        try {
                            JSONObject attendance = attendanceArray.getJSONObject(k);
                            String eventUid2 = CodeGenerator.generateCode();
                            sbQuery.setLength(0);

                            sbQuery.append("insert into EventFlow (uId, created, lastUpdated, status, latitude, longitude, program, programStage, orgUnit, eventDate, createdBy, modifiedBy) values ")
                                    .append("('").append(eventUid2).append("', '").append(now).append("',")
                                    .append("'").append(sNow).append("','COMPLETED', '0', '0', 'azgKR2hF037', 'pKWTefBpNH7', '',")
                                    .append("'").append(sEventDate).append("','").append(createdBy)
                                    .append("', '").append(modifiedBy).append("');");
                            sbQuery.append("insert into StateFlow (eventUid, action) values ")
                                    .append("('").append(eventUid2).append("', 'SYNCED');");
                            attendance.getString("type_participant");

                            sbQuery.append("insert into TrackedEntityDataValueFlow (event, dataElement, storedBy, value) values ");
                            sbQuery.append("('" + eventUid2 + "', 'ucbzykdmqit', '" + createdBy + "', '" + uidValue + "'),");
                            sbQuery.append("('" + eventUid2 + "', 'HUL7JdYikOd', '" + createdBy + "', '" + esc(attendance.getString("participant_uid")) + "'),");
                            // The day number is copied onto each attendance record as well as onto
                            // the day event, so records can be matched to a day by this value.
                            sbQuery.append("('" + eventUid2 + "', 'aID5XKrA7tw', '" + createdBy + "', '" + day + "'),");
                            sbQuery.append("('" + eventUid2 + "', 'a58DZ1F2DrT', '" + createdBy + "', '" + esc(attendance.getString("attendance_status")) + "'),");
                            // The signature URL is lower-cased before it is stored.
                            sbQuery.append("('" + eventUid2 + "', 'K9FEUjsKwq1', '" + createdBy + "', '" + esc(attendance.getString("attendance_ttd_url").toLowerCase()) + "');");


                            dbHelper.execMultiSql(sbQuery.toString());

                        } catch (Exception exception) {
                            System.out.println(exception);
                        }
                    }

                }
            }
        } catch (Exception e) {
            System.out.println(e);
            // Returns the exception text under "error". Trainings fully written before the failing
            // one remain in the database.
            return Result.failure(new Data.Builder().putString("error", e.toString()).build());
        }

        // Reached only after every training in the array has been processed, or skipped by the uid
        // checks.
        return Result.success(new Data.Builder().build()) ;
    }

    /**
     * Doubles single quotes so a value can sit inside a quoted SQL literal; "it's" becomes
     * "it''s". A null input is returned as null, and StringBuffer then appends it as the text
     * null.
     */
    private static String esc(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
