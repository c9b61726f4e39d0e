package com.prinono.studio.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.raltaria.BaseAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the editor's stickers and bubbles (StickerView, BubbleTextView, TextSticker,
 * StickerTextView): the time span it is shown in (startTime..endTime, ms of the timeline), the
 * current time it is drawn at, its animations (drawn over animationTime ms; where none of them
 * draws it, noneAnimation draws it still), the animation mode (0 in, 1 out, 2 cycle), and the
 * transform and touch geometry that the subclasses keep.
 */
public class BaseImageView extends ImageView {

    public int startTime;
    public int endTime;
    public int animationTime = 500;
    public boolean skipAnimation;
    public boolean skipAnimationSelection;

    protected long currentTime;
    protected int animateMode;
    protected List<BaseAnimation> animations = new ArrayList<>();
    protected BaseAnimation noneAnimation = new BaseAnimation(200) {
        @Override
        public boolean animate(Bitmap bitmap, Canvas canvas, Paint paint, Matrix matrix, float[] center,
                               long startTime, long endTime, long time, int duration) {
            canvas.drawBitmap(bitmap, matrix, paint);
            return true;
        }
    };

    protected List<Bitmap> bitmapList = new ArrayList<>();
    protected boolean inEdit;
    protected boolean isDelete;

    /** The transform: StickerView calls it imageMatrix, TextSticker matrix, BubbleTextView transformMatrix. */
    protected Matrix imageMatrix = new Matrix();
    protected Matrix matrix = imageMatrix;
    protected Matrix transformMatrix = imageMatrix;

    protected float[] centerCoords = new float[2];
    protected float[] centerPoint = new float[2];
    protected float posX, posY;
    protected float scaleX = 1f, scaleY = 1f;
    protected float pivotX, pivotY;
    protected float boxWidth, boxHeight;
    protected float topEdgeLength, rightEdgeLength;
    protected float lastRotateAngle, finalRotation;
    protected float lastSpread, lastPointerDistance;
    /** The lowest x and highest y of the handles, where the edit bubble is placed. */
    protected float leftBottomX, leftBottomY;
    protected float minCenterX, maxCenterY;
    protected float minCornerX, maxCornerY;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = (int) startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = (int) endTime;
    }

    public int getAnimDuration() {
        return animationTime;
    }

    public void setAnimDuration(int animDuration) {
        this.animationTime = animDuration;
    }

    public int getAnimate_mode() {
        return animateMode;
    }

    public void setAnimate_mode(int animateMode) {
        this.animateMode = animateMode;
    }

    public List<BaseAnimation> getAnimations() {
        return animations;
    }

    /**
     * Draws the sticker as it is at time (ms of the timeline).
     */
    public void updateFrame(long time) {
        currentTime = time;
        postInvalidate();
    }

    /**
     * Draws one frame of an animation preview, at time (ms).
     */
    public void applyAnimationFrame(int time) {
        currentTime = time;
        invalidate();
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setMatrix(Matrix matrix) {
        imageMatrix.set(matrix);
        invalidate();
    }

    /** The transform the sticker is drawn with (what setMatrix sets). */
    public Matrix getStickerMatrix() {
        return imageMatrix;
    }

    public Bitmap getBitmap() {
        return bitmapList.isEmpty() ? null : bitmapList.get(0);
    }

    public Bitmap getMatrixBitmap() {
        return getBitmap();
    }

    public List<Bitmap> getBitmapList() {
        return bitmapList;
    }

    public void recycleBitmaps() {
        for (Bitmap bitmap : bitmapList) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float[] getCenterCoord() {
        return centerCoords;
    }

    public Paint getPaint() {
        return paint;
    }

    /** The midpoint of (x1, y1) and (x2, y2), e.g. of two opposite corners. */
    protected float[] computeCenterCoord(float x1, float y1, float x2, float y2) {
        return new float[]{(x1 + x2) / 2f, (y1 + y2) / 2f};
    }

    /** The centre of BubbleTextView and TextSticker, which getCenterCoord gives as StickerView's. */
    protected float[] find_the_center(float x1, float y1, float x2, float y2) {
        return centerCoords = computeCenterCoord(x1, y1, x2, y2);
    }

    protected float[] midPoint(float x1, float y1, float x2, float y2) {
        return centerCoords = computeCenterCoord(x1, y1, x2, y2);
    }

    /** The angle (degrees) of the line from the first to the second pointer. */
    protected float getMultiTouchAngle(MotionEvent event) {
        double dx = event.getX(0) - event.getX(1);
        double dy = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    protected float getPointerRotation(MotionEvent event) {
        return getMultiTouchAngle(event);
    }

    /** The distance between the first two pointers. */
    protected float getMultiTouchDistance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    protected float getPointerDistance(MotionEvent event) {
        return getMultiTouchDistance(event);
    }
}
