/*
 * Exercises the dashboard tab hosted by MainActivity2 end to end under Robolectric. It covers the
 * greeting header, the weather card and forecast, the menu tiles, the CMS news, videos and
 * manuals, the sync button and the logout warning. Network work goes to the stub server. setUp
 * swaps the io scheduler for trampoline, so requests finish during launch and one main looper idle
 * delivers their results. Several tests change process-wide state: the default time zone,
 * preferences, server files, work scheduling and database rows. The test undoes the zone change
 * and the scheduler swap in tearDown, and undoes file and work changes in finally blocks.
 */
package com.quatalia.farmxtension.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.TestServer;
import com.quatalia.farmxtension.TestWork;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.data.local.PreferencesHelper;
import com.quatalia.farmxtension.ui.dashboard.DashboardActivity;
import com.quatalia.farmxtension.ui.forecast.ForecastActivity;
import com.quatalia.farmxtension.ui.geotrace.GeoMapsActivity;
import com.quatalia.farmxtension.ui.knowledge_manual.KnowledgeManualActivity;
import com.quatalia.farmxtension.ui.knowledge_video.KnowledgeVideoActivity;
import com.quatalia.farmxtension.ui.main_events.tablet.MainEventActivityTablet;
import com.quatalia.farmxtension.ui.news.NewsActivity;
import com.quatalia.farmxtension.ui.news_detail.NewsDetailActivity;
import com.quatalia.farmxtension.ui.player.YuuPlayerFullscreen;
import com.quatalia.farmxtension.ui.training.TrainingActivity;
import com.quatalia.farmxtension.util.AppHelper;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;

import stubserver.StubServer;

/** The dashboard, the launcher's home tab, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    /**
     * Gives the base url for expected links, and the data directory holding the news file that one
     * test overwrites.
     */
    private static StubServer sServer;
    /**
     * The default zone, saved before each test so that the change made by setLocalHour can be
     * undone.
     */
    private TimeZone mTimeZone;

    @BeforeClass
    public static void server() {
        sServer = TestServer.start();
    }

    @Before
    public void setUp() {
        mTimeZone = TimeZone.getDefault();
        // requests run on the calling thread; their results are posted to the main looper
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        // The default time zone is JVM-wide. If it were not restored, later tests would run with a
        // shifted local clock.
        TimeZone.setDefault(mTimeZone);
    }

    private static MainActivity2 launch() {
        // Each call builds a new activity, so a test can relaunch after changing preferences,
        // files or the clock and see the new state.
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window, including views inside the hosted fragments.
     */
    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** A zone in which the local hour is now the given one. */
    private static void setLocalHour(int hour) {
        // The UTC offset that turns the current UTC hour into the wanted one. For example, wanting
        // 21 at 03 UTC gives 18.
        int offset = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Folds the offset into the -12 to +14 range of real zones. 18 becomes -6, which still
        // gives 21 from 03 UTC. Wanting 0 at 20 UTC gives -20, which folds to +4.
        offset = offset > 14 ? offset - 24 : offset < -12 ? offset + 24 : offset;
        // The format yields custom ids such as GMT-6 or GMT+4, which TimeZone.getTimeZone accepts.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
    }

    @Test
    public void headerGreetsByHourAndShowsUserAndMode() {
        // Pairs of local hour and expected greeting: 0 and 11 give morning, 12 gives afternoon, 16
        // and 20 give evening, and 21 gives night.
        int[][] hours = {{0, R.string.greeting_morning}, {11, R.string.greeting_morning},
                {12, R.string.greeting_afternoon}, {16, R.string.greeting_evening},
                {20, R.string.greeting_evening}, {21, R.string.greeting_night}};
        for (int[] hour : hours) {
            // Each pass sets the clock and then launches a fresh activity, so the header reflects
            // the new hour.
            setLocalHour(hour[0]);
            MainActivity2 activity = launch();
            assertEquals("hour " + hour[0], activity.getString(hour[1]), text(activity, R.id.tvGreeting));
            // The user name appears in both header views. The mode label reads devel and stays
            // visible.
            assertEquals("farmer.test", text(activity, R.id.tvUserName));
            assertEquals("farmer.test", text(activity, R.id.text_farmer_name));
            assertEquals("devel", text(activity, R.id.mode));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.mode).getVisibility());
        }
    }

    @Test
    public void modeLabelHiddenOnlyInLiveMode() {
        // Only live hides the label. Switching to demo shows it again, so hiding is not just tied
        // to any non-default mode.
        PreferencesHelper.getInstance().put(AppHelper.PREF_APP_MODE, "live");
        assertEquals(View.GONE, launch().findViewById(R.id.mode).getVisibility());
        PreferencesHelper.getInstance().put(AppHelper.PREF_APP_MODE, "demo");
        assertEquals(View.VISIBLE, launch().findViewById(R.id.mode).getVisibility());
    }

    /** Location permission granted and the device at the given position. */
    private static void locateDevice(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Granting both fine and background location lets the screen read a position without
        // showing a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Enabling GPS and setting its last known location give the screen a position without any
        // location updates being sent.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void weatherCardAndForecastForTheDeviceLocation() throws InterruptedException {
        locateDevice(-1.6, 103.6);

        MainActivity2 activity = launch();

        // The position is stored as latitude;longitude, here -1.6;103.6.
        assertEquals("-1.6;103.6", PreferencesHelper.getInstance().getString("latlon", ""));
        // The degree, report and place come from the stub server's weather answer for this
        // position.
        assertEquals("29.4", text(activity, R.id.txt_degree));
        assertEquals("Scattered clouds", text(activity, R.id.txt_weather_report));
        assertEquals("Jambi", text(activity, R.id.txt_location));

        // View all starts the forecast screen, which is then built from the captured intent.
        activity.findViewById(R.id.lblCurrentWeatherViewAll).performClick();
        Intent forecastIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForecastActivity.class.getName(), forecastIntent.getComponent().getClassName());
        ForecastActivity forecast = Robolectric.buildActivity(ForecastActivity.class, forecastIntent).setup().get();
        LinearLayout rows = forecast.findViewById(R.id.list_forecast);
        // the stored forecast is read on the database's own thread
        for (int i = 0; i < 50 && rows.getChildCount() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(rows.getChildCount() > 0);
        // Each forecast row shows a temperature that ends in °C.
        assertTrue(text(rows.getChildAt(0), R.id.tv_forecast_temp).endsWith("°C"));
    }

    @Test
    public void failedWeatherRequestShowsThePlaceholder() {
        locateDevice(95, 0); // the weather service refuses the latitude
        MainActivity2 activity = launch();
        // The position is stored even though the weather request for it fails.
        assertEquals("95.0;0.0", PreferencesHelper.getInstance().getString("latlon", ""));
        // After the failure the degree shows 0 and the report shows the city-not-found text.
        assertEquals("0", text(activity, R.id.txt_degree));
        assertEquals(activity.getString(R.string.city_not_found), text(activity, R.id.txt_weather_report));
    }

    @Test
    public void deniedLocationPermissionReachesTheFragment() {
        MainActivity2 activity = launch();
        // the fragment asked for fine location; the answer goes through the host to the fragment
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // With no permission granted, fine location is the first permission requested.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        // Replaying the request code with a denial sends the answer through the host activity, as
        // the system would.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        // A denial shows a dash for the degree and a prompt to open settings.
        assertEquals("-", text(activity, R.id.txt_degree));
        assertEquals("Permission required, open settings.", text(activity, R.id.txt_weather_report));
    }

    private static View tile(MainActivity2 activity, String label) {
        // Only tiles currently laid out as children are searched, by their label text.
        RecyclerView menu = activity.findViewById(R.id.rv_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (label.equals(text(menu.getChildAt(i), R.id.tv_menu_label))) {
                return menu.getChildAt(i);
            }
        }
        // A missing tile fails the test and names its label.
        throw new AssertionError("no tile " + label);
    }

    private static String clickTile(MainActivity2 activity, String label) {
        tile(activity, label).performClick();
        ShadowLooper.idleMainLooper();
        // The idle lets a click that posts its navigation run before the started intent is read.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tilesOpenTheirScreens() {
        MainActivity2 activity = launch();
        RecyclerView menu = activity.findViewById(R.id.rv_menu);
        // 3 fixed tiles + the programs whose description is not "hide" (not Labour, Training Day, ...)
        assertEquals(6, menu.getAdapter().getItemCount());
        // Looking these tiles up fails the test if either one is absent.
        tile(activity, "Farmer Group");
        tile(activity, "SME");

        tile(activity, "Farmer Registration").performClick();
        Intent program = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainEventActivityTablet.class.getName(), program.getComponent().getClassName());
        // The program uid only has to appear somewhere in the extras, so its key is not pinned.
        assertTrue(program.getExtras().toString().contains("QxauNvjcpBw"));

        assertEquals(GeoMapsActivity.class.getName(), clickTile(activity, activity.getString(R.string.garden_lbl_land_use)));
        assertEquals(TrainingActivity.class.getName(), clickTile(activity, activity.getString(R.string.lbl_training)));
        // through the RxBus and KtvCustomModule
        assertEquals(DashboardActivity.class.getName(), clickTile(activity, activity.getString(R.string.dashboard_btn_dashboard)));

        // Built separately to check that the dashboard screen hosts a DashboardFragment in its
        // container.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.dashboard_container) instanceof DashboardFragment);
    }

    @Test
    public void newsVideosAndManualsFromTheCms() {
        MainActivity2 activity = launch();

        LinearLayout news = activity.findViewById(R.id.lay_news);
        // Two news items give two children, and the empty-news view stays hidden.
        assertEquals(2, news.getChildCount());
        assertEquals("Rubber price update", text(news.getChildAt(0), R.id.tvJudul));
        assertEquals("2024-06-03", text(news.getChildAt(0), R.id.tvTanggal));
        assertEquals(View.GONE, activity.findViewById(R.id.lay_empty_news).getVisibility());
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.lay_video)).getChildCount());
        assertEquals("How to tap a rubber tree",
                text(((LinearLayout) activity.findViewById(R.id.lay_video)).getChildAt(0), R.id.txt_video_title));
        RecyclerView manuals = activity.findViewById(R.id.rvManual);
        assertEquals(2, manuals.getAdapter().getItemCount());
        assertEquals("Tapping calendar", text(manuals.getChildAt(1), R.id.tv_manual_title));
        // Tapping the second manual starts a view intent for its file, as on the manuals screen.
        manuals.getChildAt(1).performClick();
        Intent manual = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manual.getAction());
        assertEquals(sServer.url() + "/files/cms/manual-tapping.txt", manual.getDataString());

        ((LinearLayout) activity.findViewById(R.id.lay_video)).getChildAt(0).findViewById(R.id.lay_title).performClick();
        // The title area of the first video opens the in-app player with that video's id.
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(YuuPlayerFullscreen.class.getName(), player.getComponent().getClassName());
        assertEquals("tapVideo001", player.getStringExtra(YuuPlayerFullscreen.PARAM_VIDEO_ID));
        // The view-all links open the full video screen and, from the training label, the manuals
        // screen.
        activity.findViewById(R.id.lblVideoViewAll).performClick();
        assertEquals(KnowledgeVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.lblTrainingViewAll).performClick();
        assertEquals(KnowledgeManualActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The second news item opens its detail screen, which is built from the intent to check
        // its title.
        news.getChildAt(1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        NewsDetailActivity detailActivity = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
        assertEquals("Training days in July", text(detailActivity, R.id.tv_news_title));

        activity.findViewById(R.id.lblNewsViewAll).performClick();
        Intent all = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), all.getComponent().getClassName());
        NewsActivity newsActivity = Robolectric.buildActivity(NewsActivity.class, all).setup().get();
        // The full news screen lists the same two items.
        assertEquals(2, ((LinearLayout) newsActivity.findViewById(R.id.list_news)).getChildCount());
    }

    @Test
    public void newsErrorsShowTheEmptyState() throws Exception {
        File newsFile = new File(sServer.dataDir(), "api/farmer-apps/news.json");
        // The original bytes are kept so the finally block can restore the file for later tests.
        byte[] original = Files.readAllBytes(newsFile.toPath());
        try {
            // A normally answered body that holds only an errors array must still leave the news
            // section empty.
            Files.write(newsFile.toPath(), "{\"errors\":[{\"title\":\"not allowed\"}]}".getBytes(StandardCharsets.UTF_8));
            MainActivity2 activity = launch();
            assertEquals(View.GONE, activity.findViewById(R.id.hsv_news).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_empty_news).getVisibility());

            Files.delete(newsFile.toPath()); // 404: the request fails
            // Relaunching after the delete checks that the 404 path gives the same empty state.
            activity = launch();
            assertEquals(View.GONE, activity.findViewById(R.id.hsv_news).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_empty_news).getVisibility());
        } finally {
            Files.write(newsFile.toPath(), original);
        }
    }

    @Test
    public void failedStatusCheckToastsTheDownloadError() {
        Application app = RuntimeEnvironment.getApplication();
        // The app is put online and work scheduling is started; the finally block closes it again
        // with TestWork.close.
        TestWork.online(app);
        TestWork.init(app);
        ShadowLooper.idleMainLooper();
        try {
            SQLiteDatabase db = BoilerplateApplication.get(app).getComponent().databaseHelper().getBriteDb().getWritableDatabase();
            // A completed event queued as TO_POST gives the sync pending data to work on.
            db.execSQL("insert into EventFlow (uId, status, program) values ('ev1', 'COMPLETED', 'QxauNvjcpBw')");
            db.execSQL("insert into StateFlow (eventUid, action) values ('ev1', 'TO_POST')");

            MainActivity2 activity = launch();
            // after the start, which may have fetched the server settings
            db.execSQL("delete from ktv_setting where setting_key = 'sync_download_event_url'");
            // After launch, the download setting is pointed at a path the server lacks. The
            // settings are then reloaded so that the sync reads the new value.
            db.execSQL("insert into ktv_setting values ('sync_download_event_url', ?)", new Object[]{sServer.url() + "/no/such/status?"});
            KtvDbHelper.getInstance().loadKtvSetting();
            activity.findViewById(R.id.btn_sync_all_data).performClick();
            ShadowLooper.idleMainLooper();

            // the status worker waits for the download, which failed: its error is shown, not an empty toast
            boolean shown = false;
            for (Toast toast : shadowOf(app).getShownToasts()) {
                // The toast text sits in a shadow field that is read by reflection. String.valueOf
                // turns a null text into the string null, which the next check rejects.
                String message = String.valueOf((Object) ReflectionHelpers.getField(shadowOf(toast), "text"));
                // Every toast shown must have text, neither empty nor null.
                assertFalse(message.isEmpty() || message.equals("null"));
                // At least one toast must begin with the 404 of the failed download.
                shown |= message.startsWith("404");
            }
            assertTrue(shown);
        } finally {
            TestWork.close(app);
        }
    }

    @Test
    public void syncGoesOnWhileTheDashboardViewIsOnTheBackStack() {
        Application app = RuntimeEnvironment.getApplication();
        TestWork.online(app);
        TestWork.init(app);
        ShadowLooper.idleMainLooper();
        try {
            KtvDbHelper db = KtvDbHelper.getInstance();
            // insert or ignore keeps an existing Note element. Each of the two events then gets a
            // TO_POST state and one text value by the test user.
            db.execSql("insert or ignore into DataElementFlow (uId, name, valueType) values ('deText', 'Note', 'TEXT')");
            for (String uid : new String[]{"evBack0001", "evBack0002"}) {
                db.execSql("insert into EventFlow (uId, created, lastUpdated, status, program, programStage, orgUnit, eventDate)"
                        + " values (?, '2026-12-01', '2026-12-02 10:00:00', 'COMPLETED', 'QxauNvjcpBw', 'fxFarmerReg', 'ou1', '2026-12-01')", uid);
                db.execSql("insert into StateFlow (eventUid, action) values (?, 'TO_POST')", uid);
                db.execSql("insert into TrackedEntityDataValueFlow (event, dataElement, storedBy, value) values (?, 'deText', 'farmer.test', 'v')", uid);
            }
            MainActivity2 activity = launch();
            FragmentManager fragments = activity.getSupportFragmentManager();

            // the view goes while the status check runs, and again after the first upload
            activity.findViewById(R.id.btn_sync_all_data).performClick();
            // A blank fragment replaces the dashboard and goes on the back stack. This destroys
            // the dashboard's view while the fragment itself is kept.
            fragments.beginTransaction().replace(R.id.container, new Fragment()).addToBackStack(null).commit();
            fragments.executePendingTransactions();
            ShadowLooper.idleMainLooper();
            // Popping the back stack brings the dashboard back with a new view.
            fragments.popBackStackImmediate();
            // Runs main looper tasks one at a time, at most 1000, until the first event is SYNCED.
            // This way the second view loss lands after the first upload.
            for (int i = 0; i < 1000 && !"SYNCED".equals(action("evBack0001")); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            fragments.beginTransaction().replace(R.id.container, new Fragment()).addToBackStack(null).commit();
            fragments.executePendingTransactions();
            ShadowLooper.idleMainLooper();
            fragments.popBackStackImmediate();
            ShadowLooper.idleMainLooper();

            // Both events ending SYNCED shows that the sync survived both view losses.
            assertEquals("SYNCED", action("evBack0001"));
            assertEquals("SYNCED", action("evBack0002"));
        } finally {
            TestWork.close(app);
        }
    }

    private static String action(String uid) {
        // Reads the StateFlow action for one event uid.
        return KtvDbHelper.getInstance().getValue("select action from StateFlow where eventUid = '" + uid + "'");
    }

    @Test
    public void logoutWarnsAboutUnsyncedData() {
        SQLiteDatabase db = BoilerplateApplication.get(RuntimeEnvironment.getApplication()).getComponent()
                .databaseHelper().getBriteDb().getWritableDatabase();
        // One event waiting to post, one waiting to update and one training waiting to post make
        // three unsynced items.
        db.execSQL("insert into EventFlow (uId, status, program) values ('ev1', 'COMPLETED', 'QxauNvjcpBw'), ('ev2', 'ACTIVE', 'QxauNvjcpBw')");
        db.execSQL("insert into StateFlow (eventUid, action) values ('ev1', 'TO_POST'), ('ev2', 'TO_UPDATE')");
        db.execSQL("insert into ktv_training_state (training_id, status) values (1, 'to_post')");

        MainActivity2 activity = launch();
        ((com.google.android.material.bottomnavigation.BottomNavigationView) activity.findViewById(R.id.bottom_navigation))
                .setSelectedItemId(R.id.navigation_account);
        // The idle lets the account tab build its view before the logout button is looked up.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_account_logout).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The message is the unsynced-logout string formatted with 3 as a long, matching the three
        // rows inserted above.
        assertEquals(activity.getString(R.string.logout_msg_unsynced, 3L),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
