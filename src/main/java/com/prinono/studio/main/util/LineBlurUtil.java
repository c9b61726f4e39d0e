/*
 * Controls a horizontal blur band drawn by a LineView: it keeps the band's center and its height,
 * stored as radius with edges at center.y minus and plus radius/2, and turns touches into taps,
 * drags and edge resizes. setLineView must be called before show, hide or any touch, since those
 * use the view and the animations it loads. All animations report to shared callbacks that act on
 * the mode field written by startAnimation just before each animation begins, drawing the solid
 * band on start and the dashed band on end.
 */
package com.prinono.studio.main.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.camera.s9.camera.R;
import com.prinono.studio.main.ui.module.LineView;

public class LineBlurUtil {
    private Context context;
    private LineView lineView;
    /**
     * Band center in pixels; only center.y decides where the edges and handles are, while center.x
     * is only passed on when drawing.
     */
    private Point center = new Point();
    /**
     * Previous pointer position used for drag deltas; (-1, -1) marks it stale after a secondary
     * pointer lifts.
     */
    private Point lastTouch = new Point();
    private Point currentTouch = new Point();
    private boolean pressedOnHandle;
    private long downTime;
    private float downX;
    private float downY;
    /**
     * Set once a gesture moves the band or an edge; decides whether lifting the finger counts as a
     * tap.
     */
    private boolean moved;
    private Animation lineAlphaIn;
    private Animation fadeInLineAnim;
    private Animation lineAlphaOut;
    /**
     * Selects what the shared animation callbacks do; written by startAnimation.
     */
    private int mode;
    private float density;
    private int width;
    private int height;
    /**
     * Full band height in pixels despite the name; handle resizing keeps it between 20% and 60% of
     * screen height.
     */
    private float radius;
    /**
     * Edge grabbed by the current press: 1 top, 2 bottom.
     */
    private int handleSide;
    /**
     * Pointer position at the previous resize step, moved forward each step so every change is
     * measured incrementally.
     */
    private float anchorX;
    private float anchorY;

    public LineBlurUtil(Context context) {
        this.context = context;

        width = Utils.getScreenWidth(context);
        height = Utils.getScreenHeight(context);
        center.set(width / 2, height / 2);
        // The band starts centered and 40% of screen height tall: on a 2000-pixel-high screen
        // center.y is 1000 and the edges are at 600 and 1400.
        radius = height * 0.4f;
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setLineView(LineView lineView) {
        this.lineView = lineView;
        loadAnimations();
    }

    private void loadAnimations() {
        lineAlphaIn = AnimationUtils.loadAnimation(context, R.anim.line_alpha_in);
        fadeInLineAnim = AnimationUtils.loadAnimation(context, R.anim.alpha_in_line);
        lineAlphaOut = AnimationUtils.loadAnimation(context, R.anim.line_alpha_out);
        configureAnimation(lineAlphaIn);
        configureAnimation(fadeInLineAnim);
        configureAnimation(lineAlphaOut);
    }

    private void configureAnimation(Animation anim) {
        // Fill-after keeps the animation's final alpha on the view instead of snapping back when
        // it ends.
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                applyShowState();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                applyHideState();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void applyShowState() {
        // Modes 1 and 2 redraw the solid band and make the view visible; mode 3 only redraws.
        switch (mode) {
            case 1:
                updateLine();
                lineView.setVisibility(View.VISIBLE);
                break;
            case 2:
                updateLine();
                lineView.setVisibility(View.VISIBLE);
                break;
            case 3:
                updateLine();
                break;
            default:
                break;
        }
    }

    private void applyHideState() {
        // Each known mode ends by drawing the dashed band at the current position and height.
        switch (mode) {
            case 1:
                updateLineHeight();
                break;
            case 2:
                updateLineHeight();
                break;
            case 3:
                updateLineHeight();
                break;
            default:
                break;
        }
    }

    public void show() {
        startAnimation(lineView, lineAlphaIn, 1);
    }

    public void hide() {
        // Clears the animation first so no running fade keeps driving the view once it is gone.
        lineView.clearAnimation();
        lineView.setVisibility(View.GONE);
    }

    private void startAnimation(View target, Animation animation, int mode) {
        this.mode = mode;
        target.startAnimation(animation);
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_UP:
                // Marks lastTouch stale so the next move re-seeds it instead of jumping the band
                // by the gap between two fingers.
                lastTouch.x = -1;
                lastTouch.y = -1;
                break;
            case MotionEvent.ACTION_DOWN:
                lastTouch.x = event.getX();
                lastTouch.y = event.getY();
                if (event.getPointerCount() == 1) {
                    downX = event.getX();
                    downY = event.getY();
                    moved = false;
                    downTime = System.currentTimeMillis();
                    // A press on a handle makes the following moves resize the band instead of
                    // dragging it.
                    if (getHandleAt(event) != 0) {
                        pressedOnHandle = true;
                        handleSide = getHandleAt(event);
                        anchorX = event.getX();
                        anchorY = event.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressedOnHandle) {
                    pressedOnHandle = false;
                }
                // 如果touch的是一个点
                if (event.getPointerCount() == 1) {
                    final float x = event.getX();
                    final float y = event.getY();
                    final float dx = Math.abs(x - downX);
                    final float dy = Math.abs(y - downY);
                    // A release with no recorded movement is a tap: the band jumps so its top edge
                    // sits at the touch, e.g. radius 400 and a tap at y 300 give center.y 500 and
                    // edges at 300 and 700.
                    if (!moved) {
                        center.x = x;
                        center.y = y + radius / 2;
                        startAnimation(lineView, fadeInLineAnim, 1);
                        return true;
                    }
                    // A gesture that did move but ended within 20 pixels of the press on both axes
                    // is treated as a tap too.
                    if (dx < 20 && dy < 20) {
                        center.x = x;
                        center.y = y + radius / 2;
                        startAnimation(lineView, fadeInLineAnim, 1);
                        return true;
                    }
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The first move after a pointer lift only records the position.
                if (lastTouch.x == -1 && lastTouch.y == -1) {
                    lastTouch.x = event.getX();
                    lastTouch.y = event.getY();
                    return true;
                }
                // 如果touch的是一个点
                if (event.getPointerCount() == 1) {
                    currentTouch.x = event.getX();
                    currentTouch.y = event.getY();

                    if (pressedOnHandle) {
                        if (!moved) {
                            moved = true;
                            startAnimation(lineView, lineAlphaIn, 2);
                        }

                        final float cx = center.y;
                        float sx = center.y;

                        if (handleSide == 1) {
                            sx = center.y - radius / 2;
                        } else if (handleSide == 2) {
                            sx = center.y + radius / 2;
                        }
                        // adx is where the grabbed edge now lies after following the finger's
                        // vertical movement since the anchor.
                        final float adx = currentTouch.y - anchorY + sx;
                        final float dx = adx - cx;
                        final float sx2 = sx - cx;

                        // dx is the dragged edge's new offset from center and sx2 its old offset
                        // of plus or minus radius/2, so motionOnLineDist is half the finger's
                        // vertical step. Example: top handle, center.y 1000, radius 400, finger up
                        // 30: sx2 -200, dx -230, distance 15; the edge moved away from center, so
                        // radius grows by 30 to 430 and each edge moves 15.
                        final float motionDist = ((dx - sx2) / 2) * ((dx - sx2) / 2);
                        final float motionOnLineDist = (float) Math.sqrt(motionDist);

                        // 进入或离开中心
                        if (Math.sqrt(dx * dx) > Math.sqrt(sx2 * sx2)) {
                            radius += 2 * motionOnLineDist;
                        } else if (Math.sqrt(dx * dx) < Math.sqrt(sx2 * sx2)) {
                            radius -= 2 * motionOnLineDist;
                        }
                        // Clamps the height, e.g. to 400..1200 pixels on a 2000-pixel-high screen.
                        radius = Math.max(radius, height * 0.2f);
                        radius = Math.min(radius, height * 0.6f);
                        updateLine();

                        anchorX = currentTouch.x;
                        anchorY = currentTouch.y;
                        return false;
                    }
                    // Drags only when the finger is more than 5 pixels above or below center.y,
                    // measured against the band center rather than the press position.
                    if (Math.abs(currentTouch.y - center.y) > 5) {
                        if (!moved) {
                            moved = true;
                            startAnimation(lineView, fadeInLineAnim, 2);
                        }
                        currentTouch.x = event.getX();
                        currentTouch.y = event.getY();
                        // Shifts the center by the movement since lastTouch on both axes.
                        center.x += (currentTouch.x - lastTouch.x);
                        center.y += (currentTouch.y - lastTouch.y);

                        lastTouch.x = currentTouch.x;
                        lastTouch.y = currentTouch.y;

                        updateLine();
                        return false;
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    public float getCenterX() {
        return center.x;
    }

    public float getCenterY() {
        return center.y;
    }

    public float getRadius() {
        return radius;
    }

    private void updateLine() {
        // Draws the solid band at the current center and height; invalidate requests the redraw.
        lineView.drawHighlightBand(center.x, center.y, radius);
        lineView.invalidate();
    }

    private void updateLineHeight() {
        // Draws the dashed band from center.y and the height only.
        lineView.drawDashedBand(center.y, radius);
        lineView.invalidate();
    }

    public void setSize(int width, int height) {
        lineView.resizeBitmap(width, height);
    }

    /**
     * Sets the band directly, with no animation, mode change or clamping of the height.
     */
    public void setCenterAndRadius(float centerX, float centerY, float radius) {
        center.x = centerX;
        center.y = centerY;
        this.radius = radius;
        lineView.drawHighlightBand(centerX, centerY, radius);
        lineView.invalidate();
    }

    // 返回触点所在的边：1为上边，2为下边，0为无
    public int getHandleAt(MotionEvent event) {
        // Only the touch y is tested, against top = center.y - radius/2 and bottom = center.y +
        // radius/2.
        final double x = event.getY();
        // Returns 1 for any touch above the top edge, since a negative difference always passes
        // the 40 dp test; a touch on or inside the band yields neither 1 nor 2.
        if (x - (center.y - radius / 2.0) < 40 * density) {
            if (x < center.y - radius / 2.0) {
                return 1;
            }
        }
        // Returns 2 only for a touch less than 40 dp below the bottom edge, e.g. within 120 pixels
        // at density 3.
        if (x - (center.y + radius / 2.0) < 40 * density) {
            if (x > center.y + radius / 2.0) {
                return 2;
            }
        }
        return 0;
    }
}
