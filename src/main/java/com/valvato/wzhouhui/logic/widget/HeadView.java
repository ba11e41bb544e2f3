/*
 * A title bar: include_header is inflated into this RelativeLayout, and its left area, right area
 * and right text send clicks through this view's onClick to listeners set by the caller. The right
 * area and right text start hidden; the show and hide methods and the text setters toggle them and
 * set the centre and right labels.
 */
package com.valvato.wzhouhui.logic.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class HeadView extends RelativeLayout implements View.OnClickListener {

    private OnClickListener leftClickListener;
    private OnClickListener rightClickListener;
    private OnClickListener rightTextClickListener;

    private View leftView;
    private View rightView;
    private TextView centerText;
    private TextView rightText;

    public HeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public HeadView(Context context) {
        super(context);
        initView();
    }

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Default full-width params; a parent that adds this view with its own params, as XML
        // inflation does, replaces them.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        // Inflated without a root, so include_header's root layout attributes are not applied;
        // addView then gives it this layout's default params.
        View parent = LayoutInflater.from(getContext()).inflate(
                R.layout.include_header, null);

        leftView = parent.findViewById(R.id.layout_left);

        rightView = parent.findViewById(R.id.layout_right);
        centerText = (TextView) parent.findViewById(R.id.tv_center);
        rightText = (TextView) parent.findViewById(R.id.tv_right);
        // Both right-hand controls stay hidden until showRightView, showRightText or a non-empty
        // setTextRight.
        rightView.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        rightText.setOnClickListener(this);
        addView(parent);
    }

    public void setTextCenter(CharSequence text) {
        centerText.setText(text);
    }

    public void setTextCenter(int resId) {
        setTextCenter(getContext().getString(resId));
    }

    public void setTextRight(String text) {
        // Null or empty text hides the label instead of showing it blank.
        if (TextUtils.isEmpty(text)) {
            rightText.setVisibility(View.GONE);
        } else {
            rightText.setText(text);
            rightText.setVisibility(View.VISIBLE);
        }
    }

    public void setTextRight(int textId) {
        setTextRight(getContext().getString(textId));
    }

    public void setTextRightColor(int textColor) {
        rightText.setTextColor(textColor);
    }

    /**
     * Listeners are read at click time, so they can be set before or after the view is shown; a
     * null listener makes that click do nothing.
     */
    public void setOnClickLeftViewListener(OnClickListener clickLeftViewListener) {
        leftClickListener = clickLeftViewListener;
    }

    public void setOnClickRightViewListener(OnClickListener clickRightViewListener) {
        rightClickListener = clickRightViewListener;
    }

    public void setOnClickRightTextListener(OnClickListener clickRightTextListener) {
        rightTextClickListener = clickRightTextListener;
    }

    public void hideRightText() {
        rightText.setVisibility(View.GONE);
    }

    public void showRightText() {
        rightText.setVisibility(View.VISIBLE);
    }

    public void hideLeftView(){
        leftView.setVisibility(View.GONE);
    }

    public TextView getRightText() {
        return rightText;
    }

    public void showRightView() {
        rightView.setVisibility(View.VISIBLE);
    }

    public void hideRightView() {
        rightView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The trace engine's enter and exit calls bracket the dispatch, and the switch has no
        // return, so exit runs on every path.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The view id picks the listener; clicks from any other view fall to default and reach
        // none.
        switch (v.getId()) {
            case R.id.layout_left:
                if (leftClickListener != null) {
                    leftClickListener.onClick(v);
                }
                break;
            case R.id.layout_right:
                if (rightClickListener != null) {
                    rightClickListener.onClick(v);
                }
                break;
            case R.id.tv_right:
                if (rightTextClickListener != null) {
                    rightTextClickListener.onClick(v);
                }
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

}
