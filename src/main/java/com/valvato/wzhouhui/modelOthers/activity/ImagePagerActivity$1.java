package com.valvato.wzhouhui.modelOthers.activity;

import android.support.v4.view.ViewPager;

import com.valvato.wzhouhui.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class ImagePagerActivity$1
        implements ViewPager.OnPageChangeListener
{
  final ImagePagerActivity activity;

  ImagePagerActivity$1(ImagePagerActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onPageScrollStateChanged(int state) {}
  
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
  
  @Override
  public void onPageSelected(int position)
  {
    NBSEventTraceEngine.onPageSelectedEnter(position, this);
    String str = activity.getString(R.string.viewpager_indicator, new Object[] { Integer.valueOf(position + 1), Integer.valueOf(activity.viewPager.getAdapter().getCount()) });
    activity.pageIndicator.setText(str);
    activity.pageIndicatorOverlay.setText(str);
    NBSEventTraceEngine.onPageSelectedExit(position);
  }
}
