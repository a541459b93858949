/*
 * Calls the mosque search directly with a location in Fatih, against the shared stub server, and
 * checks that results come back nearest first, start with Fatih Camii, and stay within 5000
 * metres.
 */
package com.torlavan.diyanet.namazvakit.mosque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.torlavan.diyanet.namazvakit.stubserver.StubServer;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MosquesServiceTest {

    @Test
    public void givesTheMosquesAroundAPointNearestFirst() {
        // Called only for its side effect; the returned server is not used in this test.
        StubServer.shared();
        Location fatih = new Location("test");
        fatih.setLatitude(41.0186);
        fatih.setLongitude(28.9398);

        ArrayList<MosqueModel> mosques = MosquesService.getNearMosques(fatih);

        assertEquals("Fatih Camii", mosques.get(0).name); // about 840 m east
        for (int i = 1; i < mosques.size(); i++) assertTrue(mosques.get(i - 1).distance <= mosques.get(i).distance);
        assertTrue(mosques.size() > 1 && mosques.get(mosques.size() - 1).distance <= 5000);
    }
}
