/*
 * Calls the app's Retrofit services directly and blocks on each Observable, checking answers the
 * stub server gives from what earlier calls stored. The loan test runs insert, list, resubmit,
 * detail and status in order because each later call reads what an earlier one stored. Error
 * answers surface as an HttpException carrying the HTTP status.
 */
package com.quatalia.farmxtension.data.remote.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quatalia.farmxtension.TestServer;
import com.quatalia.farmxtension.data.local.PreferencesHelper;
import com.quatalia.farmxtension.data.remote.CoffeetraceService;
import com.quatalia.farmxtension.data.remote.LoanService;
import com.quatalia.farmxtension.util.AppHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import retrofit2.HttpException;

/** The lending and account calls reach the stub server, which answers from what it stores. */
@RunWith(RobolectricTestRunner.class)
public class RemoteServicesTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void loanApplicationIsInsertedListedReadAndUpdated() {
        LoanService loans = LoanService.Creator.newLoanService();

        JsonObject inserted = loans.addLoanApplication(
                "{\"fieldAgent\":\"agent.loan\",\"farmerUid\":\"FarmerEv001\",\"amount\":2500000}")
                .blockingFirst().getAsJsonObject("data");
        // The insert answers with the stored record under data; its id drives every later call.
        String id = inserted.get("id").getAsString();
        assertEquals("SUBMITTED", inserted.get("status").getAsString());

        JsonArray list = loans.requestListLoan("agent.loan").blockingFirst().getAsJsonArray("data");
        // Listing filters by field agent: the applying agent sees one entry, another agent sees
        // none.
        assertEquals(1, list.size());
        assertEquals(id, list.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(0, loans.requestListLoan("someone.else").blockingFirst().getAsJsonArray("data").size());

        // Resubmission takes the id from the body, and changes amount and status while farmerUid
        // stays, as the detail read shows.
        loans.reSubmitLoanApplication("{\"id\":\"" + id + "\",\"amount\":3000000,\"status\":\"RESUBMITTED\"}")
                .blockingFirst();
        JsonObject detail = loans.requestDetailLoan(id).blockingFirst().getAsJsonObject("data");
        assertEquals(3000000, detail.get("amount").getAsInt());
        assertEquals("FarmerEv001", detail.get("farmerUid").getAsString());
        assertEquals("RESUBMITTED", loans.requestLoanStatus(id).blockingFirst().getAsJsonObject("data")
                .get("status").getAsString());
        assertEquals("RESUBMITTED", loans.requestListLoanStatus("agent.loan").blockingFirst().getAsJsonArray("data")
                .get(0).getAsJsonObject().get("status").getAsString());

        // Packages, banks and value lists are answers this test never wrote, so only their size or
        // a key is checked.
        assertEquals(2, loans.requestLoanPackage("D01").blockingFirst().getAsJsonArray("data").size());
        assertTrue(loans.requestListOfBank().blockingFirst().getAsJsonArray("data").size() > 0);
        assertTrue(loans.requestListOfValue().blockingFirst().getAsJsonObject("data").has("tenor"));
    }

    @Test
    public void unknownLoanApplicationIsNotFound() {
        try {
            // An id never inserted gives 404 as an HttpException; getting past the call without
            // one reaches the final AssertionError.
            LoanService.Creator.newLoanService().requestDetailLoan("999").blockingFirst();
        } catch (HttpException e) {
            assertEquals(404, e.code());
            return;
        }
        throw new AssertionError("no 404");
    }

    @Test
    public void accountCallsAnswerFromStoredRegistrations() {
        CoffeetraceService service = CoffeetraceService.Creator.newService();

        // Registering stores the email, which the forgotten-password call then recognises; an
        // unregistered email gets 404.
        service.requestRegisterJson("{\"name\":\"Siti\",\"email\":\"siti@farm.example\"}").blockingFirst();
        assertTrue(service.requestForgetPasswordJson("{\"email\":\"siti@farm.example\"}").blockingFirst()
                .get("success").getAsBoolean());
        try {
            service.requestForgetPasswordJson("{\"email\":\"nobody@farm.example\"}").blockingFirst();
            throw new AssertionError("unknown email accepted");
        } catch (HttpException e) {
            assertEquals(404, e.code());
        }
        // the chat list comes from the farmretail domain, which the app points at the same server
        assertTrue(service.getChatUserName(Collections.emptyMap()).blockingFirst().getAsJsonArray("data").size() > 0);
    }

    @Test
    public void libraryDirectAndPasswordCallsReachTheServer() {
        CoffeetraceService service = CoffeetraceService.Creator.newService();

        // Each of these calls must answer with a non-empty data array, and the message shows the
        // whole answer when one does not.
        for (JsonObject list : new JsonObject[]{service.getTrainings().blockingFirst(), service.getManuals().blockingFirst(),
                service.getVideos().blockingFirst(), service.getNews().blockingFirst(),
                service.getChatUserName("http://chat.example/chat", Collections.emptyMap()).blockingFirst(),
                service.requestDirect("http://direct.example/chat", "Basic dGVzdA==", "{}").blockingFirst()}) {
            assertTrue(list.toString(), list.getAsJsonArray("data").size() > 0);
        }
        // Password change succeeds with an Authorization value and is refused with 401 when that
        // value is empty.
        assertTrue(service.requestChangePasswordJson("Basic dGVzdA==", "{\"new_password\":\"n3w\"}").blockingFirst()
                .get("success").getAsBoolean());
        try {
            service.requestChangePasswordJson("", "{\"new_password\":\"n3w\"}").blockingFirst();
            throw new AssertionError("change without sign-in accepted");
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }
    }

    @Test
    public void passwordCallsLogNoCredentials() {
        CoffeetraceService.Creator.newService()
                .requestChangePasswordJson("Basic dGVzdA==", "{\"new_password\":\"n3w\"}").blockingFirst();
        // The first call runs in devel mode; switching the preference to live before building the
        // second service makes that call run in live mode.
        PreferencesHelper.getInstance().put(AppHelper.PREF_APP_MODE, "live");
        CoffeetraceService.Creator.newService()
                .requestChangePasswordJson("Basic bGl2ZQ==", "{\"new_password\":\"l1ve\"}").blockingFirst();

        StringBuilder logged = new StringBuilder();
        // ShadowLog collects the test's log messages, so they are joined into one text to search
        // for credentials.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged.append(item.msg).append('\n');
        }
        // the devel app logs the body but not the Authorization header; the live app logs neither
        assertTrue(logged.toString(), logged.indexOf("n3w") >= 0);
        // Neither Authorization value appears in either mode, and the live call's body is absent
        // too.
        assertFalse(logged.toString(), logged.indexOf("dGVzdA==") >= 0);
        assertFalse(logged.toString(), logged.indexOf("bGl2ZQ==") >= 0 || logged.indexOf("l1ve") >= 0);
    }
}
