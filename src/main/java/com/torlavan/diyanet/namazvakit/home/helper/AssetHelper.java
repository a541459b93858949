/*
 * Picks the hadith, invocation and verse shown for a date by turning the date's day of year into a
 * row id and loading that row, in the device language, through a new NmvDBQueries over
 * NmvDB.getDb. A fixed time is appended to the date string before DateHelper parses it.
 */
package com.torlavan.diyanet.namazvakit.home.helper;

import android.content.Context;

import com.torlavan.diyanet.namazvakit.helper.DateHelper;
import com.torlavan.diyanet.namazvakit.model.HadithModel;
import com.torlavan.diyanet.namazvakit.model.InvocationModel;
import com.torlavan.diyanet.namazvakit.model.VerseModel;
import com.torlavan.diyanet.namazvakit.sqlite.NmvDB;
import com.torlavan.diyanet.namazvakit.sqlite.NmvDBQueries;

public class AssetHelper {

	public static HadithModel getHadithOfDay(Context context, String date) {

		// Day of year maps onto ids 1 to 365: day 366 of a leap year gives ((366 - 1) % 365) + 1 =
		// 1, wrapping to the first row.
		int id = ((DateHelper.getDayOfYear(date + " 01:01:01") - 1) % 365) + 1;

		NmvDBQueries dbQueries = new NmvDBQueries(NmvDB.getDb(context));

		HadithModel hadith = dbQueries.getHadith(id,
				context.getResources().getConfiguration().locale.getLanguage());

		return hadith;
	}

	public static InvocationModel getInvocationOfDay(Context context,
			String date) {

		int id = ((DateHelper.getDayOfYear(date + " 01:01:01") - 1) % 365) + 1;

		NmvDBQueries dbQueries = new NmvDBQueries(NmvDB.getDb(context));

		InvocationModel invocation = dbQueries.getInvocation(id,
				context.getResources().getConfiguration().locale.getLanguage());

		return invocation;
	}

	public static VerseModel getVerseOfDay(Context context, String date) {

		// Verses cycle through ids 1 to 162, so day 163 gives ((163 - 1) % 162) + 1 = 1.
		int id = ((DateHelper.getDayOfYear(date + " 01:01:01") - 1) % 162) + 1;

		NmvDBQueries dbQueries = new NmvDBQueries(NmvDB.getDb(context));

		VerseModel verse = dbQueries.getVerse(id,
				context.getResources().getConfiguration().locale.getLanguage());

		return verse;
	}
}
