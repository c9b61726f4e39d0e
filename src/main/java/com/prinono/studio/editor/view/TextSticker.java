/*
 * Renders editable text as a movable, scalable and rotatable sticker view. The text is measured
 * and laid out into a StaticLayout, then drawn with a rounded background into a private bitmap
 * that the inherited matrix places on screen. originalPoints holds the four corners and the centre
 * in bitmap space, and points holds the same five points mapped through the matrix; every move,
 * scale or rotate posts to the matrix and then remaps points. Touches go from onTouchEvent to a
 * GestureDetector, whose onDown classifies each touch against the delete handle, the scale handle
 * and the last drawn outline before the scroll and tap callbacks act on that class. Style setters
 * change a field and call refresh, which rebuilds size, corner points and bitmap in that order
 * while keeping the current matrix.
 */
package com.prinono.studio.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.prinono.studio.R;
import com.prinono.studio.editor.util.DisplayUtil;
import com.prinono.studio.editor.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class TextSticker extends BaseImageView {
    private Canvas canvas;

    /**
     * Finger positions from the previous two-finger scale step. All four at zero marks that no
     * pair is saved yet; onScroll tests this by their sum, and onTouchEvent restores it on finger
     * up.
     */
    private float touchX0;
    private float touchY0;
    private float touchX1;
    private float touchY1;

    /** Starting rotation angle */
    private float rotateStartAngle;

    /**
     * Hit boxes handleSize pixels square, centred on each transformed corner and recomputed in
     * every onDraw; only the top-right (delete) and bottom-right (scale) boxes are drawn into.
     */
    private Rect rectTopRight, rectBottomRight, rectTopLeft, rectBottomLeft;

    private Context context;

    private GestureDetector gestureDetector;

    private Bitmap bitmap, deleteIcon, scaleIcon;

    private ClickType clickType;

    /**
     * Both arrays use the same layout: indices 0-1 top-left, 2-3 top-right, 4-5 bottom-right, 6-7
     * bottom-left, 8-9 centre. originalPoints is in bitmap pixels, and points is its image under
     * the matrix, written by matrix.mapPoints.
     */
    private float[] originalPoints;
    private float[] points;

    /**
     * Outline of the sticker, rebuilt by drawBorder from points; updateClickType uses it as the
     * hit area, so it reflects the last frame drawn while inEdit was true.
     */
    private Path textPath;

    private Paint shadowPaint, backgroundPaint, borderPaint;
    private TextPaint textPaint, strokePaint;

    /**
     * Set to true by every touch-down in onDown.
     */
    public boolean touched = false;

    private int iconWidth;

    /** Whether in editor state */
    private boolean inEdit = true;
    /**
     * Set when the last touch-down missed both handles and the outline; onTouchEvent then returns
     * false so the rest of that gesture is not consumed here.
     */
    private boolean outside = false;
    private int screenWidth;

    private String text;

    /**
     * Bitmap size in pixels, including the 20dp padding added in resetSize.
     */
    private float width, height;
    private int positionX, positionY;

    /**
     * Previous two-finger angle in degrees. 1000 lies outside the -180..180 range that
     * angleBetween returns, and it marks that no angle is stored yet.
     */
    private float lastAngle;
    private int minWidth = DisplayUtil.dip2px(50), minHeight = DisplayUtil.dip2px(50);

    /**
     * Lower bound on getScaleValue when shrinking, equal to minWidth divided by the current
     * unscaled width; e.g. a minWidth of 100px and a width of 400px give 0.25.
     */
    private float minScale;
    private int borderInset = DisplayUtil.dip2px(2);
    /**
     * Background colour and alpha are applied separately in resetBitmap, so an alpha of 0 hides
     * the background whatever its colour.
     */
    private int backgroundColor = 0;
    private int backgroundAlpha = 0;
    private int bgCornerRadius; // 背景圆角

    /**
     * Multiplier (0..255) that applyTextStyle applies to the alpha parsed from stringFontColor.
     */
    private int textAlpha = 255;

    /**
     * Keeps the last non-empty background alpha so it can be restored after setBackgroundAlpha
     * blanks the background.
     */
    private int lastBackgroundAlpha = 255;

    private int maxAlpha = 255;

    private Typeface typeface;
    private String fontPath;
    private float shadowRadius = 0f;
    private float shadowX = 0f;
    private float shadowY = 0f;

    private String stringFontColor;
    private Layout.Alignment alignment;
    private StaticLayout textLayout;
    private boolean bold;
    private float skewX;
    private Paint.Align align;

    /** Size of the corner control handles */
    private int handleSize = 60;

    private OperationListener operationListener;
    private String tag = this.getClass().getName();

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        // Overrides the View method: the colour fills the rounded background inside the sticker
        // bitmap, not the view's own background.
        refresh();
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    /**
     * When isEmpty is true the background becomes fully transparent while lastBackgroundAlpha
     * keeps its old value, so a caller can later restore the previous alpha from
     * getLastBackgroundAlpha.
     */
    public void setBackgroundAlpha(int backgroundAlpha, boolean isEmpty) {
        if (isEmpty) {
            this.backgroundAlpha = 0;
        } else {
            this.backgroundAlpha = backgroundAlpha;
            lastBackgroundAlpha = backgroundAlpha;
        }

        refresh();
    }

    public int getBgCornerRadius() {
        return bgCornerRadius;
    }

    public void setBgCornerRadius(int bgCornerRadius) {
        this.bgCornerRadius = bgCornerRadius;
        Log.d(tag, "setBgCornerRadius: bgCornerRadius = "+bgCornerRadius);
        refresh();
    }

    public int getLastBackgroundAlpha() {
        return lastBackgroundAlpha;
    }

    public void setLastBackgroundAlpha(int lastBackgroundAlpha) {
        this.lastBackgroundAlpha = lastBackgroundAlpha;
    }

    public TextSticker(Context context, String text, int screenWidth, int screenHeight) {
        super(context);

        this.context = context;
        this.text = text;

        if (!TextUtils.isEmpty(text)) {

        }
        // The default font is loaded before initPaints runs, because initPaints hands the typeface
        // to both text paints.
        fontPath = "fonts/Roboto-Regular.ttf";
        typeface = Typeface.createFromAsset(this.context.getAssets(), fontPath);

        this.textPath = new Path();
        // The screenWidth argument only feeds resetPosition; this field comes from the display
        // metrics and caps text width in measureTextWidth.
        this.screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Order matters here. Paints must exist before resetSize measures. resetSize sets the
        // width and height that resetPosition, initPoints and resetBitmap read. centerMatrix needs
        // both the position and the point arrays.
        loadBitmaps();
        initPaints();
        resetSize();
        resetPosition(screenWidth, screenHeight);
        initPoints();
        resetBitmap();
        centerMatrix();

        // Starts single-finger rotation from the angle of the bottom-right corner around the
        // centre in bitmap space; for a 200 by 100 bitmap the offset is (100, 50), which gives
        // about 116.6 degrees.
        rotateStartAngle = angleBetween(new Point((int)width, (int)height), new Point((int)width / 2, (int)height / 2));
        lastAngle = 1000;

        // The handle rects are created here and filled by the first onDraw.
        gestureDetector = new GestureDetector(context, new StickerGestureListener());
        this.rectTopRight = new Rect();
        this.rectBottomRight = new Rect();
        this.rectBottomLeft = new Rect();
        this.rectTopLeft = new Rect();
    }

    private void resetBitmap() {
        // The previous bitmap is recycled before it is replaced, since each refresh creates a new
        // one sized to the current width and height.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();

        Log.d(tag, "resetBitmap: textHeight = "+this.height);
        bitmap = Bitmap.createBitmap((int) width, (int) this.height, Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(bitmap);

        // The background rectangle is inset by borderInset on every side, so the drawn background
        // is 4dp narrower and shorter than the bitmap.
        RectF rectF = new RectF();
        rectF.top = borderInset;
        rectF.bottom = bitmap.getHeight() - borderInset;
        rectF.left = borderInset;
        rectF.right = bitmap.getWidth() - borderInset;
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAlpha(backgroundAlpha);

        canvas.drawRoundRect(rectF, bgCornerRadius, bgCornerRadius, backgroundPaint);

        // The 10dp downward shift is half of the 20dp vertical padding that resetSize adds to
        // height, which centres the text block vertically. Horizontal centring comes from the
        // ALIGN_CENTER layout being 20dp wider than the text.
        canvas.save();
        canvas.translate(0, DisplayUtil.dip2px(10));
        textLayout.draw(canvas);
        canvas.restore();
    }

    private void resetPosition(int screenWidth, int screenHeight) {
        // The position is where the bitmap's top-left corner is translated to, not its centre;
        // e.g. a screenWidth of 1080 and a width of 300 give positionX 930. Any result under 100
        // falls back to half the screen size.
        positionX = screenWidth - (int) width / 2;
        if (positionX < 100)
            positionX = screenWidth / 2;

        positionY = screenHeight - (int) height / 2;
        if (positionY < 100)
            positionY = screenHeight / 2;
    }

    /**
     * 移动到初始位置
     */
    private void centerMatrix() {
        // The matrix is post-translated from whatever it already held, then points is filled from
        // originalPoints so that hit testing matches the drawn position.
        matrix.postTranslate(positionX, positionY);
        matrix.mapPoints(points, originalPoints); // 同步点位置
    }


    /**
     * 初始化画笔
     */
    private void initPaints() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(DisplayUtil.sp2px(getContext(), 19));
        textPaint.setColor(Color.WHITE);

        strokePaint = new TextPaint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setFilterBitmap(true);
        strokePaint.setTypeface(typeface);
        strokePaint.setStrokeWidth(DisplayUtil.dip2px(2));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setTextSize(DisplayUtil.sp2px(getContext(), 18));
        strokePaint.setColor(Color.RED);

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setDither(true);
        shadowPaint.setFilterBitmap(true);
        shadowPaint.setColor(Color.BLACK);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setDither(true);
        backgroundPaint.setFilterBitmap(true);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        shadowPaint.setDither(true);
        shadowPaint.setFilterBitmap(true);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(DisplayUtil.dip2px(1));
    }

    /**
     * 重置文字尺寸
     */
    private void resetSize() {
        // Style is applied first so that bold, skew and typeface all affect the measured width.
        applyTextStyle(textPaint);
        width = measureTextWidth(text, textPaint);
        int textWidth = (int) width;

        // The raw text width is kept in textWidth because the layout width and the bitmap width
        // each add the same 20dp; e.g. text 200px wide at density 2 gives a 240px layout and a
        // 240px bitmap.
        width += DisplayUtil.dip2px(20);
        textLayout = new StaticLayout(text, textPaint, textWidth + DisplayUtil.dip2px(20), Layout.Alignment.ALIGN_CENTER, 1f, 0, true);

        // height stays 0 only when the layout reports zero height. Otherwise it is the layout
        // height plus 20dp of padding; e.g. a 50px layout at density 2 gives 90px.
        height = 0;
        if (height < textLayout.getHeight())
            height = textLayout.getHeight() + DisplayUtil.dip2px(20);

        Log.d(tag, "resetSize: textLayout.getHeight() = "+textLayout.getHeight());
        Log.d(tag, "resetSize: minHeight = "+minHeight);
        Log.d(tag, "resetSize: textHeight = "+height);

        // Recomputed on every size change so that the smallest allowed scale still maps the
        // current width to at least minWidth.
        minScale = minWidth / width;
    }

    /**
     * 判断换行后 文字宽度
     */
    public float measureTextWidth(String text, TextPaint paint) {
        // The result is the widest line. split with limit -1 keeps trailing empty lines, and each
        // line is measured separately; e.g. "ab\nlonger" yields the width of "longer". The width
        // is then clamped to minWidth..screenWidth.
        float width = paint.measureText(text);
        if (text.contains("\n")) {
            String[] texts = text.split("\n", -1);
            //初始width为第一行宽度
            width = paint.measureText(texts[0]);

            for (int i = 0; i < texts.length; i++) {
                //如果换行后 文字宽度 大于前一个宽度，width为换行后的宽度
                if (paint.measureText(texts[i]) > width)
                    width = paint.measureText(texts[i]);
            }
        }

        if (width >= screenWidth)
            return screenWidth;

        if (width <= minWidth)
            return minWidth;

        return width;
    }

    /**
     * 文字边框坐标
     */
    private void initPoints() {
        // Corners in bitmap pixels plus the centre. points starts as a copy, so the later
        // mapPoints writes never alter originalPoints.
        originalPoints = new float[]{0, 0, width, 0, width, height, 0, height, width / 2, height / 2};
        points = originalPoints.clone();
    }

    private void loadBitmaps() {
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.caption_delete);
        scaleIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.sticker_scale);
        // iconWidth, taken from the delete icon only, sizes the touch box in updateClickType.
        iconWidth = deleteIcon.getWidth();
    }

    /**
     * 应用字体颜色、粗体、字体、倾斜和阴影样式
     */
    public TextPaint applyTextStyle(TextPaint paint) throws RuntimeException {
        // Only a colour given as a string replaces the paint colour, and its parsed alpha is
        // scaled by textAlpha; e.g. "#FFFFFF" with a textAlpha of 128 gives alpha 128.
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and that
        // exception reaches the caller.
        if (stringFontColor != null) {
            paint.setColor(Color.parseColor(stringFontColor));
            paint.setAlpha(paint.getAlpha() * textAlpha / 255);
        }
        paint.setFakeBoldText(bold);
        paint.setTypeface(typeface);
        paint.setTextSkewX(skewX);
        // A radius of 0 clears the shadow layer, so with the default fields no shadow is drawn.
        paint.setShadowLayer(shadowRadius, shadowX, shadowY, Color.BLACK);
        return paint;
    }

    /**
     * Callbacks fired from the gesture listener. They are called without a null check, so a
     * listener must be set before touches arrive.
     */
    public interface OperationListener {

        void onDelete(TextSticker sticker);


        void onSingleTap(TextSticker sticker);

        void onDoubleTap2(TextSticker sticker);

        void onDown2(TextSticker sticker);


    }

    /**
     * Result of updateClickType for the current touch-down; each gesture callback switches on it.
     */
    private enum ClickType {
        DELETE, EDITOR, SCALE, ROTATE, IMAGE, OUT
    }

    private class StickerGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap on the delete handle notifies the listener first and only then runs onDelete;
            // a tap on the body reports a single tap.
            switch (clickType) {
                case DELETE:
                    operationListener.onDelete(TextSticker.this);
                    onDelete();
                    break;
                case EDITOR:

                    break;
                case SCALE:

                    break;
                case IMAGE:
                    operationListener.onSingleTap(TextSticker.this);
                    break;
                case ROTATE:

                    break;
                case OUT:

                    break;
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap acts only on the body: notifyEdit runs, then the listener's
            // onDoubleTap2.
            switch (clickType) {
                case IMAGE:
                    notifyEdit();
                    operationListener.onDoubleTap2(TextSticker.this);
                    break;
                case SCALE:

                    break;
                case DELETE:

                    break;
                case EDITOR:

                    break;
                case ROTATE:

                    break;
                case OUT:

                    break;
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only IMAGE and SCALE move the sticker. IMAGE drags with one finger and scales and
            // rotates with two; the scale handle scales and rotates around the centre with one
            // finger only.
            switch (clickType) {
                case IMAGE:
                    operationListener.onSingleTap(TextSticker.this);
                    if (e2.getPointerCount() == 2) {
                        // A zero sum means no finger pair is cached, so the current pair is saved
                        // first and the first handleScale step yields a ratio of 1.
                        if (touchX0 + touchY0 + touchX1 + touchY1 == 0)
                            saveTouchPoints(e2.getX(0), e2.getY(0), e2.getX(1), e2.getY(1));

                        handleGesture(e2);
                    } else if (e2.getPointerCount() == 1) {
                        // distanceX and distanceY are the previous position minus the current one,
                        // so they are negated to follow the finger.
                        translate(-distanceX, -distanceY);
                    }
                    break;
                case SCALE:
                    if (e2.getPointerCount() > 1)
                        break;

                    handleGesture(e2);
                    break;
                case OUT:
                    break;
                case DELETE:
                    break;
                case EDITOR:
                    break;
                case ROTATE:
                    break;
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // The touch is classified here once for the whole gesture. Returning true keeps the
            // detector delivering scroll and tap events for it.
            touched = true;
            updateClickType((int) e.getX(), (int) e.getY());
            if (clickType == ClickType.IMAGE) {
                operationListener.onSingleTap(TextSticker.this);
                bringToFrontAndInvalidate();
                operationListener.onDown2(TextSticker.this);
            }
            return true;
        }
    }

    /** Cache current x, y coordinates */
    private void saveTouchPoints(float touchX0, float touchY0, float touchX1, float touchY1) {
        this.touchX0 = touchX0;
        this.touchY0 = touchY0;
        this.touchX1 = touchX1;
        this.touchY1 = touchY1;
    }

    /**
     * 更新点击事件类型
     */
    private void updateClickType(int eventX, int eventY) {
        // The box is centred on the touch and reaches iconWidth/2 + 40 pixels each way. A handle
        // is hit when its corner point, nudged 20 pixels left for delete or right for scale, lies
        // inside the box. Delete is tested first, so it wins when both corners are in range.
        RectF deleteIconRect = new RectF(eventX - iconWidth / 2 - 40, eventY - iconWidth / 2 - 40, eventX + iconWidth / 2 + 40, eventY + iconWidth / 2 + 40);
        Rect textRect = new Rect();
        if (deleteIconRect.contains(points[2] - 20, points[3])) {
            clickType = ClickType.DELETE;
        } else if (deleteIconRect.contains(points[4] + 20, points[5])) {
            clickType = ClickType.SCALE;
        } else {
            RectF rect = new RectF();
            // The path bounds serve as the clip region, so the region holds exactly the pixels
            // inside the rotated outline.
            textPath.computeBounds(rect, true);
            Region region = new Region();
            region.setPath(textPath, new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
            if (region.contains(eventX, eventY)) {
                if (outside)
                    outside = false;

                // A touch inside turns edit mode on and a touch elsewhere turns it off; a redraw
                // is posted only when the state actually changes.
                if (!inEdit) {
                    inEdit = true;
                    postInvalidate();
                }
                clickType = ClickType.IMAGE;
            } else {
                if (inEdit) {
                    inEdit = false;
                    postInvalidate();
                }

                if (!outside)
                    outside = true;

                clickType = ClickType.OUT;
            }
        }
    }

    private void notifyEdit() {
    }

    public void onDelete() {
    }

    private void bringToFrontAndInvalidate() {
        this.bringToFront();
        this.invalidate();
    }

    public void translate(float x, float y) {
        // postTranslate applies after any scale and rotation, so x and y are in screen pixels.
        matrix.postTranslate(x, y);
        updateMatrixPoints();
    }

    /**
     * 处理手势
     */
    private void handleGesture(MotionEvent event) {
        // Scale runs before rotate. With two fingers, handleScale re-saves the finger pair, while
        // handleRotate keeps its own lastAngle.
        handleScale(event);
        handleRotate(event);
    }

    /**
     * 处理缩放
     */
    private void handleScale(MotionEvent event) {
        float aX0, aY0, aX1, aY1; // 2 个起始控制点
        float bX0, bY0, bX1, bY1; // 2 个到达控制点



        // With two fingers, the ratio compares the current finger spacing with the spacing saved
        // at the previous step, pairing each saved pointer with the same current pointer. With one
        // finger on the scale handle, it compares top-left-to-touch with top-left-to-bottom-right;
        // e.g. a 200px diagonal and a touch 220px from the top-left give 1.1.
        if (event.getPointerCount() == 2) {
            aX0 = touchX1;
            aY0 = touchY1;
            aX1 = touchX0;
            aY1 = touchY0;
            bX0 = event.getX(1);
            bY0 = event.getY(1);
            bX1 = event.getX(0);
            bY1 = event.getY(0);
        } else {
            aX0 = points[4];
            aY0 = points[5];
            aX1 = points[0];
            aY1 = points[1];
            bX0 = event.getX();
            bY0 = event.getY();
            bX1 = points[0];
            bY1 = points[1];
        }

        float lengthA = distance(aX0, aY0, aX1, aY1);
        float lengthB = distance(bX0, bY0, bX1, bY1);

        float scaleValue = lengthB / lengthA;


        // 防止缩小到看不见
        if (getScaleValue() < minScale && scaleValue < 1)
            return;

        // Scaling about the centre keeps the centre fixed, and growing is allowed even below
        // minScale. Points are remapped at once so the next step measures from the new corners.
        matrix.postScale(scaleValue, scaleValue, points[8], points[9]);
        updateMatrixPoints();
        // Saving the current pair makes each step relative to the previous one, so the product of
        // all steps equals the total change in finger spacing.
        if (event.getPointerCount() == 2) {
            saveTouchPoints(bX1, bY1, bX0, bY0);
        }
    }

    /**
     * 处理旋转
     */
    private void handleRotate(MotionEvent event) {
        // With two fingers, the sticker rotates by the change in the angle between the fingers
        // since the last step, and the 1000 sentinel makes the first step zero. With one finger,
        // it rotates by the change in the touch's angle around the centre since rotateStartAngle,
        // which onTouchEvent resets to the bottom-right corner's angle on finger up.
        if (event.getPointerCount() == 2) {
            float angle = angleBetween(new Point((int) event.getX(0), (int) event.getY(0)),
                    new Point((int) event.getX(1), (int) event.getY(1)));
            if (lastAngle == 1000f) {
                lastAngle = angle;
            }
            matrix.postRotate(angle - lastAngle, points[8], points[9]);
            updateMatrixPoints();
            lastAngle = angle;
        } else {
            float angle = angleBetween(new Point((int) event.getX(), (int) event.getY()),
                    new Point((int) points[8], (int) points[9]));
            matrix.postRotate(angle - rotateStartAngle, points[8], points[9]);
            updateMatrixPoints();
            rotateStartAngle = angle;
        }
    }

    /**
     * Ratio of the current centre-to-top-left distance to the unscaled one, so it measures uniform
     * scale regardless of rotation; e.g. 100 and 150 give 1.5. Squared lengths are compared, and a
     * single square root is taken at the end.
     */
    public float getScaleValue(){
        float a = (originalPoints[8] - originalPoints[0])*(originalPoints[8] - originalPoints[0])+(originalPoints[9] - originalPoints[1])*(originalPoints[9] - originalPoints[1]);
        float b =((points[8] - points[0])*(points[8] - points[0])+(points[9] - points[1])*(points[9] - points[1]));
        return  (float) Math.sqrt(b/a);

    }
    private void updateMatrixPoints() {
        // Each call remaps from originalPoints, so points never accumulates rounding from earlier
        // steps.
        matrix.mapPoints(points, originalPoints);
        postInvalidate();
    }

    /**
     * 绘制贴纸及其控制点
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Matrix values f[0]..f[5] are scaleX, skewX, transX, skewY, scaleY and transY. Each
        // corner is the affine image of a bitmap corner: (x1,y1) top-left, (x2,y2) top-right,
        // (x3,y3) bottom-left and (x4,y4) bottom-right.
        float[] f = new float[9];
        matrix.getValues(f);

        // 图像四个顶点的坐标
        float x1 = f[0] * 0 + f[1] * 0 + f[2];
        float y1 = f[3] * 0 + f[4] * 0 + f[5];
        float x2 = f[0] * bitmap.getWidth() + f[1] * 0 + f[2];
        float y2 = f[3] * bitmap.getWidth() + f[4] * 0 + f[5];
        float x3 = f[0] * 0 + f[1] * bitmap.getHeight() + f[2];
        float y3 = f[3] * 0 + f[4] * bitmap.getHeight() + f[5];
        float x4 = f[0] * bitmap.getWidth() + f[1] * bitmap.getHeight() + f[2];
        float y4 = f[3] * bitmap.getWidth() + f[4] * bitmap.getHeight() + f[5];

        // 计算其他控制点位置，并保存到Rect实例中
        rectTopRight.left = (int) (x2 - handleSize / 2);
        rectTopRight.right = (int) (x2 + handleSize / 2);
        rectTopRight.top = (int) (y2 - handleSize / 2);
        rectTopRight.bottom = (int) (y2 + handleSize / 2);

        rectBottomRight.left = (int) (x4 - handleSize / 2);
        rectBottomRight.right = (int) (handleSize / 2 + x4);
        rectBottomRight.top = (int) (y4 - handleSize / 2);
        rectBottomRight.bottom = (int) (handleSize / 2 + y4);

        rectTopLeft.left = (int) (x1 - handleSize / 2);
        rectTopLeft.right = (int) (handleSize / 2 + x1);
        rectTopLeft.top = (int) (y1 - handleSize / 2);
        rectTopLeft.bottom = (int) (handleSize / 2 + y1);

        rectBottomLeft.left = (int) (x3 - handleSize / 2);
        rectBottomLeft.right = (int) (x3 + handleSize / 2);
        rectBottomLeft.top = (int) (y3 - handleSize / 2);
        rectBottomLeft.bottom = (int) (y3 + handleSize / 2);

        // 控制点中最小的x和最大的y
        minCornerX = rectTopRight.centerX();
        // All four handle centres are compared because rotation can make any corner the leftmost
        // or the lowest.
        minCornerX = minCornerX > rectBottomRight.centerX() ? rectBottomRight.centerX() : minCornerX;
        minCornerX = minCornerX > rectTopLeft.centerX() ? rectTopLeft.centerX() : minCornerX;
        minCornerX = minCornerX > rectBottomLeft.centerX() ? rectBottomLeft.centerX() : minCornerX;
        maxCornerY = rectBottomLeft.centerY();
        maxCornerY = maxCornerY < rectBottomRight.centerY() ? rectBottomRight.centerY() : maxCornerY;
        maxCornerY = maxCornerY < rectTopLeft.centerY() ? rectTopLeft.centerY() : maxCornerY;
        maxCornerY = maxCornerY < rectTopRight.centerY() ? rectTopRight.centerY() : maxCornerY;

        //中心点
        centerPoint = midPoint(x1,y1,x4,y4);

        // 绘制边框和控制点
        if (inEdit) {
            // Border and handles are drawn before the sticker content.
            drawBorder(canvas);
        }

        try {
            boolean rb = false, lb = false;
            // Only the first two entries of animations are tried, and the second runs only when
            // the first returns false. noneAnimation draws the bitmap when neither reports true,
            // which includes an empty list.
            for (int i =0;i<animations.size();i++){
                if (i == 0) {
                    lb = animations.get(i).animate(bitmap, canvas, null, matrix, centerPoint,
                            startTime, endTime, currentTime, animationTime);
                } else if (i == 1) {
                    if (!lb)
                        rb = animations.get(i).animate(bitmap, canvas, null, matrix, centerPoint,
                                startTime, endTime, currentTime, animationTime);
                }
            }
            if (!lb && !rb) {
                Log.d(tag, "onDraw: noneAnimation = "+noneAnimation);
                noneAnimation.animate(bitmap, canvas, null, matrix, centerPoint,
                        startTime, endTime, currentTime, animationTime);
            }

        } catch (Exception e) {
            // 忽略绘制异常
        }
    }

    private void drawBorder(Canvas canvas) {
        // The outline is rebuilt on each edit-mode frame and later serves as the hit region in
        // updateClickType.
        textPath.reset();
        textPath.moveTo(points[0], points[1]);
        textPath.lineTo(points[2], points[3]);
        textPath.lineTo(points[4], points[5]);
        textPath.lineTo(points[6], points[7]);
        textPath.lineTo(points[0], points[1]);

        canvas.drawLine(points[0], points[1], points[2], points[3], borderPaint);
        canvas.drawLine(points[2], points[3], points[4], points[5], borderPaint);
        canvas.drawLine(points[4], points[5], points[6], points[7], borderPaint);
        canvas.drawLine(points[6], points[7], points[0], points[1], borderPaint);
        // Icons are stretched into the handleSize boxes centred on the top-right and bottom-right
        // corners.
        canvas.drawBitmap(deleteIcon, null, rectTopRight, null);
        canvas.drawBitmap(scaleIcon, null, rectBottomRight, null);
    }

    /**
     * 响应触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so onDown has already classified the touch before
        // outside is read below.
        gestureDetector.onTouchEvent(event);

        //手指抬起时重置触摸状态
        if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_POINTER_UP == event.getAction() || MotionEvent.ACTION_POINTER_UP == event.getAction() || MotionEvent.ACTION_POINTER_2_UP == event.getAction()) {
            // Finger up clears the cached pair and the angle sentinel so the next two-finger
            // gesture starts fresh. It also re-anchors single-finger rotation at the bottom-right
            // corner, where the scale handle sits.
            saveTouchPoints(0, 0, 0, 0);
            lastAngle = 1000;

            rotateStartAngle = angleBetween(new Point((int) points[4], (int) points[5]), new Point((int) points[8], (int) points[9]));
        }

        // Returning false for a touch outside the sticker lets the event reach views below this
        // one.
        return !outside;
    }


    public void setUsing(boolean using) {
        // postInvalidate lets this be called from any thread.
        this.inEdit = using;
        postInvalidate();
    }

    private float distance(float x0, float y0, float x1, float y1) {
        float xOffset = x0 - x1;
        float yOffset = y0 - y1;
        return (float) Math.sqrt(xOffset * xOffset + yOffset * yOffset);
    }

    /**
     * Returns the direction from p2 to p1 in degrees, with 0 straight up in screen coordinates,
     * positive angles turning clockwise, and a range of -180..180. asin yields -90..90 from the
     * horizontal offset, and the two lower quadrants are folded: (1,1) gives 45, then 180 - 45 =
     * 135, while (-1,1) gives -45, then -180 + 45 = -135. Coincident points make x/r NaN and
     * return 0.
     */
    public float angleBetween(Point p1, Point p2) {
        float angle = 0;
        float x = p1.x - p2.x;
        float y = p1.y - p2.y;
        double r = Math.sqrt(x * x + y * y);
        angle = (float) (Math.asin(x / r) * 180 / Math.PI);
        if (Float.isNaN(angle))
            return 0;

        if (x >= 0 && y <= 0) {

        } else if (x <= 0 && y <= 0) {

        } else if (x <= 0 && y >= 0) {
            angle = -180 - angle;
        } else if (x >= 0 && y >= 0) {
            angle = 180 - angle;
        }
        return angle;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * New text resizes the bitmap and corners but leaves the matrix alone, so the sticker keeps
     * its position, scale and rotation, anchored at its top-left corner.
     */
    public void setText(String text) {
        this.text = text;
        resetSize();
        resetPoints();
        resetBitmap();
        updateMatrixPoints();
    }

    private void resetPoints() {
        // Replaces originalPoints without touching points; updateMatrixPoints later writes the new
        // mapped values into the existing points array.
        originalPoints = new float[]{0, 0, width, 0, width, height, 0, height, width / 2, height / 2};
    }

    public String getText() {
        return text;
    }

    /**
     * 设置文字颜色
     */
    public void setTextColor(int textColor) {
        // When stringFontColor is set, resetSize reapplies that colour through applyTextStyle and
        // replaces this one.
        textPaint.setColor(textColor);
        resetSize();
        resetPoints();
        resetBitmap();
        updateMatrixPoints();
    }


    public void refresh() {
        // The steps must run in this order: size feeds the new corners and the new bitmap, and
        // remapping comes last so the hit areas match the new size.
        resetSize();
        resetPoints();
        resetBitmap();
        updateMatrixPoints();

    }

    public int getTextColor() {
        return textPaint.getColor();
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
        // textAlpha also scales the alpha of a string colour at the next applyTextStyle.
        textPaint.setAlpha(textAlpha);

        resetSize();
        resetPoints();
        resetBitmap();
        updateMatrixPoints();
    }


    /**
     * 获取按矩阵变换后的贴纸图片
     */
    @Override
    public Bitmap getMatrixBitmap() {

        // The copy is rendered through the full matrix with filtering, so it carries the current
        // scale, rotation and skew.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        // Unlike setUsing, this calls invalidate directly, so it must run on the UI thread.
        invalidate();
    }

    @Override
    public List<Bitmap> getBitmapList() {
        List<Bitmap> list = new ArrayList<>();
        // The list holds the live bitmap, which the next refresh recycles.
        list.add(bitmap);
        return list;
    }

    public Paint.Align getAlign() {
        return align;
    }

    public void setAlign(Paint.Align align) {
        // Alignment values are only stored; resetSize always builds the layout with ALIGN_CENTER.
        this.align = align;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public float getSkewX() {
        return skewX;
    }

    public void setSkewX(float skewX) {
        this.skewX = skewX;
        refresh();
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        refresh();
    }

    public Typeface getmTypeface() {
        return typeface;
    }

    public void setmTypeface(Typeface mTypeface) {
        // Only stores the typeface; it reaches the paints at the next refresh.
        this.typeface = mTypeface;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPathFromAsset(String fontPath) {
        this.fontPath = fontPath;
        // Paths beginning with "fonts" load from assets and refresh at once. Other paths load from
        // the file system only when the file exists, and the typeface takes effect at the next
        // refresh. fontPath is stored in both cases.
        if (fontPath.startsWith("fonts")) {  //从Assets目录加载 地址 fonts/subei.ttf
            typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            refresh();
        } else {
            if (FileUtil.fileExists(fontPath))
                typeface = Typeface.createFromFile(fontPath);
        }
    }

    public void setFontPathFromFile(String fontPath) {
        // If loading fails, the typeface and fontPath keep their previous values; refresh runs
        // either way.
        try {
            typeface = Typeface.createFromFile(fontPath);
            this.fontPath = fontPath;
        } catch (Exception e) {
        }
        refresh();
    }

    public String getStringFontColor() {
        return stringFontColor;
    }

    public void setStringFontColor(String stringFontColor) {
        // Stored only; applyTextStyle reads it at the next refresh.
        this.stringFontColor = stringFontColor;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        // Each shadow setter refreshes because the shadow layer is set on the paint inside
        // resetSize.
        this.shadowRadius = shadowRadius;
        refresh();
    }

    public float getShadowX() {
        return shadowX;
    }

    public void setShadowX(float shadowX) {
        this.shadowX = shadowX;
        refresh();
    }

    public float getShadowY() {
        return shadowY;
    }

    public void setShadowY(float shadowY) {
        this.shadowY = shadowY;
        refresh();
    }

}
