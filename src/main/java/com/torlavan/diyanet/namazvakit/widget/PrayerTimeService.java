package com.torlavan.diyanet.namazvakit.widget;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.activity.SplashActivity;
import com.torlavan.diyanet.namazvakit.helper.DateHelper;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.model.Day;
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;

import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps an ongoing status-bar notification with the next prayer of the first stored screen while
 * the "notification bar" setting is on. Each start posts the notification, sets an alarm to
 * NotificationAlarmReceiver at that prayer time, which restarts the service, and stops itself.
 */
public class PrayerTimeService extends Service {

    /**
     * Prayer alarms use ids from 1000 up and 90000, so this id never replaces one of them.
     */
    private static final int NOTIFICATION_ID = 100;

    private static final int[] NAMES = {R.string.fasting, R.string.sun, R.string.midday,
            R.string.midafternoon, R.string.night, R.string.isha};

    /**
     * Does nothing while the setting is off, so boot and data refreshes do not bring the
     * notification back.
     */
    public static void startService(Context context) {
        if (PrefManager.getNotifEnabled(context)) {
            context.startService(new Intent(context, PrayerTimeService.class));
        }
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, PrayerTimeService.class));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(getAlarmIntent(context));
    }

    /**
     * Rebuilds the notification from the database, e.g. after new days or a language change.
     */
    public static void restartService(Context context) {
        stopService(context);
        startService(context);
    }

    private static PendingIntent getAlarmIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, NotificationAlarmReceiver.class), 0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showNextPrayer(this);
        // The notification stays after the service stops; the alarm starts the next pass.
        stopSelf();
        return START_NOT_STICKY;
    }

    private static void showNextPrayer(Context context) {
        ArrayList<Screen> screens = new DBHelper(context).getScreens();
        if (screens == null || screens.size() == 0) {
            return;
        }
        // The same screen and the same "next prayer" rule as the widgets.
        Screen screen = screens.get(0);
        ArrayList<Day> days = screen.getListDays();
        int index = DateHelper.findItemPosition(days, new Date(System.currentTimeMillis()));
        if (index >= days.size()) {
            return;
        }
        int vakit = WidgetPrayerSmall.UpdateService.GetVakit(days.get(index).getTimes());
        // After isha the next prayer is the next day's fasting time.
        if (vakit == -1) {
            vakit = 0;
            if (++index >= days.size()) {
                return;
            }
        }
        Day day = days.get(index);
        String time = day.getTimes().get(vakit);
        Date at = DateHelper.StringToDate(day.getChristianEraDateShort() + " " + time);

        PendingIntent splash = PendingIntent.getActivity(context, 0, new Intent(context, SplashActivity.class), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(screen.getCountyInfo().getCountyName())
                .setContentText(context.getString(NAMES[vakit]) + " " + DateHelper.formatTime(time))
                .setContentIntent(splash)
                .setOngoing(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());

        if (at != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                    .set(AlarmManager.RTC_WAKEUP, at.getTime(), getAlarmIntent(context));
        }
    }
}
