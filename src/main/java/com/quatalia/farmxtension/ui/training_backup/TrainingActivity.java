/*
 * Hosts the training screens in one content frame and runs three jobs from the toolbar menu:
 * downloading training data, taking attendance photos and uploading one training. switchFragment
 * and the back-stack listener keep currFragment on the shown fragment, and onCreateOptionsMenu and
 * onOptionsItemSelected branch on its type. Download clears the local training tables and hands a
 * URL to DownloadDataWorker. Upload builds a JSON document from the participant and attendance
 * tables, zips it with each day's photos and hands the zip to UploadFileWorker, and both jobs
 * watch their work state through WorkManager. A photo tap subscribes to the RxBus before starting
 * the camera, and onActivityResult posts the event that makes that listener shrink the image and
 * record it.
 */
package com.quatalia.farmxtension.ui.training_backup;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import butterknife.ButterKnife;

import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.DataManager;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.data.model.News;
import com.quatalia.farmxtension.data.remote.worker.DownloadDataWorker;
import com.quatalia.farmxtension.data.remote.worker.SyncKtvDownloadEventWorkerTraining;
import com.quatalia.farmxtension.data.remote.worker.UploadFileWorker;
import com.quatalia.farmxtension.ui.base.BaseActivity;
import com.quatalia.farmxtension.util.AppHelper;
import com.quatalia.farmxtension.util.DialogFactory;
import com.quatalia.farmxtension.util.FileUtils;
import com.quatalia.farmxtension.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import javax.inject.Inject;

import ktv.persistence.CameraPermissionEvent;
import ktv.persistence.ImageCaptureEvent;
import ktv.persistence.RxBus;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Acts as the TrainingMvpView of the injected presenter, which is attached in onCreate and
 * detached in onDestroy, so presenter callbacks such as showRequestFailed only reach a live
 * activity.
 */
public class TrainingActivity extends BaseActivity implements TrainingMvpView, View.OnClickListener  {

    /**
     * The fragment that was last switched to, or that the back stack shows after a pop. It is set
     * before the transaction commits, so the menu rebuild and any menu tap made right after a
     * switch already see the new type; null leaves the menu empty.
     */
    private Fragment currFragment;
    /**
     * True from the start of a download until its work finishes, which blocks a second download.
     * It is held only in this instance, so a recreated activity starts with false.
     */
    private boolean inprogressDownload;
    /**
     * Stays null until the first photo tap; onActivityResult posts the capture event only when it
     * is set, so results that arrive before any tap are ignored.
     */
    private RxBus rxBus;
    /**
     * Listener for ImageCaptureEvent. It is replaced on each photo tap and unsubscribes itself on
     * its first capture event, so one subscription processes at most one photo.
     */
    public Subscription captureSubscription;
    /**
     * Listener that starts the pending camera intent when a CameraPermissionEvent is posted on the
     * bus; it is set only when the camera permission was missing at tap time.
     */
    public Subscription cameraPermissionSubscription;

    /**
     * Filled by activityComponent().inject in onCreate, which must run before attachView uses it.
     */
    @Inject
    TrainingPresenter presenter;

    /**
     * Builds an explicit intent for this activity with no extras; the caller starts it.
     */
    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, TrainingActivity.class);
        return intent;
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, the second decodes pixels with
     * the power-of-two sample size from computeSampleSize for a 640 by 480 target. Any exception,
     * such as a missing file, is printed and null is returned, and BitmapFactory also yields null
     * for data it cannot decode, so callers must expect null.
     */
    private Bitmap decodeFile(File f) {
        Bitmap b = null;

        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With bounds-only decoding, decodeStream allocates no pixels and only fills outWidth
            // and outHeight, which computeSampleSize reads.
            o.inJustDecodeBounds = true;

            // The first decode consumes the stream, so the file is opened again for the second
            // pass.
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            // Example: a 2592 by 1944 photo gives halves 1296 and 972; the loop doubles to 2 and
            // then to 4, because 648 and 486 still reach 640 and 480, and stops at 4 since 324
            // falls below 640, so about 648 by 486 pixels are decoded.
            int scale = computeSampleSize(o,640,480);

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions, divided by it, at or
     * above the request, and 1 when the image already fits. Example with a 640 by 480 request:
     * 1280 by 960 gives halves 640 and 480, which pass with 1, so the size becomes 2, then 320
     * fails and 2 is returned. A failed bounds decode leaves the sizes at -1 and returns 1.
     */
    int computeSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Sampling starts only if either side exceeds its target; an image at or below 640 by 480
        // is decoded at full size.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the greatest inSampleSize that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Writes the JSON document to the app dir, copies each day's photos beside it under
     * day-prefixed names, zips them and enqueues an upload of the zip. The call returns once the
     * work is enqueued; the result arrives later in the observer, where only a successful finish
     * marks the training as synced, refreshes the search list and informs the user. Exceptions
     * thrown before enqueueing show an error dialog and upload nothing.
     */
    public void uploadTrainingData(String id, String name, String dataJsonStr, HashMap listOfMediaFilesPerDay) {

        KtvDbHelper myDb = KtvDbHelper.getInstance();

        try {
            // The base name ends in the local time down to the second, so the JSON and the zip
            // share one name, and two uploads within the same second would produce the same name.
            String zipFilename = "upload-data-training-" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            File file = new File(FileUtils.getAppDir(), zipFilename+".json");
            FileOutputStream stream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.write(dataJsonStr);
            writer.flush();
            writer.close();


            // A semicolon-separated list of file names in the app dir, starting with the JSON
            // file, for example "<base>.json;day_1_a.jpg;day_2_b.jpg"; it is what the zip helper
            // receives.
            String zippedFiles = zipFilename + ".json";

            // Keys are the Integer days put by the upload menu item; HashMap gives no order, so
            // the media names join the list in hash order rather than by day.
            Iterator it = listOfMediaFilesPerDay.keySet().iterator();

            while (it.hasNext()) {
                Integer day  = (Integer) it.next();
                Vector vecMediaFiles = (Vector) listOfMediaFilesPerDay.get(day);

                // A day without a vector is skipped; an empty vector adds nothing to the list.
                if (vecMediaFiles != null)
                    for (int i=0;i<vecMediaFiles.size();i++) {

                        String media_file_name = (String) vecMediaFiles.get(i);
                        // Media is read from the folder the camera wrote it to (the app dir on API 30
                        // and later, else the download dir) and copied as "day_<n>_<name>". For
                        // example, day 2 "a.jpg" becomes "day_2_a.jpg", so equal names on
                        // different days do not collide in the app dir or the zip.
                        FileUtils.copyFile((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? FileUtils.getAppDir() : FileUtils.getDirDownload()) +  "/", media_file_name, FileUtils.getAppDir() +  "/", "day_" + day + "_" + media_file_name);
                        zippedFiles += ";" + "day_" + day + "_" + media_file_name;

                    }

            }


            // The zip goes to the app dir under the same base name with ".zip", the same file name
            // handed to the upload worker below.
            FileUtils.AddFilesWithStandardZipEncryptionNew(FileUtils.getAppDir() + "/" + zipFilename + ".zip", zippedFiles, false);

            // The target URL comes from the local settings table under "upload_training_modul".
            String urlUploadTrainingModul = KtvDbHelper.getKtvSetting("upload_training_modul");
            LogUtil.info(AppHelper.getCurrUser() + " # # upload training: " + zipFilename + ".zip " + urlUploadTrainingModul);
            // The basic-auth account of the upload comes with the server's settings.
            UUID request = UploadFileWorker.request(urlUploadTrainingModul, null,
                    zipFilename + ".zip", KtvDbHelper.getKtvSetting("upload_training_user"), KtvDbHelper.getKtvSetting("upload_training_password"));

            // Observing with this activity as lifecycle owner delivers state only while it is
            // started and drops the observer once it is destroyed, so the synced mark and dialog
            // below happen only if the activity is still alive when the work finishes, or when it
            // is started again afterwards.
            WorkManager.getInstance(BoilerplateApplication.mContext).
                    getWorkInfoByIdLiveData(request).
                    observe(this, workInfo -> {

                        // Check if the current work's state is "successfully finished"
                        if (workInfo != null && workInfo.getState().isFinished()) {

                            // Failed or cancelled uploads are finished states too, but they fall
                            // through here with no dialog and no state change, so the training
                            // stays unsynced.
                            if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {

                                try {
                                    // Deleting before inserting leaves a single state row per
                                    // training; the id is the local training_id0 read by the
                                    // upload menu item, and the timestamp is stored as an unquoted
                                    // 14-digit number.
                                    myDb.execMultiSql("delete from ktv_training_state where training_id=" + id + "; insert into ktv_training_state (training_id,status, timestamp) values(" + id + ",'synced', " + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ");");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The search list is refreshed only if it is on screen, so that it
                                // reflects the new synced state.
                                if (currFragment instanceof TrainingSearchFragment) ((TrainingSearchFragment) currFragment).triggerSearch();

                                Dialog dialog = DialogFactory.createGenericInfoDialog(TrainingActivity.this, "upload training '" + name + "' : data success");
                                dialog.show();
                            }
                        }
                    });

        } catch (Exception e) {
            // Catches failures while writing, copying, zipping or enqueueing; the message is shown
            // and nothing is uploaded.
            e.printStackTrace();
            DialogFactory.createGenericErrorDialog(TrainingActivity.this, e.getMessage()).show();
        } finally {
            // Runs as soon as the work is enqueued, before the observer above fires.
            myDb.closeDb();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult( requestCode, resultCode, data );

        // 2016 is the request code used to start the capture below. The event is sent only for a
        // completed capture while a listener exists. A cancelled capture sends nothing, and
        // captureSubscription stays subscribed until the next tap or onDestroy.
        if (requestCode == 2016 && rxBus != null && rxBus.hasObservers() && resultCode==RESULT_OK){
            rxBus.send(new ImageCaptureEvent());
        }

    }

    /**
     * Injection must precede attachView, and setContentView must precede ButterKnife.bind and
     * initToolbar, which look up views in the inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_training);
        ButterKnife.bind(this);
        initToolbar(getString(R.string.lbl_training));
        presenter.attachView(TrainingActivity.this);
        // System back pops the back stack: the fragment it shows becomes the current one again.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            // The fragment manager, not switchFragment, decides what is shown after a pop, so the
            // current fragment is read back from the frame and the menu is rebuilt for it.
            currFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            invalidateOptionsMenu();
        });
        // The search fragment is the first screen; its tag is not present yet, so switchFragment
        // puts this transaction on the back stack.
        switchFragment(new TrainingSearchFragment(), "trainingsearch");
    }


    /**
     * Rebuilt on every invalidateOptionsMenu from switchFragment and the back-stack listener: each
     * known fragment type sets its own title, and all of them except the list fragment inflate
     * their own menu. An unknown type or a null currFragment leaves the menu empty and the title
     * unchanged.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (currFragment != null) {
            if (currFragment instanceof TrainingSearchFragment) {
                getMenuInflater().inflate(R.menu.training_menu, menu);
                getSupportActionBar().setTitle(getString(R.string.lbl_search_training));
            } else if (currFragment instanceof TrainingAttendanceFragment) {
                getMenuInflater().inflate(R.menu.training_menu_attendance, menu);
                getSupportActionBar().setTitle(getString(R.string.lbl_training_attendance));
            } else if (currFragment instanceof TrainingListFragment) {
                getSupportActionBar().setTitle(getString(R.string.lbl_training_list));
            } else if (currFragment instanceof TrainingListDetailFragment) {
                getMenuInflater().inflate(R.menu.training_menu_detail, menu);
                getSupportActionBar().setTitle(getString(R.string.lbl_training_detail));
            } else if (currFragment instanceof TrainingParticipantFragment) {
                getMenuInflater().inflate(R.menu.training_menu_participant, menu);
                getSupportActionBar().setTitle(getString(R.string.lbl_training_participant));
            }
        }



        return true;
    }

    /**
     * Both bus subscriptions outlive the menu taps that create them, so they are ended here to
     * stop them calling into this activity after it is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (captureSubscription != null && !captureSubscription.isUnsubscribed()) {
            captureSubscription.unsubscribe();
        }

        if (cameraPermissionSubscription != null && !cameraPermissionSubscription.isUnsubscribed()) {
            cameraPermissionSubscription.unsubscribe();
        }

        presenter.detachView();
    }


    /**
     * Items that return true end here; the attendance and attendance-photo items break instead and
     * reach the tail below, which opens the attendance fragment when the detail fragment is
     * current. Any unmatched id, such as the toolbar's up button, lands in the default branch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_download_training: {



                // Counts rows still waiting to be posted; if the query or the number parse fails,
                // the count stays 0 and the download goes ahead.
                int isNeedTRDSync = 0;
                String sql;
                KtvDbHelper myDb = KtvDbHelper.getInstance();
                try {
                    sql = "select count(*) from ktv_training_state where status='to_post' ";
                    isNeedTRDSync = Integer.parseInt(myDb.getValue(sql));
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    myDb.closeDb();
                }
                // A download first deletes every local training table, so it is refused while any
                // training state is still 'to_post'.
                if (isNeedTRDSync > 0) {
                    Dialog dialog = DialogFactory.createGenericInfoDialog(this, "there are un synced training data, please synced first");
                    dialog.show();
                } else {

                    // While a download runs, a second tap only shows the downloading message
                    // again.
                    if (inprogressDownload) {

                        Dialog dialog = DialogFactory.createGenericInfoDialog(this, getString(R.string.downloading_data));
                        dialog.show();

                    } else {

                        // Clears all six training tables so the download replaces the local data;
                        // a failure is only printed and the download still starts.
                        try {
                            myDb = KtvDbHelper.getInstance();
                            String del = "";
                            del += "delete from ktv_farmer_training;\n";
                            del += "delete from ktv_training_participant;\n";
                            del += "delete from ktv_training_attendance_file;\n";
                            del += "delete from ktv_training_attendance;\n";
                            del += "delete from ktv_training_date;\n";
                            del += "delete from ktv_training_state;\n";
                            myDb.execMultiSql(del);

                        } catch (Exception e) {
                            System.out.println(e);
                        }

                        // Kept in a local so the work observer can dismiss it when the download
                        // finishes.
                        Dialog dialog = DialogFactory.createGenericInfoDialog(this, getString(R.string.downloading_data));
                        dialog.show();

                        inprogressDownload = true;

                        String urlSuffix = KtvDbHelper.getKtvSetting("download_training_modul");
                        // The user id is appended directly to the configured prefix, so the
                        // setting must end where the id begins.
                        String urlDownloadTraining = urlSuffix + AppHelper.getPool().getCurrentUser().getUserId();
                        LogUtil.info(AppHelper.getCurrUser() + " # # download training: " + urlDownloadTraining);

                        // The worker is given the URL and SyncKtvDownloadEventWorkerTraining; its
                        // state is watched with this activity as lifecycle owner, like the upload.
                        UUID request = DownloadDataWorker.request(urlDownloadTraining, SyncKtvDownloadEventWorkerTraining.class);
                        WorkManager.getInstance(BoilerplateApplication.mContext).
                                getWorkInfoByIdLiveData(request).
                                observe(this, new Observer<WorkInfo>() {
                                    @Override
                                    public void onChanged(WorkInfo workInfo) {

                                        // Only finished states matter: each one dismisses the
                                        // dialog and clears the in-progress flag, success
                                        // refreshes the search list, and any other finish shows
                                        // the worker's "error" output.
                                        WorkInfo.State state = workInfo.getState();
                                        // Check if the current work's state is finished
                                        if (workInfo.getState().isFinished()) {

                                            dialog.dismiss();
                                            inprogressDownload = false;

                                            if (state == WorkInfo.State.SUCCEEDED) {

                                                if (currFragment instanceof TrainingSearchFragment) ((TrainingSearchFragment) currFragment).triggerSearch();

                                            } else {
                                                // Data.getString returns null when the worker left
                                                // no "error" key.
                                                Data data = workInfo.getOutputData();
                                                String text = data.getString("error");
                                                Dialog dialog = DialogFactory.createGenericInfoDialog(TrainingActivity.this, text);
                                                dialog.show();
                                            }
                                        }
                                    }
                                });
                    }
                }

                return true;
            }

            case R.id.action_settings:
                return true;

            case R.id.action_attendance:

                break;

            case R.id.action_attendance_photo:

                // The one name ties the camera's output file, the file the listener rewrites and
                // the database row together; both listeners below capture it.
                String fileName = "attendance_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";

                Log.i("ktv", "btncamera");


                // Set here so onActivityResult finds the bus and posts the capture event to it.
                rxBus = RxBus.getRxBus();
                // A listener left from an earlier tap is dropped so only this tap's file name is
                // processed.
                if (captureSubscription != null && !captureSubscription.isUnsubscribed()) {
                    captureSubscription.unsubscribe();
                }

                // Subscribing before the camera starts is required, because onActivityResult posts
                // only while the bus has observers.
                captureSubscription = rxBus.toObserverable()
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object event) {
                                if (event instanceof ImageCaptureEvent) {

                                    // Unsubscribing on the first capture event stops a later
                                    // capture from being processed under this tap's file name.
                                    if (captureSubscription != null && !captureSubscription.isUnsubscribed()) {
                                        captureSubscription.unsubscribe();
                                    }
                                    Log.i("ktv", "camera rx" + System.currentTimeMillis());
                                    File file = null;
                                    Bitmap resizedBitmap = null;
                                    // Without read permission this photo is dropped.
                                    // captureSubscription was already unsubscribed, so granting
                                    // the permission afterwards does not process it.
                                    int hasPermissionRead = ContextCompat.checkSelfPermission(TrainingActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                                    if (hasPermissionRead != PackageManager.PERMISSION_GRANTED) {
                                        // Read-permission requests use request code 2017, which
                                        // onActivityResult does not handle.
                                        ActivityCompat.requestPermissions(TrainingActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2017);
                                        return;
                                    }else{
                                        // The folder is chosen with the same API 30 test as the
                                        // photo URI below, so the listener reads the file the
                                        // camera wrote.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                            file  = new File(FileUtils.getAppDir()+ "/" +"", fileName);
                                        }else{
                                            file  = new File(FileUtils.getDirDownload()+ "/" +"", fileName);
                                        }
                                    }

                                    if (file != null) {
                                        try {
                                            // A null bitmap throws at getWidth and is logged by
                                            // the outer catch, so the photo is neither rewritten
                                            // nor recorded.
                                            Bitmap bitmap = decodeFile(file);
                                            // Landscape images are scaled to exactly 640 by 480
                                            // and rotated 90 degrees, portrait ones to 480 by 640,
                                            // so every stored photo ends up 480 by 640. Aspect
                                            // ratio is not kept: a 500 by 500 image is stretched
                                            // to 480 by 640.
                                            if (bitmap.getWidth() > bitmap.getHeight()) {
                                                // create a matrix for the manipulation
                                                Matrix matrix = new Matrix();
                                                matrix.postRotate(90f);
                                                int IMAGE_MAX_WIDTH = 640;
                                                int IMAGE_MAX_HEIGHT = 480;

                                                // resize the bit map
                                                Bitmap scaledBmp = Bitmap.createScaledBitmap(bitmap, IMAGE_MAX_WIDTH, IMAGE_MAX_HEIGHT, false);
                                                // Applying the rotation matrix while copying the
                                                // whole scaled bitmap turns 640 by 480 into 480 by
                                                // 640.
                                                resizedBitmap = Bitmap.createBitmap(scaledBmp, 0, 0, scaledBmp.getWidth(), scaledBmp.getHeight(), matrix, true);
                                            } else {
                                                try
                                                {
                                                    int IMAGE_MAX_WIDTH = 480;
                                                    int IMAGE_MAX_HEIGHT = 640;
                                                    resizedBitmap = Bitmap.createScaledBitmap(bitmap, IMAGE_MAX_WIDTH, IMAGE_MAX_HEIGHT, false);
                                                } catch (Exception wes) {
                                                    wes.printStackTrace();
                                                }
                                            }

                                            // The resized JPEG at quality 90 overwrites the
                                            // camera's full-size file under the same name.
                                            FileOutputStream fos = new FileOutputStream(file);
                                            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                                            fos.flush();
                                            fos.close();

                                            // The file row is recorded only while the attendance
                                            // fragment is shown, since its event uid and day key
                                            // the row; loadAttachment then reloads that fragment's
                                            // attachments.
                                            if (currFragment instanceof TrainingAttendanceFragment) {

                                                KtvDbHelper myDb = KtvDbHelper.getInstance();
                                                try {
                                                    myDb.execMultiSql("insert into ktv_training_attendance_file (training_id,day,file_name) values (" + ((TrainingAttendanceFragment) currFragment).getEventUid() + "," + ((TrainingAttendanceFragment) currFragment).getDay() + ",'" + fileName + "')");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    myDb.closeDb();
                                                }

                                                ((TrainingAttendanceFragment) currFragment).loadAttachment();
                                            }

                                        }
                                        catch (Exception e) {
                                            Log.e("ktv", "ERROR:"+e.toString());
                                        }
                                    }
                                }
                            }
                        });

                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                Uri photoURI;
                // From API 30 the photo goes to the app dir through the app's file provider;
                // earlier releases use a plain file URI in the download dir.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    photoURI = FileUtils.getAppFileProvider(new File(FileUtils.getAppDir() + "/", fileName));
                }else{
                    photoURI = Uri.fromFile(new File(FileUtils.getDirDownload() + "/", fileName));
                }



                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                // From Lollipop the grant flag on the intent reaches the camera app through the
                // output URI; older releases grant read and write to every package that can handle
                // the capture intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY);

                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                }

                // If no camera app resolves, nothing is started and captureSubscription stays
                // subscribed.
                if (captureIntent.resolveActivity(getPackageManager()) != null) {
                    try {
                        int hasPermissionCamera = ContextCompat.checkSelfPermission(TrainingActivity.this, Manifest.permission.CAMERA);

                        // The permission request reuses 2016, the capture request code;
                        // onActivityResult also checks RESULT_OK, so only a finished capture posts
                        // the event.
                        if (hasPermissionCamera != PackageManager.PERMISSION_GRANTED) {
                            // Ask for the camera permission and start the capture once it is granted
                            ActivityCompat.requestPermissions(TrainingActivity.this, new String[]{Manifest.permission.CAMERA}, 2016);
                            // The capture starts only when a CameraPermissionEvent arrives on the
                            // bus. Each tap replaces the previous listener, so only the capture of
                            // this tap's file name starts; the last one stays subscribed until
                            // onDestroy.
                            if (cameraPermissionSubscription != null && !cameraPermissionSubscription.isUnsubscribed()) {
                                cameraPermissionSubscription.unsubscribe();
                            }
                            cameraPermissionSubscription = RxBus.getRxBus().toObserverable()
                                    .distinct()
                                    .subscribe(new Action1<Object>() {
                                        @Override
                                        public void call(Object s) {
                                            if (s instanceof CameraPermissionEvent) {
                                                // Starts the same intent, with this tap's output
                                                // URI, that would have started directly had the
                                                // permission been granted.
                                                startActivityForResult(captureIntent, 2016);
                                            }
                                        }
                                    });
                        } else {
                            startActivityForResult(captureIntent, 2016);
                        }

                    } catch (Exception e) {
                        // Exceptions while checking permission or starting the camera are shown as
                        // an error dialog; the capture listener stays subscribed.
                        Dialog dialog = DialogFactory.createGenericErrorDialog(TrainingActivity.this, e.getMessage());
                        dialog.show();
                        e.printStackTrace();
                    }
                }

                break;

            case R.id.action_participant:

                // The participant screen is opened only from the detail screen, whose event uid is
                // stored as the "eventUid" extra on the activity's own intent before the switch.
                if (currFragment instanceof TrainingListDetailFragment) {
                    Intent i = getIntent();
                    i.putExtra("eventUid",((TrainingListDetailFragment) currFragment).getEventUid());
                    setIntent(i);

                    switchFragment(new TrainingParticipantFragment(),getString(R.string.lbl_training_attendance));
                }

                return true;

            case R.id.action_training_sync_upload:

                // Upload runs only from the detail screen, which supplies the local training id
                // used in every query below.
                if (currFragment instanceof TrainingListDetailFragment) {
                    String trainingId = ((TrainingListDetailFragment) currFragment).getEventUid();

                    Toast.makeText(TrainingActivity.this, "Uploading training , please wait...", Toast.LENGTH_SHORT).show();

                    // If the training has no participants, rows2.get(0) throws. The catch below
                    // shows the error and nothing is uploaded.
                    String sqlTraining = "select t.farmer_type, f.topic,f.training_id training_id0, f.training_id2 training_id,t.farmer_id,t.b_start,t.b_end,t.w_start,t.w_end from ktv_farmer_training f,ktv_training_participant t where f.training_id=t.training_id and f.training_id=" + trainingId;


                    // Ordering by day is what the loop below relies on to group rows: each change
                    // of day opens a new day entry, so rows of one day must be adjacent.
                    String sqlAttendance = "select t.subtitute_type, f.training_id2 training_id,t.farmer_id, t.subtitute_name,t.training_date, t.first_session,t.second_session,t.day  from ktv_farmer_training f inner join ktv_training_attendance t on f.training_id=t.training_id where f.training_id=" + trainingId + " order by f.training_id2,t.day,t.farmer_id";



                    KtvDbHelper myDb = KtvDbHelper.getInstance();

                    String farmer_type = "";



                    JSONObject jsonRows = new JSONObject();
                    JSONArray attendanceArr = new JSONArray();
                    JSONArray emptyArr = new JSONArray();
                    HashMap jsonPerDay = new HashMap();
                    // Supplies the user name written into the document.
                    DataManager dataManager = BoilerplateApplication.get(BoilerplateApplication.mContext).getComponent().dataManager();

                    try {
                        JSONObject jobjByDay;
                        JSONArray dayAttendanceArr = null;

                        // Only the first joined row is read: it gives the topic, the local id
                        // training_id0 and the server id aliased as training_id.
                        ArrayList<HashMap<String, Object>> rows2 = myDb.execSql2(sqlTraining);

                        String topic = (String) rows2.get(0).get("topic");
                        String localTrainingId = (String) rows2.get(0).get("training_id0");
                        jsonRows.put("training_id", rows2.get(0).get("training_id"));
                        jsonRows.put("username", dataManager.getUserName( ));

                        // The array is attached empty and filled afterwards; org.json keeps the
                        // reference, so the entries added in the loop appear when the document is
                        // serialised.
                        jsonRows.put("attendances_list", attendanceArr);


                        rows2 = myDb.execSql2(sqlAttendance);
                        HashMap listOfMediaFilesPerDay = new HashMap();

                        // Starting at -1 makes the first row open a day entry.
                        int lastDay = -1;

                        for(int j=0; j<rows2.size(); j++){

                            // Rows are ordered by day; start a new day entry when the day changes
                            if (lastDay != Integer.parseInt( (String) rows2.get(j).get("day"))) {

                                // A day that is not a number throws here; the catch below shows
                                // the error and nothing is uploaded.
                                lastDay = Integer.parseInt( (String) rows2.get(j).get("day"));

                                jobjByDay = new JSONObject();
                                jobjByDay.put("day", (String) rows2.get(j).get("day"));

                                // Each day's photo names come from the attendance file table; rows
                                // with a null file_name are skipped.
                                String sqlFile = "select * from ktv_training_attendance_file where training_id='"+trainingId+"' and day=" + (String) rows2.get(j).get("day");
                                ArrayList<HashMap<String, Object>>  rows3 = myDb.execSql2(sqlFile);

                                Vector vecMediaFileName = new Vector();
                                for (int k=0;k<rows3.size();k++) {
                                    HashMap map = rows3.get(k);
                                    if (map.get("file_name")!=null) vecMediaFileName.add(map.get("file_name"));
                                }

                                // The int day is boxed to Integer, matching the cast in
                                // uploadTrainingData.
                                listOfMediaFilesPerDay.put(lastDay, vecMediaFileName);

                                jsonPerDay.put(lastDay, emptyArr.toString(0));
                                jobjByDay.put("training_date", (String) rows2.get(j).get("training_date"));
                                // Each new day gets its own array; later rows of the same day
                                // append to it. Example: day 1 with two farmers and day 2 with one
                                // give two day entries holding two and one participants.
                                dayAttendanceArr = new JSONArray();
                                jobjByDay.put("attendance", dayAttendanceArr);

                                attendanceArr.put(jobjByDay);

                            }


                            JSONObject participantObj = new JSONObject();




                            String sqlFarmerType = "select farmer_type from ktv_training_participant  where ktv_training_participant.training_id = " + trainingId +  " and ktv_training_participant.farmer_id = " +rows2.get(j).get("farmer_id");
                            // Type and name are looked up per attendance row from the participant
                            // table by training and farmer id.
                            farmer_type = KtvDbHelper.getInstance().getValue(sqlFarmerType);

                            String sqlFarmerName = "select farmer_name from ktv_training_participant  where ktv_training_participant.training_id = " + trainingId +  " and ktv_training_participant.farmer_id = " +rows2.get(j).get("farmer_id");
                            String farmerName = KtvDbHelper.getInstance().getValue(sqlFarmerName);

                            participantObj.put("type_participant", farmer_type);
                            participantObj.put("participant_id", (String) rows2.get(j).get("farmer_id"));
                            participantObj.put("participant_name", farmerName);
                            // Any non-null substitute name, even an empty one, gives "Yes".
                            participantObj.put("using_subs", ((String) rows2.get(j).get("subtitute_name") != null) ? "Yes" : "No");
                            participantObj.put("subs_name", (String) rows2.get(j).get("subtitute_name"));
                            participantObj.put("first_session", (String) rows2.get(j).get("first_session"));
                            participantObj.put("second_session", (String) rows2.get(j).get("second_session"));


                            // Concatenating with "" turns null into "null", which matches no code,
                            // so subs_form is left out; codes 1, 2 and 3 map to Family, Labour and
                            // Other.
                            String subType = "" + rows2.get(j).get("subtitute_type");

                            if (  subType.equals("1") )
                                participantObj.put("subs_form", "Family");
                            else if (  subType.equals("2") )
                                participantObj.put("subs_form", "Labour");
                            else if (  subType.equals("3") )
                                participantObj.put("subs_form", "Other");

                            participantObj.put("subs_id", "");

                            dayAttendanceArr.put(participantObj);

                        }


                        // The document is serialised with an indent of 3; the local id and topic
                        // go to the synced mark and the success message.
                        uploadTrainingData(localTrainingId, topic, jsonRows.toString(3), listOfMediaFilesPerDay);


                    } catch (Exception ex){
                        ex.printStackTrace();
                        DialogFactory.createGenericErrorDialog(TrainingActivity.this, ex.getMessage()).show();
                    } finally {
                        // Runs after uploadTrainingData returns, that is, once the upload is
                        // enqueued or has failed.
                        myDb.closeDb();
                    }

                }

                return true;

            // Goes up a fixed hierarchy rather than popping the back stack: search finishes the
            // activity, list goes to search, attendance and participant go to detail, and detail
            // goes to list. Each step builds a new fragment instance through switchFragment; a
            // null or unknown fragment finishes.
            default:
                if (currFragment != null) {
                    if (currFragment instanceof TrainingSearchFragment) {
                        finish();

                    } else if (currFragment instanceof TrainingListFragment) {
                        switchFragment(new TrainingSearchFragment(), getString(R.string.lbl_search_training));
                    } else if (currFragment instanceof TrainingAttendanceFragment) {
                        switchFragment(new TrainingListDetailFragment(), getString(R.string.lbl_training_detail));
                    } else if (currFragment instanceof TrainingListDetailFragment) {
                        switchFragment(new TrainingListFragment(), getString(R.string.lbl_training_list));
                    } else if (currFragment instanceof TrainingParticipantFragment) {
                        switchFragment(new TrainingListDetailFragment(), "Training Detail");
                    }else{
                        finish();
                    }
                } else {
                    finish();
                }

                return true;
        }

        // Reached only by the items that break out of the switch, the attendance and
        // attendance-photo items; the event uid travels as the "eventUid" intent extra, as for the
        // participant screen.
        if (currFragment instanceof TrainingListDetailFragment) {
            Intent intent = getIntent();
            intent.putExtra("eventUid", ((TrainingListDetailFragment) currFragment).getEventUid());
            setIntent(intent);
            switchFragment(new TrainingAttendanceFragment(), getString(R.string.lbl_training_attendance));
        }
        return true;

    }



    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void showRequestSuccess(List<News> newsList) {

    }

    @Override
    public void showRequestFailed(String message) {
        // Presenter failures are shown as a short toast.
        Toast.makeText(TrainingActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The title doubles as transaction tag and back-stack name. When a fragment with that tag is
     * already in the manager, the new instance replaces the frame without a back-stack entry, else
     * the transaction is added to the back stack. commit is asynchronous, so currFragment is set
     * first.
     */
    public void switchFragment(Fragment newFragment, String title) {
        currFragment = newFragment;

        if (getSupportFragmentManager().findFragmentByTag(title) != null) {
            //if the fragment exists, replace without adding to the back stack.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, newFragment, title).commit();
        } else {
            //if the fragment does not exist, add it to the back stack.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, newFragment, title).addToBackStack(title).commit();

        }
        // Rebuilds the menu through onCreateOptionsMenu for the new currFragment type.
        invalidateOptionsMenu();
    }


}
