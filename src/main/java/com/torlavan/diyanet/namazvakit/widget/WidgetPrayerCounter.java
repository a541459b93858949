/*
 * Shows one location's daily prayer times in a home-screen widget, highlighting the next upcoming
 * time and counting down to it. onEnabled sets an alarm that starts WidgetUpdaterService at once,
 * and onUpdate starts UpdateService. UpdateService builds RemoteViews from the first stored
 * screen, pushes them to every instance of this provider, and sets another one-shot alarm a minute
 * later, so refreshes run as a chain of alarms. When the stored days are missing or end within two
 * days, an UpdateTask downloads fresh data in the background, and the static isUpdating flag lets
 * only one such download run at a time. onDisabled cancels the pending alarm and clears the active
 * preference.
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
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RelativeLayout;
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
import java.util.Random;

public class WidgetPrayerCounter extends AppWidgetProvider {

    /**
     * Shared between UpdateService and UpdateTask: set just before a download starts and cleared
     * in onPostExecute, so alarm ticks that land during a slow download do not start a second one.
     */
    public static boolean isUpdating = false;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        // Request code 1 with flags 0 produces the same PendingIntent that onStartCommand and
        // onDisabled build, so later set and cancel calls act on this one alarm.
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, WidgetUpdaterService.class);
        PendingIntent pintent = PendingIntent.getService(context, 1, intent, 0);

        // A trigger time of 0 is already past, so the alarm fires right away and starts the
        // refresh chain.
        alarm.set(AlarmManager.RTC_WAKEUP, 0, pintent);

        PrefManager.setWidgetPrayerCounterActive(context, true);
    }

    @Override
    public void onDisabled(Context context) {
        // This intent must match the one used by set() in onEnabled and onStartCommand, with the
        // same component, request code 1, and flags, so that cancel removes the pending alarm.
        Intent intent = new Intent(context, WidgetUpdaterService.class);
        PendingIntent pintent = PendingIntent.getService(context, 1, intent, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pintent);

        PrefManager.setWidgetPrayerCounterActive(context, false);
        super.onDisabled(context);

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // All drawing is left to UpdateService, so the update IDs passed in are not used; the
        // service updates every instance through the provider's ComponentName.
        context.startService(new Intent(context.getApplicationContext(), UpdateService.class));
    }

    /**
     * A started-only service: each start builds one set of views, pushes them, stops itself and
     * schedules the next run one minute ahead.
     */
    public static class UpdateService extends Service {

        DBHelper dbHelper;
        ArrayList<Screen> screens;

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {

            // The partial wake lock is held only around the updateAppWidget call, not while the
            // views are built.
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WAKE LOCK");

            RemoteViews updateViews = buildUpdate(this);

            ComponentName thisWidget = new ComponentName(this, WidgetPrayerCounter.class);

            AppWidgetManager manager = AppWidgetManager.getInstance(this);

            wl.acquire();
            manager.updateAppWidget(thisWidget, updateViews);
            wl.release();

            // stopSelf only asks for the service to stop, so the alarm scheduling below still runs
            // before onStartCommand returns.
            stopSelf();

            AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent intentAlarm = new Intent(this, WidgetUpdaterService.class);
            PendingIntent pintent = PendingIntent.getService(this, 1, intentAlarm, 0);
            // Setting an alarm with an equal PendingIntent replaces any pending one, so only one
            // refresh stays queued, 60000 ms (one minute) from now.
            alarm.set(AlarmManager.RTC_WAKEUP, new Date().getTime() + (60000), pintent);

            return super.onStartCommand(intent, flags, startId);
        }

        /**
         * Leads to one of three outcomes: with no stored screens, an error panel that opens the
         * app; with missing or nearly expired days, a status panel and possibly a background
         * download; otherwise the full view filled by updateViews. Only the first screen is ever
         * used.
         */
        public RemoteViews buildUpdate(Context context) {
            RemoteViews rmViews = new RemoteViews(context.getPackageName(), R.layout.widget_prayer_counter);

            rmViews.setTextViewText(R.id.title1, this.getString(R.string.fasting));
            rmViews.setTextViewText(R.id.title2, this.getString(R.string.sun));
            rmViews.setTextViewText(R.id.title3, this.getString(R.string.midday));
            rmViews.setTextViewText(R.id.title4, this.getString(R.string.midafternoon));
            rmViews.setTextViewText(R.id.title5, this.getString(R.string.night));
            rmViews.setTextViewText(R.id.title6, this.getString(R.string.isha));

            dbHelper = new DBHelper(context);
            screens = dbHelper.getScreens();

            Intent intent = new Intent(context, SplashActivity.class);
            PendingIntent splash = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (screens == null || screens.size() == 0) {
                rmViews.setViewVisibility(R.id.errorLayout, RelativeLayout.VISIBLE);
                rmViews.setViewVisibility(R.id.wholeLayout, RelativeLayout.INVISIBLE);
                rmViews.setTextViewText(R.id.errorTxt, this.getString(R.string.widget_error_no_county));

                rmViews.setOnClickPendingIntent(R.id.errorLayout, splash);

            } else {
                boolean willUpdate = false;
                Screen currentScreen = screens.get(0);
                if (currentScreen.getListDays() == null || currentScreen.getListDays().size() == 0) {
                    willUpdate = true;
                } else {
                    // The date of the last stored day is read, and the code below treats it as the
                    // end of the stored data.
                    String dateStr = currentScreen.getListDays().get(currentScreen.getListDays().size() - 1).getChristianEraDateShort();
                    // The time is one second past midnight, so the gap below is measured from the
                    // start of that day.
                    Date date = DateHelper.StringToDate(dateStr + " 00:00:01");
                    long oldestDate = date.getTime();
                    // Integer division truncates toward zero. For example, 3 days and 5 hours
                    // ahead gives 3, so no update; 2 days and 23 hours gives 2, which triggers
                    // one; a date already past gives zero or less and also triggers one.
                    int daysBetween = (int) ((oldestDate - System.currentTimeMillis()) / (1000 * 60 * 60 * 24));
                    if (daysBetween <= 2)
                        willUpdate = true;
                }

                if (willUpdate) {
                    rmViews.setViewVisibility(R.id.errorLayout, RelativeLayout.VISIBLE);
                    rmViews.setViewVisibility(R.id.wholeLayout, RelativeLayout.INVISIBLE);

                    if (DeviceUtil.isConnected(this)) {
                        rmViews.setTextViewText(R.id.errorTxt, this.getString(R.string.toast_updating_data));

                        // While a download is running, later ticks only show the updating text.
                        if (!isUpdating) {
                            isUpdating = true;
                            // The task keeps these same views so that, if the download fails, it
                            // can push them again with an error message.
                            new UpdateTask(context, currentScreen, rmViews).execute();
                        }
                    } else {
                        rmViews.setTextViewText(R.id.errorTxt, this.getString(R.string.toast_force_update_widget));
                    }

                    // The status panel stays clickable in every branch, so the user can open the
                    // app to force a refresh.
                    rmViews.setOnClickPendingIntent(R.id.errorLayout, splash);

                } else {
                    updateViews(context, rmViews, currentScreen);
                }
            }

            return rmViews;
        }

        /**
         * Locates today's entry, highlights the next prayer time, sets the countdown, date,
         * location, all six times and the Hijri date, and links the widget to the splash screen.
         * If today is not in the list, it shows the date error instead.
         */
        public static void updateViews(Context context, RemoteViews rmViews, Screen currentScreen) {
            boolean allTimesPassed = false;
            int index = DateHelper.findItemPosition(currentScreen.getListDays(), new Date(System.currentTimeMillis()));
            boolean todayFound = false;
            Day day = null;

            // Only a position that falls inside the list counts as today being found.
            if (index < currentScreen.getListDays().size()) {
                day = currentScreen.getListDays().get(index);
                todayFound = true;
            }

            if (todayFound) {

                rmViews.setViewVisibility(R.id.errorLayout, RelativeLayout.GONE);
                rmViews.setViewVisibility(R.id.wholeLayout, RelativeLayout.VISIBLE);

                Intent intent = new Intent(context, SplashActivity.class);
                PendingIntent splash = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // All twelve texts are reset to white first, so exactly one pair turns green
                // below.
                clearViewsBg(rmViews);

                // GetVakit returns the position of the first time still ahead. For example, at
                // 13:00 with a noon time of 13:05:00 and earlier morning times, it returns 2, so
                // the third row and title are highlighted.
                int time = UpdateService.GetVakit(day.getTimes());
                switch (time) {
                    case 0:
                        rmViews.setTextColor(R.id.imsak, Color.parseColor("#76FF02"));
                        rmViews.setTextColor(R.id.title1, Color.parseColor("#76FF02"));
                        break;
                    case 1:
                        rmViews.setTextColor(R.id.gunes, Color.parseColor("#76FF02"));
                        rmViews.setTextColor(R.id.title2, Color.parseColor("#76FF02"));
                        break;
                    case 2:
                        rmViews.setTextColor(R.id.ogle, Color.parseColor("#76FF02"));
                        rmViews.setTextColor(R.id.title3, Color.parseColor("#76FF02"));
                        break;
                    case 3:
                        rmViews.setTextColor(R.id.ikindi, Color.parseColor("#76FF02"));
                        rmViews.setTextColor(R.id.title4, Color.parseColor("#76FF02"));
                        break;
                    case 4:
                        rmViews.setTextColor(R.id.aksam, Color.parseColor("#76FF02"));
                        rmViews.setTextColor(R.id.title5, Color.parseColor("#76FF02"));
                        break;
                    case 5:
                        rmViews.setTextColor(R.id.yatsi, Color.parseColor("#76FF02"));
                        rmViews.setTextColor(R.id.title6, Color.parseColor("#76FF02"));
                        break;
                    // Once all six times have passed, the display moves to the next day's entry
                    // and highlights its first time. The list therefore needs an entry after
                    // today's.
                    case -1:
                        allTimesPassed = true;


                        day = currentScreen.getListDays().get(index + 1);
                        rmViews.setTextColor(R.id.imsak, Color.parseColor("#76FF02"));
                        rmViews.setTextColor(R.id.title1, Color.parseColor("#76FF02"));
                        break;
                }

                rmViews.setTextViewText(R.id.textView2, context.getString(R.string.remaining_time_to_pray));
                Date date = null;
                // The stored short date uses dd.MM.yyyy. The shown text is its first two
                // characters, the day number, followed by the full month name and short weekday in
                // the default locale.
                SimpleDateFormat inFormat = new SimpleDateFormat("dd.MM.yyyy");
                try {
                    date = inFormat.parse(day.getChristianEraDateShort());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat outFormat = new SimpleDateFormat("EEE");
                SimpleDateFormat outFormatMonth = new SimpleDateFormat("MMMM");
                String dayString = outFormatMonth.format(date) + " " + outFormat.format(date);
                rmViews.setTextViewText(R.id.date, day.getChristianEraDateShort().substring(0, 2) + " " + dayString);
                String stringDate;
                String stringTime;

                // The countdown targets the next day's first time when today is over, and
                // otherwise today's time at the highlighted position.
                if (allTimesPassed) {
                    stringDate = currentScreen.getListDays().get(index + 1).getChristianEraDateShort();
                    stringTime = currentScreen.getListDays().get(index + 1).getTimes().get(0);
                } else {
                    stringDate = currentScreen.getListDays().get(index).getChristianEraDateShort();
                    // The time found for the switch above, so the countdown targets the
                    // highlighted row.
                    stringTime = currentScreen.getListDays().get(index).getTimes().get(time);
                }

                try {

                    Log.e("WIDGET", "geldi: " + DateHelper.formatCountdown(stringTime, stringDate).subSequence(0, 5));

                    // Only the first five characters of the countdown text are kept. If anything
                    // throws, the time field is left unset on these views.
                    rmViews.setTextViewText(R.id.time, DateHelper.formatCountdown(stringTime, stringDate).subSequence(0, 5));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("WIDGET", "exception geldi: " + e.toString());

                }

                rmViews.setTextViewText(R.id.location_city, currentScreen.getCountyInfo().getCityName().trim());
                rmViews.setTextViewText(R.id.location_county, "-" + currentScreen.getCountyInfo().getCountyName());


                // Each stored time loses its last three characters, so "05:12:00" is shown as
                // "05:12".
                rmViews.setTextViewText(R.id.imsak, day.getTimes().get(0).substring(0, day.getTimes().get(0).length()
                        - 3));
                rmViews.setTextViewText(R.id.gunes, day.getTimes().get(1).substring(0, day.getTimes().get(1).length()
                        - 3));
                rmViews.setTextViewText(R.id.ogle, day.getTimes().get(2).substring(0, day.getTimes().get(2).length()
                        - 3));
                rmViews.setTextViewText(R.id.ikindi, day.getTimes().get(3).substring(0, day.getTimes().get(3).length()
                        - 3));
                rmViews.setTextViewText(R.id.aksam, day.getTimes().get(4).substring(0, day.getTimes().get(4).length()
                        - 3));
                rmViews.setTextViewText(R.id.yatsi, day.getTimes().get(5).substring(0, day.getTimes().get(5).length()
                        - 3));

                String locale = context.getResources().getConfiguration().locale.getLanguage();
                String hegiraDate = day.getHegiraDateLong();

                Resources res = context.getResources();

                // For any language other than Turkish, each base month name in the Hijri date is
                // swapped for its localized string. For Turkish, the stored text is shown as is.
                if (!locale.equals("tr")) {

                    hegiraDate = hegiraDate.replace(res.getString(R.string.base_muharrem), res.getString(R.string.muharrem));
                    hegiraDate = hegiraDate.replace(res.getString(R.string.base_safer), res.getString(R.string.safer));
                    hegiraDate = hegiraDate.replace(res.getString(R.string.base_rebiulevvel), res.getString(R.string.rebiulevvel));
                    hegiraDate = hegiraDate.replace(res.getString(R.string.base_rebiulahir), res.getString(R.string.rebiulahir));
                    hegiraDate = hegiraDate.replace(res.getString(R.string.base_cemaziyelevvel), res.getString(R.string.cemaziyelevvel));
                    hegiraDate = hegiraDate.replace(res.getString(R.string.base_cemaziyelahir), res.getString(R.string.cemaziyelahir));
                    hegiraDate = hegiraDate.replace(res.getString(R.string.base_recep), res.getString(R.string.recep));
                    hegiraDate = hegiraDate.replace(res.getString(R.string.base_saban), res.getString(R.string.saban));
                    hegiraDate = hegiraDate.replace(res.getString(R.string.base_ramazan), res.getString(R.string.ramazan));
                    hegiraDate = hegiraDate.replace(res.getString(R.string.base_sevval), res.getString(R.string.sevval));
                    hegiraDate = hegiraDate.replace(res.getString(R.string.base_zilkade), res.getString(R.string.zilkade));
                    hegiraDate = hegiraDate.replace(res.getString(R.string.base_zilhicce), res.getString(R.string.zilhicce));
                }

                rmViews.setTextViewText(R.id.dateHicri, hegiraDate);

                rmViews.setOnClickPendingIntent(R.id.mainShow, splash);
            } else {
                // Today has no entry in the list, so the date error panel replaces the main
                // layout.
                rmViews.setViewVisibility(R.id.errorLayout, RelativeLayout.VISIBLE);
                rmViews.setViewVisibility(R.id.wholeLayout, RelativeLayout.INVISIBLE);
                rmViews.setTextViewText(R.id.errorTxt, context.getResources().getString(R.string.toast_date_error));
            }
        }

        /**
         * The service is only started, never bound.
         */
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * Sets every time value and its title back to white so no highlight from an earlier state
         * remains.
         */
        public static void clearViewsBg(RemoteViews rmViews) {

            rmViews.setTextColor(R.id.imsak, Color.parseColor("#FFFFFF"));
            rmViews.setTextColor(R.id.title1, Color.parseColor("#FFFFFF"));

            rmViews.setTextColor(R.id.gunes, Color.parseColor("#FFFFFF"));
            rmViews.setTextColor(R.id.title2, Color.parseColor("#FFFFFF"));

            rmViews.setTextColor(R.id.ogle, Color.parseColor("#FFFFFF"));
            rmViews.setTextColor(R.id.title3, Color.parseColor("#FFFFFF"));

            rmViews.setTextColor(R.id.ikindi, Color.parseColor("#FFFFFF"));
            rmViews.setTextColor(R.id.title4, Color.parseColor("#FFFFFF"));

            rmViews.setTextColor(R.id.aksam, Color.parseColor("#FFFFFF"));
            rmViews.setTextColor(R.id.title5, Color.parseColor("#FFFFFF"));
            rmViews.setTextColor(R.id.yatsi, Color.parseColor("#FFFFFF"));
            rmViews.setTextColor(R.id.title6, Color.parseColor("#FFFFFF"));
        }

        protected PendingIntent getPendingSelfIntent(Context context, String action) {
            Intent intent = new Intent(context, getClass());
            intent.setAction(action);
            return PendingIntent.getBroadcast(context, 0, intent, 0);
        }

        /**
         * The times are checked in list order, so the result is only correct when they are stored
         * in ascending order through the day.
         */
        public static int GetVakit(ArrayList<String> time) {

            // index of the first prayer time still ahead of the current time, -1 if all have passed
            for (int i = 0; i < time.size(); i++) {
                if (System.currentTimeMillis() < ConvertToMillis(time.get(i))) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Adds today's date, with its month abbreviation in the default locale, to the given
         * HH:mm:ss time and parses the result strictly, so out-of-range fields such as "25:00:00"
         * are rejected instead of rolling over.
         */
        public static long ConvertToMillis(String time) {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd:MMM:yyyy");
            String formattedDate = df.format(c.getTime());
            SimpleDateFormat formatter = new SimpleDateFormat("dd:MMM:yyyy HH:mm:ss");
            formatter.setLenient(false);
            String oldTime = formattedDate + " " + time;
            Date oldDate = null;
            try {
                oldDate = formatter.parse(oldTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            long oldMillis = oldDate.getTime();

            return oldMillis;
        }

        /**
         * For example, min 1 and max 6 call nextInt(6), which yields 0 to 5, and adding 1 gives 1
         * to 6.
         */
        public static int randInt(int min, int max) {
            Random rand = new Random();

            // nextInt is normally exclusive of the top value,
            // so add 1 to make it inclusive
            int randomNum = rand.nextInt((max - min) + 1) + min;

            return randomNum;
        }
    }

    /**
     * This downloads fresh data for the first screen off the main thread. On failure the views it
     * holds are pushed again with the error text.
     */
    private static class UpdateTask extends AsyncTask<String, Void, Boolean> {
        /**
         * The screen to refresh, the context for the data and widget calls, and the views that
         * were already pushed.
         */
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
            // Runs on a worker thread. The Boolean returned by DataHelper.updateFirstScreen
            // decides which branch onPostExecute takes.
            return DataHelper.updateFirstScreen(context, screen);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Cleared before the result is handled, so after a failure the next alarm tick can try
            // again.
            isUpdating = false;

            if (result) {
                // On success, the prayer-time service is restarted and the widgets are refreshed
                // so they redraw from the new data.
                PrayerTimeService.restartService(context);
                WidgetUpdaterService.refreshWidgets(context);
            } else {
                // The held views were already pushed, so they are pushed again with the new text.
                rmViews.setTextViewText(R.id.errorTxt, context.getResources().getString(R.string.toast_error_when_process));
                // Pushed to every instance of this provider, the same way onStartCommand pushes
                // its views.
                AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, WidgetPrayerCounter.class), rmViews);
            }
        }
    }
}
