/*
 * Groups app-wide helpers: opening social profile pages with ACTION_VIEW intents, reading the
 * installed version name, and copying bundled alarm sounds from assets into a notifications folder
 * on external storage. The copy runs on a new background thread and only when the target folder is
 * missing or empty, so it does its work once for each fresh folder.
 */
package com.torlavan.diyanet.namazvakit.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AppUtil {

    public static final String facebookURL   = "https://www.facebook.com/ExamplePage";
    public static final String twitterURL    = "https://twitter.com/ExamplePage";
    public static final String facebookID    = "fb://profile/FACEBOOK_PROFILE_ID";
    public static final String twitterID     = "twitter://user?user_id=TWITTER_USER_ID";

    /**
     * Use to open facebook page
     *
     * @param context
     */
    public static void openFacebookProfile(Context context) {

        Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookURL));

        context.startActivity(facebookIntent);

    }

    /**
     * Use to open twitter page
     *
     * @param context
     */
    public static void openTwitterProfile(Context context) {

        Intent twitterIntent;

        try {

            // getPackageInfo throws NameNotFoundException when this package is not installed,
            // which jumps to the catch and opens the web address instead.
            context.getPackageManager().getPackageInfo("com.twitter.android", 0);

            twitterIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse(twitterID));

            // NEW_TASK is added only on this app-scheme path, not on the web fallback.
            twitterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        } catch (Exception e) {

            twitterIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse(twitterURL));

        }

        context.startActivity(twitterIntent);

    }

    public static String getAppVersion(Context context) {

        // Returned as is when the package lookup throws.
        String appVersion = "0.0.0";

        try {

            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            appVersion = pinfo.versionName;

        } catch (Exception e) {

            e.printStackTrace();

        }

        return appVersion;
    }

    public static void copyRingTonesAsync(final Activity activity) {

        if (DeviceUtil.isSDPresent()) {

            final String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
            final String notificationPath = sdcard + "/Notifications/namaz-vaktiv3_4/";
            final String notificationPathOld = sdcard + "/Notifications/namaz-vaktiv3_3/";
            final File notificationDir = new File(notificationPath);

            // list() returns null when the path is missing or is not a folder, so the first two
            // checks guard the length read; a folder holding any file skips the whole copy.
            if (!notificationDir.exists() || notificationDir.list() == null || notificationDir.list().length == 0) {

                // Asset reads and file writes run off the caller's thread, and the Activity stays
                // referenced until the loop ends.
                new Thread(new Runnable() {

                    public void run() {

                        try {

                            //create namaz_vakti folder for ringtones
                            notificationDir.mkdirs();

                            //get all audio files from assets
                            String[] ringtones = activity.getResources().getAssets().list("alarm_ringtones");
                            String[] allRingtones = new String[ringtones.length];

                            int i = 0;

                            for (String sound : ringtones) {

                                // Collects the destination paths, but the array is not read later.
                                allRingtones[i++] = notificationPath + sound;

                                try {

                                    // Removes the MediaStore record for the same file name under
                                    // the second folder, matched by its DATA path; a failure here
                                    // is logged and the copy still goes ahead.
                                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(notificationPathOld + sound);

                                    activity.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + notificationPathOld + sound + "\"", null);

                                } catch (Exception e) {

                                    e.printStackTrace();
                                }

                                try {

                                    File file = new File(notificationPathOld);

                                    FileUtil.recursiveDelete(file);

                                    InputStream is = activity.getResources().getAssets().open("alarm_ringtones/" + sound);

                                    OutputStream os = new FileOutputStream(notificationPath + sound);

                                    FileUtil.copy(is, os);

                                    // Asks the media scanner to index the new file so MediaStore
                                    // can list it; the 100 ms pause spaces this from the
                                    // MEDIA_MOUNTED broadcast that follows.
                                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(notificationPath + sound))));

                                    Thread.sleep(100);

                                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(notificationPath + sound))));

                                } catch (Exception e) {

                                    // Each file has its own catch, so one failed copy does not
                                    // stop the rest.
                                    e.printStackTrace();

                                }

                            }

                        } catch (Exception e) {

                            // Reached when listing the assets throws; nothing is copied then.
                            e.printStackTrace();

                        }

                    }
                }).start();

            }

        }

    }

}
