/*
 * Draws a vertical picker wheel. The view sizes itself from the adapter's longest text and an
 * optional label, builds cached StaticLayouts for the neighbouring items, the current item and the
 * label, and paints them under a one-item selection band and white fades at the top and bottom
 * edges. scrollOffset is the shared scrolling state: doScroll adds pixels to it and turns each
 * whole item height into a change of currentItem, notifying change listeners, while onDraw shifts
 * the item text by it. resetLayouts drops the cached layouts, and onDraw rebuilds them lazily.
 * Touch goes to a GestureDetector, and a finger-up it does not handle snaps to the nearest item
 * through the Scroller and a queued finish message.
 */
package com.renvotec.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.valvato.wzhouhui.R;

import java.util.LinkedList;
import java.util.List;

public class WheelView extends View
{
    /**
     * 顶部和底部的透明渐变色。
     */
    private static final int[] GRADIENT_COLORS =
    { 0xFFFFFFFF, 0x00FFFFFF, 0x00FFFFFF };

    /**显示字体的大小，单位px**/
    public int textSize;

    /**滑轮之间的像素点**/
    private final int verticalPadding = textSize / 5;

    /**滑动器的数据源**/
    WheelAdapter adapter = null;

    /**当前的选择的条目**/
    int currentItem = 0;

    /**文字的画笔*/
    private TextPaint itemPaint, labelPaint;

    /**条目、当前值和标签的文字布局**/
    private StaticLayout currentLayout, itemsLayout, labelLayout;

    /**条目右侧的标签文字**/
    private String label;

    /**文字的宽度**/
    private int itemsWidth = 0, labelWidth = 0;

    /**最多展示几项内容**/
    private int visibleItems = 5;

    /**每一行文字的高度**/
    private int itemHeight = 0;

    /**是否循环滚动**/
    boolean isCyclic = false;

    /**border上下的选中框**/
    private Drawable centerDrawable;

    /**顶部和底部的渐变的布局**/
    private GradientDrawable topShadow, bottomShadow;

    /**是否在滚动中**/
    boolean isScrolling;

    /**滑动的时候的位置 单位px**/
    int scrollOffset;

    /**滑动手势*/
    private GestureDetector gestureDetector;

    /**scroller*/
    Scroller scroller;

    /**
     * Reset to 0 in snapToItem before a snap animation starts.
     */
    int scrollAccumulator;

    /**条目变化的监听器**/
    List<OnWheelChangedListener> changeListeners = new LinkedList<OnWheelChangedListener>();

    /**
     * Notified only when isScrolling changes, through startScrolling and stopScrolling.
     */
    List<OnWheelScrollListener> scrollListeners = new LinkedList<OnWheelScrollListener>();

    /**
     * Created as a field initializer, which runs before any constructor body, so it already exists
     * when initialize hands it to the GestureDetector.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new WheelGestureListener(this);

    /**
     * Both message types are removed together in cancelMessages, so scheduling one also drops any
     * pending message of the other type.
     */
    private final int MESSAGE_SCROLL = 0;

    private final int MESSAGE_FINISH_SCROLL = 1;

    Handler messageHandler = new WheelMessageHandler(this);

    /**
     * Every constructor calls initialize, so the gesture detector and scroller exist whether the
     * view is built in code or inflated from XML.
     */
    public WheelView(Context context)
    {
        super(context);
        initialize(context);
    }

    public WheelView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * 初始化
     * 
     * @param context
     */
    private void initialize(Context context)
    {
        gestureDetector = new GestureDetector(context, gestureListener);
        // With long press off, a finger that is held still and then dragged still produces scroll
        // events instead of a long-press event.
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
    }

    /**
     * Resets layouts
     */
    final void resetLayouts()
    {
        // A null itemsLayout makes onDraw rebuild the layouts from the current item. The offset is
        // zeroed because the rebuilt text is centred on the new currentItem.
        itemsLayout = null;
        currentLayout = null;
        scrollOffset = 0;
    }

    /**
     * 拼接可见条目的文字，每行一项
     * 
     * @param useCurrent 是否包含当前条目
     * @return 条目文字
     */
    private String buildItemsText(boolean useCurrent)
    {
        StringBuilder itemsText = new StringBuilder();
        // Adds one hidden line above and one below the visible rows. For visibleItems 5, addItems
        // is 3 and the text covers currentItem-3 to currentItem+3: seven lines joined by six
        // newlines, with no trailing newline.
        int addItems = visibleItems / 2 + 1;

        for (int i = currentItem - addItems; i <= currentItem + addItems; i++)
        {
            // When useCurrent is false, the current item's line is left empty but keeps its
            // newline, so every other item stays on the same line index. The current text is then
            // drawn separately by currentLayout.
            if (useCurrent || i != currentItem)
            {
                String text = null;

                if (adapter != null && adapter.getItemsCount() != 0)
                {
                    int count = adapter.getItemsCount();
                    if (isCyclic || i >= 0 && i < count)
                    {
                        // The double modulo maps negative indexes into range. For i = -2 and count
                        // = 10: (-2 % 10 + 10) % 10 = 8. Out-of-range indexes on a non-cyclic
                        // wheel leave the line empty.
                        text = adapter.getItem((i % count + count) % count);
                    }

                }

                if (text != null)
                {
                    itemsText.append(text);
                }

            }

            if (i < currentItem + addItems)
            {
                itemsText.append("\n");
            }
        }

        return itemsText.toString();
    }

    /**
     * @return 展示的数据的长度
     */
    private int getMaxTextLength()
    {
        WheelAdapter adapter = this.adapter;
        if (adapter == null)
        {
            return 0;
        }

        // A positive adapter maximum skips the scan. Otherwise the longest string among the items
        // from visibleItems/2 before currentItem (clamped at 0) up to currentItem+visibleItems
        // (clamped at the count) is used, measured in characters.
        int adapterLength = adapter.getMaximumLength();
        if (adapterLength > 0)
        {
            return adapterLength;
        }
        String maxText = null;
        int addItems = this.visibleItems / 2;
        for (int i = Math.max(currentItem - addItems, 0); i < Math.min(currentItem
                + this.visibleItems, adapter.getItemsCount()); i++)
        {
            String text = adapter.getItem(i);
            if (text != null && (maxText == null || maxText.length() < text.length()))
            {
                maxText = text;
            }
        }

        return maxText != null ? maxText.length() : 0;
    }

    /**
     * 获取每一项的高度
     * 
     * @return current height
     */
    final int getItemHeight()
    {
        if (itemHeight != 0)
        {
            return itemHeight;
        }
        else
            if (itemsLayout != null && itemsLayout.getLineCount() > 2)
            {
                itemHeight = itemsLayout.getLineTop(2) - itemsLayout.getLineTop(1);
                return itemHeight;
            }

        return getHeight() / visibleItems;
    }

    /**
     * 计算宽度
     * 
     * @param widthSize
     * @param mode
     * @return current width
     */
    private int measureWidth(int widthSize, int mode)
    {
        int width = 0;
        // Paints, the selection drawable and the shadows are created lazily on the first measure,
        // and onDraw relies on them existing.
        if (itemPaint == null)
        {
            itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
            itemPaint.setTextSize(textSize);
        }
        if (labelPaint == null)
        {
            labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG
                    | Paint.DITHER_FLAG);
            labelPaint.setTextSize(textSize);
            labelPaint.setShadowLayer(0.1f, 0, 0.1f, 0xFFC0C0C0);
        }
        if (centerDrawable == null)
        {
            centerDrawable = this.getContext().getResources().getDrawable(R.drawable.wheel_val);
        }
        if (topShadow == null)
        {
            topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    GRADIENT_COLORS);
        }
        if (bottomShadow == null)
        {
            bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    GRADIENT_COLORS);
        }
        this.setBackgroundResource(R.drawable.wheel_bg);
        int maxLength = getMaxTextLength();
        if (maxLength > 0)
        {
            // The width is estimated as characters times the rounded-up width of the digit "0".
            // For example, a maximum of 4 characters and a digit width of 12.3 give 4 * 13 = 52,
            // plus the 10 added below for 62.
            itemsWidth = (int)(maxLength * FloatMath.ceil(Layout.getDesiredWidth("0", itemPaint)));
        }
        else
        {
            itemsWidth = 0;
        }
        itemsWidth += 10;
        labelWidth = 0;
        if (label != null && label.length() > 0)
        {
            labelWidth = (int)FloatMath.ceil(Layout.getDesiredWidth(label, labelPaint));
        }

        boolean recalculate = false;
        if (mode == MeasureSpec.EXACTLY)
        {
            width = widthSize;
            recalculate = true;
        }
        else
        {
            // 10 px is reserved on each side, matching the 10 px translate in onDraw, plus an 8 px
            // gap before the label when there is one.
            width = itemsWidth + labelWidth + 2 * 10;
            if (labelWidth > 0)
            {
                width += 8;
            }

            width = Math.max(width, getSuggestedMinimumWidth());

            if (mode == MeasureSpec.AT_MOST && widthSize < width)
            {
                width = widthSize;
                recalculate = true;
            }
        }

        if (recalculate)
        {
            // In a fixed or clipped width, the space left after the margins and gap is split
            // between items and label in proportion to their natural widths. For example, width
            // 100 gives pureWidth 72; with itemsWidth 62 and labelWidth 30, items get (int)(62 *
            // 72 / 92) = 48 and the label gets 24.
            int pureWidth = width - 8 - 2 * 10;
            if (pureWidth <= 0)
            {
                itemsWidth = labelWidth = 0;
            }
            if (labelWidth > 0)
            {
                double newWidthItems = (double)itemsWidth * pureWidth / (itemsWidth + labelWidth);
                itemsWidth = (int)newWidthItems;
                labelWidth = pureWidth - itemsWidth;
            }
            else
            {
                // Without a label, the unused 8 px gap goes to the items.
                itemsWidth = pureWidth + 8;
            }
        }

        if (itemsWidth > 0)
        {
            buildLayouts(itemsWidth, labelWidth);
        }

        return width;
    }

    /**
     * Builds layouts
     * 
     * @param width items
     * @param widthLabel lable
     */
    private void buildLayouts(int width, int widthLabel)
    {
        // Build items layout
        if (itemsLayout != null && itemsLayout.getWidth() <= width)
        {
            itemsLayout.increaseWidthTo(width);
        }
        else
        {
            // The current item appears in the items layout only while scrolling. At rest it is
            // left blank here and drawn by currentLayout with labelPaint. With a label, the text
            // is aligned to the opposite edge so it sits next to the label; otherwise it is
            // centred.
            itemsLayout = new StaticLayout(buildItemsText(isScrolling), itemPaint, width,
                    widthLabel > 0 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER, 1,
                    15, false);
        }

        // Build current value layout
        if (isScrolling || currentLayout != null && currentLayout.getWidth() <= width)
        {
            if (isScrolling)
            {
                // While scrolling, there is no separate current-value layout, because the current
                // item moves with the rest of the items text.
                currentLayout = null;
            }
            else
            {
                currentLayout.increaseWidthTo(width);
            }

        }
        else
        {
            String text = adapter != null ? adapter.getItem(currentItem) : null;
            currentLayout = new StaticLayout(text != null ? text : "", labelPaint, width,
                    widthLabel > 0 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER, 1,
                    15, false);
        }

        // Build label layout
        if (widthLabel > 0)
        {
            if (labelLayout != null && labelLayout.getWidth() <= widthLabel)
            {
                labelLayout.increaseWidthTo(widthLabel);
            }
            else
            {
                labelLayout = new StaticLayout(label, labelPaint, widthLabel,
                        Layout.Alignment.ALIGN_NORMAL, 1, 15, false);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = 0;
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specSizeHeigth = MeasureSpec.getSize(heightMeasureSpec);

        width = measureWidth(specSizeWidth, specModeWidth);
        int height = 0;
        if (specModeHeight == MeasureSpec.EXACTLY)
        {
            height = specSizeHeigth;
        }
        else
        {
            if (itemsLayout == null)
            {
                height = 0;
            }
            else
            {
                // The height is derived from the item height. With itemsLayout still null it falls
                // to 0, and an AT_MOST bound then caps it.
                height = Math.max(
                        getItemHeight() * visibleItems - verticalPadding * 2 - 15,
                        getSuggestedMinimumHeight());
            }

            if (specModeHeight == MeasureSpec.AT_MOST)
            {
                height = Math.min(height, specSizeHeigth);
            }

        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // 如果缓存丢失，重建layout
        if (itemsLayout == null)
        {
            if (itemsWidth == 0)
            {
                measureWidth(getWidth(), MeasureSpec.EXACTLY);
            }
            else
            {
                buildLayouts(itemsWidth, labelWidth);
            }
        }

        if (itemsWidth > 0)
        {
            canvas.save();
            canvas.translate(10, -verticalPadding);
            canvas.save();
            canvas.translate(0, -itemsLayout.getLineTop(1) + scrollOffset);
            itemPaint.setColor(0xFF000000);
            itemPaint.drawableState = getDrawableState();
            itemsLayout.draw(canvas);
            canvas.restore();
            labelPaint.setColor(0xFF000000);
            labelPaint.drawableState = getDrawableState();
            Rect bounds = new Rect();
            itemsLayout.getLineBounds(visibleItems / 2, bounds);
            if (labelLayout != null)
            {
                canvas.save();
                // The label's translate does not include scrollOffset, so it stays fixed beside
                // the band while the items scroll.
                canvas.translate(itemsLayout.getWidth() + 8, bounds.top);
                labelLayout.draw(canvas);
                canvas.restore();
            }
            if (currentLayout != null)
            {
                canvas.save();
                canvas.translate(0, bounds.top + scrollOffset);
                currentLayout.draw(canvas);
                canvas.restore();
            }
            canvas.restore();
        }

        // 画选中框
        int center = getHeight() / 2;
        // The selection band is one item tall and centred vertically in the view.
        int offset = getItemHeight() / 2;
        centerDrawable.setBounds(0, center - offset, getWidth(), center + offset);
        centerDrawable.draw(canvas);

        // Each shadow covers one visible row's share of the height, fading from opaque white at
        // the edge to transparent.
        topShadow.setBounds(0, 0, getWidth(), getHeight() / visibleItems);

        topShadow.draw(canvas);

        bottomShadow.setBounds(0, getHeight() - getHeight() / visibleItems, getWidth(),
                getHeight());
        bottomShadow.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every event is reported as consumed, even with no adapter, so touches never pass to
        // views underneath.
        if (adapter == null)
        {
            return true;
        }
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP)
        {
            snapToItem();
        }

        return true;
    }

    /**
     * 按滑动距离移动，越过整项时切换当前条目
     * 
     * @param delta 滑动的距离，单位px
     */
    final void doScroll(int delta)
    {
        int newItem = 0;
        // Whole items crossed are counted by integer division. With item height 40, scrollOffset
        // 0, delta 90 and currentItem 5 on a non-cyclic wheel at rest, count is 2, pos is 3, and
        // newItem is 3.
        scrollOffset += delta;
        int count = scrollOffset / getItemHeight();
        int pos = currentItem - count;
        // On a cyclic wheel, pos wraps into range. For example, currentItem 1, count 3 and 10
        // items give pos -2, which becomes 8.
        if (isCyclic && adapter.getItemsCount() > 0)
        {
            while (pos < 0)
            {
                pos += adapter.getItemsCount();
            }
            newItem = pos % adapter.getItemsCount();
        }
        else if (isScrolling)
        {
            // While scrolling, a non-cyclic wheel is stopped at its ends: count is cut to the
            // items actually available, so the leftover pixels remain in scrollOffset instead of
            // being consumed.
            if (pos < 0)
            {
                count = currentItem;
            }
            else if (pos >= adapter.getItemsCount())
            {
                count = currentItem - adapter.getItemsCount() + 1;
                newItem = adapter.getItemsCount() - 1;
            }
            else
            {
                newItem = pos;
            }
        }
        else
        {
            newItem = Math.min(Math.max(pos, 0), adapter.getItemsCount() - 1);
        }

        // The offset is saved because resetLayouts, called below when the item changes, zeroes
        // scrollOffset.
        int offset = scrollOffset;
        if (newItem != currentItem)
        {
            if (adapter != null && adapter.getItemsCount() != 0
                    && (isCyclic || newItem >= 0 && newItem < adapter.getItemsCount()))
            {
                while (newItem < 0)
                {
                    newItem += adapter.getItemsCount();
                }
                newItem %= adapter.getItemsCount();
                if (newItem != currentItem)
                {
                    resetLayouts();
                    int oldItem = currentItem;
                    currentItem = newItem;
                    for (OnWheelChangedListener listener : changeListeners)
                    {
                        listener.onChanged(this, oldItem, newItem);
                    }
                    invalidate();
                }
            }
        }
        else
        {
            invalidate();
        }

        // Whole items are removed from the offset. In the example above, 90 - 40 * 2 leaves 10 px.
        scrollOffset = offset - getItemHeight() * count;
        if (scrollOffset > getHeight())
        {
            scrollOffset = scrollOffset % getHeight() + getHeight();
        }
    }

    final void scheduleScroll()
    {
        scheduleMessage(MESSAGE_SCROLL);
    }

    private void scheduleMessage(int type)
    {
        // Any pending scroll or finish message is dropped before the new one is sent, so only the
        // latest request is queued.
        cancelMessages();
        messageHandler.sendEmptyMessage(type);
    }

    final void cancelMessages()
    {
        messageHandler.removeMessages(MESSAGE_SCROLL);
        messageHandler.removeMessages(MESSAGE_FINISH_SCROLL);
    }

    final void snapToItem()
    {
        if (adapter == null)
        {
            return;
        }

        scrollAccumulator = 0;

        boolean changeScroll = false;// 是否可以滚动
        int offset = scrollOffset;
        int itemH = getItemHeight();
        // The direction of the leftover offset decides which end check applies: positive moves
        // toward earlier items, negative toward later ones.
        if (offset > 0)
        {
            changeScroll = currentItem < adapter.getItemsCount();
        }
        else
        {
            changeScroll = currentItem > 0;
        }
        // Past half an item, the target is moved one item plus one pixel in the other direction,
        // so the animation continues to the next item instead of returning. With item height 40
        // and offset 25, the target becomes 25 - 41 = -16.
        if ((isCyclic || changeScroll) && Math.abs(offset) > ((float)itemH / 2))
        {// 滑动距离超出一般将执行滑动
            if (offset < 0)
            {
                offset += itemH + 1;
            }
            else
            {
                offset -= itemH + 1;
            }
        }

        if (Math.abs(offset) > 1)
        {
            // The Scroller animates the remaining distance over 400 ms; the finish message is
            // queued right after starting it.
            scroller.startScroll(0, 0, 0, offset, 400);
            scheduleMessage(MESSAGE_FINISH_SCROLL);
        }
        else
        {
            stopScrolling();
        }
    }

    final void startScrolling()
    {
        // Listeners hear only the transition into scrolling, not repeated calls.
        if (!isScrolling)
        {
            isScrolling = true;
            for (OnWheelScrollListener scrollListener : scrollListeners)
            {
                scrollListener.onScrollingStarted(this);
            }
        }
    }

    final void stopScrolling()
    {
        if (isScrolling)
        {
            for (OnWheelScrollListener scrollListener : scrollListeners)
            {
                scrollListener.onScrollingFinished(this);
            }
            isScrolling = false;
        }
        // This runs even if the wheel was not scrolling. With isScrolling now false, the rebuild
        // leaves the current line out of the items text and draws it with currentLayout.
        resetLayouts();
        invalidate();
    }
}
