/*
 * Keeps a home screen widget showing the verse for today's date from the first saved location
 * screen, with a share button. Enabling the widget schedules a repeating five minute alarm aimed
 * at WidgetUpdaterService and sets a preference flag. Disabling clears the flag and cancels that
 * alarm. Each onUpdate starts UpdateService, which reads the screens through DBHelper and checks
 * whether the stored days are about to run out. It then either fills the views at once through
 * updateViews, or shows a status message and runs UpdateTask. UpdateTask refreshes the data off
 * the main thread, calls the same updateViews on the RemoteViews object it was handed, and pushes
 * it to every instance again.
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
import com.torlavan.diyanet.namazvakit.model.InvocationModel;
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;
import com.torlavan.diyanet.namazvakit.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * Every instance of this provider shows the same views, since updates are pushed through a
 * ComponentName rather than through the given widget ids.
 */
public class WidgetOnePray extends AppWidgetProvider {

    /**
     * Runs when the first instance is placed; onDisabled undoes the alarm and the flag set here
     * when the last instance is removed.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, WidgetUpdaterService.class);
        // Request code 5 keeps this PendingIntent apart from the one WidgetOneVerse builds with
        // code 6 for the same service intent, since request codes take part in PendingIntent
        // matching. onDisabled must rebuild it with the same code and intent for cancel to find
        // it.
        PendingIntent pintent = PendingIntent.getService(context, 5, intent, 0);

        // A trigger time of 0 lies in the past, so the first alarm fires at once. The interval 5 *
        // 60 * 1000 = 300000 ms repeats it every five minutes, and RTC_WAKEUP wakes the device for
        // each one.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, 0, 5 * 60 * 1000, pintent);

        PrefManager.setWidgetOnePrayActive(context, true);
    }

    @Override
    public void onDisabled(Context context) {
        PrefManager.setWidgetOnePrayActive(context, false);
        // Stops this widget's own refresh alarm set in onEnabled.
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(
                PendingIntent.getService(context, 5, new Intent(context, WidgetUpdaterService.class), 0));
        super.onDisabled(context);
    }

    /**
     * The ids are not used: UpdateService redraws all instances at once, so one service start per
     * broadcast covers any number of widgets.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.startService(new Intent(context.getApplicationContext(),
                UpdateService.class));
    }

    /**
     * Started service that builds the widget's views once per start and then stops itself; nothing
     * binds to it, so onBind returns null.
     */
    public static class UpdateService extends Service {

        /**
         * Both fields are overwritten on each buildUpdate call, and only the first entry of
         * screens is ever shown.
         */
        DBHelper dbHelper;
        ArrayList<Screen> screens;

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running, without the screen, while the views are
            // handed to AppWidgetManager.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WAKE LOCK");

            RemoteViews updateViews = buildUpdate(this);

            ComponentName thisWidget = new ComponentName(this,
                    WidgetOnePray.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(this);

            wl.acquire();
            // updateAppWidget with a ComponentName replaces the views of all instances of
            // WidgetOnePray.
            manager.updateAppWidget(thisWidget, updateViews);
            wl.release();

            // The service stops after one pass; an UpdateTask started in buildUpdate keeps its own
            // references and pushes its views later by itself.
            stopSelf();

            return super.onStartCommand(intent, flags, startId);
        }

        /**
         * Chooses one of three displays. With no screens it shows a no-location message; when the
         * stored days are missing or nearly used up it shows a status message and starts a
         * refresh; otherwise it shows the day's invocation. When a refresh starts, UpdateTask also
         * holds the returned object and changes it later.
         */
        public RemoteViews buildUpdate(Context context) {

            RemoteViews rmViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_one_blabla);

            dbHelper = new DBHelper(context);
            screens = dbHelper.getScreens();

            Intent intent = new Intent(context, SplashActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT gives one reusable PendingIntent that opens
            // SplashActivity from the error layout.
            PendingIntent splash = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            //check screen and update if necessary
            boolean willUpdate = false;

            // A null or empty screen list falls through to the final error branch.
            if (screens != null && screens.size() != 0) {
                Screen currentScreen = screens.get(0);

                //if no items of day, or dates is expired
                if (currentScreen.getListDays() != null && currentScreen.getListDays().size() != 0) {

                    //get last item and check date
                    //if there is only 2 days left, we update widget data
                    String dateStr = currentScreen.getListDays().get(currentScreen.getListDays().size() - 1).getChristianEraDateShort();
                    // The last entry is the furthest stored day; the appended time turns the date
                    // alone into a full date and time string for DateHelper.StringToDate.
                    Date date = DateHelper.StringToDate(dateStr + " 00:00:01");
                    long oldestDate = date.getTime();

                    long difference = oldestDate - System.currentTimeMillis();
                    // Integer division by 86400000 ms truncates toward zero. A last day 3 days 5
                    // hours ahead gives 3 and keeps the data; 2 days 23 hours ahead gives 2 and
                    // triggers a refresh. A last day already past gives zero or less, which also
                    // refreshes.
                    long days = difference / (24 * 60 * 60 * 1000);

                    if (((int) days) <= 2) {
                        willUpdate = true;
                    }
                } else {
                    // A screen with no days has nothing to show, so it always asks for new data.
                    willUpdate = true;
                }
                if (willUpdate) {
                    // The error layout covers the content while data is missing or being
                    // refreshed; updateViews swaps the two back on success.
                    rmViews.setViewVisibility(R.id.errorLayout, View.VISIBLE);
                    rmViews.setViewVisibility(R.id.wholeLayout, View.INVISIBLE);

                    // Without a connection no task starts, so the widget stays on this message
                    // until a later update finds one.
                    if (DeviceUtil.isConnected(this)) {

                        rmViews.setTextViewText(R.id.errorTxt, getString(R.string.toast_updating_data));

                        // The task gets this RemoteViews object and the current screen, and
                        // changes and pushes them itself when its background work ends.
                        new UpdateTask(context, currentScreen, rmViews).execute();
                    } else {
                        rmViews.setTextViewText(R.id.errorTxt, getString(R.string.toast_force_update_widget));
                    }

                    rmViews.setOnClickPendingIntent(R.id.errorLayout, splash);
                } else {
                    // The stored days still reach more than two days ahead, so the views are
                    // filled right away.
                    updateViews(context, rmViews, currentScreen);
                }
            } else {
                rmViews.setViewVisibility(R.id.errorLayout, View.VISIBLE);
                rmViews.setViewVisibility(R.id.wholeLayout, View.INVISIBLE);

                rmViews.setTextViewText(R.id.errorTxt, getString(R.string.widget_error_no_county));

                //open activity when user clicks
                rmViews.setOnClickPendingIntent(R.id.errorLayout, splash);
            }

            return rmViews;

        }

        /**
         * Static so that UpdateTask can reuse it after a refresh. It locates today in the screen's
         * day list through DateHelper.findItemPosition; a position equal to or past the list size
         * counts as no matching day and shows the date error instead.
         */
        public static void updateViews(Context context, RemoteViews rmViews, Screen currentScreen) {
            Date today = new Date(System.currentTimeMillis());
            int index = DateHelper.findItemPosition(currentScreen.getListDays(), today);

            if (index < currentScreen.getListDays().size()) {
                Day day = currentScreen.getListDays().get(index);

                rmViews.setViewVisibility(R.id.errorLayout, View.GONE);
                rmViews.setViewVisibility(R.id.wholeLayout, View.VISIBLE);

                //widget shows invocation
                String shareTxt = "";
                // If the asset lookup throws, the content shows the generic error string and
                // shareTxt stays empty, so the share button sends empty text.
                try {
                    InvocationModel descModel = AssetHelper.getInvocationOfDay(context,
                            day.getChristianEraDateShort());
                    // The pray text and the cite are joined by two line breaks, with the cite in a
                    // colored font tag. Html.fromHtml turns this markup into styled text for both
                    // the widget and the shared text.
                    shareTxt = descModel.pray + "<br /> <br /> <font color='#009BFD'>" + descModel.cite + "</font>";

                    rmViews.setTextViewText(R.id.contentTxt, Html.fromHtml(shareTxt));
                } catch (Exception e) {
                    e.printStackTrace();
                    rmViews.setTextViewText(R.id.contentTxt, context.getResources().getString(R.string.error));
                }

                //share image
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                // Plain text type wrapped in a chooser lets the user pick any app that accepts
                // text.
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.about_mail_subject) + " - " + context.getString(R.string.an_invocation));
                shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareTxt));
                // The request code is this widget's own, so the other day widgets' share buttons
                // keep their texts; FLAG_UPDATE_CURRENT replaces the extras on each build.
                PendingIntent sharePendingIntent = PendingIntent.getActivity(context, 5, Intent.createChooser(shareIntent, context.getString(R.string.choose)), PendingIntent.FLAG_UPDATE_CURRENT);

                rmViews.setTextViewText(R.id.titleTxt, context.getString(R.string.an_invocation));
                rmViews.setOnClickPendingIntent(R.id.shareImg, sharePendingIntent);
            } else {
                // Reached when today's position lies past the list; unlike the other error
                // branches, no click intent is set here.
                rmViews.setViewVisibility(R.id.errorLayout, View.VISIBLE);
                rmViews.setViewVisibility(R.id.wholeLayout, View.INVISIBLE);

                rmViews.setTextViewText(R.id.errorTxt, context.getResources().getString(R.string.toast_date_error));
            }
        }

    }

    /**
     * Runs DataHelper.updateFirstScreen on a background thread, then redraws the widget on the
     * main thread. It works on the RemoteViews built by buildUpdate, so its changes land on top of
     * the status message shown there.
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
            // The urls varargs are unused, since execute() is called with none; the Boolean result
            // picks the branch in onPostExecute.
            return DataHelper.updateFirstScreen(context, screen);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {

                DBHelper dbHelper = new DBHelper(context);
                // Reads the screens again from the database so the refreshed days are used, not
                // the stale screen the task was given.
                Screen currentScreen = dbHelper.getScreens().get(0);

                UpdateService.updateViews(context, rmViews, currentScreen);

            } else {
                // On failure only the message text changes; the error layout set in buildUpdate
                // stays visible.
                rmViews.setTextViewText(R.id.errorTxt, context.getResources().getString(R.string.toast_error_when_process));
            }
            // Pushed in both cases, replacing the status message on every instance.
            AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, WidgetOnePray.class), rmViews);
        }
    }
}
