/*
 * The confirm button formats the chosen day, closes the dialog and calls deliver. deliver uses
 * type and the kind of the opening Activity to pick which update method to call on it. The
 * Activity is expected to read the new day through getDate. The picker starts on 1 January 1990
 * and stops at today.
 */
package com.valvato.wzhouhui.support.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.valvato.wzhouhui.model.mine.activity.PersonInfoCollectionActivity;
import com.valvato.wzhouhui.model.mine.activity.PersonalInfoActivity;

import java.util.Calendar;
import java.util.Locale;

/**
 * 生日选择框：选好日期点确定后，交给打开它的页面显示。
 * type 1 为资料采集页的生日，2 为个人资料页的生日，3 为个人资料页的宝宝生日
 */
public class BirthdayDialog extends Dialog {

    /**
     * The Activity that opened the dialog; deliver calls back into it.
     */
    private final Context context;
    private final int type;
    private DatePicker datePicker;
    /**
     * Stays "" until the confirm button has been pressed.
     */
    private String date = "";

    public BirthdayDialog(Context context, int theme, int type) {
        super(context, theme);
        this.context = context;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(context);
        // Capped at the current time, so no future day can be picked.
        datePicker.setMaxDate(System.currentTimeMillis());
        Calendar start = Calendar.getInstance();
        // Only the date fields are used below, so the time of day kept by getInstance has no
        // effect.
        start.set(1990, Calendar.JANUARY, 1);
        datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        Button sure = new Button(context);
        sure.setText("确定");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getMonth is zero-based, hence the +1: year 1990, month 0, day 5 gives
                // "1990-01-05".
                date = String.format(Locale.CHINA, "%04d-%02d-%02d", datePicker.getYear(),
                        datePicker.getMonth() + 1, datePicker.getDayOfMonth());
                // date is set before deliver runs, so the update method sees the new value.
                dismiss();
                deliver();
            }
        });
        root.addView(datePicker);
        root.addView(sure);
        setContentView(root);
    }

    private void deliver() {
        // Each type needs its matching Activity class; any other combination changes nothing.
        if (type == 1 && context instanceof PersonInfoCollectionActivity) {
            ((PersonInfoCollectionActivity) context).updateBirthdayText();
        } else if (type == 2 && context instanceof PersonalInfoActivity) {
            ((PersonalInfoActivity) context).updateBirthdayText();
        } else if (type == 3 && context instanceof PersonalInfoActivity) {
            ((PersonalInfoActivity) context).updateBabyBirthdayText();
        }
    }

    /** The chosen day as yyyy-MM-dd; "" before one is chosen. */
    public String getDate() {
        return date;
    }
}
