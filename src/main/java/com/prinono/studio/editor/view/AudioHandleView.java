/*
 * Holds the state of one audio clip shown as a handle: an icon and title child, start and end
 * times, scroll offsets, a bubble offset, colour, a line paint and several touch and edit flags.
 * Setting the start or end time also writes the value into the attached AudioInfo's timeline, so
 * callers should attach the AudioInfo first. initViews binds the two child views by id and must
 * run after the children exist. The other accessors only store and return values for other code to
 * read.
 */
package com.prinono.studio.editor.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinono.studio.editor.R;
import com.prinono.studio.editor.audio.AudioInfo;
import com.prinono.studio.editor.util.DisplayUtil;

public class AudioHandleView extends RelativeLayout {
    private int scrollLeft = 0;
    private int scrollRight = 0;
    /**
     * Defaults to 8dp, converted to pixels when the view is constructed.
     */
    private int bubbleTop = DisplayUtil.dpToPx(8);
    private long startTime;
    private boolean inControl = false;
    private boolean inRect = false;
    private long endTime;
    private int backColor;
    private boolean inEdit;

    public ImageView iconView;
    public TextView titleView;
    private AudioInfo audioInfo;

    private Rect hitRect = new Rect();
    private Paint linePaint;
    /**
     * Tag for the debug log in setStartTime, taken from the runtime class name.
     */
    private String logTag = this.getClass().getName();
    private int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;

    public AudioHandleView(Context context) {
        super(context);
    }

    public AudioHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioHandleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * findViewById searches this view's children, so call this after the layout containing R.id.iv
     * and R.id.music_title has been inflated into it; before that, or if an id is absent, the
     * field is null.
     */
    public void initViews(){
        iconView = findViewById(R.id.iv);
        titleView = findViewById(R.id.music_title);
    }

    public AudioInfo getAudioInfo() {
        return audioInfo;
    }

    public void setAudioInfo(AudioInfo audioInfo) {
        this.audioInfo = audioInfo;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
    }

    public int getScrollLeft() {
        return scrollLeft;
    }

    public void setScrollLeft(int scrollLeft) {
        this.scrollLeft = scrollLeft;
    }

    public int getScrollRight() {
        return scrollRight;
    }

    public int getBubbleTop() {
        return bubbleTop;
    }

    public void setBubbleTop(int bubbleTop) {
        this.bubbleTop = bubbleTop;
    }

    public void setScrollRight(int scrollRight) {
        this.scrollRight = scrollRight;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Writes through to the attached AudioInfo as an int, so a value above Integer.MAX_VALUE
     * wraps. With no AudioInfo attached only the local field changes, and a later setAudioInfo
     * does not copy it across.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
        if (audioInfo != null) {
            this.audioInfo.setTimelineStart((int)startTime);
        }
        Log.d(logTag, "setStartTime: startTime = " + startTime);
    }

    public Paint getLinePaint() {
        return linePaint;
    }

    public void setLinePaint(Paint linePaint) {
        this.linePaint = linePaint;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Same write-through as setStartTime, into the AudioInfo's timeline end, again narrowed to
     * int.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
        if (audioInfo != null) {
            this.audioInfo.setTimelineEnd((int)endTime);
        }
    }

    public boolean isInControl() {
        return inControl;
    }

    public void setInControl(boolean inControl) {
        this.inControl = inControl;
    }

    public boolean isInRect() {
        return inRect;
    }

    public void setInRect(boolean inRect) {
        this.inRect = inRect;
    }

    public int getBackColor() {
        return backColor;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }
}
