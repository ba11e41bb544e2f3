/*
 * Shows one image, whose path arrives in the "imgPath" extra, and lets the user either accept it
 * or ask for a replacement. initViews loads the image and wires up the buttons. The reset button
 * slides in a bottom popup. Once permissions are held, its camera and album buttons return
 * RESULT_OK with a "type" of "camera" or "image" plus the caller's "index", so the caller does the
 * retaking. Confirm and back just finish, and the back key closes an open popup before it closes
 * the screen.
 */
package com.valvato.wzhouhui.modelPersonal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.BaseActivity;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.widget.MResizableImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DisplayAddrImgActivity extends BaseActivity implements View.OnClickListener {// 放大图片
	private TextView titleView, resetView, sureView;
	private MResizableImageView imageView;
	private View backView;
	private String imgPath;
	private View popLayout, popWindow;
	private Animation inAnimation;
	/**
	 * Handed back unchanged in the result's "index" extra; it is 1 when the extra is absent.
	 */
	private int index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addrimg);
		initViews();
	}

	private void initViews() {
		imgPath = getIntent().getStringExtra("imgPath");
		index = 	getIntent().getIntExtra("index", 1);
		backView = findViewById(R.id.layout_back);
		titleView = (TextView) findViewById(R.id.tv_head);
		resetView = (TextView) findViewById(R.id.tv_reset);// 重拍
		sureView = (TextView) findViewById(R.id.tv_sure);// 使用
		imageView = (MResizableImageView) findViewById(R.id.iv);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		titleView.setText(R.string.display);

		// 加载图片
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
		options.setWidth(AppUtils.getScreenWidth(this));
		if (!TextUtils.isEmpty(imgPath)) {
			if (imgPath.toLowerCase().startsWith("http")) {
				ImageLoader.getInstance().displayImage(imgPath, imageView,
						options, true, null);
			} else {
				ImageLoader.getInstance().displayImage("file://" + imgPath,
						imageView, options, true, null);
			}
			// The popup views and all click listeners are set up only when there is an image to
			// show. With an empty path the screen finishes instead, which is why onKeyDown checks
			// popWindow for null.
			inAnimation = AnimationUtils.loadAnimation(this,
					R.anim.anim_bottom_in);
			popLayout = findViewById(R.id.layout_pop);
			popWindow = findViewById(R.id.popwindow);
			popLayout.setVisibility(View.GONE);
			popWindow.setVisibility(View.GONE);
			popWindow.setOnClickListener(this);
			initPopupListeners();
			backView.setOnClickListener(this);
			resetView.setOnClickListener(this);
			sureView.setOnClickListener(this);
		} else {
			Toast.makeText(this, R.string.displayerror, Toast.LENGTH_SHORT)
					.show();
			finish();
		}
	}

	Button btnCamera, btnPhoto, btnCancel;  

	private void initPopupListeners() {
		View vPopWin = popLayout;
		btnCamera = (Button) vPopWin.findViewById(R.id.item_popupwindows_camera);// 从相机获取
		btnPhoto = (Button) vPopWin.findViewById(R.id.item_popupwindows_Photo);// 从相册获取
		btnCancel = (Button) vPopWin.findViewById(R.id.item_popupwindows_cancel);// 取消
		btnCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without permissions only the request is made, with code 60001 here and 60000 for
				// the album button, and the screen stays open.
				if (!AppUtils.hasPermissions(DisplayAddrImgActivity.this)) {
					AppUtils.requestPermissions(DisplayAddrImgActivity.this, true, 60001);
				} else {
					Intent intent=new Intent();
					intent.putExtra("type", "camera");
					intent.putExtra("index", index);
					// The result is set before finish so that the caller receives it. Hiding the
					// popup afterwards only matters while the finish is still pending.
					setResult(RESULT_OK,intent);
					finish();
					popWindow.setVisibility(View.GONE);
					popLayout.setVisibility(View.GONE);
				}

			}
		});
		btnPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AppUtils.hasPermissions(DisplayAddrImgActivity.this)) {
					AppUtils.requestPermissions(DisplayAddrImgActivity.this,true,60000);
				} else {

					Intent intent=new Intent();
					intent.putExtra("type", "image");
					intent.putExtra("index", index);
					setResult(RESULT_OK,intent);
					finish();
					popWindow.setVisibility(View.GONE);
					popLayout.setVisibility(View.GONE);
				}

			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.setVisibility(View.GONE);
				popLayout.setVisibility(View.GONE);
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reset:// 重设
			popWindow.setVisibility(View.VISIBLE);
			popLayout.setVisibility(View.VISIBLE);
			popLayout.startAnimation(inAnimation);
			break;
		case R.id.tv_sure:// 确定
			// Confirm finishes without setResult, so the caller gets the default result code and
			// no "type" extra.
			finish();
			break;
		case R.id.layout_back:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first dismisses an open popup and consumes the key. Only when no popup is showing
		// does it fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && popWindow != null
				&& popWindow.isShown()) {
			popWindow.setVisibility(View.GONE);
			popLayout.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
