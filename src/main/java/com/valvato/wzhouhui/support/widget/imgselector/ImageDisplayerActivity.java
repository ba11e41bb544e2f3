/*
 * Previews image paths from the launching intent in a ViewPager, starting at a requested index,
 * and returns the possibly shortened list as an activity result. initData reads the extras,
 * initView builds the title bar and pager, and onPageSelected keeps currentPosition and the
 * counter up to date. When the adapter's total count exceeds three, the pager acts as a loop with
 * an extra page at each edge. imageIndex maps pages to list positions, and
 * onPageScrollStateChanged jumps off the edge pages once a swipe settles.
 */
package com.valvato.wzhouhui.support.widget.imgselector;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.support.widget.imgselector.adapter.ImagePagerAdapter;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;

/**
 * @Description \u56fe\u7247\u7684\u9884\u89c8
 */
@NBSInstrumented
public class ImageDisplayerActivity extends BaseActivity implements ViewPager.OnPageChangeListener, TraceFieldInterface {
    /**
     * Extra keys that callers must match exactly; the result intent reuses EXTRA_IMAGEPATHS.
     */
    private static final String EXTRA_IMAGEPATHS = "bitmaps";
    private static final String EXTRA_EDITABLE = "ediable";
    private static final String EXTRA_INDEX = "index";

    private CustomTitleBar titleBar;
    private TextView numberView;
    private ViewPager viewPager;

    private ImagePagerAdapter adapter;
    private ArrayList<String> imagePaths;

    private boolean editable;//\u662f\u5426\u53ef\u7f16\u8f91
    private int index;//\u4ece\u7b2cindex\u5f20\u56fe\u5f00\u59cb\u9884\u89c8
    /**
     * Raw pager page from the last onPageSelected call, edge pages included; zero before any
     * selection.
     */
    private int currentPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zone_imgviewer;
    }

    @Override
    protected void initData() {
        imagePaths = getIntent().getStringArrayListExtra(EXTRA_IMAGEPATHS);
        editable = getIntent().getBooleanExtra(EXTRA_EDITABLE, false);
        index = getIntent().getIntExtra(EXTRA_INDEX, 0);
    }

    @Override
    protected void initView() {
        // A missing or empty list shows a toast and closes the screen; the early return skips all
        // view setup.
        if (imagePaths == null || imagePaths.size() == 0) {
            ToastUtil.show(this, "\u6ca1\u6709\u9884\u89c8\u56fe\u7247");
            finish();
            return;
        }
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.showRightView();
        titleBar.setTextCenter(R.string.preview);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finishWithResult();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        titleBar.setOnClickRightViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                deleteCurrentImage();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        numberView = (TextView) findViewById(R.id.tv_number);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new ImagePagerAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        adapter.setImagePaths(imagePaths);
        // Looping shifts the requested index past the leading edge page, so index 0 lands on page
        // 1. Otherwise the counter is set here, e.g. index 0 shows 1/3 for three images.
        if (adapter.getTotalCount() > 3) {
            index++;
            viewPager.setCurrentItem(index);
        } else {
            viewPager.setCurrentItem(index);
            showPageIndicator(index + 1);
        }
    }

    /**
     * Editable previews show the count in numberView and keep the delete view; others show it in
     * the title and hide delete.
     */
    private void showPageIndicator(int arg0) {
        if (editable) {
            numberView.setText(arg0 + "/" + imagePaths.size());
            numberView.setVisibility(View.VISIBLE);
            titleBar.showRightView();
        } else {
            titleBar.setTextCenter(arg0 + "/" + imagePaths.size());
            numberView.setVisibility(View.GONE);
            titleBar.hideRightView();
        }
    }

    /**
     * The back key, the left title button and deleting the last image all end here, so deletions
     * reach the caller.
     */
    private void finishWithResult() {
        Intent it = new Intent();
        it.putStringArrayListExtra(EXTRA_IMAGEPATHS, imagePaths);
        setResult(RESULT_OK, it);
        finish();
    }

    /**
     * imageIndex turns the raw page into a list position before removal. Afterwards the adapter
     * reloads and the pager steps back one page when that page exists, so deleting on page 0
     * leaves the pager where it is.
     */
    private void deleteCurrentImage() {
        imagePaths.remove(imageIndex(currentPosition));
        if (imagePaths.size() == 0) {
            finishWithResult();
        } else {
            adapter.setImagePaths(imagePaths);
            if (currentPosition - 1 > -1 && currentPosition - 1 < adapter.getCount()) {
                viewPager.setCurrentItem(currentPosition - 1);
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        NBSEventTraceEngine.onPageSelectedEnter(position, this);
        // currentPosition keeps the raw pager position; imageIndex maps it for the loop.
        currentPosition = position;
        showPageIndicator(imageIndex(position) + 1);
        NBSEventTraceEngine.onPageSelectedExit();
    }

    /**
     * Example, assuming three images and a total count of five: pages 0 to 4 map to images 2, 0,
     * 1, 2, 0.
     */
    private int imageIndex(int position) {
        int size = imagePaths.size();
        int len = adapter.getTotalCount();
        // when looping, map the pager position back to the image number
        if (len > 3) {
            if (position == 0) {
                position = size - 1;
            } else if (position == len - 1) {
                position = 0;
            } else {
                position--;
            }
        }
        return position;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        int currentItem = viewPager.getCurrentItem();
        switch (arg0) {
            // State 0 is ViewPager's idle state. With three images and len 5, settling on page 0
            // jumps to page 3 and page 4 jumps to page 1, without animation; imageIndex maps each
            // of these pairs to the same image.
            case 0:
                int len = adapter.getTotalCount();
                // jump from the extra edge pages to their real counterparts
                if (len > 3) {
                    if (currentItem == 0) {
                        viewPager.setCurrentItem(len - 2, false);
                    } else if (currentItem == len - 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the list the same way as the left button; returning true stops the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Starts the monitoring agent's trace under the class name; the overrides below report
        // later lifecycle events to it.
        NBSTraceEngine.startTracing(getClass().getName());
    }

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
