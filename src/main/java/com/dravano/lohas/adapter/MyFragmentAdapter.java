/*
 * FragmentPagerAdapter over caller-owned lists of fragments and titles. getItemId and
 * getItemPosition both work from the Fragment instance, not the index. Together they let a caller
 * swap a Fragment at some index and call notifyDataSetChanged: the old page gets POSITION_NONE and
 * the new instance gets a fresh id, so it is created instead of reused.
 */
package com.dravano.lohas.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 带标题的 Fragment 页面适配器（标题给 TabLayout.setupWithViewPager 用）。
 * 列表不拷贝；调用方把列表里的 Fragment 换成新的再 notifyDataSetChanged，新的 Fragment 会替换旧的显示。
 */
public class MyFragmentAdapter extends FragmentPagerAdapter {

    public List<String> titles;
    public List<Fragment> fragments;

    public MyFragmentAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    /**
     * 以 Fragment 实例区分页面：FragmentPagerAdapter 按这个 id 复用已添加的 Fragment，
     * 所以换了实例的位置会取新的 Fragment。
     */
    @Override
    public long getItemId(int position) {
        // A new instance at the same index gives a new id, so FragmentPagerAdapter's lookup of its
        // added fragments misses and the new one is added.
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // A fragment still in the list keeps its index; one that is no longer in the list returns
        // POSITION_NONE, and the ViewPager drops its page.
        int index = fragments == null ? -1 : fragments.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null list, or a titles list shorter than the fragments, gives null for the extra
        // pages, so those tabs have no text.
        if (titles == null || position >= titles.size()) {
            return null;
        }
        return titles.get(position);
    }
}
