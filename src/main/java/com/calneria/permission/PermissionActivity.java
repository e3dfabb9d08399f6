/*
 * Requests the permissions listed in the starting intent and reports the result to a static
 * callback that the caller sets beforehand. onCreate shows the optional title and message and
 * starts the system request once; onRequestPermissionsResult walks the answers in order, calls the
 * per-permission methods and then one closing method, and finishes. An empty or missing list ends
 * at once with onFinish.
 */
package com.calneria.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.List;

/**
 * Transparent screen that asks for the permissions of a PermissionRequest. While the system
 * prompt is up it shows the request's title and message at the top. Each permission is reported
 * granted or denied; then onFinish follows when all were granted, onRationale otherwise.
 */
public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static final int PERMISSION_TYPE_SINGLE = 1;
    private static final int REQUEST_CODE = 0x50;

    /**
     * Static so the caller can set it before starting the screen; it is cleared when the result
     * arrives, so it receives only one result.
     */
    private static PermissionCallback permissionCallback;

    public static void setPermissionCallback(PermissionCallback callback) {
        permissionCallback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including after recreation, so the explanation returns with the
        // screen.
        showExplanation(getIntent().getStringExtra("data_title"), getIntent().getStringExtra("data_msg"));
        if (savedInstanceState != null) return; // the request is still running
        List<PermissionItem> items = (List<PermissionItem>) getIntent().getSerializableExtra("data_permissions");
        // Nothing to ask: report success at once and close.
        if (items == null || items.isEmpty()) {
            if (permissionCallback != null) permissionCallback.onFinish();
            finish();
            return;
        }
        String[] permissions = new String[items.size()];
        for (int i = 0; i < permissions.length; i++) {
            permissions[i] = items.get(i).permission;
        }
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
    }

    private void showExplanation(String title, String message) {
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) return;
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        // 16dp padding, doubled at the top.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad * 2, pad, pad);
        for (String text : new String[]{title, message}) {
            if (TextUtils.isEmpty(text)) continue;
            TextView view = new TextView(this);
            view.setText(text);
            view.setTextColor(Color.BLACK);
            box.addView(view);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        // addContentView lays the box over the window's content at the top instead of replacing
        // it.
        addContentView(box, lp);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored and the screen stays open.
        if (requestCode != REQUEST_CODE) return;
        PermissionCallback callback = permissionCallback;
        // Read and cleared before any call out, so the static field no longer holds it whatever
        // the callback does.
        permissionCallback = null;
        // An empty result, as after an interrupted request, counts as not granted and ends in
        // onRationale.
        boolean allGranted = permissions.length > 0;
        for (int i = 0; i < permissions.length; i++) {
            // A missing grant entry counts as denied; e.g. results [GRANTED, DENIED] call
            // onPermissionGranted(p0, 0), onPermissionDenied(p1, 1), then onRationale.
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            allGranted &= granted;
            if (callback == null) continue;
            if (granted) {
                callback.onPermissionGranted(permissions[i], i);
            } else {
                callback.onPermissionDenied(permissions[i], i);
            }
        }
        if (callback != null) {
            if (allGranted) {
                callback.onFinish();
            } else {
                callback.onRationale();
            }
        }
        finish();
    }
}
