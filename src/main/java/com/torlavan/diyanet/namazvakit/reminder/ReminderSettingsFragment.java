package com.torlavan.diyanet.namazvakit.reminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.util.AppUtil;
import com.torlavan.diyanet.namazvakit.util.PermissionUtil;

/**
 * Per-prayer reminder settings: on-time and early alarms, the early minutes and both sounds, kept
 * in the default shared preferences under the keys PrefManager reads. Every change sets the
 * alarms again. Also opens the silent-mode settings.
 */
public class ReminderSettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.reminder_preferences);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.drawer_reminder);

        // The bundled sounds are copied to the notification sounds so the pickers list them.
        // MainActivity opens this screen again when the permission is granted (code 2).
        // A fresh PermissionUtil, as with() keeps the first activity it was given.
        PermissionUtil permissionUtil = new PermissionUtil(getActivity());
        if (permissionUtil.isWritePermissionGranted()) {
            AppUtil.copyRingTonesAsync(getActivity());
        } else {
            permissionUtil.requestPermissionForWriteStorage(getView());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        new UpdateTask(getActivity().getApplicationContext()).execute();
    }

    /**
     * Sets the prayer alarms again off the main thread; AsyncTasks run one after another, so
     * quick changes do not overlap.
     */
    private static class UpdateTask extends AsyncTask<Void, Void, Void> {

        private Context context;

        UpdateTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                AlarmService alarmService = new AlarmService(context);
                alarmService.cancelAll();
                alarmService.setAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
