/*
 * Draws a slide toggle from bitmaps, keeping its own checked flag and listener rather than
 * CheckBox's. The constructor fits the requested size to a 1.64:1 ratio, scaling the tracks to it
 * and the thumb to a square as tall as the track. Touch presses and drags the thumb, noting which
 * half it sits in; release either counts as a tap, which slides to the opposite state, or slides
 * toward that half. The slide moves thumbX one frame at a time through postFrame until an end is
 * reached, and onSlideEnd passes the final state on; setChecked snaps thumb and track and notifies
 * listeners.
 */
package com.valvato.wzhouhui.ui.mine;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valvato.wzhouhui.R;

/**
 * 滑动开关按钮
 */
public class UISwitchButton extends CheckBox {

    /**
     * 是否已经选中
     */
    private boolean checked;

    /**
     * 状态切换监听器
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    /**
     * 其他状态切换监听
     */
    private CompoundButton.OnCheckedChangeListener secondCheckedChangeListener;

    /**
     * Set while listeners run, so a setChecked call made from inside a listener changes the state
     * but does not call the listeners again.
     */
    private boolean inInternalChange;

    /**
     * Alpha of the layer onDraw draws into: 255 when enabled, 85 (255 / 3) when disabled.
     */
    private int currentAlpha = 255;

    /**
     * Longest down-to-up time, in ms, that ACTION_UP still treats as a tap.
     */
    private int pressTimeout;
    private int touchSlop;

    /**
     * Slide speed in dp per second; the constructor turns it into thresholdPx, e.g. 700 px/s at
     * density 2, which SlideRunnable applies per 16 ms frame as 11.2 px.
     */
    private final float dragThreshold = 350;
    private Paint paint;

    private final int opaqueAlpha = 255;

    /**
     * Pixel size, not scaled by density, used when the layout gives no positive width and height.
     */
    private final int defaultWidth = 82;
    private final int defaultHeight = 50;

    private float startThumbX;
    private float thumbWidth;
    private float switchWidth;
    private float switchHeight;
    private float minThumbX;
    private float maxThumbX;
    /**
     * Current left edge of the thumb, kept between minThumbX and maxThumbX; onDraw draws the thumb
     * here.
     */
    private float thumbX;
    private float downX;
    private float downY;

    private Bitmap onBitmap;
    private Bitmap offBitmap;
    private Bitmap thumbNormalBitmap;
    private Bitmap thumbPressedBitmap;
    private Bitmap thumbBitmap;
    private Bitmap backgroundBitmap;
    /**
     * Which state a release after dragging slides to; set on every move from whether the thumb has
     * passed the track's midpoint.
     */
    private boolean pendingChecked;
    private Handler handler;
    /**
     * Message code that postFrame tags frame runnables with.
     */
    private int FRAME_MSG = 1000;
    /**
     * True while SlideRunnable should keep stepping; cleared when the thumb reaches either end.
     */
    private boolean animating;
    private ClickRunnable clickRunnable;
    private float animPosition;
    private float animStep;
    /**
     * Slide speed in pixels per second; startSlide gives it a sign to form animStep.
     */
    private float thresholdPx;

    private RectF bounds;

    public UISwitchButton(Context context) {
        this(context, null);
    }

    public UISwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public UISwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        handler = new SwitchHandler(this);

        paint = new Paint();
        paint.setColor(Color.WHITE);
        Resources res = context.getResources();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);

        // Indexes 0 and 1 of the SwitchButton styleable are read as width and height in pixels, 0
        // when absent.
        int putOnWidth = typedArray.getDimensionPixelSize(0, 0);
        int putOnHeight = typedArray.getDimensionPixelSize(1, 0);
        typedArray.recycle();

        if (putOnWidth <= 0 || putOnHeight <= 0) {
            putOnWidth = defaultWidth;
            putOnHeight = defaultHeight;
        } else {
            // Shrinks one side so the size keeps the images' 1.64 ratio: 200x100 (ratio 2) becomes
            // 164x100, and 100x100 (ratio 1) becomes 100x60.
            float backgroundRatio = (float) putOnWidth / putOnHeight;
            float imageRatio = 1.64f;
            if (backgroundRatio > imageRatio) {
                putOnWidth = (int) (putOnHeight * imageRatio);
            } else if (backgroundRatio < imageRatio) {
                putOnHeight = (int) (putOnWidth / imageRatio);
            }
        }

        pressTimeout = ViewConfiguration.getPressedStateDuration()
                + ViewConfiguration.getTapTimeout();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        onBitmap = BitmapFactory.decodeResource(res, R.drawable.switch_btn_bg_green);
        offBitmap = BitmapFactory.decodeResource(res, R.drawable.switch_btn_bg_white);
        thumbNormalBitmap = BitmapFactory.decodeResource(res, R.drawable.switch_btn_normal);
        thumbPressedBitmap = BitmapFactory.decodeResource(res, R.drawable.switch_btn_pressed);

        onBitmap = Bitmap.createScaledBitmap(onBitmap, putOnWidth, putOnHeight, true);
        offBitmap = Bitmap.createScaledBitmap(offBitmap, putOnWidth, putOnHeight, true);
        // The thumb is scaled to a square whose side is the track height.
        thumbNormalBitmap = Bitmap.createScaledBitmap(thumbNormalBitmap, putOnHeight, putOnHeight, true);
        thumbPressedBitmap = Bitmap.createScaledBitmap(thumbPressedBitmap, putOnHeight, putOnHeight, true);

        thumbBitmap = thumbNormalBitmap;
        // checked still holds its default false here, so the switch starts off with the thumb at
        // the left.
        backgroundBitmap = checked ? onBitmap : offBitmap;

        switchWidth = onBitmap.getWidth();
        switchHeight = onBitmap.getHeight();
        thumbWidth = thumbNormalBitmap.getWidth();

        minThumbX = 0;
        // With the 82x50 default the thumb is 50 wide, so it travels from 0 to 32.
        maxThumbX = switchWidth - thumbWidth;
        thumbX = checked ? maxThumbX : minThumbX;

        float density = res.getDisplayMetrics().density;
        // Rounds dp to px, e.g. 350 * 2.0 + 0.5 gives 700.
        thresholdPx = (int) (dragThreshold * density + 0.5f);
        // Layer bounds for onDraw, matching the measured size.
        bounds = new RectF(0, 0, switchWidth, switchHeight);
    }

    @Override
    public void setEnabled(boolean enabled) {
        currentAlpha = enabled ? opaqueAlpha : (opaqueAlpha / 3);
        super.setEnabled(enabled);
    }

    /**
     * Reports this class's own flag; CheckBox's checked state is not used here.
     */
    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    private void onSlideEnd(boolean newChecked) {
        // Hands the final state to a SlideEndRunnable run 10 ms later rather than acting on it
        // inside the animation frame.
        postDelayed(new SlideEndRunnable(this, newChecked), 10);
    }

    /**
     * 设置选中状态
     */
    @Override
    public void setChecked(boolean newChecked) {
        // Does nothing when the state is unchanged, so listeners only hear real changes.
        if (checked != newChecked) {
            checked = newChecked;
            // Snaps thumb and track to the new state at once, without a slide.
            thumbX = newChecked ? maxThumbX : minThumbX;
            backgroundBitmap = newChecked ? onBitmap : offBitmap;


            invalidate();
            if (!inInternalChange) {
                inInternalChange = true;
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(this, checked);
                }
                if (secondCheckedChangeListener != null) {
                    secondCheckedChangeListener.onCheckedChanged(this, checked);
                }
                inInternalChange = false;
            }
        }
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Replaces the single stored listener; the superclass's listener slot is not set.
        checkedChangeListener = listener;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        // Distances from the last ACTION_DOWN point, used only by the ACTION_UP tap test.
        float deltaX = Math.abs(x - downX);
        float deltaY = Math.abs(y - downY);
        boolean isIntoThumb;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                ViewParent vp = getParent();
                if (vp != null) {
                    // Keeps parents such as scroll containers from taking over the gesture while
                    // the thumb is dragged.
                    vp.requestDisallowInterceptTouchEvent(true);
                }

                downX = x;
                downY = y;
                thumbBitmap = thumbPressedBitmap;
                // A drag starts from the resting end for the current state, not from thumbX.
                startThumbX = checked ? maxThumbX : minThumbX;
                break;
            case MotionEvent.ACTION_UP:
                thumbBitmap = thumbNormalBitmap;

                float eventTime = event.getEventTime() - event.getDownTime();
                // A tap needs both moves under touchSlop and a duration under pressTimeout;
                // anything else counts as a drag release.
                if (deltaY < touchSlop && deltaX < touchSlop && eventTime < pressTimeout) {
                    if (clickRunnable == null) {
                        clickRunnable = new ClickRunnable();
                    }
                    // post returns false when the view has no handler to queue on, so the click is
                    // run directly.
                    if (!post(clickRunnable)) {
                        performClick();
                    }
                } else {
                    startSlide(pendingChecked);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                long eventTIme = event.getEventTime() - event.getDownTime();

                // The thumb follows the finger from its start position; e.g. off with start 0,
                // dragging 20 px right gives 20, inside the default 0..32.
                thumbX = startThumbX + event.getX() - downX;
                if (thumbX >= maxThumbX) {
                    thumbX = maxThumbX;
                }
                if (thumbX <= minThumbX) {
                    thumbX = minThumbX;
                }

                // With the 82x50 default the midpoint threshold is 41 - 25 = 16, so a thumb at 20
                // means the release slides to checked.
                isIntoThumb = thumbX > (switchWidth / 2 - thumbWidth / 2);
                pendingChecked = isIntoThumb;
                break;
        }

        invalidate();
        // Events are consumed only while enabled.
        return isEnabled();
    }

    @Override
    public boolean performClick() {
        // Slides to the opposite state and reports the click as handled.
        startSlide(!checked);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws into a layer at currentAlpha so track and thumb fade together when disabled.
        canvas.saveLayerAlpha(bounds, currentAlpha, Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
        canvas.drawBitmap(thumbBitmap, thumbX, 0, paint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and takes the scaled bitmap size.
        setMeasuredDimension((int) switchWidth, (int) switchHeight);
    }

    private void startSlide(boolean checked) {
        animating = true;
        // Positive steps move right toward checked, negative ones left toward unchecked.
        animStep = checked ? thresholdPx : -thresholdPx;
        animPosition = thumbX;
        // The first frame runs at once on the calling thread; later frames come through postFrame.
        new SlideRunnable().run();
    }

    public final void postFrame(Runnable runnable) {
        Message message = new Message();
        message.what = FRAME_MSG;
        message.obj = runnable;
        // The runnable travels as the message object to the SwitchHandler, 16 ms later, about one
        // frame.
        handler.sendMessageDelayed(message, 16);
    }

    /**
     * Created on the first tap and reused, so each tap posts the same instance.
     */
    private final class ClickRunnable implements Runnable {

        @Override
        public final void run() {
            performClick();
        }
    }

    private final class SlideRunnable implements Runnable {

        @Override
        public final void run() {
            if (animating) {
                // Advances by animStep per second scaled to a 16 ms frame, e.g. 700 * 16 / 1000 =
                // 11.2 px.
                animPosition = animPosition + animStep * 16 / 1000;
                if (animPosition <= minThumbX) {
                    animating = false;
                    animPosition = minThumbX;
                    // onSlideEnd receives the end actually reached, not the state the slide was
                    // started for.
                    onSlideEnd(false);
                } else if (animPosition >= maxThumbX) {
                    animating = false;
                    animPosition = maxThumbX;
                    onSlideEnd(true);
                }
                thumbX = animPosition;
                invalidate();
                // Reposts even on the last frame; that run finds animating false and stops.
                postFrame(this);
            }
        }
    }

}
