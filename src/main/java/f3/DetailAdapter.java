/*
 * Lays a RecyclerView out as one header row, the sticker images, then one footer row, so the count
 * is always the sticker count plus two. Header and footer rows use the views passed in. Each
 * sticker row gets an ImageView built in code, loaded through Glide from its preview path or else
 * set from its drawable resource.
 */
package f3;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvotor.daguerre.sticker.StickerObj;

/**
 * The pack detail list: the header, one image per sticker of the pack at the given width, and the
 * footer. A pack not on the device has no stickers to list.
 */
public final class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    public final Activity activity;
    public final StickerObj[] items;
    public final int itemWidth;
    public final View header;
    public final View footer;

    public DetailAdapter(Activity activity, StickerObj[] items, int itemWidth, View header, View footer) {
        this.activity = activity;
        // A null array becomes empty, which leaves just the header and the footer (count 2).
        this.items = items == null ? new StickerObj[0] : items;
        this.itemWidth = itemWidth;
        this.header = header;
        this.footer = footer;
    }

    @Override
    public int getItemCount() {
        return items.length + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // With 3 stickers, position 0 is the header, positions 1 to 3 are stickers, and position 4
        // (3 + 1) is the footer.
        return position == items.length + 1 ? TYPE_FOOTER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER) {
            view = header;
        } else if (viewType == TYPE_FOOTER) {
            view = footer;
        } else {
            view = new ImageView(activity);
            // itemWidth is used for both sides, so each sticker image is square.
            view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemWidth));
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_ITEM) {
            return;
        }
        // Minus one skips the header row, so position 1 shows items[0].
        StickerObj item = items[position - 1];
        ImageView imageView = (ImageView) holder.itemView;
        if (item.previewPath != null) {
            Glide.with(activity).load(item.previewPath).into(imageView);
        } else {
            imageView.setImageResource(item.resId);
        }
    }
}
