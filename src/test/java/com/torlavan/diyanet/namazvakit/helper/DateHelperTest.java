/*
 * Checks that DateHelper.StringToDate returns correct dates when two threads call it at the same
 * time. Each thread parses its own day 20000 times and compares each result with a Calendar built
 * for the same moment. Any result crossing over from the other thread, or any null, is counted as
 * wrong.
 */
package com.torlavan.diyanet.namazvakit.helper;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.Assert.assertEquals;

public class DateHelperTest {

    /** Parses its own date many times over and counts the results that are wrong. */
    private static int wrongParses(int day) {
        Calendar expected = Calendar.getInstance();
        // clear() zeroes the milliseconds, which set() would otherwise keep from the current time.
        expected.clear();
        expected.set(2026, Calendar.MARCH, day, 12, 30, 0);
        int wrong = 0;
        for (int i = 0; i < 20000; i++) {
            Date date = DateHelper.StringToDate(String.format("%02d.03.2026 12:30:00", day));
            if (date == null || date.getTime() != expected.getTimeInMillis()) wrong++;
        }
        return wrong;
    }

    @Test
    public void twoThreadsParsingAtOnceGetTheirOwnDates() throws Exception {
        ExecutorService threads = Executors.newFixedThreadPool(2);
        Future<Integer> first = threads.submit(() -> wrongParses(3));
        Future<Integer> second = threads.submit(() -> wrongParses(27));
        // get() waits for each run; the sum is 0 only when neither thread saw a wrong or null
        // date.
        assertEquals(0, first.get() + second.get());
        threads.shutdown();
    }
}
