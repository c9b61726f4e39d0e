/*
 * Leaves a view fully transparent once an animation on it ends; the start and repeat callbacks do
 * nothing.
 */
package com.prinono.studio.editor

import android.view.View
import android.view.animation.Animation

class HideAnimationListener(private val view: View) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}
    override fun onAnimationEnd(animation: Animation?) {
        // Alpha 0 hides the view but keeps it in the layout.
        view.alpha = 0f
    }
    override fun onAnimationRepeat(animation: Animation?) {}
}
