/*
 * Draws a vertical strip of index letters, A to Z then "#", and turns touches on it into letter
 * selections. onDraw splits the view height into equal rows and paints each letter centred in its
 * row, highlighting the one at selectedIndex. dispatchTouchEvent maps the touch y to a row,
 * updates selectedIndex, notifies the listener and the optional hint TextView, and clears the
 * selection, background and hint on lift.
 */
package com.global.team.library.widget.sortablelist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.global.team.library.R;
import com.global.team.library.utils.common.DeviceUtils;

public class SideBar extends View {
    // 触摸事件
    private OnTouchingLetterChangedListener touchingLetterListener;
    // 字母索引
    public static String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z", "#" };
    // 选中
    private int selectedIndex = -1;
    /**
     * One paint is shared by all letters; it is reset after each one, so the highlight colour and
     * bold flag do not carry into the next letter.
     */
    private Paint paint = new Paint();

    /**
     * Optional; it shows the current letter while a finger is down and is hidden on lift.
     */
    private TextView hintTextView;

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context) {
        super(context);
    }

    public void setTextView(TextView mTextDialog) {
        this.hintTextView = mTextDialog;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();// 获取对应高度
        int width = getWidth(); // 获取对应宽度
        // Integer division: a height of 540 with 27 letters gives 20 px per row, and any leftover
        // pixels stay empty at the bottom.
        int singleHeight = height / LETTERS.length;// 获取每一个字母的高度

        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(getResources().getColor(R.color.tlib_colorAccent));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(DeviceUtils.dp2px(getContext(), 10f));
            // 选中的状态
            if (i == selectedIndex) {
                paint.setColor(Color.GREEN);
                paint.setFakeBoldText(true);
            }
            // x坐标等于中间-字符串宽度的一半.
            float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
            // y is the text baseline at the bottom of row i, so row 0 is drawn at 20 and row 1 at
            // 40 with 20 px rows.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            paint.reset();// 重置画笔
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();// 点击y坐标
        final int oldSelected = selectedIndex;
        final OnTouchingLetterChangedListener listener = touchingLetterListener;
        final int currentSelectedIndex = (int) (y / getHeight() * LETTERS.length);// 点击y坐标所占总高度的比例*LETTERS数组的长度就等于点击的字母下标.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture while the finger drags
                // along the bar.
                getParent().requestDisallowInterceptTouchEvent(true);
                // 按下即选中所点的字母, 同滑动
            default:
                setBackgroundResource(R.drawable.tlib_bg_slide);
                // Listener and hint update only when the row changes, not on every move event.
                if (oldSelected != currentSelectedIndex) {
                    if (currentSelectedIndex >= 0
                            && currentSelectedIndex < LETTERS.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(LETTERS[currentSelectedIndex]);
                        }
                        if (hintTextView != null) {
                            hintTextView.setText(LETTERS[currentSelectedIndex]);
                            hintTextView.setVisibility(VISIBLE);
                        }
                        selectedIndex = currentSelectedIndex;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                selectedIndex = -1;
                invalidate();
                if (hintTextView != null) {
                    hintTextView.setVisibility(INVISIBLE);
                }
                break;
        }
        // Always consumes the event, so the view keeps receiving the move and up events of the
        // gesture.
        return true;
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.touchingLetterListener = onTouchingLetterChangedListener;
    }

    /**
     * 点击字母
     */
    public interface OnTouchingLetterChangedListener {
        /**
         * Called with the newly touched letter, once per change of row.
         */
        void onTouchingLetterChanged(String s);
    }
}
