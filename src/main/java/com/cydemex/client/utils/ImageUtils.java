/*
 * Bitmap helpers: a blocking download through the shared HttpClient, a centre-square crop, PNG
 * encoding, and decoding a file to an exact size with subsampling.
 */
package com.cydemex.client.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydemex.client.request.base.HttpClientHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 图片下载、裁剪、缩放和转字节
 */
public class ImageUtils {

    /**
     * 下载图片（阻塞，在子线程调用），失败返回 null
     */
    public static Bitmap getBitmap(String url) {
        try {
            // Uses the pooled client, so the entity must be consumed to free the connection, which
            // the finally below does.
            HttpResponse response = HttpClientHelper.getHttpClient().execute(new HttpGet(url));
            HttpEntity entity = response.getEntity();
            if (entity == null) {
                return null;
            }
            try {
                // A non-200 response returns null but still passes through the finally, so the
                // entity is consumed.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    return null;
                }
                InputStream is = entity.getContent();
                // decodeStream returns null when the body is not a decodable image.
                return BitmapFactory.decodeStream(is);
            } finally {
                EntityUtils.consume(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 取图片中间的正方形，缩放为 size x size；bitmap 为 null 时返回 null
     */
    public static Bitmap ImageCrop(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // E.g. 400x300 gives side 300 and offset (50, 0).
        int side = Math.min(width, height);
        Bitmap square = Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side);
        // Always scales to a square of the requested size, with filtering.
        return Bitmap.createScaledBitmap(square, size, size, true);
    }

    /**
     * 图片压缩成 PNG 字节，needRecycle 为 true 时随后回收图片
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycled after compress, once its pixels are no longer needed.
            bitmap.recycle();
        }
        return output.toByteArray();
    }

    /**
     * 解码图片文件并缩放为正好 width x height；文件不是图片时返回 null
     */
    public static Bitmap getBitmapExactly(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that is not a readable image reports no size, so the method stops here.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        // inSampleSize comes from Utils.computeSampleSize using the source and target sizes, and
        // the decoder downsamples by it before the exact scale.
        options.inSampleSize = Utils.computeSampleSize(options.outWidth, options.outHeight, width, height);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap can return the same object when the size already matches, and
        // recycling it then would destroy the result.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
