package app.sticker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.inframe1.R;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * The online sticker feed: a grid of sticker ids, filled page by page from a JSON list
 * (AdapterCallbacks parses each page), and a footer row that tells how the last page went.
 */
public final class StickerFeed extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Keys every page must hold */
    public static final String[] REQUIRED_KEYS = {"data", "meta", "pagination"};
    /** The categories offered; the first is the trending list */
    public static final String[] CATEGORIES = {"trending"};
    /** What the feed lists: a category, or what a typed search found */
    public static final String[] modes = {"category", "search"};

    public final Context context;
    public final ArrayList<String> items = new ArrayList<>();
    public String category = CATEGORIES[0];
    public String mode = modes[0];
    public boolean reachedEnd;
    public int loadedCount;
    public Call pendingRequest;
    public Exception lastError;
    public int footerMessage = R.string.next_page;
    public int footerProgress = View.VISIBLE;

    public StickerFeed(Context context) {
        this.context = context;
    }

    /** How many stickers there are: known once the last page is in, -1 before */
    public int getTotal() {
        return reachedEnd ? items.size() : -1;
    }

    /** Shows messageId in the footer, with its spinner at progressVisibility */
    public void updateFooter(int messageId, int progressVisibility) {
        footerMessage = messageId;
        footerProgress = progressVisibility;
        notifyItemChanged(items.size());
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = new ImageView(context);
        } else {
            LinearLayout footer = new LinearLayout(context);
            footer.setGravity(Gravity.CENTER);
            footer.addView(new ProgressBar(context));
            footer.addView(new TextView(context));
            view = footer;
        }
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < items.size()) {
            holder.itemView.setTag(items.get(position));
        } else {
            LinearLayout footer = (LinearLayout) holder.itemView;
            footer.getChildAt(0).setVisibility(footerProgress);
            ((TextView) footer.getChildAt(1)).setText(footerMessage);
        }
    }
}
