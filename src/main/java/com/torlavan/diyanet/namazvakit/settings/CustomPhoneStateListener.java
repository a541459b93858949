package com.torlavan.diyanet.namazvakit.settings;

import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.torlavan.diyanet.namazvakit.helper.PrefManager;

/**
 * Handles an incoming call during a silent window: ends it while call blocking is on, and sends
 * the stored reply text by SMS while the auto message is on.
 */
public class CustomPhoneStateListener extends PhoneStateListener {

    /**
     * A new listener replaces the last one on every phone-state broadcast and is told the current
     * state, so one call may be seen twice; the same number gets one reply within this time.
     */
    private static final long MESSAGE_INTERVAL = 30 * 60 * 1000;

    private Context context;

    public CustomPhoneStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (state != TelephonyManager.CALL_STATE_RINGING) {
            return;
        }
        try {
            // Ending a call needs TelecomManager.endCall, which exists from API 28, and
            // ANSWER_PHONE_CALLS; a refusal must not keep the reply below from being sent.
            if (PrefManager.getCallBlock(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
            }
        } catch (SecurityException e) {
            Log.e("CALL_STATE", "ending the call was refused", e);
        }
        try {
            if (PrefManager.getAutoMessage(context) && !TextUtils.isEmpty(incomingNumber)) {
                // Stored as "number-time"; the time follows the last '-'.
                String last = PrefManager.getLastMessageTime(context);
                int dash = last.lastIndexOf('-');
                long now = System.currentTimeMillis();
                if (!incomingNumber.equals(last.substring(0, dash))
                        || now - Long.parseLong(last.substring(dash + 1)) > MESSAGE_INTERVAL) {
                    PrefManager.setLastMessageTime(context, incomingNumber, now);
                    SmsManager.getDefault().sendTextMessage(incomingNumber, null,
                            PrefManager.getMessageText(context), null, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CALL_STATE", "CustomPhoneStateListener exception");
        }
    }
}
