package com.util.egl;

/**
 * Transitions between clips: each runs over its period from the period's beginning, so its
 * filters get the time since the period began, and the clips (setVideoBeans) tell them where the
 * cuts lie.
 */
public class GlTransitionFilterList extends GlFilterList {

    @Override
    protected long getFilterTime(GlFilterPeriod period, long timeMs) {
        return timeMs - period.startTimeMs;
    }
}
