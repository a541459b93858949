/*
 * Opens the reminder settings screen through the drawer with a saved location and drives its
 * preference list by item position. One test picks a sound and checks the rescheduled alarms. It
 * then grants storage permission and waits for the bundled alarm sounds to be copied to external
 * storage. The other test checks that the last entry opens silent mode. The shared setup in open
 * runs before each test and leaves the activity and list in fields.
 */
package com.torlavan.diyanet.namazvakit.reminder;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.activity.MainActivity;
import com.torlavan.diyanet.namazvakit.settings.SilentModeActivity;
import com.torlavan.diyanet.namazvakit.sqlite.SavedScreens;
import com.torlavan.diyanet.namazvakit.util.PermissionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderSettingsFragmentTest {

    private MainActivity activity;
    private ListView list;

    /** Opens the screen as the user does: the drawer's reminder item. */
    @Before
    public void open() {
        SavedScreens.save(RuntimeEnvironment.getApplication(), 9541, "Kadikoy", 0, 20);
        // Runs AsyncTask work inline on the calling thread, so the screen's background loading
        // completes within the idle below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.setupActivity(MainActivity.class);
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_reminder));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The preference screen's entries are rows of the list with Android's list id, so clicks
        // go by position.
        list = (ListView) activity.findViewById(android.R.id.list);
    }

    @Test
    public void earlyImsakWithItsSoundSetsAlarmsAndSoundsAreCopiedOnceAllowed() throws Exception {
        list.performItemClick(null, 3, 0);
        // The second click starts a ringtone picker for a result; the test answers it with a
        // picked content URI.
        list.performItemClick(null, 5, 0);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/5")));
        shadowOf(Looper.getMainLooper()).idle();

        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms();
        // More than one alarm is expected once the reminder is enabled with a sound.
        assertTrue(alarms.size() > 1);
        for (ScheduledAlarm alarm : alarms) {
            AlarmModel model = (AlarmModel) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra("data");
            // A null model is an alarm with no "data" extra; every alarm that has one must carry
            // the picked URI.
            assertTrue(model == null || model.soundURI.equals("content://media/5"));
        }

        // Picking a sound also asks for storage permission under the app's read-write request
        // code.
        assertEquals(PermissionUtil.PERMISSION_READ_WRITE_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivering the permission result after mounting storage and granting the permission
        // starts the copy of the bundled sounds.
        activity.onRequestPermissionsResult(PermissionUtil.PERMISSION_READ_WRITE_STORAGE, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The copies go under the external storage's Notifications folder, in the subfolder named
        // here.
        File dir = new File(Environment.getExternalStorageDirectory(), "Notifications/namaz-vaktiv3_4");
        int sounds = activity.getAssets().list("alarm_ringtones").length;
        // The copy is not finished by idling the looper, so the test polls for up to 50 × 100 ms =
        // 5 s until the folder holds as many files as the asset folder.
        for (int i = 0; i < 50 && (dir.list() == null || dir.list().length < sounds); i++) {
            Thread.sleep(100);
        }
        // One copied file for each asset in "alarm_ringtones".
        assertEquals(sounds, dir.list().length);
    }

    @Test
    public void lastEntryOpensSilentMode() {
        // Position count - 1 is the last entry of the list, whatever the number of entries.
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);

        assertEquals(SilentModeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
