/*
 * Looks up one row by numeric id in the hadis, ayet or dua table and wraps its id, text and source
 * in a matching model object. All three methods build the same query, read column 0 as an int and
 * columns 1 and 2 as strings, and return null when no row matches or the query throws. Each call
 * closes the database passed to the constructor, so a second lookup on the same object meets a
 * closed database, logs the error and returns null.
 */
package com.torlavan.diyanet.namazvakit.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torlavan.diyanet.namazvakit.model.HadithModel;
import com.torlavan.diyanet.namazvakit.model.InvocationModel;
import com.torlavan.diyanet.namazvakit.model.VerseModel;

public class NmvDBQueries {

    /**
     * Shared by all three lookups and closed at the end of whichever one runs first.
     */
    private SQLiteDatabase db;

    public NmvDBQueries(SQLiteDatabase db) {
        this.db = db;
    }

    public HadithModel getHadith(int id,String lang) {

        // The query names only "tr" or "en" columns, so any other code, such as "de", falls back
        // to "en". A null lang throws here, outside the try, so the exception reaches the caller.
        if(!lang.equals("tr") && !lang.equals("en")) {
            lang = "en";
        }

        HadithModel hadithModel = null;

        Cursor cursor = null;

        String sql;

        try {

            // For id 5 and "en" this builds SELECT id, text_en, source_en FROM hadis WHERE id =
            // '5'.
            sql = "SELECT id, text_"+lang+", source_"+lang+" FROM hadis WHERE id = '"+id+"' ";


            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {

                // Each row replaces the model built from the one before, so if an id appears twice
                // the last row wins.
                do {

                    hadithModel = new HadithModel(
                            cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getString(2)
                    );

                } while (cursor.moveToNext());

            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (cursor != null) {

                cursor.close();

            }

            // Closing here ends this object's connection; getVerse and getInvocation close it the
            // same way.
            if (db != null) {

                db.close();

            }

        }

        return hadithModel;
    }

    public VerseModel getVerse(int id, String lang) {

        if(!lang.equals("tr") && !lang.equals("en")) {
            lang = "en";
        }

        VerseModel verseModel = null;

        Cursor cursor = null;

        String sql;

        try {

            sql = "SELECT id, text_"+lang+", source_"+lang+" FROM ayet WHERE id = '"+id+"' ";


            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {

                do {

                    verseModel = new VerseModel(
                            cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getString(2)
                    );

                } while (cursor.moveToNext());

            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (cursor != null) {

                cursor.close();

            }

            if (db != null) {

                db.close();

            }

        }

        return verseModel;
    }

    public InvocationModel getInvocation(int id, String lang) {

        if(!lang.equals("tr") && !lang.equals("en")) {
            lang = "en";
        }

        InvocationModel invocationModel = null;

        Cursor cursor = null;

        String sql;

        try {

            sql = "SELECT id, text_"+lang+", source_"+lang+" FROM dua WHERE id = '"+id+"' ";


            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {

                do {

                    invocationModel = new InvocationModel(
                            cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getString(2)
                    );

                } while (cursor.moveToNext());

            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (cursor != null) {

                cursor.close();

            }

            if (db != null) {

                db.close();

            }

        }

        return invocationModel;
    }

}
