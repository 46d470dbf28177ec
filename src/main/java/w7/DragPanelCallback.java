package w7;

import v6.s_2;

/**
 * Host of the menu panel that items are dragged over.
 */
public interface DragPanelCallback {
    boolean G(s_2 dragItem);

    boolean I();

    void K0();
}
