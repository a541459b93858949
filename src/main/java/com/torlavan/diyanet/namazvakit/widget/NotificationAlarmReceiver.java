/*
 * A broadcast receiver that, on any broadcast, calls PrayerTimeService.restartService with its
 * context and ignores the intent.
 */
package com.torlavan.diyanet.namazvakit.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationAlarmReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        PrayerTimeService.restartService(context);
    }
}
