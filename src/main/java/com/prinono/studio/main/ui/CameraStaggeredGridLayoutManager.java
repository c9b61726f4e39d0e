package com.prinono.studio.main.ui;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * The staggered grid of the camera's effect, filter and sticker lists. The lists that must not
 * scroll vertically override canScrollVertically().
 */
public class CameraStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public CameraStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
