/*
 * Drives the older training screens inside a Robolectric TrainingActivity built from its
 * getStartIntent, against the stub server, and checks both the screens and the local training
 * tables. setUp points the three training settings at the stub server and reloads them before the
 * activity is built. tearDown closes the test work and empties FileProvider's static root cache.
 * Tests move between fragments with menu clicks and back presses, read the fragment in the content
 * frame after each step, and use waitFor to drive the main looper while background loads and
 * uploads finish. Most tests start from download; attend goes on into the attendance of training
 * 101.
 */
package com.quatalia.farmxtension.ui.training_backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.TestServer;
import com.quatalia.farmxtension.TestWork;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.util.FileUtils;

import org.hisp.dhis.client.sdk.ui.fragments.FilterableDialogFragment;
import org.hisp.dhis.client.sdk.ui.models.Picker;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubserver.StubServer;

/** The older training module, from its getStartIntent, on trainings downloaded from the stub server. */
@RunWith(RobolectricTestRunner.class)
public class TrainingBackupActivityTest {

    /**
     * Static so that setUp can build URLs from its address and tests can read its store and data
     * folders.
     */
    private static StubServer server;
    /**
     * Endpoint path per setting key, appended to the server URL in setUp.
     */
    private static final Map<String, String> PATHS = Map.of(
            "download_training_modul", "/api/index.php/data_adm/sync_data/download_training/",
            "upload_training_modul", "/api/index.php/data_adm/sync_data/upload_training",
            "training_sync_status", "/api/index.php/data_adm/sync_data/training_status");
    private TrainingActivity activity;
    private KtvDbHelper db;

    @BeforeClass
    public static void server() {
        server = TestServer.start();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        TestWork.online(app);
        TestWork.init(app);
        idle(); // the settings download of the app's start
        db = KtvDbHelper.getInstance();
        for (String key : new String[]{"download_training_modul", "upload_training_modul", "training_sync_status"}) {
            // Deleting first leaves exactly one row per key, pointing at the stub, whatever the
            // start-up download wrote.
            db.execSql("delete from ktv_setting where setting_key = ?", key);
            db.execSql("insert into ktv_setting (setting_key, setting_value) values (?, ?)", key, server.url() + PATHS.get(key));
        }
        // Reloaded after all three rows change and before the activity is built, so it starts with
        // the stub URLs.
        db.loadKtvSetting();
        // setup() takes the activity through create, start and resume, so the search fragment is
        // current when a test begins.
        activity = Robolectric.buildActivity(TrainingActivity.class, TrainingActivity.getStartIntent(app)).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestWork.close(RuntimeEnvironment.getApplication());
        // FileProvider keeps the folders it first met, and each test has folders of its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same polling as TrainingTestSupport.waitFor, which is package-private in another package and
     * so cannot be called from here.
     */
    private static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * The fragment shown in the content frame, or null when none is.
     */
    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Clicks the item through the shadow activity as if chosen from the options menu, then idles
     * so fragment transactions commit before the next check.
     */
    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /**
     * Works only for dialogs built on the platform message view.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Downloads the user's trainings from the search screen; a found training opens the list. */
    private ListView download() {
        menu(R.id.action_download_training);
        // The adapter is only set once the download's load has finished, so all three checks are
        // needed before the list is read.
        waitFor("the training list", () -> current() instanceof TrainingListFragment && current().getView() != null
                && ((ListView) current().getView().findViewById(R.id.lvTrainingList)).getAdapter() != null);
        return current().getView().findViewById(R.id.lvTrainingList);
    }

    /** The training list row whose id is trainingId, clicked: the detail screen. */
    private void open(ListView list, String trainingId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh row (null convertView) lets the id text be read without the list being laid
            // out.
            View row = list.getAdapter().getView(i, null, list);
            if (trainingId.equals(((TextView) row.findViewById(R.id.training_tvEventUid)).getText().toString())) {
                // The position is also passed as the item id.
                list.performItemClick(row, i, i);
                idle();
                // A found row must replace the list with the detail screen.
                assertTrue(current() instanceof TrainingListDetailFragment);
                return;
            }
        }
        fail("no row of training " + trainingId);
    }

    private void pick(String name) {
        TrainingSearchFragment search = (TrainingSearchFragment) current();
        // The picker is a child of the search fragment, found by the library's tag; its list sits
        // in the dialog.
        DialogFragment picker = (DialogFragment) search.getChildFragmentManager().findFragmentByTag(FilterableDialogFragment.TAG);
        ListView list = picker.getDialog().findViewById(R.id.filterable_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The first choice whose Picker name matches is clicked.
            if (name.equals(((Picker) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        fail("no choice " + name);
    }

    @Test
    public void downloadFillsTheTrainingTablesAndListsThem() {
        assertTrue(current() instanceof TrainingSearchFragment);
        ListView list = download();

        // The stub returns two trainings for this user.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Good Agricultural Practices|Lampung|Lampung Selatan|101", db.getValue(
                "select topic || '|' || province || '|' || district || '|' || training_id2 from ktv_farmer_training where training_id = 101"));
        // The subquery orders by farmer_id so the joined text comes out in a fixed order.
        assertEquals("1001:Ani Wijaya:Registered,1002:Joko:NonRegistered", db.getValue("select group_concat(farmer_id || ':'"
                + " || farmer_name || ':' || farmer_type) from (select * from ktv_training_participant where training_id = 101 order by farmer_id)"));
        assertEquals("1:2026-11-02", db.getValue("select group_concat(day || ':' || training_date) from ktv_training_date where training_id = 101"));
    }

    @Test
    public void searchByProvinceAndDistrictKeepsTheFilterBackFromTheDetail() {
        download();
        menu(android.R.id.home); // list -> search
        assertTrue(current() instanceof TrainingSearchFragment);

        // The view named for districts takes the province value and the one named for subdistricts
        // takes the district value, matching training 101's province and district columns.
        current().getView().findViewById(R.id.spinnerDistrict).performClick();
        idle();
        pick("Lampung");
        current().getView().findViewById(R.id.spinnerSubdistrict).performClick();
        idle();
        pick("Lampung Selatan");
        current().getView().findViewById(R.id.btnSearchFarmerNow).performClick();
        waitFor("the searched list", () -> current() instanceof TrainingListFragment && current().getView() != null);
        ListView list = current().getView().findViewById(R.id.lvTrainingList);
        // Only training 101 matches both filters; the wait covers the background search.
        waitFor("one training", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        open(list, "101");
        menu(android.R.id.home); // detail -> list, with the same search
        ListView again = current().getView().findViewById(R.id.lvTrainingList);
        waitFor("the searched list again", () -> again.getAdapter() != null && again.getAdapter().getCount() == 1);
        // The one remaining row shows training 101's topic.
        assertEquals("Good Agricultural Practices", ((TextView) again.getAdapter().getView(0, null, again)
                .findViewById(R.id.training_tvValue1)).getText().toString());
    }

    @Test
    public void detailAndParticipantsOfAnOpenedTraining() {
        open(download(), "101");
        View detail = current().getView();
        assertEquals("Good Agricultural Practices", ((TextView) detail.findViewById(R.id.tvTopic)).getText().toString());
        assertEquals("2", ((TextView) detail.findViewById(R.id.tvParticipants)).getText().toString());
        assertEquals("Open", ((TextView) detail.findViewById(R.id.tvStatus)).getText().toString());
        // Back stack depth while the detail screen is shown.
        int backStack = activity.getSupportFragmentManager().getBackStackEntryCount();

        menu(R.id.action_participant);
        assertTrue(current() instanceof TrainingParticipantFragment);
        ListView participants = current().getView().findViewById(R.id.lvTrainingParticipant);
        assertEquals(2, participants.getAdapter().getCount());
        // The adapter's items are maps keyed by column name.
        assertEquals("Ani Wijaya", ((Map<?, ?>) participants.getAdapter().getItem(0)).get("farmer_name"));

        menu(android.R.id.home); // participants -> detail: a screen already on the back stack is not stacked again
        assertTrue(current() instanceof TrainingListDetailFragment);
        // The count ends one above its value at the detail screen, not two.
        assertEquals(backStack + 1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Opens the attendance of training 101 and ticks the first session of its first participant. */
    private TrainingAttendanceFragment attend() {
        // Row 0 is participant 1001, and the tick is stored at once: the tests read the table
        // right after, with no save step.
        open(download(), "101");
        menu(R.id.action_attendance);
        TrainingAttendanceFragment attendance = (TrainingAttendanceFragment) current();
        ListView rows = attendance.getView().findViewById(R.id.lvTrainingAttendance);
        assertEquals(2, rows.getAdapter().getCount());
        ((CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.chkfirstSesion)).performClick();
        return attendance;
    }

    @Test
    public void attendanceOfADayIsSavedToPostAndRefusesTheNextDownload() {
        TrainingAttendanceFragment attendance = attend();

        // Day 1 is the date 2026-11-02 that the download stored.
        assertEquals("1", attendance.getDay());
        // Fields are farmer, first session, second session, day and date: participant 1001 has
        // only the first session ticked.
        assertEquals("1001:1:0:1:2026-11-02", db.getValue("select farmer_id || ':' || first_session || ':' || second_session"
                + " || ':' || day || ':' || training_date from ktv_training_attendance where training_id = 101"));
        // The tick alone puts the training in the to_post state.
        assertEquals("to_post", db.getValue("select status from ktv_training_state where training_id = 101"));

        menu(android.R.id.home); // attendance -> detail
        menu(android.R.id.home); // detail -> list
        menu(android.R.id.home); // list -> search
        menu(R.id.action_download_training);
        // With a to_post training, download is refused with this dialog and the attendance row
        // stays.
        assertEquals("there are un synced training data, please synced first", message(ShadowDialog.getLatestDialog()));
        assertEquals("1", db.getValue("select count(*) from ktv_training_attendance"));
    }

    /** A camera app that takes the capture intent. */
    private void addCamera() {
        // Registers an activity for the capture intent so that it resolves to something.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @Test
    public void attendancePhotoIsKeptInTheDaysFiles() throws Exception {
        TrainingAttendanceFragment attendance = attend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        addCamera();

        menu(R.id.action_attendance_photo);
        // The test plays the camera: it writes a 1600x1200 JPEG under the file name taken from
        // EXTRA_OUTPUT into the app folder.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        String name = ((android.net.Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        try (FileOutputStream out = new FileOutputStream(new File(FileUtils.getAppDir(), name))) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // RESULT_OK makes the fragment record the file for day 1 and show one attachment view.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();

        assertEquals(name, db.getValue("select file_name from ktv_training_attendance_file where training_id = 101 and day = 1"));
        assertEquals(1, ((LinearLayout) attendance.getView().findViewById(R.id.layTrainingAttachment)).getChildCount());
    }

    @Test
    public void photoTappedTwiceBeforeTheCameraGrantStartsOneCapture() {
        attend();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the camera denied, a tap asks for permission instead of starting a capture.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        addCamera();

        menu(R.id.action_attendance_photo);
        menu(R.id.action_attendance_photo);
        assertEquals(0, capturesStarted());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The grant result is delivered directly to the activity; the two earlier taps must yield
        // exactly one capture.
        activity.onRequestPermissionsResult(2016, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();

        assertEquals(1, capturesStarted());
    }

    /** Camera captures started since the last call (the permission requests aside). */
    private int capturesStarted() {
        int captures = 0;
        // Each call removes one started intent from the queue; permission requests are skipped by
        // their action.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction())) {
                captures++;
            }
        }
        return captures;
    }

    @Test
    public void systemBackMakesTheShownScreenTheCurrentOne() {
        open(download(), "101");
        // Uses the system back path; the following home press must then go from the list to the
        // search, so the activity tracks the screen shown.
        activity.getOnBackPressedDispatcher().onBackPressed(); // detail -> list
        idle();
        assertTrue(current() instanceof TrainingListFragment);

        menu(android.R.id.home); // list -> search
        assertTrue(current() instanceof TrainingSearchFragment);
    }

    @Test
    public void listLeftBeforeItsReloadEnds() throws Exception {
        download();
        ((TrainingListFragment) current()).onRefresh(SwipyRefreshLayoutDirection.TOP); // all synced: the list reloads
        activity.getOnBackPressedDispatcher().onBackPressed(); // list -> search, before the reload's result
        // About a second of idling with sleeps, fixed rather than waitFor because nothing visible
        // changes; the search screen must still be current afterwards.
        for (int i = 0; i < 50; i++) { // the reload's result arrives
            idle();
            Thread.sleep(20);
        }
        assertTrue(current() instanceof TrainingSearchFragment);
    }

    @Test
    public void uploadSendsTheTrainingAsAZipAndMarksItSynced() throws Exception {
        TrainingAttendanceFragment attendance = attend();
        // An attachment row and a 3-byte file, so the upload carries a file.
        db.execSql("insert into ktv_training_attendance_file (training_id, day, file_name) values (101, 1, 'attendance_1.jpg')");
        Files.write(new File(FileUtils.getAppDir(), "attendance_1.jpg").toPath(), new byte[]{1, 2, 3});
        menu(android.R.id.home); // attendance -> detail

        menu(R.id.action_training_sync_upload);
        waitFor("the synced state", () -> "synced".equals(db.getValue("select status from ktv_training_state where training_id = 101")));
        assertEquals("upload training 'Good Agricultural Practices' : data success", message(ShadowDialog.getLatestDialog()));

        // The stub stores uploads under training_upload; the last file listed is taken.
        File[] zips = new File(server.storeDir(), "training_upload").listFiles();
        assertNotNull(zips);
        File zip = zips[zips.length - 1];
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                entries.put(e.getName(), in.readAllBytes());
            }
        }
        // The attachment entry gets a day_1_ prefix and keeps its 3 bytes.
        assertEquals(3, entries.get("day_1_attendance_1.jpg").length);
        // The JSON entry shares the zip's base name.
        String jsonName = zip.getName().replace(".zip", ".json");
        JSONObject json = new JSONObject(new String(entries.get(jsonName), StandardCharsets.UTF_8));
        assertEquals("101", json.getString("training_id"));
        assertEquals("farmer.test", json.getString("username"));
        JSONObject day = json.getJSONArray("attendances_list").getJSONObject(0);
        assertEquals("1", day.getString("day"));
        assertEquals("2026-11-02", day.getString("training_date"));
        JSONArray people = day.getJSONArray("attendance");
        assertEquals(1, people.length());
        JSONObject ani = people.getJSONObject(0);
        // Joined with '|' so one assertion checks all seven fields; subs_id is empty and
        // using_subs is "No".
        assertEquals("1001|Ani Wijaya|Registered|No|1|0|", ani.getString("participant_id") + "|" + ani.getString("participant_name")
                + "|" + ani.getString("type_participant") + "|" + ani.getString("using_subs") + "|" + ani.getString("first_session")
                + "|" + ani.getString("second_session") + "|" + ani.getString("subs_id"));
        // The stub records the uploaded id in synced_ids.json.
        assertTrue(Files.readString(new File(server.dataDir(), "training/synced_ids.json").toPath()).contains("\"101\""));
    }

    @Test
    public void pullToRefreshClearsTheStatesOfTrainingsTheServerHolds() throws Exception {
        ListView list = download();
        File synced = new File(server.dataDir(), "training/synced_ids.json");
        String before = Files.readString(synced.toPath());
        // The stub now holds only 101; the finally block restores the file for other tests.
        Files.writeString(synced.toPath(), "[\"101\"]");
        try {
            // Both trainings get a to_post state before the refresh.
            db.execSql("insert into ktv_training_state (training_id, status, timestamp) values (101, 'to_post', 20261102080000),"
                    + " (102, 'to_post', 20261102080000)");
            ((TrainingListFragment) current()).onRefresh(SwipyRefreshLayoutDirection.TOP);

            // Only 101's state is cleared, so 102 alone remains.
            waitFor("the cleared state", () -> "102".equals(db.getValue("select group_concat(training_id) from ktv_training_state")));
        } finally {
            Files.writeString(synced.toPath(), before);
        }
        // The list still shows both trainings after the refresh.
        assertEquals(2, list.getAdapter().getCount());
    }
}
