/*
 * Checks or requests one runtime storage permission that the request code selects. If the
 * permission is already granted, the caller's PermissionGrant is called at once. Otherwise the
 * system dialog is shown, and its answer comes back through the activity's permission-result
 * callback rather than through the PermissionGrant.
 */
package com.cn.obbevel.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for a runtime permission by request code: 7 reads, 8 writes external storage.
 */
public class PermissionUtils {

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    public static void requestPermission(Activity activity, int requestCode, PermissionGrant grant) {
        // Only code 7 picks read access; every other code, not just 8, asks for write access.
        String permission = requestCode == 7 ? Manifest.permission.READ_EXTERNAL_STORAGE
                : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            grant.onPermissionGranted(requestCode);
        } else {
            // The same request code is passed on, so the activity's result callback can tell which
            // request is answered.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}
