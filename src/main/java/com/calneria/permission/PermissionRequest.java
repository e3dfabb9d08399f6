/*
 * Collects a permission list and display texts through chained setters. start or startSingle then
 * checks current grants and, if anything is still missing, launches PermissionActivity with the
 * texts and list as Intent extras. The callback does not travel in the Intent; it is stored
 * statically on PermissionActivity just before the launch.
 */
package com.calneria.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class PermissionRequest {

    private final Context context;

    private PermissionCallback callback;

    private String title;

    private String message;

    private String functionName;

    /**
     * Stays 0 on the start path; only startSingle assigns PERMISSION_TYPE_SINGLE.
     */
    private int permissionType;

    private List<PermissionItem> permissions;

    public PermissionRequest(Context context) {
        this.context = context;
    }

    // 静态方法，创建PermissionRequest实例
    public static PermissionRequest with(Context context) {
        return new PermissionRequest(context);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }


    // 方法用于启动权限请求活动
    private void startPermissionActivity() {
        PermissionActivity.setPermissionCallback(callback);
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("data_function_name", functionName);
        intent.putExtra("data_title", title);
        intent.putExtra("data_permission_type", permissionType);
        intent.putExtra("data_msg", message);
        intent.putExtra("data_permissions", (Serializable) permissions);
        // NEW_TASK lets the launch work from a non-Activity Context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // 开始权限请求并处理结果回调
    public void start(PermissionCallback callback) {
        // The list object passed to setPermissions is filtered in place, so the caller's list
        // loses its already granted items. With nothing left, only onFinish fires, and no
        // onPermissionGranted is sent for those items.
        if (permissions == null)
            permissions = new ArrayList<>();

        for (ListIterator<PermissionItem> it = permissions.listIterator(); it.hasNext(); ) {
            PermissionItem item = it.next();
            if (hasPermission(context, item.permission))
                it.remove();
        }
        this.callback = callback;
        if (permissions.size() > 0) {
            startPermissionActivity();
        } else if (callback != null) {
            callback.onFinish();
        }
    }

    public void startSingle(PermissionItem permission, PermissionCallback callback) {
        // If the permission is already granted, the callback gets the grant with request code 0,
        // then onFinish, and no activity is started.
        if (hasPermission(context, permission.permission)) {
            if (callback != null) {
                callback.onPermissionGranted(permission.permission, 0);
                callback.onFinish();
            }
        } else {
            this.callback = callback;
            permissionType = PermissionActivity.PERMISSION_TYPE_SINGLE;
            permissions = new ArrayList<>();
            permissions.add(permission);
            startPermissionActivity();
        }
    }


    public PermissionRequest setFunctionName(String functionName) {
        this.functionName = functionName;
        return this;
    }

    public PermissionRequest setMessage(String message) {
        this.message = message;
        return this;
    }

    public PermissionRequest setPermissions(List<PermissionItem> permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest setTitle(String title) {
        this.title = title;
        return this;
    }

}
