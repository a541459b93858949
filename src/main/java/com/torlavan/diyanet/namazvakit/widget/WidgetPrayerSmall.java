/*
 * Drives a small home-screen widget that shows the next prayer-time entry for the first saved
 * screen. Enabling the widget starts UpdateService once and sets a one-minute repeating alarm that
 * starts WidgetUpdaterService. That service calls onUpdate on each active widget type, and
 * onUpdate here just starts UpdateService again. UpdateService reads screens from DBHelper, builds
 * RemoteViews and pushes them to every instance of this provider. When the first screen's days are
 * missing or nearly used up, it shows a message and runs UpdateTask in the background, and the
 * static isUpdating flag keeps a second task from starting before the first posts its result.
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

public class WidgetPrayerSmall extends AppWidgetProvider {

    /**
     * Shared between buildUpdate and UpdateTask. It is set true just before a task starts and
     * cleared in onPostExecute whatever the result, so the minute-by-minute rebuilds during a
     * running update show the message without starting another task. Being static, it lasts as
     * long as the process.
     */
    public static boolean isUpdating = false;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Intent intent = new Intent(context, WidgetUpdaterService.class);
        // Request code 3 with flags 0 identifies this PendingIntent; onDisabled rebuilds the same
        // one so the alarm can be cancelled.
        PendingIntent pintent = PendingIntent.getService(context, 3, intent, 0);

        // Renders once right away instead of waiting for the first alarm tick.
        context.startService(new Intent(context.getApplicationContext(), UpdateService.class));
        //Uygulamadan sonra bir dakikada bir update et
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // A trigger time of 0 is already past, so the alarm fires at once and then every 60,000 ms
        // (one minute), waking the device because of RTC_WAKEUP.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, 0, 1000 * 60, pintent);
        // This flag is what WidgetUpdaterService checks before calling onUpdate on this widget
        // type; onDisabled clears it.
        PrefManager.setWidgetPrayerSmallActive(context,true);
    }

    @Override
    public void onDisabled(Context context) {
        // Cleared before the alarm is cancelled so refreshWidgets stops calling onUpdate for this
        // type.
        PrefManager.setWidgetPrayerSmallActive(context,false);
        super.onDisabled(context);
        Intent intent = new Intent(context, WidgetUpdaterService.class);
        // Builds a PendingIntent equal to the one in onEnabled (same component, request code 3),
        // so cancel matches and removes that alarm.
        PendingIntent pintent = PendingIntent.getService(context, 3, intent, 0);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pintent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // The widget ids are not used: UpdateService updates every instance through the provider's
        // ComponentName, which is why WidgetUpdaterService can pass a placeholder id array.
        context.startService(new Intent(context.getApplicationContext(), UpdateService.class));
    }


    /**
     * Fetches fresh data for one screen off the main thread. On success it restarts
     * PrayerTimeService and refreshes all active widgets, which brings this widget back through
     * UpdateService with the new days.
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

        /**
         * Runs on the UI thread before {@link #doInBackground}.
         *
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... urls) {
            // The urls argument is not read; the screen given to the constructor is what gets
            // updated.
            return DataHelper.updateFirstScreen(context,screen);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Cleared before the result is checked, so after a failed update a later rebuild can
            // start a new task.
            isUpdating = false;
            if(result) {
                PrayerTimeService.restartService(context);
                WidgetUpdaterService.refreshWidgets(context);
            }
        }
    }

    public static class UpdateService extends Service {

        DBHelper dbHelper;
        ArrayList<Screen> screens;

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {

            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

            // The tag string only labels the lock, which is held just around the updateAppWidget
            // call below.
            PowerManager.WakeLock wl = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "WAKE LOCK");

            // Get today RemoteViews
            RemoteViews updateViews = buildUpdate(this);

            // Update the widget
            ComponentName thisWidget = new ComponentName(this,
                    WidgetPrayerSmall.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            wl.acquire();
            // Passing the ComponentName replaces the views of every instance of this provider in
            // one call.
            manager.updateAppWidget(thisWidget, updateViews);
            wl.release();
            // Each start renders once and stops; the next alarm tick or refresh starts the service
            // again.
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }






        /**
         * Build the widget views for the first screen, starting a background
         * data update when the stored days are missing or about to run out.
         */
        public RemoteViews buildUpdate(Context context) {

            RemoteViews rmViews = new RemoteViews(context.getPackageName(), R.layout.widget_prayer_small);

            dbHelper = new DBHelper(context);
            // Only the first screen of this list is shown; both fields are refilled on every call.
            screens = dbHelper.getScreens();


            Intent intent = new Intent(context, SplashActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT; updateViews builds an equal PendingIntent,
            // so every click target opens SplashActivity.
            PendingIntent splash = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // No county selected yet, clicking opens the app
            if(screens==null || screens.size()==0) {

                rmViews.setViewVisibility(R.id.errorLayout, View.VISIBLE);
                rmViews.setViewVisibility(R.id.wholeLayout, View.INVISIBLE);
                rmViews.setTextViewText(R.id.errorTxt, getString(R.string.widget_error_no_county));
                rmViews.setOnClickPendingIntent(R.id.errorLayout, splash);
            }
            else {
                Screen currentScreen = screens.get(0);
                boolean willUpdate = false;
                if(currentScreen.getListDays()==null || currentScreen.getListDays().size()==0){
                    willUpdate = true;
                }
                else {
                    // The last stored day is used to measure how far ahead the stored data
                    // reaches.
                    Day day = currentScreen.getListDays().get(currentScreen.getListDays().size() - 1);

                    String dateStr = day.getChristianEraDateShort();
                    Date date = DateHelper.StringToDate(dateStr+" 00:00:01");
                    long oldestDate = date.getTime();

                    // Milliseconds from now to the last day's first second, divided by 86,400,000
                    // and truncated toward zero. Example: the last day starts 3 days after today's
                    // midnight and it is noon now, so 2.5 becomes 2 and an update is requested. At
                    // 5 days ahead the value is 4 and the stored data is shown. A last day already
                    // past gives zero or less, which also requests an update.
                    int days = (int) ((oldestDate - System.currentTimeMillis()) / (1000 * 60 * 60 * 24));

                    if (days <= 2) {
                        willUpdate = true;
                    }
                }

                // In this case the prayer layout is hidden and only the message shows, whether or
                // not a task is started.
                if(willUpdate) {
                    rmViews.setViewVisibility(R.id.errorLayout, View.VISIBLE);
                    rmViews.setViewVisibility(R.id.wholeLayout, View.INVISIBLE);

                    // Without a connection no task starts; the text asks the user to update, and a
                    // click opens the app.
                    if(DeviceUtil.isConnected(this)) {
                        rmViews.setTextViewText(R.id.errorTxt, getString(R.string.toast_updating_data));
                        //load new data in background..
                        if(!isUpdating) {
                            isUpdating = true;
                            new UpdateTask(context,currentScreen,rmViews).execute();
                        }
                    }
                    else {
                        rmViews.setTextViewText(R.id.errorTxt, getString(R.string.toast_force_update_widget));
                    }
                    //go to mainPage and let it handle the job
                    rmViews.setOnClickPendingIntent(R.id.errorLayout, splash);
                }
                else {
                    updateViews(context, rmViews, currentScreen);
                }
            }
            return rmViews;
        }


        public static void updateViews(Context context,RemoteViews rmViews,Screen screen){

            // An index equal to or beyond the list size means today's date was not found among the
            // stored days.
            int index = DateHelper.findItemPosition(screen.getListDays(), new Date(System.currentTimeMillis()));

            if (index<screen.getListDays().size()) {

                Day day = screen.getListDays().get(index);

                rmViews.setViewVisibility(R.id.errorLayout, View.GONE);
                rmViews.setViewVisibility(R.id.wholeLayout, View.VISIBLE);


                //determine which vakit and parse time
                Intent intent = new Intent(context, SplashActivity.class);
                PendingIntent splash =
                        PendingIntent.getActivity(context, 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                // GetVakit returns the index of the first of today's times still ahead, so the
                // widget shows that upcoming time with its label; -1 means every time today has
                // passed.
                switch (GetVakit(day.getTimes())) {
                    // After the last prayer of the day it shows the first time of the next day's
                    // entry, as the other widgets do.
                    case -1: {
                        day = screen.getListDays().get(index + 1);
                        rmViews.setTextViewText(R.id.when, context.getString(R.string.category_fasting));
                        // Drops the last three characters, so a time such as 05:42:00 is shown as
                        // 05:42, matching the HH:mm:ss form that ConvertToMillis parses.
                        rmViews.setTextViewText(R.id.time, day.getTimes().get(0).substring(0, day.getTimes().get(0).length() - 3));
                        break;
                    }
                    case 0: {
                        rmViews.setTextViewText(R.id.when, context.getString(R.string.category_fasting));
                        rmViews.setTextViewText(R.id.time, day.getTimes().get(0).substring(0, day.getTimes().get(0).length() - 3));
                        break;
                    }
                    case 1: {
                        rmViews.setTextViewText(R.id.when, context.getString(R.string.category_sun));
                        rmViews.setTextViewText(R.id.time, day.getTimes().get(1).substring(0, day.getTimes().get(1).length() - 3));
                        break;
                    }
                    case 2: {
                        rmViews.setTextViewText(R.id.when, context.getString(R.string.category_midday));
                        rmViews.setTextViewText(R.id.time, day.getTimes().get(2).substring(0, day.getTimes().get(2).length() - 3));
                        break;
                    }
                    case 3: {
                        rmViews.setTextViewText(R.id.when, context.getString(R.string.category_midafternoon));
                        rmViews.setTextViewText(R.id.time, day.getTimes().get(3).substring(0, day.getTimes().get(3).length() - 3));
                        break;
                    }
                    case 4: {
                        rmViews.setTextViewText(R.id.when, context.getString(R.string.category_night));
                        rmViews.setTextViewText(R.id.time, day.getTimes().get(4).substring(0, day.getTimes().get(4).length() - 3));
                        break;
                    }
                    case 5: {
                        rmViews.setTextViewText(R.id.when, context.getString(R.string.category_isha));
                        rmViews.setTextViewText(R.id.time, day.getTimes().get(5).substring(0, day.getTimes().get(5).length() - 3));
                        break;
                    }

                    // Reached only when a day has more than six times and one past index 5 is
                    // next; the texts are then left unset.
                    default: {
                        break;
                    }

                }
                try {
                    // Any exception while reading the county name is printed and the location text
                    // is left unset, so the rest of the widget still shows.
                    rmViews.setTextViewText(R.id.location, screen.getCountyInfo().getCountyName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rmViews.setOnClickPendingIntent(R.id.mainShow, splash);


            }
            else{
                // Today is missing from the stored days; the error layout is shown, but its text
                // and click target are not set here.
                rmViews.setViewVisibility(R.id.errorLayout, View.VISIBLE);
                rmViews.setViewVisibility(R.id.wholeLayout, View.INVISIBLE);
            }
        }

        /**
         * Walks the times in list order and returns the first index whose time today is later than
         * now. Example: at 13:00 with times 05:00, 06:30, 12:45, 16:10 and so on, it returns 3.
         */
        protected static int GetVakit(ArrayList<String> time) {
            int vakit = -1;

            for (int i = 0; i < time.size(); i++) {
                // An unparsable time gives 0 from ConvertToMillis, which is never after now, so
                // that entry is skipped.
                if (System.currentTimeMillis() < ConvertToMillis(time.get(i))) {
                    return i;
                }
            }
            return vakit;
        }

        /**
         * Reads an HH:mm:ss string as that time on today's date in the default time zone and
         * returns epoch milliseconds. Today's date is formatted and then re-parsed with the same
         * dd:MMM:yyyy pattern, so both halves use the same locale's month names.
         */
        protected static long ConvertToMillis(String time) {

            Calendar c=Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd:MMM:yyyy");
            String formattedDate = df.format(c.getTime());

            // Now formattedDate has the current date
            SimpleDateFormat formatter =
                    new SimpleDateFormat("dd:MMM:yyyy HH:mm:ss");
            // Non-lenient parsing rejects out-of-range fields such as 25:00:00 instead of rolling
            // them into the next day. A rejected or malformed string leaves oldDate null, and the
            // method returns 0.
            formatter.setLenient(false);
            String oldTime = formattedDate + " " + time;
            Date oldDate = null;
            try {
                oldDate = formatter.parse(oldTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            long oldMillis = 0;
            if (oldDate != null) {
                oldMillis = oldDate.getTime();
            }

            return oldMillis;
        }




    }
}
