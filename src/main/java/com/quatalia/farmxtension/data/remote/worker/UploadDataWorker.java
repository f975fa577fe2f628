/*
 * Sends a sync payload to a server as a background WorkManager job and records which events the
 * server rejected. The static request methods build a one-time upload request that needs a
 * connected network and backs off exponentially from 30 seconds. Each request is chained after the
 * token worker from RefreshTokenWorker.getTokenWorker, unless it is the plain payload request, and
 * may be followed by another worker. The payload reaches doWork either through the in-memory
 * PAYLOAD map under a random key or from KtvSyncEvent by event uid. doWork posts it with OkHttp
 * and parses the response. It writes ERROR rows to the stateflow table for failed events and keeps
 * the raw response in RESULT under the worker id. takeResult reads that response once, within the
 * same process.
 */
package com.quatalia.farmxtension.data.remote.worker;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.BuildConfig;
import com.quatalia.farmxtension.KtvSyncEvent;
import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.DataManager;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.data.model.ExceptionModel;
import com.quatalia.farmxtension.util.AppHelper;
import com.quatalia.farmxtension.util.BasicAuthInterceptor;
import com.quatalia.farmxtension.util.ExceptionConverter;
import com.quatalia.farmxtension.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.hisp.dhis.client.sdk.ui.models.ReportEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WorkManager creates each instance from a request built by one of the static request methods. All
 * settings for a run come from its input data, except the password and the payload.
 */
public class UploadDataWorker extends Worker {

    public static String TAG = UploadDataWorker.class.getSimpleName();

    /**
     * Used both as a tag and as the unique work name that serialises event uploads. A suffix with
     * the event uid, such as "UPLOAD_DATA_abc", also lets observers find the work for a single
     * event.
     */
    public static final String KEY_UPLOAD_TAG = "UPLOAD_DATA";
    /**
     * Tags the follow-up and S3 workers of an event chain, plain and with the "_" + eventUid
     * suffix, so observers can find the result work for a given event.
     */
    public static final String KEY_RESULT_TAG = "SYNC_RESULT";
    /**
     * Keys of the progress Data that observers of this work can read; PROGRESS is a percentage
     * from 0 to 100.
     */
    public static final String PROGRESS_TEXT = "PROGRESS_TEXT";
    public static final String PROGRESS      = "PROGRESS";
    // In-memory handoff of results and payloads between enqueuing code and workers, keyed by id
    private static Map<String, String> RESULT  = Collections.synchronizedMap(new HashMap<>());
    /**
     * Filled by request and emptied by takePayload, so each stored payload is handed to exactly
     * one worker run.
     */
    private static Map<String, String> PAYLOAD = Collections.synchronizedMap(new HashMap<>());

    private Context mContext;
    /**
     * Names of the input-data keys written by the request methods and read back at the start of
     * doWork.
     */
    public static final String URL          = "url", AUTH_USER = "auth_user", AUTH_PWD = "auth_pwd", EVENT_UID = "event_uid", CONTENT_TYPE = "content_type", PAYLOAD_KEY = "payload_key";

    public UploadDataWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        mContext = context;
        // Progress starts at 0 so observers see a value before doWork reports anything.
        setProgressAsync(new Data.Builder().putInt(PROGRESS, 0).build());
    }

    private String escapeJson(String str) {

        return str
                .replace("\\", "\\\\")
                .replace("\b", "\\\\b")
                .replace("\f", "\\\\f")
                .replace("\n", "\\\\n")
                .replace("\r", "\\\\r")
                .replace("\t", "\\\\t")
                .replace("/", "\\/");
    }

    /**
     * Returns the "event" field of each element of the top-level "events" array, in order; for
     * example {"events":[{"event":"a"},{"event":"b"}]} gives [a, b]. Invalid JSON or a null
     * payload gives an empty list. An element without "event" stops the loop, and only the uids
     * read before it are returned.
     */
    public static ArrayList<String> parseEventFromPayloadString(String payload) {
        ArrayList<String> events = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(payload);
            if(json.has("events")) {
                JSONArray jsEvents = json.getJSONArray("events");
                for(int i = 0;i < jsEvents.length(); i++) {
                    JSONObject jsEvent = jsEvents.getJSONObject(i);
                    String uid = jsEvent.getString("event");
                    events.add(uid);
                }
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return events;
    }

    private static void putPayload(String key, String payload) {
        PAYLOAD.put(key, payload);
    }

    private static void putResult(String key, String payload) {
        RESULT.put(key, payload);
    }

    /**
     * Sends a ready-made payload with an explicit content type and URL. With a follow-up class,
     * the chain is token refresh, then this upload, then the follow-up, and the follow-up's id is
     * returned. Without one, only the upload is enqueued, with no token step, and its own id is
     * returned.
     */
    public static UUID request(String url, Class <? extends ListenableWorker> clsChainUpload, String contentType, String jsPayload) {

        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

        String payloadKey = UUID.randomUUID().toString();

        // Only the lookup key goes into the input data; the payload itself stays in the static map
        // until the worker takes it.
        Data inputData = new Data.Builder().putString(URL, url)
                .putString(AUTH_USER, DataManager.usernameUploadDataWorker)
                .putString(CONTENT_TYPE, contentType)
                .putString(PAYLOAD_KEY, payloadKey)
                .build();

        // A random key, so that each call keeps its own payload.
        putPayload(payloadKey, jsPayload);

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(UploadDataWorker.class)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .setInputData(inputData);

        OneTimeWorkRequest work = builder.build();

        if(clsChainUpload != null) {
            OneTimeWorkRequest.Builder nextBuilder = new OneTimeWorkRequest.Builder(clsChainUpload)
                    .setConstraints(constraints)
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS);

            OneTimeWorkRequest workNextUpload = nextBuilder.build();
            // WorkManager passes this upload's output data (key, events, failed_events) to the
            // follow-up as input. If the upload fails, the follow-up is marked failed and does not
            // run.
            WorkManager.getInstance(BoilerplateApplication.mContext).beginWith(RefreshTokenWorker.getTokenWorker(constraints)).then(work).then(workNextUpload).enqueue();
            return workNextUpload.getId();
        } else {
            WorkManager.getInstance(BoilerplateApplication.mContext).enqueue(work);
        }
        
        return work.getId();
    }

    /**
     * Queues the upload of a single stored event; doWork builds its payload from KtvSyncEvent at
     * run time, not at enqueue time. No content type or payload key is set, so the body is sent as
     * application/json.
     */
    public static UUID request(String url, Class <? extends ListenableWorker> clsChainUpload, String eventUid) {

        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

        String username = DataManager.usernameUploadDataWorker;
        BoilerplateApplication.get(BoilerplateApplication.mContext).getComponent().dataManager();

        Data inputData = new Data.Builder()
                .putLong("sync_time", System.currentTimeMillis())
                .putString(URL, url)
                .putString(AUTH_USER, username)
                .putString(EVENT_UID, eventUid)
                .build();

        // The run carries the general upload tag and an event-specific tag, so an event's uploads
        // can be queried or cancelled by its uid.
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(UploadDataWorker.class)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .setInputData(inputData)
                .addTag(KEY_UPLOAD_TAG)
                .addTag(KEY_UPLOAD_TAG + "_" + eventUid)
                .build();

        // The S3 worker is enqueued only in the chained branch, after the follow-up worker.
        OneTimeWorkRequest workS3 = new OneTimeWorkRequest.Builder(S3UploaderWorker.class)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .addTag(KEY_RESULT_TAG)
                .addTag(KEY_RESULT_TAG + "_" + eventUid)
                .build();


        if(clsChainUpload != null) {
            OneTimeWorkRequest nextWork = new OneTimeWorkRequest.Builder(clsChainUpload)
                    .setConstraints(constraints)
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                    .addTag(KEY_RESULT_TAG)
                    .addTag(KEY_RESULT_TAG + "_" + eventUid)
                    .build();
            // All event chains share the unique name UPLOAD_DATA with APPEND_OR_REPLACE. A new
            // chain waits behind any pending one, so uploads run one after another. A previous
            // chain that failed or was cancelled is replaced rather than appended to.
            WorkManager.getInstance(BoilerplateApplication.mContext).beginUniqueWork(KEY_UPLOAD_TAG, ExistingWorkPolicy.APPEND_OR_REPLACE, RefreshTokenWorker.getTokenWorker(constraints)).then(work).then(nextWork).then(workS3).enqueue();
            // The follow-up's id is returned, not the S3 worker's, so callers observe the result
            // step of the chain.
            return nextWork.getId();
        } else {
            WorkManager.getInstance(BoilerplateApplication.mContext).beginUniqueWork(KEY_UPLOAD_TAG, ExistingWorkPolicy.APPEND_OR_REPLACE, RefreshTokenWorker.getTokenWorker(constraints)).then(work).enqueue();
            return work.getId();
        }
    }

    /**
     * Read-and-remove, so a second call with the same key returns null.
     */
    private static String takePayload(String key) {
        String payload = PAYLOAD.get(key);
        PAYLOAD.remove(key);
        return payload;
    }

    /**
     * Like takePayload, the result can be read only once; a second call, or any call after the
     * process restarts, returns null.
     */
    public static String takeResult(String key) {
        String result = RESULT.get(key);
        RESULT.remove(key);
        return result;
    }

    /**
     * Every error path, including an empty payload, a non-200 status or any thrown exception,
     * returns failure with an "error" string. None of them returns retry.
     */
    @Override
    @NonNull
    public ListenableWorker.Result doWork() {
        InputStream input     = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        String url       = getInputData().getString(URL);
        String username  = getInputData().getString(AUTH_USER);
        // the password stays in memory: work input is kept on disk
        String password  = DataManager.passwordUploadDataWorker;
        String eventUid  = getInputData().getString(EVENT_UID);
        String mediaType = getInputData().getString(CONTENT_TYPE);
        String payloadKey= getInputData().getString(PAYLOAD_KEY);
        String payload;
        // Only the payload-based request sets PAYLOAD_KEY. Event-based runs leave it null and
        // fetch the payload for eventUid instead.
        if(payloadKey != null) {
            payload = takePayload(payloadKey);
        } else {
            payload = KtvSyncEvent.getInstance().getPayload(eventUid);
        }

        String appMode = AppHelper.appMode();
        if("devel".equalsIgnoreCase(appMode)) {
            try {
                // Each run of CR and LF characters becomes one comma, so "a\r\n\nb" turns into
                // "a,b". A null payload throws here, stays null, and is reported by the empty
                // check below.
                payload = payload.replaceAll("(\\r|\\n|\\r\\n)+", ",");
            }catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                payload = payload.replaceAll("(\\r|\\n|\\r\\n)+", ",");
            }catch (Exception e) {
                e.printStackTrace();
            }
        }


        LogUtil.info(AppHelper.getCurrUser() + " # " +eventUid +" # sync event " +payload);
        // Events are read from the payload before sending; after the response they shrink to the
        // uids the server did not reject.
        ArrayList<String> events = parseEventFromPayloadString(payload);

        setProgressAsync(new Data.Builder().putString(PROGRESS_TEXT, "uploading data ").build());
        setProgressAsync(new Data.Builder().putInt(PROGRESS, 0).build());

        try {
            // no payload when the event has nothing to send (not COMPLETED, or synced), or when a
            // kept payload was lost with the process
            if (TextUtils.isEmpty(payload)) throw new IllegalStateException(mContext.getString(R.string.sync_error_nothing_to_send));

            // The charset is always appended; a null content type gives "application/json;
            // charset=utf-8", and "text/csv" gives "text/csv; charset=utf-8".
            String bodyType = mediaType != null ? mediaType : "application/json";
            bodyType += "; charset=utf-8";

            RequestBody body = RequestBody.create(payload, MediaType.parse(bodyType));

            Request request;

            // Only the "devel" and "live" modes send the JWT from AppHelper in a "token" header;
            // every other mode sends the same request without it. In both cases each "+" in the
            // URL is turned into a space before OkHttp parses it.
            if(!(AppHelper.appMode().equals("devel") || AppHelper.appMode().equals("live"))) {
                request = new Request.Builder()
                        .addHeader("Content-Type", mediaType != null ? mediaType : "application/json")
                        .addHeader("target", appMode)
                        .addHeader("version_code", String.valueOf(BuildConfig.VERSION_CODE))
                        .addHeader("version_name", BuildConfig.VERSION_NAME)
                        .url(url.replace("+", " "))
                        .post(body)
                        .build();
            } else {
                request = new Request.Builder()
                        .addHeader("Content-Type", mediaType != null ? mediaType : "application/json")
                        .addHeader("target", appMode)
                        .addHeader("version_code", String.valueOf(BuildConfig.VERSION_CODE))
                        .addHeader("version_name", BuildConfig.VERSION_NAME)
                        .addHeader("token", AppHelper.getCognitoJwtToken())
                        .url(url.replace("+", " "))
                        .post(body)
                        .build();
            }

            BasicAuthInterceptor basicAuthInterceptor = null;
            // Basic auth is added only when both values are non-empty. A null username or password
            // throws here and ends in the generic catch below as a failure.
            if (username.length() > 0 && password.length() > 0) {
                basicAuthInterceptor = new BasicAuthInterceptor(username, password);
            }

            // The call runs synchronously on the worker thread; network errors surface as
            // exceptions and are handled by the outer catch.
            Response response = BoilerplateApplication.get(mContext).getHttpClient(basicAuthInterceptor).newCall(request).execute();

            // Only status 200 counts as delivered. Any other code, including other 2xx codes, goes
            // to the error branch.
            if (response.code() == 200) {
                input = response.body().byteStream();

                byte[] data = new byte[4096];
                double total  = 0;
                // contentLength is -1 when the size is unknown; then no progress is reported until
                // 100 is set at the end. With a known size, 2048 of 8192 bytes reports 25.
                double length = response.body().contentLength();
                int count;

                // The body is copied in 4096-byte chunks while progress is reported, so the whole
                // response text is in memory before parsing.
                while ((count = input.read(data)) != -1) {
                    total += count;

                    baos.write(data, 0, count);
                    if (length > 0) setProgressAsync(new Data.Builder().putInt(PROGRESS, (int) ((total / length) * 100)).build());

                }

                String resultStr = baos.toString();
                // The total is taken before failed uids are removed, so it counts every event
                // sent.
                int totalRequest = events.size();

                int failed = 0;
                String msg = null;
                ArrayList<String> failedEvents = new ArrayList<>();
                try {
                    JSONObject rootObj = new JSONObject(resultStr);

                    msg = rootObj.optString("result", "");

                    if(rootObj.has("events")) {
                        JSONArray jsFailedEvents = rootObj.getJSONArray("events");
                        for(int i = 0;i < jsFailedEvents.length(); i++) {
                            JSONObject event = jsFailedEvents.getJSONObject(i);
                            // optString also turns a JSON boolean false into "false", so both
                            // false and "false" mark a failed entry.
                            String isSuccess = event.optString("success", "");
                            if("false".equals(isSuccess)) {
                                String eventId = event.optString("uid");
                                if(!TextUtils.isEmpty(eventId)) {
                                    // The counter grows for every failed entry, even a repeated
                                    // uid, while failedEvents keeps each uid once.
                                    failed++;
                                    if(!failedEvents.contains(eventId)) {
                                        failedEvents.add(eventId);
                                    }
                                    String message = event.optString("message", "Unknown Error");
                                    // Single quotes are doubled so the message can sit inside the
                                    // single-quoted SQL literal below.
                                    message = message.replace("'", "''");

                                    LogUtil.info(AppHelper.getCurrUser() + " # " +eventId + " # sync event err"+message);
                                    // The event's stateflow row is set to ERROR with the server
                                    // message, and a state detail row records the same error.
                                    KtvDbHelper.getInstance().execMultiSql("update stateflow set action = '" + ReportEntity.Status.ERROR + "', description = '" + message + "'  where eventUid = '" + eventId.replace("'", "''") + "'");
                                    KtvDbHelper.getInstance().insertStateDetail(eventId, "ERROR", "Sync Survey (API)", message);
                                    // Removing the uid leaves "events" in the output holding only
                                    // the events that were not reported as failed.
                                    events.remove(eventId);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A response that is not JSON, or fails part way, keeps any database updates
                    // already made. It is then judged with the failures counted so far, so a
                    // non-JSON body counts as full success.
                    e.printStackTrace();
                }

                // A notification lists the failed uids joined by commas, but only when the server
                // also sent a non-empty "result" message.
                if(failed > 0 && !TextUtils.isEmpty(msg)) {
                    WorkerUtils.syncFailedNotification(BoilerplateApplication.mContext, TextUtils.join(",", failedEvents), msg);
                }

                Log.e("UPLOADDATA", String.format(Locale.US, "Failed/Total: %d / %d", failed, totalRequest));

                // The raw response is stored under this worker's id, which is also written as
                // "key" in the output, so the next worker or an observer can call takeResult with
                // it.
                putResult(getId().toString(), resultStr);

                setProgressAsync(new Data.Builder().putInt(PROGRESS, 100).build());

                Data outData = new Data.Builder().putString("key", getId().toString())
                        .putStringArray("events", events.toArray(new String[0]))
                        .putStringArray("failed_events", failedEvents.toArray(new String[0]))
                        .build();

                // Fail only when every event in the request was rejected
                if(failed > 0 && failed == totalRequest) {
                    // With three events sent and three rejected, the run fails; with two rejected,
                    // it succeeds and failed_events lists those two.
                    return ListenableWorker.Result.failure(outData);
                }

                return ListenableWorker.Result.success(outData);

            } else {
                LogUtil.info(AppHelper.getCurrUser() + " # " +eventUid +" # sync event err http "+response.code()+" : " +response.message());
                // The body is never read on this path and is closed at once; only the status code
                // and message are used.
                response.close();
                ExceptionModel exceptionModel = ExceptionConverter.getLocalizedMessage(BoilerplateApplication.mContext, response.code(), response.message());
                Data outputData = new Data.Builder().putString("error", exceptionModel.getFormattedMessage()).build();

                // Payload-key requests carry no event uid, so for them no stateflow row is updated
                // and the error is only returned.
                if(eventUid != null) {
                    try {
                        String msg = outputData.getString("error");
                        msg = TextUtils.isEmpty(msg) ? "" : msg;
                        msg = msg.replace("'", "''");
                        KtvDbHelper.getInstance().execMultiSql("update stateflow set action = '" + ReportEntity.Status.ERROR + "', description = '" + msg + "'  where eventUid = '" + eventUid.replace("'", "''") + "'");
                        KtvDbHelper.getInstance().insertStateDetail(eventUid, "ERROR", "Sync Survey (API)", outputData.getString("error"));
                    } catch (Exception ignored) {}
                }


                return ListenableWorker.Result.failure(outputData);
            }
        } catch (Exception e) {

            // Exceptions from any step, such as an empty payload, an unreachable host or an
            // unreadable body, become a localised message in the "error" output.
            ExceptionModel exception = ExceptionConverter.getLocalizedMessage(BoilerplateApplication.mContext, e);
            Data outputData = new Data.Builder().putString("error", exception.getFormattedMessage()).build();

            if(eventUid != null) {
                try {
                    LogUtil.info(AppHelper.getCurrUser() + " # " +eventUid + " # sync event exc "+outputData.getString("error"));
                    // String.valueOf turns a null error into "null" rather than throwing, before
                    // the quotes are doubled for the SQL literal.
                    String msg = String.valueOf(outputData.getString("error")).replace("'", "''");
                    KtvDbHelper.getInstance().execMultiSql("update stateflow set action = '" + ReportEntity.Status.ERROR + "', description = '" + msg + "'  where eventUid = '" + eventUid.replace("'", "''")  + "'");
                    KtvDbHelper.getInstance().insertStateDetail(eventUid, "ERROR", "Sync Survey (API)", outputData.getString("error"));
                } catch (Exception ignored) {}
            }
            return ListenableWorker.Result.failure(outputData);

        } finally {
            // Both streams are closed on every path, after a success or a failure; close errors
            // are ignored so they cannot replace the result already returned.
            try {
                baos.close();
            } catch (IOException ignored) {}

            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {}
            }
        }
    }
}
