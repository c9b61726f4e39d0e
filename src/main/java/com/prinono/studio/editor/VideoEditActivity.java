/*
 * Builds an editing session out of shared static state: onCreate empties the static lists and
 * DraftConfig, turns each picked path (or each clip path of a saved draft) into a VideoBean, and
 * gives the player one clipping source per clip inside a single concatenating source. Every
 * editing panel is added hidden at start and shown one at a time in place of the bottom menu; the
 * panels report back through the listener methods below, which change the VideoBeans, the sticker
 * views or DraftConfig and then call refreshTimeline to lay the clips end to end again. The list
 * order of videoBeanList and the child order of mediaSource must stay the same, since clip indexes
 * are used for both. Export packs the same state into an intent for the progress screen, and
 * leaving saves it into draft.json under a new time-based id.
 */
package com.prinono.studio.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.toast.ToastCompat;
import com.base.common.utils.FileUtils;
import com.bean.AudioInfoBean;
import com.bean.VideoBean;
import com.blankj.utilcode.util.FileIOUtils;
import com.filter.more.bean.AnimationInfoBean;
import com.filter.more.bean.StickerFilterInfoBean;
import com.filter.more.bean.StickerRenderBean;
import com.filter.more.filter.FilterType;
import com.filter.more.filter.GlFilter;
import com.filter.more.filter.ImageTypeVideoFilter;
import com.filter.more.filter.TestFliter;
import com.filter.mp4compose.composer.Mp4ComposerEngine;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prinono.studio.editor.adapter.RecyclerAdapter;
import com.prinono.studio.editor.audio.AudioInfo;
import com.prinono.studio.editor.bean.StickerInfo;
import com.prinono.studio.editor.ext.EditorOptionsKt;
import com.prinono.studio.editor.fragment.AddTextFragment;
import com.prinono.studio.editor.fragment.AdjustmentFragment;
import com.prinono.studio.editor.fragment.AnimationEditFragment;
import com.prinono.studio.editor.fragment.AnimationFragment;
import com.prinono.studio.editor.fragment.ArtFxFragment;
import com.prinono.studio.editor.fragment.AudioManagerFragment;
import com.prinono.studio.editor.fragment.AudioTrimFragment;
import com.prinono.studio.editor.fragment.BackgroundFragment;
import com.prinono.studio.editor.fragment.BackgroundFragment2;
import com.prinono.studio.editor.fragment.BubbleTextFragment;
import com.prinono.studio.editor.fragment.ClipFragment;
import com.prinono.studio.editor.fragment.FilterFragment;
import com.prinono.studio.editor.fragment.FxFragment;
import com.prinono.studio.editor.fragment.ImageTypeVideoClipFragment;
import com.prinono.studio.editor.fragment.RatioFragment;
import com.prinono.studio.editor.fragment.StickerAnimationFragment;
import com.prinono.studio.editor.fragment.StickerEditFragment;
import com.prinono.studio.editor.fragment.StickerFragment;
import com.prinono.studio.editor.fragment.TransitionFragment;
import com.prinono.studio.editor.listener.MyItemTouchCallback;
import com.prinono.studio.editor.lottie.LottieAnimationView;
import com.prinono.studio.editor.util.DraftConfig;
import com.prinono.studio.editor.view.BaseImageView;
import com.prinono.studio.editor.view.BottomDialogFragment;
import com.prinono.studio.editor.view.BubbleTextView;
import com.prinono.studio.editor.view.CustomPlayerControlView;
import com.prinono.studio.editor.view.MPlayerView;
import com.prinono.studio.editor.view.PopBubbleEditView;
import com.prinono.studio.editor.view.PopTextStickerEditView;
import com.prinono.studio.editor.view.StickerTextView;
import com.prinono.studio.editor.view.StickerView;
import com.prinono.studio.editor.view.TextSticker;
import com.util.egl.GlFilterList;
import com.util.egl.VideoProcessConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * The editor: opens a project (the photos and videos picked for it, or a saved draft), plays its
 * clips one after another in the player with the timeline of clips under it, and opens the panel
 * of each editing job from the bottom menu. The project is held in the static lists below, which
 * the panels, the player's views and the export screen read and write. Leaving the editor saves
 * the project as a draft (draft.json, which DraftActivity lists).
 */
public class VideoEditActivity extends AppCompatActivity implements View.OnClickListener,
        CustomPlayerControlView.ProgressUpdateListener,
        RecyclerAdapter.AddTransitionClickListener,
        ClipFragment.OnSelectionChangeListener,
        ImageTypeVideoClipFragment.OnImageTypeVideoTrimListener,
        AudioManagerFragment.AudioEditListener,
        AudioTrimFragment.OnSelectionChangeListener,
        StickerEditFragment.StickerEditListener,
        StickerFragment.OnStickerClipSelectionChangeListener,
        StickerAnimationFragment.OnStickerAnimateEditListener,
        AnimationFragment.OnAnimationClipSelectionChangeListener,
        AnimationEditFragment.OnAnimationEditListener,
        BubbleTextFragment.OnBubbleTextClipSelectionChangeListener,
        AddTextFragment.OnStickerTextChangeListener,
        FilterFragment.OnFilterEditListener,
        FxFragment.OnTouchListener,
        ArtFxFragment.OnTouchListener,
        AdjustmentFragment.OnAdjustListener,
        RatioFragment.OnRatioEditListener,
        BackgroundFragment.OnBackgroundEditListener,
        BackgroundFragment2.OnBackgroundEditListener,
        TransitionFragment.OnTransitionSelectedListener {

    /** The clips of the project, in order. videoBeans is the same list. */
    public static Vector<VideoBean> videoBeanList = new Vector<>();
    /**
     * Both names point at one Vector object, so an add or remove through either is seen through
     * the other; assigning a new list to only one of them would split them apart.
     */
    public static Vector<VideoBean> videoBeans = videoBeanList;
    /**
     * Holds no state of its own: its getter reads videoBeanList each time, so it always sees the
     * current clips.
     */
    public static final VideoData videoData = new VideoData();
    /** The music tracks on the timeline (shared with the music panel). */
    public static ArrayList<AudioInfo> audioInfoList = new ArrayList<>();
    public static ArrayList<AudioInfoBean> audioTrackList = new ArrayList<>();
    /** What the export draws over the video: stickers, their rendered frames, Lottie animations. */
    public static List<StickerFilterInfoBean> stickerFilterInfoList = new ArrayList<>();
    public static List<StickerRenderBean> stickerRenderBeanList = new ArrayList<>();
    public static List<AnimationInfoBean> animationViewInfoList = new ArrayList<>();
    /**
     * Set by export() to a new VID_<ms>.mp4 in the default video folder before the progress screen
     * starts; empty until the first export of this process.
     */
    public static String exportPath = "";
    public static boolean backFromExport = false;
    /**
     * Guards export() against a second tap while the progress screen is running; export sets it,
     * onActivityResult and resetProject clear it.
     */
    public static boolean isExporting = false;
    /**
     * The colour background: onColorSelected sets it, a draft restores it, and the blur mode
     * passes it on to the player view as well.
     */
    public static int backgroundColor = Color.BLACK;

    /** A photo plays as this long (ms) until its duration is set. */
    public static final long PHOTO_DURATION_MS = GlFilter.defaultDuration;
    /** The silent black video (assets) a photo clip plays over; 10 s, the longest a photo lasts. */
    static final String BLANK_VIDEO_ASSET = "blank_video.mp4";
    /**
     * Also the upper limit of a photo's length in onTrimConfirmed(long), and the trimEnd each
     * photo clip gets, since a photo can play no longer than the blank video under it.
     */
    static final long BLANK_VIDEO_MS = 10000;
    /**
     * Matched in onActivityResult to tell the export's return from any other result.
     */
    static final int REQUEST_EXPORT = 3001;

    /** The bitmaps of the stickers added, and the views of the stickers on the video. */
    public List<Bitmap> stickerBitmaps = new ArrayList<>();
    /**
     * Neither list is a copy handed out elsewhere except stickerViews, which the sticker panel
     * gets as its own list in addPanels.
     */
    public ArrayList<StickerTextView> stickerTextViews = new ArrayList<>();
    /**
     * Every sticker, label and bubble over the video, in the order added; it drives the per-tick
     * visibility, the sticker timeline, the export and the draft.
     */
    private final ArrayList<BaseImageView> stickerViews = new ArrayList<>();
    /**
     * Each distinct text typed into a label or bubble, kept once even when typed again (see
     * setStickerText).
     */
    private final ArrayList<String> renderedStickerTexts = new ArrayList<>();
    /**
     * Lottie views are kept apart from stickerViews, so they get no time window per tick and are
     * exported over the whole edit.
     */
    private final ArrayList<LottieAnimationView> animationViews = new ArrayList<>();
    /**
     * The view the last add, touch or edit made current; text, trim ranges, animations and scale
     * types are applied to it. Null after it is deleted.
     */
    private View selectedView;

    private MPlayerView playerView;
    private CustomPlayerControlView playerControlView;
    private FrameLayout stickerContainer;
    /**
     * Hidden while a panel is shown and brought back by closePanel.
     */
    private View menuLayout;
    private RecyclerView clipList;
    private RecyclerAdapter clipAdapter;
    private SimpleExoPlayer player;
    /**
     * One child per clip, in the same order as videoBeanList, so a clip's list index is also its
     * window index in the player; reloadClip, removeClip and onSplitConfirmed depend on this.
     */
    private ConcatenatingMediaSource mediaSource;
    /**
     * Created with the activity on the main thread, so its runnables touch views safely; onDestroy
     * drops what is still queued.
     */
    private final Handler handler = new Handler();

    private ClipFragment clipFragment;
    private ImageTypeVideoClipFragment imageClipFragment;
    private AudioManagerFragment audioManagerFragment;
    private AudioTrimFragment audioTrimFragment;
    private StickerEditFragment stickerEditFragment;
    private StickerFragment stickerFragment;
    private StickerAnimationFragment stickerAnimationFragment;
    private AnimationFragment animationFragment;
    private AnimationEditFragment animationEditFragment;
    private BubbleTextFragment bubbleTextFragment;
    private AddTextFragment addTextFragment;
    private FilterFragment filterFragment;
    private FxFragment fxFragment;
    private ArtFxFragment artFxFragment;
    private AdjustmentFragment adjustmentFragment;
    private RatioFragment ratioFragment;
    private BackgroundFragment2 backgroundFragment;
    private TransitionFragment transitionFragment;
    /**
     * Every panel, in the order they were added in addPanels.
     */
    private final ArrayList<Fragment> panels = new ArrayList<>();
    /**
     * Null while the bottom menu shows; onBackPressed closes it before anything else.
     */
    private Fragment currentPanel;

    /**
     * Id of the draft being edited, null for a new project; saveDraft drops that entry and then
     * keeps the new id here, so a second save replaces the first.
     */
    private String draftId;
    /**
     * An empty name means no colour filter (the "Original" option).
     */
    private String filterName = "";
    /**
     * "original" shows each clip at its own width/height ratio; any other label uses ratioValue
     * for the whole edit.
     */
    private String ratioLabel = "original";
    /**
     * 0 means no ratio has been chosen; initPlayer only applies a ratio above 0.
     */
    private float ratioValue = 0f;
    /**
     * The ratio mode handed to the player view; see onModelChanged for the two values.
     */
    private int ratioModel = 1;
    /**
     * 0..1, from the 0..100 volume bar (setMusicVolume).
     */
    private float videoVolume = 1f;
    /**
     * Empty unless a picture background was picked or a draft had one.
     */
    private String backgroundBitmapUrl = "";
    /** The background the export draws round the video: 0 blur, 1 colour, 2 picture (TestFliter's types). */
    private int backgroundType = TestFliter.BACKGROUND_COLOR;
    /**
     * -1 until a transition button of the clip list is tapped.
     */
    private int transitionClip = -1;
    /** The FX (or art effect) held down: its name and the time it started at. */
    private String fxName;
    /**
     * Timeline ms at the touch-down of the effect held; the effect's period starts here.
     */
    private long fxStart;
    /**
     * Set on the first back press that leaves, so the draft is written once even if back is
     * pressed again while finishing.
     */
    private boolean saved;

    /**
     * Turns each broadcast action into a restore step; it is registered at the end of onCreate, so
     * nothing here runs before the views and panels exist.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("restore_sticker_view".equals(action)) {
                // Draft stickers are rebuilt only when this broadcast arrives, not in onCreate.
                restoreStickers();
            } else if ("restore_fx_filter_status".equals(action)) {
                // The fx and art lists were filled by loadDraft; this puts their periods back on
                // the player.
                restoreEffects(DraftConfig.fxFilters, false);
            } else if ("restore_art_filter_status".equals(action)) {
                restoreEffects(DraftConfig.artFilters, true);
            } else if ("restore_imagetype_clip".equals(action)) {
                // Re-laying the timeline also puts each photo's picture back over its part of the
                // player.
                refreshTimeline();
            } else if ("RECEIVER_FINISH_ACTIVITY".equals(action)) {
                finish();
            }
        }
    };

    /** The project's clips as the clip panels read them. */
    public static class VideoData {
        public Vector<VideoBean> getVideoList() {
            return videoBeanList;
        }
    }

    /**
     * This getter and the two below all return the same shared list.
     */
    public static Vector<VideoBean> getVideoBeanList() {
        return videoBeanList;
    }

    public static Vector<VideoBean> getVideoPath() {
        return videoBeanList;
    }

    public static Vector<VideoBean> getVideoUrl() {
        return videoBeanList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        // Runs first because the lists and DraftConfig are static and still hold the last
        // project's clips, stickers and effects.
        resetProject();

        Intent intent = getIntent();
        // The picked files; for a draft they are replaced by the clip paths loadDraft reads.
        List<String> paths = intent.getStringArrayListExtra("video_pathList");
        if ("draft".equals(intent.getStringExtra("video_source"))) {
            draftId = intent.getStringExtra("draftIndex");
            // loadDraft sets fields such as filterName before the loop below, so each clip made by
            // createClip already gets the draft's filter.
            paths = loadDraft(draftId);
        }
        if (paths != null) {
            for (String path : paths) {
                // A file that can't be read gives null and is left out, so the list may end up
                // shorter than paths.
                VideoBean bean = createClip(path);
                if (bean != null) {
                    videoBeanList.add(bean);
                }
            }
        }
        // Uses the draft's clip data only if no file was left out, since it pairs clips and draft
        // entries by position.
        restoreClips();
        // Leaves before views, player, panels and receiver exist; onDestroy's null checks and try
        // cover this early finish.
        if (videoBeanList.isEmpty()) {
            ToastCompat.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Order matters: initPlayer hands the player to the views found here, and addPanels gives
        // the panels the player and control views.
        initViews();
        initPlayer();
        addPanels();
        IntentFilter filter = new IntentFilter();
        filter.addAction("restore_sticker_view");
        filter.addAction("restore_fx_filter_status");
        filter.addAction("restore_art_filter_status");
        filter.addAction("restore_imagetype_clip");
        filter.addAction("RECEIVER_FINISH_ACTIVITY");
        // Registered last, after the panels that the restore steps drive exist.
        registerReceiver(receiver, filter);
    }

    /** A new project starts from nothing: the shared lists and the draft state are emptied. */
    private void resetProject() {
        isExporting = false;
        videoBeanList.clear();
        audioInfoList.clear();
        audioTrackList.clear();
        stickerFilterInfoList.clear();
        stickerRenderBeanList.clear();
        animationViewInfoList.clear();
        // Both indexes back to 0, so the first clip is the one in hand and playback counts from
        // the start.
        VideoBean.currentIndex = 0;
        CustomPlayerControlView.currentVideoIndex = 0;
        CustomPlayerControlView.totalCurrentPosition = 0;
        backgroundColor = Color.BLACK;
        DraftConfig.isFromDraft = false;
        DraftConfig.isModified = false;
        DraftConfig.isSaved = false;
        DraftConfig.draftName = "";
        DraftConfig.videoVolume = 1f;
        DraftConfig.musicVolume = 0;
        // videoTrackCount holds the ratio mode (see onModelChanged), so 1 here is the default
        // mode.
        DraftConfig.videoTrackCount = 1;
        DraftConfig.currentIndex = 0;
        DraftConfig.selectedIndex = 0;
        // lastEditTime holds the background colour (see onColorSelected); -1 means none chosen
        // yet.
        DraftConfig.lastEditTime = -1;
        DraftConfig.backGroundBitmapUrl = null;
        DraftConfig.videoInfos.clear();
        DraftConfig.musicInfos.clear();
        DraftConfig.stickers.clear();
        DraftConfig.fxFilters.clear();
        DraftConfig.artFilters.clear();
        DraftConfig.adjustFilters.clear();
        DraftConfig.textStickers.clear();
        DraftConfig.lottieStickers.clear();
        DraftConfig.bubbleTextStickers.clear();
        // Each index counts the confirmed entries of its list; cancelling a panel trims its list
        // back to this count.
        DraftConfig.stickerIndex = 0;
        DraftConfig.fxFilterIndex = 0;
        DraftConfig.artFilterIndex = 0;
        DraftConfig.adjustFilterIndex = 0;
        DraftConfig.musicInfoIndex = 0;
        DraftConfig.textStickerIndex = 0;
        DraftConfig.lottieStickerIndex = 0;
        DraftConfig.bubbleTextStickerIndex = 0;
    }

    // ---------------------------------------------------------------- clips

    private static boolean isPhoto(String path) {
        // Only the extension decides, case-insensitively: "IMG.JPG" is a photo, and any other file
        // is opened as a video.
        String name = path.toLowerCase(Locale.US);
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")
                || name.endsWith(".bmp") || name.endsWith(".gif") || name.endsWith(".heic");
    }

    /**
     * A clip for a picked file: a video plays whole (its trim is 0..its length), a photo plays
     * over the blank video for PHOTO_DURATION_MS. Times are ms; a clip's length on the timeline is
     * its startTime, its trim in the source videoPts..audioPts (and seekPosition..durationUs for
     * the export), the source's length trimEnd, its width/height ratio progress.
     */
    private VideoBean createClip(String path) {
        // Every clip starts with the current filter, so a clip made after a filter was picked (or
        // a split half) gets it too.
        VideoBean bean = new VideoBean();
        // The clip's ratio label; onRatioChanged overwrites it for every clip.
        bean.setAudioMime("original");
        bean.setClipFilter(filterName, 1f);
        if (isPhoto(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Decodes no larger than about 1080 px on the longer side: 4000×3000 gives 4000/1080 =
            // 3, which BitmapFactory rounds down to the power of two 2, so 2000×1500. A 1000 px
            // photo gives 0, raised to 1 by max.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1080);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // An unreadable picture gives no clip; the caller leaves it out.
            if (bitmap == null) {
                return null;
            }
            // The encoded flag marks a photo clip throughout: the clip panel, the split button,
            // refreshTimeline, the export and the draft all test it.
            bean.setEncoded(true);
            // The photo's own path is kept in audioCodec; snapshotProject reads it back as the
            // draft's path, so reopening a draft makes a photo clip again.
            bean.setAudioCodec(path);
            // The player plays the blank video for a photo; the picture is drawn over that part of
            // the timeline by refreshTimeline.
            bean.setSourcePath(blankVideoPath());
            bean.setThumbnail(bitmap);
            // Width over height of the decoded picture: 2000×1500 gives 1.333.
            bean.setProgress(bitmap.getWidth() / (float) bitmap.getHeight());
            bean.setTrimEnd(BLANK_VIDEO_MS);
            setTrim(bean, 0, PHOTO_DURATION_MS);
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                // A missing duration makes parseLong throw, which the catch turns into no clip.
                long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                // parseInt gives 0 for a missing value, so a missing rotation counts as 0 and a
                // missing size falls to the 9:16 default below.
                int rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                int width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                // Swaps to the size as shown: 1920×1080 recorded at 90° becomes 1080×1920, so the
                // ratio is 0.5625 rather than 1.778.
                if (rotation == 90 || rotation == 270) {
                    int w = width;
                    width = height;
                    height = w;
                }
                bean.setSourcePath(path);
                bean.setRotation(rotation);
                bean.setProgress(width > 0 && height > 0 ? width / (float) height : 9f / 16f);
                bean.setTrimEnd(duration);
                setTrim(bean, 0, duration);
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    // Runs on success and failure alike; an error from release itself is ignored.
                    retriever.release();
                } catch (Exception e) {
                    // nothing was opened
                }
            }
        }
        // frameRate holds the ratio the clip is shown at: its own ratio here, the chosen one after
        // onRatioChanged.
        bean.setFrameRate(bean.getProgress());
        return bean;
    }

    /**
     * Null or non-numeric text gives 0 instead of an exception.
     */
    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * All values are ms in the source: start 2000, end 7000 sets videoPts and seekPosition to
     * 2000, audioPts and durationUs to 7000, and startTime (the length on the timeline) to 5000.
     * Segments are not touched, so callers re-lay the timeline afterwards.
     */
    private static void setTrim(VideoBean bean, long start, long end) {
        bean.setVideoPts(start);
        bean.setAudioPts(end);
        bean.setSeekPosition(start);
        bean.setDurationUs(end);
        bean.setStartTime(end - start);
    }

    /** The blank video of the assets, copied once to a file the player and the export can open. */
    private String blankVideoPath() {
        // Copied into the app's external files folder only when the file is missing; later calls
        // reuse it.
        File file = new File(getExternalFilesDir(null), BLANK_VIDEO_ASSET);
        if (!file.exists()) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = getAssets().open(BLANK_VIDEO_ASSET);
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                // read gives -1 at the end of the asset, which stops the loop.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
            } catch (Exception e) {
                closeQuietly(out);
                closeQuietly(in);
                // A failed copy is deleted, so the next call copies again instead of reusing a
                // partial file.
                file.delete();
            }
        }
        return file.getPath();
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // already closed
            }
        }
    }

    private MediaSource sourceOf(VideoBean bean) {
        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
        // A new data source factory per clip; the source opens the clip's file, the blank video
        // for a photo.
        MediaSource source = new ProgressiveMediaSource.Factory(factory).createMediaSource(Uri.fromFile(new File(bean.getSourcePath())));
        // ClippingMediaSource takes µs, so the ms trim is multiplied by 1000: 2000..7000 ms
        // becomes 2,000,000..7,000,000 µs.
        return new ClippingMediaSource(source, bean.getSeekPosition() * 1000, bean.getDurationUs() * 1000, false, false, true);
    }

    /**
     * Lays the clips end to end (segmentStart..segmentEnd), updates the lengths the panels read,
     * and puts each photo's picture over its part of the timeline.
     */
    private void refreshTimeline() {
        // Running sum of clip lengths: clips of 5000 and 3000 ms get segments 0..5000 and
        // 5000..8000, and the total is 8000.
        long start = 0;
        for (VideoBean bean : videoBeanList) {
            bean.setSegmentStart(start);
            bean.setSegmentEnd(start + bean.getStartTime());
            start += bean.getStartTime();
        }
        VideoBean.totalDuration = start;
        // All three statics hold the same total; applyClipFilter ends its filter period at
        // lastTimestamp.
        VideoBean.VIDEO_DURATION_MAXIMUM = start;
        VideoBean.lastTimestamp = start;
        if (playerView != null) {
            // Photo periods are rebuilt from scratch each time, so a moved, trimmed or removed
            // photo clip doesn't keep its old period.
            playerView.resetImageFilters();
            for (VideoBean bean : videoBeanList) {
                if (bean.isEncoded()) {
                    ImageTypeVideoFilter filter = new ImageTypeVideoFilter();
                    filter.setImage(bean.getThumbnail());
                    // The period is in timeline ms, so the picture covers exactly that clip's
                    // segment.
                    playerView.addImageFilterPeriod(bean.getSegmentStart(), bean.getSegmentEnd(), filter);
                }
            }
            // Redraws so a paused preview shows the change at once.
            playerView.requestFrameRefresh();
        }
        if (playerControlView != null) {
            // The control view's length is read after the new total is set above.
            playerControlView.refreshDuration();
        }
        if (clipAdapter != null) {
            clipAdapter.notifyDataSetChanged();
        }
    }

    /** Replaces the player's source of clip index (after a trim), keeping the others. */
    private void reloadClip(int index) {
        // Remove and add at the same index swap in the clip's new trim while the other children
        // stay, keeping list and source in step.
        mediaSource.removeMediaSource(index);
        mediaSource.addMediaSource(index, sourceOf(videoBeanList.get(index)));
        refreshTimeline();
        // Starts that clip from its new first frame.
        player.seekTo(index, 0);
    }

    private VideoBean currentClip() {
        // Clamps a stale index: currentIndex 5 with 3 clips gives 2. The list must hold at least
        // one clip, or get(0) throws.
        int index = Math.max(0, Math.min(VideoBean.currentIndex, videoBeanList.size() - 1));
        return videoBeanList.get(index);
    }

    // ---------------------------------------------------------------- views and player

    private void initViews() {
        playerView = findViewById(R.id.player_view);
        playerControlView = findViewById(R.id.player_control_view);
        stickerContainer = findViewById(R.id.fl_sticker_container);
        menuLayout = findViewById(R.id.ll_edit_bottom);
        clipList = findViewById(R.id.rv_clips);
        // The adapter works on videoBeanList itself, so its rows follow every change once
        // notified.
        clipAdapter = new RecyclerAdapter(R.layout.item_edit_clip, videoBeanList);
        clipAdapter.setTransitionClickListener(this);
        clipList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        clipList.setAdapter(clipAdapter);
        // Drag and swipe on the clip list are handled through MyItemTouchCallback on the same
        // adapter.
        new ItemTouchHelper(new MyItemTouchCallback(clipAdapter)).attachToRecyclerView(clipList);

        // The top bar and bottom menu buttons all go to onClick.
        int[] buttons = {R.id.tv_edit_back, R.id.tv_edit_export, R.id.tv_menu_clip, R.id.tv_menu_split,
                R.id.tv_menu_music, R.id.tv_menu_sticker, R.id.tv_menu_text, R.id.tv_menu_animation, R.id.tv_menu_filter, R.id.tv_menu_fx,
                R.id.tv_menu_art, R.id.tv_menu_adjust, R.id.tv_menu_ratio, R.id.tv_menu_background};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
    }

    private void initPlayer() {
        player = ExoPlayerFactory.newSimpleInstance(this);
        mediaSource = new ConcatenatingMediaSource();
        // One child per clip, in list order, matching the window indexes used later.
        for (VideoBean bean : videoBeanList) {
            mediaSource.addMediaSource(sourceOf(bean));
        }
        playerView.setVideoBeanList(videoBeanList);
        playerView.setPlayer(player);
        playerView.setConcatenatingMediaSource(mediaSource);
        playerView.setSectionVideoAdapter(clipAdapter);
        playerView.startRender();
        playerControlView.setVideoBeanList(videoBeanList);
        playerControlView.setSectionAdapter(clipAdapter);
        playerControlView.setProgressUpdateListener(this);
        playerControlView.setPlayer(player);
        playerControlView.setConcatenatingMediaSource(mediaSource);
        player.setVolume(videoVolume);
        // Runs after the views have the list, so segments, the total length and photo pictures are
        // in place before the first frames.
        refreshTimeline();
        // Only a draft with a chosen ratio gets here with ratioValue above 0; a new project starts
        // in "original".
        if (ratioValue > 0) {
            onRatioChanged(ratioLabel, ratioValue);
        }
        // Applied for a new project too, with the default mode 1.
        onModelChanged(ratioModel);
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /** The timeline position the player's frames are drawn at (ms of the whole edit). */
    public long endVolume() {
        return CustomPlayerControlView.totalCurrentPosition;
    }

    /**
     * While the player moves to another clip the preview keeps redrawing for ms, so the frame of
     * the new clip shows as soon as it comes.
     */
    public void delayPreview(int ms) {
        // Each call posts its own runnable; the flag goes back to true and the view redraws once
        // ms has passed.
        playerView.passFirstFrame = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playerView.passFirstFrame = true;
                playerView.requestFrameRefresh();
            }
        }, ms);
    }

    /** Playback moved into clip bean: it becomes the clip in hand, shown at its own ratio. */
    public void onClipChanged(VideoBean bean, long position) {
        // indexOf finds the clip by equality; a clip not in the list changes no index.
        int index = videoBeanList.indexOf(bean);
        if (index >= 0) {
            VideoBean.currentIndex = index;
            playerView.setCurrentVideoIndex(index);
        }
        // With a fixed ratio the frame keeps it across clips; only "original" follows each clip's
        // own ratio.
        if ("original".equals(ratioLabel)) {
            playerView.setRatio("original", bean.getProgress(), bean);
        }
    }

    /** The clip's colour filter is the one the player draws while it plays. */
    public void applyClipFilter(String name, float value, VideoBean bean) {
        // Clears the whole filter list, then adds one period over the full edit, 0..lastTimestamp;
        // an empty or null name leaves no filter.
        playerView.getFilterList().clearPeriods();
        if (name != null && !name.isEmpty()) {
            playerView.addFilterPeriod(0, VideoBean.lastTimestamp, FilterType.createGlFilter(name, EditorOptionsKt.filterPathOf(name), this));
        }
    }

    public void onUserSeek() {
        // Music players stop on a user seek; the redraw then shows the frame at the new position.
        if (audioManagerFragment != null) {
            audioManagerFragment.pauseAllAudioPlayers();
        }
        playerView.requestFrameRefresh();
    }

    /** Each tick of playback: the stickers and animations show as they are at that time. */
    @Override
    public void onPositionChanged(long position) {
        // Bounds are inclusive: a sticker of 1000..3000 shows at 1000 and at 3000 and hides at
        // 3001. Every sticker also gets updateFrame, shown or not.
        for (BaseImageView view : stickerViews) {
            view.setVisibility(position >= view.getStartTime() && position <= view.getEndTime() ? View.VISIBLE : View.INVISIBLE);
            view.updateFrame(position);
        }
    }

    /** Clip drag in the timeline: the clips at from and to change places. */
    public void applyBeanList(Vector<VideoBean> videos, int from, int to) {
        // The player view reorders its side to match from and to.
        playerView.moveVideoBean(videos, from, to);
        DraftConfig.isModified = true;
        // The re-lay runs on a later main-thread message, after this drag callback has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshTimeline();
            }
        });
    }

    /** A clip swiped off the timeline (already out of the list): the player drops it too. */
    public void removeClip(int position) {
        // The clip's list position is also its window index in the source, since the two are kept
        // in step.
        mediaSource.removeMediaSource(position);
        DraftConfig.isModified = true;
        refreshTimeline();
    }

    @Override
    public void onClipClick(int position) {
        // Makes the tapped clip the one in hand and stops playback at its first frame before
        // opening its panel.
        VideoBean.currentIndex = position;
        player.setPlayWhenReady(false);
        player.seekTo(position, 0);
        // Redraws the rows so the clip in hand shows as such.
        clipAdapter.notifyDataSetChanged();
        openClipPanel(false);
    }

    @Override
    public void onAddTransitionClick(int position) {
        // Kept until a transition is picked; onTransitionSelected reads it.
        transitionClip = position;
        showPanel(transitionFragment);
    }

    private void openClipPanel(boolean split) {
        VideoBean bean = currentClip();
        // Photo clips get the photo-length panel, which has no split.
        if (bean.isEncoded()) {
            imageClipFragment.loadVideo();
            showPanel(imageClipFragment);
        } else {
            clipFragment.loadVideo();
            // Mode 1 is split and 0 is trim; it is set before the panel is shown and switched.
            clipFragment.mode = split ? 1 : 0;
            showPanel(clipFragment);
            if (split) {
                clipFragment.switchToSplit();
            } else {
                clipFragment.switchToTrim();
            }
        }
    }

    // ---------------------------------------------------------------- panels

    private void addPanels() {
        clipFragment = ClipFragment.newInstance();
        clipFragment.setListener(this);
        clipFragment.setPlayerControlView(playerControlView);
        imageClipFragment = ImageTypeVideoClipFragment.newInstance();
        imageClipFragment.setListener(this);
        audioManagerFragment = new AudioManagerFragment();
        // The music panel gets the shared lists themselves, so its changes are the project's.
        audioManagerFragment.setVideoBeanList(videoBeanList);
        audioManagerFragment.setAudioInfoList(audioInfoList);
        audioTrimFragment = new AudioTrimFragment();
        audioTrimFragment.setSelectionListener(this);
        stickerEditFragment = new StickerEditFragment();
        stickerEditFragment.setVideoBeanList(videoBeanList);
        // The sticker panel gets stickerViews itself, so adds and deletes here are seen there.
        stickerEditFragment.setViewList(stickerViews);
        stickerEditFragment.controlView = playerControlView;
        stickerFragment = new StickerFragment();
        stickerAnimationFragment = new StickerAnimationFragment();
        animationFragment = new AnimationFragment();
        animationEditFragment = new AnimationEditFragment();
        bubbleTextFragment = new BubbleTextFragment();
        addTextFragment = new AddTextFragment();
        // Starts at the filter index in DraftConfig, so a draft's filter shows as picked.
        filterFragment = FilterFragment.Companion.newInstance(0, DraftConfig.currentIndex, getString(R.string.editor_menu_filter),
                filterOptions());
        filterFragment.bindEditListener(this);
        // A Kotlin function type implemented from Java: each pick goes to onFilterSelected and
        // returns Unit.
        filterFragment.setItemCallback(new kotlin.jvm.functions.Function2<Integer, BottomDialogFragment.Option, kotlin.Unit>() {
            @Override
            public kotlin.Unit invoke(Integer index, BottomDialogFragment.Option option) {
                onFilterSelected(index, option);
                return kotlin.Unit.INSTANCE;
            }
        });
        fxFragment = new FxFragment();
        artFxFragment = new ArtFxFragment();
        adjustmentFragment = new AdjustmentFragment();
        adjustmentFragment.setPlayerView(playerView);
        // Builds the adjustment filters on the player view set just above.
        adjustmentFragment.initFilters();
        ratioFragment = new RatioFragment();
        backgroundFragment = new BackgroundFragment2();
        transitionFragment = new TransitionFragment();
        // The control view gets the panels it updates while playback moves.
        playerControlView.setClipFragment(clipFragment);
        playerControlView.setAudioManagerFragment(audioManagerFragment);
        playerControlView.setStickerEditFragment(stickerEditFragment);
        playerControlView.setFxFragment(fxFragment);
        playerControlView.setArtFxFragment(artFxFragment);

        Fragment[] all = {clipFragment, imageClipFragment, audioManagerFragment, audioTrimFragment, stickerEditFragment,
                stickerFragment, stickerAnimationFragment, animationFragment, animationEditFragment, bubbleTextFragment,
                addTextFragment, filterFragment, fxFragment, artFxFragment, adjustmentFragment, ratioFragment,
                backgroundFragment, transitionFragment};
        // Every panel is added and hidden in one transaction, so showPanel only toggles
        // visibility; each panel lives as long as the activity and keeps its state between
        // openings.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment panel : all) {
            panels.add(panel);
            transaction.add(R.id.fl_edit_panel, panel);
            transaction.hide(panel);
        }
        // commitNow finishes the adds before onCreate returns, so a panel can be shown at once.
        transaction.commitNow();
    }

    /** Shows one panel in place of the bottom menu; playback pauses. */
    private void showPanel(Fragment panel) {
        // Playback stops on every panel switch.
        player.setPlayWhenReady(false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Showing the panel already shown hides nothing.
        if (currentPanel != null && currentPanel != panel) {
            transaction.hide(currentPanel);
        }
        transaction.show(panel);
        // commitNow makes the switch happen before currentPanel is updated.
        transaction.commitNow();
        currentPanel = panel;
        // INVISIBLE rather than GONE keeps the menu's space in the layout.
        menuLayout.setVisibility(View.INVISIBLE);
    }

    /** Hides the panel shown and brings the bottom menu back. */
    private void closePanel() {
        if (currentPanel != null) {
            getSupportFragmentManager().beginTransaction().hide(currentPanel).commitNow();
            currentPanel = null;
        }
        menuLayout.setVisibility(View.VISIBLE);
        // Leaving a panel takes every sticker out of edit mode.
        for (BaseImageView view : stickerViews) {
            view.setInEdit(false);
        }
    }

    public Fragment getCurrentPanel() {
        return currentPanel;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_edit_back) {
            onBackPressed();
        } else if (id == R.id.tv_edit_export) {
            export();
        } else if (id == R.id.tv_menu_clip) {
            openClipPanel(false);
        } else if (id == R.id.tv_menu_split) {
            // Split is offered only for video clips; the button does nothing on a photo clip.
            if (!currentClip().isEncoded()) {
                openClipPanel(true);
            }
        } else if (id == R.id.tv_menu_music) {
            showPanel(audioManagerFragment);
        } else if (id == R.id.tv_menu_sticker) {
            showPanel(stickerEditFragment);
        } else if (id == R.id.tv_menu_text) {
            showPanel(bubbleTextFragment);
        } else if (id == R.id.tv_menu_animation) {
            showPanel(animationFragment);
        } else if (id == R.id.tv_menu_filter) {
            showPanel(filterFragment);
        } else if (id == R.id.tv_menu_fx) {
            showPanel(fxFragment);
        } else if (id == R.id.tv_menu_art) {
            showPanel(artFxFragment);
        } else if (id == R.id.tv_menu_adjust) {
            showPanel(adjustmentFragment);
        } else if (id == R.id.tv_menu_ratio) {
            showPanel(ratioFragment);
        } else if (id == R.id.tv_menu_background) {
            showPanel(backgroundFragment);
        }
    }

    // ---------------------------------------------------------------- clip panels

    @Override
    public void onClipRangeChanged(long startTimeMs, long endTimeMs, boolean fromUser) {
    }

    @Override
    public void onTrimCancelled() {
        closePanel();
    }

    /** The clip in hand now plays startTimeMs..endTimeMs of its source. */
    @Override
    public void onTrimConfirmed(long startTimeMs, long endTimeMs) {
        // An empty or reversed range (3000..3000) changes nothing, but the panel still closes.
        if (endTimeMs - startTimeMs > 0) {
            setTrim(currentClip(), startTimeMs, endTimeMs);
            DraftConfig.isModified = true;
            // currentClip() is the same bean just trimmed, so its index is the window to reload.
            reloadClip(videoBeanList.indexOf(currentClip()));
        }
        closePanel();
    }

    @Override
    public void onPositionChanged(long cutMillSec, boolean fromUser) {
        // Seeks within the player's current window, the clip being trimmed.
        player.seekTo(cutMillSec);
    }

    @Override
    public void onSplitSwitched() {
    }

    @Override
    public void onSplitCancelled() {
        closePanel();
    }

    @Override
    public void onSplitChanged(long startTimeMs) {
    }

    /** The clip in hand becomes two clips, split at startTimeMs of its length. */
    @Override
    public void onSplitConfirmed(long startTimeMs) {
        VideoBean bean = currentClip();
        int index = videoBeanList.indexOf(bean);
        // startTimeMs counts from the clip's own start, so the cut is moved into source time: a
        // clip trimmed 2000..10000 split at 3000 cuts at 5000.
        long cut = bean.getSeekPosition() + startTimeMs;
        // A cut at the clip's start or at or past its end makes no split.
        if (startTimeMs > 0 && cut < bean.getDurationUs()) {
            // The second half is made from the same source file, then given its own trim.
            VideoBean second = createClip(bean.getSourcePath());
            if (second != null) {
                // Continuing the example, the second clip plays 5000..10000 and the first
                // 2000..5000.
                setTrim(second, cut, bean.getDurationUs());
                // The second half keeps the first's ratio label and shown ratio.
                second.setAudioMime(bean.getAudioMime());
                second.setFrameRate(bean.getFrameRate());
                setTrim(bean, bean.getSeekPosition(), cut);
                videoBeanList.add(index + 1, second);
                // The new source goes in at the same index as the new list entry, keeping the two
                // in step before reloadClip swaps the first half's source.
                mediaSource.addMediaSource(index + 1, sourceOf(second));
                DraftConfig.isModified = true;
                reloadClip(index);
            }
        }
        closePanel();
    }

    @Override
    public void onTrimSwitched() {
    }

    /** A photo clip now lasts endMs. */
    @Override
    public void onTrimConfirmed(long endMs) {
        if (endMs > 0) {
            // Capped at the blank video's length: 15000 becomes 10000.
            setTrim(currentClip(), 0, Math.min(endMs, BLANK_VIDEO_MS));
            DraftConfig.isModified = true;
            reloadClip(videoBeanList.indexOf(currentClip()));
        }
        closePanel();
    }

    // ---------------------------------------------------------------- music

    /** The original sound's volume, 0..100. */
    public void setMusicVolume(int volume) {
        // 0..100 to 0..1: 50 gives 0.5, used for the player and kept for the draft.
        videoVolume = volume / 100f;
        DraftConfig.videoVolume = videoVolume;
        player.setVolume(videoVolume);
    }

    @Override
    public void onAudioEdit(AudioInfo audioInfo) {
        // Nothing to trim: the music panel stays as it is.
        if (audioInfo == null) {
            return;
        }
        audioTrimFragment.setAudioInfo(audioInfo);
        showPanel(audioTrimFragment);
    }

    /** The track in the trim panel keeps the range its handles were let go at (set then). */
    @Override
    public void onSelectionChanged(long startTime, long endTime) {
        // After a trim the music panel comes back with its progress redrawn.
        showPanel(audioManagerFragment);
        audioManagerFragment.refreshProgressView();
    }

    // ---------------------------------------------------------------- stickers, text, animations

    public List<String> getRenderedStickerTexts() {
        return renderedStickerTexts;
    }

    public View getSelectedView() {
        return selectedView;
    }

    /** The text typed in the text dialog goes to the text sticker in hand. */
    public void setStickerText(String text) {
        if (selectedView instanceof TextSticker) {
            ((TextSticker) selectedView).setText(text);
        } else if (selectedView instanceof BubbleTextView) {
            ((BubbleTextView) selectedView).setText(text);
        } else if (selectedView instanceof StickerTextView) {
            ((StickerTextView) selectedView).updateText(text);
        }
        // Each distinct text is kept once, in the order first typed.
        if (!renderedStickerTexts.contains(text)) {
            renderedStickerTexts.add(text);
        }
    }

    /**
     * Puts a sticker view over the video, shown from now to the end of the edit, and gives it a
     * bubble on the sticker timeline.
     */
    private void addStickerView(BaseImageView view, long start, long end) {
        // Callers pass the window; new stickers get now to the end of the edit, draft stickers
        // their saved times.
        view.setStartTime(start);
        view.setEndTime(end);
        stickerContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the new view stays in edit mode.
        for (BaseImageView other : stickerViews) {
            other.setInEdit(false);
        }
        // Added after the loop, so the loop only reaches the views already there.
        stickerViews.add(view);
        view.setInEdit(true);
        selectedView = view;
        DraftConfig.isModified = true;
        // The sticker panel gets the new view as current and redraws its timeline bubbles.
        stickerEditFragment.setCurrentView(view);
        stickerEditFragment.setBubbleViews(stickerViews, view, false);
        stickerEditFragment.refreshViews(stickerViews, view);
    }

    private StickerView newStickerView(List<Bitmap> frames) {
        StickerView view = new StickerView(this);
        // Before the container is laid out its size is 0, so the screen size is used instead.
        view.setViewSize(stickerContainer.getWidth() > 0 ? stickerContainer.getWidth() : getResources().getDisplayMetrics().widthPixels,
                stickerContainer.getHeight() > 0 ? stickerContainer.getHeight() : getResources().getDisplayMetrics().heightPixels);
        // The first frame shows; all frames stay in the list, and more than one makes the export
        // treat it as animated (buildStickerFilters).
        view.setBitmap(frames.get(0));
        view.getBitmapList().addAll(frames);
        return view;
    }

    /** A sticker picked in the sticker panel. */
    public void onStickerSelected(StickerInfo stickerInfo, boolean selectAll) {
        if (stickerInfo == null || stickerInfo.getBitmaps().isEmpty()) {
            return;
        }
        StickerView view = newStickerView(stickerInfo.getBitmaps());
        // The frame paths ride on the tag; snapshotProject reads a List tag as a sticker's frames
        // for the draft.
        view.setTag(new ArrayList<>(stickerInfo.getPaths()));
        stickerBitmaps.add(stickerInfo.getBitmaps().get(0));
        // selectAll starts it at 0; otherwise at the current timeline position. It always lasts to
        // the end of the edit.
        addStickerView(view, selectAll ? 0 : playerControlView.getTotalCurrentPosition(), VideoBean.totalDuration);
        showPanel(stickerEditFragment);
    }

    /**
     * A bubble picked in the text panel (type 0: a speech bubble to write in), drawn from its
     * picture at full size; its editor opens.
     */
    public void addSticker(StickerInfo stickerInfo, int type) {
        if (stickerInfo == null || stickerInfo.getBitmaps().isEmpty()) {
            return;
        }
        // Prefers the full-size source picture, else the first bitmap.
        Bitmap bubble = stickerInfo.getSourceBitmaps().isEmpty() ? stickerInfo.getBitmaps().get(0) : stickerInfo.getSourceBitmaps().get(0);
        // No path gives a null tag, and snapshotProject keeps only bubbles whose tag is a String.
        BubbleTextView view = newBubbleView(bubble, stickerInfo.getPaths().isEmpty() ? null : stickerInfo.getPaths().get(0), type);
        stickerBitmaps.add(stickerInfo.getBitmaps().get(0));
        addStickerView(view, playerControlView.getTotalCurrentPosition(), VideoBean.totalDuration);
        editText(view);
    }

    /** A bubble of picture (its asset path kept as the view's tag, for the draft). */
    private BubbleTextView newBubbleView(Bitmap picture, String path, int type) {
        BubbleTextView view = new BubbleTextView(this, Color.BLACK, System.currentTimeMillis(), type);
        view.setScreenSize(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        view.setBitmap(picture);
        view.setOperationListener(bubbleListener);
        view.setTag(path);
        return view;
    }

    /** A text label with no bubble, in the middle of the video; its editor opens. */
    public void addBlankBubble() {
        TextSticker view = newLabel(getString(R.string.editor_text_hint));
        addStickerView(view, playerControlView.getTotalCurrentPosition(), VideoBean.totalDuration);
        editText(view);
    }

    private TextSticker newLabel(String text) {
        // Placed at the container's centre; before layout that is 0,0.
        TextSticker view = new TextSticker(this, text, stickerContainer.getWidth() / 2, stickerContainer.getHeight() / 2);
        view.setOperationListener(textStickerListener);
        return view;
    }

    /** The editors of a label's and a bubble's text, style and font, made when first needed. */
    private PopTextStickerEditView textEditView;
    private PopBubbleEditView bubbleEditView;

    /** Opens the editor of a label or a bubble; what is typed there goes to it (setStickerText). */
    private void editText(BaseImageView view) {
        selectedView = view;
        if (view instanceof TextSticker) {
            // Made once and reused, so its send listener is set only once.
            if (textEditView == null) {
                textEditView = new PopTextStickerEditView(this);
                textEditView.setTextSendListener(new PopTextStickerEditView.OnTextSendListener() {
                    @Override
                    public void onTextSend(String text) {
                        setStickerText(text);
                    }
                });
            }
            // The editor opens with the label's current text.
            textEditView.showEditor(((TextSticker) view).getText(), (TextSticker) view);
        } else if (view instanceof BubbleTextView) {
            if (bubbleEditView == null) {
                bubbleEditView = new PopBubbleEditView(this);
                bubbleEditView.setOnTextSendListener(new PopBubbleEditView.OnTextSendListener() {
                    @Override
                    public void onTextSend(String text) {
                        setStickerText(text);
                    }
                });
            }
            // The bubble's text comes from its getmStr.
            bubbleEditView.showWithText(((BubbleTextView) view).getmStr(), (BubbleTextView) view);
        }
    }

    /** Touches on a label: it is the one in hand, a double tap edits it, its corner deletes it. */
    private final TextSticker.OperationListener textStickerListener = new TextSticker.OperationListener() {
        @Override
        public void onDelete(TextSticker sticker) {
            onDeleteSticker(sticker);
        }

        @Override
        public void onSingleTap(TextSticker sticker) {
            selectedView = sticker;
        }

        @Override
        public void onDoubleTap2(TextSticker sticker) {
            editText(sticker);
        }

        @Override
        public void onDown2(TextSticker sticker) {
            // A touch-down makes the label the one in edit, as a bubble tap on the timeline does.
            onEditSticker(sticker);
        }
    };

    /** Touches on a bubble: a double tap or its edit corner edits it, its delete corner deletes it. */
    private final BubbleTextView.OperationListener bubbleListener = new BubbleTextView.OperationListener() {
        @Override
        public void onDeleteClicked(BubbleTextView bubble) {
            onDeleteSticker(bubble);
        }

        @Override
        public void onTouchFinished(BubbleTextView bubble) {
            selectedView = bubble;
        }

        @Override
        public void onDoubleTapped(BubbleTextView bubble) {
            editText(bubble);
        }

        @Override
        public void onEditClicked(BubbleTextView bubble) {
            editText(bubble);
        }
    };

    /**
     * A Lottie animation picked in the animation panel (an asset path, or a downloaded file); null
     * when it can't be read.
     */
    public LottieAnimationView addAnimation(String path, boolean downloaded, Bitmap thumb) {
        LottieAnimationView view = new LottieAnimationView(this);
        try {
            // A downloaded or existing file is read as JSON text; any other path is opened as an
            // asset name.
            if (downloaded || new File(path).exists()) {
                view.setAnimationFromJson(FileIOUtils.readFile2String(new File(path)));
            } else {
                view.setAnimation(path);
            }
        } catch (Exception e) {
            // A path that can't be read gives null and no view is added, so callers must check.
            return null;
        }
        // The tag keeps the path; snapshotProject and the export read it back as the animation's
        // name.
        view.setTag(path);
        view.setPlayMode(1);
        // Fills the container like the stickers, and plays at once.
        stickerContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        animationViews.add(view);
        selectedView = view;
        DraftConfig.isModified = true;
        view.playAnimation();
        return view;
    }

    @Override
    public void onCancel() {
        closePanel();
    }

    /** Confirm of the sticker, filter, background and animation-edit panels. */
    @Override
    public void onConfirm() {
        DraftConfig.isModified = true;
        closePanel();
    }

    @Override
    public void onAddAnimate() {
        // Only sticker views take animations; a Lottie view or no selection leaves the panel
        // closed.
        if (selectedView instanceof BaseImageView) {
            stickerAnimationFragment.setSticker((BaseImageView) selectedView);
            showPanel(stickerAnimationFragment);
        }
    }

    @Override
    public void onAddSticker() {
        showPanel(stickerFragment);
    }

    @Override
    public void onAddText() {
        showPanel(bubbleTextFragment);
    }

    @Override
    public void onDeleteSticker(BaseImageView view) {
        if (view == null) {
            return;
        }
        // Removed from the container, the list and the sticker timeline, so the export and the
        // draft drop it too.
        stickerContainer.removeView(view);
        stickerViews.remove(view);
        stickerEditFragment.resetBubble(view);
        // A deleted view is no longer the selection, so later text or trim changes don't reach it.
        if (selectedView == view) {
            selectedView = null;
        }
        DraftConfig.isModified = true;
    }

    /** A bubble dragged off the sticker timeline takes its sticker with it. */
    public void onBubbleOutOfRange(BaseImageView view) {
        onDeleteSticker(view);
    }

    @Override
    public void onEditSticker(BaseImageView view) {
        selectedView = view;
        // Exactly one view stays in edit mode: the one given.
        for (BaseImageView other : stickerViews) {
            other.setInEdit(other == view);
        }
        // The sticker panel moves its timeline control to that view's bubble.
        stickerEditFragment.setBubbleInControl(view);
    }

    @Override
    public void onTrimRangeChanged(long start, long end, boolean isDisplay) {
        // Applies only when the selection is a sticker view; any other selection ignores the
        // range.
        if (selectedView instanceof BaseImageView) {
            ((BaseImageView) selectedView).setStartTime(start);
            ((BaseImageView) selectedView).setEndTime(end);
        }
    }

    @Override
    public void onSelectionChanged(long time, boolean selectAll) {
        playerControlView.seekToPosition(time);
    }

    @Override
    public void onStickerDismissed() {
        showPanel(stickerEditFragment);
    }

    @Override
    public void onApplyChanges(boolean isButtonClicked) {
        showPanel(stickerEditFragment);
    }

    @Override
    public void onAnimateEditConfirmed() {
        showPanel(stickerEditFragment);
    }

    @Override
    public void onCancelled() {
        closePanel();
    }

    /** An animation was picked: its play mode and fit are set in the animation edit panel. */
    @Override
    public void onApply(boolean isCustom) {
        DraftConfig.isModified = true;
        // The edit panel opens only when the last added or picked view is a Lottie view.
        if (selectedView instanceof LottieAnimationView) {
            animationEditFragment.setTarget((ImageView) selectedView);
            showPanel(animationEditFragment);
        } else {
            closePanel();
        }
    }

    @Override
    public void onScaleTypeSelected(ImageView.ScaleType scaleType) {
        // Changes only the current Lottie view; other selections are ignored.
        if (selectedView instanceof LottieAnimationView) {
            ((LottieAnimationView) selectedView).setScaleType(scaleType);
        }
    }

    @Override
    public void onRestore() {
        if (selectedView instanceof LottieAnimationView) {
            LottieAnimationView view = (LottieAnimationView) selectedView;
            // Puts back the scale type the view itself kept.
            view.setScaleType(view.getOldScaleType());
        }
    }

    @Override
    public void onSelectionChanged(boolean inEdit) {
        // Losing edit mode closes the panel; gaining it keeps it open.
        if (!inEdit) {
            closePanel();
        }
    }

    @Override
    public void onStickerTextCancel(View view) {
        closePanel();
    }

    @Override
    public void onTrimRangeChanged(Long startMS, Long endMS, boolean rangeTrimmed) {
        // The text panel's boxed times go through the sticker trim handler, so labels and stickers
        // share one rule.
        onTrimRangeChanged(startMS.longValue(), endMS.longValue(), rangeTrimmed);
    }

    @Override
    public void onTrimPositionChanged(Long positionMS, boolean fromTrimming) {
        playerControlView.seekToPosition(positionMS);
    }

    @Override
    public void onPanelVisibilityChanged(boolean visible) {
        if (!visible) {
            closePanel();
        }
    }

    // ---------------------------------------------------------------- filters and effects

    /**
     * The colour filters: the original picture, then the looks whose colour table filterPathOf
     * names (each shown with the camera's colour-effect picture of the same name).
     */
    static List<BottomDialogFragment.Option> filterOptions() {
        List<BottomDialogFragment.Option> options = new ArrayList<>();
        // "Original" is index 0; onFilterSelected turns index 0 into an empty name, meaning no
        // filter.
        options.add(new BottomDialogFragment.Option(R.drawable.color_none, "Original", false));
        String[] names = {"Hefe", "Lofi", "Nashville", "Sierra", "Valencia", "Walden", "Xproll"};
        int[] icons = {R.drawable.color_hefe, R.drawable.color_lofi, R.drawable.color_nashville, R.drawable.color_sierra,
                R.drawable.color_valencia, R.drawable.color_walden, R.drawable.color_xproll};
        for (int i = 0; i < names.length; i++) {
            // names and icons are parallel arrays and must keep the same length and order.
            options.add(new BottomDialogFragment.Option(icons[i], names[i], i > 0));
        }
        return options;
    }

    private void onFilterSelected(int index, BottomDialogFragment.Option option) {
        // Kept in DraftConfig so the filter panel and the draft know which was picked.
        DraftConfig.currentIndex = index;
        filterName = index == 0 ? "" : option.getOptionName();
        for (VideoBean bean : videoBeanList) {
            // Every clip gets the same filter.
            bean.setClipFilter(filterName, 1f);
        }
        applyClipFilter(filterName, 1f, currentClip());
    }

    /** Holding an effect down plays it from that moment until it is let go. */
    private void onEffectTouch(int index, MotionEvent event, boolean art) {
        // Art effects use the beauty options and FX the config options; an index outside the list
        // is ignored.
        List<BottomDialogFragment.Option> options = art ? EditorOptionsKt.getBeautyOptions() : EditorOptionsKt.configOptions();
        if (index < 0 || index >= options.size()) {
            return;
        }
        long now = playerControlView.getTotalCurrentPosition();
        // On touch-down the name and start are kept and the effect bar marks the start; playback
        // runs while the finger stays down.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            fxName = options.get(index).getOptionName();
            fxStart = now;
            if (art) {
                artFxFragment.updateOption(now, fxName);
            } else {
                fxFragment.addMarker(now, fxName);
            }
            player.setPlayWhenReady(true);
        } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && fxName != null) {
            player.setPlayWhenReady(false);
            // End is at least one ms after the start, so a release at the same moment (start 4000,
            // now 4000) still gives the period 4000..4001.
            long end = Math.max(now, fxStart + 1);
            GlFilter filter = FilterType.createGlFilter(fxName, "", this);
            if (art) {
                DraftConfig.ArtFilterBean bean = new DraftConfig.ArtFilterBean();
                bean.artFilterStartTime = fxStart;
                bean.artFilterEndTime = end;
                bean.artFilterTypeName = fxName;
                // The name is the type followed by the start ms, so two effects of one type at
                // different starts get different names.
                bean.artFilterName = fxName + fxStart;
                DraftConfig.artFilters.add(bean);
                // The same period goes to the player at once and into the draft list, one player
                // period per list entry.
                playerView.addArtFxFilterPeriod(fxStart, end, filter);
                artFxFragment.updatePlayhead(end);
            } else {
                DraftConfig.FxFilterBean bean = new DraftConfig.FxFilterBean();
                bean.fxFilterStartTime = fxStart;
                bean.fxFilterEndTime = end;
                bean.fxFilterTypeName = fxName;
                bean.fxFilterName = fxName + fxStart;
                DraftConfig.fxFilters.add(bean);
                playerView.addFxFilterPeriod(fxStart, end, filter);
                fxFragment.setTime(end);
            }
            DraftConfig.isModified = true;
            // Cleared so a later stray release can't add a second period.
            fxName = null;
        }
    }

    /** The effects of a draft go back on the player and the effect bar. */
    private void restoreEffects(List<?> effects, boolean art) {
        for (Object effect : effects) {
            if (art) {
                // The list is cast by the art flag, so the caller must pass the list that matches
                // it.
                DraftConfig.ArtFilterBean bean = (DraftConfig.ArtFilterBean) effect;
                playerView.addArtFxFilterPeriod(bean.artFilterStartTime, bean.artFilterEndTime,
                        FilterType.createGlFilter(bean.artFilterTypeName, "", this));
                artFxFragment.updateOption(bean.artFilterStartTime, bean.artFilterTypeName);
                artFxFragment.updatePlayhead(bean.artFilterEndTime);
            } else {
                DraftConfig.FxFilterBean bean = (DraftConfig.FxFilterBean) effect;
                playerView.addFxFilterPeriod(bean.fxFilterStartTime, bean.fxFilterEndTime,
                        FilterType.createGlFilter(bean.fxFilterTypeName, "", this));
                fxFragment.addMarker(bean.fxFilterStartTime, bean.fxFilterTypeName);
                fxFragment.setTime(bean.fxFilterEndTime);
            }
        }
    }

    @Override
    public void itemTouchListener(View view, int position, MotionEvent it) {
        onEffectTouch(position, it, false);
    }

    @Override
    public void cancelListener() {
        // Cancel takes back what was held since the last confirm.
        dropUnconfirmedEffects(DraftConfig.fxFilters, DraftConfig.fxFilterIndex, playerView.getFxFilterList());
        closePanel();
    }

    @Override
    public void confirmListener() {
        // Confirm makes every effect in the list count as kept.
        DraftConfig.fxFilterIndex = DraftConfig.fxFilters.size();
        closePanel();
    }

    /** Cancel in the FX or art panel takes away the effects held down since its last confirm. */
    private static void dropUnconfirmedEffects(List<?> effects, int confirmed, GlFilterList playerEffects) {
        // Removes from the end of both lists together: 5 effects with 2 confirmed drops the last 3
        // effects and the last 3 player periods. This holds only while each effect added exactly
        // one player period, in the same order.
        while (effects.size() > confirmed) {
            effects.remove(effects.size() - 1);
            playerEffects.getPeriods().remove(playerEffects.getPeriods().size() - 1);
        }
    }

    @Override
    public void optionChangeListener(int position) {
        playerControlView.seekToPosition(position);
    }

    @Override
    public void onItemTouch(View v, int index, MotionEvent event) {
        onEffectTouch(index, event, true);
    }

    @Override
    public void onIndicatorProgress(int timestampInSeconds) {
        // The value is passed on to the control view as it comes.
        playerControlView.seekToPosition(timestampInSeconds);
    }

    @Override
    public void onFxCancel() {
        dropUnconfirmedEffects(DraftConfig.artFilters, DraftConfig.artFilterIndex, playerView.getArtFxFilterList());
        closePanel();
    }

    @Override
    public void onFxConfirm() {
        // Confirm makes every art effect in the list count as kept.
        DraftConfig.artFilterIndex = DraftConfig.artFilters.size();
        closePanel();
    }

    /** The adjustment values stay on the player and go into the project. */
    @Override
    public void onAdjustConfirm() {
        // The list is rebuilt from the panel's values on each confirm.
        DraftConfig.adjustFilters.clear();
        String[] types = {"BRIGHTNESS", "CONTRAST", "WHITE_BALANCE", "SATURATION", "HIGHLIGHT", "SHADOWS", "HUE",
                "SHARPEN", "VIGNETTE", "HAZE"};
        float[] values = {adjustmentFragment.getBrightnessValue(), adjustmentFragment.getContrastValue(),
                adjustmentFragment.getWhiteBalanceValue(), adjustmentFragment.getSaturationValue(),
                adjustmentFragment.getHighlightValue(), adjustmentFragment.getShadowsValue(), adjustmentFragment.getHueValue(),
                adjustmentFragment.getSharpenValue(), adjustmentFragment.getVignetteValue(), adjustmentFragment.getHazeValue()};
        for (int i = 0; i < types.length; i++) {
            // A value of 0 is left out: brightness 0.2 with all else 0 keeps one entry.
            if (values[i] != 0) {
                DraftConfig.AdjustFilterBean bean = new DraftConfig.AdjustFilterBean();
                bean.type = types[i];
                bean.value = values[i];
                DraftConfig.adjustFilters.add(bean);
            }
        }
        DraftConfig.adjustFilterIndex = DraftConfig.adjustFilters.size();
        DraftConfig.isModified = true;
        closePanel();
    }

    @Override
    public void onAdjustCancel() {
        DraftConfig.adjustFilters.clear();
        DraftConfig.adjustFilterIndex = 0;
        closePanel();
    }

    // ---------------------------------------------------------------- ratio, background, transitions

    @Override
    public void onRatioChanged(String label, float ratio) {
        // The player is set first, then the choice is kept for the clips, the draft and the
        // export.
        onRatioPreview(label, ratio);
        ratioLabel = label;
        ratioValue = ratio;
        // DraftConfig.musicVolume holds the ratio value: 0 for "original"; loadDraft reads it back
        // into ratioValue.
        DraftConfig.musicVolume = "original".equals(label) ? 0 : ratio;
        for (VideoBean bean : videoBeanList) {
            bean.setAudioMime(label);
            // "original" gives each clip its own ratio (0.5625 for a portrait video); a fixed
            // ratio such as 1.0 gives every clip 1.0.
            bean.setFrameRate("original".equals(label) ? bean.getProgress() : ratio);
        }
        DraftConfig.isModified = true;
        closePanel();
    }

    @Override
    public void onRatioPreview(String label, float ratio) {
        playerView.setRatio(label, ratio, currentClip());
    }

    /** 1 keeps the whole picture with a border round it, 0 fills the frame. */
    @Override
    public void onModelChanged(int model) {
        // DraftConfig.videoTrackCount holds this mode for the draft.
        ratioModel = model;
        DraftConfig.videoTrackCount = model;
        playerView.setRatioMode(model);
    }

    @Override
    public void onColorSelected(int color) {
        backgroundColor = color;
        backgroundType = TestFliter.BACKGROUND_COLOR;
        // DraftConfig.selectedIndex holds the background type: 1 colour, 0 blur, 2 picture, the
        // values of TestFliter's types.
        DraftConfig.selectedIndex = 1;
        // DraftConfig.lastEditTime holds the colour picked.
        DraftConfig.lastEditTime = color;
        playerView.setFilterColor(color, 1);
    }

    @Override
    public void onBlurSelected() {
        // Picking blur goes through the level handler with level 1.
        onBlurLevelChanged(1);
    }

    @Override
    public void onBlurLevelChanged(int blurLevel) {
        DraftConfig.selectedIndex = 0;
        backgroundType = TestFliter.BACKGROUND_BLUR;
        // The colour is passed on unchanged; the second argument 0 selects the blur background.
        playerView.setFilterColor(backgroundColor, 0);
    }

    @Override
    public void onBitmapSelected(Bitmap bitmap, String url) {
        backgroundBitmapUrl = url;
        DraftConfig.selectedIndex = 2;
        backgroundType = TestFliter.BACKGROUND_BITMAP;
        DraftConfig.backGroundBitmapUrl = url;
        // The second argument 2 selects the picture background, as backgroundType does.
        playerView.setFilterBitmap(bitmap, 2);
    }

    /** The transition after clip transitionClip; "None" takes it away. */
    @Override
    public void onTransitionSelected(BottomDialogFragment.Option option) {
        // No transition button tapped yet (-1), or the clip is gone: nothing changes.
        if (transitionClip < 0 || transitionClip >= videoBeanList.size()) {
            return;
        }
        VideoBean bean = videoBeanList.get(transitionClip);
        // Index 0 is the "None" option, which clears the flag, icon and name.
        boolean none = option.getIndex() == 0;
        bean.setSynced(!none);
        // channelCount holds the transition's icon and outputName its name; the clip row and the
        // export read these.
        bean.setChannelCount(none ? 0 : option.getIconResId());
        bean.setOutputName(none ? "" : option.getOptionName());
        DraftConfig.isModified = true;
        // Redraws the clip rows so the transition icon shows.
        clipAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTransitionConfirmed() {
        closePanel();
    }

    // ---------------------------------------------------------------- export

    /** The project as the export screen reads it: the filters of each kind over the timeline. */
    VideoProcessConfig buildProcessConfig() {
        VideoProcessConfig config = new VideoProcessConfig();
        // One colour filter over the whole edit, or none for an empty name.
        if (!filterName.isEmpty()) {
            config.filterConfigList.add(new VideoProcessConfig.FilterConfig(filterName, 0, VideoBean.totalDuration));
        }
        for (DraftConfig.FxFilterBean bean : DraftConfig.fxFilters) {
            config.fxFilterConfigList.add(new VideoProcessConfig.FilterConfig(bean.fxFilterTypeName, bean.fxFilterStartTime, bean.fxFilterEndTime));
        }
        for (DraftConfig.ArtFilterBean bean : DraftConfig.artFilters) {
            config.artFxFilterConfigList.add(new VideoProcessConfig.FilterConfig(bean.artFilterTypeName, bean.artFilterStartTime, bean.artFilterEndTime));
        }
        for (DraftConfig.AdjustFilterBean bean : DraftConfig.adjustFilters) {
            // Each adjustment covers the whole edit, with its strength in adjustProgress.
            VideoProcessConfig.FilterConfig adjust = new VideoProcessConfig.FilterConfig(bean.type, 0, VideoBean.totalDuration);
            adjust.adjustProgress = bean.value;
            config.adjustFilterConfigList.add(adjust);
        }
        for (int i = 0; i < videoBeanList.size(); i++) {
            VideoBean bean = videoBeanList.get(i);
            if (bean.isEncoded()) {
                VideoProcessConfig.FilterConfig image = new VideoProcessConfig.FilterConfig(FilterType.IMAGE_TYPE_VIDEO.name(),
                        bean.getSegmentStart(), bean.getSegmentEnd());
                // The clip's index lets the export find the photo of this period.
                image.videoBeanIndex = i;
                config.imageTypeVideoFilterConfigList.add(image);
            }
            // a transition plays over the last half second of its clip and the first of the next
            if (bean.isSyncedFlag() && i + 1 < videoBeanList.size()) {
                // Clip ending at 5000 gives 4500..5500; a first clip ending at 300 gives 0..800.
                // The last clip's transition is left out, having no next clip.
                config.transitionFilterConfigList.add(new VideoProcessConfig.FilterConfig(bean.getOutputName(),
                        Math.max(0, bean.getSegmentEnd() - 500), bean.getSegmentEnd() + 500));
            }
        }
        return config;
    }

    /** The stickers as the export draws them. */
    private void buildStickerFilters() {
        // Rebuilt from the current views each time, so deleted stickers drop out.
        stickerFilterInfoList.clear();
        for (int i = 0; i < stickerViews.size(); i++) {
            BaseImageView view = stickerViews.get(i);
            StickerFilterInfoBean info = new StickerFilterInfoBean();
            info.setStartTimeMs(view.getStartTime());
            info.setEndTimeMs(view.getEndTime());
            info.setBitmap(view.getBitmap());
            info.setBitmapList(new ArrayList<>(view.getBitmapList()));
            info.setGif(view.getBitmapList().size() > 1);
            // A new Matrix copies the transform, so moving the view after export starts doesn't
            // change this entry.
            info.setMatrix(new Matrix(view.getStickerMatrix()));
            info.setPaint(view.getPaint());
            info.setCenterCoord(view.getCenterCoord());
            info.setAnimations(view.getAnimations());
            info.setAnimDuration(view.getAnimDuration());
            // The container size the matrix was measured in goes with each sticker.
            info.setStickerViewWidth(stickerContainer.getWidth());
            info.setStickerViewHeight(stickerContainer.getHeight());
            info.setPositionInList(i);
            stickerFilterInfoList.add(info);
        }
        animationViewInfoList.clear();
        for (LottieAnimationView view : animationViews) {
            AnimationInfoBean info = new AnimationInfoBean();
            info.setMatrix(new Matrix(view.getImageMatrix()));
            // Every animation covers the whole edit.
            info.setStartTimeMs(0L);
            info.setEndTimeMs(VideoBean.totalDuration);
            info.setEnabled(true);
            info.setAnimDuration((int) view.getDuration());
            info.setAnimName(String.valueOf(view.getTag()));
            animationViewInfoList.add(info);
        }
    }

    private void export() {
        // A second tap while exporting does nothing.
        if (isExporting) {
            return;
        }
        player.setPlayWhenReady(false);
        // Sticker and animation lists are filled before the progress screen reads them.
        buildStickerFilters();
        FileUtils.ensureFileExists(FileUtils.getDefaultVideoDir());
        exportPath = FileUtils.getDefaultVideoDir() + File.separator + "VID_" + System.currentTimeMillis() + ".mp4";
        isExporting = true;
        Intent intent = new Intent(this, VideoProgressActivity.class);
        intent.putExtra("videoProcessConfig", buildProcessConfig());
        intent.putExtra("videoFilterName", filterName);
        intent.putExtra("startTimeUs", 0L);
        // ms to µs: an 8000 ms edit ends at 8,000,000.
        intent.putExtra("endTimeUs", VideoBean.totalDuration * 1000);
        intent.putExtra("sF", 1f);
        intent.putExtra("lF", 1f);
        intent.putExtra("hF", 0f);
        intent.putExtra("cF", 1f);
        intent.putExtra("videoBackgroundBitmapUrl", backgroundBitmapUrl);
        intent.putExtra("musicPath", "");
        intent.putExtra("musicState", 0);
        intent.putExtra("videoSaveRatioName", ratioLabel);
        // Without a chosen ratio, the clip in hand's own ratio is sent.
        intent.putExtra("videoRatio", ratioValue > 0 ? ratioValue : currentClip().getProgress());
        intent.putExtra("videoBackgackgroundColor", backgroundColor);
        intent.putExtra("videoBackMode", backgroundType);
        intent.putExtra("videoRatioMode", ratioModel);
        intent.putExtra("orgMusicVolume", videoVolume);
        intent.putExtra("surfaceWidth", playerView.getWidth());
        intent.putExtra("surfaceHeight", playerView.getHeight());
        intent.putExtra("mplayerContainerWidth", playerView.getContainerLayout().getWidth());
        intent.putExtra("mplayerContainerHeight", playerView.getContainerLayout().getHeight());
        intent.putExtra("videoQuality", 1080);
        startActivityForResult(intent, REQUEST_EXPORT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EXPORT) {
            // Cleared on any return, so a failed or cancelled export allows another.
            isExporting = false;
            if (resultCode == RESULT_OK) {
                Intent share = new Intent(this, ShareActivity.class);
                // the export's file: the composer moves what it wrote at exportPath there
                share.putExtra("extra_output", Mp4ComposerEngine.outputFilePath);
                startActivity(share);
            }
        }
    }

    // ---------------------------------------------------------------- drafts

    private File draftFile() {
        // One file holds every draft, keyed by id.
        return new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "draft.json");
    }

    /**
     * Reads draft id of draft.json into DraftConfig and gives the paths of its clips (null when
     * the draft can't be read).
     */
    private List<String> loadDraft(String id) {
        String text = FileIOUtils.readFile2String(draftFile());
        // No file or no id: the project opens with no clips, and onCreate finishes.
        if (text == null || id == null) {
            return null;
        }
        try {
            // Each draft sits under its id key; its lists are kept as JSON text, read with
            // optString and parsed with Gson, "[]" when missing.
            JSONObject draft = new JSONObject(text).getJSONObject(id);
            Gson gson = new Gson();
            DraftConfig.draftName = draft.optString("title");
            DraftConfig.videoInfos.addAll(gson.<List<DraftConfig.VideoInfoBean>>fromJson(draft.optString("videoInfos", "[]"),
                    new TypeToken<List<DraftConfig.VideoInfoBean>>() {}.getType()));
            DraftConfig.musicInfos.addAll(gson.<List<DraftConfig.MusicInfoBean>>fromJson(draft.optString("musicInfos", "[]"),
                    new TypeToken<List<DraftConfig.MusicInfoBean>>() {}.getType()));
            DraftConfig.stickers.addAll(gson.<List<DraftConfig.StickerViewBean>>fromJson(draft.optString("stickers", "[]"),
                    new TypeToken<List<DraftConfig.StickerViewBean>>() {}.getType()));
            DraftConfig.fxFilters.addAll(gson.<List<DraftConfig.FxFilterBean>>fromJson(draft.optString("fxFilters", "[]"),
                    new TypeToken<List<DraftConfig.FxFilterBean>>() {}.getType()));
            DraftConfig.artFilters.addAll(gson.<List<DraftConfig.ArtFilterBean>>fromJson(draft.optString("artFilters", "[]"),
                    new TypeToken<List<DraftConfig.ArtFilterBean>>() {}.getType()));
            DraftConfig.adjustFilters.addAll(gson.<List<DraftConfig.AdjustFilterBean>>fromJson(draft.optString("adjustFilters", "[]"),
                    new TypeToken<List<DraftConfig.AdjustFilterBean>>() {}.getType()));
            DraftConfig.textStickers.addAll(gson.<List<DraftConfig.TextStickerViewBean>>fromJson(draft.optString("textStickers", "[]"),
                    new TypeToken<List<DraftConfig.TextStickerViewBean>>() {}.getType()));
            DraftConfig.bubbleTextStickers.addAll(gson.<List<DraftConfig.BubbleTextStickerViewBean>>fromJson(
                    draft.optString("bubbleTextStickers", "[]"), new TypeToken<List<DraftConfig.BubbleTextStickerViewBean>>() {}.getType()));
            DraftConfig.lottieStickers.addAll(gson.<List<DraftConfig.LottieStickerViewBean>>fromJson(draft.optString("lottieStickers", "[]"),
                    new TypeToken<List<DraftConfig.LottieStickerViewBean>>() {}.getType()));
            // Counts set to the sizes, so loaded effects and stickers count as confirmed and a
            // panel's cancel keeps them.
            DraftConfig.stickerIndex = DraftConfig.stickers.size();
            DraftConfig.textStickerIndex = DraftConfig.textStickers.size();
            DraftConfig.bubbleTextStickerIndex = DraftConfig.bubbleTextStickers.size();
            DraftConfig.lottieStickerIndex = DraftConfig.lottieStickers.size();
            DraftConfig.musicInfoIndex = DraftConfig.musicInfos.size();
            DraftConfig.fxFilterIndex = DraftConfig.fxFilters.size();
            DraftConfig.artFilterIndex = DraftConfig.artFilters.size();
            DraftConfig.adjustFilterIndex = DraftConfig.adjustFilters.size();
            DraftConfig.videoVolume = (float) draft.optDouble("videoVolume", 1);
            DraftConfig.musicVolume = (float) draft.optDouble("ratio", 0);
            DraftConfig.videoTrackCount = draft.optInt("ratioModel", 1);
            DraftConfig.currentIndex = draft.optInt("filterIndex", 0);
            DraftConfig.selectedIndex = draft.optInt("backgroundType", 0);
            // The draft's background type goes back into both DraftConfig and the field the export
            // sends.
            backgroundType = DraftConfig.selectedIndex;
            DraftConfig.lastEditTime = draft.optLong("backgroundColor", -1);
            // The same saved value is read as a long into lastEditTime and as an int for the
            // colour.
            backgroundColor = draft.optInt("backgroundColor", Color.BLACK);
            DraftConfig.backGroundBitmapUrl = draft.has("backgroundBitmap") ? draft.getString("backgroundBitmap") : null;
            backgroundBitmapUrl = draft.optString("backgroundBitmap", "");
            filterName = draft.optString("filter", "");
            ratioLabel = draft.optString("ratioLabel", "original");
            ratioValue = DraftConfig.musicVolume;
            ratioModel = DraftConfig.videoTrackCount;
            videoVolume = DraftConfig.videoVolume;
            DraftConfig.isFromDraft = true;
            // Marked modified at once, since leaving always rewrites the draft.
            DraftConfig.isModified = true;
            List<String> paths = new ArrayList<>();
            // The paths in saved order; photos come back as their own picture paths (see
            // snapshotProject).
            for (DraftConfig.VideoInfoBean info : DraftConfig.videoInfos) {
                paths.add(info.path);
            }
            return paths;
        } catch (Exception e) {
            // Any malformed part gives null, so no clips are made.
            return null;
        }
    }

    /** The trims, photo lengths and transitions of a draft's clips. */
    private void restoreClips() {
        // Draft entries are paired with clips by position, so a clip left out at open makes the
        // whole restore skip.
        if (!DraftConfig.isFromDraft || DraftConfig.videoInfos.size() != videoBeanList.size()) {
            return;
        }
        for (int i = 0; i < videoBeanList.size(); i++) {
            DraftConfig.VideoInfoBean info = DraftConfig.videoInfos.get(i);
            VideoBean bean = videoBeanList.get(i);
            // A range of 0 or less keeps the full length createClip gave.
            if (info.trimEnd > info.trimStart) {
                setTrim(bean, info.trimStart, info.trimEnd);
            }
            for (BottomDialogFragment.Option option : TransitionFragment.OPTIONS) {
                // The saved name must match one of the transition options; index 0 ("None") never
                // matches.
                if (option.getIndex() > 0 && option.getOptionName().equals(info.transition)) {
                    bean.setSynced(true);
                    bean.setOutputName(info.transition);
                    bean.setChannelCount(option.getIconResId());
                }
            }
            // Each clip gets the draft's filter.
            bean.setClipFilter(filterName, 1f);
        }
    }

    /**
     * The stickers, labels and bubbles of a draft, back over the video and on the sticker
     * timeline, and its Lottie animations.
     */
    private void restoreStickers() {
        for (DraftConfig.StickerViewBean bean : DraftConfig.stickers) {
            List<Bitmap> frames = new ArrayList<>();
            for (String frame : bean.frames) {
                // Frames that can't be loaded are skipped; a sticker with none is not restored.
                Bitmap bitmap = loadBitmap(frame);
                if (bitmap != null) {
                    frames.add(bitmap);
                }
            }
            if (frames.isEmpty()) {
                continue;
            }
            StickerView view = newStickerView(frames);
            view.setTag(new ArrayList<>(bean.frames));
            // The saved x, y, scale and rotation back into the view's transform.
            view.setMatrix(placement(bean.x, bean.y, bean.scale, bean.rotation));
            stickerBitmaps.add(frames.get(0));
            addStickerView(view, bean.startTime, bean.endTime);
        }
        for (DraftConfig.TextStickerViewBean bean : DraftConfig.textStickers) {
            TextSticker view = newLabel(bean.text);
            view.setMatrix(placement(bean.x, bean.y, bean.scale, bean.rotation));
            if (bean.fontPath != null) {
                view.setFontPathFromAsset(bean.fontPath);
            }
            view.setSkewX(bean.skewX);
            view.setTextColor(bean.textColor);
            view.setTextAlpha(bean.alpha);
            view.setBackgroundColor(bean.backgroundColor);
            // Opacity 0 also passes true, the label's case of no background.
            view.setBackgroundAlpha((int) bean.opacity, bean.opacity == 0);
            addStickerView(view, bean.startTime, bean.endTime);
        }
        for (DraftConfig.BubbleTextStickerViewBean bean : DraftConfig.bubbleTextStickers) {
            // A bubble without a picture path, or whose picture can't be loaded, is not restored.
            Bitmap picture = bean.animation == null ? null : loadBitmap(bean.animation);
            if (picture == null) {
                continue;
            }
            BubbleTextView view = newBubbleView(picture, bean.animation, 0);
            view.setMatrix(placement(bean.x, bean.y, bean.scale, bean.rotation));
            view.setText(bean.text);
            view.setStringFontColor(bean.textColor);
            view.setBold(bean.isBold);
            view.setSkewX(bean.skewX);
            if (bean.fontPath != null) {
                view.setFontPath(bean.fontPath);
            }
            stickerBitmaps.add(picture);
            addStickerView(view, bean.startTime, bean.endTime);
        }
        for (DraftConfig.LottieStickerViewBean bean : DraftConfig.lottieStickers) {
            // Goes through addAnimation, so an unreadable path gives null and is skipped.
            LottieAnimationView view = addAnimation(bean.path, false, null);
            if (view != null) {
                view.setPlayMode(bean.repeatMode);
                // The saved name must be one of ScaleType's constants, or valueOf throws.
                view.setScaleType(ImageView.ScaleType.valueOf(bean.scaleType));
            }
        }
    }

    /** The transform of a draft's x, y, scale and rotation. */
    private static Matrix placement(float x, float y, float scale, float rotation) {
        Matrix matrix = new Matrix();
        // Rotate about the origin, then scale, then move, the order placementOf reads back.
        matrix.setRotate(rotation);
        matrix.postScale(scale, scale);
        matrix.postTranslate(x, y);
        return matrix;
    }

    /** A view's transform as a draft keeps it: x, y, scale, rotation. */
    private static float[] placementOf(BaseImageView view) {
        float[] values = new float[9];
        view.getStickerMatrix().getValues(values);
        // Scale is the length of the first column and rotation its angle: rotate 90° and scale 2
        // leave MSCALE_X 0 and MSKEW_Y 2, giving scale hypot(0, 2) = 2 and rotation atan2(2, 0) =
        // 90°. This holds for even scale with no skew.
        return new float[]{values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y],
                (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]),
                (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]))};
    }

    /** A sticker frame: a file, else an asset. */
    private Bitmap loadBitmap(String path) {
        // An existing file is decoded from disk; any other path is read as an asset.
        if (new File(path).exists()) {
            return BitmapFactory.decodeFile(path);
        }
        return DraftConfig.loadAssetBitmap(this, path);
    }

    /** The project in DraftConfig's beans, as a draft keeps it. */
    private void snapshotProject() {
        DraftConfig.videoInfos.clear();
        for (VideoBean bean : videoBeanList) {
            DraftConfig.VideoInfoBean info = new DraftConfig.VideoInfoBean();
            // A photo keeps its picture path, not the blank video.
            info.path = bean.isEncoded() ? bean.getAudioCodec() : bean.getSourcePath();
            // Each clip's length, trim and segment in ms as they stand now.
            info.duration = bean.getStartTime();
            info.rotation = bean.getRotation();
            info.trimStart = bean.getSeekPosition();
            info.trimEnd = bean.getDurationUs();
            info.startTime = bean.getSegmentStart();
            info.endTime = bean.getSegmentEnd();
            info.transition = bean.isSyncedFlag() ? bean.getOutputName() : "";
            DraftConfig.videoInfos.add(info);
        }
        DraftConfig.musicInfos.clear();
        for (AudioInfo audio : audioInfoList) {
            DraftConfig.MusicInfoBean music = new DraftConfig.MusicInfoBean();
            music.path = audio.getFilePath();
            music.title = audio.getTitle();
            music.timelineStart = audio.getTimelineStart();
            music.timelineEnd = audio.getTimelineEnd();
            music.clipDuration = audio.getClipDuration();
            music.startTime = audio.getStartTime();
            music.endTime = audio.getEndTime();
            music.speed = audio.getSpeed();
            DraftConfig.musicInfos.add(music);
        }
        DraftConfig.stickers.clear();
        DraftConfig.textStickers.clear();
        DraftConfig.bubbleTextStickers.clear();
        for (BaseImageView view : stickerViews) {
            float[] place = placementOf(view);
            // A sticker is kept only with a List tag of frame paths; others are not saved as
            // stickers.
            if (view instanceof StickerView && view.getTag() instanceof List) {
                DraftConfig.StickerViewBean sticker = new DraftConfig.StickerViewBean();
                for (Object frame : (List<?>) view.getTag()) {
                    sticker.frames.add(String.valueOf(frame));
                }
                sticker.path = sticker.frames.isEmpty() ? null : sticker.frames.get(0);
                sticker.x = place[0];
                sticker.y = place[1];
                sticker.scale = place[2];
                sticker.rotation = place[3];
                sticker.startTime = view.getStartTime();
                sticker.endTime = view.getEndTime();
                DraftConfig.stickers.add(sticker);
            } else if (view instanceof TextSticker) {
                TextSticker label = (TextSticker) view;
                DraftConfig.TextStickerViewBean text = new DraftConfig.TextStickerViewBean();
                text.text = label.getText();
                text.fontPath = label.getFontPath();
                text.skewX = label.getSkewX();
                text.textColor = label.getTextColor();
                text.alpha = label.getTextAlpha();
                text.backgroundColor = label.getBackgroundColor();
                // the label's (background's) opacity, 0..255
                text.opacity = label.getBackgroundAlpha();
                text.x = place[0];
                text.y = place[1];
                text.scale = place[2];
                text.rotation = place[3];
                text.startTime = view.getStartTime();
                text.endTime = view.getEndTime();
                DraftConfig.textStickers.add(text);
            } else if (view instanceof BubbleTextView && view.getTag() instanceof String) {
                BubbleTextView bubble = (BubbleTextView) view;
                DraftConfig.BubbleTextStickerViewBean text = new DraftConfig.BubbleTextStickerViewBean();
                text.text = bubble.getmStr();
                // the bean has no field of its own for the bubble's picture: its free path field
                // keeps the picture's asset path (no animation is kept in a draft)
                text.animation = (String) view.getTag();
                text.fontPath = bubble.getFontPath();
                text.isBold = bubble.isBold();
                text.skewX = bubble.getSkewX();
                if (bubble.getStringFontColor() != null) {
                    text.textColor = bubble.getStringFontColor();
                }
                text.x = place[0];
                text.y = place[1];
                text.scale = place[2];
                text.rotation = place[3];
                text.startTime = view.getStartTime();
                text.endTime = view.getEndTime();
                DraftConfig.bubbleTextStickers.add(text);
            }
        }
        DraftConfig.lottieStickers.clear();
        for (LottieAnimationView view : animationViews) {
            DraftConfig.LottieStickerViewBean lottie = new DraftConfig.LottieStickerViewBean();
            lottie.path = String.valueOf(view.getTag());
            // what it does at the end of a pass: the view's play mode
            lottie.repeatMode = view.getPlayMode();
            lottie.scaleType = view.getScaleType().name();
            DraftConfig.lottieStickers.add(lottie);
        }
        // Counts set to the sizes, matching loadDraft.
        DraftConfig.stickerIndex = DraftConfig.stickers.size();
        DraftConfig.textStickerIndex = DraftConfig.textStickers.size();
        DraftConfig.bubbleTextStickerIndex = DraftConfig.bubbleTextStickers.size();
        DraftConfig.lottieStickerIndex = DraftConfig.lottieStickers.size();
    }

    /**
     * Saves the project in draft.json: a draft opened again is replaced by the new one, whose id
     * is the time it was saved at (the draft list shows it as the date of the last change).
     */
    void saveDraft() {
        // Refills DraftConfig from the live project before writing.
        snapshotProject();
        File file = draftFile();
        try {
            String text = FileIOUtils.readFile2String(file);
            JSONObject drafts = text != null ? new JSONObject(text) : new JSONObject();
            JSONArray oldIds = drafts.optJSONArray("id");
            JSONArray ids = new JSONArray();
            String title = DraftConfig.draftName;
            if (oldIds != null) {
                for (int i = 0; i < oldIds.length(); i++) {
                    String id = oldIds.get(i).toString();
                    // The draft opened is dropped, id and entry, so the new one replaces it.
                    if (id.equals(draftId)) {
                        drafts.remove(id);
                    } else {
                        ids.put(oldIds.get(i));
                    }
                }
            }
            if (title == null || title.isEmpty()) {
                // An untitled draft is named by count: with two other drafts it becomes "Draft 3".
                title = "Draft " + (ids.length() + 1);
            }
            // Time-based id; the draft list shows it as the save date.
            long id = System.currentTimeMillis();
            Gson gson = new Gson();
            JSONObject draft = new JSONObject();
            draft.put("title", title);
            draft.put("videoSize", videoBeanList.size());
            for (int i = 0; i < DraftConfig.videoInfos.size(); i++) {
                // Paths also go under videourl_1, videourl_2 and so on, numbered from 1.
                draft.put("videourl_" + (i + 1), DraftConfig.videoInfos.get(i).path);
            }
            draft.put("videoInfos", gson.toJson(DraftConfig.videoInfos));
            draft.put("musicInfos", gson.toJson(DraftConfig.musicInfos));
            draft.put("stickers", gson.toJson(DraftConfig.stickers));
            draft.put("textStickers", gson.toJson(DraftConfig.textStickers));
            draft.put("bubbleTextStickers", gson.toJson(DraftConfig.bubbleTextStickers));
            draft.put("lottieStickers", gson.toJson(DraftConfig.lottieStickers));
            draft.put("fxFilters", gson.toJson(DraftConfig.fxFilters));
            draft.put("artFilters", gson.toJson(DraftConfig.artFilters));
            draft.put("adjustFilters", gson.toJson(DraftConfig.adjustFilters));
            draft.put("videoVolume", videoVolume);
            draft.put("ratio", ratioValue);
            draft.put("ratioLabel", ratioLabel);
            draft.put("ratioModel", ratioModel);
            draft.put("filter", filterName);
            draft.put("filterIndex", DraftConfig.currentIndex);
            draft.put("backgroundType", backgroundType);
            draft.put("backgroundColor", backgroundColor);
            if (DraftConfig.backGroundBitmapUrl != null) {
                draft.put("backgroundBitmap", DraftConfig.backGroundBitmapUrl);
            }
            ids.put(id);
            drafts.put("id", ids);
            // draftSize follows the id list, so removed drafts don't count.
            drafts.put("draftSize", ids.length());
            drafts.put(String.valueOf(id), draft);
            FileIOUtils.writeFileFromString(file, drafts.toString());
            // Kept so a second save in this session replaces this one.
            draftId = String.valueOf(id);
            DraftConfig.isSaved = true;
        } catch (Exception e) {
            ToastCompat.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel and stays in the editor.
        if (currentPanel != null) {
            closePanel();
            return;
        }
        // Saved only on the first leaving back press.
        if (!saved) {
            saved = true;
            saveDraft();
        }
        finish();
        overridePendingTransition(0, R.anim.activity_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // Null when onCreate finished early.
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Registering happens last in onCreate, so an early finish leaves nothing to
            // unregister; the catch covers that.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            // never registered: the project could not be opened
        }
        // Drops runnables such as delayPreview's, so none touches the player view after release.
        handler.removeCallbacksAndMessages(null);
        if (playerView != null) {
            playerView.release();
        }
        if (playerControlView != null) {
            playerControlView.bgAudioPlayer.pause();
        }
        // Each music track's player is released with the editor.
        for (AudioInfo audio : audioInfoList) {
            if (audio.getPlayer() != null) {
                audio.getPlayer().release();
            }
        }
    }
}
