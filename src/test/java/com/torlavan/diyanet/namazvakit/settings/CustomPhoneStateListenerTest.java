/*
 * Checks the auto-reply to incoming calls: with messaging on, the phone-state receiver sends the
 * set text once by SMS to a ringing caller. It sends nothing when the same number rings again,
 * even after the phone goes idle.
 */
package com.torlavan.diyanet.namazvakit.settings;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.torlavan.diyanet.namazvakit.helper.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomPhoneStateListenerTest {

    @Test
    public void callInSilentWindowGetsOneReply() {
        Application app = RuntimeEnvironment.getApplication();
        // Turns on messaging, the automatic reply and the reply text; the reply depends on these
        // settings.
        PrefManager.setMessageActive(app, true);
        PrefManager.setAutoMessage(app, true);
        PrefManager.setMessageText(app, "At prayer");
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

        // The phone-state intent is handed to the receiver before the ringing state is set, so the
        // state change is seen.
        new PhoneStateReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");

        // The reply goes to the ringing number with the stored text.
        assertEquals("5551234", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("At prayer", sms.getLastSentTextMessageParams().getText());

        // Clearing the last sent message lets the null check below show that no new message was
        // sent.
        sms.clearLastSentTextMessageParams();
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        // Ringing again from the same number after idle sends no second reply.
        assertNull(sms.getLastSentTextMessageParams());
    }
}
