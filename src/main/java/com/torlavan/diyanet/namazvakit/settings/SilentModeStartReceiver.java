package com.torlavan.diyanet.namazvakit.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.torlavan.diyanet.namazvakit.helper.PrefManager;

/**
 * Starts a silent window: saves the current ringer mode, silences the phone and raises the
 * call-block and auto-message flags per the user's settings.
 */
public class SilentModeStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            if(PrefManager.getSilentActive(context)) {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // The mode before silencing is kept under one key until the finish receiver
                // restores it; alarm ids change when alarms are rebuilt, and a start sent again
                // inside a running window must not replace the saved mode with silent.
                if (PrefManager.getRingerMode(context, 0) == -1)
                    PrefManager.setRingerMode(context, 0, am.getRingerMode());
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
