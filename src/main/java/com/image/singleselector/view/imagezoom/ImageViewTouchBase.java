package com.image.singleselector.view.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that can be zoomed about a point and panned. The zoom is the view's own scale and
 * the pan its translation, kept so that the zoomed picture still covers the view's place.
 */
public abstract class ImageViewTouchBase extends ImageView {

    /**
     * How the picture is fitted before any zoom. FIT_TO_SCREEN fits it inside the view.
     */
    public enum DisplayType {
        NONE, FIT_TO_SCREEN
    }

    protected static final float MAX_ZOOM = 4f;

    private DisplayType displayType = DisplayType.NONE;

    public ImageViewTouchBase(Context context) {
        super(context);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayType(DisplayType type) {
        displayType = type;
        if (type == DisplayType.FIT_TO_SCREEN) {
            setScaleType(ScaleType.FIT_CENTER);
        }
        zoomTo(1f, 0, 0);
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    public float getScale() {
        return getScaleX();
    }

    /**
     * Zooms to the given scale (1 to MAX_ZOOM) keeping the picture point under the focus, given
     * in the view's own coordinates, where it is on the screen.
     */
    protected void zoomTo(float scale, float focusX, float focusY) {
        scale = Math.max(1f, Math.min(MAX_ZOOM, scale));
        float old = getScaleX();
        setScaleX(scale);
        setScaleY(scale);
        panBy((focusX - getWidth() / 2f) * (old - scale), (focusY - getHeight() / 2f) * (old - scale));
    }

    protected void panBy(float dx, float dy) {
        float maxX = getWidth() * (getScaleX() - 1f) / 2f;
        float maxY = getHeight() * (getScaleY() - 1f) / 2f;
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
    }
}
