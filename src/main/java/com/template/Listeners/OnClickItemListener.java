/*
 * A single callback that hands its implementer an item's position as an int.
 */
package com.template.Listeners;

public interface OnClickItemListener {
    void onClickItemListener(int position);
}
