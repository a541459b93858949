package com.torlavan.diyanet.namazvakit.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.torlavan.diyanet.namazvakit.helper.PrefManager;

/**
 * Called every minute by the alarm set in WidgetPrayerSmall.onEnabled; redraws each widget type
 * whose active flag is set in PrefManager.
 */
public class WidgetUpdaterService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Same checks as onStartCommand but callable without starting the service, e.g. after a data
     * download finishes.
     */
    public static void refreshWidgets(Context context){
        if(PrefManager.isWidgetPrayerCounterSecondsActive(context)) {
            WidgetPrayerCounterSeconds cw = new WidgetPrayerCounterSeconds();
            // The id array is only a placeholder; it is passed in because onUpdate requires one.
            cw.onUpdate(context, AppWidgetManager.getInstance(context), new int[]{0});
        }
        if(PrefManager.isWidgetPrayerNoCounterActive(context)) {
            WidgetPrayerNoCounter cw = new WidgetPrayerNoCounter();
            cw.onUpdate(context, AppWidgetManager.getInstance(context), new int[]{0});
        }
        if(PrefManager.isWidgetPrayerCounterActive(context)) {
            WidgetPrayerCounter cw = new WidgetPrayerCounter();
            cw.onUpdate(context, AppWidgetManager.getInstance(context), new int[]{0});
        }
        if(PrefManager.isWidgetPrayerSmallActive(context)) {
            WidgetPrayerSmall cw1 = new WidgetPrayerSmall();
            cw1.onUpdate(context, AppWidgetManager.getInstance(context), new int[]{0});
        }
        if(PrefManager.isWidgetPrayerMediumActive(context)) {
            WidgetPrayerMedium cw2 = new WidgetPrayerMedium();
            cw2.onUpdate(context, AppWidgetManager.getInstance(context), new int[]{0});
        }


        if(PrefManager.isWidgetOnePrayActive(context)) {
            WidgetOnePray cw3 = new WidgetOnePray();
            cw3.onUpdate(context, AppWidgetManager.getInstance(context), new int[]{0});
        }


        if(PrefManager.isWidgetOneHadithActive(context)) {
            WidgetOneHadith cw4 = new WidgetOneHadith();
            cw4.onUpdate(context, AppWidgetManager.getInstance(context), new int[]{0});
        }


        if(PrefManager.isWidgetOneVerseActive(context)) {
            WidgetOneVerse cw5 = new WidgetOneVerse();
            cw5.onUpdate(context, AppWidgetManager.getInstance(context), new int[]{0});
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(PrefManager.isWidgetPrayerCounterActive(this)) {
            WidgetPrayerCounter cw = new WidgetPrayerCounter();
            cw.onUpdate(this, AppWidgetManager.getInstance(this), new int[]{0});
        }
        if(PrefManager.isWidgetPrayerNoCounterActive(this)) {
            WidgetPrayerNoCounter cw = new WidgetPrayerNoCounter();
            cw.onUpdate(this, AppWidgetManager.getInstance(this), new int[]{0});
        }
        if(PrefManager.isWidgetPrayerSmallActive(this)) {
            WidgetPrayerSmall cw1 = new WidgetPrayerSmall();
            cw1.onUpdate(this, AppWidgetManager.getInstance(this), new int[]{0});
        }
        if(PrefManager.isWidgetPrayerMediumActive(this)) {
            WidgetPrayerMedium cw2 = new WidgetPrayerMedium();
            cw2.onUpdate(this, AppWidgetManager.getInstance(this), new int[]{0});
        }


        if(PrefManager.isWidgetOnePrayActive(this)) {
            WidgetOnePray cw3 = new WidgetOnePray();
            cw3.onUpdate(this, AppWidgetManager.getInstance(this), new int[]{0});
        }


        if(PrefManager.isWidgetOneHadithActive(this)) {
            WidgetOneHadith cw4 = new WidgetOneHadith();
            cw4.onUpdate(this, AppWidgetManager.getInstance(this), new int[]{0});
        }


        if(PrefManager.isWidgetOneVerseActive(this)) {
            WidgetOneVerse cw5 = new WidgetOneVerse();
            cw5.onUpdate(this, AppWidgetManager.getInstance(this), new int[]{0});
        }

        // All the work above is synchronous, so the service can stop as soon as it returns.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
