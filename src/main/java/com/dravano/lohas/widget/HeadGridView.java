/*
 * GridView measured to the height of all its rows for use inside a scrolling parent; only
 * onMeasure differs from GridView.
 */
package com.dravano.lohas.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView 等可滚动容器里的 GridView：高度量到能放下所有行，自身不再滚动。
 */
public class HeadGridView extends GridView {

    public HeadGridView(Context context) {
        super(context);
    }

    public HeadGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST 加一个足够大的上限，GridView 就按全部行的高度来量
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The bound is shifted right by two because a MeasureSpec keeps its mode in the top two
        // bits, leaving the rest for the size.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
