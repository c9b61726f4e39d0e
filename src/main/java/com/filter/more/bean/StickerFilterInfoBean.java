/*
 * Describes one sticker on a video timeline: its active time window, a bitmap or a frame list for
 * GIFs, placement, rotation, paint, animations and Matrix. contains() tests whether a frame time
 * falls inside the window. The Parcelable pair writes and reads the start time, end time,
 * left-bottom x and y, and the bitmap, in that order. Every other field comes back at its Java
 * default after a parcel round trip, so the receiver has to set them again.
 */
package com.filter.more.bean;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.raltaria.BaseAnimation;

import java.util.List;

public class StickerFilterInfoBean implements Parcelable {
    /**
     * These are boxed and null until set. contains() and writeToParcel() unbox both, so each needs
     * them set first or it throws NullPointerException.
     */
    private Long startTimeMs;
    private Long endTimeMs;
    private Bitmap bitmap;
    private float bitmapRotation;
    private int leftBottomX;
    private int leftBottomY;
    private int stickerViewWidth;
    private int stickerViewHeight;
    private boolean isNeedToRotate;
    private List<Bitmap> bitmapList;
    private boolean isGif;
    private int positionInList;
    private Paint paint;
    /**
     * The setter stores the reference it is given, so the caller's array and this bean share the
     * same storage.
     */
    private float[] centerCoord;
    private int animDuration;
    /**
     * The bean only stores the list reference; its elements are BaseAnimation objects from another
     * package.
     */
    private List<BaseAnimation> animations;
    private Matrix matrix;

    public int getAnimDuration() {
        return animDuration;
    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }

    public List<BaseAnimation> getAnimations() {
        return animations;
    }

    public void setAnimations(List<BaseAnimation> animations) {
        this.animations = animations;
    }

    public int getStickerViewWidth() {
        return stickerViewWidth;
    }

    public float[] getCenterCoord() {
        return centerCoord;
    }

    public void setCenterCoord(float[] centerCoord) {
        this.centerCoord = centerCoord;
    }

    public void setStickerViewWidth(int stickerViewWidth) {
        this.stickerViewWidth = stickerViewWidth;
    }

    public Paint getPaint() {
        return paint;
    }


    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public int getStickerViewHeight() {
        return stickerViewHeight;
    }

    public void setStickerViewHeight(int stickerViewHeight) {
        this.stickerViewHeight = stickerViewHeight;
    }

    public int getLeftBottomX() {
        return leftBottomX;
    }

    public void setLeftBottomX(int leftBottomX) {
        this.leftBottomX = leftBottomX;
    }

    public int getLeftBottomY() {
        return leftBottomY;
    }

    public void setLeftBottomY(int leftBottomY) {
        this.leftBottomY = leftBottomY;
    }

    public boolean isGif() {
        return isGif;
    }

    public void setGif(boolean gif) {
        isGif = gif;
    }

    public static final Creator<StickerFilterInfoBean> CREATOR = new Creator<StickerFilterInfoBean>() {
        @Override
        public StickerFilterInfoBean createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public StickerFilterInfoBean[] newArray(int size) {
            return new StickerFilterInfoBean[size];
        }


        // A private helper inside the anonymous Creator. Because it is nested in the outer class,
        // it can set that class's private fields directly. The new bean comes from the implicit
        // no-argument constructor, so fields not read here keep their defaults: null for lists,
        // Paint, Matrix and centerCoord, and 0 or false for the numbers and flags.
        private StickerFilterInfoBean readFromParcel (Parcel in) {
            StickerFilterInfoBean sticker = new StickerFilterInfoBean();
            sticker.startTimeMs = in.readLong();
            sticker.endTimeMs = in.readLong();
            sticker.leftBottomX = in.readInt();
            sticker.leftBottomY = in.readInt();
            // The bitmap is read last because writeToParcel writes it last; Bitmap.CREATOR
            // consumes its own encoding from the current parcel position.
            sticker.bitmap = Bitmap.CREATOR.createFromParcel(in);
            return sticker;
        }
    };

    public int getPositionInList() {
        return positionInList;
    }

    public void setPositionInList(int positionInList) {
        this.positionInList = positionInList;
    }

    public boolean contains(long frameTimeMs) {
        Log.d("StickerRenderBean", "contains: startTimeMs = " + startTimeMs);
        Log.d("StickerRenderBean", "contains: endtimeMs = " + endTimeMs);
        Log.d("StickerRenderBean", "contains: time = " + frameTimeMs);
        // Both ends are inclusive: with start 1000 and end 3000, 1000 and 3000 return true, while
        // 999 and 3001 return false. If start is after end, no frame time matches.
        return frameTimeMs >= startTimeMs && frameTimeMs <= endTimeMs;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Long getStartTimeMs() {
        return startTimeMs;
    }

    public void setStartTimeMs(Long startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    public Long getEndTimeMs() {
        return endTimeMs;
    }

    public void setEndTimeMs(Long endTimeMs) {
        this.endTimeMs = endTimeMs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public float getBitmapRotation() {
        return bitmapRotation;
    }

    public void setBitmapRotation(float bitmapRotation) {
        this.bitmapRotation = bitmapRotation;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // startTimeMs, endTimeMs and bitmap must be non-null here, because the Longs are unboxed
        // and bitmap is dereferenced.
        dest.writeLong(startTimeMs);
        dest.writeLong(endTimeMs);
        // Must mirror the read order in CREATOR
        dest.writeInt(leftBottomX);
        dest.writeInt(leftBottomY);
        bitmap.writeToParcel(dest, 0);
    }

    public boolean isNeedToRotate() {
        return isNeedToRotate;
    }

    public void setNeedToRotate(boolean needToRotate) {
        isNeedToRotate = needToRotate;
    }

    public List<Bitmap> getBitmapList() {
        return bitmapList;
    }

    public void setBitmapList(List<Bitmap> bitmapList) {
        this.bitmapList = bitmapList;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }
}
