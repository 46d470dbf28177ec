/*
 * Lists the collage styles available for the current photos in a grid editor. readArguments must
 * run first: it fills in the asset bundle, the optional ratio, the style mode, the header title
 * and the items array that getItemCount and bindItem read, and it returns the initially chosen
 * style id from the arguments. Each bound cell carries its position as its tag and the style id as
 * its view id. Tapping a preview clears the first selected tile in the EditActivity host and
 * applies the style at that position.
 */
package app.style;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotor.daguerre.R;
import com.calvotor.daguerre.activity.BaseEditActivity;
import com.calvotor.daguerre.activity.EditActivity;
import com.calvotor.daguerre.model.AssetBundle;
import com.calvotor.daguerre.widget.GridTile;

import java.util.ArrayList;

import g1.TextFormat;
import l7.EditGridFragment;
import w6.StyleViewHolder;
import app.display.AppUtils;

/**
 * Display style collage list in photo edit screen.
 */
public class StyleFragment extends EditGridFragment<StyleFragmentHost> {
    /**
     * Indexed by a frame's ratioIndex when a multi-tile style name gets a ratio suffix.
     */
    public static final String[] RATIO_LABELS = {"(1X1)", "(4X5)", "(5X4)", "(3X4)", "(4X3)", "(2X3)", "(3X2)", "(9X16)", "(16X9)", "(1X1)"};

    public StyleDescriptor[] items;
    /**
     * Stays null when the arguments hold no "ratio" string, and is passed as it is to the
     * thumbnail loader.
     */
    public Integer ratio;
    public int title;
    public boolean styleMode;
    public AssetBundle bundle;

    @Override
    public final int readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            throw new IllegalArgumentException("style fragment arguments is null");
        }
        this.bundle = (AssetBundle) AppUtils.getParcelableFromBundle(bundle, "bundle", AssetBundle.CREATOR);

        String ratioCode = bundle.getString("ratio", null);
        ratio = ratioCode != null ? Integer.valueOf(ratioCode) : null;
        styleMode = bundle.getInt("style_mode", 0) == 1;

        StyleDescriptor[] items = StyleDescriptor.loadStyles(activity, this.bundle.photos.size(), styleMode);
        this.items = items;
        // A missing "title" yields 0, which setupHeader treats as no title.
        String titleId = bundle.getString("title", "0");
        title = Integer.parseInt(titleId);
        // getInt returns 0 when "style" is absent.
        return bundle.getInt("style");
    }

    @Override
    public final int getLayoutId() {
        return R.layout.style_fragment;
    }

    @Override
    public final void setupHeader(View v) {
        if (title != 0) {
            ((TextView) v.findViewById(R.id.menu_title)).setText(title);
        }
    }

    @Override
    public final void onEditFinished(boolean u) {
        dismiss();
        ((EditActivity) host).onStyleEditFinished(u);
    }

    public final void onPreviewItemClick(View v) {
        // The tag is the adapter position that bindItem stored.
        int index = (Integer) v.getTag();
        EditActivity activity = (EditActivity) host;
        ArrayList<GridTile> tiles = activity.tiles;
        GridTile tile = null;
        for (GridTile t : tiles) {
            if (t.selected) {
                tile = t;
                break;
            }
        }
        if (tile != null) {
            activity.deselectTile(tile);
        }
        activity.applyStyle(index, null, null);
    }

    @Override
    public final int getItemCount() {
        return items.length;
    }

    @Override
    public final void bindItem(StyleViewHolder holder, int position) {
        StyleDescriptor item = items[position];
        View view = holder.itemView;
        TextView textView = holder.title;
        view.setTag(position);
        view.setId(item.styleId);
        // A suffix is added only for frames with more than one tile and a nonzero ratioIndex; a
        // ratioIndex of 2, for example, appends "(5X4)" to the style name.
        if (item.getFrame().tiles.length > 1 && item.getFrame().ratioIndex != 0) {
            StringBuilder sb = TextFormat.builderOf(getString(item.nameResId));
            int rIdx = item.getFrame().ratioIndex;
            sb.append(RATIO_LABELS[rIdx]);
            textView.setText(sb.toString());
        } else {
            textView.setText(item.nameResId);
        }

        ImageView img = holder.thumbnail;
        // Clearing the image first keeps a reused holder from showing the previous style's
        // thumbnail while the new one loads.
        img.setImageDrawable(null);
        StyleThumbnails.load(styleMode, position, ratio, (BaseEditActivity) activity, bundle.getAssets(), this.thumbnailSize,
                R.drawable.sample_thumbnail, holder.thumbnail);
    }
}
