/*
 * Shows five tappable star slots whose highlighted overlays grow in one after another up to the
 * tapped star, then tells a registered listener whether the rating was full (5) or partial.
 * initView inflates the layout, hides every overlay, and gives each container both this view as
 * click listener and a touch listener that shrinks the container on press and calls performClick
 * on release if the finger stayed near it. onClick ignores taps while a fill is animating, records
 * an analytics event, and animates overlays from filledCount up to the new rating. filledCount
 * only increases, so overlays already shown stay shown.
 */
package com.image.singleselector.RateStar;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.image.singleselector.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RateStarView extends LinearLayout implements View.OnClickListener {


    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;

    private FrameLayout rateContainer1;
    private FrameLayout rateContainer2;
    private FrameLayout rateContainer3;
    private FrameLayout rateContainer4;
    private FrameLayout rateContainer5;

    private ImageView selectedStar1;
    private ImageView selectedStar2;
    private ImageView selectedStar3;
    private ImageView selectedStar4;
    private ImageView selectedStar5;

    private ArrayList<ImageView> stars;
    private ArrayList<ImageView> selectedStars;

    /**
     * Number of overlays already animated in; the next fill starts at this index, and onClick sets
     * it to the rating as soon as the animations are queued.
     */
    private int filledCount = 0;
    /**
     * Last tapped value from 1 to 5; the animation end callback reads it to find the last star and
     * to choose which listener method to call.
     */
    private int rating = 0;

    private final long animDuration = 500;
    private final long resetDuration = 500;

    /**
     * True from the first overlay animation start until 200 ms after the last one ends; onClick
     * returns early while it is set.
     */
    private boolean animating = false;

    public RateStarView(Context context,AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs,defStyleAttr);
    }

    public RateStarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RateStarView(Context context) {
        this(context, null);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr){
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_rate_star, this, true);
        star1 = (ImageView) contentView.findViewById(R.id.star_1);
        star2 = (ImageView) contentView.findViewById(R.id.star_2);
        star3 = (ImageView) contentView.findViewById(R.id.star_3);
        star4 = (ImageView) contentView.findViewById(R.id.star_4);
        star5 = (ImageView) contentView.findViewById(R.id.star_5);

        rateContainer1 = (FrameLayout) contentView.findViewById(R.id.rate_star_1);
        rateContainer2 = (FrameLayout) contentView.findViewById(R.id.rate_star_2);
        rateContainer3 = (FrameLayout) contentView.findViewById(R.id.rate_star_3);
        rateContainer4 = (FrameLayout) contentView.findViewById(R.id.rate_star_4);
        rateContainer5 = (FrameLayout) contentView.findViewById(R.id.rate_star_5);

        selectedStar1 = (ImageView) contentView.findViewById(R.id.star_1_slt);
        selectedStar2 = (ImageView) contentView.findViewById(R.id.star_2_slt);
        selectedStar3 = (ImageView) contentView.findViewById(R.id.star_3_slt);
        selectedStar4 = (ImageView) contentView.findViewById(R.id.star_4_slt);
        selectedStar5 = (ImageView) contentView.findViewById(R.id.star_5_slt);

        // Zero-duration animations put each overlay at 30% scale and fully transparent, the state
        // the fill animation grows them from.
        selectedStar1.animate().scaleX(0.3f).scaleY(0.3f).alpha(0).setDuration(0).start();
        selectedStar2.animate().scaleX(0.3f).scaleY(0.3f).alpha(0).setDuration(0).start();
        selectedStar3.animate().scaleX(0.3f).scaleY(0.3f).alpha(0).setDuration(0).start();
        selectedStar4.animate().scaleX(0.3f).scaleY(0.3f).alpha(0).setDuration(0).start();
        selectedStar5.animate().scaleX(0.3f).scaleY(0.3f).alpha(0).setDuration(0).start();

        // Clicks reach onClick only through performClick in the touch listener below, because that
        // listener consumes every touch event.
        rateContainer1.setOnClickListener(this);
        rateContainer2.setOnClickListener(this);
        rateContainer3.setOnClickListener(this);
        rateContainer4.setOnClickListener(this);
        rateContainer5.setOnClickListener(this);

        // One instance per container, because hitRect and enabled hold the state of a gesture on a
        // single view.
        class TouchListener implements View.OnTouchListener {

            private Rect hitRect = new Rect();

            private boolean enabled = true;

            /**
             * Pixels added on every side of the view's hit rectangle; for a container at left 100
             * and 60 wide, a release anywhere from parent x 60 to 200 still counts.
             */
            private int slop = 40;

            @Override
            public boolean onTouch(final View view, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // scale down
                        view.animate().scaleX(0.5f).scaleY(0.5f).setDuration(30).setListener(null).start();

                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        // scale up, then click if the touch is still inside the enlarged hit area
                        final int x = (int) event.getX();
                        final int y = (int) event.getY();
                        // Captured now because the check runs only after the 70 ms restore
                        // animation ends, by which time enabled has already been reset to true.
                        final boolean cancelled = event.getAction() == MotionEvent.ACTION_CANCEL || !enabled;
                        view.animate().scaleX(1).scaleY(1).setDuration(70).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                view.getHitRect(hitRect);
                                hitRect.inset(-slop, -slop);
                                // Both the captured cancelled flag and the live enabled flag must
                                // allow the click.
                                if (!cancelled && enabled && hitRect.contains(view.getLeft() + x, view.getTop() + y)) {
                                    view.performClick();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).start();
                        // Reset so the next gesture starts enabled even if this one ended outside
                        // the area.
                        enabled = true;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        view.getHitRect(hitRect);
                        hitRect.inset(-slop, -slop);
                        // Leaving the enlarged area disables the pending click; moving back inside
                        // enables it again.
                        if (!hitRect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                            enabled = false;
                        } else if (!enabled) {
                            enabled = true;
                        }
                        break;
                    }
                }
                // Consuming every event keeps the container's default click handling from firing
                // alongside performClick.
                return true;
            }
        }

        rateContainer1.setOnTouchListener(new TouchListener());
        rateContainer2.setOnTouchListener(new TouchListener());
        rateContainer3.setOnTouchListener(new TouchListener());
        rateContainer4.setOnTouchListener(new TouchListener());
        rateContainer5.setOnTouchListener(new TouchListener());

        // Ordered lists so that index i belongs to star i + 1; onClick reads selectedStars by
        // index.
        stars = new ArrayList<>();
        stars.add(star1);
        stars.add(star2);
        stars.add(star3);
        stars.add(star4);
        stars.add(star5);

        selectedStars = new ArrayList<>();
        selectedStars.add(selectedStar1);
        selectedStars.add(selectedStar2);
        selectedStars.add(selectedStar3);
        selectedStars.add(selectedStar4);
        selectedStars.add(selectedStar5);
    }

    @Override
    public void onClick(View v) {
        // Taps during a fill are dropped so rating stays fixed until the end callback reads it.
        if (animating) return;

        int id = v.getId();
        if (id == R.id.rate_star_1) {
            rating = 1;
        } else if (id == R.id.rate_star_2) {
            rating = 2;
        } else if (id == R.id.rate_star_3) {
            rating = 3;
        } else if (id == R.id.rate_star_4) {
            rating = 4;
        } else if (id == R.id.rate_star_5) {
            rating = 5;
        }else{
            rating = 5;
        }
        // Sent for every accepted tap, including ones that start no animation.
        MobclickAgent.onEvent(getContext(),"rate_click_star_para",String.valueOf(rating));

        // A rating at or below filledCount starts no animation and notifies no listener.
        if (filledCount < rating) {
            // The delay is i * 80 ms counted from star 1, not from filledCount: going from 0
            // filled to 3, overlays start at 0, 80 and 160 ms; from 2 to 4 they start at 160 and
            // 240 ms.
            for (int i = filledCount; i < rating; i ++) {
                final ImageView star = selectedStars.get(i);
                final int position = i;
                Animator.AnimatorListener listener = new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Set only once an animation actually begins, which is after its start
                        // delay.
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only the last overlay's end triggers the callback: for rating 3 from
                        // empty, the third run ends at 160 + 500 = 660 ms and the listener is
                        // called about 200 ms later.
                        if (position == rating - 1) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    animating = false;
                                    if (RateStarView.this.listener != null) {
                                        if (rating == 5) {
                                            RateStarView.this.listener.onFullRate();
                                        } else {
                                            RateStarView.this.listener.onPartialRate();
                                        }
                                    }
                                }
                            },200);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                };

                star.animate().scaleX(1).scaleY(1).alpha(1).setStartDelay(i * 80).setDuration(animDuration).setListener(listener).start();
            }
            // Set right away rather than when the animations end, so the next accepted tap
            // continues from here.
            filledCount = rating;
        }



    }


    public interface OnRateStarListener {
         void onFullRate();
         void onPartialRate();
    }

    public OnRateStarListener listener;

    public void setOnRateStarListener(OnRateStarListener listener) {
        this.listener = listener;
    }

}
