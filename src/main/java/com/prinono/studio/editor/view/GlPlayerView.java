package com.prinono.studio.editor.view;

import com.filter.more.filter.GlFilter;

/**
 * A GL video preview that the adjustment panel hands its filters to: each filter applies from
 * start to end (ms) of the timeline, and refreshFilters redraws the current frame with them.
 */
public interface GlPlayerView {

    void addFilter(long start, long end, GlFilter filter);

    void refreshFilters();
}
