/*
 * Lets the user attach a picture from the camera or the gallery. showPermissionDialog picks
 * explanation texts by screen type and offers both sources. The chosen path requests permission
 * where needed, then starts the picker or the camera with REQUEST_PICK_IMAGE or REQUEST_CAMERA.
 * decodeUriToBitmap turns a returned content URI into a Bitmap.
 */
package com.calneria.nordarix.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.calneria.nordarix.widget.dialog.CheckBoxAndConfirmDialog;
import com.calneria.permission.PermissionCallback;
import com.calneria.permission.PermissionHelper;

import java.io.File;

public abstract class SelectPictureBaseActivity extends BaseWhiteTitleActivity {
    protected static final String TYPE_FEEDBACK = "feedback";

    protected static final int REQUEST_PICK_IMAGE = 1;
    protected static final int REQUEST_CAMERA = 2;
    protected static final String TYPE_REPORT = "report";
    protected static final String TYPE_MAKE_BOOK = "makeBook";
    protected static final String TYPE_MARKET_PRAISE = "marketPraise";

    /**
     * Uses the system photo picker, which needs no storage permission; if no activity handles it,
     * falls back to the older gallery pick with the same request code.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private void pickImageApi33(){
        Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
        intent.setType("image/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }else {
            pickImageFromGallery();
        }
    }

    /**
     * 打开相册选择图片
     */
    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * 打开相机拍照
     */
    private void openCamera() {
        // Uses a fixed file name in the app's external pictures folder, so each capture overwrites
        // the previous one.
        File photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "feedback.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoUri = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
        } else {
            photoUri = Uri.fromFile(photoFile);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * The camera opens from onFinish; the granted and denied callbacks do nothing, and onRationale
     * only shows a message.
     */
    protected void requestCameraPermission(String rationale){
        PermissionHelper.requestCamera(this, rationale, new PermissionCallback() {
            @Override
            public void onPermissionGranted(String permission, int requestCode) {

            }

            @Override
            public void onPermissionDenied(String permission, int requestCode) {

            }

            @Override
            public void onRationale() {
                showMessage("相机权限获取失败");
            }

            @Override
            public void onFinish() {
                openCamera();
            }
        });
    }

    protected void requestGalleryPermission(String rationale){
        // On Android 13 and later the photo picker is used without a permission request, so the
        // rationale text goes unused there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            pickImageApi33();
        }else {
            PermissionHelper.requestAlbum(this, rationale, new PermissionCallback() {
                @Override
                public void onPermissionGranted(String permission, int requestCode) {

                }

                @Override
                public void onPermissionDenied(String permission, int requestCode) {

                }

                @Override
                public void onRationale() {
                    showMessage("使用本地图片权限获取失败");
                }

                @Override
                public void onFinish() {
                    pickImageFromGallery();
                }
            });

        }
    }

    /**
     * Opens the URI read-only and decodes it at full size. Any exception, including one from a
     * null descriptor, is caught and gives null; data that BitmapFactory cannot decode also gives
     * null.
     */
    public  Bitmap decodeUriToBitmap(Context context, Uri uri) {
        Bitmap bitmap = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
            parcelFileDescriptor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * type must not be null, because a switch on a null String throws. TYPE_MARKET_PRAISE and
     * unknown types keep the general texts. The chosen texts become the permission rationales for
     * the two options.
     */
    protected void showPermissionDialog(String type) {

        String takePhoto = "当您使用摄像头拍摄照片上传时，需要开启该权限。";

        String loadPicture = "当您使用选择相册图片上传时，需要开启该权限。";

        switch (type) {
            case TYPE_FEEDBACK:
                takePhoto = "当您使用意见反馈中上传图片功能时可能需要通过摄像头拍摄照片上传，需要开启该权限。";
                loadPicture = "当您使用意见反馈中上传相册图片功能时可能需要获取本地相册图片上传，需要开启该权限。";
                break;
            case TYPE_REPORT:
                takePhoto = "当您使用举报中上传图片功能时可能需要通过摄像头拍摄照片上传，需要开启该权限。";
                loadPicture = "当您使用举报中上传相册图片功能时可能需要获取本地相册图片上传，需要开启该权限。";
                break;
            case TYPE_MAKE_BOOK:
                takePhoto = "当您使用书本制作上传图片功能时可能需要通过摄像头拍摄照片上传，需要开启该权限。";
                loadPicture = "当您使用书本制作上传相册图片功能时可能需要获取本地相册图片上传，需要开启该权限。";
                break;

        }
        final String finalTakePhoto = takePhoto;
        final String finalLoadPicture = loadPicture;
        CheckBoxAndConfirmDialog.Builder builder = new CheckBoxAndConfirmDialog.Builder(this);
        builder.setItems(new String[]{"拍照", "从手机相册中选取"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indexes follow the setItems array: 0 is the camera and 1 is the gallery; any
                // other value does nothing.
                switch (which) {
                    case 0:
                        requestCameraPermission(finalTakePhoto);
                        break;
                    case 1:
                        requestGalleryPermission(finalLoadPicture);
                        break;
                }
            }
        });
        builder.create().show();
    }

}
