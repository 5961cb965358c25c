/*
 * Starts the system camera, gallery picker and crop screens for a result on the given Activity,
 * and shows or hides the soft keyboard. Before launching, the camera and crop helpers each build a
 * file in the activity's external cache directory and store its Uri in a public static field. The
 * caller's onActivityResult therefore reads the output location from mCameraPhotoUri or
 * mCropPhotoUri, and every new launch overwrites that field. The gallery result instead arrives in
 * the returned Intent's data.
 */
package com.cydemex.client.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;

/**
 * 拍照、相册选图、裁剪（结果分别以请求码 0、1、2 回到调用的 Activity）和软键盘
 */
public class PublicMethodUtils {

    /**
     * The caller's onActivityResult must match these codes; because they are distinct, one
     * activity can tell the three results apart.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 0;
    private static final int REQUEST_CODE_ALBUM = 1;
    private static final int REQUEST_CODE_CROP = 2;

    /**
     * 拍照保存的图片
     */
    public static Uri mCameraPhotoUri;

    /**
     * 裁剪后保存的图片
     */
    public static Uri mCropPhotoUri;

    /**
     * Gives true only for the exact MEDIA_MOUNTED state, so a read-only mount or a removed card
     * gives false.
     */
    public static boolean existSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 拍照，照片存到外部缓存目录下的文件 mCameraPhotoUri
     */
    public static void getImageFromTakePhoto(Activity activity) {
        // The millisecond timestamp gives each capture a new file name, so earlier photos stay;
        // with EXTRA_OUTPUT the camera app writes the full image into this file.
        File file = new File(activity.getExternalCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        // Stored before launching, so it is already in place when the REQUEST_CODE_TAKE_PHOTO
        // result comes back.
        mCameraPhotoUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraPhotoUri);
        activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
    }

    /**
     * 从相册选一张图片
     */
    public static void getImageFromAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    /**
     * 裁剪图片 uri，结果存到外部缓存目录下的 name.jpg（mCropPhotoUri）。
     * isAvatar 为 true 时（头像）裁成正方形。
     */
    public static void crop(Uri uri, Activity activity, String name, boolean isAvatar) {
        // The caller picks the name, so passing the same name again replaces the same file.
        File file = new File(activity.getExternalCacheDir(), name + ".jpg");
        mCropPhotoUri = Uri.fromFile(file);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Without the 1:1 aspect extras the crop frame can take any shape.
        if (isAvatar) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        intent.putExtra("scale", true);
        // With return-data false and EXTRA_OUTPUT set, the cropped image goes to the file at
        // mCropPhotoUri rather than into the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropPhotoUri);
        intent.putExtra("outputFormat", "JPEG");
        activity.startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /**
     * 输入框获得焦点并弹出软键盘
     */
    public static void ShowKeyboard(final EditText editText, Context context) {
        final InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus comes first, and the show request is posted so that it runs on a later main-thread
        // turn, after the focus change has been handled; SHOW_IMPLICIT means the keyboard is not
        // forced open.
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * 收起软键盘
     */
    public static void toggle(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Despite the method name this only hides, never shows; it closes the keyboard of the
        // view's window, and the view need not be the focused field.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
