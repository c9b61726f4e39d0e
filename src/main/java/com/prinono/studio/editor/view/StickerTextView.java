/*
 * Draws a text sticker on the edit canvas and lets one finger move, rotate and scale it. One
 * Matrix holds the placement: onDraw rebuilds a StaticLayout from the paint settings each frame,
 * maps the padded text rectangle into cornerPoints and contentRect, and draws the layout in matrix
 * space, while onTouchEvent hit-tests those points and edits the matrix. setWaterMark must run
 * first, as it creates the matrix, cornerPoints and contentRect. Recover mode draws through
 * drawWithPoints instead, and moves can snap to another sticker or the view center, setting flags
 * that onDraw draws as guide lines.
 */
package com.prinono.studio.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.prinono.studio.editor.VideoEditActivity;
import com.prinono.studio.editor.listener.OnStickerTextActionListener;
import com.image.singleselector.utils.DensityUtil;
import com.prinono.studio.editor.util.FileUtil;
import com.prinono.studio.editor.util.Points;
import com.prinono.studio.editor.util.UserMode;

import java.util.Random;

public class StickerTextView extends BaseImageView {

    public int lastIndex;
    private boolean bold;
    private String textContent;
    private boolean isEdit;
    /**
     * scaleValue is the product of the scale steps accepted so far and is reset to 1 by
     * setWaterMark; scaleFactor is multiplied by the same steps and divided by baseScale in
     * getFinalScale. startDistance is recorded when a scale drag begins.
     */
    private float startDistance, scaleValue, scaleFactor, baseScale;
    /**
     * onDraw draws nothing of the sticker until bitmap is non-null. When rendering, setWaterMark
     * stores a non-null bitmap in both fields.
     */
    private Bitmap bitmap, waterMark;
    private Matrix matrix;
    /**
     * Ten floats written by matrix.mapPoints in onDraw: x,y of the top-left, top-right,
     * bottom-right and bottom-left corners in view pixels, then the center. Hit tests, the frame,
     * the icons and the corner getters all read this array, so they reflect the last drawn frame.
     */
    private float[] cornerPoints;
    /**
     * Same five-point layout as cornerPoints, before mapping through the matrix.
     */
    private float[] localPoints;
    /**
     * Axis-aligned bounds of the mapped text rectangle; edge snapping compares these between two
     * stickers.
     */
    private RectF contentRect;

    /**
     * While editing, each icon is drawn as a 24dp square centered on a frame corner.
     */
    private Bitmap resizeIcon, rotateIcon, topLeftIcon, topRightIcon;
    private Paint borderPaint, innerBorderPaint, outerBorderPaint;

    /**
     * Hit-area sizes: the rotate and scale handles reach a third of handleWidth/handleHeight on
     * each side of their corner, the top handles half of their own sizes.
     */
    private float handleWidth, handleHeight;
    private float topLeftHandleWidth, topLeftHandleHeight;
    private float topRightHandleWidth, topRightHandleHeight;

    /**
     * downX/downY is the reference point for the next move step; each applied step resets it to
     * the current touch, so every step uses only the finger's movement since the last event.
     */
    private float touchX, touchY, downX, downY;
    /**
     * Pivot for rotate and scale drags, recomputed from the matrix by updateRotateMidpoint.
     */
    private PointF rotateMidpoint;
    /**
     * Drag mode chosen on ACTION_DOWN; a second finger clears all three.
     */
    private boolean isRotating, isScaling, isMoving;
    private Context context;
    private VideoEditActivity activity;

    private static final String TAG = "StickerTextView";
    /**
     * Display width in dp, refreshed on each layout.
     */
    private int theViewWidth;

    /**
     * Unpadded layout size captured on the first draw after firstCreate is set, then multiplied by
     * every scale step; the pro-mode center snap uses half of each as the text's extent.
     */
    private float textWidth, textHeight;
    /**
     * Pivot for the initial rotation applied in onLayout; set only from outside.
     */
    private float midpointX, midpointY;

    private String fontPath, fontColor;
    /**
     * A spacingAdd of -50 or less means no extra line offset; spacingMult goes to StaticLayout and
     * is read back from it after each rendered draw.
     */
    private float fontSize, letterSpacing, offsetX, offsetY, borderHeight, borderWidth,skewX, spacingAdd,spacingMult;
    /**
     * Resolved from align on every draw: left, center or right, with center for any other value.
     */
    private Layout.Alignment alignment;
    private Points points;
    /**
     * When true, drawWithPoints replaces the matrix with a mapping of the text box onto points.
     */
    private boolean isPolyMapped;
    /**
     * Makes onDraw take the drawWithPoints path; cleared after that path draws while rendering.
     */
    private boolean isRecoverMode;
    private String templateContent;
    /**
     * While true, the next onDraw records textWidth/textHeight and clears it.
     */
    private boolean firstCreate;
    /**
     * One-shot request for onLayout to place and rotate the sticker and show templateContent.
     */
    private boolean callOnLayout;
    /**
     * Lengths of the mapped top and right edges, captured once in onDraw when needsOriginalSize is
     * set.
     */
    private float originalTextWidth, originalTextHeight;
    private int textBorderHeight;
    private RectF localRect, viewRect;
    /**
     * Set when a drag starts on the rotate or scale handle; a tap ending such a gesture does not
     * add to clickCount.
     */
    private boolean wasRotated, wasScaled;
    private OnStickerTouchListener touchListener;
    /**
     * While set, leaving the touch slop does not call onBeforeStickerChange; onLayout clears it.
     */
    private boolean isBackwardCreated;
    private int viewIndex;
    private boolean isAlpha0;
    private boolean isManuallyAdded;
    private RatioFrameLayout borderLineLayout;
    private boolean isEdited;
    private OnStickerTextActionListener actionListener;

    /**
     * isDownInArea marks a down that landed on the sticker or a drag handle; isDownHit stays true
     * only while the finger has moved less than 5dp from it. Tap and double-tap handling on
     * ACTION_UP needs both.
     */
    private boolean isDownInArea;
    private boolean isDownHit;

    /**
     * Recover-mode drawing: lays out text with a fresh paint, sets the padded and touch box sizes,
     * and, when isPolyMapped is set, sets the matrix so the text rectangle lands on the four
     * stored points. It draws only while rendering and then leaves recover mode, so the next
     * onDraw takes the normal path. The points argument, not the field, supplies the quad.
     */
    public void drawWithPoints(Canvas canvas, Points points, String text) {
        textView.setText(text);
        TextPaint paint = new TextPaint();
        // applyPaint throws IllegalArgumentException from Color.parseColor when fontColor cannot
        // be parsed; the catch passes it on unchanged.
        try {
            paint = applyPaint(paint);
        } catch (RuntimeException e) {
            throw e;
        }
        // align must be set before drawing, since equals is called on it; an unknown value falls
        // back to centered text.
        if (align.equals("left")) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (align.equals("center")) {
            alignment = Layout.Alignment.ALIGN_CENTER;
        } else if (align.equals("right")) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else {
            alignment = alignment.ALIGN_CENTER;
        }

        // Width of the widest line, held inside the band that measureTextWidth clamps to; it
        // becomes the layout width, so longer lines wrap.
        float paddedWidth = measureTextWidth(String.valueOf(textView.getText()), paint);
        float paddedHeight;
        // top lies at or above ascent, so diffAsTop is zero or positive: with top -30 and ascent
        // -25 it is 5 px, the gap above the ascent that the corner points skip. The descent value
        // is named leading here.
        float ascent = paint.getFontMetrics().ascent;
        float top = paint.getFontMetrics().top;
        float leading = paint.getFontMetrics().descent;
        float bottom = paint.getFontMetrics().bottom;
        float diffAsTop = ascent - top;
        // A spacingAdd of -50 or less disables the extra offset; otherwise the offset is
        // spacingAdd minus the font spacing converted with pxToDp, so spacingAdd 10 with a
        // converted spacing of 14 gives -4.
        if (spacingAdd <= -50) {
            lineOffset = 0;
        } else {
            lineOffset = (spacingAdd - DensityUtil.pxToDp(getContext(), paint.getFontSpacing()));
        }
        // A fresh layout is built from the current text on each call, so text or style changes
        // show on the next draw.
        StaticLayout textStaticLayout = TextStaticLayout.create(String.valueOf(textView.getText()), paint, (int) paddedWidth, alignment, spacingMult, lineOffset, true);
        paddedWidth = textStaticLayout.getWidth();
        // Height without the last line's descent; 16dp is then added to both sizes for the touch
        // box that isTouchInsideBox tests.
        paddedHeight = textStaticLayout.getHeight() - leading;
        paddedTextWidth = paddedWidth;
        paddedTextHeight = paddedHeight;
        boxWidth = paddedTextWidth + DensityUtil.dpToPx(getContext(), 16);
        boxHeight = paddedTextHeight + DensityUtil.dpToPx(getContext(), 16);

        // Maps the padded local rectangle (5dp added to each side length, top edge lowered by
        // diffAsTop) onto x1..y4 in the order top-left, top-right, bottom-right, bottom-left.
        // setPolyToPoly with a count of 4 uses only the first eight values, so the center entry is
        // ignored.
        if (isPolyMapped) {
            float x1 = points.getX1();
            float y1 = points.getY1();
            float x2 = points.getX2();
            float y2 = points.getY2();
            float x3 = points.getX3();
            float y3 = points.getY3();
            float x4 = points.getX4();
            float y4 = points.getY4();
            // Angle of the quad's top edge in degrees; for example (0,0) to (10,10) gives 45. The
            // pro-mode center snap in onTouchEvent reads this field.
            angle = computeAngle(x1, y1, x2, y2);
            float leftTopX = 0f;
            float leftTopY = 0f;
            paddedWidth = textStaticLayout.getWidth() + DensityUtil.dpToPx(getContext(), 5);
            paddedHeight = textStaticLayout.getHeight() - bottom + DensityUtil.dpToPx(getContext(), 5);

            float localPoints[] = {
                    leftTopX, leftTopY + diffAsTop,
                    leftTopX + paddedWidth, leftTopY + diffAsTop,
                    leftTopX + paddedWidth, leftTopY + paddedHeight,
                    leftTopX, leftTopY + paddedHeight,
                    leftTopX + paddedWidth / 2, leftTopY + paddedHeight / 2
            };

            float realPoints[] = {x1, y1, x2, y2, x3, y3, x4, y4};
            matrix.setPolyToPoly(localPoints, 0, realPoints, 0, 4);
        }

        // Anti-aliasing and bitmap filtering are switched on for the text drawn through the
        // matrix.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Outside rendering only the sizes and matrix are updated, and recover mode stays on.
        if (isRendering) {
            PrintUtils.print("textW:" + textView.getWidth());
            PrintUtils.print("textH:" + textView.getHeight());
            canvas.save();
            canvas.concat(matrix);
            textStaticLayout.draw(canvas);
            canvas.restore();
            isRecoverMode = false;
        }
    }

    /**
     * Extra line offset passed to StaticLayout, recomputed on each draw from spacingAdd.
     */
    private float lineOffset;

    /**
     * The normal path rebuilds the layout from the current paint, applies any pending offset once,
     * maps the padded text rectangle into cornerPoints and contentRect, and draws the text through
     * the matrix while rendering. Afterwards it updates center from the top edge, draws the frame
     * and corner icons while editing, then the center cross and any neighbor guide lines.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // setWaterMark creates matrix and cornerPoints only with a non-null bitmap, so this check
        // also keeps mapPoints from writing into an array that was never created.
        if (bitmap != null && matrix != null) {
            if (isRecoverMode) {
                drawWithPoints(canvas, points, textContent);
            } else {
                // applyPaint writes into textPaint and returns it; a malformed fontColor throws
                // here.
                textPaint = applyPaint(textPaint);
                if (align.equals("left")) {
                    alignment = Layout.Alignment.ALIGN_NORMAL;
                } else if (align.equals("center")) {
                    alignment = Layout.Alignment.ALIGN_CENTER;
                } else if (align.equals("right")) {
                    alignment = Layout.Alignment.ALIGN_OPPOSITE;
                } else {
                    alignment = alignment.ALIGN_CENTER;
                }
                // One-shot swap to pendingText; the flag is cleared so later edits to the text are
                // kept.
                if (isDefaultText) {
                    textView.setText(pendingText);
                    isDefaultText = false;
                }
                float x = 0;
                float y = 0;

                // Pending offsets are fractions of the view size: each is multiplied by the view's
                // width or height, reduced by getRotateMidpointY, passed through dp and back to
                // px, and applied as one translation. Zeroing both afterwards keeps the shift from
                // repeating every frame.
                if (pendingOffsetX != 0 || pendingOffsetY != 0) {
                    float adjustOffsetX = DensityUtil.pxToDp(context, getWidth() * pendingOffsetX) - DensityUtil.pxToDp(context, getRotateMidpointY());
                    float adjustOffsetY = DensityUtil.pxToDp(context, getHeight() * pendingOffsetY) - DensityUtil.pxToDp(context, getRotateMidpointY());
                    Log.d(TAG, "onDraw: adjustOffsetY = " + adjustOffsetY);
                    matrix.postTranslate(DensityUtil.dpToPx(context, adjustOffsetX), DensityUtil.dpToPx(context, adjustOffsetY));
                    pendingOffsetX = 0;
                    pendingOffsetY = 0;
                }
                float paddedWidth = measureTextWidth(String.valueOf(textView.getText()), textPaint);
                float paddedHeight;
                float ascent = textPaint.getFontMetrics().ascent;
                float top = textPaint.getFontMetrics().top;
                float leading = textPaint.getFontMetrics().descent;
                float bottom = textPaint.getFontMetrics().bottom;
                float diffAsTop = ascent - top;
                if (spacingAdd <= -50) {
                    lineOffset = 0;
                } else {
                    lineOffset = (spacingAdd - DensityUtil.pxToDp(getContext(), textPaint.getFontSpacing()));
                }
                StaticLayout textStaticLayout = TextStaticLayout.create(String.valueOf(textView.getText()), textPaint, (int) paddedWidth, alignment, spacingMult, lineOffset, true);
                // Captures the unpadded layout size once; scale drags then multiply it.
                if (firstCreate) {
                    textWidth = textStaticLayout.getWidth();
                    textHeight = textStaticLayout.getHeight();
                    firstCreate = false;
                }
                // Adds 5dp to the layout width, and to the height less the font's bottom metric,
                // to size the frame.
                paddedWidth = textStaticLayout.getWidth() + DensityUtil.dpToPx(getContext(), 5);
                paddedHeight = textStaticLayout.getHeight() - bottom + DensityUtil.dpToPx(getContext(), 5);
                paddedTextWidth = paddedWidth;
                paddedTextHeight = paddedHeight;
                boxWidth = paddedTextWidth + DensityUtil.dpToPx(getContext(), 16);
                boxHeight = paddedTextHeight + DensityUtil.dpToPx(getContext(), 16);
                // Starting the top edge at diffAsTop puts the frame's top at the ascent rather
                // than at the font's top line.
                localPoints = new float[]{
                        x, y + diffAsTop,
                        x + paddedWidth, y + diffAsTop,
                        x + paddedWidth, y + paddedHeight,
                        x, y + paddedHeight,
                        x + paddedWidth / 2, y + paddedHeight / 2
                };

                localRect = new RectF(x, y, x + paddedWidth, y + paddedHeight);
                // Writes all ten values, so cornerPoints must hold at least ten floats, as
                // setWaterMark provides.
                matrix.mapPoints(cornerPoints, localPoints);
                getDegree();
                // One-shot capture of the mapped edge lengths, requested by setting
                // needsOriginalSize.
                if (needsOriginalSize) {
                    originalTextWidth = getRealTextWidth();
                    originalTextHeight = getRealTextHeight();
                    needsOriginalSize = false;
                }

                // contentRect becomes the axis-aligned bounds of the possibly rotated rectangle,
                // so a 100x20 box turned 90 degrees yields a rect 20 wide and 100 tall.
                matrix.mapRect(contentRect, localRect);

                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                // The layout is drawn in matrix space, so its origin sits where the matrix maps
                // (0,0).
                if (isRendering) {
                    canvas.save();
                    canvas.concat(matrix);

                    // localPoints and localRect are reset to the unpadded layout box with height
                    // less diffAsTop; the next onDraw overwrites them before mapping.
                    paddedWidth = textStaticLayout.getWidth();
                    paddedHeight = textStaticLayout.getHeight() - diffAsTop;
                    localPoints = new float[]{
                            0, 0,
                            0 + paddedWidth, 0,
                            0 + paddedWidth, 0 + paddedHeight,
                            0, 0 + paddedHeight,
                            0 + paddedWidth / 2, 0 + paddedHeight / 2
                    };
                    localRect = new RectF(0, 0, 0 + paddedWidth, 0 + paddedHeight);
                    textStaticLayout.draw(canvas);

                    canvas.restore();
                    // Keeps spacingMult in step with the multiplier the layout actually used.
                    spacingMult = textStaticLayout.getSpacingMultiplier();
                }
            }

            // Arguments are top-left x, top-right x, top-left y, top-right y, so center becomes
            // the midpoint of the top edge; the pro-mode snapping in onTouchEvent reads it.
            computeMidpoint(cornerPoints[0], cornerPoints[2], cornerPoints[1], cornerPoints[3]);

            // Three outlines are drawn, the second and third shifted by 1 and 3 px in screen axes.
            // Each icon is a 24dp square centered on a corner: bottom-right gets resizeIcon and
            // then rotateIcon turned 90 degrees about that corner, top-right gets topRightIcon,
            // top-left topLeftIcon and bottom-left resizeIcon.
            if (isEdit) {
                //边框参数
                canvas.drawLine(cornerPoints[0], cornerPoints[1], cornerPoints[2], cornerPoints[3], borderPaint);
                canvas.drawLine(cornerPoints[2], cornerPoints[3], cornerPoints[4], cornerPoints[5], borderPaint);
                canvas.drawLine(cornerPoints[4], cornerPoints[5], cornerPoints[6], cornerPoints[7], borderPaint);
                canvas.drawLine(cornerPoints[6], cornerPoints[7], cornerPoints[0], cornerPoints[1], borderPaint);

                canvas.drawLine(cornerPoints[0] + 1, cornerPoints[1] + 1, cornerPoints[2] - 1, cornerPoints[3] + 1, innerBorderPaint);
                canvas.drawLine(cornerPoints[2] - 1, cornerPoints[3] + 1, cornerPoints[4] - 1, cornerPoints[5] - 1, innerBorderPaint);
                canvas.drawLine(cornerPoints[4] - 1, cornerPoints[5] - 1, cornerPoints[6] + 1, cornerPoints[7] - 1, innerBorderPaint);
                canvas.drawLine(cornerPoints[6] + 1, cornerPoints[7] - 1, cornerPoints[0] + 1, cornerPoints[1] + 1, innerBorderPaint);

                canvas.drawLine(cornerPoints[0] + 3, cornerPoints[1] + 3, cornerPoints[2] - 3, cornerPoints[3] + 3, outerBorderPaint);
                canvas.drawLine(cornerPoints[2] - 3, cornerPoints[3] + 3, cornerPoints[4] - 3, cornerPoints[5] - 3, outerBorderPaint);
                canvas.drawLine(cornerPoints[4] - 3, cornerPoints[5] - 3, cornerPoints[6] + 3, cornerPoints[7] - 3, outerBorderPaint);
                canvas.drawLine(cornerPoints[6] + 3, cornerPoints[7] - 3, cornerPoints[0] + 3, cornerPoints[1] + 3, outerBorderPaint);

                Rect resizeButtonRect = new Rect();
                resizeButtonRect.left = (int) (cornerPoints[4] - DensityUtil.dpToPx(getContext(), 24) / 2.0F);
                resizeButtonRect.right = (int) (cornerPoints[4] + DensityUtil.dpToPx(getContext(), 24) / 2.0F);
                resizeButtonRect.top = (int) (cornerPoints[5] - DensityUtil.dpToPx(getContext(), 24) / 2.0F);
                resizeButtonRect.bottom = (int) (cornerPoints[5] + DensityUtil.dpToPx(getContext(), 24) / 2.0F);
                canvas.drawBitmap(resizeIcon, null, resizeButtonRect, null);

                Rect closeButtonRect = new Rect();
                closeButtonRect.left = (int) (cornerPoints[0] - DensityUtil.dpToPx(getContext(), 24) / 2.0F);
                closeButtonRect.right = (int) (cornerPoints[0] + DensityUtil.dpToPx(getContext(), 24) / 2.0F);
                closeButtonRect.top = (int) (cornerPoints[1] - DensityUtil.dpToPx(getContext(), 24) / 2.0F);
                closeButtonRect.bottom = (int) (cornerPoints[1] + DensityUtil.dpToPx(getContext(), 24) / 2.0F);

                Rect flipButtonRect = new Rect();
                flipButtonRect.left = (int) (cornerPoints[2] - DensityUtil.dpToPx(getContext(), 24) / 2.0F);
                flipButtonRect.right = (int) (cornerPoints[2] + DensityUtil.dpToPx(getContext(), 24) / 2.0F);
                flipButtonRect.top = (int) (cornerPoints[3] - DensityUtil.dpToPx(getContext(), 24) / 2.0F);
                flipButtonRect.bottom = (int) (cornerPoints[3] + DensityUtil.dpToPx(getContext(), 24) / 2.0F);

                Rect duplicateButtonRect = new Rect();
                duplicateButtonRect.left = (int) (cornerPoints[6] - DensityUtil.dpToPx(getContext(), 24) / 2.0F);
                duplicateButtonRect.right = (int) (cornerPoints[6] + DensityUtil.dpToPx(getContext(), 24) / 2.0F);
                duplicateButtonRect.top = (int) (cornerPoints[7] - DensityUtil.dpToPx(getContext(), 24) / 2.0F);
                duplicateButtonRect.bottom = (int) (cornerPoints[7] + DensityUtil.dpToPx(getContext(), 24) / 2.0F);

                canvas.save();
                canvas.rotate(90, cornerPoints[4], cornerPoints[5]);
                canvas.drawBitmap(rotateIcon, null, resizeButtonRect, null);
                canvas.restore();
                canvas.save();
                canvas.drawBitmap(topRightIcon, null, flipButtonRect, null);
                canvas.restore();
                canvas.drawBitmap(topLeftIcon, null, closeButtonRect, null);
                canvas.drawBitmap(resizeIcon, null, duplicateButtonRect, null);
            }

            // Guide lines are drawn after the text and frame, so they lie over them.
            drawGuides(canvas);

            // neighborPoints holds the other sticker's corner points, set during a trial-mode
            // move. The above and below guides run vertically from the neighbor's top or bottom
            // edge midpoint to 10 px past this sticker's far edge.
            if (guideAbove) {
                guidePath.reset();
                if (neighborPoints != null) {
                    guidePath.moveTo((neighborPoints[2] + neighborPoints[0]) / 2, (neighborPoints[1] + neighborPoints[3]) / 2);
                    guidePath.lineTo((neighborPoints[2] + neighborPoints[0]) / 2, (cornerPoints[5] + cornerPoints[7]) / 2 + 10);
                    canvas.drawPath(guidePath, guidePaint);
                }
            }
            if (guideBelow) {
                guidePath.reset();
                if (neighborPoints != null) {
                    guidePath.moveTo((neighborPoints[4] + neighborPoints[6]) / 2, ((neighborPoints[5] + neighborPoints[7]) / 2));
                    guidePath.lineTo((neighborPoints[4] + neighborPoints[6]) / 2, (cornerPoints[1] + cornerPoints[3]) / 2 - 10);
                    canvas.drawPath(guidePath, guidePaint);
                }
            }
            // Left and right guides run horizontally at the neighbor's vertical center, taken as
            // the average of its top-left and bottom-right y, to 10 px beyond this sticker's near
            // side.
            if (guideLeft) {
                guidePath.reset();
                if (neighborPoints != null) {
                    guidePath.moveTo(neighborPoints[2], ((neighborPoints[1] + neighborPoints[5]) / 2));
                    guidePath.lineTo(cornerPoints[0] - 10, (neighborPoints[1] + neighborPoints[5]) / 2);
                    canvas.drawPath(guidePath, guidePaint);
                }
            }
            if (guideRight) {
                guidePath.reset();
                if (neighborPoints != null) {
                    guidePath.moveTo(neighborPoints[0], (neighborPoints[1] + neighborPoints[5]) / 2);
                    guidePath.lineTo(cornerPoints[2] + 10, (neighborPoints[1] + neighborPoints[5]) / 2);
                    canvas.drawPath(guidePath, guidePaint);
                }
            }
            // Edge-snap guides: vertical lines at the neighbor's left or right x and horizontal
            // lines at its top or bottom y, each extended 10 px beyond the corners involved.
            if (snapLeftUp) {
                guidePath.reset();
                if (neighborPoints != null) {
                    guidePath.moveTo(neighborPoints[0], cornerPoints[1] + 10);
                    guidePath.lineTo(neighborPoints[0], neighborPoints[5] - 10);
                    canvas.drawPath(guidePath, guidePaint);
                }
            }
            if (snapLeftDown) {
                guidePath.reset();
                if (neighborPoints != null) {
                    guidePath.moveTo(neighborPoints[0], cornerPoints[5] + 10);
                    guidePath.lineTo(neighborPoints[0], neighborPoints[1] - 10);
                    canvas.drawPath(guidePath, guidePaint);
                }
            }
            if (snapRightUp) {
                guidePath.reset();
                if (neighborPoints != null) {
                    guidePath.moveTo(neighborPoints[2], cornerPoints[3] - 10);
                    guidePath.lineTo(neighborPoints[2], neighborPoints[7] + 10);
                    canvas.drawPath(guidePath, guidePaint);
                }
            }
            if (snapRightDown) {
                guidePath.reset();
                if (neighborPoints != null) {
                    guidePath.moveTo(neighborPoints[2], cornerPoints[7] + 10);
                    guidePath.lineTo(neighborPoints[2], neighborPoints[3] - 10);
                    canvas.drawPath(guidePath, guidePaint);
                }
            }
            if (snapTopLeft) {
                guidePath.reset();
                if (neighborPoints != null) {
                    guidePath.moveTo(neighborPoints[0] - 10, neighborPoints[1]);
                    guidePath.lineTo(cornerPoints[2] + 10, neighborPoints[1]);
                    canvas.drawPath(guidePath, guidePaint);
                }
            }
            if (snapTopRight) {
                guidePath.reset();
                if (neighborPoints != null) {
                    guidePath.moveTo(neighborPoints[2] + 10, neighborPoints[1]);
                    guidePath.lineTo(cornerPoints[0] - 10, neighborPoints[1]);
                    canvas.drawPath(guidePath, guidePaint);
                }
            }
            if (snapBottomLeft) {
                guidePath.reset();
                if (neighborPoints != null) {
                    guidePath.moveTo(neighborPoints[4] - 10, neighborPoints[5]);
                    guidePath.lineTo(cornerPoints[6] + 10, neighborPoints[5]);
                    canvas.drawPath(guidePath, guidePaint);
                }
            }
            if (snapBottomRight) {
                guidePath.reset();
                if (neighborPoints != null) {
                    guidePath.moveTo(neighborPoints[6] + 10, neighborPoints[5]);
                    guidePath.lineTo(cornerPoints[4] - 10, neighborPoints[5]);
                    canvas.drawPath(guidePath, guidePaint);
                }
            }
        }
    }

    /**
     * Fractional offsets consumed once by onDraw; zero on both axes means nothing is pending.
     */
    private float pendingOffsetY;
    private float pendingOffsetX;

    /**
     * Length of the mapped top edge in view pixels, independent of rotation: corners (0,0) and
     * (30,40) give 50.
     */
    public float getRealTextWidth() {
        float theX = Math.abs(cornerPoints[2] - cornerPoints[0]);
        float theY = Math.abs(cornerPoints[3] - cornerPoints[1]);
        return (float) Math.sqrt(theX * theX + theY * theY);
    }

    /**
     * Length of the mapped right edge, from top-right to bottom-right.
     */
    public float getRealTextHeight() {
        float theX = Math.abs(cornerPoints[4] - cornerPoints[2]);
        float theY = Math.abs(cornerPoints[5] - cornerPoints[3]);
        return (float) Math.sqrt(theX * theX + theY * theY);
    }

    public float getDynamicTextLeftTopX() {
        return cornerPoints[0];
    }

    public float getLeftTop() {
        return cornerPoints[0];
    }

    /**
     * Returns the lower of the two top-edge y values plus half their difference, which is their
     * average: 10 and 30 give 20.
     */
    public float getDynamicTextLeftTopY() {
        float dynamicY;
        if (cornerPoints[1] >= cornerPoints[3]) {
            dynamicY = cornerPoints[3];
        } else {
            dynamicY = cornerPoints[1];
        }
        return dynamicY + Math.abs((cornerPoints[1] - cornerPoints[3]) / 2);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Notifies actionListener before the change, so it must be set. The text changes only while
     * rendering, with null or empty content becoming an empty string; the view is redrawn either
     * way.
     */
    public void updateText(String content) {
        actionListener.onBeforeStickerChange(this);
        if (isRendering) {
            if (TextUtils.isEmpty(content)) {
                textView.setText("", TextView.BufferType.NORMAL);
            } else {
                textView.setText(content, TextView.BufferType.NORMAL);
            }
        }
        invalidate();
    }

    public Matrix getMarkMatrix() {
        return matrix;
    }

    /**
     * Redraws so the frame reflects the new state; postInvalidate can be called off the UI thread.
     */
    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Copies the sticker's style onto the given paint and returns that same instance. Letter
     * spacing is applied only on API 21 and later, and a null fontColor leaves the paint's color
     * untouched.
     */
    public TextPaint applyPaint(TextPaint paint) throws RuntimeException {
        paint.setTextSize(fontSize);
        if (Build.VERSION.SDK_INT >= 21) {
            paint.setLetterSpacing(letterSpacing);
        }
        if (fontColor != null) {
            paint.setColor(Color.parseColor(fontColor));
        }
        paint.setFakeBoldText(bold);
        paint.setTypeface(typeface);
        paint.setTextSkewX(skewX);
        return paint;
    }

    /**
     * Returns the widest line's width, for lines measuring 20 and 40 px that is 40, then clamps it
     * to the view's width less one of two dimension resources: above the first limit or below the
     * second, that limit is returned instead.
     */
    public float measureTextWidth(String content, TextPaint paint) {
        float paddedWidth = paint.measureText(content);
        if (content.contains("\n")) {
            // The -1 limit keeps trailing empty lines, which measure 0 and cannot raise the
            // maximum.
            String[] strings = content.split("\n", -1);
            paddedWidth = paint.measureText(strings[0]);
            for (int i = 0; i < strings.length; i++) {
                if (paint.measureText(strings[i]) > paddedWidth) {
                    paddedWidth = paint.measureText(strings[i]);
                }
            }
        }
        if (paddedWidth > getWidth() - getResources().getDimension(2131099884)) {
            return getWidth() - getResources().getDimension(2131099884);
        }
        if (paddedWidth < getWidth() - getResources().getDimension(2131099951)) {
            return getWidth() - getResources().getDimension(2131099951);
        }
        return paddedWidth;
    }

    public float getSkewX() {
        return skewX;
    }

    public void setSkewX(float skewX) {
        this.skewX = skewX;
    }

    public float getSpacingAdd() {
        return spacingAdd;
    }

    public void setSpacingAdd(float spacingAdd) {
        this.spacingAdd = spacingAdd;
    }

    public float getspacingMult() {
        return spacingMult;
    }

    public void setspacingMult(float spacingMult) {
        this.spacingMult = spacingMult;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public void setCapital(boolean capital) {
        this.capital = capital;
    }

    public float getMidpointX() {
        return midpointX;
    }

    /**
     * Recomputes the pivot from the current matrix before returning it, as getRotateMidpointY also
     * does.
     */
    public float getRotateMidpointX() {
        updateRotateMidpoint();
        return rotateMidpoint.x;
    }

    public float getRotateMidpointY() {
        updateRotateMidpoint();
        return rotateMidpoint.y;
    }

    public void setMidpointX(float midpointX) {
        this.midpointX = midpointX;
    }

    public float getMidpointY() {
        return midpointY;
    }

    public void setMidpointY(float midpointY) {
        this.midpointY = midpointY;
    }

    public RatioFrameLayout getBorderLineLayout() {
        return borderLineLayout;
    }

    public void setBorderLineLayout(RatioFrameLayout borderLineLayout) {
        this.borderLineLayout = borderLineLayout;
    }

    private String pendingText;
    private boolean isDefaultText;
    private boolean beenRendered;

    /**
     * Used by applyPaint on the next draw; setFontPath also sets this typeface.
     */
    public void setmTypeface(Typeface mTypeface) {
        this.typeface = mTypeface;
    }

    public void setIsAlpha0(boolean isAlpha0) {
        this.isAlpha0 = isAlpha0;
    }

    public void setBeenRendered(boolean beenRendered) {
        this.beenRendered = beenRendered;
    }

    private SizeAdjustingTextView textView;

    /**
     * Maps the corners of the touch box, (0,0) to (boxWidth, boxHeight) in local space, through
     * the matrix's affine entries and tests the first pointer against that quad. The box starts at
     * the local origin, so its 16dp of extra size reaches past the text on the right and bottom
     * sides only.
     */
    public boolean isTouchInsideBox(MotionEvent event) {
        float[] m = new float[9];
        matrix.getValues(m);
        float x0 = m[0] * 0 + m[1] * 0 + m[2];
        float y0 = m[3] * 0 + m[4] * 0 + m[5];
        float x1 = m[0] * boxWidth + m[1] * 0 + m[2];
        float y1 = m[3] * boxWidth + m[4] * 0 + m[5];
        float x2 = m[0] * 0 + m[1] * boxHeight + m[2];
        float y2 = m[3] * 0 + m[4] * boxHeight + m[5];
        float x3 = m[0] * boxWidth + m[1] * boxHeight + m[2];
        float y3 = m[3] * boxWidth + m[4] * boxHeight + m[5];
        float x = event.getX(0);
        float y = event.getY(0);
        float[] pointXs = new float[4];
        float[] pointYs = new float[4];
        // Corners are reordered to run around the quad: origin, top-right, bottom-right,
        // bottom-left.
        pointXs[0] = x0;
        pointXs[1] = x1;
        pointXs[2] = x3;
        pointXs[3] = x2;
        pointYs[0] = y0;
        pointYs[1] = y1;
        pointYs[2] = y3;
        pointYs[3] = y2;
        return isPointInQuad(pointXs, pointYs, x, y);
    }

    private float boxWidth;
    private float boxHeight;

    // The point lies inside when the four triangles it forms with the edges add up to the quad's area
    private boolean isPointInQuad(float[] pointXs, float[] pointYs, float x, float y) {
        // a to d are side lengths, p to s distances from the touch point to each corner.
        final double a = Math.hypot(pointXs[0] - pointXs[1], pointYs[0] - pointYs[1]);
        final double b = Math.hypot(pointXs[1] - pointXs[2], pointYs[1] - pointYs[2]);
        final double c = Math.hypot(pointXs[3] - pointXs[2], pointYs[3] - pointYs[2]);
        final double d = Math.hypot(pointXs[0] - pointXs[3], pointYs[0] - pointYs[3]);
        final double p = Math.hypot(x - pointXs[0], y - pointYs[0]);
        final double q = Math.hypot(x - pointXs[1], y - pointYs[1]);
        final double r = Math.hypot(x - pointXs[2], y - pointYs[2]);
        final double s = Math.hypot(x - pointXs[3], y - pointYs[3]);

        // Heron's formula gives each triangle's area from its three sides; a*b equals the quad's
        // area when it is a rectangle, as it is under translate, rotate and uniform scale.
        final double pq = (a + p + q) / 2;
        final double qr = (b + q + r) / 2;
        final double rs = (c + r + s) / 2;
        final double sp = (d + s + p) / 2;
        final double abcd = a * b;
        final double pqr = Math.sqrt((pq - a) * pq * (pq - p) * (pq - q));
        final double qrs = Math.sqrt((qr - b) * qr * (qr - q) * (qr - r));
        final double rsp = Math.sqrt((rs - c) * rs * (rs - r) * (rs - s));
        final double spq = Math.sqrt((sp - d) * sp * (sp - s) * (sp - p));

        // For a 4x2 rectangle at the origin, the point (2,1) gives triangles of 2+2+2+2 = 8, equal
        // to a*b, so it is inside; (5,1) gives 2+1+2+5 = 10 and falls outside. The 0.5 slack
        // absorbs rounding at the edge.
        if (pqr + qrs + rsp + spq < abcd) {
            return true;
        }
        return Math.abs(abcd - (pqr + qrs + rsp + spq)) < 0.5;
    }

    private float textTopOffset;
    private boolean isFromUGC;
    private boolean isEdgeSnapped;

    private int clickCount;
    private boolean isTouchDown;
    private float angle;

    /**
     * Only an alpha of exactly 0 counts; scale and move drags are ignored then.
     */
    public boolean isTransparent() {
        return getAlpha() == 0.0f;
    }

    private float paddedTextWidth;
    private float paddedTextHeight;

    /**
     * Stores the display width in dp on each layout; the context must be a VideoEditActivity or
     * the cast throws. When callOnLayout was set, templateContent must be non-null; the top offset
     * comes from font metrics, the matrix is moved to a quarter of the width and half the height
     * and rotated by rotation about midpointX/midpointY, and the template text is shown.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (isBackwardCreated) {
            isBackwardCreated = false;
        }
        int reference = ((VideoEditActivity) getContext()).getWindowManager().getDefaultDisplay().getWidth();
        theViewWidth = DensityUtil.pxToDp(getContext(), reference);
        if (callOnLayout) {
            TextPaint refPaint = new TextPaint();
            refPaint = applyPaint(refPaint);
            float reference1 = measureTextWidth(templateContent, refPaint);
            float ascent = refPaint.getFontMetrics().ascent;
            float top = refPaint.getFontMetrics().top;
            float leading = refPaint.getFontMetrics().descent;
            float bottom = refPaint.getFontMetrics().bottom;
            // Negative of the gap between ascent and top, e.g. -5 for top -30 and ascent -25.
            textTopOffset = -(ascent - top);
            TextStaticLayout.create(String.valueOf(textView.getText()), refPaint, (int) reference1, alignment, spacingMult, 0, true);
            matrix.postTranslate(getWidth() / 4, getHeight() / 2);
            matrix.postRotate((float) rotation, midpointX, midpointY);
            textView.setText(templateContent);
        }
        // Cleared so later layout passes do not translate and rotate the matrix again.
        this.setCallOnLayout(false);
    }

    public void setFirstCreate(boolean firstCreate) {
        this.firstCreate = firstCreate;
    }

    public boolean getFirstCreate() {
        return firstCreate;
    }

    private boolean isRendering;

    /**
     * Resets placement: a non-null bitmap gets a fresh identity matrix, a new ten-float
     * cornerPoints and an empty contentRect, and scaleValue returns to 1. A null bitmap leaves
     * those objects as they were while bitmap becomes null, which stops onDraw from drawing the
     * sticker.
     */
    public void setWaterMark(Bitmap bitmap) {
        if (isRendering && bitmap != null) {
            this.waterMark = bitmap;
            this.bitmap = waterMark;
        } else {
            this.bitmap = bitmap;
        }
        scaleValue = 1.0f;
        setFocusable(true);
        try {
            if (this.bitmap != null) {
                cornerPoints = new float[10];
                contentRect = new RectF();
                matrix = new Matrix();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        postInvalidate();
    }

    private PointF computeMidpoint(float x1, float x2, float y1, float y2) {
        center.x = x1 + (x2 - x1) / 2;
        center.y = y1 + (y2 - y1) / 2;
        return center;
    }

    private PointF center;

    /**
     * Returns a new point midway between the top-left and top-right x and between the top-left and
     * bottom-right y, which is the box center while unrotated; (0,0) before cornerPoints exists.
     */
    public PointF getMid() {
        PointF mid = new PointF();
        if (this != null && this.cornerPoints != null && this.cornerPoints.length != 0) {
            mid.x = this.cornerPoints[0] + (this.cornerPoints[2] - this.cornerPoints[0]) / 2;
            mid.y = this.cornerPoints[1] + (this.cornerPoints[5] - this.cornerPoints[1]) / 2;
        } else {
            mid.x = 0;
            mid.y = 0;
        }

        return mid;
    }

    /**
     * Angle of the vector from the first point to the second in degrees, in the range -180 to 180.
     */
    private float computeAngle(float x0, float y0, float x1, float y1) {
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }

    /**
     * Direction from top-right to top-left, less 180 and wrapped into 0 to 360. Unrotated, (0,0)
     * and (10,0) give 180 - 180 = 0; turned 90 degrees clockwise with top-right at (0,10),
     * atan2(-10,0) = -90 gives -270, wrapped to 90. Returns 0 before cornerPoints exists.
     */
    public float getDegree() {
        if (cornerPoints == null || cornerPoints.length == 0) {
            return 0;
        }
        float dx = cornerPoints[0] - cornerPoints[2];
        float dy = cornerPoints[1] - cornerPoints[3];
        float degrees = (float) Math.toDegrees(Math.atan2(dy, dx)) - 180;
        if (degrees < 0) {
            degrees += 360f;
        }
        return degrees;
    }

    private Path guidePath;
    private boolean snapLeftUp;
    private boolean snapLeftDown;
    private boolean snapRightUp;
    private boolean snapRightDown;
    private boolean snapTopLeft;
    private boolean snapTopRight;
    private boolean snapBottomLeft;
    private boolean snapBottomRight;

    /**
     * Draws a vertical and a horizontal line through the view's middle, placed with getLeft/getTop
     * plus half the size.
     */
    private void drawGuides(Canvas canvas) {
        if (showCenterGuide) {
            guidePath.reset();
            guidePath.moveTo(getLeft() + getWidth() / 2, getTop());
            guidePath.lineTo(getLeft() + getWidth() / 2, getBottom());
            canvas.drawPath(guidePath, guidePaint);
            guidePath.reset();
            guidePath.moveTo(getLeft(), getTop() + getHeight() / 2);
            guidePath.lineTo(getRight(), getTop() + getHeight() / 2);
            canvas.drawPath(guidePath, guidePaint);
        }
    }

    private boolean isXCenterSnapped;
    private boolean isYCenterSnapped;
    private boolean isXCenterLocked;
    private boolean isYCenterLocked;
    private boolean isXSnapped;
    private boolean isYSnapped;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private boolean isDelete;
    private boolean isTopLeftTapped;
    private boolean isTopRightTapped;

    /**
     * Corner points of otherSticker, refreshed on each trial-mode move step for the guide lines.
     */
    private float[] neighborPoints;

    /**
     * Single-finger gesture handler. ACTION_DOWN picks the mode from the hit area, ACTION_MOVE
     * applies rotate, scale or move steps to the matrix after a 5dp slop, and ACTION_UP clears
     * guides and reports taps and double taps. Returning false on a down outside the sticker
     * declines the rest of that gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getActionMasked();
        // Created lazily from the measured size on the first event.
        if (viewRect == null) {
            viewRect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
        touchX = event.getX();
        touchY = event.getY();

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                // A new snap partner is drawn at random from the activity's list on every down;
                // the list must not be empty, and this view may be picked if the list holds it.
                Random random = new Random();
                otherSticker = activity.stickerTextViews.get(random.nextInt(activity.stickerTextViews.size()));
                isTouchDown = true;
                // Order decides overlaps: bottom-left rotate, bottom-right scale, top-right,
                // top-left, then the close area on the top-right corner, reached only where it
                // extends beyond the top-right area. The rotate and scale checks also clear
                // isRotating and isScaling as they run.
                if (isInRotateHandle(touchX, touchY)) {
                    isTouchDown = true;
                    isRotating = true;
                    wasRotated = true;
                    isDownHit = true;
                    isDownInArea = true;
                    this.downX = touchX;
                    this.downY = touchY;
                    updateRotateMidpoint();
                    isDownHit = true;
                    isDownInArea = true;
                } else if (isInBottomRightHandle(touchX, touchY)) {
                    isTouchDown = true;
                    isScaling = true;
                    wasScaled = true;
                    isDownHit = true;
                    isDownInArea = true;
                    this.downX = touchX;
                    this.downY = touchY;
                    updateRotateMidpoint();
                    isDownHit = true;
                    isDownInArea = true;
                    // Distance from the pivot at the start of the scale drag.
                    startDistance = distanceFromCenter(touchX, touchY);
                } else if (isInTopRightHandle(touchX, touchY)) {
                    isTopRightTapped = true;
                } else if (isInTopLeftHandle(touchX, touchY)) {
                    isTopLeftTapped = true;
                } else if (isInCloseHandle(touchX, touchY)) {
                    if (touchListener != null) {
                        touchListener.onStickerDelete(this);
                    }
                } else {
                    // Only the body counts as a selection; a down on the top handles leaves
                    // isDownInArea as it was.
                    if (isTouchInsideBox(event)) {
                        isTouchDown = true;
                        isDownHit = true;
                        isDownInArea = true;
                        this.downX = touchX;
                        this.downY = touchY;
                        isMoving = true;
                        if (touchListener != null) {
                            touchListener.onStickerSelected(this);
                        }
                    } else {
                        // Outside the sticker: leave edit mode and restart double-tap counting.
                        setEdit(false);
                        setmClickCount(0);
                        isDownInArea = false;
                        return false;
                    }

                }
                break;
            // A second finger cancels all drag modes, so later moves in this gesture change
            // nothing.
            case MotionEventCompat.ACTION_POINTER_DOWN:
                isRotating = false;
                isScaling = false;
                isMoving = false;
                isDownInArea = false;
                break;

            // Clears every guide and snap flag so the lines disappear on the next draw.
            case MotionEvent.ACTION_UP:
                showCenterGuide = false;
                guideAbove = false;
                guideBelow = false;
                guideLeft = false;
                guideRight = false;
                snapLeftUp = false;
                snapLeftDown = false;
                snapRightUp = false;
                snapRightDown = false;
                snapTopLeft = false;
                snapTopRight = false;
                snapBottomLeft = false;
                snapBottomRight = false;
                isRotating = false;
                isMoving = false;

                // A top button fires only while editing and when both the down and the up landed
                // on it.
                if (isInTopLeftHandle(touchX, touchY) && isTopLeftTapped && isEdit) {
                    actionListener.onTopLeftButtonClick(this);
                    isTopLeftTapped = false;
                }
                if (isInTopRightHandle(touchX, touchY) && isTopRightTapped && isEdit) {
                    actionListener.onTopRightButtonClick(this);
                    isTopRightTapped = false;
                }
                // A tap needs a down on the sticker that never left the 5dp slop. clickCount grows
                // only after gestures without scale or rotate; on reaching 2 it is reset to 1
                // before the double tap is reported, so with taps 1, 2, 3 the double tap fires
                // after the second and the third.
                if (isTouchDownInArea() && isDownHit) {
                    actionListener.onStickerTapped(this, true);
                    if (!wasScaled && !wasRotated) {
                        clickCount++;
                    }
                    if (clickCount == 2) {
                        setmClickCount(1);
                        actionListener.onStickerDoubleTap(this);
                    }
                }else {//如果没点击到贴纸 点击到其他区域时取消显示
                    // Otherwise hide the center cross, clear the handle flags and decline the
                    // event.
                    showCenterGuide = false;
                    invalidate();
                    wasScaled = false;
                    wasRotated = false;
                    return false;
                }
                wasScaled = false;
                wasRotated = false;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                break;
            // dx and dy are measured from the last applied step, not from the original down.
            case MotionEvent.ACTION_MOVE:
                float dx = touchX - downX;
                float dy = touchY - downY;

                if (isTouchDown) {
                    // Within 5dp of the down the gesture is still a possible tap; leaving it
                    // starts the drag once, since isTouchDown is cleared, and for a real drag
                    // notifies onBeforeStickerChange unless the sticker is flagged
                    // backward-created.
                    if (Math.abs(dx) < DensityUtil.dpToPx(getContext(), 5) && Math.abs(dy) < DensityUtil.dpToPx(getContext(), 5)) {
                        isMove = false;
                        isDownHit = true;
                    } else {
                        isMove = true;
                        isTouchDown = false;
                        isDownHit = false;
                        if (!isBackwardCreated) {
                            if (isMoving || isScaling || isRotating) {
                                actionListener.onBeforeStickerChange(this);
                            }
                        }
                    }
                }

                // isMove persists after the slop is left, and setMove can also set it from
                // outside.
                if (isMove) {
                    setEdited(true);
                    if (isRotating) {
                        // Angle difference between the last and current touch around the pivot;
                        // from (10,0) to (0,10) with pivot (0,0) it is 90. Crossing the ±180 line
                        // gives values like -358, which as a rotation equals +2.
                        float angleDiff = getRotationDelta(event);
                        matrix.postRotate(angleDiff, rotateMidpoint.x, rotateMidpoint.y);
                        matrix.mapRect(contentRect, contentRect);
                        invalidate();
                        downX = touchX;
                        downY = touchY;
                    } else if (isScaling && !isTransparent()) {
                        float distance = distanceFromCenter(downX, downY);
                        float newDistance = distanceFromCenter(event.getX(), event.getY());
                        float difference = distance - newDistance;

                        // The square root of the square is just the absolute difference, so any
                        // change in distance passes.
                        if ((float) Math.sqrt(difference * difference) > 0) {
                            float scaleBy = (newDistance / distance);
                            float newScale = scaleValue * scaleBy;
                            textWidth *= scaleBy;
                            textHeight *= scaleBy;
                            if (newScale >= 0 && newScale <= 10.0f) {
                                matrix.postScale(scaleBy, scaleBy, rotateMidpoint.x, rotateMidpoint.y);
                                scaleFactor *= scaleBy;
                                scaleValue = newScale;
                            }
                        }
                        invalidate();
                        downX = touchX;
                        downY = touchY;
                    } else if (isMoving && !isTransparent()) {
                        // Snapping to otherSticker runs only in trial mode with the sticker
                        // exactly unrotated. Centers within 20 px on an axis are aligned by one
                        // translation, latched by isXSnapped or isYSnapped until they separate;
                        // the y check runs second, so its outcome decides the guide flags.
                        float rotateZero = getDegree();
                        if (rotateZero == 0 && UserMode.isTrialMode) {
                            neighborPoints = otherSticker.getPoint();
                            if (Math.abs(otherSticker.getMid().x - getMid().x) < 20) {
                                float snapX = 0;
                                snapX = otherSticker.getMid().x - getMid().x;
                                if (!isXSnapped) {
                                    matrix.postTranslate(snapX, 0);
                                    isXSnapped = true;
                                }
                                if (otherSticker.getMid().y > getMid().y) {
                                    guideAbove = false;
                                    guideBelow = true;
                                    guideLeft = false;
                                    guideRight = false;
                                } else {
                                    guideAbove = true;
                                    guideBelow = false;
                                    guideLeft = false;
                                    guideRight = false;
                                }
                            } else {
                                isXSnapped = false;
                                guideAbove = false;
                                guideBelow = false;
                                guideLeft = false;
                                guideRight = false;
                            }

                            if (Math.abs(otherSticker.getMid().y - getMid().y) < 20) {
                                float snapY = 0;
                                snapY = otherSticker.getMid().y - getMid().y;
                                if (!isYSnapped) {
                                    matrix.postTranslate(0, snapY);
                                    isYSnapped = true;
                                }
                                if (otherSticker.getMid().x > getMid().x) {
                                    guideAbove = false;
                                    guideBelow = false;
                                    guideLeft = true;
                                    guideRight = false;
                                    snapLeftUp = false;
                                    snapLeftDown = false;
                                    snapRightUp = false;
                                    snapRightDown = false;
                                    snapTopLeft = false;
                                    snapTopRight = false;
                                    snapBottomLeft = false;
                                    snapBottomRight = false;
                                } else {
                                    guideAbove = false;
                                    guideBelow = false;
                                    guideLeft = false;
                                    guideRight = true;
                                    snapLeftUp = false;
                                    snapLeftDown = false;
                                    snapRightUp = false;
                                    snapRightDown = false;
                                    snapTopLeft = false;
                                    snapTopRight = false;
                                    snapBottomLeft = false;
                                    snapBottomRight = false;
                                }
                            } else {
                                isYSnapped = false;
                                guideAbove = false;
                                guideBelow = false;
                                guideLeft = false;
                                guideRight = false;
                            }

                            // Edge snapping checks left, right, top and bottom bounds in that
                            // order and uses the first within 20 px; the single isEdgeSnapped
                            // latch allows one snap until no edge is near.
                            if (Math.abs(otherSticker.getContentRect().left - getContentRect().left) < 20) {
                                float snapX = 0;
                                snapX = otherSticker.getContentRect().left - getContentRect().left;
                                if (!isEdgeSnapped) {
                                    matrix.postTranslate(snapX, 0);
                                    isEdgeSnapped = true;
                                    if (otherSticker.getContentRect().bottom > getContentRect().bottom) {

                                        snapLeftUp = true;
                                        snapLeftDown = false;
                                        snapRightUp = false;
                                        snapRightDown = false;
                                        snapTopLeft = false;
                                        snapTopRight = false;
                                        snapBottomLeft = false;
                                        snapBottomRight = false;
                                    } else {

                                        snapLeftUp = false;
                                        snapLeftDown = true;
                                        snapRightUp = false;
                                        snapRightDown = false;
                                        snapTopLeft = false;
                                        snapTopRight = false;
                                        snapBottomLeft = false;
                                        snapBottomRight = false;
                                    }
                                }
                            } else if (Math.abs(otherSticker.getContentRect().right - getContentRect().right) < 20) {
                                float snapX = 0;
                                snapX = otherSticker.getContentRect().right - getContentRect().right;
                                if (!isEdgeSnapped) {
                                    matrix.postTranslate(snapX, 0);
                                    isEdgeSnapped = true;
                                    if (otherSticker.getContentRect().bottom > getContentRect().bottom) {

                                        snapLeftUp = false;
                                        snapLeftDown = false;
                                        snapRightUp = true;
                                        snapRightDown = false;
                                        snapTopLeft = false;
                                        snapTopRight = false;
                                        snapBottomLeft = false;
                                        snapBottomRight = false;
                                    } else {

                                        snapLeftUp = false;
                                        snapLeftDown = false;
                                        snapRightUp = false;
                                        snapRightDown = true;
                                        snapTopLeft = false;
                                        snapTopRight = false;
                                        snapBottomLeft = false;
                                        snapBottomRight = false;
                                    }
                                }
                            } else if (Math.abs(otherSticker.getContentRect().top - getContentRect().top) < 20) {
                                float snapY = 0;
                                snapY = otherSticker.getContentRect().top - getContentRect().top;
                                if (!isEdgeSnapped) {
                                    matrix.postTranslate(0, snapY);
                                    isEdgeSnapped = true;
                                    if (otherSticker.getContentRect().left > getContentRect().left) {

                                        snapLeftUp = false;
                                        snapLeftDown = false;
                                        snapRightUp = false;
                                        snapRightDown = false;
                                        snapTopLeft = false;
                                        snapTopRight = true;
                                        snapBottomLeft = false;
                                        snapBottomRight = false;
                                    } else {

                                        snapLeftUp = false;
                                        snapLeftDown = false;
                                        snapRightUp = false;
                                        snapRightDown = false;
                                        snapTopLeft = true;
                                        snapTopRight = false;
                                        snapBottomLeft = false;
                                        snapBottomRight = false;
                                    }
                                }
                            } else if (Math.abs(otherSticker.getContentRect().bottom - getContentRect().bottom) < 20) {
                                float snapY = 0;
                                snapY = otherSticker.getContentRect().bottom - getContentRect().bottom;
                                if (!isEdgeSnapped) {
                                    matrix.postTranslate(0, snapY);
                                    isEdgeSnapped = true;
                                    if (otherSticker.getContentRect().left > getContentRect().left) {

                                        snapLeftUp = false;
                                        snapLeftDown = false;
                                        snapRightUp = false;
                                        snapRightDown = false;
                                        snapTopLeft = false;
                                        snapTopRight = false;
                                        snapBottomLeft = false;
                                        snapBottomRight = true;
                                    } else {

                                        snapLeftUp = false;
                                        snapLeftDown = false;
                                        snapRightUp = false;
                                        snapRightDown = false;
                                        snapTopLeft = false;
                                        snapTopRight = false;
                                        snapBottomLeft = true;
                                        snapBottomRight = false;
                                    }
                                }
                            } else {
                                isEdgeSnapped = false;
                                snapLeftUp = false;
                                snapLeftDown = false;
                                snapRightUp = false;
                                snapRightDown = false;
                                snapTopLeft = false;
                                snapTopRight = false;
                                snapBottomLeft = false;
                                snapBottomRight = false;
                            }
                        }

                        // The drag itself is applied after any snap shift.
                        matrix.postTranslate(dx, dy);
                        // Pro-mode snapping compares center, the top-edge midpoint from the last
                        // draw, with the view's middle. When an edge, taken as center.x plus or
                        // minus half textWidth, is within 10 px of the middle and angle is 0, 90,
                        // 180 or -90, it is moved onto it: with middle 500, center.x 556 and
                        // textWidth 100, 56 - 50 = 6, so the shift is -6. Y is checked only when
                        // no x case matched.
                        if (UserMode.isProMode) {
                            if (Math.abs(Math.abs(center.x - (getLeft() + getWidth() / 2)) - getTextWidth() / 2) < 10) {
                                showCenterGuide = true;
                                if (angle == 0 || angle == 90 || angle == 180 || angle == -90) {
                                    if (!isXCenterSnapped) {
                                        float snapX = 0;
                                        if (center.x - (getLeft() + getWidth() / 2) > 0) {
                                            snapX = -(Math.abs(center.x - (getLeft() + getWidth() / 2)) - getTextWidth() / 2);
                                        } else {
                                            snapX = Math.abs(center.x - (getLeft() + getWidth() / 2)) - getTextWidth() / 2;
                                        }
                                        matrix.postTranslate(snapX, 0);
                                        isXCenterSnapped = true;
                                    }
                                }
                            } else if (Math.abs(center.x - (getLeft() + getWidth() / 2)) < 40) {
                                // Within 40 px of the middle only the cross is shown and the edge
                                // latches reset.
                                showCenterGuide = true;
                                isXCenterSnapped = false;
                                isYCenterSnapped = false;
                            } else if (Math.abs(Math.abs(center.y - (getTop() + getHeight() / 2)) - getTextHeight() / 2) < 10) {
                                showCenterGuide = true;
                                if (angle == 0 || angle == 90 || angle == 180 || angle == -90) {
                                    if (!isYCenterSnapped) {
                                        float snapY = 0;
                                        if (center.y - (getTop() + getHeight() / 2) > 0) {
                                            snapY = -(Math.abs(center.y - (getTop() + getHeight() / 2)) - getTextHeight() / 2);
                                        } else {
                                            snapY = Math.abs(center.y - (getTop() + getHeight() / 2)) - getTextHeight() / 2;
                                        }
                                        matrix.postTranslate(0, snapY);
                                        isYCenterSnapped = true;
                                    }
                                }
                            } else if (Math.abs(center.y - (getTop() + getHeight() / 2)) < 40) {
                                showCenterGuide = true;
                                isXCenterSnapped = false;
                                isYCenterSnapped = false;
                            } else {
                                showCenterGuide = false;
                                isXCenterSnapped = false;
                                isYCenterSnapped = false;
                            }
                            // A second stage locks center itself onto the middle once when within
                            // 10 px; x takes precedence over y here too.
                            if (Math.abs(center.x - (getLeft() + getWidth() / 2)) < 10) {
                                showCenterGuide = true;
                                if (!isXCenterLocked) {
                                    float snapX = 0;
                                    snapX = center.x - (getLeft() + getWidth() / 2);
                                    matrix.postTranslate(-snapX, 0);
                                    isXCenterLocked = true;
                                }
                            } else if (Math.abs(center.y - (getTop() + getHeight() / 2)) < 10) {
                                showCenterGuide = true;
                                if (!isYCenterLocked) {
                                    float snapY = 0;
                                    snapY = center.y - (getTop() + getHeight() / 2);
                                    matrix.postTranslate(0, -snapY);
                                    isYCenterLocked = true;
                                }
                            } else {
                                showCenterGuide = false;
                                isXCenterLocked = false;
                                isYCenterLocked = false;
                            }
                        }
                        invalidate();

                        downX = touchX;
                        downY = touchY;
                    }
                    // After the first applied step the slop check no longer runs.
                    isTouchDown = false;
                }
                break;
            default:
                break;
        }
        // Every other event in the gesture is consumed.
        return true;
    }

    /**
     * Neighbor guide flags set during trial-mode moves and drawn by onDraw.
     */
    private boolean guideAbove, guideBelow, guideLeft, guideRight;

    public RectF getContentRect() {
        return contentRect;
    }

    /**
     * Straight-line distance from rotateMidpoint, so the pivot must be current.
     */
    private float distanceFromCenter(float x, float y) {
        return (float) Math.sqrt((x - rotateMidpoint.x) * (x - rotateMidpoint.x) + (y - rotateMidpoint.y) * (y - rotateMidpoint.y));
    }

    private float getTextWidth() {
        return textWidth;
    }

    private float getTextHeight() {
        return textHeight;
    }

    private float getRotationDelta(MotionEvent event) {
        float angle1 = angleFromCenter(downX, downY);
        float angle2 = angleFromCenter(event.getX(), event.getY());
        return angle2 - angle1;
    }

    private float angleFromCenter(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - rotateMidpoint.y, x - rotateMidpoint.x));
    }

    /**
     * The pivot is the midpoint between the mapped local origin and the mapped (paddedTextWidth,
     * paddedTextHeight), the center of the padded text box under the affine part of the matrix:
     * with an identity matrix and a 200x60 box it is (100,30).
     */
    private void updateRotateMidpoint() {
        float[] m = new float[9];
        matrix.getValues(m);
        float x0 = m[0] * 0 + m[1] * 0 + m[2];
        float y0 = m[3] * 0 + m[4] * 0 + m[5];
        float x1 = m[0] * paddedTextWidth + m[1] * paddedTextHeight + m[2];
        float y1 = m[3] * paddedTextWidth + m[4] * paddedTextHeight + m[5];
        rotateMidpoint.set((x0 + x1) / 2, (y0 + y1) / 2);
    }

    /**
     * Tests a square of two thirds of the handle size centered on the bottom-left corner: a 60 px
     * handle gives ±20 px. Calling it also clears isRotating.
     */
    public boolean isInRotateHandle(float touchX, float touchY) {
        isRotating = false;

        float x = cornerPoints[6];
        float y = cornerPoints[7];

        RectF rightBottomHandle = new RectF(x - (handleWidth / 3), y - (handleHeight / 3),
                x + (handleWidth / 3), y + (handleHeight / 3));

        if (rightBottomHandle.contains(touchX, touchY)) {
            return true;
        }
        return false;
    }

    /**
     * Same test on the bottom-right corner; calling it clears isScaling.
     */
    public boolean isInBottomRightHandle(float touchX, float touchY) {
        isScaling = false;
        float x = cornerPoints[4];
        float y = cornerPoints[5];

        RectF rightBottomHandle = new RectF(x - (handleWidth / 3), y - (handleHeight / 3),
                x + (handleWidth / 3), y + (handleHeight / 3));

        if (rightBottomHandle.contains(touchX, touchY)) {
            return true;
        }
        return false;
    }

    /**
     * Half-size test on the top-right corner with the shared handle sizes.
     */
    private boolean isInTopRightHandle(float touchX, float touchY) {
        float x = cornerPoints[2];
        float y = cornerPoints[3];

        RectF rightBottomHandle = new RectF(x - (handleWidth / 2), y - (handleHeight / 2),
                x + (handleWidth / 2), y + (handleHeight / 2));

        if (rightBottomHandle.contains(touchX, touchY)) {
            return true;
        }
        return false;
    }

    /**
     * Half-size test on the top-left corner with its own handle sizes.
     */
    private boolean isInTopLeftHandle(float touchX, float touchY) {
        float x = cornerPoints[0];
        float y = cornerPoints[1];
        RectF rightBottomHandle = new RectF(
                x - (topLeftHandleWidth / 2), y - (topLeftHandleHeight / 2),
                x + (topLeftHandleWidth / 2), y + (topLeftHandleHeight / 2)
        );

        if (rightBottomHandle.contains(touchX, touchY)) {
            return true;
        }
        return false;
    }

    /**
     * Tests the same corner as isInTopRightHandle but with the top-right handle sizes.
     */
    private boolean isInCloseHandle(float touchX, float touchY) {
        float x = cornerPoints[2];
        float y = cornerPoints[3];

        RectF rightBottomHandle = new RectF(x - (topRightHandleWidth / 2), y - (topRightHandleHeight / 2),
                x + (topRightHandleWidth / 2), y + (topRightHandleHeight / 2));

        if (rightBottomHandle.contains(touchX, touchY)) {
            return true;
        }
        return false;
    }

    /**
     * onStickerSelected is called on a down on the body, onStickerDelete on a down in the close
     * area; both calls are skipped while no listener is set.
     */
    public interface OnStickerTouchListener {
        void onStickerSelected(StickerTextView view);

        void onStickerDelete(StickerTextView view);
    }

    public void setOnStickerTextActionListener(OnStickerTextActionListener listener) {
        this.actionListener = listener;
    }

    public OnStickerTextActionListener getOnStickerTextActionListener() {
        return actionListener;
    }

    public void setOnStickerTouchListener(OnStickerTouchListener listener) {
        touchListener = listener;
    }

    public void setPoints(Points points) {
        this.points = points;
    }

    public Points getPoints() {
        return this.points;
    }

    public float[] getPoint() {
        return cornerPoints;
    }

    public Bitmap getmBitmap() {
        return bitmap;
    }

    /**
     * Copies the values into the existing matrix, so setWaterMark must have created it; later
     * changes to the argument do not move the sticker.
     */
    @Override
    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    public boolean getIsRecoverMode() {
        return isRecoverMode;
    }

    private Paint guidePaint;

    /**
     * Corner getters read cornerPoints in top-left, top-right, bottom-right, bottom-left order and
     * need it created.
     */
    public float getX1() {
        return cornerPoints[0];
    }

    public float getY1() {
        return cornerPoints[1];
    }

    public float getX2() {
        return cornerPoints[2];
    }

    public float getY2() {
        return cornerPoints[3];
    }

    public float getX3() {
        return cornerPoints[4];
    }

    public float getY3() {
        return cornerPoints[5];
    }

    public float getX4() {
        return cornerPoints[6];
    }

    public float getY4() {
        return cornerPoints[7];
    }

    public String getText() {
        return textView.getText().toString();
    }

    /**
     * Toggles the frame and icons; postInvalidate can be called off the UI thread.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
        postInvalidate();
    }

    public void setLastIndex(int index) {
        this.lastIndex = index;
    }

    public void setPositionInFrameLayout(int position) {
        this.positionInFrame = position;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public void setTextcontent(String content) {
        this.textContent = content;
    }

    public void setCallOnLayout(boolean callOnLayout) {
        this.callOnLayout = callOnLayout;
    }

    /**
     * Parsing first makes an unparseable color throw IllegalArgumentException before anything is
     * stored, so the previous color stays.
     */
    public void setFontColor(String colorToAdd) {
        Color.parseColor(colorToAdd);
        this.fontColor = colorToAdd;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * Paths starting with "fonts" load from assets; other paths load from disk only if the file
     * exists, otherwise the typeface stays as it was. A null path throws on startsWith.
     */
    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
        if (this.fontPath.startsWith("fonts")) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), this.fontPath);
        } else {
            if (FileUtil.fileExists(this.fontPath)) {
                typeface = Typeface.createFromFile(this.fontPath);
            }
        }
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setBorderHeight(float borderHeight) {
        this.borderHeight = borderHeight;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setTemplateContent(String templateContent) {
        this.templateContent = templateContent;
    }

    public String getTemplateContent() {
        return templateContent;
    }

    public void setTextBorderHeight(int textBorderHeight) {
        this.textBorderHeight = textBorderHeight;
    }

    /**
     * Recognized values are left, center and right; anything else draws centered.
     */
    public void setAlign(String alinement) {
        this.align = alinement;
    }

    public String getFontColor() {
        return fontColor;
    }

    public float getFontSize() {
        return fontSize;
    }

    public String getFontPath() {
        return fontPath;
    }

    public boolean getIsBold() {
        return bold;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public int getTextBorderHeight() {
        return textBorderHeight;
    }

    public float getBorderHeight() {
        return borderHeight;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public String getAlign() {
        return align;
    }

    public int getmClickCount() {
        return this.clickCount;
    }

    /**
     * Used to restart double-tap counting, e.g. 0 on a down outside and 1 after a double tap.
     */
    public void setmClickCount(int cliCou) {
        this.clickCount = cliCou;
    }

    protected StickerTextView() {
        super(null);
    }

    public void setmIsDownInArea(boolean downInArea) {
        this.isDownInArea = downInArea;
    }

    public int getViewIndex() {
        return viewIndex;
    }

    public void setViewIndex(int viewIndex) {
        this.viewIndex = viewIndex;
    }

    public int getTheViewWidth() {
        return theViewWidth;
    }

    public float getmTextTopOffset() {
        return textTopOffset;
    }

    public void setmTextTopOffset(float topOffset) {
        this.textTopOffset = topOffset;
    }

    private int positionInFrame;
    private Typeface typeface;
    private TextPaint textPaint;
    private boolean showCenterGuide;
    private String align;
    private double rotation;
    private boolean capital;

    public SizeAdjustingTextView getSizeTextView() {
        return textView;
    }

    /**
     * Renders the whole view into a new ARGB_8888 bitmap of the view's size, which must be
     * non-zero for createBitmap. isPolyMapped is set to true afterwards whatever it held before.
     */
    @Override
    public Bitmap getBitmap() {
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Render without re-mapping the text onto the stored points
        isPolyMapped = false;
        draw(canvas);
        isPolyMapped = true;
        canvas.save();
        return result;
    }

    /**
     * Ratio of the accumulated scale steps in scaleFactor to baseScale.
     */
    public float getFinalScale() {
        return scaleFactor / baseScale;
    }

    public void setIsManuallyAdded(boolean isManuallyAdded) {
        this.isManuallyAdded = isManuallyAdded;
    }

    public boolean getIsManuallyAdded() {
        return isManuallyAdded;
    }

    public void setFromUGCpackage(boolean isFromUGC) {
        this.isFromUGC = isFromUGC;
    }

    /**
     * One-shot request for onDraw to record originalTextWidth and originalTextHeight.
     */
    private boolean needsOriginalSize;

    public float getmOriginalTextWidth() {
        return originalTextWidth;
    }

    public void setmOriginalTextWidth(float originalTextWidth) {
        this.originalTextWidth = originalTextWidth;
    }

    public float getmOriginalTextHeight() {
        return originalTextHeight;
    }

    public void setmOriginalTextHeight(float originalTextHeight) {
        this.originalTextHeight = originalTextHeight;
    }

    public void setBackwardCreated(boolean backwardCreated) {
        this.isBackwardCreated = backwardCreated;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public void setDefaultText(boolean defaultText) {
        this.isDefaultText = defaultText;
    }

    private boolean isMove;

    public boolean isTouchDownInArea() {
        return isDownInArea;
    }

    public void setMove(boolean isMove) {
        this.isMove = isMove;
    }

    /**
     * Degrees applied once in onLayout about midpointX/midpointY when callOnLayout is set.
     */
    public Double getRotations() {
        return rotation;
    }

    public void setRotation(Double rotations) {
        this.rotation = rotations;
    }

    public void setEdited(boolean isEdited) {
        this.isEdited = isEdited;
    }

    public boolean getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public Typeface getmTypeface() {
        return typeface;
    }

    /**
     * Snap partner for the current gesture, chosen at random on each down.
     */
    private StickerTextView otherSticker;
}
