package com.valvato.wzhouhui.modelZone.customview;

/**
 * A selectable item drawn over the photo; MyImageViewDrawableOverlay reports it to its listener.
 * The photo editor places only labels, so none is created.
 */
public class MyHighlightView {
}
