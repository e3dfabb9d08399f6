/*
 * Serializable listener for the grant, denial, rationale and finish events of a permission
 * request.
 */
package com.calneria.permission;

import java.io.Serializable;

public interface PermissionCallback extends Serializable {

    void onPermissionGranted(String permission, int requestCode);

    void onRationale();

    void onFinish();

    void onPermissionDenied(String permission, int requestCode);
}
