/*
 * Draws a crop frame over an image area and lets the user move or resize it by touch. configure()
 * must run first: it stores the aspect ratio and a normalised crop, maps them to view pixels in
 * setupValues() and sets ready, and onDraw() draws nothing until then. On each touch, hitTest()
 * picks a drag mode and handle. onTouchEvent() then changes cropRect, applies the aspect ratio,
 * minimum size and image limits, rebuilds maskPath and calls updatePaths() to redraw the handles.
 * getCropRect() turns the pixel crop back into a value relative to the image.
 */
package com.calvotor.style.daguerre.crop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.calvotor.inframe1.R
import com.calvotor.style.daguerre.math.CGPoint
import com.calvotor.style.daguerre.math.CGRect
import com.calvotor.style.daguerre.math.CGSize
import android.util.TypedValue
import androidx.core.content.res.ResourcesCompat

/**
 * Geometry lives in fields that are refilled in place on each call rather than reallocated.
 */
open class CropMaskView : View {
    /**
     * Target aspect ratio. A width of 0, the default, means free cropping, since every aspect step
     * checks aspectSize.width > 0f.
     */
    val aspectSize = CGSize(0f, 0f)

    /**
     * Image area in view pixels, set by setupValues(); the crop is clamped to it.
     */
    val imageBounds = RectF()
    /**
     * imageBounds grown by touchRadius on every side. Touches outside it are ignored unless a drag
     * is already running.
     */
    val touchBounds = RectF()
    /**
     * Current crop in view pixels, exposed to Java callers as a plain field.
     */
    @JvmField
    val cropRect = RectF()
    /**
     * Crop as fractions of the image, the whole image by default. setupValues() reads it to place
     * cropRect, and dragging never writes back to it.
     */
    val normalizedCrop = CGRect(0f, 0f, 1f, 1f)
    /**
     * Holds the image rectangle wound clockwise plus the crop rectangle wound counter-clockwise.
     * Under the default non-zero fill rule the crop becomes a hole, so clipping to this path
     * leaves only the image area outside the crop.
     */
    val maskPath = Path()
    /**
     * Outline of the four corner L-shapes and four edge bars, stroked in onDraw().
     */
    val borderPath = Path()
    val paint = Paint()
    /**
     * Copy of just the handle being dragged, drawn on top in the tapped colour.
     */
    val highlightPath = Path()
    /**
     * Six reused rectangles handed to the system as gesture-exclusion areas.
     */
    val gestureExclusionRects: List<Rect> = listOf(Rect(), Rect(), Rect(), Rect(), Rect(), Rect())

    /**
     * One of the DRAG_MODE_* constants. hitTest() sets it on touch down, and it is reset on up or
     * cancel.
     */
    var dragMode = DRAG_MODE_NONE
    /**
     * Index of the touched handle. In RESIZE mode the corners 0..3 are top-left, top-right,
     * bottom-right, bottom-left; in REMAP mode the edges 0..3 are top, right, bottom, left. It is
     * -1 when hitTest() found no handle.
     */
    var activeHandle = 0
    /**
     * False until configure() has run; onDraw() returns early before that.
     */
    var ready = false

    /**
     * Position of the previous touch event. Move deltas are measured from it, so drags are applied
     * in small steps.
     */
    val lastTouch = CGPoint()
    /**
     * Scratch size that holds the width and height correction in enforceAspectRatio().
     */
    val adjustedSize = CGSize(0f, 0f)
    /**
     * Scratch points refilled by every hitTest() call.
     */
    val cornerPoints: Array<CGPoint> = arrayOf(
        CGPoint(0f, 0f), CGPoint(0f, 0f), CGPoint(0f, 0f), CGPoint(0f, 0f)
    )
    /**
     * One entry per handle: [0] and [2] are the ends of the stroke and [1] is its corner or
     * midpoint. updatePaths() fills it with corner geometry first, then overwrites it with edge
     * geometry.
     */
    val handlePoints: Array<Array<CGPoint>> = arrayOf(
        arrayOf(
            CGPoint(0f, 0f),
            CGPoint(0f, 0f),
            CGPoint(0f, 0f)
        ),
        arrayOf(
            CGPoint(0f, 0f),
            CGPoint(0f, 0f),
            CGPoint(0f, 0f)
        ),
        arrayOf(
            CGPoint(0f, 0f),
            CGPoint(0f, 0f),
            CGPoint(0f, 0f)
        ),
        arrayOf(
            CGPoint(0f, 0f),
            CGPoint(0f, 0f),
            CGPoint(0f, 0f)
        )
    )
    /**
     * Half of 44dp, set in setupValues(); a handle counts as hit within this distance.
     */
    var touchRadius = 0f
    /**
     * 64dp. After a handle drag, a free-ratio crop has each short side raised to this; with an
     * aspect ratio, the crop is grown only when both sides are below it.
     */
    var minCropSize = 0f

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Maps rect into imageBounds, sets the 4dp stroke and the pixel touch and size limits, places
     * cropRect from normalizedCrop, then rebuilds the mask and handle paths. Example: an image at
     * (0,100) sized 1000x800 with normalizedCrop (0.1, 0.25, 0.5, 0.5) gives cropRect left 100,
     * top 300, right 600, bottom 700.
     */
    private fun setupValues(rect: CGRect) {
        val resources = context
        val gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.resources.displayMetrics)
        // The indexed assignment calls RectF.set(left, top, right, bottom), turning origin and
        // size into edges.
        imageBounds[rect.originX, rect.originY, rect.originX + rect.width] =
            rect.originY + rect.height
        paint.run {
            style = Paint.Style.STROKE
            strokeWidth = gap
        }
        touchRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44f, context.resources.displayMetrics) / 2f
        minCropSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64f, context.resources.displayMetrics)
        touchBounds.set(imageBounds)
        // A negative inset grows the rectangle outward.
        touchBounds.inset(-touchRadius, -touchRadius)
        cropRect.run {
            left = imageBounds.left + imageBounds.width() * normalizedCrop.originX
            top = imageBounds.top + imageBounds.height() * normalizedCrop.originY
            // right and bottom are built from the new left and top, so the crop size is the
            // normalised size times the image size.
            right = left + imageBounds.width() * normalizedCrop.width
            bottom = top + imageBounds.height() * normalizedCrop.height
        }
        maskPath.run {
            reset()
            addRect(imageBounds, Path.Direction.CW)
            addRect(cropRect, Path.Direction.CCW)
        }
        // Must follow the cropRect update, because the handles are built from it.
        updatePaths()
        invalidate()
    }

    /**
     * Grows cropRect by w and h on the side of activeHandle while the opposite side stays fixed;
     * negative values shrink it. Only in REMAP mode with expandMode is the change applied to both
     * sides. There the horizontal amount is halved for top and bottom edges and the vertical
     * amount for left and right. Example: top edge (0) with w=20, h=10 gives left -10, right +10,
     * top -10, bottom +10.
     */
    fun resizeCrop(width: Float, height: Float, expandMode: Boolean) {
        // 0 moves only the dragged sides; -1 grows both opposite sides around the centre
        var sign = 0f
        var w = width
        var h = height

        if (dragMode == DRAG_MODE_REMAP && expandMode) {
            Log.d("CropMaskView", "before index:$activeHandle w:$w h:$h")
            w *= if (activeHandle % 2 == 0 && expandMode) .5f else 1f
            h *= if ((activeHandle + 1) % 2 == 0 && expandMode) .5f else 1f
            if (expandMode) {
                sign = -1f
            }
            Log.d("CropMaskView", "after index:$activeHandle w:$w h:$h")
        }
        // Positive amounts move the dragged corner's sides outward. For example, handle 2
        // (bottom-right) with w=30, h=0 and sign 0 only moves right by 30. Any other activeHandle,
        // such as -1, leaves the rect unchanged.
        when (activeHandle) {
            0 -> cropRect.run {
                left -= w
                right -= w * sign
                top -= h
                bottom -= h * sign
            }
            1 -> cropRect.run {
                left += w * sign
                right += w
                top -= h
                bottom -= h * sign
            }
            2 -> cropRect.run {
                left += w * sign
                right += w
                top += h * sign
                bottom += h
            }
            3 -> cropRect.run {
                left -= w
                right -= w * sign
                top += h * sign
                bottom += h
            }
        }
    }

    // Returns the drag mode for a touch and stores the touched corner or edge in activeHandle.
    fun hitTest(x: Float, y: Float): Int {
        // Corners are tested before edge midpoints, so a corner wins when both lie within
        // touchRadius.
        val corners = cornerPoints
        corners[0].set(cropRect.left, cropRect.top)
        corners[1].set(cropRect.right, cropRect.top)
        corners[2].set(cropRect.right, cropRect.bottom)
        corners[3].set(cropRect.left, cropRect.bottom)
        // indexOfFirst gives -1 when no point is near, which also resets activeHandle.
        activeHandle = corners.indexOfFirst {
            it.subtract(x, y)
            it.length() < touchRadius
        }

        if (activeHandle >= 0)
            return DRAG_MODE_RESIZE
        val cropCenter = PointF(cropRect.centerX(), cropRect.centerY())

        // The second pass reuses the same points for the edge midpoints, in top, right, bottom,
        // left order.
        corners[0].set(cropCenter.x, cropRect.top)
        corners[1].set(cropRect.right, cropCenter.y)
        corners[2].set(cropCenter.x, cropRect.bottom)
        corners[3].set(cropRect.left, cropCenter.y)

        activeHandle = corners.indexOfFirst {
            it.subtract(x, y)
            it.length() < touchRadius
        }

        if (activeHandle >= 0)
            return DRAG_MODE_REMAP
        else if (cropRect.contains(x, y))
            // A touch inside the crop but off every handle moves the whole rect, and activeHandle
            // stays -1.
            return DRAG_MODE_MOVE
        return DRAG_MODE_NONE
    }

    /**
     * Scales aspectSize against the current crop size with scaleToFitOrFill (expandMode is passed
     * through) and lets resizeCrop() apply the difference at the active handle. imageChanged
     * becomes resizeCrop's expandMode. Example: if scaling yields 300x200 for a 300x250 crop at
     * handle 2, the correction is (0, -50) and bottom moves up by 50.
     */
    fun enforceAspectRatio(imageChanged: Boolean, expandMode: Boolean) {
        adjustedSize.run {
            width = aspectSize.width
            height = aspectSize.height
            scaleToFitOrFill(cropRect.width(), cropRect.height(), expandMode)
            width -= cropRect.width()
            height -= cropRect.height()
        }
        resizeCrop(adjustedSize.width, adjustedSize.height, imageChanged)
    }

    /**
     * Must run before the view draws or handles touches. aspectSize is copied field by field, so
     * later changes to the caller's object do not reach the view. A null dimendedCrop keeps the
     * previous normalizedCrop, which starts as the whole image.
     */
    fun configure(imageBounds: CGRect, dimendedCrop: CGRect?, aspectSize: CGSize) {
        this.aspectSize.run {
            width = aspectSize.width
            height = aspectSize.height
        }
        if (dimendedCrop != null) {
            normalizedCrop.setFrame(
                dimendedCrop.originX,
                dimendedCrop.originY,
                dimendedCrop.width,
                dimendedCrop.height
            )
        }
        setupValues(imageBounds)

        ready = true
        // Gesture exclusion rectangles exist only from API 29, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            updateGestureExclusion()
    }

    /**
     * Rebuilds borderPath and highlightPath from cropRect in two passes over handlePoints. The
     * first pass draws the four corner L-shapes with 20dp arms. The second draws four 20dp bars
     * centred on the sides. Only the handle that matches both dragMode and activeHandle is also
     * added to highlightPath.
     */
    fun updatePaths() {
        val resources = context
        val lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.resources.displayMetrics)
        val extentWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, context.resources.displayMetrics)
        borderPath.reset()
        highlightPath.reset()

        // The 4dp stroke is centred on the path, so shifting each handle 2dp outward puts the
        // stroke's inner edge on the crop border.
        val padding = lineWidth / 2f
        handlePoints[0][1].set(cropRect.left - padding, cropRect.top - padding)
        handlePoints[1][1].set(cropRect.right + padding, cropRect.top - padding)
        handlePoints[2][1].set(cropRect.right + padding, cropRect.bottom + padding)
        handlePoints[3][1].set(cropRect.left - padding, cropRect.bottom + padding)

        // cornerDirections gives each corner's two arm directions. For top-left (0), the arms run
        // down (0,1) and right (1,0) from the corner.
        for (i in handlePoints.indices) {
            val handle = handlePoints[i]
            handle[1].also {
                handle[0].set(
                    it.x + extentWidth * cornerDirections[i][0],
                    it.y + extentWidth * cornerDirections[i][1]
                )
                handle[2].set(
                    it.x + extentWidth * cornerDirections[i][2],
                    it.y + extentWidth * cornerDirections[i][3]
                )
            }
        }

        handlePoints.forEachIndexed { index, handle ->
            borderPath.run {
                moveTo(handle[0].x, handle[0].y)
                lineTo(handle[1].x, handle[1].y)
                lineTo(handle[2].x, handle[2].y)
            }
            if (dragMode == DRAG_MODE_RESIZE && activeHandle == index) {
                highlightPath.run {
                    moveTo(handle[0].x, handle[0].y)
                    lineTo(handle[1].x, handle[1].y)
                    lineTo(handle[2].x, handle[2].y)
                }
            }
        }
        // Each bar extends half of 20dp to either side of the midpoint, so every bar is 20dp long.
        val extent = extentWidth / 2f
        val cropCenter = PointF(cropRect.centerX(), cropRect.centerY())
        handlePoints[0][1].set(cropCenter.x, cropRect.top - padding)
        handlePoints[1][1].set(cropRect.right + padding, cropCenter.y)
        handlePoints[2][1].set(cropCenter.x, cropRect.bottom + padding)
        handlePoints[3][1].set(cropRect.left - padding, cropCenter.y)
        // i % 2 picks horizontal bars for the top and bottom edges (0, 2) and vertical bars for
        // the right and left edges (1, 3).
        for (i in handlePoints.indices) {
            val handle = handlePoints[i]
            handle[1].run {
                handle[0].set(
                    x + extent * edgeDirections[i % 2][0],
                    y + extent * edgeDirections[i % 2][1]
                )
                handle[2].set(
                    x + extent * edgeDirections[i % 2][2],
                    y + extent * edgeDirections[i % 2][3]
                )
            }
        }
        // An edge bar is one segment from [0] to [2]; the midpoint [1] only positions it.
        handlePoints.forEachIndexed { index, handle ->
            borderPath.run {
                moveTo(handle[0].x, handle[0].y)
                lineTo(handle[2].x, handle[2].y)
            }
            if (dragMode == DRAG_MODE_REMAP && activeHandle == index) {
                highlightPath.run {
                    moveTo(handle[0].x, handle[0].y)
                    lineTo(handle[2].x, handle[2].y)
                }
            }
        }
    }

    /**
     * Marks six 48dp squares at the left and right edges of the view, centred vertically on the
     * crop's top, middle and bottom. The system does not take edge swipes there, so handle drags
     * near the screen edge reach the view. Example: with dp48 = 144px and top 300, the top-left
     * square is (0, 228, 144, 372).
     */
    fun updateGestureExclusion() {
        val dp48 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, context.resources.displayMetrics).toInt()
        val half = dp48 / 2
        val width = width
        val rects = gestureExclusionRects
        rects[0].set(
            0,
            cropRect.top.toInt() - half,
            dp48,
            cropRect.top.toInt() + half
        )
        rects[1].set(
            width - dp48,
            cropRect.top.toInt() - half,
            width,
            cropRect.top.toInt() + half
        )
        rects[2].set(
            0,
            cropRect.centerY().toInt() - half,
            dp48,
            cropRect.centerY().toInt() + half
        )
        rects[3].set(
            width - dp48,
            cropRect.centerY().toInt() - half,
            width,
            cropRect.centerY().toInt() + half
        )
        rects[4].set(
            0,
            cropRect.bottom.toInt() - half,
            dp48,
            cropRect.bottom.toInt() + half
        )
        rects[5].set(
            width - dp48,
            cropRect.bottom.toInt() - half,
            width,
            cropRect.bottom.toInt() + half
        )
        // Assigning the property hands the list to the platform. It is refreshed by configure()
        // and at the end of each gesture.
        systemGestureExclusionRects = rects
    }

    /**
     * Shifts cropRect to be relative to the image's top-left corner and passes the image width and
     * height to scaleDownBy(). The result is a new CGRect, so later drags leave it untouched.
     */
    fun getCropRect(): CGRect {
        val rect = CGRect(cropRect)
        rect.originX -= imageBounds.left
        rect.originY -= imageBounds.top
        rect.scaleDownBy(imageBounds.width(), imageBounds.height())
        return rect
    }

    final override fun onDraw(canvas: Canvas) {
        if (!ready)
            return
        // When the crop covers the whole image there is nothing to dim, so the mask pass is
        // skipped.
        if (imageBounds != cropRect) {
            canvas.run {
                val saved = save()
                try {
                    // If clipping fails, the error is logged and the view switches to a software
                    // layer for later frames.
                    clipPath(maskPath)
                } catch (e: Throwable) {
                    Log.e("CropMaskView", e.toString())
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                }
                // Fills the clipped region, the image outside the crop, with translucent black.
                drawColor(0x90000000.toInt())
                // Restoring removes the clip, so the border and handles can draw over the whole
                // view.
                restoreToCount(saved)
            }
        }
        // The frame takes a different colour while the whole crop is being moved.
        val colorBorder = ResourcesCompat.getColor(
            resources, if (dragMode == DRAG_MODE_MOVE) R.color.colorPrimaryDark else R.color.mt_color, null
        )
        paint.color = colorBorder
        canvas.drawPath(borderPath, paint)

        // The handle highlight is drawn on top of the border only during a corner or edge drag.
        if (dragMode == DRAG_MODE_RESIZE || dragMode == DRAG_MODE_REMAP) {
            val mtColorTapped = ResourcesCompat.getColor(resources, R.color.mt_color_tapped, null)
            paint.color = mtColorTapped
            canvas.drawPath(highlightPath, paint)
        }
    }

    /**
     * Returns whether the touch lies inside touchBounds. An ACTION_DOWN outside it returns false,
     * so the rest of that gesture is not delivered to this view.
     */
    final override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        val acceptedTouch = touchBounds.contains(x, y)

        // Once a drag is under way, moves outside touchBounds are still processed, so the crop can
        // be pushed against the image edge.
        if (!acceptedTouch && dragMode == DRAG_MODE_NONE)
            return acceptedTouch
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouch.set(x, y)
                dragMode = hitTest(x, y)
                // Adds the highlight for the newly touched handle before any movement happens.
                updatePaths()
            }
            MotionEvent.ACTION_MOVE -> {
                when (dragMode) {
                    // A gesture that started off every handle can still pick one up when the
                    // finger passes over it.
                    DRAG_MODE_NONE -> dragMode = hitTest(x, y)
                    else -> {
                        val deltaX = x - lastTouch.x
                        val deltaY = y - lastTouch.y
                        val imageBounds = imageBounds
                        val cropRect = cropRect
                        when (dragMode) {
                            DRAG_MODE_MOVE -> {
                                // Moves by the delta, then pushes the rect back inside the image
                                // on each axis. Example: image left 0 and crop left -15 after the
                                // offset give a correction of +15.
                                cropRect.offset(deltaX, deltaY)
                                if (!imageBounds.contains(cropRect)) {
                                    val offsetDeltaX: Float
                                    val offsetDeltaY: Float
                                    when {
                                        cropRect.left < imageBounds.left -> {
                                            offsetDeltaX = imageBounds.left - cropRect.left
                                        }
                                        cropRect.right > imageBounds.right -> {
                                            offsetDeltaX = imageBounds.right - cropRect.right
                                        }
                                        else -> offsetDeltaX = 0f
                                    }
                                    when {
                                        cropRect.top < imageBounds.top -> {
                                            offsetDeltaY = imageBounds.top - cropRect.top
                                        }
                                        cropRect.bottom > imageBounds.bottom -> {
                                            offsetDeltaY = imageBounds.bottom - cropRect.bottom
                                        }
                                        else -> offsetDeltaY = 0f
                                    }
                                    cropRect.offset(offsetDeltaX, offsetDeltaY)
                                }
                            }
                            DRAG_MODE_RESIZE, DRAG_MODE_REMAP -> {
                                // The sizes before the drag let the code below tell whether an
                                // edge drag shrank the rect.
                                val previousWidth = cropRect.width()
                                val previousHeight = cropRect.height()

                                when (dragMode) {
                                    DRAG_MODE_RESIZE -> when (activeHandle) {
                                        0 -> {
                                            cropRect.left += deltaX
                                            cropRect.top += deltaY
                                        }
                                        1 -> {
                                            cropRect.right += deltaX
                                            cropRect.top += deltaY
                                        }
                                        2 -> {
                                            cropRect.right += deltaX
                                            cropRect.bottom += deltaY
                                        }
                                        3 -> {
                                            cropRect.left += deltaX
                                            cropRect.bottom += deltaY
                                        }
                                    }
                                    // an edge handle only moves along its own axis
                                    DRAG_MODE_REMAP -> when (activeHandle) {
                                        0 -> {
                                            // activeHandle % 2 is 0 for top and bottom. For
                                            // example, handle 0 with delta (12, 8) leaves left
                                            // unchanged and moves top by 8.
                                            cropRect.left += deltaX * (activeHandle % 2)
                                            cropRect.top += deltaY * ((activeHandle + 1) % 2)
                                        }
                                        1 -> {
                                            cropRect.right += deltaX * (activeHandle % 2)
                                            cropRect.top += deltaY * ((activeHandle + 1) % 2)
                                        }
                                        2 -> {
                                            cropRect.right += deltaX * (activeHandle % 2)
                                            cropRect.bottom += deltaY * ((activeHandle + 1) % 2)
                                        }
                                        3 -> {
                                            cropRect.left += deltaX * (activeHandle % 2)
                                            cropRect.bottom += deltaY * ((activeHandle + 1) % 2)
                                        }
                                    }
                                }


                                // Corner drags always count as shrinking; edge drags count only
                                // when they reduced the width or height. This flag goes to
                                // scaleToFitOrFill. The true imageChanged argument lets REMAP
                                // corrections spread about the centre in resizeCrop().
                                val shrink =
                                    dragMode == DRAG_MODE_RESIZE
                                            || previousWidth > cropRect.width()
                                            || previousHeight > cropRect.height()
                                if (aspectSize.width > 0f) {
                                    enforceAspectRatio(true, shrink)
                                }

                                // Leaving the image or dropping below minCropSize in either
                                // direction triggers the repair below.
                                val limitBounds =
                                    !imageBounds.contains(cropRect) || cropRect.width() < minCropSize || cropRect.height() < minCropSize

                                if (limitBounds) {
                                    val offsetDeltaX: Float
                                    val offsetDeltaY: Float
                                    if (aspectSize.width > 0f) {
                                        // With a fixed ratio, the crop grows only when both sides
                                        // are under the minimum, to aspectSize scaled by
                                        // minCropSize / maxSide().
                                        if (cropRect.width() < minCropSize && cropRect.height() < minCropSize) {
                                            val adjustCropSize = minCropSize / aspectSize.maxSide()
                                            offsetDeltaX =
                                                aspectSize.width * adjustCropSize - cropRect.width()
                                            offsetDeltaY =
                                                aspectSize.height * adjustCropSize - cropRect.height()
                                        } else {
                                            offsetDeltaX = 0f
                                            offsetDeltaY = 0f
                                        }
                                    } else {
                                        // With a free ratio, each short side grows by exactly its
                                        // shortfall; for example, width 150 with minCropSize 192
                                        // grows by 42.
                                        offsetDeltaX = if (cropRect.width() < minCropSize)
                                            minCropSize - cropRect.width()
                                        else 0f
                                        offsetDeltaY = if (cropRect.height() < minCropSize)
                                            minCropSize - cropRect.height()
                                        else 0f
                                    }
                                    // Only growth is applied. resizeCrop() extends from the active
                                    // corner, or about the centre for an edge handle.
                                    if (offsetDeltaX > 0f || offsetDeltaY > 0f) {
                                        resizeCrop(offsetDeltaX, offsetDeltaY, true)
                                    }
                                    // Clamping each side to the image can break the ratio. The
                                    // ratio is re-applied afterwards with imageChanged false,
                                    // which moves only the sides tied to activeHandle.
                                    if (cropRect.left < imageBounds.left) {
                                        cropRect.left = imageBounds.left
                                    }
                                    if (cropRect.top < imageBounds.top) {
                                        cropRect.top = imageBounds.top
                                    }
                                    if (cropRect.right > imageBounds.right) {
                                        cropRect.right = imageBounds.right
                                    }
                                    if (cropRect.bottom > imageBounds.bottom) {
                                        cropRect.bottom = imageBounds.bottom
                                    }
                                    if (aspectSize.width > 0f) {
                                        enforceAspectRatio(false, true)
                                    }
                                }
                            }
                            else -> throw IllegalArgumentException("unsupported state $dragMode")
                        }
                        // Same mask construction as in setupValues(), redone for the new cropRect.
                        maskPath.run {
                            reset()
                            addRect(imageBounds, Path.Direction.CW)
                            addRect(cropRect, Path.Direction.CCW)
                        }
                        updatePaths()
                    }
                }
                // Updated on every move, even in NONE mode, so each delta is measured from the
                // previous event and not from the touch-down point.
                lastTouch.set(x, y)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Clearing the mode hides the highlight on the next draw, and the exclusion
                // rectangles follow the final crop.
                dragMode = DRAG_MODE_NONE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    updateGestureExclusion()
            }
        }
        invalidate()
        return acceptedTouch
    }

    final override fun performClick(): Boolean {
        return super.performClick()
    }

    companion object {
        private const val DRAG_MODE_NONE = 0
        private const val DRAG_MODE_MOVE = 1
        private const val DRAG_MODE_RESIZE = 2
        private const val DRAG_MODE_REMAP = 3

        /**
         * One row per corner (top-left, top-right, bottom-right, bottom-left): the x and y of the
         * first arm, then the x and y of the second, as unit steps from the corner.
         */
        val cornerDirections = arrayOf(
            floatArrayOf(0f, 1f, 1f, 0f),
            floatArrayOf(-1f, 0f, 0f, 1f),
            floatArrayOf(0f, -1f, -1f, 0f),
            floatArrayOf(1f, 0f, 0f, -1f)
        )
        /**
         * Row 0 spans horizontally for the top and bottom edges; row 1 spans vertically for the
         * left and right edges.
         */
        val edgeDirections = arrayOf(
            floatArrayOf(-1f, 0f, 1f, 0f),
            floatArrayOf(0f, -1f, 0f, 1f)
        )
    }
}
