/*
 * Holder that pairs two drawable resource ids, one for the normal state and one for the selected
 * state, with the IconType they belong to; the values are set once in the constructor and never
 * change.
 */
package com.valvato.wzhouhui.modelZone.customview.icon;

import android.support.annotation.DrawableRes;

public class LikeIconSet {

    private int normalIcon;
    private int selectedIcon;
    private IconType iconType;

    public LikeIconSet(@DrawableRes int normalIcon, @DrawableRes int selectedIcon, IconType iconType) {
        this.normalIcon = normalIcon;
        this.selectedIcon = selectedIcon;
        this.iconType = iconType;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public int getNormalIcon() {
        return normalIcon;
    }

    public IconType getIconType() {
        return iconType;
    }
}
