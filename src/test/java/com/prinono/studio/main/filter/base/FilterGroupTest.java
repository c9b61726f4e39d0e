/*
 * Tests how FilterGroup runs a chain of filters: the order of its init, size and draw calls on
 * them, the textures it passes from one to the next, and when replacing and removing take effect.
 * Step is an AbsFilter that logs each call into the shared log, and running adds the steps,
 * initialises the group and sizes it as a renderer would before its first frame.
 */
package com.prinono.studio.main.filter.base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FilterGroupTest {
    /** A texture id that no framebuffer of the group gets. */
    private static final int INPUT = 1 << 20;
    /**
     * Step is an inner class, so every Step writes to this one list and it shows the order of
     * calls across the filters.
     */
    private final List<String> log = new ArrayList<String>();

    /** Writes what the group asks of it into log. */
    private class Step extends AbsFilter {
        final String name;
        /**
         * The texture ids this filter was asked to draw, in order.
         */
        final List<Integer> drawn = new ArrayList<Integer>();

        Step(String name) {
            this.name = name;
        }

        @Override
        public void init() {
            log.add(name + " init");
        }

        @Override
        public void onOutputSizeChanged(int width, int height) {
            log.add(name + " size " + width + "x" + height);
        }

        @Override
        public void onFrameAvailable(int textureId) {
            drawn.add(textureId);
            log.add(name + " draw");
        }

        @Override
        public void destroy() {
            log.add(name + " destroy");
        }
    }

    private final Step a = new Step("a");
    private final Step b = new Step("b");
    private final Step c = new Step("c");

    /**
     * The steps are added before init, so the group inits each, then sizes each to 720 by 1280.
     */
    private FilterGroup running(Step... steps) {
        FilterGroup group = new FilterGroup();
        for (Step step : steps) {
            group.addFilter(step);
        }
        group.init();
        group.setOutputSize(720, 1280);
        return group;
    }

    @Test
    public void eachFilterDrawsWhatTheOneBeforeItDrewAtTheGroupsSize() {
        FilterGroup group = running(a, b, c);
        group.drawFrame(INPUT);
        assertEquals(Arrays.asList("a init", "b init", "c init",
                "a size 720x1280", "b size 720x1280", "c size 720x1280",
                "a draw", "b draw", "c draw"), log);
        // Only the first filter gets the group's input texture; b and c get positive ids, unlike
        // INPUT and unlike each other, of the textures the filter before them drew into.
        assertEquals(Arrays.asList(INPUT), a.drawn);
        int first = b.drawn.get(0);
        int second = c.drawn.get(0);
        assertTrue(first > 0 && second > 0);
        assertNotEquals(INPUT, first);
        assertNotEquals(first, second);
        // The same framebuffers serve the next frame.
        group.drawFrame(INPUT + 1);
        assertEquals(Arrays.asList(INPUT, INPUT + 1), a.drawn);
        assertEquals(Arrays.asList(first, first), b.drawn);
        assertEquals(Arrays.asList(second, second), c.drawn);
    }

    @Test
    public void replacingKeepsThePlaceAndRemovingClosesTheGap() {
        FilterGroup group = running(a, b, c);
        Step d = new Step("d");
        log.clear();
        // Index 1 replaces b with d; index 3 and -1 lie outside the three filters and change
        // nothing, as the next frame's log shows.
        group.replaceFilter(d, 1);
        group.replaceFilter(new Step("e"), 3);
        group.removeFilter(-1);
        // Nothing of it reaches GL before the next frame.
        assertTrue(log.isEmpty());
        group.drawFrame(5);
        // At the next frame the group destroys b and inits and sizes d before drawing a, d and c
        // in order.
        assertEquals(Arrays.asList("b destroy", "d init", "d size 720x1280", "a draw", "d draw", "c draw"), log);

        log.clear();
        // Removing index 0 takes a out, so d moves to the front.
        group.removeFilter(0);
        group.drawFrame(5);
        assertEquals(Arrays.asList("a destroy", "d draw", "c draw"), log);
        // At the front, d now gets the input texture 5 itself.
        assertEquals(5, (int) d.drawn.get(1));
    }

    @Test
    public void aFilterAddedBeforeTheStartIsSetUpOnceAndRunOnDrawWorkComesFirst() {
        FilterGroup group = new FilterGroup();
        group.addFilter(a);
        // The task is queued before the group starts.
        group.runOnDraw(new Runnable() {
            @Override
            public void run() {
                log.add("task");
            }
        });
        group.init();
        group.setOutputSize(720, 1280);
        // b is added after the group has been started and sized.
        group.addFilter(b);
        group.drawFrame(5);
        // The task logs before a's init, so queued work runs ahead of the filters' setup; a is set
        // up once, and b, added later, is initialised and sized once before the first draw.
        assertEquals(Arrays.asList("task", "a init", "a size 720x1280", "b init", "b size 720x1280",
                "a draw", "b draw"), log);
    }
}
