/*
 * Each test starts StubServer, builds AddLocationActivity and steps through its country, city and
 * county levels. Each level appears as a different adapter type on the same ListView, which
 * waitUntil watches. Rows are chosen by position, through the search view's filter, or by tap(),
 * which finds a county by its cleaned text. Results are read from DBHelper, PrefManager and
 * toasts, and one test builds MainActivity from the intent the activity starts.
 */
package com.torlavan.diyanet.namazvakit.addlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.activity.MainActivity;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.model.City;
import com.torlavan.diyanet.namazvakit.model.Country;
import com.torlavan.diyanet.namazvakit.model.Screen;
import com.torlavan.diyanet.namazvakit.sqlite.DBHelper;
import com.torlavan.diyanet.namazvakit.sqlite.SavedScreens;
import com.torlavan.diyanet.namazvakit.stubserver.StubServer;
import com.torlavan.diyanet.namazvakit.util.StringUtil;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddLocationActivityTest {

    @Test
    public void tapOnSearchedCountryOpensThatCountry() throws InterruptedException {
        StubServer.shared();
        AddLocationActivity activity = Robolectric.buildActivity(AddLocationActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.locationadd_listview_location);
        // The country level has loaded once the list carries a CountryAdapter; later levels are
        // waited for the same way.
        waitUntil(() -> list.getAdapter() instanceof CountryAdapter);

        MaterialSearchView search = (MaterialSearchView) activity.findViewById(R.id.search_view);
        search.showSearch();
        ((EditText) search.getChildAt(0)).setText("Neth");
        // Typing "Neth" into the search view's first child must narrow the country list to one
        // row.
        waitUntil(() -> list.getAdapter().getCount() == 1);

        // Position 0 is in the filtered list; the checks below confirm it opens the matched
        // country's states, not those of the unfiltered first row.
        shadowOf(list).performItemClick(0);
        waitUntil(() -> list.getAdapter() instanceof CityAdapter);

        assertEquals(activity.getString(R.string.choice_state), activity.getTitle().toString());
        assertEquals("NOORD-HOLLAND", ((City) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void firstLocationIsSavedAndOpensItsHomePage() throws InterruptedException {
        StubServer.shared();
        // The fromWizard extra matches what WizardActivity sends, and after the save the wizard
        // flag must read as shown.
        AddLocationActivity activity = Robolectric.buildActivity(AddLocationActivity.class,
                new Intent().putExtra("fromWizard", true)).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.locationadd_listview_location);
        waitUntil(() -> list.getAdapter() instanceof CountryAdapter);
        assertEquals(2, ((Country) list.getAdapter().getItem(0)).getID());
        shadowOf(list).performItemClick(0);
        waitUntil(() -> list.getAdapter() instanceof CityAdapter);
        MaterialSearchView search = (MaterialSearchView) activity.findViewById(R.id.search_view);
        search.showSearch();
        ((EditText) search.getChildAt(0)).setText("istanbul");
        waitUntil(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        waitUntil(() -> list.getAdapter() instanceof CountyAdapter);
        tap(list, "fatih");
        // Picking the county saves the location and finishes the activity.
        waitUntil(activity::isFinishing);

        Screen saved = new DBHelper(activity).getScreens().get(0);
        assertEquals("İSTANBUL FATİH", saved.getCountyInfo().getCityName() + " " + saved.getCountyInfo().getCountyName());
        assertEquals(30, saved.getListDays().size());
        assertTrue(PrefManager.getWizardShown(activity));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The lookup can return null until the home view is in place, and the countdown counts as
        // ready once it reads like 01:23:45.
        waitUntil(() -> main.findViewById(R.id.countDownTxt) != null && ((TextView) main.findViewById(R.id.countDownTxt))
                .getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("İSTANBUL - FATİH", main.getSupportActionBar().getTitle());
    }

    @Test
    public void unreachableServerAndSavedLocationAreReported() throws InterruptedException {
        StubServer.shared();
        AddLocationActivity activity = Robolectric.buildActivity(AddLocationActivity.class).setup().get();
        // A location is stored before the county list opens, for the second tap below to run into.
        SavedScreens.save(activity, 9541, "FATİH", 0, 30);
        ListView list = counties(activity);

        // With the server stopped the first tap ends in the time-out toast; the test relies on
        // shared() starting it again for the second tap.
        StubServer.shared().stop();
        tap(list, "fatih");
        waitUntil(() -> activity.getString(R.string.toast_time_out).equals(ShadowToast.getTextOfLatestToast()));
        StubServer.shared();
        tap(list, "fatih");
        // The second tap ends in the existing-location toast, and the store still holds one
        // location.
        waitUntil(() -> activity.getString(R.string.toast_location_existing).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, new DBHelper(activity).getScreens().size());
    }

    @Test
    public void failedRefreshOfSavedLocationIsReportedAndKeepsItsDays() throws InterruptedException {
        StubServer.shared();
        AddLocationActivity activity = Robolectric.buildActivity(AddLocationActivity.class).setup().get();
        // Tapping a new county with this location stored must end in the time-out toast and leave
        // its thirty stored days as they were.
        SavedScreens.save(activity, 1, "GONE", 0, 30); // the service has no times for it
        tap(counties(activity), "fatih");
        waitUntil(() -> activity.getString(R.string.toast_time_out).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(30, new DBHelper(activity).getScreens().get(0).getListDays().size());
    }

    @Test
    public void addingPastTheLimitShowsTheLimitMessage() throws InterruptedException {
        StubServer.shared();
        AddLocationActivity activity = Robolectric.buildActivity(AddLocationActivity.class).setup().get();
        int[] saved = {9542, 9543, 9544, 9206, 9207};
        // Stores five locations, C0 to C4; the tap on a sixth shows the limit toast and the count
        // stays at five.
        for (int i = 0; i < saved.length; i++) SavedScreens.save(activity, saved[i], "C" + i, i, 30);
        tap(counties(activity), "fatih");
        waitUntil(() -> activity.getString(R.string.toast_location_limit_warn).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, new DBHelper(activity).getScreens().size());
    }

    /**
     * Clicks the first country and the first city and returns the list once it shows counties;
     * callers tap fatih next, so it must be among that city's counties.
     */
    private static ListView counties(AddLocationActivity activity) throws InterruptedException {
        final ListView list = (ListView) activity.findViewById(R.id.locationadd_listview_location);
        waitUntil(() -> list.getAdapter() instanceof CountryAdapter);
        shadowOf(list).performItemClick(0);
        waitUntil(() -> list.getAdapter() instanceof CityAdapter);
        shadowOf(list).performItemClick(0);
        waitUntil(() -> list.getAdapter() instanceof CountyAdapter);
        return list;
    }

    private static void tap(ListView list, String name) {
        int row = 0;
        // Compares the whole cleaned row text, not a prefix, on a row view built fresh by the
        // adapter, so rows off screen count too.
        while (!StringUtil.clearTurkishChars(((TextView) list.getAdapter().getView(row, null, list)).getText().toString()).equals(name)) {
            row++;
        }
        shadowOf(list).performItemClick(row);
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms with the main looper idled each time, then a failing assert if the
        // condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
