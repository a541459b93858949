/*
 * Builds shortcut models for the home screen from a fixed table of eleven ids. The id order stored
 * in PrefManager decides which shortcuts appear and in what order. getShortCutList takes the first
 * six ids, getAllShortCutList takes all of them, and both turn each id into a model through
 * getShortCut. Ids 0 to 5 and 10 name another application by a package-name string, while ids 6 to
 * 9 carry a fragment shown inside this app.
 */
package com.torlavan.diyanet.namazvakit.home.helper;

import android.content.Context;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.compass.CompassFragment;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;
import com.torlavan.diyanet.namazvakit.model.ShortCut;
import com.torlavan.diyanet.namazvakit.mosque.FindMosqueFragment;
import com.torlavan.diyanet.namazvakit.praylisten.PrayListenFragment;
import com.torlavan.diyanet.namazvakit.praytime.PrayTimesFragment;

import java.util.ArrayList;

public class ShortCutHelper {

    /**
     * Reads exactly six stored ids, so a stored order shorter than six throws
     * IndexOutOfBoundsException, and entries past the sixth are ignored. An id with no case yields
     * a null element.
     */
    public static ArrayList<ShortCut> getShortCutList(Context context) {

        ArrayList<ShortCut> returnList = new ArrayList<>();

        ArrayList<Integer> orders = PrefManager.getShortcutOrder(context);

        for (int i = 0; i < 6; i++) {

            returnList.add(getShortCut(context, orders.get(i)));

        }

        return returnList;

    }

    /**
     * Uses the same mapping as getShortCutList but over the whole stored order, so the result's
     * length follows the stored list and may differ from six.
     */
    public static ArrayList<ShortCut> getAllShortCutList(Context context) {

        ArrayList<ShortCut> returnList = new ArrayList<>();

        ArrayList<Integer> orders = PrefManager.getShortcutOrder(context);

        for (int i = 0; i < orders.size(); i++) {

            returnList.add(getShortCut(context, orders.get(i)));

        }

        return returnList;

    }

    /**
     * Returns null for ids outside 0 to 10. Each call creates new fragment instances for ids 6 to
     * 9, so two calls never share a fragment object.
     */
    public static ShortCut getShortCut(Context context, int id) {

        ShortCut shortCut = null;

        switch (id) {
            case 0:

                // External shortcuts pass a null fragment and put the package name in the last
                // argument. The in-app shortcuts below do the reverse, so exactly one of the two
                // is set for every id.
                shortCut = new ShortCut(
                        id,
                        context.getString(R.string.app_kuran),
                        R.drawable.shortcut_kurani_kerim,
                        null,
                        "com.torlavan.diyanetkuran");

                break;

            case 1:

                shortCut = new ShortCut(
                        id,
                        context.getString(R.string.app_namaz),
                        R.drawable.shortcut_namaz_rehberi,
                        null,
                        "com.torlavan.diyanet.namazrehberi");

                break;

            case 2:

                shortCut = new ShortCut(
                        id,
                        context.getString(R.string.app_elifba),
                        R.drawable.shortcut_elif_ba,
                        null,
                        "com.torlavan.diyanet.elifba");

                break;

            case 3:

                shortCut = new ShortCut(
                        id,
                        context.getString(R.string.app_kurban),
                        R.drawable.shortcut_kurban_rehberi,
                        null,
                        "com.torlavan.diyanet.kurban");

                break;

            case 4:

                shortCut = new ShortCut(
                        id,
                        context.getString(R.string.app_ramazan),
                        R.drawable.shortcut_ramazan_rehberi,
                        null,
                        "com.torlavan.diyanet.ram");

                break;

            case 5:

                shortCut = new ShortCut(id,
                        context.getString(R.string.app_takvim),
                        R.drawable.shortcut_takvim,
                        null,
                        "com.torlavan.diyanet.diyanettakvimi");

                break;

            case 6:

                // The fragment is constructed when the model is built, even if the shortcut is
                // never opened.
                shortCut = new ShortCut(
                        id,
                        context.getString(R.string.find_mosque),
                        R.drawable.shortcut_find_mosque,
                        new FindMosqueFragment(),
                        null);

                break;

            case 7:

                shortCut = new ShortCut(
                        id,
                        context.getString(R.string.title_activity_compass),
                        R.drawable.shortcut_compass,
                        new CompassFragment(),
                        null);

                break;

            case 8:

                shortCut = new ShortCut(
                        id,
                        context.getString(R.string.title_activity_prayerlisten),
                        R.drawable.shortcut_listen,
                        new PrayListenFragment(),
                        null);

                break;

            case 9:

                shortCut = new ShortCut(
                        id,
                        context.getString(R.string.title_activity_pray_times),
                        R.drawable.shortcut_pray_times,
                        new PrayTimesFragment(),
                        null);

                break;

            case 10:

                shortCut = new ShortCut(
                        id,
                        context.getString(R.string.app_sure),
                        R.drawable.shortcut_sure_dua,
                        null,
                        "com.torlavan.surevedualar");

                break;
        }

        return shortCut;

    }

}
