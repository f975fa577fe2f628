/*
 * Downloads a URL in the background with WorkManager and hands the body on to a follow-up worker
 * through a static in-memory map. request queues the download, optionally chained before another
 * worker. doWork fetches the URL with the app's headers and optional basic auth, reports progress,
 * stores the body under its own work id and outputs that id as "key". The follow-up reads the body
 * with takeResult, which also removes it, so each body can be taken once. A body still in the map
 * when the process ends is lost.
 */
package com.quatalia.farmxtension.data.remote.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.BuildConfig;
import com.quatalia.farmxtension.data.DataManager;
import com.quatalia.farmxtension.util.AppHelper;
import com.quatalia.farmxtension.util.BasicAuthInterceptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class DownloadDataWorker extends Worker {

    public static String TAG = DownloadDataWorker.class.getSimpleName();

    public static final String URL = "url";
    public static final String AUTH_USER = "auth_user";
    public static final String AUTH_PWD = "auth_pwd";
    public static final String PROGRESS = "PROGRESS";
    private Context mContext;
    public static final String PROGRESS_TEXT = "PROGRESS_TEXT";
    /**
     * Static and synchronized because it is shared by all instances and reached from worker
     * threads; an entry stays until takeResult removes it.
     */
    private static Map<String, String> RESULT = Collections.synchronizedMap(new HashMap<>());

    /**
     * Progress 0 is sent at creation, so observers see 0 before doWork starts.
     */
    public DownloadDataWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        mContext = context;

        //send progress 0
        Data pData =
                new Data.Builder()
                        .putInt(PROGRESS, 0)
                        .build();
        setProgressAsync(pData);
    }

    private static void putResult(String key, String value) {
        RESULT.put(key, value);
    }

    /**
     * Returns null for an unknown key or one already taken; removing the entry keeps large bodies
     * from staying in memory.
     */
    public static String takeResult(String key) {
        String value = RESULT.get(key);
        RESULT.remove(key);
        return value;
    }

    /**
     * Both requests need a connected network and retry with exponential backoff starting at 30
     * seconds. With asyncWorker, the returned id is that of the follow-up, so callers watch the
     * last step; without it, the download's id is returned.
     */
    public static UUID request(String url, Class<? extends ListenableWorker> asyncWorker) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        Data inputData = new Data.Builder()
                .putString(URL, url)
                .putString(AUTH_USER, DataManager.username)
                .build();

        OneTimeWorkRequest worker = new OneTimeWorkRequest.Builder(DownloadDataWorker.class)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .setInputData(inputData)
                .build();

        if (asyncWorker != null) {
            OneTimeWorkRequest async = new OneTimeWorkRequest.Builder(asyncWorker)
                    .setConstraints(constraints)
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                    .build();

            // then() starts the follow-up only after the download succeeds, and WorkManager passes
            // the download's output Data, holding "key", as its input; a failed download fails the
            // follow-up too.
            WorkManager.getInstance(BoilerplateApplication.mContext).beginWith(worker).then(async).enqueue();

            return async.getId();
        }

        WorkManager.getInstance(BoilerplateApplication.mContext).enqueue(worker);
        return worker.getId();
    }

    @NonNull
    @Override
    public Result doWork() {
        String url = getInputData().getString(URL);
        String userName = getInputData().getString(AUTH_USER);
        // the password stays in memory: work input is kept on disk
        String pwd = DataManager.password;

        // Stays null when either credential is empty, and getHttpsClient then gets no auth
        // interceptor.
        BasicAuthInterceptor authInterceptor = null;
        Data pData1 =
                new Data.Builder()
                        .putString(PROGRESS_TEXT, "downloading data ")
                        .build();
        setProgressAsync(pData1);

        //send progress 0
        Data pData2 =
                new Data.Builder()
                        .putInt(PROGRESS, 0)
                        .build();
        setProgressAsync(pData2);

        ByteArrayOutputStream result = new ByteArrayOutputStream();
        InputStream is = null ;
        try {


            // An app mode of "live" in any case is sent as "production"; any other mode is sent as
            // it is, e.g. "Test" stays "Test".
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .addHeader("commodity", BuildConfig.COMMODITY)
                    .addHeader("target", AppHelper.appMode().toLowerCase().equals("live")? "production" : AppHelper.appMode())
                    .addHeader("username",  AppHelper.getCurrUser())
                    .addHeader("token", AppHelper.getCognitoJwtToken())
                    .addHeader("Accept", "application/json")
                    .url(url)
                    .build();

            //-- use basic auth only when both credentials are given
            if(userName.length() > 0 && pwd.length() > 0) {
                authInterceptor = new BasicAuthInterceptor(userName, pwd);
            }
            okhttp3.Response response =
                    BoilerplateApplication.get(mContext)
                            .getHttpsClient(authInterceptor)
                            .newCall(request)
                            .execute();
            // Only status 200 counts as success; any other code, even another 2xx, fails with
            // "code : message" as "error".
            if(response.code() == 200){
                is =  response.body().byteStream();

                byte[] buffer = new byte[4*1024];
                int read;
                double totalSize=0;
                // contentLength() is -1 when the server sends no length; then no step progress is
                // sent, only the final 100.
                double lengthOfFile = response.body().contentLength();

                while ((read = is.read(buffer)) != -1) {
                    totalSize += read;
                    result.write(buffer, 0, read);
                    // For example, 8192 of 16384 bytes read gives 50.
                    int progress = (int) ((totalSize / lengthOfFile) * 100);
                    if (lengthOfFile > 0) setProgressAsync(new Data.Builder().putInt(PROGRESS,progress).build());
                }
                // toString() turns the bytes into text with the platform's default charset.
                String response_content = result.toString();

                // The key is this work's id, the same value returned as output "key", so the
                // chained worker finds the body under it.
                putResult(getId().toString(), response_content);
                setProgressAsync(new Data.Builder().putInt(PROGRESS,100).build());

                return Result.success(new Data.Builder().putString("key",getId().toString()).build());

            }
            response.close();
            return Result.failure(new Data.Builder().putString("error", response.code() + " : " + response.message()).build());

        } catch (Exception e) {
            // Network and read errors end the work as failed; the backoff set in request applies
            // only to retry, not to failure.
            return Result.failure(new Data.Builder().putString("error", e.toString()).build());

        } finally {
            //-- must close after finish streaming
            try {
                result.close();
            } catch (IOException e) {

            }
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {

                }
        }


    }


}
