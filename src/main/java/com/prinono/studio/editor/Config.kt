/*
 * Holds editor limits as companion state; only the clip count and total duration limits can be
 * read from outside.
 */
package com.prinono.studio.editor

class Config {
    companion object {
        private var mode = 1
        private const val defaultDelayMs = 3000
        private const val maxRetries = 10
        private var maxClipCount = 3
        /**
         * 120,000,000 microseconds is 120 seconds.
         */
        private var maxDurationMicros = 120000000L

        fun getMaxClipCount(): Int = maxClipCount

        fun getMaxDurationMicros(): Long = maxDurationMicros
    }
}
