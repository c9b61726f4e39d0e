package com.prinono.studio.main.glessential;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

/**
 * The camera preview's surface. Once the preview size is known it keeps the preview's
 * proportions: as wide as the space given and tall accordingly; where that would leave the height
 * unfilled it fills the height instead and grows wider than the space, and the listener hears how
 * far it overhangs on each side, so that the preview can be centred.
 */
public class GLRootView extends GLSurfaceView {

    public interface OnSpreadHeightListener {
        /**
         * spread: the pixels by which the view overhangs its space on the left (and the right).
         */
        void onSpreadHeight(int spread);
    }

    private int previewWidth;
    private int previewHeight;
    private OnSpreadHeightListener spreadHeightListener;

    public GLRootView(Context context) {
        super(context);
    }

    public View getView() {
        return this;
    }

    /**
     * The camera's preview size, landscape as the camera gives it (the view is portrait).
     */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        requestLayout();
    }

    public void setOnSpreadHeightListener(OnSpreadHeightListener listener) {
        spreadHeightListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (previewWidth <= 0 || previewHeight <= 0 || width <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int[] size = measureFor(width, height, previewWidth, previewHeight);
        setMeasuredDimension(size[0], size[1]);
        if (spreadHeightListener != null) {
            spreadHeightListener.onSpreadHeight(size[2]);
        }
    }

    /**
     * The view's width and height in a width x height space for a landscape preview, and how far
     * it overhangs on each side.
     */
    static int[] measureFor(int width, int height, int previewWidth, int previewHeight) {
        float ratio = (float) Math.max(previewWidth, previewHeight) / Math.min(previewWidth, previewHeight);
        int fitHeight = Math.round(width * ratio);
        if (height > 0 && fitHeight < height) {
            int fillWidth = Math.round(height / ratio);
            return new int[]{fillWidth, height, (fillWidth - width) / 2};
        }
        return new int[]{width, fitHeight, 0};
    }
}
