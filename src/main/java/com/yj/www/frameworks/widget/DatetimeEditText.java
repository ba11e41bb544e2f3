/*
 * An EditText used as a date field: typing is disabled, the soft keyboard is suppressed, and focus
 * or a click opens a DatePickerDialog built once in the constructor. The dialog's "设置" button
 * writes the chosen date as yyyy-MM-dd text and notifies OnDateSetListener. The negative button
 * clears the text and notifies OnClearListener, if one is set. formatDate and getDateValue parse
 * that text back with the fixed pattern, so they rely on the text keeping this format.
 */
package com.yj.www.frameworks.widget;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器，不会弹出键盘
 */
public class DatetimeEditText extends EditText {

    /**
     * Must match the text the dialog writes: the year, then month and day each padded to two
     * digits.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Created once in initView, so setClearButton and show can use it right after construction.
     */
    private DatePickerDialog dialog;
    private OnClearListener clearListener;
    private OnDateSetListener dateSetListener;

    public DatetimeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    /**
     * Looks up the string resource and hands it to the String overload.
     */
    public void setClearButton(int buttonTextId, OnClearListener listenter) {
        this.setClearButton(this.getContext().getString(buttonTextId), listenter);
    }

    /**
     * Replaces the negative button; the listener may be null, and the text is cleared either way.
     */
    public void setClearButton(String buttonText, OnClearListener listener) {
        this.clearListener = listener;
        this.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DatetimeEditText.this.setText("");
                if (DatetimeEditText.this.clearListener != null) {
                    DatetimeEditText.this.clearListener.onClear();
                }
            }

        });
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.dateSetListener = listener;
    }

    /**
     * 返回指定时间格式的字符串
     *
     * @param format
     * @return
     * @throws ParseException
     */
    public String formatDate(String format) throws ParseException {
        // Empty text gives "" instead of a parse error; text not in yyyy-MM-dd form throws
        // ParseException. Example: format "MM/dd" keeps only the month and day.
        if (TextUtils.isEmpty(this.getText()) == true) {
            return "";
        }

        // A new formatter on each call; an invalid pattern throws IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(this.dateFormat.parse(this.getText().toString()));
    }

    /**
     * 返回Date类型日期
     *
     * @return
     * @throws ParseException
     */
    public Date getDateValue() throws ParseException {
        // Returns null for empty text.
        if (TextUtils.isEmpty(this.getText()) == true) {
            return null;
        }

        return this.dateFormat.parse(this.getText().toString());
    }

    /**
     * The isShowing check stops a focus change and a click from opening the dialog twice.
     */
    public void show() {
        if (this.dialog != null && this.dialog.isShowing() == false) {
            this.dialog.show();
        }
    }

    private void createDialog() {
        // Read once, so the picker opens on the date the view was built.
        final Calendar calendar = Calendar.getInstance();
        this.dialog = new DatePickerDialog(this.getContext(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // Builds the text from the picker rather than the callback arguments;
                        // month + 1 because DatePicker months start at 0, and %02d pads to two
                        // digits. dateSetListener is not notified on this path.
                        String date = view.getYear() + "-" + String.format("%02d", view.getMonth() + 1) + "-"
                                + String.format("%02d", view.getDayOfMonth());
                        DatetimeEditText.this.setText(date);
                        DatetimeEditText.this.dialog.dismiss();
                    }

                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)) {

            // Sets a fixed title and keeps the soft keyboard hidden while the dialog is open.
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                this.setTitle("选择时间");

                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }

            // Sets the fixed title again after every date change in the picker.
            @Override
            public void onDateChanged(DatePicker view, int year, int month,
                    int day) {
                super.onDateChanged(view, year, month, day);
                this.setTitle("选择时间");
            }

        };
        // Default negative button "取消" with no listener; tapping it still clears the text.
        this.setClearButton("取消", null);
        // The positive button writes the same yyyy-MM-dd text as onDateSet and also notifies
        // dateSetListener before dismissing.
        this.dialog.setButton(DialogInterface.BUTTON_POSITIVE, "设置", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = DatetimeEditText.this.dialog.getDatePicker();
                String date = datePicker.getYear() + "-" + String.format("%02d", datePicker.getMonth() + 1) + "-"
                        + String.format("%02d", datePicker.getDayOfMonth());
                DatetimeEditText.this.setText(date);
                if (DatetimeEditText.this.dateSetListener != null) {
                    DatetimeEditText.this.dateSetListener.onDateSet(date);
                }

                dialog.dismiss();
            }

        });
    }

    private void initView() {
        // TYPE_NULL stops the field from accepting typed input.
        this.setInputType(InputType.TYPE_NULL);

        try {
            // Invoked by reflection; if the method is missing, the exception is printed and the
            // view carries on without it.
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.createDialog();
        // Focus opens the dialog, and the click listener covers a tap on a field that already has
        // focus.
        this.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    DatetimeEditText.this.show();
                }
            }

        });
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                DatetimeEditText.this.show();
                NBSEventTraceEngine.onClickEventExit();
            }

        });
    }

    public static interface OnClearListener {
        void onClear();
    }

    public static interface OnDateSetListener {
        /**
         * The date text uses the yyyy-MM-dd pattern.
         */
        void onDateSet(String date);// 这个日期为格式化好的
    }
}
