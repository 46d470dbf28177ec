package app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.daguerre.R;

/**
 * The attribute pages of the cloud music, one per attribute label. Each page shows its
 * attributes as cells of the given width; a tap on a cell goes to the click listener with the
 * cell's tag holding the list key and the attribute's name.
 */
public final class MusicAttributeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int[] PAGE_ITEMS = {
        R.array.music_attr_items_1, R.array.music_attr_items_2, R.array.music_attr_items_3,
    };

    public final LayoutInflater inflater;
    public final View.OnClickListener listener;
    public final int itemWidth;
    public final String[] keys;

    public MusicAttributeAdapter(Context context, View.OnClickListener listener, int itemWidth) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.itemWidth = itemWidth;
        keys = context.getResources().getStringArray(R.array.music_attr_keys);
    }

    @Override
    public int getItemCount() {
        return PAGE_ITEMS.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.music_attr_page, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GridLayout page = (GridLayout) holder.itemView;
        page.removeAllViews();
        Resources res = page.getResources();
        for (String name : res.getStringArray(PAGE_ITEMS[position])) {
            TextView cell = (TextView) inflater.inflate(R.layout.music_attr_item, page, false);
            cell.getLayoutParams().width = itemWidth;
            cell.setText(name);
            cell.setTag(new String[] {keys[position], name});
            cell.setOnClickListener(listener);
            page.addView(cell);
        }
    }
}
