/*
 * Lets the user compose and publish a community post built around one photo passed in by the
 * caller, with up to three extra pictures, text of at most 1000 characters, optional
 * server-provided tags and an optional linked goods record. Pictures from the camera or the
 * gallery are compressed, optionally run through a GPU color filter chosen by the caller, and
 * stored in a fixed four-slot path list that drives the thumbnail row. Publishing is a two-step
 * network chain: validatePost gates the attempt, uploadImages sends the local files,
 * handleUploadResponse collects the returned server paths, and submitPost sends the post. Every
 * network reply arrives through onRequestSuccess, onRequestError or onRequestCancel and is routed
 * by request code, and results from the camera, crop, gallery and preview screens are routed the
 * same way in onActivityResult.
 */
package com.valvato.wzhouhui.model.zone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.global.team.library.utils.camera.CameraTakerActivity;
import com.global.team.library.utils.common.BackgroundTask;
import com.global.team.library.utils.common.BitmapRecycler;
import com.global.team.library.utils.common.DeviceUtils;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.utils.common.TaskExecutor;
import com.global.team.library.utils.image.CustomDraweeView;
import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.AlertDialogBuilder;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.global.team.library.widget.flowlayout.CustomTagListView;
import com.global.team.library.widget.flowlayout.TagItem;
import com.global.team.library.widget.flowlayout.TagView;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.BaseApplication;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.home.bean.BeanServInfo;
import com.valvato.wzhouhui.modelZone.bean.RecordData;
import com.valvato.wzhouhui.model.zone.bean.ZoneTag;
import com.valvato.wzhouhui.modelZone.fragment.ZoneFragment;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.config.AppPaths;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.BitmapUtils;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.valvato.wzhouhui.support.widget.ChoiceDialog;
import com.valvato.wzhouhui.support.widget.ToastUtils;
import com.valvato.wzhouhui.modelZone.imagezoom.utils.GPUImageFilterTools;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import com.valvato.wzhouhui.support.widget.imggpucolor.GpuImageProcessor;
import com.valvato.wzhouhui.support.widget.imgselector.ImageDisplayerActivity;
import com.valvato.wzhouhui.support.widget.imgselector.MultiImageSelectorActivity;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class ZoneReleaseActivity extends BaseActivity implements
		View.OnClickListener, ResponseCallback, TraceFieldInterface {
	private CustomTitleBar titleBar;
	private CustomDraweeView bigPicView;
	private CustomDraweeView smallPicView0;
	private CustomDraweeView smallPicView1;
	private CustomDraweeView smallPicView2;
	private View goodInfoLayout;
	private View imagesLayout;
	private CustomDraweeView goodsImageView;
	private TextView goodsNameView;
	private TextView goodsSpecView;
	private View marksLayout;
	private View selectedMarksLayout;
	private Button releaseButton;
	private EditText textInput;
	/**
	 * Four slots: index 0 is the main photo shown in bigPicView, and indexes 1 to 3 feed
	 * smallPicView0 to smallPicView2. Null marks an empty slot. Filled slots are expected to come
	 * first, because refreshImageViews stops at the first empty one.
	 */
	private ArrayList<String> imagePaths;
	/**
	 * Server-side paths returned by the last successful upload. They are kept so a retry after a
	 * failed post can skip uploading again, and they are reset to null whenever refreshImageViews
	 * runs, so any image change or return to the screen forces a fresh upload.
	 */
	private JSONArray uploadedImages;
	/**
	 * Request codes share one numbering across startActivityForResult and ApiClient calls, but
	 * each value is only compared within its own channel: in onActivityResult or in the request
	 * callbacks.
	 */
	private final int cameraRequestCode = 1;
	private final int cropRequestCode = 2;
	private final int previewRequestCode = 3;
	private final int selectRequestCode = 4;
	private final int postRequestCode = 5;
	private final int uploadRequestCode = 6;
	private final int tagsRequestCode = 7;
	/**
	 * Crop target created by compressCameraPhoto; handleCameraPhotoAsync later points it at the
	 * compressed or filtered copy that actually goes into a slot.
	 */
	private File tempPhotoFile;
	private RecordData goodsInfo;
	private View loadingView;
	/**
	 * Tags the user has picked, held as new TagItems whose data is the same ZoneTag object as the
	 * matching item in allTagViews; the two lists are matched by ZoneTag id.
	 */
	private List<TagItem> selectedTagViews;
	private List<TagItem> allTagViews;
	private CustomTagListView tagListView;
	private CustomTagListView selectedTagListView;
	/**
	 * Created once by the TextLengthFilter constructor and reused, so rapid over-length input
	 * re-shows one toast instead of queuing many.
	 */
	private Toast lengthToast;
	/**
	 * Filter chosen by the caller; null means images are used as compressed, with no GPU
	 * processing.
	 */
	private GPUImageFilterTools.FilterType effect;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_zone_release_post;
	}

	@Override
	protected void readIntentExtras() {
		// A missing "effect" extra leaves effect null, which processImage treats as no filter.
		Serializable sserializable = getIntent().getSerializableExtra("effect");
		effect = sserializable == null ? null : (GPUImageFilterTools.FilterType) sserializable;
	}

	@Override
	protected void initViews() {
		// The four null slots must exist before anything indexes them; set(0, ...) below and
		// refreshImageViews both rely on a size of 4.
		imagePaths = new ArrayList<>();
		imagePaths.add(null);
		imagePaths.add(null);
		imagePaths.add(null);
		imagePaths.add(null);
		titleBar = (CustomTitleBar) findViewById(R.id.headview);
		titleBar.setTextCenter(getString(R.string.release));

		titleBar.setOnClickLeftViewListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NBSEventTraceEngine.onClickEventEnter(arg0, this);
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		releaseButton = (Button) findViewById(R.id.release_button);
		releaseButton.setOnClickListener(this);

		loadingView = findViewById(R.id.simple_loading_view);
		goodInfoLayout = findViewById(R.id.layout_goodinfo);
		imagesLayout = findViewById(R.id.layout_images);

		goodInfoLayout.setOnClickListener(this);
		imagesLayout.setOnClickListener(this);
		goodInfoLayout.setVisibility(View.GONE);
		bigPicView = (CustomDraweeView) findViewById(R.id.image_view_bigpic);
		smallPicView0 = (CustomDraweeView) findViewById(R.id.image_view_smallpic0);
		smallPicView1 = (CustomDraweeView) findViewById(R.id.image_view_smallpic1);
		smallPicView2 = (CustomDraweeView) findViewById(R.id.image_view_smallpic2);
		goodsImageView = (CustomDraweeView) findViewById(R.id.image_goods);
		goodsNameView = (TextView) findViewById(R.id.goods_name);
		goodsSpecView = (TextView) findViewById(R.id.goods_guige);
		textInput = (EditText) findViewById(R.id.text_input);
		// TextLengthFilter subtracts one from its argument, so 1001 yields a cap of 1000
		// characters.
		textInput.setFilters(new InputFilter[]{new TextLengthFilter(1001)});

		// Optional linked goods record; when present, its id is sent as "rid" with the post.
		goodsInfo = (RecordData) getIntent().getSerializableExtra("bean");

		String bitpath = getIntent().getStringExtra("bitmap");
		imagePaths.set(0, bitpath);
		// Without a main photo there is nothing to post, so the screen closes at once and tags are
		// never requested.
		if (TextUtils.isEmpty(bitpath)) {
			ToastUtil.show(this, R.string.missingparams);
			this.finish();
		} else {
			if (goodsInfo != null) {
				goodInfoLayout.setVisibility(View.VISIBLE);
				goodsImageView.setImage(goodsInfo.getGoods_thumb());
				goodsNameView.setText(goodsInfo.getGoods_name());
				// The spec line shows the goods country and brand separated by two spaces.
				goodsSpecView.setText(goodsInfo.getCountry() + "  "
						+ goodsInfo.getBrand());
			}
			// Only smallPicView0 starts visible; refreshImageViews later decides which slot views
			// show.
			smallPicView1.setVisibility(View.GONE);
			smallPicView2.setVisibility(View.GONE);
			smallPicView0.setOnClickListener(this);
			smallPicView1.setOnClickListener(this);
			smallPicView2.setOnClickListener(this);
			initTagViews();
			loadTags();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page analytics start here and end in onPause. refreshImageViews also runs on each
		// resume, which clears any cached upload.
		PageTracker.onPageStart(this, "五洲圈-拍照发帖");
		refreshImageViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPageEnd(this, "五洲圈-拍照发帖");
	}

	private class TextLengthFilter implements InputFilter
	{

		/**
		 * Holds the cap already reduced by one from the constructor argument.
		 */
		private int maxLength;

		public TextLengthFilter(int maxLength) {
			this.maxLength = maxLength - 1;
			lengthToast = Toast.makeText(ZoneReleaseActivity.this, "字符不能超过1000个", Toast.LENGTH_SHORT);
			lengthToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 235);
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Room left after the edit is the cap minus the characters of dest that survive,
			// meaning those outside dstart..dend. Example: with a cap of 1000, a 998-character
			// dest and 5 typed characters with no selection, keep is 2, so the toast shows and
			// only the first 2 characters are inserted.
			int keep = maxLength - (dest.length() - (dend - dstart));
			if (keep < (end - start)) {
				lengthToast.show();
			}
			// Returning "" rejects the insertion entirely; returning null (below) tells the
			// framework to accept source unchanged.
			if (keep <= 0) {
				return "";
			} else if (keep >= end - start) {
				return null; // keep original
			} else {
				return source.subSequence(start, start + keep);
			}
		}
	}

	private void initTagViews() {
		selectedMarksLayout = findViewById(R.id.layout_marks_selected);
		selectedMarksLayout.setVisibility(View.GONE);
		marksLayout = findViewById(R.id.layout_marks);

		selectedTagListView = (CustomTagListView) findViewById(R.id.tagview_selected);
		tagListView = (CustomTagListView) findViewById(R.id.tagview);
		selectedTagViews = new ArrayList<>();
		allTagViews = new ArrayList<>();

		tagListView.setShowType(3);
		tagListView.setTagViewBackgroundRes(R.drawable.trans_bg);

		selectedTagListView.setShowType(3);
		selectedTagListView.setTagViewBackgroundRes(R.drawable.trans_bg);

		tagListView.setOnTagClickListener(new CustomTagListView.OnTagClickListener() {
			@Override
			public void onTagClick(TagView tagView, TagItem tag) {
				// Tapping a tag in the full list toggles it: an id that is already selected is
				// removed from the selection, otherwise a new chip is added. Lookups compare
				// ZoneTag ids and stop at the first match, so duplicate ids act on the first item
				// only.
				ZoneTag zoneTag = (ZoneTag) tag.getData();
				String zoneTagId = zoneTag.getId();
				String zoneTagTitle = zoneTag.getTitle();
				boolean selected = false;
				for (int i = 0; i < selectedTagViews.size(); i++) {
					TagItem item = selectedTagViews.get(i);
					ZoneTag selectedZoneTag = (ZoneTag) item.getData();
					if (selectedZoneTag.getId().equals(zoneTagId)) {
						selected = true;
						break;
					}
				}

				if (selected) {
					for (int i = 0; i < selectedTagViews.size(); i++) {
						TagItem item = selectedTagViews.get(i);
						ZoneTag selectedZoneTag = (ZoneTag) item.getData();
						if (selectedZoneTag.getId().equals(zoneTagId)) {
							selectedTagViews.remove(i);
							break;
						}
					}
					for (int i = 0; i < allTagViews.size(); i++) {
						TagItem item = allTagViews.get(i);
						ZoneTag allZoneTag = (ZoneTag) item.getData();
						if (allZoneTag.getId().equals(zoneTagId)) {
							// Restores the unselected text color on the matching item in the full
							// list.
							allTagViews.get(i).setTextColor(R.color.txt_grey_more);
							break;
						}
					}
				} else {
					for (int i = 0; i < allTagViews.size(); i++) {
						TagItem item = allTagViews.get(i);
						ZoneTag allZoneTag = (ZoneTag) item.getData();
						if (allZoneTag.getId().equals(zoneTagId)) {
							allTagViews.get(i).setTextColor(R.color.actionsheet_blue);
							break;
						}
					}

					// The selected chip is a separate TagItem with '#' stripped from its title.
					// Its data stays the original ZoneTag, so submitPost sends the title exactly
					// as the server gave it.
					TagItem item = new TagItem();
					item.setTextColor(R.color.colorAccent);
					item.setId(tag.getId());
					zoneTagTitle = zoneTagTitle.replace("#", "");
					item.setTitle(zoneTagTitle);
					item.setData(zoneTag);
					item.setBackgroundRes(R.drawable.corner_red_outside);
					item.setRightDrawable(getResources().getDrawable(R.drawable.delete_tips_icon));
					selectedTagViews.add(item);
				}
				refreshTagViews();
			}
		});
		selectedTagListView.setOnTagClickListener(new CustomTagListView.OnTagClickListener() {
			@Override
			public void onTagClick(TagView tagView, TagItem tag) {
				// Tapping a chip in the selected list always deselects it, using the same id
				// matching as the full list.
				ZoneTag zoneTag = (ZoneTag) tag.getData();
				String zoneTagId = zoneTag.getId();

				for (int i = 0; i < selectedTagViews.size(); i++) {
					TagItem item = selectedTagViews.get(i);
					ZoneTag selectedZoneTag = (ZoneTag) item.getData();
					if (selectedZoneTag.getId().equals(zoneTagId)) {
						selectedTagViews.remove(i);
						break;
					}
				}

				for (int i = 0; i < allTagViews.size(); i++) {
					TagItem item = allTagViews.get(i);
					ZoneTag allZoneTag = (ZoneTag) item.getData();
					if (allZoneTag.getId().equals(zoneTagId)) {
						allTagViews.get(i).setTextColor(R.color.txt_black);
						break;
					}
				}
				refreshTagViews();
			}
		});
	}

	/**
	 * Both lists are pushed to their views after every change, and the selected section is hidden
	 * when it is empty.
	 */
	private void refreshTagViews() {
		tagListView.setTags(allTagViews);
		selectedTagListView.setTags(selectedTagViews);
		selectedMarksLayout.setVisibility(selectedTagViews.size() > 0 ? View.VISIBLE : View.GONE);
	}

	private void loadTags() {
		// The loading view stays visible until handleTagsResponse finds at least one tag; on error
		// or empty data only marksLayout is hidden.
		loadingView.setVisibility(View.VISIBLE);
		marksLayout.setVisibility(View.VISIBLE);
		ApiClient.get(tagsRequestCode, null, AppConfig.ZONE_TAGS_URL, null, null,
				this);
	}

	/**
	 * slotIndex counts the small views, so the matching path slot is slotIndex + 1. An empty slot
	 * opens the picture chooser; a filled one opens the preview for the extra pictures only.
	 */
	private void onImageSlotClicked(int slotIndex) {
		if (TextUtils.isEmpty(imagePaths.get(slotIndex + 1))) {
			showImageChooserDialog();
		} else {
			Intent intent = new Intent(this, ImageDisplayerActivity.class);
			// Slot 0 is left out of the preview list, so index slotIndex lines up with the list as
			// long as slots 1 to 3 have no gaps. For example, slots [main, b, c, null] and a tap
			// on smallPicView1 give list [b, c] and index 1, which points at c.
			ArrayList<String> allImagePaths = new ArrayList<>();
			for (int i = 1; i < imagePaths.size(); i++) {
				String path = imagePaths.get(i);
				if (path != null) {
					allImagePaths.add(path);
				}
			}
			intent.putStringArrayListExtra("bitmaps", allImagePaths);
			intent.putExtra("index", slotIndex);
			// The preview result comes back under "bitmaps" and is merged by addImages in
			// non-append mode, which puts slot 0 back in front.
			intent.putExtra("ediable", true);
			startActivityForResult(intent, previewRequestCode);
		}
	}

	private void showImageChooserDialog() {
		final ChoiceDialog dialog = new ChoiceDialog(this);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_chose_img,
				null);
		view.findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NBSEventTraceEngine.onClickEventEnter(arg0, this);
				dialog.dismiss();
				Intent intent = new Intent(ZoneReleaseActivity.this, CameraTakerActivity.class);
				startActivityForResult(intent, cameraRequestCode);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		view.findViewById(R.id.btn_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NBSEventTraceEngine.onClickEventEnter(arg0, this);
				dialog.dismiss();
				// The gallery limit is four minus the filled slots, and the main photo counts as
				// one; with the main photo and one extra picture, 2 more are allowed.
				int count = 0;
				for (String path : imagePaths) {
					if (!TextUtils.isEmpty(path)) {
						count++;
					}
				}
				Intent intent = new Intent(getApplicationContext(),
						MultiImageSelectorActivity.class);
				intent.putExtra("show_camera",
						false);
				intent.putExtra("max_select_count", 4 - count);
				intent.putExtra("select_count_mode", 1);
				startActivityForResult(intent, selectRequestCode);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NBSEventTraceEngine.onClickEventEnter(arg0, this);
				dialog.dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		dialog.setContentView(view);
		dialog.showDialog();
	}

	/**
	 * Returns true only when both an upload URL and an image type are configured and the trimmed
	 * text is non-empty. On success it already shows the loading dialog and disables the release
	 * button, so each later failure path must dismiss the dialog and re-enable the button.
	 */
	private boolean validatePost() {
		boolean res = false;
		BeanServInfo beanServInfo = BaseApplication.getContext().getBeanServInfo();
		BeanServInfo.BeanServShopInfo shopInfo;
		String imgUrl = null;
		String imgType = null;
		if (beanServInfo != null && (shopInfo = beanServInfo.getShopInfo()) != null)
		{
			imgUrl = shopInfo.getUploadUrl();
			imgType = shopInfo.getImgType();
		}

		if (TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(imgType)) {
			ToastUtil.show(this, "图片服务器地址错误，请稍后再试！");
		} else {
			String content = textInput.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				ToastUtil.show(this, "内容不能为空！");
			} else {
				res = true;
				LoadingDialog.show(this, R.string.loading, true);
				releaseButton.setEnabled(false);
			}
		}
		return res;
	}

	/**
	 * Reads the same server settings that validatePost checked, and is only called after
	 * validatePost returned true.
	 */
	private void uploadImages() {
		BeanServInfo beanServInfo = BaseApplication.getContext().getBeanServInfo();
		BeanServInfo.BeanServShopInfo shopInfo;
		String imgUrl = null;
		String imgType = null;
		if (beanServInfo != null && (shopInfo = beanServInfo.getShopInfo()) != null)
		{
			imgUrl = shopInfo.getUploadUrl();
			imgType = shopInfo.getImgType();
		}
		List<File> files = new ArrayList<>();
		// Slots are sent in slot order and missing files are skipped silently, so the main photo
		// goes first when its file exists.
		for (String path : imagePaths) {
			if (!TextUtils.isEmpty(path)) {
				File file = new File(path);
				if (file.exists()) {
					files.add(file);
				}
			}
		}
		File[] uploadFiles = new File[files.size()];
		for (int i = 0; i < files.size(); i++) {
			uploadFiles[i] = files.get(i);
		}
		HashMap<String, Object> params = new HashMap<>();
		params.put("imgType", imgType);
		// The files travel as one array under a single key; the reply is handled by
		// handleUploadResponse.
		params.put("uploadImgs[]", uploadFiles);
		ApiClient.upload(uploadRequestCode, imgUrl,
				params, this);
	}

	/**
	 * Fills views in slot order and stops at the first empty slot; that view shows the add-picture
	 * icon and all later views are hidden. With slots [main, a, null, null], bigPicView and
	 * smallPicView0 show images, smallPicView1 shows the icon and smallPicView2 is hidden. With
	 * all four slots filled, no icon appears.
	 */
	private void refreshImageViews() {
		uploadedImages = null;
		CustomDraweeView[] imageViews = new CustomDraweeView[] {bigPicView,
				smallPicView0, smallPicView1, smallPicView2};
		int i;
		for (i = 0; i < imagePaths.size(); i++) {
			String path = imagePaths.get(i);
			if (!TextUtils.isEmpty(path)) {
				imageViews[i].setVisibility(View.VISIBLE);
				// Loads straight from the file with both of Glide's caches bypassed, so each
				// refresh decodes the current file content.
				Glide.with(this).load(new File(path))
						.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
						.into(imageViews[i]);
			} else {
				break;
			}
		}
		Logger.log("notifyImageChanged:" + imagePaths);
		if (i != -1) {
			for (int j = i; j < imageViews.length; j++) {
				if (j == i) {
					imageViews[i].setImageResource(R.drawable.icon_addpic_focused);
					imageViews[i].setVisibility(View.VISIBLE);
				} else {
					imageViews[j].setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Rebuilds the four-slot list from images. In append mode the current non-empty paths go in
	 * front of the new ones; otherwise only the main photo from slot 0 is put in front. A null
	 * images list is treated as empty, anything past four entries is dropped, and unused slots are
	 * null.
	 */
	private void addImages(ArrayList<String> images, boolean appendMode) {
		Logger.log("ZoneRealeseActivity:" + images);
		if (images == null) {
			images = new ArrayList<>();
		}
		ArrayList<String> targetImagePaths = new ArrayList<>();
		targetImagePaths.add(null);
		targetImagePaths.add(null);
		targetImagePaths.add(null);
		targetImagePaths.add(null);

		if (appendMode) {
			ArrayList<String> validImagePaths = new ArrayList<>();
			for (String s : imagePaths) {
				if (!TextUtils.isEmpty(s)) {
					validImagePaths.add(s);
				}
			}
			// Example: slots [main, a, null, null] plus new [x, y, z] give [main, a, x, y, z],
			// which is stored as [main, a, x, y] with z dropped.
			images.addAll(0, validImagePaths);
		} else {
			// The preview returns only the extra pictures, so the main photo is restored here; for
			// example, a returned list [b] becomes [main, b, null, null].
			images.add(0, imagePaths.get(0));
		}
		for (int i = 0; i < targetImagePaths.size(); i++) {
			if (i < images.size()) {
				targetImagePaths.set(i, images.get(i));
			} else {
				break;
			}
		}

		// Replaces the list object rather than editing it in place; refreshImageViews then redraws
		// and clears the cached upload.
		imagePaths = targetImagePaths;
		refreshImageViews();
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.release_button:
				// Checked first, so nothing changes on screen when offline apart from the toast.
				if (!AppUtils.isNetworkAvailable(this)) {
					ToastUtil.show(getApplicationContext(), "网络已断开!");
				} else {
					PageTracker.onEvent(context, "五洲圈（社区）", "拍照发帖");
					if (validatePost()) {
						// A cached upload from an earlier attempt whose post failed is reused, so
						// only submitPost is repeated.
						if (uploadedImages != null) {
							submitPost(uploadedImages);
						} else {
							uploadImages();
						}
					}
				}
				break;
			case R.id.layout_images:
			// Taps on these areas only dismiss the soft keyboard.
			case R.id.layout_goodinfo:
				AppUtils.hideKeyboard(this, textInput);
				break;
			case R.id.image_view_smallpic0:
				onImageSlotClicked(0);
				break;
			case R.id.image_view_smallpic1:
				onImageSlotClicked(1);
				break;
			case R.id.image_view_smallpic2:
				onImageSlotClicked(2);
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Sends the post with the trimmed text and the uploaded server paths, plus the goods id and
	 * selected tag titles when present. "tags" is left out entirely when no tag is selected, and
	 * the reply is handled by handlePostResponse.
	 */
	private void submitPost(JSONArray images) {
		String content = textInput.getText().toString().trim();
		HashMap<String, Object> params = new HashMap<>();
		params.put("message", content);
		params.put("share", "");
		params.put("images", images);
		if (goodsInfo != null) {
			params.put("rid", goodsInfo.getGoods_id());
		}

		JSONArray tagsArray = new JSONArray();
		if (selectedTagViews != null && selectedTagViews.size() > 0) {
			for (TagItem selectedTagView : selectedTagViews) {
				ZoneTag zoneTag = (ZoneTag) selectedTagView.getData();
				tagsArray.put(zoneTag.getTitle());
			}
		}
		if (tagsArray.length() > 0) {
			params.put("tags", tagsArray);
		}

		ApiClient.post(postRequestCode, AppConfig.ZONE_HOST, "post/create", params, this);
	}

	/**
	 * Collects the non-empty "local_file" of each item in "data"; an exception while parsing keeps
	 * whatever was gathered before it. If nothing was gathered, it shows the server "msg" or a
	 * generic failure text and restores the button; otherwise it caches the paths and posts at
	 * once.
	 */
	private void handleUploadResponse(String response) {
		uploadedImages = null;
		JSONArray array = new JSONArray();
		String errorMessage = null;

		try {
			JSONObject json = NBSJSONObjectInstrumentation.init(response);
			errorMessage = json.optString("msg");
			JSONArray data = json.optJSONArray("data");

			if (data != null) {
				for (int i = 0; i < data.length(); i++) {
					JSONObject json1 = data.optJSONObject(i);
					String uploadedImagePath = json1.optString("local_file");
					if (!TextUtils.isEmpty(uploadedImagePath)) {
						array.put(uploadedImagePath);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (array.length() == 0) {
			ToastUtil.show(this, TextUtils.isEmpty(errorMessage) ? getString(R.string.requestfailed) : errorMessage);
			LoadingDialog.dismiss();
			releaseButton.setEnabled(true);
		} else {
			uploadedImages = array;
			submitPost(uploadedImages);
		}
	}

	/**
	 * Code "0" means success here. It reloads, from page 1, each zone tab list that already has a
	 * view, switches the zone fragment to page 2, dismisses the dialog, calls
	 * ActivityTracker.finishReleasePages() and shows the server message if there is one.
	 */
	private void handlePostResponse(String response) {
		try {
			JSONObject json = NBSJSONObjectInstrumentation.init(response);
			String code = json.optString("code");
			String message = json.optString("message");
			if ("0".equals(code)) {
				MainActivity mainActivity = ActivityTracker.getMainActivity();
				if (mainActivity != null && !mainActivity.isFinishing()) {
					ZoneFragment zonePageFragment = mainActivity.getZoneFragment();
					if (zonePageFragment != null) {
						if (zonePageFragment.tabCache.recommendView != null) {
							zonePageFragment.dataLoader.loadRecommendPosts(1, true, zonePageFragment.tabCache.recommendView);
						}
						if (zonePageFragment.dataLoader.followedView != null) {
							zonePageFragment.dataLoader.loadFollowedPosts(1, true, zonePageFragment.dataLoader.followedView);
						}
						if (zonePageFragment.tabCache.mineView != null) {
							zonePageFragment.dataLoader.loadMinePosts(1, true, zonePageFragment.tabCache.mineView);
						}
						zonePageFragment.selectPage(2);
					}
				}

				LoadingDialog.dismiss();
				ActivityTracker.finishReleasePages();
				if (!TextUtils.isEmpty(message)) {
					ToastUtils.show(getApplicationContext(), message, Toast.LENGTH_SHORT);
				}
			} else if ("3333".equals(code)) {
				LoadingDialog.dismiss();
				releaseButton.setEnabled(true);
				AlertDialogBuilder builder = new AlertDialogBuilder(this);
				builder.setTitle("评论受限").setMessage(TextUtils.isEmpty(message) ?
						context.getString(R.string.comment_limit_send) : message).setPositiveButton(R.string.iknow,
						null).show();
			} else {
				LoadingDialog.dismiss();
				releaseButton.setEnabled(true);
				ToastUtil.show(this, json.optString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses "data" into ZoneTags, skipping entries without a title; an entry missing "id" gets an
	 * empty id. Tags are appended to allTagViews without clearing it first, so this relies on
	 * being called once per screen.
	 */
	private void handleTagsResponse(String response) {
		ArrayList<ZoneTag> zoneTags = new ArrayList<>();
		try {
			JSONObject json = NBSJSONObjectInstrumentation.init(response);
			JSONArray array = json.optJSONArray("data");

			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					String tagId = obj.optString("id");
					String tagTitle = obj.optString("title");
					if (!TextUtils.isEmpty(tagTitle)) {
						zoneTags.add(new ZoneTag(tagId, tagTitle));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (zoneTags.size() == 0) {
			marksLayout.setVisibility(View.GONE);
		} else {
			loadingView.setVisibility(View.GONE);
			for (ZoneTag zoneTag : zoneTags) {
				String title = zoneTag.getTitle();
				// Display titles are wrapped in '#' on both sides without doubling: "food" and
				// "#food" both become "#food#".
				if (!title.startsWith("#")) {
					title = "#" + title;
				}
				if (!title.endsWith("#")) {
					title = title + "#";
				}
				TagItem item = new TagItem();
				item.setTextColor(R.color.txt_grey_more);
				item.setTextSize((float) 14);
				item.setTitle(title);
				item.setData(zoneTag);
				item.setBackgroundRes(R.drawable.trans_bg);

				allTagViews.add(item);
			}
			tagListView.setTags(allTagViews);
		}
	}

	/**
	 * Runs the caller-chosen filter over srcPath, writes the result to dstPath and reports through
	 * callback. Without an effect, or when decoding fails, it calls back with srcPath and writes
	 * nothing, so callers check whether dstPath exists and is non-empty rather than using the uri.
	 */
	private void processImage(String srcPath, final String dstPath,
							  GpuImageProcessor.ProcessCallback callback) {
		if (effect != null) {
			GPUImageFilter colorFilter = GPUImageFilterTools.createFilter(this, effect);
			GpuImageProcessor processor = new GpuImageProcessor(context);
			processor.setFilter(colorFilter);

			Bitmap bitmap = null;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// 允许系统在内存不足时回收像素数据
				options.inPurgeable = true;
				// 解码出可修改的 Bitmap
				options.inMutable = true;
				bitmap = NBSBitmapFactoryInstrumentation.decodeFile(srcPath, options);
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
			if (!BitmapRecycler.isNullOrRecycled(bitmap)) {
				processor.setImage(bitmap);
				// The source bitmap is recycled only after the processor has saved, because it is
				// still in use until then.
				final Bitmap sourceBitmap = bitmap;
				processor.saveToFile(dstPath, new GpuImageProcessor.ProcessCallback() {
					@Override
					public void onSaved(Uri uri) {
						callback.onSaved(uri);
						BitmapRecycler.recycle(sourceBitmap);
					}
				});
			} else {
				callback.onSaved(Uri.fromFile(new File(srcPath)));
			}
		} else {
			callback.onSaved(Uri.fromFile(new File(srcPath)));
		}
	}

	@Override
	public void onRequestSuccess(int requestId, Object tag, String response) {
		// Replies that arrive after the activity has started finishing are ignored, so no view or
		// dialog is touched then.
		if (!isFinishing()) {
			switch (requestId) {
				case postRequestCode:
					handlePostResponse(response);
					break;
				case uploadRequestCode:
					handleUploadResponse(response);
					break;
				case tagsRequestCode:
					handleTagsResponse(response);
					break;
			}
		}
	}

	@Override
	public void onRequestError(int requestId, Object tag) {
		if (!isFinishing()) {
			switch (requestId) {
				case postRequestCode:
					LoadingDialog.dismiss();
					releaseButton.setEnabled(true);
					ToastUtil.show(this, R.string.network_error);
					break;
				case uploadRequestCode:
					LoadingDialog.dismiss();
					releaseButton.setEnabled(true);
					ToastUtil.show(this, R.string.network_error);
					break;
				case tagsRequestCode:
					// A failed tag request only hides the tag section; the post can still go out
					// without tags.
					marksLayout.setVisibility(View.GONE);
					break;
			}
		}
	}

	@Override
	public void onRequestCancel(int requestId, Object tag) {
		if (!isFinishing()) {
			switch (requestId) {
				case postRequestCode:
					LoadingDialog.dismiss();
					releaseButton.setEnabled(true);
					break;
			}
		}
	}

	/**
	 * Compresses the camera output into a fresh file, then starts the crop with the screen width
	 * as both size arguments; the crop result comes back as cropRequestCode. If compression
	 * produced no file, nothing further happens.
	 */
	private void compressCameraPhoto(String srcPath) {
		File dstFile = new File(AppPaths.IMAGE_DIR, UUID.randomUUID() + ".jpg");
		BitmapUtils.compress(srcPath, dstFile.getAbsolutePath(),
				1680,
				Bitmap.CompressFormat.JPEG);
		if (dstFile.exists()) {
			tempPhotoFile = new File(AppPaths.IMAGE_DIR, UUID.randomUUID() + ".jpg");
			DeviceUtils.cropImage(this, dstFile, tempPhotoFile,
					AppUtils.getScreenWidth((Context) this),
					AppUtils.getScreenWidth((Context) this), cropRequestCode);
		}
	}

	/**
	 * Off the main thread, compresses the cropped file again and applies the filter. Then, on the
	 * UI thread, it places the filtered file in the first null slot, or the compressed file if
	 * filtering wrote nothing. When all four slots are filled, the photo is not added.
	 */
	private void handleCameraPhotoAsync() {
		if (tempPhotoFile != null && tempPhotoFile.exists()) {
			LoadingDialog.show(this, R.string.loading, false);
			TaskExecutor.getInstance().execute(new BackgroundTask() {
				@Override
				public void doInBackground() {
					final File dstFile = new File(AppPaths.IMAGE_DIR,
							UUID.randomUUID() + ".jpg");
					BitmapUtils.compress(tempPhotoFile.getAbsolutePath(),
							dstFile.getAbsolutePath(),
							1680,
							Bitmap.CompressFormat.JPEG);
					if (dstFile.exists()) {
						final File processed = new File(AppPaths.IMAGE_DIR, UUID.randomUUID() + ".jpg");
						processImage(dstFile.getAbsolutePath(), processed.getAbsolutePath(),
								new GpuImageProcessor.ProcessCallback() {
									@Override
									public void onSaved(Uri uri) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (processed.exists() && processed.length() > 0) {
													tempPhotoFile = processed;
												} else {
													tempPhotoFile = dstFile;
												}
												for (int i = 0; i < imagePaths.size(); i++) {
													if (imagePaths.get(i) == null) {
														imagePaths.set(i,
																tempPhotoFile.getAbsolutePath());
														break;
													}
												}

												refreshImageViews();
												LoadingDialog.dismiss();
											}
										});
									}
								});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.dismiss();
							}
						});
					}
				}
			});
		}
	}

	private void handleSelectResult(Intent data) {
		ArrayList<String> selected = data == null ? null : data.getStringArrayListExtra("select_result");
		if (selected != null && selected.size() > 0) {
			LoadingDialog.show(this, R.string.loading, false);
			TaskExecutor.getInstance().execute(new BackgroundTask() {
				@Override
				public void doInBackground() {
					final ArrayList<String> compressed = new ArrayList<>();
					for (String s : selected) {
						File file = new File(AppPaths.IMAGE_DIR,
								UUID.randomUUID() + ".jpg");
						BitmapUtils.compress(s, file.getAbsolutePath(),
								1680,
								Bitmap.CompressFormat.JPEG);
						if (file.exists()) {
							compressed.add(file.getAbsolutePath());
						}
					}

					if (compressed.isEmpty()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.dismiss();
							}
						});
						return;
					}
					// processed only counts finished callbacks; once its size equals
					// compressed.size(), every image has been handled and the list is merged on
					// the UI thread.
					final ArrayList<String> processed = new ArrayList<>();
					for (int i = 0; i < compressed.size(); i++) {
						String file1 = compressed.get(i);
						final File file = new File(AppPaths.IMAGE_DIR, UUID.randomUUID() + ".jpg");
						final int index = i;
						processImage(file1, file.getAbsolutePath(), new GpuImageProcessor.ProcessCallback() {
							@Override
							public void onSaved(Uri uri) {
								if (file.exists() && file.length() > 0) {
									// Each entry is replaced in place by its filtered copy when
									// one was written; otherwise the compressed file stays.
									compressed.set(index, file.getAbsolutePath());
								}
								processed.add(null);
								if (processed.size() == compressed.size()) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LoadingDialog.dismiss();
											// Append mode keeps the existing pictures in front.
											// The gallery limit set in showImageChooserDialog
											// normally keeps the total within four, and addImages
											// drops any excess.
											addImages(compressed, true);
										}
									});
								}
							}
						});
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case selectRequestCode:
					handleSelectResult(data);
					break;
				case previewRequestCode:
					ArrayList<String> tempImagePaths = data.getStringArrayListExtra("bitmaps");
					addImages(tempImagePaths, false);
					break;
				case cameraRequestCode:
					// The camera screen returns its file under "outputPath".
					String outputPath = data == null ? null : data.getStringExtra("outputPath");
					compressCameraPhoto(outputPath);
					break;
				case cropRequestCode:
					handleCameraPhotoAsync();
					break;
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Starts the performance trace for this screen once the base setup has run.
		NBSTraceEngine.startTracing(getClass().getName());
	}

	/**
	 * This override and the ones below only report lifecycle events to the performance agent
	 * before delegating to the base class.
	 */
	@Override
	public void onPostCreate(Bundle bundle) {
		NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
		super.onPostCreate(bundle);
	}

	@Override
	public void onPostResume() {
		NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
		super.onPostResume();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}
}
