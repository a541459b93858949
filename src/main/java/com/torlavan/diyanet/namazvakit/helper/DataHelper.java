/*
 * Reads city codes from a bundled XML asset and refreshes the prayer-time screens saved in the
 * database from the remote service. All three update methods share the same steps: refetch county
 * info and monthly days through ServiceHelper, write them to DBHelper, cancel old alarms through
 * AlarmService, and, when silent mode is on, set silent alarms from a "before-after" preference.
 * updatePrayTimes also checks that today falls in the refreshed data, then restarts into
 * MainActivity or shows an error toast. It uses the static SplashActivity.progressDialog and casts
 * the context to Activity, so it must be called with an Activity context.
 */
package com.torlavan.diyanet.namazvakit.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.activity.MainActivity;
import com.torlavan.diyanet.namazvakit.activity.SplashActivity;
import com.torlavan.diyanet.namazvakit.model.City;
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.reminder.AlarmService;
import com.torlavan.diyanet.namazvakit.service.ServiceHelper;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;
import com.torlavan.diyanet.namazvakit.widget.PrayerTimeService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DataHelper {

    /**
     * Only parseCitiesCode uses this, to open the asset; the static methods take their own
     * context.
     */
    Context context;

    public DataHelper(Context context){
        this.context=context;
    }

    /**
     * Streams the asset as pull events, and each closing "dict" tag ends one City. Only non-blank
     * text under a "plaka" or "sehirID" tag is read, and only when it has two or more characters,
     * so "7" is ignored while "34" sets the value.
     */
    public ArrayList<City> parseCitiesCode() throws XmlPullParserException,IOException {

        ArrayList<City>  citiesList=new ArrayList<>();

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();

        InputStream input = context.getAssets().open("home/cities_code.xml");
        xpp.setInput(input, null);

        City mCity=new City();
        String currentTag="";
        while (xpp.next() != XmlPullParser.END_DOCUMENT) {

            if (xpp.getEventType() == XmlPullParser.START_TAG) {
                if(xpp.getName().equals("dict")){
                }
            }

            if (xpp.getEventType() == XmlPullParser.END_TAG) {
                if(xpp.getName().equals("dict")){
                    // A dict with neither tag still adds a City with default fields; a fresh
                    // object is started for the next dict.
                    citiesList.add(mCity);
                    mCity=new City();
                }
            }

            // currentTag keeps the name of the last opened tag even after that tag closes; the
            // blank-text check below stops whitespace between elements from being read.
            if (xpp.getEventType() == XmlPullParser.START_TAG) {
                currentTag=xpp.getName();
            }

            if(xpp.getText()!=null && !xpp.getText().trim().equals("")){
                if (xpp.getEventType() == XmlPullParser.TEXT) {
                    if(currentTag.equalsIgnoreCase("plaka") && xpp.getText().trim().length()>1){
                        // Integer.valueOf throws NumberFormatException on non-numeric text, and
                        // the exception leaves this method uncaught.
                        mCity.setCode(Integer.valueOf(xpp.getText().trim()));
                    }
                    if(currentTag.equalsIgnoreCase("sehirID") && xpp.getText().trim().length()>1){
                        mCity.setID(Integer.valueOf(xpp.getText().trim()));
                    }
                }
            }


        }
        input.close();

        return citiesList;
    }


    /**
     * Returns at once and runs the full update with willRestart true on a new thread, which is why
     * updatePrayTimes posts its toasts through runOnUiThread.
     */
    public static void updatePrayTimesAsync(final Context context){

        new Thread(new Runnable() {
            @Override
            public void run() {
                updatePrayTimes(context,true);
            }
        }).start();
    }

    /**
     * Refetches county info and monthly times for every stored screen, rewrites them in list order
     * and resets all alarms. Any exception is printed, and the splash dialog gives way to an error
     * toast.
     */
    public static void updatePrayTimes(final Context context, boolean willRestart){
        try {
            DBHelper dbHelper=new DBHelper(context);
            ArrayList<Screen> screens=dbHelper.getScreens();
            for (int i = 0; i < screens.size(); i++) {
                int id=screens.get(i).getCountyInfo().getCountyId();
                if(screens.get(i).isFromGps()){
                    id=id-100000;
                }
                Screen newScreen=new Screen();
                newScreen.setObjId(screens.get(i).isFromGps()?id+100000:id);
                // Orders are rewritten from the list index, so after the loop they run 0 to n-1 in
                // the order getScreens returned.
                newScreen.setOrder(i);
                newScreen.setFromGps(screens.get(i).isFromGps());
                newScreen.setCountyInfo(ServiceHelper.getCountyInfo(id));
                newScreen.setListDays(ServiceHelper.getNamazTimesByMonthly(id));

                // The content order is looked up by the key "city_county", built from the freshly
                // fetched names.
                newScreen.setContentOrder(PrefManager.getOrderList(context.getApplicationContext(), newScreen.getCountyInfo().getCityName()
                        +"_"+newScreen.getCountyInfo().getCountyName()));

                dbHelper.updateScreen(newScreen);
            }

            screens.clear();
            // The screens are read again so the date check below sees the refreshed day lists.
            screens=dbHelper.getScreens();

            // set all alarm to new times
            AlarmService prayerAlarmService = new AlarmService(context);
            prayerAlarmService.cancelOlds();

            // set all silent alarm to new times, only for each day
            if (PrefManager.getSilentActive(context)) {
                // The preference holds two integers joined by a dash, e.g. "10-20" passes 10 and
                // 20. A value without a dash or with non-numeric parts throws, and the catch below
                // shows the error toast.
                String[] splitted=PrefManager.getBeforeAfter(context).split("-");
                prayerAlarmService.setAllForSilent(Integer.parseInt(splitted[0]),Integer.parseInt(splitted[1]));
            }

            // If today is found among the first 15 days of the first screen, the app restarts into
            // MainActivity; a missing day gives 999 and shows the date error instead. With no
            // screens, get(0) throws and the catch below shows the error toast.
            if (DateHelper.findItemPosition(screens.get(0).getListDays(),new Date(System.currentTimeMillis()))<15) {
                // With willRestart false, nothing more happens after a successful refresh.
                if(willRestart){
                    // The widget service is restarted before MainActivity is launched, and the
                    // calling activity is then finished.
                    PrayerTimeService.restartService(context);
                    context.startActivity(new Intent(context, MainActivity.class));
                    ((Activity)context).finish();
                }
            }else{
                if(SplashActivity.progressDialog.isShowing()){
                    SplashActivity.progressDialog.dismiss();
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, context.getString( R.string.toast_date_error), Toast.LENGTH_LONG).show();
                    }
                });
            }


        } catch (Exception e) {
            e.printStackTrace();
            if(SplashActivity.progressDialog.isShowing()){
                SplashActivity.progressDialog.dismiss();
            }
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, context.getString( R.string.toast_error_when_process), Toast.LENGTH_LONG).show();
                }
            });
        }

    }


    /**
     * Runs the same refresh and alarm reset as updatePrayTimes, without the date check, restart or
     * UI. It reports any exception as false and otherwise returns true.
     */
    public static boolean updateFirstScreen(Context context, Screen screen) {
        try {
            DBHelper dbHelper=new DBHelper(context);

            ArrayList<Screen> screens=dbHelper.getScreens();
            for (int i = 0; i < screens.size(); i++) {
                // Same GPS offset handling as in updatePrayTimes.
                int id=screens.get(i).getCountyInfo().getCountyId();
                if(screens.get(i).isFromGps()){
                    id=id-100000;
                }
                Screen newScreen=new Screen();

                newScreen.setObjId(screens.get(i).isFromGps()?id+100000:id);
                newScreen.setOrder(i);
                newScreen.setFromGps(screens.get(i).isFromGps());
                newScreen.setCountyInfo(ServiceHelper.getCountyInfo(id));
                newScreen.setListDays(ServiceHelper.getNamazTimesByMonthly(id));

                newScreen.setContentOrder(PrefManager.getOrderList(context.getApplicationContext(), newScreen.getCountyInfo().getCityName()
                        +"_"+newScreen.getCountyInfo().getCountyName()));

                dbHelper.updateScreen(newScreen);
            }

            // The screens are not read again here, because no date check follows.
            screens.clear();

            AlarmService prayerAlarmService = new AlarmService(context);
            prayerAlarmService.cancelOlds();

            // set all silent alarm to new times, only for each day
            if (PrefManager.getSilentActive(context)) {
                String[] splitted=PrefManager.getBeforeAfter(context).split("-");
                prayerAlarmService.setAllForSilent(Integer.parseInt(splitted[0]),Integer.parseInt(splitted[1]));
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * content is a semicolon-separated list of county ids, e.g. "9541;9206" inserts two screens,
     * and split drops a trailing ";". An empty entry such as the middle of "1;;2" makes parseInt
     * throw, which rolls back the transaction and leaves this method.
     */
    public static void updateScreensFromDrive(Context context, String content){
        // get all data from drive and sync device screen to drive screen
        DBHelper dbHelper=new DBHelper(context);
        // One transaction: if an id fails (unknown to the service, no connection), the delete is
        // rolled back, so the caller's fallback still finds the saved screens.
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // When this returns true, imported orders start at 1 instead of 0.
            boolean isFromGps=dbHelper.deleteAllButGPS();

            String[] splitted=content.split(";");
            for (int i = 0; i < splitted.length; i++) {
                int id=Integer.parseInt(splitted[i]);
                Screen newScreen=new Screen();
                newScreen.setObjId(id);
                newScreen.setOrder(isFromGps?i+1:i);
                // Imported screens are never marked GPS, so their object id is the raw county id
                // with no 100000 offset.
                newScreen.setFromGps(false);
                newScreen.setCountyInfo(ServiceHelper.getCountyInfo(id));
                newScreen.setListDays(ServiceHelper.getNamazTimesByMonthly(id));
                dbHelper.insertScreen(newScreen);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // set all alarm to new times
        AlarmService prayerAlarmService = new AlarmService(context);
        // Alarms are reset only after the transaction ends; if the loop throws, the exception
        // leaves the method first and the alarms stay unchanged.
        prayerAlarmService.cancelOlds();

        // set all silent alarm to new times, only for each day
        if (PrefManager.getSilentActive(context)) {
            String[] split =PrefManager.getBeforeAfter(context).split("-");
            prayerAlarmService.setAllForSilent(Integer.parseInt(split[0]),Integer.parseInt(split[1]));
        }

    }

}
