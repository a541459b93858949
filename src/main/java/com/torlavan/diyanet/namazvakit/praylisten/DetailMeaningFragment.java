/*
 * Shows the meaning text of a prayer in a fragment. newInstance stores the text under "meaning" in
 * the arguments bundle, and onCreateView binds the layout and copies that text into the text view.
 */
package com.torlavan.diyanet.namazvakit.praylisten;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.baseclass.BaseFragment;

public class DetailMeaningFragment extends BaseFragment {

    @Bind(R.id.baseTxt) TextView meaningTxt;
    private View view;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        view = inflater.inflate(R.layout.fragment_base_text, container, false);
        ButterKnife.bind(this, view);
        loadViews();
        return view;
    }

    @Override public void onResume() {
        super.onResume();
    }

    private void loadViews() {

        // The text comes only from the arguments, so the fragment must be built through
        // newInstance; a null string shows as empty text.
        meaningTxt.setText(getArguments().getString("meaning"));
    }

    public static Fragment newInstance(String meaning) {

        Fragment tempFragment = new DetailMeaningFragment();
        Bundle tempBundle = new Bundle();
        tempBundle.putString("meaning", meaning);
        tempFragment.setArguments(tempBundle);
        return tempFragment;
    }
}
