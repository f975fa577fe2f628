/*
 * Runs the training download and status workers through WorkManager against a stub server started
 * once per class, then checks the rows they leave in the local tables. Each test gets fresh app
 * state and seeded SME events from TrainingTestSupport and closes it afterwards. The helpers value
 * and count build their SQL by string concatenation, so their arguments must not contain quotes.
 */
package com.quatalia.farmxtension.ui.training;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.quatalia.farmxtension.TestServer;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.data.remote.worker.DownloadDataWorker;
import com.quatalia.farmxtension.data.remote.worker.SyncKtvDownloadEventWorkerTrainingV2;
import com.quatalia.farmxtension.data.remote.worker.SyncKtvDownloadTrainingStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/** The training download (V2) and status workers, through WorkManager and the stub server. */
@RunWith(RobolectricTestRunner.class)
public class TrainingWorkersTest {

    /**
     * Fetched again in each setUp, after the support setup has seeded it.
     */
    private KtvDbHelper db;

    @BeforeClass
    public static void server() {
        // One server serves the whole class; only the app side is rebuilt per test.
        TestServer.start();
    }

    @Before
    public void setUp() {
        TrainingTestSupport.setUp();
        db = KtvDbHelper.getInstance();
    }

    @After
    public void tearDown() {
        TrainingTestSupport.tearDown();
    }

    /**
     * The request is already enqueued by DownloadDataWorker.request; the tests assert SUCCEEDED,
     * so the work must have finished by the time this idle returns and the future is read.
     */
    private WorkInfo.State run(UUID id) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfoById(id).get().getState();
    }

    private String value(String event, String element) {
        return db.getValue("select value from TrackedEntityDataValueFlow where event = '" + event + "' and dataElement = '" + element + "'");
    }

    /**
     * Counts events of one program that carry the element ucbzykdmqit with the training event's
     * uid TrnLampng01 as value.
     */
    private String count(String program) {
        return db.getValue("select count(*) from EventFlow e join TrackedEntityDataValueFlow t on t.event = e.uId"
                + " and t.dataElement = 'ucbzykdmqit' and t.value = 'TrnLampng01' where e.program = '" + program + "'");
    }

    @Test
    public void v2MapsTrainingParticipantsDayAndAttendance() throws Exception {
        // The user name farmer.test is appended to the configured download URL.
        String url = KtvDbHelper.getKtvSetting("download_training_modul") + "farmer.test";

        assertEquals(WorkInfo.State.SUCCEEDED, run(DownloadDataWorker.request(url, SyncKtvDownloadEventWorkerTrainingV2.class)));

        assertEquals("SYNCED", db.getValue("select action from StateFlow where eventUid = 'TrnLampng01'"));
        assertEquals("14", value("TrnLampng01", "Xdsq9hCNFlJ"));
        assertEquals("1401", value("TrnLampng01", "knYEMPgdPnn"));
        assertEquals("001", value("TrnLampng01", "VxnxC3Ru4Pk"));
        assertEquals("00101,00102", value("TrnLampng01", "oBsbHRANFyw"));
        // This is the uid of the first SME seeded by TrainingTestSupport.
        assertEquals("SmeMaju0001", value("TrnLampng01", "H2ECWqPGqXE"));
        assertEquals("2", count("QaKleli9RaQ"));
        // Finds the participant by its id 1002, limited to events of the participant program.
        String joko = db.getValue("select event from TrackedEntityDataValueFlow where dataElement = 'HUL7JdYikOd' and value = '1002'"
                + " and event in (select uId from EventFlow where program = 'QaKleli9RaQ')");
        assertEquals("Joko", value(joko, "EHVWvub8eka"));
        assertEquals("1", value(joko, "KQrsautZ2G5"));
        assertEquals("Family", value(joko, "l3IAqUnMF08"));
        // two days: the first with date, photo and comment; the second's nulls are not stored
        assertEquals("2", count("HjZVeYfUL5A"));
        // Only one event carries this date element, so this finds day one without knowing its uid.
        String day1 = db.getValue("select event from TrackedEntityDataValueFlow where dataElement = 'RhjRspOKIKc'");
        assertEquals("2026/11/02", value(day1, "RhjRspOKIKc"));
        assertEquals("attendance/photo/TrnLampng01_day1.png", value(day1, "gIYfu5VtHkA"));
        assertEquals("Good start", value(day1, "CSUx6TyD2LU"));
        // A count of 1, not 2, shows that the second day wrote no row for this element.
        assertEquals("1", db.getValue("select count(*) from TrackedEntityDataValueFlow where dataElement = 'RhjRspOKIKc'"));
        assertEquals("2", count("azgKR2hF037"));
        // Only one non-empty value is under this element across all events.
        assertEquals("attendance/signature/frmani00001_day1.png", db.getValue("select value from TrackedEntityDataValueFlow"
                + " where dataElement = 'K9FEUjsKwq1' and value <> ''"));

        // downloading again keeps what is on the phone and adds nothing twice
        assertEquals(WorkInfo.State.SUCCEEDED, run(DownloadDataWorker.request(url, SyncKtvDownloadEventWorkerTrainingV2.class)));
        // Still 2 and not 4 after the second run.
        assertEquals("2", count("QaKleli9RaQ"));
    }

    @Test
    public void statusWorkerDeletesTheStatesOfTheIdsTheServerHolds() throws Exception {
        // Two synced rows and one to_post row.
        db.execMultiSql("insert into ktv_training_state (training_id, status, timestamp) values (1, 'synced', 1);"
                + " insert into ktv_training_state (training_id, status, timestamp) values (2, 'synced', 2);"
                + " insert into ktv_training_state (training_id, status, timestamp) values (3, 'to_post', 3);");
        // The three state rows have training_id and timestamp 1, 2 and 3, and the path carries
        // each pair.
        String url = KtvDbHelper.getKtvSetting("training_sync_status") + "/1;1-2;2-3;3";

        assertEquals(WorkInfo.State.SUCCEEDED, run(DownloadDataWorker.request(url, SyncKtvDownloadTrainingStatus.class)));

        // group_concat yields "3" only when exactly that row remains: rows 1 and 2 were deleted
        // and the to_post row 3 was kept.
        assertEquals("3", db.getValue("select group_concat(training_id) from ktv_training_state"));
    }
}
