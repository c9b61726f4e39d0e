/*
 * Edits a sticker's animation: an in/out list and a cycle list offer animations, two seek bars set
 * the duration, and two tabs switch between in and out. The host activity must implement
 * OnStickerAnimateEditListener, and views and adapters exist only after onActivityCreated, so
 * setSticker and onHiddenChanged check for null before touching them. The apply methods copy a
 * chosen list into the sticker, store the duration and mode on it, and clear the other list's
 * selection. animateMode and the sticker's own mode are kept in step (0 in, 1 out, 2 cycle), and
 * in and out modes replay a preview through one ValueAnimator field.
 */
package com.prinono.studio.editor.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.raltaria.BaseAnimation;
import com.prinono.studio.editor.R;
import com.prinono.studio.editor.adapter.StickerCycleAnimationAdapter;
import com.prinono.studio.editor.adapter.StickerInOutAnimateAdapter;
import com.prinono.studio.editor.util.DisplayUtil;
import com.prinono.studio.editor.view.BaseImageView;
import com.prinono.studio.editor.view.VideoThumbSpacingItemDecoration;

import java.util.List;

/**
 * ========================================
 * 描 述： 贴纸动画的编辑页
 * ========================================
 */
public class StickerAnimationFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Host activity, cast in onAttach; told when the confirm button is tapped.
     */
    private OnStickerAnimateEditListener editListener;

    private Context context;
    /**
     * Sticker being edited; null until setSticker, and its skipAnimation flag turns off duration
     * sync and previews.
     */
    private BaseImageView stickerView;

    private ImageView confirmButton;

    private RecyclerView inOutRecyclerView;
    private RecyclerView cycleRecyclerView;

    private LinearLayoutManager inOutLayoutManager;
    private LinearLayoutManager cycleLayoutManager;

    private StickerInOutAnimateAdapter inOutAdapter;
    private StickerCycleAnimationAdapter cycleAdapter;

    private TextView inButton;
    private TextView outButton;

    private TextView durationText;
    /**
     * Duration in tenths of a second: progress 25 means 2500 ms and shows as "2.5s". Only one of
     * the two bars is visible at a time, chosen by mode.
     */
    private SeekBar inDurationSeekBar;
    /**
     * Shown in cycle mode (2) in place of the in/out bar, on the same tenths-of-a-second scale.
     */
    private SeekBar cycleDurationSeekBar;

    /**
     * Current mode: 0 in, 1 out, 2 cycle; copied into the sticker with setAnimate_mode.
     */
    private int animateMode = 0;

    /**
     * Preview animator, replaced each time a preview starts; the previous one is paused before a
     * new one is built.
     */
    private ValueAnimator animator;

    private View rootView;

    /**
     * Notified when the animation edit is confirmed
     */
    public interface OnStickerAnimateEditListener {
        void onAnimateEditConfirmed();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the fragment is shown again: resyncs the visible seek bar and label with the
        // sticker's stored duration, rebinds both adapters to it and restarts the preview. The
        // seek bar null check skips the sync before onActivityCreated has found the views.
        if (!hidden) {
            if (inDurationSeekBar != null) {
                if (stickerView != null && !stickerView.skipAnimation) {
                    if (stickerView.getAnimate_mode() == 0 || stickerView.getAnimate_mode() == 1) {
                        cycleDurationSeekBar.setVisibility(View.INVISIBLE);
                        //入场和出场 seekBar
                        inDurationSeekBar.setVisibility(View.VISIBLE);
                        // Integer division drops sub-100 ms parts: 2550 ms gives progress 25 and
                        // the label "2.5s". setProgress reaches onProgressChanged with fromUser
                        // false, so the duration is not written back.
                        inDurationSeekBar.setProgress(stickerView.getAnimDuration() / 100);
                        durationText.setText((inDurationSeekBar.getProgress()) / 10f + "s");
                    } else {
                        // shape seekBar
                        inDurationSeekBar.setVisibility(View.INVISIBLE);
                        cycleDurationSeekBar.setVisibility(View.VISIBLE);
                        cycleDurationSeekBar.setProgress(stickerView.getAnimDuration() / 100);
                        durationText.setText((cycleDurationSeekBar.getProgress()) / 10f + "s");
                    }
                }
            }
            if (inOutAdapter != null && cycleAdapter != null) {
                inOutAdapter.setTargetImage(stickerView);
                inOutAdapter.notifyDataSetChanged();

                cycleAdapter.setTargetImage(stickerView);
                cycleAdapter.notifyDataSetChanged();
            }
            refreshAnimation();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement OnStickerAnimateEditListener or this cast throws
        // ClassCastException.
        editListener = (OnStickerAnimateEditListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sticker_animation, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: bindListeners and setupAdapters use the views that initViews looks up.
        initViews();
        bindListeners();
        setupAdapters();
    }

    private void initViews() {
        // One decoration instance gives both horizontal lists 15 dp of spacing at the start and
        // end.
        VideoThumbSpacingItemDecoration itemDecoration = new VideoThumbSpacingItemDecoration();
        itemDecoration.setStartSpacing(DisplayUtil.dp2px(15));
        itemDecoration.setEndSpacing(DisplayUtil.dp2px(15));
        // 入场出场 RecyclerView
        inOutRecyclerView = rootView.findViewById(R.id.rv_in_out_animate);
        inOutRecyclerView.addItemDecoration(itemDecoration);
        inOutLayoutManager = new LinearLayoutManager(context);
        inOutLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        inOutRecyclerView.setLayoutManager(inOutLayoutManager);
        // With nested scrolling off, this list does not pass its scroll gestures on to a scrolling
        // parent.
        inOutRecyclerView.setNestedScrollingEnabled(false);

        // shape RecyclerView
        cycleRecyclerView = rootView.findViewById(R.id.rv_cycle_animate);
        cycleRecyclerView.addItemDecoration(itemDecoration);
        cycleLayoutManager = new LinearLayoutManager(context);
        cycleLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        cycleRecyclerView.setLayoutManager(cycleLayoutManager);
        cycleRecyclerView.setNestedScrollingEnabled(false);

        // 确认按钮
        confirmButton = rootView.findViewById(R.id.iv_sticker_animate_confirm);
        // 切换动画类型按钮
        inButton = rootView.findViewById(R.id.in);
        outButton = rootView.findViewById(R.id.out);

        //时长
        durationText = rootView.findViewById(R.id.tv_anim_duration);
        //入场/出场 seekBar
        inDurationSeekBar = rootView.findViewById(R.id.sticker_anim_duration);
        cycleDurationSeekBar = rootView.findViewById(R.id.sticker_cycle_anim_duration);
    }

    public void bindListeners() {
        confirmButton.setOnClickListener(this);
        inButton.setOnClickListener(this);
        outButton.setOnClickListener(this);
        inDurationSeekBar.setOnSeekBarChangeListener(this);
        cycleDurationSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Adapters are created only once and kept across view recreation; each gets this fragment
     * through setFragment.
     */
    private void setupAdapters() {
        if (inOutAdapter == null) {
            inOutAdapter = new StickerInOutAnimateAdapter(context);
        }
        if (cycleAdapter == null) {
            cycleAdapter = new StickerCycleAnimationAdapter(context);
        }
        inOutRecyclerView.setAdapter(inOutAdapter);
        cycleRecyclerView.setAdapter(cycleAdapter);
        inOutAdapter.setFragment(this);
        cycleAdapter.setFragment(this);
    }

    /**
     * Set the sticker view to animate
     *
     * @param view The sticker view to animate
     */
    public void setSticker(BaseImageView view) {
        // Can run before the views exist; then the adapter null checks skip all UI work and only
        // the sticker and mode are stored, leaving the sync to onHiddenChanged.
        this.stickerView = view;
        animateMode = stickerView.getAnimate_mode();
        //显示不同的时长
        if (stickerView.getAnimate_mode() == 0 || stickerView.getAnimate_mode() == 1) {
            //入场或者出场的animation
            if (inOutAdapter != null) {
                inOutAdapter.setMode(animateMode);
                // Mode 0 highlights the in tab, mode 1 the out tab.
                highlightTab(animateMode == 0 ? R.id.in : R.id.out);
                inOutAdapter.setTargetImage(stickerView);
                inOutAdapter.notifyDataSetChanged();
                // Both adapters are rebound to the same sticker, whichever mode it is in.
                cycleAdapter.setTargetImage(stickerView);
                cycleAdapter.notifyDataSetChanged();
                //seekBar 进行切换
                cycleDurationSeekBar.setVisibility(View.INVISIBLE);
                inDurationSeekBar.setVisibility(View.VISIBLE);
                inDurationSeekBar.setProgress(stickerView.getAnimDuration() / 100);
                durationText.setText((inDurationSeekBar.getProgress()) / 10f + "s");
            }
        } else {
            if (cycleAdapter != null) {
                cycleAdapter.setTargetImage(stickerView);
                cycleAdapter.notifyDataSetChanged();
                inOutAdapter.setTargetImage(stickerView);
                inOutAdapter.notifyDataSetChanged();
                inDurationSeekBar.setVisibility(View.INVISIBLE);
                cycleDurationSeekBar.setVisibility(View.VISIBLE);
                cycleDurationSeekBar.setProgress(stickerView.getAnimDuration() / 100);
                durationText.setText((cycleDurationSeekBar.getProgress()) / 10f + "s");
            }
        }

    }

    /**
     * Apply in/out animations to the sticker
     *
     * @param animations Animations to apply
     */
    public void applyInOutAnimations(List<BaseAnimation> animations) {
        // Picking an in/out animation switches the UI to the in/out seek bar and takes its
        // progress as the duration.
        inDurationSeekBar.setVisibility(View.VISIBLE);
        cycleDurationSeekBar.setVisibility(View.INVISIBLE);
        durationText.setText((inDurationSeekBar.getProgress()) / 10f + "s");
        // An in/out choice moves the sticker out of cycle mode into in mode, with the in tab
        // highlighted.
        if (animateMode == 2) {
            animateMode = 0;
            highlightTab(R.id.in);
            stickerView.setAnimate_mode(animateMode);
            inOutAdapter.setMode(animateMode);
            inOutAdapter.notifyDataSetChanged();
        }
        if (stickerView != null && !stickerView.skipAnimation) {
            // Progress in tenths of a second becomes milliseconds: progress 15 gives 1500 ms.
            stickerView.setAnimDuration(inDurationSeekBar.getProgress() * 100);
            // The sticker's animation list is replaced, not appended to, so it holds only the
            // chosen animations.
            stickerView.getAnimations().clear();
            for (int i = 0; i < animations.size(); i++) {
                stickerView.getAnimations().add(animations.get(i));
            }
            // Clearing the cycle list's selection leaves only the in/out list showing a choice.
            cycleAdapter.setSelectedPosition(-1);
            cycleAdapter.notifyDataSetChanged();

            if (animator != null) {
                // The old preview is cancelled before the field is replaced, so its listener stops
                // updating the sticker.
                animator.pause();
                animator.cancel();
            }
            if (animateMode == 0) {
                // In mode previews the start of the timeline, values 0 up to animationTime.
                animator = ValueAnimator.ofInt(0, stickerView.animationTime);
            } else if (animateMode == 1) {
                // Out mode previews the tail: with endTime 5000 and animationTime 1000 the values
                // run 4000 to 5000.
                animator = ValueAnimator.ofInt((int) (stickerView.getEndTime() - stickerView.animationTime), (int) (stickerView.getEndTime()));
            }
            // Duration equals the span of values, so playback advances about one time unit per
            // millisecond.
            animator.setDuration(stickerView.animationTime);
            animator.setStartDelay(0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final int value = (Integer) animation.getAnimatedValue();
                    // Each tick draws the frame for that time value and keeps the sticker visible
                    // during the preview.
                    stickerView.applyAnimationFrame(value);
                    stickerView.setVisibility(View.VISIBLE);
                }
            });
            animator.start();
        }
    }

    /**
     * Cycle counterpart of applyInOutAnimations: switches to the cycle seek bar, sets mode 2 on
     * fragment and sticker, and clears the in/out selection. No preview animator is started for
     * cycle mode.
     */
    public void applyCycleAnimations(List<BaseAnimation> animations) {
        inDurationSeekBar.setVisibility(View.INVISIBLE);
        cycleDurationSeekBar.setVisibility(View.VISIBLE);
        durationText.setText((cycleDurationSeekBar.getProgress()) / 10f + "s");
        // The fragment's mode changes even when the sticker is null or skips animation; the
        // sticker itself is only updated inside the check.
        animateMode = 2;
        if (stickerView != null && !stickerView.skipAnimation) {
            stickerView.setAnimDuration(cycleDurationSeekBar.getProgress() * 100);
            stickerView.getAnimations().clear();
            stickerView.setAnimate_mode(animateMode);
            for (int i = 0; i < animations.size(); i++) {
                stickerView.getAnimations().add(animations.get(i));
            }
            inOutAdapter.setSelectedPosition(-1);
            inOutAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // The tab clicks set the mode on fragment, sticker and in/out adapter, then replay the
        // preview for that mode; both need setSticker to have run first.
        switch (v.getId()) {
            case R.id.in:
                animateMode = 0;
                highlightTab(R.id.in);
                stickerView.setAnimate_mode(animateMode);
                inOutAdapter.setMode(animateMode);
                inOutAdapter.notifyDataSetChanged();
                refreshAnimation();
                break;
            case R.id.out:
                highlightTab(R.id.out);
                animateMode = 1;
                stickerView.setAnimate_mode(animateMode);
                inOutAdapter.setMode(animateMode);
                inOutAdapter.notifyDataSetChanged();
                refreshAnimation();
                break;
            case R.id.iv_sticker_animate_confirm:
                // Confirm pauses any running preview before telling the host.
                if (animator != null) {
                    animator.pause();
                }
                editListener.onAnimateEditConfirmed();
                break;
        }
    }

    /**
     * Restarts the preview for in or out mode; cycle mode returns early with no new animator. Any
     * exception thrown while building or starting the preview is swallowed.
     */
    private void refreshAnimation() {
        try {
            if (stickerView != null && !stickerView.skipAnimation) {
                if (animator != null) {
                    animator.pause();
                }
                if (animateMode == 0) {
                    animator = ValueAnimator.ofInt(0, stickerView.animationTime);
                } else if (animateMode == 1) {
                    animator = ValueAnimator.ofInt((int) (stickerView.getEndTime() - stickerView.animationTime), (int) (stickerView.getEndTime()));
                } else {
                    return;
                }
                animator.setDuration(stickerView.animationTime);
                animator.setStartDelay(0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        final int value = (Integer) animation.getAnimatedValue();
                        stickerView.applyAnimationFrame(value);
                        stickerView.setVisibility(View.VISIBLE);
                    }
                });
                animator.start();
            }
        } catch (Exception e) {
            // preview failures are ignored
        }
    }

    // 加载 入场、出场 动画 的 tab
    private void highlightTab(int mode) {
        // Takes a tab view id, not a mode: the matching tab turns white and the other grey; any
        // other id leaves colors unchanged.
        switch (mode) {
            case R.id.in:
                resetTabColors();
                inButton.setTextColor(Color.parseColor("#ffffff"));
                break;
            case R.id.out:
                resetTabColors();
                outButton.setTextColor(Color.parseColor("#ffffff"));
                break;
        }
    }

    // 重置 tab 颜色
    private void resetTabColors() {
        outButton.setTextColor(Color.parseColor("#4c4c4c"));
        inButton.setTextColor(Color.parseColor("#4c4c4c"));
    }

    // seekBar 进度改变
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d("123", "onProgressChanged: 123 = " + progress);
        durationText.setText(progress / 10f + "s");
        // Only user drags store the duration (progress × 100 ms); programmatic setProgress calls
        // just refresh the label.
        if (fromUser && stickerView != null) {
            stickerView.setAnimDuration(progress * 100);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 设置贴纸动画（包括时长和模式）
     * @param animations 动画列表
     * @param duration 动画时长（毫秒）
     * @param mode 动画模式（0=入场，1=出场，2=循环）
     */
    public void applyInOutAnimationsWithMode(List<BaseAnimation> animations, int duration, int mode) {
        // Same flow as applyInOutAnimations, but the caller gives the mode and a duration in
        // milliseconds; the seek bar progress is not moved.
        this.animateMode = mode;
        
        inDurationSeekBar.setVisibility(View.VISIBLE);
        cycleDurationSeekBar.setVisibility(View.INVISIBLE);
        
        // Label from milliseconds: 1500 gives "1.5s".
        durationText.setText(duration / 1000f + "s");
        
        // A cycle mode (2) passed here is turned into in mode (0).
        if (this.animateMode == 2) {
            this.animateMode = 0;
        }
        // Any mode other than 0 highlights the out tab.
        highlightTab(this.animateMode == 0 ? R.id.in : R.id.out);
        stickerView.setAnimate_mode(this.animateMode);
        inOutAdapter.setMode(this.animateMode);
        inOutAdapter.notifyDataSetChanged();
        
        if (stickerView != null && !stickerView.skipAnimation) {
            stickerView.setAnimDuration(duration);
            stickerView.getAnimations().clear();
            for (int i = 0; i < animations.size(); i++) {
                stickerView.getAnimations().add(animations.get(i));
            }
            cycleAdapter.setSelectedPosition(-1);
            cycleAdapter.notifyDataSetChanged();

            if (animator != null) {
                animator.pause();
                animator.cancel();
            }
            if (this.animateMode == 0) {
                animator = ValueAnimator.ofInt(0, stickerView.animationTime);
            } else if (this.animateMode == 1) {
                animator = ValueAnimator.ofInt((int) (stickerView.getEndTime() - stickerView.animationTime), (int) (stickerView.getEndTime()));
            }
            animator.setDuration(stickerView.animationTime);
            animator.setStartDelay(0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final int value = (Integer) animation.getAnimatedValue();
                    stickerView.applyAnimationFrame(value);
                    stickerView.setVisibility(View.VISIBLE);
                }
            });
            animator.start();
        }
    }
    
    /**
     * 设置贴纸循环动画（包括动画列表和时长）
     * @param animations 动画列表
     * @param duration 动画时长（毫秒）
     */
    public void applyCycleAnimationsWithDuration(List<BaseAnimation> animations, int duration) {
        // Cycle counterpart taking the duration in milliseconds; as in applyCycleAnimations no
        // preview starts and the cycle seek bar keeps its old progress.
        inDurationSeekBar.setVisibility(View.INVISIBLE);
        cycleDurationSeekBar.setVisibility(View.VISIBLE);
        
        durationText.setText(duration / 1000f + "s");
        
        this.animateMode = 2;
        
        if (stickerView != null && !stickerView.skipAnimation) {
            stickerView.setAnimDuration(duration);
            stickerView.getAnimations().clear();
            stickerView.setAnimate_mode(2);
            for (int i = 0; i < animations.size(); i++) {
                stickerView.getAnimations().add(animations.get(i));
            }
            // Clearing the in/out selection leaves only the cycle list showing a choice.
            inOutAdapter.setSelectedPosition(-1);
            inOutAdapter.notifyDataSetChanged();
        }
    }
}
