/*
 * Category browsing screen: onCreate requests the category list (request 100), and on success
 * buildClassifyViews drops roots with no categories and no brands, fills the left list and puts a
 * ClassifyFragment for index 0 in the right pane. searchProducts sends paged keyword searches
 * (request 200) whose products are appended to one list shown in a pull-to-refresh grid. Both
 * replies go through one success handler that first requires the response "code" to be "0". The
 * grid and list fields are set only once buildClassifyViews has run.
 */
package com.valvato.wzhouhui.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvato.wzhouhui.BaseNetActivity;
import com.valvato.wzhouhui.MainApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.adapter.ClassifyListAdapter;
import com.valvato.wzhouhui.modelCategory.adapter.GoodsListAdapter;
import com.valvato.wzhouhui.bean.CategoryListBean;
import com.valvato.wzhouhui.bean.ClassifyBean;
import com.valvato.wzhouhui.bean.ClassifyItem;
import com.valvato.wzhouhui.bean.ClassifyRootBean;
import com.valvato.wzhouhui.modelCart.bean.Product;
import com.valvato.wzhouhui.bean.SearchBean;
import com.valvato.wzhouhui.util.ApiUtils;
import com.valvato.wzhouhui.util.GsonUtils;
import com.valvato.wzhouhui.fragment.ClassifyFragment;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 分类页面
 */
public class ClassifyActivity extends BaseNetActivity implements
		OnClickListener, GoodsListAdapter.ItemActionListener {

	/**
	 * Single endpoint for both requests; the cmd parameter selects the operation.
	 */
	private final static String apiUrl = "http://www.shop.example/api/index.php";

	private CategoryListBean categoryList;
	ArrayList<ClassifyRootBean> rootClassifies;
	ClassifyListAdapter classifyAdapter;
	private ArrayList<ClassifyFragment> fragments;
	private RelativeLayout leftLayout;
	EditText searchEdit;
	SearchBean searchResult;
	private ArrayList<Product> products;
	private GoodsListAdapter productAdapter;
	PullToRefreshGridView pullToRefreshGrid;
	private GridView gridView;
	private LinearLayout classifyLayout;
	private LinearLayout classifyListLayout;
	private ListView classifyList;
	private View emptyView;
	private View clickRefreshLayout;
	private View loadingLayout;
	private Button clickRefreshButton;

	/**
	 * Next search page to request; starts at 1 and is incremented only after a reply that contains
	 * a products block.
	 */
	int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classify);
		leftLayout = (RelativeLayout) findViewById(R.id.left_layout);

		emptyView = findViewById(R.id.empty_view);
		clickRefreshLayout = findViewById(R.id.click_to_refresh_layout);
		loadingLayout = findViewById(R.id.loading_data_layout);
		clickRefreshButton = (Button) findViewById(R.id.click_to_refresh_button);
		clickRefreshButton.setOnClickListener(new RetryClickListener(this));

		leftLayout.setOnClickListener(this);
		findViewById(R.id.left_image).setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchEdit.setOnEditorActionListener(new SearchEditorActionListener(
				this));
		loadCategories();
	}

	/**
	 * Shows the loading state inside the empty view and asks for page 1 with 10 categories; the
	 * reply comes back to onRequestSuccess as code 100.
	 */
	final void loadCategories() {
		emptyView.setVisibility(View.VISIBLE);
		clickRefreshLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("cmd", "nav.categoryList");
		HashMap<String, Object> tempHM = new HashMap<String, Object>();
		tempHM.put("ver", MainApplication.getVersionName());
		tempHM.put("uid", userId);
		tempHM.put("page", "1");
		tempHM.put("page_size", "10");
		hashMap.put("data", ApiUtils.encodeData(tempHM));
		sendRequest(100, apiUrl, hashMap);
	}

	private void buildClassifyViews() {

		// Guards against building views and committing a fragment transaction while the activity
		// is finishing.
		if (ClassifyActivity.this.isFinishing()) {
			return;
		}
		classifyLayout = (LinearLayout) findViewById(R.id.classify_ll);
		classifyListLayout = (LinearLayout) findViewById(R.id.classify_list);
		classifyLayout.setVisibility(View.VISIBLE);
		classifyListLayout.setVisibility(View.VISIBLE);

		pullToRefreshGrid = (PullToRefreshGridView) findViewById(R.id.searchresult);
		gridView = pullToRefreshGrid.getRefreshableView();
		products = new ArrayList<Product>();

		pullToRefreshGrid
				.setOnRefreshListener(new RefreshListener(this));

		classifyList = (ListView) findViewById(R.id.left_classify);

		// Example: a root whose category list is empty and whose brand is null is collected and
		// removed, while a root with any non-empty list stays. Removal happens after the scan so
		// the index loop is not disturbed.
		rootClassifies = categoryList.getData();
		// 去掉分类和品牌都为空的项
		ArrayList<ClassifyRootBean> delList = new ArrayList<ClassifyRootBean>();
		for (int i = 0; i < rootClassifies.size(); i++) {
			boolean empty1 = true;
			ClassifyBean classifyContainer = rootClassifies.get(i)
					.getCategory();
			if (classifyContainer != null) {
				ArrayList<ClassifyItem> classifyItems = classifyContainer
						.getList();
				if (classifyItems != null && classifyItems.size() != 0) {
					empty1 = false;
				}
			}
			boolean empty2 = true;
			ClassifyBean brandClassify = rootClassifies.get(i).getBrand();
			if (brandClassify != null) {
				ArrayList<ClassifyItem> brandItems = brandClassify.getList();
				if (brandItems != null && brandItems.size() != 0) {
					empty2 = false;
				}
			}
			if (empty1 && empty2) {
				delList.add(rootClassifies.get(i));
			}
		}
		for (ClassifyRootBean trash : delList) {
			rootClassifies.remove(trash);
		}

		classifyAdapter = new ClassifyListAdapter(rootClassifies, this);
		classifyList.setAdapter(classifyAdapter);

		fragments = new ArrayList<ClassifyFragment>();
		fragments.ensureCapacity(classifyAdapter.getCount());

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// The right pane starts on the root at index 0 of the filtered list.
		ft.replace(R.id.classify_right, new ClassifyFragment(0, rootClassifies));

		// commit throws once the activity state has been saved; any throwable finishes the
		// activity before the list and grid listeners are attached.
		try {
			ft.commit();
		} catch (Throwable t) {
			t.printStackTrace();
			finish();
			return;
		}

		classifyList.setOnItemClickListener(new LeftItemClickListener(this));

		// 增加GridView item监听器
		gridView.setOnItemClickListener(new GridItemClickListener(this));
	}

	// 按关键字搜索商品
	static void searchProducts(ClassifyActivity activity, String keywords) {
		// Sends the current pageNo with 10 results per page, here as Integer values rather than
		// the strings loadCategories uses. The reply arrives as request 200 and is appended to the
		// products already shown.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("cmd", "nav.search");
		HashMap<String, Object> tempHM = new HashMap<String, Object>();
		tempHM.put("ver", MainApplication.getVersionName());
		tempHM.put("uid", activity.userId);
		tempHM.put("pageNo", activity.pageNo);
		tempHM.put("page_size", 10);
		tempHM.put("keywords", keywords);
		hashMap.put("data", ApiUtils.encodeData(tempHM));
		activity.sendRequest(200, apiUrl, hashMap);
	}

	// 界面点击的监听器
	@Override
	public void onClick(View v) {
		// Both back controls finish the screen; other ids are ignored.
		switch (v.getId()) {
		case R.id.left_image:
		case R.id.left_layout:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected final void onRequestSuccess(int requestCode, String response) {
		ApiUtils.logResponse(response);
		// code stays null when the body is not JSON, which selects the generic failure toast
		// below.
		String code = null;
		try {
			JSONObject jObject = new JSONObject(response);
			code = jObject.optString("code");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ("0".equals(code)) {
			Gson gson = new Gson();
			switch (requestCode) {
			// Gson解析
			case 100:
				// categoryList must be set before buildClassifyViews runs, since that method reads
				// its data.
				categoryList = (CategoryListBean) GsonUtils.fromJson(response, gson, new CategoryListTypeToken(this).getType());
				buildClassifyViews();
				emptyView.setVisibility(View.GONE);
				break;
			case 200:
				searchResult = (SearchBean) GsonUtils.fromJson(response, gson, new SearchResultTypeToken(this).getType());
				// A reply without a products block leaves the grid and pageNo unchanged but still
				// ends the refresh. The adapter is created on the first page and only notified of
				// changes afterwards.
				if (searchResult.getData().getProducts() != null) {
					gridView.setVisibility(View.VISIBLE);
					ArrayList<Product> tempProducts = searchResult.getData()
							.getProducts().getList();
					if (tempProducts != null) {
						products.addAll(tempProducts);
					}

					if (products != null) {
						if (productAdapter == null) {
							productAdapter = new GoodsListAdapter(this, products);
							gridView.setAdapter(productAdapter);
							productAdapter.setItemActionListener(this);
						} else {
							productAdapter.notifyDataSetChanged();
						}
					}
					pageNo++;
				}
				if (pullToRefreshGrid != null) {
					pullToRefreshGrid.onRefreshComplete();
				}
				break;
			}
		} else {
			// A non-"0" code ends an active search refresh; for the category request it either
			// ends a running refresh or swaps the loading view for the retry button.
			if (requestCode == 200 && pullToRefreshGrid != null
					&& pullToRefreshGrid.isRefreshing()) {
				pullToRefreshGrid.onRefreshComplete();
			}
			if (requestCode == 100) {
				if (pullToRefreshGrid != null
						&& pullToRefreshGrid.isRefreshing()) {
					pullToRefreshGrid.onRefreshComplete();
				} else {
					emptyView.setVisibility(View.VISIBLE);
					clickRefreshLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
				}
			}
			if (code == null) {
				Toast.makeText(this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "返回失败 code=" + code, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	protected final void onRequestFailure(int requestCode, String response) {
		// Failed search requests only end an active pull refresh.
		if (requestCode == 200 && pullToRefreshGrid != null
				&& pullToRefreshGrid.isRefreshing()) {
			pullToRefreshGrid.onRefreshComplete();
		}
		// A failed category load swaps the loading view for the retry button unless a pull refresh
		// is running.
		if (requestCode == 100) {
			if (pullToRefreshGrid != null && pullToRefreshGrid.isRefreshing()) {
				pullToRefreshGrid.onRefreshComplete();
			} else {
				emptyView.setVisibility(View.VISIBLE);
				clickRefreshLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected final void onRequestFinished() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());// 友盟统计页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());// 友盟统计页面
	}

}
