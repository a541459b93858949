/*
 * Robolectric tests of the silent-mode screen. save() fills SilentModeActivity's switches, message
 * and spinners and presses the save menu item, after which the tests inspect the stored
 * preferences and the alarms scheduled by request code. The tests fire alarms by sending their
 * PendingIntents and then check the ringer mode and the call-block and message flags. This shows a
 * start alarm before each prayer and a finish alarm after it, with the finish restoring the
 * earlier ringer mode. A TelecomManager shadow reproduces the permission check a phone applies to
 * ending calls.
 */
package com.torlavan.diyanet.namazvakit.settings;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.helper.DateHelper;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.model.Day;
import com.torlavan.diyanet.namazvakit.reminder.AlarmModel;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;
import com.torlavan.diyanet.namazvakit.sqlite.SavedScreens;
import com.torlavan.diyanet.namazvakit.util.PermissionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SilentModeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The alarm manager shadow is kept for the whole test; scheduled() reads its current alarms on
     * each call.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void setUp() {
        // Three days from today, so silent windows fall on stored prayers.
        SavedScreens.save(app, 9541, "Kadikoy", 0, 3);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Saves the screen with the given switches (call block and message together) and spinner positions. */
    private SilentModeActivity save(boolean pray, boolean block, int before, int after) {
        // Each call sets up a fresh activity, so a second save in the same test replaces what the
        // first one stored and scheduled.
        SilentModeActivity activity = Robolectric.setupActivity(SilentModeActivity.class);
        check(activity, R.id.praySwitch, pray);
        check(activity, R.id.blockSwitch, block);
        check(activity, R.id.messageSwitch, block);
        ((EditText) activity.findViewById(R.id.messageEdt)).setText("At prayer");
        // A checkbox is ticked only for a non-zero spinner position, so position 0 means that side
        // is off.
        check(activity, R.id.beforeCheck, before > 0);
        ((Spinner) activity.findViewById(R.id.beforeSpinner)).setSelection(before);
        check(activity, R.id.afterCheck, after > 0);
        ((Spinner) activity.findViewById(R.id.afterSpinner)).setSelection(after);
        // Pressing the save item stores and schedules; the idle delivers posted work such as the
        // toast.
        shadowOf(activity).clickMenuItem(R.id.item_save);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void check(SilentModeActivity activity, int id, boolean on) {
        ((CompoundButton) activity.findViewById(id)).setChecked(on);
    }

    /** Scheduled silent alarms by request code. */
    private Map<Integer, ScheduledAlarm> scheduled() {
        // Keyed by request code; if two alarms share a code, the later one in the list wins.
        Map<Integer, ScheduledAlarm> byCode = new HashMap<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            byCode.put(shadowOf(alarm.operation).getRequestCode(), alarm);
        }
        return byCode;
    }

    @Test
    public void windowSilencesAroundPrayerAndRestoresRinger() throws Exception {
        // Before position 1 and after position 2 are stored as "5-10", meaning five minutes before
        // and ten minutes after.
        SilentModeActivity activity = save(true, true, 1, 2);
        assertEquals("5-10", PrefManager.getBeforeAfter(app));
        assertTrue(PrefManager.getCallBlockActive(app) && PrefManager.getMessageActive(app));
        assertEquals("At prayer", PrefManager.getMessageText(app));
        assertEquals(app.getString(R.string.toast_alarm_updated), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // The test reads the start alarm at request code 2000 and the matching finish alarm at
        // 3000.
        ScheduledAlarm start = scheduled().get(2000);
        ScheduledAlarm finish = scheduled().get(3000);
        // The prayer time travels in the start alarm's AlarmModel. For a prayer P, start fires at
        // P - 300000 ms and finish at P + 600000 ms.
        long prayer = ((AlarmModel) shadowOf(start.operation).getSavedIntent().getSerializableExtra("data")).triggerAtMillis;
        assertEquals(prayer - 5 * 60000, start.triggerAtTime);
        assertEquals(prayer + 10 * 60000, finish.triggerAtTime);

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starting from vibrate rather than normal shows that finish restores the earlier mode
        // instead of a default.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        start.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertTrue(PrefManager.getCallBlock(app) && PrefManager.getAutoMessage(app));

        finish.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // Finish clears both call block and auto message along with restoring the ringer.
        assertFalse(PrefManager.getCallBlock(app) || PrefManager.getAutoMessage(app));
    }

    @Test
    public void savingInsideAWindowAfterItsPrayerStillRestoresTheRinger() throws Exception {
        // Today's fasting time is set to two minutes ago, so that prayer has passed but its
        // ten-minute after-window is still open.
        Calendar prayer = Calendar.getInstance();
        prayer.add(Calendar.MINUTE, -2);
        String date = new SimpleDateFormat("dd.MM.yyyy").format(prayer.getTime());
        String time = new SimpleDateFormat("HH:mm:ss").format(prayer.getTime());
        DBHelper db = new DBHelper(app);
        ArrayList<Day> days = db.getScreens().get(0).getListDays();
        days.get(0).setChristianEraDateShort(date);
        days.get(0).setFasting(time);
        db.updateDays(9541, days);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // Sets up the state an earlier start alarm leaves behind: silent mode active and the start
        // receiver already run for that prayer with the vibrate ringer.
        PrefManager.setSilentActive(app, true);
        AlarmModel earlier = new AlarmModel(DateHelper.StringToDate(date + " " + time).getTime(), "", "", "");
        earlier.id = 2004; // its start, set by an earlier save, went off before the prayer
        app.sendBroadcast(new Intent(app, SilentModeStartReceiver.class).putExtra("data", earlier));
        shadowOf(Looper.getMainLooper()).idle();

        // Saving again from inside the open window, with five minutes before and ten after.
        save(true, false, 1, 2);
        ScheduledAlarm finish = null;
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            AlarmModel model = (AlarmModel) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra("data");
            if (alarm.triggerAtTime <= System.currentTimeMillis()) alarm.operation.send(); // past: goes off at once
            // The finish alarm for the earlier prayer has the same trigger millis and a request
            // code from 3000 up.
            if (model.triggerAtMillis == earlier.triggerAtMillis && shadowOf(alarm.operation).getRequestCode() >= 3000) finish = alarm;
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The ringer is still silent after the re-save, and the finish for the earlier prayer
        // restores vibrate.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        finish.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void zeroMinutesAreRefusedAndAllOffCancels() {
        save(true, false, 1, 0);
        assertFalse(scheduled().isEmpty());

        // Both minute options off while the prayer switch is on is refused with a toast, and the
        // alarms from the previous save stay scheduled.
        save(true, false, 0, 0);
        assertEquals(app.getString(R.string.toast_freq_choose), ShadowToast.getTextOfLatestToast());
        assertFalse(scheduled().isEmpty());

        save(false, false, 0, 0);
        // With every switch off, saving cancels every silent alarm.
        assertTrue(scheduled().isEmpty());
    }

    /** TelecomManager as a phone has it: ending a call needs ANSWER_PHONE_CALLS. */
    @Implements(TelecomManager.class)
    public static class CallEndingTelecom extends ShadowTelecomManager {
        /**
         * Counts successful endCall calls; it is static, so the test resets it before use.
         */
        static int ended;

        /**
         * Applies only on API 28 and above.
         */
        @Implementation(minSdk = 28)
        @Override
        public boolean endCall() {
            // Without ANSWER_PHONE_CALLS this throws, as a phone does, so the code under test must
            // survive a refused end-call.
            if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS)
                    != PackageManager.PERMISSION_GRANTED) throw new SecurityException("ANSWER_PHONE_CALLS");
            ended++;
            return true;
        }
    }

    @Test
    @Config(shadows = CallEndingTelecom.class)
    public void rejectionAsksForPhonePermissionsThenEndsCallsAndReplies() throws Exception {
        CallEndingTelecom.ended = 0;
        // SEND_SMS and boot are granted up front, while the phone permissions are left out so that
        // saving has to request them.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_BOOT_COMPLETED);
        SilentModeActivity activity = save(false, true, 1, 0);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Saving with call rejection on requests CALL_PHONE, READ_PHONE_STATE and
        // ANSWER_PHONE_CALLS under the silent-mode request code.
        assertEquals(PermissionUtil.PERMISSION_SILENT_MODE, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ANSWER_PHONE_CALLS), Arrays.asList(request.requestedPermissions));

        // Two of the three are granted; ANSWER_PHONE_CALLS stays denied for the first call.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        // Fires the start alarm to open the window.
        scheduled().get(2000).operation.send();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)); // one for each state change
        shadowOf(Looper.getMainLooper()).idle();
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

        // Ending this call throws, so the counter stays 0, yet the reply SMS still goes to the
        // caller.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550001"); // ending it is refused
        assertEquals(0, CallEndingTelecom.ended);
        assertEquals("5550001", sms.getLastSentTextMessageParams().getDestinationAddress());

        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        // Returning to idle first makes the next ringing a fresh state change.
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550002");
        // With the permission now granted, the second call is ended and answered with the stored
        // message.
        assertEquals(1, CallEndingTelecom.ended);
        assertEquals("5550002", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("At prayer", sms.getLastSentTextMessageParams().getText());
    }
}
