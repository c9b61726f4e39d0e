/*
 * Shows one bitmap as a sticker placed by the inherited imageMatrix, draws it through the
 * inherited animation effects, and lets the user move, scale, rotate and delete it by touch.
 * setBitmap (or setImageResource) resets the matrix, works out the scale limits and loads the
 * handle icons, then centres the sticker. onDraw maps the bitmap's corners through the matrix,
 * puts the four handle rectangles on those corners and fills the inherited box, centre and corner
 * fields. onTouchEvent hit-tests the rectangles from the latest draw, so touches act on where the
 * sticker was last drawn. It picks a mode on ACTION_DOWN, applies small changes to imageMatrix on
 * each ACTION_MOVE and reports every event to the OperationListener.
 */
package com.prinono.studio.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import com.raltaria.AnimationCanvas;
import com.prinono.studio.editor.R;
import com.prinono.studio.editor.util.DisplayUtil;

import java.util.List;

public class StickerView
  extends BaseImageView
{
  private float bitmapWidth = 0.0F;
  private Rect closeHandleRect;
  private Bitmap closeIcon;
  private int closeIconHeight;
  private int closeIconWidth;
  /**
   * Pivot for scaling and rotating from the scale handle; updateCenterPoint sets it to the
   * midpoint between the top-left corner and the touch.
   */
  private PointF centerPoint = new PointF();
  private Paint borderPaint;
  /**
   * Touch distance from centerPoint at the last accepted scale step; each move's factor is its
   * current distance divided by this.
   */
  private float startDistance;
  private final float edgeRatio = 0.09F;
  private Rect flipHandleRect;
  private Bitmap flipIcon;
  private int flipIconHeight;
  private int flipIconWidth;
  private DisplayMetrics displayMetrics;
  /**
   * Cleared on the first onLayout call and read nowhere else here.
   */
  private boolean isFirstLayout = true;
  private boolean isFlagged = false;
  private boolean isMultiTouch = false;
  private boolean isRotated = false;
  private boolean isScaling = false;
  private boolean isTranslating;
  private float lastTouchX;
  private float lastTouchY;
  /**
   * Default limits, replaced by initScaleAndIcons whenever setBitmap runs.
   */
  private float maxScale = 1.2F;
  private float minScale = 0.5F;
  private OperationListener operationListener;
  /**
   * Last angle in degrees used as the baseline for rotation; it holds a corner-to-touch angle in
   * scale mode and the two-finger angle in multi-touch mode.
   */
  private float rotateAngle;
  private Rect rotateHandleRect;
  private Bitmap rotateIcon;
  private int rotateIconHeight;
  private int rotateIconWidth;
  private Bitmap scaleIcon;
  private Rect scaleHandleRect;
  private int scaleIconHeight;
  private int scaleIconWidth;
  private Bitmap sourceBitmap;
  /**
   * In pixels; used both as the least two-finger spacing that starts multi-touch and as the extra
   * margin around the scale handle.
   */
  private final float touchSlop = 20.0F;
  private int imageResId;
  private int viewWidth;
  private int viewHeight;
  /**
   * Half the bitmap's diagonal in bitmap pixels; touch distance divided by it is compared with
   * minScale and maxScale.
   */
  private double halfDiagonal;
  private float spacing;

  AnimationCanvas animationCanvas = null;
  float offset =0;
  private final long animDuration = 0;

  public StickerView(Context context)
  {
    super(context);
    initViews();
  }

  public StickerView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initViews();
  }

  public StickerView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  /**
   * Every constructor calls this, so the handle rectangles and paint exist before any draw or
   * touch. The view size starts as the full screen until setViewSize replaces it.
   */
  private void initViews()
  {
    closeHandleRect = new Rect();
    scaleHandleRect = new Rect();
    flipHandleRect = new Rect();
    rotateHandleRect = new Rect();
    borderPaint = new Paint();
    borderPaint.setColor(Color.parseColor("#ffffff"));
    borderPaint.setAntiAlias(true);
    borderPaint.setDither(true);
    borderPaint.setStyle(Paint.Style.STROKE);
    // A 1 dp outline, converted to pixels for the current screen density.
    borderPaint.setStrokeWidth(DisplayUtil.dpToPx(1));
    this.displayMetrics = getResources().getDisplayMetrics();
    this.viewWidth = this.displayMetrics.widthPixels;
    this.viewHeight = this.displayMetrics.heightPixels;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    // Moves the sticker vertically so the close handle's top keeps the same fraction of the
    // height; with top 200, oldh 1000 and h 1200 it is (int)(0.2 * 1200) - 200 = 40 px down.
    int translateY = (int)((float)this.closeHandleRect.top / oldh * h) - this.closeHandleRect.top;
    this.imageMatrix.postTranslate(0.0F, translateY);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    if (this.isFirstLayout) {
      this.isFirstLayout = false;
    }
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    if (this.sourceBitmap != null)
    {
      // Entries 0-5 are the affine part of the matrix, so x' = v0*x + v1*y + v2 and y' = v3*x +
      // v4*y + v5; the eight values below are the bitmap's four corners in view coordinates.
      float[] mapPoints = new float[9];
      this.imageMatrix.getValues(mapPoints);
      float srcLeftTopX = mapPoints[0] * 0.0F + mapPoints[1] * 0.0F + mapPoints[2];
      float srcLeftTopY = mapPoints[3] * 0.0F + mapPoints[4] * 0.0F + mapPoints[5];
      float srcRightTopX = mapPoints[0] * this.sourceBitmap.getWidth() + mapPoints[1] * 0.0F + mapPoints[2];
      float srcRightTopY = mapPoints[3] * this.sourceBitmap.getWidth() + mapPoints[4] * 0.0F + mapPoints[5];
      float srcLeftBottomX = mapPoints[0] * 0.0F + mapPoints[1] * this.sourceBitmap.getHeight() + mapPoints[2];
      float srcLeftBottomY = mapPoints[3] * 0.0F + mapPoints[4] * this.sourceBitmap.getHeight() + mapPoints[5];
      float srcRightBottomX = mapPoints[0] * this.sourceBitmap.getWidth() + mapPoints[1] * this.sourceBitmap.getHeight() + mapPoints[2];
      float srcRightBottomY = mapPoints[3] * this.sourceBitmap.getWidth() + mapPoints[4] * this.sourceBitmap.getHeight() + mapPoints[5];
      canvas.save();

      // Each handle rectangle is the 70% icon size centred on one corner: close at top-right,
      // scale at bottom-right, rotate at top-left and flip at bottom-left. The half sizes use
      // integer division, so a 35 px icon gets a 17 px half.
      this.closeHandleRect.left = ((int)(srcRightTopX - this.closeIconWidth / 2));
      this.closeHandleRect.right = ((int)(srcRightTopX + this.closeIconWidth / 2));
      this.closeHandleRect.top = ((int)(srcRightTopY - this.closeIconHeight / 2));
      this.closeHandleRect.bottom = ((int)(srcRightTopY + this.closeIconHeight / 2));
      this.scaleHandleRect.left = ((int)(srcRightBottomX - this.scaleIconWidth / 2));
      this.scaleHandleRect.right = ((int)(srcRightBottomX + this.scaleIconWidth / 2));
      this.scaleHandleRect.top = ((int)(srcRightBottomY - this.scaleIconHeight / 2));
      this.scaleHandleRect.bottom = ((int)(srcRightBottomY + this.scaleIconHeight / 2));
      this.rotateHandleRect.left = ((int)(srcLeftTopX - this.rotateIconWidth / 2));
      this.rotateHandleRect.right = ((int)(srcLeftTopX + this.rotateIconWidth / 2));
      this.rotateHandleRect.top = ((int)(srcLeftTopY - this.rotateIconHeight / 2));
      this.rotateHandleRect.bottom = ((int)(srcLeftTopY + this.rotateIconHeight / 2));
      this.flipHandleRect.left = ((int)(srcLeftBottomX - this.flipIconWidth / 2));
      this.flipHandleRect.right = ((int)(srcLeftBottomX + this.flipIconWidth / 2));
      this.flipHandleRect.top = ((int)(srcLeftBottomY - this.flipIconHeight / 2));
      this.flipHandleRect.bottom = ((int)(srcLeftBottomY + this.flipIconHeight / 2));
      // The smallest X among all four handle centres.
      this.leftBottomX = this.closeHandleRect.centerX();
      this.leftBottomX = (this.leftBottomX > this.scaleHandleRect.centerX() ? this.scaleHandleRect.centerX() : this.leftBottomX);
      this.leftBottomX = (this.leftBottomX > this.rotateHandleRect.centerX() ? this.rotateHandleRect.centerX() : this.leftBottomX);
      this.leftBottomX = (this.leftBottomX > this.flipHandleRect.centerX() ? this.flipHandleRect.centerX() : this.leftBottomX);
      // The largest Y among the flip, scale and rotate handle centres.
      this.leftBottomY = this.flipHandleRect.centerY();
      this.leftBottomY = (this.leftBottomY < this.scaleHandleRect.centerY() ? this.scaleHandleRect.centerY() : this.leftBottomY);
      this.leftBottomY = (this.leftBottomY < this.rotateHandleRect.centerY() ? this.rotateHandleRect.centerY() : this.leftBottomY);
      this.leftBottomY = (this.leftBottomY < this.flipHandleRect.centerY() ? this.flipHandleRect.centerY() : this.leftBottomY);
      // The edge lengths come from corner distances, not from the bitmap size, so they stay right
      // when the sticker is rotated; a top edge from (100,100) to (300,100) gives boxWidth 200.
      float bw = Math.abs(this.closeHandleRect.centerX() - this.rotateHandleRect.centerX());
      float bh = Math.abs(this.closeHandleRect.centerY() - this.rotateHandleRect.centerY());
      this.boxWidth = (float)Math.sqrt(bw * bw + bh * bh);
      float bw2 = Math.abs(this.scaleHandleRect.centerX() - this.closeHandleRect.centerX());
      float bh2 = Math.abs(this.scaleHandleRect.centerY() - this.closeHandleRect.centerY());
      this.boxHeight = (float)Math.sqrt(bw2 * bw2 + bh2 * bh2);

      // Worked out from the top-left and bottom-right corners, which are opposite corners even
      // after rotation.
      this.centerCoords = computeCenterCoord(srcLeftTopX,  srcLeftTopY, srcRightBottomX, srcRightBottomY);

      // The second effect only draws when the first one did not; the fallback draws when neither did.
      boolean drawn = false;
      boolean drawnSecond = false;
      try
      {
        // Only the first two entries of animations are used; any later ones are skipped.
        for (int i = 0; i < this.animations.size(); i++)
        {
          if (i == 0)
            drawn = (this.animations.get(i)).animate(this.sourceBitmap, canvas, null, this.imageMatrix, centerCoords,  startTime, endTime, currentTime, animationTime);
          else if (i == 1)
            drawnSecond = (!drawn ?
                    (this.animations.get(i)).animate(this.sourceBitmap, canvas, null, this.imageMatrix, centerCoords,  startTime, endTime, currentTime, animationTime) : false);
        }
        if ((!drawn) && (!drawnSecond)){
          // Fallback that draws the sticker with no effect, using 200 as its animation time.
          noneAnimation.animate(this.sourceBitmap, canvas, null, this.imageMatrix, centerCoords,  startTime, endTime, currentTime, 200);
        }
      }
      catch (Exception e)
      {
      }
      // Pairs with canvas.save above, so any canvas state the effects change does not reach the
      // border and handles. Any exception from an effect is dropped above, so they are still
      // drawn.
      canvas.restore();

      // Only the four edges and the close and scale icons are drawn; the rotate and flip
      // rectangles are still placed and hit-tested but have no icon on screen.
      if (this.inEdit)
      {
        canvas.drawLine(srcLeftTopX, srcLeftTopY, srcRightTopX, srcRightTopY, this.borderPaint);
        canvas.drawLine(srcRightTopX, srcRightTopY, srcRightBottomX, srcRightBottomY, this.borderPaint);
        canvas.drawLine(srcLeftBottomX, srcLeftBottomY, srcRightBottomX, srcRightBottomY, this.borderPaint);
        canvas.drawLine(srcLeftBottomX, srcLeftBottomY, srcLeftTopX, srcLeftTopY, this.borderPaint);

        canvas.drawBitmap(this.closeIcon, null, this.closeHandleRect, null);
        canvas.drawBitmap(this.scaleIcon, null, this.scaleHandleRect, null);
      }
    }
  }

  @Override
  public void updateFrame(long time)
  {
    super.updateFrame(time);
  }

  @Override
  public void setImageResource(int resId)
  {
    this.imageResId = resId;
    // The decoded bitmap is copied into a mutable ARGB_8888 bitmap before it replaces the sticker
    // and resets its placement.
    setBitmap( BitmapFactory.decodeResource(getResources(), resId).copy(Bitmap.Config.ARGB_8888, true));
  }

  public void setViewSize(int width, int height){
    // Keeps the shorter side as the width and the longer as the height, whatever the orientation;
    // setBitmap centres and limits with the width.
    this.viewWidth = width > height? height: width;
    this.viewHeight = width > height? width: height;
  }

  /**
   * Throws if bitmap is null, because the size steps below read it straight away.
   */
  public void setBitmap(Bitmap bitmap)
  {

    this.imageMatrix.reset();
    this.sourceBitmap = bitmap;
    computeHalfDiagonal();
    initScaleAndIcons();
    int bitmapWidth = this.sourceBitmap.getWidth();
    int bitmapHeight = this.sourceBitmap.getHeight();
    this.bitmapWidth = bitmapWidth;
    // Starts halfway between the limits. For a 400x200 bitmap with viewWidth 1080: minScale
    // 135/400 = 0.3375, maxScale 1080/400 = 2.7, so scale is 1.51875.
    float scale = (this.minScale + this.maxScale) / 2;
    // Scaling about the bitmap's own centre leaves that centre at (w/2, h/2), so the translation
    // below moves it to (viewWidth/2, viewWidth/2); in the example that is (340, 440), putting the
    // centre at (540, 540).
    this.imageMatrix.postScale(scale, scale, bitmapWidth / 2, bitmapHeight / 2);
    this.scaleX = scale;
    this.scaleY = scale;

    this.imageMatrix.postTranslate(this.viewWidth / 2 - bitmapWidth / 2, this.viewWidth / 2 - bitmapHeight / 2);
    // posX and posY store this starting translation; touch dragging later writes the finger
    // position into them.
    this.posX = (this.viewWidth / 2 - bitmapWidth / 2);
    this.posY = (this.viewWidth / 2 - bitmapHeight / 2);
    invalidate();
  }

  /**
   * Swaps in the image but keeps the current matrix, scale limits and half-diagonal.
   */
  public void setSourceBitmap(Bitmap bitmap)
  {
    this.sourceBitmap = bitmap;
    invalidate();
  }

  @Override
  public float getPosX()
  {
    return this.posX;
  }

  @Override
  public float getPosY()
  {
    return this.posY;
  }

  private void computeHalfDiagonal()
  {
    try
    {
      int sourceBitmapWidth = this.sourceBitmap.getWidth();
      int sourceBitmapHeight = this.sourceBitmap.getHeight();
      // A 300x400 bitmap gives hypot 500, so halfDiagonal is 250; if sourceBitmap is null the
      // catch makes it 0.
      this.halfDiagonal = Math.hypot(sourceBitmapWidth, sourceBitmapHeight) / 2.0D;
    }
    catch (Exception e)
    {
      this.halfDiagonal = 0.0D;
    }
  }

  @Override
  public float[] getCenterCoord()
  {
    return this.centerCoords;
  }

  private void initScaleAndIcons()
  {
    // The longer bitmap side sets the limits: the smallest size is an eighth of viewWidth, and the
    // largest is viewWidth. A side already under the minimum or over the maximum gets 1.0 for that
    // limit, so it is not forced to change size.
    if (this.sourceBitmap.getWidth() >= this.sourceBitmap.getHeight())
    {
      // viewWidth / 8 is integer division before it becomes a float, so 1080 gives 135.
      float minSize = this.viewWidth / 8;
      if (this.sourceBitmap.getWidth() < minSize)
        this.minScale = 1.0F;
      else
        this.minScale = (minSize *1.0F  / this.sourceBitmap.getWidth());
      if (this.sourceBitmap.getWidth() > this.viewWidth)
        this.maxScale = 1.0F;
      else
        this.maxScale = (this.viewWidth *1.0F  / this.sourceBitmap.getWidth());
    }
    else
    {
      float minSize = ( this.viewWidth / 8);
      if (this.sourceBitmap.getHeight() < minSize)
        this.minScale = 1.0F;
      else
        this.minScale = (minSize *1.0F  / this.sourceBitmap.getHeight());
      if (this.sourceBitmap.getHeight() > this.viewWidth)
        this.maxScale = 1.0F;
      else
        this.maxScale = (this.viewWidth *1.0F  / this.sourceBitmap.getHeight());
    }
    this.closeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_delete_sticker);
    // The rotate and flip handles reuse the close icon bitmap and size.
    this.rotateIcon =  this.flipIcon = this.closeIcon;
    this.scaleIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_scale_sticker);
    // Handles are drawn and hit-tested at 70% of the decoded icon size.
    this.closeIconWidth = ((int)(this.closeIcon.getWidth() * 0.7F));
    this.closeIconHeight = ((int)(this.closeIcon.getHeight() * 0.7F));
    this.scaleIconWidth = ((int)(this.scaleIcon.getWidth() * 0.7F));
    this.scaleIconHeight = ((int)(this.scaleIcon.getHeight() * 0.7F));
    this.rotateIconWidth = ((int)(this.rotateIcon.getWidth() * 0.7F));
    this.rotateIconHeight = ((int)(this.rotateIcon.getHeight() * 0.7F));
    this.flipIconWidth = ((int)(this.flipIcon.getWidth() * 0.7F));
    this.flipIconHeight = ((int)(this.flipIcon.getHeight() * 0.7F));
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    switch (MotionEventCompat.getActionMasked(event))
    {
      case MotionEvent.ACTION_POINTER_DOWN:
      {
        // A second finger counts as multi-touch only when the two pointers are more than 20 px
        // apart; the baseline angle and spread recorded here make the first two-finger move a
        // change from this moment.
        if (getPointerSpacing(event) > this.touchSlop)
        {
          this.spacing = getPointerSpacing(event);
          this.isMultiTouch = true;
          updateCenterPoint(event);
          this.rotateAngle = getMultiTouchAngle(event);
          this.lastSpread = getMultiTouchDistance(event);
        }
        else
        {
          this.isMultiTouch = false;
        }
        // Clears the one-finger modes so a pinch that started during a drag does not keep dragging
        // once the pinch ends.
        this.isTranslating = false;
        this.isScaling = false;
        break;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
      {
        this.isScaling = false;
        this.isTranslating = false;
        this.isMultiTouch = false;
        // Pivot for the 90° rotate handle: the midpoint between the rotate rectangle's top-left
        // and the scale rectangle's bottom-right (integer division), which spans the sticker's
        // diagonal.
        this.pivotX = ((this.rotateHandleRect.left + this.scaleHandleRect.right) / 2);
        this.pivotY = ((this.rotateHandleRect.top + this.scaleHandleRect.bottom) / 2);
        this.lastRotateAngle = this.rotateAngle;
        Log.e("StickerView", "leftBottomX:" + this.leftBottomX);
        Log.e("StickerView", "leftBottomY:" + this.leftBottomY);
        Log.e("StickerView", "viewWidth:" + this.boxWidth);
        Log.e("StickerView", "viewHeight:" + this.boxHeight);
        break;
      }
      case MotionEvent.ACTION_DOWN:
      {
        // Handles are checked in a fixed order and the first match wins: close, scale (with its
        // slop margin), flip, rotate, then the image body. A touch on none of them leaves edit
        // mode.
        if (isTouchInRect(event, this.closeHandleRect))
        {
          this.isRotated = false;
          if (this.operationListener != null)
            this.operationListener.onDeleteClick(this);
        }
        else if (isTouchInScaleHandle(event))
        {
          this.isRotated = false;
          this.isScaling = true;
          // Baselines for scale mode: the corner-to-finger angle, the pivot midway between the
          // top-left corner and the finger, and the finger's distance from that pivot.
          this.rotateAngle = getTouchAngle(event);
          updateCenterPoint(event);
          this.startDistance = getTouchDistance(event);
        }
        else if (isTouchInRect(event, this.flipHandleRect))
        {
          this.isRotated = false;
        }
        else if (isTouchInRect(event, this.rotateHandleRect))
        {
          this.pivotX = ((this.rotateHandleRect.left + this.scaleHandleRect.right) / 2);
          this.pivotY = ((this.rotateHandleRect.top + this.scaleHandleRect.bottom) / 2);
          // Each tap on the rotate handle turns the sticker by a fixed 90° and adds the same
          // amount to rotateAngle, so later gestures measure from the new angle.
          this.imageMatrix.postRotate(90.0F, this.pivotX, this.pivotY);
          this.rotateAngle += 90.0F;
          this.isRotated = true;
          invalidate();
        }
        else if (isTouchInsideImage(event))
        {
          this.isTranslating = true;
          this.isRotated = false;
          // Only the first pointer is tracked while dragging.
          this.lastTouchX = event.getX(0);
          this.lastTouchY = event.getY(0);
          invalidate();
        }
        else
        {
          this.inEdit = false;
          this.isTranslating = false;
          this.isRotated = false;
          invalidate();
        }
        break;
      }
      case MotionEvent.ACTION_MOVE:
      {
        if (this.isMultiTouch)
        {
          float angle = getMultiTouchAngle(event);
          // Rotation and scale both pivot on centerCoords from the last draw; the spread ratio is
          // incremental, so a spread going from 100 to 120 px scales by 1.2 this step.
          this.imageMatrix.postRotate(angle - this.rotateAngle, this.centerCoords[0], this.centerCoords[1]);
          this.rotateAngle = angle;
          float scale = getMultiTouchDistance(event) / this.lastSpread;
          this.imageMatrix.postScale(scale, scale, this.centerCoords[0], this.centerCoords[1]);
          this.lastSpread = getMultiTouchDistance(event);
          invalidate();
        }
        else if (this.isScaling)
        {
          // Turns by twice the change in the corner-to-finger angle, so a change from 30° to 35°
          // rotates the sticker 10° about centerPoint.
          this.imageMatrix.postRotate((getTouchAngle(event) - this.rotateAngle) * 2.0F, this.centerPoint.x, this.centerPoint.y);
          this.rotateAngle = getTouchAngle(event);
          float scale = getTouchDistance(event) / this.startDistance;
          // Stop scaling once the size would leave the [minScale, maxScale] range.
          if (((getTouchDistance(event) / this.halfDiagonal <= this.minScale) && (scale < 1.0F)) || ((getTouchDistance(event) / this.halfDiagonal >= this.maxScale) && (scale > 1.0F)))
          {
            // A blocked step scales by 1 and keeps startDistance, so the next step is still
            // measured from the last accepted distance. With halfDiagonal 250 and minScale 0.5,
            // shrinking to a distance of 120 gives 0.48 and is blocked. Scale mode ends only if
            // the finger has also left the enlarged scale handle.
            scale = 1.0F;
            if (!isTouchInScaleHandle(event))
              this.isScaling = false;
          }
          else
          {
            this.startDistance = getTouchDistance(event);
          }
          this.imageMatrix.postScale(scale, scale, this.centerPoint.x, this.centerPoint.y);
          // These hold the factor of this single move, not the sticker's total scale.
          this.scaleX = scale;
          this.scaleY = scale;
          invalidate();
        }
        else if (this.isTranslating)
        {
          float transX = event.getX(0);
          float transY = event.getY(0);
          // Moves by the finger's change since the last event; posX and posY then store the finger
          // position itself.
          this.imageMatrix.postTranslate(transX - this.lastTouchX, transY - this.lastTouchY);
          this.posX = transX;
          this.posY = transY;
          this.lastTouchX = transX;
          this.lastTouchY = transY;
          invalidate();
        }
        break;
      }
    }
    // Called after every event, handled or not; returning true consumes the whole gesture so later
    // MOVE and UP events reach this view.
    if (this.operationListener != null)
      this.operationListener.onChanged(this);
    return true;
  }

  private boolean isTouchInsideImage(MotionEvent event)
  {
    try
    {
      float[] mapPoints = new float[9];
      this.imageMatrix.getValues(mapPoints);
      float srcLeftTopX = mapPoints[0] * 0.0F + mapPoints[1] * 0.0F + mapPoints[2];
      float srcLeftTopY = mapPoints[3] * 0.0F + mapPoints[4] * 0.0F + mapPoints[5];
      float srcRightTopX = mapPoints[0] * this.sourceBitmap.getWidth() + mapPoints[1] * 0.0F + mapPoints[2];
      float srcRightTopY = mapPoints[3] * this.sourceBitmap.getWidth() + mapPoints[4] * 0.0F + mapPoints[5];
      float srcLeftBottomX = mapPoints[0] * 0.0F + mapPoints[1] * this.sourceBitmap.getHeight() + mapPoints[2];
      float srcLeftBottomY = mapPoints[3] * 0.0F + mapPoints[4] * this.sourceBitmap.getHeight() + mapPoints[5];
      float srcRightBottomX = mapPoints[0] * this.sourceBitmap.getWidth() + mapPoints[1] * this.sourceBitmap.getHeight() + mapPoints[2];
      float srcRightBottomY = mapPoints[3] * this.sourceBitmap.getWidth() + mapPoints[4] * this.sourceBitmap.getHeight() + mapPoints[5];
      // Corners in order around the edge: top-left, top-right, bottom-right, bottom-left, as
      // isPointInQuad expects. A null sourceBitmap throws here and the catch returns false.
      float[] x = { srcLeftTopX, srcRightTopX, srcRightBottomX, srcLeftBottomX };
      float[] y = { srcLeftTopY, srcRightTopY, srcRightBottomY, srcLeftBottomY };
      return isPointInQuad(x, y, event.getX(0), event.getY(0));
    }
    catch (Exception e)
    {
    }
    return false;
  }

  // The point lies inside when the four triangles it forms with the edges (Heron's formula) add up to the quad's area.
  private boolean isPointInQuad(float[] x, float[] y, float px, float py)
  {
    // a and b are the top and right edges, c and d the bottom and left; p, q, r and s are the
    // distances from the touch to each corner.
    double a = Math.hypot(x[0] - x[1], y[0] - y[1]);
    double b = Math.hypot(x[1] - x[2], y[1] - y[2]);
    double c = Math.hypot(x[3] - x[2], y[3] - y[2]);
    double d = Math.hypot(x[0] - x[3], y[0] - y[3]);
    double p = Math.hypot(px - x[0], py - y[0]);
    double q = Math.hypot(px - x[1], py - y[1]);
    double r = Math.hypot(px - x[2], py - y[2]);
    double s = Math.hypot(px - x[3], py - y[3]);
    // Semi-perimeters of the four triangles that join the touch to each edge; each sqrt below is
    // that triangle's area.
    double tl = (a + p + q) / 2.0D;
    double tr = (b + q + r) / 2.0D;
    double br = (c + r + s) / 2.0D;
    double bl = (d + s + p) / 2.0D;
    double totalArea = Math.sqrt((tl - a) * tl * (tl - p) * (tl - q)) + Math.sqrt((tr - b) * tr * (tr - q) * (tr - r)) + Math.sqrt((br - c) * br * (br - r) * (br - s)) + Math.sqrt((bl - d) * bl * (bl - s) * (bl - p));
    // The quad is the matrix image of a rectangle, so top edge times right edge is its area. For a
    // point inside a 200x100 sticker the four triangles sum to 20000, while a point outside gives
    // more, and a difference under 0.5 square pixels counts as inside.
    double area = a * b;
    return Math.abs(area - totalArea) < 0.5D;
  }

  private boolean isTouchInRect(MotionEvent event, Rect rect)
  {
    int left = rect.left;
    int right = rect.right;
    int top = rect.top;
    int bottom = rect.bottom;
    // Edges are inclusive and only the first pointer is tested.
    return (event.getX(0) >= left) && (event.getX(0) <= right) && (event.getY(0) >= top) && (event.getY(0) <= bottom);
  }

  private boolean isTouchInScaleHandle(MotionEvent event)
  {
    // Grows the scale handle by 20 px on each side, so a 500..535 range accepts 480..555, making
    // the small handle easier to hit and keep.
    int left = this.scaleHandleRect.left - (int)this.touchSlop;
    int top = this.scaleHandleRect.top - (int)this.touchSlop;
    int right = this.scaleHandleRect.right + (int)this.touchSlop;
    int bottom = this.scaleHandleRect.bottom + (int)this.touchSlop;
    return (event.getX(0) >= left) && (event.getX(0) <= right) && (event.getY(0) >= top) && (event.getY(0) <= bottom);
  }

  private void updateCenterPoint(MotionEvent event)
  {
    float[] mapPoints = new float[9];
    this.imageMatrix.getValues(mapPoints);
    float srcLeftTopX = mapPoints[0] * 0.0F + mapPoints[1] * 0.0F + mapPoints[2];
    float srcLeftTopY = mapPoints[3] * 0.0F + mapPoints[4] * 0.0F + mapPoints[5];
    float centerX = srcLeftTopX + event.getX(0);
    float centerY = srcLeftTopY + event.getY(0);
    // The midpoint between the top-left corner and the first pointer: a corner at (100,100) and a
    // touch at (300,300) give (200,200).
    this.centerPoint.set(centerX / 2.0F, centerY / 2.0F);
  }

  private float getTouchAngle(MotionEvent event)
  {
    float[] mapPoints = new float[9];
    this.imageMatrix.getValues(mapPoints);
    float srcLeftTopX = mapPoints[0] * 0.0F + mapPoints[1] * 0.0F + mapPoints[2];
    float srcLeftTopY = mapPoints[3] * 0.0F + mapPoints[4] * 0.0F + mapPoints[5];
    // atan2 gives an angle in -180..180 degrees from the top-left corner to the touch.
    double angle = Math.atan2(event.getY(0) - srcLeftTopY, event.getX(0) - srcLeftTopX);
    return (float)Math.toDegrees(angle);
  }

  private float getTouchDistance(MotionEvent event)
  {
    float distance = (float)Math.hypot(event.getX(0) - this.centerPoint.x, event.getY(0) - this.centerPoint.y);
    return distance;
  }

  private float getPointerSpacing(MotionEvent event)
  {
    float x = 0.0F;
    float y = 0.0F;
    // Exactly two pointers are needed; with one or three it returns 0, which stays under
    // touchSlop, so multi-touch is not entered.
    if (event.getPointerCount() == 2)
    {
      x = event.getX(0) - event.getX(1);
      y = event.getY(0) - event.getY(1);
    }
    return (float)Math.sqrt(x * x + y * y);
  }

  public void setOperationListener(OperationListener operationListener)
  {
    this.operationListener = operationListener;
  }

  @Override
  public void setInEdit(boolean inEdit)
  {
    this.inEdit = inEdit;
    invalidate();
  }

  @Override
  public Bitmap getMatrixBitmap()
  {
    try
    {
      // Renders the first bitmapList entry through imageMatrix with filtering; an empty list
      // throws inside the try and null is returned, as it is on OutOfMemoryError.
      if ((this.bitmapList.get(0) != null) && (!this.bitmapList.get(0).isRecycled()))
        return Bitmap.createBitmap(this.bitmapList.get(0), 0, 0, this.bitmapList.get(0).getWidth(), this.bitmapList.get(0).getHeight(), this.imageMatrix, true);
      return null;
    }
    catch (OutOfMemoryError e)
    {
      return null;
    }
    catch (Exception e)
    {
    }
    return null;
  }

  @Override
  public Bitmap getBitmap()
  {
    return this.sourceBitmap;
  }

  @Override
  public List<Bitmap> getBitmapList()
  {
    return this.bitmapList;
  }

  @Override
  public void recycleBitmaps()
  {
    try
    {
      // After this sourceBitmap is null, so onDraw draws nothing. The bitmapList entries are
      // recycled but stay in the list, and an exception partway through stops the loop without a
      // report.
      if ((this.sourceBitmap != null) && (!this.sourceBitmap.isRecycled()))
      {
        this.sourceBitmap.recycle();
        this.sourceBitmap = null;
      }
      for (int i = 0; i < this.bitmapList.size(); i++)
        if (!this.bitmapList.get(i).isRecycled())
          this.bitmapList.get(i).recycle();
    }
    catch (Exception e)
    {
    }
  }

  @Override
  public Paint getPaint()
  {
    return null;
  }

  /**
   * onDeleteClick fires on ACTION_DOWN inside the close handle; onChanged fires after every touch
   * event.
   */
  public static abstract interface OperationListener
  {
    public abstract void onDeleteClick(StickerView paramStickerView);

    public abstract void onChanged(StickerView paramStickerView);
  }
}
