/*
 * Header variant with a centered title and a left title only. Clicking the left title finishes the
 * host activity unless a listener is set through setLeftClickListener. setRightShown does nothing,
 * so the base class's headerHideRight attribute has no effect here.
 */
package com.dorrafen.www.paymentcenter.frameworks.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.dorrafen.www.paymentcenter.R;

/**
 * 实现{@link BasePaymentCenterHeader}，在左边显示的标题处点击处理{@link Activity#finish()}
 * <p>
 * 标题在中间，显示左边标题，不显示右边按钮
 *
 *
 */
public class PaymentCenterHeader2 extends BasePaymentCenterHeader {

    TextView titleTextView;
    TextView leftTextView;

    public PaymentCenterHeader2(Context context) {
        this(context, null);
    }

    public PaymentCenterHeader2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setLeftClickListener(OnClickListener listener) {
        // The listener takes the place of the default finish handler set in setupViews.
        leftTextView.setOnClickListener(listener);
    }

    @Override
    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    @Override
    public void setLeftTitle(String leftTitle) {
        leftTextView.setText(leftTitle);
    }

    @Override
    public void setLeftShown(boolean show) {
        // INVISIBLE rather than GONE keeps the left title's space in the layout.
        leftTextView.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setRightShown(boolean show) {
        // 该头部没有右边按钮
    }

    @Override
    void setupViews() {
        // Inflates straight into this header, so the layout's views become its children.
        LayoutInflater.from(getContext()).inflate(R.layout.paymentcenter_widget_header2, this);

        titleTextView = (TextView) findViewById(R.id.paymentcenter_header2_title_tv);
        leftTextView = (TextView) findViewById(R.id.paymentcenter_header2_left_tv);
        // Default handler: it finishes only when the context is itself an Activity; otherwise the
        // click does nothing.
        leftTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trace engine's enter and exit calls bracket the handler body and must stay
                // paired.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }
}
