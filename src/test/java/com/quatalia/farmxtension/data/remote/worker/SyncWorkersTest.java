/*
 * Drives the app's sync workers end to end under Robolectric, with the real WorkManager and the
 * stub server. Each test seeds events, their StateFlow actions and their data values into the
 * local database. It then enqueues a worker, either directly or through KtvSyncEvent, and runs the
 * main looper until the work finishes. Finally it checks the work's terminal state and output, the
 * StateFlow rows, and the files the stub server stored. The event, action and finished helpers all
 * share the mDb handle that setUp fills.
 */
package com.quatalia.farmxtension.data.remote.worker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.quatalia.farmxtension.KtvSettingModule;
import com.quatalia.farmxtension.KtvSyncEvent;
import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.TestServer;
import com.quatalia.farmxtension.TestWork;
import com.quatalia.farmxtension.data.local.DbOpenHelper;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.ui.main.MainActivity2;
import com.quatalia.farmxtension.util.FileUtils;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The sync jobs through the real workers, WorkManager and the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SyncWorkersTest {

    /**
     * Started once for the whole class; its url() builds expected URLs and its storeDir() is where
     * uploaded events and S3 objects land.
     */
    private static StubServer sServer;
    private Context mContext;
    private KtvDbHelper mDb;

    @BeforeClass
    public static void server() {
        sServer = TestServer.start();
    }

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestWork.online(mContext);
        TestWork.init(mContext);
        shadowOf(Looper.getMainLooper()).idle(); // the settings download of the app's start
        // Taken only after init and the idle, so the settings the start-up download wrote are
        // already in this database.
        mDb = KtvDbHelper.getInstance();
        // Four data elements that the events refer to by uid: deLink carries a parent event's uid,
        // and dePhoto carries a comma-separated list of image paths.
        mDb.execSql("insert into DataElementFlow (uId, name, valueType) values ('deText', 'Note', 'TEXT')");
        mDb.execSql("insert into DataElementFlow (uId, name, valueType) values ('deTime', 'Time', 'TIME')");
        mDb.execSql("insert into DataElementFlow (uId, name, valueType) values ('deLink', 'Parent', 'TEXT')");
        mDb.execSql("insert into DataElementFlow (uId, name, valueType) values ('dePhoto', 'Photo', 'TEXT')");
    }

    @After
    public void tearDown() {
        TestWork.close(mContext);
    }

    /**
     * Writes one event with a fixed program and stage, one StateFlow row holding the given sync
     * action, and its data values. The varargs are read as dataElement/value pairs, so ("deText",
     * "x") gives one row; an odd count makes values[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    private void event(String uid, String status, String action, String orgUnit, String... values) {
        mDb.execSql("insert into EventFlow (uId, created, lastUpdated, status, program, programStage, orgUnit, eventDate)"
                        + " values (?, '2026-12-01', '2026-12-02 10:00:00', ?, 'QxauNvjcpBw', 'fxFarmerReg', ?, '2026-12-01')",
                uid, status, orgUnit);
        mDb.execSql("insert into StateFlow (eventUid, action) values (?, ?)", uid, action);
        for (int i = 0; i < values.length; i += 2) {
            mDb.execSql("insert into TrackedEntityDataValueFlow (event, dataElement, storedBy, value) values (?, ?, 'farmer.test', ?)",
                    uid, values[i], values[i + 1]);
        }
    }

    /**
     * The uid is concatenated into the SQL, so it only suits the plain test uids used here.
     */
    private String action(String uid) {
        return mDb.getValue("select action from StateFlow where eventUid = '" + uid + "'");
    }

    /**
     * Idles the main looper so that the work WorkManager posted there runs, then blocks on the
     * info future. It fails with the state's name if the work is not yet terminal, and returns the
     * info so callers can check SUCCEEDED or FAILED and read the output data.
     */
    private WorkInfo finished(UUID id) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        WorkInfo info = WorkManager.getInstance(mContext).getWorkInfoById(id).get();
        assertTrue(info.getState().toString(), info.getState().isFinished());
        return info;
    }

    @Test
    public void settingsDownloadRewritesSettingsKeepingFiveKeysAndPrograms() throws Exception {
        // Empties the programs and colours and leaves six settings: five keys the download must
        // keep, plus old_key, which it must drop.
        mDb.execMultiSql("delete from ktv_setting; delete from ktv_programs; delete from ktv_summary_color;"
                + " insert into ktv_setting values ('jwtToken', 't'); insert into ktv_setting values ('selected_role', 'r');"
                + " insert into ktv_setting values ('local_metadata_version', '1'); insert into ktv_setting values ('online_metadata_version', '2');"
                + " insert into ktv_setting values ('metadata_desciption', 'd'); insert into ktv_setting values ('old_key', 'x');");

        WorkInfo info = finished(DownloadDataWorker.request(KtvSettingModule.getServerUrl(), SyncKtvSettingWorker.class));

        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        assertEquals("5", mDb.getValue("select count(*) from ktv_setting where setting_key in ('jwtToken', 'selected_role',"
                + " 'local_metadata_version', 'online_metadata_version', 'metadata_desciption')"));
        // getValue yields an empty string here for a key that has no row, which is how the removal
        // of old_key shows.
        assertEquals("", mDb.getValue("select setting_value from ktv_setting where setting_key = 'old_key'"));
        assertEquals(sServer.url() + "/api/sync/upload", KtvDbHelper.getKtvSetting("sync_upload_event_url"));
        // The program count, the parent link and the colour all come from the stub server's
        // settings answer, not from anything seeded here.
        assertEquals("9", mDb.getValue("select count(*) from ktv_programs"));
        assertEquals("QxauNvjcpBw", mDb.getValue("select parent_uid from ktv_programs where programuid = 'Ks2MagVIsGY'"));
        assertEquals("#3ed485", mDb.getValue("select color from ktv_summary_color where value = 'COMPLETED'"));
    }

    @Test
    public void uploadMarksCompletedEventSyncedAndServerKeepsIt() throws Exception {
        // A value with embedded double quotes checks that escaping holds all the way into the JSON
        // the server keeps.
        event("evUpload01", "COMPLETED", "TO_POST", "ou1", "deText", "say \"hi\"", "deTime", "10:00");

        WorkInfo info = finished(KtvSyncEvent.getInstance().sync("evUpload01"));

        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        assertEquals("SYNCED", action("evUpload01"));
        // The stub server keeps each uploaded event as events/<uid>.json under storeDir.
        JSONObject kept = new JSONObject(new String(Files.readAllBytes(
                new File(sServer.storeDir(), "events/evUpload01.json").toPath()), "UTF-8"));
        // Index 0 is the deText value because the helper inserted it first.
        assertEquals("say \"hi\"", kept.getJSONArray("dataValues").getJSONObject(0).getString("value"));
    }

    @Test
    public void serverListedFailureMarksErrorWithStateDetail() throws Exception {
        // parent evParent01 (holds its own uid) and linked evChild01; the child lacks its org unit
        event("evParent01", "COMPLETED", "TO_POST", "ou1", "deLink", "evParent01", "deText", "a plain name");
        event("evChild01", "COMPLETED", "TO_POST", "", "deLink", "evParent01");

        // Syncing the parent also sends the child linked through deLink, so both rows get a result
        // from one work.
        WorkInfo info = finished(KtvSyncEvent.getInstance().sync("evParent01"));

        // The work still succeeds when the server refuses one event. The refusal lands in the
        // child's StateFlow description and in a state-detail row, and it posts exactly one
        // notification.
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        assertEquals("SYNCED", action("evParent01"));
        assertEquals("ERROR", action("evChild01"));
        assertEquals("missing orgUnit", mDb.getValue("select description from StateFlow where eventUid = 'evChild01'"));
        assertEquals("missing orgUnit", mDb.getValue("select message from " + DbOpenHelper.TABLE_STATE_DETAIL
                + " where event_uid = 'evChild01' and action = 'ERROR'"));
        NotificationManager notifications = mContext.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void nonOkAnswerFailsAndRecordsError() throws Exception {
        event("evNotOk01", "COMPLETED", "TO_POST", "ou1", "deText", "x");

        // This path gets a 404 from the stub server. The worker then fails, puts the HTTP status
        // into its "error" output and marks the event ERROR.
        WorkInfo info = finished(UploadDataWorker.request(sServer.url() + "/api/sync/none", null, "evNotOk01"));

        assertEquals(WorkInfo.State.FAILED, info.getState());
        assertTrue(info.getOutputData().getString("error"), info.getOutputData().getString("error").contains("HTTP 404"));
        assertEquals("ERROR", action("evNotOk01"));
    }

    @Test
    public void nullPayloadFailsCleanlyWithState() throws Exception {
        // An ACTIVE event yields no payload, so the worker fails with "Nothing to send" before any
        // upload. It records one state-detail row, and no file reaches the server.
        event("evActive01", "ACTIVE", "TO_POST", "ou1", "deText", "x");

        WorkInfo info = finished(UploadDataWorker.request(sServer.url() + "/api/sync/upload", null, "evActive01"));

        assertEquals(WorkInfo.State.FAILED, info.getState());
        assertTrue(info.getOutputData().getString("error").contains("Nothing to send"));
        assertEquals("ERROR", action("evActive01"));
        assertEquals("1", mDb.getValue("select count(*) from " + DbOpenHelper.TABLE_STATE_DETAIL + " where event_uid = 'evActive01'"));
        assertFalse(new File(sServer.storeDir(), "events/evActive01.json").exists());
    }

    @Test
    public void payloadIsValidJsonWithQuotesInSingleEventsAndForParentEvents() throws Exception {
        event("evSingle02", "COMPLETED", "TO_POST", "ou1", "deText", "6\" pipe", "deTime", "\"noon\"");
        // The parent starts in ERROR yet is still the first of the two events in its payload; the
        // child linked to it comes second.
        event("evParent02", "COMPLETED", "ERROR", "ou1", "deLink", "evParent02", "deText", "the \"big\" farm");
        event("evChild02", "COMPLETED", "TO_POST", "ou2", "deLink", "evParent02", "deText", "x");

        // Parsing the text with JSONObject proves that getPayload produced valid JSON, even with
        // quotes inside the values.
        JSONArray single = new JSONObject(KtvSyncEvent.getInstance().getPayload("evSingle02")).getJSONArray("events");
        assertEquals(1, single.length());
        assertEquals("6\" pipe", single.getJSONObject(0).getJSONArray("dataValues").getJSONObject(0).getString("value"));
        assertEquals("\"noon\"", single.getJSONObject(0).getJSONArray("dataValues").getJSONObject(1).getString("value"));

        JSONArray parent = new JSONObject(KtvSyncEvent.getInstance().getPayload("evParent02")).getJSONArray("events");
        assertEquals(2, parent.length());
        assertEquals("evParent02", parent.getJSONObject(0).getString("event"));
        assertEquals("the \"big\" farm", parent.getJSONObject(0).getJSONArray("dataValues").getJSONObject(1).getString("value"));
        // Index 1 because each linked event's deLink value was inserted before its deText value.
        assertEquals("x", parent.getJSONObject(1).getJSONArray("dataValues").getJSONObject(1).getString("value"));
    }

    @Test
    public void statusDownloadMarksEventsTheServerHoldsInTheirVersion() throws Exception {
        // evKept0001 is stored with the same lastUpdated the event helper writes, while evOld00001
        // has an older one, and evNew00001 has no file on the server.
        File events = new File(sServer.storeDir(), "events");
        events.mkdirs();
        Files.write(new File(events, "evKept0001.json").toPath(),
                "{\"event\":\"evKept0001\",\"program\":\"QxauNvjcpBw\",\"lastUpdated\":\"2026-12-02 10:00:00\"}".getBytes("UTF-8"));
        Files.write(new File(events, "evOld00001.json").toPath(),
                "{\"event\":\"evOld00001\",\"program\":\"QxauNvjcpBw\",\"lastUpdated\":\"2026-11-01 10:00:00\"}".getBytes("UTF-8"));
        event("evKept0001", "COMPLETED", "ERROR", "ou1");
        event("evOld00001", "COMPLETED", "TO_UPDATE", "ou1");
        event("evNew00001", "COMPLETED", "TO_POST", "ou1");

        // The query is appended to the sync_download_event_url setting and names the program, a
        // semicolon-separated list of event uids, and the user.
        WorkInfo info = finished(DownloadDataWorker.request(KtvDbHelper.getKtvSetting("sync_download_event_url")
                + "ProgramUid=QxauNvjcpBw;&ExtUid=evKept0001;evOld00001;evNew00001;&UserName=farmer.test",
                SyncKtvDownloadStatusEventWorker.class));

        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        // Only the event whose server copy matches the local lastUpdated counts and becomes
        // SYNCED, even from ERROR. The older copy leaves TO_UPDATE untouched, and the absent one
        // stays TO_POST.
        assertEquals(1, info.getOutputData().getInt("synced", -1));
        assertEquals("SYNCED", action("evKept0001"));
        assertEquals("TO_UPDATE", action("evOld00001"));
        assertEquals("TO_POST", action("evNew00001"));
    }

    @Test
    public void imageUploadSendsNamedFilesOnceAndCountsMissing() throws Exception {
        // Written as the image content and compared byte for byte with what the server stores.
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 0x10, 'J', 'F', 'I', 'F', (byte) 0x80, (byte) 0xc3};
        // One image sits in a subfolder and one sits directly in the app directory, to check that
        // relative paths keep their folder.
        File dir = new File(FileUtils.getAppDir(), "day_1");
        dir.mkdirs();
        Files.write(new File(dir, "photo_a.jpg").toPath(), jpeg);
        Files.write(new File(FileUtils.getAppDir(), "photo_c.png").toPath(), jpeg);
        // Four entries: two real files, one that doesn't exist, and the literal "null". The
        // summary totals 3, so "null" is not counted and the missing name counts as "File not
        // found".
        event("evPhoto001", "COMPLETED", "SYNCED", "ou1", "dePhoto", "day_1/photo_a.jpg,gone_b.jpg,null,photo_c.png");

        // the first upload through the dashboard's sync all, which ends with it and shows its summary
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_sync_all_data).performClick();
        // The looper is moved on one second so the upload the click schedules actually starts.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // the upload starts a second later
        // A second upload runs after the first and reports total 1 with success 0, so the two
        // files sent before are not sent again.
        WorkInfo second = finished(S3UploaderWorker.request());

        assertEquals("Upload Images \nTotal: 3 \nSuccess: 2 \nFailed: 0 \nFile not found: 1",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The server keeps S3 objects under s3/farmxtension, and the key keeps the day_1 folder.
        assertArrayEquals(jpeg, Files.readAllBytes(new File(sServer.storeDir(), "s3/farmxtension/day_1/photo_a.jpg").toPath()));
        assertArrayEquals(jpeg, Files.readAllBytes(new File(sServer.storeDir(), "s3/farmxtension/photo_c.png").toPath()));
        assertEquals(1, second.getOutputData().getInt("total", -1));
        assertEquals(0, second.getOutputData().getInt("success", -1));
    }
}
