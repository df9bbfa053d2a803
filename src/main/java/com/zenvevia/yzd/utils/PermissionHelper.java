/*
 * Checks permissions against the application context, using ContextCompat on API 23 and above and
 * the package manager's check for this package on older releases.
 */
package com.zenvevia.yzd.utils;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.zenvevia.yzd.MyApplication;

public class PermissionHelper {

    public static boolean checkPermission(String permissionName) {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(MyApplication.getContext(), permissionName) != PackageManager.PERMISSION_GRANTED)
                hasPermission = false;
        } else {
            if (MyApplication.getContext().getPackageManager().checkPermission(permissionName, MyApplication.getContext().getPackageName()) != PackageManager.PERMISSION_GRANTED)
                hasPermission = false;
        }
        return hasPermission;
    }

    /**
     * True only if every named permission is granted; the loop stops at the first denied one. With
     * no names it returns true.
     */
    public static boolean checkPermission(String... permissionNames) {
        boolean hasPermission = true;
        for (String permissionName : permissionNames) {
            hasPermission = checkPermission(permissionName);
            if (!hasPermission) {
                break;
            }
        }
        return hasPermission;
    }
}
