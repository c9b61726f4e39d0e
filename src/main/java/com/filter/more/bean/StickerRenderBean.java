/*
 * Carries a sticker bitmap together with the time window in which it is drawn, plus rotation data
 * and a list position. contains() checks a frame time against the window, inclusive at both ends.
 * The Parcelable methods transfer only the start time, end time and bitmap, in that order, so
 * rotation, the rotate flag and the position revert to 0 and false after unparcelling.
 */
package com.filter.more.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class StickerRenderBean implements Parcelable {
    /**
     * These are boxed Longs and null until set. contains() and writeToParcel() unbox them and
     * throw NullPointerException while either time is null.
     */
    private Long startTimeMs;
    private Long endTimeMs;
    private Bitmap bitmap;
    private float bitmapRotation;
    private boolean isNeedToRotate;
    private int positionInList;

    public static final Creator<StickerRenderBean> CREATOR = new Creator<StickerRenderBean>() {
        @Override
        public StickerRenderBean createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public StickerRenderBean[] newArray(int size) {
            return new StickerRenderBean[size];
        }


        private StickerRenderBean readFromParcel (Parcel in) {
            StickerRenderBean sticker = new StickerRenderBean();
            sticker.startTimeMs = in.readLong();
            sticker.endTimeMs = in.readLong();
            // Must stay after the two longs to match the order in writeToParcel.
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
        // bitmap must be non-null here; its own writeToParcel appends its data after the two
        // times.
        dest.writeLong(startTimeMs);
        dest.writeLong(endTimeMs);
        bitmap.writeToParcel(dest, 0);
    }

    public boolean isNeedToRotate() {
        return isNeedToRotate;
    }

    public void setNeedToRotate(boolean needToRotate) {
        isNeedToRotate = needToRotate;
    }
}
