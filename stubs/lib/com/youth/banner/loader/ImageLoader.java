/*
 * Replacement for youth banner 1.4's ImageLoader (youth5201314/banner is not served by any registry
 * reached here): the app's loaders extend it to draw one banner page. Banner asks it for a page's
 * ImageView and then to show a path (URL, resource, ...) in it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
