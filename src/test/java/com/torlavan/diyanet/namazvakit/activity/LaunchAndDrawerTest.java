/*
 * The launch tests set the wizard flag, store one location with a given number of days, and build
 * SplashActivity from a launcher intent. They then check which activity it hands on to; in these
 * tests ten stored days count as stale and get refreshed, thirty do not. The drawer tests build
 * one MainActivity lazily in select() and compare the fragment in frame_content after each menu
 * action. Waits poll through waitUntil, which fails the test when its condition never holds.
 */
package com.torlavan.diyanet.namazvakit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.helper.DataHelper;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;
import com.torlavan.diyanet.namazvakit.sqlite.SavedScreens;
import com.torlavan.diyanet.namazvakit.stubserver.StubServer;
import com.torlavan.diyanet.namazvakit.util.AppUtil;
import com.torlavan.diyanet.namazvakit.wizard.WizardActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndDrawerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private SplashActivity launch(boolean wizardShown, int days) {
        StubServer.shared();
        PrefManager.setWizardShown(app, wizardShown);
        SavedScreens.save(app, 9541, "FATİH", 0, days);
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds, each running what is due on the main
        // looper; the final assert turns a timeout into a failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String next(SplashActivity splash) throws InterruptedException {
        // A one-element array because the lambda can't assign a local; getNextStartedActivity
        // removes the intent it returns, so the first one found is kept and not polled again.
        Intent[] started = new Intent[1];
        waitUntil(() -> started[0] != null || (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return started[0].getComponent().getClassName();
    }

    @Test
    public void firstRunClearsOldLocationsAndOpensWizard() throws InterruptedException {
        // With the wizard not yet shown, the wizard opens, the locale preference reads en, and the
        // location that launch() stored has been removed.
        assertEquals(WizardActivity.class.getName(), next(launch(false, 30)));
        assertEquals("en", PrefManager.getAppLocale(app));
        assertEquals(0, new DBHelper(app).getScreens().size());
    }

    @Test
    public void laterLaunchOpensMainScreen() throws InterruptedException {
        assertEquals(MainActivity.class.getName(), next(launch(true, 30)));
    }

    @Test
    public void staleDaysAreRefreshedFromServer() throws InterruptedException {
        // Ten stored days become the thirty served, and the screen's content order equals the
        // order list stored under the city_county key.
        assertEquals(MainActivity.class.getName(), next(launch(true, 10)));
        assertEquals(30, new DBHelper(app).getScreens().get(0).getListDays().size());
        assertEquals(PrefManager.getOrderList(app, "İSTANBUL_FATİH"), new DBHelper(app).getScreens().get(0).getContentOrder());
    }

    @Test
    public void failedRefreshIsReported() throws InterruptedException {
        // A second, stale location whose refresh fails, while the one launch() stores stays
        // current.
        SavedScreens.save(app, 1, "GONE", 1, 10); // the service has no county for it
        launch(true, 30);
        waitUntil(() -> app.getString(R.string.toast_error_when_process).equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog, kept in a static field, must be dismissed after the failure.
        assertFalse(SplashActivity.progressDialog.isShowing());
    }

    @Test
    public void staleDaysOfflineAskToRetry() throws InterruptedException {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before the second retry.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the splash shows its retry view instead of refreshing the stale
        // days.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = launch(true, 10);
        TextView retry = (TextView) splash.findViewById(R.id.con);
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.toast_force_update),
                ((TextView) splash.findViewById(R.id.updateContent)).getText().toString());
        assertEquals(app.getString(R.string.toast_try_again), retry.getText().toString());

        // The first retry, still offline, toasts; the second, online again, refreshes and moves on
        // to MainActivity.
        retry.performClick();
        assertEquals(app.getString(R.string.open_conn), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        retry.performClick();
        assertEquals(MainActivity.class.getName(), next(splash));
    }

    private MainActivity main;

    private String select(int item) {
        // MainActivity is built once per test on the first call and reused afterwards; item 0 only
        // idles and reports.
        if (main == null) {
            StubServer.shared();
            SavedScreens.save(app, 9541, "FATİH", 0, 1);
            DataHelper.updatePrayTimes(app, false); // the served days, Hijri dates included
            // Adds an orientation sensor to the shadow sensor manager before MainActivity is
            // built, for the compass item the drawer test opens.
            shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                    .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        if (item != 0) ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main.getFragmentManager().findFragmentById(R.id.frame_content).getClass().getSimpleName();
    }

    @Test
    public void drawerOpensEachScreenAndBackReturnsHome() {
        // Runs parallel to screens below, index by index; nav_namaz leads back to HomeFragment,
        // and the list ends on About, the screen the back press starts from.
        int[] items = {R.id.nav_location, R.id.nav_reminder, R.id.nav_find_mosque, R.id.nav_compass,
                R.id.nav_monthly_times, R.id.nav_religious_days, R.id.nav_listen, R.id.nav_apps,
                R.id.nav_settings, R.id.nav_about, R.id.nav_namaz, R.id.nav_about};
        String[] screens = {"EditLocationFragment", "ReminderSettingsFragment", "FindMosqueFragment",
                "CompassFragment", "PrayTimesFragment", "ReligiousDaysFragment", "PrayListenFragment",
                "AppsFragment", "SettingsFragment", "AboutFragment", "HomeFragment", "AboutFragment"};
        select(0);
        AppBarLayout appBar = (AppBarLayout) main.findViewById(R.id.appBar);
        for (int i = 0; i < items.length; i++) {
            // Collapses the app bar without animation, so the check after each selection shows it
            // expanded again, with its top back at 0.
            appBar.setExpanded(false, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], select(items[i]));
            assertEquals(0, appBar.getTop());
        }

        // Back from About must return to HomeFragment with the first drawer item checked.
        main.onBackPressed();
        assertEquals("HomeFragment", select(0));
        assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().getItem(0).isChecked());
    }

    @Test
    public void feedbackOpensMailChooser() {
        // The feedback item leaves HomeFragment in place and starts a mail chooser instead.
        assertEquals("HomeFragment", select(R.id.nav_feedback));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(app.getString(R.string.about_send_mail), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.about_mail_subject) + app.getString(R.string.about_feedback),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version : " + AppUtil.getAppVersion(main)));
    }
}
