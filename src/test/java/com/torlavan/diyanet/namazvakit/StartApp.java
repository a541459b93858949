/*
 * Walks the launch path step by step. Each stage waits with idle(), which lets real background
 * work run and then moves the main looper's clock on by the same span. next() turns whatever
 * intent the current activity started into a freshly built activity. show() renders each stage and
 * logs it, and the location lists are driven by clicking rows found by their text, one list level
 * per name.
 */
package com.torlavan.diyanet.namazvakit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torlavan.diyanet.namazvakit.activity.SplashActivity;
import com.torlavan.diyanet.namazvakit.stubserver.StubServer;
import com.torlavan.diyanet.namazvakit.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (not a test, see README): the app as the launcher starts it, the stand-in
 * server answering; it takes the first-run path and writes each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Counts the screens written so far; prefixing it to the file name keeps the PNGs in the order
     * the screens were reached.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        StubServer.shared();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        show(splash);
        Activity wizard = next(splash);
        // Five clicks walk the wizard pages; per WizardActivity, the click on its last page starts
        // AddLocationActivity with fromWizard set, which next() then picks up.
        for (int page = 0; page < 5; page++) {
            show(wizard);
            wizard.findViewById(R.id.nextBtn).performClick();
        }
        Activity add = next(wizard);
        ListView list = (ListView) add.findViewById(R.id.locationadd_listview_location);
        // Holds the adapter of the level last clicked, since a new level appears as a different
        // adapter object. Starting at null, the first wait lasts until the country list has any
        // adapter at all.
        Object shown = null;
        for (String name : new String[] {"turk", "istanbul", "fatih"}) {
            // At most 100 rounds of 100 ms, about ten seconds.
            for (int i = 0; i < 100 && list.getAdapter() == shown; i++) idle(100);
            shown = list.getAdapter();
            show(add);
            // Takes the first row whose cleaned text starts with the name, so "turk", "istanbul"
            // and "fatih" pick a country, a city and a county in turn.
            int row = 0;
            while (!StringUtil.clearTurkishChars(text(list, row)).startsWith(name)) row++;
            shadowOf(list).performItemClick(row);
        }
        show(next(add));
    }

    /** Waits for the activity that this one hands on to, and starts it. */
    private Activity next(Activity from) throws Exception {
        Intent intent = null;
        // Up to 100 polls of 100 ms; getNextStartedActivity removes the intent it returns, so it
        // is read once and kept.
        for (int i = 0; i < 100 && intent == null; i++) {
            idle(100);
            intent = shadowOf(from).getNextStartedActivity();
        }
        System.out.println("-> " + intent.getComponent().getShortClassName());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    private static String text(ListView list, int row) {
        // Asks the adapter for a fresh row view instead of reading the ListView's children, so
        // rows not laid out on screen can match too; each row must be a TextView.
        return ((TextView) list.getAdapter().getView(row, null, list)).getText().toString();
    }

    private static void idle(long ms) throws InterruptedException {
        // The real sleep gives threads off the main looper, such as requests to StubServer, time
        // to finish; idleFor then runs main-looper tasks due within the same span.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Prints the title and the visible texts, and writes the screen as a PNG. */
    private void show(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // 720 by 1280 pixels is the configured 360 by 640 dp at xhdpi, where one dp is two pixels.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 2; i++) { // images load in the background, then fade in from the first drawing
            for (int j = 0; j < 20; j++) idle(100);
            decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 720, 1280);
            decor.draw(new Canvas(bitmap));
        }
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(decor);
        File file = new File("target/screens", ++shot + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   " + file);
    }

    private static void print(View view) {
        // Skips a view, with all its children, when it or a parent is hidden or when no part of it
        // lies in the visible area.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
