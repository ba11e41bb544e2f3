/*
 * Shows a banner of pages that loops. setData wraps the items in a LoopPagerAdapter, jumps to item
 * 1 and arms a 5-second auto-advance timer, and an internal page listener keeps the index display
 * and the loop in step. When the adapter reports more than three pages, item 0 is treated as a
 * copy of the last real page and the final item as a copy of the first, so a scroll that settles
 * on either one is followed by a jump without animation to the matching real page. Every page
 * selection restarts the timer, so a manual swipe postpones the next automatic advance.
 */
package com.global.team.library.widget.loopviewpager;

import android.content.Context;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.team.library.R;
import com.global.team.library.utils.common.DeviceUtils;
import com.global.team.library.utils.handler.SafeHandler;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

/**
 * 实现广告条循环ViewPager， 通过viewPager.setCurrentItem(n,false)强制切换第n页
 */
public class CustomLoopViewPager extends RelativeLayout {
    private ViewPager viewPager;
    private LoopPagerAdapter adapter;
    private LinearLayout dotsLayout;
    /**
     * Cleared by stopAutoScroll and never set back in this class; both startAutoScroll and the
     * timer message check it.
     */
    private boolean autoScrollEnabled = true;
    private TextView whiteIndexText;
    private TextView blackIndexText;
    /**
     * 0 hides the index, 1 builds one dot per real page and 2 shows "n/total" text; it is read by
     * updateDots and on each selection, so a change shows only at the next setData or page change.
     */
    private int indexStyle = 1;
    /**
     * 0 means no tint, so a fully transparent color can never be applied to the highlighted dot.
     */
    private int dotColor;
    private PagerClickListener pagerClickListener;

    /**
     * Message 0 moves one page with animation but does not post itself again; the onPageSelected
     * that follows calls startAutoScroll, which keeps the cycle going. Example with 5 pages: from
     * item 4 the next item 5 exceeds the last index 4, so it wraps to 0.
     */
    private SafeHandler autoScrollHandler = new SafeHandler(getContext(), new SafeHandler.MessageCallback() {
        @Override
        public void onMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // After stopAutoScroll a message already queued still arrives; it is dropped
                    // here along with any others.
                    if (!autoScrollEnabled) {
                        autoScrollHandler.removeMessages(0);
                        break;
                    }
                    // With fewer than two pages nothing moves, no selection follows, and so the
                    // timer is not re-armed.
                    int adCount = adapter == null ? 0 : adapter.getCount();
                    if (adCount > 1) {
                        int item = viewPager.getCurrentItem() + 1;
                        if (item > --adCount) {
                            item = 0;
                        }
                        viewPager.setCurrentItem(item, true);
                    }
                    break;
            }
        }
    });

    public CustomLoopViewPager(Context context) {
        this(context, null);
    }

    public CustomLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setMinimumHeight(DeviceUtils.dp2px(getContext(), 80));
        // Inflating with no parent means the XML root's layout params are dropped; addView then
        // gives the view default wrap-content params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tlib_loop_viewpager, null);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        dotsLayout = (LinearLayout) view.findViewById(R.id.layout_dots);
        whiteIndexText = (TextView) view.findViewById(R.id.tv_pager_index_white);
        blackIndexText = (TextView) view.findViewById(R.id.tv_pager_index_black);
        addView(view);
    }

    public void stopAutoScroll() {
        this.autoScrollEnabled = false;
    }

    public void setIndexStyle(int indexStyle) {
        this.indexStyle = indexStyle;
    }

    public void setIndexDotColor(@ColorInt int color) {
        dotColor = color;
    }

    public void setOnPagerClickListener(PagerClickListener pagerClickListener) {
        this.pagerClickListener = pagerClickListener;
    }

    protected PagerClickListener getPagerClickListener() {
        return pagerClickListener;
    }

    /**
     * A null list is ignored and keeps the current pages; any other list replaces the adapter. The
     * dots need the new adapter's count, and the inner listener is registered before the pager
     * moves to item 1.
     */
    public void setData(List<? extends LoopPagerItem> pagerItemList) {
        if (pagerItemList != null) {
            adapter = new LoopPagerAdapter(this);
            adapter.setItems(pagerItemList);
            viewPager.setAdapter(adapter);
            updateDots();
            refreshInnerPageListener();
            // 定位到第一页，实际数据中的第0页
            resetToFirstPage();
            // Auto Scroll
            startAutoScroll();
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener;
    private ViewPager.OnPageChangeListener innerPageChangeListener;

    /**
     * At most one outside listener is kept on the pager: a new one replaces the previous, and null
     * only detaches the previous one from the pager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        if (null == onPageChangeListener && null != this.pageChangeListener) {
            viewPager.removeOnPageChangeListener(this.pageChangeListener);
        } else if (null != onPageChangeListener) {
            if (null != this.pageChangeListener) {
                viewPager.removeOnPageChangeListener(this.pageChangeListener);
            }
            this.pageChangeListener = onPageChangeListener;
            viewPager.addOnPageChangeListener(onPageChangeListener);
        }
    }

    /**
     * Only counts above three get an index. Example: 5 pages give 3 dots, the first one
     * highlighted to match item 1. Style 2 only makes dotsLayout visible; its text is written on
     * page selection.
     */
    private void updateDots() {
        int pageCount = adapter == null ? 0 : adapter.getCount();
        if (pageCount > 3) {
            if (indexStyle == 0) {
                dotsLayout.setVisibility(View.GONE);
            } else if (indexStyle == 1) {
                dotsLayout.setVisibility(View.VISIBLE);
                // Drops dots left from an earlier setData before rebuilding.
                dotsLayout.removeAllViews();
                //数据中页面数
                pageCount -= 2;
                for (int i = 0; i < pageCount; i++) {
                    ImageView dot = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.tlib_item_loop_dot, viewPager, false);
                    if (i == 0) {
                        if (dotColor != 0) {
                            dot.setColorFilter(dotColor);
                        } else {
                            dot.clearColorFilter();
                        }
                        dot.setImageResource(R.drawable.tlib_dot_black);
                    } else {
                        dot.clearColorFilter();
                        dot.setImageResource(R.drawable.tlib_dot_white);
                    }
                    dotsLayout.addView(dot);
                }
            } else if (indexStyle == 2) {
                dotsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            dotsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Removing the old inner listener first stops repeated setData calls from stacking several
     * listeners on the pager.
     */
    private void refreshInnerPageListener() {
        if (null != innerPageChangeListener) {
            viewPager.removeOnPageChangeListener(innerPageChangeListener);
        }
        innerPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                NBSEventTraceEngine.onPageSelectedEnter(position, this);
                startAutoScroll();
                int pageCount = adapter.getCount();

                //数据中页面数
                int length = pageCount > 3 ? pageCount - 2 : pageCount;
                // Maps a pager item to a real-page index. Example with 5 pages: item 0 gives 2
                // (the last real page), item 4 gives 0 and item 2 gives 1. At three pages or fewer
                // the item is used as is.
                if (pageCount > 3) {
                    if (position == 0) {
                        position = length - 1;
                    } else if (position == pageCount - 1) {
                        position = 0;
                    } else {
                        position--;
                    }
                }
                if (indexStyle == 1) {
                    for (int i = 0; i < length; i++) {
                        // Skips indexes with no dot, for example when the dots were built under
                        // another style or page count.
                        if (i < dotsLayout.getChildCount()) {
                            // A child that is not an ImageView fails the cast and is logged, and
                            // the loop goes on to the other dots.
                            try {
                                ImageView imageView = (ImageView) dotsLayout.getChildAt(i);
                                if (i == position) {
                                    if (dotColor != 0) {
                                        imageView.setColorFilter(dotColor);
                                    } else {
                                        imageView.clearColorFilter();
                                    }
                                    imageView.setImageResource(R.drawable.tlib_dot_black);
                                } else {
                                    imageView.clearColorFilter();
                                    imageView.setImageResource(R.drawable.tlib_dot_white);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (indexStyle == 2) {
                    // Both text views get the same text, e.g. "2/3" for the second of three real
                    // pages.
                    whiteIndexText.setText(position + 1 + "/" + length);
                    blackIndexText.setText(position + 1 + "/" + length);
                }
                NBSEventTraceEngine.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int currentItem = viewPager.getCurrentItem();
                // The jump waits for the idle state, so it comes only after the scroll has
                // settled. Example with 5 pages: settling on item 0 jumps to 3, settling on item 4
                // jumps to 1.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int pageCount = adapter.getCount();
                    //大于3页才需要重定位
                    if (pageCount > 3) {
                        //移动到第0页，则定位到数据中最后一页,数据中最后1页实际为instance的第pageCount-2页
                        if (currentItem == 0) {
                            viewPager.setCurrentItem(pageCount - 2, false);
                        }
                        //移动到instance的第pageCount-1页（数据中第0页的副本）
                        else if (currentItem == --pageCount) {
                            //数据中第0页实际为instance的第1页
                            viewPager.setCurrentItem(1, false);
                        }
                    }
                }
            }
        };
        viewPager.addOnPageChangeListener(innerPageChangeListener);
    }

    /**
     * With more than one page the pager moves to item 1, the first real page when the ends hold
     * copies.
     */
    private void resetToFirstPage() {
        // 定位到第一页，实际数据中的第0页
        int pageCount = adapter == null ? 0 : adapter.getCount();
        if (pageCount > 1) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Removing the pending message first keeps a single timer, so each call restarts the full 5000
     * ms wait instead of queuing another advance.
     */
    protected void startAutoScroll() {
        // Auto Scroll
        if ((adapter == null ? 0 : adapter.getCount()) > 1 && autoScrollEnabled) {
            autoScrollHandler.removeMessages(0);
            autoScrollHandler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    /**
     * Only AT_MOST sizes are replaced, width by the screen width and height by 80 dp. Example:
     * wrap_content on both sides gives screen width by 80 dp; EXACTLY or UNSPECIFIED sizes keep
     * what super measured.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = DeviceUtils.getScreenWidth(getContext());
        int height = DeviceUtils.dp2px(getContext(), 80);
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(width, height);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(width, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, height);
        }
    }
}
