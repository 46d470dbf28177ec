/*
 * Hosts the screen where the user picks an effect preset and tunes it over a preview of a photo
 * passed in through the intent. onCreate reads the asset and params, makes a working copy with
 * strength zeroed, wires views, seek bars and touch handlers, and builds one FilterParams per
 * preset for the list thumbnails. Preset taps, seek-bar drags and the touch handlers edit
 * currentParams.curve and call renderPreview. That method cancels the previous render task and
 * schedules one that filters sourceBitmap into renderedBitmap and posts a ProgressUpdater back to
 * the UI thread. Confirm returns the edited params under result code 301, and every click on this
 * listener ends the activity.
 */
package com.calvotor.style.daguerre.effect

import androidx.core.content.IntentCompat
import app.display.AppUtils
import rendering.RenderFrame
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.calvotor.inframe1.R
import com.calvotor.style.daguerre.activity.BaseActivity
import com.calvotor.style.daguerre.activity.EditActivity
import com.calvotor.style.daguerre.filter.BitmapRender
import com.calvotor.style.daguerre.math.CGRect
import com.calvotor.style.daguerre.model.FilterParams
import com.calvotor.style.daguerre.utils.PhotoAsset
import com.calvotor.style.daguerre.widget.EffectAdapter
import com.calvotor.style.daguerre.widget.RatioImageView
import com.calvotor.style.daguerre.widget.ThumbnailCallback
import listener.RangeLayoutListener
import presets.PresetAdapter
import java.lang.ref.WeakReference
import java.util.Arrays
import effectstack.EffectStack
import com.bumptech.glide.e_2
import l3.EffectPreset
import l3.EffectRenderer
import l3.LowerThumbTouchHandler
import l3.PanTouchHandler
import l3.ProgressUpdater
import l3.RangeTipTouchHandler
import l3.UpperThumbTouchHandler
import l3.ViewportListener
import m3.RenderCallback
import render.RenderScheduler
import com.bumptech.glide.request.transition.Transition
import r3.TouchListener

class EffectActivity :
        BaseActivity(),
        EffectAdapter.EffectAdapterListener,
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener
{
    // Photo being edited, read from the "asset" extra; its size sets the preview image aspect and
    // it loads the preset thumbnails.
    lateinit var asset: PhotoAsset
    // Params received from the caller, kept unchanged so confirm can restore their strength onto
    // the working copy.
    lateinit var originalParams: FilterParams
    // Working copy that every control edits and that the render callback reads from its own
    // thread.
    lateinit var currentParams: FilterParams
    // Input to the render callback, which does nothing while this is null.
    @JvmField var sourceBitmap: Bitmap? = null
    // Render output, passed back into renderFilter as the destination on the next pass so it can
    // be reused.
    @JvmField var renderedBitmap: Bitmap? = null

    // Side in pixels of the preset thumbnails: a quarter of the screen width, capped at 256, so a
    // 1080 px screen gives 256 and a 720 px screen gives 180.
    @JvmField var previewSize = 0
    // Id of the most recently scheduled render task; every new schedule replaces it so the
    // previous task can be cancelled first.
    @Volatile @JvmField var renderTaskId = 0

    @JvmField var dirty = false
    @JvmField var previewEnabled = false


    // Area of the displayed image in container coordinates; curve values are fractions of it, and
    // it must be set before updateControls runs.
    lateinit var previewRect: CGRect // For pan and range
    @JvmField var minRangeLength = 0
    // Single-slot holder handed to BitmapRender.renderFilter; it is cleared when a new preset is
    // chosen and on destroy.
    @JvmField val pendingTask = arrayOfNulls<EffectStack>(1)

    // Views
    lateinit var effectListView: RecyclerView
    lateinit var previewContainer: FrameLayout
    lateinit var previewImage: RatioImageView
    lateinit var panThumb: AppCompatImageView
    lateinit var rangeView: FrameLayout
    lateinit var rangeTipView: TextView
    lateinit var upperThumb: ImageView
    lateinit var lowerThumb: ImageView
    lateinit var adjustView: LinearLayout
    // The adjust arrays have two slots each, where slot 0 edits curve.centerX and slot 1 edits
    // curve.centerY.
    lateinit var adjustItems: Array<FrameLayout>
    lateinit var adjustNames: Array<TextView>
    lateinit var adjustSeekBars: Array<SeekBar>

    lateinit var effectAdapter: EffectAdapter
    // Entry i has curveMode i and the curve of preset i, so each thumbnail shows its own preset
    // and not the user's edits.
    lateinit var previewParams: Array<FilterParams>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Views
        DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.activity_effect)

        // Misc variables
        previewSize = Math.min(AppUtils.getScreenSize(this).width / 4f, 256f).toInt()
        minRangeLength = resources.getDimensionPixelSize(R.dimen.effect_range_min_len)
        previewParams = Array<FilterParams>(EffectPreset.PresetList.presets.size, { i -> FilterParams().also { it.curveMode = i; it.curve = EffectPreset.PresetList.presets[i].curve } })

        // Scheduling a default renderer here gives renderTaskId a real id before the first
        // renderPreview cancels it.
        renderTaskId = RenderScheduler.getInstance().schedule(EffectRenderer())

        // Views
        effectListView = findViewById(R.id.effect_list_view)!!
        previewContainer = findViewById(R.id.effect_preview_container)!!
        previewImage = findViewById(R.id.effect_preview)!!
        panThumb = findViewById(R.id.effect_pan_thumb)!!
        rangeView = findViewById(R.id.effect_range_view)!!
        adjustView = findViewById(R.id.effect_adjust_view)!!
        rangeTipView = findViewById(R.id.range_tip_view)!!
        upperThumb = findViewById(R.id.effect_upper_thumb)!!
        lowerThumb = findViewById(R.id.effect_lower_thumb)!!
        adjustItems = arrayOf<FrameLayout>(findViewById(R.id.effect_adjust_item1)!!, findViewById(R.id.effect_adjust_item2)!!)
        adjustNames = arrayOf<TextView>(findViewById(R.id.adjust_name1)!!, findViewById(R.id.adjust_name2)!!)
        adjustSeekBars = arrayOf<SeekBar>(findViewById(R.id.adjust_seek_bar1)!!, findViewById(R.id.adjust_seek_bar2)!!)

        // Only on Android 10 and later, the effect list and the adjust panel each get a
        // RangeLayoutListener with its own pair of Rects and the same margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val exRegions = Arrays.asList(Rect(), Rect())
            val margin = e_2.l(this, 48f).toInt()
            effectListView.addOnLayoutChangeListener(RangeLayoutListener(margin, 4, exRegions))

            val exRegions2 = Arrays.asList(Rect(), Rect())
            findViewById<View>(R.id.effect_adjust_view)!!.addOnLayoutChangeListener(RangeLayoutListener(margin, 5, exRegions2))
        }

        // Load data from intent
        val intent = getIntent()
        if (null != intent) {
            asset = IntentCompat.getParcelableExtra(intent, "asset", PhotoAsset::class.java)!!
            originalParams = IntentCompat.getParcelableExtra(intent, "params", FilterParams::class.java)!!
            // The copy gets strength 0 while editing, and onClick puts the original strength back
            // before returning it.
            currentParams = FilterParams(originalParams)
            currentParams.strength = 0f

            // Set preview image size
            previewImage.setSize(asset.getSize())
        }

        // Listen to button clicks
        findViewById<View>(R.id.menu_cancel)!!.setOnClickListener(this)
        findViewById<View>(R.id.menu_confirm)!!.setOnClickListener(this)

        // Listen to slider changes
        adjustSeekBars[0].setOnSeekBarChangeListener(this)
        adjustSeekBars[1].setOnSeekBarChangeListener(this)

        previewImage.setOnClickListener(com.facebook.internal.i_2(this, 6))

        // Listen to touches
        val touchPan = TouchListener(PanTouchHandler(this))
        val touchRangeTip = TouchListener(RangeTipTouchHandler(this))
        val touchUpper = TouchListener(UpperThumbTouchHandler(this))
        val touchLower = TouchListener(LowerThumbTouchHandler(this))

        panThumb.setOnTouchListener(touchPan)
        rangeTipView.setOnTouchListener(touchRangeTip)

        upperThumb.setOnTouchListener(touchUpper) // Upper indicator
        lowerThumb.setOnTouchListener(touchLower) // Lower indicator

        // The activity is also the adapter's listener, supplying item count, row binding and item
        // clicks; the list starts on the current curveMode.
        effectAdapter = EffectAdapter(this, effectListView, currentParams.curveMode, AppUtils.getScreenSize(this).width.toInt(), this)
        effectListView.setHasFixedSize(true)

        // Listen to layout size changed
        val previewWidth = AppUtils.getScreenSize(this).width.toInt()
        // ViewportListener gets only a weak reference, so the global layout listener does not keep
        // the activity reachable.
        val weakThis = WeakReference<EffectActivity>(this)
        findViewById<View>(android.R.id.content)!!.viewTreeObserver.addOnGlobalLayoutListener(ViewportListener(weakThis, previewWidth))

        effectAdapter.setSelection(currentParams.curveMode)

        // Admob
        val adView: AdView = findViewById(R.id.ad_view)!!
        getDaguerreApp().loadAdView(adView)
    }

    // Cancels the running render, replaces renderTaskId with a freshly scheduled EffectRenderer
    // and drops any pending task.
    override fun onDestroy() {
        super.onDestroy()

        RenderScheduler.getInstance().cancel(renderTaskId)
        renderTaskId = RenderScheduler.getInstance().schedule(EffectRenderer())
        pendingTask[0] = null
    }

    override fun onStart() {
        super.onStart()
    }

    // Shows the panel matching the given view and hides the other two, so passing null hides all
    // three; used while a seek bar is dragged.
    fun showOnlyPanel(view: View?) {
        // Show only the given panel
        panThumb.visibility = if (panThumb == view) View.VISIBLE else View.GONE
        rangeView.visibility = if (rangeView == view) View.VISIBLE else View.GONE
        adjustView.visibility = if (adjustView == view) View.VISIBLE else View.GONE
    }

    // Restores the three panels from the preset's flags once a drag ends, without moving or
    // refilling them as updateControls does.
    fun updateAdjustVisibility() {
        // Update visibility of pan, range & adjust
        val preset = EffectPreset.PresetList.presets[currentParams.curveMode]
        val hasAdjust = preset.adjustLabels.isNotEmpty()

        panThumb.visibility = if (preset.hasPan) View.VISIBLE else View.GONE
        rangeView.visibility = if (preset.hasRange) View.VISIBLE else View.GONE
        adjustView.visibility = if (hasAdjust) View.VISIBLE else View.GONE
    }

    // Only confirm sets a result; the cancel button, and any other view routed here, just
    // finishes.
    override fun onClick(view: View) {
        if (view.id == R.id.menu_confirm) {
            // Pass back params to Edit activity
            val intent = Intent(this, EditActivity::class.java)
            currentParams.strength = originalParams.strength
            intent.putExtra("params", currentParams)
            setResult(301, intent)
        }
        finish()
    }

    // Select preview effect
    override fun onPreviewItemClick(view: View) {
        val index: Int = view.tag as Int
        val preset = EffectPreset.PresetList.presets[index]
        previewEnabled = false

        currentParams.curveMode = index

        // Copies the six curve fields into the existing curve object instead of replacing it, so
        // currentParams keeps its own instance.
        val curve = currentParams.curve
        curve.low = preset.curve.low
        curve.mid = preset.curve.mid
        curve.high = preset.curve.high
        curve.falloff = preset.curve.falloff
        curve.centerX = preset.curve.centerX
        curve.centerY = preset.curve.centerY

        // Clears the pending task before the controls and the preview are rebuilt for the new
        // preset.
        pendingTask[0] = null
        updateControls()

        // Render preview again
        renderPreview(false)
    }

    override public fun initViews() {}

    // Places the controls from currentParams. Example: previewRect at (0,100) sized 1000x800 with
    // low 0.5 and mid 0.25 centres the pan thumb at (500,300).
    fun updateControls() {
        val preset = EffectPreset.PresetList.presets[currentParams.curveMode]

        // Pan thumb
        panThumb.visibility = if (preset.hasPan) View.VISIBLE else View.GONE
        if (preset.hasPan) {
            val x = previewRect.originX + (currentParams.curve.low * previewRect.width)
            val y = previewRect.originY + (currentParams.curve.mid * previewRect.height)
            panThumb.x = x - panThumb.width / 2f
            panThumb.y = y - panThumb.height / 2f
        }

        // Range
        val hasRange = preset.hasRange
        rangeView.visibility = if (hasRange) View.VISIBLE else View.GONE
        if (hasRange) {
            // With falloff 0.5 and high 0.5 on that rect, height = 2*margin + 400 and y = 100 +
            // 400 - (margin + 200), so the band is centred on the high value.
            val margin = resources.getDimension(R.dimen.effect_range_margin)
            val height = margin * 2f + (currentParams.curve.falloff * previewRect.height)
            val y = previewRect.originY + (currentParams.curve.high * previewRect.height) - height / 2f

            rangeView.y = y
            rangeView.layoutParams.height = height.toInt()
        }

        // Adjust
        val labels = preset.adjustLabels
        val hasAdjust = labels.isNotEmpty()
        adjustView.visibility = if (hasAdjust) View.VISIBLE else View.GONE
        if (hasAdjust) {
            // Only two adjust slots exist; a slot shows when the preset has a label for it, so one
            // label hides the second slot.
            for (i in 0..1) {
                val exists = i < labels.size
                adjustItems[i].visibility = if (exists) View.VISIBLE else View.GONE
                if (exists) {
                    adjustNames[i].setText(labels[i])
                    // Progress is the value times 100 rounded, so centerX 0.37 gives 37. Setting
                    // it in code has fromUser false, so onProgressChanged does not render.
                    adjustSeekBars[i].progress = if (0 == i) {
                        Math.round(currentParams.curve.centerX * 100f).toInt()
                    } else if (1 == i) {
                        Math.round(currentParams.curve.centerY * 100f).toInt()
                    } else {
                        throw IllegalArgumentException("index out of range")
                    }
                }
            }
        }
    }

    // onUpMode is passed unchanged to ProgressUpdater. The callback holds only a weak reference,
    // so a queued render does nothing once the activity is gone.
    fun renderPreview(onUpMode: Boolean) {
        RenderScheduler.getInstance().cancel(renderTaskId)

        val weakThis = WeakReference<EffectActivity>(this)
        renderTaskId = RenderScheduler.getInstance().schedule(object: RenderCallback {
            override fun render(frame: RenderFrame) {
                val activity = weakThis.get()
                if (null != activity) {
                    val src: Bitmap? = activity.sourceBitmap
                    if (null != src) {
                        // When the output is the source bitmap itself, it is dropped first so the
                        // source is never passed as the destination.
                        if (activity.renderedBitmap === src) {
                            activity.renderedBitmap = null
                        }

                        activity.renderedBitmap = BitmapRender.renderFilter(frame, src, activity.renderedBitmap, activity.currentParams, activity.pendingTask)

                        activity.runOnUiThread(ProgressUpdater(this, activity, onUpMode))
                    }
                }
            }
        })
    }

    // Ignores changes made in code. Any seek bar other than the first counts as the second, and
    // progress 42 sets the value to 0.42 before a new render.
    public override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            val i = if (seekBar == adjustSeekBars[0]) 0 else 1

            // Update params
            if (0 == i) {
                currentParams.curve.centerX = progress / 100f
            } else if (1 == i) {
                currentParams.curve.centerY = progress / 100f
            } else {
                throw IllegalArgumentException("index out of range")
            }

            renderPreview(false)
        }
    }

    // Dragging a slider leaves only the adjust panel visible until the touch ends.
    public override fun onStartTrackingTouch(seekBar: SeekBar) {
        showOnlyPanel(adjustView)
    }

    public override fun onStopTrackingTouch(seekBar: SeekBar) {
        updateAdjustVisibility()
    }

    companion object {
        const val initialFlag = 0

        @JvmStatic
        fun setRangeTipPressed(activity: EffectActivity, pressed: Boolean) {
            activity.rangeTipView.isPressed = pressed
            activity.rangeTipView.setTextColor(if (pressed) Color.TRANSPARENT else Color.BLACK)
        }
    }

    // Clears the recycled image view, cancels its previous thumbnail request and issues a new
    // request id. A bitmap cached on the view is handed to loadFilterPreview, and the returned
    // request is stored so it can be cancelled on the next bind.
    override fun bindPreviewViewHolder(viewHolder: PresetAdapter.PresetViewHolder, position: Int) {
        val preset = EffectPreset.PresetList.presets[position]
        viewHolder.titleView.setText(preset.label)
        viewHolder.itemView.tag = position
        val imageView = viewHolder.imageView
        imageView.setImageDrawable(null)
        PhotoAsset.cancelRequest(this, imageView, R.id.tag_key_filter_preview_req)

        val reqId = PhotoAsset.nextRequestId(R.id.tag_key_filter_preview_req_id, imageView)
        val cache: Bitmap? = imageView.getTag(R.id.tag_key_filter_preview_image) as Bitmap?
        val ra = asset.loadFilterPreview(this, previewSize, previewParams[position], cache, PreviewThumbnailCallback(imageView, reqId))
        imageView.setTag(R.id.tag_key_filter_preview_req, ra)
    }

    // Delivers a thumbnail only if its request id is still the newest one for the view, so a
    // recycled row never shows another position's preview.
    class PreviewThumbnailCallback: ThumbnailCallback {
        private val imageView: ImageView
        private val requestId: Int

        constructor(imageView: ImageView, requestId: Int) : super() {
            this.imageView = imageView
            this.requestId = requestId
        }
        override fun onResourceReady(result: Any?, req: Transition<*>?) {
            val bitmap = result as Bitmap?
            if (!PhotoAsset.isStaleRequest(imageView, R.id.tag_key_filter_preview_req_id, requestId)) {
                // When caching is not skipped, the bitmap is stored on the view so the next bind
                // can pass it back to loadFilterPreview.
                if (!skipCache) imageView.setTag(R.id.tag_key_filter_preview_image, bitmap)
                imageView.setImageBitmap(bitmap)
                PhotoAsset.clearRequest(imageView, R.id.tag_key_filter_preview_req, R.id.tag_key_filter_preview_req_id)
            }
        }
    }

    // One list item per preset, matching previewParams and the indices used by onPreviewItemClick.
    override fun getItemCount() = EffectPreset.PresetList.presets.size
}
