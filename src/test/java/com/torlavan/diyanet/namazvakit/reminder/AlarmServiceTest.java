/*
 * Tests reminder scheduling against Robolectric's alarm manager. Locations with fixed daily times
 * are stored, reminder preferences are switched on, and the test then either calls the alarm
 * service directly or sends the boot broadcast. It reads each scheduled alarm's PendingIntent back
 * to find its trigger time and its "data" payload. In each test, the location is saved and the
 * preferences are committed before scheduling, because scheduling reads both. The last test fires
 * the earliest alarm and inspects the notification it posts.
 */
package com.torlavan.diyanet.namazvakit.reminder;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.torlavan.diyanet.namazvakit.activity.SplashActivity;
import com.torlavan.diyanet.namazvakit.helper.DateHelper;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.model.CountyInfo;
import com.torlavan.diyanet.namazvakit.model.Day;
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadows the application's alarm manager, so every test reads the alarms its own code
     * scheduled.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * Turns a day's short date plus a time such as "12:30:00" into epoch milliseconds through the
     * app's DateHelper, so expected trigger times use the app's own parsing.
     */
    private static long at(Day day, String time) {
        return DateHelper.StringToDate(day.getChristianEraDateShort() + " " + time).getTime();
    }

    /** A screen with yesterday and the 19 days after today (today left out, so no time is near now). */
    private ArrayList<Day> save(int objId, String county, boolean gps, int order) {
        // The loop runs 21 times from yesterday and skips i == 0 (today). That leaves 20 days:
        // index 0 is yesterday, and indices 1 to 19 are the 19 days after today.
        ArrayList<Day> days = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        for (int i = -1; i < 20; i++, calendar.add(Calendar.DAY_OF_MONTH, 1)) {
            String date = new SimpleDateFormat("dd.MM.yyyy").format(calendar.getTime());
            if (i != 0) days.add(new Day("05:00:00", "06:30:00", "12:30:00", "15:45:00", "18:20:00", "19:50:00",
                    date, "", "", "", "", "", "", ""));
        }
        Screen screen = new Screen();
        screen.setObjId(objId);
        screen.setOrder(order);
        screen.setFromGps(gps);
        screen.setCountyInfo(new CountyInfo(objId, 0, county, 0, 0, "City", "Country"));
        screen.setListDays(days);
        // Only the date and the six times are set; the other Day fields are empty.
        new DBHelper(app).insertScreen(screen);
        return days;
    }

    @Test
    public void setAllSchedulesEnabledFutureAlarmsOfFirstLocationThenCancelAllRemovesThem() {
        // A GPS location sits at order 0. The messages below name Kadikoy, so with a saved non-GPS
        // location the reminders are made for that location rather than the GPS one.
        save(109206, "Gps", true, 0);
        ArrayList<Day> days = save(9541, "Kadikoy", false, 1);
        // 900000 ms is 15 minutes, so the early-Isha alarm fires 15 minutes before 19:50.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(PrefManager.ONTIME_MIDDAY, true)
                .putBoolean(PrefManager.EARLY_ISHA, true).putString(PrefManager.LISTVIEW_EARLY_ISHA, "900000").commit();
        AlarmService service = new AlarmService(app);
        service.setAll();

        Map<Long, String> messages = new HashMap<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // An alarm with no "data" extra is counted as the refresh alarm.
            AlarmModel model = (AlarmModel) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra("data");
            // Keyed by trigger time, so two alarms at the same instant would count once.
            messages.put(alarm.triggerAtTime, model == null ? "refresh" : model.message);
        }
        // Of the first 15 days yesterday is past: 14 days of Dhuhr and of 15 minutes before Isha, then the refresh.
        assertEquals(29, messages.size());
        // Index 1 is tomorrow, the first day whose times are all in the future.
        assertEquals("It is Dhuhr time in Kadikoy.", messages.get(at(days.get(1), "12:30:00")));
        assertEquals("Isha time in Kadikoy is in 15 minutes.", messages.get(at(days.get(1), "19:50:00") - 900000));
        // The refresh fires 10000 ms (10 s) after the last reminder of the 15th listed day (index
        // 14): its 19:50 Isha minus 15 minutes.
        assertEquals("refresh", messages.get(at(days.get(14), "19:50:00") - 900000 + 10000));

        service.cancelAll();
        // cancelAll removes the reminders and the refresh alone.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aGpsLocationSavedAloneGetsRemindersAndSilentWindowsAtBoot() {
        save(109206, "Gps", true, 0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(PrefManager.ONTIME_MIDDAY, true).commit();
        // Turns on silent mode and sets the window before and after each time to "5-10"; the count
        // below shows each of the six times gets a start alarm and a finish alarm.
        PrefManager.setSilentActive(app, true);
        PrefManager.setBeforeAfter(app, "5-10");
        // The boot broadcast goes through the app's registered receivers; idling the looper lets
        // it deliver and schedule.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // 14 future Dhuhr reminders and the refresh, then a start and a finish for 6 times of 19 days.
        assertEquals(15 + 2 * 6 * 19, alarms.getScheduledAlarms().size());
    }

    @Test
    @Config(qualifiers = "tr")
    public void bootSetsAlarmsAgainAndAFiredOneNotifies() throws Exception {
        save(9541, "Kadikoy", false, 0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(PrefManager.ONTIME_MIDDAY, true)
                .putString(PrefManager.RINGTONE_ONTIME_MIDDAY, "content://media/7").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // Sending the earliest alarm's PendingIntent stands for the alarm going off, which here is
        // tomorrow's Dhuhr.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 is the only notification posted, since only one alarm was fired.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Kadikoy için Öğle vakti girdi.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The sound is the ringtone URI stored for the on-time Dhuhr reminder.
        assertEquals("content://media/7", notification.sound.toString());
        // Tapping the notification opens the splash activity.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
