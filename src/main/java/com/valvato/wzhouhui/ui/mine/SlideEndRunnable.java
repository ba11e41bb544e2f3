/*
 * Runnable that, when it runs, sets the switch button's checked state to the end given at
 * construction.
 */
package com.valvato.wzhouhui.ui.mine;

/**
 * 滑块滑到一端后，把开关设为那一端的状态
 */
class SlideEndRunnable implements Runnable {

    private final UISwitchButton button;
    private final boolean checked;

    SlideEndRunnable(UISwitchButton button, boolean checked) {
        this.button = button;
        this.checked = checked;
    }

    @Override
    public void run() {
        button.setChecked(checked);
    }
}
