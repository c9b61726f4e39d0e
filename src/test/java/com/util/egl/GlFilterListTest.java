/*
 * Checks how a GlFilterList picks and runs time-bounded filters. fill adds three periods: first
 * (0–3000), second (3000–6000) and overlapping (2000–4000). getActivePeriods returns the periods
 * holding a time, and draw runs their filters on a texture. Each TimedFilter records the time it
 * was given before each drawFrame. This shows whether a list passes the absolute draw time or the
 * time since the period's start.
 */
package com.util.egl;

import com.filter.more.filter.GlFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GlFilterListTest {

    /** Records the times it is drawn at. */
    static class TimedFilter extends GlFilter {
        /**
         * One entry per drawFrame call, in call order.
         */
        final List<Long> times = new ArrayList<>();
        /**
         * The value from the latest setTime call, which drawFrame records.
         */
        long time;

        @Override
        public void setTime(long time) {
            this.time = time;
        }

        @Override
        public int drawFrame(int textureId, com.filter.more.EFramebufferObject fbo, Map<String, Integer> extraParams) {
            // Records the time before delegating, so the entry exists even if the base draw does
            // nothing visible.
            times.add(time);
            return super.drawFrame(textureId, fbo, extraParams);
        }
    }

    /**
     * JUnit makes a new test instance per method, so each test starts with empty recordings.
     */
    private final TimedFilter first = new TimedFilter();
    private final TimedFilter second = new TimedFilter();
    private final TimedFilter overlapping = new TimedFilter();

    private <T extends GlFilterList> T fill(T list) {
        list.addPeriod(new GlFilterPeriod(0, 3000, first));
        list.addPeriod(new GlFilterPeriod(3000, 6000, second));
        list.addPeriod(new GlFilterPeriod(2000, 4000, overlapping));
        // Called after the periods are added, on every list kind fill builds.
        list.setSize(720, 1280);
        return list;
    }

    private static List<GlFilter> filtersAt(GlFilterList list, long timeMs) {
        List<GlFilter> filters = new ArrayList<>();
        for (GlFilterPeriod period : list.getActivePeriods(timeMs)) {
            filters.add(period.getFilter());
        }
        return filters;
    }

    @Test
    public void thePeriodsHoldingATimeApplyInTheOrderTheyWereAdded() {
        GlFilterList list = fill(new GlFilterList());
        assertEquals(Arrays.<GlFilter>asList(first), filtersAt(list, 0));
        assertEquals(Arrays.<GlFilter>asList(first, overlapping), filtersAt(list, 2999));
        // A period ends just before its end time, so back-to-back periods never overlap.
        assertEquals(Arrays.<GlFilter>asList(second, overlapping), filtersAt(list, 3000));
        // 6000 is the end of the last period and is excluded, so nothing applies.
        assertTrue(filtersAt(list, 6000).isEmpty());
        list.clearPeriods();
        assertTrue(filtersAt(list, 0).isEmpty());
    }

    @Test
    public void drawingRunsOnlyTheActiveFiltersAndPassesThroughWhenNoneApplies() {
        GlFilterList list = fill(new GlFilterList());
        // No period holds 6500, so draw hands back the input texture id unchanged.
        assertEquals(7, list.draw(7, null, 6500, null));
        // At 3500, second and overlapping draw, and the result is a different texture id.
        assertNotEquals(7, list.draw(7, null, 3500, null));
        // first ends at 3000, so it is never run.
        assertEquals(0, first.times.size());
        // The base list passes the absolute draw time.
        assertEquals(Arrays.asList(3500L), second.times);
        assertEquals(Arrays.asList(3500L), overlapping.times);
    }

    @Test
    public void effectsAndTransitionsStartOverInEachPeriod() {
        fill(new GlFxFilterList()).draw(7, null, 3500, null);
        // Effects get time relative to their period's start: 3500 − 3000 = 500.
        assertEquals(Arrays.asList(500L), second.times);
        // Here the offset is 3500 − 2000 = 1500.
        assertEquals(Arrays.asList(1500L), overlapping.times);
        fill(new GlTransitionFilterList()).draw(7, null, 1000, null);
        // first starts at 0, so its relative time equals the draw time.
        assertEquals(Arrays.asList(1000L), first.times);
        fill(new GlStickerFilterList()).draw(7, null, 2500, null);
        // The same first object is shared by all three lists in this test, so its recordings
        // accumulate: 1000 from the transition list, then 2500 from the sticker list.
        assertEquals(Arrays.asList(1000L, 2500L), first.times);
    }
}
