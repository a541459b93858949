/*
 * Drives a home-screen widget that counts down to the next prayer time and refreshes about once a
 * second. Enabling the widget arms an alarm and sets a preference flag, and disabling it cancels
 * the matching PendingIntent and clears the flag. Each refresh runs UpdateService, which builds
 * RemoteViews from the first saved Screen, highlights the current time row and shows the
 * countdown, then pushes the views and arms a one-second alarm. When the stored days are nearly
 * used up, it shows a notice instead and, if online, runs one UpdateTask at a time, guarded by the
 * shared isUpdating flag.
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
import java.util.Random;

public class WidgetPrayerCounterSeconds extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AlarmManager alarm =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, WidgetUpdaterServiceSecond.class);
        // Request code 0 and the same target class are reused in onDisabled and in UpdateService,
        // so those PendingIntents match this one and cancel can find whichever alarm is pending.
        PendingIntent pintent = PendingIntent.getService(context, 0, intent, 0);
        // A trigger time of 0 is already in the past, so AlarmManager fires it at once and the
        // first tick comes right after the widget is added.
        alarm.set(AlarmManager.RTC_WAKEUP, 0, pintent);
        // The preference records that this widget is placed, so other code can check it.
        PrefManager.setWidgetPrayerCounterSecondsActive(context, true);
    }

    @Override
    public void onDisabled(Context context) {
        Intent intent = new Intent(context, WidgetUpdaterServiceSecond.class);
        PendingIntent pintent = PendingIntent.getService(context, 0, intent, 0);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling the pending alarm breaks the one-second chain, because each tick only arms
        // the next one.
        alarm.cancel(pintent);
        PrefManager.setWidgetPrayerCounterSecondsActive(context, false);
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // The appWidgetIds are not used: the service updates every instance at once through the
        // provider's ComponentName.
        context.startService(new Intent(context.getApplicationContext(), UpdateService.class));
    }

    public static class UpdateService extends Service {

        /**
         * This list lives in a static field and is kept between ticks. buildUpdate replaces it
         * only when the database returns a non-null list, so a null read keeps the last data on
         * screen.
         */
        public static ArrayList<Screen> screens;
        DBHelper dbHelper;

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags,
                                  int startId) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen may be off.
            PowerManager.WakeLock wl = pm.newWakeLock
                    (PowerManager.PARTIAL_WAKE_LOCK, "WAKE LOCK");

            RemoteViews updateViews = buildUpdate(UpdateService.this);
            ComponentName thisWidget = new ComponentName(UpdateService.this,
                    WidgetPrayerCounterSeconds.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(UpdateService.this);

            // The lock is held only around the push of the views, so the CPU stays awake until the
            // widget host receives them.
            wl.acquire();
            manager.updateAppWidget(thisWidget, updateViews);
            wl.release();

            // All work is done synchronously inside this call, and the alarm below starts the next
            // tick, so the service need not stay alive between seconds.
            stopSelf();

            // Schedule the next refresh one second from now
            AlarmManager alarm =
                    (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent newIntent = new Intent(this, WidgetUpdaterServiceSecond.class);
            PendingIntent pintent = PendingIntent.getService(this, 0, newIntent, 0);
            // The alarm goes off one second from now in wall-clock time and wakes the device if
            // needed. Each tick arms the next, so the chain runs until onDisabled cancels it.
            alarm.set(AlarmManager.RTC_WAKEUP, (new Date().getTime() + 1000), pintent);
            return super.onStartCommand(intent, flags, startId);
        }


        /**
         * Always sets the six row titles, then picks one of three states from the first Screen:
         * the no-location error, the updating or offline notice, or the full countdown from
         * updateViews. The returned views are pushed to every widget instance.
         */
        public RemoteViews buildUpdate(Context context) {
            RemoteViews rmViews = new RemoteViews(context.getPackageName(), R.layout.widget_prayer_counter_seconds);

            rmViews.setTextViewText(R.id.title1, getString(R.string.fasting));
            rmViews.setTextViewText(R.id.title2, getString(R.string.sun));
            rmViews.setTextViewText(R.id.title3, getString(R.string.midday));
            rmViews.setTextViewText(R.id.title4, getString(R.string.midafternoon));
            rmViews.setTextViewText(R.id.title5, getString(R.string.night));
            rmViews.setTextViewText(R.id.title6, getString(R.string.isha));

            try {
                dbHelper = new DBHelper(context);
                ArrayList<Screen> newScreens = dbHelper.getScreens();
                if (newScreens != null)
                    screens = newScreens;

                Intent intent = new Intent(context, SplashActivity.class);
                PendingIntent splash = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Only the first saved Screen feeds the widget. An empty or null list means no
                // location has been chosen yet.
                if (screens != null && screens.size() != 0) {
                    boolean willUpdate = false;
                    Screen currentScreen = screens.get(0);

                    if (currentScreen.getListDays() == null || currentScreen.getListDays().size() == 0) {
                        willUpdate = true;
                    } else {
                        // The last entry in the day list is the furthest stored date. Its time of
                        // 00:00:01 marks the start of that day.
                        int i = currentScreen.getListDays().size() - 1;
                        String dateStr = currentScreen.getListDays().get(i).getChristianEraDateShort();
                        Date date = DateHelper.StringToDate(dateStr + " 00:00:01");
                        long oldestDate = date.getTime();
                        // Integer division truncates toward zero. A last day that is 3 days and 5
                        // hours ahead gives 3, so no update is needed. One that is 2 days and 23
                        // hours ahead gives 2, which triggers a refresh. A date already past gives
                        // zero or less and also triggers one.
                        int days = (int) ((oldestDate - System.currentTimeMillis()) / (1000 * 60 * 60 * 24));
                        if (days <= 2) {
                            willUpdate = true;
                        }
                    }

                    if (willUpdate) {
                        rmViews.setViewVisibility(R.id.errorLayout, View.VISIBLE);
                        rmViews.setViewVisibility(R.id.wholeLayout, View.INVISIBLE);

                        if (DeviceUtil.isConnected(UpdateService.this)) {
                            rmViews.setTextViewText(R.id.errorTxt, getString(R.string.toast_updating_data));
                            // The static flag stops a second download while one is running. Every
                            // tick during the download still shows the updating text.
                            if (!isUpdating) {
                                isUpdating = true;
                                new UpdateTask(context, currentScreen, rmViews).execute();

                            }
                        } else {
                            rmViews.setTextViewText(R.id.errorTxt, getString(R.string.toast_force_update_widget));
                        }
                        // Tapping the notice opens SplashActivity, where the user can fix the data
                        // or the location.
                        rmViews.setOnClickPendingIntent(R.id.errorLayout, splash);
                    } else {
                        updateViews(context, rmViews, currentScreen);
                    }
                } else {
                    rmViews.setViewVisibility(R.id.errorLayout, View.VISIBLE);
                    rmViews.setViewVisibility(R.id.wholeLayout, View.INVISIBLE);
                    rmViews.setTextViewText(R.id.errorTxt, getString(R.string.widget_error_no_county));
                    rmViews.setOnClickPendingIntent(R.id.errorLayout, splash);
                }


            } catch (Exception e) {
                // On any failure, the views go out with only the titles set and whatever
                // visibility was applied before the exception.
                e.printStackTrace();
            }
            return rmViews;
        }

        /**
         * Finds today's entry in the screen's day list, colours the current time row, and fills in
         * the dates, the countdown, the location and all six times. It is static so that it can
         * render from any context.
         */
        public static void updateViews(Context context, RemoteViews rmViews, Screen screen) {
            boolean allTimesPassed = false;
            // An index equal to or past the list size means no stored day matches now. That case
            // falls through to the date error below.
            int index = DateHelper.findItemPosition(screen.getListDays(), new Date(System.currentTimeMillis()));
            if (index < screen.getListDays().size()) {
                Day day = screen.getListDays().get(index);
                rmViews.setViewVisibility(R.id.errorLayout, View.GONE);
                rmViews.setViewVisibility(R.id.wholeLayout, View.VISIBLE);
                Intent intent = new Intent(context, SplashActivity.class);
                PendingIntent splash = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // All rows are reset to white first, so only the row chosen below stays
                // highlighted from the last tick.
                clearViewsBg(rmViews);

                // The value is the index of the first time of today still ahead, or -1 once every
                // time has passed.
                int time = GetVakit(day.getTimes());
                switch (time) {
                    // After the last time of the day, the widget switches to the next stored day
                    // and highlights its first row.
                    case -1:
                        allTimesPassed = true;
                        day = screen.getListDays().get(index + 1);

                        rmViews.setTextColor(R.id.imsak, Color.parseColor("#76FF02"));
                        rmViews.setTextColor(R.id.title1, Color.parseColor("#76FF02"));
                        break;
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
                }

                rmViews.setTextViewText(R.id.textView2, context.getString(R.string.remaining_time_to_pray));
                // Stored dates use the day.month.year form. They are reparsed only to print the
                // month name and the short weekday in the default locale.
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

                // The first two characters of the stored date are the day of the month, shown
                // before the month and weekday.
                rmViews.setTextViewText(R.id.date, day.getChristianEraDateShort().substring(0, 2) + " " + dayString);

                String stringDate;
                String stringTime;
                // The countdown targets the first time of the next day once today is over.
                // Otherwise it targets the time of today chosen above.
                if(allTimesPassed){
                    stringDate = screen.getListDays().get(index + 1).getChristianEraDateShort();
                    stringTime = screen.getListDays().get(index + 1).getTimes().get(0);
                }else{
                    stringDate = screen.getListDays().get(index).getChristianEraDateShort();
                    // The time found for the switch above, so the countdown targets the
                    // highlighted row.
                    stringTime = screen.getListDays().get(index).getTimes().get(time);
                }

                try {
                    // This logs the countdown text on every tick, once a second while the widget
                    // is active.
                    Log.e("WIDGET","geldi: " + DateHelper.formatCountdown(stringTime, stringDate));
                    rmViews.setTextViewText(R.id.time, DateHelper.formatCountdown(stringTime, stringDate));
                }catch (Exception e){
                    e.printStackTrace();
                    Log.e("WIDGET","exception geldi: " + e.toString());

                }

                rmViews.setTextViewText(R.id.location_city, screen.getCountyInfo().getCityName().trim());
                rmViews.setTextViewText(R.id.location_county, "-" + screen.getCountyInfo().getCountyName());

                // Each stored time carries seconds. Dropping the last three characters turns a
                // value such as 05:12:00 into 05:12.
                rmViews.setTextViewText(R.id.imsak, day.getTimes().get(0).substring(0, day.getTimes().get(0).length() - 3));
                rmViews.setTextViewText(R.id.gunes, day.getTimes().get(1).substring(0, day.getTimes().get(1).length() - 3));
                rmViews.setTextViewText(R.id.ogle, day.getTimes().get(2).substring(0, day.getTimes().get(2).length() - 3));
                rmViews.setTextViewText(R.id.ikindi, day.getTimes().get(3).substring(0, day.getTimes().get(3).length() - 3));
                rmViews.setTextViewText(R.id.aksam, day.getTimes().get(4).substring(0, day.getTimes().get(4).length() - 3));
                rmViews.setTextViewText(R.id.yatsi, day.getTimes().get(5).substring(0, day.getTimes().get(5).length() - 3));


                // For Turkish, the stored hijri date is shown as is. For other languages, each
                // base month name is swapped for its localised string.
                String locale = context.getResources().getConfiguration().locale.getLanguage();
                String hegiraDate = day.getHegiraDateLong();
                Resources res = context.getResources();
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
                rmViews.setOnClickPendingIntent(R.id.mainShow, splash);
            } else {
                // If no stored day matches now, the error layout is shown, but no click action is
                // attached here.
                rmViews.setViewVisibility(R.id.errorLayout, View.VISIBLE);
                rmViews.setViewVisibility(R.id.wholeLayout, View.INVISIBLE);
                rmViews.setTextViewText(R.id.errorTxt, context.getResources().getString(R.string.toast_date_error));
            }

        }

        /**
         * Sets each of the six time values and their titles back to white. This undoes the
         * highlight from earlier ticks on the views that get sent.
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

        /**
         * Builds a broadcast PendingIntent aimed at this class, carrying the given action, with
         * request code 0 and no flags.
         */
        protected PendingIntent getPendingSelfIntent(Context context, String action) {
            Intent intent = new Intent(context, getClass());
            intent.setAction(action);
            return PendingIntent.getBroadcast(context, 0, intent, 0);
        }

        /**
         * The times are checked in stored order, and the index of the first one still ahead of now
         * is returned. For example, if the first two are past and the third is ahead, it returns
         * 2, and if all six are past, it returns -1.
         */
        public static int GetVakit(ArrayList<String> time) {
            int i;
            for (i = 0; i < time.size(); i++)
                if (System.currentTimeMillis() < ConvertToMillis(time.get(i)))
                    return i;

            return -1;
        }

        /**
         * Adds an HH:mm:ss time to today's date in the default time zone and returns its epoch
         * millis. Strict parsing rejects values out of range instead of rolling them over into the
         * next field.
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
         * Returns a value from min to max, with both ends included. With min 3 and max 5,
         * nextInt(3) gives 0 to 2, and adding 3 gives 3 to 5.
         */
        public static int randInt(int min, int max) {

            // NOTE: Usually this should be a field rather than a method
            // variable so that it is not re-seeded every call.
            Random rand = new Random();

            // nextInt is normally exclusive of the top value,
            // so add 1 to make it inclusive
            int randomNum = rand.nextInt((max - min) + 1) + min;

            return randomNum;
        }

    }

    /**
     * This flag is shared by buildUpdate, which sets it before starting UpdateTask, and
     * onPostExecute, which clears it. It holds across ticks because it is static.
     */
    public static boolean isUpdating = false;

    /**
     * Downloads fresh days for one Screen off the main thread. It keeps the RemoteViews from the
     * tick that started it so it can show an error on failure.
     */
    private static class UpdateTask extends AsyncTask<String, Void, Boolean> {

        private Context context;
        private Screen screen;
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
        protected Boolean doInBackground(String... params) {
            // The Boolean from DataHelper tells onPostExecute whether the screen's data was
            // updated.
            return DataHelper.updateFirstScreen(context, screen);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The flag is cleared before the outcome is checked, so the next tick that still finds
            // stale data may start another attempt.
            isUpdating = false;
            if (result) {
                // On success, the prayer time service is restarted and the widgets are refreshed,
                // so the new days show up.
                PrayerTimeService.restartService(context);
                WidgetUpdaterService.refreshWidgets(context);
            } else {
                rmViews.setTextViewText(R.id.errorTxt, context.getResources().getString(R.string.toast_error_when_process));
                // On failure, the saved views still have the notice layout showing. Only its text
                // changes to the error before the views are pushed again.
                AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, WidgetPrayerCounterSeconds.class), rmViews);
            }
            return;
        }
    }
}
