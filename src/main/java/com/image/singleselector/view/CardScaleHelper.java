package com.image.singleselector.view;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;

/**
 * Keeps the viewer's card list on one card: it snaps a scroll to the nearest card and scrolls to
 * the current card whenever it is attached.
 */
public class CardScaleHelper {

    private int currentItem;
    private PagerSnapHelper snapHelper = new PagerSnapHelper();

    public void attachToRecyclerView(RecyclerView recyclerView) {
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.scrollToPosition(currentItem);
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    public int getCurrentPosition() {
        return currentItem;
    }
}
