/*
 * Builds a title bar from an inflated layout and keeps its left, center and right views in fields,
 * so the setters can change text, images, listeners and visibility without looking them up again.
 * A title given to setDefaultTitle is copied into each bar as it is built. The left view starts
 * with a listener that finishes the hosting Activity. The setters are independent and may be
 * called in any order after construction.
 */
package com.global.team.library.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.team.library.R;

/**
 * The title bar of the app's screens: a back button on the left that closes the screen unless a
 * listener is set, a title in the middle (the app's name until one is set) and a text or an image
 * button on the right.
 */
public class CustomTitleBar extends RelativeLayout {
    /**
     * Shared by every bar but read only in the constructor, so changing it affects bars built
     * afterwards, not bars already on screen.
     */
    private static String defaultTitle;

    private View leftView;
    private ImageView leftImage;
    private TextView centerText;
    private TextView rightText;
    private ImageView rightImage;

    public CustomTitleBar(Context context) {
        this(context, null);
    }

    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes this RelativeLayout the parent of the layout's
        // views, so the findViewById calls below search inside this bar.
        LayoutInflater.from(context).inflate(R.layout.tlib_title_bar, this, true);
        leftView = findViewById(R.id.left_layout);
        leftImage = (ImageView) findViewById(R.id.iv_title_left);
        centerText = (TextView) findViewById(R.id.tv_title_center);
        rightText = (TextView) findViewById(R.id.tv_title_right);
        rightImage = (ImageView) findViewById(R.id.iv_title_right);
        if (defaultTitle != null) {
            centerText.setText(defaultTitle);
        }
        leftView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // A bar whose context is not an Activity, such as an application context, does
                // nothing on this click.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    /**
     * The title every bar shows until its screen sets one.
     */
    public static void setDefaultTitle(String title) {
        defaultTitle = title;
    }

    public void setTextCenter(int resId) {
        centerText.setText(resId);
    }

    public void setTextCenter(String text) {
        centerText.setText(text);
    }

    public void setTextCenterSize(float sizeSp) {
        centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    /**
     * Takes drawable resource ids for the left and right sides; 0 leaves that side empty, and the
     * top and bottom drawables are always cleared.
     */
    public void setTextCenterDrawables(int leftResId, int rightResId) {
        centerText.setCompoundDrawablesWithIntrinsicBounds(leftResId, 0, rightResId, 0);
    }

    public void setOnClickCenterTextListener(OnClickListener listener) {
        centerText.setOnClickListener(listener);
    }

    public void setLeftImageResource(int resId) {
        leftImage.setImageResource(resId);
    }

    /**
     * Replaces the finish-on-click listener set in the constructor, so the screen no longer closes
     * unless the new listener closes it.
     */
    public void setOnClickLeftViewListener(OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    public void hideLeftView() {
        leftView.setVisibility(View.GONE);
    }

    /**
     * Setting the text also makes the view visible, so no separate showRightText call is needed.
     */
    public void setTextRight(int resId) {
        rightText.setText(resId);
        rightText.setVisibility(View.VISIBLE);
    }

    public void setTextRightColor(int color) {
        rightText.setTextColor(color);
    }

    public void setOnClickRightTextListener(OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    public void showRightText() {
        rightText.setVisibility(View.VISIBLE);
    }

    public void hideRightText() {
        rightText.setVisibility(View.GONE);
    }

    /**
     * Like setTextRight, this shows the image as soon as it is set.
     */
    public void setImageRight(int resId) {
        rightImage.setImageResource(resId);
        rightImage.setVisibility(View.VISIBLE);
    }

    public void setOnClickRightViewListener(OnClickListener listener) {
        rightImage.setOnClickListener(listener);
    }

    public void showRightView() {
        rightImage.setVisibility(View.VISIBLE);
    }

    public void hideRightView() {
        rightImage.setVisibility(View.GONE);
    }
}
