/*
 * Shows sticker packs as a horizontal, page-snapping RecyclerView sized from fragment arguments.
 * onCreate reads the height argument and subscribes to STICKER_PACK_LOADED, and onDestroy removes
 * that subscription. onViewCreated builds the list and an adapter whose item size comes from the
 * screen width and the list height. When a pack finishes loading, its adapter item is refreshed by
 * index, and selecting a page that holds a third-party pack posts MOVE_TO_THIRD_PARTY_PACK.
 */
package app.sticker;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.calvotor.daguerre.R;
import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.style.daguerre.math.CGSize;

import app.display.AppUtils;
import event.Event;
import event.EventTracker;
import event.EventHandler;
import event.EventType;
import fragment.BasePickFragment;
import insets.ViewInsets;
import listener.StickerScrollListener;
import recycler.RecyclerViewRef;

public class StickerPickFragment extends BasePickFragment<PanelHost> implements EventHandler {

    public static final int DEFAULT_INDEX = 0;

    public int height;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public PagerSnapHelper snapHelper;

    public int currentPosition;

    @Override
    public final void onStickerEvent(Event stickerEvent) {
        // Only STICKER_PACK_LOADED is handled, and its data must be the Integer index of the pack
        // in the list.
        EventType type = (EventType) stickerEvent.type;
        if (type == EventType.STICKER_PACK_LOADED) {
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            // Registration happens in onCreate but the adapter is set only in onViewCreated, so an
            // event can arrive while there is nothing to refresh.
            if (adapter != null) {
                Integer packIndex = (Integer) stickerEvent.data;
                adapter.notifyItemChanged(packIndex.intValue());
            }
        }
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.video_sticker_pick_fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // A missing height argument gives 0; this value becomes the root view height and the base
        // of the item size computed in onViewCreated.
        height = args.getInt("height", 0);

        EventTracker.Holder.instance.register(EventType.STICKER_PACK_LOADED, this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        EventTracker.Holder.instance.unregister(this);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CGSize screenSize = AppUtils.getScreenSize(context);

        view.getLayoutParams().height = height;

        Bundle args = getArguments();
        ViewInsets.apply(view, args.getInt("cutoutHeight", 0), 0);

        float width = screenSize.width;
        recyclerView = (RecyclerView) view.findViewById(R.id.pkg_list_view);
        // Orientation 0 is horizontal and not reversed; with the PagerSnapHelper, each fling
        // settles on a single item.
        layoutManager = new LinearLayoutManager(context, 0, false);
        recyclerView.setLayoutManager(layoutManager);
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        View packTabView = view.findViewById(R.id.menu_tab);
        int packTabHeight = packTabView.getLayoutParams().height;
        // The tab height is read from its layout params, so the list gets whatever part of the
        // fragment height the tab does not take.
        float recyclerViewHeight = height - packTabHeight;

        // Fit 4 to 6 rows of items into the list height, depending on the screen width
        float idealItemSize = width / 3.5F;
        // For example, a width of 1080 gives an ideal size of about 308.6. A list height of 1600
        // is about 5.18 ideal items, so count is 5 and itemSize is 320.
        int count = recyclerViewHeight / idealItemSize >= 6F ? 6 : (recyclerViewHeight / idealItemSize >= 5 ? 5 : 4);
        int itemSize = Math.round(recyclerViewHeight / (float) count);

        PanelHost panelHost = (PanelHost) host;
        StickerAdapter adapter = new StickerAdapter(context, panelHost, itemSize, new RecyclerViewRef(recyclerView));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new StickerScrollListener(this, 2));
        // Runs after the adapter is set, so page 0 is selected and checked for a third-party pack.
        selectPage(DEFAULT_INDEX);
    }

    @Override
    public final void onDismissed(boolean byButton) {
        dismissPanel();

        // host must be a VideoEditActivity here, or the cast throws ClassCastException.
        VideoEditActivity activity = (VideoEditActivity) (PanelHost) host;
        activity.closeSubMenu();
        activity.showAllLayers();
    }

    @Override
    public final void scrollToPosition(int index) {
        recyclerView.smoothScrollToPosition(index);
    }

    @Override
    public final boolean isLazyLoadEnabled() {
        return false;
    }

    @Override
    public final void selectPage(int index) {
        super.selectPage(index);

        StickerPack[] sortedPacks = StickerPack.initCache(context);
        // index must lie within the sorted pack array returned by initCache.
        if (sortedPacks[index].type == PackType.THIRD_PARTY) {
            EventTracker.Holder.instance.post(this, EventType.MOVE_TO_THIRD_PARTY_PACK, null);
        }
    }

    @Override
    public final int[] getPackIds() {
        StickerPack[] sortedPacks = StickerPack.initCache(context);
        int[] packIds = new int[sortedPacks.length];
        for (int i = 0; i < sortedPacks.length; i++) {
            // Ids follow the same sorted order that selectPage indexes, so position i in the
            // result matches page i.
            packIds[i] = sortedPacks[i].arrayResId;
        }
        return packIds;
    }
}
