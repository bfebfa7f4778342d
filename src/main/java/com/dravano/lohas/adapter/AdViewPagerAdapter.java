/*
 * Backs a ViewPager with a list of ready-made Views, one page per View. Each page object is the
 * View itself: it is added to the container when shown and removed when dropped. That is why
 * isViewFromObject can be a plain identity check.
 */
package com.dravano.lohas.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 由已经填充好的 View 组成的 ViewPager 页面（如日历的每月一页）。
 */
public class AdViewPagerAdapter extends PagerAdapter {

    public List<View> views;

    public AdViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // 同一个 View 只能有一个父容器
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        // The returned View is the key object that ViewPager later passes back to isViewFromObject
        // and destroyItem.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
