package com.calvotor.daguerre.widget;

/**
 * Host of the layer widgets.
 */
public interface r_2 {
}
