package com.util.egl;

import com.filter.more.filter.GlFilter;

/**
 * A filter with the stretch of the timeline, in milliseconds, during which it applies.
 */
public class GlFilterPeriod {
    public final long startTimeMs;
    public final long endTimeMs;
    public final GlFilter filter;

    public GlFilterPeriod(long startTimeMs, long endTimeMs, GlFilter filter) {
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
        this.filter = filter;
    }

    public GlFilter getFilter() {
        return filter;
    }

    /**
     * True from startTimeMs up to, not including, endTimeMs, so back-to-back periods never both
     * apply.
     */
    public boolean contains(long timeMs) {
        return timeMs >= startTimeMs && timeMs < endTimeMs;
    }
}
