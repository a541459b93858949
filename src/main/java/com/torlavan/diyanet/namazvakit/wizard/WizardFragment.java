/*
 * Shows one walkthrough page. getInstance stores a caller-built Bundle as the fragment's
 * arguments. onCreateView then inflates the layout and fills the image, title and description
 * views from that Bundle, using the three TAG keys. Because the page data lives in the arguments,
 * the framework can recreate the page on its own.
 */
package com.torlavan.diyanet.namazvakit.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.baseclass.BaseFragment;

public class WizardFragment extends BaseFragment {
    /**
     * These keys are shared with WizardAdapter, which writes the Bundle, so the writer and the
     * reader must use the same constants.
     */
    public static String TAG_IMAGERESOURCEID = "IMAGERESOURCEID";
    public static String TAG_TITLE = "TITLE";
    public static String TAG_INFO = "INFO";
    private View view;
    private ImageView cover;
    private TextView title;
    private TextView info;

    public static WizardFragment getInstance(Bundle bundle) {
        WizardFragment tempFragment = new WizardFragment();
        tempFragment.setArguments(bundle);
        return tempFragment;
    }

    // Inflate the fragment view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_wizard, container, false);
        cover = (ImageView) view.findViewById(R.id.wizardfragment_imageview_image);
        title = (TextView) view.findViewById(R.id.wizardfragment_textview_title);
        info = (TextView) view.findViewById(R.id.wizardfragment_textview_info);
        // Loads the drawable id from the arguments, fitted within the ImageView with a cross-fade.
        // A missing key makes getInt return 0.
        Glide.with(getActivity())
                .load(getArguments().getInt(TAG_IMAGERESOURCEID))
                .fitCenter()
                .crossFade()
                .into(cover);
        title.setText(getArguments().getString(TAG_TITLE));
        info.setText(getArguments().getString(TAG_INFO));
        return view;
    }

}
