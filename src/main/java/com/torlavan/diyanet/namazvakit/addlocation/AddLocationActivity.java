/*
 * Lets the user pick a country, then a city, then a county, and stores the chosen county as a new
 * prayer-time Screen in the local database. Each step runs a ServiceTask with a mode (1 countries,
 * 2 cities, 3 counties, 4 add location); doInBackground fetches through ServiceHelper and returns
 * a result code, and onPostExecute uses that code to swap the list adapter or show a message.
 * Sorting and adapter creation for the fetched lists are posted to the UI thread, while the list
 * fields and tempPosition are shared between both threads. The Navigation object holds the current
 * level: item clicks move it forward and run() moves it back.
 */
package com.torlavan.diyanet.namazvakit.addlocation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.activity.MainActivity;
import com.torlavan.diyanet.namazvakit.baseclass.BaseActivityNoAction;
import com.torlavan.diyanet.namazvakit.helper.ModelComparator;
import com.torlavan.diyanet.namazvakit.helper.Navigation;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.model.City;
import com.torlavan.diyanet.namazvakit.model.Country;
import com.torlavan.diyanet.namazvakit.model.County;
import com.torlavan.diyanet.namazvakit.model.CountyInfo;
import com.torlavan.diyanet.namazvakit.model.Day;
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.service.ServiceHelper;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;
import com.torlavan.diyanet.namazvakit.util.DeviceUtil;
import com.torlavan.diyanet.namazvakit.util.StringUtil;
import com.torlavan.diyanet.namazvakit.widget.PrayerTimeService;

import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Implements Runnable so that run() can serve as the back-navigation handler, posted through
 * runOnUiThread by both the system back key and the toolbar home arrow.
 */
public class AddLocationActivity extends BaseActivityNoAction implements
		AdapterView.OnItemClickListener, Runnable {

	private ProgressDialog progressDialog;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, but only when the activity is not
	 * finishing; while it is true, onItemClick ignores taps.
	 */
	private boolean isWaitingForServiceResponse = false;
	private MaterialSearchView searchView;
	private LinearLayout mLinearLayoutEmpty;
	private ListView mListView;

	private ArrayList<Country> mListCountry;
	private CountryAdapter mCountryAdapter;

	private ArrayList<City> mListCity;
	/**
	 * Holds the same list object as mListCity after mode 2 completes, so it carries the full
	 * sorted city list; makeFilter falls back to it, and run() restores mListCity from it.
	 */
	ArrayList<City> currentCities;
	private CityAdapter mCityAdapter;

	private ArrayList<County> mListCounty;
	private CountyAdapter mCountyAdapter;
	private ServiceTask mServiceTask;
	private Navigation mNavigation;
	private ModelComparator modelComparator;
	/**
	 * Index of the last selected item; it is written in doInBackground and read by the runnables
	 * posted to the UI thread.
	 */
	int tempPosition;
	/**
	 * Set by addLocation when no monthly times came back or a step threw; ServiceTask then reports
	 * code 7 instead of 5.
	 */
	boolean nullData = false;
	/**
	 * Set by addLocation at the screen limit; onPostExecute case 5 reads it to choose the limit
	 * toast over the existing-location toast.
	 */
	boolean limitReached = false;
	public InputStream inputStream;
	/**
	 * Becomes true once a Turkish city list has been saved to PrefManager; from then on, county
	 * lists are saved as well.
	 */
	private boolean isCitySaved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_location);
		initToolbar();
		// init must run before the first task because onPreExecute shows progressDialog, which
		// init creates.
		init();

		mServiceTask = new ServiceTask();
		mServiceTask.execute(1);
	}

	private void init() {
		try {
			inputStream = getApplicationContext().getAssets().open(
					"home/cities_code.xml");
		} catch (IOException e) {
			e.printStackTrace();
		}
		searchView = (MaterialSearchView) findViewById(R.id.search_view);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		mListView = (ListView) findViewById(R.id.locationadd_listview_location);
		mLinearLayoutEmpty = (LinearLayout) findViewById(R.id.locationadd_linearlayout_empty);
		mLinearLayoutEmpty.setVisibility(View.GONE);
		currentCities = new ArrayList<City>();
		mNavigation = new Navigation();
		// Starts at the country level to match the mode 1 task started in onCreate.
		mNavigation.setCurrent(Navigation.LIST_COUNTRY);
		modelComparator = new ModelComparator();
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// If the current layout has no tabletLayout view, the resulting exception is only printed,
		// so this resizing happens only on layouts that contain it.
		try {
			RelativeLayout tabletLayout = (RelativeLayout) findViewById(R.id.tabletLayout);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) getResources().getDimension(R.dimen.layout_width),
					RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.BELOW, R.id.toolbar);
			tabletLayout.setLayoutParams(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called; back handling is done entirely by run(), which may close search,
		// step back a level or finish.
		runOnUiThread(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			runOnUiThread(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@SuppressWarnings("ConstantConditions")
	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(
				getString(R.string.title_activity_location_add));
		getSupportActionBar().setShowHideAnimationEnabled(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are dropped while a task is running, so two fetches never overlap from clicks.
		if (!isWaitingForServiceResponse) {
			// The navigation level is EXCEPTION when there is no connection. The level is advanced
			// before the task finishes, so a task that fails leaves the user on the next level with
			// the old adapter.
			switch (mNavigation.getCurrent()) {
			case Navigation.LIST_COUNTRY:

				mServiceTask = new ServiceTask();
				// The position is mapped through indexOf on the clicked item because a search
				// filter can show items at adapter positions that differ from their index in
				// mListCountry.
				mServiceTask.execute(2, mListCountry.indexOf(parent.getItemAtPosition(position)));
				mNavigation.setCurrent(Navigation.LIST_CITY);
				if (searchView.isSearchOpen()) {
					searchView.closeSearch();
					// The filter is cleared so that the full list appears when the user comes back
					// to this level.
					mCountryAdapter.getFilter().filter("");
				}
				break;
			case Navigation.LIST_CITY:

				mServiceTask = new ServiceTask();
				mServiceTask.execute(3, mListCity.indexOf(parent.getItemAtPosition(position)));
				mNavigation.setCurrent(Navigation.LIST_COUNTY);
				if (searchView.isSearchOpen()) {
					searchView.closeSearch();
					mCityAdapter.getFilter().filter("");
				}
				break;
			case Navigation.LIST_COUNTY:

				mServiceTask = new ServiceTask();
				// Navigation is not advanced here; mode 4 ends the flow by adding the location.
				mServiceTask.execute(4, mListCounty.indexOf(parent.getItemAtPosition(position)));
				if (searchView.isSearchOpen()) {
					searchView.closeSearch();
					mCountyAdapter.getFilter().filter("");
				}
				break;
			}

			// This triggers onCreateOptionsMenu again, which rebinds the search view and its
			// listener.
			this.invalidateOptionsMenu();
		}
	}

	/**
	 * Sorts with a Turkish collator on names lowercased in the Turkish locale, then pulls three
	 * cities to the front by code. For example, the city with code 34 goes to index 0, then code 6
	 * to index 1, then code 35 to index 2; earlier moves keep their places because each later
	 * insert lands after them.
	 */
	private void sortCityListForTurkey(ArrayList<City> cities) {
		final Collator collator = Collator.getInstance(new Locale("tr", "TR"));
		Collections.sort(cities, new Comparator<City>() {
			@Override
			public int compare(City c1, City c2) {
				return collator.compare(c1.getName().toLowerCase(
						new Locale("tr")), c2.getName().toLowerCase(
						new Locale("tr")));
			}
		});

		priorCity(cities, 34, 0);
		priorCity(cities, 6, 1);
		priorCity(cities, 35, 2);

	}

	/**
	 * The break is required: the list is modified inside a for-each loop, and continuing the
	 * iteration would throw ConcurrentModificationException. If no city has the code, the list is
	 * left unchanged.
	 */
	private void priorCity(ArrayList<City> cityList, int cityCode, int newIndex) {
		for (City c : cityList) {
			if (c.getCode() == cityCode) {
				cityList.add(newIndex,
						cityList.remove(cityList.indexOf(c)));
				break;
			}
		}
	}

	/**
	 * Runs on the background thread from doInBackground. It returns false, with nullData set, when
	 * no monthly times arrive or a step throws. It also returns false when a stored screen has the
	 * same county name, ignoring case, or when the limit is reached. When screens already exist
	 * and the insert succeeds, it finishes the activity with the new screen as the result. Because
	 * of that, onPostExecute sees isFinishing() and skips its own handling.
	 */
	public boolean addLocation(int countyID) {
		DBHelper dbHelper = new DBHelper(this);
		Screen screen;
		nullData = false;
		limitReached = false;
		try {
			screen = new Screen();

			CountyInfo countyInfo = ServiceHelper.getCountyInfo(countyID);
			screen.setCountyInfo(countyInfo);

			ArrayList<Day> monthlyDays = ServiceHelper.getNamazTimesByMonthly(countyID);

			if (monthlyDays != null) {
				screen.setObjId(countyInfo.getCountyId());
				screen.setListDays(monthlyDays);
			} else {
				nullData = true;
				return false;
			}

			// Duplicates are checked before anything is written, so a repeated county leaves the
			// database untouched.
			ArrayList<Screen> allScreens = dbHelper.getScreens();
			for (Screen s : allScreens) {
				if (s.getCountyInfo().getCountyName()
						.equalsIgnoreCase(screen.getCountyInfo().getCountyName())) {
					return false;
				}

			}

			// Every stored screen gets fresh monthly times, even when the limit check below
			// rejects the new screen. For GPS screens the stored id is reduced by 100000 before
			// the service call; for example, 100523 becomes 523.
			for (Screen scr : allScreens) {
				int id = scr.getObjId();
				if (scr.isFromGps())
					id = id - 100000;
				ArrayList<Day> days = ServiceHelper.getNamazTimesByMonthly(id);
				scr.setListDays(days);
				dbHelper.updateScreen(scr);

			}

			int size = allScreens.size();
			if (size > 0) {
				Intent intent = new Intent();
				// The limit depends on the first screen. When it comes from GPS, six screens are
				// allowed, otherwise five; at the limit nothing is inserted and false is returned
				// with limitReached set, so onPostExecute shows the limit message.
				if (allScreens.get(0).isFromGps()) {
					if (size == 6) {
						limitReached = true;
						return false;
					} else {
						// The new screen is ordered one after the last stored screen; if that
						// screen has order 3, the new one gets 4.
						screen.setOrder(allScreens.get(size - 1).getOrder() + 1);
						dbHelper.insertScreen(screen);
						intent.putExtra("screen", screen);
						setResult(RESULT_OK, intent);
						finish();
					}
				} else {
					if (size != 5) {
						screen.setOrder(allScreens.get(size - 1).getOrder() + 1);
						dbHelper.insertScreen(screen);
						intent.putExtra("screen", screen);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						limitReached = true;
						return false;
					}
				}
			} else {
				// For the first screen, no result intent is set and finish is not called here;
				// onPostExecute case 4 finishes the activity instead.
				screen.setOrder(0);
				dbHelper.insertScreen(screen);
			}
		} catch (Exception e) {
			// A service or database failure is reported as such (7), not as an existing location.
			nullData = true;
			return false;
		}
		return true;
	}

	@Override
	public void run() {
		// While search is open, back only closes it and clears the active filter; the level stays
		// the same.
		if (searchView.isSearchOpen()) {
			searchView.closeSearch();
			try {
				switch (mNavigation.getCurrent()) {
				case Navigation.LIST_COUNTRY:
					mCountryAdapter.getFilter().filter("");
					break;
				case Navigation.LIST_CITY:
					mCityAdapter.getFilter().filter("");
					break;
				case Navigation.LIST_COUNTY:
					mCountyAdapter.getFilter().filter("");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			switch (mNavigation.getCurrent()) {
			case Navigation.LIST_COUNTRY:
				// Back at the top level cancels the whole flow.
				setResult(RESULT_CANCELED);
				finish();
				break;
			case Navigation.LIST_CITY:
				setTitle(getString(R.string.choice_country));
				mListView.setAdapter(mCountryAdapter);
				mNavigation.setCurrent(Navigation.LIST_COUNTRY);
				break;
			case Navigation.LIST_COUNTY:
				mListView.setAdapter(mCityAdapter);
				// mListCity may hold a filtered list built by makeFilter, so it is reset to the
				// full list that was saved in currentCities.
				mListCity = currentCities;
				mNavigation.setCurrent(Navigation.LIST_CITY);
				// The city-level title is derived from the county title: choice_town goes back to
				// choice_state, and anything else goes back to choice_city, matching the titles
				// set by mode 2.
				if (getTitle().equals(getString(R.string.choice_town)))
					setTitle(getString(R.string.choice_state));
				else
					setTitle(getString(R.string.choice_city));

				/**
				 * If city count equals 1 back twice ( you can back to country
				 * list)
				 */
				if (mCityAdapter != null && mCityAdapter.getCount() == 1) {
					// Needed because onPostExecute skips a one-entry city list by loading counties
					// at once, so back must skip that level too.
					if (getTitle().toString().equals(
							getString(R.string.choice_state)))
						setTitle(getString(R.string.choice_country));
					else
						setTitle(getString(R.string.choice_county));
					mListView.setAdapter(mCountryAdapter);
					mNavigation.setCurrent(Navigation.LIST_COUNTRY);
				}

				break;
			// EXCEPTION is set from the background thread when there is no connection, so back then
			// simply closes the screen.
			case Navigation.EXCEPTION:
				// Reached when the level is EXCEPTION.
				finish();
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is cleared first because invalidateOptionsMenu calls this method again on each
		// navigation step.
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_add_location, menu);
		MenuItem searchViewItem = menu.findItem(R.id.search_button);
		searchView.setMenuItem(searchViewItem);
		searchView.setVoiceSearch(false);
		searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {

				// The query is folded with clearTurkishChars, the same folding makeFilter applies
				// to city names, so both sides are compared in one form.
				String foldedQuery = StringUtil.clearTurkishChars(query);

				if (mNavigation.getCurrent() == Navigation.LIST_COUNTRY) {
					if (mCountryAdapter != null)
						mCountryAdapter.getFilter().filter(foldedQuery);
				}
				if (mNavigation.getCurrent() == Navigation.LIST_CITY) {
					if (mCityAdapter != null) {
						// For cities whose country ID is 2, filtering builds a new list and
						// adapter. mListCity is replaced by the filtered list, so onItemClick's
						// indexOf and mode 3's get resolve against that list, while mCityAdapter
						// keeps the full one. Other countries use the adapter's own filter.
						if (mListCity.get(0).getCountrID() == 2) {

							mListCity = makeFilter(currentCities, foldedQuery);
							CityAdapter mCitiesAdapter = new CityAdapter(
									AddLocationActivity.this, 0, mListCity);

							mListView.setAdapter(mCitiesAdapter);
						} else {
							mCityAdapter.getFilter().filter(foldedQuery);
						}
					}

				}
				if (mNavigation.getCurrent() == Navigation.LIST_COUNTY) {
					if (mCountyAdapter != null)
						mCountyAdapter.getFilter().filter(foldedQuery);
				}
				// The keyboard is hidden only on submit; onQueryTextChange leaves it open.
				View view = getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}

				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				String foldedQuery = StringUtil.clearTurkishChars(newText);

				if (mNavigation.getCurrent() == Navigation.LIST_COUNTRY) {
					if (mCountryAdapter != null)
						mCountryAdapter.getFilter().filter(foldedQuery);
				}
				if (mNavigation.getCurrent() == Navigation.LIST_CITY) {
					if (mCityAdapter != null) {
						if (mListCity.get(0).getCountrID() == 2) {

							mListCity = makeFilter(currentCities, foldedQuery);
							CityAdapter mCitiesAdapter = new CityAdapter(
									AddLocationActivity.this, 0, mListCity);

							mListView.setAdapter(mCitiesAdapter);
						} else {
							mCityAdapter.getFilter().filter(foldedQuery);
						}
					}
				}
				if (mNavigation.getCurrent() == Navigation.LIST_COUNTY) {
					if (mCountyAdapter != null)
						mCountyAdapter.getFilter().filter(foldedQuery);
				}
				return true;
			}
		});

		return true;
	}

	/**
	 * Matches by substring on the folded name. An empty query matches every city, because
	 * contains("") is always true. When nothing matches, the result is currentCities rather than
	 * the passed list; for example, a query with no hits restores the full city list.
	 */
	protected ArrayList<City> makeFilter(ArrayList<City> cities, String query) {
		ArrayList<City> filtered = new ArrayList<City>();
		filtered.clear();

		// build the filtered list checking each city to see if it contains the
		// filter text; falls back to the full list when nothing matches
		for (int j = 0; j < cities.size(); j++) {

			if (StringUtil.clearTurkishChars(
					cities.get(j).getName()).contains(
					query.toLowerCase())) {
				filtered.add(cities.get(j));
			}

		}
		if (filtered.isEmpty())
			filtered = currentCities;
		return filtered;
	}

	/**
	 * Result codes: 1 to 3 mean a list is ready, 4 means a location was added, 5 means duplicate
	 * or limit, 6 means no connection or no data, and 7 means failure or an unknown mode.
	 */
	private class ServiceTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isWaitingForServiceResponse = true;
			progressDialog.setMessage(getString(R.string.toast_retrieving_data));
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Integer... modeList) {
			// 7 is returned for any mode other than 1 to 4.
			int retval = 7;
			try {
				if (!DeviceUtil.isConnected(AddLocationActivity.this)) {
					// The level is set from the background thread, so a later back press finishes
					// the activity through run().
					mNavigation.setCurrent(Navigation.EXCEPTION);
					retval = 6;
				} else {
					int mode = modeList[0];
					switch (mode) {
					case 1:
						mListCountry = ServiceHelper.getCountries();
						if (mListCountry == null)
                            retval = 6;
						else {
							// This work is posted before doInBackground returns, so it is queued
							// ahead of onPostExecute, which uses mCountryAdapter.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {

									setTitle(getString(R.string.choice_country));
									Collections
											.sort(mListCountry,
													modelComparator.new CountryComparator());
									mCountryAdapter = new CountryAdapter(
											AddLocationActivity.this,
											R.layout.item_country,
											mListCountry);
									// getTurkeyPosition is read after sorting; that entry is then
									// inserted again at index 0, so the list holds it twice.
									mListCountry.add(0, mListCountry
											.get(mCountryAdapter
													.getTurkeyPosition()));
								}
							});
                            retval = 1;
						}
						break;
					case 2:
						// The index into mListCountry that onItemClick computed.
						tempPosition = modeList[1];
						mListCity = ServiceHelper.getCities(mListCountry
								.get(tempPosition).getID(),
								AddLocationActivity.this
										.getApplicationContext());

						if (mListCity == null) {
                            retval = 6;
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									currentCities = mListCity;
									if (mListCity.get(0).getCountrID() == 2)
										setTitle(getString(R.string.choice_city));
									else
										setTitle(getString(R.string.choice_state));

									Collections
											.sort(mListCity,
													modelComparator.new CityComparator());

									// To sort for turkey
									if (mListCountry.get(tempPosition)
											.getName().equals("TÜRKİYE")) {
										PrefManager.setCityList(
												AddLocationActivity.this
														.getApplicationContext(),
												mListCity);
										isCitySaved = true;
										sortCityListForTurkey(mListCity);
									}

									mCityAdapter = new CityAdapter(
											AddLocationActivity.this,
											R.layout.item_city, mListCity);

								}
							});

                            retval = 2;
						}

						break;
					case 3:

						tempPosition = modeList[1];
						mListCounty = ServiceHelper.getCounties(mListCity.get(
								tempPosition).getID());

						if (mListCounty == null)
                            retval = 6;
						else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Collections
											.sort(mListCounty,
													modelComparator.new CountyComparator());
									// The county list is cached under the selected city's name,
									// lowercased in the default locale.
									if (isCitySaved) {
										PrefManager
												.setCountyList(
														AddLocationActivity.this
																.getApplicationContext(),
														mListCity
																.get(tempPosition)
																.getName()
																.toLowerCase(
																		Locale.getDefault()),
														mListCounty);
									}
									// For cities whose country ID is 2, the first county entry is
									// replaced by a new County. It takes its code from the
									// selected city and its ID and names from the first county.
									if (mListCity.get(0).getCountrID() == 2) {
										setTitle(getString(R.string.choice_county));
										// Added city to county list

										County county = new County();
										county.setCode(mListCity.get(
												tempPosition).getCode());
										county.setID(mListCounty.get(0).getID());
										county.setName(mListCounty.get(0)
												.getName());
										county.setNameEN(mListCounty.get(0)
												.getNameEN());
										mListCounty.set(0, county);
									} else
										setTitle(getString(R.string.choice_town));

									mCountyAdapter = new CountyAdapter(
											AddLocationActivity.this,
											R.layout.item_country, mListCounty);

								}
							});

                            retval = 3;
						}
						break;
					case 4:

						tempPosition = modeList[1];

						// The dialog text changes before addLocation, which refreshes every stored
						// screen and may take a while.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (progressDialog.isShowing())
									progressDialog
											.setMessage(getString(R.string.toast_long_time));
							}
						});
                        // addLocation returning false means either no monthly times came back or
                        // a step failed (nullData set, reported as 7), or the county name is
                        // already on a screen or the screen limit is reached (reported as 5).
                        retval = addLocation(mListCounty.get(tempPosition)
                                .getID()) ? 4
                                : (nullData ? 7 : 5);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 7;
			}

            return retval;
		}

		@Override
		protected void onPostExecute(Integer mode) {
			/*
			 * Stop passing operations if activity finishing
			 */
			if (!isFinishing()) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				isWaitingForServiceResponse = false;
				switch (mode) {
				case 1:
					mListView.setAdapter(mCountryAdapter);
					break;
				case 2:
					mListView.setAdapter(mCityAdapter);
					// When the city list has exactly one entry, counties for index 0 load at once
					// and the level jumps to county; run() undoes both steps together.
					if (mCityAdapter.getCount() == 1) {
						mServiceTask = new ServiceTask();
						mServiceTask.execute(3, 0);
						mNavigation.setCurrent(Navigation.LIST_COUNTY);
					}
					break;
				case 3:
					mListView.setAdapter(mCountyAdapter);
					break;
				case 4:
					// From the wizard, the wizard is marked shown, the prayer time service is
					// restarted and MainActivity is opened.
					if (getIntent().hasExtra("fromWizard")) {

						PrefManager.setWizardShown(AddLocationActivity.this,
								true);
						PrayerTimeService.restartService(AddLocationActivity.this);
						startActivity(new Intent(AddLocationActivity.this,
								MainActivity.class));
						finish();
					} else if (getIntent().hasExtra("fromHome")) {
						// From the home screen, the dialog is shown again with a new message just
						// before the activity finishes.
						if (progressDialog.isShowing())
							progressDialog.dismiss();
						progressDialog
								.setMessage(getString(R.string.toast_setting_screens));
						progressDialog.show();
						finish();
					} else
						finish();
					break;
				case 5:
					if (progressDialog.isShowing())
						progressDialog.dismiss();
					// Code 5 covers both a duplicate and a full screen limit; limitReached tells
					// them apart.
					Toast.makeText(AddLocationActivity.this,
							getString(limitReached ? R.string.toast_location_limit_warn : R.string.toast_location_existing),
							Toast.LENGTH_LONG).show();
					break;
				case 6:
					// The empty view replaces the list; for failures in modes 2 or 3, the
					// navigation level has already moved forward.
					mLinearLayoutEmpty.setVisibility(View.VISIBLE);
					mListView.setEmptyView(mLinearLayoutEmpty);
					mListView.setAdapter(null);
					break;
				case 7:
					if (progressDialog.isShowing())
						progressDialog.dismiss();
					Toast.makeText(AddLocationActivity.this,
							getString(R.string.toast_time_out),
							Toast.LENGTH_LONG).show();
					break;
				}

				// After a failure the keyboard is left as it is; after every other result it is
				// hidden.
				if (mode != 7 && mode != 6) {
					try {
						getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								searchView.getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
