package com.quatalia.farmxtension.ui.training;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.ui.base.BaseActivity;
import com.quatalia.farmxtension.ui.base.MvpView;
import com.quatalia.farmxtension.util.AppHelper;
import com.quatalia.farmxtension.util.CodeGenerator;
import com.quatalia.farmxtension.util.DialogFactory;
import com.quatalia.farmxtension.util.FileUtils;

import org.hisp.dhis.client.sdk.ui.fragments.BaseFragment;
import org.joda.time.DateTime;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

/**
 * The training screens' host: the list first, then a training's detail and its attendance, one
 * fragment at a time in R.id.content_frame. Its header holds the actions of the shown screen
 * (filter, order and download on the list; attendance on the detail; day photo on the
 * attendance) and the search box that the detail and attendance screens read.
 */
public class TrainingActivity extends BaseActivity implements MvpView {

    /** Authority of the provider that hands the camera the file of a day photo. */
    static final String FILE_PROVIDER = "com.quatalia.farmxtension.training.files";
    static final int REQUEST_DAY_PHOTO = 2016;

    @Inject
    TrainingPresenter presenter;

    /** Order of the list by start date: "DESC" newest first, anything else oldest first. */
    String orderDirection = "DESC";

    private Fragment currFragment;
    private TextView title;
    private Dialog downloadDialog;
    /** Name of the day photo the camera is writing, until its result comes. */
    private String pendingPhoto;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, TrainingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_training_main);
        presenter.attachView(this);
        title = findViewById(R.id.tv_training_title);
        if (savedInstanceState != null) {
            pendingPhoto = savedInstanceState.getString("pendingPhoto");
        }

        findViewById(R.id.btn_training_filter).setOnClickListener(v -> showFilter());
        findViewById(R.id.btn_training_order).setOnClickListener(v -> toggleOrder());
        findViewById(R.id.btn_training_download).setOnClickListener(v -> download());
        findViewById(R.id.btn_training_attendance).setOnClickListener(v -> showAttendance());
        findViewById(R.id.btn_training_photo).setOnClickListener(v -> takeDayPhoto());

        currFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (currFragment == null) {
            switchFragment(new TrainingListFragment(), getString(R.string.lbl_training_list));
        } else {
            showActions(currFragment);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pendingPhoto", pendingPhoto);
    }

    @Override
    protected void onDestroy() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        presenter.detachView();
        super.onDestroy();
    }

    /** Shows the fragment in place of the current one, with the title in the header. */
    public void switchFragment(Fragment newFragment, String title) {
        currFragment = newFragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, newFragment).commit();
        this.title.setText(title);
        showActions(newFragment);
    }

    private void showActions(Fragment fragment) {
        boolean list = fragment instanceof TrainingListFragment;
        boolean detail = fragment instanceof TrainingListDetailFragment;
        boolean attendance = fragment instanceof TrainingAttendanceFragment;
        setVisible(R.id.btn_create_new, list);
        setVisible(R.id.btn_training_filter, list);
        setVisible(R.id.btn_training_order, list);
        setVisible(R.id.btn_training_download, list);
        setVisible(R.id.btn_training_attendance, detail);
        setVisible(R.id.btn_training_photo, attendance);
        setVisible(R.id.lay_training_search, detail || attendance);
    }

    private void setVisible(int id, boolean visible) {
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Back goes to the shown screen, which moves to the screen before it (or closes the list). */
    @Override
    public void onBackPressed() {
        if (currFragment instanceof BaseFragment) {
            ((BaseFragment) currFragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    private void showFilter() {
        TrainingFilterDialog dialog = new TrainingFilterDialog();
        dialog.setFilterListener(filters -> {
            if (currFragment instanceof TrainingListFragment) {
                // Reset sends null: no filter
                if (filters == null) {
                    ((TrainingListFragment) currFragment).setFilter("", "", "");
                } else {
                    ((TrainingListFragment) currFragment).setFilter(filters.get(0), filters.get(1), filters.get(2));
                }
            }
        });
        dialog.show(getSupportFragmentManager(), TrainingFilterDialog.TAG);
    }

    private void toggleOrder() {
        orderDirection = "DESC".equals(orderDirection) ? "ASC" : "DESC";
        if (currFragment instanceof TrainingListFragment) {
            // reloads the list with its filter, as the list itself does after a sync
            currFragment.onResume();
        }
    }

    /** Opens the attendance of the training shown in the detail, over its number of days. */
    private void showAttendance() {
        if (currFragment instanceof TrainingListDetailFragment) {
            getIntent().putExtra("trainingDuration", ((TrainingListDetailFragment) currFragment).getTrainingDuration());
            switchFragment(new TrainingAttendanceFragment(), getString(R.string.lbl_training_attendance));
        }
    }

    /** Downloads the user's trainings from the server, then reloads the list. */
    private void download() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            return;
        }
        downloadDialog = DialogFactory.createProgressDialog(this, getString(R.string.lbl_training_downloading), false);
        downloadDialog.show();
        UUID request = presenter.downloadTrainings();
        WorkManager.getInstance(this).getWorkInfoByIdLiveData(request).observe(this, workInfo -> {
            if (workInfo == null || !workInfo.getState().isFinished()) {
                return;
            }
            downloadDialog.dismiss();
            if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                if (currFragment instanceof TrainingListFragment) {
                    currFragment.onResume();
                }
            } else {
                String error = workInfo.getOutputData().getString("error");
                DialogFactory.createGenericErrorDialog(this, error == null ? workInfo.getState().name() : error).show();
            }
        });
    }

    /** Folder of the training files: the one the attendance screen and its photo list read. */
    private static String mediaDir() {
        return Build.VERSION.SDK_INT >= 30 ? FileUtils.getAppDir() : FileUtils.getDirDownload();
    }

    /** Starts the camera for a photo of the shown day; the photo is kept when the camera returns it. */
    private void takeDayPhoto() {
        if (!(currFragment instanceof TrainingAttendanceFragment)) {
            return;
        }
        // the manifest declares the camera permission, so the capture needs it granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_DAY_PHOTO);
            return;
        }
        TrainingAttendanceFragment attendance = (TrainingAttendanceFragment) currFragment;
        if (attendance.getDay() == null) {
            DialogFactory.createGenericErrorDialog(this, getString(R.string.lbl_training_no_day)).show();
            return;
        }
        // the photo list keeps names from "attendance" on (see TrainingAttachmentAdapter)
        pendingPhoto = "attendance_" + attendance.getTraining_id_mobile() + "_" + attendance.getDay() + "_"
                + DateTime.now().toString("yyyyMMddHHmmss") + ".jpg";
        Uri uri = FileProvider.getUriForFile(this, FILE_PROVIDER, new File(mediaDir(), pendingPhoto));
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(capture, REQUEST_DAY_PHOTO);
        } catch (android.content.ActivityNotFoundException e) {
            pendingPhoto = null;
            DialogFactory.createGenericErrorDialog(this, e.getMessage()).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_DAY_PHOTO && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takeDayPhoto();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_DAY_PHOTO || pendingPhoto == null) {
            return;
        }
        String photo = pendingPhoto;
        pendingPhoto = null;
        if (resultCode == RESULT_OK && new File(mediaDir(), photo).isFile()
                && currFragment instanceof TrainingAttendanceFragment) {
            TrainingAttendanceFragment attendance = (TrainingAttendanceFragment) currFragment;
            addDayPhoto(attendance.getTraining_id_mobile(), attendance.getDay(), photo);
            attendance.loadAttachment();
        }
    }

    /**
     * Adds the photo to the comma list of the training day's event (program HjZVeYfUL5A), making
     * that event when the day has none yet, and marks the day and the training for upload.
     */
    void addDayPhoto(String training, String day, String photo) {
        KtvDbHelper db = KtvDbHelper.getInstance();
        String user = AppHelper.getCurrUser();
        List rows = db.execSql2("select ef.uId uid, photo.value photos from EventFlow ef "
                + "join TrackedEntityDataValueFlow id on id.event = ef.uId and id.dataElement = 'ucbzykdmqit' "
                + "join TrackedEntityDataValueFlow d on d.event = ef.uId and d.dataElement = 'aID5XKrA7tw' "
                + "left join TrackedEntityDataValueFlow photo on photo.event = ef.uId and photo.dataElement = 'gIYfu5VtHkA' "
                + "where ef.program = 'HjZVeYfUL5A' and id.value = ? and d.value = ?", training, day);
        String insertValue = "insert into TrackedEntityDataValueFlow (event, dataElement, storedBy, value) values (?, ?, ?, ?)";
        String event;
        if (rows.isEmpty()) {
            event = CodeGenerator.generateCode();
            String now = DateTime.now().toString("yyyy-MM-dd HH:mm:ss");
            db.execSql("insert into EventFlow (uId, created, createdBy, modifiedBy, lastUpdated, status, program, "
                    + "programStage, orgUnit, eventDate, latitude, longitude, dueDate) values (?, ?, ?, ?, ?, "
                    + "'COMPLETED', 'HjZVeYfUL5A', 'FkjH4JCun5t', '', ?, 0, 0, '2050-12-31')", event, now, user, user, now, now);
            db.execSql("insert into StateFlow (eventUid, action) values (?, 'TO_UPDATE')", event);
            db.execSql(insertValue, event, "ucbzykdmqit", user, training);
            db.execSql(insertValue, event, "aID5XKrA7tw", user, day);
            db.execSql(insertValue, event, "gIYfu5VtHkA", user, photo);
        } else {
            HashMap row = (HashMap) rows.get(0);
            event = (String) row.get("uid");
            String photos = (String) row.get("photos");
            if (photos == null) {
                db.execSql(insertValue, event, "gIYfu5VtHkA", user, photo);
            } else {
                db.execSql("update TrackedEntityDataValueFlow set value = ? where event = ? and dataElement = 'gIYfu5VtHkA'",
                        photos.isEmpty() ? photo : photos + "," + photo, event);
            }
            db.execSql("update StateFlow set action = 'TO_UPDATE' where eventUid = ?", event);
        }
        db.execSql("update StateFlow set action = 'TO_UPDATE' where eventUid = ?", training);
        db.insertStateDetail(event, "TO_UPDATE", "Active Survey (Mobile)", "Save photo " + photo);
    }
}
