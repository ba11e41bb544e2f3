/*
 * A row widget with a left icon, left text, right text, right arrow and loading spinner, all
 * inflated from one layout in setupViews. XML attributes are applied through the same public
 * setters that callers use later, so both paths behave alike. Loading swaps the right text for the
 * spinner. The text is made INVISIBLE rather than removed, so its space is kept.
 */
package com.dorrafen.www.paymentcenter.frameworks.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrafen.www.paymentcenter.R;

/**
 * 分割栏
 *
 */
public class PaymentCenterBarItem extends RelativeLayout {

    ImageView leftImageView;

    TextView leftTextView;

    TextView rightTextView;

    ImageView arrowImageView;

    ProgressBar loadingProgressBar;

    public PaymentCenterBarItem(Context context) {
        this(context, null);
    }

    public PaymentCenterBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The views must exist before any attribute below is applied to them.
        setupViews();

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PaymentCenterBarItem);
            try {
                Drawable drawable = a.getDrawable(R.styleable.PaymentCenterBarItem_leftDrawable);
                // A drawable is applied only when the attribute is present; otherwise the icon
                // keeps its state from the layout.
                if (drawable != null) {
                    setLeftDrawable(drawable);
                }

                String s = a.getString(R.styleable.PaymentCenterBarItem_leftTitle);
                setLeftText(s);

                s = a.getString(R.styleable.PaymentCenterBarItem_rightTitle);
                setRightText(s);

                // -1 marks an absent attribute; in that case the layout's right text color stays.
                int color = a.getColor(R.styleable.PaymentCenterBarItem_rightTitleColor, -1);
                if (-1 != color) {
                    setRightTextColor(color);
                }

                // The arrow defaults to shown and loading defaults to off when the attributes are
                // omitted.
                boolean b = a.getBoolean(R.styleable.PaymentCenterBarItem_showRightArrow, true);
                setRightArrowShown(b);

                b = a.getBoolean(R.styleable.PaymentCenterBarItem_showRightLoading, false);
                setLoading(b);

            } finally {
                a.recycle();
            }
        }
    }

    public void setRightTextColor(final int color) {
        rightTextView.setTextColor(color);
    }

    public void setLoading(boolean loading) {
        // The spinner is GONE when idle, but the text is only INVISIBLE while loading, so the row
        // width stays the same.
        loadingProgressBar.setVisibility(loading ? VISIBLE : View.GONE);
        rightTextView.setVisibility(loading ? View.INVISIBLE : VISIBLE);
    }

    /**
     * A null drawable is ignored, so this method can show the icon but never hide it.
     */
    public void setLeftDrawable(Drawable drawable) {
        if (drawable != null) {
            leftImageView.setImageDrawable(drawable);
            leftImageView.setVisibility(VISIBLE);
        }
    }

    public void setLeftText(CharSequence leftText) {
        leftTextView.setText(leftText);
    }

    public void setRightText(CharSequence rightText) {
        rightTextView.setText(rightText);
    }

    public void setRightArrowShown(boolean shown) {
        // INVISIBLE keeps the arrow's space, so the right text does not shift when the arrow is
        // hidden.
        arrowImageView.setVisibility(shown ? VISIBLE : INVISIBLE);
    }

    private void setupViews() {
        // The layout is inflated without attaching, then added with MATCH_PARENT params, so its
        // root fills this item whatever the root's own layout params say.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.paymentcenter_widget_baritem, this, false);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // findViewById searches this item's subtree, which now contains the inflated layout.
        leftTextView = (TextView) findViewById(R.id.paymentcenter_widget_baritem_left_tv);
        rightTextView = (TextView) findViewById(R.id.paymentcenter_widget_baritem_right_tv);
        arrowImageView = (ImageView) findViewById(R.id.paymentcenter_widget_baritem_arrow_iv);
        leftImageView = (ImageView) findViewById(R.id.paymentcenter_widget_baritem_left_iv);
        loadingProgressBar = (ProgressBar) findViewById(R.id.paymentcenter_widget_baritem_loading_pb);
    }
}
