/*
 * Turns an alarm broadcast into a notification built from the AlarmModel in the intent's data
 * extra. The notification opens SplashActivity when tapped and is removed once tapped.
 */
package com.torlavan.diyanet.namazvakit.reminder;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.activity.SplashActivity;

public class AlarmReceiver extends BroadcastReceiver {
    private NotificationCompat.Builder builder;
    private MediaPlayer mediaPlayer;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent pIntent = new Intent(context, SplashActivity.class);
            PendingIntent pIntentAction = PendingIntent.getActivity(context, 0, pIntent, 0);
            AlarmModel model = (AlarmModel) intent.getSerializableExtra("data");
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(model.title)
                    .setContentText(model.message)
                    .setContentIntent(pIntentAction)
                    .setAutoCancel(true);

            // An empty soundURI means vibrate and flash a red light instead, 3000 ms on and 3000
            // ms off. A null soundURI throws and lands in the catch.
            if(model.soundURI.isEmpty()) {
                builder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 }).setLights(Color.RED, 3000, 3000);
            } else {
                builder.setSound(Uri.parse(model.soundURI));
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting with model.id replaces any shown notification that has the same id.
            notificationManager.notify(model.id, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
