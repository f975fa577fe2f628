package com.quatalia.farmxtension.data.remote.worker;

import android.content.Context;
import android.os.Build;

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
import com.quatalia.farmxtension.data.local.DbOpenHelper;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.util.FileUtils;
import com.quatalia.farmxtension.util.LogUtil;
import com.quatalia.farmxtension.util.S3Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Uploads the images that events name and that are not uploaded yet. An event value names
 * images as a comma-separated list of paths relative to the app folder (e.g. "a.jpg" or
 * "day_1/a.jpg"; "http..." links and "null" are no files), the way the training screens store and
 * read them; the object key in the app's bucket is the same path (see S3Util.download). Each
 * upload is recorded as a state-detail row of its event (action IMAGE_UPLOADED, message = the
 * path), so it is not sent again. Output ints: total (images to send), success, failed, missing
 * (named but not on this device).
 */
public class S3UploaderWorker extends Worker {

    public static String TAG = "S3UploaderWorker";
    public static final String ACTION_UPLOADED = "IMAGE_UPLOADED";

    public S3UploaderWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static UUID request() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(S3UploaderWorker.class)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .addTag(TAG)
                .build();
        WorkManager.getInstance(BoilerplateApplication.mContext).enqueue(work);
        return work.getId();
    }

    /** The folder the stored paths are relative to (as the training screens use it). */
    static String baseDir() {
        return Build.VERSION.SDK_INT >= 30 ? FileUtils.getAppDir() : FileUtils.getDirDownload();
    }

    static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.US);
        return !lower.startsWith("http") && (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png"));
    }

    @NonNull
    @Override
    public Result doWork() {
        KtvDbHelper db = KtvDbHelper.getInstance();

        Set<String> uploaded = new HashSet<>();
        for (Object row : db.execSql2("select message from " + DbOpenHelper.TABLE_STATE_DETAIL + " where action = ?", new String[]{ACTION_UPLOADED})) {
            uploaded.add(String.valueOf(((HashMap) row).get("message")));
        }

        // path -> event that names it, for the images of events that are kept (not TO_DELETE)
        Map<String, String> pending = new LinkedHashMap<>();
        ArrayList rows = db.execSql2("select t.event, t.value from TrackedEntityDataValueFlow t"
                + " join StateFlow s on s.eventUid = t.event"
                + " where s.action <> 'TO_DELETE' and (lower(t.value) like '%.jpg%' or lower(t.value) like '%.jpeg%' or lower(t.value) like '%.png%')");
        for (Object o : rows) {
            HashMap row = (HashMap) o;
            for (String name : String.valueOf(row.get("value")).split(",")) {
                name = name.trim();
                if (isImage(name) && !uploaded.contains(name) && !pending.containsKey(name)) {
                    pending.put(name, String.valueOf(row.get("event")));
                }
            }
        }

        int success = 0, failed = 0, missing = 0;
        String base = baseDir();
        for (Map.Entry<String, String> image : pending.entrySet()) {
            String path = image.getKey();
            File file = new File(base, path);
            if (!file.isFile()) {
                missing++;
                continue;
            }
            int slash = path.lastIndexOf('/');
            try {
                S3Util.getInstance().upload(slash < 0 ? "" : path.substring(0, slash), path.substring(slash + 1), file);
                db.insertStateDetail(image.getValue(), ACTION_UPLOADED, "Upload Image (S3)", path);
                success++;
            } catch (Exception e) {
                LogUtil.info(image.getValue() + " # upload image " + path + " failed: " + e);
                failed++;
            }
        }

        return Result.success(new Data.Builder()
                .putInt("total", pending.size())
                .putInt("success", success)
                .putInt("failed", failed)
                .putInt("missing", missing)
                .build());
    }
}
