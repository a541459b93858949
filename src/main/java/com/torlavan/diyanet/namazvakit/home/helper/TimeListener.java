/*
 * Tracks which prayer time of one Day is the next target and reports changes through TimeInterface
 * callbacks. init runs first and fires the callback for the first time still ahead, or the
 * next-fasting callback once Isha has passed. listen is then called repeatedly and moves the
 * target one step forward when the clock matches a time to the second. At exactly midnight, listen
 * reports a day change instead. targetIndex holds the current target and suppresses repeat
 * callbacks.
 */
package com.torlavan.diyanet.namazvakit.home.helper;

import com.torlavan.diyanet.namazvakit.home.interfaces.TimeInterface;
import com.torlavan.diyanet.namazvakit.model.Day;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeListener {

    /**
     * Values 0 to 5 match positions in day.getTimes(). TIME_NEXT_FASTING is chosen after Isha in
     * init and after position 5 in listen.
     */
    public static final int TIME_FASTING = 0;

    public static final int TIME_SUN = 1;

    public static final int TIME_MIDDAY = 2;

    public static final int TIME_MIDAFTERNOON = 3;

    public static final int TIME_NIGHT = 4;

    public static final int TIME_ISHA = 5;

    public static final int TIME_NEXT_FASTING = 6;

    private final TimeInterface mInterface;

    /**
     * Holds TIME_FASTING (0) until init or listen sets it.
     */
    private int targetIndex;

    public TimeListener(TimeInterface mInterface) {
        this.mInterface = mInterface;
    }

    public void init(Day day) throws ParseException {

        // Each time must include seconds to fit the pattern and is joined with the short date.
        // Parsing uses the default time zone and throws ParseException on text of any other shape.
        SimpleDateFormat mdFormat = new SimpleDateFormat("HH:mm:ss,dd.MM.yyyy");

        // With an empty times list no callback fires and targetIndex keeps its previous value.
        targetListen:
        for (int i = 0; i < day.getTimes().size(); i++) {

            Date date = mdFormat.parse(day.getTimes().get(i) + "," + day.getChristianEraDateShort());

            // This check runs before the per-time test, so once now is later than Isha the
            // next-fasting target wins for any i. Example: with times 05:10:00, 06:40:00,
            // 13:05:00, 16:30:00, 19:20:00 and Isha at 20:50:00, at 14:00 positions 0 to 2 are
            // past and position 3 is ahead, giving onTargetMidafternoon. At 21:00 the result is
            // onTargetNextFasting.
            if (System.currentTimeMillis() > mdFormat.parse(day.getIsha() + "," + day.getChristianEraDateShort()).getTime()) {

                mInterface.onTargetNextFasting();
                targetIndex = TIME_NEXT_FASTING;
                break;

            } else if (System.currentTimeMillis() < date.getTime()) {

                switch (i) {

                    case 0:
                        mInterface.onTargetFasting();
                        targetIndex = TIME_FASTING;
                        break targetListen;

                    case 1:
                        mInterface.onTargetSun();
                        targetIndex = TIME_SUN;
                        break targetListen;

                    case 2:
                        mInterface.onTargetMidday();
                        targetIndex = TIME_MIDDAY;
                        break targetListen;

                    case 3:
                        mInterface.onTargetMidafternoon();
                        targetIndex = TIME_MIDAFTERNOON;
                        break targetListen;

                    case 4:
                        mInterface.onTargetNight();
                        targetIndex = TIME_NIGHT;
                        break targetListen;

                    case 5:
                        mInterface.onTargetIsha();
                        targetIndex = TIME_ISHA;
                        break targetListen;

                }

            }

        }

    }

    public void listen(Day day) throws ParseException {

        SimpleDateFormat mdFormat = new SimpleDateFormat("HH:mm:ss,dd.MM.yyyy");

        // During the second 00:00:00 only onDayChanged fires and the times are not checked.
        if(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 0 && Calendar.getInstance().get(Calendar.MINUTE) == 0 && Calendar.getInstance().get(Calendar.SECOND) == 0){

            mInterface.onDayChanged();

        } else{

            timeListen:
            for (int i = 0; i < day.getTimes().size(); i++) {

                // Both sides are truncated to whole seconds, so a transition is seen only if
                // listen runs during that exact second.
                Date date = mdFormat.parse(day.getTimes().get(i) + "," + day.getChristianEraDateShort());

                // when a prayer time is reached, the next one becomes the target
                if (TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) == TimeUnit.MILLISECONDS.toSeconds(date.getTime())) {

                    // Reaching position i sets the target to position i + 1, and reaching position
                    // 5 sets TIME_NEXT_FASTING. The guard stops the callback from firing again
                    // when listen runs more than once within the same second.
                    switch (i) {
                        case 0:
                            if (targetIndex != TIME_SUN) {
                                mInterface.onTargetSun();
                                targetIndex = TIME_SUN;
                            }
                            break timeListen;
                        case 1:
                            if (targetIndex != TIME_MIDDAY) {
                                mInterface.onTargetMidday();
                                targetIndex = TIME_MIDDAY;
                            }
                            break timeListen;
                        case 2:
                            if (targetIndex != TIME_MIDAFTERNOON) {
                                mInterface.onTargetMidafternoon();
                                targetIndex = TIME_MIDAFTERNOON;
                            }
                            break timeListen;
                        case 3:
                            if (targetIndex != TIME_NIGHT) {
                                mInterface.onTargetNight();
                                targetIndex = TIME_NIGHT;
                            }
                            break timeListen;
                        case 4:
                            if (targetIndex != TIME_ISHA) {
                                mInterface.onTargetIsha();
                                targetIndex = TIME_ISHA;
                            }
                            break timeListen;
                        case 5:
                            if (targetIndex != TIME_NEXT_FASTING) {
                                mInterface.onTargetNextFasting();
                                targetIndex = TIME_NEXT_FASTING;
                            }
                            break timeListen;
                    }

                }

            }

        }

    }

    public int getTargetIndex() {
        return targetIndex;
    }

}
