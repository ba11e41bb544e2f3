/*
 * Collects one review per product of an order passed in the "data" extra and submits them all in a
 * single add-comment request. initCommentItems builds a DataModel for each product at the same
 * index as the product list, and CommentAdapter2 edits those items in place. Before launching a
 * picker, the adapter calls onPickImage to store the target adapter, image list and row.
 * onActivityResult then decodes the returned image, saves a copy to external storage, appends it
 * to that list and attaches the list to the row. The submit click turns every item into a JSON
 * object keyed by goods id, and a server code of 0 closes this page and the order pages.
 */
package com.valvato.wzhouhui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.adapter.CommentAdapter2;
import com.valvato.wzhouhui.adapter.PhotoPicker;
import com.valvato.wzhouhui.bean.DataModel;
import com.valvato.wzhouhui.bean.OrderDetailItemBean;
import com.valvato.wzhouhui.bean.OrderGoodsBean;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.util.ActivityHolder;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.BitmapUtils;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.global.team.library.widget.LoadingDialog;
import com.valvato.wzhouhui.logic.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 商品评论发表
 */
@SuppressLint("NewApi")
public class GoodsComment extends BaseActivity implements View.OnClickListener,
		PhotoPicker.Listener {

	private ListView commentList;
	private ArrayList<OrderGoodsBean> orderGoods;
	private CommentAdapter2 commentAdapter;
	private Button submitButton;
	private OrderDetailItemBean orderDetail;
	private CheckBox anonymousCheckBox;
	/**
	 * Row whose images onActivityResult updates; set by onPickImage.
	 */
	private int selectedPosition;
	/**
	 * Parallel to the product list: item i holds the text, rating and bitmaps for product i.
	 */
	private ArrayList<DataModel> commentItems = new ArrayList<DataModel>();
	int currentIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_comment_listview);
		commentList = (ListView) findViewById(R.id.list_for_comment);
		orderGoods = new ArrayList<OrderGoodsBean>();
		anonymousCheckBox = (CheckBox) findViewById(R.id.checkbox);
		findViewById(R.id.left_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.center_title)).setText("商品评价");
		orderDetail = (OrderDetailItemBean) getIntent().getExtras()
				.getSerializable("data");
		// Items are created before the adapter so each product row has a model to read and write.
		initCommentItems(orderDetail.getProducts().getProduct_list().size());
		commentAdapter = new CommentAdapter2(this, orderDetail.getProducts()
				.getProduct_list(), this, commentItems);
		commentList.setAdapter(commentAdapter);

		submitButton = (Button) findViewById(R.id.comment_button);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
	}

	void initCommentItems(int size) {
		if (commentItems == null) {
			commentItems = new ArrayList<DataModel>();
		}
		for (int i = 0; i < size; i++) {
			DataModel item = new DataModel();
			// With these defaults an untouched row is sent as a five-star review with this preset
			// text.
			item.setTitle("商品很好");
			item.setRating(5.0f);
			DataModel.ChildData childData = new DataModel.ChildData();
			// An empty list rather than null, so the submit loop takes the no-image branch for
			// untouched rows.
			childData.resIds = new ArrayList<Bitmap>();
			item.childData = childData;
			commentItems.add(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch needs onPickImage to have run first, since it uses the images, adapter and
		// selectedPosition set there.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				Bitmap bitmap = BitmapUtils.decodeScaled(AppUtils.getCameraImageUri(this,
						data), 500);

				if (bitmap != null && !bitmap.isRecycled()) {
					try {
						// A failed save is only printed; the bitmap is still added to the review.
						saveBitmapToFile(bitmap);
					} catch (Throwable t) {
						t.printStackTrace();
					}
					images.add(bitmap);
					commentItems.get(selectedPosition).childData
							.setResIds(images);
					adapter.notifyDataSetChanged();
				}
				break;

			case 2:
				bitmap = BitmapUtils.decodeScaled(AppUtils.getGalleryImageUri(this,
						data), 500);
				if (bitmap != null && !bitmap.isRecycled()) {
					try {
						saveBitmapToFile(bitmap);
					} catch (Throwable t) {
						t.printStackTrace();
					}
					images.add(bitmap);
					commentItems.get(selectedPosition).childData
							.setResIds(images);
					adapter.notifyDataSetChanged();
				}
				break;
			case 3:
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						// Request code 3 receives the bitmap itself in the result extras instead
						// of a URI.
						bitmap = extras.getParcelable("data");
						if (bitmap != null) {
							try {
								saveBitmapToFile(bitmap);
							} catch (Throwable t) {
								t.printStackTrace();
							}
							images.add(bitmap);
							commentItems.get(selectedPosition).childData
									.setResIds(images);
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * 保存bitmap
	 * 
	 * @param bitmap
	 * @throws IOException
	 */
	public void saveBitmapToFile(Bitmap bitmap) throws IOException {
		// Every image is written to the same path, so each save replaces the previous file;
		// createNewFile does nothing when the file already exists.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/my_icon/my_icon.jpg");
		file.createNewFile();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		// 将流中的数据全部写入到文件中，然后关闭
		try {
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRequestSuccess(int requestCode, String result) {
		// An empty body returns without a message; onRequestFinish still dismisses the loading
		// dialog.
		if (null == result || result.trim().equals(""))
			return;

		try {
			Logger.debug("commentResult", (Object) result);
			JSONObject json = new JSONObject(result);
			String code = json.optString("code");
			String msg = json.optString("msg");
			if (msg == null)
				msg = "Failed";
			// Code "0" means accepted: the server's message is shown, this page closes and
			// ActivityHolder closes and refreshes the order pages.
			if (code.equals("0")) {
				Toast.makeText(getApplicationContext(), msg,
						Toast.LENGTH_SHORT).show();
				finish();
				ActivityHolder.finishOrderPages();
				ActivityHolder.refreshOrderPages();
			} else {
				Toast.makeText(getApplicationContext(), msg,
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), R.string.requestfailed,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onRequestFailure(int requestCode, String result) {

		Toast.makeText(getApplicationContext(), R.string.requestfailed,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onRequestFinish(int requestCode) {
		LoadingDialog.dismiss();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.comment_button:
			// The loading dialog opened here is closed in onRequestFinish after either success or
			// failure.
			LoadingDialog.show(activityContext, R.string.loading, true);
			HashMap<String, String> postData = new HashMap<String, String>();
			postData.put("cmd", ApiCommands.ADD_COMMENT);
			HashMap<String, String> data = new HashMap<String, String>();
			SharedPreferences spp = getApplicationContext()
					.getSharedPreferences("wuzhouhui", 0);
			String userId = AppUtils.getUid(getApplicationContext());
			String nickname = spp.getString("nickname", "默认用户");
			// Anonymous posting is sent as "1" when checked and "0" otherwise.
			data.put("isAnonymous", anonymousCheckBox.isChecked() ? "1" : "0");
			data.put("order_id", orderDetail.getOrderId());
			// The reviews object is assembled by hand: for goods ids 7 and 9 it becomes
			// {"7":{...},"9":{...}}, each value being the JSON of that product's fields.
			StringBuilder sb0 = new StringBuilder("{");
			int size = orderDetail.getProducts().getProduct_list().size();
			for (int i = 0; i < size; i++) {
				HashMap<String, Object> products = new HashMap<String, Object>();
				// Rows without pictures send all three image fields as empty strings.
				if (commentItems.get(i).childData.resIds == null
						|| commentItems.get(i).childData.resIds.size() == 0) {
					products.put("image1", "");
					products.put("content", commentItems.get(i).title);
					products.put("image2", "");
					products.put("nickname", nickname);
					products.put("image3", "");
					// The rating is scaled before the cast: 4.5 is sent as 90 and 5.0 as
					// 100.
					products.put("rate", (int) (commentItems.get(i).rating * 20));
					products.put("goods_id",
							"" + orderDetail.getProducts().getProduct_list().get(i)
									.getGoodsId());
				} else {
					// Images are sent inline as the strings AppUtils.bitmapToString returns; empty
					// slots come back from getImageUrl as empty strings.
					products.put("image1",
							getImageUrl(commentItems.get(i).childData.resIds, 0));
					products.put("content", commentItems.get(i).title);
					products.put("image2",
							"" + getImageUrl(commentItems.get(i).childData.resIds, 1));
					products.put("nickname", nickname);
					products.put("image3",
							"" + getImageUrl(commentItems.get(i).childData.resIds, 2));
					products.put("rate", (int) (commentItems.get(i).rating * 20));
					products.put("goods_id",
							"" + orderDetail.getProducts().getProduct_list().get(i)
									.getGoodsId());
				}
				String jsonContext = JsonUtils.toJson(products);
				sb0.append("\"");
				sb0.append(orderDetail.getProducts().getProduct_list().get(i).getGoodsId())
						.append("\"").append(":").append(jsonContext);

				// The comma is appended after every entry except the last, so no trailing comma
				// precedes the closing brace.
				if (i != size - 1) {
					sb0.append(",");
				}
			}
			sb0.append("}");
			// reviews is put into data as a string, not as a nested map.
			data.put("reviews", new String(sb0));
			data.put("uid", "" + userId);
			postData.put("data", JsonUtils.toJson(data));

			sendRequest(1, ApiUrls.API_URL, postData);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns the encoded image at index from a list of up to three bitmaps, or an empty string
	 * when that slot has no image; with two bitmaps, index 2 gives an empty string.
	 */
	public String getImageUrl(ArrayList<Bitmap> bitmaps, int index) {
		int size = bitmaps.size();
		if (size < 1)
			// 0 size
			return "";
		if (size == 1) {
			// one size
			if (index == 0) {
				return AppUtils.bitmapToString(bitmaps.get(0));
			} else {
				return "";
			}
		}
		if (size == 2) {
			// two size
			if (index == 0) {
				return AppUtils.bitmapToString(bitmaps.get(0));
			} else if (index == 1) {
				return AppUtils.bitmapToString(bitmaps.get(1));
			} else {
				return "";
			}
		}
		// With three images any index other than 0 or 1 maps to the third.
		if (size == 3) {
			if (index == 0) {
				return AppUtils.bitmapToString(bitmaps.get(0));
			} else if (index == 1) {
				return AppUtils.bitmapToString(bitmaps.get(1));
			} else {
				return AppUtils.bitmapToString(bitmaps.get(2));
			}
		}
		// Reached only for four or more bitmaps, which then send no images at all.
		return "";
	}

	/**
	 * Set by onPickImage and used by onActivityResult; null until the first pick.
	 */
	BaseAdapter adapter;
	ArrayList<Bitmap> images;

	@Override
	public void onPickImage(BaseAdapter adapter, ArrayList<Bitmap> images, int selectedPosition) {
		this.adapter = adapter;
		this.images = images;
		this.selectedPosition = selectedPosition;
	}
}
