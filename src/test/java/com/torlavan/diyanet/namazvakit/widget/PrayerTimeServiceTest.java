/*
 * Robolectric tests of the ongoing prayer notification. Robolectric only records started services,
 * so each test builds PrayerTimeService from the recorded intent and calls startCommand itself.
 * The first test follows start and stop. The second goes through NotificationAlarmReceiver after
 * all of today's times have passed, then turns the setting off.
 */
package com.torlavan.diyanet.namazvakit.widget;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.sqlite.SavedScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimeServiceTest {

    @Test
    public void startShowsNextPrayerUntilStopped() {
        Application app = RuntimeEnvironment.getApplication();
        SavedScreens.save(app, 9541, "Kadikoy", 0, 3);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        // startService only records the intent here; the next line actually runs the service.
        PrayerTimeService.startService(app);
        Robolectric.buildService(PrayerTimeService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);

        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // The notification is ongoing, so the user can't swipe it away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Kadikoy", shadowOf(notification).getContentTitle().toString());
        // The next alarm targets NotificationAlarmReceiver, so the notification is refreshed by
        // that receiver.
        assertEquals(NotificationAlarmReceiver.class.getName(), shadowOf(shadowOf(am).peekNextScheduledAlarm()
                .operation).getSavedIntent().getComponent().getClassName());

        PrayerTimeService.stopService(app);
        // Stopping removes the notification and cancels the alarms.
        assertEquals(0, shadowOf(nm).size());
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    @Test
    public void receiverShowsTomorrowsFastingAfterIshaWhileSettingIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        // Today's times are all midnight, so the next prayer is tomorrow's fasting at the
        // fixture's 05:00.
        WidgetsTest.saveAfterIsha(app, 3);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        app.sendBroadcast(new Intent(app, NotificationAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(PrayerTimeService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);

        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.fasting) + " 05:00", shadowOf(notification).getContentText().toString());
        // The expected refresh is tomorrow at 05:00:00.000 local time, when that fasting time
        // arrives.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 1);
        at.set(Calendar.HOUR_OF_DAY, 5);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        assertEquals(at.getTimeInMillis(), shadowOf(am).peekNextScheduledAlarm().triggerAtTime);

        // With the setting off, the receiver starts no service and no notification remains.
        PrefManager.setNotifEnabled(app, false);
        app.sendBroadcast(new Intent(app, NotificationAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, shadowOf(nm).size());
    }
}
