/*
 * Checks that the updater alarm receiver, run with no network, still schedules the prayer
 * reminders and its own next run. The helper scheduledReceivers reads the receiver class behind
 * every alarm the shadow alarm manager holds.
 */
package com.torlavan.diyanet.namazvakit.reminder;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.sqlite.SavedScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdaterAlarmReceiverTest {

    /** Component class names of the scheduled alarms. */
    static Set<String> scheduledReceivers(Context context) {
        // A set, so several alarms aimed at one receiver count once.
        Set<String> names = new HashSet<>();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            names.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void offlineUpdateSetsNextAlarms() {
        Application app = RuntimeEnvironment.getApplication();
        SavedScreens.save(app, 9541, "Kadikoy", 0, 3);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(PrefManager.ONTIME_MIDDAY, true).commit();
        // A null active network makes the device look offline, so the receiver works from the
        // saved data.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Makes AsyncTask work run inline, so the receiver's work ends within the idle below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // An explicit intent aimed at the receiver stands for its alarm firing.
        app.sendBroadcast(new Intent(app, UpdaterAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        Set<String> receivers = scheduledReceivers(app);
        assertTrue(receivers.contains(AlarmReceiver.class.getName()));
        // Both the reminder alarms and the updater's next alarm must be scheduled even without a
        // network.
        assertTrue(receivers.contains(UpdaterAlarmReceiver.class.getName()));
    }
}
