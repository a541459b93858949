/*
 * Serializable set of display strings for one religious day, read by the detail screen from its
 * "model" intent extra.
 */
package com.torlavan.diyanet.namazvakit.religiousdays;

import java.io.Serializable;

public class ReligiousDayModel implements Serializable {

    public String gregorianDate;
    public String islamicDate;
    public String daysOfWeek;
    public String description;
    public String islamicYear;
    public String gregorianYear;
    public String title;
}
