/*
 * Exercises Drive sync through a local file, NamazVaktiDeneme1.txt under drive_appfolder in the
 * app's files dir, which holds location ids separated by semicolons. Setup saves location 9541 and
 * makes paused AsyncTasks run on the calling thread, so work started by a tap is finished once the
 * main looper idles. Tests either toggle the Drive switch in SettingsFragment and answer its
 * dialog, or launch SplashActivity or MainActivity with automatic sync on. They then compare the
 * file with the ids DBHelper returns.
 */
package com.torlavan.diyanet.namazvakit.drive;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.activity.MainActivity;
import com.torlavan.diyanet.namazvakit.activity.SplashActivity;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.settings.SettingsFragment;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;
import com.torlavan.diyanet.namazvakit.sqlite.SavedScreens;
import com.torlavan.diyanet.namazvakit.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DriveSyncTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests write ids into this file before a run and read back what the app wrote afterwards.
     */
    private final File file = new File(app.getFilesDir(), "drive_appfolder/NamazVaktiDeneme1.txt");
    /**
     * Kept between calls so a second tap in the same test hits the same Settings screen.
     */
    private View driveSwitch;

    @Before
    public void save() {
        // Called only for its effect; the returned instance is not kept.
        StubServer.shared();
        SavedScreens.save(app, 9541, "Kadikoy", 0, 20);
        // AsyncTask work runs inline, so database and file changes are in place when idle()
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void writeFile(String ids) throws Exception {
        // drive_appfolder is created first, since Files.write fails when the parent directory does
        // not exist.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ids.getBytes());
    }

    private String readFile() throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private String savedIds() {
        // Each id is followed by a semicolon, so a single saved screen 9541 gives "9541;".
        String ids = "";
        for (Screen s : new DBHelper(app).getScreens()) ids += s.getObjId() + ";";
        return ids;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens Settings and taps the Drive switch. */
    private void tapDriveSwitch() {
        // Settings is built only on the first call; later calls click the same switch again.
        if (driveSwitch == null) {
            ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
            controller.get().setTheme(R.style.AppTheme);
            controller.setup().get().getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SettingsFragment()).commitNow();
            driveSwitch = controller.get().findViewById(R.id.driveSwitch);
        }
        driveSwitch.performClick();
        idle();
    }

    /**
     * Clicks a button of the latest dialog, which must be an AlertDialog, then runs the main
     * looper.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private Activity launch() {
        // With the wizard marked as shown and automatic sync on, the splash screen reads the Drive
        // file before it starts MainActivity.
        PrefManager.setWizardShown(app, true);
        PrefManager.setDriveAutomatic(app, true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        return splash;
    }

    @Test
    public void turningSyncOnWithoutFileCreatesItOnce() throws Exception {
        tapDriveSwitch();
        // The first prompt is cancelled and the switch is tapped again. With no file present, the
        // positive answer then writes 9541 exactly once, with no trailing semicolon.
        ShadowDialog.getLatestDialog().cancel();
        tapDriveSwitch();
        press(BUTTON_POSITIVE);

        assertEquals("9541", readFile());
        assertTrue(PrefManager.getDriveAutomatic(app));
    }

    @Test
    public void turningSyncOnWithFileUpdatesAppFromDrive() throws Exception {
        // A file with 9206 already exists, so turning sync on asks which side wins; the positive
        // button takes the ids from Drive.
        writeFile("9206");
        // The isha notification setting and the seconds-widget flag are set so the restore has
        // alarms to schedule and both services to start, as asserted below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(PrefManager.ONTIME_ISHA, true).commit();
        PrefManager.setWidgetPrayerCounterSecondsActive(app, true);
        tapDriveSwitch();
        press(BUTTON_POSITIVE);

        assertEquals("9206;", savedIds());
        // The restored screen is filled from the county data for 9206, whose county name is
        // ÇANKAYA.
        assertEquals("ÇANKAYA", new DBHelper(app).getScreens().get(0).getCountyInfo().getCountyName());
        assertTrue(PrefManager.getDriveAutomatic(app));
        assertTrue(PrefManager.getAlarmCount(app) > 0);
        String started = "";
        // Drains every started service and joins their component names, so both services can be
        // searched for in one string.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started += i.getComponent();
        assertTrue(started.contains("PrayerTimeService") && started.contains("WidgetPrayerCounterSeconds"));
    }

    @Test
    public void turningSyncOnWithFileUpdatesDriveFromApp() throws Exception {
        writeFile("9206");
        tapDriveSwitch();
        // The negative button keeps the app's list and overwrites the file with 9541.
        press(BUTTON_NEGATIVE);

        assertEquals("9541", readFile());
        assertTrue(PrefManager.getDriveAutomatic(app));
    }

    @Test
    public void turningSyncOffAsksAndStops() {
        // Sync is already on, so the tap asks to turn it off, and the positive answer turns
        // automatic sync off.
        PrefManager.setDriveAutomatic(app, true);
        tapDriveSwitch();
        press(BUTTON_POSITIVE);

        assertFalse(PrefManager.getDriveAutomatic(app));
    }

    @Test
    public void launchRestoresLocationsFromDrive() throws Exception {
        writeFile("9206");
        Activity splash = launch();

        assertEquals("9206;", savedIds());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchWithoutFileKeepsSavedLocations() {
        Activity splash = launch();

        assertEquals("9541;", savedIds());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchWithUnknownIdKeepsSavedLocations() throws Exception {
        // One id in the file is not a known location, so the whole restore is skipped: 9541 stays
        // and 9206 is not added.
        writeFile("9206;1");
        Activity splash = launch();

        assertEquals("9541;", savedIds());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addingALocationAtHomeRewritesFile() throws Exception {
        writeFile("9541");
        PrefManager.setDriveAutomatic(app, true);
        PrefManager.setLocationFinding(app, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The add menu starts a location picker for a result. The test saves 9206 itself and hands
        // it back as the "screen" extra instead of running the picker.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_add));
        Screen added = SavedScreens.save(app, 9206, "Cankaya", 1, 20);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("screen", added));
        idle();

        // The new id is appended after the existing one, joined by a semicolon with no trailing
        // one.
        assertEquals("9541;9206", readFile());
    }
}
