/*
 * Lets the user choose how an animation view is scaled and how it plays, and applies each choice
 * both to a target LottieAnimationView and to a highlight ring under the chosen button. onAttach
 * casts the host activity to OnAnimationEditListener, so the host must implement it.
 * onHiddenChanged casts the target without a null check, so setTarget must be called before the
 * fragment is first un-hidden. Each time the fragment is shown it reads the play mode and the
 * stored scale type back from the target and redraws the rings. The ring views are looked up in
 * onActivityCreated, so the icon updates depend on that step having run first.
 */
package com.prinono.studio.editor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.prinono.studio.editor.R;
import com.prinono.studio.editor.VideoEditActivity;
import com.prinono.studio.editor.lottie.LottieAnimationView;
import com.prinono.studio.editor.util.DisplayUtil;
import com.prinono.studio.editor.view.BaseImageView;
import com.prinono.studio.editor.view.VideoThumbSpacingItemDecoration;

/**
 * 动画编辑
 */
public class AnimationEditFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private Context context;
    /**
     * Set to the host activity in onAttach; it receives confirm, restore and scale-type choices.
     */
    private OnAnimationEditListener listener;
    /**
     * The view being edited. Every click branch checks that it is a LottieAnimationView before
     * applying a change to it.
     */
    private ImageView target;

    private View rootView;
    private ImageView centerView;  //适中
    private ImageView fullView;    //全屏
    private ImageView restoreView; //恢复初始值
    private ImageView confirmView;//确定并返回

    /**
     * Highlight rings under the scale buttons. updateScaleTypeIcons keeps at most one of them
     * visible.
     */
    private ImageView centerCircleView;  //适中
    private ImageView fullCircleView;    //全屏
    private ImageView restoreCircleView; //恢复初始值

    private ImageView playOnceCircleView;
    private ImageView playLoopCircleView;
    private ImageView playLastCircleView;
    private ImageView playOnceView;
    private ImageView playLoopView;
    private ImageView playLastView;
    /**
     * Play mode code: 0 plays once, 1 loops, 2 plays last. It is sent to the target unchanged.
     */
    private int playMode;

    /**
     * The last chosen scale type. FIT_CENTER, CENTER_CROP or CENTER decides which ring is shown.
     */
    private ImageView.ScaleType scaleType;

    public AnimationEditFragment() {
    }


    /**
     * Resyncs only when the fragment becomes visible. This replaces any state left from an earlier
     * target with the target's current play mode and stored scale type.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            playMode = ((LottieAnimationView) target).getPlayMode();
            scaleType = ((LottieAnimationView) target).getOldScaleType();
            updateScaleTypeIcons(scaleType);
            updatePlayModeIcons(playMode);
        }
    }

    /**
     * onScaleTypeSelected fires only for the full and center buttons. The restore button calls
     * onRestore instead.
     */
    public interface OnAnimationEditListener {
        void onScaleTypeSelected(ImageView.ScaleType scaleType);

        void onConfirm();

        void onRestore();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the fragment is attached to any context other than
        // VideoEditActivity.
        listener = (VideoEditActivity) this.context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root layout's layout_ attributes are not applied
        // against the container.
        rootView = inflater.inflate(R.layout.fragment_animation_edit, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view fields stay null until this runs, and bindClickListeners needs them.
        initViews();
        bindClickListeners();
        initPlaceholder();
    }

    private void initViews() {
        VideoThumbSpacingItemDecoration itemDecoration = new VideoThumbSpacingItemDecoration();
        itemDecoration.setStartSpacing(DisplayUtil.dp2px(15));
        itemDecoration.setEndSpacing(DisplayUtil.dp2px(15));
        restoreView = (ImageView) rootView.findViewById(R.id.iv_restore);
        fullView = (ImageView) rootView.findViewById(R.id.iv_full);
        centerView = (ImageView) rootView.findViewById(R.id.iv_center);
        confirmView = (ImageView) rootView.findViewById(R.id.iv_animation_edit_confirm);
        fullCircleView = (ImageView) rootView.findViewById(R.id.iv_full_circle);
        centerCircleView = (ImageView) rootView.findViewById(R.id.iv_center_circle);
        restoreCircleView = (ImageView) rootView.findViewById(R.id.iv_restore_circle);

        playOnceCircleView = (ImageView) rootView.findViewById(R.id.iv_play_once_circle);
        playLoopCircleView = (ImageView) rootView.findViewById(R.id.iv_play_loop_circle);
        playLastCircleView = (ImageView) rootView.findViewById(R.id.iv_play_last_circle);

        playOnceView = rootView.findViewById(R.id.iv_play_once);
        playLoopView = rootView.findViewById(R.id.iv_play_loop);
        playLastView = rootView.findViewById(R.id.iv_play_last);
    }

    /**
     * Only the buttons get click listeners. The ring views are indicators only.
     */
    public void bindClickListeners() {
        restoreView.setOnClickListener(this);
        fullView.setOnClickListener(this);
        centerView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        playLoopView.setOnClickListener(this);
        playOnceView.setOnClickListener(this);
        playLastView.setOnClickListener(this);

    }

    public void setTarget(ImageView target) {
        this.target = target;

    }

    private void initPlaceholder() {

    }

    /**
     * Each branch stores the new value, redraws the rings, notifies the listener where needed, and
     * then pushes the value to the target. For example, tapping iv_full stores CENTER_CROP, shows
     * fullCircleView, calls onScaleTypeSelected(CENTER_CROP) and sets the target's scale type to
     * CENTER_CROP.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_animation_edit_confirm:
                listener.onConfirm();
                break;
            // The host is told first. The ring then moves to the restore button (CENTER), while
            // the target gets back its own stored old scale type.
            case R.id.iv_restore:
                listener.onRestore();
                scaleType = ImageView.ScaleType.CENTER;
                updateScaleTypeIcons(scaleType);
                if (target != null && target instanceof LottieAnimationView) {
                    ((LottieAnimationView) target).setScaleType(((LottieAnimationView) target).getOldScaleType());
                }
                break;
            case R.id.iv_full:
                scaleType = ImageView.ScaleType.CENTER_CROP;
                updateScaleTypeIcons(scaleType);
                listener.onScaleTypeSelected(ImageView.ScaleType.CENTER_CROP);
                if (target != null && target instanceof LottieAnimationView) {
                    ((LottieAnimationView) target).setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                break;
            case R.id.iv_center:
                scaleType = ImageView.ScaleType.FIT_CENTER;
                updateScaleTypeIcons(scaleType);
                listener.onScaleTypeSelected(ImageView.ScaleType.FIT_CENTER);
                if (target != null && target instanceof LottieAnimationView) {
                    ((LottieAnimationView) target).setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                break;
            // The play-mode buttons do not notify the listener. The mode goes only to the target.
            case R.id.iv_play_last:
                playMode = 2;
                updatePlayModeIcons(playMode);
                if (target != null && target instanceof LottieAnimationView) {
                    ((LottieAnimationView) target).setPlayMode(2);
                }
                break;
            case R.id.iv_play_loop:
                playMode = 1;
                updatePlayModeIcons(playMode);
                if (target != null && target instanceof LottieAnimationView) {
                    ((LottieAnimationView) target).setPlayMode(1);
                }

                break;
            case R.id.iv_play_once:
                playMode = 0;
                updatePlayModeIcons(playMode);
                if (target != null && target instanceof LottieAnimationView) {
                    ((LottieAnimationView) target).setPlayMode(0);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Hides all three rings and then shows at most one. Any other scale type, such as FIT_XY,
     * leaves every ring hidden.
     */
    private void updateScaleTypeIcons(ImageView.ScaleType scaleType) {
        fullCircleView.setVisibility(View.GONE);
        centerCircleView.setVisibility(View.GONE);
        restoreCircleView.setVisibility(View.GONE);

        if (scaleType == ImageView.ScaleType.FIT_CENTER) {
            centerCircleView.setVisibility(View.VISIBLE);
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            fullCircleView.setVisibility(View.VISIBLE);
        } else if (scaleType == ImageView.ScaleType.CENTER) {
            restoreCircleView.setVisibility(View.VISIBLE);
        }
    }

    // 0 = play once, 1 = loop, 2 = play last
    private void updatePlayModeIcons(int mode) {
        // A mode outside 0–2 leaves all three play-mode rings hidden.
        playLoopCircleView.setVisibility(View.GONE);
        playOnceCircleView.setVisibility(View.GONE);
        playLastCircleView.setVisibility(View.GONE);

        switch (mode) {
            case 0:
                playOnceCircleView.setVisibility(View.VISIBLE);
                break;
            case 1:
                playLoopCircleView.setVisibility(View.VISIBLE);

                break;
            case 2:
                playLastCircleView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
