package com.calvotor.style.daguerre.activity

import loader.ImageLoadTarget

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View

import com.calvotor.style.daguerre.style.BackgroundInfo
import com.calvotor.style.daguerre.widget.CanvasLayout

import callback.ResultCallback

class EditActivity {
    class BackgroundLoadCallback(layout: CanvasLayout, val info: BackgroundInfo) :
        ImageLoadTarget() {

        val view: View = layout

        override fun onImageReady(result: Any?, animationExecutor: ResultCallback?) {
            // A result that is not a Drawable throws here instead of applying a background.
            val background = result as Drawable
            EditActivity.applyBackground(view, info, background)
        }

        /**
         * A failed load leaves a plain white background.
         */
        override fun onImageFailed(errorDrawable: Drawable?) {
            view.setBackgroundColor(Color.WHITE)
        }
    }
}
