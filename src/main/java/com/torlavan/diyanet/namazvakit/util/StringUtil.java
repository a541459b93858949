/*
 * Folds Turkish text to lowercase ASCII letters for plain comparison or lookup.
 */
package com.torlavan.diyanet.namazvakit.util;

import java.util.Locale;

public class StringUtil {

    public static String clearTurkishChars(String text) {

        String result = null;
        // Turkish rules lower "I" to dotless "ı", which the next line turns into "i": "IŞIK"
        // becomes "isik".
        Locale locale = new Locale("tr");
        result = text.toLowerCase(locale);
        result = result.replaceAll("ç", "c").replaceAll("ğ", "g").replaceAll("ı", "i").replaceAll("ö", "o").replaceAll("ş", "s").replaceAll("ü", "u");
        return result;

    }

}
