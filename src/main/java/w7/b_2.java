package w7;

import v6.s_2;

/**
 * Host of the menu panel that items are dragged over.
 */
public interface b_2 {
    boolean G(s_2 dragItem);

    boolean I();

    void K0();
}
