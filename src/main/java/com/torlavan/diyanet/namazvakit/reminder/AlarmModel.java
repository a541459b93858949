/*
 * Holds the data for one reminder notification and is Serializable, so it can travel as an Intent
 * extra. The constructor leaves id unset, so it stays 0 until assigned.
 */
package com.torlavan.diyanet.namazvakit.reminder;

import java.io.Serializable;

public class AlarmModel implements Serializable {
    public int id;
    public long triggerAtMillis;
    public String message;
    public String soundURI;
    public String title;

    public AlarmModel(long triggerAtMillis, String title, String message, String soundURI) {
        this.triggerAtMillis = triggerAtMillis;
        this.title = title;
        this.message = message;
        this.soundURI = soundURI;
    }
}
