/*
 * Each pack page is built as a nested RecyclerView whose grid adapter is an inner class, so the
 * grid cells read the outer context, item size and host directly. PageHolder is the holder at both
 * levels and wraps either a page list or a sticker image. The column count is worked out from the
 * screen width each time a page view is created.
 */
package app.sticker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.daguerre.sticker.StickerObj;
import com.calvotor.daguerre.sticker.VideoStickerObj;

import app.display.AppUtils;
import recycler.RecyclerViewRef;

/**
 * Pager of the sticker packs: one page per pack, a grid of its stickers. A tap adds the sticker
 * to the host.
 */
public final class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.PageHolder> {
    public final Context context;
    public final PanelHost host;
    public final int itemSize;
    public final RecyclerViewRef listRef;
    public final StickerPack[] packs;

    public StickerAdapter(Context context, PanelHost host, int itemSize, RecyclerViewRef listRef) {
        this.context = context;
        this.host = host;
        this.itemSize = itemSize;
        this.listRef = listRef;
        // The array is fixed here, and getItemCount returns its length, so the number of pages is
        // set at construction.
        this.packs = StickerPack.initCache(context);
    }

    @Override
    public int getItemCount() {
        return packs.length;
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView page = new RecyclerView(context);
        page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This counts how many whole stickers fit across the screen, with at least one: a screen
        // 1080 wide with items 200 wide gives 5 columns.
        int columns = Math.max(1, (int) (AppUtils.getScreenSize(context).width / itemSize));
        page.setLayoutManager(new GridLayoutManager(context, columns));
        return new PageHolder(page);
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        // When a pack gives no stickers, its page gets an empty grid rather than a null array.
        StickerObj[] stickers = packs[position].getStickers();
        ((RecyclerView) holder.itemView).setAdapter(new GridAdapter(stickers == null ? new StickerObj[0] : stickers));
    }

    public static final class PageHolder extends RecyclerView.ViewHolder {
        public PageHolder(View itemView) {
            super(itemView);
        }
    }

    public final class GridAdapter extends RecyclerView.Adapter<PageHolder> {
        public final StickerObj[] stickers;

        public GridAdapter(StickerObj[] stickers) {
            this.stickers = stickers;
        }

        @Override
        public int getItemCount() {
            return stickers.length;
        }

        @Override
        public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(context);
            // Cells are square with itemSize on each side, which is the same size used to divide
            // the screen into columns.
            image.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
            return new PageHolder(image);
        }

        @Override
        public void onBindViewHolder(PageHolder holder, int position) {
            StickerObj sticker = stickers[position];
            // Bundled stickers hold their preview drawable in width.
            ((ImageView) holder.itemView).setImageResource(sticker.width);
            // Each tap builds a new VideoStickerObj from the sticker's fallback resource and its
            // name for this context, so two taps add two stickers. Rebinding the holder replaces
            // the listener with one for the new sticker.
            holder.itemView.setOnClickListener(v -> host.addSticker(new VideoStickerObj(sticker.fallbackResId, sticker.getName(context))));
        }
    }
}
