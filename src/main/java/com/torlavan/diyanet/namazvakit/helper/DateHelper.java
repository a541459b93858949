/*
 * Converts between the app's date and time strings ("dd.MM.yyyy", "HH:mm:ss") and Date values,
 * finds today's index in a list of days, and formats countdowns to a target time. Each method
 * creates its own SimpleDateFormat except StringToDate, which shares one static instance. Parse
 * failures are printed and give null, except formatCountdown, which throws ParseException, and
 * getDiff, which goes on with a null date.
 */
package com.torlavan.diyanet.namazvakit.helper;

import com.torlavan.diyanet.namazvakit.model.Day;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateHelper {

    /**
     * Shared across calls; SimpleDateFormat keeps parse state, so StringToDate is synchronized.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    /**
     * Expects "dd.MM.yyyy HH:mm:ss" text and returns null when parsing fails.
     */
    public static synchronized Date StringToDate(String input)
    {
        Date date = null;
        try {
            date = dateFormat.parse(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Formats today as "dd.MM.yyyy" and returns the index of the first day whose short date string
     * equals it. It returns 999 when there is no match or when any exception occurs, such as a
     * null list or a null date string.
     */
    public static int findItemPosition(ArrayList<Day> days, Date today){
        SimpleDateFormat mFormat = new SimpleDateFormat("dd.MM.yyyy", new Locale("tr", "TR"));

        String stringToday=mFormat.format(today);

        try {
            for (int i = 0; i < days.size(); i++) {
                if(days.get(i).getChristianEraDateShort().equals(stringToday)) return i;
            }
        } catch (Exception e) { return 999; }

        return 999;
    }


    /**
     * Gives day of month, full month name and full weekday name in the default locale, separated
     * by spaces; unparseable input gives null.
     */
    public static String formatDate(String date) {
        SimpleDateFormat mFormat = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat mDateFormat  = new SimpleDateFormat("dd");
        SimpleDateFormat mMonthFormat = new SimpleDateFormat("MMMM");
        SimpleDateFormat mDayFormat  = new SimpleDateFormat("EEEE");

        try {
            Date mDate = mFormat.parse(date);
            return mDateFormat.format(mDate)+" "+mMonthFormat.format(mDate)+" "+mDayFormat.format(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Gives the abbreviated weekday name in the language of the given locale code.
     */
    public static String formatDay(String date, String locale) {
        SimpleDateFormat mFormat = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat mDayFormat  = new SimpleDateFormat("EEE", new Locale(locale));

        try {
            Date mDate = mFormat.parse(date);
            return mDayFormat.format(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Drops the seconds, e.g. "13:45:30" becomes "13:45".
     */
    public static String formatTime(String time) {
        SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat mTimeFormat  = new SimpleDateFormat("HH:mm");

        try {
            Date mDate = mFormat.parse(time);
            return mTimeFormat.format(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Takes the full date-time format used by StringToDate, not the short date form.
     */
    public static int getDayOfYear(String dateStr){
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(StringToDate(dateStr));
        return calendar.get(Calendar.DAY_OF_YEAR);
    }


    /**
     * Gives the time left until the target as hours, minutes and seconds, with hours not wrapped
     * at 24. For example, 3,723,000 ms gives "01:02:03". A target already in the past gives
     * negative fields.
     */
    public static String formatCountdown(String targetTimeDate,String targetDayDate) throws ParseException {
        Date mDateTarget;

        SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm:ss,dd.MM.yyyy");
        mDateTarget = mFormat.parse(targetTimeDate + "," + targetDayDate);

        long diff = mDateTarget.getTime() - System.currentTimeMillis();

        String hms = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(diff),
                TimeUnit.MILLISECONDS.toMinutes(diff) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diff)),
                TimeUnit.MILLISECONDS.toSeconds(diff) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diff)));

        return hms;

    }



    /**
     * Returns milliseconds from now to the target; the value is negative once the target has
     * passed.
     */
    public static long getDiff(String targetTimeDate, String targetDayDate){
        Date mDateTarget = null;

        SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm:ss,dd.MM.yyyy");

        try {
            mDateTarget = mFormat.parse(targetTimeDate + "," + targetDayDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long diff = mDateTarget.getTime() - System.currentTimeMillis();

        return diff;
    }

    /**
     * Uses the same split as formatCountdown, for a diff already computed, e.g. 30 hours gives
     * "30:00:00".
     */
    public static String formatDiff(long diff){

        String hms = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(diff),
                TimeUnit.MILLISECONDS.toMinutes(diff) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diff)),
                TimeUnit.MILLISECONDS.toSeconds(diff) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diff)));

        return hms;

    }



    /**
     * Maps full Turkish and English weekday names to short forms, e.g. "Salı" becomes "Sl" and
     * "Friday" becomes "Fri". Any other string comes back unchanged.
     */
    public static String shortenDay(String day){

        if(day.equals("Pazartesi")){
            day="Pzt";
        }else if(day.equals("Salı")){
            day="Sl";
        }else if(day.equals("Çarşamba")){
            day="Çrş";
        }else if(day.equals("Perşembe")){
            day="Prş";
        }else if(day.equals("Cuma")){
            day="Cm";
        }else if(day.equals("Cumartesi")){
            day="Cts";
        }else if(day.equals("Pazar")){
            day="Pz";
        }else if(day.equals("Monday")){
            day="Mon";
        }else if(day.equals("Tuesday")){
            day="Tue";
        }else if(day.equals("Wednesday")){
            day="Wed";
        }else if(day.equals("Thursday")){
            day="Thu";
        }else if(day.equals("Friday")){
            day="Fri";
        }else if(day.equals("Saturday")){
            day="Sat";
        }else if(day.equals("Sunday")){
            day="Sun";
        }

        return day;
    }

}
