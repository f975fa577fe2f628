/*
 * Drives the manuals activity under Robolectric, with the stub server answering its list request
 * from files in the server's data directory. setUp swaps the io scheduler for trampoline, so the
 * request finishes during launch, and one main looper idle then builds the list. The failure tests
 * rename manual.json away so the server answers 404, and rename it back in finally so later tests
 * find it. Tracking is checked by querying the ktv_tracking table in the app database.
 */
package com.quatalia.farmxtension.ui.knowledge_manual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.TestServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The manuals screen against the stub server's CMS list api/farmer-apps/manual. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeManualActivityTest {

    /**
     * Set once per class. Its url builds the expected links, and its data directory locates the
     * file that the failure tests move.
     */
    private static StubServer sServer;

    @BeforeClass
    public static void server() {
        sServer = TestServer.start();
    }

    @Before
    public void setUp() {
        // the request runs on the calling thread; its result is posted to the main looper
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // Removes the scheduler swap, and the error handler set by one test, so neither leaks into
        // later tests.
        RxJavaPlugins.reset();
    }

    private KnowledgeManualActivity launch() {
        // setup takes the activity through create, start and resume. The idle that follows
        // delivers the posted list result.
        KnowledgeManualActivity activity = Robolectric.buildActivity(KnowledgeManualActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void listsManualsAndOpensOne() {
        KnowledgeManualActivity activity = launch();

        LinearLayout list = activity.findViewById(R.id.list_manual);
        // The server's list holds two manuals, and each becomes one child row with the empty state
        // hidden.
        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals("Tapping calendar", ((TextView) second.findViewById(R.id.txt_manual_title)).getText().toString());
        assertEquals("2024-04-15", ((TextView) second.findViewById(R.id.txt_manual_subtitle)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.layEmpty).getVisibility());

        // Tapping a row starts a view intent for that manual's file and records a tracking row.
        second.performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The expected link is built from the server url, so it holds whatever port the server
        // listens on.
        assertEquals(sServer.url() + "/files/cms/manual-tapping.txt", opened.getDataString());
        // The newest Library Detail row must carry the tapped manual's id.
        assertEquals("Id: 12", trackedDetail("Library Detail"));
    }

    @Test
    public void warnsWhenNoAppOpensTheDocument() {
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, which
        // is the case the warning dialog handles.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        KnowledgeManualActivity activity = launch();

        ((LinearLayout) activity.findViewById(R.id.list_manual)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        Dialog warning = ShadowDialog.getLatestDialog();
        assertNotNull(warning);
        String message = ((TextView) warning.findViewById(android.R.id.message)).getText().toString();
        // The warning names the link it failed to open, here the first manual's file.
        assertEquals("Document not found " + sServer.url() + "/files/cms/manual-pruning.txt", message);
    }

    @Test
    public void failedRequestShowsEmptyStateAndError() {
        File data = new File(sServer.dataDir(), "api/farmer-apps/manual.json");
        File moved = new File(sServer.dataDir(), "api/farmer-apps/manual.json.off");
        // Moving the file makes the server answer 404. The assertion confirms the rename happened
        // before the test relies on it.
        assertTrue(data.renameTo(moved));
        try {
            KnowledgeManualActivity activity = launch();

            assertEquals(View.VISIBLE, activity.findViewById(R.id.layEmpty).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.list_manual).getVisibility());
            Dialog error = ShadowDialog.getLatestDialog();
            String message = ((TextView) error.findViewById(android.R.id.message)).getText().toString();
            // Only the 404 code is required in the message; the rest of its wording is not pinned.
            assertTrue(message, message.contains("404"));
        } finally {
            // Restoring the file in finally keeps it in place for later tests even when an
            // assertion above fails.
            assertTrue(moved.renameTo(data));
        }
    }

    @Test
    public void closingBeforeAFailedRequestAnswersDropsTheAnswer() {
        File data = new File(sServer.dataDir(), "api/farmer-apps/manual.json");
        File moved = new File(sServer.dataDir(), "api/farmer-apps/manual.json.off");
        assertTrue(data.renameTo(moved));
        List<Throwable> crashes = new ArrayList<>();
        // Errors that RxJava cannot deliver to any subscriber are collected here, not thrown.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            // The activity starts its request and is destroyed before the looper idles, so the
            // failure arrives after the screen is gone.
            Robolectric.buildActivity(KnowledgeManualActivity.class).create().destroy();

            ShadowLooper.idleMainLooper();
            // No undeliverable error reached the handler, so the destroyed screen dropped the late
            // failure instead of crashing.
            assertEquals(List.of(), crashes);
        } finally {
            assertTrue(moved.renameTo(data));
        }
    }

    @Test
    public void recordsTheScreenViewAndClosesFromTheToolbar() {
        KnowledgeManualActivity activity = launch();
        assertEquals("Documents", activity.getSupportActionBar().getTitle().toString());
        // Opening the list must record at least one Library List row; the count is not pinned to
        // exactly one.
        assertTrue(trackedCount("Library List") > 0);

        // The toolbar's home item finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertTrue(activity.isFinishing());
    }

    private static String trackedDetail(String screen) {
        // Sorting by id, newest first, makes the latest tap win. The result is null when the
        // screen has no rows.
        try (Cursor cursor = query("select detail from ktv_tracking where screen = ? order by id desc", screen)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static int trackedCount(String screen) {
        // count(*) always returns one row, so moveToFirst needs no check.
        try (Cursor cursor = query("select count(*) from ktv_tracking where screen = ?", screen)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /**
     * Runs a query with one bound argument against the component's database. Callers close the
     * cursor through try-with-resources.
     */
    private static Cursor query(String sql, String arg) {
        return BoilerplateApplication.get(RuntimeEnvironment.getApplication()).getComponent()
                .databaseHelper().getBriteDb().query(sql, arg);
    }
}
