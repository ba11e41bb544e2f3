/*
 * Loads one theme hall for a category id and shows it as a banner image, a grid of sub-categories
 * and a tab strip whose pages each hold a ProductFragment of one sub-category's products.
 * loadThemeData sends the request, ThemeListCallback parses the reply into zhutiBean, and
 * bindCategories filters the list and builds brands, which the tab titles and pager pages index by
 * position. While the user scrolls, onScrollChanged pins the tab strip under the top bar once the
 * grid has scrolled past. clampScroll caps the scroll so the content ends at the bottom of the
 * current page, and PageChangeHandler holds the vertical position during page swipes and resumes
 * only the settled fragment.
 */
package com.valvato.wzhouhui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.valvato.wzhouhui.AppContext;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.adapter.ZhutiAdapter;
import com.valvato.wzhouhui.fragment.ProductFragment;
import com.valvato.wzhouhui.bean.ZhutiBean;
import com.valvato.wzhouhui.bean.ZhutiItem;
import com.valvato.wzhouhui.logic.MyTextRequestParams;
import com.valvato.wzhouhui.logic.ResponseCallback;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.HttpClient;
import com.valvato.wzhouhui.logic.util.JsonParser;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.valvato.wzhouhui.logic.util.Logger;
import com.valvato.wzhouhui.logic.widget.MResizableImageView;
import com.valvato.wzhouhui.logic.widget.MyScrollView;
import com.valvato.wzhouhui.logic.widget.NoScrollbarGridView;
import com.valvato.wzhouhui.modelOthers.GoodsListActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 专题馆
 */
public class ThemeHomeActivity extends BaseFragmentActivity implements View.OnClickListener, MyScrollView.OnScrollChangedListener {

	/**
	 * Replaced with the stored uid on each load and sent in the request data.
	 */
	private String uid = "0";
	private PagerSlidingTabStrip categoryStrip;
	private ViewPager viewPager;

	private ThemeHomeActivity.CategoryPagerAdapter pagerAdapter;
	private RelativeLayout categoryLayout;
	private LinearLayout navigationTop, navigationBottom;
	private FrameLayout leftLayout;
	private ZhutiBean zhutiBean;
	private MResizableImageView titleImage;
	private View emptyView, loadingDataLayout, clickToRefreshLayout;
	/**
	 * Tab titles, one per item kept by bindCategories; null until the first successful load, which
	 * makes the pager's count 0.
	 */
	private List<String> brands;
	private Button refreshButton;
	/**
	 * Bottom edge of the sub-category grid, refreshed on each touched scroll: the offset past
	 * which the tab strip is pinned, and the lowest value clampScroll will cap the scroll to.
	 */
	private int stickyTop;
	private MyScrollView scrollView;
	/**
	 * Set when the user touches the scroll view and cleared by any pager scroll-state change;
	 * while false, scroll events snap back to savedScrollY.
	 */
	private boolean isTouched;
	private int savedScrollY;

	/**
	 * Measured content height of each pager page, keyed by page index and filled lazily by
	 * getCurrentPageHeight.
	 */
	private HashMap<Integer, Integer> heightCache = new HashMap<Integer, Integer>();

	private ZhutiAdapter zhutiAdapter;

	private NoScrollbarGridView classifyGrid;

	private View bannerLayout;

	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_themehome);
		initViews();
		loadThemeData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this.getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this.getApplicationContext());
	}

	private void loadThemeData() {
		showLoadingState();
		uid = AppUtils.getUid(AppContext.getContext());
		String zhutiguanID = getIntent().getStringExtra("zhutiguanID");
		if (TextUtils.isEmpty(zhutiguanID)) {
			// Falls back to category id 3 when the extra is missing or empty.
			zhutiguanID = "3";
		}
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("cmd", ApiCommands.THEME_HOME);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("uid", uid);
		data.put("catId", zhutiguanID);
		// The inner data map travels as a JSON string inside the outer parameter map, next to the
		// command name.
		param.put("data", JsonUtils.toJson(data));

		ThemeListCallback handler = new ThemeListCallback();

		MyTextRequestParams params = new MyTextRequestParams(param);
		HttpClient.send(ApiUrls.serverUrl, params, handler);
	}


	private void initViews() {
		navigationTop = (LinearLayout) findViewById(R.id.navigation01);
		navigationBottom = (LinearLayout) findViewById(R.id.navigation02);
		categoryLayout = (RelativeLayout) findViewById(R.id.category_layout);
		emptyView = findViewById(R.id.empty_view);
		loadingDataLayout = findViewById(R.id.loading_data_layout);
		clickToRefreshLayout = findViewById(R.id.click_to_refresh_layout);
		refreshButton = (Button) findViewById(R.id.click_to_refresh_button);
		categoryStrip = (PagerSlidingTabStrip) findViewById(R.id.category_strip);
		categoryStrip.setColorUnselected(getResources().getColor(R.color.tcolor_dark_black));
		categoryStrip.setColorSelected(getResources().getColor(R.color.common_red));
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		leftLayout = (FrameLayout) findViewById(R.id.left_layout);
		leftLayout.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.center_title);
		title.setText(R.string.themehome);
        bannerLayout = findViewById(R.id.layout_themehome_banner);
        titleImage = (MResizableImageView) findViewById(R.id.themehome_title_img);
        loadingView = findViewById(R.id.loading);
		classifyGrid = (NoScrollbarGridView) findViewById(R.id.classify_gv);
		classifyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the sub-category id by the clicked grid position and opens the goods
                // list for it with the other arguments as given.
                String catId = zhutiBean.getData().getList().get(position).getCatId();
                GoodsListActivity.startList(context, null, catId, "2", null, null);
            }
        });
		scrollView = (MyScrollView) findViewById(R.id.myscrollview);
		scrollView.setOnScrollChangedListener(this);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false records the touch without consuming it, so the scroll view still
				// scrolls normally.
				isTouched = true;
				return false;
			}
		});

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadThemeData();
			}
		});

	}


	/**
	 * The loading, content and error states toggle the same views: the empty view holds either the
	 * loading layout or the click-to-refresh layout, and the scroll view is visible only in the
	 * content state.
	 */
	private void showLoadingState() {
		emptyView.setVisibility(View.VISIBLE);
		loadingDataLayout.setVisibility(View.VISIBLE);
		clickToRefreshLayout.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);

	}

	private void showContentState() {
		emptyView.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
	}

	private void showErrorState() {
		emptyView.setVisibility(View.VISIBLE);
		loadingDataLayout.setVisibility(View.GONE);
		clickToRefreshLayout.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
	}

	private void bindCategories() {
		// brands is rebuilt on every bind, so the tab titles always follow the filtered list.
		brands = new ArrayList<String>();
		ArrayList<ZhutiItem> zhutiItems = zhutiBean.getData().getList();
        ArrayList<ZhutiItem> needRemove = new ArrayList<ZhutiItem>();
		for (int i = 0; i < zhutiItems.size(); i++) {
			ZhutiItem zhutiItem = zhutiItems.get(i);
			// Skips null items, items with no products and items without a brand; none of these
			// become a tab or a grid cell.
			if (zhutiItem == null || zhutiItem.getProducts() == null || zhutiItem.getProducts().size() <= 0 || TextUtils.isEmpty(zhutiItem.getBrand())) {
                needRemove.add(zhutiItem);
                continue;
            }
			brands.add(zhutiBean.getData().getList().get(i).getBrand());
		}
        // Removal waits until after the loop, because removing inside the index loop would shift
        // later items down and skip the next one. Example: items A, B with no products, and C give
        // brands A, C and a list of A, C, so position 1 means C in both.
        for (ZhutiItem item : needRemove) {
            zhutiItems.remove(item);
            Logger.log("ThemeHomeActivity", (Object) ("remove empty zhutiItems:" + item));
        }
        Logger.log("ThemeHomeActivity", (Object) ("zhutiItems:" + zhutiItems.size()));
		Logger.log("ThemeHomeActivity", (Object) ("catalogs.size:" + brands.size()));

		zhutiAdapter = new ZhutiAdapter(zhutiItems, this);
		classifyGrid.setAdapter(zhutiAdapter);

		// Each bind makes a new pager adapter with an empty fragment cache; the strip reads its
		// tabs from the pager's adapter, so it is attached only after setAdapter.
		pagerAdapter = new ThemeHomeActivity.CategoryPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		PageChangeHandler pageChangeHandler = new PageChangeHandler();
		categoryStrip.setViewPager(viewPager);
		// The page listener is registered on the strip, which forwards the pager's events to it.
		categoryStrip.setOnPageChangeListener(pageChangeHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_layout:
				finish();
				break;
		}
	}

	class ThemeListCallback extends ResponseCallback {
		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			super.onSuccess(statusCode, content);
			Logger.log("ThemeHomeActivity", (Object) content);
			String code = null;
			try {
				JSONObject json = new JSONObject(content);
				// code stays null only when the body is not valid JSON; a missing code key gives
				// an empty string and falls through to the last branch.
				code = json.optString("code");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if ("0".equals(code)) {
				Gson gson = new Gson();
				Type type = new TypeToken<ZhutiBean>() {
				}.getType();
				zhutiBean = (ZhutiBean) JsonParser.parse(content, gson, type);
                // A reply with no list, or an empty one, closes the screen with a toast instead of
                // showing an empty page.
                if (zhutiBean == null || zhutiBean.getData() == null || zhutiBean.getData().getList() == null || zhutiBean.getData().getList().size() == 0) {
                    Toast.makeText(ThemeHomeActivity.this, R.string.nodatafound, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
				if (zhutiBean != null) {
                    String banner = zhutiBean.getData().getBanner();
                    if (TextUtils.isEmpty(banner)) {
                        bannerLayout.setVisibility(View.GONE);
                    } else {
                        bannerLayout.setVisibility(View.VISIBLE);
                        // The loading view covers the banner until the image arrives; on success
                        // resize gets the bitmap's width and height plus the screen width, while a
                        // failed or cancelled load leaves the loading view showing.
                        ImageLoader.getInstance().displayImage(banner, titleImage, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                loadingView.setVisibility(View.VISIBLE);
                                titleImage.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    titleImage.resize(bitmap.getWidth(), bitmap.getHeight(), AppUtils.getScreenWidth(ThemeHomeActivity.this));
                                    loadingView.setVisibility(View.GONE);
                                    titleImage.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                    }
					bindCategories();
				}
			} else if(code == null) {
				Toast.makeText(ThemeHomeActivity.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ThemeHomeActivity.this, "返回失败 code=" + code, Toast.LENGTH_SHORT).show();
			}
			// Runs after every branch except the early finish, so a non-zero code also leaves the
			// scroll view visible; only onFailure brings up the refresh button.
			showContentState();
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			showErrorState();
		}
	}

	@Override
	public void onScrollChanged(int y) {
        // Scroll changes that did not follow a touch, such as those during a page swipe, are
        // undone by returning to the position saved when the swipe started.
        if (!isTouched) {
            scrollView.scrollTo(0, savedScrollY);
        } else {
            // stickyTop is only computed here, so it stays 0 until the first touched scroll.
            stickyTop = classifyGrid.getBottom();
            if (y > stickyTop) {
                // 需要紧贴顶部, 移到navigationBottom
                if (categoryLayout.getParent() != navigationBottom) {
                    // The parent checks stop the strip from being moved on every scroll event; it
                    // must leave one container before joining the other, because a view can have
                    // only one parent.
                    navigationTop.removeView(categoryLayout);
                    navigationBottom.addView(categoryLayout);
                    navigationBottom.setVisibility(View.VISIBLE);
                }
            } else {
                if (categoryLayout.getParent() != navigationTop) {
                    navigationBottom.removeView(categoryLayout);
                    navigationTop.addView(categoryLayout);
                    navigationBottom.setVisibility(View.GONE);
                }
            }
        }
		// Runs after both branches, so a restored position is capped too.
		clampScroll();
	}

	/**
	 * A cached height of zero counts as unmeasured, so a page measured before layout is measured
	 * again on the next call; a missing content view returns 0 without caching anything.
	 */
	private int getCurrentPageHeight() {
		int pageIndex = viewPager.getCurrentItem();
		Integer height = heightCache.get(pageIndex);
		if (height == null || height == 0) {
			View contentView = pagerAdapter.getCategoryFragment(pageIndex).getContentView();
			if (contentView != null) {
				height = contentView.getMeasuredHeight();
				heightCache.put(pageIndex, height);
			} else {
				height = 0;
			}
		}
		return height;
	}

	private class PageChangeHandler implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int i, float v, int i2) {

		}

		@Override
		public void onPageSelected(int i) {
			// The newly selected page may be shorter, so the scroll is capped for it right away.
			clampScroll();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Any swipe state clears isTouched. Leaving idle saves the vertical position for
			// onScrollChanged to hold, and reaching idle resumes the settled page and pauses the
			// others.
			isTouched = false;
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				pagerAdapter.selectPage(viewPager.getCurrentItem());
			} else {
				savedScrollY = scrollView.getScrollY();
			}
		}
	}

	private void clampScroll() {
		// The scroll may go no further than the point where the current page's end meets the
		// bottom of the viewport, and that limit is never below stickyTop. Example: stickyTop 600,
		// strip 100, page 800 and a 1000 viewport give 1500 - 1000 = 500, raised to 600, so a
		// scrollY of 700 is moved back to 600.
		int requiredHeight = stickyTop + categoryLayout.getHeight() + getCurrentPageHeight();
		int maxTop = requiredHeight - scrollView.getMeasuredHeight();
		maxTop = maxTop < stickyTop ? stickyTop : maxTop;
		if (scrollView.getScrollY() > maxTop) {
			// The listener is detached around scrollTo, so the programmatic scroll does not
			// re-enter onScrollChanged and clampScroll.
			scrollView.setOnScrollChangedListener(null);
			scrollView.scrollTo(0, maxTop);
			scrollView.setOnScrollChangedListener(ThemeHomeActivity.this);
		}
	}

	public class CategoryPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Fragments already created, keyed by position; getItem builds each on first request and
		 * reuses it afterwards.
		 */
		private HashMap<Integer, ProductFragment> fragments = new HashMap<Integer, ProductFragment>();

		public CategoryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return getCategoryFragment(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return brands.get(position);
		}

		@Override
		public int getCount() {
			// Returns 0 before data arrives, while brands is still null.
			return brands == null ? 0 : brands.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every item as changed and rebuild it whenever
			// the adapter is notified.
			return POSITION_NONE;
		}

		public ProductFragment getCategoryFragment(int position) {
			ProductFragment fragment = fragments.get(position);
			if (fragment == null) {
				fragment = new ProductFragment(zhutiBean.getData().getList().get(position).getProducts(), position);
				fragments.put(position, fragment);
			}

			return fragment;
		}

		public void selectPage(int position) {
			pauseOthers(position);
			ProductFragment fragment = fragments.get(position);
			// The settled page is resumed with 800L passed to resume, after every other cached
			// page has been paused.
			fragment.resume(800L);
		}

		private void pauseOthers(int selectedPosition) {
			Set<Integer> keys = fragments.keySet();
			for (Integer current : keys) {
				// current is an Integer and selectedPosition an int, so != unboxes current and
				// compares values, not references.
				if (current != selectedPosition) {
					ProductFragment fragment = fragments.get(current);
					if (fragment != null) {
						fragment.pause();
					}
				}
			}
		}

	}


}
