/*
 * Edits one photo before it is published: it loads the image from the launching intent's data,
 * shows it in a square GPU filter view, renders one thumbnail per filter in the background, and
 * lets the user bind a single goods label through PhotoAddGoodsInfo. Control runs from onCreate
 * after a 1200 ms delay to loadPhoto, which builds the views and listeners; the bitmap callback
 * then calls setupFilterList and loadFilters, whose worker thread hands off to showFilters on the
 * UI thread. The bitmap, label list, bound goods record and thumbnail path lists are shared
 * between these steps. The filter button renders the current filter into a file and opens
 * ZoneRealeseActivity with that path and any bound goods.
 */
package com.valvato.wzhouhui.modelZone.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.AsyncTask;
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
import android.widget.Toast;

import com.valvato.wzhouhui.AppContext;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.BaseActivity;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.logic.api.CartCache;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.DialogUtils;
import com.global.team.library.widget.LoadingDialog;
import com.valvato.wzhouhui.modelZone.FilterRepository;
import com.valvato.wzhouhui.modelZone.adapter.FilterAdapter;
import com.valvato.wzhouhui.modelZone.bean.RecordData;
import com.valvato.wzhouhui.modelZone.bean.TagItem;
import com.valvato.wzhouhui.modelZone.zone.BitmapFileUtils;
import com.valvato.wzhouhui.modelZone.zone.PhotoDirectory;
import com.valvato.wzhouhui.modelZone.customview.LabelSelector;
import com.valvato.wzhouhui.modelZone.customview.LabelView;
import com.valvato.wzhouhui.modelZone.customview.MyHighlightView;
import com.valvato.wzhouhui.modelZone.customview.MyImageViewDrawableOverlay;
import com.valvato.wzhouhui.modelZone.imagezoom.ImageViewTouch;
import com.valvato.wzhouhui.modelZone.imagezoom.FilterItem;
import com.valvato.wzhouhui.modelZone.imagezoom.utils.DateFormatUtils;
import com.valvato.wzhouhui.modelZone.imagezoom.utils.GPUImageFilterTools;
import com.valvato.wzhouhui.modelZone.imagezoom.utils.LabelManager;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Acts as the click listener for its own buttons and as the FilterAdapter's item click listener,
 * so both kinds of tap arrive at methods of this class.
 */
public class PhotoProcessActivity extends BaseActivity implements View.OnClickListener, FilterAdapter.OnFilterClickListener {
    GPUImageView imageView;
    ViewGroup drawingContainer;
    ViewGroup toolbarArea;
    TextView filterButton;
    private MyImageViewDrawableOverlay drawableOverlay;
    /**
     * Holds the labels that addLabel attaches to goods; addLabel refuses a second one, so the list
     * never has more than one entry. The tap marker in labelView is never stored here.
     */
    private List<LabelView> labels = new ArrayList<LabelView>();
    /**
     * Decoded source photo. Before rendering it is replaced by a mutable ARGB_8888 copy, and it is
     * drawn directly whenever the GPU capture is interrupted.
     */
    private Bitmap bitmap;
    private LabelSelector labelSelector;
    /**
     * Collapsed marker that is placed where the user taps. It is never bound to a tag, and
     * onLabelRemove ignores it.
     */
    private LabelView labelView;
    private View bottomView;
    private TextView addGoodsInfoView;

    //界面上的一些view
    private View visiViewLayout;
    private ImageView goodsImage;
    private TextView goodsTitle;
    private TextView goodsSpec;
    /**
     * Goods chosen in PhotoAddGoodsInfo. It is null until that screen returns result 1, it is set
     * back to null when the label is unbound, and it is passed on as the "bean" extra when it is
     * present.
     */
    private RecordData recordData;
    private View handLayout;

    private RecyclerView filterRecycler;
    /**
     * The repository filters in reverse order; after showFilters this is also the adapter's item
     * list, so click positions index into it.
     */
    private ArrayList<FilterItem> filters;
    private FilterAdapter filterAdapter;
    /**
     * List handed to the adapter as its image URLs. It is created empty in setupFilterList and
     * filled in place by showFilters, so the adapter sees the new paths after
     * notifyDataSetChanged.
     */
    private ArrayList<String> processedBitmaps;
    /**
     * Thumbnail file paths written by the worker thread in loadFilters, each one inserted at the
     * front.
     */
    private ArrayList<String> thumbs;
    private RelativeLayout layoutRelative;
    private ImageView labelIconRed;
    private ImageView labelIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The loading dialog stays up until showFilters dismisses it. The Handler is created on
        // the main thread, so loadPhoto also runs there, 1200 ms after creation.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_process);
        LoadingDialog.show(this, R.string.loading, false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPhoto();
            }
        }, 1200);
    }

    /**
     * Views must exist before bindListeners and before the load callback touches filterRecycler,
     * labelSelector, labelView and bottomView, so initViews runs first.
     */
    private void loadPhoto() {
        LabelManager.clearHighlights();
        initViews();
        bindListeners();
        BitmapFileUtils.loadBitmap(this, getIntent().getData(), new BitmapFileUtils.BitmapLoadCallback() {
            @Override
            public void onBitmapLoaded(Bitmap mbitmap) {
                bitmap = mbitmap;
                imageView.setImage(bitmap);
                filterRecycler.setVisibility(View.VISIBLE);
                labelSelector.hide();
                labelView.setVisibility(View.INVISIBLE);
                bottomView.setVisibility(View.GONE);
                // setupFilterList has to run before loadFilters, because showFilters later writes
                // into the processedBitmaps list that setupFilterList creates.
                setupFilterList();
                loadFilters();
            }
        });
        addGoodsInfoView.setOnClickListener(this);
        // The two pulse animations start right away and do not wait for the bitmap.
        pulseLabelIcon();
        pulseRedLabelIcon();
    }

    private void initViews() {
        findViewById(R.id.left_button).setOnClickListener(PhotoProcessActivity.this);
        handLayout = findViewById(R.id.hand_layout);
        handLayout.setOnClickListener(this);
        filterRecycler = (RecyclerView) findViewById(R.id.filt_recycle);

        layoutRelative = (RelativeLayout) findViewById(R.id.layout_relative);
        // The photo area is a square with the screen width as both sides. The overlay, selector,
        // hand layout and GPU view below get the same size, and saveEditedImage renders to that
        // same square.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppContext.getApp().getScreenWidth(),
                AppContext.getApp().getScreenWidth());
        layoutRelative.setLayoutParams(params);

        labelIconRed = (ImageView) findViewById(R.id.label_icon_red);
        labelIcon = (ImageView) findViewById(R.id.label_icon);

        imageView = (GPUImageView) findViewById(R.id.gpuimage);
        // Hidden until showFilters makes it visible once every thumbnail has been captured.
        imageView.setVisibility(View.GONE);
        drawingContainer = (ViewGroup) findViewById(R.id.drawing_view_container);

        filterButton = (TextView) findViewById(R.id.filter_btn);
        toolbarArea = (ViewGroup) findViewById(R.id.toolbar_area);
        addGoodsInfoView = (TextView) findViewById(R.id.add_goods_info);//添加商品信息按钮

        //显示界面的一些view
        visiViewLayout = findViewById(R.id.visi_view_layout);
        visiViewLayout.setOnClickListener(this);
        visiViewLayout.setVisibility(View.GONE);
        goodsImage = (ImageView) findViewById(R.id.image_goods);
        goodsTitle = (TextView) findViewById(R.id.goods_title);
        goodsSpec = (TextView) findViewById(R.id.goods_guige);

        //draw overlay view
        View overlayView = LayoutInflater.from(this).inflate(R.layout.view_drawable_overlay, null);
        drawableOverlay = (MyImageViewDrawableOverlay) overlayView.findViewById(R.id.drawable_overlay);
        ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(AppContext.getApp().getScreenWidth(),
                AppContext.getApp().getScreenWidth());
        drawableOverlay.setLayoutParams(params2);
        overlayView.setLayoutParams(params2);
        drawingContainer.addView(overlayView);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(AppContext.getApp().getScreenWidth(),
                AppContext.getApp().getScreenWidth());
        labelSelector = new LabelSelector(this);
        labelSelector.setLayoutParams(params1);
        handLayout.setLayoutParams(params1);
        drawingContainer.addView(labelSelector);
        labelSelector.hide();
        imageView.setLayoutParams(params1);

        labelView = new LabelView(this);
        labelView.collapse();
        // Registers the tap marker with the overlay using the same two pixel values that addLabel
        // uses: 20 dp, and the screen width minus 70 dp.
        LabelManager.addLabel(drawableOverlay, drawingContainer, labelView,
                AppUtils.dip2px(getApplicationContext(), 20),
                AppContext.getApp().getScreenWidth() - AppUtils.dip2px(getApplicationContext(), 70));
        labelView.setVisibility(View.INVISIBLE);
        bottomView = LayoutInflater.from(this).inflate(R.layout.view_label_bottom, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bottomView.setLayoutParams(layoutParams);
        toolbarArea.addView(bottomView);
        bottomView.setVisibility(View.GONE);
    }

    private void bindListeners() {
        filterButton.setOnClickListener(this);
        labelSelector.setTxtClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the text editor with request code 8080; the address callback below uses
                // 9090.
                EditTextActivity.startForResult(PhotoProcessActivity.this, "", 8, 8080);
            }
        });
        labelSelector.setAddrClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextActivity.startForResult(PhotoProcessActivity.this, "", 8, 9090);
            }
        });

        drawableOverlay.setOnDrawableEventListener(drawableListener);
        drawableOverlay.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                // Moves the marker to the overlay's last touch position, truncated to int. It then
                // opens PhotoAddGoodsInfo with request code 1, whose result is handled in
                // onActivityResult.
                labelView.placeAt((int) drawableOverlay.getmLastMotionScrollX(), (int) drawableOverlay.getmLastMotionScrollY());
                labelView.setVisibility(View.VISIBLE);
                Intent intent = new Intent(getApplicationContext(), PhotoAddGoodsInfo.class);
                startActivityForResult(intent, 1);
                // Requests a redraw so the container shows the marker's new place and visibility.
                drawingContainer.postInvalidate();
            }
        });
    }

    //获取添加商品标签的View监听
    private MyImageViewDrawableOverlay.DrawableEventListener drawableListener =
            new MyImageViewDrawableOverlay.DrawableEventListener() {

                @Override
                public void onDown(MyHighlightView view) {
                }

                @Override
                public void onFocusChange(MyHighlightView view, MyHighlightView otherView) {
                }

                @Override
                public void onMove(MyHighlightView view) {
                }

                @Override
                public void onClick(MyHighlightView view) {
                    labelSelector.hide();
                }

                @Override
                public void onLabelClick(LabelView label) {
                    // Goods details open only when a label exists and a goods record is bound, and
                    // they use that record's goods id.
                    if (labels != null && labels.size() > 0 && recordData != null) {
                        Intent intent = new Intent(getApplicationContext(), GoodsDetailsActivity.class);
                        intent.putExtra("goodsId", recordData.getGoods_id());
                        startActivity(intent);
                    }
                }

                @Override
                public void onLabelRemove(LabelView label) {
                    // The tap marker is skipped; only a label created by addLabel can be unbound
                    // through the confirm dialog.
                    if (!label.equals(labelView)) {
                        final LabelView la = label;
                        DialogUtils.showDialog(PhotoProcessActivity.this
                                , null
                                , "取消绑定信息"
                                , getString(R.string.dialog_ok)
                                , null
                                , getString(R.string.dialog_cancel)
                                , new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        // On confirm the label leaves both the overlay and the
                                        // list, the goods record is dropped, and the add-goods
                                        // button takes the place of the goods card. The cancel
                                        // button has no listener.
                                        LabelManager.removeLabel(drawableOverlay, drawingContainer, la);//删除标签
                                        labels.remove(la);
                                        recordData = null;//清除掉已经绑定的商品对象
                                        //清除掉显示layer里面的一些内容
                                        addGoodsInfoView.setVisibility(View.VISIBLE);
                                        visiViewLayout.setVisibility(View.GONE);
                                    }
                                }
                                , null
                                , null);
                    }
                }
            };

    /**
     * Renders the view's currently filtered image into a screen-width square and saves it off the
     * UI thread. Only the background image is drawn onto this canvas.
     */
    private void saveEditedImage() {

        // The same mutable ARGB_8888 copy that loadFilters makes, done here as well in case this
        // runs first.
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        Bitmap resultBit = Bitmap.createBitmap(AppContext.getApp().getScreenWidth(),
                AppContext.getApp().getScreenWidth(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBit);
        RectF bitmapRect = new RectF(0, 0, AppContext.getApp().getScreenWidth(), AppContext.getApp().getScreenWidth());
        try {
            Bitmap background = imageView.capture();
            canvas.drawBitmap(background, null, bitmapRect, null);
        } catch (InterruptedException e) {
            e.printStackTrace();
            canvas.drawBitmap(bitmap, null, bitmapRect, null);
        }

        new SaveImageTask().execute(resultBit);
    }

    /**
     * doInBackground writes the file on a worker thread, and onPostExecute runs on the UI thread
     * to start the release screen with the returned path.
     */
    private class SaveImageTask extends AsyncTask<Bitmap, Void, String> {
        Bitmap bitmap;

        @Override
        protected String doInBackground(Bitmap... params) {
            String path = saveBitmap(params);
            return path;
        }

        @Override
        protected void onPostExecute(String result) {
            openReleaseScreen(result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The file name is the current time down to the second in yyyyMMddHHmmss form, so two
         * saves within the same second use the same name. It returns the path from
         * BitmapFileUtils, or null when saving throws; the toast is posted to the UI thread
         * because this runs in the background.
         */
        protected String saveBitmap(Bitmap... params) {
            String androidID = null;
            try {
                bitmap = params[0];
                String str = DateFormatUtils.format(new Date(), "yyyyMMddHHmmss");
                androidID = BitmapFileUtils.saveBitmap(PhotoDirectory.getInstance().getDirectory() + "/" + str, false, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                // 在后台线程中，Toast 需要在主线程显示
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "图片处理错误，请退出相机并重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            return androidID;
        }

        /**
         * Receives the path from saveBitmap, which is null if saving threw. The goods record is
         * attached only when one is bound.
         */
        protected void openReleaseScreen(String path) {
            super.onPostExecute(path);
            Intent intent = new Intent(getApplicationContext(), ZoneRealeseActivity.class);
            intent.putExtra("bitmap", path);
            if (recordData != null)
                intent.putExtra("bean", recordData);
            startActivity(intent);
        }
    }

    /**
     * 初始化处理bitmap
     */
    private void loadFilters() {
        imageView.setVisibility(View.GONE);
        ArrayList<FilterItem> allFilters = FilterRepository.getInstance().getFilters();
        filters = new ArrayList<FilterItem>();
        int size = allFilters.size();//当前滤镜的数量
        for (int i = 0; i < size; i++) {
            filters.add(allFilters.get(size - i - 1));
        }
        thumbs = new ArrayList<String>();//用于已经经过滤镜添加后的图片

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (FilterItem item : filters) {
                    GPUImageFilter filter = GPUImageFilterTools.createFilter(PhotoProcessActivity.this, item.getFilterType());
                    imageView.setFilter(filter);
                    if (!bitmap.isMutable()) {
                        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    }
                    int width = drawableOverlay.getWidth();
                    int height = drawableOverlay.getHeight();
                    // Before the overlay is laid out its size reads 0, and then a 480 by 480
                    // thumbnail is used; for example a width of 0 and a height of 720 give 480 by
                    // 720.
                    if (width == 0) width = 480;
                    if (height == 0) height = 480;
                    Bitmap resultBit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(resultBit);
                    RectF bitmapRect = new RectF(0, 0, width, height);

                    try {
                        Bitmap background = imageView.capture();
                        canvas.drawBitmap(background, null, bitmapRect, null);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        canvas.drawBitmap(bitmap, null, bitmapRect, null);
                    }
                    // Inserting at the front reverses the order. With repository [A,B,C], filters
                    // is [C,B,A] and thumbs ends as [tA,tB,tC].
                    thumbs.add(0, saveThumb(resultBit));
                }
                // showFilters touches views and the adapter, so it is posted to the UI thread once
                // every thumbnail path is in thumbs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFilters();
                    }
                });
            }
        }).start();
    }

    /**
     * The filter list shows its thumbnails from files: each one is written to the photo directory.
     */
    private String saveThumb(Bitmap thumb) {
        try {
            // The index is thumbs.size() before this thumbnail is inserted, so the files are
            // thumb_0 up to thumb_(n-1). A failed save returns "", which still takes a slot and
            // keeps the positions matched to filters.
            return BitmapFileUtils.saveBitmap(PhotoDirectory.getInstance().getDirectory() + "/thumb_" + thumbs.size(), false, thumb);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Replaces the repository-order list that setupFilterList gave the adapter with the reversed
     * filters. It then reverses thumbs again into processedBitmaps: thumbs [tA,tB,tC] becomes
     * [tC,tB,tA], which matches filters [C,B,A].
     */
    private void showFilters() {
        filterAdapter.setFilterItems(filters);
        for (String map : thumbs) {
            processedBitmaps.add(0, map);
        }
        filterAdapter.notifyDataSetChanged();
        // Jumps to the last item first. When the 3500 ms animator ends, its listener scrolls
        // smoothly back to position 0.
        filterRecycler.scrollToPosition(filterAdapter.getItemCount() - 1);
        imageView.setVisibility(View.VISIBLE);
        // Closes the dialog that onCreate opened, now that the GPU view is visible and the list is
        // filled.
        LoadingDialog.dismiss();
        ObjectAnimator anim = ObjectAnimator.ofInt(
                new ScrollTarget(filterRecycler), "x", -AppUtils.dip2px(this, 50))
                .setDuration(3500);
        anim.addListener(new Animator.AnimatorListener() {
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
        anim.start();
    }

    @Override
    public void onClick(View v) {
        // Three views open PhotoAddGoodsInfo with request code 1, and the hand layout also hides
        // itself first. The filter button saves the edited image and does not open a filter list.
        switch (v.getId()) {
            case R.id.hand_layout:
                handLayout.setVisibility(View.GONE);
                Intent intent = new Intent(this, PhotoAddGoodsInfo.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.add_goods_info:
                Intent intent1 = new Intent(this, PhotoAddGoodsInfo.class);
                startActivityForResult(intent1, 1);
                break;
            case R.id.visi_view_layout:
                Intent intent2 = new Intent(this, PhotoAddGoodsInfo.class);
                startActivityForResult(intent2, 1);
                break;
            case R.id.left_button:
                finish();
                break;
            case R.id.filter_btn:
                //开启异步线程，渲染并保存图片
                saveEditedImage();
                break;
            default:
                break;
        }
    }

    /**
     * Wraps the filter RecyclerView as the target object that the animator in showFilters is
     * given.
     */
    public class ScrollTarget {
        private RecyclerView recyclerView;

        public ScrollTarget(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //设置标签图标的动画
    public void pulseLabelIcon() {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.2f, 1.0f, 2.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1800);
        scaleAnimation.setRepeatCount(10);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.1f);
        alphaAnimation.setRepeatCount(10);
        animationSet.setDuration(1800);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        labelIcon.startAnimation(animationSet);
    }

    //设置红色标签图标
    public void pulseRedLabelIcon() {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.2f, 1.0f, 2.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1800);
        scaleAnimation.setRepeatCount(10);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.1f);
        alphaAnimation.setRepeatCount(10);
        // Setting the duration on the set applies it to both children, so this 2400 ms overrides
        // the scale's own 1800 ms, unlike pulseLabelIcon.
        animationSet.setDuration(2400);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        labelIconRed.startAnimation(animationSet);
    }


    @Override
    public void onItemClick(int position) {
        // The position indexes the adapter's current items, which after showFilters is the
        // reversed filters list. The chosen filter stays on the view, and saveEditedImage captures
        // it.
        GPUImageFilter filter = GPUImageFilterTools.createFilter(this, filterAdapter.getFilterItems().get(position).getFilterType());
        imageView.setFilter(filter);
        GPUImageFilterTools.FilterAdjuster filterApplicability = new GPUImageFilterTools.FilterAdjuster(filter);
        if (filterApplicability.canAdjust()) {
        }
    }

    /**
     * Builds the horizontal filter list with the repository order and an empty processedBitmaps
     * list shared with the adapter. showFilters later swaps in reversed items and fills the list.
     */
    private void setupFilterList() {
        ArrayList<FilterItem> filters = FilterRepository.getInstance().getFilters();
        filterAdapter = new FilterAdapter(this, filters, this, Glide.with(this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterRecycler.setLayoutManager(layoutManager);
        filterRecycler.setAdapter(filterAdapter);
        processedBitmaps = new ArrayList<String>();
        filterAdapter.setImageUrls(processedBitmaps);
    }

    /**
     * 添加文字标签的view
     *
     * @param label
     */
    private void addLabel(TagItem label) {
        // Hides the selector and the tap marker whether or not a label is added.
        labelSelector.hide();
        labelView.setVisibility(View.INVISIBLE);

        // Only one label is allowed. The message handler removes the existing label before it
        // calls this, so binding new goods replaces the label instead of hitting this toast.
        if (labels.size() >= 1) {
            Toast.makeText(getApplicationContext(), "您只能添加1个标签！", Toast.LENGTH_SHORT).show();
            return;
        }

        // This local variable hides the labelView field: a new label bound to the tag is created,
        // while the tap marker is left in place.
        LabelView labelView = new LabelView(this);
        labelView.bindTag(label);
        LabelManager.addLabel(drawableOverlay, drawingContainer, labelView, AppUtils.dip2px(getApplicationContext(), 20),
                AppContext.getApp().getScreenWidth() - AppUtils.dip2px(getApplicationContext(), 70));
        labels.add(labelView);
    }

    /**
     * 获取绑定的商品信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        labelSelector.hide();
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code 1 is handled, and the bound goods are read from the
        // "bean" extra.
        if (requestCode == 1//绑定商品信息
                && resultCode == 1) {
            recordData = (RecordData) data.getSerializableExtra("bean");
            // Sending the message queues the UI update on the main thread, so it runs after this
            // callback returns.
            messageHandler.sendEmptyMessage(1);
            return;
        }
    }

    /**
     * Created while the activity initialises its fields on the main thread, so messages are
     * handled there. Message 1 shows the bound goods card and replaces the goods label.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (recordData != null) {
                        handLayout.setVisibility(View.GONE);
                        addGoodsInfoView.setVisibility(View.GONE);
                        visiViewLayout.setVisibility(View.VISIBLE);
                        // The thumbnail is loaded only when a URL exists; the empty_photo drawable
                        // is shown while it loads and if it fails.
                        if (!TextUtils.isEmpty(recordData.getGoods_thumb())) {
                            Picasso.with(getApplicationContext())
                                    .load(recordData.getGoods_thumb())
                                    .config(CartCache.BITMAP_CONFIG)
                                    .placeholder(R.drawable.empty_photo)
                                    .error(R.drawable.empty_photo)
                                    .into(goodsImage);
                        }
                        goodsTitle.setText(recordData.getGoods_name());
                        goodsSpec.setText(recordData.getCountry() + "  " + recordData.getBrand());
                        //添加商品标签
                        if (labels != null && labels.size() > 0) {
                            // Because addLabel caps the list at one entry, this loop removes the
                            // single previous label from the overlay and the list.
                            for (int j = 0; j < labels.size(); j++) {
                                LabelManager.removeLabel(drawableOverlay, drawingContainer, labels.get(j));
                                labels.remove(labels.get(j));
                            }
                        }

                        //添加商品信息
                        TagItem tagItem = new TagItem(0, recordData.getGoods_name());
                        addLabel(tagItem);
                    }
                    break;
            }
        }
    };
}
