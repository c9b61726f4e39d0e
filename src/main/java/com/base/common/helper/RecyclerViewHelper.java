/*
 * Forwards a position to RecyclerView.scrollToPosition, which jumps there without smooth
 * scrolling.
 */
package com.base.common.helper;

import android.support.v7.widget.RecyclerView;

public class RecyclerViewHelper {

    public static void scrollToPosition(RecyclerView recyclerView, int position) {
        recyclerView.scrollToPosition(position);
    }
}
