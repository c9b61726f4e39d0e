package com.prinono.studio.editor.fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The layout manager of the music panel's timeline strip.
 */
public class AudioManagerLinearLayoutManager extends LinearLayoutManager {

    public AudioManagerLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
