/*
 * A callback that reports the position of a clicked list item.
 */
package com.torlavan.diyanet.namazvakit.view.recyclerview;

public interface OnItemClickListener {
    void onItemClick(int position);
}
