/*
 * A RelativeLayout that shows the bitmap of a linked BaseImageView in a child image and holds the
 * start and end times and other state for it. The image view must be attached with
 * setBaseImageView before loadViews runs, and loadViews must run before refreshBitmap, because
 * both read that view's bitmap and refreshBitmap writes to the child image that loadViews looks
 * up. Start and end times are stored here and copied to the image view when one is attached. The
 * scroll, paint, colour and hit flags are plain values that callers set and read.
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
import com.prinono.studio.editor.util.DisplayUtil;

public class BubbleHandleView extends RelativeLayout {
    public TextView stickerText;
    public ImageView stickerImage;

    private BaseImageView baseImageView;    //对应的图片视图
    private int scrollLeft = 0;
    private int scrollRight = 0;
    private long startTime;             //开始时间
    private Paint linePaint;
    private long endTime;               //结束时间
    /**
     * Default top offset is the pixel value DisplayUtil returns for 8, computed once per instance.
     */
    private int bubbleTop = DisplayUtil.dpToPx(8);
    private boolean inRect;
    private boolean inControl =false;
    private int backColor;
    private Rect bounds = new Rect();
    /**
     * Taken from display metrics in every constructor only, so it keeps the width from
     * construction time even if the display changes later.
     */
    private int screenWidth;
    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    private String logTag = getClass().getName();

    public BubbleHandleView(Context context) {
        super(context);
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public BubbleHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public BubbleHandleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public BaseImageView getBaseImageView() {
        return baseImageView;
    }

    public void setBaseImageView(BaseImageView baseImageView) {
        this.baseImageView = baseImageView;
    }

    /**
     * Throws if baseImageView is still null, or if the view with id iv_sticker_image is not yet in
     * this layout, because both results are used without a check; call it after the layout is
     * inflated.
     */
    public void loadViews() {
        stickerImage = (ImageView) findViewById(R.id.iv_sticker_image);
        stickerImage.setImageBitmap(baseImageView.getBitmap());
        stickerText = (TextView) findViewById(R.id.sticker_text);
    }

    public int getBubbleTop() {
        return bubbleTop;
    }

    public void setBubbleTop(int bubbleTop) {
        this.bubbleTop = bubbleTop;
    }

    /**
     * Re-reads the bitmap from the linked image view so the child shows its current bitmap; it
     * fails if loadViews has not assigned stickerImage.
     */
    public void refreshBitmap() {
        stickerImage.setImageBitmap(baseImageView.getBitmap());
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

    public void setScrollRight(int scrollRight) {
        this.scrollRight = scrollRight;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * The time is copied to the image view only if one is attached now; setBaseImageView does not
     * copy times, so a view attached later keeps its own start time.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
        if(baseImageView!=null){
            baseImageView.setStartTime(startTime);
        }
        Log.d(logTag,"setStartTime: startTime = "+startTime);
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
     * Same as setStartTime: copied only to an image view attached at call time, and nothing is
     * logged.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
        if(baseImageView!=null){
            baseImageView.setEndTime(endTime);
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
