/*
 * Keeps a home screen widget showing the Quran verse for today's date from the first saved
 * location screen, with a share button. Enabling it schedules a repeating five minute alarm aimed
 * at WidgetUpdaterService and sets a preference flag, and disabling reverses both. Each onUpdate
 * starts UpdateService, which loads the screens through DBHelper and checks how far ahead the
 * stored days reach. It then either fills the views directly through updateViews, or shows a
 * status message and starts UpdateTask. That task refreshes the data in the background, calls
 * updateViews on the very RemoteViews object it received, and pushes it to all instances.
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
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.model.VerseModel;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;
import com.torlavan.diyanet.namazvakit.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * All instances share one set of views, because updates target the provider's ComponentName rather
 * than the widget ids passed in.
 */
public class WidgetOneVerse extends AppWidgetProvider {

    /**
     * Called for the first placed instance; onDisabled clears the flag and cancels the alarm once
     * the last instance is gone.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, WidgetUpdaterService.class);
        // Request code 6 separates this PendingIntent from the code 5 one WidgetOnePray makes for
        // the same service intent. onDisabled rebuilds it with identical code and intent so cancel
        // matches it.
        PendingIntent pintent = PendingIntent.getService(context, 6, intent, 0);

        // Trigger time 0 is already past, so the alarm fires immediately, then every 5 * 60 * 1000
        // = 300000 ms, that is five minutes, waking the device each time.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, 0, 5 * 60 * 1000, pintent);

        PrefManager.setWidgetOneVerseActive(context, true);
    }

    @Override
    public void onDisabled(Context context) {
        PrefManager.setWidgetOneVerseActive(context, false);
        // Stops this widget's own refresh alarm set in onEnabled.
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(
                PendingIntent.getService(context, 6, new Intent(context, WidgetUpdaterService.class), 0));
        super.onDisabled(context);
    }

    /**
     * The widget ids are ignored; one service start refreshes every instance through the
     * ComponentName.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.startService(new Intent(context.getApplicationContext(),
                UpdateService.class));
    }

    /**
     * Started service that builds and pushes the views once, then stops; onBind returns null
     * because it is never bound.
     */
    public static class UpdateService extends Service {

        /**
         * Reassigned on each buildUpdate call; only screens.get(0) is displayed.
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
            // The partial wake lock holds the CPU awake, not the screen, around the
            // updateAppWidget call.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WAKE LOCK");

            RemoteViews updateViews = buildUpdate(this);

            ComponentName thisWidget = new ComponentName(this,
                    WidgetOneVerse.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(this);

            wl.acquire();
            // Replaces the views on every WidgetOneVerse instance in one call.
            manager.updateAppWidget(thisWidget, updateViews);
            wl.release();

            // Stops after a single pass; an UpdateTask started in buildUpdate outlives this call
            // and updates the widget itself.
            stopSelf();

            return super.onStartCommand(intent, flags, startId);
        }

        /**
         * Returns views for one of three states: no screens gives a no-location message, missing
         * or nearly expired days give a status message plus a refresh, and current data gives the
         * day's verse. When a refresh is started, UpdateTask holds the returned object and
         * modifies it afterwards.
         */
        public RemoteViews buildUpdate(Context context) {

            RemoteViews rmViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_one_blabla);

            dbHelper = new DBHelper(context);
            screens = dbHelper.getScreens();

            Intent intent = new Intent(context, SplashActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent that opens
            // SplashActivity when the error layout is tapped.
            PendingIntent splash = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            //check screen and update if necessary
            boolean willUpdate = false;

            // A null or empty list goes to the closing else, which shows the no-location message.
            if (screens != null && screens.size() != 0) {
                Screen currentScreen = screens.get(0);

                //if no items of day, or dates is expired
                if (currentScreen.getListDays() != null && currentScreen.getListDays().size() != 0) {

                    //get last item and check date
                    //if there is only 2 days left, we update widget data
                    String dateStr = currentScreen.getListDays().get(currentScreen.getListDays().size() - 1).getChristianEraDateShort();
                    // The final list entry is the latest stored day; the added time part makes a
                    // complete date and time string for DateHelper.StringToDate.
                    Date date = DateHelper.StringToDate(dateStr + " 00:00:01");
                    long oldestDate = date.getTime();

                    long difference = oldestDate - System.currentTimeMillis();
                    // Dividing by 86400000 ms truncates toward zero. A last day 4 days 1 hour away
                    // gives 4, so no refresh; 1 day 12 hours away gives 1, so a refresh starts. A
                    // last day already passed yields zero or a negative count and refreshes too.
                    long days = difference / (24 * 60 * 60 * 1000);

                    if (((int) days) <= 2) {
                        willUpdate = true;
                    }
                } else {
                    // Without any days there is nothing to display, so a refresh is always
                    // requested.
                    willUpdate = true;
                }
                if (willUpdate) {
                    // Content is hidden behind the error layout during a refresh; updateViews
                    // reverses this once valid data is present.
                    rmViews.setViewVisibility(R.id.errorLayout, View.VISIBLE);
                    rmViews.setViewVisibility(R.id.wholeLayout, View.INVISIBLE);

                    // Offline, no task is started, and the widget keeps this message until a later
                    // update runs with a connection.
                    if (DeviceUtil.isConnected(this)) {

                        rmViews.setTextViewText(R.id.errorTxt, getString(R.string.toast_updating_data));

                        // The task receives this same RemoteViews instance and the current screen,
                        // and pushes its own update when finished.
                        new UpdateTask(context, currentScreen, rmViews).execute();
                    } else {
                        rmViews.setTextViewText(R.id.errorTxt, getString(R.string.toast_force_update_widget));
                    }

                    rmViews.setOnClickPendingIntent(R.id.errorLayout, splash);
                } else {
                    // The stored days still reach more than two days ahead, so the verse is shown
                    // immediately.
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
         * Static so UpdateTask can call it after refreshing. DateHelper.findItemPosition gives
         * today's place in the day list; a result equal to or beyond the list size is treated as
         * no match and shows the date error.
         */
        public static void updateViews(Context context, RemoteViews rmViews, Screen currentScreen) {
            Date today = new Date(System.currentTimeMillis());
            int index = DateHelper.findItemPosition(currentScreen.getListDays(), today);

            if (index < currentScreen.getListDays().size()) {
                Day day = currentScreen.getListDays().get(index);

                rmViews.setViewVisibility(R.id.errorLayout, View.GONE);
                rmViews.setViewVisibility(R.id.wholeLayout, View.VISIBLE);

                //widget shows verse
                String shareTxt = "";
                // If AssetHelper.getVerseOfDay throws, the content gets the generic error string
                // and shareTxt remains empty, so sharing sends an empty text.
                try {
                    VerseModel descModel = AssetHelper.getVerseOfDay(context,
                            day.getChristianEraDateShort());
                    // Title and source are separated by two line breaks, with the source in a
                    // colored font tag. Html.fromHtml renders this as styled text for the widget
                    // and for the share extra.
                    shareTxt = descModel.title + "<br /> <br /> <font color='#FFFFFF'>" + descModel.source + "</font>";

                    rmViews.setTextViewText(R.id.contentTxt, Html.fromHtml(shareTxt));
                } catch (Exception e) {
                    e.printStackTrace();
                    rmViews.setTextViewText(R.id.contentTxt, context.getString(R.string.error));
                }

                //share image
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                // Plain text in a chooser lets the user send the verse to any app that takes text.
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.about_mail_subject) + " - " + context.getString(R.string.an_verses));
                shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareTxt));
                // The request code is this widget's own, so the other day widgets' share buttons
                // keep their texts; FLAG_UPDATE_CURRENT replaces the extras on each build.
                PendingIntent sharePendingIntent = PendingIntent.getActivity(context, 6, Intent.createChooser(shareIntent, context.getString(R.string.choose)), PendingIntent.FLAG_UPDATE_CURRENT);

                rmViews.setTextViewText(R.id.titleTxt, context.getString(R.string.an_verses));
                rmViews.setOnClickPendingIntent(R.id.shareImg, sharePendingIntent);
            } else {
                // Shown when today's position falls outside the list; no click intent is attached
                // in this branch.
                rmViews.setViewVisibility(R.id.errorLayout, View.VISIBLE);
                rmViews.setViewVisibility(R.id.wholeLayout, View.INVISIBLE);

                rmViews.setTextViewText(R.id.errorTxt, context.getResources().getString(R.string.toast_date_error));
            }
        }

    }

    /**
     * Calls DataHelper.updateFirstScreen off the main thread, then updates the widget on the main
     * thread. The RemoteViews it holds came from buildUpdate, so it edits the status display set
     * there.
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
            // The varargs parameter goes unused, as execute() passes nothing; the returned Boolean
            // chooses the branch in onPostExecute.
            return DataHelper.updateFirstScreen(context, screen);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {

                DBHelper dbHelper = new DBHelper(context);
                // Loads the screens from the database again so the freshly stored days replace the
                // old screen passed into the task.
                Screen currentScreen = dbHelper.getScreens().get(0);

                UpdateService.updateViews(context, rmViews, currentScreen);

            } else {
                // Only the message text changes on failure, so the error layout from buildUpdate
                // remains shown.
                rmViews.setTextViewText(R.id.errorTxt, context.getResources().getString(R.string.toast_error_when_process));
            }
            // Runs on success and failure alike, replacing the status message on every instance.
            AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, WidgetOneVerse.class), rmViews);
        }
    }
}
