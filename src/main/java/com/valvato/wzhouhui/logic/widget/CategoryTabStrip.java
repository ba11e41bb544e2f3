/*
 * Horizontally scrolling tab row bound to a ViewPager. setupWithViewPager installs an inner page
 * listener and builds one tab view per adapter page. The listener records the current page and its
 * fractional offset, scrolls the strip so the indicator stays within the edge margins, and
 * invalidates. draw uses those two shared fields to slide an underline between the current and
 * next tab and repaint highlighted text clipped to it. It also overlays edge drawables when more
 * content lies off-screen. The caller's own page listener is called after the strip's handling.
 */
package com.valvato.wzhouhui.logic.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

@SuppressLint("NewApi")
public class CategoryTabStrip extends HorizontalScrollView {
	private LayoutInflater inflater;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private LinearLayout tabContainer;
	private LinearLayout.LayoutParams tabLayoutParams;
	private Drawable indicatorDrawable, leftEdgeDrawable, rightEdgeDrawable;
	/**
	 * One reusable drawable each for the tab before, at and after currentTab, indexed by
	 * i-currentTab+1.
	 */
	private TextDrawable[] highlightDrawables;
	/**
	 * Set on the ViewPager in place of the caller's listener, which it forwards to.
	 */
	private final InnerPageListener internalPageListener = new InnerPageListener();
	private Rect indicatorRect;
	/**
	 * currentTab is the left page of the pair being dragged, as reported by onPageScrolled, not
	 * necessarily the selected page.
	 */
	private int tabCount, currentTab = 0;
	/**
	 * Fraction from 0 to 1 of the way from currentTab toward the next tab; it drives the
	 * indicator's interpolation.
	 */
	private float positionOffset = 0;
	private boolean centerTabs;
	/**
	 * edgeMargin starts as 10 and is converted from dp to pixels in the constructor; lastScrollX
	 * caches the last scroll set by scrollToTab.
	 */
	private int edgeMargin = 10, lastScrollX = 0;

	/**
	 * Turning centering on also requests a hardware layer; turning it off leaves the current layer
	 * type.
	 */
	public void setTabCenter(boolean isCenter) {
		centerTabs = isCenter;
		if(isCenter)
			setLayerType(LAYER_TYPE_HARDWARE, null);
		invalidate();
	}
	
	public CategoryTabStrip(Context context) {
		this(context, null);
	}

	public CategoryTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * All tabs live in one horizontal container. Fill-viewport lets a few tabs stretch across the
	 * strip, and setWillNotDraw(false) is needed so the overridden draw runs.
	 */
	public CategoryTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflater = LayoutInflater.from(context);
		highlightDrawables = new TextDrawable[3];
		for(int i=0; i<highlightDrawables.length; i++) {
			highlightDrawables[i] = new TextDrawable(getContext());
		}
		indicatorRect = new Rect();
		setFillViewport(true);
		setWillNotDraw(false);
		tabContainer = new LinearLayout(context);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		tabContainer.setBackgroundResource(R.color.white);
		addView(tabContainer);
		edgeMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, edgeMargin, getResources().getDisplayMetrics());
		tabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		indicatorDrawable = getResources().getDrawable(R.drawable.bg_category_indicator);
		leftEdgeDrawable = getResources().getDrawable(R.drawable.ic_category_left_edge);
		rightEdgeDrawable = getResources().getDrawable(R.drawable.ic_category_right_edge);
		leftEdgeDrawable = getResources().getDrawable(R.drawable.xml_color_tran);
		rightEdgeDrawable = getResources().getDrawable(R.drawable.xml_color_tran);
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

	/**
	 * Stores both arguments, then throws IllegalStateException if the pager has no adapter. This
	 * replaces any listener already set on the pager.
	 */
	public void setupWithViewPager(final ViewPager viewPager, final ViewPager.OnPageChangeListener pageChangeListener) {
		this.viewPager = viewPager;
		this.pageChangeListener = pageChangeListener;
		if (viewPager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager.setOnPageChangeListener(internalPageListener);
		populateTabs();
	}

	public void setViewPager(ViewPager viewPager, ViewPager.OnPageChangeListener pageChangeListener) {
		setupWithViewPager(viewPager, pageChangeListener);
	}

	/** Shows the page of the tab at position, as a tap on the tab does. */
	public void setCurrentItem(int position) {
		viewPager.setCurrentItem(position);
	}

	public void selectTab(int position) {
		setCurrentItem(position);
	}

	/**
	 * Rebuilds every tab from the adapter; call it again after the adapter's pages change. Each
	 * page title must be non-null, since toString is called on it.
	 */
	public void populateTabs() {
		tabContainer.removeAllViews();
		tabCount = viewPager.getAdapter().getCount();
		String tabTitle;
		for (int i = 0; i < tabCount; i++) {
			tabTitle = viewPager.getAdapter().getPageTitle(i).toString();
			addTab(i, tabTitle);
		}
	}

	@SuppressLint("NewApi")
	private void addTab(final int position, final String title) {
		final ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.view_category_tab, this, false);
		final TextView categoryNameText = (TextView) layout.findViewById(R.id.category_text);
		categoryNameText.setText(title);
		categoryNameText.setGravity(Gravity.CENTER);
		categoryNameText.setSingleLine();
		categoryNameText.setFocusable(true);
		categoryNameText.setTextColor(getResources().getColor(R.color.category_tab_text));
		if(tabCount <= 3){
			categoryNameText.setPadding(DisplayUtils.dipToPx(getContext(), 30), 0, DisplayUtils.dipToPx(getContext(), 30), 0);
		}
		
		
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				viewPager.setCurrentItem(position);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		tabContainer.addView(layout, position, tabLayoutParams);
	}

	@SuppressLint("NewApi")
	private void updateIndicator(final Rect rect) {
		for(int i=0; i<tabContainer.getChildCount(); i++) {
			ViewGroup child = (ViewGroup) tabContainer.getChildAt(i);
			if(child != null)
			{
				if(i != currentTab)
				{
					TextView textView = (TextView) child.findViewById(R.id.category_text);
					textView.setTextColor(getResources().getColor(R.color.black));
				}
			}
		}
		final ViewGroup titleLayout = (ViewGroup) tabContainer.getChildAt(currentTab);
		if(titleLayout == null){
			DebugLog.logObject("CategoryTabStrip", "currentTab == null");
			return;
		}
		TextView textView = (TextView) titleLayout.findViewById(R.id.category_text);
		textView.setTextColor(getResources().getColor(R.color.colorAccent));
		float startX = titleLayout.getLeft()+textView.getLeft();
		float endX = startX+textView.getWidth();
		if(positionOffset>0&&currentTab<(tabCount-1))
		{
			ViewGroup nextLayout = (ViewGroup) tabContainer.getChildAt(currentTab+1);
			TextView textView2 = (TextView) nextLayout.findViewById(R.id.category_text);
			float startX2 = nextLayout.getLeft()+textView2.getLeft();
			float endX2 = startX2+textView2.getWidth();

			startX = startX*(1-positionOffset)+startX2*positionOffset;
			endX = endX*(1-positionOffset)+endX2*positionOffset;
		}
		final int left = (int) startX + getPaddingLeft();
		final int right = (int) endX + getPaddingLeft();
		rect.set(left, titleLayout.getTop() + getPaddingTop()+textView.getTop()+textView.getHeight()-3, right, titleLayout.getTop() + getPaddingTop()+textView.getTop()+textView.getHeight());
	}
	
	/**
	 * How far the content can scroll horizontally: container width minus visible width plus
	 * padding, never below 0, and 0 with no child.
	 */
	private int getScrollRange() {
        return getChildCount() > 0 ? Math.max(0, getChildAt(0).getWidth() - getWidth() + getPaddingLeft() + getPaddingRight()) : 0;
	}

	/**
	 * Keeps the indicator visible with edgeMargin to spare. It scrolls left until the indicator's
	 * left is edgeMargin past the visible start, or right until its right is edgeMargin before the
	 * visible end. E.g. width 400, scrollX 0, margin 20, indicator right at 450 gives
	 * 450-400+20=70.
	 */
	private void scrollToTab(final int position, final int positionOffset) {
		if (tabCount == 0) {
			return;
		}
		
		updateIndicator(indicatorRect);
		int newScrollX = lastScrollX;
		if (indicatorRect.left < getScrollX() + edgeMargin) {
			newScrollX = indicatorRect.left - edgeMargin;
		} else if (indicatorRect.right > getScrollX() + getWidth() - edgeMargin) {
			newScrollX = indicatorRect.right - getWidth() + edgeMargin;
		}
		// Scrolls only when the target changed, avoiding repeated scrollTo calls on every drag
		// frame.
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
		
	}

	/**
	 * Drawing order is children, indicator, clipped highlight text, then edge drawables; with no
	 * tabs only the children are drawn.
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (tabCount == 0) {
			return;
		}

		updateIndicator(indicatorRect);
		if (indicatorDrawable != null) {
			indicatorDrawable.setBounds(indicatorRect);
			indicatorDrawable.draw(canvas);
		}
		
		for(int i=0; i<tabContainer.getChildCount(); i++) {
			// Only currentTab and its direct neighbours can lie under the indicator, and this
			// range keeps i-currentTab+1 inside the three-slot array.
			if(i<(currentTab-1)||i>(currentTab+1))
				continue;
			final ViewGroup layout = (ViewGroup) tabContainer.getChildAt(i);
			final TextView textView = (TextView) layout.findViewById(R.id.category_text);
			if(textView != null) {
				TextDrawable textDrawable = highlightDrawables[i-currentTab+1];
				final int saveCount2 = canvas.save();
				updateIndicator(indicatorRect);
				// With the clip, highlight-coloured text shows only where the bar overlaps the
				// tab's text.
				canvas.clipRect(indicatorRect);
				textDrawable.setText(textView.getText());
				textDrawable.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());
				textDrawable.setTextColor(getResources().getColor(R.color.category_tab_highlight_text));
				textView.setTextColor(getResources().getColor(R.color.black));
				if(currentTab == i)
				{
					textView.setTextColor(getResources().getColor(R.color.colorAccent));
				}
				// Centres the drawable on the tab's text view, in strip coordinates.
				int left = layout.getLeft()+textView.getLeft()+(textView.getWidth() - textDrawable.getIntrinsicWidth()) / 2 + getPaddingLeft();
				int top = layout.getTop()+textView.getTop()+(textView.getHeight() - textDrawable.getIntrinsicHeight()) / 2 + getPaddingTop();
				textDrawable.setBounds(left, top, left + textDrawable.getIntrinsicWidth(), top + textDrawable.getIntrinsicHeight());
				textDrawable.draw(canvas);
				canvas.restoreToCount(saveCount2);
			}
		}
		
		// 画出边栏
		final int saveCount3 = canvas.save();
		final int translateX = getScrollX();
        final int height = getHeight();
        final int width = getWidth();
        // 将canvas移到下个要画图片的位置
        canvas.translate(translateX, 0);
        // The left edge shows only when scrolled past the start, and the right edge only while
        // content remains to the right.
        if(leftEdgeDrawable != null && translateX > 0) {
	        	leftEdgeDrawable.setBounds(0, 0, leftEdgeDrawable.getIntrinsicWidth(), height);
	        leftEdgeDrawable.draw(canvas);
        }
		if(rightEdgeDrawable != null && translateX < getScrollRange()) {
		        rightEdgeDrawable.setBounds(width- rightEdgeDrawable.getIntrinsicWidth(), 0, width, height);
		        rightEdgeDrawable.draw(canvas);
		}
		canvas.restoreToCount(saveCount3);
	}

	private class InnerPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Records the drag state that draw reads; invalidate then repaints the indicator at
			// the new offset.
			currentTab = position;
			CategoryTabStrip.this.positionOffset = positionOffset;
			scrollToTab(position, (int) (positionOffset * tabContainer.getChildAt(position).getWidth()));
			invalidate();
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// When the pager settles, the first and last pages snap the strip fully to its ends.
			// Middle pages get the edge adjustment and, with centering on, a smooth scroll.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				if(viewPager.getCurrentItem()==0){
					CategoryTabStrip.this.scrollTo(0, 0);
				}
				else if(viewPager.getCurrentItem()==(tabCount-1))
				{
					CategoryTabStrip.this.scrollTo(getScrollRange(), 0);
				}
				else {
		            scrollToTab(viewPager.getCurrentItem(), 0);
		            if(centerTabs) {
		                    final ViewGroup titleLayout = (ViewGroup) tabContainer.getChildAt(currentTab);
		                    if(titleLayout != null) {
		                        final TextView textView = (TextView) titleLayout.findViewById(R.id.category_text);
		                        // Centres the tab in the strip and shifts by half its spare width
		                        // around the text. E.g. tab at content x 500, width 200, text 160,
		                        // strip 400: centre 600-200=400, plus (200-160)/2=20, scrolls to
		                        // 420.
		                        final int tabStart = titleLayout.getLeft() -  CategoryTabStrip.this.getScrollX();
		                        final int width = titleLayout.getMeasuredWidth();
		                        final int textWidth = textView.getMeasuredWidth();
		                        final int tabEnd = tabStart + width;
		                        final int tabCenter = tabStart + width / 2;
		                        final int containerCenter = getWidth() / 2;
		                        final int centerDisp = tabCenter + getScrollX() - containerCenter;
		                        final int scrollTo = centerDisp + (width - textWidth) / 2;
		                        CategoryTabStrip.this.smoothScrollTo(scrollTo, 0);
		                    }
		        	}
				}
			}
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			NBSEventTraceEngine.onPageSelectedEnter(position, this);
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
			NBSEventTraceEngine.onPageSelectedExit(position);
		}
	}
}
