package com.calvotor.daguerre.widget;

import android.widget.ImageView;

import com.calvotor.style.daguerre.filter.BitmapRender;
import com.calvotor.style.daguerre.model.FilterParams;

import render.RenderCallback;
import render.RenderScheduler;

/**
 * Renders a sticker's blurred shadow on the render thread and shows it in the back image view.
 */
public final class ShadowTask extends RenderCallback {
    public final GridSticker sticker;
    public final float shadow;
    public final ImageView imageView;

    public ShadowTask(GridSticker sticker, float shadow, ImageView imageView) {
        this.sticker = sticker;
        this.shadow = shadow;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        // The shadow value is scaled by 10, so 0.5 passes 5.
        sticker.shadowBitmap = BitmapRender.renderColorAndRetouch(RenderScheduler.getInstance().frame, sticker.sourceBitmap, sticker.shadowBitmap, FilterParams.DEFAULT, 0f, false, shadow * 10f);
        imageView.post(() -> imageView.setImageBitmap(sticker.shadowBitmap));
    }
}
