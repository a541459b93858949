/*
 * Turns a device location into a new prayer-times screen. addScreen sends the coordinates to a
 * geocoding endpoint and reads the country, province and two district-level names from the first
 * result. For locations in Türkiye it matches these against stored or service-fetched city and
 * county lists. setCountyId writes its match into the countyId and countyName fields, and
 * addLocation reads them to fetch county info and a month of times, then stores the screen first
 * in order. Network, parse and storage failures mostly end in a null screen rather than an
 * exception.
 */
package com.torlavan.diyanet.namazvakit.home.helper;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.model.City;
import com.torlavan.diyanet.namazvakit.model.County;
import com.torlavan.diyanet.namazvakit.model.CountyInfo;
import com.torlavan.diyanet.namazvakit.model.Day;
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.service.ServiceHelper;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAddressService {

	/**
	 * The endpoint base can be overridden by the namazvakit.geocode.url system property;
	 * coordinates follow address=.
	 */
	private static final String URLBASE = System.getProperty("namazvakit.geocode.url", "https://maps.googleapis.com/maps/api/geocode/json") + "?address=";
	/**
	 * language=tr asks for Turkish names, which the "türkiye" country check and the county name
	 * matching compare against.
	 */
	private static final String URLPARAMETERS = "&sensor=true&language=tr";

	private Context appContext;

	private ArrayList<City> cities;
	private ArrayList<County> counties;

	/**
	 * Set by setCountyId and read by addLocation; neither is reset between calls, so a lookup that
	 * matches nothing leaves the previous values (countyId starts at 0).
	 */
	private int countyId = 0;
	private String countyName;

	private DBHelper dbHelper;

	public GoogleAddressService(Context context) {
		this.appContext = context;
		dbHelper = new DBHelper(context);
	}

	public Screen addScreen(Location location) {
		// Latitude 41.0 and longitude 29.0 give "...?address=41.0,29.0&sensor=true&language=tr".
		String url = URLBASE + location.getLatitude() + ","
				+ location.getLongitude() + URLPARAMETERS;
		String response = "";

		URL url2;
		try {
			url2 = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) url2
					.openConnection();
			InputStream in = new BufferedInputStream(
					urlConnection.getInputStream());
			BufferedReader r = new BufferedReader(new InputStreamReader(in,
					"UTF-8"));
			StringBuilder total = new StringBuilder();
			String line;
			// readLine strips line breaks, so each one is added back while the whole body is
			// collected.
			while ((line = r.readLine()) != null) {
				total.append(line + "\n");
			}
			urlConnection.disconnect();
			response = total.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		String country = null;
		String city = null;
		String countyGuess1 = null;
		String countyGuess2 = null;

		if (response != null) {
			try {
				JSONObject json = new JSONObject(response);

				JSONArray ja = null;
				ja = json.getJSONArray("results");
				// Only the first result is used; an empty results array throws JSONException,
				// which is caught here and leaves every name null, so no screen is made.
				JSONObject j = ja.getJSONObject(0);
				ja = j.getJSONArray("address_components");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject currentObj = ja.getJSONObject(i);
					JSONArray types = currentObj.getJSONArray("types");

					// Only the first entry of a component's types decides its role; names are
					// lowercased in the default locale so they compare with stored names lowered
					// the same way.
					if (types.getString(0).trim().equals("country")) {
						country = currentObj.getString("long_name")
								.toLowerCase(Locale.getDefault());
					} else if (types.getString(0).trim()
							.equals("administrative_area_level_1")) {
						city = currentObj.getString("long_name").toLowerCase(
								Locale.getDefault());
					} else if (types.getString(0).trim()
							.equals("administrative_area_level_2")) {
						countyGuess1 = currentObj.getString("long_name")
								.toLowerCase(Locale.getDefault());
					} else if (types.getString(0).trim()
							.equals("administrative_area_level_3")) {
						countyGuess2 = currentObj.getString("long_name")
								.toLowerCase(Locale.getDefault());
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		cities = PrefManager.getCityList(appContext);
		Screen screen = null;
		// A screen needs country, province and the level-2 district; the level-3 name is optional.
		if (country != null && city != null && countyGuess1 != null) {
			if (country.equals("türkiye")) {
				// Fetches the city list from the service only when none is stored; without an
				// answer there is no list to search and no screen.
				if (cities.size() == 0) {
					getCitiesFromService();
					if (cities == null)
						return null;
					setCountyId(city, countyGuess1, countyGuess2);

					screen = addLocation(countyId);
				} else {
					setCountyId(city, countyGuess1, countyGuess2);

					screen = addLocation(countyId);
				}

			}
		}

		return screen;
	}

	/**
	 * Finds the city whose lowercased name equals the province, then scans its counties.
	 * countyGuess1 is tested on every county by equality or substring, so its last match wins;
	 * countyGuess2 is tried only while nothing has matched yet. If neither fits, it falls back to
	 * a county whose name equals or is contained in the city name, keeping countyGuess1 as the
	 * displayed name.
	 */
	private void setCountyId(String city, String countyGuess1,
			String countyGuess2) {
		boolean isCountyFounded = false;
		// find city
		for (int i = 0; i < cities.size(); i++) {
			String currentCity = cities.get(i).getName()
					.toLowerCase(Locale.getDefault());
			if (city.equals(currentCity) || city.equals(currentCity)) {
				// find counties
				counties = PrefManager.getCountyList(appContext, currentCity);
				// Counties come from the service only when none are stored for this city.
				if (counties.size() == 0) {
					getCountiesFromService(cities.get(i));
				}
				// find county
				if (counties != null) {
					for (int j = 0; j < counties.size(); j++) {
						String countyName = counties.get(j).getName()
								.toLowerCase(Locale.getDefault());
						// Substring matching lets a longer geocoder name such as "x merkez" still
						// match a stored county "x merkez" or "x".
						if (countyGuess1.equals(countyName)
								|| countyGuess1.contains(countyName)) {
							countyId = counties.get(j).getID();
							this.countyName = counties.get(j).getName()
									.toUpperCase(Locale.getDefault());
							isCountyFounded = true;
						}

						if (!isCountyFounded) {
							if (!TextUtils.isEmpty(countyGuess2)
									&& (countyGuess2.equals(countyName) || countyGuess2
											.contains(countyName))) {
								countyId = counties.get(j).getID();
								this.countyName = counties.get(j).getName()
										.toUpperCase(Locale.getDefault());
								isCountyFounded = true;
							}
						}

					}
					// The fallback here keeps the county id but names the screen after
					// countyGuess1 in upper case.
					if (!isCountyFounded) {
						for (int j = 0; j < counties.size(); j++) {
							String countyName = counties.get(j).getName()
									.toLowerCase(Locale.getDefault());
							if (currentCity.equals(countyName)
									|| currentCity.contains(countyName)) {
								countyId = counties.get(j).getID();
								this.countyName = countyGuess1
										.toUpperCase(Locale.getDefault());
							}
						}
					}
				}

			}
		}
	}

	private void getCitiesFromService() {
		// Replaces the cities field; addScreen checks it for null afterwards.
		cities = ServiceHelper.getCities(2, appContext);
	}

	private void getCountiesFromService(City city) {
		counties = ServiceHelper.getCounties(city.getID());
	}

	/**
	 * Depends on countyName having been set by setCountyId. It offsets the id, loads the month of
	 * times, refuses a county whose name is already on a screen and replaces a front GPS screen.
	 * It then moves existing screens back one place so the new one is stored at order 0. Returns
	 * null when no days come back or on any exception.
	 */
	public Screen addLocation(int countyId) {
		try {
			Screen info = new Screen();

			CountyInfo countyInfo = ServiceHelper.getCountyInfo(countyId);
			int id = countyInfo.getCountyId();
			// GPS-located screens get their ids shifted to stay apart from manually added ones
			id += 100000;
			countyInfo.setCountyId(id);
			info.setCountyInfo(countyInfo);

			ArrayList<Day> days = ServiceHelper
					.getNamazTimesByMonthly(countyId);

			if (days == null)
				return null;

			// The object id is the shifted id, e.g. county 1234 is stored as 101234.
			info.setObjId(countyInfo.getCountyId());

			info.setListDays(days);

			ArrayList<Screen> currentScreens = dbHelper.getScreens();

			// Compares names case-insensitively against the countyName field, so a second screen
			// for the same county is never inserted.
			for (Screen screen : currentScreens) {
				if (screen.getCountyInfo().getCountyName()
						.equalsIgnoreCase(countyName))
					return null;
			}

			// Only one GPS screen is kept at a time: an older one at the front is removed before
			// the new one is added. With no stored screen there is nothing to remove.
			if (!currentScreens.isEmpty() && currentScreens.get(0).isFromGps())
				dbHelper.deleteScreen(currentScreens.get(0).getObjId());
			info.setFromGps(true);
			info.setOrder(0);
			info.getCountyInfo().setCountyName(countyName);

			// Each listed screen moves back one place, e.g. orders 0 and 1 become 1 and 2, freeing
			// order 0.
			for (int i = 0; i < currentScreens.size(); i++) {
				int oldOrder = currentScreens.get(i).getOrder();
				currentScreens.get(i).setOrder(oldOrder + 1);
			}
			// Orders are saved before the insert, so the new screen is the only one at order 0.
			dbHelper.updateScreenOrders(currentScreens);
			dbHelper.insertScreen(info);

			return info;

		} catch (Exception e) {
			return null;
		}
	}

}
