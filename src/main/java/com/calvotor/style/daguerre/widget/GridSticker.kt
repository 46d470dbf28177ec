/*
 * Builds a sticker layer on the grid canvas as a FrameLayout that holds a black-tinted back image,
 * offset down and right to act as a shadow, under a foreground that is an ImageView or an
 * SVGImageView. setStickerAtAnchor loads the sticker's thumbnail or SVG document, then sizes,
 * places and rotates the layer. Most members dereference sticker with !!, so setStickerAtAnchor
 * must run first. A shadow change queues a background render through RenderScheduler and keeps the
 * job id in the back view's tag, so a newer request cancels the pending one. getStickerInfo
 * snapshots geometry, color, shadow, alpha and time range into a StickerInfo and drops the cached
 * bitmaps.
 */
package com.calvotor.style.daguerre.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.caverock.androidsvg.SVGImageView
import com.calvotor.inframe1.R
import com.calvotor.style.daguerre.filter.BitmapRender
import com.calvotor.style.daguerre.math.CGPoint
import com.calvotor.style.daguerre.math.CGSize
import com.calvotor.style.daguerre.model.FilterParams
import com.calvotor.style.daguerre.sticker.Sticker
import com.calvotor.style.daguerre.sticker.StickerInfo
import com.calvotor.style.daguerre.sticker.VideoStickerObj
import m3.RenderCallback
import render.RenderScheduler
import graphics.BitmapUtils
import rendering.RenderFrame
import svg.SvgDocument
import app.collage.LongSpan
import com.calvotor.daguerre.widget.GridFreeLayer
import java.io.IOException

@Suppress("UsePropertyAccessSyntax")
open class GridSticker : GridFreeLayer {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defaultStyle: Int) : super(context, attrs, defaultStyle) {
        contentDescription = "Sticker"
        id = R.id.edit_free_sticker
    }

    // Mutable
    var sourceBitmap: Bitmap? = null
    /**
     * Mutable copy that the shadow render writes into. It is replaced by each render's result and
     * cleared by getStickerInfo.
     */
    var shadowBitmap: Bitmap? = null
    /**
     * Only set for a VideoStickerObj, as a copy of the thumbnail scaled so its longer side equals
     * e_2.l(context, 40.0f).
     */
    var iconBitmap: Bitmap? = null

    /**
     * The pixel offset between the foreground and the shadow views, which is also added to the
     * content size in setStickerAtAnchor and updateLayout.
     */
    val margin = com.bumptech.glide.e_2.l(context, 2.0f).toInt()
    var sticker: Sticker? = null
    /**
     * The ARGB color sits in the low 32 bits. The color setter may also set bit 33, and the color
     * getter drops the high bits again.
     */
    var colorValue: Long = 0xFFFFFFFFL
    var svg: SvgDocument? = null

    @JvmField
    var editing = false

    /**
     * The foreground loses margin at its right and bottom, and the back view loses margin at its
     * top and left. The back therefore shows shifted down-right by margin pixels. It is added
     * first, so it draws beneath the foreground.
     */
    override fun createView(): View {
        val parent = FrameLayout(context)

        val vector = sticker!!.isVector
        val fore: ImageView = if (vector) SVGImageView(context) else ImageView(context)
        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        lp.setMargins(0, 0, margin, margin)
        fore.layoutParams = lp
        fore.id = R.id.sticker_fore
        // A vector foreground keeps the default scale type; only bitmaps are stretched to fill the
        // view.
        if (!vector) fore.scaleType = ImageView.ScaleType.FIT_XY

        val back = ImageView(context)
        val lpBack = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        lpBack.setMargins(margin, margin, 0, 0)
        back.layoutParams = lpBack
        back.scaleType = ImageView.ScaleType.FIT_XY
        back.setColorFilter(Color.BLACK)
        back.id = R.id.sticker_back

        parent.addView(back)
        parent.addView(fore)

        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // The whole frame is inset by padding(), rounded to whole pixels, on every side.
        val half2 = Math.round(padding())
        params.setMargins(half2, half2, half2, half2)
        parent.layoutParams = params
        return parent
    }

    fun getBackImageView(): ImageView {
        return container.findViewById(R.id.sticker_back)!!
    }

    fun getForeImageView(): ImageView {
        return container.findViewById(R.id.sticker_fore)!!
    }

    /**
     * Only a vector sticker puts an SVGImageView under this id, so call this only when
     * sticker.isVector is true.
     */
    fun getSVGImageView(): SVGImageView {
        return container.findViewById(R.id.sticker_fore)!!
    }

    /**
     * Alpha is read from and written to the inner container, not to this layer view.
     */
    override fun getAlpha(): Float {
        return container.alpha
    }

    override fun setAlpha(alpha: Float) {
        container.alpha = alpha
    }

    var shadow = 0f
        get() = field
        set(value) {
            // A locked sticker ignores shadow changes entirely, and the field keeps its old value.
            if (isLocked()) return
            field = value
            // Zero turns the shadow off: the pending render is cancelled and the back image is
            // cleared.
            if (value == 0f) {
                val backView = getBackImageView()
                if (backView.tag != null) RenderScheduler.getInstance().cancel(backView.tag as Int)
                backView.setImageBitmap(null)
                return
            }
            // The preview is loaded lazily, and a mutable copy is made when the target is missing
            // or immutable.
            if (sourceBitmap == null) sourceBitmap = sticker!!.getPreviewBitmap(context)
            if (shadowBitmap == null || !shadowBitmap!!.isMutable) {
                shadowBitmap = BitmapUtils.mutableCopy(sourceBitmap)
            }

            val back = getBackImageView()
            // cancel the pending shadow render before queueing a new one
            if (back.tag != null) {
                RenderScheduler.getInstance().cancel(back.tag as Int)
            }
            // These locals capture the bitmaps at scheduling time, so if getStickerInfo later
            // nulls the fields, the queued job does not see it.
            val source = sourceBitmap
            val target = shadowBitmap
            back.tag = RenderScheduler.getInstance().schedule(object : RenderCallback {
                override fun render(renderContext: RenderFrame) {
                    // The shadow amount is passed scaled by 10, so 0.3 becomes 3.
                    val rendered = BitmapRender.renderColorAndRetouch(renderContext, source!!, target, FilterParams.DEFAULT, 0f, false, value * 10f)
                    shadowBitmap = rendered
                    // The result is posted to the view's message queue, so the image is set on the
                    // UI thread.
                    post { back.setImageBitmap(rendered) }
                }
            })
        }

    val name: String
        get() = sticker!!.getName(context)

    var color: Int
        get() = colorValue.toInt()
        set(value) {
            // toLong sign-extends, so for an alpha of 0x80 or more, such as 0xFF00FF00, the high
            // bits are already set and the OR changes nothing. For 0x4000FF00, the result is
            // 0x24000FF00.
            colorValue = value.toLong() or 0x200000000L

            // Vector stickers recolor "color1", and watermarks also recolor "close". Mask stickers
            // tint the bitmap. Other stickers only store the value.
            if (sticker!!.isVector && svg != null) {
                svg!!.setColor(colorValue.toInt(), "color1")
                if (sticker!!.isWatermark) svg!!.setColor(colorValue.toInt(), "close")
                getSVGImageView().setSVG(svg)
            } else if (sticker!!.isMask) {
                getForeImageView().setColorFilter(colorValue.toInt())
            }
        }

    fun setCloseVisible(visible: Boolean) {
        // Throws for any sticker that is not a watermark. svg must be loaded.
        if (!sticker!!.isWatermark) throw IllegalStateException("only available for watermark")
        // a nearly transparent color hides the close mark
        val color = if (visible) svg!!.getColor("color1") else 0x01000000
        svg!!.setColor(color, "close")
        getSVGImageView().setSVG(svg)
    }

    override fun isWatermark(): Boolean {
        return sticker!!.isWatermark
    }

    override fun isLocked(): Boolean {
        return sticker!!.isLocked
    }

    val statName: String
        get() {
            // Non-built-in stickers all report the fixed name "GIPHY".
            return if (sticker!!.isBuiltIn) sticker!!.getName(context) else "GIPHY"
        }

    override fun isEditing(): Boolean {
        return editing
    }

    override fun setEditing(editing: Boolean) {
        this.editing = editing
    }

    override fun updateLayout(aspectSize: Float, justPrepare: Boolean) {
        // update the size of this without changing the aspect ration
        val mySize = CGSize(0f)
        // The natural size comes from the SVG document or from the foreground's current bitmap.
        // The latter needs a BitmapDrawable, as setImageBitmap provides.
        if (sticker!!.isVector) {
            getSVGImageView().setMuteRender(!justPrepare)
            val width = svg!!.getDocumentWidth()
            val height = svg!!.getDocumentHeight()
            mySize.width = width
            mySize.height = height
        } else {
            val foreImage = getForeImageView()
            val bitmap = (foreImage.drawable as BitmapDrawable).bitmap
            val width = bitmap.width.toFloat()
            val height = bitmap.height.toFloat()
            mySize.width = width
            mySize.height = height
        }

        // The fitting box is the container scaled by aspectSize: with a 1000x800 container and an
        // aspectSize of 0.5, the box is 500x400.
        val BOX_SIZE = CGSize(container.width * aspectSize, container.height * aspectSize)
        mySize.scaleToFit(BOX_SIZE.width, BOX_SIZE.height)
        // During preparation the shadow margin is added back, matching the size that
        // setStickerAtAnchor gives.
        if (justPrepare) {
            mySize.width += margin
            mySize.height += margin
        }

        val contentSize = paddedSize(mySize)
        val params = layoutParams as FrameLayout.LayoutParams
        params.width = contentSize.width.toInt()
        params.height = contentSize.height.toInt()
        layoutParams = params

        if (justPrepare && svg != null) {
            getSVGImageView().setSVG(svg)
        }
    }

    override fun renderFrame(frame: Long, aspectSize: Float, temp: Boolean, duration: Long): Boolean {
        val renderMe = super.renderFrame(frame, aspectSize, temp, duration)
        if (visibility == View.VISIBLE) {
            // The seek position is measured from the start at pivot.x of the duration. With a
            // duration of 10000, pivot.x of 0.25 and frame 4000, it is 4000 - 2500 = 1500. When
            // the super call returns false, the seek is 0.
            val seek = if (renderMe) {
                val start = (duration.toDouble() * pivot.x).toLong()
                frame - start
            } else 0L
            val imageView = getForeImageView()
            try {
                imageView.setImageBitmap(sticker!!.renderBitmap(seek, false))
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return renderMe
    }

    fun getStickerInfo(frameTime: Long): StickerInfo {
        // The cached bitmaps are dropped, so the next shadow change reloads the preview.
        sourceBitmap = null
        shadowBitmap = null

        val centerX = x + width / 2f
        val centerY = y + height / 2f
        val center = CGPoint(centerX, centerY)
        val boxSize = CGSize(container.width.toFloat(), container.height.toFloat())
        // View rotation is in degrees, and StickerInfo receives radians, the same unit
        // setStickerAtAnchor takes.
        val angle = Math.toRadians(rotation.toDouble()).toFloat()
        var timeRange: LongSpan? = null
        // The time range is only set when pivot is non-null.
        pivot?.let { timeRange = LongSpan(it, frameTime) }
        sticker!!.setActive(false)

        return StickerInfo(sticker!!, center, boxSize, angle, colorValue, shadow, container.alpha, margin.toFloat(), svg, timeRange)
    }

    override fun reset() {
    }

    fun setSticker(sticker: Sticker?, ratio: Float, center: CGPoint, rotation: Float): Boolean {
        // Centers the sticker on the given point by using an anchor of 0.5.
        return setStickerAtAnchor(sticker, ratio, center, CGPoint(0.5f), rotation)
    }

    fun setStickerAtAnchor(sticker: Sticker?, ratio: Float, center: CGPoint, anchor: CGPoint, rotation: Float): Boolean {
        // sticker and dirty are set before the load check, so they stay changed even when false is
        // returned.
        this.sticker = sticker
        val vector = sticker!!.isVector
        dirty = true

        val finalSize = CGSize(0f)
        val bitmap = this.sticker!!.getThumbnail(context)
        svg = this.sticker!!.getSvgDocument(context)
        if (bitmap == null && svg == null) return false

        if (vector) {
            val vecWidth = svg!!.getDocumentWidth()
            val vecHeight = svg!!.getDocumentHeight()
            finalSize.width = vecWidth
            finalSize.height = vecHeight
        } else {
            val bitWidth = bitmap!!.width.toFloat()
            val bitHeight = bitmap.height.toFloat()
            finalSize.width = bitWidth
            finalSize.height = bitHeight
        }
        val usableSize = CGSize(finalSize)
        // The longer side is scaled to ratio: 400x200 with a ratio of 300 becomes 300x150, then
        // margin is added to each side for the shadow.
        usableSize.scaleBy(ratio / usableSize.maxSide())
        finalSize.width = usableSize.width + margin
        finalSize.height = usableSize.height + margin
        setupContent(context, finalSize)

        if (vector) {
            getSVGImageView().setSVG(svg)
            val colorOrig = svg!!.getColor("color1")
            // colorValue takes the SVG's own "color1" color, without the bit that the color setter
            // adds.
            colorValue = colorOrig.toLong()
        } else {
            if (this.sticker is VideoStickerObj) {
                val trim = CGSize(usableSize)
                trim.scaleBy(com.bumptech.glide.e_2.l(context, 40.0f) / trim.maxSide())
                iconBitmap = Bitmap.createScaledBitmap(bitmap!!, trim.width.toInt(), trim.height.toInt(), false)
            }
            getForeImageView().setImageBitmap(bitmap)
        }

        val contentSize = paddedSize(finalSize)
        // The anchor offset in the padded box, plus center, gives the translation.
        val centerPt = anchorOffset(finalSize, contentSize, anchor)
        centerPt.addPoint(center)

        val params = layoutParams as FrameLayout.LayoutParams
        params.width = contentSize.width.toInt()
        params.height = contentSize.height.toInt()
        layoutParams = params
        translationX = centerPt.x
        translationY = centerPt.y

        // The rotation argument is in radians and is converted to degrees for the view.
        this.rotation = Math.toDegrees(rotation.toDouble()).toFloat()
        return true
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (!selected && sticker!!.isVector) {
            getSVGImageView().c(true)
        }
    }
}
