/*
 * Banner image loader that builds a Picasso request from whatever type of path it receives, and
 * shows a placeholder when there is nothing to load. HotelImageLoader reuses its request method.
 */
package com.dravano.lohas.utils;

import android.content.Context;
import android.widget.ImageView;

import com.dravano.lohas.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.youth.banner.loader.ImageLoader;

import java.io.File;

/**
 * 酒店详情页顶部轮播图的图片加载：path 可以是网址、本地文件或图片资源 id，
 * 铺满整页并居中裁剪，加载中和失败时显示占位图。
 */
public class FloImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RequestCreator request = request(context, path);
        if (request == null) {
            imageView.setImageResource(R.drawable.img_placeholder);
            return;
        }
        // fit waits for the view's measured size and centerCrop fills it, cropping the overflow.
        // The same placeholder covers both loading and failure.
        request.placeholder(R.drawable.img_placeholder)
                .error(R.drawable.img_placeholder)
                .fit()
                .centerCrop()
                .into(imageView);
    }

    /**
     * 按 path 的类型建 Picasso 请求；path 为空时返回 null。
     */
    static RequestCreator request(Context context, Object path) {
        Picasso picasso = Picasso.with(context);
        // Resource ids, files and Uris are checked before the string case, because any other
        // object, such as a URL string, is loaded through toString.
        if (path instanceof Integer) {
            return picasso.load((Integer) path);
        }
        if (path instanceof File) {
            return picasso.load((File) path);
        }
        if (path instanceof android.net.Uri) {
            return picasso.load((android.net.Uri) path);
        }
        // Null or blank paths return null, which lets the caller set the placeholder without
        // making any request.
        if (path == null || path.toString().trim().isEmpty()) {
            return null;
        }
        return picasso.load(path.toString());
    }
}
