/*
 * Starts the bitmap load on the crop screen's first global layout. It sets loadStarted, asks the
 * asset for a bitmap at screenWidth and passes the request into a BitmapLoadCallback. It then
 * unregisters itself so later layouts do nothing.
 */
package com.calvotor.style.daguerre.crop

import android.view.View
import android.view.ViewTreeObserver
import cropui.BitmapLoadCallback
import com.bumptech.glide.util.Executors
import java.lang.ref.WeakReference

class ImageLoadListener(private val reference: WeakReference<ImageCropActivity>) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val cropActivity = reference.get()
        cropActivity?.run {
            if (!loadStarted) {
                loadStarted = true
                val callback = BitmapLoadCallback(this)
                asset!!.loadBitmap(
                    this,
                    screenWidth,
                    false,
                    false,
                    null
                ).run {
                    into(callback)
                }
            }
        }
        cropActivity!!.findViewById<View>(android.R.id.content)!!
            .viewTreeObserver
            .removeOnGlobalLayoutListener(this)
    }
}
