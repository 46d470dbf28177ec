/*
 * Shows the detail page of one sticker pack, chosen by the "type" and "index" intent extras.
 * onCreate builds an image header and a spacer for DetailAdapter, and sets up the action and pro
 * buttons. It also fills one of two ad fields from the adKey extra. The rewarded ad is given out
 * once through showRewardedAd. The native ad is given out once through takeNativeAd. Any ad still
 * held is returned to an AdManager pool in onDestroy. The activity is registered for
 * STICKER_REWARDED_AD_CLOSE events and closes itself when an event carries its own pack index.
 */
package com.calvotor.style.daguerre.activity

import app.display.AppUtils
import util.AdManager
import util.AdManager.AdDisplayListener
import util.AdManager.NativeAdListener
import util.AdManager.RewardedAdCallback
import util.DeviceSupport
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import event.Event
import event.EventTracker
import event.EventType
import event.EventHandler
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.calvotor.inframe1.R
import com.calvotor.style.daguerre.math.CGSize
import app.sticker.StickerPack
import e3.ButtonClickHandler
import f3.DetailAdapter
import unlock.PreviewController
import unlock.PreviewController.PreviewItem
import unlock.PreviewElement
import preview.PreviewListener
import i3.WeakActivityHolder

class ResDetailActivity : BaseActivity(), EventHandler, PreviewListener,
    RewardedAdCallback, NativeAdListener,
    AdDisplayListener {

    /**
     * The close and pro buttons share ButtonClickHandler and differ only by the integer passed.
     */
    override fun initViews() {
        findViewById<View>(R.id.pkg_preview_close)!!.setOnClickListener(
            ButtonClickHandler(
                this,
                0
            )
        )
        findViewById<View>(R.id.pkg_preview_pro)!!.setOnClickListener(
            ButtonClickHandler(
                this,
                1
            )
        )
    }
    
    /**
     * Set from the "type" extra. onCreate accepts only "sticker" and throws for anything else.
     */
    var packType: String? = null
    /**
     * Set from the "index" extra. It is also matched against sticker event data to decide whether
     * to close.
     */
    var packIndex: Int = DEFAULT_INDEX
    /**
     * At most one of each ad is held. Each is cleared when handed out, and anything left over goes
     * back to an AdManager pool on destroy.
     */
    private var rewardedAd: RewardedAd? = null
    private var nativeAd: NativeAd? = null

    /**
     * Takes the ad and clears the field before showing it, so one ad is never shown twice. It
     * returns false when none was loaded. Both bounds on E let one object serve as the content
     * callback and the reward listener.
     */
    override fun <E> showRewardedAd(callback: E): Boolean
            where E : FullScreenContentCallback, E : OnUserEarnedRewardListener {
        val activity = this@ResDetailActivity
        val targetAd = this.rewardedAd
        this.rewardedAd = null
        return (targetAd != null).apply {
            when (this) {
                true -> {
                    targetAd!!.fullScreenContentCallback = callback
                    targetAd.show(activity, callback)
                }
                else -> {}
            }
        }
    }

    override fun setRewardedAd(ad: RewardedAd) {
        rewardedAd = ad
    }

    override fun setNativeAd(ad: NativeAd) {
        nativeAd = ad
    }

    /**
     * Returns false when no native ad is held. Otherwise it returns the result of
     * AdManager.showAd, but starts FullScreenAdActivity whatever that result is. The field is not
     * cleared here.
     */
    override fun showFullScreenAd(item: PreviewItem): Boolean {
        val nt = nativeAd
        val intent =
            when {
                nt == null -> null
                else -> Intent(this, FullScreenAdActivity::class.java)
            }
        return when (intent) {
            null -> false
            else -> {
                AdManager.showAd(this, item, intent).apply {
                    this@ResDetailActivity.startActivity(intent)
                }
            }
        }
    }

    /**
     * Hands out the held native ad and clears it, so a second call returns null.
     */
    override fun takeNativeAd(): NativeAd? {
        return nativeAd.also {
            nativeAd = null
        }
    }

    /**
     * The event data must be an Int, or the cast throws. Events for other pack indexes are
     * ignored.
     */
    override fun onStickerEvent(arg: Event) {
        ((arg.data as Int) == packIndex).also {
            when {
                it -> this.onCloseClicked(null)
            }
        }
    }
    
    /**
     * Set only after super.onDestroy and read through isActivityDestroyed.
     */
    var destroyed = false
    
    override fun isActivityDestroyed(): Boolean {
        return this@ResDetailActivity.destroyed
    }
    
    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
        findViewById<View>(R.id.pkg_preview_action)?.setOnClickListener(null)
        // when(true) has only an else branch, so this block always runs.
        when (true) {
            else -> {
                rewardedAd?.let {
                    // Unused ads are returned to the shared pools instead of being dropped, then
                    // the fields are nulled. Unregistering mirrors the registration in onCreate.
                    AdManager.rewardedPool.add(it)
                }
                nativeAd?.let {
                    AdManager.nativePool.add(it)
                }
                rewardedAd = null
                nativeAd = null
                EventTracker.Holder.instance.unregister(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        packType = intent.getStringExtra("type")
        packIndex = intent.getIntExtra("index", DEFAULT_INDEX)
        setContentView(R.layout.activity_res_details_1)

        val screenSize: CGSize = AppUtils.getScreenSize(this)
        // Side margins are 5% of the screen width, and items fill the rest. A 1080-pixel screen
        // gives a margin of 54 and an item width of 972.
        val margin = (screenSize.width * 0.05).toInt()
        val targetItemWidth = (screenSize.width - margin * 2).toInt()

        val recyclerView = findViewById<RecyclerView>(R.id.details_list_view)!!
        (recyclerView.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
            margin,
            0,
            margin,
            0
        )
        recyclerView.layoutManager = LinearLayoutManager(this)

        // Only sticker packs have a detail page so far
        val pkg = when (this.packType!!) {
            "sticker" -> StickerPack.initCache(hostActivity)
            else -> throw IllegalArgumentException("unimplemented pack type ${this.packType}")
        }
        // packIndex must be a valid index into the list from initCache, or this lookup fails.
        val info = pkg[this.packIndex]
        val inflater = LayoutInflater.from(this@ResDetailActivity)
        when (this.packType) {
            "sticker" -> {}
            else -> throw IllegalArgumentException("unknown res type ${this.packType}")
        }

        findViewById<TextView>(R.id.pkg_preview_action)!!.setOnClickListener(
            PreviewController(
                this,
                this.packIndex,
                info,
                true,
                PreviewCallback(this)
            )
        )

        // Inflated against the list without being attached, then handed to DetailAdapter as its
        // first header.
        val header = inflater.inflate(
            R.layout.sticker_pkg_detail_header,
            recyclerView,
            false
        ).apply {
            this.findViewById<TextView>(R.id.pkg_name)!!.setText(info.nameResId)
            this@ResDetailActivity.getString(
                R.string.sticker_count,
                info.version
            ).let {
                this.findViewById<TextView>(R.id.pkg_item_count)!!.also { countTxt ->
                    countTxt.text = it
                    // A premium pack gets the pro tag at the text's start: left in left-to-right
                    // layouts, right in right-to-left. Resource 0 means no drawable.
                    val tagIcon = if (info.isPremium) R.drawable.ic_pro_tag_30dp else 0
                    val isRtl = countTxt.layoutDirection == View.LAYOUT_DIRECTION_RTL
                    countTxt.setCompoundDrawablesWithIntrinsicBounds(
                        if (isRtl) 0 else tagIcon,
                        0,
                        if (isRtl) tagIcon else 0,
                        0
                    )
                }
            }

            val imgView = this.findViewById<ImageView>(R.id.pkg_preview_image)!!

            // Read only the bounds of the preview image to size its view
            val op = BitmapFactory.Options()
            // With inJustDecodeBounds, decodeResource fills only outWidth and outHeight and
            // allocates no pixels. This lets the view height be set before the image is loaded.
            op.inJustDecodeBounds = true
            BitmapFactory.decodeResource(
                this@ResDetailActivity.resources,
                info.rewardResId,
                op
            )
            val imgSize = CGSize(op.outWidth.toFloat(), op.outHeight.toFloat())
            // Only the width is constrained; Float.MAX_VALUE leaves the height unbounded. The
            // scaled height becomes the image view's height.
            imgSize.scaleToFit(targetItemWidth.toFloat(), Float.MAX_VALUE)
            imgView.layoutParams.height = imgSize.height.toInt()
            imgView.setImageResource(info.rewardResId)
            
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            this.setLayoutParams(ViewGroup.LayoutParams(-1, -2))
        }
        val header2 = View(this@ResDetailActivity).apply {
            // An 80dp blank spacer used as the second header. At a density of 2.75 this is 220
            // pixels.
            val h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80F, resources.displayMetrics).toInt()
            this.layoutParams = ViewGroup.LayoutParams(-1, h)
        }
        recyclerView.setAdapter(
            DetailAdapter(
                this@ResDetailActivity,
                info.stickers,
                targetItemWidth,
                header,
                header2
            )
        )

        // A rewarded ad stored under adKey is removed from the map and used, and no native ad is
        // fetched. Otherwise a native ad is polled for the key, an ad is preloaded, and a native
        // ad is loaded only if none was found. A missing extra gives key 0.
        intent.getIntExtra("adKey", 0).also { adKey ->
            val pendingAds = AdManager.rewardedAdsByKey
            val rewarded = if (pendingAds.containsKey(adKey)) {
                (pendingAds[adKey] as RewardedAd?).also {
                    pendingAds.remove(adKey)
                }
            } else {
                null
            }
            if (rewarded == null) {
                val native = AdManager.pollNativeAd(adKey)

                AdManager.preloadAd(this)
                if (native == null) {
                    AdManager.loadNativeAd(this)
                } else {
                    nativeAd = native
                }
            } else {
                rewardedAd = rewarded
            }
        }

        EventTracker.Holder.instance.register(EventType.STICKER_REWARDED_AD_CLOSE, this)

        // Ad-free users never see the pro button. The action button is hidden for premium packs
        // that no longer need purchase.
        val isPro = DeviceSupport.isAdFree()
        findViewById<TextView>(R.id.pkg_preview_pro)!!.also {
            it.visibility = if (isPro) View.GONE else View.VISIBLE
        }
        findViewById<TextView>(R.id.pkg_preview_action)!!.also {
            it.visibility =
                if (info.isPremium && !info.needsPurchase()) View.GONE else View.VISIBLE
            // Ad-free users get a download icon and label; others get the rewarded-ad icon and
            // label. The icon goes on the start side, as in the header.
            val iconId = if (isPro) R.drawable.ic_download_white_20dp else R.drawable.ic_rewarded_ad_30dp
            it.setCompoundDrawablesWithIntrinsicBounds(
                if (it.layoutDirection == View.LAYOUT_DIRECTION_RTL) 0 else iconId,
                0,
                if (it.layoutDirection == View.LAYOUT_DIRECTION_RTL) iconId else 0,
                0
            )
            it.setText(
                when (isPro) {
                    true -> R.string.sticker_download
                    else -> R.string.sticker_rewarded
                }
            )
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
        
        /**
         * Static entry that lets code outside this class reach the private close handler. The view
         * argument is not used.
         */
        @JvmStatic
        fun handleCloseClick(activity: ResDetailActivity, v: View?) {
            activity.onCloseClicked(v)
        }
    }
    
    private fun onCloseClicked(v: View?) {
        AppUtils.finishActivity(this)
    }
    
    /**
     * Holds the activity only through WeakActivityHolder. The progress, start and stop hooks do
     * nothing.
     */
    class PreviewCallback<T>(activity: ResDetailActivity) :
        WeakActivityHolder<ResDetailActivity, ViewGroup>(activity), PreviewController.Callback<T> where T : PreviewElement {
        override fun onProgress(target: T, index: Int, value: Float, isOpening: Boolean) {
        }
        
        override fun onStart(target: T, index: Int) {
        }
        
        override fun onStop(target: T, index: Int, isOpening: Boolean) = when (isOpening) {
            true -> {
            }
            else -> {
            }
        }
        
        /**
         * Applies g_2(1) to the bottom bar only while the activity is still referenced and the
         * view is found. showBottomBar does the same with g_2(0).
         */
        override fun hideBottomBar(target: T, index: Int) {
            val transition = com.facebook.g_2(1)
            (reference.get() as ResDetailActivity?)?.run {
                findViewById<ViewGroup?>(R.id.bottom_bar)
            }?.run {
                transition.a(this)
            }
        }
        
        override fun showBottomBar(target: T, index: Int) {
            val transition = com.facebook.g_2(0)
            (reference.get() as ResDetailActivity?)?.run {
                findViewById<ViewGroup?>(R.id.bottom_bar)
            }?.run {
                transition.a(this)
            }
        }
    }
}
