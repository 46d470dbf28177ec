package f3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.inframe1.R;

/**
 * A strip of preset previews with their titles; the chosen one is marked selected, and a tap
 * chooses it.
 */
public abstract class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.PresetViewHolder> {

    public static class PresetViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final ImageView preview;

        public PresetViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.vit_text_view);
            preview = itemView.findViewById(R.id.vit_image_view);
        }
    }

    public final Context context;
    public final int itemWidth;
    public int selection;

    public PresetAdapter(Context context, int selection, int itemWidth) {
        this.context = context;
        this.selection = selection;
        this.itemWidth = itemWidth;
    }

    public abstract void bindItem(PresetViewHolder holder, int position);

    public abstract void onItemClick(View view);

    public void setSelection(int position) {
        int old = selection;
        selection = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @Override
    public PresetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.v_image_text_item, parent, false);
        view.getLayoutParams().width = itemWidth;
        PresetViewHolder holder = new PresetViewHolder(view);
        view.setOnClickListener(v -> {
            setSelection(holder.getBindingAdapterPosition());
            onItemClick(v);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(PresetViewHolder holder, int position) {
        holder.itemView.setSelected(position == selection);
        bindItem(holder, position);
    }
}
