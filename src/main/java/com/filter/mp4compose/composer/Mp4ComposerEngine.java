/*
 * Turns a list of clips into one saved MP4. A worker thread drives the video composer clip by clip
 * into an intermediate muxed file, while the calling thread extracts, trims, joins, volume-adjusts
 * and mixes audio with FFmpeg. compose stores every setting in fields, opens the first clip,
 * creates the muxer and calls runPipelines, which waits on a latch for the video thread and
 * rethrows its failure. Once the muxer is stopped, finalizeOutput merges that video with the audio
 * named by AudioComposerFFmpeg.pendingInput into a timestamped file under DCIM, registers it with
 * the media store and calls onComplete, and deleteTempFiles removes the intermediates. release
 * sets the volatile canceled flag that the video loop polls.
 */
package com.filter.mp4compose.composer;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.bean.AudioInfoBean;
import com.bean.VideoBean;
import com.blankj.utilcode.util.FileUtils;
import com.example.ffmpeg2.FFmpegUtils;
import com.filter.more.bean.StickerRenderBean;
import com.filter.more.filter.GlAdjustmentFilterList;
import com.filter.more.filter.GlFilter;
import com.filter.mp4compose.FillMode;
import com.filter.mp4compose.FillModeCustomItem;
import com.filter.mp4compose.utils.ConfigUtils;
import com.filter.mp4compose.utils.FFmpegCommandUtils;
import com.umeng.analytics.MobclickAgent;
import com.util.egl.GlFilterList;
import com.util.egl.Resolution;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Engine of mp4 video composing.
 */
public class Mp4ComposerEngine {
    private static final String TAG = "Mp4ComposerEngine";

    /**
     * Reads the first clip only; created in compose and released in compose's finally block.
     */
    private MediaExtractor videoExtractor;
    private MediaExtractor audioExtractor;
    /**
     * Writes the intermediate MP4 at outputPath; it has to be stopped before finalizeOutput reads
     * that file, because MediaMuxer finishes the container on stop.
     */
    private MediaMuxer muxer;
    private Vector<VideoBean> videoBeans;
    private List<AudioInfoBean> audioInfos;
    private ProgressCallback progressCallback;
    /**
     * Export length in microseconds, or -1 when there is no valid trim range and the metadata
     * duration cannot be parsed.
     */
    private long durationUs;
    private VideoComposer videoComposer;
    private IAudioComposer audioComposer;
    /**
     * Gain passed to adjustVolume for the joined clip audio in composeAudio; starts at 1 and is
     * replaced by compose's volume argument.
     */
    private float volume = 1f;
    /**
     * Path of the intermediate muxed video; finalizeOutput merges or copies it to the final
     * location, and both finalizeOutput and deleteTempFiles delete it.
     */
    private String outputPath = "";
    private String tempDirectory;
    private int startOffset = 0;
    private Bitmap watermarkBitmap;
    private int bitRate = 0;

    private int sampleRate = 0;
    private int channelCount = 0;
    /**
     * Set per clip while prepareAudioTracks scans, then set to whether any clip yielded audio;
     * composeAudio reads it to decide whether to join and volume-adjust clip audio.
     */
    private boolean hasAudioTrack = false;
    private GlFilterList filterListA;
    private GlFilterList filterListB;
    private GlFilterList filterListC;
    /**
     * Written by release from any thread and read by the worker loop and after the latch, hence
     * volatile.
     */
    private volatile boolean canceled;
    private Resolution resolution;
    public GlAdjustmentFilterList adjustmentFilters;
    private FillMode fillMode;
    private FillModeCustomItem fillModeCustomItem;
    private boolean keepAspectRatio;
    private boolean mirrorOutput;
    private float scaleX;
    private float scaleY;
    private int cropX;
    private int cropY;
    private int cropSize;
    private int rotation;
    private boolean hasBgm;
    /**
     * Runs the video pipeline task started by runPipelines; shutdownNow is called on it when that
     * task fails.
     */
    ExecutorService executor = Executors.newCachedThreadPool();
    private int frameCountA = 0;
    private int frameCountB = 0;
    /**
     * Static path of the last file finalizeOutput produced, shared by every engine instance and
     * overwritten on each export.
     */
    public static String outputFilePath = "";
    private Context context;
    /**
     * Recreated in every compose call with the current context and clip list; it holds the FFmpeg
     * audio steps.
     */
    private AudioComposerFFmpeg ffmpegAudioComposer;
    /**
     * Set by the worker thread on failure and read by the calling thread after latch.await.
     */
    public volatile boolean videoFailed;
    private GlFilterList filterListW;
    private GlFilterList filterListX;
    private GlFilterList filterListY;
    private GlFilterList filterListZ;
    /**
     * The worker's exception, wrapped into the IllegalStateException that runPipelines throws.
     */
    public Exception videoException;

    /**
     * Needs to be called before compose: the context feeds AudioComposerFFmpeg, error reporting
     * and the content resolver.
     */
    void setContext(Context context) {
        this.context = context;
    }

    /**
     * onProgress(-1) marks an unknown duration; finalizeOutput calls onComplete on each of its
     * exit paths, including failed merges.
     */
    interface ProgressCallback {
        void onProgress(double progress);

        void onComplete();
    }

    void setProgressCallback(ProgressCallback callback) {
        progressCallback = callback;
    }

    /**
     * Needs a non-empty clip list, because clip 0 is opened directly. start and end are in
     * microseconds, since their difference becomes durationUs. Only some arguments are kept:
     * scaleX1 and scaleY1, not scaleX and scaleY, become the scale fields, and bitRate goes to the
     * video composer, not to the bitRate field. Blocks until video and audio are both done, then
     * finalizes the output.
     */
    void compose(MediaCodec videoEncoder, Surface decoder, String outputFile, Vector<VideoBean>
            videoBeans, Resolution outputResolution, String tempDirectory, Bitmap watermarkBitmap,
                 GlFilter filter,
                 GlFilterList filterListW,
                 GlFilterList filterListX,
                 GlFilterList filterListY,
                 GlFilterList filterListZ,
                 GlFilterList filterListA,
                 GlFilterList filterListB,
                 GlFilterList filterListC,
                 GlAdjustmentFilterList adjustmentFilters,
                 List<AudioInfoBean> audioInfos, final int startOffset, final int endOffset, final boolean keeFrame, FillMode fillMode,
                 FillModeCustomItem fillModeCustomItem, int bitRate, boolean keepAspectRatio, boolean
                             mirrorOutput, long start,
                 long end, float scaleX, float scaleY, float scalePivotX, float scalePivotY, int rotation,
                 String cacheDir, float scaleX1, float scaleY1, List<StickerRenderBean> stickerRenderBeans, int cropX, int cropY, int cropSize, float volume) throws
            IOException {
        try {
            this.tempDirectory = tempDirectory;
            this.watermarkBitmap = watermarkBitmap;
            VideoBean.cacheDir = cacheDir;
            this.rotation = rotation;
            this.volume = volume;
            this.videoBeans = videoBeans;
            this.audioInfos = audioInfos;
            videoExtractor = new MediaExtractor();
            // Only the first clip's extractor is built here; VideoComposer receives the whole list
            // for the remaining clips.
            videoExtractor.setDataSource(videoBeans.get(0).getSourcePath());
            File f = new File(outputFile);
            // Removes a leftover file at the intermediate path before the muxer opens it.
            if(f.exists())
                f.delete();
            muxer = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            this.outputPath = outputFile;
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoBeans.get(0).getSourcePath());

            // A valid trim range wins; otherwise the metadata value in milliseconds is scaled,
            // e.g. "12500" becomes 12,500,000 µs. A missing or non-numeric value makes parseLong
            // throw NumberFormatException, which yields -1.
            if (start >= 0 && end > start) {
                durationUs = end - start;
            } else {
                try {
                    durationUs = 1000 * Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } catch (NumberFormatException e) {
                    durationUs = -1;
                }
            }
            mediaMetadataRetriever.release();
            MuxRender muxRender = new MuxRender(muxer);

            // Picks track 0 when it is video, otherwise track 1, so the video track has to be one
            // of the first two.
            boolean isVideoComposer =
                    videoExtractor.getTrackFormat(0).getString(MediaFormat.KEY_MIME).startsWith("video/");
            int videoTrackIndex = isVideoComposer ? 0 : 1;

            this.filter = filter;
            this.filterListW = filterListW;
            this.filterListX = filterListX;
            this.filterListY = filterListY;
            this.filterListY = filterListY;
            this.filterListZ = filterListZ;

            this.filterListA = filterListA;
            this.filterListB = filterListB;
            this.filterListC = filterListC;
            this.adjustmentFilters = adjustmentFilters;
            this.adjustmentFilters = adjustmentFilters;
            this.resolution = outputResolution;
            this.adjustmentFilters = adjustmentFilters;
            this.fillMode = fillMode;
            this.fillModeCustomItem = fillModeCustomItem;
            this.keepAspectRatio = keepAspectRatio;
            this.mirrorOutput = mirrorOutput;
            this.fillModeCustomItem = fillModeCustomItem;
            this.scaleX = scaleX1;
            this.scaleY = scaleY1;
            this.cropX = cropX;
            this.cropY = cropY;
            this.cropSize = cropSize;

            videoComposer = new VideoComposer(videoEncoder, decoder, videoExtractor, videoTrackIndex,
                    muxRender, videoBeans, bitRate);
            // Uses the same check as the duration step, so the trim range and durationUs always
            // agree.
            if (start >= 0 && end > start) {
                videoComposer.setTrimRange(start, end);
            }

            // Needs the context from setContext; the clip list tells it which sources to extract
            // audio from.
            ffmpegAudioComposer = new AudioComposerFFmpeg(context);
            ffmpegAudioComposer.setVideoList(videoBeans);

            // Returns only after the video thread finishes; throws when video failed, was canceled
            // or the wait was interrupted.
            runPipelines();
        } catch (Exception e) {
            // Intermediates are removed before rethrowing; the finally block still runs, but
            // finalizeOutput is skipped.
            deleteTempFiles();
            throw e;
        } finally {
            Log.d(TAG, "compose: finally");
            // Two separate try blocks keep a failure while releasing the composer or extractors
            // from skipping muxer.stop. videoComposer is normally already null here, because the
            // worker nulls it after success.
            try {
                if(videoComposer != null) {
                    videoComposer.release();
                }
                if(audioComposer != null) {
                    audioComposer.compose();
                    audioComposer = null;
                }
                if (videoExtractor != null) {
                    videoExtractor.release();
                    videoExtractor = null;
                }
                if (audioExtractor != null) {
                    audioExtractor.release();
                    audioExtractor = null;
                }
            } catch (RuntimeException e) {
            }
            try {
                // MediaMuxer.stop throws when the muxer never started, for example after an early
                // failure; that is swallowed so cleanup can finish.
                if (muxer != null) {
                    muxer.stop();
                    muxer.release();
                    muxer = null;
                }
            } catch (RuntimeException e) {
            }
        }
        // This runs after every compose that did not throw. finalizeOutput decides from which
        // files exist, and deleteTempFiles removes the intermediates afterwards.
        Log.d(TAG, "compose: combine");
        finalizeOutput();
        deleteTempFiles();
    }

    /**
     * 合成音视频
     */
    private void finalizeOutput() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int milliSecond = calendar.get(Calendar.MILLISECOND);
        String videoName = "" + year + month + day + hour + minute + second;
        // The final name is the fixed prefix plus the current time formatted as yyyyMMdd_HHmmss,
        // so two exports in the same second get the same path.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

        // A config flag chooses between DCIM/Camera and the app's own DCIM subfolder.
        if (ConfigUtils.isSaveToCamera()) {
            outputFilePath = Environment.getExternalStoragePublicDirectory(Environment
                    .DIRECTORY_DCIM) + File.separator + "Camera" +
                    File.separator + "Cool_VID_" + sDateFormat.format(System.currentTimeMillis()) +
                    ".mp4";
        } else {
            outputFilePath = Environment.getExternalStoragePublicDirectory(Environment
                    .DIRECTORY_DCIM) + File.separator + "CoolVideoEditor" +
                    File.separator + "Cool_VID_" + sDateFormat.format(System.currentTimeMillis()) +
                    ".mp4";
        }

        try {
            File originVideo = new File(outputPath);
            File originAudio = new File(AudioComposerFFmpeg.pendingInput);
            // Merging happens only when both the muxed video and the pending audio exist. With
            // video only, the video file is copied there. With neither, the error is
            // reported and the method finishes early.
            if (originVideo.exists() && originAudio.exists()) {
                FFmpegUtils.getInstance(context).execute(FFmpegCommandUtils.mergeVideoAudio(outputPath, AudioComposerFFmpeg.pendingInput,
                        outputFilePath));
            } else if (originVideo.exists() && !originAudio.exists()) {
                FileUtils.copy(outputPath, outputFilePath);
            } else {
                MobclickAgent.reportError(context, "no_file_exists");
                progressCallback.onComplete();
                return;
            }
        } catch (Exception e) {
            progressCallback.onComplete();
            return;
        } catch (Error error) {
            progressCallback.onComplete();
            return;
        }

        // Errors while updating the media store are swallowed so that onComplete below still runs.
        try {
            //update media database
            File file = new File(outputFilePath);
            if (file.exists()) {
                long size = file.length();
                String externalStorageState = Environment.getExternalStorageState();
                ContentValues contentValues = new ContentValues();
                long current = System.currentTimeMillis();
                String absolutePath = file.getAbsolutePath();
                String displayName = file.getName();

                contentValues.put(MediaStore.Video.Media.DATA, absolutePath);
                contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);
                contentValues.put(MediaStore.Video.Media.SIZE, size);
                // DATE_ADDED is stored in seconds, so the millisecond clock is divided by 1000.
                contentValues.put(MediaStore.Video.Media.DATE_ADDED, current / 1000);
                contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                // The static VideoBean.lastTimestamp is written as the duration column.
                contentValues.put(MediaStore.Video.Media.DURATION, VideoBean.lastTimestamp);
                // The insert, the removal of rows pointing at the intermediate file and that
                // file's deletion happen only when external storage is mounted; the scan below
                // runs either way.
                if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
                    context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                    // Removes any media-store rows for the intermediate path, then the file
                    // itself, so only the final export stays visible.
                    for (int i = 0; i < videoBeans.size(); i++) {
                        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Video.Media.DATA + "=?", new String[]{outputPath});
                    }
                    File file1 = new File(outputPath);
                    if (file1.exists()) {
                        file1.delete();
                    }
                }
                // The scanner object connects itself and disconnects after its scan, so no
                // reference is kept.
                new MediaScanner(context, outputFilePath);
            }
        } catch (Exception e) {
        }

        // Reached after a successful merge or copy whether or not the media update worked.
        progressCallback.onComplete();
    }

    /**
     * 合成音频
     */
    private boolean prepareAudioTracks(Vector<VideoBean> videoBeans, Context context) {
        // For each clip, extracts its audio track to AAC, trims it by the clip's getVideoPts and
        // getAudioPts values, and records the trimmed path on the bean for concatAudio. Returns
        // false when the bitRate field is 0 or an Error is caught; wraps exceptions in
        // IllegalStateException.
        try {
            boolean anyAudioTrack = false;
            for (int i = 0; i < videoBeans.size(); i++) {
                VideoBean videoBean = videoBeans.get(i);
                if (videoBean.hasAudio()) {
                    // All scratch paths sit in DCIM/<app folder>/tempAudio and are named by
                    // System.currentTimeMillis plus a suffix; deleteTempFiles later tries to
                    // remove the folder.
                    String tempAudioDir = Environment.getExternalStoragePublicDirectory(Environment
                            .DIRECTORY_DCIM) + File.separator + "CoolVideoEditor" +
                            File.separator + "tempAudio";
                    String dstPath = Environment.getExternalStoragePublicDirectory(Environment
                            .DIRECTORY_DCIM) + File.separator + "CoolVideoEditor" +
                            File.separator + "tempAudio" + File.separator + System
                            .currentTimeMillis() + ".pcm";
                    String dstMp3FromMp4Path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "CoolVideoEditor" +
                            File.separator + "tempAudio" + File.separator + System
                            .currentTimeMillis() + "mp3FromMp4.mp3";
                    String dstAACFromMp4Path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "CoolVideoEditor" +
                            File.separator + "tempAudio" + File.separator + System
                            .currentTimeMillis() + "AACFromMp4.aac";
                    String dstTrimMp3FromMp4Path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "CoolVideoEditor" +
                            File.separator + "tempAudio" + File.separator + System
                            .currentTimeMillis() + "Trim.mp3";
                    String dstTrimAACFromMp4Path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "CoolVideoEditor" +
                            File.separator + "tempAudio" + File.separator + System
                            .currentTimeMillis() + "Trim.aac";

                    File tempAudioFile = new File(tempAudioDir);
                    // mkdirs has no effect when the folder already exists, so this runs safely on
                    // every clip.
                    tempAudioFile.mkdirs();

                    Log.d(TAG, "Mp3Converter: bitRate = " + bitRate);
                    Log.d(TAG, "Mp3Converter: sampleRate = " + sampleRate);
                    Log.d(TAG, "Mp3Converter: channelCount = " + channelCount);

                    String sourcePath = videoBean.getSourcePath();
                    int startSubscript = sourcePath.indexOf(".") + 1;
                    int endSubscript = sourcePath.length();
                    String substring = sourcePath.substring(startSubscript, endSubscript);

                    {
                        Log.d(TAG, "synAudio: audioComposerFFmpeg.extractAACFromMp4ViaCopy");
                        // A separate extractor per clip checks for an audio track before FFmpeg is
                        // asked to convert anything.
                        MediaExtractor mediaExtractor = new MediaExtractor();
                        try {
                            mediaExtractor.setDataSource(videoBean.getSourcePath());
                        } catch (IOException e) {
                        }
                        hasAudioTrack = false;
                        int n = mediaExtractor.getTrackCount();
                        for (int t = 0; t < n; ++t) {
                            android.media.MediaFormat format = mediaExtractor.getTrackFormat(t);
                            String mime = format.getString(android.media.MediaFormat.KEY_MIME);
                            if (mime != null && mime.startsWith("audio/")) {
                                // hasAudioTrack is a field and is reset before this scan, so it
                                // reflects only this clip. A clip whose hasAudio() is false sets it
                                // back to false.
                                hasAudioTrack = true;
                                break;
                            }
                        }
                        mediaExtractor.release();
                        if (hasAudioTrack) {
                            anyAudioTrack = true;
                            // Convert to AAC, trim into a second file, then delete the untrimmed
                            // AAC so only the trimmed file remains per clip.
                            ffmpegAudioComposer.convertAudio(videoBean.getSourcePath(), dstAACFromMp4Path);
                            ffmpegAudioComposer.trimAudio(dstAACFromMp4Path, dstTrimAACFromMp4Path,
                                    videoBean.getVideoPts(), videoBean.getAudioPts());
                            new File(dstAACFromMp4Path).delete();
                            // The trimmed audio path is stored through setVideoCodec;
                            // deleteTempFiles reads it back with getVideoCodec to delete it.
                            videoBean.setVideoCodec(dstTrimAACFromMp4Path);
                            File tempPcmFile = new File(dstPath);
                            if (tempPcmFile.exists())
                                tempPcmFile.delete();
                        } else {
                            MobclickAgent.reportError(context, "no_audiotrack");
                        }
                    }
                } else {
                    hasAudioTrack = false;
                    MobclickAgent.reportError(context, "emptyaudio");
                    Log.d("ghost", "synAudio: emptyaudio");
                }
            }
            // Replaces the per-clip value with the result over all clips, so composeAudio joins
            // audio when at least one clip had a track.
            hasAudioTrack = anyAudioTrack;

            // With bitRate 0, its starting value, the method returns false after the clip loop;
            // otherwise it builds an AAC format from bitRate in kbit/s, e.g. 128 gives 128000.
            if (bitRate == 0) {
                return false;
            } else {
                android.media.MediaFormat mediaFormat = android.media.MediaFormat
                        .createAudioFormat(android.media.MediaFormat.MIMETYPE_AUDIO_AAC,
                                sampleRate, channelCount);
                mediaFormat.setInteger(android.media.MediaFormat.KEY_BIT_RATE, bitRate * 1000);
                mediaFormat.setInteger(android.media.MediaFormat.KEY_AAC_PROFILE,
                        android.media.MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                mediaFormat.setInteger(android.media.MediaFormat.KEY_MAX_INPUT_SIZE, 100 * 1024);
            }
        } catch (Exception e) {
            // The later audio steps are skipped, so no audio an earlier export left is merged.
            AudioComposerFFmpeg.pendingInput = "";
            // composeAudio does not catch this; runPipelines catches it, reports it and still
            // waits for the video thread.
            throw new IllegalStateException(e);
        } catch (Error error) {
            // Errors are not rethrown; the caller sees false and the audio steps that follow still
            // run.
            return false;
        }
        return true;
    }

    /**
     * Starts the video work on the executor, does the audio work on the calling thread in
     * parallel, then joins both through a single-count latch.
     */
    private void runPipelines() {
        // A duration of zero or less cannot drive a percentage, so -1 is sent once as an
        // unknown-progress signal.
        if (durationUs <= 0 && progressCallback != null) {
            progressCallback.onProgress(-1);
        }
        final CountDownLatch latch = new CountDownLatch(1);
        executor.execute(new Runnable() {
            @Override
            public void run() {                                                                         //this part is en/de code
                try {
                    // The filters and the output layout are set up once; the loop below reuses the
                    // same composer for every clip.
                    videoComposer.setUp(filter, filterListW, filterListX, filterListY, filterListZ, filterListA,
                            filterListB, filterListC, adjustmentFilters, resolution, fillMode, fillModeCustomItem,
                            keepAspectRatio, mirrorOutput, scaleX, scaleY, cropX, cropY, cropSize, tempDirectory, watermarkBitmap);

                    for (int i = 0; i < videoBeans.size(); i++) {
                        // These flags are reset before each clip so that the loop condition starts
                        // false and stepPipeline starts a new input.
                        videoComposer.released = false;
                        videoComposer.outputFinished = false;
                        videoComposer.inputFinished = false;

                        while (!canceled && !videoComposer.isOutputFinished()) {
                            // stepPipeline returns false when no buffer moved; the 10 ms sleep
                            // keeps the loop from spinning until the codec is ready again.
                            boolean stepped = videoComposer.stepPipeline(i);
                            if (!stepped) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                }
                            }
                        }
                        try {
                            // Each clip's decoder is stopped and released before the next clip;
                            // errors here are ignored so later clips still run.
                            videoComposer.decoder.stop();
                            videoComposer.decoder.release();
                        } catch (Exception e) {
                        }
                    }

                    // Releasing and nulling here means compose's finally and release() both skip
                    // the composer after a normal finish.
                    if (videoComposer != null) {
                        videoComposer.release();
                        videoComposer = null;
                    }
                } catch (final Exception e) {
                    Log.d(TAG, "run: e132456 = " + e.toString());
                    // Both values are recorded before the latch is counted down, so the calling
                    // thread sees them after await.
                    videoFailed = true;
                    videoException = e;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (e instanceof android.media.MediaCodec.CodecException) {
                            MobclickAgent.reportError(context, "e.getMessage: " + e.getMessage() +
                                    " isRecoverable: " + ((android.media.MediaCodec.CodecException) e).isRecoverable() + "isTransient: " + ((android.media.MediaCodec.CodecException) e).isTransient());
                            MobclickAgent.reportError(context, e);
                        }
                    }
                    MobclickAgent.reportError(context, e);
                    // Stops the executor so no further tasks run after a failed video pass.
                    executor.shutdownNow();
                }finally {
                    // Counting down in finally frees the calling thread on success and on failure
                    // alike.
                    latch.countDown();
                }
            }
        });
        try {
            Log.d(TAG, "run: consume 12= ");
            long begin = System.currentTimeMillis();
            // Audio preparation runs here while the video thread encodes; its exceptions are
            // reported but do not stop the export.
            boolean hasAudio = composeAudio(context);
            long sub = (System.currentTimeMillis() - begin);
            Log.d(TAG, "run: consume 23= " + sub);
        } catch (Exception e) {
            MobclickAgent.reportError(context, e);
        }
        try {
            Log.d(TAG, "runPipelines2: isVideoException = " + videoFailed);
            // Blocks until the worker's finally has counted down.
            latch.await();
            Log.d(TAG, "runPipelines2: isVideoException2 = " + videoFailed);
            Log.d(TAG, "runPipelines2: finish");
            // A video failure is rethrown here on the calling thread. The catch in compose cleans
            // up and passes it on to Mp4Composer, which retries once and then tells its listener.
            if (videoFailed || canceled) {
                Log.d(TAG, "runPipelines2: canceled = " + canceled);
                // On a plain cancel with no video error, videoException is null and the wrapper
                // carries no cause.
                throw new IllegalStateException(videoException);
            }
        } catch (InterruptedException e) {
            // Mp4Composer.cancel interrupts this thread before release sets canceled: the partial
            // video is not saved.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Connects on construction, scans the file once connected, and disconnects when the scan
     * completes.
     */
    public static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private Context context;
        private String filePath;
        private MediaScannerConnection conn;

        public MediaScanner(Context context, String filePath) {
            super();
            this.context = context;
            this.filePath = filePath;
            // The scan is started from onMediaScannerConnected, because scanFile needs an open
            // connection.
            conn = new MediaScannerConnection(this.context, this);
            conn.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            conn.scanFile(filePath, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            conn.disconnect();
        }
    }

    /**
     * Add video file to gallery
     */
    public static void addVideoToMediaStore(Context context, String video) {
        // Does nothing for an empty path or a null context; all exceptions are swallowed.
        try {
            if (TextUtils.isEmpty(video) || context == null) {
                return;
            }

            ContentValues content = new ContentValues(2);
            String ex = getFileExtension(video);
            // The MIME type comes from the extension: "clip.webm" gives video/webm, and "clip"
            // gives video/mp4.
            String mimeType = "video/" + (TextUtils.isEmpty(ex) ? "mp4" : ex);
            content.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
            content.put(MediaStore.Video.Media.DATA, video);
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);

            new MediaScanner(context, video);
        } catch (Exception e) {
        }
    }

    /**
     * Takes the text after the last dot: "a.b.mp4" gives "mp4", "movie." gives "", and null gives
     * "".
     */
    public static String getFileExtension(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            int dot = fileName.lastIndexOf('.');
            if (dot > -1 && dot < fileName.length() - 1) {
                return fileName.substring(dot + 1);
            }
        }
        return "";
    }


    /**
     * Main filter passed to videoComposer.setUp; set in compose.
     */
    private GlFilter filter;

    /**
     * Extracts, adjusts and mixes the audio of the clips and the background music.
     */
    private boolean composeAudio(Context context) {
        // Runs on the calling thread while video encodes, and sets
        // AudioComposerFFmpeg.pendingInput for finalizeOutput to merge.
        boolean audioPrepared = prepareAudioTracks(videoBeans, context);

        if (this.hasAudioTrack) {
            // The per-clip trimmed files are joined, then scaled by the volume field into
            // volumeOriginPath.
            ffmpegAudioComposer.concatAudio();
            ffmpegAudioComposer.adjustVolume(AudioComposerFFmpeg.mergedAudioPath, volume, AudioComposerFFmpeg.volumeOriginPath);
        }

        for (int i = 0; i < audioInfos.size(); i++) {
            AudioInfoBean audioBean = audioInfos.get(i);
            // The end argument is getSampleRate minus getBitrate plus getPosition, e.g. position
            // 2000, 10000 and 3000 give 9000.
            ffmpegAudioComposer.cutAudio(audioBean.getTitle(), audioBean.getMimeType(), audioBean.getPosition(),
                    audioBean.getSampleRate() - audioBean.getBitrate() + audioBean.getPosition());
        }
        // hasBgm is only ever set to true here, so any non-empty music list chooses the mix
        // branch.
        if (audioInfos.size() > 0) {
            hasBgm = true;
        }
        if (hasBgm) {
            // The music is mixed onto the volume-adjusted clip audio, and the mix becomes the
            // merge input.
            ffmpegAudioComposer.mixAudioList(AudioComposerFFmpeg.volumeOriginPath, audioInfos);
            AudioComposerFFmpeg.pendingInput = AudioComposerFFmpeg.mergedRemixPath;
        } else {
            AudioComposerFFmpeg.pendingInput = AudioComposerFFmpeg.volumeOriginPath;
        }

        // The return value comes from prepareAudioTracks; no audio step in this method changes it.
        return audioPrepared;
    }

    /**
     * Deletes each clip's trimmed audio, the volume-adjusted and joined audio, the intermediate
     * video and finally the scratch folder; missing files are skipped.
     */
    private void deleteTempFiles() {
        for (int i = 0; i < videoBeans.size(); i++) {
            if (videoBeans.get(i).getVideoCodec() != null) {
                File temp = new File(videoBeans.get(i).getVideoCodec());
                if (temp.exists())
                    temp.delete();
            }
        }
        File temp = new File(AudioComposerFFmpeg.volumeOriginPath);
        if (temp.exists())
            temp.delete();
        File temp2 = new File(AudioComposerFFmpeg.mergedAudioPath);
        if (temp2.exists())
            temp2.delete();
        File temp3 = new File(outputPath);
        if (temp3.exists())
            temp3.delete();
        String tempAudioDir = Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_DCIM) + File.separator + "CoolVideoEditor" +
                File.separator + "tempAudio";
        File temp4 = new File(tempAudioDir);
        // File.delete removes a directory only when it is empty, so the folder stays if any
        // scratch file is left.
        if (temp4.exists())
            temp4.delete();
    }

    /**
     * Sets canceled first so the worker loop exits at its next check, then releases the pieces
     * that are still held.
     */
    public void release() {
        canceled = true;

        Log.d(TAG, "release2: videoComposer = "+videoComposer);
        if (videoComposer != null) {
            videoComposer.release();
        }
        if (audioComposer != null) {
            audioComposer.compose();
        }
        if (audioExtractor != null) {
            audioExtractor.release();
        }
        // stop can throw when the muxer never started; the field is nulled anyway so compose's
        // finally does not stop it twice.
        if (muxer != null) {
            try {
                muxer.stop();
                muxer.release();
            } catch (RuntimeException e) {
            }
            muxer = null;
        }
    }

}
