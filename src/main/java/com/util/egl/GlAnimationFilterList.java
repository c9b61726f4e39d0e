package com.util.egl;

/**
 * Animation filters. Like stickers, an animation plays between its own start and end times over a
 * period that usually spans the whole timeline.
 */
public class GlAnimationFilterList extends GlFilterList {
}
