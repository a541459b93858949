package com.torlavan.diyanet.namazvakit.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.torlavan.diyanet.namazvakit.helper.PrefManager;

public class SilentModeFinishReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if(PrefManager.getSilentActive(context)) {
                // Restores the mode the window's start saved, once: it is cleared, so a later
                // window saves the mode of its own start.
                int mode = PrefManager.getRingerMode(context, 0);
                PrefManager.setRingerMode(context, 0, -1);
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (mode != -1) am.setRingerMode(mode);
            }
       } catch (Exception e) {
            e.printStackTrace();
            Log.e("CALL_STATE", "SilentModeFinishReceiver exception");
        }

        // Blocking and auto-message flags are cleared even when restoring the ringer mode failed,
        // so the silent window always ends.
        PrefManager.setCallBlock(context, false);
        PrefManager.setAutoMessage(context, false);
    }
}
