/*
 * Base for menus with up to five tab buttons, where each button shows one content panel and
 * highlights its own first child. The button ids map to fixed indices 0–4, and getPanelIds gives
 * the panels in the same index order. A tap shows the matching panel unless isTabLocked returns
 * true, moves the highlight in either case, and then calls onTabSelected. selectTab replays that
 * path through performClick.
 */
package com.calvotor.style.daguerre.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;

import com.calvotor.style.daguerre.R;

import java.util.HashMap;
import java.util.Map;

public abstract class TabFragment<Callback> extends MenuFragment<Callback> {

    private static final int[] tabButtonIds = {
            R.id.tab_button1,
            R.id.tab_button2,
            R.id.tab_button3,
            R.id.tab_button4,
            R.id.tab_button5,
    };
    /**
     * Double-brace initialization builds an anonymous HashMap subclass. An id not listed returns
     * null, which throws when unboxed to int.
     */
    private static final Map<Integer, Integer> tabIndexById = new HashMap<Integer, Integer>() {{
        put(R.id.tab_button1, 0);
        put(R.id.tab_button2, 1);
        put(R.id.tab_button3, 2);
        put(R.id.tab_button4, 3);
        put(R.id.tab_button5, 4);
    }};

    /**
     * The last tapped tab button view, null until the first tap. getSelectedTab maps its id back
     * to an index.
     */
    protected ViewGroup selectedPanel;
    protected ViewGroup[] tabPanels;  // Initialized in onViewCreated

    protected abstract int[] getPanelIds();

    protected abstract void onTabSelected(int index);

    protected boolean isTabLocked(int index) {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int[] panels = getPanelIds();
        tabPanels = new ViewGroup[panels.length];
        for (int i = 0; i < panels.length; i++) {
            int panelId = panels[i];
            // A panel id missing from the layout is stored as null, and showTabPanel would then
            // throw on it.
            ViewGroup panel = (ViewGroup) view.findViewById(panelId);
            tabPanels[i] = panel;
        }
        setupTabClicks();
    }

    public void selectTab(int index) {
        // performClick runs the same listener as a user tap. The index must be 0–4, and that
        // button must exist in the layout.
        getView().findViewById(tabButtonIds[index]).performClick();
    }

    public int getSelectedTab() {
        return selectedPanel != null ? tabIndexById.get(selectedPanel.getId()) : -1;
    }

    private void setupTabClicks() {
        View.OnClickListener tabClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int index = tabIndexById.get(view.getId());
                // A locked tab leaves the current panel visible but still takes the highlight and
                // still triggers onTabSelected.
                if (!isTabLocked(index)) {
                    // Hide other panels
                    showTabPanel(index);
                }
                // The tapped button is cast to ViewGroup, so every tab button must be a ViewGroup
                // whose first child takes the selected background.
                switchPanel(selectedPanel, (ViewGroup) view);
                selectedPanel = (ViewGroup) view;

                onTabSelected(index);
            }
        };

        // Wiring stops at the first missing button, so layouts must use the ids in order. A gap
        // leaves every later button without a listener.
        for (int buttonId : tabButtonIds) {
            View button = getView().findViewById(buttonId);
            if (button != null) {
                button.setOnClickListener(tabClickListener);
            } else {
                break;
            }
        }
    }

    protected final void showTabPanel(int index) {
        for (int i = 0; i < tabPanels.length; i++) {
            // With three panels and index 1, panels 0 and 2 become GONE and panel 1 VISIBLE. An
            // index past the last panel hides them all.
            int visibility = i == index ? View.VISIBLE : View.GONE;
            tabPanels[i].setVisibility(visibility);
        }
    }

    private void switchPanel(ViewGroup outPanel, ViewGroup inPanel) {
        updateTabBackground(context, outPanel, inPanel);
    }

    private void updateTabBackground(Context context, ViewGroup outPanel, ViewGroup inPanel) {
        if (outPanel != null) {
            // Clearing the previous button's child background before setting the new one keeps a
            // single highlight. Tapping the same tab clears it and then restores it.
            ViewCompat.setBackground(outPanel.getChildAt(0), null);
        }
        // Drawable
        ViewCompat.setBackground(inPanel.getChildAt(0),
                ContextCompat.getDrawable(context, R.drawable.bg_edit_tab_selected));
    }
}
