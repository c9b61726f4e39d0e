/*
 * Edit panel for an image-type clip, where the only editable value is set on a bubble seek bar in
 * seconds and kept in clipEndTime as milliseconds. When the panel is shown, the bar is set from
 * videoBean.getAudioPts() divided by 1000. User drags write progressFloat times 1000 back to
 * clipEndTime, and confirm hands that value to OnImageTypeVideoTrimListener. Half a second after
 * onActivityCreated, a restore_imagetype_clip broadcast is sent if DraftConfig.isModified is set.
 * loadVideo must run before the panel is shown; of the range-bar callbacks, only the playback seek
 * does anything.
 */
package com.prinono.studio.editor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.toast.ToastCompat;
import com.bean.VideoBean;
import com.prinono.studio.editor.ClipContainer;
import com.prinono.studio.editor.R;
import com.prinono.studio.editor.VideoEditActivity;
import com.prinono.studio.editor.util.DisplayUtil;
import com.prinono.studio.editor.util.DraftConfig;
import com.prinono.studio.editor.view.CutContainer;
import com.prinono.studio.editor.view.VideoSplitRangeBar;
import com.prinono.studio.editor.view.VideoTrimRangeBar;
import com.prinono.studio.editor.view.bubbleseekbar.BubbleSeekBar;
import com.prinono.studio.main.ui.CameraApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageTypeVideoClipFragment extends Fragment implements ClipContainer.Callback
        , CutContainer.Callback
        , VideoSplitRangeBar.IVideoSplitRangeBarListener
        , VideoTrimRangeBar.IVideoTrimRangeBarListener, BubbleSeekBar.OnProgressChangedListener {


    /**
     * onTrimConfirmed receives clipEndTime, the seek bar value in milliseconds.
     */
    public interface OnImageTypeVideoTrimListener {


        void onTrimCancelled();


        void onTrimConfirmed(long startTimeMs);


    }

    public static int screenWidth;
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final int corePoolSize = cpuCount + 1;
    private static final int maxPoolSize = cpuCount * 2 + 1;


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
     * Seek bar value in milliseconds, set from the bean when shown and by user drags, and reported
     * on confirm.
     */
    private long clipEndTime;


    private VideoEditActivity activity;


    private OnImageTypeVideoTrimListener listener;

    private ImageView cancelButton;

    private ImageView confirmButton;


    private View rootView;


    private VideoBean videoBean;



    public int mode = 0;

    public int entryMode = 0;


    private final int defaultValue = 0;
    private final int maxCount = 10;
    private BubbleSeekBar seekBar;


    public static ImageTypeVideoClipFragment newInstance() {

        return new ImageTypeVideoClipFragment();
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
            rootView = inflater.inflate(R.layout.fragment_image_video_clip, container, false);
        }
        return rootView;
    }


    private void seekTo(int timeMs) {
        // Seeks the activity's player; activity is set in onAttach only when the host is a
        // VideoEditActivity.
        activity.getPlayer().seekTo(timeMs);


    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(tag, "onHiddenChanged: hidden = " + hidden);
        Log.d(tag, "onHiddenChanged: hidden = " + hidden);
        // Runs only after initViews has found the seek bar; getAudioPts() of 4500 sets the bar to
        // 4.5 and clipEndTime to 4500.
        if (!hidden && seekBar != null) {
            seekBar.setProgress((float) videoBean.getAudioPts() / 1000f);
            clipEndTime = videoBean.getAudioPts();
        }


    }

    @Override
    public void onStart() {
        super.onStart();


    }


    private void initViews() {
        seekBar = rootView.findViewById(R.id.seekbar);


        // Clears the default labels, then puts fixed texts at sections 0, 3, 7, 11, 15 and 19, so
        // all other sections show no label.
        seekBar.setCustomSectionTextArray(new BubbleSeekBar.CustomSectionTextArray() {
            @Override
            public SparseArray<String> customizeSectionText(int sectionCount, SparseArray<String> array) {
                array.clear();
                array.put(0, "0.5s");
                array.put(3, "2.0s");
                array.put(7, "4.0s");
                array.put(11, "6.0s");
                array.put(15, "8.0s");
                array.put(19, "10.0s");
                return array;
            }
        });
        cancelButton = rootView.findViewById(R.id.iv_trim_cancel);
        confirmButton = rootView.findViewById(R.id.iv_trim_confirm);
        // Static screen width in pixels, shared by every instance.
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int editorwidth = screenWidth - DisplayUtil.dpToPx(80);







    }



    private void bindListeners() {
        // Seek bar changes arrive in onProgressChanged.
        seekBar.setOnProgressChangedListener(this);
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        bindListeners();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {

                    listener.onTrimCancelled();

                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {

                    // Reports the last value set by onHiddenChanged or by a user drag; nothing is
                    // sent without a listener.
                    listener.onTrimConfirmed(clipEndTime);
                }
            }
        });

        // After a 500 ms delay posted on the decor view, the restore broadcast is sent if the
        // draft is marked modified. If sending through the activity throws, for example because
        // getActivity() returns null by then, the application instance sends it instead.
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DraftConfig.isModified) {
                    try {
                        getActivity().sendBroadcast(new Intent("restore_imagetype_clip"));
                    } catch (Exception e) {
                        CameraApplication.getInstance().sendBroadcast(new Intent("restore_imagetype_clip"));
                    }
                }
            }


        }, 500);
    }



    /**
     * Must run before the panel is shown, since onHiddenChanged reads videoBean; an out-of-range
     * currentIndex keeps the previous bean and shows a toast.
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

        // A change that did not come from the user pauses the player before seeking, and a user
        // change resumes playback after seeking.
        if (!userAction) {
            activity.getPlayer().setPlayWhenReady(false);
        }

        seekTo((int) position);

        if (userAction) {
            activity.getPlayer().setPlayWhenReady(true);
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

    }

    @Override
    public void onRightHandleChanged(int ms) {

    }

    @Override
    public void onCursorChanged(int ms) {

    }



    @Override
    public void onSplitPositionChanged(int ms) {

    }

    public void setListener(OnImageTypeVideoTrimListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCutPositionChanged(long time, boolean fromUser) {

    }


    private String tag = getClass().getName();


    private int progress = 0;

    @Override
    public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        // Only user drags made while a listener is set change clipEndTime; progressFloat 2.5 gives
        // 2500 ms, and the long cast truncates, so 2.0004 gives 2000.
        if (listener != null) {
            if(fromUser){
                clipEndTime = (long)(1000*progressFloat);
                Log.d("123", "progressFloat = "+ progressFloat);
                Log.d("123", "clipEndTime = "+ clipEndTime);
            }
        }
    }

    @Override
    public void onProgressPreview(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

    }

    @Override
    public void onProgressReleased(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
    }



}
