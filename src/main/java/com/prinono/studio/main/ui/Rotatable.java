package com.prinono.studio.main.ui;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a view that holds two sides (a front and a back child, named by id) around the X or the Y
 * axis, like a card. The side that faces the viewer is shown and the other is hidden: the back is
 * shown while the angle, taken modulo 360, lies between 90 and 270 degrees. With touch enabled, a
 * drag across the view turns it by rotationCount half turns per view width, and on release it
 * settles on the nearest side.
 */
public class Rotatable {

    public static final int ROTATE_X = 0;
    public static final int ROTATE_Y = 1;

    private final View rootView;
    private final View frontView;
    private final View backView;
    private final int direction;
    private final float rotationCount;
    private boolean touchEnabled = true;
    private float touchStartX;
    private float touchStartY;
    private float touchStartRotation;
    private ValueAnimator animator;

    private Rotatable(Builder builder) {
        rootView = builder.rootView;
        frontView = builder.frontId != 0 ? rootView.findViewById(builder.frontId) : null;
        backView = builder.backId != 0 ? rootView.findViewById(builder.backId) : null;
        direction = builder.direction;
        rotationCount = builder.rotationCount;
        // The back side is turned half a turn in advance, so it reads the right way round when the
        // root shows it.
        if (backView != null) {
            if (direction == ROTATE_X) {
                backView.setRotationX(180f);
            } else {
                backView.setRotationY(180f);
            }
        }
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return touchEnabled && onTouchEvent(event);
            }
        });
        updateSides();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * Turns the root view to the given angle around the axis of direction (ROTATE_X or ROTATE_Y),
     * at once when duration is 0, otherwise animated over duration milliseconds.
     */
    public void rotate(final int direction, float degrees, int duration) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (duration <= 0) {
            setRotation(direction, degrees);
            return;
        }
        animator = ValueAnimator.ofFloat(getRotation(direction), degrees);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setRotation(direction, (Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private float getRotation(int direction) {
        return direction == ROTATE_X ? rootView.getRotationX() : rootView.getRotationY();
    }

    private void setRotation(int direction, float degrees) {
        if (direction == ROTATE_X) {
            rootView.setRotationX(degrees);
        } else {
            rootView.setRotationY(degrees);
        }
        updateSides();
    }

    private void updateSides() {
        float angle = getRotation(direction) % 360f;
        if (angle < 0) {
            angle += 360f;
        }
        boolean backShown = angle > 90f && angle < 270f;
        if (frontView != null) {
            frontView.setVisibility(backShown ? View.INVISIBLE : View.VISIBLE);
        }
        if (backView != null) {
            backView.setVisibility(backShown ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getRawX();
                touchStartY = event.getRawY();
                touchStartRotation = getRotation(direction);
                return true;
            case MotionEvent.ACTION_MOVE:
                float distance;
                int length;
                if (direction == ROTATE_X) {
                    distance = touchStartY - event.getRawY();
                    length = rootView.getHeight();
                } else {
                    distance = event.getRawX() - touchStartX;
                    length = rootView.getWidth();
                }
                if (length > 0) {
                    rotate(direction, touchStartRotation + distance / length * 180f * rotationCount, 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float nearestSide = Math.round(getRotation(direction) / 180f) * 180f;
                rotate(direction, nearestSide, 300);
                return true;
            default:
                return false;
        }
    }

    public static class Builder {
        private final View rootView;
        private int frontId;
        private int backId;
        private int direction = ROTATE_Y;
        private float rotationCount = 1f;

        public Builder(View rootView) {
            this.rootView = rootView;
        }

        public Builder sides(int frontId, int backId) {
            this.frontId = frontId;
            this.backId = backId;
            return this;
        }

        public Builder direction(int direction) {
            this.direction = direction;
            return this;
        }

        public Builder rotationCount(float rotationCount) {
            this.rotationCount = rotationCount;
            return this;
        }

        public Rotatable build() {
            return new Rotatable(this);
        }
    }
}
