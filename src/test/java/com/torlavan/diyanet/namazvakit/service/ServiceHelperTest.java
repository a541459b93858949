/*
 * Calls the app's web-service helpers against a local stub server and checks the countries,
 * cities, counties, county info and monthly prayer times they parse. The server comes from
 * StubServer.shared() before each test. The last test stops it to check that every call gives null
 * on failure. It restarts the server in a finally block so later tests still reach it.
 */
package com.torlavan.diyanet.namazvakit.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import com.torlavan.diyanet.namazvakit.helper.DateHelper;
import com.torlavan.diyanet.namazvakit.model.City;
import com.torlavan.diyanet.namazvakit.model.Country;
import com.torlavan.diyanet.namazvakit.model.County;
import com.torlavan.diyanet.namazvakit.model.CountyInfo;
import com.torlavan.diyanet.namazvakit.model.Day;
import com.torlavan.diyanet.namazvakit.mosque.MosquesService;
import com.torlavan.diyanet.namazvakit.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceHelperTest {
    /**
     * 539 is Istanbul's city ID and 9541 is Fatih's county ID in the served data; the county test
     * asserts the 9541 mapping.
     */
    private static final int ISTANBUL = 539, FATIH = 9541;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        StubServer.shared();
    }

    @Test
    public void listsCountriesCitiesWithTheirPlatesAndCounties() {
        Map<String, Integer> countries = new HashMap<>();
        // Maps names to IDs, so the assertions hold whatever order the list comes in.
        for (Country c : ServiceHelper.getCountries()) countries.put(c.getName(), c.getID());
        assertEquals(Integer.valueOf(2), countries.get("TÜRKİYE"));

        Map<String, Integer> plates = new HashMap<>();
        // Cities of country ID 2 come with their Turkish plate codes as getCode().
        for (City c : ServiceHelper.getCities(2, context)) plates.put(c.getName(), c.getCode());
        assertEquals(Integer.valueOf(34), plates.get("İSTANBUL"));
        assertEquals(Integer.valueOf(6), plates.get("ANKARA"));
        assertEquals(Integer.valueOf(35), plates.get("İZMİR"));

        Map<String, Integer> counties = new HashMap<>();
        for (County c : ServiceHelper.getCounties(ISTANBUL)) counties.put(c.getName(), c.getID());
        assertEquals(Integer.valueOf(FATIH), counties.get("FATİH"));
    }

    @Test
    public void givesCountyInfoAndAMonthOfDaysFromToday() {
        CountyInfo info = ServiceHelper.getCountyInfo(FATIH);
        assertEquals("FATİH İSTANBUL TÜRKİYE", info.getCountyName() + " " + info.getCityName() + " " + info.getCountryName());
        // Istanbul lies about 2400 km from the Kaaba, which it faces at about 152° from north.
        assertTrue(info.getDistance() > 2300 && info.getDistance() < 2500);
        assertTrue(info.getGeoCompassDegree() > 145 && info.getGeoCompassDegree() < 160);

        ArrayList<Day> days = ServiceHelper.getNamazTimesByMonthly(FATIH);
        // Thirty days are expected, starting at today.
        assertEquals(30, days.size());
        int today = DateHelper.findItemPosition(days, new Date());
        assertTrue(today <= 1); // 0, or 1 when the test's zone is already a day ahead of Istanbul's
        Day day = days.get(today);
        String times = day.getFasting() + " " + day.getSun() + " " + day.getMidday() + " " + day.getMidafternoon()
                + " " + day.getNight() + " " + day.getIsha();
        // Six times, each a zero-padded HH:MM followed by ":00", separated by single spaces.
        assertTrue(times, times.matches("(\\d\\d:\\d\\d:00 ){5}\\d\\d:\\d\\d:00"));
        String[] t = times.split(" ");
        // With zero padding, string order equals time order, so each time must be strictly later
        // than the one before.
        for (int i = 1; i < t.length; i++) assertTrue(times, t[i - 1].compareTo(t[i]) < 0);
        // The long hegira date has a one- or two-digit day, a month in letters of any script and a
        // four-digit year.
        assertTrue(day.getHegiraDateLong(), day.getHegiraDateLong().matches("\\d{1,2} \\p{L}+ \\d{4}"));
    }

    @Test
    public void everyCallGivesNullWhileTheServerIsStopped() {
        StubServer server = StubServer.shared();
        // With the server stopped, the calls below must fail and return null rather than throw.
        server.stop();
        try {
            assertNull(ServiceHelper.getCountries());
            assertNull(ServiceHelper.getCities(2, context));
            assertNull(ServiceHelper.getCounties(ISTANBUL));
            assertNull(ServiceHelper.getCountyInfo(FATIH));
            assertNull(ServiceHelper.getNamazTimesByMonthly(FATIH));
            // A point in Fatih gives the mosque search a real location, so its null comes from the
            // stopped server.
            Location fatih = new Location("test");
            fatih.setLatitude(41.0186);
            fatih.setLongitude(28.9398);
            assertNull(MosquesService.getNearMosques(fatih));
        } finally {
            // Restarts the shared server even if an assertion fails, so tests run after this one
            // can still reach it.
            server.start();
        }
    }
}
