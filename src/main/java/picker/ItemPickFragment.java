/*
 * Base fragment for a menu showing a horizontal RecyclerView of items. On attach it keeps the
 * activity and the host callback. On view creation it finds the list, gives it a horizontal linear
 * layout and a new ItemAdapter built from this fragment and its default selection, and then lets
 * the subclass register a purchase listener. Closing the menu goes through the activity's back
 * dispatcher whether it was confirmed or canceled. refresh rebinds every item, and destroying the
 * view unregisters a subclass that is an EventHandler from the tracker.
 */
package picker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.fragment.MenuFragment;

import event.EventHandler;
import event.EventTracker;
import itemlist.ItemAdapter;
import itemlist.ItemViewHolder;

/**
 * Base of a menu that lists items to pick in a horizontal strip. The subclass counts, binds and
 * handles the taps on the items; its holders are built from the item layout. Confirm closes the
 * menu as back does.
 */
public abstract class ItemPickFragment<H> extends MenuFragment<H> {
    /**
     * The callback field as it stands just after super.onAttach.
     */
    public H editHost;
    /**
     * The attach context cast to Activity; onMenuClosed further needs it to be a
     * ComponentActivity.
     */
    public Activity activity;
    public RecyclerView recyclerView;
    /**
     * Null until onViewCreated, which is why refresh checks it.
     */
    public AdapterHolder adapterHolder;

    /** The strip's adapter. */
    public static final class AdapterHolder {
        public final RecyclerView.Adapter adapter;

        public AdapterHolder(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
        }
    }

    public abstract int getLayoutRes();

    public abstract void onUnlockChanged(boolean shown);

    public abstract int getItemCount();

    /** The position chosen at first. */
    public abstract int getDefaultSelection();

    @SuppressWarnings("rawtypes")
    public abstract Class getHolderClass();

    public abstract int getItemLayoutRes();

    public abstract void onBindViewHolder(ItemViewHolder holder, int position);

    public abstract void onPreviewItemClick(View itemView);

    public abstract void registerPurchaseListener(View view);

    @Override
    protected int getLayoutResId() {
        return getLayoutRes();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an Activity throws ClassCastException here.
        activity = (Activity) context;
        editHost = callback;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subclass layout must contain a RecyclerView with id video_effect_list, or the next
        // line throws NullPointerException.
        recyclerView = (RecyclerView) view.findViewById(R.id.video_effect_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // getDefaultSelection is asked once per view creation, when the adapter is built.
        adapterHolder = new AdapterHolder(new ItemAdapter(this, getDefaultSelection()));
        recyclerView.setAdapter(adapterHolder.adapter);
        // Runs last, after the list already has its adapter.
        registerPurchaseListener(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only a subclass that implements EventHandler is unregistered.
        if (this instanceof EventHandler) {
            EventTracker.Holder.instance.unregister((EventHandler) this);
        }
    }

    /**
     * The canceled flag is not read: confirm and cancel both close the menu through the back
     * dispatcher.
     */
    @Override
    protected void onMenuClosed(boolean canceled) {
        ((ComponentActivity) activity).getOnBackPressedDispatcher().onBackPressed();
    }

    /** Binds the items again, for a changed lock state. */
    public void refresh() {
        // Does nothing before the first onViewCreated.
        if (adapterHolder != null) {
            adapterHolder.adapter.notifyDataSetChanged();
        }
    }
}
