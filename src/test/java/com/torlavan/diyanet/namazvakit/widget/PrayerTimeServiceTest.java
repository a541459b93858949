package com.torlavan.diyanet.namazvakit.widget;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.torlavan.diyanet.namazvakit.sqlite.SavedScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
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

        PrayerTimeService.startService(app);
        Robolectric.buildService(PrayerTimeService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);

        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Kadikoy", shadowOf(notification).getContentTitle().toString());
        assertEquals(NotificationAlarmReceiver.class.getName(), shadowOf(shadowOf(am).peekNextScheduledAlarm()
                .operation).getSavedIntent().getComponent().getClassName());

        PrayerTimeService.stopService(app);
        assertEquals(0, shadowOf(nm).size());
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }
}
