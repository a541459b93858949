package com.torlavan.diyanet.namazvakit.addlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.model.City;
import com.torlavan.diyanet.namazvakit.stubserver.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddLocationActivityTest {

    @Test
    public void tapOnSearchedCountryOpensThatCountry() throws InterruptedException {
        StubServer.shared();
        AddLocationActivity activity = Robolectric.buildActivity(AddLocationActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.locationadd_listview_location);
        waitUntil(() -> list.getAdapter() instanceof CountryAdapter);

        MaterialSearchView search = (MaterialSearchView) activity.findViewById(R.id.search_view);
        search.showSearch();
        ((EditText) search.getChildAt(0)).setText("Neth");
        waitUntil(() -> list.getAdapter().getCount() == 1);

        shadowOf(list).performItemClick(0);
        waitUntil(() -> list.getAdapter() instanceof CityAdapter);

        assertEquals(activity.getString(R.string.choice_state), activity.getTitle().toString());
        assertEquals("NOORD-HOLLAND", ((City) list.getAdapter().getItem(0)).getName());
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
