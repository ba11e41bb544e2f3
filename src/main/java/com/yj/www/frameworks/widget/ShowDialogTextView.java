/*
 * Text view that opens a single-choice dialog when tapped. setItems loads parallel text and value
 * arrays and selects the first item. The dialog marks the current selection and applies the item
 * that is tapped, and getValue returns the value at the selected index. The two arrays are matched
 * by index, so they must list their items in the same order.
 */
package com.yj.www.frameworks.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 点击弹出单选列表的文本框：显示选中项的文字，getValue给出选中项对应的值
 */
public class ShowDialogTextView extends TextView {
    private String[] texts = new String[0];
    private String[] values = new String[0];
    private String title;
    /**
     * -1 means nothing is selected, and getValue then returns null.
     */
    private int selection = -1;

    public ShowDialogTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    /**
     * 设置选项（文字和值两个数组资源），默认选中第一项
     */
    public void setItems(int textsRes, int valuesRes, String title) {
        this.texts = getResources().getStringArray(textsRes);
        this.values = getResources().getStringArray(valuesRes);
        this.title = title;
        // With empty arrays, index 0 is out of range, so the text and the selection stay as they
        // were.
        setSelection(0);
    }

    public void setSelection(int index) {
        // Indices out of range are ignored and leave the text and the selection unchanged.
        if (index >= 0 && index < texts.length) {
            selection = index;
            setText(texts[index]);
        }
    }

    public String getValue() {
        // The index is also checked against values, which may be shorter than texts.
        return selection >= 0 && selection < values.length ? values[selection] : null;
    }

    private void showDialog() {
        new AlertDialog.Builder(getContext()).setTitle(title)
                .setSingleChoiceItems(texts, selection, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setSelection(which);
                        // Choosing an item closes the dialog at once; there is no separate confirm
                        // step.
                        dialog.dismiss();
                    }
                }).show();
    }
}
