package com.filter.mp4compose.composer;

/**
 * Writes an export's audio.
 */
interface IAudioComposer {
    void compose();
}
