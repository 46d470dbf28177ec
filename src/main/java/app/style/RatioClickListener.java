/*
 * Handles taps on the aspect-ratio buttons: it marks only the tapped child as selected, maps its
 * view id to an index in CollageLayout.RATIO_IDS, scrolls the strip so the button sits in the
 * middle, and reports the index to the host, which must be an EditActivity.
 */
package app.style;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.calvotor.style.daguerre.activity.EditActivity;

import java.util.Arrays;

import app.collage.CollageLayout;
import app.display.AppUtils;

public final class RatioClickListener implements View.OnClickListener {
    public final RatioFragment fragment;
    public final LinearLayout list;
    public final HorizontalScrollView scroller;

    public RatioClickListener(RatioFragment fragment, LinearLayout list, HorizontalScrollView scroller) {
        this.fragment = fragment;
        this.list = list;
        this.scroller = scroller;
    }

    @Override
    public void onClick(View v) {
        // A tap on the button that is already selected does nothing, so the host is not told again
        // about a ratio that has not changed.
        if (v.isSelected()) {
            return;
        }
        int id = v.getId();
        for (int i = 0; i < list.getChildCount(); i++) {
            View w = list.getChildAt(i);
            w.setSelected(w.getId() == id);
        }

        int ratio = AppUtils.indexOf(CollageLayout.RATIO_IDS, v.getId());
        // An id missing from RATIO_IDS throws, and the message names the view's resource entry.
        if (ratio < 0) {
            throw new IllegalStateException(fragment.getResources().getResourceEntryName(v.getId()) +
                    " not found in " + Arrays.toString(CollageLayout.RATIO_IDS) + " array");
        }
        // For example, left 300 and width 100 give a centre of 350; with a 400-wide scroller the
        // strip scrolls to 150, and any result below zero is clamped to 0.
        int center = v.getLeft() + v.getWidth() / 2; // center x position of the selected view
        scroller.smoothScrollTo(Math.max(0, center - scroller.getWidth() / 2), 0);
        ((EditActivity) fragment.host).onRatioSelected(ratio);
    }
}
