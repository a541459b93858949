package com.torlavan.diyanet.namazvakit.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.torlavan.diyanet.namazvakit.helper.PrefManager;

/**
 * Receives phone-state broadcasts and attaches a call-state listener while call blocking or the
 * auto-message feature is switched on.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    /** The listener attached by the last broadcast, detached before the next one is attached. */
    private static CustomPhoneStateListener customPhoneListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (customPhoneListener != null) telephony.listen(customPhoneListener, PhoneStateListener.LISTEN_NONE);
        customPhoneListener = new CustomPhoneStateListener(context);

        // The listener is only registered when at least one of the two features is enabled, so
        // at most one listener handles each call.
        if(PrefManager.getCallBlockActive(context) || PrefManager.getMessageActive(context)) {
            telephony.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            Log.e("CALL_STATE", "PhoneStateReceiver comes");
        }
    }
}
