package com.calvotor.style.daguerre.activity

import android.graphics.Color
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.IntentCompat
import androidx.core.os.BundleCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.calvotor.daguerre.widget.GridTile
import com.calvotor.inframe1.R
import com.calvotor.style.daguerre.frame.GradientFactory
import com.calvotor.style.daguerre.math.CGSize
import com.calvotor.style.daguerre.model.AssetBundle
import com.calvotor.style.daguerre.style.BackgroundInfo
import com.calvotor.style.daguerre.utils.PhotoAsset
import com.calvotor.style.daguerre.widget.CanvasLayout

import app.collage.CollageLayout

/**
 * Collage editor: lays the picked photos out in a frame from res/raw/frames.json and hosts the
 * style, ratio, border and background menus.
 */
class EditActivity : BaseEditActivity() {

    lateinit var assetBundle: AssetBundle
    lateinit var canvasView: CanvasLayout
    lateinit var frameKey: String
    var collage: CollageLayout? = null
    var ratioIndex = 0
    var cornerRatio = 0f
    var background: BackgroundInfo = BackgroundInfo.ofNoColor()

    @JvmField
    val tiles = ArrayList<GridTile>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.getBundleExtra("WARP_BUNDLE")!!
        assetBundle = BundleCompat.getParcelable(extras, "bundle", AssetBundle::class.java)!!
        // The first frame, by name, with one tile per photo; the largest frame when none has as many.
        val frames = getDaguerreApp().getFrames()
        val names = frames.keys.sorted()
        frameKey = names.firstOrNull { frames[it]!!.tiles.size == assetBundle.count }
            ?: names.maxBy { frames[it]!!.tiles.size }
        ratioIndex = frames[frameKey]!!.ratioIndex
        setContentView(R.layout.activity_edit)
    }

    override fun initViews() {
        canvasView = findViewById(R.id.edit_canvas)
        findViewById<View>(R.id.edit_canvas_container).post { layoutCollage(frameKey) }
    }

    /**
     * Fits the frame named key, in the current ratio, into the canvas container, keeping the
     * border and spacing of the collage shown so far.
     */
    fun layoutCollage(key: String) {
        val container = findViewById<View>(R.id.edit_canvas_container)
        val containerSize = CGSize(container.width.toFloat(), container.height.toFloat())
        val from = collage
        val layout = if (from != null && key == frameKey) {
            CollageLayout(from, ratioIndex, containerSize, null)
        } else {
            CollageLayout(getDaguerreApp().getFrames()[key]!!, ratioIndex, containerSize, null)
        }
        frameKey = key
        collage = layout
        val lp = FrameLayout.LayoutParams(Math.round(layout.canvasSize.width), Math.round(layout.canvasSize.height))
        lp.gravity = android.view.Gravity.CENTER
        canvasView.layoutParams = lp
        while (tiles.size > layout.tiles.size) {
            canvasView.removeView(tiles.removeAt(tiles.size - 1))
        }
        while (tiles.size < layout.tiles.size) {
            val tile = GridTile(this)
            tiles.add(tile)
            canvasView.addView(tile)
            loadAsset(assetBundle.getAsset(tiles.size - 1))
        }
        updateTiles()
    }

    fun updateTiles() {
        val layout = collage ?: return
        val radius = layout.getMaxTileHeight() * cornerRatio
        for (i in tiles.indices) {
            tiles[i].setTile(layout.tiles[i], radius)
        }
        canvasView.requestLayout()
    }

    /** Loads the photo into every tile that shows it. */
    fun loadAsset(asset: PhotoAsset) {
        for (i in tiles.indices) {
            if (assetBundle.getAsset(i) == asset) {
                Glide.with(this).load(asset.getUri()).into(tiles[i])
            }
        }
    }

    fun deselectTile(tile: GridTile) {
        tile.selected = false
        tile.isSelected = false
    }

    fun applyBackground(info: BackgroundInfo) {
        background = info
        when (info.type) {
            BackgroundInfo.TYPE_SOLID_COLOR -> canvasView.setBackgroundColor(info.value)
            BackgroundInfo.TYPE_GRADIENT -> canvasView.background = GradientFactory.createGradient(info.value, info.extra)
            // The blur itself is the renderer's work; the first photo is the source.
            BackgroundInfo.TYPE_FILTER -> Glide.with(this).load(assetBundle.getFirst().getUri())
                .into(BackgroundLoadCallback(canvasView, info))
            else -> Glide.with(this).load(info.value).into(BackgroundLoadCallback(canvasView, info))
        }
    }

    companion object {
        /** Puts a loaded background drawable on view; pattern images repeat, others stretch. */
        @JvmStatic
        fun applyBackground(view: View, info: BackgroundInfo, drawable: Drawable) {
            if (info.type == BackgroundInfo.TYPE_BUILTIN_IMAGE && drawable is BitmapDrawable) {
                drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            }
            view.background = drawable
        }
    }

    class BackgroundLoadCallback(layout: CanvasLayout, val info: BackgroundInfo) :
        CustomTarget<Drawable>() {

        val view: View = layout

        override fun onResourceReady(result: Drawable, transition: Transition<in Drawable>?) {
            // A result that is not a Drawable throws here instead of applying a background.
            val background = result as Drawable
            EditActivity.applyBackground(view, info, background)
        }

        /**
         * A failed load leaves a plain white background.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            view.setBackgroundColor(Color.WHITE)
        }

        override fun onLoadCleared(placeholder: Drawable?) {
        }
    }
}
