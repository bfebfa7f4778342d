/*
 * Opens the gallery picker for one image and captures the current activity window as a bitmap. The
 * picker result comes back to the activity's onActivityResult under REQUEST_ALBUM. takeScreenShot
 * draws the decor view into a new bitmap, then crops the status bar off the top when the visible
 * frame reports one.
 */
package com.dravano.lohas.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.view.View;

/**
 * 相册选图和截屏。
 */
public class PhotoUtil {

    /**
     * 从相册选图的请求码；结果在 onActivityResult(2, …, data) 里，data.getData() 为图片地址。
     */
    public static final int REQUEST_ALBUM = 2;

    public static void selectPictureFromAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * 截取当前页面（不含状态栏）。页面还没有大小时返回 null。
     * 保存用 ImageUtils.compressImage。
     */
    public static Bitmap takeScreenShot(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        int width = decorView.getWidth();
        int height = decorView.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap full = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(full));

        // 去掉顶部状态栏
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        // A frame top of zero means there is no status bar to crop, and a top at or past the full
        // height would leave no rows, so in both cases the uncropped bitmap is returned.
        if (statusBarHeight <= 0 || statusBarHeight >= height) {
            return full;
        }
        Bitmap shot = Bitmap.createBitmap(full, 0, statusBarHeight, width, height - statusBarHeight);
        // The full bitmap is recycled only when the crop is a separate object, since recycling the
        // returned bitmap would destroy the result.
        if (shot != full) {
            full.recycle();
        }
        return shot;
    }
}
