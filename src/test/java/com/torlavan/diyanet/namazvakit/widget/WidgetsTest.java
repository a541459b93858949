/*
 * Robolectric tests of the home-screen widgets. Each test places widgets through the
 * AppWidgetManager shadow, runs the update services they start and reads the views rendered for
 * each widget id. Setup routes provider-wide updates to the placed widgets and runs AsyncTasks
 * inline. fireAlarms sends every scheduled alarm and runs the services that follow, so a test can
 * walk through a refresh cycle. Stopping the stub server covers the download error path.
 */
package com.torlavan.diyanet.namazvakit.widget;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.model.Day;
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;
import com.torlavan.diyanet.namazvakit.sqlite.SavedScreens;
import com.torlavan.diyanet.namazvakit.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    /** Saves a screen whose times of today have all passed; later days keep the fixture's times (fasting 05:00). */
    static void saveAfterIsha(Context context, int dayCount) {
        // The returned Screen is reused so its first day can be changed and written back.
        Screen screen = SavedScreens.save(context, 9541, "Kadikoy", 0, dayCount);
        Day today = screen.getListDays().get(0);
        today.setFasting("00:00:00");
        today.setSun("00:00:00");
        today.setMidday("00:00:00");
        today.setMidafternoon("00:00:00");
        today.setNight("00:00:00");
        today.setIsha("00:00:00");
        // Writes the changed days back under the same object id the fixture used.
        new DBHelper(context).updateDays(9541, screen.getListDays());
    }

    @Before
    public void routeProviderUpdates() throws Exception {
        // Robolectric drops updateAppWidget(ComponentName, views): hand them to the widgets placed here.
        Class<?> service = Class.forName("com.android.internal.appwidget.IAppWidgetService");
        // Every call to the proxy, whatever the method, treats args[0] as a ComponentName and
        // args[1] as RemoteViews, so only that call shape is expected here.
        ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(service.getClassLoader(),
                new Class<?>[]{service}, (proxy, method, args) -> {
                    // Forwards the views to every widget id placed for that provider, which the
                    // shadow then renders.
                    manager.updateAppWidget(manager.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]);
                    return null;
                }));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs the services started so far (and those they start); returns their class names. */
    @SuppressWarnings("unchecked")
    private List<String> runStartedServices() throws Exception {
        List<String> names = new ArrayList<>();
        // Loops until nothing is left, so services started while earlier ones run are also run and
        // recorded.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(intent.getComponent().getClassName());
            // The service class is loaded from the intent's component name and run with startId 1.
            Robolectric.buildService((Class<? extends Service>) Class.forName(names.get(names.size() - 1)), intent)
                    .create().startCommand(0, 1);
        }
        return names;
    }

    private List<String> fireAlarms() throws Exception {
        // Sends every scheduled alarm regardless of its trigger time.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            alarm.operation.send();
        }
        return runStartedServices();
    }

    /** Places a widget; Robolectric sends APPWIDGET_ENABLED only to the first kind placed in a test. */
    private int place(Class<?> kind, int layout) throws Exception {
        AppWidgetProvider provider = (AppWidgetProvider) kind.newInstance();
        // Calling onEnabled directly gives every kind its enable-time setup.
        provider.onEnabled(app);
        // Returns the new widget id, rendered with the given layout.
        return shadowOf(manager).createWidget(provider.getClass(), layout);
    }

    private View view(int widgetId, int viewId) {
        return shadowOf(manager).getViewFor(widgetId).findViewById(viewId);
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) view(widgetId, viewId)).getText().toString();
    }

    @Test
    public void prayerWidgetsShowTomorrowsFastingAfterIshaAndKeepUpdatingAlone() throws Exception {
        saveAfterIsha(app, 5);
        Class<?>[] kinds = {WidgetPrayerCounter.class, WidgetPrayerCounterSeconds.class, WidgetPrayerNoCounter.class,
                WidgetPrayerSmall.class, WidgetPrayerMedium.class};
        int[] layouts = {R.layout.widget_prayer_counter, R.layout.widget_prayer_counter_seconds,
                R.layout.widget_prayer_no_counter, R.layout.widget_prayer_small, R.layout.widget_prayer_medium};
        // For each kind, the view that shows the next prayer time.
        int[] timeViews = {R.id.imsak, R.id.imsak, R.id.time, R.id.time, R.id.imsakMedium};
        int[] ids = new int[kinds.length];
        for (int i = 0; i < kinds.length; i++) {
            ids[i] = place(kinds[i], layouts[i]);
        }
        runStartedServices();
        for (int i = 0; i < kinds.length; i++) {
            // The kind's name is the assertion message, so a failure names the widget.
            assertEquals(kinds[i].getSimpleName(), "05:00", text(ids[i], timeViews[i]));
        }

        // After the counter kind is disabled, firing alarms still refreshes the small widget but
        // no longer starts the counter's update service.
        new WidgetPrayerCounter().onDisabled(app);
        List<String> refreshed = fireAlarms();
        assertTrue(refreshed.contains(WidgetPrayerSmall.UpdateService.class.getName()));
        assertFalse(refreshed.contains(WidgetPrayerCounter.UpdateService.class.getName()));
    }

    @Test
    public void dayWidgetsShowTheirTextAndShareIt() throws Exception {
        SavedScreens.save(app, 9541, "Kadikoy", 0, 5);
        Class<?>[] kinds = {WidgetOnePray.class, WidgetOneVerse.class, WidgetOneHadith.class};
        int[] titles = {R.string.an_invocation, R.string.an_verses, R.string.an_hadith};
        int[] ids = new int[kinds.length];
        for (int i = 0; i < kinds.length; i++) {
            ids[i] = place(kinds[i], R.layout.widget_one_blabla);
        }
        runStartedServices();
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(app.getString(titles[i]), text(ids[i], R.id.titleTxt));
            assertNotEquals(app.getString(R.string.error), text(ids[i], R.id.contentTxt));
            view(ids[i], R.id.shareImg).performClick();
            // The share click starts a chooser, and the share intent itself sits in its
            // EXTRA_INTENT.
            Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(app.getString(titles[i])));
            ((AppWidgetProvider) kinds[i].newInstance()).onDisabled(app);
        }
        // Once all three kinds are disabled, no alarms remain.
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void runningOutDaysDownloadNewDaysOrShowTheError() throws Exception {
        // The server is stopped and only two days are saved, so placing widgets triggers a
        // download that fails.
        StubServer.shared().stop();
        SavedScreens.save(app, 9541, "Kadikoy", 0, 2);
        int counter = place(WidgetPrayerCounter.class, R.layout.widget_prayer_counter);
        int verse = place(WidgetOneVerse.class, R.layout.widget_one_blabla);
        int medium = place(WidgetPrayerMedium.class, R.layout.widget_prayer_medium);
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.toast_error_when_process), text(counter, R.id.errorTxt));
        assertEquals(app.getString(R.string.toast_error_when_process), text(verse, R.id.errorTxt));
        assertEquals(View.VISIBLE, view(medium, R.id.wholeLayout).getVisibility()); // the stored times still show

        // With the server back, fired alarms retry. The verse widget recovers after an idle, while
        // the counter needs the services started by that retry to run.
        StubServer.shared();
        fireAlarms();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(verse, R.id.wholeLayout).getVisibility());
        runStartedServices();
        assertEquals(View.VISIBLE, view(counter, R.id.wholeLayout).getVisibility());
    }
}
