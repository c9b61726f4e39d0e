/*
 * Renders a focus marker into an offscreen ARGB_4444 bitmap that this image view displays. The
 * sized constructor loads a 25 dp centre icon, creates the bitmap and its canvas, and sets up the
 * paints. drawFocusFrame clears the drawing area (clipped to bound when one is set) and draws a
 * circle with L-shaped marks at the corners of its enclosing square, then the centre icon, then a
 * radial white veil outside the circle. drawDashedCircle draws only a dashed circle. Each draw
 * ends by passing the bitmap to setImageBitmap.
 */
package com.prinono.studio.main.ui.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.camera.s9.camera.R;
import com.prinono.studio.main.util.BitmapUtils;
import com.prinono.studio.main.util.Utils;

/**
 * 画对焦圆框
 */
public class RoundView extends AppCompatImageView {

    private final float density;
    /**
     * Stays true until the first draw with a bound set. That draw moves bound so its centre
     * matches the canvas centre, and a setBound call made later is not re-centred.
     */
    private boolean firstDraw;
    private Canvas canvas;
    private Paint clearPaint;
    private Paint fadePaint;
    private Paint dashPaint;
    private Paint framePaint;
    /**
     * Clip rectangle in canvas pixels; null means the whole bitmap is drawn on.
     */
    private RectF bound;
    private Bitmap bitmap;
    /**
     * Icon drawn at the focus point, scaled to 25 dp on each side.
     */
    private Bitmap centerBitmap;
    private Context context;

    /**
     * Only this constructor loads the icon and calls initPaints, and the draw methods need the
     * paints and canvas it sets up, so the view must be built this way.
     */
    public RoundView(Context context, int width, int height) {
        this(context, null);
        this.context = context;
        centerBitmap = getCenterBitmap();
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        if (canvas == null && bitmap != null) {
            canvas = new Canvas(bitmap);
        }
        initPaints();
    }


    public RoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        firstDraw = true;
        this.context = context;
    }

    private Bitmap getCenterBitmap() {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), R.drawable.photo_blur_round_center);
        int size = Utils.dp2px(context, 25);
        source = BitmapUtils.scaleBitmap(source, size, size);
        return source;
    }

    private void initPaints() {
        if (clearPaint == null) {
            clearPaint = new Paint();
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        if(framePaint == null) {
            framePaint = new Paint();
            framePaint.setAntiAlias(true);
            framePaint.setStyle(Paint.Style.STROKE);
            // 约 70% 不透明度
            framePaint.setARGB(178, 255, 255, 255);
            // 0.5 + 1.5 × density px, e.g. 5 px at density 3.
            framePaint.setStrokeWidth(0.5f + (1.5f * density));
        }

        if (fadePaint == null) {
            fadePaint = new Paint();
            // 约 50% 不透明度
            fadePaint.setARGB(127, 255, 255, 255);
        }

        if (dashPaint == null) {
            dashPaint = new Paint();
            dashPaint.setStyle(Paint.Style.STROKE);
            dashPaint.setAntiAlias(true);
            dashPaint.setColor(Color.parseColor("#66ffffff"));
            dashPaint.setStrokeWidth(0.5f + (1.5f * density));
            // Dashes 50 px long with 30 px gaps around the circle.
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
     * 画聚焦框
     * @param focusX 圆心 x
     * @param focusY 圆心 y
     * @param focusRadius 半径
     */
    public void drawFocusFrame(float focusX, float focusY, float focusRadius) {
        canvas.save();
        if (bound != null) {
            // One-time centring: a 1080×1920 bitmap has clip centre (540, 960), so a bound centred
            // at (300, 400) is moved by (240, 560).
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

        // CLEAR wipes only the clipped area, so pixels outside bound keep what earlier draws left.
        canvas.drawPaint(clearPaint);
        // 画圆
        canvas.drawCircle(focusX, focusY, focusRadius, framePaint);
        // 外接正方形四个角的标记
        // 左上角
        canvas.drawLine(focusX - focusRadius, focusY - focusRadius, focusX - focusRadius, focusY - focusRadius + (density * 20.0f + 0.5f), framePaint);
        // Each corner mark is two strokes of density × 20 + 0.5 px running from the square's
        // corner along its two sides. At density 3 that is 60.5 px, so with radius 100 the
        // top-left mark runs down and right from (x − 100, y − 100).
        canvas.drawLine(focusX - focusRadius, focusY - focusRadius, focusX - focusRadius + (density * 20.0f + 0.5f), focusY - focusRadius, framePaint);


        // 右上角
        canvas.drawLine(focusX + focusRadius, focusY - focusRadius, focusX + focusRadius, focusY - focusRadius + (density * 20.0f + 0.5f), framePaint);
        canvas.drawLine(focusX + focusRadius, focusY - focusRadius, focusX + focusRadius - (density * 20.0f + 0.5f), focusY - focusRadius, framePaint);


        // 左下角
        canvas.drawLine(focusX - focusRadius, focusY + focusRadius, focusX - focusRadius, focusY + focusRadius - (density * 20.0f + 0.5f), framePaint);
        canvas.drawLine(focusX - focusRadius, focusY + focusRadius, focusX - focusRadius + (density * 20.0f + 0.5f), focusY + focusRadius, framePaint);


        // 右下角
        canvas.drawLine(focusX + focusRadius, focusY + focusRadius, focusX + focusRadius, focusY + focusRadius - (density * 20.0f + 0.5f), framePaint);
        canvas.drawLine(focusX + focusRadius, focusY + focusRadius, focusX + focusRadius - (density * 20.0f + 0.5f), focusY + focusRadius, framePaint);


        // The icon's top-left corner is offset by half its size, with integer division, so the
        // icon sits centred on the focus point.
        if (centerBitmap != null && !centerBitmap.isRecycled()) {
            canvas.drawBitmap(centerBitmap,focusX - (centerBitmap.getWidth() / 2),
                    focusY - (centerBitmap.getHeight() / 2), null);
        }

        // The veil is drawn last, over the corner marks and inside the same clip, and leaves the
        // circle's inside clear.
        drawRadialFade(focusX, focusY, focusRadius);
        canvas.restore();

        if (bitmap != null && !bitmap.isRecycled()) {
            setImageBitmap(bitmap);
        }
    }

    /**
     * Here focusSize is the circle's radius. The gradient is centred on the focus point with that
     * radius: transparent out to 90% of it, fading to white by the edge, and white beyond it
     * because CLAMP repeats the last colour. The paint's alpha of 127 halves the white.
     */
    public void drawRadialFade(float focusX, float focusY, float focusSize) {
        float internalR = focusSize / 2.0f;
        int wBmp = 0;
        int hBmp = 0;
        if (bitmap != null && !bitmap.isRecycled()) {
            wBmp = bitmap.getWidth();
            hBmp = bitmap.getHeight();
        }
        int transColor = 0x00FFFFFF;
        int normColor = 0xffffffff;

        // 圆内透明，圆外渐变为白色
        int[] fadeColorArray = { transColor, transColor, normColor, normColor };

        float cutOffRadius = Math.max(Math.min(focusSize - internalR, wBmp), 0.0f);

        // With radius 200 and a 1080 px wide bitmap the stops are 0, 0.9, 1, 1, which gives clear
        // out to 180 px and full white by 200 px. Only a radius larger than the bitmap width pulls
        // the third stop below 1; e.g. radius 1200 gives 1080 / 1200 = 0.9, a hard edge.
        float[] fadeStopArray = { 0.0f, 0.9f,
                Math.max(Math.min(focusSize, wBmp), 0.0f)/focusSize,1.0F };
        RadialGradient fadeRadial = new RadialGradient(focusX, focusY,
                focusSize, fadeColorArray, fadeStopArray, Shader.TileMode.CLAMP);
        fadePaint.setShader(fadeRadial);
        // Covers the full bitmap from 0, 0; the current clip limits what is painted.
        canvas.drawRect(0.0f, 0.0f, wBmp, hBmp, fadePaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Only the reference is dropped. The canvas still holds the old bitmap, so
        // onAttachedToWindow can rebuild at its size.
        if (bitmap != null) {
            bitmap = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (bitmap == null && canvas != null) {
            // The new bitmap takes the old canvas's size. It is not shown until the next draw
            // passes it to setImageBitmap, and draws made while detached skip setImageBitmap
            // because bitmap is null.
            resizeBitmap(canvas.getWidth(), canvas.getHeight());
        }
    }

    /**
     * Replaces the bitmap and canvas with new ones. The new canvas has no clip, and bound keeps
     * the offset it got on its first draw.
     */
    public void resizeBitmap(int frameWidth, int frameHeight) {
        if (bitmap != null) {
            bitmap = null;
        }
        if (canvas != null) {
            canvas = null;
        }
        bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(bitmap);
    }

    /**
     * Shares firstDraw with drawFocusFrame, so whichever runs first centres bound. Here only a
     * dashed circle of radius lengthCanvas is drawn, with no veil or icon.
     */
    public void drawDashedCircle(float lineCenterXCanvas,float lineCenterYCanvas, float lengthCanvas) {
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

        canvas.drawPaint(clearPaint);
        canvas.drawCircle(lineCenterXCanvas, lineCenterYCanvas, lengthCanvas, dashPaint);
        canvas.restore();

        if (bitmap != null && !bitmap.isRecycled()) {
            setImageBitmap(bitmap);
        }
    }
}
