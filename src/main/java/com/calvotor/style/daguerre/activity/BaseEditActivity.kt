/*
 * Base for editing screens. onCreate creates the analytics instance, each setContentView runs the
 * subclass's initViews right after inflating, and attaching to the window records the top cutout
 * inset. One non-cancelable progress dialog is made on first use and reused by showLoading and
 * hideLoading. isClickAllowed throttles taps with a timestamp stored in a view tag.
 */
package com.calvotor.style.daguerre.activity

import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.analytics.FirebaseAnalytics
import com.calvotor.inframe1.R
import com.calvotor.style.daguerre.application.DaguerreApp

import preview.PreviewListener
import app.DaguerreAppHolder

import analytics.Analytics

abstract class BaseEditActivity : AppCompatActivity(), DaguerreAppHolder, PreviewListener {

    lateinit var analytics: FirebaseAnalytics

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    // height of the display cutout above the content, 0 without one
    @JvmField
    var cutoutHeight = 0

    var progressDialog: ProgressDialog? = null

    override fun isActivityDestroyed(): Boolean = isDestroyed

    fun showLoading(msgResource: Int) {
        // Later calls reuse this dialog and only change its message.
        val dialog = progressDialog ?: ProgressDialog(this).also {
            it.setCancelable(false)
            progressDialog = it
        }
        dialog.setMessage(getString(msgResource))
        util.DialogShower.show(this, dialog)
    }

    fun hideLoading() {
        progressDialog?.dismiss()
    }

    // true when the system navigates by gestures instead of buttons
    fun isGestureNavigation(): Boolean =
        Settings.Secure.getInt(contentResolver, "navigation_mode", 0) == 2

    fun logUnlockBgEvent(vararg params: String) {
        Analytics.logEvent(analytics, "Unlock_Bg", *params)
    }

    companion object {
        // Lets a click through at most once per second for the given view
        @JvmStatic
        fun isClickAllowed(view: View): Boolean {
            // The tag is null on a view's first click, which always passes.
            val lastClick = view.getTag(R.id.tag_key_last_call_time) as Long?
            val now = System.currentTimeMillis()
            // The comparison is strict: after a click at 5000 ms, a click at 6000 is refused and
            // one at 6001 passes.
            val clickAllowed = lastClick == null || lastClick < now - 1000
            if (clickAllowed) {
                // The time is stored only for allowed clicks, so refused taps do not extend the
                // wait.
                view.setTag(R.id.tag_key_last_call_time, now)
            }
            return clickAllowed
        }
    }

    final override fun getDaguerreApp(): DaguerreApp = application as DaguerreApp

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // logUnlockBgEvent must not run before this, since reading an unset lateinit property
        // throws.
        analytics = FirebaseAnalytics.getInstance(this)
    }

    final override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Runs after inflation, so initViews can look up the layout's views.
        initViews()
    }

    abstract fun initViews()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Insets are read only once attached; with no insets or no cutout the value stays 0.
        cutoutHeight = window.decorView.rootWindowInsets?.displayCutout?.safeInsetTop ?: 0
    }
}
