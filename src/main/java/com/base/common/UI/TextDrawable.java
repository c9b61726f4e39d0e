/*
 * A text view that draws optional left, top and right images at sizes read from XML attributes,
 * each defaulting to 20 dp, rather than at their intrinsic sizes. Sizes are read once in the
 * constructor and applied as drawable bounds in every onMeasure. The XML drawables are attached
 * with setCompoundDrawables on the first onDraw, while the public setters attach replacements
 * immediately. No bottom drawable is ever set.
 */
package com.base.common.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.base.common.R;

/**
 * 支持左、上、右三个方向设置图片的TextView
 */
public class TextDrawable extends AppCompatTextView {
    private Drawable leftDrawable;
    private Drawable rightDrawable;
    private Drawable topDrawable;

    private int leftDrawableWidth;
    private int rightDrawableWidth;
    private int topDrawableWidth;

    private int leftDrawableHeight;
    private int rightDrawableHeight;
    private int topDrawableHeight;

    private Context context;
    /**
     * True until the first onDraw attaches the XML drawables. Attaching them there, after
     * onMeasure has set their bounds, matters because setCompoundDrawables uses each drawable's
     * existing bounds rather than its intrinsic size.
     */
    private boolean needsCompoundUpdate = true;

    public TextDrawable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextDrawable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TextDrawable);

        leftDrawable = a.getDrawable(R.styleable.TextDrawable_leftDrawable);
        rightDrawable = a.getDrawable(R.styleable.TextDrawable_rightDrawable);
        topDrawable = a.getDrawable(R.styleable.TextDrawable_topDrawable);

        // Sizes are read only for slots whose drawable is present in XML. Other slots keep a width
        // and height of 0, which is also what onMeasure gives a drawable later put into that slot
        // by a setter.
        if (leftDrawable != null) {
            leftDrawableWidth = a.getDimensionPixelOffset(
                    R.styleable.TextDrawable_leftDrawableWidth,
                    dpToPx(context, 20));
            leftDrawableHeight = a.getDimensionPixelOffset(
                    R.styleable.TextDrawable_leftDrawableHeight,
                    dpToPx(context, 20));

        }

        if (rightDrawable != null) {
            rightDrawableWidth = a.getDimensionPixelOffset(
                    R.styleable.TextDrawable_rightDrawableWidth,
                    dpToPx(context, 20));
            rightDrawableHeight = a.getDimensionPixelOffset(
                    R.styleable.TextDrawable_rightDrawableHeight,
                    dpToPx(context, 20));

        }

        if (topDrawable != null) {
            topDrawableWidth = a.getDimensionPixelOffset(
                    R.styleable.TextDrawable_topDrawableWidth,
                    dpToPx(context, 20));
            topDrawableHeight = a.getDimensionPixelOffset(
                    R.styleable.TextDrawable_topDrawableHeight,
                    dpToPx(context, 20));

        }

        if (a != null)
            a.recycle();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 20 dp at density
     * 2.0 gives 40.5, stored as 40, and at density 1.5 gives 30.5, stored as 30.
     */
    public int dpToPx(Context context, float dps) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dps * scale + 0.5f);
    }

    /**
     * Bounds are reset on every measure pass, so a drawable from a setter is resized to the slot's
     * stored width and height once the next measure runs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (leftDrawable != null) {
            leftDrawable.setBounds(0, 0, leftDrawableWidth, leftDrawableHeight);
        }

        if (rightDrawable != null) {
            rightDrawable.setBounds(0, 0, rightDrawableWidth,
                    rightDrawableHeight);
        }

        if (topDrawable != null) {
            topDrawable.setBounds(0, 0, topDrawableWidth, topDrawableHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (needsCompoundUpdate) {
            setCompoundDrawables(leftDrawable, topDrawable, rightDrawable,
                    null);
            needsCompoundUpdate = false;
        }

    }

    /**
     * The drawable is attached with its current bounds and is resized only on the next onMeasure.
     */
    public void setDrawableLeft(Drawable drawable) {
        this.leftDrawable = drawable;
        setCompoundDrawables(drawable, topDrawable, rightDrawable, null);

        invalidate();
    }

    /**
     * Loads the drawable through the resources of the Context kept by the constructor.
     */
    public void setDrawableLeft(int drawable) {
        leftDrawable = context.getResources().getDrawable(drawable);
        setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, null);
        invalidate();
    }

    public void setDrawableRight(Drawable drawable) {
        this.rightDrawable = drawable;
        setCompoundDrawables(leftDrawable, topDrawable, drawable, null);
        invalidate();
    }

    public void setDrawableRight(int drawable) {
        rightDrawable = context.getResources().getDrawable(drawable);
        setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, null);
        invalidate();
    }


    /**
     * Replaces the top slot, like setDrawableTop but for a Drawable that is already built.
     */
    public void setDrawable(Drawable drawable) {
        this.topDrawable = drawable;
        setCompoundDrawables(leftDrawable, drawable, rightDrawable, null);
        invalidate();
    }


    public void setDrawableTop(int drawable) {
        topDrawable = context.getResources().getDrawable(drawable);
        setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, null);
        invalidate();
    }
}
