/*
 * Tests the location editing screen with two saved locations, 9541 named Kadikoy and 9206 named
 * Cankaya, hosted in a themed AppCompatActivity. Setup only builds the activity, and open() then
 * sets it up and adds EditLocationFragment, so a test can change saved data before the screen
 * loads. Rows are checked and removed through the options menu, or reordered with a long press and
 * touch events. The tests then read DBHelper, the scheduled alarms, started services and the Drive
 * file.
 */
package com.torlavan.diyanet.namazvakit.editlocation;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.reminder.AlarmModel;
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;
import com.torlavan.diyanet.namazvakit.sqlite.SavedScreens;
import com.torlavan.diyanet.namazvakit.view.dragsort.DragSortListView;
import com.torlavan.diyanet.namazvakit.widget.PrayerTimeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditLocationFragmentTest {

    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;
    private EditLocationFragment fragment;
    private DragSortListView list;

    @Before
    public void save() {
        // The activity is built but not set up here, so the theme is applied before open() creates
        // the window.
        controller = Robolectric.buildActivity(AppCompatActivity.class);
        activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        SavedScreens.save(activity, 9541, "Kadikoy", 1, 3);
        SavedScreens.save(activity, 9206, "Cankaya", 2, 3);
        // Isha notification is turned on so that after a delete or move there is a prayer alarm
        // for assertAlarmsFollow to read.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(PrefManager.ONTIME_ISHA, true).commit();
        // AsyncTask work runs inline, so saves and reschedules finish within the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void open() {
        controller.setup();
        fragment = new EditLocationFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Idling lets the list load its rows before getChildAt is used on them.
        shadowOf(Looper.getMainLooper()).idle();
        list = (DragSortListView) fragment.getView().findViewById(R.id.locationedit_listview_location);
    }

    private void delete(int... rows) {
        // Checks each given row by clicking its check box, then removes every checked row through
        // the options menu.
        for (int row : rows) list.getChildAt(row).findViewById(R.id.locationCheck).performClick();
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.item_remove));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The location named by the scheduled prayer alarm. */
    private void assertAlarmsFollow(String county) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Turns the first scheduled alarm's PendingIntent back into its Intent; the AlarmModel in
        // its data extra names the location in its message.
        Intent intent = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        assertTrue(((AlarmModel) intent.getSerializableExtra("data")).message.contains(county));
    }

    @Test
    public void gpsPageIsShownApartFromTheList() {
        Screen gps = SavedScreens.save(activity, 9000, "Besiktas", 0, 3);
        gps.setFromGps(true);
        // updateScreenOrders stores the GPS flag, so the list then shows only the two other
        // locations while the GPS one goes to gpsText.
        new DBHelper(activity).updateScreenOrders(new ArrayList<>(Arrays.asList(gps)));
        open();

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("City - Besiktas", ((TextView) fragment.getView().findViewById(R.id.gpsText)).getText());
    }

    @Test
    public void automaticLocationSwitchIsSavedOnCloseAndRefreshes() {
        PrefManager.setWidgetPrayerCounterSecondsActive(activity, true);
        open();
        // Clicking the switch turns automatic location off. The stored setting and the started
        // services are checked only after the fragment is removed.
        fragment.getView().findViewById(R.id.gpsSwitch).performClick();
        assertEquals(activity.getString(R.string.location_closed),
                ((TextView) fragment.getView().findViewById(R.id.gpsText)).getText());
        activity.getFragmentManager().beginTransaction().remove(fragment).commitNow();

        assertFalse(PrefManager.getLocationFinding(activity));
        ArrayList<String> started = new ArrayList<>();
        // Drains every service started on the application and collects the class names.
        for (Intent i; (i = shadowOf(activity.getApplication()).getNextStartedService()) != null; )
            started.add(i.getComponent().getClassName());
        assertTrue(started.contains(PrayerTimeService.class.getName()));
        assertTrue(started.toString().contains("WidgetPrayerCounterSeconds"));
    }

    @Test
    public void draggingFirstRowBelowSecondStoresOrderAndReschedules() {
        open();
        View second = list.getChildAt(1);
        // A long press on row 0 starts the drag; moving and releasing one pixel below the second
        // row's top drops it there, so 9206 becomes first.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, second.getTop() + 1, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, second.getTop() + 1, 0));
        // Idling lets the new order reach the database and the alarms be rescheduled for the new
        // first location.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(9206, new DBHelper(activity).getScreens().get(0).getObjId());
        assertAlarmsFollow("Cankaya");
    }

    @Test
    public void checkedRowIsDeletedWithItsDaysAndDriveFileRewritten() throws Exception {
        File file = new File(activity.getFilesDir(), "drive_appfolder/NamazVaktiDeneme1.txt");
        file.getParentFile().mkdirs();
        // The Drive file holds both ids, so the delete must rewrite it without 9541.
        Files.write(file.toPath(), "9541;9206".getBytes());
        PrefManager.setDriveAutomatic(activity, true);
        open();
        delete(0);

        DBHelper db = new DBHelper(activity);
        assertEquals(1, db.getScreens().size());
        // The deleted location's days are removed along with it, so getListDays(9541) is empty.
        assertEquals(0, db.getListDays(9541).size());
        assertEquals(1, list.getAdapter().getCount());
        assertAlarmsFollow("Cankaya");
        assertEquals("9206", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void deletingEveryRowIsRefused() {
        open();
        // Checking both rows would leave no location at all, so a toast warns and both stay saved.
        delete(0, 1);

        assertEquals(activity.getString(R.string.toast_location_limit_warn), ShadowToast.getTextOfLatestToast());
        assertEquals(2, new DBHelper(activity).getScreens().size());
    }
}
