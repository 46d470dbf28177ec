/*
 * A free-floating sticker layer. It shows either an SVG sticker or a bitmap sticker over a
 * black-tinted copy of itself, which is shifted down and right by margin to act as a drop shadow.
 * applySticker sets sticker and must run before createView, updateLayout or the getters, because
 * each of them dereferences it. applySticker loads the artwork, sizes the layer to the requested
 * scale, then places and rotates it. updateLayout, setColor and setShadow later restyle the same
 * shared svg and bitmap state, and getStickerInfo snapshots that state.
 */
package com.calvotor.daguerre.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.caverock.androidsvg.SVGImageView;
import com.calvotor.daguerre.R;
import com.calvotor.style.daguerre.math.CGPoint;
import com.calvotor.style.daguerre.math.CGSize;
import com.calvotor.daguerre.sticker.Sticker;
import com.calvotor.daguerre.sticker.StickerInfo;

import config.ConfigHolder;
import config.StyleConfig;
import render.RenderScheduler;
import app.collage.LongSpan;
import app.display.AppUtils;
import svg.SvgDocument;

public class GridSticker extends GridFreeLayer {
    /**
     * Zero means no shadow: setShadow clears the back image when it receives 0.
     */
    public float shadow = 0;
    /**
     * Kept as a long. setColor ORs in a flag above bit 31, while applySticker stores the parsed
     * SVG colour without it. getColor's int cast keeps only the low 32 bits.
     */
    public long color = 0xFFFFFFFFL;
    /**
     * Cached by setShadow and released by getStickerInfo, so the next non-zero shadow loads it
     * again.
     */
    public Bitmap sourceBitmap;
    public Bitmap shadowBitmap;
    public boolean editing = false;
    public Sticker sticker;
    public SvgDocument svg = null;
    /**
     * Fixed at construction from the context. It is the pixel offset between the fore and back
     * images, and the extra size added to content.
     */
    public final int margin;

    public GridSticker(Context context) {
        this(context, null);
    }

    public GridSticker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridSticker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        margin = (int) com.bumptech.glide.e_2.l(context, 2);
        setContentDescription("Sticker");
        setId(R.id.edit_free_sticker);
    }

    @Override
    public final View createView() {
        FrameLayout frameLayout = new FrameLayout(context);

        ImageView foreView;
        boolean isVector = sticker.isVector();
        if (isVector) {
            foreView = new SVGImageView(context);
        } else {
            foreView = new ImageView(context);
        }
        // -1 is MATCH_PARENT. The fore view is inset on its right and bottom by margin, and the
        // back view on its left and top, so the back shows margin pixels down and right of the
        // fore.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(-1, -1);
        frameLayoutParams.setMargins(0, 0, margin, margin);
        foreView.setLayoutParams(frameLayoutParams);
        foreView.setId(R.id.sticker_fore);
        if (!isVector) {
            foreView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        ImageView imageView = new ImageView(context);
        frameLayoutParams = new FrameLayout.LayoutParams(-1, -1);
        frameLayoutParams.setMargins(margin, margin, 0, 0);
        imageView.setLayoutParams(frameLayoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The back view is tinted solid black so the shadow bitmap draws as a silhouette.
        imageView.setColorFilter(0xFF000000);
        imageView.setId(R.id.sticker_back);

        // The back view is added first so the fore view is drawn over it.
        frameLayout.addView(imageView);
        frameLayout.addView(foreView);

        frameLayoutParams = new FrameLayout.LayoutParams(-1, -1);
        // The whole frame is inset on every side by the rounded handle padding.
        int handleOff = Math.round(padding());
        frameLayoutParams.setMargins(handleOff, handleOff, handleOff, handleOff);
        frameLayout.setLayoutParams(frameLayoutParams);

        return frameLayout;
    }

    @Override
    public final boolean isEditing() {
        return editing;
    }

    @Override
    public float getAlpha() {
        // Alpha is read from and written to the container, so fore and shadow fade together.
        return container.getAlpha();
    }

    public ImageView getBackImageView() {
        return container.findViewById(R.id.sticker_back);
    }

    public int getColor() {
        return (int) color;
    }

    public ImageView getForeImageView() {
        return container.findViewById(R.id.sticker_fore);
    }

    public Bitmap getIconBitmap() {
        return null;
    }

    public String getName() {
        return sticker.getName(context);
    }

    public SVGImageView getSVGImageView() {
        return container.findViewById(R.id.sticker_fore);
    }

    public float getShadow() {
        return shadow;
    }

    public String getStatName() {
        // Only built-in stickers report their own name; every other sticker reports the same fixed
        // label.
        return sticker.isBuiltIn() ? sticker.getName(context) : "GIPHY";
    }

    @Override
    public final void onRelease() {
    }

    @Override
    public final boolean isFixed() {
        return sticker.isPrefabricated();
    }

    @Override
    public final void updateLayout(float scale, boolean trans) {
        // Natural size comes from the SVG document, or from the fore drawable's intrinsic size for
        // bitmaps.
        CGSize contentSize = new CGSize(0);
        boolean isVector = sticker.isVector();
        if (isVector) {
            SVGImageView svgImageView = getSVGImageView();
            // SVG rendering is muted whenever trans is false.
            svgImageView.setMuteRender(!trans);
            contentSize.width = svg.getDocumentWidth();
            contentSize.height = svg.getDocumentHeight();
        } else {
            ImageView imageView = getForeImageView();
            Drawable d = imageView.getDrawable();
            contentSize.width = d.getIntrinsicWidth();
            contentSize.height = d.getIntrinsicHeight();
        }

        float bitmapToView;

        // cap the scale relative to the canvas size
        if (trans) {
            // Container-to-canvas ratio. If it exceeds 2, the passed scale is replaced: a
            // container of 800 over a canvas of 200 gives 4, so scale becomes 0.5.
            bitmapToView = Math.min((float) container.getWidth() / canvasHolder.getCanvas().getWidth(), (float) container.getHeight() / canvasHolder.getCanvas().getHeight());
            if( bitmapToView > 2f ) {
                scale = 2f / bitmapToView;
            }
        }
        // Content is fitted into the container size multiplied by scale.
        contentSize.scaleToFit(container.getWidth() * scale, container.getHeight() * scale);

        // Room for the shadow offset is added only while trans is true.
        if (trans) {
            contentSize.width += margin;
            contentSize.height += margin;
        }
        contentSize = paddedSize(contentSize);

        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        frameLayoutParams.width = (int) contentSize.width;
        frameLayoutParams.height = (int) contentSize.height;
        setLayoutParams(frameLayoutParams);

        // The SVG is set again after resizing so it renders at the new size.
        if (trans && svg != null) {
            SVGImageView svgImageView = getSVGImageView();
            svgImageView.setSVG(svg);
        }
    }

    @Override
    public final boolean applyEffect(int apply, long current, float factor, long elapsed) {
        boolean out = super.applyEffect(apply, current, factor, elapsed);

        if (getVisibility() == VISIBLE) {
            // When the base effect reports true, drawable time is shifted back by elapsed times
            // pivot.x; otherwise it resets to 0. For example, elapsed 1000 with pivot.x 0.25 gives
            // current minus 250.
            current = out ? (current - (long) ((double) elapsed * pivot.x)) : 0L;
            Drawable drawable = getForeImageView().getDrawable();
            if (drawable != null) {
                ((StyleConfig) ConfigHolder.SHARED.impl()).setDrawableTime(drawable, current);
            }
        }

        return out;
    }

    @Override
    public final boolean hasCloseButton() {
        return sticker.isWatermark();
    }

    @Override
    public void setAlpha(float alpha) {
        this.container.setAlpha(alpha);
    }

    public void setCloseVisible(boolean visible) {

        // Only watermark stickers carry a "close" colour slot.
        if( !sticker.isWatermark() ) {
            throw new IllegalStateException("only available for watermark");
        }

        // When visible, the close mark takes color1 from the SVG, or black if that value does not
        // parse. When hidden, 0x1000000 is passed instead.
        Integer color = 0x000000;

        if (visible) {
            color = SvgDocument.parseColor(svg.getColorValue("color1"));
            if( null == color ) {
                color = 0x000000;
            }
        } else {
            color = 0x1000000;
        }

        svg.setColor(color, "close");
        SVGImageView svgImageView = getSVGImageView();
        svgImageView.setSVG(svg);

    }

    public void setColor(int newColor) {

        // The newColor value is ORed with the flag bit and stored.
        color = 0x0200000000L | newColor;

        boolean isVector = sticker.isVector();

        // Vector stickers recolor their SVG slots and are re-set to redraw. Mask bitmaps use a
        // colour filter, and other bitmaps keep their colours.
        if (isVector && svg != null) {
            svg.setColor(newColor, "color1");

            if( sticker.isWatermark() ) {
                svg.setColor(newColor, "close");
            }

            SVGImageView svgImageView = getSVGImageView();
            svgImageView.setSVG(svg);
        } else if (sticker.isMask()) {
            getForeImageView().setColorFilter(newColor);
        }
    }

    @Override
    public void setEditing(boolean val ) {this.editing = val;}

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        if (!selected && sticker.isVector()) {
            getSVGImageView().c(true);
        }
    }

    public void setShadow(float s) {
        // Prefabricated stickers ignore shadow changes entirely.
        if( sticker.isPrefabricated() ) {
            return;
        }

        this.shadow = s;

        if (this.shadow == 0) {
            getBackImageView().setImageBitmap(null);
            return;
        } else if (sourceBitmap == null) {
            this.sourceBitmap = sticker.loadBitmap(this.context);
        }

        // A mutable shadow bitmap is reused; otherwise an ARGB_8888 bitmap the size of the source
        // is allocated.
        if (this.shadowBitmap == null || !this.shadowBitmap.isMutable()) {
            this.shadowBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        ImageView imageView = getBackImageView();
        // The tag holds the id of the pending shadow task. That task is cancelled so that only the
        // latest shadow value renders.
        if (imageView.getTag() != null) {
            RenderScheduler.getInstance().cancel((Integer) imageView.getTag());
        }
        imageView.setTag(RenderScheduler.getInstance().enqueue(new ShadowTask(this, s, imageView)));
    }

    public final StickerInfo getStickerInfo(long pivotCenter) {

        // Cached bitmaps are dropped; setShadow reloads the source on its next non-zero call.
        sourceBitmap = null;
        shadowBitmap = null;

        // Center of the view in parent coordinates, using its position plus half its size.
        float tmp = getX() + getWidth() / 2.0f;
        float tmp1 = getY() + getHeight() / 2.0f;

        CGPoint center = new CGPoint(tmp, tmp1);

        float tmp2 = container.getWidth();
        float tmp3 = container.getHeight();

        CGSize containerSize = new CGSize( tmp2, tmp3 );

        float rotation = com.bumptech.glide.d_2.o(getMatrix());

        LongSpan pivot = null;

        // A missing pivot stays null in the snapshot.
        if( this.pivot != null ) {
            pivot = new LongSpan(this.pivot, pivotCenter);
        }

        return new StickerInfo(sticker, center, containerSize, rotation, color, shadow, container.getAlpha(), margin, svg, pivot);
    }

    public final boolean applySticker(Sticker s, float scale, CGPoint boundedPanSize, CGPoint boundedPanPosition, float rotation) {
        sticker = s;
        this.applied = true;

        boolean isVector = sticker.isVector();

        CGSize contentSize = new CGSize(0);

        // Both the SVG and the drawable are loaded, but only the one this sticker type needs must
        // be non-null.
        this.svg = sticker.loadSvg(context);

        Drawable d = sticker.createDrawable(context, null, false);

        if( (isVector && null == svg) || (!isVector && null == d) ) {
            return false;
        }

        if( isVector ) {
            contentSize.width = this.svg.getDocumentWidth();
            contentSize.height = this.svg.getDocumentHeight();
        } else {

            contentSize.width = d.getIntrinsicWidth();
            contentSize.height = d.getIntrinsicHeight();
        }

        CGSize usingSize = new CGSize(contentSize);

        // The longest side is normalised to scale. A 200x100 source at scale 300 gives a
        // multiplier of 1.5, producing 300x150 before margin is added.
        float multiplier = scale / usingSize.maxSide();
        usingSize.scaleBy(multiplier);

        contentSize.width = usingSize.width + margin;
        contentSize.height = usingSize.height + margin;

        // This runs before the fore view is fetched below.
        this.setupContent(context, contentSize);

        if( isVector ) {

            SVGImageView svgImageView = getSVGImageView();

            svgImageView.setSVG(this.svg);

            Integer color = SvgDocument.parseColor(this.svg.getColorValue("color1"));
            // The colour is stored without the flag bit that setColor adds, and becomes 0 if
            // color1 does not parse.
            this.color = null != color ? color : 0;

        } else {

            ImageView imageView = getForeImageView();

            imageView.setImageDrawable(d);
        }

        CGSize boundedSize2 = paddedSize(contentSize);

        // The pan position is a fraction of the content size: 0.5,0.5 on 302x152 content gives
        // 151,76, before padding is added.
        CGPoint panSize = new CGPoint(boundedPanPosition.x * contentSize.width, boundedPanPosition.y * contentSize.height);

        panSize.offset(this.padding(), this.padding());

        // Translation is half the padded size, minus the pan point, plus boundedPanSize. With
        // padded 320x170 and a pan point at 160,85, the translation equals boundedPanSize exactly.
        CGPoint newDst = new CGPoint(boundedSize2);
        newDst.divide(2.0f);
        newDst.subtract(panSize);
        newDst.add(boundedPanSize);

        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        frameLayoutParams.width = (int) boundedSize2.width;
        frameLayoutParams.height = (int) boundedSize2.height;
        setLayoutParams(frameLayoutParams);

        setTranslationX(newDst.x);
        setTranslationY(newDst.y);

        // Rotation arrives in radians, while View expects degrees.
        setRotation((float) Math.toDegrees(rotation));

        return true;
    }
}
