/*
 * Holds one imported media clip for the editor: source URI, speed, trimmed range in milliseconds,
 * frame size and the affine matrices that place its frames. fitToSize fills two crop matrices,
 * applyRotation edits baseMatrix and picks the active crop, and combineMatrices multiplies and
 * inverts them into resultMatrix. The trim also drives the thumbnail strip, the ExoPlayer clipping
 * source and getRangeFor. writeToParcel and the Parcel constructor share one field order.
 */
package com.calvotor.style.daguerre.model

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat

import com.google.android.exoplayer2.source.BaseMediaSource
import com.google.android.exoplayer2.source.ClippingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.util.Util
import com.calvotor.inframe1.R
import com.calvotor.style.daguerre.activity.VideoEditActivity
import com.calvotor.style.daguerre.math.CGSize
import com.calvotor.style.daguerre.widget.BorderFrameLayout

import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.v_2
import kotlin.math.abs

import transform.ColorAdjustParams

import clip.RotationMode
import clip.TimeRange

import player.MicroRange

/**
 * The init block at the end runs after all property initializers; it copies speed and sets
 * baseMatrix, resultMatrix and uriHash. clipRange starts as 0 to duration.
 */
class SourceTag(var duration: Long, var uri: Uri, speed: Float, var type: Int) : Parcelable {
    var speed = 0f
    var clipRange: TimeRange = TimeRange(0, duration)
    var frameSize: CGSize = CGSize()
    var rotation: RotationMode = RotationMode.NO_ROTATION
    var matrixIndex = 0
    /**
     * Index 0 fits the target size, index 1 the target with width and height swapped; matrixIndex
     * selects one.
     */
    var matrices: Array<ColorAdjustParams> = Array(2) { ColorAdjustParams() }
    var baseMatrix: ColorAdjustParams
    var resultMatrix: ColorAdjustParams

    /**
     * setCropMatrix writes only entries 1 and 3.
     */
    var scales: FloatArray = FloatArray(4) { 1f }
    var thumbnails: Array<Bitmap?>? = null
    var pageIndex = 0
    var tagKey: String? = null
    var durationOverride: Long = -1
    var mediaSource: ProgressiveMediaSource? = null
    var uriHash: Int
    constructor(duration: Long, uri: Uri, type: Int) : this(duration, uri, 0.0f, type)

    /**
     * Deep-copies range, size and matrices but shares the thumbnail array. tagKey and pageIndex
     * are not copied and mediaSource is cleared, so the copy needs its own source before
     * buildClippedSource clips it.
     */
    constructor(other: SourceTag) : this(other.duration, other.uri, other.speed, other.type) {
        durationOverride = other.durationOverride
        clipRange = TimeRange(other.clipRange.start, other.clipRange.end)
        frameSize = CGSize(other.frameSize)
        rotation = other.rotation
        matrixIndex = other.matrixIndex
        matrices = arrayOf(
            ColorAdjustParams(other.matrices[0]),
            ColorAdjustParams(other.matrices[1])
        )
        baseMatrix = ColorAdjustParams(other.baseMatrix)
        resultMatrix = ColorAdjustParams(other.resultMatrix)
        scales = other.scales.clone()
        thumbnails = other.thumbnails
        mediaSource = null
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. The delegated call first derives
     * uriHash from Uri.EMPTY, and the stored hash then replaces it; thumbnails, tagKey, pageIndex
     * and mediaSource come back at their defaults.
     */
    constructor(`in`: Parcel) : this(0, Uri.EMPTY, 0f, 0) {
        type = `in`.readInt()
        rotation = RotationMode.valueOf(`in`.readString()!!)
        uri = Uri.parse(`in`.readString())
        uriHash = `in`.readInt()
        speed = `in`.readFloat()
        clipRange = TimeRange(`in`)
        frameSize = CGSize(`in`)
        matrixIndex = `in`.readInt()
        scales = `in`.createFloatArray()!!
        matrices[0] = ColorAdjustParams(`in`)
        matrices[1] = ColorAdjustParams(`in`)
        baseMatrix = ColorAdjustParams(`in`)
        resultMatrix = ColorAdjustParams(`in`)
        duration = `in`.readLong()
        durationOverride = `in`.readLong()
    }

    /**
     * Computed once and cached from uriHash and hashCode(), both in hex; e.g. 0x1a2b and 0x3c give
     * "1a2b_3c".
     */
    fun getKey(): String {
        if (tagKey == null) {
            tagKey = Integer.toHexString(uriHash) + "_" + Integer.toHexString(hashCode())
        }
        return tagKey!!
    }

    /**
     * Carries over trim, frame size, rotation and base matrix, then refits both crop matrices to
     * size; matrixIndex stays 0 on the new tag.
     */
    fun copyWithSize(size: CGSize, speed: Float, type: Int): SourceTag {
        val tag = SourceTag(duration, uri, speed, type)
        tag.durationOverride = durationOverride
        tag.clipRange.start = clipRange.start
        tag.clipRange.end = clipRange.end
        tag.frameSize.width = frameSize.width
        tag.frameSize.height = frameSize.height
        tag.rotation = rotation
        tag.baseMatrix.copyFrom(this.baseMatrix)
        tag.fitToSize(size)
        return tag
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Places one ImageView per interval slot touched by the trim, shifted so the trim start sits
     * at x = 0. Example: start 2500, end 7000, interval 1000 and width 100 give slots 2 to 6, the
     * first at x = -50, and a strip 450 wide. The thumbnails must reach index 6.
     */
    fun createThumbnailStrip(activity: VideoEditActivity, interval: Long, width: Int): BorderFrameLayout {
        val bitmaps = thumbnails ?: throw IllegalStateException("thumbs not ready")

        val clip = BorderFrameLayout(activity)
        var index1 = (clipRange.start / interval).toInt()
        val index2Double = Math.ceil(clipRange.end.toDouble() / interval.toDouble())
        val index2 = index2Double.toInt()
        var viewLeft = ((index1 * interval - clipRange.start).toFloat() * width) / interval
        while (index1 < index2) {
            val view = ImageView(activity)
            view.layoutParams = ViewGroup.LayoutParams(width, -1)
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            view.setImageBitmap(bitmaps[index1])
            view.x = viewLeft
            clip.addView(view)
            viewLeft += width
            index1++
        }
        val clipWidth = Math.round((clipRange.end - clipRange.start).toDouble() * width / interval).toInt()
        clip.layoutParams = ViewGroup.LayoutParams(clipWidth, -1)

        // Added last so it draws above every thumbnail.
        val cover = View(activity)
        cover.layoutParams = FrameLayout.LayoutParams(-1, -1)
        cover.background = ResourcesCompat.getDrawable(activity.resources, R.drawable.bg_clip_preview, null)
        cover.setTag(R.id.tag_key_cover)
        clip.addView(cover)
        return clip
    }

    /**
     * Returns mediaSource itself, possibly null, when the trim spans 0 to effectiveDuration.
     * Otherwise mediaSource must be non-null, and it is wrapped with the bounds converted to
     * microseconds.
     */
    fun buildClippedSource(): BaseMediaSource? {
        return if (clipRange.start == 0L && clipRange.end == this.effectiveDuration) {
            mediaSource
        } else {
            ClippingMediaSource(mediaSource!!, Util.msToUs(clipRange.start), Util.msToUs(clipRange.end))
        }
    }

    /**
     * Only a positive override wins; the default -1 falls back to duration.
     */
    val effectiveDuration: Long
        get() = if (durationOverride <= 0) duration else durationOverride

    val clipDuration: Long
        get() = clipRange.end - clipRange.start

    /**
     * Rotates baseMatrix in place about the point it maps the centre (0.5, 0.5) to, so successive
     * calls accumulate. It returns the shared resultMatrix, not a copy.
     */
    fun applyRotation(angle: Float): ColorAdjustParams {
        val matrix = this.baseMatrix
        val pivot = matrix.mapPoint(HALF_SCALE_BITS)
        matrix.moveToPivot(pivot)
        matrix.applyOperation(ColorAdjustParams.TransformOp.Rotate, angle, angle)
        matrix.moveFromPivot(pivot)

        // A quarter turn swaps width and height, so the second crop matrix is used.
        matrixIndex = if (v_2.z0(abs(matrix.rotationAngle()), 1.5707964f, 0.01f)) 1 else 0

        return this.combineMatrices()
    }

    /**
     * When widthRatio < heightRatio, mC is 1 and mR is the ratio of the two aspect ratios;
     * otherwise mR is 1 and mC is that ratio. The reciprocal of the non-1 factor goes to
     * scales[scaleIndex + 1]. Example: 1920x1080 into 1000x1000 gives ratios 1.92 and 1.08, so mR
     * = 1, mC = 0.5625, offset (0, 0.21875) and a scale entry of about 1.778.
     */
    fun setCropMatrix(matrix: ColorAdjustParams, targetWidth: Float, targetHeight: Float, size: CGSize, scaleIndex: Int) {
        val widthRatio = size.width / targetWidth
        val heightRatio = size.height / targetHeight

        val scales = scales
        val mR: Float
        val mC: Float
        if (widthRatio < heightRatio) {
            mC = 1.0f
            mR = widthRatio * (targetHeight / size.height)
            scales[scaleIndex + 1] = 1.0f / mR
        } else {
            mR = 1.0f
            mC = heightRatio * (targetWidth / size.width)
            scales[scaleIndex + 1] = 1.0f / mC
        }

        // Reset to identity before centering and scaling.
        matrix.a = 1.0f
        matrix.b = 0.0f
        matrix.c = 0.0f
        matrix.d = 1.0f
        matrix.e = 0.0f
        matrix.f = 0.0f
        matrix.applyOperation(ColorAdjustParams.TransformOp.Translate, (1.0f - mR) / 2.0f, (1.0f - mC) / 2.0f)
        matrix.applyOperation(ColorAdjustParams.TransformOp.Scale, mR, mC)
    }

    /**
     * Returns false and changes nothing if either size is zero. Matrix 1 gets the target's width
     * and height swapped for quarter-turned frames.
     */
    fun fitToSize(instance: CGSize): Boolean {
        if (frameSize.isZero() || instance.isZero())
            return false

        val matrices = matrices
        setCropMatrix(matrices[0], instance.width, instance.height, frameSize, 0)
        setCropMatrix(matrices[1], instance.height, instance.width, frameSize, 2)
        this.combineMatrices()
        return true
    }

    /**
     * The argument is in microseconds. For example, a trim of 1000 to 3000 ms allows up to
     * 2,000,000, and 500,000 yields 1,000,000 to 1,500,000; anything longer throws.
     */
    @Throws(IllegalArgumentException::class)
    fun getRangeFor(duration: Long): MicroRange {
        if (duration > (TimeUnit.MILLISECONDS.toMicros(clipDuration))) {
            throw IllegalArgumentException("duration out of range")
        } else {
            val start = TimeUnit.MILLISECONDS.toMicros(clipRange.start)
            return MicroRange(start, start + duration)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeString(rotation.name)
        dest.writeString(uri.toString())
        dest.writeInt(uriHash)
        dest.writeFloat(speed)
        dest.writeLong(clipRange.start)
        dest.writeLong(clipRange.end)
        frameSize.writeToParcel(dest, flags)
        dest.writeInt(matrixIndex)
        dest.writeFloatArray(scales)
        matrices[0].writeTo(dest)
        matrices[1].writeTo(dest)
        baseMatrix.writeTo(dest)
        resultMatrix.writeTo(dest)
        dest.writeLong(duration)
        dest.writeLong(durationOverride)
    }

    // Multiplies the active crop matrix by the base matrix and inverts the product when possible.
    fun combineMatrices(): ColorAdjustParams {
        // Every input is read into locals first because resultMatrix is overwritten field by
        // field.
        val other = matrices[matrixIndex]
        val result = resultMatrix
        result.copyFrom(other)

        val rA = result.a
        val rB = result.b
        val rC = result.c
        val rD = result.d
        val rE = result.e
        val rF = result.f

        val baseMatrix = baseMatrix
        val bA = baseMatrix.a
        val bB = baseMatrix.b
        val bC = baseMatrix.c
        val bD = baseMatrix.d
        val bE = baseMatrix.e
        val bF = baseMatrix.f

        // Multiplies crop by base as 2x3 affine matrices, with e and f as the translation; a crop
        // with e = 0.1 and an identity base gives newE = 0.1.
        val newA = rA * bA + rB * bC
        val newB = rA * bB + rB * bD
        val newC = rC * bA + rD * bC
        val newD = rC * bB + rD * bD
        val newE = rE * bA + rF * bC + bE
        val newF = rE * bB + rF * bD + bF
        result.a = newA
        result.b = newB
        result.c = newC
        result.d = newD
        result.e = newE
        result.f = newF

        // A singular product stays un-inverted. Otherwise its inverse replaces it, which turns e =
        // 0.1 above into -0.1.
        val rDet = newA * newD - newB * newC
        if (rDet != 0f) {
            result.a = newD / rDet
            result.b = -newB / rDet
            result.c = -newC / rDet
            result.d = newA / rDet
            result.e = (newC * newF + -newD * newE) / rDet
            result.f = (newB * newE - newA * newF) / rDet
        }
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Creator<SourceTag?> = object : Creator<SourceTag?> {
            override fun createFromParcel(`in`: Parcel): SourceTag {
                return SourceTag(`in`)
            }

            override fun newArray(size: Int): Array<SourceTag?> {
                return arrayOfNulls<SourceTag>(size)
            }
        }

        // The point (0.5, 0.5) packed as two float bit patterns in one long.
        @JvmField
        val HALF_SCALE_BITS = 0.5f.toRawBits().toLong() shl 32 or 0.5f.toRawBits().toLong()
    }

    /**
     * uriHash is fixed here from the constructor's uri; later assignments to uri do not update it.
     */
    init {
        this.speed = speed
        baseMatrix = ColorAdjustParams()
        resultMatrix = ColorAdjustParams()
        uriHash = uri.hashCode()
    }
}
