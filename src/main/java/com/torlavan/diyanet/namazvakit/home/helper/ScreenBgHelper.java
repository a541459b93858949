/*
 * Hands out background drawable ids for the home screen from three themes, each a fixed grid of
 * six groups holding six drawables. getBg reads the theme type from PrefManager and picks the
 * group from the caller's index. It takes the position from that group's shared selector counter,
 * then advances the counter so repeated calls walk through the group and wrap. shuffleList
 * reorders drawables inside each group of one theme, clearSelector sends every counter back to the
 * start, and getMosqueName maps a mosque drawable back to its name. All of this state is static
 * and shared by every caller in the process.
 */
package com.torlavan.diyanet.namazvakit.home.helper;

import android.content.Context;
import android.util.Log;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.helper.PrefManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ScreenBgHelper {

    /**
     * Holds the next position to return for each of the six groups. Values run 0 to 6, and getBg
     * reads a stored 6 as 0. Arrays.asList gives a fixed-size list, so set works but add or remove
     * would throw.
     */
    public static List<Integer> selector = Arrays.asList(0, 0, 0, 0, 0, 0);

    /**
     * Row i is the group chosen by getBg's index i, and the column is that group's selector
     * position. The rows are fixed-size lists, which Collections.shuffle can still reorder in
     * place.
     */
    public static List<List<Integer>> mosqueThemeIds = Arrays.asList(
            Arrays.asList(R.drawable.cm1, R.drawable.cm2, R.drawable.cm3, R.drawable.cm4, R.drawable.cm5, R.drawable.cm6),
            Arrays.asList(R.drawable.cm7, R.drawable.cm8, R.drawable.cm9, R.drawable.cm10, R.drawable.cm11, R.drawable.cm12),
            Arrays.asList(R.drawable.cm13, R.drawable.cm14, R.drawable.cm15, R.drawable.cm16, R.drawable.cm17, R.drawable.cm18),
            Arrays.asList(R.drawable.cm19, R.drawable.cm20, R.drawable.cm21, R.drawable.cm22, R.drawable.cm23, R.drawable.cm24),
            Arrays.asList(R.drawable.cm25, R.drawable.cm26, R.drawable.cm27, R.drawable.cm28, R.drawable.cm29, R.drawable.cm30),
            Arrays.asList(R.drawable.cm31, R.drawable.cm32, R.drawable.cm33, R.drawable.cm34, R.drawable.cm35, R.drawable.cm36)
    );

    public static List<List<Integer>> cityThemeIds = Arrays.asList(
            Arrays.asList(R.drawable.ist1, R.drawable.ist2, R.drawable.ist3, R.drawable.ist4, R.drawable.ist5, R.drawable.ist6),
            Arrays.asList(R.drawable.ist7, R.drawable.ist8, R.drawable.ist9, R.drawable.ist10, R.drawable.ist11, R.drawable.ist12),
            Arrays.asList(R.drawable.ist13, R.drawable.ist14, R.drawable.ist15, R.drawable.ist16, R.drawable.ist17, R.drawable.ist18),
            Arrays.asList(R.drawable.ist19, R.drawable.ist20, R.drawable.ist21, R.drawable.ist22, R.drawable.ist23, R.drawable.ist24),
            Arrays.asList(R.drawable.ist25, R.drawable.ist26, R.drawable.ist27, R.drawable.ist28, R.drawable.ist29, R.drawable.ist30),
            Arrays.asList(R.drawable.ist31, R.drawable.ist32, R.drawable.ist33, R.drawable.ist34, R.drawable.ist35, R.drawable.ist36)
    );

    public static List<List<Integer>> natureThemeIds = Arrays.asList(
            Arrays.asList(R.drawable.doga1, R.drawable.doga2, R.drawable.doga3, R.drawable.doga4, R.drawable.doga5, R.drawable.doga6),
            Arrays.asList(R.drawable.doga7, R.drawable.doga8, R.drawable.doga9, R.drawable.doga10, R.drawable.doga11, R.drawable.doga12),
            Arrays.asList(R.drawable.doga13, R.drawable.doga14, R.drawable.doga15, R.drawable.doga16, R.drawable.doga17, R.drawable.doga18),
            Arrays.asList(R.drawable.doga19, R.drawable.doga20, R.drawable.doga21, R.drawable.doga22, R.drawable.doga23, R.drawable.doga24),
            Arrays.asList(R.drawable.doga25, R.drawable.doga26, R.drawable.doga27, R.drawable.doga28, R.drawable.doga29, R.drawable.doga30),
            Arrays.asList(R.drawable.doga31, R.drawable.doga32, R.drawable.doga33, R.drawable.doga34, R.drawable.doga35, R.drawable.doga36)
    );

    /**
     * Example: with theme 1 and selector[2] = 5, the call returns cityThemeIds[2][5] and stores 6.
     * The next call for group 2 reads 6, wraps it to 0, returns cityThemeIds[2][0] and stores 1.
     */
    public static int getBg(Context context, int index) {

        // Index 6 is folded onto group 0, so callers may pass 0 to 6. Any other value outside 0 to
        // 5 throws IndexOutOfBoundsException from selector.get.
        if(index == 6) index = 0;

        int type = PrefManager.getThemeType(context);

        int resourceId = 0;

        // each group cycles through its six backgrounds on successive calls
        int selectorIndex = selector.get(index);

        // Both values are written at error level on every call.
        Log.e("selectorIndex", "" + selectorIndex);
        Log.e("index", "" + index);

        // The reset happens when the counter is read, not when it is stored, so the stored counter
        // holds 6 after a group's last drawable is served.
        if (selectorIndex == 6) selectorIndex = 0;

        // A theme type other than 0, 1 or 2 leaves resourceId at 0, yet the counter below still
        // advances.
        switch (type) {

            case 0:
                resourceId = mosqueThemeIds.get(index).get(selectorIndex);
                break;
            case 1:
                resourceId = cityThemeIds.get(index).get(selectorIndex);
                break;
            case 2:
                resourceId = natureThemeIds.get(index).get(selectorIndex);
                break;
        }

        selectorIndex++;

        selector.set(index, selectorIndex);

        return resourceId;

    }

    /**
     * Only mosque drawables have names: drawable cmN maps to element N-1 of the mosque_names
     * array. Any other id, including every city and nature drawable, returns the empty string.
     */
    public static String getMosqueName(Context context, int imgId) {

        String[] arr = context.getResources().getStringArray(R.array.mosque_names);

        String name = "";

        // If mosque_names has fewer entries than the matched position, the
        // ArrayIndexOutOfBoundsException is caught and printed, and the empty string is returned.
        try {

            switch (imgId) {

                case R.drawable.cm1:
                    name = arr[0];
                    break;
                case R.drawable.cm2:
                    name = arr[1];
                    break;
                case R.drawable.cm3:
                    name = arr[2];
                    break;
                case R.drawable.cm4:
                    name = arr[3];
                    break;
                case R.drawable.cm5:
                    name = arr[4];
                    break;
                case R.drawable.cm6:
                    name = arr[5];
                    break;
                case R.drawable.cm7:
                    name = arr[6];
                    break;
                case R.drawable.cm8:
                    name = arr[7];
                    break;
                case R.drawable.cm9:
                    name = arr[8];
                    break;
                case R.drawable.cm10:
                    name = arr[9];
                    break;
                case R.drawable.cm11:
                    name = arr[10];
                    break;
                case R.drawable.cm12:
                    name = arr[11];
                    break;
                case R.drawable.cm13:
                    name = arr[12];
                    break;
                case R.drawable.cm14:
                    name = arr[13];
                    break;
                case R.drawable.cm15:
                    name = arr[14];
                    break;
                case R.drawable.cm16:
                    name = arr[15];
                    break;
                case R.drawable.cm17:
                    name = arr[16];
                    break;
                case R.drawable.cm18:
                    name = arr[17];
                    break;
                case R.drawable.cm19:
                    name = arr[18];
                    break;
                case R.drawable.cm20:
                    name = arr[19];
                    break;
                case R.drawable.cm21:
                    name = arr[20];
                    break;
                case R.drawable.cm22:
                    name = arr[21];
                    break;
                case R.drawable.cm23:
                    name = arr[22];
                    break;
                case R.drawable.cm24:
                    name = arr[23];
                    break;
                case R.drawable.cm25:
                    name = arr[24];
                    break;
                case R.drawable.cm26:
                    name = arr[25];
                    break;
                case R.drawable.cm27:
                    name = arr[26];
                    break;
                case R.drawable.cm28:
                    name = arr[27];
                    break;
                case R.drawable.cm29:
                    name = arr[28];
                    break;
                case R.drawable.cm30:
                    name = arr[29];
                    break;
                case R.drawable.cm31:
                    name = arr[30];
                    break;
                case R.drawable.cm32:
                    name = arr[31];
                    break;
                case R.drawable.cm33:
                    name = arr[32];
                    break;
                case R.drawable.cm34:
                    name = arr[33];
                    break;
                case R.drawable.cm35:
                    name = arr[34];
                    break;
                case R.drawable.cm36:
                    name = arr[35];
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;

    }

    /**
     * After this, the next getBg call for each group returns position 0 of that group's current
     * order.
     */
    public static void clearSelector() {

        for (int i = 0; i < selector.size(); i++) {
            selector.set(i, 0);
        }

    }

    /**
     * type uses the same codes as PrefManager.getThemeType in getBg, and other values change
     * nothing. Shuffling leaves the selector untouched, so a cycle in progress continues from its
     * stored position in the new order unless clearSelector is also called.
     */
    public static void shuffleList(int type) {

        switch (type) {

            case 0:
                shuffleMosque();
                break;

            case 1:
                shuffleCity();
                break;

            case 2:
                shuffleNature();
                break;

        }

    }

    /**
     * Each group is shuffled on its own, so drawables never move between groups; only their
     * positions inside a group change.
     */
    public static void shuffleMosque() {

        for (int i = 0; i < mosqueThemeIds.size(); i++) {
            Collections.shuffle(mosqueThemeIds.get(i));
        }

    }

    public static void shuffleCity() {

        for (int i = 0; i < cityThemeIds.size(); i++) {
            Collections.shuffle(cityThemeIds.get(i));
        }

    }

    public static void shuffleNature() {

        for (int i = 0; i < natureThemeIds.size(); i++) {
            Collections.shuffle(natureThemeIds.get(i));
        }

    }

}
