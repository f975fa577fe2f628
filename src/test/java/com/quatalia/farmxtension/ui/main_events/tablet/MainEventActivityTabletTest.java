/*
 * Robolectric tests of the tablet events screen, which is started by intent for a program uid
 * against a stub server that is started once per class. Each test goes through open, which builds
 * the start intent, runs the activity through setup and drains the main looper, so work posted
 * during startup has run before any view is read. The tests then look up the fragments placed in
 * the two container ids. iconColor turns the "create" label's icon into a fill color, so a program
 * with its own icon can be told from one that gets the default. The rotation test recreates the
 * activity and counts fragments and container children.
 */
package com.quatalia.farmxtension.ui.main_events.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The tablet events screen of a program from assets/metadata.json: its two panes, the list pane's
 * toolbar title and "create" label with the program's icon.
 */
@RunWith(RobolectricTestRunner.class)
public class MainEventActivityTabletTest {

    private static final String FARMER_REGISTRATION = "QxauNvjcpBw"; // icon Farmer_Registration.png
    private static final String SME = "vFurzwwsv0Z";                 // no icon

    /**
     * Runs once before any test of the class, so every activity built below finds the server
     * already up.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    private static ActivityController<MainEventActivityTablet> open(String programUid) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = MainEventActivityTablet.getStartIntent(context, programUid);
        // setup() takes the activity through create, start, post-create, resume and visible in one
        // call.
        ActivityController<MainEventActivityTablet> controller =
                Robolectric.buildActivity(MainEventActivityTablet.class, intent).setup();
        // Without this, tasks queued on the main looper during startup may not have run, and the
        // toolbar title or label text could still be unset when read.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static int iconColor(TextView label) {
        // Index 0 of getCompoundDrawables is the left drawable; the assert gives a readable
        // failure instead of a NullPointerException at the cast.
        Drawable icon = label.getCompoundDrawables()[0];
        assertNotNull("label has no icon", icon);
        // The cast requires the icon to be a GradientDrawable, or the test fails with
        // ClassCastException; its fill ColorStateList's default color is compared as an ARGB int.
        return ((GradientDrawable) icon).getColor().getDefaultColor();
    }

    @Test
    public void opensForProgramWithNameLabelAndOwnIcon() {
        MainEventActivityTablet activity = open(FARMER_REGISTRATION).get();

        // The list pane sits in fragment_main_menu and the menu pane in fragment_sub_menu.
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main_menu);
        Fragment menu = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_sub_menu);
        assertEquals(MainEventFragmentTablet.class, list.getClass());
        assertEquals(MainEventMenuFragmentTablet.class, menu.getClass());

        Toolbar toolbar = list.requireView().findViewById(R.id.toolbar);
        assertEquals("Farmer Registration", toolbar.getTitle().toString());
        TextView label = list.requireView().findViewById(R.id.lbl_add_quesioner);
        assertEquals("Create Farmer Registration", label.getText().toString());
        // The expected color is read through ContextCompat, so the test follows the resource value
        // rather than a fixed int.
        assertEquals(ContextCompat.getColor(activity, R.color.program_icon_farmer_registration),
                iconColor(label));
    }

    @Test
    public void programWithoutIconGetsDefaultIcon() {
        MainEventActivityTablet activity = open(SME).get();

        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main_menu);
        TextView label = list.requireView().findViewById(R.id.lbl_add_quesioner);
        assertEquals("Create SME", label.getText().toString());
        // SME has no icon, so the label must carry the default icon color.
        assertEquals(ContextCompat.getColor(activity, R.color.program_icon_default), iconColor(label));
    }

    @Test
    public void panesAreNotAddedAgainAfterRotation() {
        ActivityController<MainEventActivityTablet> controller = open(SME);
        // recreate() destroys the activity and builds a new instance with saved state, as a
        // rotation does; the idle that follows runs the new instance's posted work.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        MainEventActivityTablet activity = controller.get();

        // If the panes were added again on restore, the manager would hold more than two fragments
        // and a container more than one child.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_main_menu)).getChildCount());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_sub_menu)).getChildCount());
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main_menu);
        TextView label = list.requireView().findViewById(R.id.lbl_add_quesioner);
        assertEquals("Create SME", label.getText().toString());
    }
}
