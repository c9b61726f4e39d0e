/*
 * Renders a horizontal band marker into an offscreen ARGB_4444 bitmap that this image view then
 * displays. The sized constructor creates the bitmap, its canvas and the paints. drawHighlightBand
 * and drawDashedBand each clear the drawing area (clipped to bound when one is set), draw the
 * band's top and bottom lines, and hand the bitmap to setImageBitmap. drawHighlightBand also lays
 * a vertical white gradient over the bitmap that is see-through inside the band and fades in at
 * its edges. The bitmap is recycled on detach and rebuilt at the stored size on the next attach.
 */
package com.prinono.studio.main.ui.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.prinono.studio.main.util.Utils;

/**
 * 画线条
 */
public class LineView extends AppCompatImageView {

    /**
     * Display density, read once in the AttributeSet constructor and used only to scale the line
     * widths.
     */
    private final float density;
    private Paint clearPaint; // 清除画布
    private Paint strokePaint; // 画线
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * Size the bitmap was last created with; the clamping of the band edges, the line lengths and
     * the rebuild in onAttachedToWindow all read these.
     */
    private int bitmapWidth, bitmapHeight;
    private Paint fadePaint;
    private Paint dashPaint; // 画虚线
    /**
     * Clip rectangle in canvas pixels; null means the whole bitmap is drawn on. It is moved once,
     * on the first draw, so that its centre sits at the canvas centre.
     */
    private RectF bound; // 裁剪区域
    /**
     * Stays true until the first draw that finds a bound, so a setBound call made after that draw
     * is not re-centred.
     */
    private boolean firstDraw;

    /**
     * Only this constructor calls initPaints, and the draw methods need the paints and canvas it
     * sets up; the AttributeSet constructor on its own leaves them null.
     */
    public LineView(Context context, int width, int height) {
        this(context, null);
        bitmapWidth = width;
        bitmapHeight = height;
        bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        if (canvas == null) {
            canvas = new Canvas(bitmap);
        }
        initPaints();
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        firstDraw = true;
    }

    /**
     * Each paint is created only while still null, so a repeated call keeps the existing paints.
     */
    private void initPaints() {
        if (clearPaint == null) {
            clearPaint = new Paint();
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        if (strokePaint == null) {
            strokePaint = new Paint();
            // 约 70% 不透明度
            strokePaint.setARGB(178, 255, 255, 255);
            // The width grows with density: at density 3 it is 0.5 + 4.5 = 5 px.
            strokePaint.setStrokeWidth(0.5f + (1.5f * density));
            strokePaint.setAntiAlias(true);
        }

        if (fadePaint == null) {
            fadePaint = new Paint();
            // 约 70% 不透明度
            fadePaint.setARGB(178, 255, 255, 255);
        }

        if (dashPaint == null) {
            dashPaint = new Paint();
            dashPaint.setColor(Color.parseColor("#66ffffff"));
            dashPaint.setStrokeWidth(0.5f + (1.5f * density));
            dashPaint.setAntiAlias(true);
            // Dashes 50 px long with 30 px gaps, starting at phase 0.
            dashPaint.setPathEffect(new DashPathEffect(new float[]{50, 30}, 0));
        }
    }

    /**
     * Copies the values into a RectF this view owns, so later changes to the caller's rectangle
     * have no effect.
     */
    public void setBound(RectF rectF) {
        if (bound == null) {
            bound = new RectF();
        }
        bound.set(rectF);
    }

    public RectF getBound() {
        return bound;
    }

    /**
     * 画高光带
     * @param x band center x
     * @param centerCameraY center y
     * @param lengthCamera length
     */
    public void drawHighlightBand(float x, float centerCameraY, float lengthCamera) {
        canvas.save();
        if (bound != null) {
            // One-time centring: a 1080×1920 bitmap has clip centre (540, 960), so a bound centred
            // at (300, 400) is offset by (240, 560). The canvas centre is an int, so any half
            // pixel is dropped.
            if (firstDraw) {
                Rect clipBounds = canvas.getClipBounds();
                int canvasCenterX = clipBounds.centerX();
                int canvasCenterY = clipBounds.centerY();
                float thumbCenterX = bound.centerX();
                float thumbCenterY = bound.centerY();
                bound.offset(canvasCenterX - thumbCenterX, canvasCenterY - thumbCenterY);
                firstDraw = false;
            }
            // From here until the final restore, everything including the CLEAR paint touches only
            // the bound area, so pixels outside it keep what earlier draws left.
            canvas.clipRect(bound);
        }

        // 清除画布
        canvas.drawPaint(clearPaint);

        // 画线
        float len2 = lengthCamera / 2.0F;
        // Band edges are limited to 0..bitmapHeight; e.g. height 1000, centre 500 and length 400
        // give yTop 300 and yBottom 700, while a centre of 50 puts yTop at 0.
        float yTop = com.prinono.studio.main.util.Utils.clamp(centerCameraY - len2, 0.0f, bitmapHeight);
        float yBottom = com.prinono.studio.main.util.Utils.clamp(centerCameraY + len2, 0.0f, bitmapHeight);
        canvas.save();
        // xxx: 线的起始点和终点可以修改
        canvas.drawLine(-bitmapWidth, yTop, bitmapWidth * 2, yTop, strokePaint);
        canvas.drawLine(-bitmapWidth, yBottom, bitmapWidth * 2, yBottom, strokePaint);
        canvas.restore();

        // 画线段渐变
        drawFadeEdges(x, centerCameraY, lengthCamera);
        // 恢复画布裁剪
        canvas.restore();

        // The bitmap is handed to the view after every draw so the new pixels are shown; this step
        // is skipped once the bitmap has been recycled.
        if (bitmap != null && !bitmap.isRecycled()) {
            setImageBitmap(bitmap);
        }
    }

    /**
     * 画线段渐变
     */
    private void drawFadeEdges(float x, float centerCameraY, float lengthCamera) {
        // Width and height stay 0 if the bitmap is missing or recycled.
        int wBmp = 0;
        int hBmp = 0;
        if (bitmap != null && !bitmap.isRecycled()) {
            wBmp = bitmap.getWidth();
            hBmp = bitmap.getHeight();
        }

        float atStart, atEnd, bEnd, bBegin;
        int normColor = 0xffffffff;
        int transColor = 0x00FFFFFF;

        // Opaque white outside the band and transparent inside it, with a fade at each edge; the
        // paint's alpha of 178 still scales the white.
        int[] fadeColorArray = {normColor, normColor, transColor, transColor, normColor, normColor};

        float len2 = lengthCamera / 2.0F;

        // 渐变开始距离
        float startGradient = centerCameraY - len2;
        atStart = com.prinono.studio.main.util.Utils.clamp(startGradient, 0.0f, hBmp);
        // 渐变结束距离
        float endGradient = centerCameraY + len2;
        atEnd = com.prinono.studio.main.util.Utils.clamp(endGradient, 0.0f, hBmp);

        // 渐变带占长度的 5%
        float fadeSpace = lengthCamera * 0.05f;

        // 向上渐变结束
        bEnd = com.prinono.studio.main.util.Utils.clamp(startGradient + fadeSpace, 0.0f, hBmp);
        // 向下渐变开始
        bBegin = com.prinono.studio.main.util.Utils.clamp(endGradient - fadeSpace, 0.0f, hBmp);

        // 比例：0-1
        float[] fadeStopArray =
                { 0.0F, atStart / hBmp, bEnd / hBmp,
                        bBegin / hBmp, atEnd / hBmp, 1.0F};
        // With height 1000, centre 500 and length 400, fadeSpace is 20 and the stops are 0, 0.3,
        // 0.32, 0.68, 0.7, 1. That gives white down to 300 px, fading to clear by 320 px, clear to
        // 680 px, and back to white by 700 px. The gradient varies along y only.
        LinearGradient fadeLinear = new LinearGradient(0.0f, 0.0f, 0.0f, hBmp,
                fadeColorArray, fadeStopArray, Shader.TileMode.CLAMP);
        fadePaint.setShader(fadeLinear);
        fadePaint.setAntiAlias(true);
        canvas.save();
        // 画矩形
        canvas.drawRect(-wBmp, -hBmp, wBmp * 2, hBmp * 2, fadePaint);
        canvas.restore();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycles and drops the bitmap but keeps the canvas, so onAttachedToWindow can tell that
        // the view was built with a size and rebuild it.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Rebuilds only when detach released the bitmap and a canvas exists, using the size stored
        // in bitmapWidth and bitmapHeight, and shows the new bitmap at once.
        if (bitmap == null && canvas != null) {
            resizeBitmap(bitmapWidth, bitmapHeight);
            setImageBitmap(bitmap);
        }
    }

    /**
     * 重建位图和画布
     */
    public void resizeBitmap(int width, int height) {
        // Replaces both the bitmap and its canvas with new ones at the new size. The new canvas
        // has no clip, and bound keeps the offset it got on the first draw.
        if (bitmap != null) {
            bitmap = null;
        }
        if (canvas != null) {
            canvas = null;
        }
        bitmapWidth = width;
        bitmapHeight = height;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(bitmap);
    }

    /**
     * Uses the same clip-and-clear steps as drawHighlightBand but draws dashed lines and no
     * gradient. Both methods share firstDraw, so whichever runs first centres bound.
     */
    public void drawDashedBand(float lineCenterYCamera, float bandLengthCamera) {
        canvas.save();
        if (bound != null) {
            if (firstDraw) {
                Rect clipBounds = canvas.getClipBounds();
                int canvasCenterX = clipBounds.centerX();
                int canvasCenterY = clipBounds.centerY();
                float thumbCenterX = bound.centerX();
                float thumbCenterY = bound.centerY();
                bound.offset(canvasCenterX - thumbCenterX, canvasCenterY - thumbCenterY);
                firstDraw = false;
            }
            canvas.clipRect(bound);
        }
        // 清除画布
        canvas.drawPaint(clearPaint);

        // 画线
        float len2 = bandLengthCamera / 2.0F;
        float top = com.prinono.studio.main.util.Utils.clamp(lineCenterYCamera - len2, 0.0f, bitmapHeight);
        float bottom = com.prinono.studio.main.util.Utils.clamp(lineCenterYCamera + len2, 0.0f, bitmapHeight);
        canvas.drawLine(-bitmapWidth, top, bitmapWidth * 2, top, dashPaint);
        canvas.drawLine(-bitmapWidth, bottom, bitmapWidth * 2, bottom, dashPaint);
        canvas.restore();

        if (bitmap != null && !bitmap.isRecycled()) {
            setImageBitmap(bitmap);
        }
    }
}
