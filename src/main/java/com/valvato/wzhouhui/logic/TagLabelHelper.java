/*
 * Four entry points do the same thing: they make the given view visible and skip a null one.
 * Nothing here ever hides the icon.
 */
package com.valvato.wzhouhui.logic;

import android.view.View;

/**
 * The icon beside the goods label of a post: shown whenever the post names goods.
 */
public class TagLabelHelper {

    public static void setupLabelIcon(View labelIcon) {
        // A null view is ignored rather than causing a failure.
        if (labelIcon != null) {
            labelIcon.setVisibility(View.VISIBLE);
        }
    }

    public static void bindLabelIcon(View labelIcon) {
        setupLabelIcon(labelIcon);
    }

    public static void bindIcon(View labelIcon) {
        setupLabelIcon(labelIcon);
    }

    public static void applyLabelStyle(View labelIcon) {
        setupLabelIcon(labelIcon);
    }
}
