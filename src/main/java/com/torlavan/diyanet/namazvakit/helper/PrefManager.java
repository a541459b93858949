/*
 * Persists the app's settings and small data sets so that other parts of the app can read and
 * write them through static calls that take a Context. Most flags, strings and numbers live in one
 * private preferences file named by PREFERENCE_PACKAGE_NAME, and each setter writes with commit(),
 * which blocks until the value is on disk. The prayer-time alarm options are read from the default
 * shared preferences instead, and nothing in this class writes them. City and county lists go to
 * Java-serialized files in the app's files directory rather than into preferences. Each method
 * opens the store afresh, so the class keeps no state of its own between calls.
 */
package com.torlavan.diyanet.namazvakit.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.model.City;
import com.torlavan.diyanet.namazvakit.model.County;
import com.torlavan.diyanet.namazvakit.model.ScreenEditModel;
import com.torlavan.diyanet.namazvakit.model.ShortCut;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Every member is static and takes the Context it needs. Getters return a fixed default when a key
 * is missing, so callers never see null from a preference read except where a stored string itself
 * is null.
 */
public class PrefManager {

	/**
	 * Name of the private preferences file shared by almost every getter and setter here. Changing
	 * it would orphan every value already saved under the old name.
	 */
	private static String PREFERENCE_PACKAGE_NAME = "diyanet_namazvakti";
	public static final String APP_LOCALE = "APP_LOCALE";

	/**
	 * Returns an empty string when no locale has been saved, so callers must treat "" as "not
	 * chosen yet".
	 */
	public static String getAppLocale(Context con) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getString(APP_LOCALE, "");
	}

	/**
	 * Stores the locale prefix as given. Passing null removes nothing; it stores whatever
	 * putString does with null.
	 */
	public static void setAppLocale(Context con, String prefix) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putString(APP_LOCALE, prefix).commit();
	}
	
	public static final String WIDGET_ONE_HADITH = "WIDGET_ONE_HADITH";
	
	/**
	 * Records whether this widget kind is placed. Each widget flag pairs a public key constant
	 * with a setter and an is-getter, all defaulting to false.
	 */
	public static void setWidgetOneHadithActive(Context con, boolean isActive) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(WIDGET_ONE_HADITH, isActive).commit();
	}
	
	/**
	 * Defaults to false, so a fresh install reports no active widget of this kind.
	 */
	public static boolean isWidgetOneHadithActive(Context con) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(WIDGET_ONE_HADITH, false);
	}
	
	public static final String WIDGET_ONE_PRAY = "WIDGET_ONE_PRAY";
	
	public static void setWidgetOnePrayActive(Context con, boolean isActive) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(WIDGET_ONE_PRAY, isActive).commit();
	}
	
	public static boolean isWidgetOnePrayActive(Context con) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(WIDGET_ONE_PRAY, false);
	}
	
	public static final String WIDGET_ONE_VERSE = "WIDGET_ONE_VERSE";
	
	public static void setWidgetOneVerseActive(Context con, boolean isActive) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(WIDGET_ONE_VERSE, isActive).commit();
	}
	
	public static boolean isWidgetOneVerseActive(Context con) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(WIDGET_ONE_VERSE, false);
	}
	
	public static final String WIDGET_PRAYER_NO_COUNTER = "WIDGET_PRAYER_NO_COUNTER";
	
	public static void setWidgetPrayerNoCounterActive(Context con, boolean isActive) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(WIDGET_PRAYER_NO_COUNTER, isActive).commit();
	}
	
	public static boolean isWidgetPrayerNoCounterActive(Context con) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(WIDGET_PRAYER_NO_COUNTER, false);
	}
	
	public static final String WIDGET_PRAYER_COUNTER = "WIDGET_PRAYER_COUNTER";
	
	public static void setWidgetPrayerCounterActive(Context con, boolean isActive) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(WIDGET_PRAYER_COUNTER, isActive).commit();
	}
	
	public static boolean isWidgetPrayerCounterActive(Context con) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(WIDGET_PRAYER_COUNTER, false);
	}
	
	/**
	 * Kept apart from WIDGET_PRAYER_COUNTER, so turning one on does not change the other.
	 */
	public static final String WIDGET_PRAYER_COUNTER_SECONDS = "WIDGET_PRAYER_COUNTER_SECONDS";
	
	public static void setWidgetPrayerCounterSecondsActive(Context con, boolean isActive) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(WIDGET_PRAYER_COUNTER_SECONDS, isActive).commit();
	}
	
	public static boolean isWidgetPrayerCounterSecondsActive(Context con) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(WIDGET_PRAYER_COUNTER_SECONDS, false);
	}
	
	public static final String WIDGET_PRAYER_MEDIUM = "WIDGET_PRAYER_MEDIUM";
	
	public static void setWidgetPrayerMediumActive(Context con, boolean isActive) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(WIDGET_PRAYER_MEDIUM, isActive).commit();
	}
	
	public static boolean isWidgetPrayerMediumActive(Context con) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(WIDGET_PRAYER_MEDIUM, false);
	}
	
	public static final String WIDGET_PRAYER_SMALL = "WIDGET_PRAYER_SMALL";
	
	public static void setWidgetPrayerSmallActive(Context con, boolean isActive) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(WIDGET_PRAYER_SMALL, isActive).commit();
	}
	
	public static boolean isWidgetPrayerSmallActive(Context con) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(WIDGET_PRAYER_SMALL, false);
	}

	/**
	 * The key literal is repeated in getWizardShown below, and both must stay identical for the
	 * flag to round-trip.
	 */
	public static void setWizardShown(Context con, boolean isShown) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean("WIZARD_SHOWN_V3", isShown).commit();
	}

	public static boolean getWizardShown(Context con) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean("WIZARD_SHOWN_V3", false);
	}

	/**
	 * Uses its own literal key, shared only with isOldAlarmsCancelled, and defaults to false until
	 * set.
	 */
	public static void setOldAlarmsCancelled(Context con, boolean isCancelled) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean("OLD_ALARMS_CANCEL_V3_0_3", isCancelled).commit();
	}

	public static boolean isOldAlarmsCancelled(Context con) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean("OLD_ALARMS_CANCEL_V3_0_3", false);
	}

	/**
	 * The flag for silent mode is stored under the key "PRAY_SETTINGS", not a key named after
	 * silence. Any other reader of that key sees this same value.
	 */
	public static void setSilentActive(Context con, boolean isActive) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean("PRAY_SETTINGS", isActive).commit();
	}

	public static boolean getSilentActive(Context con) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean("PRAY_SETTINGS", false);
	}

	/**
	 * Stored under "CALL_BLOCK_SETTINGS". setCallBlock further down uses the separate key
	 * "CALL_BLOCK", so the two flags are independent.
	 */
	public static void setCallBlockActive(Context con, boolean isActive) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean("CALL_BLOCK_SETTINGS", isActive).commit();
	}

	public static boolean getCallBlockActive(Context con) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean("CALL_BLOCK_SETTINGS", false);
	}

	public static void setAutoMessage(Context con, boolean isActive) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean("AUTO_MESSAGE_SETTINGS", isActive).commit();
	}

	public static boolean getAutoMessage(Context con) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean("AUTO_MESSAGE_SETTINGS", false);
	}

	public static void setMessageActive(Context con, boolean isActive) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean("MESSAGE_SETTINGS", isActive).commit();
	}

	public static boolean getMessageActive(Context con) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean("MESSAGE_SETTINGS", false);
	}

	/**
	 * Saves the message body as given. Once set, the resource default in getMessageText is no
	 * longer used, even for an empty string.
	 */
	public static void setMessageText(Context con, String messageTxt) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putString("MESSAGE_SETTINGS_TEXT", messageTxt).commit();
	}

	/**
	 * Falls back to the localized resource text send_message_text when nothing has been stored, so
	 * the default follows the device language until the user saves their own text.
	 */
	public static String getMessageText(Context con) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getString("MESSAGE_SETTINGS_TEXT", con.getString(R.string.send_message_text));
	}

	/**
	 * Packs the number and time into one string joined by "-". For example, number "100" and time
	 * 5000L give "100-5000". A null Long is written as "null".
	 */
	public static void setLastMessageTime(Context con, String number, Long time) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putString("SENT_LAST_MESSAGE_TIME", number + "-" + time).commit();
	}

	/**
	 * Returns the packed "number-time" string, or "0-0" when none was saved. Callers must split it
	 * themselves.
	 */
	public static String getLastMessageTime(Context con) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getString("SENT_LAST_MESSAGE_TIME", "0-0");
	}

	public static void setCallBlock(Context con, boolean isBlock) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean("CALL_BLOCK", isBlock).commit();
	}

	public static boolean getCallBlock(Context con) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean("CALL_BLOCK", false);
	}

	/**
	 * Stores whether location is found automatically. The getter below treats a missing key as
	 * true.
	 */
	public static void setLocationFinding(Context con, boolean isChecked) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean("LOCATION_FINDING_AUTOMATIC", isChecked).commit();
	}

	/**
	 * Starts from true and keeps it if opening or reading the preferences throws. Automatic
	 * location finding is therefore on both for a fresh install and on any read failure.
	 */
	public static boolean getLocationFinding(Context con) {
		boolean result = true;
		try {
			SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
			result = prefs.getBoolean("LOCATION_FINDING_AUTOMATIC", true);
		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * Writes "DRIVE_AUTOMATIC", the same key as setDriveAutomatic. A call to either setter changes
	 * what both getDriveConnected and getDriveAutomatic return.
	 */
	public static void setDriveConnected(Context con, boolean isConnected) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean("DRIVE_AUTOMATIC", isConnected).commit();
	}

	/**
	 * A missing key yields false, but the starting value true is what comes back if the read
	 * throws.
	 */
	public static boolean getDriveConnected(Context con) {
		boolean result = true;
		try {
			SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
			result = prefs.getBoolean("DRIVE_AUTOMATIC", false);
		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * Shares the "DRIVE_AUTOMATIC" key with setDriveConnected, so the last call to either one
	 * wins.
	 */
	public static void setDriveAutomatic(Context con, boolean isAuto) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean("DRIVE_AUTOMATIC", isAuto).commit();
	}

	/**
	 * Reads the same key as getDriveConnected with the same false default, so the two getters
	 * always agree.
	 */
	public static boolean getDriveAutomatic(Context con) {
		boolean result = true;
		try {
			SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
			result = prefs.getBoolean("DRIVE_AUTOMATIC", false);
		} catch (Exception e) {

		}

		return result;
	}

	public static void setNotifEnabled(Context con, boolean isEnabled) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean("NOTIFICATION_BAR", isEnabled).commit();
	}

	/**
	 * Defaults to true for both a missing key and a failed read, so the notification bar counts as
	 * enabled until it is turned off.
	 */
	public static boolean getNotifEnabled(Context con) {
		boolean result = true;
		try {
			SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
			result = prefs.getBoolean("NOTIFICATION_BAR", true);
		} catch (Exception e) {

		}

		return result;
	}
	/**
	 * Returns 0 when no theme type has been stored. The meaning of each integer is left to
	 * callers.
	 */
	public static int getThemeType(Context con) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getInt("ThemeType", 0);
	}

	public static void setThemeType(Context con, int type) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putInt("ThemeType", type).commit();
	}

	/**
	 * Defaults to the light theme when nothing is stored.
	 */
	public static boolean getThemeLight(Context con) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean("LightTheme", true);
	}

	public static void setThemeLight(Context con, boolean isLight) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean("LightTheme", isLight).commit();
	}

	/**
	 * Parses the ";"-joined id list written by setShortcutOrder into integers, keeping the saved
	 * order. With nothing stored it returns 0 through 10 in order. Unlike getOrderList, a
	 * non-numeric piece is not caught, so parseInt's NumberFormatException reaches the caller.
	 */
	public static ArrayList<Integer> getShortcutOrder(Context con) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);

		String defaultStr = "0;1;2;3;4;5;6;7;8;9;10";
		String[] orderSplit = prefs.getString("ShortCutOrder", defaultStr).split(";");

		ArrayList<Integer> order = new ArrayList<Integer>();

		for (int i=0; i<orderSplit.length; i++) {
			order.add(Integer.parseInt(orderSplit[i]));
		}

		return order;
	}

	/**
	 * Joins each shortcut's id with ";" between entries and no trailing separator. Ids 3, 0 and 7
	 * give "3;0;7". An empty list stores an empty string.
	 */
	public static void setShortcutOrder(Context con, ArrayList<ShortCut> shortCuts) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);

		String orderStr = "";

		for (int i=0; i<shortCuts.size(); i++) {
			if (i == shortCuts.size() - 1) {
				orderStr = orderStr + String.valueOf(shortCuts.get(i).getId());
			} else {
				orderStr = orderStr + String.valueOf(shortCuts.get(i).getId()) + ";";
			}
		}

		prefs.edit().putString("ShortCutOrder", orderStr).commit();
	}

	/**
	 * Reads the list saved under name + "V3". With nothing stored it returns 0, 1, 2, 4, 5, 6. Any
	 * piece that does not parse becomes 99 instead of failing. For example, a stored "2;x;5" gives
	 * 2, 99, 5, and a stored empty string splits to one empty piece and gives a single 99.
	 */
	public static ArrayList<Integer> getOrderList(Context con, String name) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);

		String defaultStr = "0;1;2;4;5;6";
		// The "V3" suffix must match setOrderList and setOrderListFromAdapter, or reads and writes
		// land on different keys.
		String[] orderSplit = prefs.getString(name + "V3", defaultStr).split(";");

		ArrayList<Integer> order = new ArrayList<Integer>();

		for (int i=0; i<orderSplit.length; i++) {
			try {
				order.add(Integer.parseInt(orderSplit[i]));
			} catch (Exception e) {
				order.add(99);
			}
		}

		return order;
	}

	/**
	 * Serializes the models' ids in list order, ";"-joined, under name + "V3". This writes the
	 * same key that getOrderList reads back.
	 */
	public static void setOrderList(Context con, ArrayList<ScreenEditModel> editModels, String name) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);

		String orderStr = "";

		for (int i=0; i<editModels.size(); i++) {
			if (i == editModels.size() - 1) {
				orderStr = orderStr + String.valueOf(editModels.get(i).getId());
			} else {
				orderStr = orderStr + String.valueOf(editModels.get(i).getId()) + ";";
			}
		}

		prefs.edit().putString(name + "V3", orderStr).commit();
	}

	/**
	 * Stores only the middle of the list, leaving out the first two entries and the last one, then
	 * puts those three back. On return the caller's list holds the same entries in the same order.
	 * The list needs at least three entries, or get and remove throw. For example, 8, 9, 1, 4, 2,
	 * 7 stores "1;4;2" and then becomes 8, 9, 1, 4, 2, 7 again.
	 */
	public static void setOrderListFromAdapter(Context con, ArrayList<Integer> order, String name) {
		Integer first = order.get(0);
		Integer second = order.get(1);
		Integer last = order.get(order.size()-1);
		// Index 0 is removed twice because the first removal shifts the second entry into slot 0.
		order.remove(0);
		order.remove(0);
		order.remove(order.size()-1);

		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);

		String orderStr = "";

		for (int i=0; i<order.size(); i++) {
			if (i == order.size() - 1) {
				orderStr = orderStr + String.valueOf(order.get(i));
			} else {
				orderStr = orderStr + String.valueOf(order.get(i)) + ";";
			}
		}

		prefs.edit().putString(name + "V3", orderStr).commit();

		// Inserting second before first at index 0 leaves first at the front, restoring the
		// original order of the head.
		order.add(0, second);
		order.add(0, first);
		order.add(last);
	}

	/**
	 * Rebuilds a Location from the two stored floats under a provider label that names no real
	 * provider. If nothing was saved, both coordinates are 0. Only latitude and longitude come
	 * back; time, accuracy and other fields stay unset.
	 */
	public static Location getLastLocation(Context con) {
		Location location = new Location("shared provider");

		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);

		float latitude = prefs.getFloat("lastLatitude", 0);
		float longitude = prefs.getFloat("lastLongitude", 0);

		location.setLatitude(latitude);
		location.setLongitude(longitude);

		return location;
	}

	/**
	 * Coordinates are narrowed from double to float before storing, so a round trip through
	 * getLastLocation loses precision. A null location is written as 0, 0, the same value as
	 * "never saved".
	 */
	public static void setLastLocation(Context con, Location location) {
		SharedPreferences prefs = con.getSharedPreferences(PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putFloat("lastLatitude", location == null ? 0 : (float) location.getLatitude());
		editor.putFloat("lastLongitude", location == null ? 0 : (float) location.getLongitude());

		// One commit writes both coordinates together, so a reader never sees a new latitude
		// paired with an old longitude from this method.
		editor.commit();
	}

	/**
	 * Reads the serialized city list from "cities.bin" in the app's files directory. A missing or
	 * unreadable file yields an empty list, never null. The stream is closed whether or not reading
	 * succeeds.
	 */
	public static ArrayList<City> getCityList(Context con) {

		ArrayList<City> list;

		try {
			String tempPath = con.getFilesDir() + "/cities.bin";
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(
					new File(tempPath)));
			try {
				// The cast is unchecked: the element type is not verified here and only fails when
				// an element is later used as a City.
				list = (ArrayList<City>) ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The message goes through String.valueOf, so an exception with a null message still
			// logs the text "null" instead of throwing.
			Log.e("TEST", String.valueOf(e.getMessage()));
			list = new ArrayList<City>();
		}

		return list;
	}

	/**
	 * Replaces "cities.bin" with the serialized list, which getCityList reads back. Every element
	 * must be serializable. Any failure, including a non-serializable element, is only printed,
	 * and the caller gets no signal.
	 */
	public static void setCityList(Context con, ArrayList<City> cities) {

		try {

			String tempPath = con.getFilesDir() + "/cities.bin";

			ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(new File(tempPath)));
			oos.writeObject(cities);
			oos.flush();
			oos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each city has its own file, named after the city string plus ".bin". For example, city "abc"
	 * reads filesDir/abc.bin. A missing or unreadable file gives an empty list, and the stream is
	 * closed in finally whether or not reading succeeds.
	 */
	public static ArrayList<County> getCountyList(Context con, String city) {

		ArrayList<County> list;

		try {

			// The city string is used directly as a file name, so it must match exactly what was
			// passed to setCountyList when the file was written.
			String tempPath = con.getFilesDir() + "/" + city + ".bin";

			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(
					new File(tempPath)));
			try {
				list = (ArrayList<County>) ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TEST", String.valueOf(e.getMessage()));
			list = new ArrayList<County>();
		}

		return list;
	}

	/**
	 * Writes the counties to filesDir + "/" + city + ".bin", overwriting any earlier list for that
	 * city. Errors are printed and swallowed, just as in setCityList.
	 */
	public static void setCountyList(Context con, String city,
									 ArrayList<County> counties) {

		try {

			String tempPath = con.getFilesDir() + "/" + city + ".bin";

			ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(new File(tempPath)));
			oos.writeObject(counties);
			oos.flush();
			oos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Default for the "early" alarm lead values, 5 * 60 * 1000 = 300000. Each early-radius getter
	 * turns it into the string "300000" as its fallback.
	 */
	private static long defaultRadius = 5 * 60 * 1000;

	public static final String EARLY_FASTING = "EARLY_FASTING";
	public static final String LISTVIEW_EARLY_FASTING = "LISTVIEW_EARLY_FASTING";
	public static final String RINGTONE_EARLY_FASTING = "RINGTONE_EARLY_FASTING";

	/**
	 * This and the other fasting, sun, midday, afternoon, night and isha alarm getters read the
	 * default shared preferences, not the private file used above. Booleans default to false and
	 * ringtones to an empty string.
	 */
	public static boolean getFastingEarlyAlarm(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con)
				.getBoolean(EARLY_FASTING, false);
	}

	public static String getFastingEarlyRingtone(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getString(
				RINGTONE_EARLY_FASTING, "");
	}

	/**
	 * The value is stored as a string, as list-style preferences do, and parsed here. It returns
	 * 300000 when unset, and Long.parseLong throws on a non-numeric stored value.
	 */
	public static long getFastingEarlyRadius(Context con) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(con);
		String value = prefs.getString(LISTVIEW_EARLY_FASTING, defaultRadius
				+ "");
		return Long.parseLong(value);
	}

	public static final String ONTIME_FASTING = "ONTIME_FASTING";
	public static final String RINGTONE_ONTIME_FASTING = "RINGTONE_ONTIME_FASTING";

	public static boolean getFastingOntimeAlarm(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				ONTIME_FASTING, false);
	}

	public static String getFastingOntimeRingtone(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getString(
				RINGTONE_ONTIME_FASTING, "");
	}

	public static final String EARLY_SUN = "EARLY_SUN";
	public static final String LISTVIEW_EARLY_SUN = "LISTVIEW_EARLY_SUN";
	public static final String RINGTONE_EARLY_SUN = "RINGTONE_EARLY_SUN";

	public static boolean getSunEarlyAlarm(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				EARLY_SUN, false);
	}

	public static String getSunEarlyRingtone(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getString(
				RINGTONE_EARLY_SUN, "");
	}

	/**
	 * Same string-to-long parse with the 300000 fallback as getFastingEarlyRadius.
	 */
	public static long getSunEarlyRadius(Context con) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(con);
		String value = prefs.getString(LISTVIEW_EARLY_SUN, defaultRadius + "");
		return Long.parseLong(value);
	}

	public static final String ONTIME_SUN = "ONTIME_SUN";
	public static final String RINGTONE_ONTIME_SUN = "RINGTONE_ONTIME_SUN";

	public static boolean getSunOntimeAlarm(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				ONTIME_SUN, false);
	}

	public static String getSunOntimeRingtone(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getString(
				RINGTONE_ONTIME_SUN, "");
	}

	public static final String EARLY_MIDDAY = "EARLY_MIDDAY";
	public static final String LISTVIEW_EARLY_MIDDAY = "LISTVIEW_EARLY_MIDDAY";
	public static final String RINGTONE_EARLY_MIDDAY = "RINGTONE_EARLY_MIDDAY";

	public static boolean getMiddayEarlyAlarm(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				EARLY_MIDDAY, false);
	}

	public static String getMiddayEarlyRingtone(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getString(
				RINGTONE_EARLY_MIDDAY, "");
	}

	/**
	 * Parses LISTVIEW_EARLY_MIDDAY, so a non-numeric stored value throws NumberFormatException.
	 */
	public static long getMiddayEarlyRadius(Context con) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(con);
		String value = prefs.getString(LISTVIEW_EARLY_MIDDAY, defaultRadius
				+ "");
		return Long.parseLong(value);
	}

	public static final String ONTIME_MIDDAY = "ONTIME_MIDDAY";
	public static final String RINGTONE_ONTIME_MIDDAY = "RINGTONE_ONTIME_MIDDAY";

	public static boolean getMiddayOntimeAlarm(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				ONTIME_MIDDAY, false);
	}

	public static String getMiddayOntimeRingtone(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getString(
				RINGTONE_ONTIME_MIDDAY, "");
	}

	public static final String EARLY_MIDAFTERNOON = "EARLY_MIDAFTERNOON";
	public static final String LISTVIEW_EARLY_MIDAFTERNOON = "LISTVIEW_EARLY_MIDAFTERNOON";
	public static final String RINGTONE_EARLY_MIDAFTERNOON = "RINGTONE_EARLY_MIDAFTERNOON";

	public static boolean getMiddayAfternoonEarlyAlarm(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				EARLY_MIDAFTERNOON, false);
	}

	public static String getMiddayAfternoonEarlyRingtone(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getString(
				RINGTONE_EARLY_MIDAFTERNOON, "");
	}

	/**
	 * The method names say MiddayAfternoon, but the keys are the MIDAFTERNOON constants, so any
	 * writer must use those constants.
	 */
	public static long getMiddayAfternoonEarlyRadius(Context con) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(con);
		String value = prefs.getString(LISTVIEW_EARLY_MIDAFTERNOON,
				defaultRadius + "");
		return Long.parseLong(value);
	}

	public static final String ONTIME_MIDAFTERNOON = "ONTIME_MIDAFTERNOON";
	public static final String RINGTONE_ONTIME_MIDAFTERNOON = "RINGTONE_ONTIME_MIDAFTERNOON";

	public static boolean getMiddayAfternoonOntimeAlarm(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				ONTIME_MIDAFTERNOON, false);
	}

	public static String getMiddayAfternoonOntimeRingtone(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getString(
				RINGTONE_ONTIME_MIDAFTERNOON, "");
	}

	public static final String EARLY_NIGHT = "EARLY_NIGHT";
	public static final String LISTVIEW_EARLY_NIGHT = "LISTVIEW_EARLY_NIGHT";
	public static final String RINGTONE_EARLY_NIGHT = "RINGTONE_EARLY_NIGHT";

	public static boolean getNightEarlyAlarm(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				EARLY_NIGHT, false);
	}

	public static String getNightEarlyRingtone(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getString(
				RINGTONE_EARLY_NIGHT, "");
	}

	/**
	 * Same parse and fallback as the other early-radius getters, keyed by LISTVIEW_EARLY_NIGHT.
	 */
	public static long getNightEarlyRadius(Context con) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(con);
		String value = prefs.getString(LISTVIEW_EARLY_NIGHT, defaultRadius + "");
		return Long.parseLong(value);
	}

	public static final String ONTIME_NIGHT = "ONTIME_NIGHT";
	public static final String RINGTONE_ONTIME_NIGHT = "RINGTONE_ONTIME_NIGHT";

	public static boolean getNightOntimeAlarm(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				ONTIME_NIGHT, false);
	}

	public static String getNightOntimeRingtone(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getString(
				RINGTONE_ONTIME_NIGHT, "");
	}

	public static final String EARLY_ISHA = "EARLY_ISHA";
	public static final String LISTVIEW_EARLY_ISHA = "LISTVIEW_EARLY_ISHA";
	public static final String RINGTONE_EARLY_ISHA = "RINGTONE_EARLY_ISHA";

	public static boolean getIshaEarlyAlarm(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				EARLY_ISHA, false);
	}

	public static String getIshaEarlyRingtone(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getString(
				RINGTONE_EARLY_ISHA, "");
	}

	/**
	 * Same parse and fallback, keyed by LISTVIEW_EARLY_ISHA.
	 */
	public static long getIshaEarlyRadius(Context con) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(con);
		String value = prefs.getString(LISTVIEW_EARLY_ISHA, defaultRadius + "");
		return Long.parseLong(value);
	}

	public static final String ONTIME_ISHA = "ONTIME_ISHA";
	public static final String RINGTONE_ONTIME_ISHA = "RINGTONE_ONTIME_ISHA";

	public static boolean getIshaOntimeAlarm(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getBoolean(
				ONTIME_ISHA, false);
	}

	/**
	 * Like every ringtone getter here, returns "" when unset, so callers must handle an empty
	 * ringtone string themselves.
	 */
	public static String getIshaOntimeRingtone(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con).getString(
				RINGTONE_ONTIME_ISHA, "");
	}

	/**
	 * Stores under the plain key "count" in the private file. The value is written as given, with
	 * no range check.
	 */
	public static void setAlarmCount(Context con, int value) {
		SharedPreferences prefs = con.getSharedPreferences(
				PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor mPrefsEditor = prefs.edit();
		mPrefsEditor.putInt("count", value);
		mPrefsEditor.commit();
	}

	/**
	 * Returns 0 when no count has been stored.
	 */
	public static int getAlarmCount(Context con) {
		SharedPreferences prefs = con.getSharedPreferences(
				PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getInt("count", 0);
	}

	/**
	 * Kept under its own key, so it is independent of the "count" value set by setAlarmCount.
	 */
	public static void setAlarmCountSilent(Context con, int value) {
		SharedPreferences prefs = con.getSharedPreferences(
				PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor mPrefsEditor = prefs.edit();
		mPrefsEditor.putInt("alarmCountSilent", value);
		mPrefsEditor.commit();
	}

	public static int getAlarmCountSilent(Context con) {
		SharedPreferences prefs = con.getSharedPreferences(
				PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getInt("alarmCountSilent", 0);
	}

	/**
	 * Each id gets its own key, "ringer_mode_" + id. For example, id 3 writes "ringer_mode_3",
	 * which getRingerMode reads back for the same id.
	 */
	public static void setRingerMode(Context con, int id, int mode) {
		SharedPreferences prefs = con.getSharedPreferences(
				PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor mPrefsEditor = prefs.edit();
		mPrefsEditor.putInt("ringer_mode_" + id, mode);
		mPrefsEditor.commit();
	}

	/**
	 * Defaults to -1, no saved mode, for an id that was never stored. Each id has its own
	 * "ringer_mode_" + id key.
	 */
	public static int getRingerMode(Context con, int id) {
		SharedPreferences prefs = con.getSharedPreferences(
				PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getInt("ringer_mode_" + id, -1);
	}

	/**
	 * Stores the string as given. Its format is up to callers, and getBeforeAfter only supplies a
	 * default.
	 */
	public static void setBeforeAfter(Context con, String beforeAfter) {
		SharedPreferences prefs = con.getSharedPreferences(
				PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor mPrefsEditor = prefs.edit();
		mPrefsEditor.putString("before_and_after", beforeAfter);
		mPrefsEditor.commit();
	}

	/**
	 * Returns "0-0" when nothing is stored, so callers that split on "-" get two zero parts by
	 * default.
	 */
	public static String getBeforeAfter(Context con) {
		SharedPreferences prefs = con.getSharedPreferences(
				PREFERENCE_PACKAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getString("before_and_after", "0-0");
	}
}
