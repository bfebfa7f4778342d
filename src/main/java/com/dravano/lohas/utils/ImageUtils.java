/*
 * Compresses bitmaps to JPEG files in the temp directory, and reads the screen width and density
 * for size conversion.
 */
package com.dravano.lohas.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩保存和尺寸换算。
 */
public class ImageUtils {

    /**
     * 把图片压成 JPEG 存到应用的临时目录（java.io.tmpdir，Android 上即应用缓存目录），
     * 质量从 100 起每次降 10，直到文件不超过 maxKb（KB）或质量降到 10。
     *
     * @param prefix 文件名前缀，如 "lohasfeedback"
     * @return 文件的绝对路径；图片为空或写文件失败时为 null
     */
    public static String compressImage(Bitmap bitmap, String prefix, int maxKb) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Size is compared in whole KB rounded down, so 2047 bytes counts as 1 KB. Quality steps
        // through 100, 90 and so on down to 10, which means at most ten encodings.
        while (baos.size() / 1024 > maxKb && quality > 10) {
            quality -= 10;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // The file is written even when quality 10 is still over maxKb.
        File dir = new File(System.getProperty("java.io.tmpdir"));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond timestamp gives each file a distinct name, such as prefix_<millis>.jpg.
        File file = new File(dir, prefix + "_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            baos.writeTo(fos);
            fos.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing in finally runs on both success and failure. A close error is ignored, and
            // any path already chosen is still returned.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 屏幕宽度（px）。
     */
    public static int getScreenSize(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * dp 转 px（四舍五入）。
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
