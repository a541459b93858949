package com.torlavan.diyanet.namazvakit.about;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.baseclass.BaseFragment;
import com.torlavan.diyanet.namazvakit.util.AppUtil;

public class AboutFragment extends BaseFragment {

    /**
     * String resource id, passed straight to setTitle rather than as text.
     */
    private static final int TITLE= R.string.title_activity_about;
    @Bind(R.id.versionTxt) TextView versionTxt;
    @Bind(R.id.copyrightTxt) TextView copyrightTxt;
    @Bind(R.id.facebookImg) ImageView facebookImg;
    @Bind(R.id.twitterImg) ImageView twitterImg;
    @Bind(R.id.shareLayout) LinearLayout shareLayout;
    @Bind(R.id.rateLayout) LinearLayout rateLayout;
    @Bind(R.id.feedbackLayout) LinearLayout feedbackLayout;

    private AppCompatActivity activity;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        view = inflater.inflate(R.layout.fragment_about, container, false);
        ButterKnife.bind(this, view);

        initToolbar();
        init();

        return view;
    }

    private void initToolbar() {
        // Requires the host to be an AppCompatActivity with a support action bar already set, as
        // getSupportActionBar is dereferenced at once.
        activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(TITLE);
        // Needed for onCreateOptionsMenu to be called, where the menu is cleared so no toolbar
        // items show on this screen.
        setHasOptionsMenu(true);
    }

    private void init() {

        // The version from AppUtil fills the about_version format string, so a version of 1.2
        // shows as that string with 1.2 in its placeholder.
        versionTxt.setText(getString(R.string.about_version, AppUtil.getAppVersion(getActivity())));
        copyrightTxt.setText(String.format("Copyright © 2016, %s", getString(R.string.about_company)));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Uses the root view kept from onCreateView and re-reads layout_width from resources,
        // which can resolve to a different dimension in the new configuration, keeping the panel
        // centred at full height.
        RelativeLayout tabletLayout = (RelativeLayout) view.findViewById(R.id.tabletLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.layout_width), RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tabletLayout.setLayoutParams(params);
    }

    /**
     * Sends an email to the fixed address with a subject built from two string resources. The body
     * starts with three blank lines for the user's text, followed by a device report such as OS
     * Version : 7.0, App Version : 1.2 and Device : maker and model, on separate lines.
     */
    @OnClick(R.id.mailTxt) void mailClick() {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.about_mail_subject) + getString(R.string.about_feedback));
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\nOS Version : " + android.os.Build.VERSION.RELEASE
                + "\nApp Version : " + AppUtil.getAppVersion(getActivity())
                + "\nDevice : " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "\n");
        startActivity(Intent.createChooser(emailIntent, getString(R.string.about_send_mail)));

    }

    @OnClick(R.id.facebookImg) void facebookClick() {

        AppUtil.openFacebookProfile(getActivity());

    }

    @OnClick(R.id.twitterImg) void twitterClick() {

        AppUtil.openTwitterProfile(getActivity());

    }

    @OnClick(R.id.shareLayout) void shareClick() {

        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.about_mail_subject));
        // The shared text is about_app_link followed directly by the package name, such as that
        // link plus com.torlavan.diyanet.namazvakit.
        share.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.about_app_link) + getActivity().getPackageName());
        startActivity(Intent.createChooser(share, getString(R.string.about_share)));

    }

    @OnClick(R.id.rateLayout) void rateClick() {

        // A market: URI needs an app that handles it; without a store app the store's web page
        // is opened instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
        } catch (ActivityNotFoundException e) {
            // The fallback URI is built the same way as the shared link in shareClick.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.about_app_link) + getActivity().getPackageName())));
        }

    }

    /**
     * Builds the same email intent as mailClick, field for field.
     */
    @OnClick(R.id.feedbackLayout) void feedbackClick() {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.about_mail_subject) + getString(R.string.about_feedback));
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\nOS Version : " + android.os.Build.VERSION.RELEASE
                + "\nApp Version : " + AppUtil.getAppVersion(getActivity())
                + "\nDevice : " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "\n");
        startActivity(Intent.createChooser(emailIntent, getString(R.string.about_send_mail)));

    }

}
