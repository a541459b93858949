package com.torlavan.diyanet.namazvakit.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.torlavan.diyanet.namazvakit.helper.DataHelper;
import com.torlavan.diyanet.namazvakit.util.DeviceUtil;
import com.torlavan.diyanet.namazvakit.widget.PrayerTimeService;

/**
 * Fires 10 seconds after the last alarm AlarmService set (request code 90000): downloads new days
 * when online and sets the next alarms.
 */
public class UpdaterAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        final PendingResult pendingResult = goAsync();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    AlarmService alarmService = new AlarmService(context);
                    // Cancelled first: with flags 0 a kept PendingIntent would keep its old extras.
                    alarmService.cancelAll();
                    // updateFirstScreen sets the alarms itself after the download.
                    if (!DeviceUtil.isConnected(context) || !DataHelper.updateFirstScreen(context, null)) {
                        alarmService.setAll();
                    }
                    PrayerTimeService.restartService(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Null when onReceive is called directly rather than through a broadcast.
                if (pendingResult != null) {
                    pendingResult.finish();
                }
            }
        }.execute();
    }
}
