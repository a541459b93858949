/*
 * Checks that SplashActivity applies the stored "tr" locale to the whole application. After setup,
 * the splash starts the wizard, and the application configuration, string resources and DateHelper
 * date formatting are all Turkish. DeviceUtil.setLang with "en" then switches the resources back.
 */
package com.torlavan.diyanet.namazvakit.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.activity.SplashActivity;
import com.torlavan.diyanet.namazvakit.helper.DateHelper;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.wizard.WizardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

    @Test
    public void splashAppliesTheStoredLanguageAppWide() {
        Context app = RuntimeEnvironment.getApplication();
        PrefManager.setAppLocale(app, "tr");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(WizardActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // This is the application's configuration, not only the activity's, so other components
        // see the language too.
        assertEquals("tr", app.getResources().getConfiguration().locale.getLanguage());
        assertEquals("İleri", app.getString(R.string.wizard_next));
        // The input is in dd.MM.yyyy form and comes out as day number, month name and weekday in
        // the current language.
        assertEquals("01 Ocak Çarşamba", DateHelper.formatDate("01.01.2020"));

        DeviceUtil.setLang(splash, "en");
        // setLang called on the activity changes what the application resolves.
        assertEquals("Next", app.getString(R.string.wizard_next));
    }
}
