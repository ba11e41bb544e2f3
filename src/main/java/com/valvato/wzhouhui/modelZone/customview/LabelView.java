/*
 * Shows a tag marker on an image container: an icon with text on one side, placed through
 * RelativeLayout margins. bindTag copies a TagItem into the view's own tagInfo. showAt picks the
 * text side and adds the view to the container. placeAt keeps the position inside the image width
 * and writes it back into tagInfo through LabelManager. collapse hides the text for later showAt
 * calls, and the pulse methods animate the two icons.
 */
package com.valvato.wzhouhui.modelZone.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvato.wzhouhui.AppContext;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelZone.bean.TagItem;
import com.valvato.wzhouhui.modelZone.imagezoom.utils.LabelManager;

public class LabelView extends LinearLayout {
    private ImageView icon;
    private TextView textLeft;
    private TextView textRight;

    private ImageView redIcon;
    /**
     * This is the view's own copy, filled by bindTag and placeAt; the caller's TagItem is not
     * kept.
     */
    private TagItem tagInfo = new TagItem();
    /**
     * displayWidth and baseWidth are both set from the container width in showAt and used to scale
     * the stored X and Y.
     */
    private float displayWidth = 0;
    private float baseWidth = 0;
    private int offsetX = -1;
    private int offsetY = -1;
    /**
     * A value of 0 or less means unset, and getImageWidth then falls back to the screen width.
     */
    private int imageWidth = 0;
    private boolean dismissed = false;

    public LabelView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_label, this);
        icon = (ImageView) findViewById(R.id.label_icon);
        textLeft = (TextView) findViewById(R.id.label_text_left);
        textRight = (TextView) findViewById(R.id.label_text_right);

        redIcon = (ImageView) findViewById(R.id.label_icon_red);
    }


    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_label, this);
        icon = (ImageView) findViewById(R.id.label_icon);
        textLeft = (TextView) findViewById(R.id.label_text_left);
        textRight = (TextView) findViewById(R.id.label_text_right);

        redIcon = (ImageView) findViewById(R.id.label_icon_red);
    }

    public TagItem getTagInfo() {
        return tagInfo;
    }

    /**
     * Only type 1 swaps the icon; other types keep the icon from the inflated layout.
     */
    public void bindTag(TagItem tagItem) {
        tagInfo.setName(tagItem.getName());
        tagInfo.setId(tagItem.getId());
        tagInfo.setType(tagItem.getType());

        textLeft.setText(tagItem.getName());
        textRight.setText(tagItem.getName());

        if (tagItem.getType() == 1) {
            icon.setImageResource(R.drawable.point_poi);
        }
    }


    /**
     * A point right of the container's middle puts the text on the left. Example: container 1080
     * wide and x 700, which is above 540, so isLeft becomes false.
     */
    public void showAt(final ViewGroup container, final int x, final int y) {
        if (x > container.getWidth() / 2) {
            tagInfo.setLeft(false);
        }
        displayWidth = container.getWidth();
        // Before the container is laid out its width is 0, so the screen width is used instead.
        if (displayWidth <= 0) {
            displayWidth = AppContext.getApp().getScreenWidth();
        }
        setImageWidth((int)displayWidth);
        baseWidth = displayWidth;
        if (dismissed) {
            textRight.setVisibility(GONE);
            textLeft.setVisibility(GONE);
            placeAt(x, y);

            container.addView(this);
        } else if (tagInfo.isLeft()) {
            textRight.setVisibility(View.VISIBLE);
            textLeft.setVisibility(GONE);
            placeAt(x, y);

            container.addView(this);
        } else {

            textRight.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the left text in the measured width, so the posted
            // runnable sees the full label width.
            textLeft.setVisibility(View.INVISIBLE);
            placeAt(20, 20);

            container.addView(this);

            // Runs after layout, when getWidth is known, and shifts the label left so the icon
            // lands on x. Example: x 700, label 260 wide, icon 30 gives newX 470.
            this.post(new Runnable() {
                @Override
                public void run() {
                    int newX = x - LabelView.this.getWidth() + icon.getWidth();
                    placeAt(newX, y);
                    textLeft.setVisibility(View.VISIBLE);
                }
            });
        }
    }


    /**
     * Stores the asked position, pulls it back inside the image width, and builds margins. A
     * negative offset left after this, as when the label is larger than the image width, centers
     * the label on that axis instead.
     */
    public void placeAt(int x, int y) {
        offsetX = x;
        offsetY = y;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 当右上角坐标超出范围时
        if (getImageWidth() - offsetX - getWidth() < 0) {
            offsetX = getImageWidth() - getWidth();
        }
        // The vertical limit also uses the image width, so the container is treated as a square.
        if (getImageWidth() - offsetY - getHeight() < 0) {
            offsetY = getImageWidth() - getHeight();
        }

        if (offsetX < 0 && offsetY < 0) {
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (offsetX < 0) {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.setMargins(0, offsetY, 0, 0);
        } else if (offsetY < 0) {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.setMargins(offsetX, 0, 0, 0);
        } else {
            layoutParams.setMargins(offsetX, offsetY, 0, 0);
        }
        // tagInfo keeps the adjusted offsets, not the ones asked for.
        tagInfo.setX(LabelManager.scaleForScreen(offsetX, displayWidth));
        tagInfo.setY(LabelManager.scaleForScreen(offsetY, baseWidth));
        setLayoutParams(layoutParams);

    }


    private void setImageWidth(int width) {
        imageWidth = width;
    }

    private int getImageWidth(){
        if(imageWidth<=0){
            return AppContext.getApp().getScreenWidth();
        }else {
            return imageWidth;
        }
    }

    /**
     * Hides the current text and, through dismissed, the text in any later showAt, which then
     * shows only the icon.
     */
    public void collapse() {

        dismissed = true;
        textLeft.setVisibility(View.GONE);
        textRight.setVisibility(View.GONE);
    }


    public void startPulseAnimation() {
        // The set shares its interpolator (true), and its duration is passed down to both child
        // animations.
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 2.2f, 1f, 2.2f
                , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1800);
        scaleAnimation.setRepeatCount(1000);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.1f);
        alphaAnimation.setRepeatCount(10);

        animationSet.setDuration(1800);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);

        icon.startAnimation(animationSet);

    }
    public void startRedPulseAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 2.2f, 1f, 2.2f
                , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1800);
        scaleAnimation.setRepeatCount(1000);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.1f);
        alphaAnimation.setRepeatCount(10);

        // 2400 ms against 1800 ms in startPulseAnimation, so the red pulse drifts out of step with
        // the main one.
        animationSet.setDuration(2400);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);

        redIcon.startAnimation(animationSet);
    }

    /**
     * Starts the icon pulse and the red pulse together.
     */
    public void startPulses(int x, int y) {
        startPulseAnimation();
        startRedPulseAnimation();
    }
}
