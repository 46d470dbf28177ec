/*
 * A FrameLayout that passes its selected state on to one descendant tagged with the cover tag id,
 * so that view can show a selected look along with the frame.
 */
package com.calvotor.style.daguerre.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.calvotor.inframe1.R;

public class BorderFrameLayout extends FrameLayout {
    public BorderFrameLayout(Context context) {
        super(context);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // findViewWithTag checks this view and all its descendants; if none carries the tag, only
        // the frame itself changes state.
        View cover = findViewWithTag(R.id.tag_key_cover);
        if (cover != null)
            cover.setSelected(selected);
    }

    public BorderFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BorderFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
