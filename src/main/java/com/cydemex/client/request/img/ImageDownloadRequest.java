/*
 * Fetches an image by URL into a Bitmap and prefers the local cache. Callers set imageUrl and can
 * try tryLoadFromCache first. Otherwise doRequest streams the HTTP body into CacheManager and
 * reads the bitmap back, or decodes the stream directly if the cache write fails. handleResponse
 * then gives the request, with imageBitmap filled or null, to an OnImageDownloadListener.
 */
package com.cydemex.client.request.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.utils.CacheManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageDownloadRequest extends RequestBase {

    public static interface OnImageDownloadListener extends OnRequestListener {
        public abstract void onImageDownloaded(ImageDownloadRequest req);
    }

    /**
     * Must be set before tryLoadFromCache or doRequest, because it is both the download address
     * and the cache key.
     */
    public String imageUrl;
    public Bitmap imageBitmap;

    public ImageDownloadRequest(OnImageDownloadListener l) {
        super(l);
    }

    public boolean tryLoadFromCache() {
        CacheManager cm = CacheManager.instance();
        return tryGetDataFromCache(cm);
    }

    @Override
    protected void handleResponse() {
        // The stored listener must implement OnImageDownloadListener, or this cast throws
        // ClassCastException.
        OnImageDownloadListener listener = (OnImageDownloadListener) getRequestListener();
        if (listener != null) {
            listener.onImageDownloaded(this);
        }
    }

    @Override
    public boolean doRequest() {
        InputStream imgIS = null;
        HttpURLConnection conn = null;
        try {
            URL aURL = new URL(imageUrl);
            conn = (HttpURLConnection) aURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            imgIS = conn.getInputStream();

            CacheManager cm = CacheManager.instance();
            // When the cache write succeeds, the bitmap is read back from the cache rather than
            // from the stream the write has already consumed.
            if (cm.writeImageCache(imageUrl, imgIS)) {
                imageBitmap = cm.getCacheImage(imageUrl);
            } else {
                try {
                    imageBitmap = BitmapFactory.decodeStream(imgIS);
                } catch (OutOfMemoryError e) {
                    Log.e("outofmemoryerror", "" + imageUrl);
                    return false;
                }
            }

            return true;
        } catch (MalformedURLException e) {
            // A bad URL and any I/O failure both map to errorCode -3, with the exception's message
            // as errorString.
            errorCode = -3;
            errorString = e.getLocalizedMessage();
            e.printStackTrace();
        } catch (IOException e) {
            errorCode = -3;
            errorString = e.getLocalizedMessage();
            e.printStackTrace();
        } finally {
            // This runs on every exit path, including the early returns, so the stream and the
            // connection are released after success and after failure.
            if (imgIS != null) {
                try {
                    imgIS.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return false;
    }

    protected boolean tryGetDataFromCache(CacheManager cm) {
        imageBitmap = cm.getCacheImage(imageUrl);
        return imageBitmap != null;
    }
}
