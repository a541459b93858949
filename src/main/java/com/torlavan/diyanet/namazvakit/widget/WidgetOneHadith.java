/*
 * Runs the hadith widget's refresh cycle. onEnabled sets a repeating alarm to WidgetUpdaterService
 * and marks the widget active in the preferences, and onDisabled reverses both. onUpdate starts
 * UpdateService, which builds RemoteViews from the first stored screen and pushes them to every
 * instance. When stored days are running out, the service shows an error panel and, if online,
 * starts UpdateTask. UpdateTask downloads through DataHelper.updateFirstScreen, redraws with the
 * shared static updateViews, and pushes again.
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
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.activity.SplashActivity;
import com.torlavan.diyanet.namazvakit.helper.DataHelper;
import com.torlavan.diyanet.namazvakit.helper.DateHelper;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.home.helper.AssetHelper;
import com.torlavan.diyanet.namazvakit.model.Day;
import com.torlavan.diyanet.namazvakit.model.HadithModel;
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;
import com.torlavan.diyanet.namazvakit.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * Widget provider that shows the hadith of the day; same layout and refresh rules as
 * WidgetOnePray and WidgetOneVerse.
 */
public class WidgetOneHadith extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, WidgetUpdaterService.class);
        // Request code 7 with flags 0; onDisabled builds an equal PendingIntent (same component,
        // same code), so its cancel matches this alarm.
        PendingIntent pintent = PendingIntent.getService(context, 7, intent, 0);

        // Fires at once, then every five minutes, waking the device to start WidgetUpdaterService.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, 0, 5 * 60 * 1000, pintent);

        // Other code can read this flag to tell whether a hadith widget is placed.
        PrefManager.setWidgetOneHadithActive(context, true);
    }

    @Override
    public void onDisabled(Context context) {
        PrefManager.setWidgetOneHadithActive(context, false);
        // Stops this widget's own refresh alarm set in onEnabled.
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(
                PendingIntent.getService(context, 7, new Intent(context, WidgetUpdaterService.class), 0));
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Uses the application context, so the service does not depend on the receiver's
        // short-lived context.
        context.startService(new Intent(context.getApplicationContext(),
                UpdateService.class));
    }

    /**
     * Rebuilds the hadith widget from the first stored screen and applies it to all instances.
     */
    public static class UpdateService extends Service {

        DBHelper dbHelper;
        ArrayList<Screen> screens;

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The lock is acquired only around updateAppWidget; buildUpdate, including its
            // database read, runs before the lock is taken.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WAKE LOCK");

            RemoteViews updateViews = buildUpdate(this);

            ComponentName thisWidget = new ComponentName(this, WidgetOneHadith.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(this);

            wl.acquire();
            manager.updateAppWidget(thisWidget, updateViews);
            wl.release();

            // The service stops right after the first push. An UpdateTask started in buildUpdate
            // holds its own context and RemoteViews, and pushes later by itself.
            stopSelf();

            return super.onStartCommand(intent, flags, startId);
        }

        public RemoteViews buildUpdate(Context context) {

            RemoteViews rmViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_one_blabla);

            dbHelper = new DBHelper(context);
            screens = dbHelper.getScreens();

            Intent intent = new Intent(context, SplashActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT; the same PendingIntent serves the error
            // panel tap in every branch.
            PendingIntent splash = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (screens != null && screens.size() != 0) {
                Screen currentScreen = screens.get(0);

                // Refresh when no day is stored or the last stored day is two days away or less.
                boolean willUpdate = true;
                // With no days stored, willUpdate stays true and a download is attempted.
                if (currentScreen.getListDays() != null && currentScreen.getListDays().size() != 0) {
                    String dateStr = currentScreen.getListDays().get(currentScreen.getListDays().size() - 1).getChristianEraDateShort();
                    Date date = DateHelper.StringToDate(dateStr + " 00:00:01");
                    // Integer division truncates toward zero. If the last day is 3 days ahead and
                    // it is now 10:00, the gap is about 2 days 14 hours, giving 2, so a refresh
                    // runs. If the last day is 5 days ahead, the result is 4 and the stored days
                    // are shown. A past last day gives a negative count, which also refreshes.
                    long days = (date.getTime() - System.currentTimeMillis()) / (24 * 60 * 60 * 1000);
                    willUpdate = ((int) days) <= 2;
                }
                if (willUpdate) {
                    // The error panel covers the content until the download finishes or fails.
                    rmViews.setViewVisibility(R.id.errorLayout, View.VISIBLE);
                    rmViews.setViewVisibility(R.id.wholeLayout, View.INVISIBLE);

                    if (DeviceUtil.isConnected(this)) {
                        rmViews.setTextViewText(R.id.errorTxt, getString(R.string.toast_updating_data));
                        // The task receives the same rmViews that this method returns, and changes
                        // and pushes them again once the download ends.
                        new UpdateTask(context, currentScreen, rmViews).execute();
                    } else {
                        rmViews.setTextViewText(R.id.errorTxt, getString(R.string.toast_force_update_widget));
                    }

                    // Tapping the error panel opens SplashActivity, where the user can fix the
                    // data in the app.
                    rmViews.setOnClickPendingIntent(R.id.errorLayout, splash);
                } else {
                    updateViews(context, rmViews, currentScreen);
                }
            } else {
                // No screen is stored, so there is nothing to show or download.
                rmViews.setViewVisibility(R.id.errorLayout, View.VISIBLE);
                rmViews.setViewVisibility(R.id.wholeLayout, View.INVISIBLE);

                rmViews.setTextViewText(R.id.errorTxt, getString(R.string.widget_error_no_county));
                rmViews.setOnClickPendingIntent(R.id.errorLayout, splash);
            }

            return rmViews;
        }

        /**
         * Shows today's hadith with its source and a share button; a missing today entry shows
         * the date error.
         */
        public static void updateViews(Context context, RemoteViews rmViews, Screen currentScreen) {
            // The check below treats an index at or past the list end as today being missing.
            int index = DateHelper.findItemPosition(currentScreen.getListDays(), new Date(System.currentTimeMillis()));

            if (index < currentScreen.getListDays().size()) {
                Day day = currentScreen.getListDays().get(index);

                rmViews.setViewVisibility(R.id.errorLayout, View.GONE);
                rmViews.setViewVisibility(R.id.wholeLayout, View.VISIBLE);

                // If the hadith lookup throws, shareTxt stays empty, so the share button still
                // works but carries empty text.
                String shareTxt = "";
                try {
                    HadithModel descModel = AssetHelper.getHadithOfDay(context,
                            day.getChristianEraDateShort());
                    // The same HTML string is used for both the widget text and the share text,
                    // with the hadith, two line breaks and the coloured source.
                    shareTxt = descModel.hadis + "<br /> <br /> <font color='#009BFD'>" + descModel.kaynak + "</font>";

                    rmViews.setTextViewText(R.id.contentTxt, Html.fromHtml(shareTxt));
                } catch (Exception e) {
                    e.printStackTrace();
                    rmViews.setTextViewText(R.id.contentTxt, context.getString(R.string.error));
                }

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.about_mail_subject) + " - " + context.getString(R.string.an_hadith));
                shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareTxt));
                // Request code 7 with FLAG_UPDATE_CURRENT makes each redraw replace the extras of
                // this one PendingIntent, so the share button always carries the latest hadith.
                PendingIntent sharePendingIntent = PendingIntent.getActivity(context, 7, Intent.createChooser(shareIntent, context.getString(R.string.choose)), PendingIntent.FLAG_UPDATE_CURRENT);

                rmViews.setTextViewText(R.id.titleTxt, context.getString(R.string.an_hadith));
                rmViews.setOnClickPendingIntent(R.id.shareImg, sharePendingIntent);
            } else {
                rmViews.setViewVisibility(R.id.errorLayout, View.VISIBLE);
                rmViews.setViewVisibility(R.id.wholeLayout, View.INVISIBLE);

                // The date error is shown when today's day is not among the stored days.
                rmViews.setTextViewText(R.id.errorTxt, context.getString(R.string.toast_date_error));
            }
        }
    }

    /**
     * Refreshes the first screen in the background, then redraws from the database and pushes
     * the views to the widgets.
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
        protected Boolean doInBackground(String... urls) {
            // Runs off the main thread because it downloads and writes to the database.
            return DataHelper.updateFirstScreen(context, screen);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Reads the screens again from the database rather than using the passed screen,
                // because the download has just stored new days.
                Screen currentScreen = new DBHelper(context).getScreens().get(0);
                UpdateService.updateViews(context, rmViews, currentScreen);
            } else {
                // Only the text changes here; buildUpdate has already made the error panel
                // visible.
                rmViews.setTextViewText(R.id.errorTxt, context.getString(R.string.toast_error_when_process));
            }
            // Pushes to every instance of this provider, as UpdateService does.
            AppWidgetManager.getInstance(context).updateAppWidget(
                    new ComponentName(context, WidgetOneHadith.class), rmViews);
        }
    }
}
