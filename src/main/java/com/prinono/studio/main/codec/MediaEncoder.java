/*
 * Each encoder owns one worker thread that runs run. The constructor starts the thread and blocks
 * on sync until run has reset requestStop and requestDrain. Producers feed input through encode
 * and call frameAvailableSoon to add a drain request; the worker handles one request per pass or
 * waits on sync. A stop makes the worker drain, queue end of stream, drain until that flag comes
 * out, then call release, which notifies the listener, frees the codec and tells the muxer this
 * track is done. The muxer is held weakly, and drain returns at once once it is gone.
 */
package com.prinono.studio.main.codec;

import android.media.MediaCodec;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * An encoder of one track of a MediaMuxerWrapper. Its own thread moves the codec's output into
 * the muxer each time frameAvailableSoon says there is some; after stopRecording it ends the
 * stream, drains the rest and releases the codec. Its first output format adds the track and
 * starts the muxer; samples wait until the muxer has started, i.e. until every encoder has added
 * its track. Time paused (pauseRecording to resumeRecording) is left out of the timestamps.
 */
public abstract class MediaEncoder implements Runnable {
    private static final String TAG = "MediaEncoder";
    /**
     * 10 ms, the wait of each dequeue for a codec buffer.
     */
    protected static final int TIMEOUT_USEC = 10000;

    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    protected final Object sync = new Object();
    /**
     * isCapturing, requestStop and paused are read by the worker, the audio thread and callers,
     * often outside sync.
     */
    protected volatile boolean isCapturing;
    protected volatile boolean requestStop;
    protected volatile boolean paused;
    /**
     * Set once the end-of-stream buffer is queued. After that, drain keeps polling instead of
     * giving up after repeated empty tries.
     */
    protected boolean isEOS;
    protected boolean muxerStarted;
    protected int trackIndex;
    protected MediaCodec mediaCodec;
    protected final WeakReference<MediaMuxerWrapper> weakMuxer;
    protected final MediaEncoderListener listener;
    /**
     * Pending drain requests: each frameAvailableSoon adds one and each worker pass takes one, so
     * a burst of calls is not collapsed.
     */
    private int requestDrain;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * In µs of System.nanoTime; -1 until the first pause.
     */
    private long pauseStartUs = -1;
    private long pausedTotalUs;
    /**
     * The time of the last written sample, used as the floor for getPTSUs so timestamps never go
     * backwards.
     */
    private long prevOutputPTSUs;

    public MediaEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        // Checked before addEncoder, because the muxer's encoder count decides when the file may
        // start.
        if (muxer == null) {
            throw new NullPointerException("MediaMuxerWrapper is null");
        }
        this.weakMuxer = new WeakReference<MediaMuxerWrapper>(muxer);
        this.listener = listener;
        muxer.addEncoder(this);
        // Holding sync while starting the thread means the worker's notify cannot come before this
        // wait: the worker blocks on sync until wait releases it. An interrupt ends the wait and
        // the constructor returns regardless.
        synchronized (sync) {
            new Thread(this, getClass().getSimpleName()).start();
            try {
                sync.wait();
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Makes the codec; the listener's onPrepared follows.
     */
    abstract void prepare() throws IOException;

    /**
     * Something was fed to the codec: the thread drains it. False once stopped.
     */
    public boolean frameAvailableSoon() {
        synchronized (sync) {
            // Once a stop is requested, further drain requests are refused and the caller sees
            // false.
            if (!isCapturing || requestStop) {
                return false;
            }
            requestDrain++;
            sync.notifyAll();
        }
        return true;
    }

    @Override
    public void run() {
        synchronized (sync) {
            requestStop = false;
            requestDrain = 0;
            sync.notify();
        }
        while (true) {
            boolean localRequestStop;
            boolean localRequestDrain;
            synchronized (sync) {
                // Flags are copied and one request consumed under the lock; the codec work happens
                // outside it so producers are not blocked.
                localRequestStop = requestStop;
                localRequestDrain = requestDrain > 0;
                if (localRequestDrain) {
                    requestDrain--;
                }
            }
            // On stop, any drain requests still counted are ignored. encode only works while
            // isCapturing, so the end-of-stream buffer is queued only if capturing has not already
            // ended.
            if (localRequestStop) {
                drain();
                signalEndOfInputStream();
                drain();
                release();
                break;
            }
            if (localRequestDrain) {
                drain();
            } else {
                synchronized (sync) {
                    try {
                        // With nothing pending, the worker sleeps until frameAvailableSoon,
                        // startRecording or stopRecording notifies. An interrupt leaves the loop.
                        sync.wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        // However the loop ended, the encoder is left stopped, so frameAvailableSoon and
        // stopRecording become no-ops.
        synchronized (sync) {
            requestStop = true;
            isCapturing = false;
        }
    }

    void startRecording() {
        synchronized (sync) {
            isCapturing = true;
            requestStop = false;
            sync.notifyAll();
        }
    }

    void stopRecording() {
        synchronized (sync) {
            // A repeated call, or one before startRecording, does nothing.
            if (!isCapturing || requestStop) {
                return;
            }
            requestStop = true;
            sync.notifyAll();
        }
    }

    void pauseRecording() {
        synchronized (sync) {
            // A repeated pause keeps the first start time.
            if (!paused) {
                paused = true;
                pauseStartUs = System.nanoTime() / 1000L;
            }
        }
    }

    void resumeRecording() {
        synchronized (sync) {
            if (paused) {
                // Pausing at 5,000,000 µs and resuming at 7,000,000 µs adds 2,000,000, so later
                // timestamps run 2 s behind the clock.
                pausedTotalUs += System.nanoTime() / 1000L - pauseStartUs;
                paused = false;
            }
        }
    }

    protected void release() {
        // The listener goes first; its failure is only logged, so the codec is still released.
        if (listener != null) {
            try {
                listener.onStopped(this);
            } catch (Exception e) {
                Log.e(TAG, "onStopped failed", e);
            }
        }
        isCapturing = false;
        if (mediaCodec != null) {
            try {
                mediaCodec.stop();
                mediaCodec.release();
            } catch (Exception e) {
                Log.e(TAG, "failed releasing the codec", e);
            }
            mediaCodec = null;
        }
        // Only an encoder that added its track, and so called muxer.start, calls stop, which keeps
        // the muxer's count balanced.
        if (muxerStarted) {
            MediaMuxerWrapper muxer = weakMuxer.get();
            if (muxer != null) {
                muxer.stop();
            }
        }
    }

    /**
     * Ends the codec's input stream: an empty end-of-stream buffer (the video encoder signals its
     * surface instead).
     */
    protected void signalEndOfInputStream() {
        encode(null, 0, getPTSUs());
    }

    /**
     * Feeds length bytes of buffer (null: the end of the stream) with timestamp ptsUs.
     */
    protected void encode(ByteBuffer buffer, int length, long ptsUs) {
        // Input is ignored before startRecording, after release, or once the end-of-stream output
        // has cleared isCapturing.
        if (!isCapturing || mediaCodec == null) {
            return;
        }
        // Retries every 10 ms until an input buffer is free, so a busy codec blocks the caller
        // while capturing lasts.
        while (isCapturing) {
            int index = mediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
            if (index >= 0) {
                ByteBuffer input = mediaCodec.getInputBuffer(index);
                input.clear();
                if (buffer != null) {
                    // put copies from buffer's position to its limit, so the caller must set
                    // these; length is the size queued.
                    input.put(buffer);
                }
                // A length of 0 or less marks end of stream, which is what the null buffer from
                // signalEndOfInputStream sends.
                if (length <= 0) {
                    isEOS = true;
                    mediaCodec.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    mediaCodec.queueInputBuffer(index, 0, length, ptsUs, 0);
                }
                break;
            }
        }
    }

    /**
     * Moves what the codec has encoded into the muxer.
     */
    protected void drain() {
        MediaMuxerWrapper muxer = weakMuxer.get();
        if (mediaCodec == null || muxer == null) {
            return;
        }
        // Counts empty polls. Before end of stream, more than five in a row with no sample written
        // (about 60 ms) end this drain so the worker can wait.
        int tries = 0;
        while (isCapturing) {
            int index = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!isEOS && ++tries > 5) {
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Each encoder adds exactly one track, so a second format change is rejected.
                if (muxerStarted) {
                    throw new RuntimeException("the output format changed twice");
                }
                trackIndex = muxer.addTrack(mediaCodec.getOutputFormat());
                muxerStarted = true;
                // The file does not start until every encoder has called start. This worker waits
                // on the muxer in 100 ms steps until start's notifyAll or a stop request.
                if (!muxer.start()) {
                    synchronized (muxer) {
                        while (!muxer.isStarted() && !requestStop) {
                            try {
                                muxer.wait(100);
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                    }
                }
            } else if (index >= 0) {
                ByteBuffer encoded = mediaCodec.getOutputBuffer(index);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // the codec's set-up data went into the track's format already
                    bufferInfo.size = 0;
                }
                // Samples are written only after this track is added. Their time is replaced by
                // getPTSUs, the same pause-adjusted clock the input used.
                if (bufferInfo.size != 0 && encoded != null && muxerStarted) {
                    tries = 0;
                    bufferInfo.presentationTimeUs = getPTSUs();
                    muxer.writeSampleData(trackIndex, encoded, bufferInfo);
                    prevOutputPTSUs = bufferInfo.presentationTimeUs;
                }
                mediaCodec.releaseOutputBuffer(index, false);
                // End-of-stream output clears isCapturing, which ends this drain and the audio
                // thread's loop and turns later encode calls into no-ops.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    isCapturing = false;
                    break;
                }
            }
        }
    }

    /**
     * Now in µs, less the time spent paused, and never before the last sample written.
     */
    protected long getPTSUs() {
        long result = System.nanoTime() / 1000L - pausedTotalUs;
        // If the clock minus paused time gives 1,000 µs but the last sample was written at 1,200
        // µs, 1,200 is returned.
        if (result < prevOutputPTSUs) {
            result = prevOutputPTSUs;
        }
        return result;
    }
}
