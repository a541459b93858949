package com.torlavan.diyanet.namazvakit.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.widget.PrayerTimeService;

/**
 * Broadcast receiver who triggers when phone started
 * Adds all alarms to system
 */
public class BootReceiver extends BroadcastReceiver {

    /**
     * Fires after starting phone, starts necessary services, adds alarm to system
     *
     * @param context current context
     * @param intent intent data
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmService alarmService = new AlarmService(context);
        // Alarms do not survive a reboot, so they are scheduled again here.
        alarmService.setAll();

        PrefManager.setCallBlock(context, false);
        PrefManager.setAutoMessage(context, false);

        PrayerTimeService.restartService(context);

        if (PrefManager.getSilentActive(context) || PrefManager.getCallBlockActive(context) ||
                PrefManager.getMessageActive(context)) {
            // The stored value must look like "before-after", e.g. "5-10". Any other form throws
            // an exception here.
            String[] beforeAfters = PrefManager.getBeforeAfter(context).split("-");
            alarmService.setAllForSilent(Integer.parseInt(beforeAfters[0]),
                    Integer.parseInt(beforeAfters[1]));
        }
    }
}
