/*
 * Robolectric tests that drive the settings screen inside MainActivity, which setup opens from the
 * navigation drawer. Each test clicks a control and then checks what that click left behind:
 * stored preferences, started activities, toasts, scheduled alarms or started services. A saved
 * screen gives the settings prayer times to work from, and the shared stub server gives the
 * refresh action something to download. AsyncTasks run inline, so one idle after a click is enough
 * to see their results.
 */
package com.torlavan.diyanet.namazvakit.settings;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.activity.MainActivity;
import com.torlavan.diyanet.namazvakit.activity.SplashActivity;
import com.torlavan.diyanet.namazvakit.helper.DateHelper;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.home.helper.ScreenBgHelper;
import com.torlavan.diyanet.namazvakit.model.Day;
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.reminder.AlarmModel;
import com.torlavan.diyanet.namazvakit.reminder.AlarmReceiver;
import com.torlavan.diyanet.namazvakit.reminder.AlarmService;
import com.torlavan.diyanet.namazvakit.reminder.BootReceiver;
import com.torlavan.diyanet.namazvakit.reminder.UpdaterAlarmReceiver;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;
import com.torlavan.diyanet.namazvakit.sqlite.SavedScreens;
import com.torlavan.diyanet.namazvakit.stubserver.StubServer;
import com.torlavan.diyanet.namazvakit.widget.PrayerTimeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * The application context the code under test also writes its preferences and database
     * through, so assertions can read them back from here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void open() {
        // The shared stub server is obtained before anything runs, so the refresh action has a
        // server to download from.
        StubServer.shared();
        // One screen with 30 days from today at order 0; the refresh tests later read it back as
        // getScreens().get(0).
        SavedScreens.save(app, 9541, "Kadikoy", 0, 30);
        // Runs AsyncTask work on the calling thread, so a download started by a click has finished
        // by the time click() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.setupActivity(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        idle();
    }

    /**
     * Runs main-looper work that is due within the next second, such as posted fragment commits
     * and toasts, not just the tasks that are due now.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Views are looked up on main because the settings fragment is hosted there.
     */
    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    @Test
    public void chosenThemeIsStored() {
        click(R.id.chooseTheme);
        // ThemeActivity is started for a result, so the test builds it from that same intent,
        // picks the city layout, presses done and then hands its result back to main as RESULT_OK.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, started).setup().get();
        theme.findViewById(R.id.cityLayout).performClick();
        idle();
        theme.findViewById(R.id.doneBtn).performClick();
        idle();
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(theme).getResultIntent());

        // Picking the city layout stores theme type 1, and the background for screen index 0 then
        // comes from the first city theme list.
        assertEquals(1, PrefManager.getThemeType(main));
        assertEquals(main.getString(R.string.theme_city), ((TextView) main.findViewById(R.id.themeTxt)).getText().toString());
        assertTrue(ScreenBgHelper.cityThemeIds.get(0).contains(ScreenBgHelper.getBg(main, 0)));
    }

    @Test
    public void darkThemeRestartsMain() {
        click(R.id.darkRadio);

        // Choosing dark clears the light flag; main restarts itself by starting a new MainActivity
        // and finishing the current one.
        assertFalse(PrefManager.getThemeLight(main));
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void refreshFetchesDaysAndSetsAlarms() {
        // commit() writes synchronously, so the midday reminder is already on when the refresh
        // reschedules alarms.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(PrefManager.ONTIME_MIDDAY, true).commit();
        click(R.id.updateLayout);

        assertFalse(new DBHelper(app).getScreens().get(0).getListDays().get(0).getHegiraDateShort().isEmpty());
        assertEquals(main.getString(R.string.toast_update_success), ShadowToast.getTextOfLatestToast());
        boolean alarmSet = false;
        // Any scheduled alarm whose intent targets AlarmReceiver is enough; the flag is ORed over
        // all alarms.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            alarmSet |= AlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(alarmSet);

        // With the server stopped, the second refresh fails and shows the error toast; the server
        // is obtained again before the toast assertion.
        StubServer.shared().stop();
        click(R.id.updateLayout);
        StubServer.shared();
        assertEquals(main.getString(R.string.toast_error_when_process), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshLeavesEachReminderWithItsOwnPrayer() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(PrefManager.ONTIME_MIDDAY, true).commit();
        // Reminders are first scheduled with only midday on. Night is then switched on, so the
        // refresh has to rebuild the alarms so that each one carries the message of its own
        // prayer.
        new AlarmService(app).setAll();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(PrefManager.ONTIME_NIGHT, true).commit();
        click(R.id.updateLayout);

        Screen screen = new DBHelper(app).getScreens().get(0);
        String county = screen.getCountyInfo().getCountyName();
        // Expected message keyed by trigger time in milliseconds. For example, a day dated D with
        // midday 12:30:00 maps "D 12:30:00" to the midday on-time text for the county.
        Map<Long, String> expected = new HashMap<>();
        for (Day day : screen.getListDays()) {
            expected.put(DateHelper.StringToDate(day.getChristianEraDateShort() + " " + day.getMidday()).getTime(),
                    app.getString(R.string.alarm_on_time, app.getString(R.string.midday_title), county));
            expected.put(DateHelper.StringToDate(day.getChristianEraDateShort() + " " + day.getNight()).getTime(),
                    app.getString(R.string.alarm_on_time, app.getString(R.string.night_title), county));
        }
        int reminders = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            AlarmModel model = (AlarmModel) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra("data");
            // Alarms without an AlarmModel extra are not reminders and are skipped.
            if (model == null) continue;
            reminders++;
            // A midday alarm that carried the night text fails here, and so does a time missing
            // from the map, because get then returns null.
            assertEquals(expected.get(alarm.triggerAtTime), model.message);
        }
        // Keeps the test from passing with no reminders at all.
        assertTrue(reminders > 0);
    }

    @Test
    public void languageChoiceRestartsFromSplash() {
        // The first item in the language dialog, confirmed with the positive button, stores "tr".
        click(R.id.languageLayout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("tr", PrefManager.getAppLocale(app));
        // The settings title now resolves to Turkish, so the locale reached the application's
        // resources and not just the preference.
        assertEquals("Ayarlar", app.getString(R.string.title_activity_settings));
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationOffStaysOffAfterBootAndUpdate() {
        click(R.id.notificationLayout);
        assertFalse(PrefManager.getNotifEnabled(app));

        // Services started earlier are cleared, so the null check below covers only the boot and
        // updater paths.
        shadowOf(app).clearStartedServices();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.sendBroadcast(new Intent(app, UpdaterAlarmReceiver.class));
        idle();
        // While notifications are off, neither boot nor the updater broadcast starts any service.
        assertNull(shadowOf(app).getNextStartedService());

        click(R.id.notificationLayout);
        // Turning notifications back on starts PrayerTimeService again.
        assertEquals(PrayerTimeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
