/*
 * Base for header bars. Each subclass inflates and binds its own views in setupViews, then handles
 * four settings: the title, the left title, whether the left title is shown and whether the right
 * button is shown. The base constructor calls setupViews, then reads these four values from XML
 * attributes and passes them to the subclass setters. setupViews runs inside this constructor,
 * before any subclass field initializers, so subclasses must assign their view fields there
 * without initializers, or the initializers would reset them afterwards.
 */
package com.dorrafen.www.paymentcenter.frameworks.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dorrafen.www.paymentcenter.R;

/**
 * 收银台头部的封装，提供多种类型的头部以供选择。
 * <p>
 * 所有的头部都必须实现以下5个功能：
 * <li> 1. 设置标题
 * <li> 2. 左边的点击监听
 * <li> 3. 左边的标题
 * <li> 4. 是否显示左边标题
 * <li> 5. 是否显示右边按钮
 *
 */
public abstract class BasePaymentCenterHeader extends RelativeLayout {

    public BasePaymentCenterHeader(Context context) {
        this(context, null);
    }

    public BasePaymentCenterHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        // This must run before the attributes below are applied, because every setter acts on the
        // views it creates.
        setupViews();

        // When the header is built in code there are no attributes, so nothing is applied and the
        // views keep their layout defaults.
        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BasePaymentCenterHeader);
            try {
                String title = a.getString(R.styleable.BasePaymentCenterHeader_headerTitle);
                setTitle(title);

                String leftTitle = a.getString(R.styleable.BasePaymentCenterHeader_headerLeftTitle);
                setLeftTitle(leftTitle);

                // Defaults to false, so the left title is hidden unless the XML turns it on.
                boolean showLeft = a.getBoolean(R.styleable.BasePaymentCenterHeader_headerShowLeft, false);
                setLeftShown(showLeft);

                // The attribute is inverted: the right button is shown unless headerHideRight is
                // true.
                boolean hideRight = a.getBoolean(R.styleable.BasePaymentCenterHeader_headerHideRight, false);
                setRightShown(!hideRight);
            } finally {
                // In finally so the TypedArray is recycled even if a subclass setter throws.
                a.recycle();
            }
        }
    }

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract void setupViews();

    /**
     * 不同头部按钮的功能： 如果在布局中不设置，那么点击按钮默认的行为是finished当前的Activity。
     */
    public abstract void setLeftClickListener(OnClickListener listener);

    /**
     * 头部标题
     */
    public abstract void setTitle(String title);

    /**
     * 左边的标题（如果有）
     */
    public abstract void setLeftTitle(String title);

    /**
     * 是否显示左边的标题
     */
    public abstract void setLeftShown(boolean show);

    /**
     * 是否显示右边的按钮
     */
    public abstract void setRightShown(boolean show);
}
