/*
 * Checks DownloadDataWorker against a route added to the stub server: which headers and Basic
 * credentials reach the server, and that the body is passed on to the following worker. The route
 * handler records headers into a static map, and TakeProducts stores the handed-on body in a
 * static field; the test reads both after the chain has run.
 */
package com.quatalia.farmxtension.data.remote.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.work.WorkInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;

import com.quatalia.farmxtension.TestServer;
import com.quatalia.farmxtension.TestWork;
import com.quatalia.farmxtension.data.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import stubserver.StubServer;

/**
 * The download sends its headers and Basic auth and hands the body to the next worker; its failure
 * output is checked through the dashboard's status check (DashboardFragmentTest).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadDataWorkerTest {

    private static final String PRODUCTS = "{\"data\":[{\"code\":\"P1\",\"name\":\"Fertiliser\"}]}";
    /**
     * Case-insensitive keys, so the header lookups match whatever case the names arrive in.
     */
    private static final Map<String, String> sHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static String sHandedOn;

    private Context context;

    /** The next worker of the chain: takes the downloaded body by the key it is given. */
    public static class TakeProducts extends Worker {
        public TakeProducts(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public Result doWork() {
            // The download passes only a key as input data; takeResult gives back the body stored
            // under it.
            sHandedOn = DownloadDataWorker.takeResult(getInputData().getString("key"));
            return Result.success();
        }
    }

    @BeforeClass
    public static void server() {
        StubServer server = TestServer.start();
        // The handler records every incoming header and answers with the fixed product body.
        server.route("GET", "/test/sikka/products", req -> {
            sHeaders.putAll(req.headers);
            return StubServer.Response.json(200, PRODUCTS);
        });
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The network is marked validated before WorkManager is built, since work needing a
        // connection starts only on such a network.
        TestWork.online(context);
        TestWork.init(context);
    }

    @After
    public void tearDown() {
        // The credentials are static fields on DataManager, so they are reset to keep them out of
        // later tests.
        DataManager.username = "";
        DataManager.password = "";
        TestWork.close(context);
    }

    @Test
    public void downloadsWithHeadersAndHandsTheBodyOn() throws Exception {
        DataManager.username = "agent";
        DataManager.password = "secret";

        // request returns the id of the following worker, TakeProducts, so its success shows the
        // whole chain ran.
        UUID next = DownloadDataWorker.request("https://products.example/test/sikka/products",
                TakeProducts.class);

        assertEquals(WorkInfo.State.SUCCEEDED, WorkerTests.info(context, next).getState());
        assertEquals(PRODUCTS, sHandedOn);
        // Basic auth is user and password joined by a colon, Base64-encoded without line breaks.
        assertEquals("Basic " + Base64.encodeToString("agent:secret".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
                sHeaders.get("Authorization"));
        // The commodity header is fixed, while target and username echo the mode and user set by
        // TestServer.start.
        assertEquals("RUBBER TRACE", sHeaders.get("commodity"));
        assertEquals("devel", sHeaders.get("target"));
        assertEquals("farmer.test", sHeaders.get("username"));
        // the password is not kept with the work, which lies on disk
        WorkDatabase work = WorkManagerImpl.getInstance(context).getWorkDatabase();
        // Every stored work spec's input data is searched for the password value.
        for (String id : work.workSpecDao().getAllWorkSpecIds()) {
            assertFalse(work.workSpecDao().getWorkSpec(id).input.getKeyValueMap().containsValue("secret"));
        }
    }
}
