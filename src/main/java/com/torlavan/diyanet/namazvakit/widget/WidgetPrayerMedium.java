/*
 * Shows a home-screen widget with six daily times for the first saved screen and marks the next
 * one still to come in green. Enabling the widget sets a one-minute repeating alarm that starts
 * WidgetUpdaterService, and disabling it cancels that alarm; both also record the state through
 * PrefManager. Each onUpdate starts UpdateService, which reads the screens from the database,
 * builds one RemoteViews and pushes it to every instance of this provider. When the stored days
 * run out within about two days, an UpdateTask downloads new data; the static isUpdating flag,
 * shared with the task, keeps a second download from starting while one is running.
 */
package com.torlavan.diyanet.namazvakit.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.View;
import android.widget.RemoteViews;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.activity.SplashActivity;
import com.torlavan.diyanet.namazvakit.helper.DataHelper;
import com.torlavan.diyanet.namazvakit.helper.DateHelper;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.model.Day;
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;
import com.torlavan.diyanet.namazvakit.util.DeviceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WidgetPrayerMedium extends AppWidgetProvider {

    /**
     * Set to true just before an UpdateTask starts and reset in its onPostExecute whatever the
     * result, so a failed download can be retried on a later build.
     */
    public static boolean isUpdating = false;

    @Override
    public void onEnabled(Context context) {

        super.onEnabled(context);

        //  Start updater
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, WidgetUpdaterService.class);
        // Request code 4 and flags 0 identify this alarm; onDisabled rebuilds the same
        // PendingIntent to cancel it.
        PendingIntent pintent = PendingIntent.getService(context, 4, intent, 0);
        // A trigger time of 0 is already past, so the first alarm fires at once; it then repeats
        // every 60000 ms (one minute) and wakes the device, since the type is RTC_WAKEUP.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, 0, 60000, pintent);

        PrefManager.setWidgetPrayerMediumActive(context, true);
    }

    @Override
    public void onDisabled(Context context) {

        //  Stop updater
        Intent intent = new Intent(context, WidgetUpdaterService.class);
        // This PendingIntent must match the one built in onEnabled, with the same target service
        // and request code 4, or cancel will not find the alarm.
        PendingIntent pintent = PendingIntent.getService(context, 4, intent, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pintent);

        // The flag is cleared before super.onDisabled, matching the order in onEnabled where it is
        // set after the alarm.
        PrefManager.setWidgetPrayerMediumActive(context, false);

        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The appWidgetIds are ignored; UpdateService updates every instance through the
        // provider's ComponentName.
        context.startService(new Intent(context.getApplicationContext(), UpdateService.class));
    }

    /**
     * Builds and pushes the widget once per start command, then stops itself, so each start does
     * one database read and one view update.
     */
    public static class UpdateService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WAKE LOCK");
            RemoteViews updateViews = buildUpdate(UpdateService.this);
            ComponentName thisWidget = new ComponentName(UpdateService.this, WidgetPrayerMedium.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(UpdateService.this);
            // The wake lock is held only around updateAppWidget; the database read in buildUpdate
            // has already run before it is acquired.
            wl.acquire();
            manager.updateAppWidget(thisWidget, updateViews);

            wl.release();
            UpdateService.this.stopSelf();

            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * Both fields are replaced on every buildUpdate call and hold no state between starts.
         */
        ArrayList<Screen> screens;
        DBHelper dbHelper;

        /**
         * Builds the whole widget view. With no saved screens, or no stored times for today, it
         * shows the error layout, and tapping it opens the splash activity.
         */
        public RemoteViews buildUpdate(Context context) {
            RemoteViews rmViews = new RemoteViews(context.getPackageName(), R.layout.widget_prayer_medium);

            rmViews.setTextViewText(R.id.title1, getString(R.string.fasting));
            rmViews.setTextViewText(R.id.title2, getString(R.string.sun));
            rmViews.setTextViewText(R.id.title3, getString(R.string.midday));
            rmViews.setTextViewText(R.id.title4, getString(R.string.midafternoon));
            rmViews.setTextViewText(R.id.title5, getString(R.string.night));
            rmViews.setTextViewText(R.id.title6, getString(R.string.isha));

            dbHelper = new DBHelper(context);
            screens = dbHelper.getScreens();

            Intent intent = new Intent(context, SplashActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT, so this and the PendingIntent in
            // updateViews share one entry, updated rather than duplicated.
            PendingIntent splash = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (screens != null && screens.size() != 0) {

                boolean willUpdate = false;
                // Only the first saved screen is ever shown or refreshed.
                Screen currentScreen = screens.get(0);

                if(currentScreen.getListDays() != null && currentScreen.getListDays().size() != 0){
                    // The last stored day is taken as the end of the data, so the list is expected
                    // to be in date order.
                    String date = currentScreen.getListDays().get(currentScreen.getListDays().size() - 1).getChristianEraDateShort();
                    Date oldDate = DateHelper.StringToDate(date + " 00:00:01");
                    long millis = oldDate.getTime();
                    long diff = millis - System.currentTimeMillis();
                    // Integer division truncates toward zero. Example: last stored day three days
                    // ahead at 00:00:01, now 19:00 today, diff is about 2.2 days, giving 2, so a
                    // refresh is due; four days ahead gives about 3.2, so it is not.
                    int diffDay = (int) (diff / (24 * 60 * 60 * 1000));
                    // Days already past give a negative diff, which also counts as due.
                    if (diffDay <= 2) {
                        willUpdate = true;
                    }
                }else{
                    willUpdate = true;
                }

                // While a refresh is pending the stored times still show, or the error layout when
                // today is not stored; the widget is redrawn through refreshWidgets once the
                // download succeeds.
                if (willUpdate) {
                    updateViews(context, rmViews, currentScreen);
                    // Without a connection no download starts; the stored times stay until a later
                    // build finds a connection.
                    if (DeviceUtil.isConnected(this)) {
                        // Checked and set on the main thread, so only one UpdateTask runs at a
                        // time.
                        if (!isUpdating) {
                            isUpdating = true;
                            new UpdateTask(context, currentScreen, rmViews).execute();
                        }
                    }
                    rmViews.setOnClickPendingIntent(R.id.errorLayout, splash);
                } else {
                    updateViews(context, rmViews, currentScreen);
                }
            } else {
                // INVISIBLE keeps the hidden times layout's space, so the error layout shows over
                // the same area.
                rmViews.setViewVisibility(R.id.errorLayout, View.VISIBLE);
                rmViews.setViewVisibility(R.id.wholeLayout, View.INVISIBLE);
                rmViews.setOnClickPendingIntent(R.id.errorLayout, splash);
            }
            return rmViews;
        }

        /**
         * Fills the times for today's entry and highlights the next time. If today is not stored,
         * it shows the error layout and returns before any text or click handler is set.
         */
        public static void updateViews(Context context, RemoteViews rmViews, Screen screen) {

            int index = DateHelper.findItemPosition(screen.getListDays(), new Date(System.currentTimeMillis()));
            Day day;
            // findItemPosition's result is only checked against the list size, so an index at or
            // past the end means no usable day.
            if (index < screen.getListDays().size()) {
                day = screen.getListDays().get(index);
            } else {
                rmViews.setViewVisibility(R.id.errorLayout, View.VISIBLE);
                rmViews.setViewVisibility(R.id.wholeLayout, View.INVISIBLE);
                return;
            }
            // GONE here, unlike INVISIBLE in the error case, so the error layout takes no space
            // while the times show.
            rmViews.setViewVisibility(R.id.errorLayout, View.GONE);
            rmViews.setViewVisibility(R.id.wholeLayout, View.VISIBLE);

            Intent intent = new Intent(context, SplashActivity.class);

            PendingIntent splash = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Every time and title is first set to white, so only the one chosen below ends up
            // green.
            clearViewsBg(rmViews);
            // Example: times 05:10:00, 06:40:00, 13:05:00, 16:30:00, 19:20:00, 20:45:00 at 10:00
            // give 2, so the third time and its title turn green.
            switch (GetVakit(day.getTimes())) {
                case 0:
                    rmViews.setTextColor(R.id.imsakMedium, Color.parseColor("#76FF02"));
                    rmViews.setTextColor(R.id.title1, Color.parseColor("#76FF02"));
                    break;

                case 1:
                    rmViews.setTextColor(R.id.gunesMedium, Color.parseColor("#76FF02"));
                    rmViews.setTextColor(R.id.title2, Color.parseColor("#76FF02"));
                    break;

                case 2:
                    rmViews.setTextColor(R.id.ogleMedium, Color.parseColor("#76FF02"));
                    rmViews.setTextColor(R.id.title3, Color.parseColor("#76FF02"));
                    break;

                case 3:
                    rmViews.setTextColor(R.id.ikindiMedium, Color.parseColor("#76FF02"));
                    rmViews.setTextColor(R.id.title4, Color.parseColor("#76FF02"));
                    break;

                case 4:
                    rmViews.setTextColor(R.id.aksamMedium, Color.parseColor("#76FF02"));
                    rmViews.setTextColor(R.id.title5, Color.parseColor("#76FF02"));
                    break;

                case 5:
                    rmViews.setTextColor(R.id.yatsiMedium, Color.parseColor("#76FF02"));
                    rmViews.setTextColor(R.id.title6, Color.parseColor("#76FF02"));
                    break;

                case -1:
                    // All of today's times have passed; show the next day, when it is stored
                    if (index + 1 < screen.getListDays().size()) day = screen.getListDays().get(index + 1);
                    // After switching to the next day, its first time is the next one to come; if
                    // no next day is stored, today's times stay and the first is still marked.
                    rmViews.setTextColor(R.id.imsakMedium, Color.parseColor("#76FF02"));
                    rmViews.setTextColor(R.id.title1, Color.parseColor("#76FF02"));
                    break;
                default:
                    break;
            }

            if (screen != null) {
                rmViews.setTextViewText(R.id.location_county_medium, screen.getCountyInfo().getCountyName());

                // Dropping the last three characters removes the seconds, e.g. 13:05:00 becomes
                // 13:05; each entry needs at least three characters and the list at least six
                // entries.
                rmViews.setTextViewText(R.id.imsakMedium, day.getTimes().get(0).substring(0, day.getTimes().get(0).length() - 3));
                rmViews.setTextViewText(R.id.gunesMedium, day.getTimes().get(1).substring(0, day.getTimes().get(1).length() - 3));
                rmViews.setTextViewText(R.id.ogleMedium, day.getTimes().get(2).substring(0, day.getTimes().get(2).length() - 3));
                rmViews.setTextViewText(R.id.ikindiMedium, day.getTimes().get(3).substring(0, day.getTimes().get(3).length() - 3));
                rmViews.setTextViewText(R.id.aksamMedium, day.getTimes().get(4).substring(0, day.getTimes().get(4).length() - 3));
                rmViews.setTextViewText(R.id.yatsiMedium, day.getTimes().get(5).substring(0, day.getTimes().get(5).length() - 3));
            }
            // Tapping the times area opens the splash activity, as the error layout does.
            rmViews.setOnClickPendingIntent(R.id.mainShow, splash);

        }

        /**
         * Resets all six times and six titles to white, twelve views in all.
         */
        public static void clearViewsBg(RemoteViews rmViews) {
            rmViews.setTextColor(R.id.imsakMedium, Color.parseColor("#FFFFFF"));
            rmViews.setTextColor(R.id.title1, Color.parseColor("#FFFFFF"));
            rmViews.setTextColor(R.id.gunesMedium, Color.parseColor("#FFFFFF"));
            rmViews.setTextColor(R.id.title2, Color.parseColor("#FFFFFF"));
            rmViews.setTextColor(R.id.ogleMedium, Color.parseColor("#FFFFFF"));
            rmViews.setTextColor(R.id.title3, Color.parseColor("#FFFFFF"));
            rmViews.setTextColor(R.id.ikindiMedium, Color.parseColor("#FFFFFF"));
            rmViews.setTextColor(R.id.title4, Color.parseColor("#FFFFFF"));
            rmViews.setTextColor(R.id.aksamMedium, Color.parseColor("#FFFFFF"));
            rmViews.setTextColor(R.id.title5, Color.parseColor("#FFFFFF"));
            rmViews.setTextColor(R.id.yatsiMedium, Color.parseColor("#FFFFFF"));
            rmViews.setTextColor(R.id.title6, Color.parseColor("#FFFFFF"));

        }


        /**
         * Returns the index of the first time later than now, or -1 when all of today's times have
         * passed; the list must be in time order for this to find the next one.
         */
        protected static int GetVakit(ArrayList<String> time) {
            int vakit = -1;

            for (int i = 0; i < time.size(); i++) {
                // Each string is read as a time on today's date, so times are only ever compared
                // with the current day.
                if (System.currentTimeMillis() < ConvertToMillis(time.get(i))) {
                    vakit = i;
                    break;
                }
            }

            return vakit;
        }

        /**
         * Joins today's date with a time of the form HH:mm:ss and parses it into epoch
         * milliseconds in the default time zone.
         */
        protected static long ConvertToMillis(String time) {
            Calendar c = Calendar.getInstance();
            // The date is written with the default locale's month name and read back with the same
            // locale by the formatter below, so the two agree.
            SimpleDateFormat df = new SimpleDateFormat("dd:MMM:yyyy");
            String formattedDate = df.format(c.getTime());
            SimpleDateFormat formatter = new SimpleDateFormat("dd:MMM:yyyy HH:mm:ss");
            // Non-lenient parsing rejects out-of-range fields such as 25:00:00 instead of rolling
            // them over.
            formatter.setLenient(false);


            String oldTime = formattedDate + " " + time;
            Date oldDate = null;
            try {
                oldDate = formatter.parse(oldTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A time that does not parse is only logged, leaving oldDate null, so this call then
            // throws NullPointerException.
            long oldMillis = oldDate.getTime();
            return oldMillis;
        }
    }

    /**
     * Runs the download off the main thread and redraws the widgets once it succeeds.
     */
    private static class UpdateTask extends AsyncTask<String, Void, Boolean> {
        private Screen screen;
        private Context context;
        private RemoteViews rmViews;

        public UpdateTask(Context context, Screen screen, RemoteViews rmViews) {
            this.screen = screen;
            this.context = context;
            this.rmViews = rmViews;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            // The urls argument is not used; which data to fetch comes from the screen passed to
            // the constructor.
            return DataHelper.updateFirstScreen(context, screen);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, so clearing the flag here cannot overlap the check in
            // buildUpdate.
            isUpdating = false;
            if (result) {
                // Only on success are PrayerTimeService restarted and the widgets redrawn with the
                // new data; on failure the widget keeps its current views.
                PrayerTimeService.restartService(context);
                WidgetUpdaterService.refreshWidgets(context);
            }
        }
    }
}
