/*
 * Routes photo, colour/retouch, style and video-frame rendering between native JNI entry points
 * and Java-side fallbacks, sharing a RenderFrame that carries gpuEnabled and per-kind error
 * counters. Each public render method tries the native call first while gpuEnabled is set; a
 * non-null returned string means failure, which bumps a counter, and after more than ten failures
 * gpuEnabled is cleared so later calls skip the native path. Video parameters and style layouts
 * reach native code flattened into IntArrays, with floats passed as raw bit patterns. Releasing
 * the native context must happen on the thread the native side reports as bound.
 */
package com.calvotor.style.daguerre.filter

import util.DeviceSupport
import rendering.RenderFrame
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import com.calvotor.style.daguerre.application.DaguerreApp
import com.calvotor.style.daguerre.effect.VideoEffectItem
import com.calvotor.style.daguerre.math.CGSize
import com.calvotor.style.daguerre.model.FilterParams
import com.calvotor.style.daguerre.utils.PhotoAsset
import java.io.IOException
import java.io.InputStream
import jp.co.cyberagent.android.gpuimage.GPUImage
import effectstack.EffectNode
import effectstack.EffectRenderer
import effectstack.EffectStack
import coloradjust.ColorAdjustParams
import videoframe.VideoFrameParams
import stylerender.StyleContext
import stylerender.StyleRenderer

object BitmapRender {
    @JvmStatic
    private external fun genVideoFrameThumb(videoHandle: Int, frameIndex: Int, bitmap: Bitmap): String?
    @JvmStatic
    external fun renderNewVideoFrame(videoHandle: Int, frameIndex: Int, width: Int, height: Int, timeInUs:Long, bitmap: Bitmap): String?

    @JvmStatic
    external fun updateVideoRenderInfo(assetManager:AssetManager, infoInts: IntArray, retouchMask:Bitmap):String?
    @JvmStatic
    external fun setupToneCurveData(assetManager:AssetManager):String?
    @JvmStatic
    external fun isVideoContextReady():Boolean
    @JvmStatic
    external fun clearEffectCache():String?

    @JvmStatic
    fun updateVideoRenderParams(assetManager:AssetManager,
                                renderSize: CGSize, videoParams: VideoFrameParams, frameIndex: Int, time01: Float,
                                colorAdjustParams: ColorAdjustParams, effectItems: ArrayList<VideoEffectItem>, effectStartIndex:Int ){
        // The array has 15 fixed header slots, then two slots per effect item, so 3 items need 15
        // + 6 = 21 ints.
        val infoInts = IntArray(15 + effectItems.size*2)
        // toRawBits stores the float's exact IEEE bit pattern in an int, so native code can
        // reinterpret it as a float without rounding.
        infoInts[0] = renderSize.width.toRawBits()
        infoInts[1] = renderSize.height.toRawBits()
        infoInts[2] = videoParams.rotation
        infoInts[3] = videoParams.frameWidth
        infoInts[4] = videoParams.frameHeight
        infoInts[5] = frameIndex
        infoInts[6] = time01.toRawBits()
        infoInts[7] = colorAdjustParams.brightness.toRawBits()
        infoInts[8] = colorAdjustParams.contrast.toRawBits()
        infoInts[9] =colorAdjustParams.saturation.toRawBits()
        infoInts[10] = colorAdjustParams.hue.toRawBits()
        infoInts[11] = colorAdjustParams.warmth.toRawBits()
        infoInts[12] = colorAdjustParams.tint.toRawBits()
        // Slot 13 holds the item count after effectStartIndex, and slot 14 holds the start index
        // itself; for 5 items starting at 2, these are 3 and 2.
        infoInts[13] = effectItems.size - effectStartIndex
        infoInts[14] = effectStartIndex
        var idx = 15
        // The loop writes every item from index 0, whatever effectStartIndex is, in the list's
        // order.
        for(item in effectItems){
            val effectType = item.effectType.id
            val effectDuration = (item.endTime - item.startTime).toInt()
            // The type id goes in the top 8 bits and the duration in the low 24, so type 3 with
            // duration 500 packs to 3 shl 24 or 500 = 50332148; the duration must fit in 24 bits
            // for the two fields to stay apart.
            infoInts[idx++] = (effectType shl 24) or effectDuration
            infoInts[idx++] = item.startTime.toInt()
        }

        updateVideoRenderInfo(assetManager, infoInts, videoParams.outputBitmap)
    }

    @JvmStatic
    fun createVideoFrameThumb(videoHandle:Int, frameIndex:Int, width:Int, height:Int):Bitmap{
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The native error string is ignored, so the bitmap is returned whether or not a frame was
        // drawn into it.
        genVideoFrameThumb(videoHandle, frameIndex, bitmap)
        return bitmap
    }
    @JvmStatic
    fun renderFilterGpu(inputBitmap: Bitmap, outputBitmap: Bitmap, filterParams: FilterParams, effectStacks: Array<EffectStack?>) : Bitmap {
        var result : Bitmap? = null
        // Slot 0 caches the effect stack across calls: the first call builds it for the input's
        // size, and later calls only push filterParams.curve into the renderer of its last node,
        // which must be an EffectNode holding an EffectRenderer or the casts throw.
        if(effectStacks[0] == null) {
            effectStacks[0] = PhotoAsset.createEffectStack( DaguerreApp.instance.applicationContext,
                CGSize(inputBitmap.width.toFloat(),inputBitmap.height.toFloat()), filterParams, 0.0f,false,0.0f )
        } else {
            var node = effectStacks[0]!!.nodes[effectStacks[0]!!.nodes.size-1] as EffectNode
            (node.renderer as EffectRenderer).setCurve(filterParams.curve, inputBitmap.width, inputBitmap.height)
        }
        // A new GPUImage is made on each call, and the filtered result is a new bitmap;
        // outputBitmap is not written to.
        result = GPUImage(DaguerreApp.instance).run { setFilter(effectStacks[0]); getBitmapWithFilterApplied(inputBitmap) }

        return result!!
    }
    @JvmStatic
    fun renderColorAndRetouchGpu(inputBitmap: Bitmap, outputBitmap: Bitmap, filterParams: FilterParams, exposureVal: Float, clearLight: Boolean, clearness: Float ) : Bitmap {
        var result : Bitmap? = null
        val renderSize = CGSize(inputBitmap.width.toFloat(),inputBitmap.height.toFloat())

        // Unlike renderFilterGpu, no stack is cached: a fresh one is built from every argument on
        // each call.
        result = GPUImage(DaguerreApp.instance).run { setFilter(PhotoAsset.createEffectStack(DaguerreApp.instance, renderSize, filterParams, exposureVal, clearLight, clearness)); getBitmapWithFilterApplied(inputBitmap) }

        return result!!
    }

    @JvmStatic
    private external fun releaseFramebuffers():String?
    @JvmStatic
    fun releaseFrameBuffers(){
        // Failures are only logged, so callers get no signal that the buffers were not released.
        val errMsg = releaseFramebuffers()
        if(errMsg != null) {
            Log.e("BitmapRender", "release native frame buffers failed $errMsg")
        }
    }

    @JvmStatic
    private external fun releaseRenderResource():String?
    @JvmStatic
    external fun getBindThread():Long
    @JvmStatic
    fun releaseRenderContext(){
        // nothing is bound while native-lib is not loaded
        if (!DaguerreApp.instance.nativeLoaded) return
        // The native side reports the bound thread id; a negative id means nothing is bound, and
        // the call then returns without doing anything.
        val threadId = getBindThread()
        val thisThreadId = android.os.Process.myTid().toLong();
        if(thisThreadId == threadId){
            val errMsg = releaseRenderResource()
            if(errMsg != null) {
                Log.i("BitmapRender", "release native context failed $errMsg")
            }
        }else if(threadId >= 0){
            // A context bound to another thread cannot be released here, so the mismatch is raised
            // rather than ignored.
            throw IllegalStateException("release should be call on $threadId, curr thread:$thisThreadId");
        }
    }

    @JvmStatic
    private external fun renderEffectInto(assetManager:AssetManager, inputBitmap: Bitmap, outputBitmap: Bitmap, filterParams: IntArray):String?
    @JvmStatic
    private external fun renderColorAndRetouchInto(assetManager:AssetManager, inputBitmap: Bitmap, outputBitmap: Bitmap, filterParams: IntArray,
                                                   exposureVal: Float, clearLight: Boolean, clearness: Float ): String?
    @JvmStatic
    private external fun renderStyleInto(outputBitmap:Bitmap, layoutInfos: IntArray, cpuRenderBitmaps:Array<Bitmap>, intValues:IntArray, handles:Array<Bitmap>?) : String?

    @JvmStatic
    external fun setupRenderContext():String?

    @JvmStatic
    fun renderFilter(renderFrame:RenderFrame, inputBitmap: Bitmap, outputBitmap: Bitmap?, filterParams: FilterParams, effectStacks: Array<EffectStack?>) : Bitmap {
        // Default parameters return the very same input object, so callers must not assume they
        // got a distinct bitmap.
        if (filterParams.isDefault(true)) {
            return inputBitmap
        }

        // A supplied output bitmap is reused; otherwise an ARGB_8888 bitmap the size of the input
        // is allocated.
        var bitmap = outputBitmap ?: Bitmap.createBitmap(inputBitmap.width, inputBitmap.height, Bitmap.Config.ARGB_8888)
        if (renderFrame.gpuEnabled) {
            // 使用 JNI C++ 滤镜
            val errMsg = renderEffectInto(DaguerreApp.instance.assets, inputBitmap, bitmap, filterParams.toIntArray() )
            if (errMsg != null){
                Log.e("FilterError", errMsg)
                // The counter lives on renderFrame and is not reset here, so the eleventh failure
                // disables the native path for all later calls on that frame.
                renderFrame.filterErrorCount++
                if(renderFrame.filterErrorCount > 10) {
                    renderFrame.gpuEnabled = false
                }
                // The fallback returns a new bitmap, not the one passed to the native call.
                bitmap = renderFilterGpu(inputBitmap, bitmap, filterParams, effectStacks)
            }
            return bitmap
        }
        else{
            // With the native path disabled, the result comes from renderFilterGpu, which returns
            // a new bitmap rather than filling bitmap.
            return renderFilterGpu(inputBitmap, bitmap, filterParams, effectStacks)
        }
    }

    @JvmStatic
    fun renderColorAndRetouch(renderFrame:RenderFrame, inputBitmap: Bitmap, outputBitmap: Bitmap?, filterParams: FilterParams, exposureVal: Float, clearLight: Boolean, clearness: Float ) : Bitmap {
        // Skipping needs clearness below 1 and clearLight off, so isDefault is effectively asked
        // with false whenever this early return happens.
        if(filterParams.isDefault(clearness>=1.0f) &&
            !clearLight && clearness < 1.0f ) {
            return inputBitmap
        }

        var bitmap = outputBitmap ?: Bitmap.createBitmap(inputBitmap.width, inputBitmap.height, Bitmap.Config.ARGB_8888)
        if (renderFrame.gpuEnabled) {
            val errMsg = renderColorAndRetouchInto(DaguerreApp.instance.assets, inputBitmap,
                bitmap, filterParams.toIntArray(), exposureVal, clearLight, clearness)
            if (errMsg != null) {
                Log.e("FilterError", errMsg)
                renderFrame.filterErrorCount++
                if(renderFrame.filterErrorCount > 10) {
                    renderFrame.gpuEnabled = false
                }
                bitmap = renderColorAndRetouchGpu(inputBitmap, bitmap, filterParams, exposureVal, clearLight, clearness)
            }
            // The alpha flag is set only on this branch, including when the fallback produced the
            // bitmap, and not when gpuEnabled was already off.
            if (clearLight) {
                bitmap.setHasAlpha(clearLight)
            }
            return bitmap
        }
        else{
            return renderColorAndRetouchGpu(inputBitmap, bitmap, filterParams, exposureVal, clearLight, clearness)
        }
    }

    @JvmStatic
    fun renderStyle(renderFrame:RenderFrame, useCpuRender:Boolean, styleContext: StyleContext, imageBitmaps: Array<Bitmap>, reuseBitmap:Bitmap?, intValues:IntArray, handles:Array<Bitmap>?): Bitmap {
        // The output size comes from the first image, so imageBitmaps must not be empty.
        val bitmap = reuseBitmap ?: Bitmap.createBitmap(imageBitmaps[0].width, imageBitmaps[0].height, Bitmap.Config.ARGB_8888)
        var useCpuRender1 = useCpuRender
        if (renderFrame.gpuEnabled && !useCpuRender1) {
            val styleLayoutInfo = styleContext.layout
            val size = styleLayoutInfo.size
            val layers = styleLayoutInfo.tiles

            // The layout is 7 header ints plus 4 per tile, so 2 tiles give 15; the overall size is
            // truncated to ints, while tile bounds keep their raw float bits.
            val infoInts = IntArray(7 + layers.size*4)
            infoInts[0] = styleContext.mode
            infoInts[1] = styleContext.background.type
            infoInts[2] = styleContext.background.value
            infoInts[3] = styleContext.background.extra
            infoInts[4] = size.width.toInt()
            infoInts[5] = size.height.toInt()
            infoInts[6] = layers.size
            var idx = 7
            for (layer in layers) {
                val rect = layer.bounds
                infoInts[idx++] = rect.originX.toRawBits()
                infoInts[idx++] = rect.originY.toRawBits()
                infoInts[idx++] = rect.width.toRawBits()
                infoInts[idx++] = rect.height.toRawBits()
            }
            val errMsg = renderStyleInto(bitmap, infoInts, imageBitmaps, intValues, handles)
            if (errMsg != null) { // 改用CPU渲染
                val displayMetrics = DaguerreApp.displayMetrics
                Log.e("StyleError", errMsg)
                renderFrame.styleErrorCount++
                if(renderFrame.styleErrorCount > 10) {
                    renderFrame.gpuEnabled = false
                }
                // On native failure this same call falls through to the CPU renderer, reusing the
                // same output bitmap.
                useCpuRender1 = true
            }
        }

        if ( useCpuRender1 ) {
            // The CPU path returns StyleRenderer's result, which may be a different object from
            // bitmap.
            return StyleRenderer.render(styleContext,imageBitmaps, bitmap, intValues, handles)
        }
        return bitmap
    }
    @JvmStatic
    fun initRenderContext(): Boolean {
        // Only the first entry of SUPPORTED_ABIS, the device's preferred ABI, is checked before
        // native setup is tried.
        if( Build.SUPPORTED_ABIS[0].lowercase().contains("mips") || !DeviceSupport.isSupported()) {
            return false
        }

        // A null result from native setup means success; any string is the error text.
        val errMsg = setupRenderContext()
        if(errMsg == null){
            return true
        }
        val displayMetrics = DaguerreApp.displayMetrics
        Log.e("ContextCreateError", errMsg)
        return false
    }
    @JvmStatic
    fun loadBitmap(assetManager: AssetManager, path: String):Bitmap?{
        var bitmap: Bitmap? = null
        var ins: InputStream? = null
        try {
            ins = assetManager.open(path)
            // decodeStream returns null for data it cannot decode, so null means either a missing
            // asset or an unreadable image.
            bitmap = BitmapFactory.decodeStream(ins)
        } catch (ioException:IOException) {
            Log.e("NDKUtils", "invalid image path '" + path + "'", ioException)
        }finally {
            if (ins != null) {
                try {
                    // A failure on close is logged and not rethrown, so a decoded bitmap is still
                    // returned.
                    ins.close()
                } catch (t: Throwable) {
                    Log.e("NDKUtils", "close image error '" + path + "'", t)
                }
            }
        }
        return bitmap
    }
}
