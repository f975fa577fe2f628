/*
 * Robolectric tests of the training screens, with native graphics so signatures and photos are
 * really decoded. setUp resets shared state through TrainingTestSupport, starts the activity,
 * waits for the first list, presses download and waits until the stub server's two trainings are
 * listed; tearDown runs after each test. The work these screens start ends outside the click that
 * started it, so each step waits with waitFor on a condition instead of asserting straight after
 * the click. Helpers open the Lampung training's detail and attendance screens by finding its row
 * by event uid, because the list order is not fixed. Results are read back from the local database
 * with SQL joins.
 */
package com.quatalia.farmxtension.ui.training;

import static com.quatalia.farmxtension.ui.training.TrainingTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.TestServer;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.util.FileUtils;

import org.hisp.dhis.client.sdk.ui.fragments.FilterableDialogFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** The training screens from the dashboard tile's activity, on trainings downloaded from the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the signatures and photos are decoded and shown
public class TrainingActivityTest {

    /**
     * A fresh activity is built for every test in setUp.
     */
    private TrainingActivity activity;

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        TrainingTestSupport.setUp();
        activity = Robolectric.buildActivity(TrainingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lvTrainingList);
        // The list gets an adapter before anything is downloaded; waiting for it makes the
        // download click come after that first load.
        waitFor("the first (empty) list", () -> list.getAdapter() != null);
        activity.findViewById(R.id.btn_training_download).performClick();
        // A count of 2 means both downloaded trainings are shown.
        waitFor("the downloaded trainings", () -> list.getAdapter().getCount() == 2);
    }

    @After
    public void tearDown() {
        TrainingTestSupport.tearDown();
    }

    private ListView list() {
        return activity.findViewById(R.id.lvTrainingList);
    }

    private String rowText(ListView list, int position, int id) {
        // getView with a null convertView inflates a fresh row for the position, so its text can
        // be read without the ListView having laid out children.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsOrdersAndFiltersTheDownloadedTrainings() {
        ListView list = list();
        assertEquals("Good Agricultural Practices", rowText(list, 0, R.id.training_tvValue1));
        assertTrue(rowText(list, 0, R.id.training_tvValue2).contains("Tapping"));
        assertEquals("Lampung - Lampung Barat", rowText(list, 0, R.id.training_tvValue3));
        assertEquals("Classroom", rowText(list, 0, R.id.training_tvValue4));
        // The participant count is rendered with its word, "2 participants".
        assertEquals("2 participants", rowText(list, 0, R.id.training_tvValue5));
        assertEquals("Koperasi Maju", rowText(list, 0, R.id.training_tvValue6));
        assertEquals("Synced", rowText(list, 0, R.id.tv_training_item_status_sync));
        // The month of the training date is shown as a three-letter upper-case abbreviation.
        assertEquals("NOV", rowText(list, 0, R.id.tv_trainning_item_month));

        // The order button flips the sort so TrnBngkul01 comes first.
        activity.findViewById(R.id.btn_training_order).performClick();
        waitFor("oldest first", () -> "TrnBngkul01".equals(rowText(list, 0, R.id.training_tvEventUid)));

        // location picked in the filter dialog's picker, applied
        activity.findViewById(R.id.btn_training_filter).performClick();
        // The fragment can be found by tag before its view exists, so both must be non-null before
        // its buttons are used.
        waitFor("filter dialog", () -> filterDialog() != null && filterDialog().getView() != null);
        TrainingFilterDialog filter = filterDialog();
        filter.getView().findViewById(R.id.barDistrict).performClick();
        waitFor("location picker", () -> picker(filter) != null && picker(filter).getView() != null);
        ListView options = picker(filter).getView().findViewById(R.id.filterable_list);
        assertEquals(2, options.getAdapter().getCount());
        // The picker's order is not fixed: bengkulu is the index of the Bengkulu entry and 1 -
        // bengkulu is Lampung, e.g. Bengkulu at 0 gives position 1.
        int bengkulu = "Bengkulu-Bengkulu Utara".equals(options.getAdapter().getItem(0).toString()) ? 0 : 1;
        options.performItemClick(null, 1 - bengkulu, 0);
        // The picked location is written with a bare '-', unlike the list row's " - ".
        waitFor("picked location", () -> "Lampung-Lampung Barat".equals(
                ((TextView) filter.getView().findViewById(R.id.txtLocationName)).getText().toString()));
        filter.getView().findViewById(R.id.btnApply).performClick();
        waitFor("one training", () -> list.getAdapter().getCount() == 1);
        assertEquals("TrnLampng01", rowText(list, 0, R.id.training_tvEventUid));

        // reset: all trainings again
        activity.findViewById(R.id.btn_training_filter).performClick();
        waitFor("filter dialog", () -> filterDialog() != null && filterDialog().getView() != null);
        // Reset clears the location filter and the list holds both trainings again.
        filterDialog().getView().findViewById(R.id.btnReset).performClick();
        waitFor("both trainings", () -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void pullFromTopMarksTheTrainingsTheServerHoldsSynced() {
        KtvDbHelper db = KtvDbHelper.getInstance();
        // TrnLampng01 is marked as changed locally, and TrnLocal001 exists only in the local
        // database.
        db.execSql("update StateFlow set action = 'TO_UPDATE' where eventUid = 'TrnLampng01'");
        db.execSql("insert into EventFlow (uId, status, program, programStage) values ('TrnLocal001', 'COMPLETED', 'hx7W90MiJIM', 'BthdweE6cd9')");
        db.execSql("insert into StateFlow (eventUid, action) values ('TrnLocal001', 'TO_UPDATE')");
        TrainingListFragment fragment = (TrainingListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        // Calling onRefresh directly does what a pull from the top does, without a swipe.
        fragment.onRefresh(SwipyRefreshLayoutDirection.TOP);

        waitFor("status answer", () -> "SYNCED".equals(db.getValue("select action from StateFlow where eventUid = 'TrnLampng01'")));
        // The event only the device holds is not turned SYNCED by the server's answer.
        assertEquals("TO_UPDATE", db.getValue("select action from StateFlow where eventUid = 'TrnLocal001'"));
    }

    @Test
    public void reloadLeavesTheShownRowsUntilItsResultIsHandedOver() throws Exception {
        ListView list = list();
        // The adapter shown before the reload is kept, to check that its own rows are not changed.
        ListAdapter shown = list.getAdapter();
        TrainingListFragment fragment = (TrainingListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        fragment.setFilter("Lampung-Lampung Barat", "", "");
        // Up to 50 waits of 20 ms, ending early if the shown adapter's count changes; it must
        // still count 2 afterwards.
        for (int i = 0; i < 50 && shown.getCount() == 2; i++) { // the load runs; its result is not handed over yet
            Thread.sleep(20);
        }
        assertEquals(2, shown.getCount());
        // The new rows reach the list only once its result is handed over, as a new count of 1.
        waitFor("one training", () -> list.getAdapter().getCount() == 1);
    }

    private TrainingFilterDialog filterDialog() {
        return (TrainingFilterDialog) activity.getSupportFragmentManager().findFragmentByTag(TrainingFilterDialog.TAG);
    }

    private static DialogFragment picker(TrainingFilterDialog filter) {
        // The location picker is a child of the filter dialog, so it is found in that dialog's
        // child fragment manager, not the activity's.
        return (DialogFragment) filter.getChildFragmentManager().findFragmentByTag(FilterableDialogFragment.TAG);
    }

    /** Opens the downloaded training of Lampung: its detail screen. */
    private void openDetail() {
        ListView list = list();
        // The order of the two trainings is not fixed, so the row is picked by its event uid.
        int position = "TrnLampng01".equals(rowText(list, 0, R.id.training_tvEventUid)) ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        waitFor("participants", () -> {
            ListView participants = activity.findViewById(R.id.lvTrainingListParticipant);
            // The detail screen is ready once its participant list has an adapter with the two
            // downloaded participants.
            return participants != null && participants.getAdapter() != null && participants.getAdapter().getCount() == 2;
        });
        assertEquals("Good Agricultural Practices", ((TextView) activity.findViewById(R.id.tvTopic)).getText().toString());
    }

    @Test
    public void detailAddsNonRegisteredPersonAndRefusesEmptyName() {
        openDetail();
        // The duration shown is "2", matching the two days the attendance screen offers.
        assertEquals("2", ((TextView) activity.findViewById(R.id.tvDuration)).getText().toString());
        assertEquals("Budi Santoso", ((TextView) activity.findViewById(R.id.tvFacilitator1)).getText().toString());

        activity.findViewById(R.id.btn_add_non_farmer_participant).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.rad_female)).setChecked(true);
        dialog.findViewById(R.id.btnOk).performClick();
        // With an empty name the add dialog stays open, a second dialog (the error) is shown, and
        // no participant is added.
        assertTrue(dialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() != dialog); // the error
        ListView participants = activity.findViewById(R.id.lvTrainingListParticipant);
        assertEquals(2, participants.getAdapter().getCount());

        ((EditText) dialog.findViewById(R.id.txt_name)).setText("Wati");
        dialog.findViewById(R.id.btnOk).performClick();
        // With a name, the participant is added and the list grows to 3.
        waitFor("third participant", () -> participants.getAdapter().getCount() == 3);
        KtvDbHelper db = KtvDbHelper.getInstance();
        // The new participant's event is found by its name value, and three of its other values
        // are checked, including a link to the training uid.
        String event = db.getValue("select event from TrackedEntityDataValueFlow where dataElement = 'EHVWvub8eka' and value = 'Wati'");
        assertEquals("NonRegistered", db.getValue("select value from TrackedEntityDataValueFlow where event = '" + event + "' and dataElement = 'QDROU7u4PjE'"));
        assertEquals("2", db.getValue("select value from TrackedEntityDataValueFlow where event = '" + event + "' and dataElement = 'KQrsautZ2G5'"));
        assertEquals("TrnLampng01", db.getValue("select value from TrackedEntityDataValueFlow where event = '" + event + "' and dataElement = 'ucbzykdmqit'"));
        // The new participant event is queued as TO_UPDATE.
        assertEquals("TO_UPDATE", db.getValue("select action from StateFlow where eventUid = '" + event + "'"));
    }

    @Test
    public void attendanceMarksOneParticipantPresentWithSignatureAndOneAbsent() throws Exception {
        openAttendance();
        Spinner days = activity.findViewById(R.id.spinTrainingDay);
        assertEquals(2, days.getAdapter().getCount());
        assertEquals("Day - 2", days.getAdapter().getItem(1));
        // Day 1's date and comment come from the download.
        waitFor("day 1 date", () -> "02/11/2026".equals(((TextView) activity.findViewById(R.id.tvTrainingDate)).getText().toString()));
        assertEquals("Good start", ((EditText) activity.findViewById(R.id.etComment)).getText().toString());
        // the signature and the day photo kept on the server come through S3
        String dir = Build.VERSION.SDK_INT >= 30 ? FileUtils.getAppDir() : FileUtils.getDirDownload();
        // Files are named by participant or training uid and day.
        waitFor("signature from the server", () -> new File(dir, "attendance/signature/frmani00001_day1.png").isFile());
        waitFor("photo from the server", () -> new File(dir, "attendance/photo/TrnLampng01_day1.png").isFile());

        ListView rows = activity.findViewById(R.id.lvTrainingListAttendanceDetail);
        // Row order is not fixed; Ani is the row whose member id is 1001.
        int ani = "1001".equals(rowTextOf(rows, 0)) ? 0 : 1;
        // Ani (present) becomes absent
        View aniRow = rows.getAdapter().getView(ani, null, rows);
        CheckBox aniBox = aniRow.findViewById(R.id.chkfirstSesion);
        assertTrue(aniBox.isChecked());
        // Unchecking the present box marks Ani absent with no signature dialog.
        aniBox.performClick();
        // Joko (absent, a substitute of his family) signs and becomes present
        View jokoRow = rows.getAdapter().getView(1 - ani, null, rows);
        assertEquals("Family", ((TextView) jokoRow.findViewById(R.id.tvTrainingSubstituteType)).getText().toString());
        // Checking an absent participant opens the signature pad dialog.
        jokoRow.findViewById(R.id.chkfirstSesion).performClick();
        Dialog pad = ShadowDialog.getLatestDialog();
        SignaturePad signaturePad = pad.findViewById(R.id.signature_pad);
        // The pad must have a size before touches on it draw anything.
        waitFor("laid out pad", () -> signaturePad.getWidth() > 0);
        sign(signaturePad);
        assertFalse(signaturePad.isEmpty());
        pad.findViewById(R.id.btnSignatureDone).performClick();

        KtvDbHelper db = KtvDbHelper.getInstance();
        // Ani, now absent, stores "2" and an empty signature; Joko, now present, stores "1" and a
        // signature file name.
        assertEquals("2", attendance(db, "1001", "a58DZ1F2DrT"));
        assertEquals("", attendance(db, "1001", "K9FEUjsKwq1"));
        assertEquals("1", attendance(db, "1002", "a58DZ1F2DrT"));
        String signature = attendance(db, "1002", "K9FEUjsKwq1");
        assertTrue(signature, signature.startsWith("day_1_attendance_NonRegistered_1002_TrnLampng01_"));
        // The signature name is a path relative to dir, and the file there is non-empty.
        assertTrue(new File(dir, signature).length() > 0);
        assertEquals("TO_UPDATE", db.getValue("select action from StateFlow where eventUid = 'TrnLampng01'"));
        // Exactly one attendance event exists for participant 1002, so saving changed an existing
        // row set rather than adding another.
        assertEquals("1", db.getValue("select count(*) from EventFlow e join TrackedEntityDataValueFlow p on p.event = e.uId"
                + " and p.dataElement = 'HUL7JdYikOd' and p.value = '1002' where e.program = 'azgKR2hF037'"));

        // a day photo from the camera joins the downloaded one
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.btn_training_photo).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The capture intent's output uri names the file the photo is expected in; its last
        // segment is that name relative to dir.
        String photo = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        // Copying the downloaded photo to that name gives the result a real image file to decode.
        Files.copy(new File(dir, "attendance/photo/TrnLampng01_day1.png").toPath(), new File(dir, photo).toPath());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        RecyclerView photos = activity.findViewById(R.id.rv2);
        waitFor("two day photos", () -> photos.getAdapter().getItemCount() == 2);
        // Day photos are named from the training uid and the day number, here 1.
        assertTrue(photo.startsWith("attendance_TrnLampng01_1_"));

        // day 2 was downloaded with no date: it shows none
        days.setSelection(1);
        waitFor("day 2", () -> ((TextView) activity.findViewById(R.id.tvTrainingDate)).getText().length() == 0
                && ((ListView) activity.findViewById(R.id.lvTrainingListAttendanceDetail)).getAdapter().getCount() == 2);
    }

    /** Opens the attendance of the training of Lampung: its rows of day 1. */
    private ListView openAttendance() {
        openDetail();
        activity.findViewById(R.id.btn_training_attendance).performClick();
        waitFor("attendance rows", () -> {
            ListView rows = activity.findViewById(R.id.lvTrainingListAttendanceDetail);
            return rows != null && rows.getAdapter() != null && rows.getAdapter().getCount() == 2;
        });
        return activity.findViewById(R.id.lvTrainingListAttendanceDetail);
    }

    @Test
    public void signatureIsSavedOnceStorageMayBeRead() {
        ListView rows = openAttendance();
        // With read storage denied, the first Done leaves the pad open and Joko still stored as
        // "2".
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        int joko = "1002".equals(rowTextOf(rows, 0)) ? 0 : 1;
        rows.getAdapter().getView(joko, null, rows).findViewById(R.id.chkfirstSesion).performClick();
        Dialog pad = ShadowDialog.getLatestDialog();
        SignaturePad signaturePad = pad.findViewById(R.id.signature_pad);
        waitFor("laid out pad", () -> signaturePad.getWidth() > 0);
        sign(signaturePad);

        pad.findViewById(R.id.btnSignatureDone).performClick();
        KtvDbHelper db = KtvDbHelper.getInstance();
        assertTrue(pad.isShowing());
        assertEquals("2", attendance(db, "1002", "a58DZ1F2DrT"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Once read storage is granted, Done closes the pad and saves Joko as present with a
        // signature name.
        pad.findViewById(R.id.btnSignatureDone).performClick();
        assertFalse(pad.isShowing());
        assertEquals("1", attendance(db, "1002", "a58DZ1F2DrT"));
        assertTrue(attendance(db, "1002", "K9FEUjsKwq1").startsWith("day_1_attendance_NonRegistered_1002_TrnLampng01_"));
    }

    @Test
    public void attachmentRowReboundWhileItsDownloadRunsKeepsItsNewPicture() throws Exception {
        String dir = Build.VERSION.SDK_INT >= 30 ? FileUtils.getAppDir() : FileUtils.getDirDownload();
        File downloaded = new File(dir, "attendance/photo/TrnLampng01_day1.png");
        // Deleting the file makes binding the first attachment start its download.
        downloaded.delete();
        new File(dir, "attendance/photo").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "attendance/photo/taken.png"))) {
            // An 8x8 PNG gives the second attachment a real local file to show.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TrainingAttachment onServer = new TrainingAttachment();
        onServer.setFileNameUrl("attendance/photo/TrnLampng01_day1.png");
        TrainingAttachment local = new TrainingAttachment();
        local.setFileNameUrl("attendance/photo/taken.png");
        TrainingAttachmentAdapter adapter = new TrainingAttachmentAdapter(Arrays.asList(onServer, local));
        RecyclerView photos = new RecyclerView(activity);
        photos.setLayoutManager(new LinearLayoutManager(activity));
        TrainingAttachmentAdapter.MyViewHolder row = adapter.onCreateViewHolder(photos, 0);

        // The row is bound to the server attachment first and then, before that download ends,
        // rebound to the local one.
        adapter.onBindViewHolder(row, 0); // its download starts
        adapter.onBindViewHolder(row, 1); // scrolled: the row shows the other attachment
        // The picture shown for the local attachment, which the ending download must not replace.
        Drawable shown = row.attachmentImage.getDrawable();
        waitFor("the download", () -> downloaded.length() > 0);
        // Up to 50 rounds of draining the main looper and waiting 20 ms, ending early if the
        // picture changes.
        for (int i = 0; i < 50 && row.attachmentImage.getDrawable() == shown; i++) { // the download's end is told
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertSame(shown, row.attachmentImage.getDrawable());
    }

    private static String rowTextOf(ListView rows, int position) {
        // Rows are told apart by their member id text.
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.tvMemberID)).getText().toString();
    }

    /**
     * Finds the program azgKR2hF037 event whose HUL7JdYikOd value is the participant and whose
     * aID5XKrA7tw value is '1', and returns that event's value for the given element.
     */
    private static String attendance(KtvDbHelper db, String participant, String element) {
        return db.getValue("select v.value from EventFlow e"
                + " join TrackedEntityDataValueFlow p on p.event = e.uId and p.dataElement = 'HUL7JdYikOd' and p.value = '" + participant + "'"
                + " join TrackedEntityDataValueFlow d on d.event = e.uId and d.dataElement = 'aID5XKrA7tw' and d.value = '1'"
                + " join TrackedEntityDataValueFlow v on v.event = e.uId and v.dataElement = '" + element + "'"
                + " where e.program = 'azgKR2hF037'");
    }

    /**
     * Draws one stroke: down at (10,10), five moves 20 ms apart of +15 x and +5 y each, reaching
     * (85,35) at t+100, and up at (90,40) at t+140.
     */
    private static void sign(SignaturePad pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 5; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10 + i * 15, 10 + i * 5, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, 90, 40, 0));
    }
}
