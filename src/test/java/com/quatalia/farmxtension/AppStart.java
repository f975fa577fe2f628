package com.quatalia.farmxtension;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatalia.farmxtension.ui.main.MainActivity2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        }
    }

    @Test
    public void start() {
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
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
