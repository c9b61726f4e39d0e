/*
 * Two-value playback state: playing or paused.
 */
package com.prinono.studio.editor.auidopicker;

public enum PlaybackStatus {
    PLAYING,
    PAUSED
}
