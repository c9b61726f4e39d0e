/*
 * A custom horizontal slider that draws a fixed-width rounded track with a border, a progress
 * fill, a round thumb and a percentage label above it. In normal mode the fill runs from the left
 * end of the track. In centered mode it runs from the middle, and values left of centre are
 * negative. A touch that lands near the thumb sets dragging; later moves turn the x position into
 * progress through positionToValue and notify the progress listener, and release notifies the
 * finished listener. The thumb grows on press and shrinks on release through an ObjectAnimator,
 * and onDraw fades the label with the thumb radius.
 */
package com.prinono.studio.editor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.prinono.studio.editor.R;

public class CenterSeekBar extends View {

    private final int dotCount = 10;

    /**
     * Track length in pixels, independent of the view's width; onDraw centres it horizontally, so
     * a view narrower than this clips both ends.
     */
    private float trackWidth = 800.0f;

    private int   minValue = 0;
    private int   maxValue = 100;
    private int   trackColor = Color.BLACK;
    private float trackHeight = 10.0f;
    private int   borderColor = Color.WHITE;
    private float borderWidth = 3.0f;

    private int   progressColor = Color.GREEN;
    private float progressStrokeWidth = 20.0f;

    private int   accentColor = 0xFFFF0000;
    private int   progress = 50;

    private float thumbRadiusMin = 14.0f;
    private float thumbRadiusMax = 24.0f;
    private int   thumbColor = Color.BLUE;
    private float textSize = 40.0f;
    private int   textColor = Color.WHITE;
    private int   textBackColor = 0x7DD2D3D4;
    private float cornerRadius = 10.0f;

    /**
     * When true, progress is signed and measured from the middle of the track: the right half
     * covers 0..maxValue and the left half covers down to -maxValue.
     */
    private boolean centered = false;

    /**
     * Moves between thumbRadiusMin and thumbRadiusMax under the animator and also sets the label's
     * alpha.
     */
    private float thumbRadius = thumbRadiusMin;
    private RectF textBox;

    private boolean dragging = false;

    private RectF trackRect;
    private RectF progressRect;
    /**
     * Set on every onDraw, so hitTestThumb tests against the thumb position from the last draw.
     */
    private float thumbX;

    private ObjectAnimator thumbAnimator;
    private Paint          paint           = new Paint();

    private OnSeekBarFinishedListener finishedListener;
    private OnSeekBarProgressListener progressListener;

    public CenterSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null)
        {
            // 获取自定义属性
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CenterSeekBar, 0, 0);

            // Attributes are read by raw position in the styleable array, so these indices must
            // follow the order in which the CenterSeekBar attributes are declared.
            maxValue = typedArray.getInteger(5, 100);
            minValue = typedArray.getInteger(6, 0);

            trackWidth = typedArray.getDimension(18, 800.0f);
            centered = typedArray.getBoolean(4, false);
            trackColor = typedArray.getColor(0, Color.BLACK);
            trackHeight = typedArray.getDimension(3, 10.0f);
            borderColor = typedArray.getColor(1, Color.WHITE);
            borderWidth = typedArray.getDimension(2, 3.0f);

            progressColor = typedArray.getColor(8, Color.GREEN);
            // The default is trackHeight, so the track height must be read before this line.
            progressStrokeWidth = typedArray.getDimension(9, trackHeight);

            accentColor = typedArray.getColor(10, 0xFFFF0000);
            progress = typedArray.getInteger(7, 50);

            thumbRadiusMin = typedArray.getDimension(16, 14.0f);
            thumbRadiusMax = typedArray.getDimension(17, 24.0f);
            thumbColor = typedArray.getColor(15, Color.BLUE);
            progressColor = typedArray.getColor(8, Color.GREEN);

            textColor = typedArray.getColor(13, Color.WHITE);
            textSize = typedArray.getDimension(14, 40f);
            textBackColor = typedArray.getColor(11, 0x7DD2D3D4);
            cornerRadius = typedArray.getDimension(12, 10f);
            // 回收 TypedArray 对象
            typedArray.recycle();

        }

        // The field initializer ran before the attributes were read, so the radius is reset here
        // to the minimum from the layout.
        thumbRadius = thumbRadiusMin;
        // Starts with a non-null animator, so the first cancel() in pressThumb or on release has
        // something to call.
        this.thumbAnimator = createThumbAnimator(false);
        textBox = new RectF();
        trackRect = new RectF();
        progressRect = new RectF();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float trackLeft;

        int centerX = getWidth() / 2;
        // Track bottom sits at three quarters of the height and the track grows upward from there,
        // leaving the upper part for the label.
        int centerY = getHeight() * 3 / 4;
        trackLeft = centerX - this.trackWidth / 2.0f;

        paint.setColor(this.trackColor);
        paint.setStrokeWidth(trackHeight);
        paint.setStyle(Paint.Style.FILL);
        trackRect.left = trackLeft;
        trackRect.top = centerY - trackHeight;
        trackRect.right = trackLeft + trackWidth;
        trackRect.bottom = centerY;

        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint);

        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint);

        //draw the progress stroke
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(progressColor);
        paint.setStrokeWidth(progressStrokeWidth);
        paint.setColor(progressColor);

        if (centered)
        {
            // Example: trackWidth 800, range 0..100, progress 50 gives thumbX = centerX + 50 * 400
            // / 100 = centerX + 200; progress -50 gives centerX - 200. The fill origin then moves
            // to the centre.
            thumbX = centerX + (int) (progress * (trackWidth / 2) / (maxValue - minValue));
            trackLeft = centerX;
        }
        else
        {
            // Example: trackWidth 800, range 0..100, progress 50 gives thumbX = trackLeft + 50 *
            // 800 / 100 = trackLeft + 400.
            thumbX = trackLeft + progress * trackWidth / (maxValue - minValue);
        }
        progressRect.top = centerY - trackHeight;
        progressRect.bottom = centerY;
        // Negative progress, possible only in centered mode, puts the thumb left of the origin, so
        // left and right swap to keep the rectangle ordered; progress 0 gives an empty fill.
        if (progress > 0)
        {
            progressRect.left = trackLeft;
            progressRect.right = thumbX;
        }
        else
        {
            progressRect.left = thumbX;
            progressRect.right = trackLeft;
        }

        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);

        //draw thumb background
        paint.setColor(thumbColor);
        canvas.drawCircle(thumbX, centerY - trackHeight / 2f, thumbRadius, paint);

        //draw progress text
        int thumbAlpha = (int) ((thumbRadius - thumbRadiusMin) * 255 / (thumbRadiusMax - thumbRadiusMin));
        paint.setColor(textBackColor);
        paint.setAlpha(thumbAlpha);
        // The box clears the thumb at its largest radius; it is 2 * (textSize + 10) wide, centred
        // on the thumb, and textSize + 30 tall.
        textBox.bottom = centerY - thumbRadiusMax - 10f;
        textBox.right = thumbX + textSize + 10f;
        textBox.top = textBox.bottom - textSize - 30f;
        textBox.left = thumbX - textSize - 10f;
        canvas.drawRoundRect(textBox, cornerRadius, cornerRadius, paint);

        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setAlpha(thumbAlpha);
        paint.setTextAlign(Paint.Align.CENTER);
        // Centre-aligned text on thumbX, with its baseline 20 px above the box bottom.
        canvas.drawText(progress + "%", thumbX, textBox.bottom - 20f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning false while disabled lets the events go to other views.
        if (!this.isEnabled())
        {
            return false;
        }
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                pressThumb(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves change progress only when the down event hit the thumb.
                if (dragging)
                {
                    // The value from positionToValue is cut to an int, so the progress listener
                    // only ever gets whole numbers.
                    int newPosition = (int) event.getX();
                    progress = (int) positionToValue(newPosition);
                    invalidate();
                    if (this.progressListener != null)
                    {
                        this.progressListener.onProgressChanged(progress);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The thumb shrinks and the finished listener fires only after a drag that began
                // on the thumb, with the last progress set by a move.
                if (dragging)
                {
                    thumbAnimator.cancel();
                    thumbAnimator = createThumbAnimator(false);
                    thumbAnimator.start();
                    if (this.finishedListener != null)
                    {
                        this.finishedListener.onSeekFinished(progress);
                    }
                }
                break;
        }
        // Consuming every event keeps this view getting the rest of the gesture even when the down
        // missed the thumb.
        return true;
    }

    private void pressThumb(MotionEvent event)
    {
        if (hitTestThumb(event))
        {
            // The running animator is cancelled first, and the new one starts from the current
            // radius, so growing starts where a shrink stopped.
            thumbAnimator.cancel();
            thumbAnimator = createThumbAnimator(true);
            thumbAnimator.start();
        }

    }

    private boolean hitTestThumb(MotionEvent event)
    {
        // Only the x distance is tested, with a 40 px margin each way; y is ignored. The result is
        // stored in dragging, so each down sets or clears the drag.
        dragging = event.getX() > thumbX - 40 && event.getX() < thumbX + 40;
        return dragging;
    }

    private ObjectAnimator createThumbAnimator(boolean isPressed)
    {
        // The property name "mThumbRadius" makes ObjectAnimator call setMThumbRadius by
        // reflection; renaming that setter stops the animation.
        ObjectAnimator thumbAnimator = ObjectAnimator.ofFloat(
                this,
                "mThumbRadius",
                thumbRadius,
                isPressed ? thumbRadiusMax : thumbRadiusMin
        );
        ValueAnimator.AnimatorUpdateListener animatorUpListener = new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                // A redraw is posted on every frame so onDraw picks up the new radius and label
                // alpha.
                postInvalidate();
            }
        };
        thumbAnimator.addUpdateListener(animatorUpListener);

        Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Refers to this method's own animator, not the field, so it clears listeners only
                // on the instance that just ended; every press and release builds a new one.
                thumbAnimator.removeAllListeners();
            }
        };

        thumbAnimator.addListener(animatorListener);
        thumbAnimator.setInterpolator(new AccelerateInterpolator());
        return thumbAnimator;
    }

    public void setMThumbRadius(float radius)
    {
        this.thumbRadius = radius;
    }

    /**
     * Centered example: centre 500, trackWidth 800, range 0..100. x = 700 gives 100 * 200 / 400 =
     * 50; x = 300 gives -50; x at or past 900 gives 100; x at or before 100 gives -100; x exactly
     * 500 gives minValue.
     */
    private float positionToValue(int positionX)
    {
        if (centered)
        {
            int center = getWidth() / 2;
            float start = center - this.trackWidth / 2.0f;
            float end = center + this.trackWidth / 2.0f;
            if (positionX > center)
            {
                if (positionX >= end)
                {
                    return maxValue;
                }
                return (int) ((maxValue - minValue) * (positionX - center) / (trackWidth / 2));
            }
            else if (positionX < center)
            {
                if (positionX <= start)
                {
                    return -maxValue;
                }
                return (int) ((maxValue - minValue) * (positionX - center) / (trackWidth / 2));
            }
            return minValue;

        }
        else
        {
            int center = getWidth() / 2;
            float start = center - this.trackWidth / 2.0f;
            float end = center + this.trackWidth / 2.0f;
            if (positionX >= end)
            {
                return maxValue;
            }
            else if (positionX <= start)
            {
                return minValue;
            }
            else
            {
                // Normal example: centre 500, trackWidth 800, so start = 100; x = 500 gives 100 *
                // 400 / 800 = 50. The result is the offset across the range, and minValue is not
                // added.
                float retval = (maxValue - minValue) * (positionX - start) / trackWidth;
                return retval;
            }
        }
    }


    /**
     * Called on every drag move that changes progress, with the whole-number value.
     */
    public interface OnSeekBarProgressListener {
        void onProgressChanged(int progress);
    }

    /**
     * Called once on release after a drag, with the final progress.
     */
    public interface OnSeekBarFinishedListener {
        void onSeekFinished(int progress);
    }
}
