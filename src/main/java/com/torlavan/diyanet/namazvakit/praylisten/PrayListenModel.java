/*
 * One recording entry; serializable so whole lists can pass through intents.
 */
package com.torlavan.diyanet.namazvakit.praylisten;

import java.io.Serializable;

public class PrayListenModel implements Serializable {

	public String name;

	public String content;

	public String meaning;

	public String file;
}
