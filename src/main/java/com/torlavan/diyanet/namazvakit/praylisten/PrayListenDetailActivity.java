/*
 * Plays one recording from a list passed in the intent, and lets the user step through the list,
 * pause and resume, and follow elapsed and remaining time. init reads the list and start index,
 * creates the single MediaPlayer and starts the first item, then a once-per-second updater
 * refreshes the progress bar and time labels while audio plays. playAudio is the one path that
 * loads an item: it resets the player, loads the asset, starts it and rebuilds the name, title and
 * text pager. When a recording ends, onCompletion presses next, so playback runs on through the
 * list and wraps to the start.
 */
package com.torlavan.diyanet.namazvakit.praylisten;

import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.baseclass.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;

public class PrayListenDetailActivity extends BaseActivity implements
        MediaPlayer.OnCompletionListener {

    @Bind(R.id.nameTxt)
    TextView name;
    @Bind(R.id.growingTxt)
    TextView growing;
    @Bind(R.id.remainingTxt)
    TextView remaining;

    @Bind(R.id.prevBtn)
    Button prev;
    @Bind(R.id.nextBtn)
    Button next;

    @Bind(R.id.playCheckBox)
    CheckBox play;

    @Bind(R.id.progress)
    ProgressBar progress;

    @Bind(R.id.tabLayout)
    TabLayout tabLayout;

    @Bind(R.id.viewPager)
    ViewPager viewPager;

    @Bind(R.id.listLayout)
    LinearLayout listLayout;

    private ArrayList<PrayListenModel> items;

    private int index;

    private MediaPlayer player;

    private UIUpdater updater;

    private DetailPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pray_listen_detail);
        // Binding comes before init because playAudio writes to the bound views; init runs before
        // initToolbar and setListeners because they read items, index and player.
        ButterKnife.bind(this);
        init();
        initToolbar();
        setListeners();
    }

    private void init() {
        // The intent must carry a non-empty "items" list and an index inside it, or items.get
        // throws.
        items = (ArrayList<PrayListenModel>) getIntent().getSerializableExtra(
                "items");
        index = getIntent().getIntExtra("index", 0);
        player = new MediaPlayer();
        PrayListenModel prayer = items.get(index);
        playAudio(prayer);
        // The task skips ticks while the player is paused, so the bar and labels freeze at the
        // paused position.
        updater = new UIUpdater(new Runnable() {

            @Override
            public void run() {
                if (player != null && player.isPlaying()) {
                    // The maximum is set on every tick because each recording has its own
                    // duration.
                    progress.setMax(player.getDuration());
                    progress.setProgress(player.getCurrentPosition());
                    updateRemainingGrowing();

                }
            }
        }, 1000);
        updater.startUpdates();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RelativeLayout tabletLayout = (RelativeLayout) findViewById(R.id.tabletLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.layout_width),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tabletLayout.setLayoutParams(params);
    }

    private void setListeners() {
        player.setOnCompletionListener(this);
        listLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @OnClick(R.id.nextBtn)
    void nextClick() {
        index++;
        index %= items.size();
        playAudio(items.get(index));
    }

    @OnClick(R.id.prevBtn)
    void prevClick() {
        index--;
        index %= items.size();
        if (index < 0) {
            index = items.size() + index;
        }
        playAudio(items.get(index));
    }

    @OnClick(R.id.playCheckBox)
    void playClick() {
        if (play.isChecked()) {
            player.start();
        } else {
            player.pause();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    private void initToolbar() {
        getSupportActionBar().setElevation(0.01f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(items.get(index).name);
        getSupportActionBar().setShowHideAnimationEnabled(true);
    }

    private void editToolbarTitle(PrayListenModel model) {
        getSupportActionBar().setTitle(model.name);
    }

    /**
     * performClick goes through the debounced listener to nextClick, so the next item, or the
     * first after the last, starts on its own.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        next.performClick();
    }

    @Override
    protected void onPause() {
        player.pause();
        play.setChecked(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
        }
        if (updater != null) {
            updater.stopUpdates();
        }

        super.onDestroy();
    }

    private void playAudio(PrayListenModel prayer) {

        // setDataSource is only accepted in the idle state, which reset returns the player to from
        // any earlier state.
        player.stop();
        player.reset();

        try {
            // Adhan and sala recordings are stored with the alarm ringtones
            String filePath ="prayer_listen/";
        // A file name containing any of these six substrings is read from the alarm ringtone
        // folder; every other file comes from the prayer folder.
        if(prayer.file.contains("Sabah Ezani")|| prayer.file.contains("Ogle Ezani")
                || prayer.file.contains("Ikindi Ezani")|| prayer.file.contains("Aksam Ezani")
                || prayer.file.contains("Yatsi Ezani")|| prayer.file.contains("Sala"))
            filePath = "alarm_ringtones/";

            // openFd works only on assets stored uncompressed; the offset and length pick the file
            // out of the APK. The player keeps its own copy, so the descriptor is closed at once.
            AssetFileDescriptor afd = getAssets().openFd(filePath +prayer.file);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            afd.close();
            // prepare blocks until the file is ready, so the duration read by
            // updateRemainingGrowing below is valid.
            player.prepare();
            progress.setProgress(0);
            player.seekTo(0);
            player.start();
            // Setting the box from code does not fire its click listener, so playClick is not
            // called again here.
            play.setChecked(true);
            name.setText(prayer.name);
            // A fresh adapter is built for every item and the tabs are re-linked to the pager so
            // they show the new text and meaning.
            adapter = new DetailPagerAdapter(getFragmentManager(),
                    this, prayer.content, prayer.meaning);
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            editToolbarTitle(prayer);
            updateRemainingGrowing();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Formats both times as minutes and seconds; a position of 125400 ms gives sec = 125 % 60 = 5
     * and min = 2, shown as "02 : 05".
     */
    private void updateRemainingGrowing() {

        int milliSec = player.getCurrentPosition();
        int sec = milliSec / 1000 % 60;
        int min = milliSec / 60000 % 60;
        growing.setText(String.format("%02d : %02d", min, sec));

        // Remaining time is duration minus position, e.g. 180000 − 125400 = 54600 ms, shown as "00
        // : 54".
        milliSec = player.getDuration() - player.getCurrentPosition();
        sec = milliSec / 1000 % 60;
        min = milliSec / 60000 % 60;
        remaining.setText(String.format("%02d : %02d", min, sec));

    }
}
