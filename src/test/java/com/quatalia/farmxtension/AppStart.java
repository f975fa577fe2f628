package com.quatalia.farmxtension;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatalia.farmxtension.ui.main.MainActivity2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start (the host's part, Robolectric being the host): starts the local stub server
 * (unless -Dfarmx.server names one), launches the launcher activity and prints what its screen
 * shows. Run it with the README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @BeforeClass
    public static void startServer() {
        String server = System.getProperty(BoilerplateApplication.SETTING_SERVER);
        if (server == null || server.isEmpty()) {
            TestServer.start();
        } else if (System.getProperty(BoilerplateApplication.SETTING_USER) == null) {
            System.setProperty(BoilerplateApplication.SETTING_USER, "farmer.test");
        }
    }

    @Test
    public void start() throws InterruptedException {
        // the device: location allowed, and a last known position (for the weather card)
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ShadowLocationManager location = shadowOf(app.getSystemService(LocationManager.class));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-1.6);
        here.setLongitude(103.6);
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // the screen fills as the server's answers arrive on background threads
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
        System.out.println("=== " + activity.getClass().getSimpleName() + " (server "
                + System.getProperty(BoilerplateApplication.SETTING_SERVER) + ") ===");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + (view.getId() != View.NO_ID ? "  " : ""));
            }
        }
    }
}
