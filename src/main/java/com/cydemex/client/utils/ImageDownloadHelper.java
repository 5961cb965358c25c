/*
 * Shows a remote or cached image in an ImageView. The caller calls run(), which first tries the
 * request's cache and otherwise shows a placeholder and sends an ImageDownloadRequest through
 * RequestManager. The helper is that request's listener, so onImageDownloaded or onRequestError
 * finishes the work. The view is held weakly, and clearImageView detaches it and cancels the
 * request.
 */
package com.cydemex.client.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.cydemex.client.request.base.BaseUrl;
import com.cydemex.client.request.base.RequestBase;
import com.cydemex.client.request.base.RequestManager;
import com.cydemex.client.request.img.ImageDownloadRequest;

import java.lang.ref.WeakReference;

public class ImageDownloadHelper implements ImageDownloadRequest.OnImageDownloadListener {

    private static String TAG = "ImageDownloadHelper";
    /**
     * Held weakly so a pending download does not keep the view alive. It is set to null by
     * clearImageView, so every use checks for null.
     */
    private WeakReference<ImageView> mImageViewRef;
    private Context mContext;
    private ImageDownloadRequest mRequest;
    private int mDefaultImageId;
    private String mImageUrl;

    private OnSuccessfulListener mListener;

    public ImageDownloadHelper(Context context, ImageView iv, String imageUrl, int defaultImageId) {
        super();
        mContext = context;
        mImageViewRef = new WeakReference<ImageView>(iv);
        mImageUrl = imageUrl;
        mDefaultImageId = defaultImageId;
    }

    public interface OnSuccessfulListener {
        public void onSuccessful();
    }

    public void setSuccessfulListener(OnSuccessfulListener loader) {
        this.mListener = loader;
    }

    /**
     * Synchronized with onImageDownloaded, so a download that finishes after clearing sees a null
     * reference and draws nothing into the view.
     */
    public void clearImageView() {
        synchronized (this) {
            mImageViewRef = null;
            mImageUrl = null;
            if (mRequest != null) {
                mRequest.cancel();
            }
        }
    }

    public void run() {
        Log.d(TAG, String.valueOf(mImageUrl));
        if (!TextUtils.isEmpty(mImageUrl)) {
            // Relative paths are resolved against the API host
            if (!mImageUrl.startsWith("http://") && !mImageUrl.startsWith("https://")) {
                // For example, "/img/a.png" becomes BASE_URL followed by "/img/a.png". Absolute
                // http or https URLs are kept as they are.
                mImageUrl = BaseUrl.BASE_URL + mImageUrl;
            }

            mRequest = new ImageDownloadRequest(this);
            mRequest.imageUrl = mImageUrl;

            // On a cache hit the bitmap is shown right away and the method returns, so no
            // placeholder is drawn and no network request is sent.
            if (mRequest.tryLoadFromCache() && mRequest.imageBitmap != null && mImageViewRef != null) {
                ImageView iv = mImageViewRef.get();
                if (iv != null) {
                    iv.setImageBitmap(mRequest.imageBitmap);
                    if (mListener != null) {
                        mListener.onSuccessful();
                    }
                }
                return;
            }

            // A resource id of 0 means no placeholder, so the view keeps whatever it showed
            // before.
            if (mImageViewRef != null && mDefaultImageId != 0) {
                ImageView iv = mImageViewRef.get();
                if (iv != null) {
                    iv.setImageResource(mDefaultImageId);
                }
            }

            if (mContext != null) {
                RequestManager.getInstance().sendRequest(mRequest);
                // Clearing the context means a second run() call finds it null and does not send
                // the request again.
                mContext = null;
            }
        }

    }

    @Override
    public void onRequestError(RequestBase request) {
        // A failure fires the same onSuccessful callback as a success, after clearing the URL.
        mImageUrl = null;
        if (mListener != null) {
            mListener.onSuccessful();
        }
    }

    @Override
    public void onImageDownloaded(ImageDownloadRequest request) {
        synchronized (this) {
            // No callback fires when the bitmap is null or the view has been cleared or collected.
            if (request.imageBitmap != null && mImageViewRef != null) {
                ImageView iv = mImageViewRef.get();
                if (iv != null) {
                    iv.setImageBitmap(request.imageBitmap);
                    if (mListener != null) {
                        mListener.onSuccessful();
                    }
                }
            }
        }
    }
}
