package com.calvotor.style.daguerre.activity

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.IntentCompat
import com.calvotor.style.daguerre.crop.ImageCropActivity
import com.calvotor.style.daguerre.math.CGRect
import com.calvotor.style.daguerre.retouch.RetouchFragment
import app.display.AppUtils
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.activity.OnBackPressedCallback
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.calvotor.daguerre.widget.GridFreeLayer
import com.calvotor.daguerre.widget.GridText
import com.calvotor.daguerre.widget.GridTile
import com.calvotor.daguerre.widget.e
import com.calvotor.inframe1.R
import com.calvotor.style.daguerre.border.BorderFragment
import com.calvotor.style.daguerre.effect.EffectActivity
import com.calvotor.style.daguerre.filter.ImageFilterFragment
import com.calvotor.style.daguerre.frame.FrameFragment
import com.calvotor.style.daguerre.frame.GradientFactory
import com.calvotor.style.daguerre.math.CGSize
import com.calvotor.style.daguerre.model.AssetBundle
import com.calvotor.style.daguerre.model.FilterParams
import com.calvotor.style.daguerre.style.BackgroundInfo
import com.calvotor.style.daguerre.style.StyleFragment
import com.calvotor.style.daguerre.utils.PhotoAsset
import com.calvotor.style.daguerre.widget.CanvasLayout

import app.collage.CollageLayout
import app.style.EditHost
import app.style.RatioFragment
import app.style.StyleConfig
import app.style.StyleDescriptor
import app.style.StyleImageTarget
import app.style.StyleRequest

import filters.FilterPreset
import stylerender.StyleRenderer

/**
 * Collage editor: lays the picked photos out in a frame from res/raw/frames.json and hosts the
 * style, ratio, border and background menus.
 */
class EditActivity : BaseEditActivity(), EditHost, BorderFragment.BorderCallback,
    FrameFragment.FrameListener, StyleFragment.StyleCallback, e, ImageFilterFragment.FilterCallbacks,
    RetouchFragment.RetouchListener, com.calvotor.style.daguerre.text.TextFragment.TextCallback,
    com.calvotor.style.daguerre.sticker.StickerPickFragment.StickerPickListener,
    com.calvotor.style.daguerre.sticker.StickerEditFragment.StickerListener {

    lateinit var assetBundle: AssetBundle
    lateinit var canvasView: CanvasLayout
    lateinit var frameKey: String
    var collage: CollageLayout? = null
    var ratioIndex = 0
    var savedRatio = 0
    var savedFrameKey = ""
    var savedBorder = FloatArray(3)
    // the canvas the border or text menu opened on
    var savedCanvas = CGSize(1f)
    var cornerRatio = 0f
    var background: BackgroundInfo = BackgroundInfo.ofNoColor()
    var savedBackground = background

    @JvmField
    val tiles = ArrayList<GridTile>()

    // Saving: the save job reports back through DispatchRunnable cases 13 and 14, which use these.
    var hasSaved = false
    var nativeAd: com.google.android.gms.ads.nativead.NativeAd? = null
    var saveJob: java.util.concurrent.Future<*>? = null
    val source: String?
        get() = intent.getStringExtra("source")

    fun showAlert(titleId: Int, messageId: Int, listener: android.content.DialogInterface.OnClickListener?) {
        util.DialogShower.show(this, androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(titleId)
            .setMessage(messageId)
            .setPositiveButton(R.string.dialog_button_confirm, listener)
            .setNegativeButton(R.string.dialog_button_cancel, null)
            .create())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.getBundleExtra("WARP_BUNDLE")!!
        assetBundle = BundleCompat.getParcelable(extras, "bundle", AssetBundle::class.java)!!
        // The first frame with one tile per photo; the largest frame when none has as many.
        val frames = getDaguerreApp().getFrames()
        frameKey = assetBundle.names.firstOrNull() ?: frames.keys.maxBy { frames[it]!!.tiles.size }
        ratioIndex = frames[frameKey]!!.ratioIndex
        setContentView(R.layout.activity_edit)
    }

    override fun initViews() {
        canvasView = findViewById<CanvasLayout>(R.id.edit_canvas)!!
        // Fitted again whenever the area changes, as when a menu opens or closes.
        findViewById<View>(R.id.edit_canvas_container)!!.addOnLayoutChangeListener { v, l, t, r, b, ol, ot, or, ob ->
            if (r - l != or - ol || b - t != ob - ot) v.post { layoutCollage(frameKey) }
        }
        findViewById<View>(R.id.edit_toolbar_style)!!.setOnClickListener { openStyleMenu() }
        findViewById<View>(R.id.edit_toolbar_ratio)!!.setOnClickListener { openRatioMenu() }
        findViewById<View>(R.id.edit_toolbar_border)!!.setOnClickListener { openBorderMenu() }
        findViewById<View>(R.id.edit_toolbar_bg)!!.setOnClickListener { openBackgroundMenu() }
        findViewById<View>(R.id.edit_toolbar_filter)!!.setOnClickListener { openFilterMenu() }
        findViewById<View>(R.id.edit_toolbar_crop)!!.setOnClickListener { openCrop() }
        findViewById<View>(R.id.edit_toolbar_retouch)!!.setOnClickListener { openRetouchMenu() }
        findViewById<View>(R.id.edit_toolbar_effect)!!.setOnClickListener { openEffect() }
        findViewById<View>(R.id.edit_title_save)!!.setOnClickListener { save() }
        if (!util.DeviceSupport.isAdFree()) getDaguerreApp().getNativeAdLoader().loadAd(util.AdManager.newRequest())
        findViewById<View>(R.id.edit_toolbar_text)!!.setOnClickListener { openTextMenu() }
        findViewById<View>(R.id.edit_toolbar_sticker)!!.setOnClickListener { openStickerMenu() }
        // An open menu closes first, as its cancel does; otherwise back leaves the editor.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (supportFragmentManager.findFragmentById(R.id.edit_menu_container) == null) {
                    finish()
                } else if (supportFragmentManager.findFragmentById(R.id.edit_menu_container) is FrameFragment) {
                    onFrameClosed(true)
                } else {
                    findViewById<View>(R.id.menu_cancel)?.performClick() ?: closeMenu()
                }
            }
        })
    }

    fun showMenu(menu: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.edit_menu_container, menu).commitNow()
    }

    /** The strip lists the frames that hold one tile per photo. */
    fun openStyleMenu() {
        savedFrameKey = frameKey
        val menu = StyleFragment()
        menu.arguments = Bundle().apply {
            putParcelable("bundle", assetBundle)
            putInt("style", maxOf(0, assetBundle.names.indexOf(frameKey)))
        }
        showMenu(menu)
    }

    override fun onItemSelected(position: Int) {
        layoutCollage(assetBundle.names[position])
    }

    /** The menu reports true for cancel, which goes back to the frame it opened with. */
    override fun onPanelVisibilityChanged(canceled: Boolean) {
        closeMenu()
        if (canceled && frameKey != savedFrameKey) {
            layoutCollage(savedFrameKey)
        }
    }

    fun openRatioMenu() {
        savedRatio = ratioIndex
        val menu = RatioFragment()
        menu.arguments = Bundle().apply { putString("ratio", ratioIndex.toString()) }
        showMenu(menu)
    }

    fun closeMenu() {
        supportFragmentManager.findFragmentById(R.id.edit_menu_container)?.let {
            supportFragmentManager.beginTransaction().remove(it).commitNow()
        }
    }

    /** Opens with the border width, spacing and corner ratio shown; one photo has no spacing. */
    fun openBorderMenu() {
        val layout = collage ?: return
        savedBorder = floatArrayOf(layout.border, layout.gap, cornerRatio)
        savedCanvas = layout.canvasSize
        val menu = BorderFragment()
        menu.arguments = Bundle().apply {
            putBooleanArray("enables", booleanArrayOf(true, layout.tiles.size > 1, true))
            putFloatArray("values", savedBorder.clone())
        }
        showMenu(menu)
    }

    override fun setBorderWidth(width: Float) {
        collage?.layout(width)
        updateTiles()
    }

    override fun setSpacing(spacing: Float) {
        collage?.setGap(spacing)
        updateTiles()
    }

    override fun setCornerRadius(ratio: Float) {
        cornerRatio = ratio
        updateTiles()
    }

    /** Cancel puts back the border, spacing and corners the menu opened with. */
    override fun onBorderMenuClosed(canceled: Boolean) {
        closeMenu()
        if (canceled) {
            // in the scale of the canvas now, which the re-fit scales back to the opening one
            val scale = collage!!.canvasSize.width / savedCanvas.width
            cornerRatio = savedBorder[2]
            collage?.layout(savedBorder[0] * scale)
            setSpacing(savedBorder[1] * scale)
        }
    }

    fun openBackgroundMenu() {
        savedBackground = background
        val menu = FrameFragment()
        menu.arguments = Bundle().apply { putParcelable("background", background) }
        showMenu(menu)
    }

    override fun getBlurInfo(size: Int): BackgroundInfo {
        val info = BackgroundInfo(size, 0, FilterParams.DEFAULT)
        applyBackground(info)
        return info
    }

    override fun getGradientInfo(start: Int, end: Int): BackgroundInfo {
        val info = BackgroundInfo(BackgroundInfo.TYPE_GRADIENT, start, end)
        applyBackground(info)
        return info
    }

    override fun getColorInfo(color: Int): BackgroundInfo {
        val info = BackgroundInfo.ofColor(color)
        applyBackground(info)
        return info
    }

    /** The menu reports true for cancel, which puts back the background it opened with. */
    override fun onFrameClosed(canceled: Boolean) {
        closeMenu()
        if (canceled) {
            applyBackground(savedBackground)
        }
    }

    fun onRatioSelected(ratio: Int) {
        ratioIndex = ratio
        layoutCollage(frameKey)
    }

    /** Cancel goes back to the ratio the menu opened with. */
    fun onRatioEditFinished(apply: Boolean) {
        if (!apply && ratioIndex != savedRatio) {
            onRatioSelected(savedRatio)
        }
    }

    /**
     * Fits the frame named key, in the current ratio, into the canvas container, keeping the
     * border and spacing of the collage shown so far.
     */
    fun layoutCollage(key: String) {
        val container = findViewById<View>(R.id.edit_canvas_container)!!
        val containerSize = CGSize(container.width.toFloat(), container.height.toFloat())
        val from = collage
        val layout = if (from != null && key == frameKey) {
            CollageLayout(from, ratioIndex, containerSize, null)
        } else {
            CollageLayout(getDaguerreApp().getFrames()[key]!!, ratioIndex, containerSize, null)
        }
        frameKey = key
        collage = layout
        // Free layers (text, stickers) keep their place and size relative to the canvas.
        if (from != null) for (i in 0 until canvasView.childCount) {
            (canvasView.getChildAt(i) as? GridFreeLayer)?.let { fitLayer(it, CGSize.divide(layout.canvasSize, from.canvasSize)) }
        }
        val lp = FrameLayout.LayoutParams(Math.round(layout.canvasSize.width), Math.round(layout.canvasSize.height))
        lp.gravity = android.view.Gravity.CENTER
        canvasView.layoutParams = lp
        while (tiles.size > layout.tiles.size) {
            canvasView.removeView(tiles.removeAt(tiles.size - 1))
        }
        while (tiles.size < layout.tiles.size) {
            val tile = GridTile(this)
            tile.setOnClickListener { tileIndex = tiles.indexOf(tile) }
            tiles.add(tile)
            canvasView.addView(tile)
        }
        updateTiles()
        if (styleRequest?.styleTag != key) loadStyle()
    }

    /** Moves the layer's centre by scale, per axis, and sizes it by the width's. */
    fun fitLayer(layer: View, scale: CGSize) {
        layer.translationX = (layer.translationX + layer.layoutParams.width / 2f) * scale.width - layer.layoutParams.width / 2f
        layer.translationY = (layer.translationY + layer.layoutParams.height / 2f) * scale.height - layer.layoutParams.height / 2f
        layer.scaleX *= scale.width
        layer.scaleY *= scale.width
    }

    fun updateTiles() {
        val layout = collage ?: return
        val radius = layout.getMaxTileHeight() * cornerRatio
        for (i in tiles.indices) {
            tiles[i].setTile(layout.tiles[i], radius)
        }
        canvasView.requestLayout()
    }

    /**
     * Loads the photo again for every tile that shows it, through the chosen style's request; the
     * other tiles keep the photos loaded before, and all are rendered again.
     */
    fun loadAsset(asset: PhotoAsset) {
        val request = styleRequest ?: return
        val count = request.photos.size
        val assets = Array(count) { assetBundle.getAsset(it) }
        val images = arrayOfNulls<Bitmap>(count + request.styleResources.c)
        val states = IntArray(count)
        for (i in 0 until count) {
            if (assets[i] == asset || i >= styleImages.size || styleImages[i] == null) {
                states[i] = 1
            } else {
                images[i] = styleImages[i]
                states[i] = 2
            }
        }
        styleImages = images
        val sizes = arrayOfNulls<CGSize>(count)
        val config = StyleConfig(count, request.maxSize, assets, this, request)
        // Every slot is marked loading before the first load, which may deliver at once.
        for (i in 0 until count) {
            if (states[i] == 1) {
                val target = StyleImageTarget(i, R.drawable.photo_placeholder, resources, states, images, sizes, config)
                Glide.with(this).asBitmap().load(assets[i].getUri()).override(request.maxSize)
                    .into(target as Target<Bitmap>)
            }
        }
    }

    fun deselectTile(tile: GridTile) {
        tile.selected = false
        tile.isSelected = false
    }

    // the image background still loading, if any
    var backgroundTarget: BackgroundLoadCallback? = null

    fun applyBackground(info: BackgroundInfo) {
        background = info
        backgroundTarget?.let { Glide.with(this).clear(it) }
        backgroundTarget = null
        when (info.type) {
            BackgroundInfo.TYPE_SOLID_COLOR -> canvasView.setBackgroundColor(info.value)
            BackgroundInfo.TYPE_GRADIENT -> canvasView.background = GradientFactory.createGradient(info.value, info.extra)
            // The first photo is the source, blurred as the renderer blurs it.
            BackgroundInfo.TYPE_FILTER -> backgroundTarget = Glide.with(this).load(assetBundle.getFirst().getUri())
                .into(BackgroundLoadCallback(canvasView, info))
            else -> backgroundTarget = Glide.with(this).load(info.value).into(BackgroundLoadCallback(canvasView, info))
        }
    }

    // The style's text layers: added over the collage, tapped to select, removed through N.
    var currentStyle: StyleDescriptor? = null

    val gridContext: Context
        get() = this

    fun addLayer(layer: GridText) {
        canvasView.addView(layer)
    }

    override fun getCanvas(): View = canvasView

    override fun R(layerItem: GridFreeLayer) {
        layerItem.bringToFront()
        layerItem.isSelected = !layerItem.isSelected
        if (layerItem is com.calvotor.style.daguerre.widget.GridSticker && layerItem.isSelected) openStickerEdit(layerItem)
    }

    override fun N(layerItem: GridFreeLayer) {
        layerItem.onRelease()
        canvasView.removeView(layerItem)
    }

    override fun E(layer: GridFreeLayer) = true

    // The collage has no alignment guides and no text menu, so these report nothing.
    override fun S(index: Int, isX: Boolean) {}

    override fun h0(index: Int) {}

    override fun i0(index: Int, positionXY: Long) {}

    override fun o0(travel: Long, index: Int, isX: Boolean) {}

    override fun w0(layerItem: GridFreeLayer) {}

    override fun x0(item: GridFreeLayer) = false

    override fun z0(item: GridFreeLayer, editing: Boolean) {}

    // Style apply: the tiles show their photos as the chosen style's request renders them.
    var styleRequest: StyleRequest? = null
    var styleImages = arrayOfNulls<Bitmap>(0)

    /** A request for the style of the frame shown, whose photos all load again. */
    fun loadStyle() {
        val position = assetBundle.names.indexOf(frameKey)
        val style = if (position < 0) null else StyleDescriptor.loadStyles(this, assetBundle.count, false)[position]
        val photos = Array(tiles.size) { assetBundle.getAsset(it) }
        val request = StyleRequest(this, style, photos, style?.buildLayout(false) ?: StyleDescriptor.defaultLayout,
            resources.displayMetrics.widthPixels, canvasView, frameKey, canvasView, tiles.toTypedArray())
        canvasView.setTag(R.id.tag_key_style_id, frameKey)
        styleRequest = request
        styleImages = arrayOfNulls(0)
        loadAsset(photos[0])
    }

    // Filter: one filter over every photo; its level is kept per filter, 1 at first.
    var filterIndex = 0
    var filterMix = 1f
    val filterLevels = FloatArray(FilterPreset.all().size) { 1f }
    var savedFilter = 0
    var savedMix = 1f

    /** The previews show the first photo. */
    fun openFilterMenu() {
        savedFilter = filterIndex
        savedMix = filterMix
        val menu = ImageFilterFragment()
        menu.arguments = Bundle().apply {
            putParcelable("asset", assetBundle.getFirst())
            putInt("filter", filterIndex)
            putFloat("mix", filterMix)
        }
        showMenu(menu)
    }

    /** Applies the filter picked at the level it had last; gives that level. */
    override fun getStrengthForFilter(index: Int): Float {
        filterIndex = index
        filterMix = filterLevels[index]
        applyPhotoFilter()
        return filterMix
    }

    override fun applyStrength(mixStrength: Float) {
        filterMix = mixStrength
        filterLevels[filterIndex] = mixStrength
        applyPhotoFilter()
    }

    /** Cancel puts back the filter and level the menu opened with. */
    override fun setConfirmed(confirmed: Boolean) {
        closeMenu()
        if (!confirmed) {
            filterIndex = savedFilter
            filterMix = savedMix
            applyPhotoFilter()
        }
    }

    override fun showFilterMessage(idString: Int, message: String) {
        util.DialogShower.show(this, androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(idString)
            .setMessage(message)
            .setPositiveButton(R.string.dialog_button_confirm, null)
            .create())
    }

    /** Draws each tile's photo again with the filter at its level. */
    fun applyPhotoFilter() {
        for (i in tiles.indices) {
            showTile(i)
        }
    }

    // Crop and retouch: for the tapped tile (the first until one is tapped), whose photo is shown
    // cropped and smoothed.
    var tileIndex = 0
    val crops = HashMap<Int, CGRect>()
    val retouches = HashMap<Int, Int>()
    var savedRetouch = 0

    /** The crop screen answers RESULT_OK with the crop, normalized to the photo, as "crop". */
    val cropLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            crops[tileIndex] = IntentCompat.getParcelableExtra(result.data!!, "crop", CGRect::class.java)!!
            showTile(tileIndex)
        }
    }

    fun openCrop() {
        cropLauncher.launch(Intent(this, ImageCropActivity::class.java)
            .putExtra("asset", assetBundle.getAsset(tileIndex))
            .putExtra("crop", crops[tileIndex]))
    }

    fun openRetouchMenu() {
        savedRetouch = retouches[tileIndex] ?: 0
        val menu = RetouchFragment()
        menu.arguments = Bundle().apply {
            putParcelable("asset", assetBundle.getAsset(tileIndex))
            putInt("retouch", savedRetouch)
        }
        showMenu(menu)
    }

    override fun onRetouchChanged(value: Int) {
        retouches[tileIndex] = value
        showTile(tileIndex)
    }

    /** The menu reports true for cancel, which puts back the value it opened with. */
    override fun onRetouchClosed(canceled: Boolean) {
        closeMenu()
        if (canceled) {
            onRetouchChanged(savedRetouch)
        }
    }

    /**
     * Shows the tile's photo cut to its crop, blended with a blur of itself by its retouch value (0-100),
     * then through the filter at its level.
     */
    fun showTile(index: Int) {
        var bitmap = tilePhotos[index] ?: return
        crops[index]?.let {
            val x = Math.round(it.originX * bitmap.width)
            val y = Math.round(it.originY * bitmap.height)
            val w = Math.max(1, Math.min(Math.round(it.width * bitmap.width), bitmap.width - x))
            val h = Math.max(1, Math.min(Math.round(it.height * bitmap.height), bitmap.height - y))
            bitmap = Bitmap.createBitmap(bitmap, x, y, w, h)
        }
        val retouch = retouches[index] ?: 0
        if (retouch > 0) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            val paint = Paint(Paint.FILTER_BITMAP_FLAG)
            paint.alpha = retouch * 255 / 100
            Canvas(bitmap).drawBitmap(StyleRenderer.blur(bitmap, Math.max(2, bitmap.width / 15)), null,
                Rect(0, 0, bitmap.width, bitmap.height), paint)
        }
        val params = FilterParams()
        params.filterType = filterIndex
        params.intensity = filterMix
        tiles[index].setImageBitmap(StyleRenderer.filter(bitmap, params, null))
    }

    // The photo each tile shows before its crop, retouch and filter, as the style's render gave it.
    val tilePhotos = HashMap<Int, Bitmap>()

    fun setTilePhoto(index: Int, photo: Bitmap) {
        tilePhotos[index] = photo
        showTile(index)
    }

    // Effect screen: opens for the tapped tile (tileIndex); its result 301 sets that tile's params.
    val effectLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == 301) {
            val params = IntentCompat.getParcelableExtra(result.data!!, "params", FilterParams::class.java)!!
            collage?.tiles?.get(tileIndex)?.filterParams?.copyFrom(params)
        }
    }

    fun openEffect() {
        val intent = Intent(this, EffectActivity::class.java)
        intent.putExtra("asset", assetBundle.getAsset(tileIndex))
        intent.putExtra("params", collage!!.tiles[tileIndex].filterParams)
        effectLauncher.launch(intent)
    }

    // Save: the collage drawn into one picture, written through MediaStore on the app scheduler;
    // DispatchRunnable 14 shows its progress and 13 opens the share page with it.
    fun save() {
        if (saveJob != null) return
        // the share page's native ad, for users who see ads
        if (nativeAd == null && !util.DeviceSupport.isAdFree() && util.AdManager.nativePool.isNotEmpty()) {
            nativeAd = util.AdManager.nativePool.removeAt(0)
        }
        findViewById<View>(R.id.edit_title_save)!!.isEnabled = false
        showLoading(R.string.loading)
        // the canvas at the chosen ratio, scaled to the screen width: tiles, border, background and layers
        val scale = resources.displayMetrics.widthPixels.toFloat() / canvasView.width
        val picture = Bitmap.createBitmap(Math.round(canvasView.width * scale), Math.round(canvasView.height * scale),
            Bitmap.Config.ARGB_8888)
        val canvas = Canvas(picture)
        canvas.scale(scale, scale)
        canvasView.draw(canvas)
        var task: app.screen.SaveResultTask? = null
        val job = java.util.concurrent.FutureTask<Any?>({
            runOnUiThread(app.event.task.DispatchRunnable(task, getString(R.string.saving), 14))
            runOnUiThread(app.event.task.DispatchRunnable(task, writePicture(picture), 13))
        }, null)
        task = app.screen.SaveResultTask(this, null, job.hashCode())
        saveJob = job
        getDaguerreApp().scheduler.execute(job)
    }

    /** Adds the picture to the gallery as a PNG; null when it could not be written. */
    fun writePicture(picture: Bitmap): PhotoAsset? {
        val values = android.content.ContentValues()
        values.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, "collage_" + System.currentTimeMillis() + ".png")
        values.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/png")
        values.put(android.provider.MediaStore.Images.Media.WIDTH, picture.width)
        values.put(android.provider.MediaStore.Images.Media.HEIGHT, picture.height)
        val uri = contentResolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
        try {
            contentResolver.openOutputStream(uri)!!.use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (ex: java.io.IOException) {
            contentResolver.delete(uri, null, null)
            return null
        }
        return PhotoAsset(uri, PhotoAsset.TYPE_IMAGE, picture.width.toFloat(), picture.height.toFloat(), 0)
    }

    // Text: the menu edits the selected text layer, or a new one in the canvas centre; cancel
    // drops what it changed (a new layer goes), confirm keeps it (an empty one goes).
    var textLayer: GridText? = null
    var textIsNew = false
    var savedTextState = arrayOf<Any?>()
    // the menu has no cancel button: back cancels it
    val textBack = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = setPanelVisible(true)
    }

    fun openTextMenu() {
        val selected = (0 until canvasView.childCount).map { canvasView.getChildAt(it) }
            .firstOrNull { it is GridText && it.isSelected } as GridText?
        textIsNew = selected == null
        val layer = selected ?: GridText(gridContext).also {
            it.setLayerCallback(this)
            addLayer(it)
            it.translationX = (canvasView.width - it.layoutParams.width) / 2f
            it.translationY = (canvasView.height - it.layoutParams.height) / 2f
        }
        textLayer = layer
        savedCanvas = collage!!.canvasSize
        savedTextState = arrayOf(layer.text, layer.color, layer.textInfo.alignment, layer.shadow, layer.contentAlpha,
            layer.editText.typeface, layer.translationX, layer.translationY, layer.scaleX, layer.rotation)
        showMenu(com.calvotor.style.daguerre.text.TextFragment())
        onBackPressedDispatcher.addCallback(this, textBack)
    }

    override fun getGridText(): GridText? = textLayer

    /** The menu reports true for cancel. */
    override fun setPanelVisible(canceled: Boolean) {
        closeMenu()
        textBack.remove()
        val layer = textLayer ?: return
        textLayer = null
        layer.setEditing(false)
        if (canceled && !textIsNew) {
            val state = savedTextState
            layer.updateText(state[0] as String, false)
            layer.setColor(state[1] as Int)
            layer.setAlignment(state[2] as android.text.Layout.Alignment)
            layer.setShadow(state[3] as Float)
            layer.setContentAlpha(state[4] as Float)
            layer.setFont(state[5] as android.graphics.Typeface)
            layer.translationX = state[6] as Float
            layer.translationY = state[7] as Float
            layer.scaleX = state[8] as Float
            layer.scaleY = state[8] as Float
            layer.rotation = state[9] as Float
            fitLayer(layer, CGSize.divide(collage!!.canvasSize, savedCanvas))
        } else if (canceled || layer.u()) {
            N(layer)
        }
    }

    // Stickers: each pick adds a layer in the canvas centre, a third of the canvas wide; cancel
    // takes off the ones added since the menu opened.
    val pickedStickers = ArrayList<com.calvotor.style.daguerre.widget.GridSticker>()
    // the menu has no cancel button: back cancels it
    val stickerBack = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = onStickerPickClosed(true)
    }

    fun openStickerMenu() {
        showMenu(com.calvotor.style.daguerre.sticker.StickerPickFragment())
        onBackPressedDispatcher.addCallback(this, stickerBack)
    }

    override fun onStickerPicked(sticker: com.calvotor.style.daguerre.sticker.StickerObj) {
        val layer = com.calvotor.style.daguerre.widget.GridSticker(gridContext)
        layer.setLayerCallback(this)
        val center = com.calvotor.style.daguerre.math.CGPoint(canvasView.width / 2f, canvasView.height / 2f)
        if (layer.setSticker(sticker, canvasView.width / 3f, center, 0f)) {
            canvasView.addView(layer)
            pickedStickers.add(layer)
        }
    }

    /** The menu reports true for cancel. */
    override fun onStickerPickClosed(apply: Boolean) {
        closeMenu()
        stickerBack.remove()
        if (apply) pickedStickers.forEach { N(it) }
        pickedStickers.clear()
    }

    // Sticker edit: opens when a sticker is selected; cancel puts back its colour, shadow and alpha.
    var editedSticker: com.calvotor.style.daguerre.widget.GridSticker? = null
    var savedSticker = arrayOf<Any>()

    fun openStickerEdit(layer: com.calvotor.style.daguerre.widget.GridSticker) {
        editedSticker = layer
        savedSticker = arrayOf(layer.colorValue, layer.shadow, layer.alpha)
        showMenu(com.calvotor.style.daguerre.sticker.StickerEditFragment())
    }

    override fun getSticker() = editedSticker?.takeIf { it.parent != null }

    /** The menu reports true for cancel. */
    override fun onStickerEditClosed(apply: Boolean) {
        closeMenu()
        val layer = getSticker()
        editedSticker = null
        if (apply && layer != null) {
            if (layer.colorValue != savedSticker[0] as Long) layer.color = (savedSticker[0] as Long).toInt()
            layer.colorValue = savedSticker[0] as Long
            layer.shadow = savedSticker[1] as Float
            layer.alpha = savedSticker[2] as Float
        }
    }

    companion object {
        /** Puts a loaded background drawable on view; pattern images repeat, others stretch. */
        @JvmStatic
        fun applyBackground(view: View, info: BackgroundInfo, drawable: Drawable) {
            if (info.type == BackgroundInfo.TYPE_BUILTIN_IMAGE && drawable is BitmapDrawable) {
                drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            }
            if (info.type == BackgroundInfo.TYPE_FILTER && drawable is BitmapDrawable) {
                view.background = BitmapDrawable(view.resources, StyleRenderer.blur(drawable.bitmap, info.valueOrDefault))
                return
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
