/*
 * Sets up one farmer event in StateFlow with its data values, maps it to the farmer request,
 * submits it with FgCtSubmitFarmerWorker and reads the StateFlow action back. A refusal is
 * arranged by writing a status code into api/farmer/refuse inside the stub server's data copy, and
 * tearDown deletes that file so the next test meets a server that accepts. Submissions run
 * synchronously through TestWork, so each test checks the work state and the action right after
 * enqueueing.
 */
package com.quatalia.farmxtension.data.remote.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.WorkInfo;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatalia.farmxtension.TestServer;
import com.quatalia.farmxtension.TestWork;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.data.model.FgCtFarmerRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import stubserver.StubServer;

/**
 * A farmer registration event is mapped, submitted to the farmer endpoint and its StateFlow
 * action set to SYNCED, or to ERROR when the server refuses (401 stops, other errors retry).
 */
@RunWith(RobolectricTestRunner.class)
public class FgCtSubmitFarmerWorkerTest {

    /**
     * One uid ties together the StateFlow row, the data values and the stored submission file.
     */
    private static final String EVENT = "FarmerEv001";
    private static StubServer sServer;

    private Context context;

    @BeforeClass
    public static void server() {
        sServer = TestServer.start();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestWork.online(context);
        TestWork.init(context);
        KtvDbHelper db = KtvDbHelper.getInstance();
        // TO_POST marks the event as awaiting submission; the worker sets it to SYNCED or ERROR.
        db.execSql("insert into StateFlow (eventUid, action) values (?, 'TO_POST')", EVENT);
        // Pairs of data element uid and value; the "false" value checks conversion to a number in
        // the mapping.
        String[][] values = {{"hgRo1qiF4rQ", "Siti Aminah"}, {"WSgxCBozxdW", "F0042"}, {"fOKde19vIcq", "false"},
                {"MdWGTCNGPwR", "0812345678"}};
        for (String[] value : values) {
            db.execSql("insert into TrackedEntityDataValueFlow (event, dataElement, value) values (?, ?, ?)",
                    EVENT, value[0], value[1]);
        }
    }

    @After
    public void tearDown() {
        // Deleting runs after every test, whether or not that test set a refusal.
        new File(sServer.dataDir(), "api/farmer/refuse").delete();
        TestWork.close(context);
    }

    @Test
    public void mappingTakesTheEventValues() {
        // Serialising the request with Gson and parsing it back lets the test check the JSON field
        // names the server receives.
        JsonObject json = JsonParser.parseString(new Gson().toJson(
                FgCtSubmitFarmerWorker.Companion.mappingDataFarmer(EVENT))).getAsJsonObject();

        assertEquals(EVENT, json.get("event").getAsString());
        assertEquals("Siti Aminah", json.get("hgRo1qiF4rQ").getAsString());
        // The phone value appears under its uid with a _2 suffix.
        assertEquals("0812345678", json.get("MdWGTCNGPwR_2").getAsString());
        // The text "false" becomes the number 0.
        assertEquals(0, json.get("fOKde19vIcq").getAsInt());
        // An element with no stored value maps to the empty text.
        assertEquals("", json.get("Tm75sx25CbD").getAsString());
        // a missing number is left out instead of failing the mapping
        assertFalse(json.has("TnKKYIHm1vj"));
        assertTrue(json.get("date").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void submittedFarmerIsStoredAndSynced() throws Exception {
        // The work has finished once submit returns, so its state and the action can be checked at
        // once.
        assertEquals(WorkInfo.State.SUCCEEDED, submit().getState());

        assertEquals("SYNCED", action());
        // The stub server keeps each submission as farmer/<event>.json under its store folder,
        // carrying the mapped values.
        String stored = new String(Files.readAllBytes(new File(sServer.storeDir(), "farmer/" + EVENT + ".json").toPath()),
                StandardCharsets.UTF_8);
        assertEquals("F0042", JsonParser.parseString(stored).getAsJsonObject().get("WSgxCBozxdW").getAsString());
    }

    @Test
    public void unauthorisedStopsWithError() throws Exception {
        // With 401 the work ends FAILED, so WorkManager does not run it again, and the action
        // still records ERROR.
        refuseWith("401");

        WorkInfo info = submit();
        assertEquals(WorkInfo.State.FAILED, info.getState());
        assertEquals("ERROR", action());
    }

    @Test
    public void otherErrorsRetryWithError() throws Exception {
        refuseWith("503");

        WorkInfo info = submit();
        // With 503 the work returns to ENQUEUED after one attempt, meaning a retry was asked for,
        // and ERROR is set as well.
        assertEquals(WorkInfo.State.ENQUEUED, info.getState());
        assertEquals(1, info.getRunAttemptCount());
        assertEquals("ERROR", action());
    }

    @Test
    public void droppedConnectionRetriesWithError() throws Exception {
        // Binding port 0 picks a free port; once the socket closes nothing listens there, so the
        // connection is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Every Retrofit call goes to the dead port until finally restores the stub server, even
        // when an assertion throws.
        RetrofitUrlManager.getInstance().setGlobalDomain("http://127.0.0.1:" + closedPort);
        try {
            WorkInfo info = submit();
            assertEquals(WorkInfo.State.ENQUEUED, info.getState());
            assertEquals(1, info.getRunAttemptCount());
            assertEquals("ERROR", action());
        } finally {
            RetrofitUrlManager.getInstance().setGlobalDomain(sServer.url());
        }
    }

    private WorkInfo submit() throws Exception {
        // The request is mapped from the stored event before it is enqueued.
        FgCtFarmerRequest request = FgCtSubmitFarmerWorker.Companion.mappingDataFarmer(EVENT);
        UUID id = FgCtSubmitFarmerWorker.Companion.submitWorkerFarmer(request);
        return WorkerTests.info(context, id);
    }

    private static void refuseWith(String status) throws Exception {
        File refuse = new File(sServer.dataDir(), "api/farmer/refuse");
        Files.createDirectories(refuse.getParentFile().toPath());
        Files.write(refuse.toPath(), status.getBytes(StandardCharsets.UTF_8));
    }

    private static String action() {
        return KtvDbHelper.getInstance().getValue("select action from StateFlow where eventUid = '" + EVENT + "'");
    }
}
