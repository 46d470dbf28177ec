/*
 * Base for menu panels. It inflates the subclass's layout through data binding, takes the host
 * activity as the Callback, and routes the confirm button and the optional cancel button to
 * onMenuClosed. Subclasses supply the layout id and may configure the binding before its pending
 * bindings run.
 */
package com.calvotor.style.daguerre.fragment;

import android.content.Context;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import android.os.Bundle;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvotor.style.daguerre.R;

public abstract class MenuFragment<Callback> extends Fragment {

    protected Callback callback;
    protected LayoutInflater inflater;
    protected Context context;

    @LayoutRes
    protected abstract int getLayoutResId();

    protected void onBindingCreated(ViewDataBinding binding) {
        // empty
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        // context is the hosting activity and is set only here, so it is null until the view is
        // created.
        context = getActivity();
        // The field gets a fresh inflater from the activity, but the next line still uses the
        // parameter, which shadows the field.
        this.inflater = LayoutInflater.from(context);
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, getLayoutResId(), container, false);
        // Subclasses can set binding variables here. executePendingBindings then applies them at
        // once rather than on the next frame.
        onBindingCreated(binding);
        binding.executePendingBindings();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupMenuButtons();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (Callback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement interface ");
        }
    }

    protected abstract void onMenuClosed(boolean canceled);

    private void setupMenuButtons() {
        // Set up click listeners
        View.OnClickListener menuClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // canceled is true only for the cancel button; the confirm button reports false.
                onMenuClosed(view.getId() == R.id.menu_cancel);
            }
        };

        // Cancel button is optional
        View cancel = getView().findViewById(R.id.menu_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(menuClickListener);
        }
        // The confirm button is required; a layout without menu_confirm makes this throw
        // NullPointerException.
        getView().findViewById(R.id.menu_confirm).setOnClickListener(menuClickListener);
    }
}
