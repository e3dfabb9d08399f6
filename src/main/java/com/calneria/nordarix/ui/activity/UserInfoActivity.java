/*
 * Shows the stored user's name, shown phone, VIP validity and avatar, and lets the user change the
 * avatar or nickname, bind a phone or start a password change. Pictures from the gallery or camera
 * are decoded to a Bitmap in onActivityResult and handed to the presenter for upload. Nicknames go
 * through a dialog to presenter.modifyUserInfo. Successful replies are saved through UserManager,
 * an AlbumEvent is posted, and the views are refilled by showUser, which always reads the stored
 * user instead of the reply.
 */
package com.calneria.nordarix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.SelectPictureBaseActivity;
import com.calneria.nordarix.event.AlbumEvent;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.ui.contract.UserInfoContract;
import com.calneria.nordarix.ui.presenter.UserInfoPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.BitmapUtils;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.widget.dialog.EditTextDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 个人资料：头像、昵称、手机号、修改密码
 */
public class UserInfoActivity extends SelectPictureBaseActivity implements UserInfoContract.View {

    /**
     * Set only through setPresenter; the nickname dialog and the avatar upload rely on it being
     * set.
     */
    private UserInfoContract.Presenter presenter;
    private CircleImageView avatarView;
    private TextView usernameView;
    private TextView phoneView;
    private TextView vipValidityView;

    public static Intent newIntent(Context context) {
        return new Intent(context, UserInfoActivity.class);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected String getTitleText() {
        return "个人资料";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created for its side effect; the presenter reaches the field above through setPresenter.
        new UserInfoPresenter(this);
        avatarView = findViewById(R.id.civ_avatar);
        usernameView = findViewById(R.id.tv_username);
        phoneView = findViewById(R.id.tv_phone);
        vipValidityView = findViewById(R.id.tv_vip_validity);
        findViewById(R.id.rl_avatar).setOnClickListener(v -> showPermissionDialog("avatar"));
        findViewById(R.id.rl_username).setOnClickListener(v -> editUsername());
        findViewById(R.id.rl_phone).setOnClickListener(v -> {
            UserBean user = UserManager.getInstance().getCurrentUser();
            // A number can be added to an account that has none; a bound one stays as it is.
            if (user != null && TextUtils.isEmpty(user.getPhoneNumber())) {
                // Passes the user's token to the binding screen; result 1013 is handled in
                // onActivityResult by refreshing the view.
                ActivityNavigator.startBindPhoneForResult(this, 1013, user.getToken());
            }
        });
        findViewById(R.id.rl_modify_password).setOnClickListener(v -> {
            UserBean user = UserManager.getInstance().getCurrentUser();
            // Changing the password needs a bound number, because that number is passed to the
            // next screen; having no user at all gets the same toast.
            if (user == null || TextUtils.isEmpty(user.getPhoneNumber())) {
                showToast("请先绑定手机号");
                return;
            }
            // Result 1020 has no branch in onActivityResult, so it leaves no bitmap and nothing is
            // uploaded.
            ActivityNavigator.startModifyPasswordForResult(this, 1020, user.getPhoneNumber());
        });
        showUser();
    }

    private void showUser() {
        UserBean user = UserManager.getInstance().getCurrentUser();
        // With no stored user the views keep whatever the layout gave them.
        if (user == null) {
            return;
        }
        usernameView.setText(user.getUserName());
        // The displayed value comes from getShowPhone, while the binding checks use
        // getPhoneNumber; an empty value shows 未绑定.
        phoneView.setText(TextUtils.isEmpty(user.getShowPhone()) ? "未绑定" : user.getShowPhone());
        vipValidityView.setText(TextUtils.isEmpty(user.getVipValidity()) ? "未开通" : user.getVipValidity());
        BitmapUtils.loadImageWithPlaceholder(avatarView, user.getAvatar(), R.drawable.icon_user_default_avatar);
    }

    private void editUsername() {
        UserBean user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        // The dialog starts with the current nickname filled in.
        new EditTextDialog.Builder(this)
                .setTitle("修改昵称")
                .setHint("请输入昵称")
                .setDefaultText(user.getUserName())
                .setCancelButton("取消", (dialog, which) -> dialog.dismiss())
                .setConfirmButton("确定", (dialog, which, etInput) -> {
                    String name = etInput.getText().toString().trim();
                    // Returning before dismiss keeps the dialog open, so the user can fix a blank
                    // name, for example one that was only spaces.
                    if (TextUtils.isEmpty(name)) {
                        showToast("请输入昵称");
                        return;
                    }
                    dialog.dismiss();
                    // The new name is set on the user object before the request; only the server's
                    // reply, through showModifyResult, decides what UserManager saves.
                    user.setUserName(name);
                    // The key "userName" comes back as the key argument of showModifyResult.
                    presenter.modifyUserInfo(user, "userName");
                })
                .create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every cancelled result stops here, including a cancelled phone binding.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Bitmap bitmap = null;
        // A gallery result needs both an intent and a URI; either missing means no upload.
        if (requestCode == REQUEST_PICK_IMAGE && data != null && data.getData() != null) {
            bitmap = decodeUriToBitmap(this, data.getData());
        } else if (requestCode == REQUEST_CAMERA) {
            // The camera writes where SelectPictureBaseActivity pointed it.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "feedback.jpg");
            // decodeFile returns null for a missing or undecodable file, and nothing is then
            // uploaded.
            bitmap = BitmapFactory.decodeFile(file.getPath());
        } else if (requestCode == 1013) {
            // After a phone is bound, the event is posted and the views are refilled from the
            // stored user; there is no bitmap, so there is no upload.
            EventBus.getDefault().post(new AlbumEvent());
            showUser();
        }
        // A null bitmap from any branch skips the upload, so each result triggers at most one.
        if (bitmap != null) {
            presenter.uploadAvatar(bitmap);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.unsubscribe();
        }
    }

    @Override
    public void setPresenter(UserInfoContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setLoadingView(boolean active) {
        showLoading(active);
    }

    @Override
    public void showErrorMsg(String errorMsg) {
        showToast(errorMsg);
    }

    @Override
    public void uploadSuccess(UserBean data) {
        // The returned user replaces the stored one before showUser runs, so the new avatar is
        // what gets shown.
        UserManager.getInstance().saveUser(data);
        EventBus.getDefault().post(new AlbumEvent());
        showUser();
        showToast("头像已更新");
    }

    @Override
    public void showModifyResult(Result<UserBean> result, String key) {
        // Success needs both code 200 and non-null data; anything else shows the server message
        // and redraws from the stored user.
        if (result.getCode() == 200 && result.getData() != null) {
            UserManager.getInstance().saveUser(result.getData());
            EventBus.getDefault().post(new AlbumEvent());
            showUser();
            showToast(result.getMessage());
        } else {
            showToast(result.getMessage());
            // Redrawn from the stored user, which was not overwritten on failure.
            showUser();
        }
    }
}
