/*
 * getReadStorage passes its activity and callback unchanged to the inherited requestStorageRead.
 */
package com.calneria.permission;

import android.app.Activity;

public class PermissionManager extends PermissionHelper {

    public static void getReadStorage(Activity activity, PermissionCallback callback) {
        requestStorageRead(activity, callback);
    }
}
