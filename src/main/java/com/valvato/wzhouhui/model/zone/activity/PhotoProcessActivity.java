/*
 * Lets the user put a colour filter on a photo, optionally tie one goods label to it, and then
 * export the square result for release. Startup is staged through the handler: initData queues
 * loading-dialog messages and a final message that runs initProcess, which finds views, wires
 * listeners and decodes the photo. loadFilters then renders one thumbnail per filter on a
 * background task and hands back to showFilterList, which sets imageReady. Until imageReady is
 * set, every click except back is refused. The goods bean, the single label and the chosen filter
 * are shared state read by exportAndRelease when it launches the release screen.
 */
package com.valvato.wzhouhui.model.zone.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.global.team.library.utils.common.BackgroundTask;
import com.global.team.library.utils.common.BitmapRecycler;
import com.global.team.library.utils.common.DeviceUtils;
import com.global.team.library.utils.common.TaskExecutor;
import com.global.team.library.utils.image.CustomDraweeView;
import com.global.team.library.widget.AlertDialogBuilder;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.BaseActivity;
import com.valvato.wzhouhui.BaseApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.cart.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.model.zone.adapter.FilterAdapter;
import com.valvato.wzhouhui.model.zone.bean.GoodsItem;
import com.valvato.wzhouhui.model.zone.bean.LabelData;
import com.valvato.wzhouhui.support.config.AppPaths;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.BitmapUtils;
import com.valvato.wzhouhui.support.widget.imagezoom.FilterItem;
import com.valvato.wzhouhui.support.widget.imagezoom.FilterManager;
import com.valvato.wzhouhui.support.widget.imagezoom.ImageViewTouch;
import com.valvato.wzhouhui.support.widget.imagezoom.helper.FilterFactory;
import com.valvato.wzhouhui.support.widget.imagezoom.helper.LabelPlacer;
import com.valvato.wzhouhui.support.widget.imggpucolor.ColorFilter;
import com.valvato.wzhouhui.support.widget.imggpucolor.GPUImageView;
import com.valvato.wzhouhui.support.widget.zoneviews.LabelSelector;
import com.valvato.wzhouhui.support.widget.zoneviews.LabelView;
import com.valvato.wzhouhui.support.widget.zoneviews.MyImageViewDrawableOverlay;
import com.valvato.wzhouhui.support.widget.zoneviews.OverlayDrawable;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen that drives the whole flow; it listens both to its own view clicks and to filter picks
 * from the adapter.
 */
@NBSInstrumented
public class PhotoProcessActivity extends BaseActivity implements
        View.OnClickListener, FilterAdapter.OnFilterSelectListener {

    /**
     * Square container holding the touch overlay, the label selector and the attached labels.
     */
    ViewGroup drawingContainer;
    TextView filterButton;
    ViewGroup toolbarArea;
    /**
     * Renders the photo with the current filter. It is also the source that every thumbnail and
     * the exported file are captured from.
     */
    GPUImageView gpuImage;

    private RequestManager glideManager;
    /**
     * Decoded source photo, set in loadBitmap and recycled in onDestroy.
     */
    private Bitmap bitmap;
    private RecyclerView filterRecycler;
    private FilterAdapter filterAdapter;
    /**
     * FilterManager's items in reverse order. After showFilterList this is the list the adapter
     * indexes by position.
     */
    private ArrayList<FilterItem> filters;
    /**
     * Thumbnail paths filled by the background task. Each one is inserted at the front, so the
     * list ends up in the reverse of filters order.
     */
    private ArrayList<String> resultPaths;
    /**
     * Filter last picked in the list. It stays null until the user picks one and is passed as the
     * "effect" extra on export.
     */
    private FilterFactory.FilterType selectedFilter;
    private ArrayList<String> imagePaths;
    /**
     * Set only at the end of showFilterList. It gates every click in onClick except the back
     * button.
     */
    private boolean imageReady;
    private MyImageViewDrawableOverlay drawableOverlay;

    private TextView addGoodsInfoText;

    private View goodsInfoLayout;
    private CustomDraweeView goodsImage;
    private TextView goodsName;
    private TextView goodsSpec;

    private View bottomView;
    private LabelSelector labelSelector;
    private ImageView labelIconRed;
    private ImageView labelIcon;
    /**
     * Placeholder label that marks the tapped spot. It is never added to labelViews, and
     * onLabelLongClick skips it.
     */
    private LabelView labelView;
    private View contentView;
    private View handLayout;
    private RelativeLayout relativeLayout;
    /**
     * Bound goods labels. addLabel keeps this at no more than one entry.
     */
    private List<LabelView> labelViews = new ArrayList<>();
    /**
     * Goods chosen in PhotoAddGoodsInfo. It is cleared when its label is unbound and is sent with
     * the export when it is not null.
     */
    private GoodsItem goodsBean;
    /**
     * What 0 means: show the loading dialog if it is not already up. What 1 means: run
     * initProcess. Sending 0 several times brings the dialog back if something dismissed it during
     * startup.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!LoadingDialog.isShowing()) {
                        LoadingDialog.show(PhotoProcessActivity.this, R.string.loading, true);
                    }
                    break;
                case 1:
                    initProcess();
                    break;
            }
        }
    };
    private MyImageViewDrawableOverlay.DrawableEventListener drawableListener = new MyImageViewDrawableOverlay.DrawableEventListener() {

        @Override
        public void onDrawableDismissed(final OverlayDrawable drawable) {
            // Closing an overlay drawable also closes the label selector.
            labelSelector.hide();
        }

        @Override
        public void onDrawableTouchUp(final OverlayDrawable d) {

        }

        @Override
        public void onDrawableTouchDown(final OverlayDrawable d) {
        }

        @Override
        public void onDrawableReplaced(final OverlayDrawable old, final OverlayDrawable newDrawable) {
        }

        @Override
        public void onLabelClick(LabelView label) {
            // Opens goods details only when a label is bound and the goods are known, using the
            // bean's id as "goodsId".
            if (labelViews != null && labelViews.size() > 0 && goodsBean != null) {
                Intent intent = new Intent(getApplicationContext(), GoodsDetailsActivity.class);
                intent.putExtra("goodsId", goodsBean.getId());
                startActivity(intent);
            }
        }

        @Override
        public void onLabelLongClick(final LabelView label) {
            // Long-pressing the placeholder does nothing. Any other label asks for confirmation
            // before it is unbound.
            if (!label.equals(labelView)) {
                new AlertDialogBuilder(PhotoProcessActivity.this)
                        .setMessage("取消绑定信息")
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Undoes addLabel: detaches the view, drops it from the list and
                                // clears the goods. It then swaps the goods panel back to the "add
                                // goods info" prompt.
                                LabelPlacer.detach(drawableOverlay, drawingContainer, label);
                                labelViews.remove(label);
                                goodsBean = null;
                                addGoodsInfoText.setVisibility(View.VISIBLE);
                                goodsInfoLayout.setVisibility(View.GONE);
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, null)
                        .show();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zone_photo_process;
    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected void initData() {
        glideManager = Glide.with(this);
        // Queues a loading-dialog request at 300, 700, 1100 and 1500 ms, then initProcess at 1800
        // ms. All of this runs on the handler's thread, and onDestroy removes whatever is still
        // pending.
        handler.sendEmptyMessageDelayed(0, 300);
        handler.sendEmptyMessageDelayed(0, 700);
        handler.sendEmptyMessageDelayed(0, 1100);
        handler.sendEmptyMessageDelayed(0, 1500);
        handler.sendEmptyMessageDelayed(1, 1800);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees Glide's memory cache whenever the screen leaves the foreground.
        Glide.get(this).clearMemory();
    }

    /**
     * Order matters here. findViews must create the views that bindListeners and loadBitmap use.
     * loadFilters runs only after the photo has decoded, because it captures from gpuImage.
     */
    private void initProcess() {
        // Queues one more loading-dialog request so the dialog covers the decode and the thumbnail
        // work.
        handler.sendEmptyMessageDelayed(0, 0);
        // Clears LabelPlacer's state before this screen attaches its own labels.
        LabelPlacer.reset();

        findViews();
        bindListeners();

        // On decode failure the screen closes with a toast instead of showing an empty editor.
        if (!loadBitmap()) {
            LoadingDialog.dismiss();
            ToastUtil.show(this, "图片处理失败！");
            finish();
        } else {
            loadFilters();
        }
    }

    private void findViews() {

        findViewById(R.id.left_button).setOnClickListener(this);
        handLayout = findViewById(R.id.hand_layout);
        handLayout.setOnClickListener(this);
        filterRecycler = (RecyclerView) findViewById(R.id.filt_recycle);
        relativeLayout = (RelativeLayout) findViewById(R.id.layout_relative);
        // The drawing area is a square whose side is the screen width. For example, a 1080 px wide
        // screen gives a 1080 x 1080 area.
        int drawWidth = DeviceUtils.getScreenWidth(BaseApplication.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(drawWidth, drawWidth);
        relativeLayout.setLayoutParams(layoutParams);
        labelIconRed = (ImageView) findViewById(R.id.label_icon_red);
        labelIcon = (ImageView) findViewById(R.id.label_icon);
        gpuImage = (GPUImageView) findViewById(R.id.gpuimage);
        gpuImage.setVisibility(View.GONE);

        drawingContainer = (ViewGroup) findViewById(R.id.drawing_view_container);
        filterButton = (TextView) findViewById(R.id.filter_btn);
        toolbarArea = (ViewGroup) findViewById(R.id.toolbar_area);

        addGoodsInfoText = (TextView) findViewById(R.id.add_goods_info);
        goodsInfoLayout = findViewById(R.id.visi_view_layout);
        contentView = findViewById(R.id.v_content);
        contentView.setOnClickListener(this);
        goodsInfoLayout.setVisibility(View.GONE);
        goodsImage = (CustomDraweeView) findViewById(R.id.image_goods);
        goodsName = (TextView) findViewById(R.id.goods_name);
        goodsSpec = (TextView) findViewById(R.id.goods_guige);

        LayoutInflater inflater = LayoutInflater.from(this);

        // The overlay is inflated without a parent and given the same square size before being
        // added. This keeps it aligned with the image area.
        View overlayLayout = inflater.inflate(R.layout.view_drawable_overlay, null);
        drawableOverlay = (MyImageViewDrawableOverlay) overlayLayout.findViewById(R.id.drawable_overlay);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(drawWidth, drawWidth);
        drawableOverlay.setLayoutParams(params);
        overlayLayout.setLayoutParams(params);

        drawingContainer.addView(overlayLayout);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(drawWidth, drawWidth);
        labelSelector = new LabelSelector(this);
        labelSelector.setLayoutParams(params1);
        handLayout.setLayoutParams(params1);
        // Added after the overlay, so the selector is drawn above it within the container.
        drawingContainer.addView(labelSelector);
        labelSelector.hide();

        gpuImage.setLayoutParams(params1);

        labelView = new LabelView(this);
        labelView.init();

        // The placeholder is attached with the same offsets later used for real labels: 20 dp and
        // screen width minus 70 dp. It is then hidden until a single tap shows it.
        LabelPlacer.attach(drawableOverlay,
                drawingContainer,
                labelView,
                AppUtils.dpToPx(getApplicationContext(), 20f),
                drawWidth - AppUtils.dpToPx(getApplicationContext(), 70f));
        labelView.setVisibility(View.INVISIBLE);

        // Bottom label toolbar, inflated into the toolbar area and kept hidden.
        bottomView = inflater.inflate(R.layout.view_label_bottom, null);
        bottomView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        toolbarArea.addView(bottomView);
        bottomView.setVisibility(View.GONE);

    }

    private void bindListeners() {
        filterButton.setOnClickListener(this);

        addGoodsInfoText.setOnClickListener(this);
        // The text and address entries open the edit screen with the distinct request codes 8080
        // and 9090.
        labelSelector.setTxtClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                EditTextActivity.start(PhotoProcessActivity.this, "", 8, 8080);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        labelSelector.setAddrClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                EditTextActivity.start(PhotoProcessActivity.this, "", 8, 9090);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        drawableOverlay.setOnDrawableEventListener(drawableListener);

        // A single tap moves the placeholder to the overlay's last touch position and shows it. It
        // then asks PhotoAddGoodsInfo for goods with request code 1, the code onActivityResult
        // handles.
        drawableOverlay.setSingleTapListener(new ImageViewTouch.SingleTapListener() {
            @Override
            public void onSingleTap() {
                // The last touch coordinates are floats and are cut to whole pixels here.
                labelView.setPosition((int) drawableOverlay.getmLastMotionScrollX(), (int) drawableOverlay.getmLastMotionScrollY());
                labelView.setVisibility(View.VISIBLE);
                Intent intent = new Intent(getApplicationContext(), PhotoAddGoodsInfo.class);
                PhotoProcessActivity.this.startActivityForResult(intent, 1);
                drawingContainer.postInvalidate();
            }
        });
        // Both pulsing icons start as soon as listeners are bound, before the photo has decoded.
        startIconAnimation();
        startRedIconAnimation();
    }

    private boolean loadBitmap() {
        boolean result = false;

        try {
            String filePath = getIntent().getData().toString().replace("file://", "");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            // Mutable so the decoded photo can be handed to gpuImage as is.
            options.inMutable = true;
            bitmap = NBSBitmapFactoryInstrumentation.decodeFile(filePath, options);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Success is judged by the bitmap, not by the try block. A decode that returns null
        // without throwing also counts as failure.
        if (!BitmapRecycler.isNullOrRecycled(bitmap)) {
            gpuImage.setImage(bitmap);
            filterRecycler.setVisibility(View.VISIBLE);
            labelSelector.hide();
            labelView.setVisibility(View.INVISIBLE);
            bottomView.setVisibility(View.GONE);
            // The adapter and the shared imagePaths list are created here, before loadFilters
            // fills them.
            initAdapter();
            result = true;
        }

        return result;
    }

    public void startIconAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        // Scales from 1x to 2.2x around the icon's centre while fading from full to 0.1 alpha, so
        // the icon appears to pulse outward.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1f, 2.2f, 1f, 2.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1800); // 动画时间
        scaleAnimation.setRepeatCount(10);

//渐变动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
        alphaAnimation.setRepeatCount(10);

        // The set's duration is applied to both child animations, so each pulse of this icon lasts
        // 1800 ms.
        animationSet.setDuration(1800);
        //将渐变动画和缩放动画添加到动画集合中
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);

        labelIcon.startAnimation(animationSet);
    }

    public void startRedIconAnimation(){
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1f, 2.2f, 1f, 2.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1800); // 动画时间
        scaleAnimation.setRepeatCount(10);

//渐变动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
        alphaAnimation.setRepeatCount(10);

        // At 2400 ms against the other icon's 1800 ms, the two icons pulse out of step.
        animationSet.setDuration(2400);
        //将渐变动画和缩放动画添加到动画集合中
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);

        labelIconRed.startAnimation(animationSet);
    }

    private void loadFilters() {
        // The preview stays hidden while the loop below switches its filter for each capture.
        gpuImage.setVisibility(View.GONE);

        ArrayList<FilterItem> orgs = FilterManager.getInstance().getItems();
        filters = new ArrayList<>();
        // Copies the items in reverse; [A, B, C] becomes [C, B, A].
        for (int i = 0; i < orgs.size(); i++) {
            filters.add(orgs.get(orgs.size() - i - 1));
        }

        resultPaths = new ArrayList<>();

        TaskExecutor.getInstance().execute(new BackgroundTask() {

            @Override
            public void run() {
                // Each thumbnail is an 80 dp square. At density 3 that is 240 x 240 px.
                int size = AppUtils.dpToPx((Context) PhotoProcessActivity.this, 80f);

                // For every filter, the loop applies it to the preview, captures the result and
                // scales it into the square. It then writes the thumbnail to gpuImg/<index>.png in
                // the cache directory. When the loop ends, the preview is left with the last
                // filter applied.
                for (int i = 0; i < filters.size(); i++) {
                    FilterItem item = filters.get(i);
                    ColorFilter cf = FilterFactory.create(PhotoProcessActivity.this, item.getType());
                    gpuImage.setFilter(cf);

                    File dstFile = new File(AppPaths.cacheDir, "gpuImg/" + i + ".png");
                    // An old thumbnail is removed first, so a failed save cannot leave an earlier
                    // image under the same index.
                    if (dstFile.exists()) {
                        dstFile.delete();
                    }

                    Bitmap src = null;
                    Bitmap dst = null;
                    try {
                        src = captureFilteredBitmap();
                        dst = Bitmap.createBitmap(size, size, src.getConfig());
                        Canvas canvas = new Canvas(dst);
                        canvas.drawBitmap(src, null, new Rect(0, 0, dst.getWidth(), dst.getHeight()), null);
                        BitmapUtils.saveBitmap(dst, Bitmap.CompressFormat.PNG, dstFile.getAbsolutePath());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        // Both bitmaps are recycled whether the capture succeeded or threw.
                        BitmapRecycler.recycle(src);
                        BitmapRecycler.recycle(dst);
                    }

                    // The path is recorded even if writing failed, so there is still one path per
                    // filter. Inserting at the front gives, for three filters, [p2, p1, p0].
                    resultPaths.add(0, dstFile.getAbsolutePath());
                }

                // Adapter and view updates must happen on the UI thread, so the task posts back to
                // it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFilterList();
                    }
                });
            }
        });
    }

    private void showFilterList() {
        // Replaces the adapter's original item order with the reversed list built in loadFilters.
        filterAdapter.setItems(filters);
        // Inserting the reversed paths at the front restores filter order: [p2, p1, p0] becomes
        // [p0, p1, p2], so p0 lines up with filters[0]. The items go into the same list instance
        // passed to setImagePaths in initAdapter.
        for (String filePath : resultPaths) {
            imagePaths.add(0, filePath);
        }
        filterAdapter.notifyDataSetChanged();
        // Jumps to the last item. When the 3500 ms animation ends, the list scrolls smoothly back
        // to the first item.
        filterRecycler.scrollToPosition(filterAdapter.getItemCount() - 1);

        gpuImage.setVisibility(View.VISIBLE);
        LoadingDialog.dismiss();

        ObjectAnimator oa = ObjectAnimator.ofInt(new RecyclerScroller(filterRecycler), "x", -AppUtils.dpToPx((Context) this, 50f)).setDuration(3500);
        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                filterRecycler.smoothScrollToPosition(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        oa.start();
        // From here on, clicks are accepted and exporting is allowed.
        imageReady = true;
    }

    @Override
    public void onClick(View v) {
        // Enter and exit tracing calls are paired, which is why every early return below also
        // calls the exit.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
            // Exports the current preview and moves on to release.
            case R.id.filter_btn:
                if (!imageReady) {
                    ToastUtil.show(this, R.string.waiting_img_process);
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                exportAndRelease();
                break;
            // The hand hint, the "add goods info" prompt and the goods panel all ask
            // PhotoAddGoodsInfo for goods with request code 1. The hand hint also hides itself.
            case R.id.hand_layout:
                if (!imageReady) {
                    ToastUtil.show(this, R.string.waiting_img_process);
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                handLayout.setVisibility(View.GONE);
                Intent addGoodsInfo = new Intent(PhotoProcessActivity.this, PhotoAddGoodsInfo.class);
                startActivityForResult(addGoodsInfo, 1);
                break;
            case R.id.add_goods_info:
                if (!imageReady) {
                    ToastUtil.show(this, R.string.waiting_img_process);
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                Intent addGoodsInfoText = new Intent(PhotoProcessActivity.this, PhotoAddGoodsInfo.class);
                startActivityForResult(addGoodsInfoText, 1);
                break;
            case R.id.v_content:
                if (!imageReady) {
                    ToastUtil.show(this, R.string.waiting_img_process);
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                Intent contentIntent = new Intent(PhotoProcessActivity.this, PhotoAddGoodsInfo.class);
                startActivityForResult(contentIntent, 1);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onFilterSelected(int position) {
        // The position indexes the adapter's current items, which are the reversed filters list
        // once showFilterList has run.
        selectedFilter = filterAdapter.getItems().get(position).getType();
        ColorFilter cf = FilterFactory.create(this, selectedFilter);
        gpuImage.setFilter(cf);
    }

    /**
     * Uses the original item order until showFilterList replaces it. imagePaths starts empty and
     * is filled later.
     */
    private void initAdapter() {
        ArrayList<FilterItem> items = FilterManager.getInstance().getItems();
        filterAdapter = new FilterAdapter(this, items, this, glideManager);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterRecycler.setLayoutManager(layoutManager);
        layoutManager.setAutoMeasureEnabled(true);
        filterRecycler.setAdapter(filterAdapter);
        imagePaths = new ArrayList<>();
        filterAdapter.setImagePaths(imagePaths);
    }

    private void addLabel(LabelData data) {
        labelSelector.hide();
        labelView.setVisibility(View.INVISIBLE);

        // Only one bound label is allowed. A second one is refused with a toast.
        if (labelViews.size() >= 1) {
            ToastUtil.show(getApplicationContext(), "您只能添加1个标签！");
            return;
        }

        // This local label shadows the placeholder field. Only this new view is bound to the data
        // and recorded in labelViews.
        final LabelView labelView = new LabelView(this);
        labelView.bind(data);

        int drawWidth = DeviceUtils.getScreenWidth(BaseApplication.getContext());
        // Uses the same offsets as the placeholder. On a 1080 px screen at density 3 these are 60
        // px and 870 px.
        LabelPlacer.attach(drawableOverlay,
                drawingContainer,
                labelView,
                AppUtils.dpToPx(getApplicationContext(), 20f),
                drawWidth - AppUtils.dpToPx(getApplicationContext(), 70f));

        labelViews.add(labelView);

    }

    /**
     * Captures whatever filter the preview currently shows. Both thumbnail rendering and export
     * rely on this.
     */
    private Bitmap captureFilteredBitmap() throws Throwable {
        return gpuImage.captureBitmap();
    }

    private void exportAndRelease() {
        LoadingDialog.show(this, R.string.loading, false);
        // Every export writes to the same cache file, and the previous one is deleted first.
        final File resultFile = new File(AppPaths.cacheDir, "gpuImgResult.png");

        TaskExecutor.getInstance().execute(new BackgroundTask() {
            @Override
            public void run() {
                if (resultFile.exists()) {
                    resultFile.delete();
                }

                Bitmap origin = null;
                Bitmap destin = null;
                try {
                    origin = captureFilteredBitmap();
                    int destinSize = DeviceUtils.getScreenWidth(BaseApplication.getContext());
                    // The output is a screen-width square in ARGB_8888, and the capture is
                    // stretched to fill it. On a 1080 px screen the result is 1080 x 1080.
                    destin = Bitmap.createBitmap(destinSize, destinSize, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(destin);
                    c.drawBitmap(origin, null, new RectF(0, 0, destinSize, destinSize), null);
                    BitmapUtils.saveBitmap(destin, Bitmap.CompressFormat.PNG, resultFile.getAbsolutePath());
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    BitmapRecycler.recycle(destin);
                    BitmapRecycler.recycle(origin);
                }

                PhotoProcessActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        // Because the old file was deleted first, only a non-empty file from this
                        // run starts the release screen. An empty or missing file shows the
                        // failure toast.
                        if (resultFile.exists() && resultFile.length() > 0) {
                            Intent intent = new Intent(getApplicationContext(), ZoneReleaseActivity.class);
                            intent.putExtra("bitmap", resultFile.getAbsolutePath());
                            if (goodsBean != null) {
                                intent.putExtra("bean", goodsBean);
                            }
                            // Sent even when no filter was picked; in that case the value is null.
                            intent.putExtra("effect", selectedFilter);
                            startActivity(intent);
                        } else {
                            ToastUtil.show(PhotoProcessActivity.this, "图片处理失败！");
                        }
                    }
                });

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The label selector is hidden for every result, including results from requests this
        // method ignores.
        labelSelector.hide();
        super.onActivityResult(requestCode, resultCode, data);
        // Only a goods pick with result code 1 is handled. A result without a "bean" extra leaves
        // goodsBean null and changes nothing on screen.
        if (requestCode == 1 && resultCode == 1) {
            goodsBean = (GoodsItem) data.getSerializableExtra("bean");
            if (goodsBean == null) {
                return;
            }
            handLayout.setVisibility(View.GONE);
            addGoodsInfoText.setVisibility(View.GONE);
            goodsInfoLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(goodsBean.getImageUrl())) {
                goodsImage.setImage(goodsBean.getImageUrl());
            }
            goodsName.setText(goodsBean.getName());
            // The two spec parts are joined with two spaces; "Red" and "XL" become "Red  XL".
            String spec = goodsBean.getSpec1() + "  " + goodsBean.getSpec2();
            goodsSpec.setText(spec);
            // Existing labels are detached and removed first, so the new goods label can pass
            // addLabel's one-label limit.
            if (labelViews != null && labelViews.size() > 0) {
                for (int i = 0; i < labelViews.size(); i++) {
                    LabelPlacer.detach(drawableOverlay, drawingContainer, labelViews.get(i));
                    labelViews.remove(labelViews.get(i));
                }
            }
            // The new label shows the goods name and is attached by addLabel.
            LabelData labelData = new LabelData(0, goodsBean.getName());
            addLabel(labelData);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removes the queued startup messages so initProcess cannot run after the screen is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        if (glideManager != null) {
            glideManager.onDestroy();
        }
        if (labelIcon != null) {
            labelIcon.clearAnimation();
        }
        if (labelIconRed != null) {
            labelIconRed.clearAnimation();
        }
        // The decoded source photo is recycled last, after the views that used it have been
        // released.
        BitmapRecycler.recycle(bitmap);
    }

    // Animation target for the filter list; the animated property is "x".
    public class RecyclerScroller {
        private RecyclerView recyclerView;

        public RecyclerScroller(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This and the lifecycle overrides below only add tracing calls around the standard
        // callbacks.
        NBSTraceEngine.startTracing(this.getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
