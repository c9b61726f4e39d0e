/*
 * Renders a movable text bubble: a source bitmap is copied and possibly mirrored, text is wrapped
 * and drawn onto the copy, and the result is handed, together with the inherited transformMatrix,
 * to the animation objects that draw it on the view canvas, with corner handles for delete,
 * rotate, edit and flip. setBitmap must run before anything shows, because onDraw returns early
 * while bubbleBitmap is null, and setBitmap with loadIcons creates the copy, its canvas, the scale
 * limits and the icons. onDraw recomputes the four transformed corners and the handle rects on
 * every frame, and onTouchEvent hit-tests against those rects, so touch handling depends on the
 * last draw. Touches change transformMatrix by dragging, by one-finger rotate and scale from the
 * rotate handle, or by a two-finger pinch, and the listener is notified after every event.
 */
package com.prinono.studio.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.view.MotionEventCompat;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.prinono.studio.editor.util.DisplayUtil;
import com.prinono.studio.editor.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class BubbleTextView extends BaseImageView {
    private final static String TAG = "BubbleTextView";
    /**
     * Cleared the first time the rotate handle is pressed and never set back, so the initial*
     * values record only that first press.
     */
    private boolean firstTouch = true;
    private float initialTouchX;
    private float initialTouchY;
    private float initialRotation;
    private boolean scaling = false;

    private Typeface typeface;
    private Layout.Alignment alignment;
    private Paint.Align align = Paint.Align.CENTER;
    private float skewX;
    private boolean bold;
    private String fontPath;
    private boolean inEdit = true;
    private OperationListener operationListener;

    /**
     * Use Touch
     */
    private final static float BUTTON_WIDTH_OFFSET = 20F;
    /**
     * textHeight is measured once in initPaints from the default-size font metrics and is used as
     * the line step in onDraw; minScale and maxScale are replaced by loadIcons.
     */
    private float textHeight, minScale = 0.5F, maxScale = 1.5F;

    private DisplayMetrics displayMetrics;
    /**
     * sourceBitmap keeps the unmodified input, and bubbleBitmap is rebuilt from it on every
     * onDraw, so text drawn in one frame never piles up on the next.
     */
    private Bitmap sourceBitmap, bubbleBitmap, deleteIcon, editIcon, flipIcon, rotateIcon;
    private int flipIconWidth;
    private int flipIconHeight;
    private int rotateIconWidth;
    private int rotateIconHeight;
    private int deleteIconWidth;
    private int editIconHeight;
    private int editIconWidth;
    private int deleteIconHeight;
    /**
     * View-coordinate hit boxes centred on the transformed corners: deleteRect on (width, 0),
     * rotateRect on (width, height), editRect on (0, 0) and flipRect on (0, height).
     */
    private Rect deleteRect, rotateRect, editRect, flipRect;
    private boolean dragging, rotating = false;

    private float lastTouchX, lastTouchY, lastDistance, lastRotation;

    private int screenWidth, screenHeight;

    private Canvas bubbleCanvas;
    /**
     * Half the bitmap diagonal; one-finger scaling divides the finger's distance to rotationCenter
     * by this to test the scale limits.
     */
    private double halfDiagonal;

    @Override
    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /**
     * Callbacks raised from onTouchEvent; every one is guarded by a null check, so a view with no
     * listener still handles gestures.
     */
    public interface OperationListener {
        void onDeleteClicked(BubbleTextView BubbleTextView);

        void onTouchFinished(BubbleTextView BubbleTextView);

        void onDoubleTapped(BubbleTextView BubbleTextView);

        void onEditClicked(BubbleTextView bubbleItem);
    }

    /**
     * Paints & Colors
     */
    private Paint borderPaint, iconPaint;
    private TextPaint textPaint;
    Paint.FontMetrics fontMetrics;
    private final int fontColor;
    private final static float MAX_TEXT_SIZE = 25;
    private final static float MIN_TEXT_SIZE = 18;
    private final float DEFAULT_TEXT_SIZE = 14;
    private final float DEFAULT_HANDLE_SIZE = 20F;
    private float textSize = 10, handleSize = DEFAULT_HANDLE_SIZE;
    private final static String DEFAULT_HINT = "Double tap to edit";
    public String text = "";
    public String stringFontColor;
    boolean showHint = true;
    /**
     * touchedInside, moved and released describe the current gesture: moved stays true once a drag
     * exceeds half a pixel, and released is set on up or cancel.
     */
    private boolean touchedInside = false, moved = false, released = false, canScale = true;
    private long lastDownTime, lastUpTime;
    /**
     * Milliseconds used twice: a move more than this long after the down cancels a pending tap,
     * and two ups closer than this count as a double tap.
     */
    private final long doubleTapTimeout = 200;
    private boolean doubleTapPending = false;
    private boolean singleTapPending;
    /**
     * Counts edit-handle taps; transformBitmap uses rotationStep % 4 to pick the mirroring applied
     * to the copy.
     */
    int rotationStep = 0;
    private boolean flippedX = true;
    private boolean flippedY = false;
    /**
     * Pivot for the rotate handle and the flip tap, set by updateRotationCenter from the last
     * rotate press or pinch.
     */
    private PointF rotationCenter = new PointF();

    /**
     * Draw
     */
    private float originalWidth = 0;
    protected Matrix matrix = new Matrix();

    private boolean firstLayout = true;
    private final static float SHRINK_FACTOR = 0.09F;
    private final static float GROW_FACTOR = 0.5F;
    private final long createdTime;

    private int selectIndex;

    /**
     * initPaints needs the resources of the given context, so it runs after super and after
     * fontColor is assigned.
     */
    public BubbleTextView(Context context, int fontColor, long createdTime, int selectIndex) {
        super(context);
        this.fontColor = fontColor;
        this.createdTime = createdTime;
        this.selectIndex = selectIndex;
        Log.e(TAG, "selectIndex:" + selectIndex);
        initPaints();
    }

    /**
     * Inflation constructors fall back to black text and a zero creation time.
     */
    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.fontColor = Color.BLACK;
        createdTime = 0;
        initPaints();
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.fontColor = Color.BLACK;
        createdTime = 0;
        initPaints();
    }

    /**
     * Builds the paints and starts with the hint text, so a fresh bubble shows "Double tap to
     * edit" until setText is called.
     */
    private void initPaints() {
        displayMetrics = getResources().getDisplayMetrics();
        // Rects for the handle buttons
        deleteRect = new Rect();
        rotateRect = new Rect();
        flipRect = new Rect();
        editRect = new Rect();
        // Border paint
        borderPaint = new Paint();
        borderPaint.setColor(getResources().getColor(com.lanbetec.imageselector.R.color.white));
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DisplayUtil.dpToPx(1));

        // Screen size
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Hint Text Paint
        textSize = DEFAULT_TEXT_SIZE;
        textPaint = new TextPaint();
        // Sizes are given in sp and converted to pixels; for example 14sp with a scaled density of
        // 2 gives 28px.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, displayMetrics));
        textPaint.setColor(fontColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setAlpha(255);
        iconPaint = new Paint();
        // 204 of 255 is 80 percent opacity.
        iconPaint.setAlpha(204);
        fontMetrics = textPaint.getFontMetrics();
        // ascent is negative, so descent minus ascent is the full glyph height without leading.
        textHeight = fontMetrics.descent - fontMetrics.ascent;
        showHint = true;
        text = DEFAULT_HINT;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (firstLayout) {
            firstLayout = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.bubbleBitmap == null) {
            return;
        }
        // Matrix values follow android.graphics.Matrix order, so a point (x, y) maps to (x*v0 +
        // y*v1 + v2, x*v3 + y*v4 + v5); the perspective row is ignored. F is (0,0), S is (w,0), L
        // is (0,h) and T is (w,h); with scale 2, translate (10,20) and w = 100, S lands at (210,
        // 20).
        float[] buffer = new float[9];
        transformMatrix.getValues(buffer);

        // Corners of the bitmap after applying the transform matrix
        float Fpx = 0 * buffer[0] + 0 * buffer[1] + buffer[2];
        float Fpy = 0 * buffer[3] + 0 * buffer[4] + buffer[5];

        float Spx = bubbleBitmap.getWidth() * buffer[0] + 0 * buffer[1] + buffer[2];
        float Spy = bubbleBitmap.getWidth() * buffer[3] + 0 * buffer[4] + buffer[5];

        float Lpx = 0 * buffer[0] + bubbleBitmap.getHeight() * buffer[1] + buffer[2];
        float Lpy = 0 * buffer[3] + bubbleBitmap.getHeight() * buffer[4] + buffer[5];

        float Tpx = bubbleBitmap.getWidth() * buffer[0] + bubbleBitmap.getHeight() * buffer[1] + buffer[2];
        float Tpy = bubbleBitmap.getWidth() * buffer[3] + bubbleBitmap.getHeight() * buffer[4] + buffer[5];

        canvas.save();
        // Rebuilt from sourceBitmap on every frame, so sourceBitmap must be set; mirroring keeps
        // the width and height, so the corners computed above still match.
        bubbleBitmap = transformBitmap(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
        bubbleCanvas.setBitmap(bubbleBitmap);
        // A filter that clears no flags and sets anti-aliasing and bitmap filtering for everything
        // drawn through these canvases.
        bubbleCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // 15dp margin on each side, so the wrap width is the bitmap width minus 30dp.
        float left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displayMetrics);
        float a = buffer[0];
        float b = buffer[3];
        float c = (float) Math.sqrt(a * a + b * b);
        textSize = c * 0.75f * 14;
        /*设置文字大小的最小值和最大值*/
        if (textSize > MAX_TEXT_SIZE) {
            textSize = MAX_TEXT_SIZE;
        } else if (textSize < MIN_TEXT_SIZE) {
            textSize = MIN_TEXT_SIZE;
        } else {
            textSize = textSize;
        }
        // The x anchor is the bitmap's middle (integer halved) for every align value, so
        // Paint.Align.CENTER centres each line and LEFT or RIGHT start or end lines there.
        float startX = bubbleBitmap.getWidth() / 2;

        // applyTextStyle changes the same paint object in place; an unparsable stringFontColor
        // throws here, outside the try block below.
        textPaint = applyTextStyle(textPaint);
        textSize = 10;
        textPaint.setTextAlign(align);
        // Lines are drawn at a fixed 10sp converted to pixels.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, displayMetrics));

        // A null result means wrapping failed, and no text is drawn this frame.
        String[] mLines = splitTextByWidth(text, textPaint, (bubbleBitmap.getWidth() - left * 2));
        if (mLines != null) {
            Log.d(TAG, "onDraw: left = " + left);
            //实例化字符串所占区域，求取字符串的区域大小
            float totalAreaHeight = mLines.length * (textHeight + fontMetrics.leading) + textHeight;

            //获取基准线位置
            float baseLine = (bubbleBitmap.getHeight() - totalAreaHeight) / 2 + textHeight;
            for (String line : mLines) {
                //循环输出每一行
                if (!TextUtils.isEmpty(line)) {
                    bubbleCanvas.drawText(line, startX, baseLine, textPaint);
                    baseLine = baseLine + textHeight + fontMetrics.leading;
                    Log.d(TAG, "onDraw:  baseline + fm.leading = " + textHeight + fontMetrics.leading);
                }
            }
        }

        // Each handle box is centred on its corner; integer casts happen after halving, so odd
        // icon sizes lose a pixel.
        deleteRect.left = (int) (Spx - flipIconWidth / 2);
        deleteRect.right = (int) (flipIconWidth / 2 + Spx);
        deleteRect.top = (int) (Spy - flipIconHeight / 2);
        deleteRect.bottom = (int) (flipIconHeight / 2 + Spy);

        rotateRect.left = (int) (Tpx - rotateIconWidth / 2);
        rotateRect.right = (int) (rotateIconWidth / 2 + Tpx);
        rotateRect.top = (int) (Tpy - rotateIconHeight / 2);
        rotateRect.bottom = (int) (rotateIconHeight / 2 + Tpy);

        editRect.left = (int) (Fpx - editIconWidth / 2);
        editRect.right = (int) (editIconWidth / 2 + Fpx);
        editRect.top = (int) (Fpy - editIconHeight / 2);
        editRect.bottom = (int) (editIconHeight / 2 + Fpy);

        flipRect.left = (int) (Lpx - editIconWidth / 2);
        flipRect.right = (int) (editIconWidth / 2 + Lpx);
        flipRect.top = (int) (Lpy - editIconHeight / 2);
        flipRect.bottom = (int) (editIconHeight / 2 + Lpy);

        // minCenterX is the smallest x and maxCenterY the largest y among the four handle centres,
        // refreshed every frame.
        minCenterX = deleteRect.centerX();
        minCenterX = minCenterX > rotateRect.centerX() ? rotateRect.centerX() : minCenterX;
        minCenterX = minCenterX > editRect.centerX() ? editRect.centerX() : minCenterX;
        minCenterX = minCenterX > flipRect.centerX() ? flipRect.centerX() : minCenterX;

        maxCenterY = deleteRect.centerY();
        maxCenterY = maxCenterY < rotateRect.centerY() ? rotateRect.centerY() : maxCenterY;
        maxCenterY = maxCenterY < editRect.centerY() ? editRect.centerY() : maxCenterY;
        maxCenterY = maxCenterY < flipRect.centerY() ? flipRect.centerY() : maxCenterY;

        // Edit to delete spans the transformed top edge and delete to rotate the right edge, so
        // these are the bubble's on-screen width and height, measured between integer centres.
        float topDx = Math.abs(deleteRect.centerX() - editRect.centerX());
        float topDy = Math.abs(deleteRect.centerY() - editRect.centerY());
        topEdgeLength = (float) Math.sqrt(topDx * topDx + topDy * topDy);
        float rightDx = Math.abs(rotateRect.centerX() - deleteRect.centerX());
        float rightDy = Math.abs(rotateRect.centerY() - deleteRect.centerY());
        rightEdgeLength = (float) Math.sqrt(rightDx * rightDx + rightDy * rightDy);
        // Border and handle icons appear only in edit mode; a tap outside the bubble turns this
        // off.
        if (inEdit) {
            canvas.drawLine(Fpx, Fpy, Spx, Spy, borderPaint);
            canvas.drawLine(Spx, Spy, Tpx, Tpy, borderPaint);
            canvas.drawLine(Lpx, Lpy, Tpx, Tpy, borderPaint);
            canvas.drawLine(Lpx, Lpy, Fpx, Fpy, borderPaint);
            canvas.drawBitmap(flipIcon, null, deleteRect, null);
            canvas.drawBitmap(rotateIcon, null, rotateRect, null);
            canvas.drawBitmap(editIcon, null, editRect, null);
        }
        // centerPoint is derived from the diagonal corners F and T and is also the pivot for pinch
        // gestures in onTouchEvent.
        centerPoint = find_the_center(Fpx, Fpy, Tpx, Tpy);
        // onDraw does not draw the bubble bitmap itself; it passes bubbleBitmap and
        // transformMatrix to animate. Only the first two animations are tried, the second only
        // when the first returns false, and noneAnimation runs when neither returns true.
        try {
            boolean notNullAnim = false;
            for (int i = 0; i < animations.size(); i++) {
                if (i == 0) {
                    notNullAnim = animations.get(i).animate(bubbleBitmap, canvas, null,
                            transformMatrix, centerPoint, startTime, endTime, currentTime, animationTime);
                } else if (i == 1 && !notNullAnim) {
                    notNullAnim = animations.get(i).animate(bubbleBitmap, canvas, null,
                            transformMatrix, centerPoint, startTime, endTime, currentTime, animationTime);
                }
            }
            if (!notNullAnim) {
                Log.d(TAG, "onDraw: noneAnimation = " + noneAnimation);
                noneAnimation.animate(bubbleBitmap, canvas, null,
                        transformMatrix, centerPoint, startTime, endTime, currentTime, 200);
            }
        } catch (Exception ig) {
            Log.e(TAG, "onDraw: animation failed", ig);

        }

        canvas.restore();
    }

    /**
     * Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as an
     * empty one; a null stringFontColor keeps the current paint colour.
     */
    public TextPaint applyTextStyle(TextPaint textPaint) throws RuntimeException {
        if (this.stringFontColor != null) {
            textPaint.setColor(Color.parseColor(stringFontColor));
        }
        textPaint.setFakeBoldText(bold);
        textPaint.setTypeface(typeface);
        textPaint.setTextSkewX(skewX);
        return textPaint;
    }

    /**
     * Step 0 leaves the image as is, 1 mirrors it left-right, 2 mirrors both ways (a half turn)
     * and 3 mirrors it top-bottom; for example rotationStep 5 gives 5 % 4 = 1.
     */
    public Bitmap transformBitmap(Bitmap bitmap) {
        Matrix matrix1 = new Matrix();
        matrix1.reset();
        switch (rotationStep % 4) {
            case 0: {
                flippedX = true;
                flippedY = false;
                break;
            }
            case 1: {
                flippedX = true;
                flippedY = true;
                matrix1.postScale(-1, 1);
                break;
            }
            case 2: {
                flippedX = false;
                flippedY = true;
                matrix1.postScale(-1, -1);
                break;
            }
            case 3: {
                flippedX = false;
                flippedY = false;
                matrix1.postScale(1, -1);
                break;
            }
        }
        // Returns a new filtered bitmap of the same size; the argument is not modified.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix1, true);
    }

    /**
     * A null text makes splitTextByWidth fail inside its try block, so nothing is drawn rather
     * than crashing.
     */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * loadIcons and setBitmap read these values, so this must be called before setBitmap to affect
     * the scale limits and the start position.
     */
    public void setScreenSize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    int imageResource;

    @Override
    public void setImageResource(int resId) {
        // Only records the id and clears the transform; nothing is loaded and no redraw is
        // requested.
        this.imageResource = resId;
        transformMatrix.reset();
    }

    /**
     * 用一个已经存在的bitmap对bubbleText进行初始化
     */
    public void setBitmap(Bitmap bitmap) {
        textSize = DEFAULT_TEXT_SIZE;
        this.sourceBitmap = bitmap;
        this.bubbleBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        bubbleCanvas = new Canvas(bubbleBitmap);
        updateHalfDiagonal();
        loadIcons();
        int w = bubbleBitmap.getWidth();
        int h = bubbleBitmap.getHeight();
        Log.d(TAG, "setBitmap: w = " + w);
        Log.d(TAG, "setBitmap: h = " + h);
        originalWidth = w;
        DisplayUtil.dip2px(getContext(), 50);
        float a = (minScale + maxScale) * 1.3f / 2;
        transformMatrix.postScale(a, a, w / 2, h / 2);
        // Both offsets use screenWidth, so the bitmap centre, already the scale pivot, lands at
        // (screenWidth/2, screenWidth/2).
        transformMatrix.postTranslate(screenWidth / 2 - w / 2, screenWidth / 2 - h / 2);
        invalidate();
    }

    /**
     * 更新矩形的对角线一半的长度，在图片大小改变的时候调用此方法更新对角线长度
     */
    private void updateHalfDiagonal() {
        // For a 300 by 400 bitmap this is 250.
        halfDiagonal = Math.hypot(bubbleBitmap.getWidth(), bubbleBitmap.getHeight()) / 2;
    }

    /**
     * Compute the scale limits and load all icons
     */
    private void loadIcons() {
        // Integer division, so 1080 gives 135. Bitmaps narrower than an eighth of the screen get
        // minScale 1, others may shrink to that eighth; maxScale lets the bitmap grow to screen
        // width, or 1 if it is already wider.
        float lowestBoundaryScale = screenWidth / 8;
        if (bubbleBitmap.getWidth() < lowestBoundaryScale) {
            minScale = 1.0F;
        } else {
            minScale = lowestBoundaryScale * 1.0f / bubbleBitmap.getWidth();
        }
        if (bubbleBitmap.getWidth() > screenWidth) {
            maxScale = 1.0F;
        } else {
            maxScale = screenWidth * 1.f / bubbleBitmap.getWidth();
        }

        editIcon = BitmapFactory.decodeResource(getResources(), 2131165835);
        flipIcon = BitmapFactory.decodeResource(getResources(), 2131165698);
        deleteIcon = BitmapFactory.decodeResource(getResources(), com.camera.s9.camera.R.drawable.delete_icon);
        rotateIcon = BitmapFactory.decodeResource(getResources(), 2131165977);

        // Handle boxes are sized at 70 percent of each icon's pixel size.
        flipIconWidth = (int) (flipIcon.getWidth() * 0.7f);
        flipIconHeight = (int) (flipIcon.getHeight() * 0.7f);
        rotateIconWidth = (int) (rotateIcon.getWidth() * 0.7f);
        rotateIconHeight = (int) (rotateIcon.getHeight() * 0.7f);
        deleteIconWidth = (int) (deleteIcon.getWidth() * 0.7f);
        deleteIconHeight = (int) (deleteIcon.getHeight() * 0.7f);
        editIconWidth = (int) (editIcon.getWidth() * 0.7f);
        editIconHeight = (int) (editIcon.getHeight() * 0.7f);
    }

    private float pointerSpacing;
    private boolean touchOnBitmap;

    /**
     * Always returns true so the view receives the whole gesture, and the listener's
     * onTouchFinished runs after every event, moves included.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        touchOnBitmap = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastDownTime = System.currentTimeMillis();
                // Hit tests run in this order and the first match wins, so a press where the
                // rotate area overlaps the body counts as a rotate.
                if (isInRect(event, deleteRect)) {
                    if (operationListener != null)
                        operationListener.onDeleteClicked(this);
                    touchedInside = false;
                    doubleTapPending = false;
                } else if (isInRotateArea(event)) {
                    if (firstTouch) {
                        initialTouchX = event.getX();
                        initialTouchY = event.getY();
                        initialRotation = getRotationAngle(event);
                        firstTouch = false;
                    }
                    rotating = true;
                    lastRotation = getRotationAngle(event);
                    // rotationCenter and lastDistance are set together so the first move's scale
                    // ratio starts at 1.
                    updateRotationCenter(event);
                    lastDistance = getDistanceToCenter(event);
                    touchedInside = false;
                    doubleTapPending = false;
                } else if (isInRect(event, flipRect)) {
                    // Rotates by 45 minus the last tracked angle around rotationCenter and resets
                    // that angle; with lastRotation 30 the bubble turns 15 degrees.
                    transformMatrix.postRotate((45 - lastRotation), rotationCenter.x, rotationCenter.y);
                    lastRotation = 0;
                    invalidate();
                } else if (isInRect(event, editRect)) {
                    if (operationListener != null)
                        operationListener.onEditClicked(this);
                    touchedInside = false;
                    // Advancing rotationStep makes the next onDraw mirror the copy one step
                    // further.
                    rotationStep++;
                    pivotX = (editRect.left + rotateRect.right) / 2;
                    pivotY = (editRect.top + rotateRect.bottom) / 2;
                    doubleTapPending = true;
                    invalidate();
                } else if (bubbleBitmap != null && isTouchInBitmap(event)) {
                    dragging = true;
                    lastTouchX = event.getX(0);
                    lastTouchY = event.getY(0);
                    touchedInside = true;
                    moved = false;
                    scaling = false;
                    released = false;
                    doubleTapPending = false;
                    touchOnBitmap = true;
                    singleTapPending = true;
                    invalidate();
                } else {
                    // Touch outside the bubble leaves edit mode
                    dragging = false;
                    inEdit = false;
                    doubleTapPending = false;
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Pinching starts only with exactly two pointers more than 20px apart;
                // getPointerSpacing returns 0 for any other count, so a third finger ends scaling.
                if (getPointerSpacing(event) > BUTTON_WIDTH_OFFSET) {
                    pointerSpacing = getPointerSpacing(event);
                    scaling = true;
                    updateRotationCenter(event);
                    lastRotation = getPointerRotation(event);
                    lastPointerDistance = getPointerDistance(event);

                } else {
                    scaling = false;
                }
                dragging = false;
                rotating = false;
                doubleTapPending = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // A press held longer than doubleTapTimeout before moving no longer counts toward
                // a double tap.
                if (System.currentTimeMillis() - lastDownTime > doubleTapTimeout) {
                    singleTapPending = false;
                }
                if (scaling) {
                    // Rotation and scale are both relative to the previous move and pivot on
                    // centerPoint from the last draw.
                    float rotation = getPointerRotation(event);
                    transformMatrix.postRotate(rotation - lastRotation, centerPoint[0], centerPoint[1]);
                    lastRotation = rotation;
                    float scale = getPointerDistance(event) / lastPointerDistance;
                    transformMatrix.postScale(scale, scale, centerPoint[0], centerPoint[1]);
                    lastPointerDistance = getPointerDistance(event);
                    invalidate();
                } else if (rotating) {
                    Log.d(TAG, "onTouchEvent: rotationToStartPoint(event) = " + getRotationAngle(event));
                    Log.d(TAG, "onTouchEvent: lastRotateDegree = " + lastRotation);
                    // The angle is measured from the transformed (0,0) corner and the change is
                    // doubled; a 10 degree sweep turns the bubble 20 degrees.
                    transformMatrix.postRotate((getRotationAngle(event) - lastRotation) * 2, rotationCenter.x, rotationCenter.y);
                    lastRotation = getRotationAngle(event);
                    // Scale is the ratio of the finger's distance to rotationCenter against the
                    // last accepted distance.
                    float scale = getDistanceToCenter(event) / lastDistance;
                    // Stop scaling once the minimum or maximum scale is reached
                    if ((getDistanceToCenter(event) / halfDiagonal <= minScale) && scale < 1) {
                        scale = 1;
                        rotating = isInRotateArea(event);
                    } else if ((((getDistanceToCenter(event) / halfDiagonal >= maxScale))) && scale > 1) {
                        scale = 1;
                        rotating = isInRotateArea(event);
                    } else {
                        lastDistance = getDistanceToCenter(event);
                    }
                    pivotX = (editRect.left + rotateRect.right) / 2;
                    pivotY = (editRect.top + rotateRect.bottom) / 2;
                    Log.d(TAG, "onTouchEvent: scale = " + scale);
                    transformMatrix.postScale(scale, scale, pivotX, pivotY);
                    doubleTapPending = false;
                    invalidate();
                } else if (dragging) {
                    float x = event.getX(0);
                    float y = event.getY(0);
                    // moved stays false only while every step is under half a pixel; the
                    // translation is applied either way.
                    if (!moved && Math.abs(x - lastTouchX) < 0.5f && Math.abs(y - lastTouchY) < 0.5f) {
                        moved = false;
                    } else {
                        moved = true;
                    }
                    transformMatrix.postTranslate(x - lastTouchX, y - lastTouchY);
                    lastTouchX = x;
                    lastTouchY = y;
                    doubleTapPending = false;
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            // A double tap needs this up within doubleTapTimeout of the previous up while a body
            // tap is still pending; with ups at 1000 and 1150 ms the gap is 150 ms, so
            // onDoubleTapped fires if the bubble is in edit mode.
            case MotionEvent.ACTION_UP: {
                rotating = false;
                dragging = false;
                scaling = false;
                released = true;
                if (System.currentTimeMillis() - lastUpTime < doubleTapTimeout && singleTapPending) {
                    singleTapPending = false;
                    if (inEdit && operationListener != null) {
                        operationListener.onDoubleTapped(this);
                    }
                }

                // Updated after the check so the next up compares with this one.
                lastUpTime = System.currentTimeMillis();

                pivotX = (editRect.left + rotateRect.right) / 2;
                pivotY = (editRect.top + rotateRect.bottom) / 2;

                finalRotation = lastRotation;
                break;
            }
        }
        if (operationListener != null)
            operationListener.onTouchFinished(this);
        return true;
    }

    /**
     * 判断触摸点是否在变换后的气泡图片内
     */
    private boolean isTouchInBitmap(MotionEvent event) {
        float[] buff = new float[9];
        transformMatrix.getValues(buff);
        float x_1 = 0;
        float y_1 = 0;

        x_1 = 0 * buff[0] + 0 * buff[1] + buff[2];
        y_1 = 0 * buff[3] + 0 * buff[4] + buff[5];
        float x_2 = 0;
        float y_2 = 0;

        x_2 = bubbleBitmap.getWidth() * buff[0] + 0 * buff[1] + buff[2];
        y_2 = bubbleBitmap.getWidth() * buff[3] + 0 * buff[4] + buff[5];

        float x_3 = 0;
        float y_3 = 0;

        x_3 = 0 * buff[0] + bubbleBitmap.getHeight() * buff[1] + buff[2];
        y_3 = 0 * buff[3] + bubbleBitmap.getHeight() * buff[4] + buff[5];
        float x_4 = 0;
        float y_4 = 0;

        x_4 = bubbleBitmap.getWidth() * buff[0] + bubbleBitmap.getHeight() * buff[1] + buff[2];
        y_4 = bubbleBitmap.getWidth() * buff[3] + bubbleBitmap.getHeight() * buff[4] + buff[5];
        float[] array_x = new float[4];
        float[] array_y = new float[4];
        array_x[0] = x_1;
        array_x[1] = x_2;
        array_x[2] = x_4;
        array_x[3] = x_3;
        array_y[0] = y_1;
        array_y[1] = y_2;
        array_y[2] = y_4;
        array_y[3] = y_3;
        return pointInRect(array_x, array_y, event.getX(0), event.getY(0));
    }

    /**
     * 判断一个点是否在一个矩形内
     *
     * @param array_x 矩形x点坐标数组
     * @param array_y 矩形y点坐标数组
     * @param px      要判断坐标点x
     * @param py      要判断坐标点y
     */
    private boolean pointInRect(float[] array_x, float[] array_y, float px, float py) {
        double ht = 0;
        double tx = 0;
        double hs = 0;
        double sy = 0;
        double hd = 0;
        double dx = 0;
        double dr = 0;
        double rp = 0;
        ht = Math.hypot(array_x[0] - array_x[1], array_y[0] - array_y[1]);
        tx = Math.hypot(array_x[1] - array_x[2], array_y[1] - array_y[2]);
        hs = Math.hypot(array_x[3] - array_x[2], array_y[3] - array_y[2]);
        sy = Math.hypot(array_x[0] - array_x[3], array_y[0] - array_y[3]);
        hd = Math.hypot(px - array_x[0], py - array_y[0]);
        dx = Math.hypot(px - array_x[1], py - array_y[1]);
        dr = Math.hypot(px - array_x[2], py - array_y[2]);
        rp = Math.hypot(px - array_x[3], py - array_y[3]);
        // p1 to p4 are the half-perimeters of the triangles joining the point to each side; for a
        // 100 by 50 rectangle with the point at its centre the four areas sum to 5000, the same as
        // the rectangle, so the difference is 0.
        double p1 = ((ht + hd) + dx) / 2;
        double p2 = ((tx + dx) + dr) / 2;
        double p3 = ((hs + dr) + rp) / 2;
        double p4 = ((sy + rp) + hd) / 2;

        // Rectangle area minus the sum of the four triangle areas (Heron's formula)
        double ss = Math.abs(ht * tx - (
                Math.sqrt(p1 * (p1 - ht) * (p1 - hd) * (p1 - dx)) +
                        Math.sqrt(p2 * (p2 - tx) * (p2 - dx) * (p2 - dr)) +
                        Math.sqrt(p3 * (p3 - hs) * (p3 - dr) * (p3 - rp)) +
                        Math.sqrt(p4 * (p4 - sy) * (p4 - rp) * (p4 - hd)))
        );
        Log.e(TAG, "pointInRect: " + ss);
        // The 0.5 tolerance is in square pixels and absorbs floating-point rounding.
        if (ss < 0.5) {
            return true;
        }
        return false;
    }

    //判断一个点是否在矩形区域内
    private boolean isInRect(MotionEvent event, Rect rect) {
        int leftBound = rect.left;
        int rightBound = rect.right;
        int topBound = rect.top;
        int bottomBound = rect.bottom;
        if (event.getX(0) >= leftBound && event.getX(0) <= rightBound
                && event.getY(0) >= topBound && event.getY(0) <= bottomBound)
            return true;
        else
            return false;
    }

    /**
     * The rotate handle accepts touches up to 20 raw pixels outside its box, not dp.
     */
    private boolean isInRotateArea(MotionEvent event) {
        int leftBound = rotateRect.left - 20;
        int topBound = rotateRect.top - 20;
        int rightBound = rotateRect.right + 20;
        int bottomBound = rotateRect.bottom + 20;

        if (event.getX(0) >= leftBound && event.getX(0) <= rightBound
                && event.getY(0) >= topBound && event.getY(0) <= bottomBound)
            return true;
        else
            return false;
    }

    //    取旋转控件的中心点
    private void updateRotationCenter(MotionEvent event) {
        float[] temp = new float[9];
        transformMatrix.getValues(temp);
        float pointX = 0;
        float pointY = 0;
        pointX = 0 * temp[0] + 0 * temp[1] + temp[2];
        pointY = 0 * temp[3] + 0 * temp[4] + temp[5];
        pointX = pointX + event.getX(0);
        pointY = pointY + event.getY(0);
        rotationCenter.set(pointX / 2, pointY / 2);
    }

    /**
     * atan2 gives degrees in the range -180 to 180, measured from the transformed (0,0) corner.
     */
    private float getRotationAngle(MotionEvent event) {
        float pointX = 0;
        float pointY = 0;
        float[] temp = new float[9];
        transformMatrix.getValues(temp);
        pointX = 0 * temp[0] + 0 * temp[1] + temp[2];
        pointY = 0 * temp[3] + 0 * temp[4] + temp[5];
        double deltaX = event.getX(0) - pointX;
        double deltaY = event.getY(0) - pointY;
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    private float getDistanceToCenter(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - rotationCenter.x, event.getY(0) - rotationCenter.y);
    }

    private float getPointerSpacing(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } else
            return 0F;
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * Text that fits is returned as one line. Otherwise the array holds ceil(totalWidth /
     * maxWidth) slots, 3 for 250 against 100, and each line ends at the first character that makes
     * it wider than maxWidth. If more lines are produced than slots, the index exception is caught
     * and null is returned; unused slots stay null.
     */
    private String[] splitTextByWidth(String text, Paint paint, float maxWidth) {
        try {
            int start = 0;
            int length = text.length();
            float textWidth = paint.measureText(text);

            if (textWidth <= maxWidth) {
                return new String[]{text};
            }

            int characterSize = (int) Math.ceil(textWidth / maxWidth);

            Log.d(TAG, "autoSplit: width = " + maxWidth);
            Log.d(TAG, "autoSplit: textWidth = " + textWidth);
            Log.d(TAG, "autoSplit: bitmapwidth = " + bubbleBitmap.getWidth());

            String[] sl = new String[characterSize > 0 ? characterSize : 1];

            for (int i = start, j = start + 1; i < length; ) {
                if (paint.measureText(text, i, j) > maxWidth) {
                    sl[start++] = (String) text.subSequence(i, j);
                    i = j;
                }
                if (j == length) {
                    sl[start] = (String) text.subSequence(i, j);
                    break;
                }
                j += 1;
            }
            return sl;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the hint while no text has been set.
     */
    public String getmStr() {
        return this.text;
    }

    @Override
    public Bitmap getMatrixBitmap() {
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(this.bubbleBitmap, 0, 0, this.bubbleBitmap.getWidth(), this.bubbleBitmap.getHeight(), transformMatrix, true);
        } catch (Exception ig) {
            result = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_4444);
        } catch (OutOfMemoryError ofme) {
            result = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_4444);
        }
        return result;
    }

    @Override
    public Bitmap getBitmap() {
        // bubbleBitmap is replaced on every onDraw, so a reference kept across frames points to an
        // old copy.
        return this.bubbleBitmap;
    }

    public Bitmap getBubbleBitmap() {
        return bubbleBitmap;
    }

    @Override
    public List<Bitmap> getBitmapList() {
        List<Bitmap> result = new ArrayList<>();
        result.add(this.bubbleBitmap);
        return result;
    }

    public Paint.Align getAlign() {
        return align;
    }

    /**
     * No redraw is requested; the new alignment shows on the next onDraw.
     */
    public void setAlign(Paint.Align align) {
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

    /**
     * Read by applyTextStyle on the next draw; no redraw is requested here.
     */
    public void setSkewX(float skewX) {
        this.skewX = skewX;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public Typeface getmTypeface() {
        return typeface;
    }

    public void setmTypeface(Typeface mTypeface) {
        this.typeface = mTypeface;
    }

    public String getFontPath() {
        return fontPath;
    }

    /**
     * fontPath must not be null. Paths starting with "fonts" load from assets, others load from
     * the file system only if the file exists, and otherwise the typeface is left unchanged.
     */
    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
        if (fontPath.startsWith("fonts")) {
            this.typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
        } else if (FileUtil.fileExists(fontPath)) {
            this.typeface = Typeface.createFromFile(fontPath);
        }
    }

    public String getStringFontColor() {
        return stringFontColor;
    }

    /**
     * Parsed with Color.parseColor at draw time, for example "#FF0000", and takes precedence over
     * fontColor.
     */
    public void setStringFontColor(String stringFontColor) {
        this.stringFontColor = stringFontColor;
    }

    /**
     * Returns the constructor colour even when stringFontColor overrides it for drawing.
     */
    public int getFontColor() {
        return fontColor;
    }
}
