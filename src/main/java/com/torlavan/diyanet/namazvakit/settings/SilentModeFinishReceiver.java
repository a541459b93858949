package com.torlavan.diyanet.namazvakit.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.reminder.AlarmModel;

public class SilentModeFinishReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            AlarmModel model = (AlarmModel) intent.getSerializableExtra("data");
            if(PrefManager.getSilentActive(context)) {
                // The finish intent carries the start alarm's model, so its id is the one the
                // ringer mode was saved under.
                int mode = PrefManager.getRingerMode(context, model.id);
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                am.setRingerMode(mode);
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
