package com.util.egl;

/**
 * Effect filters: each effect plays from its own beginning, so its filters get the time since
 * their period began.
 */
public class GlFxFilterList extends GlFilterList {

    @Override
    protected long getFilterTime(GlFilterPeriod period, long timeMs) {
        return timeMs - period.startTimeMs;
    }
}
