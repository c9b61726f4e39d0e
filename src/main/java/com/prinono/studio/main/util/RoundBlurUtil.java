/*
 * Controls a circular focus region drawn by a RoundView: it keeps the circle's center and radius
 * and maps touches to taps that move it, drags that translate it, and drags on one of four corner
 * handles of the surrounding square that scale it. setRoundView must be called before show, hide
 * or touch handling, since those use the view and the animations it loads. All three animations
 * share callbacks that read the mode field set by startAnimation, drawing the focus frame or
 * showing the view on start and drawing the dashed outline on end.
 */
package com.prinono.studio.main.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.camera.s9.camera.R;
import com.prinono.studio.main.ui.module.RoundView;

public class RoundBlurUtil {
    private Context context;
    private RoundView roundView;
    private Point center = new Point();
    private Point lastTouch = new Point();
    private Point currentTouch = new Point();
    /**
     * True while the current press started on a corner handle; cleared on release.
     */
    private boolean pressed;
    private long downTime;
    private boolean moved;
    private Animation photoAlphaIn;
    private Animation fadeInAnim;
    private Animation photoAlphaOut;
    /**
     * Selects what the shared animation callbacks do; written by startAnimation.
     */
    private int mode;
    /**
     * Circle radius in pixels; handle scaling never lets it drop below 40.
     */
    private float radius;
    private float density;
    private int size;
    /**
     * Corner grabbed by the press, numbered as in getHandleAt.
     */
    private int handleSide;
    /**
     * Pointer position at the previous scaling step, moved forward each step so every change is
     * incremental.
     */
    private float anchorX;
    private float anchorY;

    public RoundBlurUtil(Context context) {
        this.context = context;
        size = Utils.getScreenWidth(context);
        // Starts in the middle of a screen-width square with a radius of one fifth of it: width
        // 1080 gives center (540, 540) and radius 216.
        center.set(size / 2, size / 2);
        radius = size * 0.2f;
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setRoundView(RoundView roundView) {
        this.roundView = roundView;
        loadAnimations();
    }

    private void loadAnimations() {
        fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.anim_alpha_in);
        photoAlphaOut = AnimationUtils.loadAnimation(context, R.anim.anim_photo_alpha_out);
        photoAlphaIn = AnimationUtils.loadAnimation(context, R.anim.anim_photo_alpha_in);
        configureAnimation(fadeInAnim);
        configureAnimation(photoAlphaOut);
        configureAnimation(photoAlphaIn);
    }

    private void configureAnimation(Animation anim) {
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
        // Modes 1 and 4 redraw the focus frame and show the view, mode 2 only shows it, mode 3
        // only redraws.
        switch (mode) {
            case 1:
                updateRound();
                roundView.setVisibility(View.VISIBLE);
                break;
            case 2:
                roundView.setVisibility(View.VISIBLE);
                break;
            case 3:
                updateRound();
                break;
            case 4:
                updateRound();
                roundView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void applyHideState() {
        // Every mode ends with the dashed outline; mode 3 redraws the focus frame first.
        switch (mode) {
            case 1:
                updateRoundOutline();
                break;
            case 2:
                updateRoundOutline();
                break;
            case 3:
                updateRound();
                updateRoundOutline();
                break;
            case 4:
                updateRoundOutline();
                break;
            default:
                break;
        }
    }

    public void show() {
        startAnimation(roundView, photoAlphaIn, 1);
    }

    public void hide() {
        roundView.clearAnimation();
        roundView.setVisibility(View.GONE);
    }

    private void startAnimation(View target, Animation animation, int mode) {
        this.mode = mode;
        target.startAnimation(animation);
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_UP:
                // Marks lastTouch stale so the next move re-seeds it instead of jumping the circle
                // by the gap between two fingers.
                lastTouch.x = -1;
                lastTouch.y = -1;
                break;
            case MotionEvent.ACTION_DOWN:
                lastTouch.x = event.getX();
                lastTouch.y = event.getY();
                if (event.getPointerCount() == 1) {
                    moved = false;
                    downTime = System.currentTimeMillis();
                    if (getHandleAt(event) != 0) {
                        pressed = true;
                        handleSide = getHandleAt(event);
                        anchorX = event.getX();
                        anchorY = event.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressed) {
                    pressed = false;
                }
                if (event.getPointerCount() == 1) {
                    // A release with no movement is a tap: the circle is centered on the touch and
                    // fades in with mode 4.
                    if (!moved) {
                        center.x = event.getX();
                        center.y = event.getY();
                        startAnimation(roundView, fadeInAnim, 4);
                        return true;
                    }
                    // After a drag, replays the fade-in with mode 1 and returns false if the view
                    // is showing; a drag while hidden returns true.
                    if (roundView.getVisibility() == View.VISIBLE) {
                        startAnimation(roundView, photoAlphaIn, 1);
                        updateRound();
                        return false;
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastTouch.x == -1 && lastTouch.y == -1) {
                    lastTouch.x = event.getX();
                    lastTouch.y = event.getY();
                    return true;
                }
                // 如果touch的是一个点
                if (event.getPointerCount() == 1) {
                    currentTouch.x = event.getX();
                    currentTouch.y = event.getY();

                    if (pressed) {
                        if (!moved) {
                            moved = true;
                            startAnimation(roundView, photoAlphaIn, 2);
                        }

                        final float cx = center.x;
                        final float cy = center.y;
                        float sx = center.x;
                        float sy = center.y;

                        // Picks the corner of the bounding square that belongs to the grabbed
                        // handle.
                        if (handleSide == 1) {
                            sx = center.x - radius;
                            sy = center.y - radius;
                        } else if (handleSide == 2) {
                            sx = center.x + radius;
                            sy = center.y - radius;
                        } else if (handleSide == 3) {
                            sx = center.x - radius;
                            sy = center.y + radius;
                        } else if (handleSide == 4) {
                            sx = center.x + radius;
                            sy = center.y + radius;
                        }
                        final float adx = currentTouch.x - anchorX;
                        final float ady = currentTouch.y - anchorY;
                        final float sx2 = sx - cx;
                        final float sy2 = sy - cy;

                        // 按拖动后角点到中心的距离比例缩放半径
                        final float z = Math.abs((float) Math.sqrt(sx2 * sx2 + sy2 * sy2));
                        // z is the center-to-corner distance, radius times sqrt(2), and z2 the
                        // same after moving the corner by the finger's step. Example: radius 100,
                        // handle 4, drag (+10, +10): z 141.4, z2 155.6, radius becomes 110; a step
                        // toward the center shrinks it the same way.
                        final float z2 = Math.abs((float) Math.sqrt((adx + sx - cx) * (adx + sx - cx) + (ady + sy - cy) * (ady + sy - cy)));
                        radius *= (z2 / z);

                        // The floor is 40 pixels, not scaled by density; there is no upper bound.
                        if (radius < 40f) {
                            radius = 40;
                        }
                        updateRound();

                        // Moving the anchor makes the next step measure only new movement.
                        anchorX = currentTouch.x;
                        anchorY = currentTouch.y;
                        return false;
                    }
                    // Translates only when the finger moved on both axes since lastTouch and more
                    // than 100 ms have passed since the press; a purely horizontal or vertical
                    // step is ignored, as is any step in the first 100 ms.
                    if (Math.abs(currentTouch.x - lastTouch.x) > 0.00000001d && Math.abs(currentTouch.y - lastTouch.y) > 0.00000001d && System.currentTimeMillis() - downTime > 100) {
                        // The first qualifying step marks the gesture as moved even while the view
                        // is hidden, so the release will not count as a tap.
                        if (!moved) {
                            moved = true;
                            if (roundView.getVisibility() == View.VISIBLE) {
                                startAnimation(roundView, photoAlphaIn, 2);
                            }
                        }
                        // While hidden the center stays put and lastTouch is not advanced.
                        if (roundView.getVisibility() == View.VISIBLE) {
                            center.x += (currentTouch.x - lastTouch.x);
                            center.y += (currentTouch.y - lastTouch.y);

                            lastTouch.x = currentTouch.x;
                            lastTouch.y = currentTouch.y;

                            updateRound();
                            return false;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void updateRound() {
        // Draws the solid focus frame at the current center and radius; invalidate requests the
        // redraw.
        roundView.drawFocusFrame(center.x, center.y, radius);
        roundView.invalidate();
    }

    private void updateRoundOutline() {
        // Draws the dashed circle at the current center and radius.
        roundView.drawDashedCircle(center.x, center.y, radius);
        roundView.invalidate();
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

    public void setSize(int width, int height) {
        roundView.resizeBitmap(width, height);
    }

    public void setCenterAndRadius(float centerX, float centerY, float radius) {
        // Sets the circle directly, with no animation, mode change or 40-pixel floor.
        center.x = centerX;
        center.y = centerY;
        this.radius = radius;
        roundView.drawFocusFrame(centerX, centerY, radius);
        roundView.invalidate();
    }

    // 返回触点所在的角点手柄：1左上，2右上，3左下，4右下，0为无
    public int getHandleAt(MotionEvent event) {
        // Each test compares the squared distance from the touch to one corner with the squared 40
        // dp zone, avoiding a square root; corners are tried in order 1 to 4 and the first hit
        // wins, so when zones overlap, as with radius 40 and density 3 putting corners 80 pixels
        // apart inside a 120-pixel zone, the lower number is returned.
        float x = event.getX();
        float y = event.getY();
        if ((x - (center.x - radius)) * (x - (center.x - radius)) + (y - (center.y - radius)) * (y - (center.y - radius)) < 40 * density * 40 * density) {
            return 1;
        }

        if ((x - (center.x + radius)) * (x - (center.x + radius)) + (y - (center.y - radius)) * (y - (center.y - radius)) < 40 * density * 40 * density) {
            return 2;
        }

        if ((x - (center.x - radius)) * (x - (center.x - radius)) + (y - (center.y + radius)) * (y - (center.y + radius)) < 40 * density * 40 * density) {
            return 3;
        }

        if ((x - (center.x + radius)) * (x - (center.x + radius)) + (y - (center.y + radius)) * (y - (center.y + radius)) < 40 * density * 40 * density) {
            return 4;
        }
        return 0;
    }
}
