/*
 * Plays edited clips through a dedicated GL render thread and shows the result in a TextureView
 * inside a black centred container. The player decodes into a surface owned by a
 * DecoderOutputSurface, which combines several timed filter lists (colour, fx, art fx, image,
 * adjustment, sticker and transition periods) and draws into an EncoderSurface wrapping the
 * TextureView's texture. Callers add filter periods and hand over the player and clip list, then
 * call startRender. When the texture becomes available, the render thread wires up the lists,
 * gives the player its surface on the UI thread, and draws until release clears running. setRatio
 * and updateTextureSizeCenter resize the container and place the video and background rectangles;
 * threads share volatile flags, the frameAvailable flag and static fields read by the draw call.
 */
package com.prinono.studio.editor.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bean.VideoBean;
import com.blankj.utilcode.util.ColorUtils;
import com.filter.more.filter.GlAdjustmentFilterList;
import com.filter.more.filter.GlFilter;
import com.filter.more.filter.TestFliter;
import com.filter.mp4compose.FillMode;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.util.egl.DecoderOutputSurface;
import com.util.egl.EncoderSurface;
import com.util.egl.GlFilterList;
import com.util.egl.GlFilterPeriod;
import com.util.egl.GlFxFilterList;
import com.util.egl.GlImageFilterList;
import com.util.egl.GlStickerFilterList;
import com.util.egl.GlTransitionFilterList;
import com.util.egl.Resolution;
import com.prinono.studio.editor.VideoEditActivity;
import com.prinono.studio.editor.adapter.RecyclerAdapter;

import java.util.Vector;

public class MPlayerView extends FrameLayout implements MediaPlayer.OnPreparedListener,
        TextureView.SurfaceTextureListener, GlPlayerView {

    /**
     * Static, so every instance shares one value; updateTextureSizeCenter reads it to pick the
     * clip whose ratio sizes the container.
     */
    public static int currentVideoIndex;
    /**
     * Static and shared by all instances; the render thread passes it to drawImage on every frame,
     * and the UI thread writes it when the first layout is applied.
     */
    public static float playRatio;

    /**
     * Surface obtained from the decoder on the render thread; applyVideoSurface hands it to the
     * player, and release releases it.
     */
    public Surface surface;
    public SimpleExoPlayer player;
    /**
     * Passed to awaitNewImage on every render iteration; resetFrame sets it back to false.
     */
    public boolean passFirstFrame = false;

    private Context appContext;
    private FrameLayout container;
    private TextureView textureView;
    /**
     * Wraps a Surface made from the TextureView's SurfaceTexture; it is created and made current
     * on the render thread, which later swaps its buffers.
     */
    private EncoderSurface encoderSurface;
    /**
     * Created on the render thread. Until then, every method that reaches it either checks for
     * null, returns early, or runs inside a catch.
     */
    private DecoderOutputSurface decoderSurface;

    private GlFilterList filterList = null;
    private GlFxFilterList fxFilterList = null;
    private GlFxFilterList artFxFilterList = null;

    private GlImageFilterList imageTypeVideoFilterList = null;
    /**
     * Public and replaceable, but the decoder is given the instance held when the render thread
     * starts, so a later replacement does not reach the drawing.
     */
    public GlAdjustmentFilterList adjustFilterList = new GlAdjustmentFilterList();
    private GlFilterList stickerFilterList = null;
    private GlFilterList effectFilterList = null;
    /**
     * The only filter list built at field initialisation; the render thread also gives it the clip
     * list before passing it to the decoder.
     */
    private GlFilterList transitionFilterList = new GlTransitionFilterList();


    /*当前播放进度*/
    protected int currentPosition = 0;
    private float videoOriginRatio;
    private int videoRotation;
    float videoScale = 0;
    private int originalTextureWidth;
    private int originalTextureHeight;
    public Vector<VideoBean> videoBeanList;
    private RecyclerAdapter sectionVideoAdapter;
    private ConcatenatingMediaSource concatMediaSource;
    /**
     * Read once on the render thread to set the test filter's playing flag during setup.
     */
    private volatile boolean playWhenReady;

    /**
     * Created by the render thread on the main looper; setRatio uses it to schedule refreshes and
     * the test filter uses it to request a pause.
     */
    private Handler handler;

    /**
     * Output size given to the decoder. It starts as the texture size and is then overwritten by
     * every container resize in setRatio and updateTextureSizeCenter.
     */
    private int outputWidth;
    private int outputHeight;

    /* MPlayer 检测是否销毁 */
    private SurfaceTexture surfaceTexture;
    /**
     * Set when the TextureView releases its texture. restoreSurface reattaches the saved texture
     * only while this is true.
     */
    private boolean surfaceDestroyed = false;

    /**
     * Non-null after the first texture availability. This guards against starting a second render
     * loop on later availability callbacks.
     */
    Thread renderThread = null;

    protected OnMediaPlayerPreParedListener preparedListener;

    private boolean ready = false;

    /**
     * Set by startRender. Until then, renderLoop keeps checking running but neither waits for
     * frames nor draws.
     */
    private volatile boolean renderEnabled = false;

    /**
     * Cleared only by release; the render loop exits on its next check.
     */
    protected volatile boolean running = true;

    /**
     * Boxed flag, set to false just before the render thread starts, so the thread's check never
     * unboxes null.
     */
    Boolean stopped;

    private int textureWidth;
    private int textureHeight;

    private Matrix transformMatrix = new Matrix();
    private boolean heightScaled = false;
    private int viewRotationOffset = 0;

    public MPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
        initViews();
    }

    public MPlayerView(Context context) {
        this(context, null);
    }

    /**
     * Builds the black, match-parent container that setRatio later resizes, and creates the filter
     * lists that the render thread hands to the decoder.
     */
    private void initViews() {
        container = new FrameLayout(appContext);
        container.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        layoutParams.gravity = Gravity.CENTER;
        addView(container, layoutParams);
        filterList = new GlFilterList();
        fxFilterList = new GlFxFilterList();
        artFxFilterList = new GlFxFilterList();
        imageTypeVideoFilterList = new GlImageFilterList();
        stickerFilterList = new GlStickerFilterList();
    }

    public GlFilterList getFilterList() {
        return filterList;
    }

    public GlFxFilterList getFxFilterList() {
        return fxFilterList;
    }

    public GlFxFilterList getArtFxFilterList() {
        return artFxFilterList;
    }

    public GlImageFilterList getImageTypeVideoFilterList() {
        return imageTypeVideoFilterList;
    }

    /**
     * Adds a colour filter period over the given time range and flags a redraw. The other add
     * methods do not flag one, so their periods appear only once another frame is drawn or
     * requestFrameRefresh runs.
     */
    public GlFilterPeriod addFilterPeriod(long start, long end, GlFilter filter) {
        GlFilterPeriod period = new GlFilterPeriod(start, end, filter);
        filterList.addPeriod(period);
        requestFrameRefresh();
        return period;
    }

    public void setAdjustFilterList(GlAdjustmentFilterList adjustFilterList) {
        this.adjustFilterList = adjustFilterList;
    }

    /**
     * Records an fx period in the list the decoder reads on each draw; no redraw is requested.
     */
    public GlFilterPeriod addFxFilterPeriod(long start, long end, GlFilter filter) {
        GlFilterPeriod period = new GlFilterPeriod(start, end, filter);
        fxFilterList.addPeriod(period);
        return period;
    }

    public GlFilterPeriod addArtFxFilterPeriod(long start, long end, GlFilter filter) {
        GlFilterPeriod period = new GlFilterPeriod(start, end, filter);
        artFxFilterList.addPeriod(period);
        return period;
    }

    public GlFilterPeriod addImageFilterPeriod(long start, long end, GlFilter filter) {
        GlFilterPeriod period = new GlFilterPeriod(start, end, filter);
        imageTypeVideoFilterList.addPeriod(period);
        return period;
    }

    public GlFilterPeriod addAdjustFilterPeriod(long start, long end, GlFilter filter) {
        GlFilterPeriod period = new GlFilterPeriod(start, end, filter);
        adjustFilterList.addPeriod(period);
        return period;
    }

    /** The adjustment panel's filters: each from start to end (ms of the timeline). */
    @Override
    public void addFilter(long start, long end, GlFilter filter) {
        addAdjustFilterPeriod(start, end, filter);
    }

    @Override
    public void refreshFilters() {
        requestFrameRefresh();
    }

    public GlFilterPeriod addTransitionPeriod(long start, long end, GlFilter filter) {
        GlFilterPeriod period = new GlFilterPeriod(start, end, filter);
        transitionFilterList.addPeriod(period);
        return period;
    }

    /**
     * Clears the transition periods and adds a single plain GlFilter period starting at 0 with a
     * fixed large end value.
     */
    public void resetTransition() {
        transitionFilterList.clearPeriods();
        GlFilterPeriod period = new GlFilterPeriod(0, 10000000000l, new GlFilter());
        transitionFilterList.addPeriod(period);
    }

    /**
     * Same reset as resetTransition, applied to the image filter list.
     */
    public void resetImageFilters() {
        imageTypeVideoFilterList.clearPeriods();
        GlFilterPeriod period = new GlFilterPeriod(0, 10000000000l, new GlFilter());
        imageTypeVideoFilterList.addPeriod(period);
    }

    public void setVideoBeanList(Vector<VideoBean> videoBeanList) {
        this.videoBeanList = videoBeanList;
    }

    public void setCurrentVideoIndex(int index) {
        currentVideoIndex = index;
    }

    /**
     * Rendering begins only after both steps: the TextureView must be attached before its texture
     * can become available, and that availability is what starts the render thread.
     */
    public void startRender() {
        initTextureView();
        attachTextureView();
        renderEnabled = true;
    }

    private void initTextureView() {
        Log.d("MPlayerView", "initTextureView: mTextureView = " + textureView);
        if (textureView == null) {
            textureView = new TextureView(appContext);
            textureView.setSurfaceTextureListener(this);
        }
    }

    /**
     * Removing first means repeated calls re-add the same TextureView once, with fresh centred
     * match-parent params, instead of failing on a view that already has a parent.
     */
    public void attachTextureView() {
        container.removeView(textureView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        layoutParams.gravity = Gravity.CENTER;
        container.addView(textureView, layoutParams);
    }

    public float getVideoOrgRatio() {
        return videoOriginRatio;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Only the viewport is updated. The texture, output and decoder sizes recorded on availability
     * are left as they were.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        Log.d("MPlayerView", "onSurfaceTextureSizeChanged: height = " + height);
    }

    /**
     * Returning false keeps the SurfaceTexture alive, so it is saved here for restoreSurface to
     * reattach and for onDetachedFromWindow to release.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceDestroyed = true;
        surfaceTexture = surface;
        return false;
    }

    /**
     * Records the texture size as the base for output sizing, then starts the render thread once.
     * The thread builds the GL surfaces and the decoder, then loops drawing frames.
     */
    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
        textureWidth = width;
        // On devices with neither a permanent menu key nor a back key, the navigation bar height
        // is added, e.g. a 1794-pixel texture with a 126-pixel bar gives textureHeight 1920.
        if (!hasNavigationBar(getContext())) {
            textureHeight = height;
        } else {
            textureHeight = height + getNavigationBarHeight(getContext());
        }
        originalTextureWidth = textureWidth;
        originalTextureHeight = textureHeight;
        outputHeight = textureHeight;
        outputWidth = textureWidth;
        //Render Thread start
        if (renderThread != null) {
            // Sizes above are refreshed on each availability, but a render thread that already
            // exists is kept and no second one is started.
            return;
        }

        renderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread although created here; a message with what == 1 pauses
                // the player.
                handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 1) {
                            pause();
                        }
                    }
                };

                /*EncoderSurface 编码类 负责编码输出*/
                encoderSurface = new EncoderSurface(new Surface(surface));
                // Made current before any decoder setup, so the decoder's GL setup and all later
                // draws run in this same thread.
                encoderSurface.makeCurrent();

                /*DecoderOutputSurface 解码类 负责解码输出*/
                decoderSurface = new DecoderOutputSurface(new GlFilter(), filterList);
                // Each list is the instance held at this moment; a list swapped on this view
                // afterwards is not passed on.
                decoderSurface.setStickerFilterList(stickerFilterList);
                decoderSurface.setEffectFilterList(effectFilterList);
                decoderSurface.setFxFilterList(fxFilterList);
                decoderSurface.setArtFxFilterList(artFxFilterList);
                decoderSurface.setImageFilterList(imageTypeVideoFilterList);
                decoderSurface.setAdjustFilterList(adjustFilterList);
                // The transition list gets whatever videoBeanList holds now, so setVideoBeanList
                // must be called before the texture becomes available.
                transitionFilterList.setVideoBeanList(videoBeanList);
                decoderSurface.setTransitionFilterList(transitionFilterList);
                decoderSurface.setOutputResolution(new Resolution(textureWidth, textureHeight));
                // The input resolution is a fixed value, independent of the clips; the output
                // starts at the texture size.
                decoderSurface.setInputResolution(new Resolution(540, 960));
                decoderSurface.setFillMode(FillMode.CUSTOM);
                decoderSurface.setContext(appContext.getApplicationContext());

                // setup runs after all lists and resolutions are set, and before the surface size
                // and test filter settings that follow.
                decoderSurface.setup();
                decoderSurface.setSurfaceSize(textureWidth, textureHeight);

                decoderSurface.getTestFilter().setBackgroundRect(0, 0, 1, 1);
                decoderSurface.getTestFilter().setBackgroundColor(0.223f, 0.235f, 0.29f, 1);
                decoderSurface.getTestFilter().setVideoRect(0, 0, 1, 1);
                // Parsing "#ffffff" gives 255 for each channel, so the background becomes 1,1,1,1
                // with background type 1, replacing the colour set two lines above.
                setFilterColor(ColorUtils.string2Int("#ffffff"), 1);

                decoderSurface.getTestFilter().setTransformMode(1);

                // Lets the test filter send the pause message to the main-thread handler above.
                decoderSurface.getTestFilter().setHandler(handler);
                decoderSurface.getTestFilter().setPlaying(playWhenReady);
                MPlayerView.this.surface = decoderSurface.getSurface();

                // Player and layout calls touch views, so they are posted to the UI thread while
                // this thread goes on to the render loop.
                post(new Runnable() {
                    @Override
                    public void run() {
                        applyVideoSurface();
                        // With several clips, the first clip's getAudioMime and getFrameRate
                        // values are passed to setRatio, and playRatio is reset to 1.
                        if (videoBeanList.size() > 1) {
                            Log.d("MPlayerView", "run: mVideoBeanList.get(0) = " + videoBeanList.get(0).getAudioMime());
                            playRatio = 1f;
                            final VideoBean test = videoBeanList.get(0);
                            setRatio(test.getAudioMime(), test.getFrameRate(), test);
                            // The same layout is applied again after a delay, and any exception
                            // from the second attempt is swallowed.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        setRatio(test.getAudioMime(), test.getFrameRate(), test);
                                    } catch (Exception e) {
                                    }
                                }
                            }, 300);
                        } else if (videoBeanList.size() == 1) {
                            // A single clip uses its own getProgress value as playRatio and the
                            // "original" mode, which sizes the container through
                            // updateTextureSizeCenter.
                            final VideoBean bean = videoBeanList.get(0);
                            playRatio = bean.getProgress();
                            setRatio("original", playRatio, bean);
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        setRatio("original", playRatio, bean);
                                    } catch (Exception e) {
                                    }
                                }
                            }, 200);
                        }
                    }
                });

                // Uses outputWidth and outputHeight, which the posted layout code may already have
                // changed if it ran before this line.
                decoderSurface.setOutputResolution(new Resolution(outputWidth, outputHeight));

                Log.d("MPlayerView", "run: stop = " + stopped);
                // When stopped is true, the thread ends without entering the loop and without
                // clearing the decoder or releasing the encoder.
                if (stopped) return;

                // Blocks here until running is cleared or waiting for a frame throws. Cleanup runs
                // only after that.
                renderLoop();
                decoderSurface.clear();
                encoderSurface.release();
            }
        });
        // Assigned before start so the new thread sees a non-null value.
        stopped = false;
        renderThread.start();
        // This call does nothing if the render thread has not yet created decoderSurface; the
        // delayed call covers that case.
        requestFrameRefresh();

        postDelayed(new Runnable() {
            @Override
            public void run() {
                requestFrameRefresh();
            }
        }, 200);
    }

    /**
     * Returns the system navigation bar height whenever a resource named config_showNavigationBar
     * exists. Only the resource id is checked, not its value; otherwise it returns 0.
     */
    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            return context.getResources().getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }

    /**
     * True only when the device reports neither a permanent menu key nor a back key.
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasNavigationBar = (!hasMenuKey && !hasBackKey);
        return hasNavigationBar;
    }

    public void setConcatenatingMediaSource(ConcatenatingMediaSource concatMediaSource) {
        this.concatMediaSource = concatMediaSource;
    }

    public void setSectionVideoAdapter(RecyclerAdapter sectionVideoAdapter) {
        this.sectionVideoAdapter = sectionVideoAdapter;
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    /**
     * Does nothing without a player. setPlayer must come before the render thread's posted setup
     * for the player to receive the decoder surface.
     */
    private void applyVideoSurface() {
        if (player != null) {
            player.setVideoSurface(surface);
        }
    }

    public DecoderOutputSurface getDecoderSurface() {
        return decoderSurface;
    }

    /**
     * Each pass waits for a decoded frame, reads the playback position from the host activity,
     * draws all filter layers for that time, and swaps the result onto the TextureView.
     */
    private void renderLoop() {
        while (running) {
            // Until startRender sets renderEnabled, the loop keeps checking running and skips
            // drawing.
            if (!renderEnabled) {
                continue;
            }
            try {
                Log.d("MPlayerView", "poll: passFirstFrame = " + passFirstFrame);
                // Any Exception or Error while waiting ends the loop, which leads run() into
                // decoder and encoder cleanup.
                decoderSurface.awaitNewImage(passFirstFrame);
            } catch (Exception e) {
                break;
            } catch (Error e) {
                break;
            }
            try {
                // The host activity must be a VideoEditActivity. Otherwise the cast throws, the
                // catch below swallows it, and that frame is skipped.
                currentPosition = (int) ((VideoEditActivity) MPlayerView.getActivity(this)).endVolume();
                // The clip index comes from CustomPlayerControlView.currentVideoIndex, not this
                // class's own static index.
                decoderSurface.drawImage(currentPosition, videoBeanList, CustomPlayerControlView.currentVideoIndex, playRatio);
                // The timestamp is wall-clock milliseconds taken just before the swap.
                encoderSurface.setPresentationTime(System.currentTimeMillis());
                // Failures while drawing or swapping are swallowed, so one bad frame does not stop
                // the loop.
                encoderSurface.swapBuffers();
            } catch (Exception | Error e) {

            }
        }
    }


    /**
     * Writes a static field on DecoderOutputSurface, so it affects every decoder instance, not
     * just this view's.
     */
    public void setDecoderHeight(int decoderHeight) {
        DecoderOutputSurface.decoderHeight = decoderHeight;
    }

    /**
     * Sets the decoder's frameAvailable flag under its frameSyncObject; no notify call is made
     * here. Before the render thread creates the decoder, this does nothing.
     */
    public void requestFrameRefresh() {
        if (decoderSurface != null) {
            synchronized (decoderSurface.frameSyncObject) {
                decoderSurface.frameAvailable = true;
            }
        }

    }

    /**
     * Releases the texture kept after onSurfaceTextureDestroyed returned false. Once nulled,
     * restoreSurface can no longer reattach it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity; returns
     * null for a null view or when no Activity is found.
     */
    public static Activity getActivity(View view) {

        if (view != null) {

            Context context = view.getContext();

            while (context instanceof ContextWrapper) {

                if (context instanceof Activity) {

                    return (Activity) context;

                }

                context = ((ContextWrapper) context).getBaseContext();

            }

        }

        return null;

    }

    /**
     * play, pause, mute, setVoice and setPlayerWhenReady each act on the player directly and do
     * nothing when no player is set.
     */
    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public void setDestroy(boolean isDestroy) {
        if (decoderSurface != null) {
            decoderSurface.setDestroy(isDestroy);
        }
    }

    public void clearDecoder() {
        if (decoderSurface != null) {
            decoderSurface.clear();
        }
    }

    /**
     * Resets the decoder, if one exists, and clears passFirstFrame so the next awaitNewImage call
     * gets false.
     */
    public void resetFrame() {
        if (decoderSurface != null) {
            decoderSurface.reset();
        }
        passFirstFrame = false;
    }

    /**
     * Shuts down in this order: release the surface, stop the loop flag, release and drop the
     * player, mark the decoder destroyed, then interrupt the render thread.
     */
    public void release() {
        if (surface != null) {
            surface.release();
        }
        // The loop stops at its next check; a thread blocked inside awaitNewImage is reached by
        // the interrupt below.
        running = false;
        if (player != null) {
            player.release();
            player = null;
        }
        if (decoderSurface != null) {
            decoderSurface.setDestroy(true);
        }

        try {
            // If no render thread was ever started, the exception raised here is caught and
            // logged.
            renderThread.interrupt();
        } catch (Exception e) {
            Log.d("GlPlayer", "Exception e = " + e);
        }
    }

    /**
     * Moves a clip in the concatenated source, then, in the move callback, reorders the given
     * Vector, recomputes each clip's segment bounds, seeks to the moved clip and reapplies its
     * layout.
     */
    public void moveVideoBean(final Vector<VideoBean> videos, final int from, final int to) {
        try {
            // The callback runs on a Handler bound to the calling thread's looper, after the media
            // source has applied the move.
            concatMediaSource.moveMediaSource(from, to, new Handler(), new Runnable() {
                @Override
                public void run() {
                    VideoBean fromBean = videos.get(from);
                    VideoBean toBean = videos.get(to);
                    // Removing then inserting at to shifts the items between; e.g. moving index 0
                    // to 2 in A,B,C gives B,C,A.
                    videos.remove(from);
                    videos.add(to, fromBean);
                    long start = 0;
                    // Segments are laid end to end using getStartTime as each clip's length:
                    // values 3000, 2000 and 5000 give segments 0–3000, 3000–5000 and 5000–10000.
                    for (int i = 0; i < videos.size(); i++) {
                        videos.get(i).setSegmentStart(start);
                        videos.get(i).setSegmentEnd(videos.get(i).getStartTime() + start);
                        start += videos.get(i).getStartTime();
                    }
                    if (player != null) {
                        // Seeks to position 0 of the window at the moved clip's new index.
                        player.seekTo(to, 0);
                    }

                    if (sectionVideoAdapter != null) {
                        sectionVideoAdapter.notifyDataSetChanged();
                    }
                    try {
                        // Uses the moved clip's getAudioMime and getFrameRate as the layout mode
                        // and ratio; any failure is ignored.
                        setRatio(videos.get(to).getAudioMime(), videos.get(to).getFrameRate(), videos.get(to));
                        requestFrameRefresh();
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

    }

    public void setOnMediaPlayerPreParedListener(OnMediaPlayerPreParedListener listener) {
        preparedListener = listener;
    }

    public interface OnMediaPlayerPreParedListener {

    }

    public void mute() {
        if (player != null) {
            player.setVolume(0);
        }
    }

    public void setVoice(float vol) {
        if (player != null) {
            player.setVolume(vol);
        }
    }

    /**
     * Before the decoder exists, only the refresh request is made, and it does nothing.
     */
    public void setRatioMode(int transformMode) {
        if (getTestFilter() != null) {
            getTestFilter().setTransformMode(transformMode);
        }
        requestFrameRefresh();
    }

    /**
     * Resizes the container to the output aspect given by ratio (width over height), then places
     * the background and video rectangles for the clip's own ratio and rotation. The new output
     * size is pushed to the decoder and two redraws are requested.
     */
    public void setRatio(String audioMime, float ratio, VideoBean bean) {
        try {
            heightScaled = false;
            float scale = 0f;
            // Before the TextureView or decoder exists, nothing changes except logging.
            if (textureView == null || decoderSurface == null) {
                Log.d("MPlayerView", "setRatio: mContainer.width = " + container.getWidth());
                Log.d("MPlayerView", "setRatio: mContainer.height = " + container.getHeight());
                return;
            }

            // The clip's own ratio comes from getProgress and its rotation from getRotation; both
            // drive the rectangle placement below.
            this.videoOriginRatio = bean.getProgress();
            this.videoRotation = bean.getRotation();

            if (transformMatrix != null) {
                transformMatrix.reset();
            } else {
                transformMatrix = new Matrix();
            }
            Log.d("MPlayerView", "setRatio: getHeight = " + getHeight());
            // The view's current size becomes the base for this call, replacing the texture size
            // recorded on availability.
            originalTextureWidth = getWidth();
            originalTextureHeight = getHeight();
            float w1 = originalTextureWidth * 1.f;
            float h1 = originalTextureHeight * 1.f;
            float w_h = w1 / h1;
            Log.d("MPlayerView", "setRatio: w/h  = " + w_h);
            // When the literal "original" is passed, as the calls in this class do, sizing is
            // handed to updateTextureSizeCenter and the rectangle logic below is skipped.
            if (audioMime == "original") {
                updateTextureSizeCenter();
                return;
            }
            ViewGroup.LayoutParams lp = container.getLayoutParams();


            // A wide output keeps full width and sets height to width / ratio. For a 1080x1920
            // view and ratio 1.7778, scale ≈ 0.316, giving a 1080x607 container and output.
            if (ratio > 1.0f) {
                heightScaled = true;
                scale = w1 / ratio / h1;
                lp.width = originalTextureWidth * 1;
                lp.height = (int) (originalTextureHeight * scale);

                outputWidth = lp.width;
                outputHeight = lp.height;
                container.setLayoutParams(lp);
                transformMatrix.preScale(1.f, scale, w1 / 2, h1 / 2);
            } else if (ratio == 1.0f) {
                if (w1 >= h1) {
                    scale = h1 / w1;
                    lp.width = (int) (originalTextureWidth * scale);
                    lp.height = originalTextureHeight;

                    outputWidth = lp.width;
                    outputHeight = lp.height;
                    container.setLayoutParams(lp);
                    transformMatrix.preScale(scale, 1.f, w1 / 2, h1 / 2);
                } else if (w1 < h1) {
                    lp.width = originalTextureWidth;
                    lp.height = (int) (originalTextureHeight * w_h);

                    outputWidth = lp.width;
                    outputHeight = lp.height;
                    container.setLayoutParams(lp);
                    transformMatrix.preScale(1.f, w_h, w1 / 2, h1 / 2);
                    scale = w_h;
                }
            } else if (ratio < 1.0f) {
                // If the view is at least as narrow as the target, width is kept and height
                // becomes width / ratio: 1080x1920 with ratio 0.75 gives scale 0.75 and 1080x1440.
                // Otherwise height is kept: with ratio 0.5, width becomes 1920 × 0.5 = 960.
                if (w_h <= ratio) {
                    scale = w1 / ratio / h1;
                    lp.width = originalTextureWidth;
                    lp.height = (int) (originalTextureHeight * scale);

                    outputWidth = lp.width;
                    outputHeight = lp.height;
                    container.setLayoutParams(lp);
                    transformMatrix.preScale(1.f, scale, w1 / 2, h1 / 2);
                } else {
                    scale = h1 * ratio / w1;
                    Log.d("MPlayerView", "setRatio1: scale = " + scale);
                    Log.d("MPlayerView", "setRatio1: ratio = " + ratio);
                    Log.d("MPlayerView", "setRatio1: (int) (originalTextureWidth * scale) = " + (int) (originalTextureWidth * scale));
                    Log.d("MPlayerView", "setRatio1: (originalTextureWidth * scale) = " + (int) (originalTextureWidth * scale));
                    Log.d("MPlayerView", "setRatio1: originalTextureHeight = " + originalTextureHeight);
                    lp.width = (int) (originalTextureWidth * scale);
                    lp.height = originalTextureHeight;

                    outputWidth = lp.width;
                    outputHeight = lp.height;

                    container.setLayoutParams(lp);
                    transformMatrix.preScale(scale, 1.f, w1 / 2, h1 / 2);
                }
            }
            // The container is re-laid out so the new params take effect before the next frame.
            container.requestLayout();
            container.invalidate();

            invalidate();
            // Place the video and its background inside the container according to the clip's own ratio and rotation
            if (videoOriginRatio < 1.0f) {
                // For a tall clip, each rectangle is centred on 0.5 along one axis and spans 0 to
                // 1 on the other. Its extent is scale-derived, and rotation 90 or 270 swaps which
                // argument pair is centred. Rotations other than 0, 90, 180 and 270 leave the
                // previous rectangles unchanged.
                if (ratio >= videoOriginRatio) {
                    if (ratio < 1.0f) {
                        // Example: a 1080x1920 view, ratio 0.75 (scale 0.75) and a clip ratio of
                        // 0.5625 give videoScale = backScale = 0.75. At rotation 0 the background
                        // becomes (0.125, 0, 0.875, 1) and the video (0, 0.125, 1, 0.875).
                        if (w_h <= ratio) {
                            float videoScale = w1 * scale / videoOriginRatio / h1;

                            float backScale = h1 * scale * videoOriginRatio / w1;
                            if (this.videoRotation == 90 || this.videoRotation == 270) {
                                decoderSurface.getTestFilter().setBackgroundRect(0.f, 0.5f - backScale / 2.f,
                                        1.f, backScale / 2f + 0.5f);

                                decoderSurface.getTestFilter().setVideoRect(0.5f - videoScale / 2f, 0.f,
                                        videoScale / 2f + 0.5f, 1.f);
                            }
                            if (this.videoRotation == 0 || this.videoRotation == 180) {
                                decoderSurface.getTestFilter().setBackgroundRect(0.5f - backScale / 2.f, 0.f,
                                        backScale / 2f + 0.5f, 1f);

                                decoderSurface.getTestFilter().setVideoRect(0.f, 0.5f - videoScale / 2f,
                                        1.f, videoScale / 2f + 0.5f);
                            }
                        } else {
                            float videoScale = w1 * scale / videoOriginRatio / h1;

                            float backScale = h1 * videoOriginRatio / w1 / scale;
                            if (this.videoRotation == 90 || this.videoRotation == 270) {
                                decoderSurface.getTestFilter().setBackgroundRect(0, 0.5f - backScale / 2f, 1.f, 0.5f + backScale / 2f);
                                decoderSurface.getTestFilter().setVideoRect(0.5f - videoScale / 2f, 0, 0.5f + videoScale / 2f, 1.f);
                            }
                            if (this.videoRotation == 0 || this.videoRotation == 180) {
                                decoderSurface.getTestFilter().setBackgroundRect(0.5f - backScale / 2f, 0, 0.5f + backScale / 2f, 1.f);
                                decoderSurface.getTestFilter().setVideoRect(0, 0.5f - videoScale / 2f, 1.f, 0.5f + videoScale / 2f);
                            }
                        }
                    } else if (ratio >= 1.0f) {
                        // Same placement for wide or square outputs, with the formulas swapped.
                        // With ratio 1.7778 on a 1080x1920 view and clip ratio 0.5625, videoScale
                        // ≈ 0.316 and backScale ≈ 3.16, so the video rectangle extends past 0 and
                        // 1.
                        float videoScale = h1 * scale * videoOriginRatio / w1;

                        float backScale = w1 / videoOriginRatio / h1 / scale;
                        Log.d("MPlayerView", "setRatio1: scale = " + scale);
                        Log.d("MPlayerView", "setRatio1: videoScale = " + videoScale);
                        Log.d("MPlayerView", "setRatio1: backScale = " + backScale);
                        Log.d("MPlayerView", "setRatio1: mVideoOriginRatio = " + videoOriginRatio);
                        Log.d("MPlayerView", "setRatio1: w = " + w1);
                        Log.d("MPlayerView", "setRatio1: h = " + h1);
                        Log.d("MPlayerView", "setRatio: mVideoRotate = " + videoRotation);
                        if (this.videoRotation == 90 || this.videoRotation == 270) {
                            decoderSurface.getTestFilter().setBackgroundRect(0.f, 0.5f - videoScale / 2.f,
                                    1.f, videoScale / 2f + 0.5f);

                            decoderSurface.getTestFilter().setVideoRect(0.5f - backScale / 2f, 0.f,
                                    backScale / 2f + 0.5f, 1.f);
                        }
                        if (this.videoRotation == 0 || this.videoRotation == 180) {
                            decoderSurface.getTestFilter().setBackgroundRect(0.5f - videoScale / 2f, 0, 0.5f + videoScale / 2f, 1.f);
                            decoderSurface.getTestFilter().setVideoRect(0.f, 0.5f - backScale / 2f,
                                    1.f, backScale / 2f + 0.5f);
                        }
                    }
                } else if (ratio < videoOriginRatio) {
                    //原始高
                    float videoScale = w1 * scale / videoOriginRatio / h1;
                    // An output narrower than the clip swaps the argument pairs relative to the
                    // branch above. At rotation 0 or 180 the background is centred in its second
                    // and fourth arguments and the video in its first and third.
                    float backScale = h1 * videoOriginRatio / w1 / scale;
                    if (this.videoRotation == 90 || this.videoRotation == 270) {
                        decoderSurface.getTestFilter().setBackgroundRect(0.5f - videoScale / 2f, 0, 0.5f + videoScale / 2f, 1.f);
                        decoderSurface.getTestFilter().setVideoRect(0, 0.5f - backScale / 2f, 1.f, 0.5f + backScale / 2f);
                    }
                    if (this.videoRotation == 0 || this.videoRotation == 180) {
                        decoderSurface.getTestFilter().setBackgroundRect(0, 0.5f - videoScale / 2f, 1.f, 0.5f + videoScale / 2f);
                        decoderSurface.getTestFilter().setVideoRect(0.5f - backScale / 2f, 0, 0.5f + backScale / 2f, 1.f);
                    }
                }
            } else if (videoOriginRatio == 1.0f) {
                // A square clip uses the wide-output formulas when ratio ≥ 1, and the tall-output
                // formulas, split on whether the view fits inside ratio, when ratio < 1.
                if (ratio >= 1.0f) {
                    float videoScale = h1 * scale * videoOriginRatio / w1;
                    float backScale = w1 / videoOriginRatio / h1 / scale;
                    Log.d("MPlayerView", "setRatio: videoScale32 = " + videoScale);
                    Log.d("MPlayerView", "setRatio: scale32 = " + scale);
                    if (this.videoRotation == 90 || this.videoRotation == 270) {
                        Log.d("MPlayerView", "setRatio: 123123");
                        decoderSurface.getTestFilter().setBackgroundRect(0.f, 0.5f - videoScale / 2.f,
                                1.f, videoScale / 2f + 0.5f);

                        decoderSurface.getTestFilter().setVideoRect(0.5f - backScale / 2f, 0.f,
                                backScale / 2f + 0.5f, 1.f);
                    }
                    if (this.videoRotation == 0 || this.videoRotation == 180) {
                        decoderSurface.getTestFilter().setBackgroundRect(0.5f - videoScale / 2f, 0, 0.5f + videoScale / 2f, 1.f);

                        decoderSurface.getTestFilter().setVideoRect(0.f, 0.5f - backScale / 2f,
                                1.f, backScale / 2f + 0.5f);
                    }
                } else if (ratio < 1.0f) {
                    if (w_h <= ratio) {
                        float videoScale = w1 / videoOriginRatio / h1 / scale;
                        float backScale = h1 * videoOriginRatio / w1 / scale;
                        if (this.videoRotation == 90 || this.videoRotation == 270) {
                            decoderSurface.getTestFilter().setBackgroundRect(0.5f - videoScale / 2.f, 0,
                                    0.5f + videoScale / 2.f, 1.f);

                            decoderSurface.getTestFilter().setVideoRect(0, 0.5f - backScale / 2.f,
                                    1.f, 0.5f + backScale / 2.f);
                        }
                        if (this.videoRotation == 0 || this.videoRotation == 180) {
                            decoderSurface.getTestFilter().setBackgroundRect(0.f, 0.5f - videoScale / 2.f,
                                    1.f, 0.5f + videoScale / 2.f);

                            decoderSurface.getTestFilter().setVideoRect(0.5f - backScale / 2.f, 0.f,
                                    0.5f + backScale / 2.f, 1.f);
                        }
                    } else {
                        float videoScale = w1 * scale / videoOriginRatio / h1;
                        float backScale = h1 * videoOriginRatio / w1 / scale;
                        if (this.videoRotation == 90 || this.videoRotation == 270) {
                            Log.d("MPlayerView", "setRatio: 789456");
                            decoderSurface.getTestFilter().setBackgroundRect(0.5f - videoScale / 2f, 0, 0.5f + videoScale / 2f, 1.f);
                            decoderSurface.getTestFilter().setVideoRect(0, 0.5f - backScale / 2f, 1.f, 0.5f + backScale / 2f);
                        }
                        if (this.videoRotation == 0 || this.videoRotation == 180) {
                            decoderSurface.getTestFilter().setBackgroundRect(0, 0.5f - videoScale / 2f, 1.f, 0.5f + videoScale / 2f);
                            decoderSurface.getTestFilter().setVideoRect(0.5f - backScale / 2f, 0, 0.5f + backScale / 2f, 1.f);
                        }
                    }
                }
            } else if (videoOriginRatio > 1.0f) {// 原始矮
                // A wide clip has separate cases for wide, tall and square outputs; exactly 1.0
                // falls through to the last one.
                if (ratio > 1.0f) {
                    float videoScale = h1 * scale * videoOriginRatio / w1;
                    float backScale = w1 / videoOriginRatio / h1 / scale;
                    if (this.videoRotation == 90 || this.videoRotation == 270) {
                        decoderSurface.getTestFilter().setBackgroundRect(0.f, 0.5f - videoScale / 2.f,
                                1.f, videoScale / 2f + 0.5f);

                        decoderSurface.getTestFilter().setVideoRect(0.5f - backScale / 2f, 0.f,
                                backScale / 2f + 0.5f, 1.f);
                    }
                    if (this.videoRotation == 0 || this.videoRotation == 180) {
                        decoderSurface.getTestFilter().setBackgroundRect(0.5f - videoScale / 2f, 0, 0.5f + videoScale / 2f, 1.f);

                        decoderSurface.getTestFilter().setVideoRect(0.f, 0.5f - backScale / 2f,
                                1.f, backScale / 2f + 0.5f);
                    }

                } else if (ratio < 1.0f) {
                    if (w_h <= ratio) {
                        float videoScale = w1 / videoOriginRatio / h1 / scale;
                        float backScale = h1 * videoOriginRatio / w1 / scale;
                        if (this.videoRotation == 90 || this.videoRotation == 270) {
                            decoderSurface.getTestFilter().setBackgroundRect(0.5f - videoScale / 2.f, 0,
                                    0.5f + videoScale / 2.f, 1.f);

                            decoderSurface.getTestFilter().setVideoRect(0, 0.5f - backScale / 2.f,
                                    1.f, 0.5f + backScale / 2.f);
                        }
                        if (this.videoRotation == 0 || this.videoRotation == 180) {
                            decoderSurface.getTestFilter().setBackgroundRect(0.f, 0.5f - videoScale / 2.f,
                                    1.f, 0.5f + videoScale / 2.f);

                            decoderSurface.getTestFilter().setVideoRect(0.5f - backScale / 2.f, 0.f,
                                    0.5f + backScale / 2.f, 1.f);
                        }
                    } else {
                        float videoScale = w1 * scale / videoOriginRatio / h1;
                        float backScale = h1 * videoOriginRatio / w1 / scale;
                        if (this.videoRotation == 90 || this.videoRotation == 270) {
                            decoderSurface.getTestFilter().setBackgroundRect(0.5f - videoScale / 2f, 0, 0.5f + videoScale / 2f, 1.f);
                            decoderSurface.getTestFilter().setVideoRect(0, 0.5f - backScale / 2f, 1.f, 0.5f + backScale / 2f);
                        }
                        if (this.videoRotation == 0 || this.videoRotation == 180) {
                            decoderSurface.getTestFilter().setBackgroundRect(0, 0.5f - videoScale / 2f, 1.f, 0.5f + videoScale / 2f);
                            decoderSurface.getTestFilter().setVideoRect(0.5f - backScale / 2f, 0, 0.5f + backScale / 2f, 1.f);
                        }

                    }
                } else if (ratio == 1.0f) {
                    float videoScale = w1 / videoOriginRatio / h1 / scale;
                    // For a square output the video extent is the clip ratio itself. A 1.7778 clip
                    // in a 1080x1080 container from a 1080x1920 view gives backScale 1.7778 and
                    // videoScale 0.5625, so at rotation 0 the background spans 0.219–0.781 in its
                    // second and fourth arguments.
                    float backScale = videoOriginRatio;
                    if (this.videoRotation == 90 || this.videoRotation == 270) {
                        decoderSurface.getTestFilter().setBackgroundRect(0.5f - videoScale / 2.f, 0,
                                0.5f + videoScale / 2.f, 1.f);

                        decoderSurface.getTestFilter().setVideoRect(0, 0.5f - backScale / 2.f,
                                1.f, 0.5f + backScale / 2.f);
                    }
                    if (this.videoRotation == 0 || this.videoRotation == 180) {
                        decoderSurface.getTestFilter().setBackgroundRect(0.f, 0.5f - videoScale / 2.f,
                                1.f, 0.5f + videoScale / 2.f);

                        decoderSurface.getTestFilter().setVideoRect(0.5f - backScale / 2.f, 0.f,
                                0.5f + backScale / 2.f, 1.f);
                    }

                }
            }

            // The test filter gets the requested ratio, and the decoder gets the container-derived
            // output size computed above.
            decoderSurface.getTestFilter().setRatio(ratio);
            decoderSurface.updateOutputSize(outputWidth, outputHeight);
            // Two refreshes 20 ms apart, the first through the main-looper handler and the second
            // through the view, so a frame is redrawn after the new layout settles.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestFrameRefresh();
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestFrameRefresh();
                        }
                    }, 20);
                }
            }, 20);
            Log.d("MPlayerView", "setRatio: mContainer.width = " + container.getWidth());
            Log.d("MPlayerView", "setRatio: mContainer.height = " + container.getHeight());
        } catch (Exception e) {

        }
    }

    public float getVideoScale() {
        return videoScale;
    }


    public TestFliter getTestFilter() {
        if (decoderSurface != null) {
            return decoderSurface.getTestFilter();
        }
        return null;
    }

    /**
     * Sizes the container to the current clip's own ratio, using the base size recorded by
     * setRatio, and resets both rectangles to the full 0–1 area before updating the decoder output
     * size.
     */
    private void updateTextureSizeCenter() {
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        // Depends on the static currentVideoIndex being a valid index into videoBeanList.
        videoOriginRatio = videoBeanList.get(currentVideoIndex).getProgress();
        Matrix transformMatrix = new Matrix();
        float w = getWidth() * 1.0f;
        float h = getHeight() * 1.0f;
        Log.d("MPlayerView", "updateTextureViewSizeCenter: w = " + w);
        Log.d("MPlayerView", "updateTextureViewSizeCenter: h = " + h);
        float ratio = w / h;
        // A wide clip keeps full width with height = width / ratio; a square clip takes the
        // shorter side; a tall clip fits by width or height like the tall-output case in setRatio.
        if (videoOriginRatio > 1.0f) {
            float scale = (w / videoOriginRatio) / h;
            layoutParams.width = originalTextureWidth;
            layoutParams.height = (int) (originalTextureHeight * scale);
            outputWidth = layoutParams.width;
            outputHeight = layoutParams.height;
            container.setLayoutParams(layoutParams);
            transformMatrix.preScale(1, scale, w / 2, h / 2);
        } else if (videoOriginRatio == 1.0f) {
            float scale;
            if (w >= h) {
                scale = h / w;
                layoutParams.width = (int) (originalTextureWidth * scale);
                layoutParams.height = originalTextureHeight;
                outputWidth = layoutParams.width;
                outputHeight = layoutParams.height;
                container.setLayoutParams(layoutParams);
                transformMatrix.preScale(scale, 1, w / 2, h / 2);
            } else if (w < h) {
                scale = ratio;
                layoutParams.width = originalTextureWidth;
                layoutParams.height = (int) (originalTextureHeight * scale);
                outputWidth = layoutParams.width;
                outputHeight = layoutParams.height;
                container.setLayoutParams(layoutParams);
                transformMatrix.preScale(1, scale, w / 2, h / 2);
            }
        } else if (videoOriginRatio < 1.0f) {
            float scale = 0;
            Log.d("MPlayerView", "setRatio123: ratio = " + videoOriginRatio);
            Log.d("MPlayerView", "setRatio123: viewRatio = " + ratio);
            // A 1080x1920 view with a clip ratio of 0.75 keeps width and gives 1080x1440. With a
            // clip ratio of 0.5 the view is wider, so scale = 0.5 × 1920 / 1080 ≈ 0.889 and the
            // container becomes 960x1920.
            if (ratio <= videoOriginRatio) {
                scale = w / videoOriginRatio / h;
                layoutParams.width = originalTextureWidth;
                layoutParams.height = (int) (originalTextureHeight * scale);

                outputWidth = layoutParams.width;
                outputHeight = layoutParams.height;
                container.setLayoutParams(layoutParams);
                transformMatrix.preScale(1, scale, w / 2, h / 2);
            } else {
                scale = videoOriginRatio * h / w;
                layoutParams.width = (int) (originalTextureWidth * scale);
                layoutParams.height = originalTextureHeight;
                outputWidth = layoutParams.width;
                outputHeight = layoutParams.height;
                container.setLayoutParams(layoutParams);
                transformMatrix.preScale(scale, 1, w / 2, h / 2);
            }
        }
        // In this mode the container already matches the clip, so video and background both fill
        // the full area.
        decoderSurface.getTestFilter().setBackgroundRect(0, 0, 1, 1);
        decoderSurface.getTestFilter().setVideoRect(0, 0, 1, 1);
        decoderSurface.updateOutputSize(outputWidth, outputHeight);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 50);
        // postInvalidate is used because it may be called from any thread.
        postInvalidate();
    }


    /**
     * Reads the rotation metadata of the source given as mimeType. It returns 0 when the source
     * cannot be set or the value is missing, and releases the retriever in every case.
     */
    public int getVideoRotation(String mimeType) {
        int rotation = 0;
        MediaMetadataRetriever retriever = null;
        retriever = new MediaMetadataRetriever();
        try {
            try {
                // setDataSource receives mimeType as its only argument; if it throws, the method
                // returns 0.
                retriever.setDataSource(mimeType);
            } catch (Exception ex) {
                Log.e("MediaMetadataRetriever", "getVideoRotation error");
                return 0;
            }
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (value == "null") {
                return 0;
            }
            if (value == null) {
                return 0;
            }
            // A non-numeric value would throw here, and that exception is not caught by this
            // method.
            rotation = Integer.valueOf(value).intValue();
            return rotation;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Converts a packed colour to 0–1 channels for GL, e.g. red 255 becomes 1.0, and sets mask as
     * the background type. Calls made before the decoder exists are ignored.
     */
    public void setFilterColor(int c, int mask) {
        try {
            float r = Color.red(c) * 1.f;
            float g = Color.green(c) * 1.f;
            float b = Color.blue(c) * 1.f;
            decoderSurface.getTestFilter().setBackgroundType(mask);
            decoderSurface.getTestFilter().setBackgroundColor(r / 255f, g / 255f, b / 255f, 1f);
        } catch (Exception e) {

        }
    }


    /**
     * Switches the background to the given bitmap with mask as the type; like setFilterColor, it
     * has no effect before the decoder exists.
     */
    public void setFilterBitmap(Bitmap bitmap, int mask) {
        try {
            decoderSurface.getTestFilter().setBackgroundType(mask);
            decoderSurface.getTestFilter().setBackgroundBitmap(bitmap);
        } catch (Exception e) {

        }
    }

    public void setPlayerWhenReady(boolean playWhenReady) {
        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    /**
     * Reattaches the SurfaceTexture saved in onSurfaceTextureDestroyed, so rendering can resume
     * without rebuilding the render thread. It does nothing if no destroy was recorded or the
     * texture was already released.
     */
    public void restoreSurface() {

        if (!surfaceDestroyed) {
            return;
        }

        if (surfaceTexture != null) {
            try {
                // If reattaching throws, surfaceDestroyed stays true, so a later call can try
                // again.
                textureView.setSurfaceTexture(surfaceTexture);
                surfaceDestroyed = false;
            } catch (Exception e) {

            }
        }

    }

    public FrameLayout getContainerLayout() {
        return container;
    }

    public int getDuration() {
        return 0;
    }

    public int getPlayerCurrentPosition() {
        return 0;
    }

}
