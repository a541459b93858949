/*
 * Persists prayer-time screens in a local SQLite database as three tables (screen, county and day)
 * that are linked only by a screen's objId, not by the row id. Writes go through insertScreen,
 * updateScreen and deleteScreen, which cascade to the county and day rows with the same objId;
 * getScreens rebuilds each Screen by querying its county and day rows again. All methods share the
 * connection that SQLiteOpenHelper caches, so calls from one helper instance join any transaction
 * open on it. Only updateScreen wraps its work in a transaction; the other multi-step methods
 * commit each statement on its own.
 */
package com.torlavan.diyanet.namazvakit.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;

import com.torlavan.diyanet.namazvakit.model.CountyInfo;
import com.torlavan.diyanet.namazvakit.model.Day;
import com.torlavan.diyanet.namazvakit.model.Screen;

import java.util.ArrayList;

/**
 * Screen, county and day db table details and operations
 * 
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * This database file is separate from the bundled file that NmvDB copies from assets.
	 */
	private static final String DB_NAME = "NamazVakti.db";

	// Screen table info
	private static final String SCREEN_TABLE_NAME = "screens";
	
	private static final String SCREEN_COLUMN_ID = "id";
	/**
	 * Shared link key: county and day rows store the same objId. No unique constraint exists, so
	 * inserting a screen whose objId is already stored adds a second set of rows.
	 */
	private static final String SCREEN_COLUMN_OBJ_ID = "objId";
	/**
	 * Declared boolean, but ContentValues stores the Java boolean as 1 or 0, which is why
	 * getScreens reads it back with getInt.
	 */
	private static final String SCREEN_COLUMN_FROM_GPS = "isFromGPS";
	/**
	 * Holds the string from getContentOrderString and is kept apart from the numeric screenOrder
	 * below.
	 */
	private static final String SCREEN_COLUMN_CONTENT_ORDER = "contentOrder";
	/**
	 * Integer sort key for getScreens; screens with equal values come back in SQLite's scan order.
	 */
	private static final String SCREEN_COLUMN_ORDER = "screenOrder";

	// County table info
	private static final String COUNTY_TABLE_NAME = "county";
	
	private static final String COUNTY_COLUMN_ID = "id";
	/**
	 * Matches the screen's objId; if several county rows share it, getCountyInfo returns the last
	 * one the cursor reaches.
	 */
	private static final String COUNTY_COLUMN_OBJ_ID = "objId";
	private static final String COUNTY_COLUMN_GEO_COMPASS_DEGREE = "geoCompassDegree";
	private static final String COUNTY_COLUMN_COUNTY_NAME = "countyName";
	private static final String COUNTY_COLUMN_DISTANCE = "distance";
	private static final String COUNTY_COLUMN_COMPASS_DEGREE = "compassDegree";
	private static final String COUNTY_COLUMN_CITY_NAME = "cityName";
	private static final String COUNTY_COLUMN_COUNTRY_NAME = "countryName";
	
	// Day table info
	private static final String DAY_TABLE_NAME = "day";
	
	private static final String DAY_COLUMN_ID = "id";
	/**
	 * Many day rows share one objId. getListDays has no order by, so the day order is whatever
	 * SQLite returns for the scan.
	 */
	private static final String DAY_COLUMN_OBJ_ID = "objId";
	private static final String DAY_COLUMN_FASTING = "fasting";
	private static final String DAY_COLUMN_SUN = "sun";
	private static final String DAY_COLUMN_MIDDAY = "midday";
	private static final String DAY_COLUMN_MIDAFTERNOON = "midafternoon";
	private static final String DAY_COLUMN_NIGHT = "night";
	private static final String DAY_COLUMN_ISHA = "isha";
	private static final String DAY_COLUMN_CHRISTIAN_DATE_SHORT = "christianDateShort";
	private static final String DAY_COLUMN_CHRISTIAN_DATE_LONG = "christianDateLong";
	private static final String DAY_COLUMN_SUNRISE = "sunrise";
	private static final String DAY_COLUMN_SUNSET = "sunset";
	private static final String DAY_COLUMN_MOON_SHAPE_URL = "moonShapeUrl";
	private static final String DAY_COLUMN_TIME_OF_MECA = "timeOfMeca";
	private static final String DAY_COLUMN_HEGIRA_DATE_SHORT = "hegiraDateShort";
	private static final String DAY_COLUMN_HEGIRA_DATE_LONG = "hegiraDateLong";
	
	
	/**
	 * DBHelper database helper constructor
	 * 
	 * @param context
	 */
	public DBHelper(Context context) {
		// onCreate runs only when the database file does not exist yet; onUpgrade brings a version 1
		// file to this schema.
		super(context, DB_NAME, null, 2);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
	 * .SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// create screen table queries
		db.execSQL("create table " + SCREEN_TABLE_NAME + " (" + SCREEN_COLUMN_ID + " integer primary key, " + SCREEN_COLUMN_OBJ_ID + " integer, " + SCREEN_COLUMN_FROM_GPS + " boolean, " + SCREEN_COLUMN_CONTENT_ORDER + " text, " + SCREEN_COLUMN_ORDER + " integer" + ")");
		
		// create county table queries
		db.execSQL("create table " + COUNTY_TABLE_NAME + " (" + COUNTY_COLUMN_ID + " integer primary key, " + COUNTY_COLUMN_OBJ_ID + " integer, " + COUNTY_COLUMN_GEO_COMPASS_DEGREE + " integer, " + COUNTY_COLUMN_COUNTY_NAME + " text, " + COUNTY_COLUMN_DISTANCE + " integer, " + COUNTY_COLUMN_COMPASS_DEGREE + " integer, " + COUNTY_COLUMN_CITY_NAME + " text, " + COUNTY_COLUMN_COUNTRY_NAME + " text" + ")");

		// create day table queries
		db.execSQL("create table " + DAY_TABLE_NAME + " (" + DAY_COLUMN_ID + " integer primary key, " + DAY_COLUMN_OBJ_ID + " integer, " + DAY_COLUMN_FASTING + " text, " + DAY_COLUMN_SUN + " text, " + DAY_COLUMN_MIDDAY + " text, " + DAY_COLUMN_MIDAFTERNOON + " text, " + DAY_COLUMN_NIGHT + " text, " + DAY_COLUMN_ISHA + " text, " + DAY_COLUMN_CHRISTIAN_DATE_SHORT + " text, " + DAY_COLUMN_CHRISTIAN_DATE_LONG + " text, " + DAY_COLUMN_SUNRISE + " text, " + DAY_COLUMN_SUNSET + " text, " + DAY_COLUMN_MOON_SHAPE_URL + " text, " + DAY_COLUMN_TIME_OF_MECA + " text, " + DAY_COLUMN_HEGIRA_DATE_SHORT + " text, " + DAY_COLUMN_HEGIRA_DATE_LONG + " text" + ")");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
	 * .SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 kept the screen order in the contentOrder column; it moves to its own column.
		db.execSQL("alter table " + SCREEN_TABLE_NAME + " add column " + SCREEN_COLUMN_ORDER + " integer");
		// The column is declared integer, so SQLite converts a numeric text value such as '3' to 3
		// when copying it; non-numeric text is kept as text.
		db.execSQL("update " + SCREEN_TABLE_NAME + " set " + SCREEN_COLUMN_ORDER + " = " + SCREEN_COLUMN_CONTENT_ORDER);
	}

	/**
	 * Add screens
	 * 
	 * @param screens
	 */
	public void insertScreens(ArrayList<Screen> screens) {
		// Each screen is written with separate statements and no surrounding transaction, so a
		// failure at screen k leaves screens 0..k-1 stored.
		for (int i = 0; i < screens.size(); i++) {
			insertScreen(screens.get(i));
		}
	}
	
	/**
	 * Add screen
	 * 
	 * @param screen
	 */
	public void insertScreen(Screen screen){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		// The same objId is passed on to the county and day inserts below, which is what ties the
		// three tables together.
		contentValues.put(SCREEN_COLUMN_OBJ_ID, screen.getObjId());
		contentValues.put(SCREEN_COLUMN_FROM_GPS, screen.isFromGps());
		contentValues.put(SCREEN_COLUMN_CONTENT_ORDER, screen.getContentOrderString());
		contentValues.put(SCREEN_COLUMN_ORDER, screen.getOrder());

		db.insert(SCREEN_TABLE_NAME, null, contentValues);
		
		// insert county & day informations
		insertCountyInfo(screen.getObjId(), screen.getCountyInfo());
		// insertDays appends rows; calling insertScreen again for an existing objId doubles that
		// screen's days.
		insertDays(screen.getObjId(), screen.getListDays());
	}

	/**
	 * Writes a single county row keyed by the screen's objId.
	 */
	public void insertCountyInfo(int objId, CountyInfo countyInfo) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COUNTY_COLUMN_OBJ_ID, objId);
		contentValues.put(COUNTY_COLUMN_GEO_COMPASS_DEGREE, countyInfo.getGeoCompassDegree());
		contentValues.put(COUNTY_COLUMN_COUNTY_NAME, countyInfo.getCountyName());
		contentValues.put(COUNTY_COLUMN_DISTANCE, countyInfo.getDistance());
		contentValues.put(COUNTY_COLUMN_COMPASS_DEGREE, countyInfo.getCompassDegree());
		contentValues.put(COUNTY_COLUMN_CITY_NAME, countyInfo.getCityName());
		contentValues.put(COUNTY_COLUMN_COUNTRY_NAME, countyInfo.getCountryName());

		db.insert(COUNTY_TABLE_NAME, null, contentValues);
	}

	/**
	 * Appends one day row per list element without deleting existing ones; an empty list writes
	 * nothing.
	 */
	public void insertDays(int objId, ArrayList<Day> days) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues;
		Day day;
		for (int i = 0; i < days.size(); i++) {
			day = days.get(i);
			
			contentValues = new ContentValues();
			contentValues.put(DAY_COLUMN_OBJ_ID, objId);
			contentValues.put(DAY_COLUMN_FASTING, day.getFasting());
			contentValues.put(DAY_COLUMN_SUN, day.getSun());
			contentValues.put(DAY_COLUMN_MIDDAY, day.getMidday());
			contentValues.put(DAY_COLUMN_MIDAFTERNOON, day.getMidafternoon());
			contentValues.put(DAY_COLUMN_NIGHT, day.getNight());
			contentValues.put(DAY_COLUMN_ISHA, day.getIsha());
			contentValues.put(DAY_COLUMN_CHRISTIAN_DATE_SHORT, day.getChristianEraDateShort());
			contentValues.put(DAY_COLUMN_CHRISTIAN_DATE_LONG, day.getChristianEraDateLong());
			contentValues.put(DAY_COLUMN_SUNRISE, day.getSunrise());
			contentValues.put(DAY_COLUMN_SUNSET, day.getSunset());
			contentValues.put(DAY_COLUMN_MOON_SHAPE_URL, day.getMoonShapeURL());
			contentValues.put(DAY_COLUMN_TIME_OF_MECA, day.getTimeOfMecca());
			contentValues.put(DAY_COLUMN_HEGIRA_DATE_SHORT, day.getHegiraDateShort());
			contentValues.put(DAY_COLUMN_HEGIRA_DATE_LONG, day.getHegiraDateLong());
	
			db.insert(DAY_TABLE_NAME, null, contentValues);
		}
	}

	
	/**
	 * Update screen
	 * 
	 * @param screen
	 */
	public void updateScreen(Screen screen) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(SCREEN_COLUMN_OBJ_ID, screen.getObjId());
		contentValues.put(SCREEN_COLUMN_FROM_GPS, screen.isFromGps());
		contentValues.put(SCREEN_COLUMN_CONTENT_ORDER, screen.getContentOrderString());
		contentValues.put(SCREEN_COLUMN_ORDER, screen.getOrder());
		
		// Matches by objId, not row id. If no screen has this objId, nothing is changed and no row
		// is inserted. The county row is not touched here; updateCountyInfo does that separately.
		db.update(SCREEN_TABLE_NAME, contentValues, SCREEN_COLUMN_OBJ_ID
				+ " = ? ", new String[] { Integer.toString(screen.getObjId()) });
		
		// Days are replaced as a whole rather than updated field by field, in one transaction, so a
		// failure partway (a null list from a failed download) keeps the stored days.
		db.beginTransaction();
		try {
			// updateDays calls getWritableDatabase, which returns this same cached connection, so
			// its delete and inserts belong to the open transaction.
			updateDays(screen.getObjId(), screen.getListDays());
			// Without this call, endTransaction rolls back the delete and the inserts, so an
			// exception from updateDays leaves the earlier days in place.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Overwrites every county row with this objId; it has no effect when none exists.
	 */
	public void updateCountyInfo(int objId, CountyInfo countyInfo) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COUNTY_COLUMN_OBJ_ID, objId);
		contentValues.put(COUNTY_COLUMN_GEO_COMPASS_DEGREE, countyInfo.getGeoCompassDegree());
		contentValues.put(COUNTY_COLUMN_COUNTY_NAME, countyInfo.getCountyName());
		contentValues.put(COUNTY_COLUMN_DISTANCE, countyInfo.getDistance());
		contentValues.put(COUNTY_COLUMN_COMPASS_DEGREE, countyInfo.getCompassDegree());
		contentValues.put(COUNTY_COLUMN_CITY_NAME, countyInfo.getCityName());
		contentValues.put(COUNTY_COLUMN_COUNTRY_NAME, countyInfo.getCountryName());

		db.update(COUNTY_TABLE_NAME, contentValues, COUNTY_COLUMN_OBJ_ID + " = ? ", new String[] { Integer.toString(objId) });
	}

	// replaces all days of the screen with the given list
	public void updateDays(int objId, ArrayList<Day> days) {
		// Delete then insert; updateScreen runs this in a transaction, so a failure partway keeps
		// the stored days. An empty list leaves the screen with none.
		deleteDays(objId);
		
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues;
		Day day;
		for (int i = 0; i < days.size(); i++) {
			day = days.get(i);

			contentValues = new ContentValues();
			contentValues.put(DAY_COLUMN_OBJ_ID, objId);
			contentValues.put(DAY_COLUMN_FASTING, day.getFasting());
			contentValues.put(DAY_COLUMN_SUN, day.getSun());
			contentValues.put(DAY_COLUMN_MIDDAY, day.getMidday());
			contentValues.put(DAY_COLUMN_MIDAFTERNOON, day.getMidafternoon());
			contentValues.put(DAY_COLUMN_NIGHT, day.getNight());
			contentValues.put(DAY_COLUMN_ISHA, day.getIsha());
			contentValues.put(DAY_COLUMN_CHRISTIAN_DATE_SHORT, day.getChristianEraDateShort());
			contentValues.put(DAY_COLUMN_CHRISTIAN_DATE_LONG, day.getChristianEraDateLong());
			contentValues.put(DAY_COLUMN_SUNRISE, day.getSunrise());
			contentValues.put(DAY_COLUMN_SUNSET, day.getSunset());
			contentValues.put(DAY_COLUMN_MOON_SHAPE_URL, day.getMoonShapeURL());
			contentValues.put(DAY_COLUMN_TIME_OF_MECA, day.getTimeOfMecca());
			contentValues.put(DAY_COLUMN_HEGIRA_DATE_SHORT, day.getHegiraDateShort());
			contentValues.put(DAY_COLUMN_HEGIRA_DATE_LONG, day.getHegiraDateLong());

			// Rows go in list order, so a plain scan by getListDays usually returns them in the
			// same order.
			db.insert(DAY_TABLE_NAME, null, contentValues);
		}
	}
	
	/**
	 * Delete screen
	 * 
	 * @param screenObjId
	 */
	public void deleteScreen(int screenObjId) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The screen row goes first, and the county and day rows follow in separate statements
		// with no transaction.
		db.delete(SCREEN_TABLE_NAME, SCREEN_COLUMN_OBJ_ID + " = ? ", new String[] { Integer.toString(screenObjId) });
		
		// delete county & day informations
		deleteCountyInfo(screenObjId);
		deleteDays(screenObjId);
	}
	
	public void deleteCountyInfo(int objId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(COUNTY_TABLE_NAME, COUNTY_COLUMN_OBJ_ID + " = ? ", new String[] { Integer.toString(objId) });
	}
	
	public void deleteDays(int objId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(DAY_TABLE_NAME, DAY_COLUMN_OBJ_ID + " = ? ", new String[] { Integer.toString(objId) });
	}
	
	public ArrayList<Screen> getScreens() {
		// Returns null only when the database is locked, and an empty list when no screens are
		// stored.
		ArrayList<Screen> array_list = null;
		try{
			array_list = new ArrayList<Screen>();
			SQLiteDatabase db = this.getReadableDatabase();
			// Screens come back sorted by the integer screenOrder column, which is what
			// updateScreenOrders writes.
			Cursor res = db.rawQuery("select * from " + SCREEN_TABLE_NAME + " order by " + SCREEN_COLUMN_ORDER, null);
			res.moveToFirst();
			while (res.isAfterLast() == false) {
				// objId is the key for the two nested queries, so each screen costs one county
				// query and one day query.
				int objId = res.getInt(res.getColumnIndex(SCREEN_COLUMN_OBJ_ID));
				
				// The constructor receives fromGps as the stored 0/1 integer and the order as the
				// screenOrder integer.
				array_list.add(new Screen(objId, getCountyInfo(objId), getListDays(objId), res.getInt(res.getColumnIndex(SCREEN_COLUMN_FROM_GPS)), res.getString(res.getColumnIndex(SCREEN_COLUMN_CONTENT_ORDER)), res.getInt(res.getColumnIndex(SCREEN_COLUMN_ORDER))));
				res.moveToNext();
			}
			
		}catch(SQLiteDatabaseLockedException e){
			e.printStackTrace();
			// The partly filled list is discarded, so callers see null rather than a truncated
			// list.
			array_list = null;
		}
		return array_list;
	}
	
	public CountyInfo getCountyInfo(int objId) {
		CountyInfo countyInfo = null;
		SQLiteDatabase db = this.getReadableDatabase();
		// The objId is quoted as text, but the integer affinity of the column makes SQLite compare
		// it as a number: objId 7 becomes '7', which matches the stored 7.
		Cursor res = db.rawQuery("select * from " + COUNTY_TABLE_NAME + " where " + COUNTY_COLUMN_OBJ_ID + " = '" + objId + "' ", null);
		res.moveToFirst();
		while (res.isAfterLast() == false) {
			// Each matching row replaces the previous object, so with two rows the second one
			// wins.
			countyInfo = new CountyInfo(
					res.getInt(res.getColumnIndex(COUNTY_COLUMN_OBJ_ID)), 
					res.getInt(res.getColumnIndex(COUNTY_COLUMN_GEO_COMPASS_DEGREE)), 
					res.getString(res.getColumnIndex(COUNTY_COLUMN_COUNTY_NAME)), 
					res.getInt(res.getColumnIndex(COUNTY_COLUMN_DISTANCE)), 
					res.getInt(res.getColumnIndex(COUNTY_COLUMN_COMPASS_DEGREE)), 
					res.getString(res.getColumnIndex(COUNTY_COLUMN_CITY_NAME)), 
					res.getString(res.getColumnIndex(COUNTY_COLUMN_COUNTRY_NAME)));
			
			res.moveToNext();
		}
		// null when the screen has no county row.
		return countyInfo;
	}
	
	public ArrayList<Day> getListDays(int objId) {
		// Never returns null; a screen without days gives an empty list.
		ArrayList<Day> listDays = new ArrayList<Day>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery("select * from " + DAY_TABLE_NAME + " where " + DAY_COLUMN_OBJ_ID + " = '" + objId + "' ", null);
		res.moveToFirst();
		Day day;
		while (res.isAfterLast() == false) {
			// The fourteen text columns are read in table-definition order, so the Day
			// constructor's parameter order must match this sequence.
			day = new Day(res.getString(res.getColumnIndex(DAY_COLUMN_FASTING)),
					res.getString(res.getColumnIndex(DAY_COLUMN_SUN)),
					res.getString(res.getColumnIndex(DAY_COLUMN_MIDDAY)),
					res.getString(res.getColumnIndex(DAY_COLUMN_MIDAFTERNOON)),
					res.getString(res.getColumnIndex(DAY_COLUMN_NIGHT)),
					res.getString(res.getColumnIndex(DAY_COLUMN_ISHA)),
					res.getString(res.getColumnIndex(DAY_COLUMN_CHRISTIAN_DATE_SHORT)),
					res.getString(res.getColumnIndex(DAY_COLUMN_CHRISTIAN_DATE_LONG)),
					res.getString(res.getColumnIndex(DAY_COLUMN_SUNRISE)),
					res.getString(res.getColumnIndex(DAY_COLUMN_SUNSET)),
					res.getString(res.getColumnIndex(DAY_COLUMN_MOON_SHAPE_URL)),
					res.getString(res.getColumnIndex(DAY_COLUMN_TIME_OF_MECA)),
					res.getString(res.getColumnIndex(DAY_COLUMN_HEGIRA_DATE_SHORT)),
					res.getString(res.getColumnIndex(DAY_COLUMN_HEGIRA_DATE_LONG)));
			listDays.add(day);
			res.moveToNext();
		}
		return listDays;
	}
	
	/**
	 * Empties all three tables but keeps their schema; objId links to deleted rows are not a
	 * concern because every table is cleared.
	 */
	public void deleteAll() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(SCREEN_TABLE_NAME, null, null);
		db.delete(COUNTY_TABLE_NAME, null, null);
		db.delete(DAY_TABLE_NAME, null, null);
	}
	
	// clears all tables and restores the first screen if it came from GPS
	public boolean deleteAllButGPS() {
		boolean gpsScreenReturned = false;
		// Reads the first screen by screenOrder, together with its county and days, before
		// anything is deleted, because insertScreen later writes it back from this in-memory copy.
		Screen firstScreen = getScreens().get(0);
		SQLiteDatabase db = this.getWritableDatabase();
		// The three deletes run as separate statements; a failure between them leaves the tables
		// partly cleared.
		db.delete(SCREEN_TABLE_NAME, null, null);
		db.delete(COUNTY_TABLE_NAME, null, null);
		db.delete(DAY_TABLE_NAME, null, null);
		if(firstScreen.isFromGps()){
			// insertScreen restores the screen, county and day rows under the same objId and
			// screenOrder.
			insertScreen(firstScreen);
			gpsScreenReturned = true;
		}
		// Returns true only when the first screen came from GPS and was reinserted, so the caller
		// knows whether one screen remains.
		return gpsScreenReturned;
	}
	
	/**
	 * Rewrites all four screen columns for each screen, matched by objId, so the list must carry
	 * current contentOrder and fromGps values as well as the new order numbers. Each update
	 * commits on its own.
	 */
	public void updateScreenOrders(ArrayList<Screen> screens){
		SQLiteDatabase db = this.getWritableDatabase();
		for (int i = 0; i < screens.size(); i++) {
			Screen screen = screens.get(i);
			
			ContentValues contentValues = new ContentValues();
			contentValues.put(SCREEN_COLUMN_OBJ_ID, screen.getObjId());
			contentValues.put(SCREEN_COLUMN_FROM_GPS, screen.isFromGps());
			contentValues.put(SCREEN_COLUMN_CONTENT_ORDER, screen.getContentOrderString());
			contentValues.put(SCREEN_COLUMN_ORDER, screen.getOrder());
			
			// A screen whose objId is not stored is skipped, because update inserts nothing.
			db.update(SCREEN_TABLE_NAME, contentValues, SCREEN_COLUMN_OBJ_ID + " = ? ", new String[] { Integer.toString(screen.getObjId()) });
		}
	}
}
