/*
 * Watches the list's scroll states. When the list comes to rest right after settleState, it
 * selects the first fully visible pack page, unless that page is already current.
 */
package listener;

import androidx.recyclerview.widget.RecyclerView;

import app.sticker.StickerPickFragment;

/**
 * Selects the pack page the list comes to rest on after a scroll in the given state.
 */
public final class StickerScrollListener extends RecyclerView.OnScrollListener {
    public final StickerPickFragment fragment;
    public final int settleState;
    public int lastState;

    public StickerScrollListener(StickerPickFragment fragment, int settleState) {
        this.fragment = fragment;
        this.settleState = settleState;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Example with settleState SETTLING: dragging, then settling, then idle selects a page; a
        // drag released without a fling goes straight to idle and selects nothing.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && lastState == settleState) {
            int position = fragment.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position != RecyclerView.NO_POSITION && position != fragment.currentPosition) {
                fragment.currentPosition = position;
                fragment.selectPage(position);
            }
        }
        lastState = newState;
    }
}
