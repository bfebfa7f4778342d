/*
 * Reports whether the app already holds one runtime permission by comparing ContextCompat's check
 * against PERMISSION_GRANTED; it never asks the user for it.
 */
package com.dravano.lohas.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限检查。
 */
public class PermissionUtil {

    /**
     * 是否已获得权限 permission（如 Manifest.permission.CALL_PHONE）。
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
