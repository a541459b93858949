/*
 * Shows and saves the prayer-time silencing settings: switches for silencing, call blocking and an
 * auto message, the message text, and before/after offsets picked from a string array. onCreate
 * binds the views, then init copies the stored preferences into them, and only after that does
 * setListeners attach the change handlers, so restoring state fires no handler. Spinner position 0
 * stands for an unused offset and is tied to its check box. Saving from the menu starts
 * UpdateAlarmTask, which sets or cancels the silencing alarms off the main thread and finishes the
 * activity when done, while actionSave writes the preferences at once.
 */
package com.torlavan.diyanet.namazvakit.settings;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.baseclass.BaseActivity;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.reminder.AlarmService;
import com.torlavan.diyanet.namazvakit.util.PermissionUtil;

public class SilentModeActivity extends BaseActivity {

    @Bind(R.id.praySwitch)
    SwitchCompat praySwitch;
    @Bind(R.id.beforeCheck)
    CheckBox beforeCheck;
    @Bind(R.id.beforeSpinner)
    AppCompatSpinner beforeSpinner;
    @Bind(R.id.afterCheck)
    CheckBox afterCheck;
    @Bind(R.id.afterSpinner)
    AppCompatSpinner afterSpinner;

    @Bind(R.id.blockSwitch)
    SwitchCompat blockSwitch;
    @Bind(R.id.messageSwitch)
    SwitchCompat messageSwitch;
    @Bind(R.id.messageEdt)
    EditText messageEdt;

    private static final int TITLE = R.string.subtitle_at_pray;
    /**
     * Entries of R.array.silent_array, each an integer with an optional " dk" suffix.
     * getPositionFromArray and actionSave both parse them, so any other entry would throw
     * NumberFormatException.
     */
    private String[] spinnerArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silent_mode);
        ButterKnife.bind(this);

        initToolbar();
        init();
        setListeners();
    }

    private void initToolbar() {
        getSupportActionBar().setElevation(0.01f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(TITLE);
        getSupportActionBar().setShowHideAnimationEnabled(true);
    }

    private void init() {
        spinnerArray = getResources().getStringArray(R.array.silent_array);

        praySwitch.setChecked(PrefManager.getSilentActive(this));
        blockSwitch.setChecked(PrefManager.getCallBlockActive(this));
        messageSwitch.setChecked(PrefManager.getMessageActive(this));
        messageEdt.setText(PrefManager.getMessageText(this));

        // The checked state is set before any listener exists, so the visibility of the text field
        // is matched by hand here.
        if(messageSwitch.isChecked()) messageEdt.setVisibility(View.VISIBLE);
        else messageEdt.setVisibility(View.GONE);

        // The stored value must be two integers joined by "-", as actionSave writes it. For
        // "5-10", the position of 5 goes to beforeSpinner and the position of 10 to afterSpinner.
        // A value with no "-" would make splitted[1] throw.
        String[] splitted = PrefManager.getBeforeAfter(this).split("-");
        beforeSpinner.setSelection(getPositionFromArray(Integer.parseInt(splitted[0])));
        afterSpinner.setSelection(getPositionFromArray(Integer.parseInt(splitted[1])));

        // Position 0 means the offset is off, so its check box is cleared and the spinner
        // disabled, matching what the check box listener does when the box is unchecked.
        if(beforeSpinner.getSelectedItemPosition() == 0) {
            beforeCheck.setChecked(false);
            beforeSpinner.setEnabled(false);
        } else beforeCheck.setChecked(true);

        if(afterSpinner.getSelectedItemPosition() == 0) {
            afterCheck.setChecked(false);
            afterSpinner.setEnabled(false);
        } else afterCheck.setChecked(true);
    }

    /**
     * The check box handlers keep an unchecked box's spinner disabled and at position 0, which
     * actionSave then saves as the number parsed from entry 0.
     */
    private void setListeners() {
        messageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) messageEdt.setVisibility(View.VISIBLE);
                else messageEdt.setVisibility(View.GONE);
            }
        });

        beforeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) beforeSpinner.setEnabled(true);
                else {
                    beforeSpinner.setEnabled(false);
                    beforeSpinner.setSelection(0);
                }
            }
        });

        afterCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) afterSpinner.setEnabled(true);
                else {
                    afterSpinner.setEnabled(false);
                    afterSpinner.setSelection(0);
                }
            }
        });
    }

    /**
     * Linear search for the first entry whose number, with " dk" removed, equals value. It returns
     * 0 when nothing matches, so an unknown stored number shows as the off position.
     */
    private int getPositionFromArray(int value) {
        int position = 0;
        for (int i=0; i<spinnerArray.length; i++) {
            if(Integer.parseInt(spinnerArray[i].replace(" dk", "").trim()) == value) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_silent_mode, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isOk;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                isOk = true;
                break;
            case R.id.item_save:
                actionSave();
                isOk = true;
                break;
            default:
                isOk = super.onOptionsItemSelected(item);
                break;
        }
        return isOk;
    }

    /**
     * Reads the selected entries as numbers with " dk" removed. With every switch off, it cancels
     * all silencing alarms; otherwise it sets them with the two offsets, unless both are zero. The
     * task runs asynchronously, so the preference writes below happen while it may still be
     * working.
     */
    private void actionSave() {
        String beforeStr = spinnerArray[beforeSpinner.getSelectedItemPosition()].replace(" dk", "").trim();
        String afterStr = spinnerArray[afterSpinner.getSelectedItemPosition()].replace(" dk", "").trim();

        if(!praySwitch.isChecked() && !blockSwitch.isChecked() &&
                !messageSwitch.isChecked()) {
            new UpdateAlarmTask(0, 0, false).execute();
        } else {
            // At least one offset must be non-zero when a feature is on; otherwise only a toast is
            // shown and neither alarms nor settings change.
            if(Integer.parseInt(beforeStr) == 0 && Integer.parseInt(afterStr) == 0) {
                Toast.makeText(this, getString(R.string.toast_freq_choose), Toast.LENGTH_LONG).show();
                return;
            } else {
                new UpdateAlarmTask(Integer.parseInt(beforeStr), Integer.parseInt(afterStr),
                        true).execute();
            }
        }

        // Preferences are written with the alarms they belong to.
        PrefManager.setMessageActive(this, messageSwitch.isChecked());
        PrefManager.setCallBlockActive(this, blockSwitch.isChecked());
        PrefManager.setSilentActive(this, praySwitch.isChecked());
        PrefManager.setMessageText(this, messageEdt.getText().toString());
        PrefManager.setBeforeAfter(this, beforeStr + "-" + afterStr);

        // Only call blocking and the auto message lead to a permission request; silencing alone
        // requests none here.
        if (blockSwitch.isChecked() || messageSwitch.isChecked())
            PermissionUtil.with(this).requestMultiplePermissions();
    }

    /**
     * Runs the AlarmService update off the main thread behind a progress dialog. before, after and
     * isSet are fixed at construction, and when isSet is false the alarms are cancelled and both
     * offsets are ignored.
     */
    private class UpdateAlarmTask extends AsyncTask<String, Void, Boolean> {

        private int before, after;
        private boolean isSet;
        private ProgressDialog progressDialog;

        public UpdateAlarmTask(int before, int after, boolean isSet) {
            this.before = before;
            this.after = after;
            this.isSet = isSet;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SilentModeActivity.this);
            // Not cancelable, so the dialog stays until onPostExecute dismisses it after the
            // alarms have been rewritten.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.toast_alarm_updating));
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                // Any exception is only printed and the result is always true, so onPostExecute
                // runs the same way whether or not AlarmService threw.
                AlarmService alarmService = new AlarmService(SilentModeActivity.this);
                if (isSet) alarmService.setAllForSilent(before, after);
                else alarmService.cancelAllSilent();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            Toast.makeText(SilentModeActivity.this, getString(R.string.toast_alarm_updated),
                    Toast.LENGTH_LONG).show();
            // So a save from the menu leaves the screen, except when actionSave returned early at
            // the zero-offset toast.
            finish();
        }

    }
}
