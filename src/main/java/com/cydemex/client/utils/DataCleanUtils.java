/*
 * One blocking call that empties both cache layers in order: first the app's CacheManager, then
 * the image loader's memory and disk caches.
 */
package com.cydemex.client.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 清除缓存（耗时，在子线程调用）
 */
public class DataCleanUtils {

    /**
     * 清除 CacheManager 的图片和请求缓存，以及 ImageLoader 的内存和磁盘缓存
     */
    public static void cleanCache(Context context) {
        CacheManager.instance().clearCache(true);
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }
}
