package com.util.egl;

/**
 * Filters of picture clips (ImageTypeVideoFilter), each during the clip's stretch of the
 * timeline.
 */
public class GlImageFilterList extends GlFilterList {
}
