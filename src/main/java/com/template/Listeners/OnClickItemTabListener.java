package com.template.Listeners;

import android.os.Parcelable;

/**
 * Parcelable so that each tab page can carry it in its arguments.
 */
public interface OnClickItemTabListener extends Parcelable {
    void onClickItemTabListener(int tab, int position);
}
