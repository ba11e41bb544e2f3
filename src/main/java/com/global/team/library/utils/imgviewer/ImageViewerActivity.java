/*
 * Shows images in a swipeable pager with a "current / total" indicator. The images arrive as
 * Intent extras under "url", "file_path" or "file". initViews reads them and clamps the start
 * position. initData then builds an ImagePagerAdapter over the chosen string sources, moves the
 * pager to the start position and listens for page changes to refresh the indicator. The lifecycle
 * overrides report to a tracing engine around their super calls.
 */
package com.global.team.library.utils.imgviewer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.Toast;

import com.global.team.library.R;
import com.valvato.wzhouhui.logic.widget.HackyViewPager;
import com.global.team.library.base.BasicActivity;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.File;

/**
 * 图片查看器
 */
@NBSInstrumented
public class ImageViewerActivity extends BasicActivity implements ViewPager.OnPageChangeListener, TraceFieldInterface {
    private HackyViewPager pager;
    private TextView indicator;
    private TextView indicatorBlack;
    //加载的图片链接
    private String[] imageUrls;
    //加载的图片文件
    private File[] imageFiles;
    //加载的图片路径
    private String[] imagePaths;
    /**
     * The page to open first, clamped to a valid index in initViews.
     */
    private int position;

    /**
     * 根据图片链接启动图片查看
     *
     * @param context context
     * @param urls    图片链接
     * @param index   位置
     */
    public static void start(Context context, String[] urls, int index) {
        // Only the url extra is set here. The file and file_path extras that initViews also reads
        // are never set by this method.
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra("url", urls);
        intent.putExtra("position", index);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.tlib_activity_img_viewer;
    }

    @Override
    protected void initViews() {
        // The casts below assume a String[] under url and file_path and a File[] under file.
        Object photoUrls = getIntent().getSerializableExtra("url");
        Object photoFiles = getIntent().getSerializableExtra("file");
        Object photoPaths = getIntent().getSerializableExtra("file_path");
        position = getIntent().getIntExtra("position", 0);

        if (photoUrls != null) {
            imageUrls = (String[]) photoUrls;
        }
        if (photoFiles != null) {
            imageFiles = (File[]) photoFiles;
        }
        if (photoPaths != null) {
            imagePaths = (String[]) photoPaths;
        }

        // The count comes from the single source that getImageSources picks, so any other extras
        // present are ignored.
        int imgLen = getImageSources() == null ? 0 : getImageSources().length;
        if (imgLen == 0) {
            Toast.makeText(this, R.string.tlib_missing_img, Toast.LENGTH_SHORT).show();
            finish();
        } else if (position > imgLen - 1) {
            position = imgLen - 1;
        } else if (position < 0) {
            position = 0;
        }
    }

    @Override
    protected void initData() {
        pager = (HackyViewPager) findViewById(R.id.pager);
        indicator = (TextView) findViewById(R.id.indicator);
        indicatorBlack = (TextView) findViewById(R.id.indicator_black);

        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), getImageSources());
        pager.setAdapter(pagerAdapter);
        // The indicator first shows page 1. setCurrentItem to a different position then fires
        // onPageSelected, which redraws the indicator.
        updateIndicator(0);
        pager.addOnPageChangeListener(this);
        // Skips setCurrentItem when the adapter is empty.
        if (pager.getAdapter().getCount() > 0)
            pager.setCurrentItem(position);
    }

    /**
     * 得到图片源，优先加载链接，再加载路径，最后加载文件
     *
     * @return
     */
    private String[] getImageSources() {
        // Links take priority over paths, and paths over files. Files are turned into absolute
        // path strings, and that array is rebuilt on every call.
        String[] sources = null;
        if (null != imageUrls) {
            sources = imageUrls;
        } else if (null != imagePaths) {
            sources = imagePaths;
        } else if (null != imageFiles) {
            sources = new String[imageFiles.length];
            for (int i = 0, len = imageFiles.length; i < len; i++) {
                sources[i] = imageFiles[i].getAbsolutePath();
            }
        }
        return sources;
    }

    /**
     * 更新指示器值
     *
     * @param position 当前位置
     */
    private void updateIndicator(int position) {
        // For example, position 0 with 5 pages passes 1 and 5 to the format string. Both indicator
        // views get the same text.
        String text = getString(R.string.tlib_viewpager_indicator, (position + 1),
                pager.getAdapter().getCount());
        indicator.setText(text);
        indicatorBlack.setText(text);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The tracing enter and exit calls bracket the indicator update.
        NBSEventTraceEngine.onPageSelectedEnter(position, this);
        updateIndicator(position);
        NBSEventTraceEngine.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Tracing starts after super.onCreate. In onStart and onStop, the monitor is told before
        // the super call runs.
        NBSTraceEngine.startTracing(this.getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
        super.onPostCreate(bundle);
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
