/*
 * Drives the launcher activity under Robolectric against the stub server and checks that its
 * bottom navigation swaps the fragment held in the shared container. Selecting a tab only posts
 * the fragment change, so every selection is followed by idling the main looper before the
 * container is read.
 */
package com.quatalia.farmxtension;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quatalia.farmxtension.ui.main.AccountFragment;
import com.quatalia.farmxtension.ui.main.MainActivity2;
import com.quatalia.farmxtension.ui.main.SettingFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The launcher starts, injects itself and shows its tabs. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @BeforeClass
    public static void server() {
        // TestServer.start sets the server, user and mode properties, and it has to run before
        // Robolectric creates the application that reads them.
        TestServer.start();
    }

    @Test
    public void launcherShowsAccountAndSettingTabs() {
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        assertEquals(3, navigation.getMenu().size());

        navigation.setSelectedItemId(R.id.navigation_account);
        ShadowLooper.idleMainLooper();
        assertEquals(AccountFragment.class,
                activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        // "farmer.test" is the user TestServer.start puts in the user property, so the account tab
        // shows the configured user.
        assertEquals("farmer.test", ((TextView) activity.findViewById(R.id.tv_username)).getText().toString());

        navigation.setSelectedItemId(R.id.navigation_setting);
        ShadowLooper.idleMainLooper();
        assertEquals(SettingFragment.class,
                activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
    }
}
