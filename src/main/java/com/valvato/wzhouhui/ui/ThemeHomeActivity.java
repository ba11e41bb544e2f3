/*
 * Shows one theme hall. loadTheme sends a request with the intent's category id and the session
 * user id, and ThemeResponseHandler parses the reply into themeBean. It then fills the banner
 * image, a grid of item cells and a ViewPager of ProductFragment pages titled from brands. Both
 * the grid and the tab strip select pages. When the scroll view passes the grid's bottom,
 * categoryLayout moves from topNavigation into stickyNavigation, and updateStickyPosition keeps
 * the scroll within the current page's height. The loading, retry and content views are switched
 * together for each request state.
 */
package com.valvato.wzhouhui.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.MainApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.adapter.ClassifyAdapter;
import com.valvato.wzhouhui.bean.ZhutiBean;
import com.valvato.wzhouhui.bean.ZhutiItem;
import com.valvato.wzhouhui.util.ApiUtils;
import com.valvato.wzhouhui.util.GsonUtils;
import com.valvato.wzhouhui.util.HttpClientHelper;
import com.valvato.wzhouhui.util.UserSession;
import com.valvato.wzhouhui.fragment.product.ProductFragment;
import com.valvato.wzhouhui.ui.widget.CategoryTabStrip;
import com.valvato.wzhouhui.ui.widget.MResizableImageView;
import com.valvato.wzhouhui.ui.widget.MyScrollView;
import com.valvato.wzhouhui.ui.widget.NoScrollbarGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ThemeHomeActivity extends FragmentActivity implements OnClickListener,
		MyScrollView.ScrollListener {
	private FrameLayout leftLayout;
	private LinearLayout topNavigation;
	private LinearLayout stickyNavigation;
	private RelativeLayout categoryLayout;
	private View emptyView;
	private View loadingLayout;
	private View refreshLayout;
	private Button refreshButton;
	private CategoryTabStrip categoryTabStrip;
	private ViewPager viewPager;
	private MyScrollView scrollView;

	private NoScrollbarGridView classifyGrid;
	private ClassifyAdapter gridAdapter;
	/**
	 * One title per entry in the theme list, in list order; an entry without a brand gets an empty
	 * string so indices stay aligned with the list, the grid and the pages.
	 */
	private List<String> brands;
	MResizableImageView titleImage;
	private ThemePagerAdapter pagerAdapter;
	/**
	 * Bottom edge of the grid within its parent, re-read on every scroll and on focus gain; it is
	 * both the scroll offset at which the strip becomes sticky and the lowest target
	 * updateStickyPosition will use.
	 */
	private int classifyBottom;
	/**
	 * Starts as "0" and is replaced by the session's user id on each load.
	 */
	private String userId = "0";
	/**
	 * Last parsed response; the pager adapter reads its product lists, so it must be set before
	 * the adapter is built.
	 */
	ZhutiBean themeBean;

	/**
	 * 用来存放每一页的高度 便于下次加载 防止冲缓存中读取
	 */
	private HashMap<Integer, Integer> heightCache = new HashMap<Integer, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored: the pages need the loaded theme, which is requested again.
		super.onCreate(null);
		setContentView(R.layout.activity_themehome);

		// topNavigation holds categoryLayout in the normal flow, stickyNavigation holds it while
		// the grid is scrolled out of view.
		topNavigation = (LinearLayout) findViewById(R.id.navigation01);
		stickyNavigation = (LinearLayout) findViewById(R.id.navigation02);

		categoryLayout = (RelativeLayout) findViewById(R.id.category_layout);
		emptyView = findViewById(R.id.empty_view);
		loadingLayout = findViewById(R.id.loading_data_layout);
		refreshLayout = findViewById(R.id.click_to_refresh_layout);
		refreshButton = (Button) findViewById(R.id.click_to_refresh_button);

		categoryTabStrip = (CategoryTabStrip) findViewById(R.id.category_strip);
		categoryTabStrip.enableCenterTabOnSettle();
		viewPager = (ViewPager) findViewById(R.id.view_pager);

		leftLayout = (FrameLayout) findViewById(R.id.left_layout);
		leftLayout.setOnClickListener(this);
		TextView leftTitle = (TextView) findViewById(R.id.left_title);
		leftTitle.setText(R.string.themehome);

		titleImage = (MResizableImageView) findViewById(R.id.themehome_title_img);

		classifyGrid = (NoScrollbarGridView) findViewById(R.id.classify_gv);
		// Grid cells are built from the same item list as the pages, so a cell's position is also
		// its page index.
		classifyGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				viewPager.setCurrentItem(position);
			}

		});

		scrollView = (MyScrollView) findViewById(R.id.myscrollview);
		scrollView.setOnScrollListener(this);

		refreshButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry reissues the same request; loadTheme puts the views back into the loading
				// state first.
				loadTheme();
			}
		});

		loadTheme();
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

	/**
	 * Shows the loading state, then sends the theme-detail command with version, user id and
	 * category id encoded into one data parameter; the reply arrives in a new
	 * ThemeResponseHandler, so each successful retry rebuilds the grid and pager.
	 */
	final void loadTheme() {
		emptyView.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
		userId = UserSession.getUserId(MainApplication.getContext());
		String catId = getIntent().getStringExtra("zhutiguanID");
		// A missing or empty zhutiguanID extra falls back to category "3".
		if (catId == null || catId.equals("")) {
			catId = "3";
		}
		Map<String, String> p = new HashMap<String, String>();
		p.put("cmd", "nav.zhutiDetail");
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("ver", MainApplication.getVersionName());
		data.put("uid", userId);
		data.put("catId", catId);
		// Only the data map goes through ApiUtils.encodeData; cmd is sent as is.
		p.put("data", ApiUtils.encodeData(data));
		ThemeResponseHandler responseHandler = new ThemeResponseHandler();
		RequestParams params = new RequestParams(p);
		HttpClientHelper.request("http://www.shop.example/api/index.php", params,
				responseHandler);
	}

	@Override
	public final void onScrollChanged(int t) {
		classifyBottom = classifyGrid.getBottom();
		if (t >= classifyBottom) {
			if (categoryLayout.getParent() != stickyNavigation) {
				topNavigation.removeView(categoryLayout);
				stickyNavigation.setVisibility(View.VISIBLE);
				stickyNavigation.addView(categoryLayout);
			}

			// Runs on every scroll while sticky, so the offset is re-checked against the current
			// page's height each time.
			updateStickyPosition();

		} else {
			if (categoryLayout.getParent() != topNavigation) {
				stickyNavigation.removeView(categoryLayout);
				stickyNavigation.setVisibility(View.GONE);
				topNavigation.addView(categoryLayout);
			}
		}
	}

	/**
	 * Pulls the scroll back when it exceeds the current page's content height. The height comes
	 * from heightCache, or on a miss or zero from the page fragment's content view, and is then
	 * cached; a zero entry is measured again next time. While the bar is visible the height is
	 * reduced by a display-based offset, the bar's measured height and 25dp, but not below
	 * classifyBottom.
	 */
	private void updateStickyPosition() {
		int height = 0;
		ThemePagerAdapter adapter = (ThemePagerAdapter) viewPager.getAdapter();
		if (adapter != null) {
			int currentItem = viewPager.getCurrentItem();
			if (heightCache.get(currentItem) == null
					|| heightCache.get(currentItem) == 0) {
				// 没有缓存在计算 放入缓存以便再次进入
				ProductFragment old = adapter.getPageFragment(currentItem);
				if (old != null && old.getContentView() != null) {
					height = old.getContentView().getHeight();
					heightCache.put(currentItem, height);
				}
			} else {
				// 已缓存直接从缓存取值
				height = heightCache.get(currentItem);
			}
		}
		if (stickyNavigation.getVisibility() == View.VISIBLE) {
			// Only the display term is cast to int: height * -257 / 1920 + 257 gives 0 on a 1920
			// px tall display and 85 on 1280 px (85.67 truncated).
			height = height
					- ((int) (getWindow().getWindowManager().getDefaultDisplay()
							.getHeight() * -257 / 1920.0F + 257.0F)
					+ (stickyNavigation.getMeasuredHeight() + UserSession.dipToPx(
							this, 25.0F)));
			// Keeps the target at or below the offset where the bar becomes sticky, so the
			// pull-back never un-sticks it.
			if (height < classifyBottom) {
				height = classifyBottom;
			}
		}
		// Offsets at or below the limit are left alone; only overshoot is corrected.
		if (scrollView.getScrollY() > height) {
			scrollView.smoothScrollTo(0, height);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back area in the title bar closes the screen.
		case R.id.left_layout:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// The grid's bottom is valid only after layout; focus gain gives a first value before
			// any scroll event.
			classifyBottom = classifyGrid.getBottom();
		}
	}

	/**
	 * Handles the reply to loadTheme: code "0" fills the screen, any other code, unreadable body
	 * or transport failure shows the retry state with a toast.
	 */
	final class ThemeResponseHandler extends AsyncHttpResponseHandler {
		@Override
		public final void onFinish() {
			super.onFinish();
		}

		@Override
		public final void onSuccess(int status, String response) {
			super.onSuccess(status, response);
			String code = null;
			try {
				// A body that is not JSON leaves code null, which is reported below as a request
				// failure.
				code = new JSONObject(response).optString("code");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if ("0".equals(code)) {
				Gson gson = new Gson();
				Type type = new TypeToken<ZhutiBean>() {
				}.getType();
				// If GsonUtils returns null, no UI is built, yet the empty view is still hidden
				// and the scroll view shown.
				themeBean = (ZhutiBean) GsonUtils.fromJson(response, gson, type);
				if (themeBean != null) {
					ImageLoader.getInstance().displayImage(
							themeBean.getData().getBanner(), titleImage,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									titleImage.setBitmapHW(loadedImage);
									titleImage.setImageBitmap(loadedImage);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});

					// brands must be filled before the adapter is created, because its constructor
					// calls getCount, which reads brands, to prebuild one fragment per entry.
					brands = new ArrayList<String>();
					ArrayList<ZhutiItem> zhutiItems = themeBean.getData()
							.getList();
					for (int i = 0; i < zhutiItems.size(); i++) {
						if (zhutiItems.get(i).getBrand() != null) {
							brands.add(zhutiItems.get(i).getBrand());
						} else {
							brands.add("");
						}
					}
					gridAdapter = new ClassifyAdapter(zhutiItems, ThemeHomeActivity.this);
					classifyGrid.setAdapter(gridAdapter);
					pagerAdapter = new ThemePagerAdapter(
							getSupportFragmentManager());
					viewPager.setAdapter(pagerAdapter);
					PageChangeListener pageChangeListener = new PageChangeListener();
					// PageChangeListener receives page selections so the scroll can be corrected
					// for each new page.
					categoryTabStrip.setupWithViewPager(viewPager,
							pageChangeListener);
				}
				emptyView.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
			} else {
				// Null means the body could not be parsed; any other value is the server's
				// non-zero code, shown in the toast.
				if (code == null) {
					Toast.makeText(ThemeHomeActivity.this, "请求失败，请稍后再试",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ThemeHomeActivity.this, "返回失败 code=" + code,
							Toast.LENGTH_SHORT).show();
				}
				emptyView.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
			}
		}

		@Override
		public final void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			Toast.makeText(getBaseContext(), "访问失败", Toast.LENGTH_SHORT).show();
			emptyView.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
		}
	}

	/**
	 * On each page selection the scroll is clamped to the new page's height; a page with no
	 * products also scrolls to the top and puts the strip back into topNavigation.
	 */
	private final class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public final void onPageSelected(int position) {
			updateStickyPosition();
			if (pagerAdapter.getProductCount(position) == 0) {
				scrollView.smoothScrollTo(0, 0);
				if (categoryLayout.getParent() != topNavigation) {
					stickyNavigation.removeView(categoryLayout);
					stickyNavigation.setVisibility(View.GONE);
					topNavigation.addView(categoryLayout);
				}
			}
		}

		@Override
		public final void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public final void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * Serves one ProductFragment per theme entry, kept by position in fragmentCache so
	 * updateStickyPosition can reach a page's content view. It reads brands and themeBean from the
	 * activity, so both must be set before construction.
	 */
	public final class ThemePagerAdapter extends FragmentPagerAdapter {
		private HashMap<Integer, ProductFragment> fragmentCache = new HashMap<Integer, ProductFragment>();

		public ThemePagerAdapter(FragmentManager fm) {
			super(fm);

			// brands has one string per list entry, so each index 0..n-1 has a matching product
			// list and every fragment is created here up front.
			int cnt = getCount();
			for (int i = 0; i < cnt; i++) {
				ProductFragment newF = new ProductFragment(i, themeBean
						.getData().getList().get(i).getProducts());
				fragmentCache.put(i, newF);
			}
		}

		@Override
		public final CharSequence getPageTitle(int position) {
			// Titles are the brand strings, empty for entries without a brand.
			return brands.get(position);
		}

		@Override
		public final int getCount() {
			return brands == null ? 0 : brands.size();
		}

		public final ProductFragment getPageFragment(int position) {
			return fragmentCache.get(position);
		}

		@Override
		public final Fragment getItem(int position) {
			// Normally returns the prebuilt fragment; a new one is built and cached only on a
			// miss.
			if (fragmentCache.get(position) != null) {
				return fragmentCache.get(position);
			}

			ProductFragment newF = new ProductFragment(position, themeBean
					.getData().getList().get(position).getProducts());
			if (fragmentCache.get(position) == null) {
				fragmentCache.put(position, newF);
			}
			return newF;
		}

		/**
		 * Any failure along the chain (null data, index out of range, null products) is caught and
		 * counts as zero, which onPageSelected treats as an empty page.
		 */
		public final int getProductCount(int pos) {
			int count = 0;
			try {
				count = themeBean.getData().getList().get(pos).getProducts()
						.size();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return count;
		}
	}
}
