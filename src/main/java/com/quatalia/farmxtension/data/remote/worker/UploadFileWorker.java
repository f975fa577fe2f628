/*
 * Uploads one file through WorkManager. request packs the URL, form field, file name and
 * credentials into the work's input and enqueues the work to run once a network is connected.
 * doWork later reads them back, finds the file under FileUtils.getAppDir and POSTs it with the
 * app's HTTPS client. Each outcome doWork returns is a final success or failure.
 */
package com.quatalia.farmxtension.data.remote.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.util.BasicAuthInterceptor;
import com.quatalia.farmxtension.util.FileUtils;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * POSTs one file of the app dir as a multipart form to a URL, with basic auth. It succeeds only
 * when the server answers 2xx; else the output "error" tells why.
 */
public class UploadFileWorker extends Worker {

    /**
     * Keys of the input Data: request writes them and doWork reads them, so both sides must use
     * these constants.
     */
    public static final String URL = "url";
    public static final String FIELD = "field";
    public static final String FILE_NAME = "file_name";
    public static final String AUTH_USER = "auth_user";
    public static final String AUTH_PWD = "auth_pwd";

    public UploadFileWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Queues the upload of {@code <appDir>/<fileName>} to url as form field {@code field}
     * ("file" when null); returns the work id.
     */
    public static UUID request(String url, String field, String fileName, String user, String password) {
        Data input = new Data.Builder()
                .putString(URL, url)
                .putString(FIELD, field == null ? "file" : field)
                .putString(FILE_NAME, fileName)
                .putString(AUTH_USER, user)
                .putString(AUTH_PWD, password)
                .build();
        // When a retry happens, the backoff starts at 30 seconds and roughly doubles on each
        // attempt: 30, 60, 120 seconds.
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(UploadFileWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .setInputData(input)
                .build();
        WorkManager.getInstance(BoilerplateApplication.mContext).enqueue(work);
        // The id lets a caller watch the work in WorkManager and read its "error" output after a
        // failure.
        return work.getId();
    }

    @NonNull
    @Override
    public Result doWork() {
        String fileName = getInputData().getString(FILE_NAME);
        String user = getInputData().getString(AUTH_USER);
        String password = getInputData().getString(AUTH_PWD);
        File file = new File(FileUtils.getAppDir(), fileName);
        // A missing file, or a path that is a directory, fails at once without any network call.
        if (!file.isFile()) {
            return Result.failure(new Data.Builder().putString("error", "no file " + fileName).build());
        }
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(getInputData().getString(FIELD), file.getName(),
                        RequestBody.create(file, MediaType.parse("application/zip")))
                .build();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(getInputData().getString(URL))
                .post(body)
                .build();
        // Basic auth is added only with a non-empty user and a non-null password; an empty
        // password still counts. Otherwise null goes to getHttpsClient.
        BasicAuthInterceptor auth = user != null && password != null && !user.isEmpty()
                ? new BasicAuthInterceptor(user, password) : null;
        // try-with-resources closes the response on every path, which frees the connection.
        try (Response response = BoilerplateApplication.get(getApplicationContext())
                .getHttpsClient(auth).newCall(request).execute()) {
            if (response.isSuccessful()) {
                return Result.success();
            }
            // A non-2xx answer becomes a failure carrying the code and reason; for example, a 404
            // gives "404 : " followed by the server's reason phrase.
            return Result.failure(new Data.Builder().putString("error", response.code() + " : " + response.message()).build());
        } catch (Exception e) {
            // I/O errors and a malformed URL also end as a failure, carrying the exception text.
            return Result.failure(new Data.Builder().putString("error", e.toString()).build());
        }
    }
}
