/*
 * Runs the videos activity under Robolectric, with the stub server answering its video list from a
 * file in the server's data directory. setUp replaces the io scheduler with trampoline, so the
 * request completes during launch and one main looper idle delivers the rows. Tests tap rows and
 * inspect the next started intent. The failure test hides the data file to get a 404 and restores
 * it in finally.
 */
package com.quatalia.farmxtension.ui.knowledge_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.TestServer;
import com.quatalia.farmxtension.ui.player.YuuPlayerFullscreen;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import stubserver.StubServer;

/** The videos screen against the stub server's CMS list api/farmer-apps/video. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeVideoActivityTest {

    /**
     * Its data directory locates the video.json file that the failure test moves.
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
        // Clears the scheduler swap so it does not reach other test classes.
        RxJavaPlugins.reset();
    }

    private KnowledgeVideoActivity launch() {
        KnowledgeVideoActivity activity = Robolectric.buildActivity(KnowledgeVideoActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void listsVideosAndOpensOneInThePlayer() {
        KnowledgeVideoActivity activity = launch();

        // one row and one spacer per video
        LinearLayout list = activity.findViewById(R.id.list_video);
        // Two videos give four children, which puts the second video's row at index 2, not 1.
        assertEquals(4, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("How to tap a rubber tree", ((TextView) first.findViewById(R.id.txt_video_title)).getText().toString());
        assertEquals("10 Feb 2024", ((TextView) first.findViewById(R.id.txt_video_subtitle)).getText().toString());
        assertEquals("Keeping latex clean",
                ((TextView) list.getChildAt(2).findViewById(R.id.txt_video_title)).getText().toString());

        // Only the title area opens the in-app player; a tap elsewhere on the row opens the link,
        // as the next test shows.
        first.findViewById(R.id.lay_title).performClick();

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(YuuPlayerFullscreen.class.getName(), player.getComponent().getClassName());
        // The player receives the video id through PARAM_VIDEO_ID, not a url.
        assertEquals("tapVideo001", player.getStringExtra(YuuPlayerFullscreen.PARAM_VIDEO_ID));
        // Building the player from that intent checks that it carries enough for the player to
        // stay open instead of finishing at once.
        YuuPlayerFullscreen fullscreen = Robolectric.buildActivity(YuuPlayerFullscreen.class, player).setup().get();
        assertFalse(fullscreen.isFinishing());
    }

    @Test
    public void rowOutsideTheTitleOpensTheVideoUrl() {
        KnowledgeVideoActivity activity = launch();

        ((LinearLayout) activity.findViewById(R.id.list_video)).getChildAt(2).performClick();

        // A tap on the row body starts a view intent for the second video's short link instead of
        // opening the player.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://youtu.be/latexVid002", opened.getDataString());
    }

    @Test
    public void failedRequestLeavesTheListEmpty() {
        File data = new File(sServer.dataDir(), "api/farmer-apps/video.json");
        File moved = new File(sServer.dataDir(), "api/farmer-apps/video.json.off");
        // Moving the file makes the server answer 404. The assertion confirms the rename worked.
        assertTrue(data.renameTo(moved));
        try {
            KnowledgeVideoActivity activity = launch();

            // On failure no rows are added and the screen stays open.
            assertEquals(0, ((LinearLayout) activity.findViewById(R.id.list_video)).getChildCount());
            assertFalse(activity.isFinishing());
        } finally {
            assertTrue(moved.renameTo(data));
        }
    }

    @Test
    public void closesFromTheToolbar() {
        KnowledgeVideoActivity activity = launch();
        // The toolbar carries the screen title, and its home item finishes the activity.
        assertEquals("Videos", activity.getSupportActionBar().getTitle().toString());

        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertTrue(activity.isFinishing());
    }
}
