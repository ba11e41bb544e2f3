/*
 * Shows a scrollable row of page titles tied to a ViewPager, with an indicator under the current
 * title that slides toward the next as the pager scrolls. setupWithViewPager installs the internal
 * PageListener and builds one tab per adapter page; the listener keeps selectedPosition and
 * positionOffset current, scrolls the strip so the indicator stays visible, redraws, and forwards
 * each callback to the optional external listener. draw recomputes the indicator, paints it,
 * repaints the text of the selected tab and its neighbours clipped to it, then the edge drawables.
 * updateIndicatorRect also recolours titles, so drawing changes text colours.
 */
package com.valvato.wzhouhui.ui.widget;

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
import com.valvato.wzhouhui.util.UserSession;

/**
 * 分类页面的Tab Strip
 */
public class CategoryTabStrip extends HorizontalScrollView {
	/**
	 * Set on the pager in setupWithViewPager, replacing any listener the pager had.
	 */
	private final PageListener internalPageListener = new PageListener();
	
	/**
	 * Optional; receives every pager callback after the strip has handled it.
	 */
	private ViewPager.OnPageChangeListener externalPageListener;
	
	private int selectedPosition = 0;
	/**
	 * Fraction 0..1 of the way from selectedPosition to the next page, as reported by
	 * onPageScrolled.
	 */
	private float positionOffset = 0;
	
	/**
	 * Three drawables for the tabs at selectedPosition - 1, selectedPosition and selectedPosition
	 * + 1, indexed by i - selectedPosition + 1.
	 */
	private TabTextDrawable[] tabTextDrawables;
	private Drawable leftEdgeDrawable;
	private Drawable rightEdgeDrawable;
	private Drawable indicatorDrawable;
	ViewPager viewPager;
	private LinearLayout tabContainer;
	private LinearLayout.LayoutParams tabLayoutParams;
	private Rect indicatorRect;

	/**
	 * Margin kept between the indicator and the viewport edges; 10 dp, which the constructor
	 * converts to pixels, e.g. 20 at density 2.
	 */
	private int edgePadding = 10;
	/**
	 * Scroll X last applied by scrollToSelected; it scrolls only when the new target differs from
	 * this.
	 */
	private int scrollTarget = 0;
	/**
	 * Tab count from the adapter; 0 makes scrollToSelected and draw skip the indicator.
	 */
	private int pageCount;

	private LayoutInflater inflater;
	private boolean centerTabOnSettle;
	
	public CategoryTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflater = LayoutInflater.from(context);
		tabTextDrawables = new TabTextDrawable[3];
		for (int i = 0; i < tabTextDrawables.length; i++) {
			tabTextDrawables[i] = new TabTextDrawable(getContext());
		}
		indicatorRect = new Rect();

		// setWillNotDraw(false) lets the overridden draw, which paints indicator and text, run for
		// this container.
		setFillViewport(true);
		setWillNotDraw(false);

		tabContainer = new LinearLayout(context);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tabContainer.setBackgroundResource(R.color.white);
		addView(tabContainer);

		edgePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, edgePadding, getResources().getDisplayMetrics());

		tabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		indicatorDrawable = getResources().getDrawable(R.drawable.bg_category_indicator);
		leftEdgeDrawable = getResources().getDrawable(R.drawable.ic_category_left_edge);
		rightEdgeDrawable = getResources().getDrawable(R.drawable.ic_category_right_edge);
		// Both edges end up using R.drawable.xml_color_tran, as these assignments replace the two
		// above.
		leftEdgeDrawable = getResources().getDrawable(R.drawable.xml_color_tran);
		rightEdgeDrawable = getResources().getDrawable(R.drawable.xml_color_tran);
		setLayerType(View.LAYER_TYPE_HARDWARE,null);
	}

	/**
	 * Enables the 'settle' animation when selecting a new tab.
	 */
	public final void enableCenterTabOnSettle() {
		// Read only when the pager settles on a page other than the first or last.
		centerTabOnSettle = true;
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
		invalidate();
	}

	public CategoryTabStrip(Context context) {
		this(context, null);
	}

	public CategoryTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public final void setupWithViewPager(ViewPager viewPager,ViewPager.OnPageChangeListener onPageChangeListener) {
		this.viewPager = viewPager;
		this.externalPageListener = onPageChangeListener;
		
		// Fails before any tab is built; the pager and external listener are already stored by
		// then.
		if (viewPager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		
		// Add our listener before populateTabs() is called
		viewPager.setOnPageChangeListener(internalPageListener);
		
		populateTabs();
	}
	
	public final void selectTab(int position) {
		// position must be a valid tab index, since the child at position is read unconditionally
		// below; positionOffset keeps its last reported value.
		selectedPosition = position;
		viewPager.setCurrentItem(position);

		final View selectedTitle = tabContainer.getChildAt(position);
		int extraOffset = (int) (positionOffset * selectedTitle.getWidth());

		scrollToSelected();
		invalidate();
	}

	private void scrollToSelected() {
		if (pageCount == 0) {
			return;
		}
		updateIndicatorRect(indicatorRect);
		
		int targetScrollX = scrollTarget;
		
		// At density 2 (margin 20): indicator left 30 with scrollX 50 lies left of 70, so the
		// target is 10; indicator right 500 with scrollX 0 and width 400 passes 380, so the target
		// is 120.
		if (indicatorRect.left < getScrollX() + edgePadding) {
			targetScrollX = indicatorRect.left - edgePadding;
		} else if (indicatorRect.right > (getScrollX() + getWidth() - edgePadding)) {
			targetScrollX = indicatorRect.right - getWidth() + edgePadding;
		}

		if (targetScrollX != scrollTarget) {
			scrollTarget = targetScrollX;
			scrollTo(scrollTarget, 0);
		}
	}
	
	private void populateTabs() {
		tabContainer.removeAllViews();
		// Tabs are rebuilt from scratch; every page title must be non-null, since toString is
		// called on it.
		pageCount = viewPager.getAdapter().getCount();
		for (int i = 0; i < pageCount; i++) {
			String title = viewPager.getAdapter().getPageTitle(i).toString();
			
			// Inflated with this as parent only for layout params, not attached; the container
			// adds it with the shared tabLayoutParams.
			ViewGroup tabLayout = (ViewGroup) inflater.inflate(R.layout.category_tab, this, false);
			TextView textView = (TextView) tabLayout.findViewById(R.id.category_text);
			textView.setText(title);
			textView.setGravity(Gravity.CENTER);
			
			textView.setSingleLine();
			textView.setFocusable(true);
			textView.setTextColor(getResources().getColor(R.color.category_tab_text));
			// With three or fewer pages each title gets 30 dp of padding on each side.
			if (pageCount <= 3) {
				textView.setPadding(UserSession.dpToPx(getContext(), 30.0F), 0, UserSession.dpToPx(getContext(), 30.0F), 0);
			}
			tabLayout.setOnClickListener(new TabClickListener(this, i));
			tabContainer.addView(tabLayout, i, tabLayoutParams);
		}
	}
	
	private void updateIndicatorRect(Rect indicatorRect) {
		
		// Each time the rectangle is computed, every title other than the selected one is set
		// black and the selected one red.
		for(int i = 0;i<tabContainer.getChildCount();i++){
			ViewGroup tabView = (ViewGroup) tabContainer.getChildAt(i);
			if(tabView!=null&&i!=selectedPosition){
				TextView textView = (TextView) tabView.findViewById(R.id.category_text);
				textView.setTextColor(getResources().getColor(R.color.black));
			}
		}
		ViewGroup tabView = (ViewGroup) tabContainer.getChildAt(selectedPosition);
		TextView textView = (TextView) tabView.findViewById(R.id.category_text);
		textView.setTextColor(getResources().getColor(R.color.common_red));
		// Left of the title text in content coordinates: tab left plus the text view's left inside
		// the tab.
		float leftX = tabView.getLeft() + textView.getLeft();
		float rightX = textView.getWidth() + leftX;
		if (positionOffset > 0 && selectedPosition < pageCount - 1) {
			ViewGroup nextTabView = (ViewGroup) tabContainer.getChildAt(selectedPosition + 1);
			TextView nextTextView = (TextView) nextTabView.findViewById(R.id.category_text);
			float nextLeftX = nextTabView.getLeft() + nextTextView.getLeft();
			// Linear blend toward the next title: left 100, next 200 and offset 0.25 give 125; the
			// right edge blends the same way.
			leftX = (1.0f - positionOffset) * leftX + positionOffset * nextLeftX;
			rightX = (1.0f - positionOffset) * rightX + positionOffset * (nextLeftX + nextTextView.getWidth());
		}

		// A 3 px strip along the bottom of the title text, shifted by the strip's padding.
		indicatorRect.set((int) leftX + getPaddingLeft(), tabView.getTop() + getPaddingTop() + textView.getTop() + textView.getHeight() - 3, (int) rightX + getPaddingLeft(),tabView.getTop() + getPaddingTop() + textView.getTop() + textView.getHeight());
	}

	private int getMaxScrollX() {
		// How far content overflows the viewport, e.g. content 900 and width 400 with no padding
		// give 500; never negative, 0 with no child.
		return getChildCount() > 0 ? Math.max(0, getChildAt(0).getWidth() - getWidth() + getPaddingLeft() + getPaddingRight()) : 0;
	}

	@Override
	public void draw(Canvas canvas) {
		// Children draw first, so the indicator and clipped text paint over them.
		super.draw(canvas);
		
		if (pageCount == 0) {
			return;
		}
		
		updateIndicatorRect(indicatorRect);

		// Draw indicator
		if (indicatorDrawable != null) {
			indicatorDrawable.setBounds(indicatorRect);
			indicatorDrawable.draw(canvas);
		}

		// Draw text
		for (int i = 0; i < tabContainer.getChildCount(); i++) {
			// Only the selected tab and its two neighbours are repainted, matching the three
			// tabTextDrawables slots.
			if (i < selectedPosition - 1 || i > selectedPosition + 1) {
				continue;
			}

			ViewGroup tabView = (ViewGroup) tabContainer.getChildAt(i);
			TextView textView = (TextView) tabView.findViewById(R.id.category_text);
			if (textView == null) {
				continue;
			}
			
			TabTextDrawable textDrawable = tabTextDrawables[i - selectedPosition + 1];

			int saveCount = canvas.save();
			updateIndicatorRect(indicatorRect);
			// Clipping to the indicator makes the highlight-coloured text show only inside the
			// indicator's 3 px strip, over the normal title.
			canvas.clipRect(indicatorRect);

			textDrawable.setText(textView.getText());
			textDrawable.setTextSize(textView.getTextSize());
			textDrawable.setTextColor(getResources().getColor(R.color.category_tab_highlight_text));
			// Resets the TextView colour: black, or red for the selected tab.
			textView.setTextColor(getResources().getColor(R.color.black));
			if(selectedPosition==i){
				textView.setTextColor(getResources().getColor(R.color.common_red));
			}

			// Centres the drawable on the title text view.
			int left = tabView.getLeft() + textView.getLeft() + (textView.getWidth() - textDrawable.getIntrinsicWidth()) / 2 + getPaddingLeft();
			int top = tabView.getTop() + textView.getTop() + (textView.getHeight() - textDrawable.getIntrinsicHeight()) / 2 + getPaddingTop();
			textDrawable.setBounds(left, top, left + textDrawable.getIntrinsicWidth(), top + textDrawable.getIntrinsicHeight());
			textDrawable.draw(canvas);

			canvas.restoreToCount(saveCount);
		}

		int saveCount = canvas.save();
		// Draw edge
		int scrollX = getScrollX();
		int height = getHeight();
		int width = getWidth();
		// Translating by scrollX places the edges at the visible sides rather than the content's
		// ends.
		canvas.translate(scrollX, 0);
		// The left edge shows once scrolled off the start, the right one while more content lies
		// to the right.
		if (leftEdgeDrawable != null && scrollX > 0) {
			leftEdgeDrawable.setBounds(0, 0, leftEdgeDrawable.getIntrinsicWidth(), height);
			leftEdgeDrawable.draw(canvas);
		}
		if (rightEdgeDrawable != null && scrollX < getMaxScrollX()) {
			rightEdgeDrawable.setBounds(width - rightEdgeDrawable.getIntrinsicWidth(), 0, width, height);
			rightEdgeDrawable.draw(canvas);
		}
		canvas.restoreToCount(saveCount);
	}
	
	private final class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The pager reports the leftmost page on screen, so during a drag selectedPosition
			// tracks that page.
			selectedPosition = position;
			CategoryTabStrip.this.positionOffset = positionOffset;

			final View selectedTitle = tabContainer.getChildAt(position);
			int extraOffset = (int) (positionOffset * selectedTitle.getWidth());

			scrollToSelected();
			invalidate();

			if (externalPageListener != null) {
				externalPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public final void onPageScrollStateChanged(int state) {
			// On settle the first and last pages pin the strip to its start and end; others scroll
			// just enough to show the indicator.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				if (viewPager.getCurrentItem() == 0) {
					scrollTo(0, 0);
				}else if(viewPager.getCurrentItem() == pageCount-1){
					scrollTo(getMaxScrollX(), 0);
				} else {
					viewPager.getCurrentItem();
					scrollToSelected();

					if (centerTabOnSettle) {
						ViewGroup tabView = (ViewGroup) tabContainer.getChildAt(selectedPosition);
						if (tabView != null) {
							TextView titleView = (TextView) tabView.findViewById(R.id.category_text);
							int x = 0;
							// x works out to tab left + width / 2 - half the strip width + (width
							// - text width) / 2; e.g. left 300, width 100, text 60, strip 400 give
							// 300 + 50 - 200 + 20 = 170.
							x += tabView.getLeft() - getScrollX();
							// Calculate view absolute left
							int width = tabView.getMeasuredWidth();
							int selectedTitleWidth = titleView.getMeasuredWidth();
							x += width / 2 + getScrollX();
							
							int widthOfHorizontalScroll = getWidth() / 2;
							x -= widthOfHorizontalScroll;

							// Now we need to add half the difference between the tab width and the selected text width
							x += (width - selectedTitleWidth) / 2;

							smoothScrollTo(x, 0);
						}
					}
				}
			}

			if (externalPageListener != null) {
				externalPageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public final void onPageSelected(int position) {
			// Only forwards; selection state comes from onPageScrolled.
			if (externalPageListener != null) {
				externalPageListener.onPageSelected(position);
			}
		}
	}
}
