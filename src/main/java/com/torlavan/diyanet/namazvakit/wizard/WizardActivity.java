package com.torlavan.diyanet.namazvakit.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.addlocation.AddLocationActivity;
import com.torlavan.diyanet.namazvakit.baseclass.BaseActivityNoAction;

/**
 * First-run onboarding. The button moves to the next page; on the last page it starts, which
 * opens AddLocationActivity for the first location.
 */
public class WizardActivity extends BaseActivityNoAction {

    private ViewPager viewPager;
    private Button nextBtn;
    private WizardAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        adapter = new WizardAdapter(getFragmentManager(), this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                nextBtn.setText(isLastPage() ? R.string.wizard_start : R.string.wizard_next);
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLastPage()) {
                    // AddLocationActivity marks the wizard as shown once the first location is saved.
                    startActivity(new Intent(WizardActivity.this, AddLocationActivity.class)
                            .putExtra("fromWizard", true));
                    finish();
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });
    }

    /**
     * Compares the pager's position with the adapter's last page index.
     */
    private boolean isLastPage() {
        return viewPager.getCurrentItem() == adapter.getLastPageIndex();
    }
}
