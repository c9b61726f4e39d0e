/*
 * Hosts the trim and split panel for the current video. It switches between a trim range bar (mode
 * 0) and a split range bar (mode 1), and each time it is shown it rebuilds thumbnails through a
 * frame-extraction thread. That thread is given a main-looper handler that feeds the two adapters.
 * Range-bar callbacks update clipStartTime, clipEndTime or currentPosition, refresh the time
 * label, forward the change to the OnSelectionChangeListener and copy the trim bounds onto the
 * player control view. The cancel and confirm buttons clear those bounds with -1 and report to the
 * listener according to mode. loadVideo must run before the panel is shown, and
 * setPlayerControlView before any handle or button is used, because videoBean and
 * playerControlView are read without checks.
 */
package com.prinono.studio.editor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastCompat;
import com.bean.VideoBean;
import com.prinono.studio.editor.ClipContainer;
import com.prinono.studio.editor.R;
import com.prinono.studio.editor.VideoEditActivity;
import com.prinono.studio.editor.adapter.VideoSplitRvAdapter;
import com.prinono.studio.editor.adapter.VideoTrimRvAdapter;
import com.prinono.studio.editor.bean.VideoEditInfo;
import com.prinono.studio.editor.util.DisplayUtil;
import com.prinono.studio.editor.util.ExtractFrameThreadForTrim;
import com.prinono.studio.editor.util.LongToTimeUtils;
import com.prinono.studio.editor.view.CustomPlayerControlView;
import com.prinono.studio.editor.view.CutContainer;
import com.prinono.studio.editor.view.VideoSplitRangeBar;
import com.prinono.studio.editor.view.VideoThumbSpacingItemDecoration;
import com.prinono.studio.editor.view.VideoTrimRangeBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements the clip, cut and range-bar callbacks so the views can report handle drags, cursor
 * moves and playback seeks straight back to this fragment.
 */
public class ClipFragment extends Fragment implements ClipContainer.Callback
        , CutContainer.Callback
        , VideoSplitRangeBar.IVideoSplitRangeBarListener
        , VideoTrimRangeBar.IVideoTrimRangeBarListener {


    /**
     * Receives each selection change this panel produces; the handle and split-position callbacks
     * pass fromUser as false, while onCutPositionChanged passes its own flag through.
     */
    public interface OnSelectionChangeListener {
        void onClipRangeChanged(long startTimeMs, long endTimeMs, boolean fromUser);

        void onTrimCancelled();

        void onTrimConfirmed(long startTimeMs, long endTimeMs);

        void onPositionChanged(long cutMillSec, boolean fromUser);

        void onSplitSwitched();

        void onSplitCancelled();

        void onSplitChanged(long startTimeMs);

        void onSplitConfirmed(long startTimeMs);

        void onTrimSwitched();
    }

    /**
     * Screen width in pixels, written in initViews and read by initThumbs and switchToSplit to
     * size thumbnail cells; being static, it is shared by every instance.
     */
    public static int screenWidth;
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final int corePoolSize = cpuCount + 1;
    private static final int maxPoolSize = cpuCount * 2 + 1;


    /**
     * Runs on the main looper, so a frame thread given this handler can post thumbnails and the
     * adapters are only changed on the UI thread; msg.what 0 goes to the trim adapter and 1 to the
     * split adapter.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TRIM_THUMB) {
                VideoEditInfo editInfo = (VideoEditInfo) msg.obj;
                trimAdapter.addInfo(editInfo);
                Log.d(tag, "handleMessage: MSG_TRIM_THUMB");
            } else if (msg.what == MSG_SPLIT_THUMB) {
                VideoEditInfo editInfo = (VideoEditInfo) msg.obj;
                splitAdapter.addInfo(editInfo);
                Log.d(tag, "handleMessage: MSG_TRIM_THUMB 2 ");
            }
        }
    };

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "ImageLoader#" + threadCount.getAndIncrement());
        }
    };


    private static final Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
            10L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), threadFactory);


    private List<String> paths = new ArrayList<String>();
    private List<String> pathList = new ArrayList<String>();
    /**
     * Trim bounds in milliseconds, reset from the bean in initThumbs, changed by the handle
     * callbacks and reported by the confirm button in trim mode.
     */
    private long clipEndTime;
    private long clipStartTime;

    private VideoEditActivity activity;

    private VideoTrimRangeBar trimRangeBar;

    private VideoSplitRangeBar splitRangeBar;

    private OnSelectionChangeListener listener;

    private ImageView cancelButton;

    private ImageView confirmButton;

    private TextView timeText;

    private TextView modeText;

    private View rootView;


    private VideoBean videoBean;

    private VideoTrimRvAdapter trimAdapter;

    private VideoSplitRvAdapter splitAdapter;


    /**
     * 0 means trim and 1 means split; it picks the label in onHiddenChanged and which listener
     * method the cancel and confirm buttons call.
     */
    public int mode = 0;

    public int entryMode = 0;

    private ExtractFrameThreadForTrim frameThread;
    private VideoThumbSpacingItemDecoration spacingDecoration;

    private CustomPlayerControlView playerControlView;

    private final static int MSG_TRIM_THUMB = 0;
    private final static int MSG_SPLIT_THUMB = 1;
    private final int defaultValue = 0;
    private final int maxCount = 10;
    public static ClipFragment newInstance() {

        return new ClipFragment();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof VideoEditActivity) {
            activity = (VideoEditActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once and the same rootView is returned on later calls.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_clip, container, false);
        }
        return rootView;
    }


    /**
     * Seeks the activity's player; activity is set in onAttach only when the host is a
     * VideoEditActivity.
     */
    private void seekTo(int timeMs) {
        activity.getPlayer().seekTo(timeMs);


    }


    /**
     * Each time the panel is shown, thumbnails are rebuilt and the label is set for the mode. The
     * left time is videoBean.getStartTime() in trim mode and 0 in split mode, and the right time
     * is getTrimEnd() in both; for example, split mode with getTrimEnd() of 65000 shows
     * formatTime(0) / formatTime(65000).
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(tag, "onHiddenChanged: hidden = " + hidden);
        if (!hidden) {
            Log.d(tag, "onHiddenChanged: entryMode = " + entryMode);
            initThumbs();
            if (mode == 0) {
                modeText.setText("Trim");
                timeText.setText(LongToTimeUtils.formatTime(videoBean.getStartTime()) + " / " +
                        LongToTimeUtils.formatTime(videoBean.getTrimEnd()));
            } else {
                modeText.setText("Split");
                timeText.setText(LongToTimeUtils.formatTime(0) + " / " +
                        LongToTimeUtils.formatTime(videoBean.getTrimEnd()));
            }
        }


    }

    @Override
    public void onStart() {
        super.onStart();


    }


    /**
     * Both range bars are horizontal recycler lists whose usable width is the screen width less 80
     * dp, which leaves room for the 40 dp start and end spacing added below; if dpToPx(80) is 240
     * px on a 1080 px screen, the width is 840 px.
     */
    private void initViews() {
        trimRangeBar = rootView.findViewById(R.id.trim_rangebar);
        trimRangeBar.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        trimAdapter = new VideoTrimRvAdapter(activity, 0);
        trimRangeBar.setAdapter(trimAdapter);


        splitRangeBar = rootView.findViewById(R.id.split_rangebar);
        splitRangeBar.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        splitAdapter = new VideoSplitRvAdapter(activity, 0);
        splitRangeBar.setAdapter(splitAdapter);


        cancelButton = rootView.findViewById(R.id.iv_trim_cancel);
        confirmButton = rootView.findViewById(R.id.iv_trim_confirm);
        timeText = rootView.findViewById(R.id.trim_time);
        modeText = rootView.findViewById(R.id.video_edit_clip_text);
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int editorwidth = screenWidth - DisplayUtil.dpToPx(80);

        trimRangeBar.initViews();
        trimRangeBar.setRangeWidth(editorwidth);


        splitRangeBar.initViews();
        splitRangeBar.setRangeWidth(editorwidth);


        // Removes the decoration from an earlier call before adding a new one, so repeated
        // onActivityCreated calls on the cached views don't stack spacing.
        if (spacingDecoration != null) {
            trimRangeBar.removeItemDecoration(spacingDecoration);
            splitRangeBar.removeItemDecoration(spacingDecoration);
        }
        spacingDecoration = new VideoThumbSpacingItemDecoration();
        spacingDecoration.setStartSpacing(DisplayUtil.dpToPx(40));
        spacingDecoration.setEndSpacing(DisplayUtil.dpToPx(40));

        trimRangeBar.addItemDecoration(spacingDecoration);
        splitRangeBar.addItemDecoration(spacingDecoration);


    }

    /**
     * Clears both adapters, sets the trim bar's duration and handles from the bean, resets
     * clipStartTime and clipEndTime to the same handle values, and then starts a frame thread that
     * posts thumbnails to handler.
     */
    private void initThumbs() {

        Log.d(tag, "initThumbs:");
        trimAdapter.clearInfos();
        trimRangeBar.setDuration(videoBean.getTrimEnd());
        trimRangeBar.setTrimStartTime(videoBean.getVideoPts());
        trimRangeBar.setTrimEndTime(videoBean.getAudioPts());

        splitAdapter.clearInfos();
        splitRangeBar.setDuration(videoBean.getTrimEnd());
        clipStartTime = videoBean.getVideoPts();
        clipEndTime = videoBean.getAudioPts();

        // Eight cells span the editor width, plus one pixel; with an 840 px width, 840 / 8 + 1 =
        // 106 px.
        int itemWidth = ((screenWidth - DisplayUtil.dpToPx(80)) / 8) + 1;
        Log.d(tag, "initThumbs: itemWidth = " + itemWidth);
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "CoolVideoEditor" + File.separator + "tempPics";
        try {
            // The bean is read again from the activity's shared list at VideoBean.currentIndex;
            // any exception from constructing or starting the thread is shown as a toast with its
            // text.
            frameThread = new ExtractFrameThreadForTrim(getContext(), 50, 50, handler, (VideoBean) VideoEditActivity.videoData.getVideoList().get(VideoBean.currentIndex), path, 0, 8, itemWidth, 0);
            frameThread.start();
        } catch (Exception e) {
            ToastCompat.makeText(getContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Routes the range bars' handle, cursor and split-position events to this fragment.
     */
    private void bindListeners() {
        trimRangeBar.setVideoTrimRangeBarListener(this);
        splitRangeBar.setVideoSplitRangeBarListener(this);
    }

    private void resetState() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, after onCreateView has set rootView.
        initViews();
        bindListeners();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // Passing -1 for both bounds clears the trim window on the player controls
                    // before the listener is told; nothing happens at all when no listener is set.
                    playerControlView.setTrimEndTime(-1);
                    playerControlView.setTrimStartTime(-1);
                    if (mode == 0)
                        listener.onTrimCancelled();
                    else if (mode == 1) {
                        listener.onSplitCancelled();
                        Log.d(tag, "onClick: lick");
                    }

                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    playerControlView.setTrimEndTime(-1);
                    playerControlView.setTrimStartTime(-1);
                    // Trim mode reports the handle bounds, while split mode reports
                    // currentPosition, the last value from onSplitPositionChanged.
                    if (mode == 0) {
                        Log.d(tag, "onClick: clipStartTime = " + clipStartTime);
                        listener.onTrimConfirmed(clipStartTime, clipEndTime);
                    } else if (mode == 1) {
                        listener.onSplitConfirmed(currentPosition);
                    }
                }
            }
        });


    }


    /**
     * Sets mode 0 and notifies the listener. If the trim bar was hidden, its handles are set again
     * from the bean and a relayout is forced before it is shown, and the player controls get the
     * same bounds.
     */
    public void switchToTrim() {

        mode = 0;
        resetState();

        if (null != listener) {
            listener.onTrimSwitched();
        }
        if (trimRangeBar.getVisibility() == View.GONE) {
            trimRangeBar.setTrimStartTime(videoBean.getVideoPts());
            trimRangeBar.setTrimEndTime(videoBean.getAudioPts());
            trimRangeBar.requestLayout();
            trimRangeBar.invalidate();
        }

        splitRangeBar.setVisibility(View.GONE);
        trimRangeBar.setVisibility(View.VISIBLE);
        playerControlView.setTrimStartTime(videoBean.getVideoPts());
        playerControlView.setTrimEndTime(videoBean.getAudioPts());


    }

    /**
     * switch to split mode
     */
    public void switchToSplit() {

        // Split mode clears the split thumbnails, sizes the split bar from
        // videoBean.getStartTime() and starts a frame thread with an empty path and a last
        // argument of 1. Only an IllegalArgumentException from start leads to a toast; other
        // exceptions are caught without notice.
        mode = 1;

        resetState();
        Log.d(tag, "switchToSplit: mListener = " + listener);
        if (null != listener) {
            listener.onSplitSwitched();
        }


        splitAdapter.clearInfos();
        Log.d(tag, "switchToSplit: mCurrentVideoBean.getDuration() = " + videoBean.getStartTime());
        splitRangeBar.setDuration(videoBean.getStartTime());
        splitRangeBar.setCurrentVideoBean(videoBean);

        String path = "";
        int itemWidth = ((screenWidth - DisplayUtil.dpToPx(80)) / 8) + 1;
        frameThread = new ExtractFrameThreadForTrim(getContext(), 50, 50, handler, (VideoBean) VideoEditActivity.videoData.getVideoList().get(VideoBean.currentIndex), path, 0, 8, itemWidth, 1);

        try {
            frameThread.start();
        } catch (Exception e) {
            if (e instanceof IllegalArgumentException) {
                ToastCompat.makeText(getContext(), "Url is invalid", Toast.LENGTH_SHORT).show();
            }
        }

        trimRangeBar.setVisibility(View.GONE);
        splitRangeBar.setVisibility(View.VISIBLE);


        // Split mode shows no trim window on the player controls.
        playerControlView.setTrimStartTime(-1);
        playerControlView.setTrimEndTime(-1);


    }


    public void release() {


    }

    /**
     * Must run before the panel is shown, since onHiddenChanged and the handle callbacks read
     * videoBean; an out-of-range currentIndex keeps the previous bean and shows a toast.
     */
    public void loadVideo() {

        try {
            videoBean = (VideoBean) VideoEditActivity.videoData.getVideoList().get(VideoBean.currentIndex);
        } catch (IndexOutOfBoundsException ex) {
            ToastCompat.makeText(activity, "Trim error,indexOutOfBoundsException", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPlaybackPositionChanged(long position, boolean userAction) {
        {

            // A change that did not come from the user pauses the player before seeking, and a
            // user change resumes playback after seeking, so scrubbing keeps playing while other
            // moves leave it paused.
            if (!userAction) {
                activity.getPlayer().setPlayWhenReady(false);
            }


            seekTo((int) position);


            if (userAction) {
                activity.getPlayer().setPlayWhenReady(true);
            }

        }
    }

    @Override
    public void onClipRangeChanging(int cursor, long startTime, long endTime, boolean scrollBar) {

    }

    @Override
    public void onClipRangeChanged(int cursor, long startTime, long endTime, boolean scrollBar) {

    }

    @Override
    public void onLeftHandleChanged(int startTimeMS) {
        // Stores the new start and shows the selected length over the full length; for example, a
        // start of 2000 with clipEndTime 9000 shows formatTime(7000). Without a listener, not even
        // clipStartTime changes.
        if (null != listener) {
            Log.d("clip", "onClipSelectionChang: startTime= " + startTimeMS);
            Log.d("clip", "onClipSelectionChang: clipEndTime= " + clipEndTime);
            clipStartTime = startTimeMS;
            timeText.setText(LongToTimeUtils.formatTime(clipEndTime - clipStartTime) + " / " +
                    LongToTimeUtils.formatTime(videoBean.getTrimEnd()));
            listener.onClipRangeChanged(startTimeMS, clipEndTime, false);
            playerControlView.setTrimStartTime(clipStartTime);
            playerControlView.setTrimEndTime(clipEndTime);
        }
    }

    @Override
    public void onRightHandleChanged(int ms) {
        // Same as the left handle: an end of 9000 with clipStartTime 2000 shows formatTime(7000),
        // and the player controls get both bounds.
        if (null != listener) {
            clipEndTime = ms;
            timeText.setText(LongToTimeUtils.formatTime(ms - clipStartTime) + " / " +
                    LongToTimeUtils.formatTime(videoBean.getTrimEnd()));
            listener.onClipRangeChanged(clipStartTime, ms, false);
            playerControlView.setTrimStartTime(clipStartTime);
            playerControlView.setTrimEndTime(clipEndTime);
        }

    }

    @Override
    public void onCursorChanged(int ms) {
        // Cursor moves go to the listener as split changes; nothing is stored here.
        if (null != listener) {
            listener.onSplitChanged(ms);
        }
    }

    /**
     * Last split position, reported by the confirm button in split mode.
     */
    private int currentPosition;

    @Override
    public void onSplitPositionChanged(int ms) {

        // The label and currentPosition are updated even when no listener is set, so a later
        // confirm still reports this position.
        timeText.setText(LongToTimeUtils.formatTime(ms) + " / " + LongToTimeUtils.formatTime(videoBean.getTrimEnd()));
        currentPosition = ms;
        if (null != listener) {
            listener.onPositionChanged(ms, false);
        }
    }

    public void setListener(OnSelectionChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCutPositionChanged(long time, boolean fromUser) {
        if (null != listener) {
            Log.d(tag, "onCutPositionChange: cutMillSec = " + time);
            // Passes the cut container's fromUser flag through unchanged.
            listener.onPositionChanged(time, fromUser);
        }
    }


    /**
     * Log tag is the runtime class name, so a subclass logs under its own name.
     */
    private String tag = getClass().getName();

    public void setPlayerControlView(CustomPlayerControlView playerControlView) {
        this.playerControlView = playerControlView;
    }

    private int progress = 0;

    public void updateProgress(int position) {
        progress = position;
        // The null check lets this be called before initViews has created the trim bar.
        if (trimRangeBar != null) {
            trimRangeBar.setCurrentTime(position);
        }
        Log.d(tag, "updateProgress: position = " + position);
    }

    public void updateSplitProgress(int position) {
        // The null check lets this be called before initViews has created the split bar.
        if (splitRangeBar != null)
            splitRangeBar.updateProgress(position);

        Log.d(tag, "updateSplitProgress: position = " + position);
    }
}
