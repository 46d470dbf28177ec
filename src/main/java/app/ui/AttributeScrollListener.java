package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.daguerre.activity.MusicActivity;

/**
 * Moves the slide indicator under the attribute labels as the pages scroll, and selects the label
 * of the page the list rests on.
 */
public final class AttributeScrollListener extends RecyclerView.OnScrollListener {

    public final MusicActivity activity;
    /**
     * The sum of every dx since the listener was added.
     */
    public int scrollX;

    public AttributeScrollListener(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        TextView[] labels = activity.attributeViews;
        scrollX += dx;
        // the page position as a fraction of the list width: 1500 of 1000 is 1.5, between pages 1
        // and 2
        float posFloat = Math.abs(scrollX) / (float) recyclerView.getWidth();
        int posLow = (int) Math.floor(posFloat);
        int posHigh = (int) Math.ceil(posFloat);
        int textWidthLow = labels[Math.max(0, posLow)].getWidth();
        int textCenterLow = labels[posLow].getLeft() + labels[posLow].getWidth() / 2;
        // past the last label the width is the last label's and the centre the list's right edge
        int textWidthHigh = labels[Math.min(posHigh, labels.length - 1)].getWidth();
        int textCenterHigh = posHigh > labels.length - 1
            ? recyclerView.getWidth() : labels[posHigh].getLeft() + labels[posHigh].getWidth() / 2;
        float factor = posFloat - posLow;
        int indicatorWidth = Math.round(textWidthLow * (1F - factor) + textWidthHigh * factor);
        View indicator = activity.slideIndicator;
        indicator.getLayoutParams().width = indicatorWidth;
        indicator.setX(textCenterLow * (1F - factor) + textCenterHigh * factor - indicatorWidth / 2F);
        indicator.requestLayout();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            return;
        }
        View snapView = activity.snapHelper.findSnapView(activity.attributeLayoutManager);
        int index = snapView == null ? activity.musicTypeIndex : activity.attributeLayoutManager.getPosition(snapView);
        if (index == activity.musicTypeIndex) {
            return;
        }
        for (int i = 0; i < activity.attributeViews.length; i++) {
            activity.attributeViews[i].setSelected(i == index);
        }
        activity.musicTypeIndex = index;
    }
}
