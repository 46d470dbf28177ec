/*
 * A mutable float rectangle stored as origin plus size, with conversions to and from Android RectF
 * and Rect, a "{{x, y}, {w, h}}" text form, and Parcelable support. Most instance methods change
 * the rectangle in place rather than returning a new one. The companion computes rectangles and
 * matrices that fit a render size around a rectangle's centre, either filling it (zooming) or
 * containing it.
 */
package com.calvotor.style.daguerre.math

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import java.util.StringTokenizer
import com.bumptech.glide.c_2
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class CGRect : Parcelable {
    @JvmField var width = 0f
    @JvmField var height = 0f
    @JvmField var originX = 0f
    @JvmField var originY = 0f

    constructor(){
    }

    constructor(rectF: RectF) {
        originX = rectF.left
        originY = rectF.top
        width = rectF.width()
        height = rectF.height()
    }

    constructor(originX: Float, originY: Float, width: Float, height: Float) {
        this.originX = originX
        this.originY = originY
        this.width = width
        this.height = height
    }
    constructor(rect:CGRect){
        originX = rect.originX
        originY = rect.originY
        width = rect.width;
        height = rect.height
    }
    constructor(rectStr: String){
        // Braces, commas, spaces and tabs are all delimiters, so "{{1, 2}, {3, 4}}" gives x 1, y
        // 2, width 3, height 4; fewer than four tokens or a non-numeric token throws.
        val token = StringTokenizer(rectStr, "{}, \t")
        originX = token.nextToken().toFloat()
        originY = token.nextToken().toFloat()
        width = token.nextToken().toFloat()
        height = token.nextToken().toFloat()
    }
    fun containsPoint(x:Float, y:Float):Boolean{
        // All four edges count as inside, so a point on the right or bottom edge is contained.
        return x >= originX && x <= originX + width && y >= originY && y <= originY + height
    }
    fun offsetBy(dx:Float, dy:Float){
        originX += dx
        originY += dy
    }
    fun clampToRect(other: CGRect) {
        // min keeps the far edge inside other and max keeps the near edge inside, with max winning
        // when this is larger: width 30 at x 90 in 0..100 becomes min(90, 70) = 70, then max(70,
        // 0) = 70.
        originX = Math.max(Math.min(originX, other.originX + other.width - width), other.originX)
        originY = Math.max(Math.min(originY, other.originY + other.height - height),other.originY)
    }
    fun toRectF(): RectF {
        return RectF(originX, originY, originX+width,originY+height)
    }
    fun toRect():Rect{
        // toInt truncates toward zero, so edges at 1.9 and -0.5 become 1 and 0.
        return Rect(originX.toInt(), originY.toInt(),(originX+width).toInt(),(originY+height).toInt())

    }
    fun roundOutward(){
        val right = kotlin.math.ceil(originX + width)
        val bottom = kotlin.math.ceil(originY + height)
        originX = kotlin.math.floor(originX)
        originY = kotlin.math.floor(originY)
        // The far edge is ceiled, not the size on its own. Origin 0.5 with width 1.6 (right edge
        // 2.1) becomes 0 and 3 (right edge 3).
        width = right - originX
        height = bottom - originY
    }

    /** Centre point packed as in app.math.FixedMath */
    fun center(): Long = app.math.FixedMath.pack(originX + width / 2, originY + height / 2)

    fun roundToPixels(){
        // Each field is rounded on its own, so the far edge can move: origin 0.4 with width 0.4
        // becomes 0 and 0.
        originX = Math.round(originX).toFloat()
        originY = Math.round(originY).toFloat()
        width = Math.round(width).toFloat()
        height = Math.round(height).toFloat()
    }
    fun fitToAspectRatio(aspectRatio: Float){
        val newWidth:Float
        val newHeight:Float
        // The result is the largest rectangle of width/height equal to aspectRatio that is centred
        // inside this one; 100x200 with ratio 1 keeps width 100, takes height 100 and moves
        // originY by 50.
        if(aspectRatio * height > width) {
            newWidth = width;
            newHeight = newWidth / aspectRatio;
        }else{
            newHeight = height;
            newWidth = newHeight * aspectRatio;
        }
        originX += (width - newWidth) / 2.0f;
        originY += (height - newHeight) / 2.0f;
        width = newWidth
        height = newHeight
    }
    fun fitInPlace(otherWidth:Float, otherHeight:Float, zooming:Boolean){
        // zooming picks the larger scale, giving a centred rectangle of the other's shape that
        // lies inside this one; otherwise the result contains it. For 100x100 against 200x100, the
        // scales are 2 and 1, so the result is 100x50 (zooming) or 200x100.
        val aspectFitScale = if(zooming) maxOf(otherWidth/width,otherHeight/height) else minOf(otherWidth/width,otherHeight/height)
        val newWidth  = otherWidth / aspectFitScale
        val newHeight = otherHeight/ aspectFitScale
        originX += (width - newWidth) / 2.0f
        originY += (height - newHeight) / 2.0f
        width = newWidth
        height = newHeight
    }
    override fun equals(other:Any?):Boolean{
        if(other is CGRect){
            // Fields are compared exactly, so values that differ only by float rounding are
            // unequal; use approxEquals for those.
            return originX == other.originX && originY == other.originY &&
                    width == other.width && height == other.height
        }
        return false
    }
    override fun hashCode(): Int {
        // Adding 0f turns -0f into 0f, which equals treats as the same value.
        var result = (originX + 0f).hashCode()
        result = 31 * result + (originY + 0f).hashCode()
        result = 31 * result + (width + 0f).hashCode()
        result = 31 * result + (height + 0f).hashCode()
        return result
    }
    fun copyFrom(other:CGRect){
        originX = other.originX
        originY = other.originY
        width = other.width
        height = other.height
    }
    fun scaleDownBy(scaleX:Float, scaleY:Float){
        originX /= scaleX
        originY /= scaleY
        width /= scaleX
        height /= scaleY
    }
    fun setFrame(x:Float, y:Float, width:Float, height: Float){
        this.originX = x
        this.originY = y
        this.width = width
        this.height = height
    }
    fun approxEquals(other:CGRect?):Boolean{
        if(other==null)
            return false
        return c_2.o(originX, other.originX, 0.001f) &&
                c_2.o(originY, other.originY, 0.001f) &&
                c_2.o(width, other.width, 0.001f) &&
                c_2.o(height, other.height, 0.001f)
    }

    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(parcel: Parcel, i:Int) {
        // The write order originX, originY, width, height must match the order createFromParcel
        // reads in.
        parcel.writeFloat(originX)
        parcel.writeFloat(originY)
        parcel.writeFloat(width)
        parcel.writeFloat(height)
    }
    companion object CREATOR:Parcelable.Creator<CGRect>{
        override fun createFromParcel(p0: Parcel): CGRect {
            // Kotlin evaluates arguments left to right, so the four reads land in the
            // constructor's originX, originY, width, height order.
            return CGRect(p0.readFloat(), p0.readFloat(), p0.readFloat(),p0.readFloat())
        }
        override fun newArray(p0: Int): Array<CGRect?> {
            return arrayOfNulls(p0)
        }
        @JvmStatic
        fun computeFitMatrix(rect:CGRect, renderSize: CGSize, reuseMatrix:Matrix?=null, scaleOut:FloatArray, zooming:Boolean=true):Matrix{
            // The matrix maps content of renderSize into fitRect: scale is fitRect's width over
            // the render width, and the offset is measured from rect's origin.
            val fitRect = computeFitRect(rect, renderSize, zooming, true)
            val scale = fitRect.width / renderSize.width
            val xOffset = fitRect.originX - rect.originX
            val yOffset = fitRect.originY - rect.originY
            val matrix = reuseMatrix?:Matrix()
            // reset drops any earlier transform on a reused matrix, and translating after scaling
            // keeps the offset unscaled.
            matrix.reset()
            matrix.postScale(scale, scale )
            matrix.postTranslate(xOffset, yOffset)
            // The scale is reported only when the caller supplies a non-empty array.
            if(!scaleOut.isEmpty()){
                scaleOut[0] = scale
            }
            return matrix
        }

        @JvmStatic
        fun computeFitRect(rect:CGRect, renderSize:CGSize, zooming: Boolean, refineFit:Boolean):CGRect{
            val aspectFitScaleW = renderSize.width / rect.width
            val aspectFitScaleH = renderSize.height / rect.height
            // zooming takes the larger scale, so the fitted rectangle lies inside rect; otherwise
            // it contains rect.
            var aspectFitScale = if(zooming) max(aspectFitScaleW,aspectFitScaleH) else min(aspectFitScaleW,aspectFitScaleH)
            if(zooming && refineFit){
                val aspectRatio = renderSize.width / renderSize.height
                val rectAspectRatio = rect.width / rect.height;
                // For rect 100x100 and render 100x100, the ratios match, so a scale of 1 becomes
                // 1.25 and the fitted rectangle is 80x80, offset by 10 on each axis.
                if(abs(aspectRatio - rectAspectRatio)<0.046875f){
                    // 宽高比相近时，缩放比例额外放大 1.25 倍
                    aspectFitScale *= 1.25f;
                }
            }
            val newWidth  = renderSize.width / aspectFitScale
            val newHeight = renderSize.height/ aspectFitScale
            // The new rectangle keeps rect's centre: rect 100x100 with render 200x100 while
            // zooming gives scale 2, so the result is 100x50 with originY + 25.
            val newRect = CGRect(rect.originX + (rect.width - newWidth) / 2.0f,
                rect.originY + (rect.height - newHeight) / 2.0f,
                newWidth, newHeight)
            return newRect
        }
    }
    override fun toString(): String {
        return "{{${originX}, ${originY}}, {$width, $height}}"
    }
}
