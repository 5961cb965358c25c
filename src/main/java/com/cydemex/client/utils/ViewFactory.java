/*
 * Builds one banner page: inflates view_banner without a parent, then hands the url to the shared
 * Universal Image Loader instance, which fills the view asynchronously and must already be
 * initialised.
 */
package com.cydemex.client.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.cydemex.client.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 轮播图的页面
 */
public class ViewFactory {

    /**
     * 一张轮播图（布局 view_banner，根视图是 ImageView ad_image），图片从 url 加载
     */
    public static ImageView getImageView(Context context, String url) {
        // The cast requires the layout's root to be an ImageView.
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_banner, null);
        ImageLoader.getInstance().displayImage(url, imageView);
        return imageView;
    }
}
