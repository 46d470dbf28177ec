/*
 * Grid view that measures its height as if unbounded, so its measured height covers every row and
 * not only what fits the parent.
 */
package com.calvotor.style.daguerre.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class ShareGridView extends GridView {

    public ShareGridView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
    }

    public ShareGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareGridView(Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure with an unbounded height so every row is laid out
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        // The size is shifted right by two because a measure spec keeps its mode in the top two
        // bits, so the size must fit the remaining bits.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
