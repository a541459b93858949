/*
 * Keeps a home-screen widget showing the six daily times of the first saved screen, with the next
 * upcoming time highlighted. onUpdate starts UpdateService. UpdateService builds RemoteViews in
 * buildUpdate, pushes them to every instance of the widget and sets a one-minute AlarmManager
 * alarm for WidgetUpdaterService, using the same request code 2 that onEnabled sets and onDisabled
 * cancels. When the stored days are missing or nearly used up, buildUpdate shows an error layout
 * instead and may start UpdateTask to fetch fresh data. The static isUpdating flag is shared by
 * buildUpdate and UpdateTask so that no second task starts while one is pending.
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

public class WidgetPrayerNoCounter extends AppWidgetProvider {


    /**
     * Refreshes the first screen's stored data off the main thread. On success it restarts the
     * prayer time service and redraws the widgets. On failure it shows an error text in the
     * RemoteViews it was given.
     */
    private static class UpdateTask extends AsyncTask<String, Void, Boolean> {
        private com.torlavan.diyanet.namazvakit.model.Screen screen;
        private Context context;
        private RemoteViews rmViews;

        /**
         * rmViews is the same instance buildUpdate returns and pushes, so a failure in
         * onPostExecute can reuse it without rebuilding the layout.
         */
        public UpdateTask(final Context context, Screen screen, RemoteViews rmViews) {
            this.screen = screen;
            this.context = context;
            this.rmViews = rmViews;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The String parameters are ignored; the outcome comes from
            // DataHelper.updateFirstScreen for the screen passed to the constructor.
            return DataHelper.updateFirstScreen(context, screen);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The flag is cleared on success and on failure alike, so the next buildUpdate that
            // finds stale data can start a new task.
            isUpdating = false;
            if (result) {
                PrayerTimeService.restartService(context);
                WidgetUpdaterService.refreshWidgets(context);
            } else {
                // buildUpdate has already handed these views to the widget manager, so they are
                // pushed again with the error text.
                rmViews.setTextViewText(R.id.errorTxt, context.getResources().getString(R.string.toast_error_when_process));
                AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, WidgetPrayerNoCounter.class), rmViews);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AlarmManager alarm = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, WidgetUpdaterService.class);
        // Request code 2 and flags 0 must stay the same as in UpdateService.onStartCommand and
        // onDisabled, or the alarms would no longer replace or cancel each other.
        PendingIntent pintent = PendingIntent.getService(context, 2, intent,
                0);
        // A trigger time of 0 is already in the past, so the alarm fires at once and the first
        // refresh happens right after the widget is enabled.
        alarm.set(AlarmManager.RTC_WAKEUP, 0, pintent);
        PrefManager.setWidgetPrayerNoCounterActive(context, true);
    }

    @Override
    public void onDisabled(Context context) {
        Intent intent = new Intent(context, WidgetUpdaterService.class);
        // Built with the same component, request code 2 and flags as in onEnabled, so the cancel
        // call matches the alarm set there.
        PendingIntent pintent = PendingIntent.getService(context, 2, intent,
                0);
        AlarmManager alarm = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pintent);
        // Cleared after the alarm is cancelled, so the stored flag and the scheduled refresh agree
        // once the last instance is removed.
        PrefManager.setWidgetPrayerNoCounterActive(context, false);
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The widget ids are not used; the service updates all instances at once through a
        // ComponentName for this provider.
        context.startService(new Intent(context.getApplicationContext(), UpdateService.class));
    }

    public static class UpdateService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The wake lock is held only around the push to the widget manager; buildUpdate,
            // including its database read, runs before the lock is acquired.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WAKE LOCK");
            RemoteViews updateViews = buildUpdate(this);
            ComponentName thisWidget = new ComponentName(this, WidgetPrayerNoCounter.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            wl.acquire();
            manager.updateAppWidget(thisWidget, updateViews);
            wl.release();
            // stopSelf does not end this method, so the alarm below is still scheduled before
            // returning.
            stopSelf();

            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intentSrv = new Intent(this, WidgetUpdaterService.class);
            PendingIntent pintent = PendingIntent.getService(this, 2, intentSrv, 0);
            // Fires one minute (60000 ms) from now with an Intent equal to the one from onEnabled,
            // so it replaces any pending alarm rather than adding a second one, keeping the widget
            // refreshing once a minute.
            alarm.set(AlarmManager.RTC_WAKEUP, new Date().getTime() + 60000, pintent);

            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * Both fields are reassigned on every buildUpdate call and hold no state between updates.
         */
        DBHelper dbHelper;
        ArrayList<Screen> screens;

        public RemoteViews buildUpdate(Context context) {

            RemoteViews rmViews = new RemoteViews(context.getPackageName(), R.layout.widget_prayer_no_counter);
            //Titles
            rmViews.setTextViewText(R.id.title1, getString(R.string.fasting));
            rmViews.setTextViewText(R.id.title2, getString(R.string.sun));
            rmViews.setTextViewText(R.id.title3, getString(R.string.midday));
            rmViews.setTextViewText(R.id.title4, getString(R.string.midafternoon));
            rmViews.setTextViewText(R.id.title5, getString(R.string.night));
            rmViews.setTextViewText(R.id.title6, getString(R.string.isha));
            dbHelper = new DBHelper(context);
            screens = dbHelper.getScreens();
            Intent intent = new Intent(context, SplashActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT yields one shared PendingIntent that both
            // the error layout and the main layout use to open SplashActivity.
            PendingIntent splash = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (screens != null && screens.size() != 0) {
                boolean willUpdate = false;
                // Only the first stored screen is ever shown by this widget.
                Screen currentScreen = screens.get(0);
                if ((currentScreen.getListDays() == null) || currentScreen.getListDays().size() == 0) {
                    willUpdate = true;
                } else {
                    // Refresh when the stored days run out within two days
                    String dateStr = currentScreen.getListDays().get(currentScreen.getListDays().size() - 1).getChristianEraDateShort();
                    Date date = DateHelper.StringToDate(dateStr + " 00:00:01");
                    long oldestDate = date.getTime();
                    // Integer division truncates toward zero: a last day 2.7 days ahead gives 2
                    // and triggers a refresh, 3.2 days ahead gives 3 and does not, and a last day
                    // already past gives a negative value, which also triggers.
                    if ((int) ((oldestDate - System.currentTimeMillis()) / (24 * 60 * 60 * 1000)) <= 2)
                        willUpdate = true;
                }
                if (willUpdate) {
                    rmViews.setViewVisibility(R.id.errorLayout, View.VISIBLE);
                    // The main layout is hidden rather than filled, so stale times are not shown
                    // while data is missing or being fetched.
                    rmViews.setViewVisibility(R.id.wholeLayout, View.INVISIBLE);
                    if (DeviceUtil.isConnected(this)) {
                        rmViews.setTextViewText(R.id.errorTxt, getString(R.string.toast_updating_data));
                        // Both this check and the reset in onPostExecute run on the main thread,
                        // so the flag is not read and written at the same moment.
                        if (!isUpdating) {
                            isUpdating = true;
                            new WidgetPrayerNoCounter.UpdateTask(context, currentScreen, rmViews).execute();
                        }
                    } else
                        rmViews.setTextViewText(R.id.errorTxt, getString(R.string.toast_force_update_widget));
                    rmViews.setOnClickPendingIntent(R.id.errorLayout, splash);
                } else {
                    updateViews(context, rmViews, currentScreen);
                }
            } else {
                rmViews.setViewVisibility(R.id.errorLayout, View.VISIBLE);
                rmViews.setViewVisibility(R.id.wholeLayout, View.INVISIBLE);
                // Reached when the database holds no screens at all, so there is no location to
                // show.
                rmViews.setTextViewText(R.id.errorTxt, getString(R.string.widget_error_no_county));
                rmViews.setOnClickPendingIntent(R.id.errorLayout, splash);
            }
            return rmViews;
        }

        public static void updateViews(Context context, RemoteViews rmViews, Screen screen) {
            // findItemPosition picks today's entry from the stored days; a result at or past the
            // list size means today is not in the list and the else branch shows a date error.
            int index = DateHelper.findItemPosition(screen.getListDays(), new Date(System.currentTimeMillis()));
            if (index < screen.getListDays().size()) {
                Day day = screen.getListDays().get(index);
                rmViews.setViewVisibility(R.id.errorLayout, View.GONE);
                rmViews.setViewVisibility(R.id.wholeLayout, View.VISIBLE);

                Intent intent = new Intent(context, SplashActivity.class);
                PendingIntent splash = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Every label is reset to white first, so only the pair chosen by the switch below
                // stays green.
                clearViewsBg(rmViews);
                // GetVakit returns the index of the first of today's times still ahead, or -1 once
                // all of them have passed. For -1 the next day's row replaces day, so the
                // highlighted time, the dates and all six times drawn below belong to tomorrow.
                // Case 6 leaves every label white.
                switch (GetVakit(day.getTimes())) {
                    case -1:
                        day = screen.getListDays().get(index + 1);
                        rmViews.setTextColor(R.id.imsak, Color.parseColor("#76FF02"));
                        rmViews.setTextColor(R.id.title1, Color.parseColor("#76FF02"));
                        rmViews.setTextViewText(R.id.textView2, context.getString(R.string.fasting));
                        // The last three characters are cut off, so a stored "05:42:00" is shown
                        // as "05:42"; the same trimming is used for all six times below.
                        rmViews.setTextViewText(R.id.time, day.getTimes().get(0).substring(0, (day.getTimes().get(0).length() - 3)));
                        break;
                    case 0:
                        rmViews.setTextColor(R.id.imsak, Color.parseColor("#76FF02"));
                        rmViews.setTextColor(R.id.title1, Color.parseColor("#76FF02"));
                        rmViews.setTextViewText(R.id.textView2, context.getString(R.string.fasting));
                        rmViews.setTextViewText(R.id.time, day.getTimes().get(0).substring(0, (day.getTimes().get(0).length() - 3)));
                        break;
                    case 1:
                        rmViews.setTextColor(R.id.gunes, Color.parseColor("#76FF02"));
                        rmViews.setTextColor(R.id.title2, Color.parseColor("#76FF02"));
                        rmViews.setTextViewText(R.id.textView2, context.getString(R.string.sun));
                        rmViews.setTextViewText(R.id.time, day.getTimes().get(1).substring(0, (day.getTimes().get(1).length() - 3)));
                        break;
                    case 2:
                        rmViews.setTextColor(R.id.ogle, Color.parseColor("#76FF02"));
                        rmViews.setTextColor(R.id.title3, Color.parseColor("#76FF02"));
                        rmViews.setTextViewText(R.id.textView2, context.getString(R.string.midday));
                        rmViews.setTextViewText(R.id.time, day.getTimes().get(2).substring(0, (day.getTimes().get(2).length() - 3)));
                        break;
                    case 3:
                        rmViews.setTextColor(R.id.ikindi, Color.parseColor("#76FF02"));
                        rmViews.setTextColor(R.id.title4, Color.parseColor("#76FF02"));
                        rmViews.setTextViewText(R.id.textView2, context.getString(R.string.midafternoon));
                        rmViews.setTextViewText(R.id.time, day.getTimes().get(3).substring(0, (day.getTimes().get(3).length() - 3)));
                        break;
                    case 4:
                        rmViews.setTextColor(R.id.aksam, Color.parseColor("#76FF02"));
                        rmViews.setTextColor(R.id.title5, Color.parseColor("#76FF02"));
                        rmViews.setTextViewText(R.id.textView2, context.getString(R.string.night));
                        rmViews.setTextViewText(R.id.time, day.getTimes().get(4).substring(0, (day.getTimes().get(4).length() - 3)));
                        break;
                    case 5:
                        rmViews.setTextColor(R.id.yatsi, Color.parseColor("#76FF02"));
                        rmViews.setTextColor(R.id.title6, Color.parseColor("#76FF02"));
                        rmViews.setTextViewText(R.id.textView2, context.getString(R.string.isha));
                        rmViews.setTextViewText(R.id.time, day.getTimes().get(5).substring(0, (day.getTimes().get(5).length() - 3)));
                        break;
                    case 6:
                        break;
                }
                // The short date is read as day.month.year; the parsed Date is only used to
                // produce the month name and weekday text.
                SimpleDateFormat inFormat = new SimpleDateFormat("dd.MM.yyyy");
                Date date = null;
                try {
                    date = inFormat.parse(day.getChristianEraDateShort());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat outFormat = new SimpleDateFormat("EEE");
                SimpleDateFormat outFormatMonth = new SimpleDateFormat("MMMM");
                String dayString = outFormatMonth.format(date) + " " + outFormat.format(date);
                // The first two characters of the short date are the day of month, so the label
                // reads as the day number, then the full month name, then the short weekday name
                // in the device locale.
                rmViews.setTextViewText(R.id.date, day.getChristianEraDateShort().substring(0, 2) + " " + dayString);
                rmViews.setTextViewText(R.id.location_city, screen.getCountyInfo().getCityName().trim());
                // The county follows the city on screen, so it is prefixed with a hyphen.
                rmViews.setTextViewText(R.id.location_county, "-" + screen.getCountyInfo().getCountyName());
                rmViews.setTextViewText(R.id.imsak, day.getTimes().get(0).substring(0, (day.getTimes().get(0).length() - 3)));
                rmViews.setTextViewText(R.id.gunes, day.getTimes().get(1).substring(0, (day.getTimes().get(1).length() - 3)));
                rmViews.setTextViewText(R.id.ogle, day.getTimes().get(2).substring(0, (day.getTimes().get(2).length() - 3)));
                rmViews.setTextViewText(R.id.ikindi, day.getTimes().get(3).substring(0, (day.getTimes().get(3).length() - 3)));
                rmViews.setTextViewText(R.id.aksam, day.getTimes().get(4).substring(0, (day.getTimes().get(4).length() - 3)));
                rmViews.setTextViewText(R.id.yatsi, day.getTimes().get(5).substring(0, (day.getTimes().get(5).length() - 3)));

                String locale = context.getResources().getConfiguration().locale.getLanguage();
                String hegiraDate = day.getHegiraDateLong();
                Resources res = context.getResources();
                // For any language other than Turkish, each base month name in the hegira date is
                // swapped for its localized string; the replacements run one after another over
                // the whole text.
                if (!locale.equals("tr")) {
                    hegiraDate = hegiraDate
                            .replace(res.getString(R.string.base_muharrem), res.getString(R.string.muharrem))
                            .replace(res.getString(R.string.base_safer), res.getString(R.string.safer))
                            .replace(res.getString(R.string.base_rebiulevvel), res.getString(R.string.rebiulevvel))
                            .replace(res.getString(R.string.base_rebiulahir), res.getString(R.string.rebiulahir))
                            .replace(res.getString(R.string.base_cemaziyelevvel), res.getString(R.string.cemaziyelevvel))
                            .replace(res.getString(R.string.base_cemaziyelahir), res.getString(R.string.cemaziyelahir))
                            .replace(res.getString(R.string.base_recep), res.getString(R.string.recep))
                            .replace(res.getString(R.string.base_saban), res.getString(R.string.saban))
                            .replace(res.getString(R.string.base_ramazan), res.getString(R.string.ramazan))
                            .replace(res.getString(R.string.base_sevval), res.getString(R.string.sevval))
                            .replace(res.getString(R.string.base_zilkade), res.getString(R.string.zilkade))
                            .replace(res.getString(R.string.base_zilhicce), res.getString(R.string.zilhicce));
                }
                rmViews.setTextViewText(R.id.dateHicri, hegiraDate);
                // Tapping anywhere on the main layout opens SplashActivity through the same
                // PendingIntent as the error layout.
                rmViews.setOnClickPendingIntent(R.id.mainShow, splash);

            } else {
                rmViews.setViewVisibility(R.id.errorLayout, View.VISIBLE);
                rmViews.setViewVisibility(R.id.wholeLayout, View.INVISIBLE);
                // Shown when today's date cannot be found in the stored days; the time views keep
                // whatever was set earlier.
                rmViews.setTextViewText(R.id.errorTxt, context.getResources().getString(R.string.toast_date_error));
            }
        }


        /**
         * Sets the six time views and six title views to white, undoing any green highlight before
         * updateViews picks a new one.
         */
        public static void clearViewsBg(RemoteViews views) {
            views.setTextColor(R.id.imsak, Color.parseColor("#FFFFFF"));
            views.setTextColor(R.id.title1, Color.parseColor("#FFFFFF"));
            views.setTextColor(R.id.gunes, Color.parseColor("#FFFFFF"));
            views.setTextColor(R.id.title2, Color.parseColor("#FFFFFF"));
            views.setTextColor(R.id.ogle, Color.parseColor("#FFFFFF"));
            views.setTextColor(R.id.title3, Color.parseColor("#FFFFFF"));
            views.setTextColor(R.id.ikindi, Color.parseColor("#FFFFFF"));
            views.setTextColor(R.id.title4, Color.parseColor("#FFFFFF"));

            views.setTextColor(R.id.aksam, Color.parseColor("#FFFFFF"));
            views.setTextColor(R.id.title5, Color.parseColor("#FFFFFF"));
            views.setTextColor(R.id.yatsi, Color.parseColor("#FFFFFF"));
            views.setTextColor(R.id.title6, Color.parseColor("#FFFFFF"));
        }

        /**
         * Builds a broadcast PendingIntent aimed at this class with the given action, using
         * request code 0 and no flags.
         */
        protected PendingIntent getPendingSelfIntent(Context context, String action) {
            Intent intent = new Intent(context, getClass());
            intent.setAction(action);
            return PendingIntent.getBroadcast(context, 0, intent, 0);
        }


        /**
         * Compares the current time with each entry in list order and stops at the first one still
         * in the future. For example, at 14:00 with times 05:10:00, 06:40:00, 13:05:00, 16:20:00
         * it returns 3. An empty list, or a list whose times have all passed, gives -1.
         */
        public static int GetVakit(ArrayList<String> time) {
            long currentTime = 0;
            int activeVakit = -1;
            currentTime = System.currentTimeMillis();
            for (int i = 0; i < time.size(); i++) {
                if (currentTime < ConvertToMillis(time.get(i))) {
                    activeVakit = i;
                    break;
                }
            }
            return activeVakit;
        }

        /**
         * Prefixes today's date in "dd:MMM:yyyy" form to the given "HH:mm:ss" time and parses the
         * pair strictly in the default time zone, so "13:05:00" becomes today at 13:05:00. Month
         * names are written and read with the same default locale, so the round trip matches.
         */
        public static long ConvertToMillis(String time) {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd:MMM:yyyy");
            String formattedDate = df.format(c.getTime());

            SimpleDateFormat formatter = new SimpleDateFormat("dd:MMM:yyyy HH:mm:ss");
            // Non-lenient parsing rejects out-of-range fields such as a minute of 61 instead of
            // rolling them into the next hour.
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
    }

    /**
     * Set by buildUpdate just before an UpdateTask starts and cleared in its onPostExecute; while
     * true, buildUpdate still shows the updating message but starts no further task.
     */
    public static boolean isUpdating = false;
}
