/*
 * Header variant with a centered title, a left title and a close image. By default both the left
 * title and the close image finish the host activity, and each handler can be replaced through its
 * setter. The base constructor calls setupViews to bind the views, then applies the XML attributes
 * through the setters below.
 */
package com.dorrafen.www.paymentcenter.frameworks.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.dorrafen.www.paymentcenter.R;

/**
 * 实现{@link BasePaymentCenterHeader}，点击左边的标题和右边的按钮时处理{@link Activity#finish()}
 * <p>
 * 标题在中间，不显示左边标题，显示右边按钮
 *
 */
public class PaymentCenterHeader1 extends BasePaymentCenterHeader {

    private TextView titleText;
    private TextView leftTitleText;
    private ImageView closeImage;

    public PaymentCenterHeader1(Context context) {
        this(context, null);
    }

    public PaymentCenterHeader1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Close-image counterpart of setLeftClickListener: the listener takes the place of the default
     * finish handler.
     */
    public void setCloseClickListener(OnClickListener listener) {
        closeImage.setOnClickListener(listener);
    }

    @Override
    public void setLeftClickListener(OnClickListener listener) {
        // The listener goes on the left title and replaces its default finish handler.
        leftTitleText.setOnClickListener(listener);
    }

    @Override
    public void setTitle(String title) {
        titleText.setText(title);
    }

    @Override
    public void setLeftTitle(String leftTitle) {
        leftTitleText.setText(leftTitle);
    }

    @Override
    public void setLeftShown(boolean show) {
        // INVISIBLE rather than GONE keeps the hidden view's space in the layout.
        leftTitleText.setVisibility(show ? VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setRightShown(boolean show) {
        closeImage.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    @Override
    void setupViews() {
        // Inflates straight into this header, so the layout's views become its children.
        LayoutInflater.from(getContext()).inflate(R.layout.paymentcenter_widget_header1, this);

        closeImage = (ImageView) findViewById(R.id.paymentcenter_header1_close_iv);
        titleText = (TextView) findViewById(R.id.paymentcenter_header1_title_tv);
        leftTitleText = (TextView) findViewById(R.id.paymentcenter_header1_leftTitle_tv);

        // Default handler: it finishes only when the context is itself an Activity. With an
        // application context or a wrapping context, the click does nothing.
        leftTitleText.setOnClickListener(new OnClickListener() {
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

        // Same default as the left title: a click closes the host activity.
        closeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }
}
