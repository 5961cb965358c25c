/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: the image of a
 * Weibo share.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    private Bitmap image;

    public void setImageObject(Bitmap bitmap) {
        image = bitmap;
    }
}
