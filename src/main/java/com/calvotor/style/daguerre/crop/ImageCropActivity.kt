/*
 * Sets up a full-screen portrait screen with the image, a CropMaskView on top and a horizontally
 * scrolling row of ratio buttons. onCreate() wires the ratio buttons and the cancel and confirm
 * menu to ImageCropClickListener instances. It also reads the PhotoAsset from the intent and sizes
 * the ratio row to the screen width. ImageLoadListener loads the bitmap on the first layout pass,
 * once screenWidth is known and the views exist.
 */
package com.calvotor.style.daguerre.crop

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import com.calvotor.inframe1.R
import com.calvotor.style.daguerre.math.CGRect
import com.calvotor.style.daguerre.utils.PhotoAsset
import common.AspectRatios
import app.display.AppUtils
import cropui.ImageCropClickListener
import listener.RangeLayoutListener
import java.lang.ref.WeakReference
import java.util.Arrays
import android.util.TypedValue
import kotlin.math.min

open class ImageCropActivity : Activity() {

    var asset: PhotoAsset? = null
    var screenWidth = 0
    var reserved = 0
    lateinit var maskView: CropMaskView
    lateinit var imageView: ImageView

    /**
     * Set by ImageLoadListener so that the bitmap is requested only once.
     */
    var loadStarted = false
    var ratioScrollView: HorizontalScrollView? = null
    lateinit var ratioListView: LinearLayout
    val tempRect = CGRect()
    lateinit var activity: ImageCropActivity

    /**
     * Scrolls the row so the chosen item's centre lines up with the screen centre, and marks only
     * that item as selected; null clears every selection without scrolling. Example: an item at
     * left 400 with width 200 on a 1080px screen scrolls to 500 - 540 = -40.
     */
    fun selectRatio(selected: View?) {
        val scrollView = ratioScrollView
        if (selected != null && scrollView != null) {
            val ratioCenter = selected.left + selected.width / 2
            val scrollX = ratioCenter - screenWidth / 2
            scrollView.smoothScrollTo(scrollX, 0)
        }
        for (i in 0 until ratioListView.childCount) {
            val item = ratioListView.getChildAt(i)
            item.isSelected = item === selected
        }
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Window features must be requested before setContentView().
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_image_crop)

        val viewGroup = window.decorView.findViewById<ViewGroup>(android.R.id.content)!!
        DataBindingUtil.bind<androidx.databinding.ViewDataBinding>(viewGroup.getChildAt(0))

        val group = AspectRatios.viewIds
        // Expects at least ten ids in AspectRatios.viewIds. Each ratio button gets a listener
        // built with 0, and the menu buttons below use 1.
        for (index in 0 until 10) {
            findViewById<View>(group[index])!!.setOnClickListener(ImageCropClickListener(this, 0))
        }

        activity = this

        screenWidth = AppUtils.getScreenSize(applicationContext).width.toInt()

        val cropContainer = findViewById<CropFrameLayout>(R.id.crop_container)!!
        imageView = findViewById<ImageView>(R.id.crop_image_view)!!
        maskView = findViewById<CropMaskView>(R.id.crop_mask_view)!!
        ratioScrollView = findViewById<HorizontalScrollView>(R.id.ratio_scroll_view)
        ratioListView = findViewById<LinearLayout>(R.id.ratio_list_view)!!
        cropContainer.maskView = maskView

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // True only on one manufacturer's devices below API 30 when the force_fsg_nav_bar
            // global setting is non-zero.
            val hasNoGesture = (Build.MANUFACTURER.contains("Xiaomi")
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                    && Settings.Global.getInt(
                contentResolver,
                "force_fsg_nav_bar",
                0
            ) != 0)

            val initialRects = Arrays.asList(Rect(), Rect())
            val dp48 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, this@ImageCropActivity.resources.displayMetrics).toInt()
            findViewById<View>(R.id.crop_menu)!!.addOnLayoutChangeListener(
                RangeLayoutListener(
                    dp48,
                    3,
                    initialRects
                )
            )

            if (hasNoGesture) {
                (imageView.layoutParams as ViewGroup.MarginLayoutParams)
                    .run {
                        // Doubles the left margin and applies it to all four sides; for example,
                        // 16px becomes 32px everywhere.
                        val margin = 2 * leftMargin
                        setMargins(margin, margin, margin, margin)
                    }
            }
        }
        intent?.let {
            asset = AppUtils.readParcelable(it, "asset", PhotoAsset.CREATOR) as PhotoAsset?
        }

        val menuClickListener = ImageCropClickListener(this, 1)
        findViewById<View>(com.calvotor.inframe1.R.id.menu_cancel)!!
            .setOnClickListener(menuClickListener)
        findViewById<View>(com.calvotor.inframe1.R.id.menu_confirm)!!
            .setOnClickListener(menuClickListener)

        findViewById<LinearLayout>(com.calvotor.inframe1.R.id.ratio_list_view)!!.run {
            val padding = paddingLeft
            val childCount = childCount

            // At most 5.5 items fit across the screen, so with more items half of one peeks in at
            // the edge. Example: 10 items, width 1080 and padding 40 give round(1040 / 5.5) = 189
            // per item and a row 1890 wide.
            val viewWidth =
                Math.round((screenWidth - padding) / min(childCount.toFloat(), 5.5f))
            for (i in 0 until childCount) {
                getChildAt(i).run {
                    layoutParams!!.width = viewWidth
                }
            }
            layoutParams!!.width = viewWidth * childCount

        }

        // The layout listener holds the activity only through a weak reference.
        val weak = WeakReference(activity)
        findViewById<View>(android.R.id.content)!!.viewTreeObserver.addOnGlobalLayoutListener(
            ImageLoadListener(weak)
        )

    }

    final override fun onStart() {
        super.onStart()
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
