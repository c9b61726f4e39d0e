/*
 * Tests when MediaMuxerWrapper starts and stops: it counts the encoders built against it, starts
 * the file once each of them has added a track, and stops only with the last of their stops. Each
 * test writes to a new temporary .mp4 file.
 */
package com.prinono.studio.main.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MediaMuxerWrapperTest {

    private static MediaMuxerWrapper muxer() throws Exception {
        // createTempFile makes the file in the default temp directory, so the muxer gets a path
        // that exists.
        File output = File.createTempFile("video", ".mp4");
        return new MediaMuxerWrapper(output.getPath());
    }

    @Test
    public void theFileStartsWhenEveryEncoderHasItsTrackAndEndsWithTheLast() throws Exception {
        MediaMuxerWrapper muxer = muxer();
        // Building the encoders against the muxer registers them, which is why it waits here for
        // two tracks.
        new MediaVideoEncoder(muxer, null, false);
        new MediaAudioEncoder(muxer, null);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // A 4-byte sample at offset 0 and time 0, with no flags.
        info.set(0, 4, 0, 0);

        int video = muxer.addTrack(MediaFormat.createVideoFormat("video/avc", 720, 1280));
        // With one of two tracks added, start returns false and the muxer stays unstarted.
        assertFalse(muxer.start());
        assertFalse(muxer.isStarted());
        // A sample before the start is dropped, not an error.
        muxer.writeSampleData(video, ByteBuffer.allocate(4), info);

        muxer.addTrack(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1));
        // The second track completes the set, so start now succeeds.
        assertTrue(muxer.start());
        assertTrue(muxer.isStarted());
        muxer.writeSampleData(video, ByteBuffer.allocate(4), info);
        try {
            // After the start no track can be added; addTrack throws IllegalStateException.
            muxer.addTrack(MediaFormat.createVideoFormat("video/avc", 720, 1280));
            fail("a track after the start");
        } catch (IllegalStateException expected) {
        }

        muxer.stop();
        // The first stop stands for one encoder ending, so the muxer stays started until the
        // second.
        assertTrue(muxer.isStarted());
        muxer.stop();
        assertFalse(muxer.isStarted());
    }

    @Test
    public void aMuxerTakesOneEncoderOfEachKind() throws Exception {
        MediaMuxerWrapper muxer = muxer();
        new MediaVideoEncoder(muxer, null, true);
        try {
            // A second video encoder on the same muxer throws IllegalArgumentException.
            new MediaVideoEncoder(muxer, null, true);
            fail("a second video encoder");
        } catch (IllegalArgumentException expected) {
        }
        // With one encoder, its own track starts the file.
        muxer.addTrack(MediaFormat.createVideoFormat("video/avc", 720, 1280));
        assertTrue(muxer.start());
    }
}
