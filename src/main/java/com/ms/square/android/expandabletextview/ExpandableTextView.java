/*
 * Shows a block of text that can be clamped to maxCollapsedLines and toggled open or shut with a
 * height animation. setText sets pendingRemeasure. The next onMeasure then measures the full text,
 * records its height and the clamped layout height, and shows the toggle button only when the text
 * has more lines than the limit. A click on the text or on the button flips the expanded field and
 * runs an ExpandAnimation between the recorded heights. When the animation ends, the listener is
 * told. The expanded field is true while the text is clamped, and the listener receives its
 * negation.
 */
package com.ms.square.android.expandabletextview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.global.team.library.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * An expandable TextView which can be collapsed or expanded.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = ExpandableTextView.class.getSimpleName();

    protected SpacingTextView textView;
    protected ImageButton toggleButton;

    /**
     * True means the text is clamped to maxCollapsedLines by onMeasure and the expand icon is
     * shown, so new text starts clamped.
     */
    private boolean expanded = true;
    /**
     * Set by setText so that only the first measure pass after a text change does the full-text
     * measurement. Other passes go straight to super.
     */
    private boolean pendingRemeasure;
    private int animDuration;
    private float animAlphaStart;
    private int maxCollapsedLines;
    /**
     * Container height minus text view height, taken after layout. It is subtracted from the
     * animated height to get the text view's max height.
     */
    private int collapsedOffset;
    /**
     * True from the click until onAnimationEnd. onInterceptTouchEvent reads it.
     */
    private boolean animating;

    private Drawable expandDrawable;
    private Drawable collapseDrawable;
    /**
     * Full, unclamped text height including compound padding, from getTextHeight.
     */
    private int textHeight;
    /**
     * Layout height measured while clamped. onClick animates down to it when the text is clamped
     * again.
     */
    private int expandedHeight;
    private OnExpandStateChangeListener listener;
    /**
     * Optional per-position store shared across rows. It stays null unless the three-argument
     * setText was used.
     */
    private SparseBooleanArray expandStates;
    private int position;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    @Override
    public void setOrientation(int orientation) {
        if (LinearLayout.HORIZONTAL == orientation) {
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

    @Override
    public void onClick(View view) {
        // report the click to the monitoring agent
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // A hidden button means the text fits within maxCollapsedLines, so clicks do nothing. The
        // exit call still balances the enter call.
        if (toggleButton.getVisibility() != View.VISIBLE) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }

        // toggle expanded state
        expanded = !expanded;
        toggleButton.setImageDrawable(expanded ? expandDrawable : collapseDrawable);

        if (expandStates != null) {
            expandStates.put(position, expanded);
        }

        // trigger animation
        animating = true;
        // Flipping to true shrinks to expandedHeight. Flipping to false grows by the hidden text:
        // a container of 200, a text view of 160 and a textHeight of 460 give 200 + 460 - 160 =
        // 500.
        Animation animation = expanded
                ? new ExpandAnimation(this, getHeight(), expandedHeight)
                : new ExpandAnimation(this, getHeight(),
                getHeight() + textHeight - textView.getHeight());
        // The layout height written in applyTransformation is what holds the final size after
        // onAnimationEnd clears the animation.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                animating = false;

                // notify the listener
                if (listener != null) {
                    // Passing the negation makes the listener's isExpanded true when the full text
                    // is shown.
                    listener.onExpandStateChanged(textView, !expanded);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                setViewAlpha(textView, animAlphaStart);
            }
        });

        clearAnimation();
        startAnimation(animation);
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While animating, touches go to this layout instead of the text and button, so no click
        // can toggle mid-animation.
        return animating; // intercept touch events if animating
    }

    @Override
    protected void onFinishInflate() {
        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Plain measurement unless setText asked for a remeasure. A GONE view, such as one with
        // empty text, skips the extra work.
        if (!pendingRemeasure || getVisibility() == View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        pendingRemeasure = false;

        // Reset the state (hide toggle button & remove max lines) then do a remeasure
        toggleButton.setVisibility(View.GONE);
        // With unlimited lines and the button hidden, the line count and height are those of the
        // full text, as the test below needs.
        textView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Check if a collapse is required
        if (textView.getLineCount() > maxCollapsedLines) {

            // record text view height
            textHeight = getTextHeight(textView);

            // The text is clamped only in the clamped state. After the user expands, the full text
            // stays and only the button is shown.
            if (expanded) {
                // collapse the text view
                textView.setMaxLines(maxCollapsedLines);
            }
            toggleButton.setVisibility(View.VISIBLE);

            // must remeasure if we changed the max text lines
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Heights are recorded only in the clamped state, because expandedHeight is the
            // collapse target used by onClick.
            if (expanded) {
                // record measured text offset
                textView.post(new Runnable() {
                    // Posted because getHeight reflects the new measurement only after the layout
                    // pass that follows.
                    public void run() {
                        collapsedOffset = getHeight() - textView.getHeight();
                    }
                });

                // record measured height
                expandedHeight = getMeasuredHeight();
            }
        }
    }

    public void setOnExpandStateChangeListener(@Nullable OnExpandStateChangeListener listener) {
        this.listener = listener;
    }

    public void setText(@Nullable CharSequence text) {
        // Forces the full measurement path in the next onMeasure. Null or empty text hides the
        // whole view.
        pendingRemeasure = true;
        textView.setText(text);
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * For a row of a list: the row's expanded or collapsed state is kept in expandStates under
     * position, read back here and written again on each toggle.
     */
    public void setText(@Nullable CharSequence text, @NonNull SparseBooleanArray expandStates, int position) {
        this.expandStates = expandStates;
        this.position = position;
        // Positions not yet stored default to true, which is the clamped state.
        expanded = expandStates.get(position, true);
        // A reused row may still carry an animation from its previous text.
        clearAnimation();
        toggleButton.setImageDrawable(expanded ? expandDrawable : collapseDrawable);
        setText(text);
        // A finished animation leaves a fixed pixel height in the layout params. Resetting it to
        // wrap content lets the new text size the row.
        if (getLayoutParams() != null) {
            getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        }
        requestLayout();
    }

    @Nullable
    public CharSequence getText() {
        return textView == null ? "" : textView.getText();
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        // Defaults are 8 lines, a 300 ms animation and a starting alpha of 0.7.
        maxCollapsedLines = typedArray.getInt(R.styleable.ExpandableTextView_maxCollapsedLines, 8);
        animDuration = typedArray.getInt(R.styleable.ExpandableTextView_animDuration, 300);
        animAlphaStart = typedArray.getFloat(R.styleable.ExpandableTextView_animAlphaStart, 0.7f);
        expandDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_expandDrawable);
        collapseDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_collapseDrawable);

        if (expandDrawable == null) {
            expandDrawable = getDrawable(getContext(), R.drawable.ic_expand_more_black_12dp);
        }
        if (collapseDrawable == null) {
            collapseDrawable = getDrawable(getContext(), R.drawable.ic_expand_less_black_12dp);
        }

        typedArray.recycle();
        // Goes through the override above, which accepts only vertical.
        setOrientation(LinearLayout.VERTICAL);
        // Stays hidden until setText supplies non-empty text.
        setVisibility(View.GONE);


    }

    public void setLetterSpacing(float letterSpacing) {
        // SpacingTextView only stores this value and applies it on the next setText, so call this
        // before setting text.
        textView.setLetterSpacing(letterSpacing);
    }

    private void initViews() {
        // The layout must hold a SpacingTextView with id expandable_text and an ImageButton with
        // id expand_collapse. Otherwise the cast or the listener calls below fail.
        textView = (SpacingTextView) findViewById(R.id.expandable_text);
        textView.setOnClickListener(this);

        toggleButton = (ImageButton) findViewById(R.id.expand_collapse);
        toggleButton.setImageDrawable(expanded ? expandDrawable : collapseDrawable);
        toggleButton.setOnClickListener(this);
    }

    private static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setViewAlpha(View view, float alpha) {
        if (hasHoneycomb()) {
            view.setAlpha(alpha);
        } else {
            // Before Honeycomb there is no View.setAlpha, so a zero-length AlphaAnimation with
            // fillAfter holds the alpha instead.
            AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable getDrawable(@NonNull Context context, @DrawableRes int resId) {
        Resources resources = context.getResources();
        // Lollipop and later resolve theme attributes through the theme-aware overload.
        return hasLollipop()
                ? resources.getDrawable(resId, context.getTheme())
                : resources.getDrawable(resId);
    }

    private static int getTextHeight(@NonNull SpacingTextView textView) {
        // getLineTop(lineCount) is the bottom of the last line, so adding the compound padding
        // gives the full text height. The layout exists because this runs after a measure.
        return textView.getLayout().getLineTop(textView.getLineCount())
                + textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
    }

    /**
     * An animation that either expands or collapses the text view by modifying its
     * max height and alpha properties.
     */
    class ExpandAnimation extends Animation {
        private final int startHeight;
        private final int endHeight;
        private final View view;

        public ExpandAnimation(View view, int startHeight, int endHeight) {
            this.view = view;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            setDuration(animDuration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {

            // modify text view properties
            int height = (int) ((endHeight - startHeight) * interpolatedTime + startHeight);
            // The text view's max height follows the container height. Halfway from 200 to 500
            // gives 350, and with a collapsedOffset of 40 the text may be 310 tall.
            textView.setMaxHeight(height - collapsedOffset);
            // A start alpha of exactly 1 leaves nothing to fade. Otherwise a start of 0.7 at time
            // 0.5 gives 0.7 + 0.3 × 0.5 = 0.85.
            if (Float.compare(animAlphaStart, 1.0f) != 0) {
                setViewAlpha(textView, animAlphaStart + (1.0f - animAlphaStart) * interpolatedTime);
            }

            // force relayout as we are modifying properties of the text view
            view.getLayoutParams().height = height;
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Called from onAnimationEnd after a click, not when onMeasure first clamps the text.
     */
    public static interface OnExpandStateChangeListener {
        /**
         * Called when the expand/collapse animation has finished.
         *
         * @param textView   TextView being expanded/collapsed.
         * @param isExpanded The current expanded state.
         */
        public void onExpandStateChanged(SpacingTextView textView, boolean isExpanded);
    }
}
