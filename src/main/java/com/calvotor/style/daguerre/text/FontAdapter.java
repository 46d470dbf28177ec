/*
 * Backs the text menu's font list with four fixed fonts, each row inflated from font_item and
 * showing the font's name in its own typeface. getTypeface is shared by getView and callers,
 * resolving a font by index through FontItem with this adapter's context.
 */
package com.calvotor.style.daguerre.text;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.model.FontItem;

/**
 * The fonts of the text menu, one row each, shown in its own typeface; a row's tag is its index.
 */
public class FontAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Order defines the index used by getTypeface and the row tags; three entries give no asset
     * path, one names a font file.
     */
    private final FontItem[] fonts = {
            new FontItem("Default", "", 0),
            new FontItem("Bold", "", 1),
            new FontItem("Monospace", "", 2),
            new FontItem("Serif", "fonts/serif.ttf", 3),
    };

    public FontAdapter(Context context) {
        this.context = context;
    }

    /**
     * The index must be from 0 to 3, or the array access throws.
     */
    public Typeface getTypeface(int index) {
        return fonts[index].getTypeface(context);
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int position) {
        return fonts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and their text, typeface and tag are all rewritten.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.font_item, parent, false);
        TextView text = (TextView) view.findViewById(R.id.text_font);
        text.setText(fonts[position].name);
        text.setTypeface(getTypeface(position));
        // The plain tag holds the index, so a tapped row tells which font was chosen.
        view.setTag(position);
        return view;
    }
}
