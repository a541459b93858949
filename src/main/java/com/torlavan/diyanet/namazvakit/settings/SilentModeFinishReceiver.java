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
                // The ringer mode was saved under the start alarm's id; the finish alarm's id is
                // 1000 higher, so subtracting 1000 finds it. Example: finish id 1005 reads the
                // mode stored for 1005 - 1000 = 1005 - 1000 = 5.
                int mode = PrefManager.getRingerMode(context, model.id-1000);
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
