/*
 * Starts the system permission request with one fixed request code. Nothing here handles the
 * result.
 */
package com.zenvevia.yzd.ui;

import android.support.v4.app.ActivityCompat;

/**
 * 需要运行时权限的界面：申请权限，用户授权后再次操作即可
 */
public class BasePermissionActivity extends BaseActivity {
    private static final int REQUEST_PERMISSIONS = 12001;

    protected void requestPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
    }
}
