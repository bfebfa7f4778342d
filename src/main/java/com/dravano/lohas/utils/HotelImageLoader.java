/*
 * Loads list-item banner images with the same request building and placeholder handling as
 * FloImageLoader, by calling its package-level request method.
 */
package com.dravano.lohas.utils;

import android.content.Context;
import android.widget.ImageView;

import com.dravano.lohas.R;
import com.squareup.picasso.RequestCreator;
import com.youth.banner.loader.ImageLoader;

/**
 * 酒店列表每一项里的小轮播图的图片加载：path 可以是网址、本地文件或图片资源 id，
 * 按控件大小居中裁剪；加载中和失败时显示占位图。
 */
public class HotelImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A null request means the path was empty, so the placeholder is set at once and Picasso
        // is not called.
        RequestCreator request = FloImageLoader.request(context, path);
        if (request == null) {
            imageView.setImageResource(R.drawable.img_placeholder);
            return;
        }
        request.placeholder(R.drawable.img_placeholder)
                .error(R.drawable.img_placeholder)
                .fit()
                .centerCrop()
                .into(imageView);
    }
}
