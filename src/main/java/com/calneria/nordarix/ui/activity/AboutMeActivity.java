/*
 * Shows the app version and two contact rows on the About page. Tapping the WeChat row asks a
 * CustomerServicePresenter to load customer-service data. The presenter answers through
 * showCustomerService, which either shows a dialog with a downloaded image or opens a WeChat
 * customer-service chat. The email row opens a chooser of mail apps for the configured support
 * address. Among the View2 callbacks, only showProgress and showCustomerService do anything.
 */
package com.calneria.nordarix.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alvimex.book.bean.AdModel;
import com.alvimex.book.view.dialog.AdDialog;
import com.calneria.baselibrary.utils.AppUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.nordarix.ui.presenter.CustomerServicePresenter;

import contract.ActionContract;

/**
 * 关于界面
 */
public class AboutMeActivity extends BaseWhiteTitleActivity implements ActionContract.View2 {

    private TextView versionText;
    private LinearLayout emailLayout;
    /**
     * Created in onCreate and also assignable through setPresenter; each use is null-checked.
     */
    private ActionContract.Presenter presenter;

    public static Intent createIntent(Context context) {
        return new Intent(context, AboutMeActivity.class);
    }

    /**
     * Same Intent as createIntent.
     */
    public static Intent newIntent(Context context) {
        return createIntent(context);
    }

    @Override
    public void setPresenter(ActionContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void showProgress(boolean show) {
        // Delegates to the base activity's loading indicator.
        showLoading(show);
    }

    @Override
    public void showCustomerService(final String imageUrl, String corpId, String url) {
        // An image URL takes priority: the method returns after queuing the load, so the WeChat
        // branch never runs even when corpId and url are present.
        if (!TextUtils.isEmpty(imageUrl)) {
            // Glide decodes the image to a Bitmap, and the dialog is built only in
            // onResourceReady, so a failed load shows nothing.
            Glide.with(this)
                    .asBitmap()
                    .load(imageUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            AdModel adModel = new AdModel();
                            adModel.setTitle("客服");
                            adModel.setImageUrl(imageUrl);
                            new AdDialog.Builder(AboutMeActivity.this)
                                    .setImage(resource)
                                    .setAd(adModel)
                                    .build().show();
                        }
                    });
            return;
        }
        // Both corpId and url are needed; with either missing, nothing happens.
        if (!TextUtils.isEmpty(corpId) && !TextUtils.isEmpty(url)) {
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            // 微信客服需要足够新的微信版本
            if (iwxapi.getWXAppSupportAPI() >= 671090490) {
                // The request is sent only when the installed WeChat reports a high enough API
                // level; otherwise the tap has no visible effect.
                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                req.corpId = corpId;
                req.url = url;
                iwxapi.sendReq(req);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new CustomerServicePresenter(this);
        versionText = findViewById(R.id.tv_version);
        emailLayout = findViewById(R.id.ll_email);
        versionText.setText("版本号：" + AppUtils.getAppVersionName());
        // Tapping the WeChat row asks the presenter to load the customer service. The presenter is checked for null
        // before use.
        findViewById(R.id.ll_wechat).setOnClickListener(v -> {
            if (presenter != null) {
                presenter.loadCustomerService();
            }
        });
        // The address is read once here and captured by the click lambda.
        String email = SPUtils.getApp().getString(R.string.customer_service_email);
        emailLayout.setOnClickListener(v -> {
            // The mailto URI sets the recipient, and createChooser lets the user pick a mail app.
            Uri uri = Uri.parse("mailto:" + email);
            String[] address = new String[]{email};
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_CC, address);
            startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Tells the presenter to hide loading so no indicator outlives the screen.
            presenter.hideLoading();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_about_me2;
    }

    @Override
    public void showEmpty(boolean show) {

    }

    @Override
    protected String getTitleText() {
        return "关于我们";
    }

    @Override
    public void setRefreshing(boolean refresh) {

    }
}
