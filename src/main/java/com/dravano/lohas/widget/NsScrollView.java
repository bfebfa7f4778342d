/*
 * NestedScrollView subclass that only forwards the three standard view constructors, so it can be
 * created in code or inflated from XML with no added behaviour.
 */
package com.dravano.lohas.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * 订单页面的主滚动容器（支持嵌套滚动的 ScrollView）。
 */
public class NsScrollView extends NestedScrollView {

    public NsScrollView(Context context) {
        super(context);
    }

    public NsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NsScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
