/*
 * Holds the filter categories that FilterChooserController.setData loads; each category carries
 * its own child options.
 */
package com.valvato.wzhouhui.modelOthers.bean;

import java.util.ArrayList;

public class FilterChooserBean {

    private ArrayList<FilterChooserBeanParent> choosers;

    public ArrayList<FilterChooserBeanParent> getChoosers() {
        return choosers;
    }

    public void setChoosers(ArrayList<FilterChooserBeanParent> choosers) {
        this.choosers = choosers;
    }

}
