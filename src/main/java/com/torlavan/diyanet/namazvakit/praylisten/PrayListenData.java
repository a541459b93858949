/*
 * Parses an XML stream of prayers into PrayListenModel objects, picking the name and meaning tags
 * that match the device language. A pull parser walks the events and remembers the last start tag.
 * Each text event whose trimmed length exceeds 1 fills the matching field of the current model. A
 * meaning tag closes a record: the model is added and a new one is started. Any parse error
 * returns null instead of a partial list.
 */
package com.torlavan.diyanet.namazvakit.praylisten;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PrayListenData {

    public static ArrayList<PrayListenModel> getPrayerListenModels(Context context, InputStream inputStream) {

        // Turkish reads the name and meaning tags, and any other language reads name_en and
        // meaning_en; file and content are the same for both.
        String suffix = context.getResources().getConfiguration().locale.getLanguage().equals("tr") ? "" : "_en";
        ArrayList<PrayListenModel> result = new ArrayList<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(inputStream, null);

            PrayListenModel currentPrayer = new PrayListenModel();
            // currentTag is not cleared at end tags, so whitespace between elements still matches
            // the last tag; the length checks drop such text.
            String currentTag = "";
            while (xpp.next() != XmlPullParser.END_DOCUMENT) {
                if (xpp.getEventType() == XmlPullParser.START_TAG) {
                    currentTag = xpp.getName();
                }

                if (xpp.getEventType() == XmlPullParser.TEXT) {
                    if (currentTag.equalsIgnoreCase("name" + suffix)) {
                        // Keeps only text longer than one character after trimming: "  ab "
                        // becomes "ab", while a single letter or a blank is ignored.
                        if (xpp.getText().trim().length() > 1) {
                            currentPrayer.name = xpp.getText().trim();
                        }
                    }
                    if (currentTag.equalsIgnoreCase("file")) {
                        if (xpp.getText().trim().length() > 1) {
                            currentPrayer.file = xpp.getText().trim();
                        }
                    }
                    if (currentTag.equalsIgnoreCase("content")) {
                        if (xpp.getText().trim().length() > 1) {
                            currentPrayer.content = xpp.getText().trim();
                        }
                    }
                    if (currentTag.equalsIgnoreCase("meaning" + suffix)) {
                        if (xpp.getText().trim().length() > 1) {
                            currentPrayer.meaning = xpp.getText().trim();
                            // The record is complete at its meaning; any field not seen since the
                            // previous meaning keeps the model's default value.
                            result.add(currentPrayer);
                            currentPrayer = new PrayListenModel();
                        }
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // On any failure the caller gets null, not the records already parsed.
            result = null;
        }
        return result;
    }
}
