package com.torlavan.diyanet.namazvakit.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.widget.TextView;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.sqlite.SavedScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetOneHadithTest {

    @Test
    public void refreshShowsHadithOfTheDay() {
        Application app = RuntimeEnvironment.getApplication();
        SavedScreens.save(app, 9541, "Kadikoy", 0, 5);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetOneHadith.class, R.layout.widget_one_blabla);
        PrefManager.setWidgetOneHadithActive(app, true);
        shadowOf(app).clearStartedServices();

        WidgetUpdaterService.refreshWidgets(app);
        Robolectric.buildService(WidgetOneHadith.UpdateService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);

        TextView title = (TextView) widgets.getViewFor(id).findViewById(R.id.titleTxt);
        assertEquals(app.getString(R.string.an_hadith), title.getText().toString());
    }
}
