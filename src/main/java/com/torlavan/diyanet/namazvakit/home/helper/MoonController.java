/*
 * Maps a moon-phase image address to a drawable resource id by its file name. The constructor
 * fills a shared static list with thirty gif file names, and convert uses the position of the
 * matching name to choose the drawable from a switch in the same order. A name not in the list
 * gives 0. convert needs a MoonController to have been constructed first, since the list is only
 * filled there.
 */
package com.torlavan.diyanet.namazvakit.home.helper;

import com.torlavan.diyanet.namazvakit.R;

import java.util.ArrayList;

public class MoonController {
	/**
	 * File names expected at the end of moon image addresses; the order in which the constructor
	 * adds them fixes which switch case each one reaches.
	 */
	private static final String ICTIMA = "ictima.gif";
	private static final String RUYET = "ru'yet.gif";
	private static final String R1 = "r1.gif";
	private static final String R2 = "r2.gif";
	private static final String R3 = "r3.gif";
	private static final String R4 = "r4.gif";
	private static final String R5 = "r5.gif";
	private static final String ILKDORDUN = "ilkdordun.gif";
	private static final String I1 = "i1.gif";
	private static final String I2 = "i2.gif";
	private static final String I3 = "i3.gif";
	private static final String I4 = "i4.gif";
	private static final String I5 = "i5.gif";
	private static final String I6 = "i6.gif";
	private static final String I7 = "i7.gif";
	private static final String DOLUNAY = "dolunay.gif";
	private static final String D1 = "d1.gif";
	private static final String D2 = "d2.gif";
	private static final String D3 = "d3.gif";
	private static final String D4 = "d4.gif";
	private static final String D5 = "d5.gif";
	private static final String D6 = "d6.gif";
	private static final String D7 = "d7.gif";
	private static final String SONDORDUN = "sondordun.gif";
	private static final String SD1 = "sd1.gif";
	private static final String SD2 = "sd2.gif";
	private static final String SD3 = "sd3.gif";
	private static final String SD4 = "sd4.gif";
	private static final String SD5 = "sd5.gif";
	private static final String SD6 = "sd6.gif";

	/**
	 * Static, so all instances share one list and each construction replaces it with a fresh list
	 * of the same names.
	 */
	private static ArrayList<String> mArrayListImages;

	/**
	 * The add order must match switch cases 0 to 29: inserting or moving a name here shifts every
	 * later name onto the wrong drawable.
	 */
	public MoonController() {
		mArrayListImages = new ArrayList<String>();
		mArrayListImages.add(ICTIMA);
		mArrayListImages.add(RUYET);
		mArrayListImages.add(R1);
		mArrayListImages.add(R2);
		mArrayListImages.add(R3);
		mArrayListImages.add(R4);
		mArrayListImages.add(R5);
		mArrayListImages.add(ILKDORDUN);
		mArrayListImages.add(I1);
		mArrayListImages.add(I2);
		mArrayListImages.add(I3);
		mArrayListImages.add(I4);
		mArrayListImages.add(I5);
		mArrayListImages.add(I6);
		mArrayListImages.add(I7);
		mArrayListImages.add(DOLUNAY);
		mArrayListImages.add(D1);
		mArrayListImages.add(D2);
		mArrayListImages.add(D3);
		mArrayListImages.add(D4);
		mArrayListImages.add(D5);
		mArrayListImages.add(D6);
		mArrayListImages.add(D7);
		mArrayListImages.add(SONDORDUN);
		mArrayListImages.add(SD1);
		mArrayListImages.add(SD2);
		mArrayListImages.add(SD3);
		mArrayListImages.add(SD4);
		mArrayListImages.add(SD5);
		mArrayListImages.add(SD6);

	}

	public int convert(String urlofmoon) {
		int moonImageResource = 0;
		// Keeps the text after the last slash, e.g. ".../dolunay.gif" gives "dolunay.gif", found
		// at index 15 and mapped to R.drawable.dolunay; a string with no slash is used whole.
		String[] speratedUrl = urlofmoon.split("/");
		String fileName = speratedUrl[speratedUrl.length - 1];
		// The loop runs to the end after a match, but the names are distinct, so at most one index
		// matches.
		for (int i = 0; i < mArrayListImages.size(); i++) {
			if (fileName.equals(mArrayListImages.get(i))) {
				switch (i) {
				case 0:
					moonImageResource = R.drawable.ictima;
					break;
				case 1:
					moonImageResource = R.drawable.ruyet;
					break;
				case 2:
					moonImageResource = R.drawable.r1;
					break;
				case 3:
					moonImageResource = R.drawable.r2;
					break;
				case 4:
					moonImageResource = R.drawable.r3;
					break;
				case 5:
					moonImageResource = R.drawable.r4;
					break;
				case 6:
					moonImageResource = R.drawable.r5;
					break;
				case 7:
					moonImageResource = R.drawable.ilkdordun;
					break;
				case 8:
					moonImageResource = R.drawable.i1;
					break;
				case 9:
					moonImageResource = R.drawable.i2;
					break;
				case 10:
					moonImageResource = R.drawable.i3;
					break;
				case 11:
					moonImageResource = R.drawable.i4;
					break;
				case 12:
					moonImageResource = R.drawable.i5;
					break;
				case 13:
					moonImageResource = R.drawable.i6;
					break;
				case 14:
					moonImageResource = R.drawable.i7;
					break;
				case 15:
					moonImageResource = R.drawable.dolunay;
					break;
				case 16:
					moonImageResource = R.drawable.d1;
					break;
				case 17:
					moonImageResource = R.drawable.d2;
					break;
				case 18:
					moonImageResource = R.drawable.d3;
					break;
				case 19:
					moonImageResource = R.drawable.d4;
					break;
				case 20:
					moonImageResource = R.drawable.d5;
					break;
				case 21:
					moonImageResource = R.drawable.d6;
					break;
				case 22:
					moonImageResource = R.drawable.d7;
					break;
				case 23:
					moonImageResource = R.drawable.sondordun;
					break;
				case 24:
					moonImageResource = R.drawable.sd1;
					break;
				case 25:
					moonImageResource = R.drawable.sd2;
					break;
				case 26:
					moonImageResource = R.drawable.sd3;
					break;
				case 27:
					moonImageResource = R.drawable.sd4;
					break;
				case 28:
					moonImageResource = R.drawable.sd5;
					break;
				case 29:
					moonImageResource = R.drawable.sd6;
					break;
				
				// Reached only if the list grows past the thirty names the cases cover.
				default:
					moonImageResource = 0;
					break;
				}
			}
		}
		// Stays 0 when no name matched, e.g. for an empty string.
		return moonImageResource;
	}

}
