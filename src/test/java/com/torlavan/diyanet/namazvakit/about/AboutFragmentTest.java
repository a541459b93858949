/*
 * Opens MainActivity with one saved location and with AsyncTasks running inline, then selects
 * drawer items through select() and checks the intents that clicks on the About and apps screens
 * start. click() reads each started intent off the activity's shadow, so each assertion sees the
 * intent its own click queued.
 */
package com.torlavan.diyanet.namazvakit.about;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.activity.MainActivity;
import com.torlavan.diyanet.namazvakit.sqlite.SavedScreens;
import com.torlavan.diyanet.namazvakit.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    private MainActivity main;

    @Before
    public void open() {
        // Stores a location before the activity is built, so MainActivity has one when it is
        // created.
        SavedScreens.save(RuntimeEnvironment.getApplication(), 9541, "Kadikoy", 0, 30);
        // Runs every AsyncTask body synchronously on the thread that executes it, so such work has
        // finished by the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.setupActivity(MainActivity.class);
    }

    private void select(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Advancing the main looper clock by one second lets the work posted by the menu action
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Clicks the view and returns what it started, unwrapped from a chooser. */
    private Intent click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Mail and share actions come wrapped in a chooser; unwrapping it lets assertions read the
        // inner intent's extras, while plain view intents pass through unchanged.
        return Intent.ACTION_CHOOSER.equals(started.getAction())
                ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
    }

    @Test
    public void aboutLinksStartTheirIntents() {
        select(R.id.nav_about);
        assertEquals("Version 1.0.2", ((TextView) main.findViewById(R.id.versionTxt)).getText().toString());

        // The mail link and the feedback row must both put the same recipient first in
        // EXTRA_EMAIL.
        assertEquals("feedback@mail.example", click(R.id.mailTxt).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("feedback@mail.example", click(R.id.feedbackLayout).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(main.getString(R.string.about_app_link) + main.getPackageName(),
                click(R.id.shareLayout).getStringExtra(Intent.EXTRA_TEXT));
        // With no activity check enabled, the rate row's market-scheme intent starts as it is.
        assertEquals("market://details?id=" + main.getPackageName(), click(R.id.rateLayout).getDataString());
        assertEquals(AppUtil.facebookURL, click(R.id.facebookImg).getDataString());
        assertEquals(AppUtil.twitterURL, click(R.id.twitterImg).getDataString());
    }

    @Test
    public void rateWithoutAStoreOpensTheStorePage() {
        select(R.id.nav_about);
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse(main.getString(R.string.about_app_link) + main.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(page, browser);
        // From here starting an intent that no registered activity resolves fails, so the market
        // intent fails and the rate row must fall back to the web store page the browser answers.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(page.getDataString(), click(R.id.rateLayout).getDataString());
    }

    @Test
    public void installedAppOpensFromAppsList() {
        String app = "com.torlavan.diyanetkuran";
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = app;
        launcher.activityInfo.name = app + ".Main";
        // Registering the launcher activity before the apps screen opens makes that package
        // resolve when the list is built.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app), launcher);
        select(R.id.nav_apps);

        ((ListView) main.getFragmentManager().findFragmentById(R.id.frame_content).getView()).performItemClick(null, 0, 0);
        // The first row was clicked with no row view; this assertion needs that row to be the
        // registered package and the click to start its launcher activity.
        assertEquals(app + ".Main", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
