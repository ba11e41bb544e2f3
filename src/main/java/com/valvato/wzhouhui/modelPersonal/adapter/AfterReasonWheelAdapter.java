/*
 * Supplies a wheel picker with one text row per reason item: the constructor inflates each row
 * from item_mine_after_wheel_list and writes the label into its tv_name view, while the count and
 * label overrides read the item list.
 */
package com.valvato.wzhouhui.modelPersonal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelPersonal.bean.AfterResaonItem;
import com.solnedex.wheelView.wheelcity.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;

public class AfterReasonWheelAdapter extends AbstractWheelTextAdapter{

    private String[] reasonTexts;
    private ArrayList<AfterResaonItem> reasonItems;
    public AfterReasonWheelAdapter(Context context, ArrayList<AfterResaonItem> items) {
        super(context, R.layout.item_mine_after_wheel_list, 0);
        setItemTextResource(R.id.tv_name);
        this.reasonItems=items;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        return super.getItem(index, cachedView, parent);
    }

    @Override
    public int getItemsCount() {
        // With reasonTexts null, a null item list yields zero rows instead of a crash.
        return (reasonTexts==null)?(reasonItems==null)?0:reasonItems.size():reasonTexts.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Label is the item's getReason_str(); index must be below getItemsCount().
        return (reasonTexts==null)?reasonItems.get(index).getReason_str():reasonTexts[index];
    }

}
