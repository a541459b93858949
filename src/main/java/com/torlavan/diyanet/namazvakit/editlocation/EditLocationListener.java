package com.torlavan.diyanet.namazvakit.editlocation;

import android.view.View;

/**
 * A general interface for listening the location changings.
 *
 */
public interface EditLocationListener {
	/**
	 * Called when a location row is checked or unchecked, with the row view as the touched view.
	 */
	public void onLocationToggle(View touchedView,boolean pressed);
}
