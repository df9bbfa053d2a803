/*
 * Lets a subclass get one image from the camera or from a picker and receive its Uri through
 * onLoadImageFinish. loadImageGuide offers both choices. The camera path writes to a new file in
 * the cache images folder, shared with the camera app through a FileProvider, and onActivityResult
 * turns that file into a file Uri. A picked image arrives as the Uri the picker returns. getFile
 * then turns either kind of Uri into a local File, copying content Uris into the same cache
 * folder.
 */
package com.zenvevia.yzd.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import com.zenvevia.yzd.utils.LogHelper;
import com.zenvevia.yzd.utils.PermissionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从相册选取图片，选好后回调{@link #onLoadImageFinish(Uri)}
 */
public abstract class BaseLoadImageActivity extends BaseActivity {
    /**
     * Also used as the permission request code, so a camera permission result carries this value
     * too.
     */
    private static final int REQUEST_TAKE_PHOTO = 12101;
    private static final int REQUEST_PICK_IMAGE = 12102;
    private static final String FILE_PROVIDER = "com.zenvevia.yzd.fileprovider";

    /**
     * Set just before the camera starts and read when its result returns; the photo result depends
     * on it.
     */
    private File mPhotoFile;

    protected abstract void onLoadImageFinish(Uri imageUri);

    protected void loadImageGuide() {
        new AlertDialog.Builder(this)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            takePhoto();
                        } else {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            startActivityForResult(intent, REQUEST_PICK_IMAGE);
                        }
                    }
                })
                .show();
    }

    private void takePhoto() {
        // 无相机权限时只申请权限，授权后再次选择拍照
        if (!PermissionHelper.checkPermission(Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_TAKE_PHOTO);
            return;
        }
        mPhotoFile = newImageFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes to this content Uri; the write grant lets it do so without file
        // access of its own.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, FILE_PROVIDER, mPhotoFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PHOTO) {
                // Passes the Uri of the file named before launch, not anything taken from data.
                onLoadImageFinish(Uri.fromFile(mPhotoFile));
            } else if (requestCode == REQUEST_PICK_IMAGE && data != null && data.getData() != null) {
                onLoadImageFinish(data.getData());
            }
        }
    }

    /**
     * 得到可上传的图片文件：本地文件直接使用，其它（相册的content uri）复制到缓存目录；失败返回null
     */
    protected File getFile(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File file = newImageFile();
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read signals the end of the stream.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return file;
        } catch (Exception e) {
            // Any failure while opening, reading or writing is logged and turns into a null
            // result.
            LogHelper.d(e);
            return null;
        }
    }

    private File newImageFile() {
        File dir = new File(getCacheDir(), "images");
        dir.mkdirs();
        // The folder is created on demand. The file itself is not created here, only named after
        // the current time in milliseconds.
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }
}
