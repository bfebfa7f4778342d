/*
 * Holds one RecyclerView row and finds its child views by id, caching each one in a SparseArray on
 * first use. Every setter goes through getView and returns the holder, so calls can be chained.
 * All image setters delegate to loadImage and differ only in the placeholder, whether the image is
 * fitted and centre-cropped, and an optional corner radius drawn by RoundTransform. Colour strings
 * go through Color.parseColor, which throws on text it cannot parse.
 */
package com.dravano.lohas.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

/**
 * RecyclerView 的通用 ViewHolder：按 id 缓存子 View，并提供按 id 设置内容的方法
 * （文字、颜色、图片、显隐、点击等），均返回自身以便链式调用。图片通过 Picasso 加载。
 */
public class BaseRecyclerHolder extends RecyclerView.ViewHolder {

    public final SparseArray<View> views;
    public Context context;

    public BaseRecyclerHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.views = new SparseArray<>();
    }

    /**
     * 按 id 找子 View，找到后缓存；返回类型由接收方决定。
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // An id that is not in this row gives null; get treats a stored null as missing, so
            // the lookup runs again on the next call.
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong type fails with a ClassCastException at the
        // caller's assignment.
        return (T) view;
    }

    public BaseRecyclerHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    /**
     * 划线文字，用于原价等需要划掉的价格。
     */
    public BaseRecyclerHolder setText1(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        // The strike-through and anti-alias flags are ORed onto the existing flags; setText does
        // not clear them again on a reused row.
        tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        return this;
    }

    /**
     * 文字和颜色，color 形如 "#RRGGBB"。
     */
    public BaseRecyclerHolder setTextandColor(int viewId, String text, String color) {
        TextView tv = getView(viewId);
        tv.setText(text);
        tv.setTextColor(Color.parseColor(color));
        return this;
    }

    /**
     * 文字、颜色（"#RRGGBB"）和字号（sp）。
     */
    public BaseRecyclerHolder setTextandColorandSize(int viewId, String text, String color, int sizeSp) {
        TextView tv = getView(viewId);
        tv.setText(text);
        tv.setTextColor(Color.parseColor(color));
        // The size is in sp, so it scales with the user's font setting.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return this;
    }

    public BaseRecyclerHolder setImageResource(int viewId, int resId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
        return this;
    }

    /**
     * 网络图片，加载中和失败时显示通用占位图。
     */
    public BaseRecyclerHolder setImageByUrl(int viewId, String url) {
        // All these overloads map onto loadImage, where a placeholder of 0 means "no placeholder".
        return loadImage(viewId, url, R.drawable.img_placeholder, false, 0);
    }

    /**
     * 网络图片，加载中和失败时显示指定的占位图 placeholder。
     */
    public BaseRecyclerHolder setImageByUrl(int viewId, String url, int placeholder) {
        return loadImage(viewId, url, placeholder, false, 0);
    }

    /**
     * 网络图片，不用占位图（如航空公司标志等小图，加载完成前保持空白）。
     */
    public BaseRecyclerHolder setImageByUrl1(int viewId, String url) {
        return loadImage(viewId, url, 0, false, 0);
    }

    /**
     * 网络图片，按控件大小缩放并居中裁剪，占位图为 placeholder。
     */
    public BaseRecyclerHolder setImageByUrl2(int viewId, String url, int placeholder) {
        return loadImage(viewId, url, placeholder, true, 0);
    }

    /**
     * 圆角网络图片：圆角半径 radiusDp（dp），占位图为 placeholder。
     */
    public BaseRecyclerHolder setRoundImageByUrl(int viewId, String url, int placeholder, int radiusDp) {
        // Converts dp to pixels using the screen density; for example, 8 dp on a density-2.0
        // screen gives 16 px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp,
                context.getResources().getDisplayMetrics());
        return loadImage(viewId, url, placeholder, true, px);
    }

    private BaseRecyclerHolder loadImage(int viewId, String url, int placeholder, boolean crop, float radiusPx) {
        ImageView iv = getView(viewId);
        Picasso picasso = Picasso.with(context);
        if (TextUtils.isEmpty(url)) {
            // 没有地址：取消这个控件上之前的请求（行被复用时），只显示占位图
            picasso.cancelRequest(iv);
            // With no placeholder the image is cleared, so a recycled row does not keep showing
            // the previous item's picture.
            if (placeholder != 0) {
                iv.setImageResource(placeholder);
            } else {
                iv.setImageDrawable(null);
            }
            return this;
        }
        RequestCreator request = picasso.load(url);
        if (placeholder != 0) {
            // One drawable serves both while loading and when the load fails.
            request.placeholder(placeholder).error(placeholder);
        }
        if (crop) {
            // fit() waits until the ImageView has a size and resizes the image to it; centerCrop
            // then fills the view and cuts off what overflows.
            request.fit().centerCrop();
        }
        // A radius of 0 or less skips the transform, so only setRoundImageByUrl ever rounds
        // corners.
        if (radiusPx > 0) {
            request.transform(new RoundTransform(radiusPx));
        }
        request.into(iv);
        return this;
    }

    public BaseRecyclerHolder setViewBG(int viewId, int drawableRes) {
        getView(viewId).setBackgroundResource(drawableRes);
        return this;
    }

    /**
     * 显示为 VISIBLE，隐藏为 GONE（不占位置）。
     */
    public BaseRecyclerHolder setViewsVisable(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * 显示为 VISIBLE，隐藏为 INVISIBLE（仍占位置）。
     */
    public BaseRecyclerHolder setViewsVisable1(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public BaseRecyclerHolder setViewClickLisenter(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * 轮播图（com.youth.banner.Banner）的点击监听。
     */
    public BaseRecyclerHolder setBannerClickLisenter(int viewId, OnBannerListener listener) {
        Banner banner = getView(viewId);
        banner.setOnBannerListener(listener);
        return this;
    }

    public BaseRecyclerHolder setCheckBoxChecked(int viewId, boolean checked) {
        CompoundButton cb = getView(viewId);
        cb.setChecked(checked);
        return this;
    }

    public boolean getCheckboxChecked(int viewId) {
        CompoundButton cb = getView(viewId);
        return cb.isChecked();
    }

    /**
     * Picasso 变换：把图片画成圆角矩形。
     */
    public static class RoundTransform implements Transformation {
        private final float radius;

        public RoundTransform(float radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            // Draws the source through a clamped BitmapShader into a new ARGB_8888 bitmap of the
            // same size; pixels outside the rounded rectangle stay transparent.
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
            // Picasso expects a transformation to recycle its input when it returns a different
            // bitmap, which createBitmap above guarantees.
            if (output != source) {
                source.recycle();
            }
            return output;
        }

        @Override
        public String key() {
            // Picasso uses this key in its cache key, so the same url with radius 16.0 and with
            // radius 24.0 is cached separately.
            return "round(" + radius + ")";
        }
    }
}
