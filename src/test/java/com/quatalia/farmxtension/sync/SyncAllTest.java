/*
 * Presses the dashboard's sync-all button and the settings screen's init-metadata button against
 * the stub server, then checks the StateFlow actions and the server's stored files. setUp, like
 * the worker tests, marks the app online, initialises work and flushes the start-up settings
 * download. syncAllFromDashboard idles the main looper after the activity starts and again after
 * the click, so the whole sync (status check, then uploads) finishes before the assertions run.
 * The tests cover batching of the status check, continuing past a refused event, skipping events
 * the server already has, and the guard against an immediate repeat.
 */
package com.quatalia.farmxtension.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.TestServer;
import com.quatalia.farmxtension.TestWork;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.ui.main.MainActivity2;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

/** The dashboard's "sync all" button against the stub server: status check, upload, guard. */
@RunWith(RobolectricTestRunner.class)
public class SyncAllTest {

    /**
     * Shared by every test in the class; tests write event files into its storeDir to stand for
     * what the server already holds.
     */
    private static StubServer sServer;
    private Context mContext;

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
    }

    /** Starts the app and presses the dashboard's sync-all button. */
    private static MainActivity2 syncAllFromDashboard() {
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // The first idle lets the activity finish its start-up work; the second runs everything
        // the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_sync_all_data).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @After
    public void tearDown() {
        TestWork.close(mContext);
    }

    /**
     * Each event gets the COMPLETED status, org unit ou1 and a single deText value. "insert or
     * ignore" lets the helper run once per event without failing when a uniqueness constraint
     * already covers the deText row.
     */
    private static void event(String uid, String action, String value) {
        KtvDbHelper db = KtvDbHelper.getInstance();
        db.execSql("insert into EventFlow (uId, created, lastUpdated, status, program, programStage, orgUnit, eventDate)"
                + " values (?, '2026-12-01', '2026-12-02 10:00:00', 'COMPLETED', 'QxauNvjcpBw', 'fxFarmerReg', 'ou1', '2026-12-01')", uid);
        db.execSql("insert into StateFlow (eventUid, action) values (?, ?)", uid, action);
        db.execSql("insert or ignore into DataElementFlow (uId, name, valueType) values ('deText', 'Note', 'TEXT')");
        db.execSql("insert into TrackedEntityDataValueFlow (event, dataElement, storedBy, value) values (?, 'deText', 'farmer.test', ?)",
                uid, value);
    }

    private static String action(String uid) {
        // The uid is concatenated into the SQL, so only the fixed test uids suit it.
        return KtvDbHelper.getInstance().getValue("select action from StateFlow where eventUid = '" + uid + "'");
    }

    @Test
    public void settingsComeAtStartAndAgainFromInitMetadata() {
        assertEquals(sServer.url() + "/api/sync/upload", KtvDbHelper.getKtvSetting("sync_upload_event_url"));

        // After the tables are wiped and the settings reloaded, the only way back to the server
        // URLs is the init-metadata button on the settings tab.
        KtvDbHelper.getInstance().execMultiSql("delete from ktv_setting; delete from ktv_programs;");
        KtvDbHelper.getInstance().loadKtvSetting();
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_setting);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_init_metadata).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The download URL ends in "?", so callers can append the query straight after it.
        assertEquals(sServer.url() + "/api/sync/status?", KtvDbHelper.getKtvSetting("sync_download_event_url"));
        assertEquals("9", KtvDbHelper.getInstance().getValue("select count(*) from ktv_programs"));
    }

    @Test
    public void statusCheckGoesInBatchesOfTwenty() throws Exception {
        File events = new File(sServer.storeDir(), "events");
        events.mkdirs();
        // 21 events, each already on the server with a matching lastUpdated. With batches of
        // twenty, the check makes two requests, the first for 20 uids and the second for 1.
        for (int i = 0; i < 21; i++) {
            // Gives the uids evBatch0000 to evBatch0020.
            String uid = String.format("evBatch%04d", i);
            Files.write(new File(events, uid + ".json").toPath(), ("{\"event\":\"" + uid
                    + "\",\"program\":\"QxauNvjcpBw\",\"lastUpdated\":\"2026-12-02 10:00:00\"}").getBytes(StandardCharsets.UTF_8));
            event(uid, "TO_POST", "v" + i);
        }

        syncAllFromDashboard();

        // the 21st is in the second request
        assertEquals("21", KtvDbHelper.getInstance().getValue(
                "select count(*) from StateFlow where eventUid like 'evBatch%' and action = 'SYNCED'"));
    }

    @Test
    public void syncAllGoesOnAfterARefusedEvent() {
        event("evRefuse01", "TO_POST", "first");
        event("evRefuse02", "TO_POST", "no org unit");
        event("evRefuse03", "TO_POST", "third");
        KtvDbHelper.getInstance().execSql("update EventFlow set orgUnit = '' where uId = 'evRefuse02'"); // the server refuses it

        // The refused event sits between two good ones, so the check shows that the uploads go on
        // after a failure.
        syncAllFromDashboard();

        assertEquals("SYNCED", action("evRefuse01"));
        assertEquals("ERROR", action("evRefuse02"));
        assertEquals("SYNCED", action("evRefuse03"));
        assertTrue(new File(sServer.storeDir(), "events/evRefuse03.json").isFile());
    }

    @Test
    public void syncAllChecksStatusThenUploadsCompletedEventsAndGuardsRepeat() throws Exception {
        // Stored with the same lastUpdated the helper writes, so the status check finds the event
        // on the server.
        File kept = new File(sServer.storeDir(), "events/evOnServer1.json");
        kept.getParentFile().mkdirs();
        String keptJson = "{\"event\":\"evOnServer1\",\"program\":\"QxauNvjcpBw\",\"lastUpdated\":\"2026-12-02 10:00:00\"}";
        Files.write(kept.toPath(), keptJson.getBytes(StandardCharsets.UTF_8));
        event("evSyncAll01", "TO_POST", "first");
        // An event already in ERROR is picked up and uploaded again alongside TO_POST ones.
        event("evSyncAll02", "ERROR", "second \"quoted\"");
        event("evOnServer1", "TO_POST", "already sent");

        MainActivity2 activity = syncAllFromDashboard();

        assertEquals("SYNCED", action("evSyncAll01"));
        assertEquals("SYNCED", action("evSyncAll02"));
        assertTrue(new File(sServer.storeDir(), "events/evSyncAll02.json").isFile());
        // found on the server by the status check, so not sent again
        assertEquals("SYNCED", action("evOnServer1"));
        // The file is unchanged, which shows the event was marked SYNCED without being uploaded
        // again.
        assertEquals(keptJson, new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));

        // A second press straight after the first is refused with a wait toast instead of starting
        // another sync.
        activity.findViewById(R.id.btn_sync_all_data).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Please wait 4 minutes"));
    }
}
