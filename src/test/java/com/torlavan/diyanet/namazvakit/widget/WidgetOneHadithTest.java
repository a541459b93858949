/*
 * Checks that, with the hadith widget marked active, refreshWidgets starts its UpdateService, and
 * that the views it builds carry the hadith title.
 */
package com.torlavan.diyanet.namazvakit.widget;

import android.app.Application;
import android.widget.TextView;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.sqlite.SavedScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetOneHadithTest {

    @Test
    public void refreshShowsHadithOfTheDay() {
        Application app = RuntimeEnvironment.getApplication();
        SavedScreens.save(app, 9541, "Kadikoy", 0, 5);
        // The active flag makes refreshWidgets start this widget's UpdateService.
        PrefManager.setWidgetOneHadithActive(app, true);

        WidgetUpdaterService.refreshWidgets(app);
        WidgetOneHadith.UpdateService service = Robolectric.buildService(WidgetOneHadith.UpdateService.class,
                shadowOf(app).getNextStartedService()).create().get();

        // The RemoteViews are inflated with apply() so the title TextView can be read.
        TextView title = (TextView) service.buildUpdate(service).apply(app, null).findViewById(R.id.titleTxt);
        assertEquals(app.getString(R.string.an_hadith), title.getText().toString());
    }
}
