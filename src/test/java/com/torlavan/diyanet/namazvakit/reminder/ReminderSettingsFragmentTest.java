package com.torlavan.diyanet.namazvakit.reminder;

import android.os.Looper;
import android.preference.SwitchPreference;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.settings.SilentModeActivity;
import com.torlavan.diyanet.namazvakit.sqlite.SavedScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderSettingsFragmentTest {

    private AppCompatActivity activity;
    private ReminderSettingsFragment fragment;

    @Before
    public void open() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        fragment = new ReminderSettingsFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchChangeSetsAlarmsAgain() {
        SavedScreens.save(activity, 9541, "Kadikoy", 0, 3);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        ((SwitchPreference) fragment.findPreference(PrefManager.ONTIME_MIDDAY)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(UpdaterAlarmReceiverTest.scheduledReceivers(activity).contains(AlarmReceiver.class.getName()));
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void lastEntryOpensSilentMode() {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);

        assertEquals(SilentModeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
