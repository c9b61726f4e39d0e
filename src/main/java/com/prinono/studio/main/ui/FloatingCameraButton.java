/*
 * Draws one camera button bitmap centered on a point the user can drag around the screen and tap.
 * The starting point comes from default shared preferences, falling back to the left edge and the
 * vertical middle. A touch must land inside the bitmap's square to begin: the image then switches
 * to its pressed variant, moves beyond the touch slop drag the center, and a release without a
 * drag fires the click listener before the normal image returns. setImageResource swaps the base
 * image, and getPressedRes maps it to the matching pressed image.
 */
package com.prinono.studio.main.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.camera.s9.camera.R;

public class FloatingCameraButton extends View {

    Context context;
    /**
     * Half the bitmap height, used as both half-width and half-height of the square hit area and
     * as the drag margin; integer division makes a 101-pixel image give 50.
     */
    private float halfSize = 0;
    private int screenWidth;
    private int screenHeight;
    private float downX;
    private float downY;
    /**
     * Center of the drawn bitmap in view coordinates.
     */
    private float positionX;
    private float positionY;
    /**
     * True once a gesture has moved past touchSlop; it stops the release from counting as a click.
     */
    private boolean dragged = false;
    private int touchSlop;
    private Bitmap bitmap;
    private Paint paint;
    private OnFloatingCBClickListener clickListener;
    private int imageResId;

    public FloatingCameraButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public FloatingCameraButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public FloatingCameraButton(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ViewConfiguration conf = ViewConfiguration.get(context);
        touchSlop = conf.getScaledTouchSlop();
        imageResId = R.drawable.ic_take_photo;
        bitmap = BitmapFactory.decodeResource(getResources(), imageResId);
        // halfSize must be known before the default X position is read, since that default is
        // halfSize, which puts the button flush with the left edge.
        halfSize = bitmap.getHeight() / 2;

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = manager.getDefaultDisplay().getWidth();
        screenHeight = manager.getDefaultDisplay().getHeight();

        positionX = PreferenceManager.getDefaultSharedPreferences(context).getFloat("float_button_position_x", halfSize);
        positionY = PreferenceManager.getDefaultSharedPreferences(context).getFloat("float_button_position_y", screenHeight / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(Color.RED);

        // Recomputed on each draw because setImageResource and the press swap can change the
        // bitmap size.
        halfSize = bitmap.getHeight() / 2;
        canvas.drawBitmap(bitmap, positionX - halfSize, positionY - halfSize, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hidden buttons ignore touches, so the gesture goes to the views beneath.
        if (getVisibility() != VISIBLE) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();

                // Returning false outside the bitmap's square means this view receives no further
                // events of that gesture.
                if (downY < positionY - halfSize || downY > positionY + halfSize || downX < positionX - halfSize || downX > positionX + halfSize) {
                    return false;
                }

                bitmap = BitmapFactory.decodeResource(getResources(), getPressedRes());

                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                float currentY = event.getY();

                // Only moves more than touch slop from the DOWN point update the position. Once
                // set, dragged stays true until UP or CANCEL.
                if (Math.abs(currentX - downX) > touchSlop || Math.abs(currentY - downY) > touchSlop) {
                    dragged = true;
                    // Each axis updates only while the center keeps half the image inside the
                    // screen, otherwise it stays at its last value. Example: halfSize 50 on a
                    // 1080-wide screen accepts X from 51 to 1029.
                    if (currentX > halfSize && currentX < screenWidth - halfSize) {
                        positionX = currentX;
                    }

                    if (currentY > halfSize && currentY < screenHeight - halfSize) {
                        positionY = currentY;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release after a drag only clears the flag; a release without one counts as a
                // tap.
                if (dragged) {
                    dragged = false;
                } else {
                    clickListener.onClick();
                }

                // The normal image replaces the pressed one on both release and cancel.
                bitmap = BitmapFactory.decodeResource(getResources(), imageResId);

                invalidate();

                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the gesture without a click.
                dragged = false;
                bitmap = BitmapFactory.decodeResource(getResources(), imageResId);
                break;
        }

        // Redraws after each handled event to show the new position or image.
        invalidate();
        return true;
    }

    public void setOnFloatingCBClickListener(OnFloatingCBClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Changes the base image used when not pressed and redraws at once.
     */
    public void setImageResource(int resId) {
        imageResId = resId;
        bitmap = BitmapFactory.decodeResource(getResources(), imageResId);
        invalidate();
    }

    /**
     * Maps each known base image to its pressed variant; any other resource falls back to the
     * take-photo pressed image.
     */
    public int getPressedRes() {
        if (imageResId == R.drawable.ic_take_photo) {
            return R.drawable.ic_take_photo_pressed;
        } else if (imageResId == R.drawable.ic_record) {
            return R.drawable.ic_record_pressed;
        } else if (imageResId == R.drawable.ic_record_end) {
            return R.drawable.ic_record_end_pressed;
        }

        return R.drawable.ic_take_photo_pressed;
    }

    public float getFloatButtonPositionX() {
        return positionX;
    }

    public float getFloatButtonPositionY() {
        return positionY;
    }

    interface OnFloatingCBClickListener {
        void onClick();
    }
}
