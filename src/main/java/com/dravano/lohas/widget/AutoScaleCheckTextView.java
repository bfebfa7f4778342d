/*
 * TextView that acts as a Checkable filter chip and shrinks its text size so the text fits on one
 * line. mMaxTextSize holds the desired size. refitText measures the text with a scratch TextPaint
 * at that size and lowers it until the text fits the width inside compound padding, never going
 * below 8sp. Text changes, width changes and setTextSize all trigger a refit, and the checked
 * state is added in onCreateDrawableState so selectors can react to it.
 */
package com.dravano.lohas.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * 筛选标签用的 TextView：
 * 1. 可勾选（Checkable）：setChecked 会刷新 state_checked，背景/文字颜色可用 selector 区分；
 * 2. 文字自动缩小：一行放不下时把字号缩小到刚好放下（不小于 MIN_TEXT_SIZE_SP），
 *    放得下时恢复到布局或 setTextSize 给的字号。
 */
public class AutoScaleCheckTextView extends TextView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private static final float MIN_TEXT_SIZE_SP = 8f;

    private boolean mChecked;
    /** 期望的字号（px）：布局里的 textSize 或最近一次 setTextSize。 */
    private float mMaxTextSize;
    /**
     * 8sp converted to pixels once, at construction, using the display metrics in effect at that
     * time.
     */
    private float mMinTextSize;
    private TextPaint mTestPaint;

    public AutoScaleCheckTextView(Context context) {
        super(context);
        init();
    }

    public AutoScaleCheckTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoScaleCheckTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mTestPaint = new TextPaint();
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // The size is read back in pixels after super applies the unit, so sp or dp input is
        // stored in one unit.
        mMaxTextSize = getTextSize();
        refitText(getWidth());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change in height alone leaves the available width unchanged, so no refit is needed.
        if (w != oldw) {
            refitText(w);
        }
    }

    /**
     * 按可用宽度算出能放下整行文字的最大字号（上限 mMaxTextSize）。
     */
    private void refitText(int width) {
        // 父类构造过程中（setText 会回调到这里）字段还没初始化
        if (mTestPaint == null || width <= 0) {
            return;
        }
        // Width minus compound padding, which includes any compound drawables.
        float available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0) {
            return;
        }
        String text = getText() == null ? "" : getText().toString();
        mTestPaint.set(getPaint());
        float size = mMaxTextSize;
        mTestPaint.setTextSize(size);
        float textWidth = mTestPaint.measureText(text);
        if (textWidth > available) {
            // The first guess scales linearly: 30px text measuring 300px in 200px of space gives
            // 30 × 200 / 300 = 20px. The loop below then trims 1px at a time if the text still
            // overflows.
            size = Math.max(mMinTextSize, size * available / textWidth);
            mTestPaint.setTextSize(size);
            // 按比例估算后再逐步微调，直到放得下或到最小字号
            while (size > mMinTextSize && mTestPaint.measureText(text) > available) {
                size = Math.max(mMinTextSize, size - 1f);
                mTestPaint.setTextSize(size);
            }
        }
        if (size != getTextSize()) {
            // Calls super so the override is not re-entered; the override would overwrite
            // mMaxTextSize with the shrunk size.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot so mergeDrawableStates has room for state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
