/*
 * Delegates all drawing to a CameraView and can repaint itself every 100 ms through a Runnable
 * that reposts itself on a Handler. setPreviewSize stores the preview size and its ratio, then
 * asks for a new layout. onMeasure then keeps the full offered width and derives the height from
 * that ratio. refreshNow starts the repaint cycle and stopRefresh cancels it.
 */
package com.prinono.studio.main.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.prinono.studio.main.glessential.CameraView;

/**
 * Overlay view drawn above the camera preview. All drawing goes through cameraView.draw,
 * and the height follows the preview's aspect ratio once setPreviewSize has been called.
 */
public class CanvasView extends View {
    private final int[] location = new int[2];
    private final CameraView cameraView;
    private final Handler handler = new Handler();//为了实现100ms刷新效果
    /**
     * Each run reposts the same Runnable, so one call to refreshNow keeps repainting until
     * stopRefresh removes it.
     */
    private final Runnable refreshTask;
    private int width;
    private int height;
    private double aspectRatio;

    /**
     * The parameter named handler is the CameraView; inside the Runnable, CanvasView.this.handler
     * means the Handler field instead.
     */
    public CanvasView(Context context, final CameraView handler) {
        super(context);
        this.cameraView = handler;

        refreshTask = new Runnable() {
            @Override
            public void run() {
                CanvasView.this.invalidate();
                // Reposting from inside run is what makes the repaint repeat; without it each
                // refreshNow would repaint only once.
                CanvasView.this.handler.postDelayed(this, 100);
            }
        };
    }

    @Override
    public void onDraw(Canvas canvas) {
        try{
            cameraView.draw(canvas);
        } catch (Exception e) {
            // drawing errors are ignored
        }
    }

    public void setPreviewSize(int width, int height) {
        if (width < 0 || height < 0)
            throw new IllegalArgumentException("Size cannot be negative.");
        this.width = width;
        this.height = height;
        // For a 1920x1080 preview this gives about 1.778. A zero height yields Infinity, or NaN
        // for 0/0, but onMeasure uses the ratio only when both sides are nonzero.
        aspectRatio = ((double) this.width) / (double) this.height;
        // The width matches the parent while the height wraps content, so the height computed in
        // onMeasure is the one the parent sees.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
        requestLayout();
    }

    // 按预览宽高比设置画布高度
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int resizedWidth = MeasureSpec.getSize(widthSpec);
        int resizedHeight = MeasureSpec.getSize(heightSpec);
        if (width != 0 && height != 0) {
            // Example: a measured width of 1080 with a 1920x1080 preview gives 1080 / 1.778 =
            // 607.5, truncated to 607.
            setMeasuredDimension(resizedWidth, (int) (resizedWidth / aspectRatio));
        } else {
            // Before setPreviewSize has stored a nonzero size, the view simply takes the sizes
            // offered by the spec.
            setMeasuredDimension(resizedWidth, resizedHeight);
        }
    }

    public void stopRefresh() {
        handler.removeCallbacks(refreshTask);
    }

    public void refreshNow() {
        // Repaints at once and schedules the next run. A second call while running starts another
        // posting chain, but stopRefresh removes every pending post of this Runnable and so ends
        // all chains.
        refreshTask.run();
    }

}
