/*
 * Loads a view animation from its resource on each call and starts it on the given view, delayed
 * by startOffset milliseconds.
 */
package com.prinono.studio.main.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

/**
 * Starts a view animation resource on a view.
 */
public class AnimationUtils {

    public static void startAnimation(View view, Context context, int animRes, int startOffset) {
        Animation animation = android.view.animation.AnimationUtils.loadAnimation(context, animRes);
        animation.setStartOffset(startOffset);
        view.startAnimation(animation);
    }
}
