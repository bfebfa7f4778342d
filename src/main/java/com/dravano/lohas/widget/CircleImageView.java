/*
 * ImageView that clips everything its base class draws to the largest circle centred in the padded
 * content box, rebuilding the path on every draw. Only the default scaleType changes; image
 * loading and the setters are inherited unchanged.
 */
package com.dravano.lohas.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像、航空公司标志等）：图片只画在控件内容区内切的圆里。
 * 可以直接作为 Picasso 的 into 目标，也可以 setImageBitmap/setImageResource。
 * 布局里没写 scaleType 时默认 centerCrop，让图片铺满圆。
 */
public class CircleImageView extends ImageView {

    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // An explicit android:scaleType in XML is kept. Only its absence, or having no attributes
        // at all, falls back to CENTER_CROP.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 每次按当前大小和内边距算出内切圆，尺寸或 padding 变了也不会画错
        float contentW = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentH = getHeight() - getPaddingTop() - getPaddingBottom();
        if (contentW <= 0 || contentH <= 0) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        // The radius is half the shorter side: a 100×60 content area gives a 30px circle centred
        // in it.
        clipPath.addCircle(getPaddingLeft() + contentW / 2f, getPaddingTop() + contentH / 2f,
                Math.min(contentW, contentH) / 2f, Path.Direction.CW);
        // Saving before the clip and restoring afterwards keeps the clip from affecting later
        // drawing on the same canvas.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
