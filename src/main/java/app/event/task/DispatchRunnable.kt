/*
 * Turns a target, a payload and a kind code into one deferred action: run() switches on kind,
 * casts target and payload to the types that branch expects, and calls into the matching screen,
 * task or callback. The branches handle download completion, sticker page footers, style preview
 * bitmaps, building a style's text layers on the editor canvas, photo save results and progress,
 * music loading, sharing, video generation errors and native ad delivery. An instance keeps no
 * state beyond its three constructor values, and run() reads them once. Every cast is unchecked,
 * so callers must pair each kind with the matching target and payload types, or run() throws
 * ClassCastException.
 */
package app.event.task

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.Layout
import android.util.Log
import android.view.View
import android.view.WindowManager

import app.event.task.TaskCall as e
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.ads.nativead.NativeAd
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.calvotor.daguerre.R
import com.calvotor.style.daguerre.activity.BaseActivity
import com.calvotor.style.daguerre.activity.EditActivity
import com.calvotor.daguerre.activity.MusicActivity
import com.calvotor.style.daguerre.activity.MusicListActivity
import com.calvotor.daguerre.activity.ShareActivity
import com.calvotor.daguerre.activity.VideoEditActivity
import com.calvotor.style.daguerre.filter.BitmapRender
import com.calvotor.style.daguerre.math.CGPoint
import com.calvotor.style.daguerre.math.CGSize
import com.calvotor.style.daguerre.style.BackgroundInfo
import com.calvotor.style.daguerre.model.FontItem
import com.calvotor.style.daguerre.utils.PhotoAsset
import com.calvotor.daguerre.widget.GridText

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Locale

import app.style.StyleDescriptor
import app.style.EditHost as StyleHost
import app.style.StylePreviewTask
import app.style.StyleThumbnailTask

import app.work.ActionRunnable

import app.display.AppUtils
import analytics.Analytics
import app.display.ImageResult
import app.display.MusicSource
import app.display.NativeAdCache
import app.display.NativeAdLoader
import util.DeviceSupport as Prefs
import app.display.StyleParser

import app.sticker.StickerFeed as StickerAdapter

import app.screen.DialogAction
import app.screen.MusicAdapter
import app.screen.MusicLoadListener
import app.screen.SaveResultTask
import v6.ShareTarget as ShareOption

import render.RenderScheduler as GlRenderQueue
import app.render.QueueTask

import app.video.FileDownloadTask
import app.video.VideoExportTask

import app.image.BitmapCallback

import storage.FileStorage

/**
 * Runs one of several deferred actions, chosen by [kind], on [target] with [payload].
 */
class DispatchRunnable(val target: Any?, val payload: Any?, val kind: Int) : Runnable {

    /**
     * Nothing is returned; each branch delivers its result only through calls on its target.
     */
    override fun run() {
        // Any kind not listed below, including values between the listed ones such as 5, 6 or 22
        // to 27, falls to the else branch, which treats target as a BitmapCallback and payload as
        // a Bitmap.
        when (kind) {
            // Download success passes the File with a null error to the FileDownloadTask held by
            // the call; kind 4 is the failure side.
            3 -> {
                (target as e).let { call ->
                    (call.g as FileDownloadTask).onFinished(payload as File, null)
                }
            }

            // Failure passes a null file with the IOException, so the task sees exactly one of the
            // two as non-null.
            4 -> {
                (target as e).let { call ->
                    (call.g as FileDownloadTask).onFinished(null, payload as IOException)
                }
            }

            7 -> {
                (target as StickerAdapter).apply {
                    // A null payload means the page loaded without an error.
                    val album = payload as Exception?
                    val find = items
                    // Holds only in the mode at modes[1], with an empty list and no error.
                    val searching = StickerAdapter.modes[1] == mode && find.isEmpty() && album == null;
                    val noMore = items.size == total;
                    // Checked in order: empty search result, then error, then all loaded, then
                    // next page; for example 40 items with total 40, no error and a non-empty list
                    // gives all_sticker_loaded.
                    val message = if (searching) R.string.no_result_found else if (album != null) R.string.load_sticker_failed else if (noMore) R.string.all_sticker_loaded else R.string.next_page;

                    // The footer is updated on every outcome, failures included.
                    updateFooter(message, 8);
                    // The list is refreshed only on success; after an error only the footer text
                    // changes.
                    if (album == null) {
                        notifyDataSetChanged()
                    }

                }
            }

            // Preview bitmap goes to the task's callback with a null error.
            8 -> {
                (target as StylePreviewTask).let { task ->
                    task.callback.onResult(payload as Bitmap, null);
                }
            }

            // Same as kind 8, but for a StyleThumbnailTask.
            9 -> {
                (target as StyleThumbnailTask).let { task ->
                    task.callback.onResult(payload as Bitmap, null);
                }
            }

            10 -> {
                (target as e).let { call ->
                    val params = payload as Array<String>
                    // The host is held weakly; if it has been collected, the branch does nothing.
                    val wr = call.g as WeakReference<StyleHost>

                    wr.get()?.let { host ->
                        val layer = call.f as StyleDescriptor
                        (host as EditActivity).apply {
                            // Layers are built only while this layer is still the current style,
                            // so a result that arrives after the style has changed is dropped.
                            if (layer === currentStyle) {
                                val text = layer.frame.texts
                                // The canvas layout params width and height are the target space
                                // that positions and font sizes are scaled into.
                                var pa = canvasView.getLayoutParams()
                                val screenSize = CGSize(pa.width, pa.height)
                                val size = layer.frame.size
                                // One GridText per entry of the texts array; params[i] supplies
                                // its text, so params is indexed in step with that array.
                                for (i in 0..<text.length()) {
                                    val grid = GridText(gridContext)
                                    grid.setLayerCallback(this)
                                    grid.updateText(params[i], true)
                                    grid.setPrefabricated(true)
                                    grid.setSelected(false)

                                    // Each JSON entry carries the font, size, colour, alignment,
                                    // position, anchor and rotation for one layer.
                                    val item = text.optJSONObject(i)
                                    val font = FontItem(item.optString("fontName"))
                                    var frameSize = item.optDouble("fontSize").toFloat()
                                    // Font size scales by canvas width over frame width; for
                                    // example, a 20 size in a 540 wide frame on a 1080 wide canvas
                                    // becomes 40.
                                    frameSize = screenSize.width / size.width * frameSize

                                    // Shadow defaults to 0 and alpha to 1 when the keys are
                                    // absent.
                                    grid.setShadow(item.optDouble("shadow", 0.0).toFloat())
                                    grid.setAlpha(item.optDouble("alpha", 1.0).toFloat())

                                    var gravity = item.optString("align")
                                    // The alignment key is lowercased with the default locale;
                                    // unknown or missing values use the "left" entry.
                                    val align = (StyleParser.alignments.get(gravity.lowercase(Locale.getDefault()))
                                        ?: StyleParser.alignments.get("left")) as Layout.Alignment?
                                    grid.setAlignment(align)
                                    grid.setColor(StyleParser.parseColor(item.optString("textColor")))
                                    // The scaled size is applied before the font is set and before
                                    // the text is measured below, so measureText sees the final
                                    // size.
                                    grid.applyFontSize(this, frameSize)
                                    grid.setFont(font)

                                    val pos = CGPoint(item.optString("position"))
                                    // Without an "anchor" key the anchor is (0.5, 0.5).
                                    val center = if (item.has("anchor")) {
                                        CGPoint(item.optString("anchor"))
                                    } else {
                                        CGPoint(0.5f, 0.5f)
                                    }
                                    // The position is shifted by 0.5 on each axis and then
                                    // multiplied by the canvas size, in that order.
                                    pos.translate(0.5f, 0.5f)
                                    pos.multiply(screenSize)
                                    // The text is measured after the font and size are set, so the
                                    // padded size and the anchor point reflect the final text box.
                                    val textSize = grid.measureText(grid.textPaint, grid.text)
                                    val center1 = grid.paddedSize(textSize)
                                    // The anchor is scaled by the measured text size and then
                                    // offset by the padding, giving a point inside the padded box.
                                    val pt1 = CGPoint(center.x * textSize.width, center.y * textSize.height)
                                    pt1.offsetBy(grid.padding(), grid.padding())
                                    // The translation is twice the padded size, minus the anchor
                                    // point, plus the scaled position.
                                    val center2 = CGPoint(center1)
                                    center2.scale(2.0f)
                                    center2.subtract(pt1)
                                    center2.add(pos)
                                    grid.setTranslationX(center2.x)
                                    grid.setTranslationY(center2.y)
                                    // Rotation is stored in radians and converted to degrees; a
                                    // zero value leaves rotation untouched.
                                    val rot = item.optDouble("rotate", 0.0)
                                    if (rot != 0.0) {
                                        grid.setRotation(Math.toDegrees(rot).toFloat())
                                    }
                                    addLayer(grid)
                                }

                                // One layout request after all layers have been added, not one per
                                // layer.
                                canvasView.requestLayout();
                            }
                        }
                    }
                }

            }

            // Forwards a loaded PhotoAsset to the editor.
            11 -> {
                (target as EditActivity).let { instance ->
                    instance.loadAsset(payload as PhotoAsset);
                };
            }

            // Forwards a BackgroundInfo to the editor.
            12 -> {
                (target as EditActivity).let { instance ->
                    instance.applyBackground(payload as BackgroundInfo);
                };
            }

            // Handles a finished save; nothing runs if the activity has been collected.
            13 -> {
                (target as SaveResultTask).let { task ->
                    val asset = payload as PhotoAsset?
                    (task.activityRef.get() as EditActivity?)?.let { activity ->
                        activity.findViewById<View?>(R.id.edit_title_save)?.isEnabled = true;
                        activity.hideLoading();
                        // Level 0 means no asset was saved, 1 means the task's original asset came
                        // back unchanged, and 2 means a new asset was produced.
                        val level = (if (asset == null) 0 else if (asset === task.originalAsset) 1 else 2).toString();
                        Log.i("EditActivity", "result level:${level}");
                        // Skipped when there is no current render queue.
                        GlRenderQueue.current?.let { queue ->
                            queue.enqueue(QueueTask(queue, 1))
                        }
                        Analytics.logEvent(
                            activity.analytics,
                            "SaveResult",
                            "level",
                            level
                        );
                        if (asset != null) {
                            activity.hasSaved = true

                            // Everything from here to the share launch happens only when an asset
                            // was produced.
                            Prefs.onSaved(activity)
                            var p = 0
                            // The activity's native ad is handed over only when this setting
                            // equals 1.
                            val adZero = Prefs.getInt(0, "showNativeOnShare")
                            if (adZero == 1) {
                                // The ad is cleared from the activity before it is cached, so only
                                // the cache holds it afterwards.
                                val sharedAd = activity.nativeAd
                                activity.nativeAd = null;
                                if (sharedAd != null) {
                                    // Takes the next cache key and advances it; for example, with
                                    // nextKey 5 the ad is stored under 5, nextKey becomes 6, and
                                    // the share screen gets adKey 5. With no hand-over, adKey
                                    // stays 0.
                                    p = NativeAdCache.nextKey;
                                    NativeAdCache.nextKey = p + 1;
                                    NativeAdCache.ads.put(p, sharedAd)
                                }
                            }
                            val it = Intent(activity, ShareActivity::class.java);
                            // The saved asset, the activity's source and the ad key go to
                            // ShareActivity as extras.
                            AppUtils.putBundleExtras(it, "asset", asset, "source", activity.source, "adKey", p);
                            launch.ActivityLauncher.startActivity(activity, it);
                        } else {
                            // A null asset shows the save error alert instead of opening the share
                            // screen.
                            var pos = DialogAction(activity, 2);
                            activity.showAlert(R.string.dialog_title_save_error, R.string.dialog_msg_save_error, pos);
                        }
                        // saveJob is cleared only when its hash matches the one this task
                        // recorded, so a newer job started since then is kept.
                        if (activity.saveJob.hashCode() == task.jobHash) {
                            activity.saveJob = null;
                        }
                    }
                }

            }

            14 -> {
                (target as SaveResultTask).let { task ->
                    (task.activityRef.get() as EditActivity?)?.let { activity ->
                        activity.progressDialog?.let { dialog ->
                            if (dialog.isShowing) {
                                // Only a dialog that is showing gets the new message; the payload
                                // may be null.
                                dialog.setMessage(payload as String?)
                            }
                        }
                    }
                }
            }

            15 -> {
                (target as MusicActivity).let { activity ->
                    val req = payload as MusicSource
                    // Loading is hidden and the source is stored before the count is checked, so
                    // an empty result still clears the spinner.
                    activity.hideLoading()
                    activity.musicSource = req
                    val count = req.count()
                    // The list gets a layout manager and adapter only when the source has at least
                    // one item; otherwise a no-music message is shown.
                    if (count > 0) {
                        val localLayoutManager = LinearLayoutManager(activity)
                        activity.localLayoutManager = localLayoutManager
                        with(activity.localMusicList) {
                            layoutManager = localLayoutManager
                            adapter = MusicAdapter(activity, activity)
                        }
                    } else {
                        activity.showMessage(R.string.no_music_found, null, null)
                    }
                }
            }

            16 -> {
                // The activity is held weakly, so this branch does nothing once it has been
                // collected or is finishing.
                val pair = target as WeakReference<BaseActivity>
                val query = payload as String

                pair.get()?.let { activity ->
                    if (!activity.isFinishing) {
                        // Builds a listener and a MusicSource for the query, then posts them to
                        // the UI thread together with the same weak reference.
                        val n = MusicLoadListener(activity, query)
                        val req = MusicSource(activity, n)
                        activity.runOnUiThread(
                            androidx.emoji2.text.l(pair, 16, activity, req)
                        )
                    }
                }
            }

            17 -> {
                (target as MusicListActivity).apply {
                    // A null exception shows an empty message under the error title.
                    val exception = payload as Exception?
                    showMessage(
                        R.string.dialog_title_load_music_error,
                        if (exception == null) "" else exception.localizedMessage,
                        null
                    )
                }
            }

            18 -> {
                val result = payload as ImageResult;
                (target as ActionRunnable).let { runnable ->
                    val activity =
                        (runnable.arg as WeakReference<ShareActivity>).get();
                    // The activity may already be collected, so shareResult may receive null;
                    // result.value is read as a Uri and the target's own target as the share
                    // option.
                    ShareActivity.shareResult(activity, result.value as Uri, runnable.target as ShareOption);
                }
            }

            19 -> {
                (target as VideoEditActivity).apply {
                    // The bitmap render context is released before the payload Runnable is posted
                    // to the UI thread.
                    BitmapRender.releaseRenderContext()
                    runOnUiThread(payload as com.revenuecat.purchases.b_2);
                }

            }

            20 -> {
                (target as VideoEditActivity).apply {
                    val cause = payload as Throwable?;
                    // On generation failure the players are re-initialised with null,
                    // keep-screen-on is cleared and loading is hidden, before anything is
                    // reported.
                    initPlayers(null);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    hideLoading();
                    // The message is empty when there is no cause; the same text is logged to
                    // analytics.
                    var errMsg = if (cause == null) "" else cause.localizedMessage;
                    Analytics.logEvent(this.analytics, "GenFail", "cause", errMsg);
                    if (cause != null) {
                        FirebaseCrashlytics.getInstance().recordException(cause);
                        // Checks the wrapped cause, not the throwable itself: a
                        // FileNotFoundException underneath while storage is low replaces the
                        // message with the low storage text.
                        if (cause.cause is FileNotFoundException &&
                            FileStorage.isStorageLow()
                        ) {
                            errMsg = getString(R.string.dialog_msg_available_stroage_low);
                        }
                    }
                    showErrorDialog(
                        R.string.dialog_title_video_save_error,
                        errMsg,
                        null,
                    );
                }
            }

            21 -> {
                (target as VideoExportTask).apply {
                    (host as VideoEditActivity).apply {
                        hideLoading();
                        // Export failure shows the throwable's message on the task's host; unlike
                        // kind 20, the payload here is cast as non-null.
                        showErrorDialog(
                            R.string.dialog_title_video_save_error,
                            (payload as Throwable).localizedMessage,
                            null,
                        )
                    }
                }

            }

            // Hands the loaded NativeAd to its loader.
            28 -> {
                (target as NativeAdLoader).let { item ->
                    item.onAdLoaded(payload as NativeAd)
                }
            }
            else -> {
                (target as BitmapCallback).onResult(payload as Bitmap, null)
            }
        }
    }

}
