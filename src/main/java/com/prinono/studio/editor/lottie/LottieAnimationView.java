package com.prinono.studio.editor.lottie;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

/**
 * Lottie's animation view with a play mode and a remembered scale type, as the animation edit
 * panel sets them. Play modes: 0 plays once and goes back to the first frame, 1 loops, 2 plays
 * once and stays on the last frame. getOldScaleType is the scale type the view was made with,
 * which the panel's restore puts back.
 */
public class LottieAnimationView extends com.airbnb.lottie.LottieAnimationView {

    private int playMode;
    private ScaleType oldScaleType;

    public LottieAnimationView(Context context) {
        this(context, null);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        oldScaleType = getScaleType();
        addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (playMode == 0) {
                    setProgress(0f);
                }
            }
        });
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
        setRepeatCount(playMode == 1 ? ValueAnimator.INFINITE : 0);
    }

    public ScaleType getOldScaleType() {
        return oldScaleType;
    }
}
