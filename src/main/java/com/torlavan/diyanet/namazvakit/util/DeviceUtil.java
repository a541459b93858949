package com.torlavan.diyanet.namazvakit.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.torlavan.diyanet.namazvakit.R;

import java.util.Locale;

/**
 * Device state checks and the app language switch.
 */
public class DeviceUtil {

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isGpsActive(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isSDPresent() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Switches the resources of the given context and of the application to the language, so
     * strings and the configuration locale that other classes read agree app-wide.
     */
    public static void setLang(Context context, String lang) {
        Locale locale = new Locale(lang);
        setLocale(context.getResources(), locale);
        setLocale(context.getApplicationContext().getResources(), locale);
    }

    private static void setLocale(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Month and day names are formatted with the default locale, so it follows the app language.
     */
    public static void setDate(Context context, String lang) {
        Locale.setDefault(new Locale(lang));
    }
}
