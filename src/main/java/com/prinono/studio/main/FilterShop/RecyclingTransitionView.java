/*
 * Shows a download indicator made of two ImageViews inflated from layout_recycling_transition and
 * animated together. One image runs anim_up_to_screen while the other runs anim_screen_to_down.
 * setBitmapImage gives both images the same drawable, and startAnimations and stopAnimations start
 * or clear both animations as a pair.
 */
package com.prinono.studio.main.FilterShop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.camera.s9.camera.R;

public class RecyclingTransitionView extends FrameLayout {
    private int defaultImageRes = R.drawable.ic_filter_store_download;
    /**
     * This starts equal to the default, so calling setBitmapImage with the download icon does
     * nothing until a different resource has been set.
     */
    private int currentImageRes = defaultImageRes;

    private ImageView inImage;
    private ImageView outImage;
    private Animation inAnimation;
    private Animation outAnimation;

    public RecyclingTransitionView(Context context) {
        this(context, null);
    }

    public RecyclingTransitionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the child views and both animations exist before any public
     * method can run.
     */
    public RecyclingTransitionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this frame as the root attaches the layout's children directly to it,
        // which is why findViewById on the result finds them.
        View rootView = inflater.inflate(R.layout.layout_recycling_transition, this);

        inImage = (ImageView) rootView.findViewById(R.id.iv_in);
        outImage = (ImageView) rootView.findViewById(R.id.iv_out);

        // Each animation is loaded once and reused on every startAnimations call.
        inAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_up_to_screen);
        outAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_screen_to_down);
    }

    public void startAnimations() {
        inImage.startAnimation(inAnimation);
        outImage.startAnimation(outAnimation);
    }
    public void stopAnimations() {
        inImage.clearAnimation();
        outImage.clearAnimation();
    }

    public void setBitmapImage(int imgRes) {
        // Skips setting the images again when the resource has not changed, for example when a row
        // is rebound with the icon it already shows.
        if(imgRes == currentImageRes) {
            return;
        }
        inImage.setImageResource(imgRes);
        outImage.setImageResource(imgRes);
        currentImageRes = imgRes;
    }
}
