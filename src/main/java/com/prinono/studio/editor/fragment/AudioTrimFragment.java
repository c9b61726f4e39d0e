/*
 * Trims one audio clip: the range bar shows a single thumbnail, its handles set the start and end,
 * a seek bar sets the volume, and confirm or cancel report the selection to the listener.
 * setAudioInfo must be called before the fragment is shown, because onHiddenChanged uses
 * mCurrentAudioInfo without a null check. While the fragment is visible, a handler loop calls
 * updateProgress every 10 ms to move the playhead and to rewind the clip's player once it passes
 * the trimmed end. Hiding, confirming, cancelling or destroying the fragment stops that loop.
 * Without a selection listener, handle moves only pause playback and leave the stored times
 * unchanged.
 */
package com.prinono.studio.editor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastCompat;
import com.bean.VideoBean;
import com.prinono.studio.editor.ClipContainer;
import com.prinono.studio.editor.R;
import com.prinono.studio.editor.VideoEditActivity;
import com.prinono.studio.editor.adapter.AudioTrimRvAdapter;
import com.prinono.studio.editor.audio.AudioInfo;
import com.prinono.studio.editor.util.DisplayUtil;
import com.prinono.studio.editor.util.LongToTimeUtils;
import com.prinono.studio.editor.view.AudioTrimRangeBar;
import com.prinono.studio.editor.view.CutContainer;
import com.prinono.studio.editor.view.VideoSplitRangeBar;
import com.prinono.studio.editor.view.VideoThumbSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioTrimFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, ClipContainer.Callback, AudioTrimRangeBar.IAudioTrimRangeBarListener, CutContainer.Callback, VideoSplitRangeBar.IVideoSplitRangeBarListener {
    private VideoEditActivity activity;

    private AudioTrimRangeBar rangeBar;
    private ImageView cancelView;
    private ImageView confirmView;
    private SeekBar volumeSeekBar;
    private ImageView volumeIcon;
    private TextView timeText;
    private TextView titleText;

    /**
     * Static, so it is shared by every instance. It is written in initViews, and initThumbs uses
     * it for the thumbnail width, so initViews must run first.
     */
    public static int screenWidth;
    private List<String> pathList = new ArrayList<String>();
    public int trimMode = 0;
    public int entryMode = 0;
    private final int initialOffset = 0;
    private View rootView;
    private int cutPosition;
    private List<String> tempList = new ArrayList<String>();
    /**
     * For example, on 4 cores the core size is 5 and the maximum is 9. Because the queue is
     * unbounded, extra tasks wait in the queue once the core threads are busy instead of starting
     * more threads.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named ImageLoader#1, ImageLoader#2 and so on, in order of creation.
            return new Thread(r, "ImageLoader#" + threadNumber.getAndIncrement());
        }
    };

    private static final Executor executor = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), threadFactory);
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

        }
    };
    private VideoThumbSpacingItemDecoration itemDecoration;

    private final int maxThumbs = 10;
    private AudioInfo mCurrentAudioInfo;

    /**
     * The selection in milliseconds reported on confirm or cancel. It is seeded from the audio
     * info in initThumbs and changed by handle moves only while a selection listener is set.
     */
    private long startTime;
    private long endTime;
    private OnSelectionChangeListener selectionListener;
    private AudioTrimRvAdapter adapter;

    private String tag = getClass().getName();

    public interface OnSelectionChangeListener {
        void onSelectionChanged(long startTime, long endTime);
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
        // The inflated view is kept and returned again if the view is re-created. The views inside
        // it are looked up again in onActivityCreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_audio_trim, container, false);
        }
        return rootView;
    }


    /**
     * Seeks the activity's main player, not the audio clip's own player.
     */
    private void seekTo2(int position) {
        activity.getPlayer().seekTo(position);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(tag, "onHiddenChanged: hidden = " + hidden);
        // On show: rebuild the thumbnail, start the clip's playback, start the progress loop, and
        // fill in the title. The time text shows the clip duration followed by the full track
        // length.
        if (!hidden) {
            Log.d(tag, "onHiddenChanged: entryMode = " + entryMode);
            initThumbs();
            mCurrentAudioInfo.getPlayer().play();
            progressRunning = true;
            updateProgress();
            titleText.setText(mCurrentAudioInfo.getTitle());
            timeText.setText(LongToTimeUtils.formatTime(mCurrentAudioInfo.getClipDuration()) + " / " + LongToTimeUtils.formatTime(mCurrentAudioInfo.getTimestamp()));
        } else {
            // Stops the loop and also removes a post that is already pending, so no further tick
            // runs.
            progressRunning = false;
            progressHandler.removeCallbacks(progressUpdater);
        }
    }

    private void initViews() {
        rangeBar = rootView.findViewById(R.id.audio_trim_rangebar);

        rangeBar.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new AudioTrimRvAdapter(activity, 0);

        rangeBar.setAdapter(adapter);

        cancelView = rootView.findViewById(R.id.iv_trim_cancel);
        confirmView = rootView.findViewById(R.id.iv_trim_confirm);
        timeText = rootView.findViewById(R.id.trim_time);

        titleText = rootView.findViewById(R.id.music_title);

        volumeSeekBar = rootView.findViewById(R.id.audio_volume_seekbar);
        volumeIcon = rootView.findViewById(R.id.music_volume_icon);
        volumeSeekBar.setOnSeekBarChangeListener(this);

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // The range spans the screen minus 80 dp. If dp2px(80) gives 240 px, a 1080 px screen
        // yields 840 px.
        int w = screenWidth - DisplayUtil.dp2px(80);
        rangeBar.initViews();
        rangeBar.setRangeWidth(w);

        // Removes the previous decoration so that spacing does not stack when initViews runs again
        // on the retained rootView.
        if (itemDecoration != null) {
            rangeBar.removeItemDecoration(itemDecoration);
        }
        itemDecoration = new VideoThumbSpacingItemDecoration();
        itemDecoration.setStartSpacing(DisplayUtil.dp2px(40));
        itemDecoration.setEndSpacing(DisplayUtil.dp2px(40));
        rangeBar.addItemDecoration(itemDecoration);
    }

    private void initThumbs() {
        Log.d(tag, "initThumbs:");
        if (mCurrentAudioInfo != null) {
            // Clearing first keeps the adapter at exactly one item each time the fragment is
            // shown.
            adapter.clearAudios();
            rangeBar.setDuration(mCurrentAudioInfo.getTimestamp());
            rangeBar.setTrimStartTime(mCurrentAudioInfo.getStartTime());
            rangeBar.setTrimEndTime(mCurrentAudioInfo.getEndTime());

            // The speed field holds the volume fraction here, so 0.5 shows as 50.
            volumeSeekBar.setProgress((int) (mCurrentAudioInfo.getSpeed() * 100));

            Log.d(tag, "initThumbs: mCurrentAudioInfo.getStartTimeInURL() = " + mCurrentAudioInfo.getStartTime());
            Log.d(tag, "initThumbs: mCurrentAudioInfo.getEndTimeInURL() = " + mCurrentAudioInfo.getEndTime());

            startTime = mCurrentAudioInfo.getStartTime();
            endTime = mCurrentAudioInfo.getEndTime();

            int w = screenWidth - DisplayUtil.dp2px(80);
            // One item spans the whole range width plus one pixel, so 840 becomes 841. The width
            // is passed through setTrackIndex.
            int itemWidth = (int) (((float) w) / 1.0F) + 1;
            Log.d(tag, "initThumbs: itemWidth = " + itemWidth);

            AudioInfo audioInfo = new AudioInfo();

            Bitmap defaultAudioThumb = BitmapFactory.decodeResource(activity.getResources(), 2131165279);
            audioInfo.setThumbnail(defaultAudioThumb);
            audioInfo.setTrackIndex(itemWidth);
            adapter.addAudioInfo(audioInfo);


        }
    }

    private void setRangeBarListener() {
        rangeBar.setAudioTrimRangeBarListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setRangeBarListener();
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectionListener != null) {
                    // The check uses the range stored in the audio info, which onTrimRangeChanged
                    // updates, not the startTime and endTime fields. For example, a start of 1000
                    // and an end of 1400 gives 400, which is below 500, so the toast is shown.
                    if (mCurrentAudioInfo.getEndTime() - mCurrentAudioInfo.getStartTime() >= 500) {
                        progressRunning = false;
                        mCurrentAudioInfo.getPlayer().pause();
                        selectionListener.onSelectionChanged(startTime, endTime);
                    } else {
                        ToastCompat.makeText(activity, "Leave at least 0.5s on both sides", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reports the same startTime and endTime as confirm, without the length
                // check.
                if (selectionListener != null) {
                    progressRunning = false;
                    mCurrentAudioInfo.getPlayer().pause();
                    selectionListener.onSelectionChanged(startTime, endTime);
                }
            }
        });

        volumeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between mute and full. A programmatic setProgress reports fromUser
                // false, so the player volume and stored speed are applied here.
                if (volumeSeekBar.getProgress() != 0) {
                    // Setting the progress triggers onProgressChanged with fromUser false, which
                    // swaps the icon but does not apply the volume.
                    volumeSeekBar.setProgress(0);
                } else {
                    volumeSeekBar.setProgress(100);
                }
                if (mCurrentAudioInfo != null) {
                    mCurrentAudioInfo.getPlayer().setVolume(volumeSeekBar.getProgress() * 0.01f);
                    mCurrentAudioInfo.setSpeed(volumeSeekBar.getProgress() * 0.01f);
                }
            }
        });

    }


    /**
     * Only stores the reference. The thumbnail, times and playback are set up the next time the
     * fragment is shown.
     */
    public void setAudioInfo(AudioInfo audioInfo) {
        try {
            this.mCurrentAudioInfo = audioInfo;
        } catch (IndexOutOfBoundsException e) {
            ToastCompat.makeText(activity, "Trim error,indexOutOfBoundsException", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onClipSeek(long cutMillSec, boolean action) {
        // When action is false, the main player is paused before the seek. When it is true,
        // playback resumes after the seek.
        if (!action) {
            activity.getPlayer().setPlayWhenReady(false);
        }
        seekTo2((int) cutMillSec);
        if (action) {
            activity.getPlayer().setPlayWhenReady(true);
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onLeftHandleMove(int startTime) {
        // The start time and the time text change only when a listener is set. The clip player is
        // always paused, and any exception, such as one from missing audio info, is swallowed.
        if (selectionListener != null) {

            Log.d("clip", "onClipSelectionChang: startTime= " + startTime);
            Log.d("clip", "onClipSelectionChang: clipEndTime= " + endTime);
            this.startTime = startTime;
            timeText.setText(LongToTimeUtils.formatTime(endTime - this.startTime) + " / " + LongToTimeUtils.formatTime(mCurrentAudioInfo.getTimestamp()));
        }
        try {
            mCurrentAudioInfo.getPlayer().pause();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onRightHandleMove(int endTime) {
        // Mirrors onLeftHandleMove for the end handle. The text shows the new end minus the
        // current start.
        if (selectionListener != null) {
            this.endTime = endTime;
            timeText.setText(LongToTimeUtils.formatTime(this.endTime - this.startTime) + " / " + LongToTimeUtils.formatTime(mCurrentAudioInfo.getTimestamp()));
        }

        try {
            mCurrentAudioInfo.getPlayer().pause();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCenterHandleMove(int centerTime) {
        if (selectionListener != null) {

        }
    }

    @Override
    public void onSplitPositionChanged(int position) {
        cutPosition = position;
        if (selectionListener != null) {

        }
    }


    /**
     * Commits the released range to the audio info together with VideoBean.lastTimestamp, then
     * resumes playback and restarts the loop. If anything throws, the rest is skipped and the
     * player stays paused from the handle move.
     */
    @Override
    public void onTrimRangeChanged(int startTime, int endTime) {
        try {
            Log.d(tag, "onHandleUp: startTime = " + startTime);
            Log.d(tag, "onHandleUp: endTime = " + endTime);
            Log.d(tag, "onHandleUp: getDuration = " + mCurrentAudioInfo.getPlayer().getDuration());
            this.mCurrentAudioInfo.updateRange(startTime, endTime, VideoBean.lastTimestamp);
            mCurrentAudioInfo.getPlayer().play();
            progressRunning = true;
            updateProgress();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCutChanged(long cutMillSec, boolean action) {
        if (selectionListener != null) {
            Log.d(tag, "onCutPositionChange: cutMillSec = " + cutMillSec);
        }
    }

    @Override
    public void onCutRangeChanged(int index, long start, long end, boolean action) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The volume is applied only for user drags. The icon below is updated on every change,
        // including the programmatic ones from the volume icon and initThumbs.
        if (fromUser) {
            //adjust player volume
            Log.d(tag, "onProgressChanged: progress * 0.01f = " + progress * 0.01f);
            if (mCurrentAudioInfo != null) {
                mCurrentAudioInfo.getPlayer().setVolume(progress * 0.01f);
                mCurrentAudioInfo.setSpeed( progress * 0.01f);
            }
        }
        if (progress == 0) {
            volumeIcon.setImageResource(R.drawable.icon_video_trim_volume_close);
        } else {
            volumeIcon.setImageResource(R.drawable.icon_video_trim_volume_open);
        }
    }

    @Override
    public void onCutRangeUpdated(int index, long start, long end, boolean action) {

    }

    public void setSelectionListener(OnSelectionChangeListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * updateProgress reads this flag to decide whether to post the next tick.
     */
    private boolean progressRunning;

    private int currentPosition2;

    private Handler progressHandler = new Handler();
    private final Runnable progressUpdater = new Runnable() {
        public void run() {
            updateProgress();
        }
    };

    public void updateProgress() {
        // The player position is relative to the clip start, so adding startTime gives the time
        // within the track. For example, with a start of 2000 and an end of 5000, a player
        // position of 3000 gives 5000, which is at least 5000, so the player seeks back to 0,
        // which is the clip start.
        if (mCurrentAudioInfo != null) {
            // rewind the player when its position leaves the trimmed range
            if (mCurrentAudioInfo.getPlayer().getCurrentPosition() + mCurrentAudioInfo.getStartTime() >= mCurrentAudioInfo.getEndTime()) {
                mCurrentAudioInfo.getPlayer().seekTo(0);
            } else if (mCurrentAudioInfo.getPlayer().getCurrentPosition() + mCurrentAudioInfo.getStartTime() < mCurrentAudioInfo.getStartTime()) {
                mCurrentAudioInfo.getPlayer().seekTo(0);
            }
            Log.d(tag, "updateProgress: getStartTimeInURL = " + mCurrentAudioInfo.getStartTime());
            Log.d(tag, "updateProgress: getEndTimeInURL = " + mCurrentAudioInfo.getEndTime());
            Log.d(tag, "updateProgress: getCurrentPosition = " + mCurrentAudioInfo.getPlayer().getCurrentPosition());
            currentPosition2 = (int) mCurrentAudioInfo.getPlayer().getCurrentPosition();
            if (rangeBar != null) {
                // The playhead is drawn in track time, so it stays aligned with the handles.
                rangeBar.setCurrentTime((int) (mCurrentAudioInfo.getPlayer().getCurrentPosition() + mCurrentAudioInfo.getStartTime()));
            }
            if (progressRunning) {
                // Each tick posts the next one 10 ms later until progressRunning is cleared.
                progressHandler.postDelayed(progressUpdater, 10L);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loop is stopped before the thumbnails are recycled. The adapter is built in
        // initViews, so that step must have run before the fragment is destroyed.
        progressRunning = false;
        progressHandler.removeCallbacks(progressUpdater);
        adapter.recycleBitmaps();
    }
}
