/*
 * Opens the Listen screen from MainActivity's drawer, taps a row, and builds the detail activity
 * from the intent that tap started, with Robolectric's media player faked so every recording lasts
 * 3000 ms. open() stores each newly created player's shadow in media, so it always points at the
 * latest player. Tests move time with idle() and tap with click(), then read titles, progress
 * texts, tabs and player state. The cases cover starting from a row, progress with pause and
 * resume, wrap-around of previous and next, moving on automatically when a track ends, and the
 * Turkish locale's extra tab.
 */
package com.torlavan.diyanet.namazvakit.praylisten;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.activity.MainActivity;
import com.torlavan.diyanet.namazvakit.sqlite.SavedScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

@RunWith(RobolectricTestRunner.class)
public class PrayListenFragmentTest {

    /**
     * Replaced each time a player is created, so after a track change it refers to the new item's
     * player.
     */
    private ShadowMediaPlayer media;
    private PrayListenDetailActivity detail;

    @Test
    public void tappedRowOpensThatItemPlaying() {
        open(7);
        assertEquals("Verse of the Throne", detail.getSupportActionBar().getTitle());
        assertEquals("Verse of the Throne", text(R.id.nameTxt));
        assertEquals(STARTED, media.getState());
    }

    @Test
    public void detailShowsProgressPausesResumesAndMovesOn() {
        ActivityController<PrayListenDetailActivity> controller = open(1);
        assertEquals("Noon call to prayer", text(R.id.nameTxt));
        idle(1000);
        ProgressBar progress = (ProgressBar) detail.findViewById(R.id.progress);
        // The maximum is the 3000 ms duration and the progress is the 1000 ms idled, so the texts
        // read one second played and two seconds left.
        assertEquals(3000, progress.getMax());
        assertEquals(1000, progress.getProgress());
        assertEquals("00 : 01", text(R.id.growingTxt));
        assertEquals("00 : 02", text(R.id.remainingTxt));
        TabLayout tabs = (TabLayout) detail.findViewById(R.id.tabLayout);
        assertEquals(1, tabs.getTabCount());
        assertEquals("Meaning", tabs.getTabAt(0).getText());

        click(R.id.playCheckBox);
        assertEquals(PAUSED, media.getState());
        click(R.id.playCheckBox);
        assertEquals(STARTED, media.getState());

        // After the activity pauses and resumes, the play box must be unchecked. Moving to the
        // next item then checks it again.
        controller.pause().resume();
        assertFalse(((CheckBox) detail.findViewById(R.id.playCheckBox)).isChecked());
        click(R.id.nextBtn);
        assertEquals("Afternoon call to prayer", text(R.id.nameTxt));
        assertTrue(((CheckBox) detail.findViewById(R.id.playCheckBox)).isChecked());
        click(R.id.playCheckBox);
        assertEquals(PAUSED, media.getState());
        click(R.id.playCheckBox);

        // Idling a full 3000 ms finishes the afternoon track, which must move on to the evening
        // one and start it playing.
        idle(3000);
        assertEquals("Evening call to prayer", text(R.id.nameTxt));
        assertEquals(STARTED, media.getState());
    }

    @Test
    public void previousAndNextWrapAtBothEnds() {
        // Row 0 is the first of eight items. Previous from it wraps to the last, the row-7 item,
        // and next from there wraps back to the first.
        open(0);
        click(R.id.prevBtn);
        assertEquals("Verse of the Throne", text(R.id.nameTxt));
        click(R.id.nextBtn);
        assertEquals("Morning call to prayer", text(R.id.nameTxt));
        assertEquals(STARTED, media.getState());
    }

    @Test
    @Config(qualifiers = "tr")
    public void turkishShowsTheReadingBeforeTheMeaning() {
        open(6);
        TabLayout tabs = (TabLayout) detail.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Okunuşu", tabs.getTabAt(0).getText());
    }

    /** Opens Listen from the drawer and taps the row; the recordings last 3 s. */
    private ActivityController<PrayListenDetailActivity> open(int row) {
        // Every data source reports a 3000 ms duration and no preparation delay, so timings in the
        // tests can be exact.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> media = shadow);
        SavedScreens.save(RuntimeEnvironment.getApplication(), 9541, "FATIH", 0, 30);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_listen, 0);
        // 400 ms of looper time lets the drawer's fragment change settle before the list is read.
        idle(400);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        assertEquals(8, list.getAdapter().getItemCount());
        list.getChildAt(row).performClick();
        // The detail activity is built from the intent the tap started, because Robolectric
        // records started activities instead of launching them.
        ActivityController<PrayListenDetailActivity> controller =
                Robolectric.buildActivity(PrayListenDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        detail = controller.get();
        return controller;
    }

    /** Clicks are debounced until the main looper runs again, as between a user's taps. */
    private void click(int id) {
        detail.findViewById(id).performClick();
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }
}
