package com.prinono.studio.editor.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The layout manager of the sticker timeline strip.
 */
public class ProgressLinearLayoutManager extends LinearLayoutManager {

    public ProgressLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
