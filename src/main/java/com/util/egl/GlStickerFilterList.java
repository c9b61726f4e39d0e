package com.util.egl;

/**
 * Sticker filters. A sticker shows between its own start and end times, so its period usually
 * spans the whole timeline and it gets the timeline time.
 */
public class GlStickerFilterList extends GlFilterList {
}
