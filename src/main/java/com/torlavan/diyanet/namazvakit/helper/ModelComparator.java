/*
 * Three comparators order countries, cities and counties by their Turkish name only, and all of
 * them use the one Turkish collator owned by the enclosing instance. They are inner classes, so
 * they are created from a ModelComparator object, and comparators made from the same object share
 * its collator.
 */
package com.torlavan.diyanet.namazvakit.helper;

import com.torlavan.diyanet.namazvakit.model.City;
import com.torlavan.diyanet.namazvakit.model.Country;
import com.torlavan.diyanet.namazvakit.model.County;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Sorts location lists by name in Turkish alphabetical order, so that for example "Çorum" comes
 * after "Bursa" and before "Denizli".
 */
public class ModelComparator {

    /**
     * Comparing by locale rules rather than by char code places the Turkish letters next to their
     * base letters.
     */
    private final Collator collator = Collator.getInstance(new Locale("tr"));

    public class CountryComparator implements Comparator<Country> {
        @Override
        public int compare(Country c1, Country c2) {
            return collator.compare(c1.getName(), c2.getName());
        }
    }

    public class CityComparator implements Comparator<City> {
        @Override
        public int compare(City c1, City c2) {
            return collator.compare(c1.getName(), c2.getName());
        }
    }

    public class CountyComparator implements Comparator<County> {
        @Override
        public int compare(County c1, County c2) {
            return collator.compare(c1.getName(), c2.getName());
        }
    }
}
