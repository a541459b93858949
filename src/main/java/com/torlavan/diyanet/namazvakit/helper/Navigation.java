/*
 * Holds integer codes: TARGET values 0 to 6 with NOT_ASSIGNED 7, LIST levels 1 to 4, and EXIST and
 * EXCEPTION 5 and 6. It also keeps one mutable current value.
 */
package com.torlavan.diyanet.namazvakit.helper;

public class Navigation {

    public static final int TARGET_FASTING = 0;
    public static final int TARGET_SUN = 1;
    public static final int TARGET_MIDDAY = 2;
    public static final int TARGET_MIDAFTERNOON = 3;
    public static final int TARGET_NIGHT = 4;
    public static final int TARGET_ISHA = 5;
    public static final int TARGET_NEXT_FASTING = 6;
    public static final int NOT_ASSIGNED = 7;

    /**
     * Starts at 0, the same value as TARGET_FASTING; setCurrent stores any int as given.
     */
    private int mCurrent = 0;

    public static final int LIST_INIT = 1;
    public static final int LIST_COUNTRY = 2;
    public static final int LIST_CITY = 3;
    public static final int LIST_COUNTY = 4;

    public static final int EXIST = 5;
    public static final int EXCEPTION = 6;

    public int getCurrent(){
        return mCurrent;
    }

    public void setCurrent(int current){
        mCurrent = current;
    }

}
