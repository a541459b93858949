/*
 * Lets the user reorder, delete and back up saved prayer-time locations, and turn GPS location
 * finding on or off. onCreateView binds the views, then init reads the preference and the stored
 * screens, and loadViews moves a GPS-derived first screen into the header text and lists the rest
 * in a drag-sort list. A drop renumbers and saves the screen orders. Ticking rows collects screens
 * for deletion and shows the delete menu item. Deleting removes the screens from the database,
 * reschedules alarms in UpdateTask and, when automatic Drive backup is on and the device is
 * online, connects a GoogleApiClient whose onConnected finds the backup file in the app folder and
 * overwrites it through EditContentsAsyncTask. onDestroy saves a changed switch value and
 * refreshes the widgets and the prayer time service.
 */
package com.torlavan.diyanet.namazvakit.editlocation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataBuffer;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.baseclass.BaseFragment;
import com.torlavan.diyanet.namazvakit.drive.ApiClientAsyncTask;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.reminder.AlarmService;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;
import com.torlavan.diyanet.namazvakit.util.DeviceUtil;
import com.torlavan.diyanet.namazvakit.view.dragsort.DragSortListView;
import com.torlavan.diyanet.namazvakit.widget.PrayerTimeService;
import com.torlavan.diyanet.namazvakit.widget.WidgetUpdaterService;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The location edit fragment used for managing the locations.
 * 
 * @see BaseFragment
 */
public class EditLocationFragment extends BaseFragment
		implements DragSortListView.DropListener, DragSortListView.DragListener, EditLocationListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	@Bind(R.id.gpsSwitch)
	Switch gpsSwitch;
	@Bind(R.id.locationedit_listview_location)
	DragSortListView listView;
	@Bind(R.id.gpsText)
	TextView gpsText;
	private AppCompatActivity activity;
	private GoogleApiClient mGoogleApiClient;

	private UpdateTask mUpdateTask;
	private DBHelper dbHelper;

	private EditLocationAdapter adapter;
	/**
	 * Holds the first stored screen when it came from GPS; it is kept out of screens and the list,
	 * and stays null otherwise.
	 */
	private Screen gpsScreen;
	/**
	 * Screens shown in the list, in display order; it is passed to the adapter, and
	 * notifyDataSetChanged is called after each in-place change.
	 */
	private ArrayList<Screen> screens;
	private ProgressDialog progressDialog;

	/**
	 * Switch state at creation; onDestroy compares it with isChecked to decide whether to save the
	 * preference.
	 */
	private boolean switchFirstValue;
	/**
	 * Static, so the value written by the switch listener is shared by every instance and still
	 * readable in onDestroy.
	 */
	public static boolean isChecked = true;
	public boolean isLocationChanged;
	private View view;
	/**
	 * Number of rows currently ticked; the delete item is visible only while it is above zero.
	 */
	private int selectionCounter = 0;
	/**
	 * Screens ticked for deletion, in tick order.
	 */
	private ArrayList<Screen> listThrash;
	/**
	 * Set in onCreateOptionsMenu; onDrop, onLocationToggle and the delete action call it, so they
	 * rely on the menu being built first.
	 */
	private MenuItem deleteItem;
	private static final int TITLE = R.string.title_activity_location_edit;

	/**
	 * Semicolon-separated ids of the non-GPS screens, built on delete and written later to the
	 * Drive file.
	 */
	private String content = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_edit_location, container, false);
		// Binding must come before init and loadViews, which read gpsSwitch, listView and gpsText.
		ButterKnife.bind(this, view);
		initToolbar();
		init();
		loadViews();
		setListeners();
		return view;
	}

	/**
	 * Initializes global variables and components
	 */
	private void init() {
		dbHelper = new DBHelper(getActivity());
		isChecked = PrefManager.getLocationFinding(getActivity());
		gpsSwitch.setChecked(isChecked);
		// Read back from the switch after setting it, so it matches the stored preference.
		switchFirstValue = gpsSwitch.isChecked();
		screens = dbHelper.getScreens();
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		listThrash = new ArrayList<>();
	}

	/**
	 * Loads views and initializes if it's needed
	 */
	private void loadViews() {
		if (isChecked) {
			// Only the first screen is checked for a GPS origin, and screens.get(0) needs at least
			// one stored screen.
			if (screens.get(0).isFromGps()) {
				gpsScreen = screens.get(0);
				// Removed from the list, so it is shown only as the header text below and takes no
				// part in dragging or deletion.
				screens.remove(0);
				String cityName = gpsScreen.getCountyInfo().getCityName();
				String countyName = gpsScreen.getCountyInfo().getCountyName();
				gpsText.setText(cityName + " - " + countyName);
			} else {
				// With no GPS screen, the text tells whether device location is off or a location
				// is still being looked up.
				boolean isGPSActive = DeviceUtil.isGpsActive(getActivity());
				if (!isGPSActive) {
					gpsText.setText(getString(R.string.location_settings_closed));
				} else {
					gpsText.setText(getString(R.string.location_find));
				}
			}
		} else {
			gpsText.setText(getString(R.string.location_closed));
		}
		getActivity().setProgressBarIndeterminateVisibility(false);
		adapter = new EditLocationAdapter(getActivity(), screens, this);
		listView.setAdapter(adapter);
	}

	/**
	 * Sets the needed listeners
	 */
	private void setListeners() {
		// Switch listener used to triggering the GPS location change.
		gpsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The parameter shadows the static field, so the class name is needed to write to
				// it.
				EditLocationFragment.isChecked = isChecked;
				if (isChecked) {
					// gpsScreen is set only in loadViews, so turning the switch on shows the
					// location found at creation or the status text.
					if (gpsScreen == null) {
						boolean isGPSActive = DeviceUtil.isGpsActive(getActivity());
						if (!isGPSActive) {
							gpsText.setText(getString(R.string.location_settings_closed));
						} else {
							gpsText.setText(getString(R.string.location_find));
						}
					} else {
						String cityName = gpsScreen.getCountyInfo().getCityName();
						String countyName = gpsScreen.getCountyInfo().getCountyName();
						gpsText.setText(cityName + " - " + countyName);
					}
				} else {
					gpsText.setText(getString(R.string.location_closed));
				}
			}
		});
		listView.setDropListener(this);
		listView.setDragListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a change from the value read in init is saved.
		if (switchFirstValue != isChecked) {
			PrefManager.setLocationFinding(getActivity(), isChecked);
			// if there is a value change, sharedpreferences taken to null.
			PrefManager.setLastLocation(getActivity(), null);
		}
		// Widgets and the prayer time service are refreshed on every destroy, whether or not
		// anything changed.
		WidgetUpdaterService.refreshWidgets(getActivity());
		PrayerTimeService.restartService(getActivity());

		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so only this fragment's items are shown.
		menu.clear();
		inflater.inflate(R.menu.menu_edit_location, menu);
		deleteItem = menu.findItem(R.id.item_remove);
		super.onCreateOptionsMenu(menu, inflater);
	}

	// On configuration change event, handles the tablet layout
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The width is read again from resources after the change, so a value set for the new
		// configuration takes effect, centred horizontally.
		RelativeLayout tabletLayout = (RelativeLayout) view.findViewById(R.id.tabletLayout);
		int pixelsWidth = (int) getResources().getDimension(R.dimen.layout_width);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pixelsWidth,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tabletLayout.setLayoutParams(params);
	}

	/**
	 * The remove operation on the options menu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean item_handle = false;
		switch (item.getItemId()) {
		case R.id.item_remove:
			// Deleting every row is refused: with 3 rows listed and all 3 ticked, only the warning
			// is shown.
			if (adapter.getCount() == listThrash.size()) {
				Toast.makeText(getActivity(), getString(R.string.toast_location_limit_warn),
						Toast.LENGTH_LONG).show();
			} else {
				for (int i = 0; i < listThrash.size(); i++) {
					Screen tempScreenThrash = listThrash.get(i);
					// Removed by equality from the in-memory list, then by object id from the
					// database.
					screens.remove(tempScreenThrash);
					dbHelper.deleteScreen(tempScreenThrash.getObjId());
				}
				mUpdateTask = new UpdateTask();
				mUpdateTask.execute();
				adapter.notifyDataSetChanged();
				isLocationChanged = true;
				selectionCounter = 0;
				listThrash.clear();
				deleteItem.setVisible(false);
				if (PrefManager.getDriveAutomatic(getActivity())
						&& DeviceUtil.isConnected(getActivity())) {
					// For remaining screens with ids 4, 7 and 9 this builds "4;7;9"; a separator
					// follows every entry but the last.
					content = "";
					for (int i = 0; i < screens.size(); i++) {
						Screen s = screens.get(i);
						if (!s.isFromGps()) {
							content += s.getObjId() + ((i != screens.size() - 1) ? ";" : "");
						}
					}
					// The client is built at delete time and connected here; the upload itself
					// goes through onConnected. A client from an earlier delete is disconnected first.
					if (mGoogleApiClient != null) {
						mGoogleApiClient.disconnect();
					}
					mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(Drive.API)
							.addScope(Drive.SCOPE_APPFOLDER).addConnectionCallbacks(this)
							.addOnConnectionFailedListener(this).build();
					mGoogleApiClient.connect();
				}
				item_handle = true;
			}
			break;
		default:
			item_handle = super.onOptionsItemSelected(item);
		}
		return item_handle;
	}

	/**
	 * Initializes the toolbar allongst with its title.
	 */
	private void initToolbar() {
		// The host must be an AppCompatActivity with a support action bar.
		activity = (AppCompatActivity) getActivity();
		activity.getSupportActionBar().setTitle(TITLE);
		setHasOptionsMenu(true);
	}

	/**
	 * An async task for rescheduling the prayer and silent mode alarms.
	 * 
	 */
	private class UpdateTask extends AsyncTask<Screen, Void, Void> {

		/**
		 * Runs on the main thread before the work starts; the dialog cannot be cancelled, so it
		 * blocks input until onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			progressDialog.setMessage(getString(R.string.toast_alarm_updating));
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Screen... params) {
			// All prayer alarms are cancelled and set again from the current screens, then
			// silent-mode alarms likewise when silent mode is on.
			AlarmService prayerAlarmService = new AlarmService(getActivity());
			prayerAlarmService.cancelAll();
			prayerAlarmService.setAll();
			if (PrefManager.getSilentActive(getActivity())) {
				prayerAlarmService.cancelAllSilent();
				// The stored value must hold two integers around a dash; "10-15" passes 10 and 15,
				// in that order.
				String silentTimes = PrefManager.getBeforeAfter(getActivity());
				String[] splitted = silentTimes.split("-");
				prayerAlarmService.setAllForSilent(Integer.parseInt(splitted[0]),
						Integer.parseInt(splitted[1]));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			Toast.makeText(getActivity(), getString(R.string.toast_alarm_updated), Toast.LENGTH_LONG).show();
		}
	}

	// Drag Listener Methods are overrided.
	@Override
	public void onDrag(int from, int to) {

	}

	@Override
	public void onDrop(int from, int to) {
		// from and to are list positions: with [A, B, C], from 0 to 2 gives [B, C, A].
		Screen fromScreen = screens.get(from);
		screens.remove(fromScreen);
		screens.add(to, fromScreen);
		// With a GPS screen held apart, numbering starts at 1 so it stays ahead of the list; [B,
		// C, A] then gets orders 1, 2, 3, otherwise 0, 1, 2.
		int adder = 0;
		if (gpsScreen != null) {
			adder = 1;
		}
		for (int i = 0; i < screens.size(); i++) {
			screens.get(i).setOrder((i + adder));
		}
		dbHelper.updateScreenOrders(screens);
		adapter.notifyDataSetChanged();
		// Any pending selection is discarded with the move, so the delete item is hidden as well.
		selectionCounter = 0;
		listThrash.clear();
		deleteItem.setVisible(false);
		isLocationChanged = true;

		// the alarms are rescheduled when the first location changes.
		if ((to == 0 || from == 0) && to != from) {
			mUpdateTask = new UpdateTask();
			mUpdateTask.execute();
		}
	}

	@Override
	public void onLocationToggle(View view, boolean isChecked) {
		// The row view's tag must hold its Screen; it is added on tick and removed by equality on
		// untick.
		if (isChecked) {
			selectionCounter += 1;
			listThrash.add((Screen) view.getTag());
		} else {
			selectionCounter -= 1;
			listThrash.remove(view.getTag());
		}
		if (selectionCounter > 0) {
			deleteItem.setVisible(true);
		} else {
			deleteItem.setVisible(false);
		}
	}

	/**
	 * Only the status of the new contents is checked; on success the app folder is listed to find
	 * the backup file.
	 */
	final private ResultCallback<DriveApi.DriveContentsResult> driveContentsCallback = new ResultCallback<DriveApi.DriveContentsResult>() {

		@Override
		public void onResult(DriveApi.DriveContentsResult result) {
			if (!result.getStatus().isSuccess()) {
				Log.e("GoogleDrive", "Error while trying to create new file contents");
				return;
			}
			Drive.DriveApi.getAppFolder(mGoogleApiClient).listChildren(mGoogleApiClient)
					.setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
						@Override
						public void onResult(DriveApi.MetadataBufferResult metadataBufferResult) {
							MetadataBuffer metadataBuffer = metadataBufferResult.getMetadataBuffer();
							DriveId id = null;
							boolean isContain = false;
							// Stops at the first child whose title matches, ignoring case.
							for (int i = 0; i < metadataBuffer.getCount(); i++) {
								Log.e("GoogleDrive", "DriveId:" + metadataBuffer.get(i).getDriveId() + "  Title:"
										+ metadataBuffer.get(i).getTitle());
								if (metadataBuffer.get(i).getTitle().equalsIgnoreCase("NamazVaktiDeneme1.txt")) {
									isContain = true;
									id = metadataBuffer.get(i).getDriveId();
									break;
								}
							}
							// Released once scanning is done; id was taken from it before.
							metadataBuffer.release();
							// When no matching file exists, nothing is written.
							if (isContain) {
								DriveFile file = id.asDriveFile();
								// content is read when the listing returns, so it holds the ids
								// from the latest delete.
								new EditContentsAsyncTask(getActivity(), content)
										.execute(file);
							}
						}
					});
		}
	};

	@Override
	public void onConnected(Bundle bundle) {
		// Starts the upload chain once the client built by the delete action connects.
		Drive.DriveApi.newDriveContents(mGoogleApiClient).setResultCallback(driveContentsCallback);
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	/**
	 * Empty, so a failed connection ends the backup with nothing written.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	/**
	 * An extension of {@link ApiClientAsyncTask} which will take a file, open
	 * it, write a new string over the existing content, and then re-save it.
	 */
	public class EditContentsAsyncTask extends ApiClientAsyncTask<DriveFile, Void, Boolean> {
		private String content;

		public EditContentsAsyncTask(Context context, String content) {
			super(context);
			this.content = content;
		}

		@Override
		protected Boolean doInBackgroundConnected(DriveFile... args) {
			DriveFile file = args[0];
			try {
				// await blocks this background thread until the file is open for writing.
				DriveApi.DriveContentsResult driveContentsResult = file.open(getGoogleApiClient(),
						DriveFile.MODE_WRITE_ONLY, null).await();
				if (!driveContentsResult.getStatus().isSuccess()) {
					return false;
				}
				DriveContents driveContents = driveContentsResult.getDriveContents();
				OutputStream outputStream = driveContents.getOutputStream();
				// getBytes uses the platform default charset.
				outputStream.write(content.getBytes());
				com.google.android.gms.common.api.Status status = driveContents.commit(
						getGoogleApiClient(), null).await();
				// True only when both the open and the commit succeed; an IOException falls
				// through to false.
				return status.getStatus().isSuccess();
			} catch (IOException e) {
				Log.e("GoogleDrive", "IOException while appending to the output stream", e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Log.e("GoogleDrive", "Error while editing contents");
				return;
			}
			Log.e("GoogleDrive", "Successfully edited contents");
		}
	}

}
