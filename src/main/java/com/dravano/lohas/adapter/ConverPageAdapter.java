/*
 * A ViewPager adapter that inflates page views from one layout resource and lets a subclass fill
 * each one through convert. Pages removed by destroyItem go into a queue and are reused by
 * instantiateItem before any new page is inflated. Each page is tagged with its position.
 * getItemPosition then reports POSITION_NONE only for the page whose tag equals
 * pageIndex.getIndex(), so a data-set change rebuilds just that page.
 */
package com.dravano.lohas.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dravano.lohas.interfaces.PageIndex;

import java.util.LinkedList;
import java.util.List;

public abstract class ConverPageAdapter<T> extends PagerAdapter {
    private List<T> datas;
    private Context mContext;
    LinkedList<View> viewLinkedList = new LinkedList<View>();
    private int ResID;
    private PageIndex pageIndex;
    public ConverPageAdapter(Context mContext, int ResID, List<T> datas, PageIndex pageIndex) {
        this.mContext = mContext;
        this.ResID = ResID;
        this.datas = datas;
        this.pageIndex = pageIndex;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View PagerItemView = null;
        // Reuses the oldest cached page when there is one. The reused view keeps whatever convert
        // set before, so convert must set every field.
        if (viewLinkedList.size() > 0) {
            PagerItemView = viewLinkedList.getFirst();//取出集合中的一个View
            viewLinkedList.removeFirst();//移除集合中取出的View
        } else {
            PagerItemView = View.inflate(mContext, ResID, null);
        }
        // getItemPosition reads this tag back as an int.
        PagerItemView.setTag(position);
        convert(PagerItemView, datas.get(position), position);
        container.addView(PagerItemView);
        return PagerItemView;
    }

    public abstract void convert(View PagerItemView, T data, int position);//调用者实现
    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        // If the index is 3, only the page tagged 3 is dropped and rebuilt, and all others stay in
        // place.
        if (pageIndex.getIndex() == (int) view.getTag())
            return POSITION_NONE;
        else
            return POSITION_UNCHANGED;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View pagerItemView = (View) object;
        container.removeView(pagerItemView);//移除当前pagerItemView
        if(null != object){
            viewLinkedList.addLast(pagerItemView);//放入缓存集合以便复用
        }
    }
}
