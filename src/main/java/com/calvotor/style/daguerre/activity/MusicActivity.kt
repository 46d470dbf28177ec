/*
 * Shows one page per pack in a horizontally scrolling list, with a row of three labels above it
 * and a sliding indicator under them. onCreate finds the labels and connects the RecyclerView to
 * PackAdapter, a horizontal LinearLayoutManager and a u_2 object. It then adds a scroll listener.
 * While the list moves, that listener slides and resizes the indicator between the two labels
 * nearest the offset. When scrolling is not settling, it marks the label at the position of the
 * view that snapHelper.c returns. A 402 result from request 401 is passed back to the caller
 * before the activity finishes.
 */
package com.calvotor.style.daguerre.activity

import a4.ActivityFinisher
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.u_2
import com.calvotor.inframe1.R
import com.calvotor.style.daguerre.math.CGSize
import e3.ClickHandler
import e3.ItemClickHandler
import e3.LayoutWatcher
import f3.PackGridAdapter
import java.lang.ref.WeakReference
import kotlin.jvm.internal.v_2
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import s3.PackData
import t.SelectionCallback
import w.ResourceCompat

class MusicActivity : BaseActivity() {

    /**
     * The back and search buttons both use ClickHandler and differ only in the integer passed with
     * the activity.
     */
    override fun initViews() {
        findViewById<View>(R.id.back_button).setOnClickListener(ClickHandler(this, 1))
        findViewById<View>(com.facebook.share.R.id.search_button).setOnClickListener(ClickHandler(this, 2))
    }
    
    /**
     * Each label's tag holds its index in this array. The scroll listener reads each label's left
     * edge and width, so the labels must already be laid out when scrolling starts.
     */
    lateinit var attrViews: Array<TextView>
    /**
     * Position of the label last marked selected. The scroll-state listener compares against it to
     * skip repeat updates, and uses it when no page view is found.
     */
    var selectedIndex = DEFAULT_INDEX
    lateinit var slideIndicator: View
    lateinit var attrList: RecyclerView
    lateinit var layoutManager: LinearLayoutManager
    lateinit var snapHelper: u_2

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            401 -> {
                when (resultCode) {
                    // Only request 401 answered with 402 is forwarded, with the same data, before
                    // finishing. Any other pair leaves the activity open.
                    402 -> setResult(402, data).also { ActivityFinisher.finish(this) }
                }
            }
        }
    }

    override fun onBackPressed() {
        ActivityFinisher.finish(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music)
    
        val screenSize: CGSize = v_2.O0(this)
    
        attrViews = Array(3) {
            findViewById<TextView>(
                when (it) {
                    0 -> R.id.music_attr_1
                    1 -> R.id.music_attr_2
                    else -> R.id.music_attr_3
                }
            ).apply {
                tag = it
                setTextColor(ResourceCompat.getColor(this@MusicActivity.resources, R.color.text_music_attribute, null))
                setOnClickListener(ClickHandler(this@MusicActivity, 0))
            }
        }

        slideIndicator = this@MusicActivity.findViewById(R.id.slide_indicator)
        this@MusicActivity.attrList = this@MusicActivity.findViewById(R.id.music_attr_list)
        // Each page gets a thumbnail size of screen width divided by 2.4, rounded, so a 1080-pixel
        // screen gives 450.
        attrList.setAdapter(
            PackAdapter(
                this@MusicActivity,
                SelectionCallback(this@MusicActivity, 17), Math.round(screenSize.width / 2.4f)
            )
        )
        layoutManager = LinearLayoutManager(
            this@MusicActivity.hostActivity,
            RecyclerView.HORIZONTAL,
            false
        )
        attrList.setLayoutManager(layoutManager)
        snapHelper = u_2()
        // The same snapHelper is later called with layoutManager to find the view whose position
        // becomes the selection.
        snapHelper.a(attrList)

        attrList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Sum of every dx since the listener was added. It is treated as the offset from page
            // 0, so it assumes the list starts at position 0.
            private var scrollX: Int = 0
        
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Move and resize the indicator between the labels around the current scroll position
                run {
                    scrollX += dx
                    Log.w("MusicActivity", "dx ${dx} scrollX ${scrollX}")
                    // Dividing the offset by the list width gives a fractional page. With width
                    // 1000 and scrollX 1500: posFloat is 1.5, posLow 1, posHigh 2 and the factor
                    // 0.5. Label widths of 100 and 140 give an indicator 120 wide. Centers at 300
                    // and 500 put its x at 400 minus 60, which is 340. On a whole page posLow
                    // equals posHigh and the factor is 0.
                    val posFloat = abs(scrollX).toFloat() / recyclerView.width
                    val posLow = floor(posFloat).toInt()
                    val posHigh = ceil(posFloat).toInt()
                    val textWidthLow = attrViews[max(0, posLow)].width
                    val textCenterLow =
                        if (posLow < 0) 0 else (attrViews[posLow].let { it.left + it.width / 2 })
                    val textWidthHigh = attrViews[min(posHigh, attrViews.size - 1)].width
                    val textCenterHigh =
                        if (posHigh > attrViews.size - 1) attrList.width else (attrViews[posHigh].let { it.left + it.width / 2 })
                    val interpolateFactor = posFloat - posLow
                    val indicatorWidth =
                        Math.round(textWidthLow * (1F - interpolateFactor) + textWidthHigh * interpolateFactor)
                    slideIndicator.apply {
                        layoutParams.width = indicatorWidth
                        x = textCenterLow * (1F - interpolateFactor) + textCenterHigh * interpolateFactor - indicatorWidth / 2F
                        // Changing layoutParams.width alone does not remeasure the view, so a
                        // layout pass is requested.
                        requestLayout()
                    }
                }
            }
        
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            
                // Select the label of the page the snap helper rests on
                when (newState) {
                    // Settling is skipped, so the selection changes when motion stops or a drag
                    // begins, not during a fling.
                    RecyclerView.SCROLL_STATE_SETTLING -> {}
                    else -> run constraint@ {
                        // If snapHelper.c returns no view, the current selection is kept.
                        val nc =
                            snapHelper.c(layoutManager)?.let { layoutManager.getPosition(it) }
                                ?: selectedIndex
                        if (selectedIndex == nc) return@constraint
                        // After this, only the label at position nc is selected.
                        attrViews.indices.forEach { attrViews[it].isSelected = it == nc }
                        selectedIndex = nc
                    }
                }
            }
        })

        // Runs on every global layout pass of the root content view. The activity is handed over
        // only as a WeakReference.
        findViewById<View>(android.R.id.content).viewTreeObserver.addOnGlobalLayoutListener(
            LayoutWatcher(androidx.activity.b_2(this, 27), WeakReference(this))
        )
    }
    
    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    interface PackSelectionListener

    class PackViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The inflated cell must itself be a GridView, or this cast throws.
         */
        val grid = view as GridView

        companion object {
            const val VIEW_TYPE = 0
        }
    }

    /**
     * context is cast to Activity when binding, so it must be one; MusicActivity passes itself.
     */
    class PackAdapter(
        val context: Context,
        listener: SelectionCallback,
        val thumbSize: Int
    ) :
        RecyclerView.Adapter<PackViewHolder>() {

        val inflater: LayoutInflater = LayoutInflater.from(context)

        val listener: PackSelectionListener = listener

        override fun getItemCount(): Int {
            // Read from PackData.all() on every call, one page per pack.
            return PackData.all().size
        }

        /**
         * A fresh PackGridAdapter and item click handler are built on every bind, so a recycled
         * grid always shows the pack at its current position.
         */
        override fun onBindViewHolder(holder: PackViewHolder, position: Int) {
            val packData = PackData.all()[position]
            holder.grid.run {
                val pa = packData.let {
                    PackGridAdapter(
                        context as Activity, it.items, it.iconRes, thumbSize
                    )
                }
                setAdapter(pa)
                setOnItemClickListener(ItemClickHandler(1, listener, packData))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackViewHolder {
            return PackViewHolder(
                inflater.inflate(
                    R.layout.sticker_pkg_cell,
                    parent,
                    false
                )
            )
        }
    }
}
