/*
 * prepare configures an AAC-LC mono encoder. startRecording then launches one AudioThread that
 * reads 16-bit PCM from the microphone one frame at a time. Each frame goes to the base class's
 * encode with a pause-adjusted timestamp, and frameAvailableSoon then has the encoder thread drain
 * it. The read loop runs only while the base flags isCapturing, requestStop and isEOS allow. The
 * end of the stream is queued by the base class's stop path, not by this thread. Frames read while
 * paused are taken from the microphone but dropped.
 */
package com.prinono.studio.main.codec;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the microphone (44.1 kHz mono) and encodes it to AAC while the recording runs; nothing
 * is fed while it is paused.
 */
public class MediaAudioEncoder extends MediaEncoder {
    private static final String TAG = "MediaAudioEncoder";
    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    /**
     * 2048 bytes per read, since each 16-bit mono sample takes 2 bytes.
     */
    private static final int SAMPLES_PER_FRAME = 1024;
    /**
     * The recorder's buffer is 25 × 1024 = 25,600 bytes, or the device minimum if that is larger.
     */
    private static final int FRAMES_PER_BUFFER = 25;

    private Thread audioThread;

    public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        super(muxer, listener);
    }

    @Override
    void prepare() throws IOException {
        // Resets the base state so the track is added afresh when the codec reports its output
        // format.
        trackIndex = -1;
        muxerStarted = isEOS = false;
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    @Override
    void startRecording() {
        super.startRecording();
        // Only one reading thread per encoder; a second call does not start another.
        if (audioThread == null) {
            audioThread = new AudioThread();
            audioThread.start();
        }
    }

    @Override
    protected void release() {
        // Clearing the reference lets a later startRecording start a new thread. The old thread's
        // loop ends once the base class clears isCapturing.
        audioThread = null;
        super.release();
    }

    /**
     * Reads the microphone and feeds the codec until the recording stops.
     */
    private class AudioThread extends Thread {
        AudioThread() {
            super("AudioThread");
        }

        @Override
        public void run() {
            int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            int bufferSize = Math.max(SAMPLES_PER_FRAME * FRAMES_PER_BUFFER, minSize);
            AudioRecord record;
            // If the recorder cannot be created, the thread logs and ends, and the encoder
            // receives no audio.
            try {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            } catch (Exception e) {
                Log.e(TAG, "no microphone", e);
                return;
            }
            try {
                // An uninitialised recorder also returns here, and finally still releases it.
                if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                    return;
                }
                // AudioRecord.read with a ByteBuffer needs a direct buffer; this one holds exactly
                // one frame.
                ByteBuffer buffer = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME * 2);
                record.startRecording();
                while (isCapturing && !requestStop && !isEOS) {
                    buffer.clear();
                    // The read fills from the buffer's start but leaves its position alone. The
                    // position is therefore set to read before flip makes bytes 0..read visible to
                    // encode.
                    int read = record.read(buffer, SAMPLES_PER_FRAME * 2);
                    if (read > 0 && !paused) {
                        buffer.position(read);
                        buffer.flip();
                        // The timestamp is taken after the read, with paused time removed by
                        // getPTSUs.
                        encode(buffer, read, getPTSUs());
                        frameAvailableSoon();
                    }
                }
                record.stop();
            } catch (Exception e) {
                Log.e(TAG, "recording failed", e);
            } finally {
                record.release();
            }
        }
    }
}
