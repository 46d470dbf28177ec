package com.calvotor.style.daguerre.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.calvotor.inframe1.R;

import androidx.core.content.res.ResourcesCompat;

/**
 * A FrameLayout that can draw a shadow for its background
 */
public class ShadowLayout extends FrameLayout {
    /**
     * shadow rounded corners
     */
    public float cornerRadius;
    /**
     * skip the left padding when building the shadow
     */
    public boolean skipLeftPadding;
    /**
     * skip the top padding when building the shadow
     */
    public boolean skipTopPadding;
    /**
     * skip the right padding when building the shadow
     */
    public boolean skipRightPadding;
    /**
     * skip the bottom padding when building the shadow
     */
    public boolean skipBottomPadding;
    /**
     * the horizontal offset of the shadow
     */
    public float shadowDx;
    /**
     * The vertical offset of the shadow
     */
    public float shadowDy;
    /**
     * the radius of the shadow, larger radius means more blur
     */
    public float shadowRadius;
    /**
     * The color of the shadow. Note: this NEEDS to be translucent, otherwise it
     * won't show!
     */
    public int shadowColor;
    /**
     * int value of the fill color
     */
    public int fillColor;
    /**
     * When false, the shadow is redrawn on a size change only if there is no background yet.
     */
    public boolean invalidateOnSizeChanged = true;
    /**
     * bitmap of the shadow
     */
    public Bitmap shadowBitmap;

    public ShadowLayout(Context context) {
        super(context);
        applyAttributes(context, null, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs, defStyle);
    }

    /**
     * Attributes are read by styleable index, so the indices must follow the declared attribute
     * order. Without attrs nothing is read: the fields keep their zero defaults, giving zero
     * padding and a fully transparent shadow color.
     */
    public final void applyAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray attr = context.obtainStyledAttributes(attrs,
                    R.styleable.ShadowLayout, 0, defStyle);
            try {

                int defaultShadowColor = ResourcesCompat.getColor(getResources(),
                        R.color.default_shadow_color, null);
                int defaultFillColor = ResourcesCompat.getColor(getResources(),
                        R.color.default_fill_color, null);

                cornerRadius = attr.getDimension(
                        0,
                        getResources().getDimension(
                                R.dimen.default_corner_radius));
                shadowRadius = attr.getDimension(
                        5,
                        getResources().getDimension(
                                R.dimen.default_shadow_radius));
                shadowDx = attr.getDimension(
                        1, 0);
                shadowDy = attr.getDimension(
                        2, 0);

                skipLeftPadding = attr.getBoolean(
                                7,
                                false);
                skipTopPadding = attr
                        .getBoolean(
                                9,
                                false);
                skipRightPadding = attr
                        .getBoolean(
                                8,
                                false);
                skipBottomPadding = attr
                        .getBoolean(
                                6,
                                false);

                shadowColor = attr.getColor(
                        4,
                        defaultShadowColor);
                fillColor = attr
                        .getColor(3,
                                defaultFillColor);


            } finally {
                attr.recycle();
            }
        }
        // an opaque shadow color doesn't appear, so drop its alpha to 254
        if (Color.alpha(shadowColor) >= 255) {
            shadowColor = Color.argb(0xfe, Color.red(shadowColor),
                    Color.green(shadowColor), Color.blue(shadowColor));
        }

        // adjust padding to account for shadow (use shadowDx and shadowDy for correct offset)
        int pLeft = (int) (shadowRadius + Math.abs(shadowDx));
        // Each side is padded by the blur radius plus the absolute offset on that axis, truncated
        // to int. For example, radius 10 and dx -4 give 14 on the left and right.
        int pTop = (int) (shadowRadius + Math.abs(shadowDy));
        int pRight = pLeft;
        int pBottom = pTop;

        // Skipped sides get no padding, which matches drawShadow leaving those edges un-inset.
        if (skipLeftPadding) {
            pLeft = 0;
        }
        if (skipTopPadding) {
            pTop = 0;
        }
        if (skipRightPadding) {
            pRight = 0;
        }
        if (skipBottomPadding) {
            pBottom = 0;
        }

        setPadding(pLeft, pTop, pRight, pBottom);
    }

    @SuppressLint("NewApi")
    public final void drawShadow(int width, int height) {
        // in the layout editor just fill with the shadow color
        if (isInEditMode()) {
            setBackgroundColor(shadowColor);
            return;
        }
        if (shadowBitmap != null) {
            shadowBitmap.recycle();
        }

        final float aCornerRadius = cornerRadius;
        final float aShadowRadius = shadowRadius;
        final float aDy = shadowDy;
        final float aDx = shadowDx;
        final int aShadowColor = shadowColor;
        final int aFillColor = fillColor;

        Bitmap output = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // inset the top, left, right, and bottom as necessary
        float insetTop  = skipTopPadding  ? 0 : aShadowRadius;
        float insetLeft = skipLeftPadding ? 0 : aShadowRadius;
        // Right and bottom are edge coordinates, not lengths. For example, width 200 and radius 10
        // give a rect from 10 to 190.
        float insetRight  = skipRightPadding  ? width  : width  - aShadowRadius;
        float insetBottom = skipBottomPadding ? height : height - aShadowRadius;

        RectF shadowRect = new RectF(insetLeft,
                insetTop,
                insetRight,
                insetBottom);

        // shrink the rect vertically by the shadow's y offset
        if (aDy > 0) {
            shadowRect.top += aDy;
            shadowRect.bottom -= aDy;
        }
        else if (aDy < 0) {
            shadowRect.top += Math.abs(aDy);
            shadowRect.bottom -= Math.abs(aDy);
        }
        // shrink the rect horizontally by the shadow's x offset
        if (aDx > 0) {
            shadowRect.left += aDx;
            shadowRect.right -= aDx;
        }
        else if (aDx < 0) {
            shadowRect.left += Math.abs(aDx);
            shadowRect.right -= Math.abs(aDx);
        }

        Paint shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);

        shadowPaint.setColor(aFillColor);
        shadowPaint.setStyle(Paint.Style.FILL);

        // Switches this view to software rendering each time a shadow is built.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // draw shadow
        if(!isInEditMode()) {
            shadowPaint.setShadowLayer(aShadowRadius, aDx, aDy, aShadowColor);
        }

        // draw rectangle
        canvas.drawRoundRect(shadowRect, aCornerRadius, aCornerRadius,
                shadowPaint);

        shadowBitmap = output;

        setBackground(new BitmapDrawable(getResources(),
                shadowBitmap));
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w > 0 && h > 0) {
            // Zero sizes are skipped because Bitmap.createBitmap rejects a width or height of 0.
            if (getBackground() == null || invalidateOnSizeChanged) {
                drawShadow(w, h);
            }
        }
    }

    public void setInvalidateShadowOnSizeChanged(
            boolean invalidateShadowOnSizeChange) {
        this.invalidateOnSizeChanged = invalidateShadowOnSizeChange;
    }

    // suggested min sizes
    @Override
    public int getSuggestedMinimumHeight() {
        // View's default takes the background's minimum size, and a BitmapDrawable reports its
        // bitmap size. Returning 0 keeps an old shadow bitmap from pinning the layout at its
        // previous size.
        return 0;
    }

    @Override
    public int getSuggestedMinimumWidth() {
        return 0;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The field is nulled so a later drawShadow does not recycle the same bitmap again.
        if (shadowBitmap != null && !shadowBitmap.isRecycled()) {
            shadowBitmap.recycle();
            shadowBitmap = null;
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // rebuild the shadow released on detach when the view returns at its existing size
        if (shadowBitmap == null && getWidth() > 0 && getHeight() > 0) {
            drawShadow(getWidth(), getHeight());
        }
    }
}
