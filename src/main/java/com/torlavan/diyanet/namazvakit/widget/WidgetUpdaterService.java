/*
 * Sends one refresh to every home-screen widget type that PrefManager marks as active, by creating
 * a fresh provider instance and calling its onUpdate with the placeholder id array {0}.
 * refreshWidgets does this on demand from any context, as UpdateTask does after new data arrives.
 * onStartCommand does it each time the service is started, as by the one-minute alarm that
 * WidgetPrayerSmall sets. No state is kept between calls: each start reads the flags again, and
 * the service stops itself when done.
 */
package com.torlavan.diyanet.namazvakit.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.torlavan.diyanet.namazvakit.helper.PrefManager;

public class WidgetUpdaterService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Checks eight flags, each on its own, so several widget types can refresh in one call. A type
     * whose flag is false is skipped even if its widget is on the screen. For WidgetPrayerSmall,
     * onUpdate ignores the ids and starts its UpdateService.
     */
    public static void refreshWidgets(Context context){
        if(PrefManager.isWidgetPrayerCounterSecondsActive(context)) {
            WidgetPrayerCounterSeconds widget = new WidgetPrayerCounterSeconds();
            // The id array {0} is a placeholder, and each call fetches the AppWidgetManager again
            // with getInstance.
            widget.onUpdate(context, AppWidgetManager.getInstance(context), new int[]{0});
        }
        if(PrefManager.isWidgetPrayerNoCounterActive(context)) {
            WidgetPrayerNoCounter widget = new WidgetPrayerNoCounter();
            widget.onUpdate(context, AppWidgetManager.getInstance(context), new int[]{0});
        }
        if(PrefManager.isWidgetPrayerCounterActive(context)) {
            WidgetPrayerCounter widget = new WidgetPrayerCounter();
            widget.onUpdate(context, AppWidgetManager.getInstance(context), new int[]{0});
        }
        if(PrefManager.isWidgetPrayerSmallActive(context)) {
            WidgetPrayerSmall widget = new WidgetPrayerSmall();
            widget.onUpdate(context, AppWidgetManager.getInstance(context), new int[]{0});
        }
        if(PrefManager.isWidgetPrayerMediumActive(context)) {
            WidgetPrayerMedium widget = new WidgetPrayerMedium();
            widget.onUpdate(context, AppWidgetManager.getInstance(context), new int[]{0});
        }


        if(PrefManager.isWidgetOnePrayActive(context)) {
            WidgetOnePray widget = new WidgetOnePray();
            widget.onUpdate(context, AppWidgetManager.getInstance(context), new int[]{0});
        }


        if(PrefManager.isWidgetOneHadithActive(context)) {
            WidgetOneHadith widget = new WidgetOneHadith();
            widget.onUpdate(context, AppWidgetManager.getInstance(context), new int[]{0});
        }


        if(PrefManager.isWidgetOneVerseActive(context)) {
            WidgetOneVerse widget = new WidgetOneVerse();
            widget.onUpdate(context, AppWidgetManager.getInstance(context), new int[]{0});
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Covers the same widget types as refreshWidgets except the counter-seconds one, in a
        // slightly different order, all on the main thread.
        if(PrefManager.isWidgetPrayerCounterActive(this)) {
            WidgetPrayerCounter widget = new WidgetPrayerCounter();
            widget.onUpdate(this, AppWidgetManager.getInstance(this), new int[]{0});
        }
        if(PrefManager.isWidgetPrayerNoCounterActive(this)) {
            WidgetPrayerNoCounter widget = new WidgetPrayerNoCounter();
            widget.onUpdate(this, AppWidgetManager.getInstance(this), new int[]{0});
        }
        if(PrefManager.isWidgetPrayerSmallActive(this)) {
            WidgetPrayerSmall widget = new WidgetPrayerSmall();
            widget.onUpdate(this, AppWidgetManager.getInstance(this), new int[]{0});
        }
        if(PrefManager.isWidgetPrayerMediumActive(this)) {
            WidgetPrayerMedium widget = new WidgetPrayerMedium();
            widget.onUpdate(this, AppWidgetManager.getInstance(this), new int[]{0});
        }


        if(PrefManager.isWidgetOnePrayActive(this)) {
            WidgetOnePray widget = new WidgetOnePray();
            widget.onUpdate(this, AppWidgetManager.getInstance(this), new int[]{0});
        }


        if(PrefManager.isWidgetOneHadithActive(this)) {
            WidgetOneHadith widget = new WidgetOneHadith();
            widget.onUpdate(this, AppWidgetManager.getInstance(this), new int[]{0});
        }


        if(PrefManager.isWidgetOneVerseActive(this)) {
            WidgetOneVerse widget = new WidgetOneVerse();
            widget.onUpdate(this, AppWidgetManager.getInstance(this), new int[]{0});
        }

        // One pass per start; the alarm starts the service again on its next tick, so nothing
        // carries over between runs.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
