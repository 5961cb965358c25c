/*
 * Avatar upload that reuses the auth-image upload. The listener's default methods drop the flag
 * and forward the flag-carrying callbacks to the simpler ones below.
 */
package com.cydemex.client.request.img;

/**
 * 上传头像：与 UploadAuthImgRequest 相同的图片上传（reqImg、reqUserId，返回 repImgId），
 * 回调不带 flag。
 */
public class UploadImgRequest extends UploadAuthImgRequest {

    public interface UploadImgRequestListener extends UploadAuthImgRequestListener {
        /**
         * 上传进度，百分比
         */
        void transferred(long progress);

        void onUploadImgFetched(UploadImgRequest request);

        @Override
        default void transferred(long progress, int flag) {
            // The flag is ignored; only the progress value is passed on.
            transferred(progress);
        }

        @Override
        default void onUploadImgFetched(UploadAuthImgRequest request, int flag) {
            onUploadImgFetched((UploadImgRequest) request);
        }
    }

    public UploadImgRequest(UploadImgRequestListener listener) {
        super(listener);
    }
}
