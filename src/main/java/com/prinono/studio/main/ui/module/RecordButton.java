/*
 * Draws a round record button and turns touches into either a click or a long press. ACTION_DOWN
 * calls onPress, which records the press time and starts a timer built on the main looper. Once
 * 500 ms have passed, the timer's task marks a long press and calls onLongPressStart. If recording
 * is allowed, it also grows the ring, fill and background and sweeps a progress arc over the next
 * 10 s. ACTION_UP, ACTION_CANCEL and the end of those 10 s all go through reset, which uses
 * touchState to choose between onClick and onLongPressEnd and returns every shape to its rest
 * size. onDraw only paints the fields these steps set.
 */
package com.prinono.studio.main.ui.module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.camera.s9.camera.R;
import com.prinono.studio.main.util.DisplayUtils;

/**
 * 录制按钮
 */
public class RecordButton extends View {
    private Paint progressPaint;
    private Paint ringPaint;
    private Paint fillPaint;
    private Paint borderPaint;
    private Paint outlinePaint;
    private Paint backgroundPaint;
    /**
     * Radii of the 1 px inner and outer outlines, kept on the two edges of the stroked ring: the
     * ring radius minus and plus half the stroke width.
     */
    private float innerRingRadius;
    private float outerRingRadius;
    private float baseRingRadius;
    /**
     * Extra radius, in px, that the ring gains during the first second of a long press.
     */
    private int ringGrowth;
    private float maxFillRadius;
    private RectF ringBounds;
    /**
     * Arc angles in degrees. 270 starts the progress arc at the top, and sweepAngle goes from 0 to
     * 360 over the long press.
     */
    private float startAngle;
    private float sweepAngle;
    /**
     * Radius of the filled centre circle, initialFillRadius (32 dp) at rest.
     */
    private float fillRadius;

    /**
     * Wall-clock time of the last ACTION_DOWN; each tick measures how long the press has been held
     * from this value.
     */
    private long pressStartTime;
    private TouchTimeHandler timer;
    /**
     * 0 means pressed or idle with no long press yet, 1 means a long press is running, and 2 means
     * a long press already ended or was cancelled, so the next reset must not click. It is read
     * and written only while holding this view's lock.
     */
    private int touchState;
    /**
     * When false, a long press still fires its callbacks but shows no animation and is not ended
     * after 10 s.
     */
    private boolean recordable;
    private boolean touchable;

    private float centerX;
    private float centerY;
    private int accentColor;
    private int ringColor;

    private int fillColor;
    private int borderColor;
    private int outlineColor;
    private int strokeWidth;
    private int maxStrokeWidth;
    private int backgroundColor;
    private int size;
    private float initialFillRadius;
    /**
     * Radius of the translucent background disc; 0 hides it until a long press starts.
     */
    private int backgroundRadius = 0;

    private Context context;
    private ClickListener listener;

    private TouchTimeHandler.Task touchTask = new TouchTimeHandler.Task() {
        @Override
        public void onTick() {
            // progress is 0 at 500 ms and 1 at 10.5 s; e.g. a 1,000 ms hold gives 0.05 and a sweep
            // of 18°.
            long touchLeng = System.currentTimeMillis() - pressStartTime;
            float progress = (touchLeng - 500L) / 10000f;

            // Shorter holds do nothing here. The 0 to 1 change under the lock makes
            // onLongPressStart fire once per press.
            if (touchLeng >= 500L) {
                synchronized (RecordButton.this) {
                    if (touchState == 0) {
                        touchState = 1;
                        if (listener != null) {
                            listener.onLongPressStart();
                        }
                    }
                }

                // The return comes after the state change, so the long-press callbacks still work
                // when recording is disabled.
                if (!recordable) return;

                ringPaint.setColor(ringColor);
                fillPaint.setColor(accentColor);

                sweepAngle = 360 * progress;
                if (progress <= 1) {
                    // Grow phase over the first 10% (1 s). At progress 0.1 the stroke is 2.3 + 4.3
                    // = 6.6 dp and the ring radius is 37 + 7 = 44 dp, so the outlines sit at 40.7
                    // and 47.3 dp. After 0.1 these values stay where the last grow tick left them.
                    if (progress <= 0.1f) {

                        // 根据时间百分比动画填充半径
                        float offset = ringGrowth * (progress / 0.1f);
                        float currentStrokeWidth = strokeWidth + maxStrokeWidth * (progress / 0.1f);
                        progressPaint.setStrokeWidth(currentStrokeWidth);
                        ringPaint.setStrokeWidth(currentStrokeWidth);
                        innerRingRadius = baseRingRadius + offset - (currentStrokeWidth / 2f);
                        outerRingRadius = baseRingRadius + offset + (currentStrokeWidth / 2f);

                        ringBounds = new RectF(centerX - baseRingRadius - offset, centerY - baseRingRadius - offset, centerX + baseRingRadius + offset, centerY + baseRingRadius + offset);

                        backgroundRadius = (int)(baseRingRadius + offset);

                        // The fill grows from 0 to 35 dp, so at the start of a long press it first
                        // drops from its 32 dp rest size.
                        fillRadius = maxFillRadius * (progress / 0.1f);

                    }
                    invalidate();
                } else {
                    // After 10 s of progress, the long press ends through reset, which calls
                    // onLongPressEnd and leaves state 2, so the later ACTION_UP only returns the
                    // state to 0 and makes no click.
                    reset();
                }
            }
        }
    };

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    void init() {
        recordable = true;
        touchable = true;
        // Sizes are converted to px with DisplayUtils.dp2px: a 100 dp view, a 2.3 dp rest stroke,
        // and 4.3 dp of extra stroke at full growth.
        size = DisplayUtils.dp2px(context, 100);
        strokeWidth = DisplayUtils.dp2px(context, 2.3f);
        maxStrokeWidth = DisplayUtils.dp2px(context, 4.3f);
        initialFillRadius = DisplayUtils.dp2px(context, 32);

        //hard coded colors can be replaced with attribute values from xml
        accentColor = getResources().getColor(R.color.app_color);
        ringColor = getResources().getColor(R.color.white);
        fillColor = getResources().getColor(R.color.white_sixty_percent);
        borderColor = getResources().getColor(R.color.black_forty_percent);
        outlineColor = getResources().getColor(R.color.black_eighty_percent);
        backgroundColor = getResources().getColor(R.color.circle_shallow_translucent_bg);

        progressPaint = new Paint();
        progressPaint.setColor(accentColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        ringPaint = new Paint();
        ringPaint.setColor(ringColor);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);

        outlinePaint = new Paint();
        outlinePaint.setColor(outlineColor);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(1);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // The centre is the middle of the fixed size × size box that onMeasure reports; integer
        // division drops the half pixel when size is odd.
        centerX = (int) (size / 2);
        centerY = (int) (size / 2);

        // 默认半径
        baseRingRadius = DisplayUtils.dp2px(context, 37);
        // 环的最大增长量
        ringGrowth = DisplayUtils.dp2px(context, 7);

        maxFillRadius = DisplayUtils.dp2px(context, 35);
        fillRadius = initialFillRadius;

        // 最小环内径
        innerRingRadius = baseRingRadius - (strokeWidth / 2f);
        // 最小环外径
        outerRingRadius = baseRingRadius + (strokeWidth / 2f);

        startAngle = 270;
        sweepAngle = 0;

        ringBounds = new RectF(
                centerX - baseRingRadius,
                centerY - baseRingRadius,
                centerX + baseRingRadius,
                centerY + baseRingRadius
        );

        // Built on the main looper with touchTask as its task; onPress starts it and reset stops
        // it.
        timer = new TouchTimeHandler(Looper.getMainLooper(), touchTask);
    }

    /**
     * Draw order sets the layering: background, then fill, then the full ring with the progress
     * arc over it, then the 1 px outlines on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 画背景
        canvas.drawCircle(centerX, centerY, backgroundRadius, backgroundPaint);
        // 画填充圆
        canvas.drawCircle(centerX, centerY, fillRadius, fillPaint);

        // 画环
        canvas.drawArc(ringBounds, startAngle, 360, false, ringPaint);
        // 长按录制时显示进度条
        canvas.drawArc(ringBounds, startAngle, sweepAngle, false, progressPaint);

        // 画内描边
        canvas.drawCircle(centerX, centerY, innerRingRadius, borderPaint);
        // 画外描边
        canvas.drawCircle(centerX, centerY, outerRingRadius, outlinePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and always asks for size × size.
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass on while the button is disabled.
        if (!touchable) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onPress();
                break;
            case MotionEvent.ACTION_UP:
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                synchronized (this) {
                    // A cancelled short press is not a click, so reset only restores the look.
                    if (touchState == 0) touchState = 2;
                }
                reset();
                break;
        }
        // Returning true for every action while touchable keeps this view receiving the rest of
        // the gesture.
        return true;
    }

    /**
     * Outcome by state: 1 (long press running) calls onLongPressEnd and sets 2; 2 goes back to 0
     * with no callback; 0 calls onClick. So releasing a hold that already stopped at 10 s produces
     * no click.
     */
    public void reset() {
        synchronized (this) {
            if (touchState == 1) {
                // 长按后重置
                if (listener != null) listener.onLongPressEnd();
                touchState = 2;
            } else if (touchState == 2) {
                // 长按后回收
                touchState = 0;
            } else {
                if(listener!=null) {
                    listener.onClick();
                }
            }
        }
        // The visual reset runs after whichever callback fired, so it happens on every call,
        // including repeated ones.
        timer.stop();
        sweepAngle = 0;
        fillPaint.setColor(fillColor);
        ringPaint.setColor(ringColor);
        // 恢复初始填充半径
        fillRadius = initialFillRadius;
        // A new RectF at the rest radius replaces the one the grow phase built.
        ringBounds = new RectF(centerX - baseRingRadius, centerY - baseRingRadius, centerX + baseRingRadius, centerY + baseRingRadius);
        backgroundRadius = 0;

        progressPaint.setStrokeWidth(strokeWidth);
        ringPaint.setStrokeWidth(strokeWidth);

        innerRingRadius = baseRingRadius - (strokeWidth / 2f);
        outerRingRadius = baseRingRadius + (strokeWidth / 2f);

        invalidate();
    }

    public void setRecordable(boolean enable) {
        recordable = enable;
    }

    public void setTouchable(boolean enable) {
        touchable = enable;
    }

    /**
     * Any earlier state is cleared here, so a leftover 2 from a previous long press cannot
     * suppress this press's click.
     */
    public void onPress() {
        synchronized (this) {
            if (touchState != 0) {
                touchState = 0;
            }
        }
        pressStartTime = System.currentTimeMillis();
        // Starts the timer with arguments 0 and 16 ms. The hold length comes from pressStartTime,
        // not from counting ticks.
        timer.start(0L, 16L);
    }

    public void setClickListener(ClickListener clickListener) {
        listener = clickListener;
    }

    /**
     * Callbacks are called from reset and from the timer task, on whichever thread runs them.
     */
    public interface ClickListener {
        void onClick();
        void onLongPressStart();
        void onLongPressEnd();
    }

}
