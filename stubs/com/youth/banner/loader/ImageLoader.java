/*
 * Stand-in for youth Banner's ImageLoader (com.youth.banner, not served): puts one banner image
 * (a URL, file, resource...) into the ImageView of its page.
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
