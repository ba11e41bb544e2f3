/*
 * Lists brands from the BRAND_LIST request in alphabetical order, with a floating letter header
 * and a letter side bar. initViews wires the side bar, list clicks, scroll handling and the empty
 * view, then calls loadBrands. The reply arrives through onSuccess, where parseBrands builds the
 * items, gives each a pinyin sort string and a letter, sorts them and hands them to the adapter.
 * The scroll and side bar handlers both work through the adapter's section lookups, so they only
 * have an effect once items are set. Tapping a brand opens BrandZoneActivity with that brand's id.
 */
package com.valvato.wzhouhui.modelCategory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.BaseActivity;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.HttpRequest;
import com.valvato.wzhouhui.logic.util.HttpRequest.RequestCallback;
import com.valvato.wzhouhui.logic.widget.EmptyViewHelper;
import com.global.team.library.widget.sortablelist.PinyinComparator;
import com.valvato.wzhouhui.logic.widget.sortablelist.PinyinHelper;
import com.global.team.library.widget.sortablelist.SideBar;
import com.global.team.library.widget.sortablelist.SideBar.OnTouchingLetterChangedListener;
import com.valvato.wzhouhui.modelCategory.adapter.BrandListAdapter;
import com.valvato.wzhouhui.modelCategory.bean.BeanBrandItem;
import com.valvato.wzhouhui.model.category.activity.BrandZoneActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllBrandActivity extends BaseActivity implements OnClickListener, RequestCallback {
	/**
	 * Request code passed to HttpRequest and matched in onSuccess to route the brand list reply.
	 */
	private final int requestCodeBrands = 1;
	
	private View backLayout;
	private TextView titleView, catalogView, dialogView;
	private ListView listView;
	private LinearLayout catalogLayout;
	private SideBar sideBar;
	private BrandListAdapter adapter;
	private ArrayList<BeanBrandItem> brandList;
	private PinyinHelper pinyinHelper;
	private PinyinComparator pinyinComparator;
	/**
	 * First visible position seen by the previous onScroll call. It starts at -1 so the first call
	 * that gets past the empty checks refreshes the header letter.
	 */
	private int lastScrollPosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_brand);
		
		initViews();
	}
	
	private void initViews() {
		pinyinHelper = PinyinHelper.getInstance();
		pinyinComparator = new PinyinComparator();
        backLayout = findViewById(R.id.layout_back);
        titleView = (TextView) findViewById(R.id.tv_head);
        catalogView = (TextView) findViewById(R.id.catalog);
        dialogView = (TextView) findViewById(R.id.dialog);
        listView = (ListView) findViewById(R.id.listview);
        catalogLayout = (LinearLayout) findViewById(R.id.layout_catalog);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        
        titleView.setText(R.string.allbrandtitle);
        
        sideBar.setTextView(dialogView);
        sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The touched letter's first char is looked up as a section; a result of -1 is
				// treated as no brand under that letter, so the list stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if(position != -1) {
					listView.setSelection(position);
				}
			}
		});
        
        adapter = new BrandListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id is passed to the zone screen under the "brandId" extra key.
				String brandId = adapter.getBrandItem(position).getId();
			    Intent intent = new Intent(activityContext, BrandZoneActivity.class);
			    intent.putExtra("brandId", brandId);
			    activityContext.startActivity(intent);
			}
		});
        
        listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Skips the work while the list is empty or the top row has no section, because
				// every lookup below needs a section.
				if(adapter.getCount() == 0) return;
				int section = adapter.getSectionForPosition(firstVisibleItem);
				if(section == -1) return;
				// Finds where the section after the top row begins. If that is firstVisibleItem +
				// 1, the next section's first row is the second visible row and may overlap the
				// floating header.
				int nextSection = adapter.getSectionForPosition(firstVisibleItem + 1);
				int nextPosition = adapter.getPositionForSection(nextSection);

				// Only when the top row changes: resets the margin and shows the letter of the
				// first brand in the current section.
				if(firstVisibleItem != lastScrollPosition) {
					MarginLayoutParams params = (MarginLayoutParams) catalogLayout.getLayoutParams();
					params.topMargin = 0;
					catalogView.setText(adapter.getBrandItem(adapter.getPositionForSection(section)).getSortLetter());
				}

				// Push the floating section header up when the next section reaches it
				if (nextPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = catalogLayout.getHeight();
						int bottom = childView.getBottom();
						MarginLayoutParams params = (MarginLayoutParams) catalogLayout.getLayoutParams();
						// Example: a header height of 40 and a first row bottom of 25 give
						// topMargin -15, which slides the header up by 15 pixels so the next
						// section's row appears to push it. Once the bottom is at least 40, the
						// margin goes back to 0.
						if(bottom < titleHeight) {
							float pushedDistance = bottom - titleHeight;
							params.topMargin = (int) pushedDistance;
						} else {
							if(params.topMargin != 0) {
								params.topMargin = 0;
							}
						}
						catalogLayout.setLayoutParams(params);
					}
				}
				
				// Remembered so the header letter is rewritten only when the top row changes.
				lastScrollPosition = firstVisibleItem;
			}
		});
        // Clicking the no-data view reruns loadBrands, which is the retry path after onFailure or
        // an empty result.
        EmptyViewHelper.from(this).bind(this, findViewById(R.id.include_nodatafound), new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadBrands();
			}
		});
        backLayout.setOnClickListener(this);
        
        // Loading starts only after the adapter and empty view are set up, because parseBrands and
        // onFailure use both.
        loadBrands();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void loadBrands() {
		// Shows the loading state, then sends the user's uid; the reply comes back to onSuccess or
		// onFailure with requestCodeBrands.
		EmptyViewHelper.from(this).showLoading();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", AppUtils.getUid(activityContext));
		HttpRequest.request(requestCodeBrands, ApiCommands.BRAND_LIST, params, this);
	}

	@Override
	public void onSuccess(int requestCode, String resultData) {
		switch (requestCode) {
		case requestCodeBrands:
			parseBrands(resultData);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onFailure(int requestCode, String resultData) {
		// Any failed request switches to the empty view, whose click handler retries.
		EmptyViewHelper.from(this).showEmpty();
	}
	
	@Override
	public void onFinish(int requestCode) {
	}

	// BaseActivity's request hooks and RequestCallback's steps share these names; public here serves both.
	@Override
	public void onRequestSuccess(int requestCode, String response) {
		super.onRequestSuccess(requestCode, response);
	}

	@Override
	public void onRequestFailure(int requestCode, String response) {
		super.onRequestFailure(requestCode, response);
	}

	@Override
	public void onRequestFinish(int requestCode) {
		super.onRequestFinish(requestCode);
	}
	
	private void parseBrands(String data) {
		ArrayList<BeanBrandItem> tempList = new ArrayList<BeanBrandItem>();
		try {
			JSONObject object = new JSONObject(data);
			// If "data" is missing, array is null and the length call throws. The catch then
			// leaves tempList empty, so the empty view is shown. Array entries that are not
			// objects are skipped.
			JSONArray array = object.optJSONArray("data");
			for(int i = 0; i < array.length(); i++) {
				object = array.optJSONObject(i);
				if(object != null) {
					String brandName = object.optString("brand_name");
					String brandCode = object.optString("brand_code");
					String brandIcon = object.optString("brand_logo");
					String brandId = object.optString("brand_id");
					BeanBrandItem brandItem = new BeanBrandItem();
					brandItem.setId(brandId);
					brandItem.setIconImg(brandIcon);
					brandItem.setBrand_code(brandCode);
					brandItem.setTitle(brandName);
					// The sort string is the title's pinyin in upper case. The letter is its first
					// char when that is A to Z, and "#" otherwise; for example, a pinyin starting
					// with "3" gets "#". An empty pinyin makes substring throw, which ends the
					// loop and keeps only the items gathered so far.
					String pinyin = pinyinHelper.getPinyin(brandItem.getTitle());
					brandItem.setSortString(pinyin.toUpperCase());
					String sort = pinyin.substring(0, 1).toUpperCase();
					if(sort.matches("[A-Z]")) {
						brandItem.setSortLetter(sort.toUpperCase());
					} else {
						brandItem.setSortLetter("#");
					}
					tempList.add(brandItem);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only a non-empty result replaces brandList. The items are sorted with the pinyin
		// comparator before the adapter receives them.
		if(tempList.size() > 0) {
			EmptyViewHelper.from(this).hideAll();
			Collections.sort(tempList, pinyinComparator);
			brandList = tempList;
			adapter.setItems(brandList);
		} else {
			EmptyViewHelper.from(this).showEmpty();
		}
	}
}
