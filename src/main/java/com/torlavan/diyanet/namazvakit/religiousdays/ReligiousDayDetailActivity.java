/*
 * Shows one religious day in detail. onCreate inflates the layout and binds views, then init reads
 * the ReligiousDayModel from the "model" intent extra. initToolbar and loadViews both read that
 * model, so init must run first. The toolbar's up button closes the screen, and a configuration
 * change re-applies a centered, fixed-width layout to the tabletLayout view.
 */
package com.torlavan.diyanet.namazvakit.religiousdays;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.baseclass.BaseActivity;

public class ReligiousDayDetailActivity extends BaseActivity {

    @Bind(R.id.gregorian)
    TextView gregorian;
    @Bind(R.id.nameTxt)
    TextView islamic;
    @Bind(R.id.description)
    TextView description;
    @Bind(R.id.gregorianYear)
    TextView gregorianYear;
    @Bind(R.id.islamicYear)
    TextView islamicYear;
    @Bind(R.id.religious_day_title)
    TextView religious_day_title;

    private ReligiousDayModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_religious_day_detail);
        ButterKnife.bind(this);

        init();
        initToolbar();

        loadViews();
    }

    private void loadViews() {
        gregorian.setText(model.gregorianDate);
        // When a weekday string is present it goes on a second line under the date; otherwise only
        // the date is shown.
        if (!TextUtils.isEmpty(model.daysOfWeek)) {
            gregorian.setText(model.gregorianDate + "\n" + model.daysOfWeek);
        }
        islamic.setText(model.islamicDate);
        description.setText(model.description);
        gregorianYear.setText(model.gregorianYear);
        islamicYear.setText(model.islamicYear);
        religious_day_title.setText(model.title);
    }

    private void init() {
        model = (ReligiousDayModel) getIntent().getSerializableExtra("model");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow ends this activity and reports the event as handled; all
            // other items go to the superclass.
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    private void initToolbar() {
        getSupportActionBar().setElevation(0.01f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(model.title);
        getSupportActionBar().setShowHideAnimationEnabled(true);
    }

    /**
     * Android calls this only for configuration changes the activity is declared to handle itself;
     * the width is read from resources again so it follows the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Assumes the current layout contains a RelativeLayout with id tabletLayout.
        RelativeLayout tabletLayout = (RelativeLayout) findViewById(R.id.tabletLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.layout_width), RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tabletLayout.setLayoutParams(params);
    }
}
