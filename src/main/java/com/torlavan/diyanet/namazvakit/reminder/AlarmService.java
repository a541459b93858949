/*
 * Schedules prayer-time reminders and silent-mode windows with the system AlarmManager for the
 * first usable saved screen. setAll and setAllForSilent read the screens from DBHelper and turn
 * each Day into AlarmModel objects. They give each model a request code from its own id range and
 * register a PendingIntent for a receiver class. They also store in PrefManager how many ids they
 * used. cancelAll and cancelAllSilent rebuild the same PendingIntents from those stored counts to
 * remove them, so a new schedule should follow a cancel, as cancelOlds does.
 */
package com.torlavan.diyanet.namazvakit.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.helper.DateHelper;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.model.CountyInfo;
import com.torlavan.diyanet.namazvakit.model.Day;
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.settings.SilentModeFinishReceiver;
import com.torlavan.diyanet.namazvakit.settings.SilentModeStartReceiver;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Builds, registers and removes alarms; each instance works on the Context given to it, and the
 * static count is shared by all instances.
 */
public class AlarmService {

    /**
     * Added to a silent start id to get the id of its finish alarm, e.g. start 2005 gets finish
     * 3005.
     */
    public static final int SILENT_FINISH_OFFSET = 1000;
    /**
     * First request code for regular reminders; setAll uses ids START_INDEX up to START_INDEX plus
     * the stored count minus one.
     */
    private static final int START_INDEX = 1000;
    /**
     * First request code for silent start alarms; with at most 6 models per day over 20 days,
     * starts stay within 2000..2119 and finishes within 3000..3119.
     */
    private static final int START_INDEX_SILENT = 2000;
    /**
     * Obtained once in the constructor and used for every set and cancel call.
     */
    private AlarmManager alarmManager;
    private Context context;

    /**
     * Raised by 1 in set and by 2 in setSilent, lowered by 1 in each cancel, cancelSilentStart and
     * cancelSilentFinish; cancelOld and the update alarm do not change it, and it is not stored,
     * so it starts at zero in each new process.
     */
    public static int count = 0;

    /**
     * The context is kept for database access, preferences, string resources and the
     * PendingIntents.
     */
    public AlarmService(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * before and after are minutes; the window for each prayer time runs from triggerAtMillis
     * minus before to triggerAtMillis plus after.
     */
    public void setAllForSilent(int before, int after) {
        // Old start and finish alarms are removed first, so a call with before and after both zero
        // only clears the silent schedule.
        cancelAllSilent();
        if (before != 0 || after != 0) {
            ArrayList<AlarmModel> alarmModels = new ArrayList<>();
            DBHelper helper = new DBHelper(context);
            ArrayList<Screen> screens = helper.getScreens();

            // With no saved screens the method returns after the cancel above, leaving no silent
            // alarms and a stored silent count of zero.
            if (screens == null || screens.size() == 0) {
                return;
            }

            //if screens from gps takes second index; a GPS screen saved alone is used itself
            Screen firstScreen;
            // Examples: [gps, A] picks A, [gps] picks the GPS screen itself, and [A, B] picks A.
            if (screens.get(0).isFromGps() && screens.size() > 1) {
                firstScreen = screens.get(1);
            } else {
                firstScreen = screens.get(0);
            }

            // Up to 20 days are scheduled, taken from the start of the day list; a shorter list is
            // used whole.
            if (firstScreen.getListDays().size() > 20) {
                for (int i = 0; i < 20; ++i) {
                    alarmModels.addAll(getAlarmsForDaySilent(firstScreen.getListDays().get(i),
                            firstScreen.getCountyInfo(), after));
                }
            } else {
                for (Day day : firstScreen.getListDays()) {
                    alarmModels.addAll(getAlarmsForDaySilent(day, firstScreen.getCountyInfo(), after));
                }
            }

            // The count is stored before scheduling, so cancelAllSilent later walks ids 2000 up to
            // 2000 plus this size minus one.
            PrefManager.setAlarmCountSilent(context, alarmModels.size());
            for (int i = 0; i < alarmModels.size(); ++i) {
                AlarmModel alarm = alarmModels.get(i);
                // Ids are given after the whole list is built, so they follow list order and not
                // the day or prayer they belong to.
                alarm.id = START_INDEX_SILENT + i;
                // Each model registers two alarms, a start and a finish, under two different ids.
                this.setSilent(alarm, before, after);
            }
        }
    }

    /**
     * Reads the saved screens from database and sets their alarms on system
     */
    public void setAll() {
        // Unlike the silent path, each time here is added only when its own on-time or early
        // preference is switched on, and days are capped at 15.
        ArrayList<AlarmModel> alarmModels = new ArrayList<>();
        DBHelper helper = new DBHelper(context);
        ArrayList<Screen> screens = helper.getScreens();

        if (screens == null || screens.size() == 0) {
            return;
        }

        //if screens from gps takes second index; a GPS screen saved alone is used itself
        Screen firstScreen;
        if (screens.get(0).isFromGps() && screens.size() > 1) {
            firstScreen = screens.get(1);
        } else {
            firstScreen = screens.get(0);
        }

        // At most 12 models per day over 15 days gives at most 180, so regular ids stay within
        // 1000..1179.
        if (firstScreen.getListDays().size() > 15) {
            for (int i = 0; i < 15; ++i) {
                alarmModels.addAll(getAlarmsForDay(firstScreen.getListDays().get(i),
                        firstScreen.getCountyInfo()));
            }
        } else {
            for (Day day : firstScreen.getListDays()) {
                alarmModels.addAll(getAlarmsForDay(day, firstScreen.getCountyInfo()));
            }
        }

        // cancelAll relies on this stored value to know how many ids to remove.
        PrefManager.setAlarmCount(context, alarmModels.size());
        try {
            for (int i = 0; i < alarmModels.size(); ++i) {
                AlarmModel alarm = alarmModels.get(i);
                // Ids run in list order; e.g. the third model built gets 1002.
                alarm.id = START_INDEX + i;
                Log.e("Alarm Set","id: " + alarm.id);
                this.set(alarm);
            }

            // The update alarm uses the last model in build order, which belongs to the last day
            // scheduled.
            if (alarmModels.size() > 0) {
                AlarmModel updateModel = alarmModels.get(alarmModels.size() - 1);
                // The model object is reused, so its time is moved 10000 ms later and its id is
                // replaced with the fixed update id that cancelUpdate also uses.
                updateModel.triggerAtMillis += 10000;   // +10 sn
                updateModel.id = 90000;
                this.setUpdate(updateModel);
                Log.e("Update Alarm Set","id: " + updateModel.id);
            }
        } catch (SecurityException e) {
            // A SecurityException thrown while scheduling ends the loop; alarms registered before
            // it stay set and the update alarm is not added.
            e.printStackTrace();
        }

    }

    /**
     * Returns alarm models for given date and county information
     *
     * @param day        selected day
     * @param countyInfo selected county
     * @param after      minutes the silence lasts after each time
     * @return alarm models for given date and county information
     */
    private ArrayList<AlarmModel> getAlarmsForDaySilent(Day day, CountyInfo countyInfo, int after) {
        // Each of the six times gets its own check, and every time is added whatever the
        // per-prayer reminder preferences say.
        ArrayList<AlarmModel> alarmModels = new ArrayList<>();

        // A time is kept until its window ends, so a rebuild inside a window sets its finish again.
        long keepAfter = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(after);
        // Any exception raised in this block stops the day there; models already added for that
        // day are still returned.
        try {
            String location = countyInfo.getCountyName();
            String appName = context.getString(R.string.app_name);
            // Example for keepAfter: with after set to 10 and the current time 13:05, keepAfter is
            // 12:55, so a 13:00 time is kept, while a 12:50 time is dropped because its window
            // ended at 13:00.
            Date date = DateHelper.StringToDate(day.getChristianEraDateShort() + " " + day.getFasting());

            // Times whose window has ended are skipped, so for today only the remaining prayers are
            // added.
            if (date.getTime() > keepAfter) {
                AlarmModel alarm = new AlarmModel(date.getTime(), appName,
                        getOnTimeNotifTxt(location, context.getString(R.string.fasting_title)),
                        PrefManager.getFastingOntimeRingtone(context));
                alarmModels.add(alarm);
            }

            date = DateHelper.StringToDate(day.getChristianEraDateShort() + " " + day.getSun());

            if (date.getTime() > keepAfter) {
                AlarmModel alarm = new AlarmModel(date.getTime(), appName,
                        getOnTimeNotifTxt(location, context.getString(R.string.morning_title)),
                        PrefManager.getSunOntimeRingtone(context));
                alarmModels.add(alarm);
            }

            date = DateHelper.StringToDate(day.getChristianEraDateShort() + " " + day.getMidday());

            if (date.getTime() > keepAfter) {
                AlarmModel alarm = new AlarmModel(date.getTime(), appName,
                        getOnTimeNotifTxt(location, context.getString(R.string.midday_title)),
                        PrefManager.getMiddayOntimeRingtone(context));
                alarmModels.add(alarm);
            }

            date = DateHelper.StringToDate(day.getChristianEraDateShort() + " " + day.getMidafternoon());

            if (date.getTime() > keepAfter) {
                AlarmModel alarm = new AlarmModel(date.getTime(), appName,
                        getOnTimeNotifTxt(location, context.getString(R.string.midafternoon_title)),
                        PrefManager.getMiddayAfternoonOntimeRingtone(context));
                alarmModels.add(alarm);
            }

            date = DateHelper.StringToDate(day.getChristianEraDateShort() + " " + day.getNight());

            if (date.getTime() > keepAfter) {
                AlarmModel alarm = new AlarmModel(date.getTime(), appName,
                        getOnTimeNotifTxt(location, context.getString(R.string.night_title)),
                        PrefManager.getNightOntimeRingtone(context));
                alarmModels.add(alarm);
            }

            date = DateHelper.StringToDate(day.getChristianEraDateShort() + " " + day.getIsha());

            if (date.getTime() > keepAfter) {
                AlarmModel alarm = new AlarmModel(date.getTime(), appName,
                        getOnTimeNotifTxt(location, context.getString(R.string.isha)),
                        PrefManager.getIshaOntimeRingtone(context));
                alarmModels.add(alarm);
            }
        } catch (Exception e) {
            // The error is only printed, and the caller gets a shorter list for that day.
            e.printStackTrace();
        }

        return alarmModels;
    }

    /**
     * Returns alarm models for given date and county information
     *
     * @param day        selected day
     * @param countyInfo selected county
     * @return alarm models for given date and county information
     */
    private ArrayList<AlarmModel> getAlarmsForDay(Day day, CountyInfo countyInfo) {
        // Each prayer time can yield an on-time model and an early model, each gated by its own
        // preference and by being still in the future.
        ArrayList<AlarmModel> alarmModels = new ArrayList<>();

        try {
            String location = countyInfo.getCountyName();
            String appName = context.getString(R.string.app_name);
            // The date string is built from the day's short date plus the time, and the same date
            // is reused for the on-time and early checks of one prayer.
            Date date = DateHelper.StringToDate(day.getChristianEraDateShort() + " " + day.getFasting());

            // Only future times are kept, so when today is rebuilt, times that have already passed
            // are skipped.
            if (PrefManager.getFastingOntimeAlarm(context) && date.getTime() > System.currentTimeMillis()) {
                AlarmModel alarm = new AlarmModel(date.getTime(), appName,
                        getOnTimeNotifTxt(location, context.getString(R.string.fasting_title)),
                        PrefManager.getFastingOntimeRingtone(context));
                alarmModels.add(alarm);
            }

            // The early radius is in milliseconds; e.g. a 05:00 time with a radius of 900000 gives
            // 04:45, which is added only if 04:45 is still ahead.
            if (PrefManager.getFastingEarlyAlarm(context) && date.getTime()
                    - PrefManager.getFastingEarlyRadius(context) > System.currentTimeMillis()) {
                // The radius divided by 60000 gives whole minutes for the text, so 900000 shows as
                // 15.
                AlarmModel alarm = new AlarmModel(date.getTime()
                        - PrefManager.getFastingEarlyRadius(context), appName,
                        getOnEarlyNotifTxt(location, context.getString(R.string.fasting_title),
                                PrefManager.getFastingEarlyRadius(context) / (60 * 1000)),
                        PrefManager.getFastingEarlyRingtone(context));
                alarmModels.add(alarm);
            }

            // The sun time uses the morning title string in its notification text.
            date = DateHelper.StringToDate(day.getChristianEraDateShort() + " " + day.getSun());

            if (PrefManager.getSunOntimeAlarm(context) && date.getTime() > System.currentTimeMillis()) {
                AlarmModel alarm = new AlarmModel(date.getTime(), appName,
                        getOnTimeNotifTxt(location, context.getString(R.string.morning_title)),
                        PrefManager.getSunOntimeRingtone(context));
                alarmModels.add(alarm);
            }

            if (PrefManager.getSunEarlyAlarm(context) && date.getTime()
                    - PrefManager.getSunEarlyRadius(context) > System.currentTimeMillis()) {
                AlarmModel alarm = new AlarmModel(date.getTime()
                        - PrefManager.getSunEarlyRadius(context), appName,
                        getOnEarlyNotifTxt(location, context.getString(R.string.morning_title),
                                PrefManager.getSunEarlyRadius(context) / (60 * 1000)),
                        PrefManager.getSunEarlyRingtone(context));
                alarmModels.add(alarm);
            }

            date = DateHelper.StringToDate(day.getChristianEraDateShort() + " " + day.getMidday());

            if (PrefManager.getMiddayOntimeAlarm(context) && date.getTime() > System.currentTimeMillis()) {
                AlarmModel alarm = new AlarmModel(date.getTime(), appName,
                        getOnTimeNotifTxt(location, context.getString(R.string.midday_title)),
                        PrefManager.getMiddayOntimeRingtone(context));
                alarmModels.add(alarm);
            }

            if (PrefManager.getMiddayEarlyAlarm(context) && date.getTime()
                    - PrefManager.getMiddayEarlyRadius(context) > System.currentTimeMillis()) {
                AlarmModel alarm = new AlarmModel(date.getTime()
                        - PrefManager.getMiddayEarlyRadius(context), appName,
                        getOnEarlyNotifTxt(location, context.getString(R.string.midday_title),
                                PrefManager.getMiddayEarlyRadius(context) / (60 * 1000)),
                        PrefManager.getMiddayEarlyRingtone(context));
                alarmModels.add(alarm);
            }

            date = DateHelper.StringToDate(day.getChristianEraDateShort() + " " + day.getMidafternoon());

            if (PrefManager.getMiddayAfternoonOntimeAlarm(context) && date.getTime() > System.currentTimeMillis()) {
                AlarmModel alarm = new AlarmModel(date.getTime(), appName,
                        getOnTimeNotifTxt(location, context.getString(R.string.midafternoon_title)),
                        PrefManager.getMiddayAfternoonOntimeRingtone(context));
                alarmModels.add(alarm);
            }

            if (PrefManager.getMiddayAfternoonEarlyAlarm(context) && date.getTime()
                    - PrefManager.getMiddayAfternoonEarlyRadius(context) > System.currentTimeMillis()) {
                AlarmModel alarm = new AlarmModel(date.getTime()
                        - PrefManager.getMiddayAfternoonEarlyRadius(context), appName,
                        getOnEarlyNotifTxt(location, context.getString(R.string.midafternoon_title),
                                PrefManager.getMiddayAfternoonEarlyRadius(context) / (60 * 1000)),
                        PrefManager.getMiddayAfternoonEarlyRingtone(context));
                alarmModels.add(alarm);
            }

            date = DateHelper.StringToDate(day.getChristianEraDateShort() + " " + day.getNight());

            if (PrefManager.getNightOntimeAlarm(context) && date.getTime() > System.currentTimeMillis()) {
                AlarmModel alarm = new AlarmModel(date.getTime(), appName,
                        getOnTimeNotifTxt(location, context.getString(R.string.night_title)),
                        PrefManager.getNightOntimeRingtone(context));
                alarmModels.add(alarm);
            }

            if (PrefManager.getNightEarlyAlarm(context) && date.getTime()
                    - PrefManager.getNightEarlyRadius(context) > System.currentTimeMillis()) {
                AlarmModel alarm = new AlarmModel(date.getTime()
                        - PrefManager.getNightEarlyRadius(context), appName,
                        getOnEarlyNotifTxt(location, context.getString(R.string.night_title),
                                PrefManager.getNightEarlyRadius(context) / (60 * 1000)),
                        PrefManager.getNightEarlyRingtone(context));
                alarmModels.add(alarm);
            }

            date = DateHelper.StringToDate(day.getChristianEraDateShort() + " " + day.getIsha());

            if (PrefManager.getIshaOntimeAlarm(context) && date.getTime() > System.currentTimeMillis()) {
                AlarmModel alarm = new AlarmModel(date.getTime(), appName,
                        getOnTimeNotifTxt(location, context.getString(R.string.isha)),
                        PrefManager.getIshaOntimeRingtone(context));
                alarmModels.add(alarm);
            }

            if (PrefManager.getIshaEarlyAlarm(context) && date.getTime()
                    - PrefManager.getIshaEarlyRadius(context) > System.currentTimeMillis()) {
                AlarmModel alarm = new AlarmModel(date.getTime()
                        - PrefManager.getIshaEarlyRadius(context), appName,
                        getOnEarlyNotifTxt(location, context.getString(R.string.isha),
                                PrefManager.getIshaEarlyRadius(context) / (60 * 1000)),
                        PrefManager.getIshaEarlyRingtone(context));
                alarmModels.add(alarm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return alarmModels;
    }

    /**
     * Returns notification text based on current locale
     *
     * @param location selected location/county
     * @param timeTxt  selected time text
     * @return notification text
     */
    private String getOnTimeNotifTxt(String location, String timeTxt) {
        String notifTxt;
        // For English the time title is passed before the location, and for every other language
        // the location comes first, matching the argument order the alarm_on_time resource
        // expects.
        if (context.getResources().getConfiguration().locale.getLanguage().equals("en")) {
            notifTxt = context.getString(R.string.alarm_on_time, timeTxt, location);
        } else {
            notifTxt = context.getString(R.string.alarm_on_time, location, timeTxt);
        }
        return notifTxt;
    }

    /**
     * Returns pre-notification text based on current locale
     *
     * @param location selected location/county
     * @param timeTxt  selected time text
     * @param minutes  minute radius
     * @return pre-notification text
     */
    private String getOnEarlyNotifTxt(String location, String timeTxt, long minutes) {
        String notifTxt;
        // The early text tests for Turkish rather than English: Turkish gets location, title,
        // minutes, and all others get title, location, minutes.
        if (context.getResources().getConfiguration().locale.getLanguage().equals("tr")) {
            notifTxt = context.getString(R.string.alarm_before_time, location, timeTxt, minutes);
        } else {
            notifTxt = context.getString(R.string.alarm_before_time, timeTxt, location, minutes);
        }
        return notifTxt;
    }

    /**
     * Removes all silent mode alarms from system
     */
    public void cancelAllSilent() {
        // The stored count from the last setAllForSilent call tells how many start and finish
        // pairs to rebuild and cancel.
        int alarmCountSilent = PrefManager.getAlarmCountSilent(context);
        // Each silent id i has a finish alarm at i + SILENT_FINISH_OFFSET, and both must be
        // cancelled.
        for (int i = START_INDEX_SILENT; i < alarmCountSilent + START_INDEX_SILENT; ++i) {
            cancelSilentStart(i);
            Log.e("Alarm Cancel", "id: " + i);
            cancelSilentFinish(i+SILENT_FINISH_OFFSET);
            Log.e("Alarm Cancel", "id: " + (i + SILENT_FINISH_OFFSET));
        }

        // The count is reset so that a second cancel before any new schedule loops over nothing.
        PrefManager.setAlarmCountSilent(context, 0);
    }

    /**
     * Removes all alarms from system
     */
    public void cancelAll() {
        // Ids START_INDEX up to START_INDEX plus the stored count minus one are cancelled, the
        // same range setAll used.
        int alarmCount = PrefManager.getAlarmCount(context);
        for (int i = START_INDEX; i < alarmCount + START_INDEX; ++i) {
            cancel(i);
            Log.e("Alarm Cancel","id: " + i);
        }
        // The update alarm is cancelled whether or not setAll registered one.
        this.cancelUpdate();
        Log.e("Update Alarm Cancel","id: " + 90000);
        // Resetting the count makes a repeat call skip the loop and only cancel the update alarm
        // again.
        PrefManager.setAlarmCount(context, 0);
    }

    /**
     * The PendingIntent has to match the one setUpdate made, so it uses the same receiver class
     * and the fixed id 90000.
     */
    private void cancelUpdate(){
        try {
            Intent intent = new Intent(context, UpdaterAlarmReceiver.class);
            // A PendingIntent matches on request code and intent identity, and extras are ignored,
            // so a bare intent is enough to find the one registered with data.
            PendingIntent sender = PendingIntent.getBroadcast(context, 90000, intent, 0);
            alarmManager.cancel(sender);
            sender.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes selected alarm from system
     *
     * @param id selected alarm's id
     */
    private void cancel(int id) {
        try {
            Intent intent = new Intent(context, AlarmReceiver.class);
            // Uses the same receiver class and id as set, so the PendingIntent found is the one
            // set registered.
            PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, 0);
            alarmManager.cancel(sender);
            sender.cancel();
            // The counter goes down only when both cancel calls above return without an exception.
            --count;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelSilentStart(int id) {
        // The receiver class must match setSilent's start intent; otherwise no PendingIntent with
        // this id would match.
        Intent intent = new Intent(context, SilentModeStartReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, 0);
        alarmManager.cancel(sender);
        sender.cancel();
        // Unlike cancel, there is no try block here, so an exception goes back to cancelAllSilent
        // and stops its loop.
        --count;
    }

    private void cancelSilentFinish(int id) {
        Intent intent = new Intent(context, SilentModeFinishReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, 0);
        alarmManager.cancel(sender);
        sender.cancel();
        --count;
    }

    /**
     * Sets update alarm to system
     *
     * @param alarm alarm will be added to system
     */
    private void setUpdate(AlarmModel alarm) {
        Intent notifyIntent = new Intent(context, UpdaterAlarmReceiver.class);
        // The id is the one setAll put on the model, so cancelUpdate can rebuild the same
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm.id, notifyIntent, 0);
        // The time is wall-clock and the device wakes.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarm.triggerAtMillis, pendingIntent);
    }

    /**
     * Sets alarm to system
     *
     * @param alarm alarm will be added to system
     */
    private void set(AlarmModel alarm) {
        // The whole model goes along as the data extra, so the receiver gets the text and ringtone
        // chosen when the model was built.
        Intent notifyIntent = new Intent(context, AlarmReceiver.class).putExtra("data", alarm);
        // The request code must be unique among AlarmReceiver alarms; two models with the same id
        // would share one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm.id, notifyIntent, 0);
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarm.triggerAtMillis, pendingIntent);
        // Reached only if registration did not throw, so count tracks alarms actually handed to
        // AlarmManager.
        ++count;
    }

    private void setSilent(AlarmModel alarm, int before, int after) {
        // Start and finish get the same model as the data extra but different receiver classes and
        // request codes.
        Intent startIntent = new Intent(context, SilentModeStartReceiver.class).putExtra("data", alarm);
        PendingIntent startPendingIntent = PendingIntent.getBroadcast(context, alarm.id, startIntent, 0);

        Intent finishIntent = new Intent(context, SilentModeFinishReceiver.class).putExtra("data", alarm);
        // The finish id is offset by SILENT_FINISH_OFFSET, the value cancelAllSilent adds when it
        // cancels the pair.
        PendingIntent finishPendingIntent = PendingIntent.getBroadcast(context, alarm.id + SILENT_FINISH_OFFSET,
                finishIntent, 0);

        // Example: a 13:00 time with before set to 5 starts silence at 12:55; a start time already
        // in the past is fired at once by AlarmManager.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarm.triggerAtMillis - TimeUnit.MINUTES.toMillis(before),
                startPendingIntent);
        // With after set to 10 the finish is at 13:10, so the window is before plus after minutes
        // long.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarm.triggerAtMillis + TimeUnit.MINUTES.toMillis(after),
                finishPendingIntent);

        Log.e("Alarm Set", "id: " + alarm.id);
        Log.e("Alarm Set", "id: " + (alarm.id + SILENT_FINISH_OFFSET));

        // Two alarms were registered, so the shared counter goes up by two.
        count += 2;
    }

    /**
     * Removes old alarms from system and adds new ones
     */
    public void cancelOlds() {
        // The cancel must run first, because it reads the stored count that setAll then
        // overwrites.
        this.cancelAll();
        // Rebuilding from the current time means only future reminders are set again.
        this.setAll();
    }

    /**
     * Removes old alarm from system
     *
     * @param id selected alarm's id
     */
    public void cancelOld(int id) {
        try {
            Intent intent = new Intent(context, AlarmReceiver.class);
            // Builds the same PendingIntent as set for this id and cancels it without changing the
            // stored count or the static counter.
            PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, 0);
            alarmManager.cancel(sender);
            sender.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
