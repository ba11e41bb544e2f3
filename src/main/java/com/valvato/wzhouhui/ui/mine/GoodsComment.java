/*
 * Collects one review per product of an order and posts them all in a single request. onCreate
 * reads the order from the intent extra "data", fills the reviews list with one default draft per
 * product, and hands that same list object to CommentAdapter. setImageSource records a row's image
 * list, adapter and position, and the gallery or camera result is sent to the system crop screen,
 * whose bitmap is appended to that row's draft. The submit button builds a JSON object keyed by
 * goods id and sends it with tag 1, and onRequestSuccess closes this screen when the reply's code
 * is "0".
 */
package com.valvato.wzhouhui.ui.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.BaseNetActivity;
import com.valvato.wzhouhui.MainApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCart.adapter.CommentAdapter;
import com.valvato.wzhouhui.bean.OrderDetailItemBean;
import com.valvato.wzhouhui.bean.OrderGoodsBean;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.util.ApiUtils;
import com.valvato.wzhouhui.util.UserSession;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GoodsComment extends BaseNetActivity implements View.OnClickListener, ImageSelection.ImageSelectListener {

	private ListView listView;
	private CommentAdapter commentAdapter;
	private Button submitButton;
	private CheckBox anonymousCheck;
    private ArrayList<OrderGoodsBean> goodsList;
    /**
     * Parallel to the order's product list: entry i is the draft for product i, and onClick reads
     * it by the same index, so it must hold at least one draft per product.
     */
    private ArrayList<CommentDraft> reviews = new ArrayList<CommentDraft>();
    /**
     * images, adapter and selectedPosition are set together by setImageSource and read when the
     * crop result arrives (request 3), so they describe only the most recently chosen row.
     */
    ArrayList<Bitmap> images;
    BaseAdapter adapter;
    int pendingPosition=-1;
    private OrderDetailItemBean orderDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_comment_listview);
		listView = (ListView) findViewById(R.id.list_for_comment);
		goodsList = new ArrayList<OrderGoodsBean>();
		anonymousCheck = (CheckBox) findViewById(R.id.checkbox);
        findViewById(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        ((TextView) findViewById(R.id.left_title)).setText("商品评价");
        // The launching intent must carry the order under the "data" extra; every later step reads
        // the product list from it.
        orderDetail = (OrderDetailItemBean) getIntent().getExtras().getSerializable("data");
        // Drafts are created before the adapter so each row has a draft at its index; reviews
        // starts empty, so it ends with exactly one draft per product.
        initReviews(orderDetail.getProducts().getProduct_list().size());
		commentAdapter = new CommentAdapter(this,orderDetail.getProducts().getProduct_list(),this,reviews);
		listView.setAdapter(commentAdapter);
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
	
	/**
	 * Appends productSize drafts with the default text, a 5.0 rate and an empty image list, so a
	 * product the user never touches is still submitted with these values.
	 */
	private void initReviews(int productSize) {
		if(reviews == null) {
			reviews = new ArrayList<CommentDraft>();
		}
		
		for (int i = 0; i < productSize; i++) {
			CommentDraft draft = new CommentDraft();
			draft.content = "商品很好";
			draft.rate = 5.0f;
			CommentDraft.CommentImages images = new CommentDraft.CommentImages();
			images.list = new ArrayList<Bitmap>();
			draft.images = images;
			reviews.add(draft);
			
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; each branch decides only from requestCode and whether data is
		// present.
		switch (requestCode) {
		case 1:// 如果是直接从相册获取
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case 2:// 如果是调用相机拍照时
			// The camera is expected to have written its photo to this fixed path on external
			// storage; the crop screen then reads it from there.
			File temp = new File(Environment.getExternalStorageDirectory() + "/my_photo.jpg");
			startPhotoZoom(Uri.fromFile(temp));
			break;
		case 3:// 取得裁剪后的图片
			if (data != null) {
				// The bitmap comes back in the extras because startPhotoZoom sets return-data to
				// true.
				Bitmap bitmap = data.getExtras().getParcelable("data");
				if (bitmap != null) {
					try {
				        // Writes the cropped bitmap as PNG to my_icon/my_icon.jpg under external
				        // storage; each crop overwrites the same file.
				        File file = new File(Environment.getExternalStorageDirectory()+"/my_icon/my_icon.jpg");
				        file.createNewFile();
				        FileOutputStream fos =null;
						try {
							fos = new FileOutputStream(file);
						} catch (FileNotFoundException e) {
							e.printStackTrace(); 
						}
				        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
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
				    } catch (IOException e) {
				       e.printStackTrace();
				    }
				    
					// Relies on setImageSource having run for this row: the bitmap joins the list
					// handed in with it, that list becomes the image list of the draft at
					// selectedPosition, and the stored adapter then redraws.
					images.add(bitmap);
					reviews.get(selectedPosition).images.list = images;
					adapter.notifyDataSetChanged();
				} else {
					return;
				}
			}
			break;
		}
	
		super.onActivityResult(requestCode, resultCode, data);
	}
	private int selectedPosition;

	/**
	 * 显示截图界面
	 */
	private void startPhotoZoom(Uri uri) {
		// Request code 3 routes the result back to the crop-result branch of onActivityResult.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	@Override
    protected final void onRequestSuccess(int tag, String json) {
    	// Blank replies are ignored, as is any parse error caught below, so the screen stays open.
    	if(json == null || json.trim().equals("")){
    		return;
    	}
    	try {
    	    JSONObject jsonObj = new JSONObject(json);
    	    String code = jsonObj.optString("code");
    	    String msg = jsonObj.optString("msg");
    	    if(msg == null) {
    	    	msg = "Failed";
    	    }
    	    // Code "0" means success: show the reply's message, close this screen, then close the
    	    // order list and order detail screens through ActivityTracker. Any other code only
    	    // shows the message.
    	    if(code.equals("0")) {
    	    	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    	    	finish();
    	    	ActivityTracker.closeOrderList();
    	        ActivityTracker.closeOrderDetail();
    	    } else {
    	    	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    	    }
    	} catch (Exception e) {
    	    
    	}
    }

    @Override
    protected final void onRequestFailure(int tag, String json) {
    }

    @Override
    protected final void onRequestFinished() {
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_button:
			String cmd = ApiCommands.ADD_COMMENT;
			HashMap<String, String> postParams = new HashMap<String, String>();
			postParams.put("cmd", cmd);
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The nickname falls back to 默认用户 when the preference file has none.
			SharedPreferences sp = getApplicationContext().getSharedPreferences(
			        "wuzhouhui", 0);
			String uid = UserSession.getUid(getApplicationContext());
			String nickname = sp.getString("nickname", "默认用户");
			String isAnonymous = "0";
			if (anonymousCheck.isChecked()) {
				isAnonymous = "1";
			} else {
				isAnonymous = "0";
			}
			params.put("isAnonymous", isAnonymous);
			params.put("order_id", orderDetail.getOrderId());
			params.put("ver", MainApplication.getVersionName());
			int size = orderDetail.getProducts().getProduct_list().size(); 
			// Built by hand as {"goodsId1":{...},"goodsId2":{...}}; a comma follows every entry
			// except the last, so an order with no products yields {}.
			StringBuilder goodsIdJson = new StringBuilder();
				goodsIdJson.append("{");
			for(int i = 0; i<size; i++) {
				HashMap<String, Object> comments = new HashMap<String, Object>();
				// Without pictures the three image fields are empty strings; otherwise
				// encodeImageAt fills image1 to image3 from the draft's bitmaps.
				if(reviews.get( i).images.list == null || reviews.get( i).images.list.size() == 0) {
					
					comments.put("image1", "");
					comments.put("content", reviews.get( i).content);
					comments.put("image2", "");
					comments.put("nickname", nickname);
					comments.put("image3", "");
					// The cast applies after the multiply, so half-star rates keep their value: 4.5
					// sends 90 and the default 5.0 sends 100.
					comments.put("rate", (int)(reviews.get( i).rate*20));
					comments.put("goods_id", ""+((OrderGoodsBean)orderDetail.getProducts().getProduct_list().get(i)).getGoodsId());
					
				}else {
				comments.put("image1", encodeImageAt(reviews.get( i).images.list,0));
				comments.put("content", reviews.get( i).content);
				comments.put("image2", ""+encodeImageAt(reviews.get( i).images.list,1));
				comments.put("nickname", nickname);
				comments.put("image3", ""+encodeImageAt(reviews.get( i).images.list,2));
				// Same conversion as in the branch above.
				comments.put("rate", (int)(reviews.get( i).rate*20));
				comments.put("goods_id", ""+((OrderGoodsBean)orderDetail.getProducts().getProduct_list().get(i)).getGoodsId());
				}
				String commentJson = ApiUtils.toJson(comments);
				goodsIdJson.append("\"");
				goodsIdJson.append(((OrderGoodsBean)orderDetail.getProducts().getProduct_list().get(i)).getGoodsId());
				goodsIdJson.append("\":");
				goodsIdJson.append(commentJson);
				
				if(i==size-1) {
				} else {
					goodsIdJson.append(",");
				}
			}
			goodsIdJson.append("}");
			
			// The whole reviews object goes in as one string, then params is serialized again and
			// sent under the data key beside cmd.
			params.put("reviews", new String(goodsIdJson));
			params.put("uid", uid+"");
			
			String data = ApiUtils.toJson(params);
			postParams.put("data", data);
			// Tag 1 is passed back to onRequestSuccess, which does not branch on it.
			sendRequest(1, "https://www.shop.example/api/index.php", postParams);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns the Base64 JPEG of the bitmap at index for lists of one to three; an index past the
	 * end gives "". With 3 bitmaps every index other than 0 and 1 maps to the third, and with 0 or
	 * more than 3 bitmaps every index gives "". Example: 2 bitmaps and index 2 fall to the last
	 * else and return "".
	 */
	private static String encodeImageAt(ArrayList<Bitmap> bitmaps, int index) {
		if(bitmaps.size() <= 0) {
			return "";
		} else if(bitmaps.size() == 1) {
			if(index == 0) {
				return encodeBitmap(bitmaps.get(0));
			} else {
				return "";
			}
		} else if(bitmaps.size() == 2) {
			if(index == 0) {
				return encodeBitmap(bitmaps.get(0));
			} else if(index == 1) {
				return encodeBitmap(bitmaps.get(1));
			} else {
				return "";
			}
		} else if(bitmaps.size() == 3) {
			if(index == 0) {
				return encodeBitmap(bitmaps.get(0));
			} else if(index == 1) {
				return encodeBitmap(bitmaps.get(1));
			} else {
				return encodeBitmap(bitmaps.get(2));
			}
		}
		return "";
	}
	
	/**
	 * Compresses at JPEG quality 100 and encodes with NO_WRAP so the text has no line breaks; a
	 * null bitmap or an IOException leaves the result null.
	 */
	private static String encodeBitmap(Bitmap bitmap) {
		ByteArrayOutputStream bos = null;
		String result = null;
		try {

			if (bitmap != null) {
				bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();

				byte[] bt = bos.toByteArray();
				result = Base64.encodeToString(bt, Base64.NO_WRAP);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null) {
					bos.flush();
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	@Override
	public final void setImageSource(BaseAdapter adapter, ArrayList<Bitmap> images, int position) {
		this.adapter = adapter;
		this.images = images;
		this.selectedPosition = position;
	}
}
