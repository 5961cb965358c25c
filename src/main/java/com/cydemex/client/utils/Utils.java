/*
 * Decodes an image file into a Bitmap whose longer side is at most maxSize, in two steps: a
 * power-of-two subsample while decoding, then an exact scale-down of what was decoded.
 */
package com.cydemex.client.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片文件的缩小解码
 */
public class Utils {

    /**
     * 解码图片文件，长边不超过 maxSize；文件不是图片时返回 null
     */
    public static Bitmap loadImageWithMaxSize(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass reads the width and height without allocating pixels; a missing or
        // non-image file leaves them non-positive, which the check below catches.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        if (longSide <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        // Example with maxSize 1000: a 4000-pixel long side gives sample 4 and a 1000-pixel
        // decode, while 3000 gives sample 2 and a 1500-pixel decode that the scaling below
        // reduces.
        options.inSampleSize = computeSampleSize(longSide, longSide, maxSize, maxSize);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide <= maxSize) {
            return bitmap;
        }
        // Integer math: 1500x1000 with maxSize 1000 gives 1000x666, and Math.max keeps a very thin
        // side from becoming 0.
        int width = Math.max(1, bitmap.getWidth() * maxSize / longSide);
        int height = Math.max(1, bitmap.getHeight() * maxSize / longSide);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap can return the same object, and recycling it in that case would free
        // the bitmap being returned.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * 解码时的缩小倍数：2 的幂，缩小后宽高仍不小于 reqWidth x reqHeight
     */
    public static int computeSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        while (width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
