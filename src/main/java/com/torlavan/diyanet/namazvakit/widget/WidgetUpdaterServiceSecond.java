package com.torlavan.diyanet.namazvakit.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;

import com.torlavan.diyanet.namazvakit.helper.PrefManager;

/**
 * Started every second by the alarm chain of WidgetPrayerCounterSeconds; redraws that widget
 * while it is placed. Its UpdateService sets the alarm for the next second.
 */
public class WidgetUpdaterServiceSecond extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (PrefManager.isWidgetPrayerCounterSecondsActive(this)) {
            WidgetPrayerCounterSeconds widget = new WidgetPrayerCounterSeconds();
            widget.onUpdate(this, AppWidgetManager.getInstance(this), new int[]{0});
        }
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
