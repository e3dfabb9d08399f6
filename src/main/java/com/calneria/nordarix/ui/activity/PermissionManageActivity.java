/*
 * Lists three permission groups, shows for each whether access is currently allowed, and sends the
 * user to system settings to change it. Rows are built once in buildPermissionItems, and the
 * adapter works out each status in convert every time a row is bound. Tapping a row opens either
 * the app's notification settings or its app details page; on return from either, onActivityResult
 * redraws the list so the statuses are checked again.
 */
package com.calneria.nordarix.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class PermissionManageActivity extends BaseWhiteTitleActivity {

    /**
     * Not an Android permission name: a marker that both the row click and convert recognize, so
     * they use the notification settings page and the notifications-enabled check instead of a
     * runtime permission check.
     */
    private static final String NOTIFICATION_PERMISSION_KEY = "system_notification_permission";

    private PermissionAdapter adapter;

    public static Intent newIntent(Context context) {
        return new Intent(context, PermissionManageActivity.class);
    }

    /**
     * The first entry of each item's permissions array decides what a tap opens, and every entry
     * is checked for the status shown.
     */
    private List<PermissionItem> buildPermissionItems() {
        List<PermissionItem> data = new ArrayList<>();

        PermissionItem notificationItem = new PermissionItem();
        notificationItem.title = "通知";
        notificationItem.description = "当您需要获取消息提醒功能时，需要开启该权限。";
        notificationItem.permissions = new String[]{NOTIFICATION_PERMISSION_KEY};
        data.add(notificationItem);

        PermissionItem cameraItem = new PermissionItem();
        cameraItem.title = "摄像头";
        cameraItem.description = "当您使用更换头像、意见反馈上传图片功能时可能需要通过摄像头拍摄照片上传，需要开启该权限。";
        cameraItem.permissions = new String[]{Manifest.permission.CAMERA};
        data.add(cameraItem);

        PermissionItem storageItem = new PermissionItem();
        storageItem.title = "文件存储和访问";
        storageItem.description = "当您使用头像更换、意见反馈上传图片，以及下载资源等功能时，需要获取您的存储卡读写权限。";
        // Both storage permissions must be granted for the row to show allowed; convert stops at
        // the first denied one.
        storageItem.permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        data.add(storageItem);

        return data;
    }

    /**
     * Opens this package's app details page with request code 1020, the code onActivityResult
     * watches for along with 1019.
     */
    private void openAppSettings() {
        Uri packageUri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        startActivityForResult(intent, 1020);
    }

    private void initViews() {
        TextView systemSetting = findViewById(R.id.tv_system_setting);
        systemSetting.setOnClickListener(v -> openAppSettings());

        RecyclerView recyclerView = findViewById(R.id.rv_permission);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PermissionAdapter(buildPermissionItems());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object item = adapter.getData().get(position);
                if (item instanceof PermissionItem) {
                    // Only the first permission is compared, so the notification row goes to
                    // notification settings and every other row goes to the app details page.
                    if (TextUtils.equals(((PermissionItem) item).permissions[0], NOTIFICATION_PERMISSION_KEY)) {
                        Intent intent = new Intent();
                        // Both branches use the same action; Android 8.0 and later read the
                        // package from EXTRA_APP_PACKAGE, while the older branch passes
                        // "app_package" and "app_uid" extras.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            //8.0及以上
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getApplicationContext().getPackageName());
                        } else {
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra("app_package", getApplicationContext().getPackageName());
                            intent.putExtra("app_uid", getApplicationContext().getApplicationInfo().uid);
                        }
                        startActivityForResult(intent, 1019);
                    } else {
                        openAppSettings();
                    }
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; coming back from either settings page is enough to
        // redraw all rows so their statuses are read again.
        if (requestCode == 1019 || requestCode == 1020) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_permission_manage;
    }

    @Override
    protected int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "系统权限管理";
    }

    public static class PermissionAdapter extends BaseQuickAdapter<PermissionItem, BaseViewHolder> {

        public PermissionAdapter(@Nullable List<PermissionItem> data) {
            super(R.layout.adapter_permission_item, data);
        }

        /**
         * Runs on every bind, so the status follows the current system state whenever the list is
         * redrawn.
         */
        @Override
        protected void convert(BaseViewHolder helper, PermissionItem item) {
            View viewLineTop = helper.getView(R.id.view_line_top);
            // The top divider is hidden for the first row only.
            if (helper.getAdapterPosition() == 0) {
                viewLineTop.setVisibility(View.GONE);
            } else {
                viewLineTop.setVisibility(View.VISIBLE);
            }
            helper.setText(R.id.tv_name, item.title);
            helper.setText(R.id.tv_description, item.description);

            TextView statusText = helper.getView(R.id.tv_status);
            // Starts as allowed; a denied runtime permission sets false and breaks. The
            // notification and INTERNET checks assign their result outright instead of combining
            // it, which decides the row's status because each of those rows has a single entry.
            boolean hasPermission = true;
            for (String permission : item.permissions) {
                if (TextUtils.equals(NOTIFICATION_PERMISSION_KEY, permission)) {
                    hasPermission = NotificationManagerCompat.from(mContext).areNotificationsEnabled();
                } else if (TextUtils.equals(Manifest.permission.INTERNET, permission)) {
                    hasPermission = NetworkUtils.isNetworkAvailable(mContext);
                } else {
                    // For the storage row, if read is granted but write is denied, the loop sets
                    // false at the write entry and stops there.
                    if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED) {
                        hasPermission = false;
                        break;
                    }
                }
            }

            if (hasPermission) {
                statusText.setText("允许访问");
            } else {
                statusText.setText("禁止访问");
            }

        }
    }

    /**
     * Plain data holder for one row: the text shown and the permission names checked for its
     * status.
     */
    public static class PermissionItem {
        public String title;
        public String description;
        public String[] permissions;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof PermissionItem)) {
                return false;
            }
            PermissionItem other = (PermissionItem) obj;
            // Equality uses the title and the contents of the permissions array; description is
            // ignored.
            return Arrays.equals(permissions, other.permissions) && title.equals(other.title);
        }

        @Override
        public int hashCode() {
            // Built from the same two fields as equals, so equal items always give equal hash
            // codes.
            return Objects.hash(title) * 31 + Arrays.hashCode(permissions);
        }

    }
}
