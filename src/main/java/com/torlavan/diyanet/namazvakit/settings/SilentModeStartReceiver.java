package com.torlavan.diyanet.namazvakit.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.reminder.AlarmModel;

/**
 * Starts a silent window: saves the current ringer mode, silences the phone and raises the
 * call-block and auto-message flags per the user's settings.
 */
public class SilentModeStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            AlarmModel model = (AlarmModel) intent.getSerializableExtra("data");
            if(PrefManager.getSilentActive(context)) {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // The current mode is stored under this alarm's id before silencing, so the finish
                // receiver can restore it.
                PrefManager.setRingerMode(context, model.id, am.getRingerMode());
                am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }

            if(PrefManager.getCallBlockActive(context))
                PrefManager.setCallBlock(context, true);

            if(PrefManager.getMessageActive(context))
                PrefManager.setAutoMessage(context, true);

        } catch (Exception e) {
            e.printStackTrace();
            PrefManager.setCallBlock(context, false);
            PrefManager.setAutoMessage(context, false);
            Log.e("CALL_STATE", "SilentModeStartReceiver exception");
        }
    }
}
