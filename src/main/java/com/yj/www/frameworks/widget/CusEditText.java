/*
 * An EditText that carries validation rules, set from XML attributes or through setters: a
 * required flag, two regular expressions each with its own message, and a display name. validate
 * runs the checks in order: required and empty, optional and empty, then the first expression,
 * then the second. The first failure may show a toast and makes validate return false.
 */
package com.yj.www.frameworks.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.yj.www.frameworks.R;
import com.yj.www.frameworks.util.ToastUtil;

/**
 * 扩充EditText，可写入校验规则等
 */
public class CusEditText extends EditText {
    /**
     * Fills the default message "请输入正确的%s" when a failing rule has no message; if it is null, the
     * message shows "null".
     */
    private String describeName;
    private boolean notEmpty;
    private String regular1;
    private String regular1Message;
    private String regular2;
    private String regular2Message;

    /**
     * No rules are set here, so validate returns true for any text.
     */
    public CusEditText(Context context) {
        super(context);
    }

    public CusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // recycle runs in finally, so the TypedArray is released even if a setter throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CusEditText);

        try {
            this.setDescribeName(typedArray.getString(R.styleable.CusEditText_describeName));
            this.setNotEmpty(typedArray.getBoolean(R.styleable.CusEditText_notEmpty, false));
            this.setRegular1(typedArray.getString(R.styleable.CusEditText_regular1));
            this.setRegular1Message(typedArray.getString(R.styleable.CusEditText_regular1Message));
            this.setRegular2(typedArray.getString(R.styleable.CusEditText_regular2));
            this.setRegular2Message(typedArray.getString(R.styleable.CusEditText_regular2Message));
        } finally {
            typedArray.recycle();
        }

    }

    /**
     * Shows a toast on failure.
     */
    public boolean validate() {
        return this.validate(true);
    }

    public boolean validate(boolean showToast) {
        boolean valid = false;
        // An empty required field fails with the default message built from describeName.
        if (this.notEmpty == true && TextUtils.isEmpty(this.getText()) == true) {
            this.showError(showToast, null);
            return valid;
        }
        // An optional field that is empty passes without running either expression.
        if (this.notEmpty == false && TextUtils.isEmpty(this.getText()) == true) {
            return true;
        }

        String value = this.getText().toString();
        // String.matches must match the whole text: with "\\d+", "12a" fails and shows
        // regular1Message. An invalid pattern throws PatternSyntaxException here.
        if (TextUtils.isEmpty(this.regular1) == false && value.matches(this.regular1) == false) {
            this.showError(showToast, this.regular1Message);
            return valid;
        }
        // Reached only when the first expression is unset or has matched.
        if (TextUtils.isEmpty(this.regular2) == false && value.matches(this.regular2) == false) {
            this.showError(showToast, this.regular2Message);
            return valid;
        }

        valid = true;
        return valid;
    }

    public void setNotEmpty(boolean notEmpty) {
        this.notEmpty = notEmpty;
    }

    public void setDescribeName(String describeName) {
        this.describeName = describeName;
    }

    public void setRegular1(String regular1) {
        this.regular1 = regular1;
    }

    public void setRegular1Message(String regular1Message) {
        this.regular1Message = regular1Message;
    }

    public void setRegular2(String regular2) {
        this.regular2 = regular2;
    }

    public void setRegular2Message(String regular2Message) {
        this.regular2Message = regular2Message;
    }

    private void showError(boolean showToast, String errorMessage) {
        if (showToast == true) {
            if (TextUtils.isEmpty(errorMessage)) {
                ToastUtil.show(String.format("请输入正确的%s", this.describeName));
            } else {
                ToastUtil.show(errorMessage);
            }
        }
    }
}
