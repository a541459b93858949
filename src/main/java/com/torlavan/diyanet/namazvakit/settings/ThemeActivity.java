/*
 * Lets the user preview one of three themes and returns the choice to the calling activity. The
 * starting type comes from PrefManager, and each tap on a theme layout updates type and reloads
 * both images through setNewTheme. Done returns type in the "theme" extra with RESULT_OK, and this
 * screen writes no preference itself. Leaving through the home button finishes without setting a
 * result, so the caller gets the default cancelled result.
 */
package com.torlavan.diyanet.namazvakit.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.baseclass.BaseActivity;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class ThemeActivity extends BaseActivity {

    @Bind(R.id.blurImg)
    ImageView blurImg;
    @Bind(R.id.themeImg)
    ImageView themeImg;

    private static final int TITLE = R.string.choose_theme;
    /**
     * Theme index: 0 from mosqueLayout, 1 from cityLayout, 2 from natureLayout. The numbers follow
     * what the click handlers assign, not the order in which the handlers appear.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        ButterKnife.bind(this);

        initToolbar();
        init();
    }

    private void initToolbar() {
        getSupportActionBar().setElevation(0.01f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(TITLE);
        getSupportActionBar().setShowHideAnimationEnabled(true);
    }

    private void init() {
        type = PrefManager.getThemeType(this);
        setNewTheme(type);
    }

    /**
     * Loads the foreground drawable into themeImg and a second drawable, blurred at radius 25,
     * into blurImg, each with a cross-fade. A type outside 0 to 2 matches no case and leaves both
     * images as they were.
     */
    private void setNewTheme(int type) {
        switch (type) {
            case 0 :
                Glide.with(this).load(R.drawable.cami_tema_1).crossFade().into(themeImg);
                Glide.with(this).load(R.drawable.cm1).bitmapTransform(
                        new BlurTransformation(this, 25)).crossFade().into(blurImg);
                break;
            case 1 :
                Glide.with(this).load(R.drawable.sehir_tema_1).crossFade().into(themeImg);
                Glide.with(this).load(R.drawable.ist2).bitmapTransform(
                        new BlurTransformation(this, 25)).crossFade().into(blurImg);
                break;
            case 2 :
                Glide.with(this).load(R.drawable.doga_tema_1).crossFade().into(themeImg);
                Glide.with(this).load(R.drawable.doga1).bitmapTransform(
                        new BlurTransformation(this, 25)).crossFade().into(blurImg);
                break;
        }
    }

    @OnClick(R.id.mosqueLayout)
    void onMosqueClick() {
        type = 0;
        setNewTheme(type);
    }

    @OnClick(R.id.natureLayout)
    void onNatureClick() {
        type = 2;
        setNewTheme(type);
    }

    @OnClick(R.id.cityLayout)
    void onCityClick() {
        type = 1;
        setNewTheme(type);
    }

    /**
     * The caller reads the "theme" extra. type holds the last tapped layout, or the stored type if
     * nothing was tapped.
     */
    @OnClick(R.id.doneBtn)
    void onDoneClick() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("theme", type);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isOk;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                isOk = true;
                break;
            default:
                isOk = super.onOptionsItemSelected(item);
                break;
        }
        return isOk;
    }
}
