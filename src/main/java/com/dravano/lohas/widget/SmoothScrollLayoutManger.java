/*
 * Makes smoothScrollToPosition animate to the target position and stop with that item against the
 * start edge, vertically or horizontally, at a fixed pace per inch of travel. Each call builds a
 * new LinearSmoothScroller, gives it the target and hands it to the layout manager, which then
 * drives the scroll on the RecyclerView.
 */
package com.dravano.lohas.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * LinearLayoutManager：smoothScrollToPosition 平滑滚动并让目标项停在列表顶部
 * （城市列表按字母跳转时用）。
 */
public class SmoothScrollLayoutManger extends LinearLayoutManager {

    /**
     * 滑过 1 英寸所用的毫秒数（按屏幕密度折算成每像素），越小越快。
     */
    private static final float MILLISECONDS_PER_INCH = 50f;

    public SmoothScrollLayoutManger(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // densityDpi pixels make one inch, so at 160 dpi each pixel takes 50 / 160 ≈ 0.31
                // ms. A denser screen spends less time per pixel and the same time per inch.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
