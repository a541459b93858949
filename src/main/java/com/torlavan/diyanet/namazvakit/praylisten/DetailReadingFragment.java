/*
 * Shows the reading of a prayer in italics in a fragment. newInstance puts the text under
 * "reading" in the arguments, and onCreateView binds the shared text layout and copies that text
 * into it.
 */
package com.torlavan.diyanet.namazvakit.praylisten;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.baseclass.BaseFragment;

public class DetailReadingFragment extends BaseFragment {

    @Bind(R.id.baseTxt) TextView readingTxt;
    private View view;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_base_text, container, false);
        ButterKnife.bind(this, view);
        loadViews();
        return view;
    }

    @Override public void onResume() {
        super.onResume();
    }

    private void loadViews() {

        // A null typeface with ITALIC selects the default font family in its italic style.
        readingTxt.setTypeface(null, Typeface.ITALIC);
        // The text comes only from the arguments set in newInstance, so the fragment must be
        // created through that method.
        readingTxt.setText(getArguments().getString("reading"));
    }

    public static Fragment newInstance(String reading) {

        Fragment tempFragment = new DetailReadingFragment();
        Bundle tempBundle = new Bundle();
        tempBundle.putString("reading", reading);
        tempFragment.setArguments(tempBundle);
        return tempFragment;
    }
}
