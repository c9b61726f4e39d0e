/*
 * Lays out five tappable star frames from a layout. When one is tapped, it scales and fades in the
 * highlighted stars up to that position one after another, then reports the result as five stars
 * or fewer. Each frame gets its own touch listener that shrinks it on press and restores it on
 * release, and only then calls performClick, which routes to onClick here. onClick picks the
 * rating from the frame id, logs an analytics event, starts the staggered animations and, once the
 * last one ends and 200 ms more pass, calls the OnRateStarListener. The animating flag turns away
 * new taps while that sequence runs.
 */
package com.base.common.UI.RateStar;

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

import com.base.common.R;
import com.base.common.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RateStarView extends LinearLayout implements View.OnClickListener {

    public interface OnRateStarListener {
        void onFiveStars();

        void onLessThanFive();
    }

    private FrameLayout rateFrame1, rateFrame2, rateFrame3, rateFrame4, rateFrame5;
    private ImageView starImage1, starImage2, starImage3, starImage4, starImage5;
    /**
     * Highlight overlays, one per star. Each starts scaled to 0.3 and fully transparent and is
     * revealed by onClick.
     */
    private ImageView starSelected1, starSelected2, starSelected3, starSelected4, starSelected5;
    /**
     * Index i holds star i+1, so onClick can address the stars by rating minus one.
     */
    private ArrayList<ImageView> starImages;
    private ArrayList<ImageView> selectedStarImages;

    public OnRateStarListener listener;

    /**
     * Number of stars already highlighted; onClick animates from this index. Nothing in this class
     * assigns it after initialization, so it stays 0.
     */
    private int currentRate = 0;
    /**
     * Rating chosen by the latest accepted tap. The animation callbacks read it again later, which
     * is why onClick returns early while animating is true.
     */
    private int newRate = 0;
    private final long animDuration = 500;
    private final long clickDuration = 500;
    private boolean animating = false;

    public RateStarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RateStarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs, defStyle);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyle) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_rate_star, this, true);
        starImage1 = (ImageView) view.findViewById(R.id.star_1);
        starImage2 = (ImageView) view.findViewById(R.id.star_2);
        starImage3 = (ImageView) view.findViewById(R.id.star_3);
        starImage4 = (ImageView) view.findViewById(R.id.star_4);
        starImage5 = (ImageView) view.findViewById(R.id.star_5);

        rateFrame1 = (FrameLayout) view.findViewById(R.id.rate_star_1);
        rateFrame2 = (FrameLayout) view.findViewById(R.id.rate_star_2);
        rateFrame3 = (FrameLayout) view.findViewById(R.id.rate_star_3);
        rateFrame4 = (FrameLayout) view.findViewById(R.id.rate_star_4);
        rateFrame5 = (FrameLayout) view.findViewById(R.id.rate_star_5);

        starSelected1 = (ImageView) view.findViewById(R.id.star_1_slt);
        starSelected2 = (ImageView) view.findViewById(R.id.star_2_slt);
        starSelected3 = (ImageView) view.findViewById(R.id.star_3_slt);
        starSelected4 = (ImageView) view.findViewById(R.id.star_4_slt);
        starSelected5 = (ImageView) view.findViewById(R.id.star_5_slt);

        // Puts every overlay in its hidden start state instantly (zero duration), so the reveal in
        // onClick grows each one from 30% to full size while it fades in.
        float from = 0.3f;
        starSelected1.animate().scaleX(from).scaleY(from).alpha(0).setDuration(0).start();
        starSelected2.animate().scaleX(from).scaleY(from).alpha(0).setDuration(0).start();
        starSelected3.animate().scaleX(from).scaleY(from).alpha(0).setDuration(0).start();
        starSelected4.animate().scaleX(from).scaleY(from).alpha(0).setDuration(0).start();
        starSelected5.animate().scaleX(from).scaleY(from).alpha(0).setDuration(0).start();

        // Clicks on the frames come from performClick in _TouchListener after the release
        // animation, not from normal tap handling, because that listener consumes every event.
        rateFrame1.setOnClickListener(this);
        rateFrame2.setOnClickListener(this);
        rateFrame3.setOnClickListener(this);
        rateFrame4.setOnClickListener(this);
        rateFrame5.setOnClickListener(this);

        // Press feedback for one frame, with a slop area. pressInside tracks whether the finger
        // has stayed within the frame bounds grown by touchSlop pixels on each side. A click fires
        // only for an ACTION_UP whose point is still inside when the 70 ms restore animation ends.
        class _TouchListener implements OnTouchListener {
            private boolean pressInside = true;
            private Rect hitRect = new Rect();
            /**
             * Pixels added to every side of the hit rect; for example, a 100x100 frame accepts a
             * release anywhere in a 180x180 area.
             */
            private int touchSlop = 40;

            @Override
            public boolean onTouch(final View view, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // setListener(null) drops the end listener set by an earlier ACTION_UP,
                        // since the view's animator keeps its listener from one animation to the
                        // next.
                        view.animate().scaleX(0.5f).scaleY(0.5f).setDuration(30).setListener(null).start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        final float upX = event.getX();
                        final float upY = event.getY();
                        // Captured now because pressInside is reset to true just below, before the
                        // 70 ms animation ends. ACTION_CANCEL never produces a click.
                        final boolean clickable = pressInside && event.getAction() == MotionEvent.ACTION_UP;
                        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(70).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                view.getHitRect(hitRect);
                                hitRect.inset(-touchSlop, -touchSlop);
                                // Event coordinates are relative to the view, so adding getLeft
                                // and getTop converts them to the parent coordinates that
                                // getHitRect uses. For example, a frame at left 200 with a release
                                // at x 30 tests x 230.
                                if (clickable && hitRect.contains(view.getLeft() + (int) upX,
                                        view.getTop() + (int) upY)) {
                                    view.performClick();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        }).start();

                        // Reset for the next gesture on this frame.
                        pressInside = true;
                        break;
                    // Leaving the grown rect clears pressInside and coming back sets it again, so
                    // only the position at the last move before release counts, together with the
                    // release point checked after the animation.
                    case MotionEvent.ACTION_MOVE:
                        view.getHitRect(hitRect);
                        hitRect.inset(-touchSlop, -touchSlop);
                        if (!hitRect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                            pressInside = false;
                        } else if (!pressInside) {
                            pressInside = true;
                        }
                        break;
                }
                return true;
            }
        }
        ;

        rateFrame1.setOnTouchListener(new _TouchListener());
        rateFrame2.setOnTouchListener(new _TouchListener());
        rateFrame3.setOnTouchListener(new _TouchListener());
        rateFrame4.setOnTouchListener(new _TouchListener());
        rateFrame5.setOnTouchListener(new _TouchListener());

        starImages = new ArrayList<ImageView>();
        starImages.add(starImage1);
        starImages.add(starImage2);
        starImages.add(starImage3);
        starImages.add(starImage4);
        starImages.add(starImage5);

        selectedStarImages = new ArrayList<ImageView>();
        selectedStarImages.add(starSelected1);
        selectedStarImages.add(starSelected2);
        selectedStarImages.add(starSelected3);
        selectedStarImages.add(starSelected4);
        selectedStarImages.add(starSelected5);
    }

    /**
     * Maps the tapped frame to a rating of 1 to 5, then reveals the stars from currentRate up to
     * that rating.
     */
    @Override
    public void onClick(View view) {
        // Ignores taps while a reveal is running or waiting out its 200 ms delay.
        if (animating) {
            return;
        }

        int id = view.getId();
        if (id == R.id.rate_star_1) {
            newRate = 1;
        } else if (id == R.id.rate_star_2) {
            newRate = 2;
        } else if (id == R.id.rate_star_3) {
            newRate = 3;
        } else if (id == R.id.rate_star_4) {
            newRate = 4;
        } else if (id == R.id.rate_star_5) {
            newRate = 5;
        } else {
            // Any other id counts as five stars.
            newRate = 5;
        }

        // Logs the chosen rating as text, for example "3", under this event name before any
        // animation starts.
        MobclickAgent.onEvent(getContext(), "rate_click_star_para", newRate + "");

        // When the new rating does not exceed currentRate, nothing happens after logging and no
        // listener call is made.
        if (currentRate < newRate) {
            for (int i = currentRate; i < newRate; i++) {
                ImageView icon = selectedStarImages.get(i);

                final int index = i;
                Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Set by every star's animation as it starts, so the guard in onClick
                        // holds for the whole cascade.
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Only the last star of the run (index newRate - 1) schedules the
                        // callback. For rating 3, index 2 starts after 160 ms and ends at about
                        // 660 ms, and the listener runs about 200 ms later.
                        if (index == newRate - 1) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    animating = false;
                                    if (listener != null) {
                                        LogUtil.debug("debug", "下一个对话框");
                                        // Exactly five stars maps to onFiveStars; 1 to 4 map to
                                        // onLessThanFive.
                                        if (newRate == 5)
                                            listener.onFiveStars();
                                        else
                                            listener.onLessThanFive();
                                    }
                                }
                            }, 200);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                };

                // Each star waits i * 80 ms before its 500 ms grow and fade-in, which gives the
                // left-to-right cascade.
                icon.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f)
                        .setStartDelay(i * 80)
                        .setDuration(animDuration)
                        .setListener(animatorListener)
                        .start();
            }
        }
    }

    /**
     * The public listener field can also be assigned directly. Either way, it is read only when
     * the final delayed runnable fires.
     */
    public void setOnRateStarListener(OnRateStarListener listener) {
        this.listener = listener;
    }
}
