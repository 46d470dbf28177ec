/*
 * Routes sticker-pack download events to the matching row of a RecyclerView and purchase-restore
 * results to a BaseActivity, both reached through one weak reference. Pack events find the row
 * holder by adapter position and toggle its download button or progress bar. Restore events hide
 * the activity's progress and show a success or failure dialog. The held object must match the
 * events that arrive, since each handler casts it to the type it needs.
 */
package app.sticker;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.pro.ProItem;
import app.pro.StickerPackListener;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.calvotor.daguerre.R;
import com.calvotor.style.daguerre.activity.BaseActivity;

import java.lang.ref.WeakReference;

public final class StickerPackCallback implements StickerPackListener, ReceiveCustomerInfoCallback {
    // holds either a RecyclerView or a BaseActivity
    public final WeakReference<?> viewRef;

    public StickerPackCallback(WeakReference<?> viewRef) {
        this.viewRef = viewRef;
    }

    public StickerPackCallback(RecyclerView view) {
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void onPackDownloadStart(ProItem sticker, int index) {
        StickerPack pack = (StickerPack) sticker;
        // Throws ClassCastException if this instance holds an activity rather than a list.
        RecyclerView recyclerView = (RecyclerView) viewRef.get();
        if (recyclerView != null) {
            // Rows that are off-screen have no holder at that position, so the update is silently
            // skipped.
            final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
            if (holder instanceof StickerPackViewHolder) {
                ((StickerPackViewHolder) holder).showDownloadButton(false);
            }
        }
    }

    @Override
    public void onPackProgressStart(ProItem sticker, int index) {
        StickerPack pack = (StickerPack) sticker;
        RecyclerView recyclerView = (RecyclerView) viewRef.get();
        if (recyclerView != null) {
            final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
            if (holder instanceof StickerPackViewHolder) {
                ((StickerPackViewHolder) holder).setProgress(0.001f, true);
            }
        }
    }

    @Override
    public void onError(PurchasesError purchasesError) {
        BaseActivity act = (BaseActivity) viewRef.get();
        // Skips the dialog when the activity is closing, since showing it then would fail.
        if (act != null && !act.isFinishing()) {
            act.hideProgress();
            act.showDialogRes(R.string.restore_purchases_failed, purchasesError.getMessage(), null);
        }
    }

    @Override
    public void onReceived(@NonNull CustomerInfo customerInfo) {
        BaseActivity act = (BaseActivity) viewRef.get();
        if (act != null && !act.isFinishing()) {
            act.hideProgress();
            act.showDialogRes(R.string.purchases_restored, null, null);
        }
    }

    @Override
    public void onPackLoaded(ProItem sticker, int index, boolean success) {
        StickerPack pack = (StickerPack) sticker;
        // Only a failed load restores the download button; success is just logged.
        if (!success) {
            RecyclerView recyclerView = (RecyclerView) viewRef.get();
            if (recyclerView != null) {
                final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
                if (holder instanceof StickerPackViewHolder) {
                    ((StickerPackViewHolder) holder).showDownloadButton(true);
                }
            }
        } else {
            Log.i("StickerPickFragment", "sticker pack " + pack.nameResId + "loaded");
        }
    }

    @Override
    public void onPackUnloaded(ProItem sticker, int index) {
        StickerPack pack = (StickerPack) sticker;
        final RecyclerView recyclerView = (RecyclerView) viewRef.get();
        if (recyclerView != null) {
            final RecyclerView.ViewHolder holder =
                    recyclerView.findViewHolderForAdapterPosition(index);
            if (holder instanceof StickerPackViewHolder) {
                ((StickerPackViewHolder) holder).showDownloadButton(true);
            }
        }
    }

    @Override
    public void onPackProgress(ProItem sticker, int index, float progress, boolean started) {
        StickerPack pack = (StickerPack) sticker;
        RecyclerView recyclerView = (RecyclerView) viewRef.get();
        if (recyclerView != null) {
            final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
            if (holder instanceof StickerPackViewHolder) {
                ((StickerPackViewHolder) holder).setProgress(progress, started);
            }
        }
    }
}
