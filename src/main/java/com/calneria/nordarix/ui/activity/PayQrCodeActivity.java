/*
 * Shows a pay screen for one product: it fills a user and product header, asks the presenter for a
 * WeChat pay code, draws that code as a QR bitmap and then polls the payment state. Polling is
 * driven by CHECK_PAY_RESULT messages on checkPayHandler, whose handler calls checkPayStatus,
 * which clears the queue and passes orderNo to the presenter; showPaymentStatus re-arms the check
 * or asks the user what to do. The back key and back press open a confirmation dialog, while
 * onPaymentStarted and the exit button on a cancelled order call the base back press to skip that
 * dialog. Product fields come from the launch Intent, or from saved state under the same keys.
 */
package com.calneria.nordarix.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.WeChatPayReq;
import com.nordarix.ui.presenter.PaymentPresenter;
import com.calneria.nordarix.util.ImageSizeUtil;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.util.QrCodeUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import contract.PaymentContract;

/**
 * Shows a WeChat pay QR code for one product, then polls the payment state. The first check runs
 * 10 s after a code is drawn, and each non-cancelled status re-arms it for another 10 s. The
 * presenter field is only assigned through showData.
 */
public class PayQrCodeActivity extends BaseWhiteTitleActivity implements PaymentContract.View2 {

    /**
     * These keys serve both as Intent extra names in newIntent and as Bundle keys in
     * onSaveInstanceState, so readArguments reads either source with the same names.
     */
    private static final String EXTRA_PRODUCTION_ID = "intent_extra_param_production_id";
    private static final String EXTRA_PRODUCTION_NAME = "intent_extra_param_production_name";
    private static final String EXTRA_PRODUCTION_PRICE = "intent_extra_param_production_price";
    private static final String EXTRA_PRODUCTION_POINTS = "intent_extra_param_production_points";
    private static final String EXTRA_EXTRA_PRODUCTION = "intent_extra_param_production_extra_production";

    /**
     * The message code CheckPayHandler matches on; every schedule and removal in this class works
     * through this one code or clears the whole queue.
     */
    public static final int CHECK_PAY_RESULT = 1000;

    //用户头像
    private CircleImageView avatarView;
    //用户昵称
    private TextView usernameView;
    //商品名称
    private TextView nameView;
    //商品价格
    private TextView priceView;
    //加载进度
    private ProgressBar loadingView;
    //支付二维码
    private ImageView qrCodeView;

    private ImageView refreshQrView;

    private TextView payTypeView;
    //微信支付
    private LinearLayout wechatPayLayout;
    //支付宝支付
    private LinearLayout alipayLayout;
    private LinearLayout refreshResultLayout;

    private PaymentContract.Presenter presenter;
    //支付商品ID
    private String productId;
    //支付商品名称
    private String productName;
    //支付商品价格
    private String productPrice;
    //兑换所需积分额度
    private int productPoints;
    //订单号
    private String orderNo;
    //附加商品
    private ArrayList<String> extraProducts;
    //轮询支付结果
    private CheckPayHandler checkPayHandler;
    /**
     * payType is compared to these constants with TextUtils.equals; payType starts equal to
     * WECHAT_PAY, so the first request and the first highlighted button are WeChat.
     */
    private final String WECHAT_PAY = "wechatpay";
    private final String ALIPAY = "alipay";

    private String payType = "wechatpay";

    /**
     * The extra list is put only when it has entries, so readArguments gets null both for a null
     * list and for an empty one.
     */
    public static Intent newIntent(Context context, String productId, String productName, String productPrice, int poinst, ArrayList<String> extraProduction) {
        Intent intent = new Intent(context, PayQrCodeActivity.class);
        intent.putExtra(EXTRA_PRODUCTION_ID, productId);
        intent.putExtra(EXTRA_PRODUCTION_NAME, productName);
        intent.putExtra(EXTRA_PRODUCTION_PRICE, productPrice);
        intent.putExtra(EXTRA_PRODUCTION_POINTS, poinst);
        if (extraProduction != null && !extraProduction.isEmpty()) {
            intent.putStringArrayListExtra(EXTRA_EXTRA_PRODUCTION, extraProduction);
        }
        return intent;
    }

    @SuppressLint("SetTextI18n")
    private void bindViewData() {
        // The header is filled only for a logged-in user with a non-null bean; an empty avatar URL
        // leaves the view's own image in place rather than the placeholder.
        if (UserManager.getInstance().hasUser()) {
            UserBean currentUser = UserManager.getInstance().getCurrentUser();
            if (currentUser != null) {
                String avatarUrl = currentUser.getAvatar();
                if (!TextUtils.isEmpty(avatarUrl)) {
                    Glide.with(this).load(avatarUrl)
                            .placeholder(R.drawable.icon_user_default_avatar)
                            .into(avatarView);
                }
                usernameView.setText(currentUser.getUserName());
            }
        }
        //商品名称
        if (nameView != null && !TextUtils.isEmpty(productName)) {
            nameView.setText(productName);
        }

        //商品价格
        if (priceView != null && !TextUtils.isEmpty(productPrice)) {
            // The price string is shown as given with a yuan sign in front, so "9.90" becomes
            // "¥9.90"; no number formatting is applied.
            priceView.setText("¥" + productPrice);
        }
        //支付二维码
        requestPayQrCode();
    }

    private void initViews() {
        avatarView = findViewById(R.id.civ_avatar);
        usernameView = findViewById(R.id.tv_username);
        nameView = findViewById(R.id.tv_name);
        priceView = findViewById(R.id.tv_price);
        loadingView = findViewById(R.id.pb_loading);
        qrCodeView = findViewById(R.id.iv_qrcode);
        refreshQrView = findViewById(R.id.iv_refresh_qrcode);
        payTypeView = findViewById(R.id.tv_pay_type);
        wechatPayLayout = findViewById(R.id.ll_wechatpay);
        alipayLayout = findViewById(R.id.ll_alipay);

        refreshResultLayout = findViewById(R.id.ll_refresh_pay_result);

        wechatPayLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        refreshResultLayout.setOnClickListener(this);

        // Run at the end so the default payType gets its highlighted background before any click.
        updatePayTypeUi();
    }

    /**
     * A null savedInstanceState means a fresh launch, so values come from the Intent; otherwise
     * they come from the Bundle written by onSaveInstanceState. Missing points read as 0 in both
     * cases.
     */
    private void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            productId = getIntent().getStringExtra(EXTRA_PRODUCTION_ID);
            productName = getIntent().getStringExtra(EXTRA_PRODUCTION_NAME);
            productPrice = getIntent().getStringExtra(EXTRA_PRODUCTION_PRICE);
            productPoints = getIntent().getIntExtra(EXTRA_PRODUCTION_POINTS, 0);
            extraProducts = getIntent().getStringArrayListExtra(EXTRA_EXTRA_PRODUCTION);
        } else {
            productId = savedInstanceState.getString(EXTRA_PRODUCTION_ID);
            productName = savedInstanceState.getString(EXTRA_PRODUCTION_NAME);
            productPrice = savedInstanceState.getString(EXTRA_PRODUCTION_PRICE);
            productPoints = savedInstanceState.getInt(EXTRA_PRODUCTION_POINTS);
            extraProducts = savedInstanceState.getStringArrayList(EXTRA_EXTRA_PRODUCTION);
        }
    }

    private void requestPayQrCode() {
        // Nothing is sent, and no spinner shown, until showData has supplied a presenter and a
        // user is logged in; the user id is read from the current user at this point.
        if (presenter != null && UserManager.getInstance().hasUser()) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }

            if (TextUtils.equals(payType, WECHAT_PAY)) {
                presenter.requestPayment(UserManager.getInstance().getCurrentUser().getUserId(), productId,
                        productName, String.valueOf(productPrice), productPoints, WECHAT_PAY, extraProducts);
            } else if (TextUtils.equals(payType, ALIPAY)) {
                //Todo:支付宝支付
            }
        }
    }

    /**
     * The chosen layout gets the _check background and the other the plain one, so exactly one of
     * the two looks selected for either known payType.
     */
    private void updatePayTypeUi() {
        if (TextUtils.equals(payType, WECHAT_PAY)) {
            payTypeView.setText("微信");
            alipayLayout.setBackgroundResource(R.drawable.shape_bg_btn_qrcode_pay);
            wechatPayLayout.setBackgroundResource(R.drawable.shape_bg_btn_qrcode_pay_check);
        } else if (TextUtils.equals(payType, ALIPAY)) {
            payTypeView.setText("支付宝");
            alipayLayout.setBackgroundResource(R.drawable.shape_bg_btn_qrcode_pay_check);
            wechatPayLayout.setBackgroundResource(R.drawable.shape_bg_btn_qrcode_pay);
        }
    }

    public void onMessage(String message) {
    }

    @Override
    public void showData(PaymentContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showProgress(boolean isLoading) {
        showLoading(isLoading);
    }

    public void onPayResult(boolean isSuccess) {
    }

    public void onStatusChanged(boolean status) {
    }

    /**
     * orderNo is stored even when the code URL is empty, so a later checkPayStatus still sends the
     * last order number received.
     */
    @Override
    public void showWechatPay(WeChatPayReq weChatPayReq) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        String codeUrl = weChatPayReq.getCodeUrl();
        orderNo = weChatPayReq.getOrderNo();
        if (!TextUtils.isEmpty(codeUrl)) {
            // The QR code is rendered as a square 200 dp bitmap in pixels, with the app logo
            // passed in to QrCodeUtils.
            int wh = DensityUtil.dip2px(200);
            Bitmap bitmap = QrCodeUtils.createQrCode(codeUrl, wh, wh, ImageSizeUtil.drawableToBitmap(getDrawable(R.drawable.logo)));
            if (bitmap != null) {
                // The image view is forced to the same square size so the bitmap shows at its
                // rendered size.
                ViewGroup.LayoutParams layoutParams = qrCodeView.getLayoutParams();
                layoutParams.width = wh;
                layoutParams.height = wh;
                qrCodeView.setLayoutParams(layoutParams);
                qrCodeView.setImageBitmap(bitmap);
                // Polling starts only once a bitmap has been drawn; if rendering returns null, no
                // check is scheduled.
                if (checkPayHandler != null) {
                    checkPayHandler.sendEmptyMessageDelayed(CHECK_PAY_RESULT, 10000);
                }
            }
        }
    }

    @Override
    public void showPaymentError(String errorMsg) {

    }

    @Override
    public void showPaymentStatus(String orderNo, boolean isCancelled) {
        if (isCancelled) {
            // The dialog can't be dismissed by touch or back, so the user must pick one of its two
            // buttons.
            Dialog dialog = new TwoButtonDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage(orderNo)
                    .setCancelButton("退出支付", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (checkPayHandler != null) {
                                // Queued checks are cleared before leaving so none fires after the
                                // screen closes.
                                checkPayHandler.removeCallbacksAndMessages(null);
                            }
                            // Calls the base back press directly to skip this class's own
                            // confirmation dialog.
                            PayQrCodeActivity.super.onBackPressed();
                        }
                    })
                    .setConfirmButton("继续支付", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (checkPayHandler != null) {
                                // Clearing first keeps a single pending check, so resuming never
                                // leaves two polls running.
                                checkPayHandler.removeCallbacksAndMessages(null);
                                checkPayHandler.sendEmptyMessageDelayed(CHECK_PAY_RESULT, 10000);
                            }
                        }
                    }).build();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            if (checkPayHandler != null) {
                // Same remove-then-schedule order as the resume button, so repeated status replies
                // still leave only one pending check.
                checkPayHandler.removeCallbacksAndMessages(null);
                checkPayHandler.sendEmptyMessageDelayed(CHECK_PAY_RESULT, 10000);
            }
        }
    }

    @Override
    public void showPaymentResult(String message) {

        showToast(message);

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        // The refresh icon's listener is set again on each error, replacing the previous one; a
        // tap hides the icon and asks for a new code, and a new drawn code starts polling again.
        if (refreshQrView != null) {
            refreshQrView.setVisibility(View.VISIBLE);
            refreshQrView.setOnClickListener(view -> {
                refreshQrView.setVisibility(View.GONE);
                requestPayQrCode();
            });
        }
    }

    @Override
    public void onPaymentStarted() {
        if (checkPayHandler != null) {
            checkPayHandler.removeCallbacksAndMessages(null);
        }

        // This assignment compiles only because the presenter type is also a LoadingView; the same
        // conversion is used in onDestroy.
        LoadingView loadingV = presenter;
        if (loadingV != null) {
            loadingV.hideLoading();
        }

        // RESULT_OK is set before the base back press so the caller receives it; the base call
        // skips the confirmation dialog.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    /**
     * isSuccess is true when the user asks for the check (the "支付完成" button or the refresh-result
     * layout) and false when CheckPayHandler fires it.
     */
    private void checkPayStatus(boolean isSuccess) {
        LogUtils.e("CHAI","---checkPayStatus--");
        if (checkPayHandler != null) {
            // Pending checks are removed first so a manual check and a scheduled one don't both
            // reach the presenter.
            checkPayHandler.removeCallbacksAndMessages(null);
        }
        if (presenter != null) {
            presenter.onPaymentChecked(orderNo, isSuccess);
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog cannot be cancelled; "支付完成" sends a user-requested check, and "继续支付" only
        // closes the dialog so any pending poll keeps running.
        Dialog dialog = new TwoButtonDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确认退出扫码支付吗？")
                .setCancelButton("支付完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        checkPayStatus(true);
                    }
                })
                .setConfirmButton("继续支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).build();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_pay_qr_code;
    }

    @Override
    protected String getTitleText() {
        return "扫码支付";
    }

    @Override
    public void onClick(View v) {
        // Switching pay type updates the buttons and requests a new code at once.
        if (v.getId() == R.id.ll_wechatpay) {
            payType = WECHAT_PAY;
            updatePayTypeUi();
            requestPayQrCode();
        } else if (v.getId() == R.id.ll_alipay) {
            payType = ALIPAY;
            updatePayTypeUi();
            requestPayQrCode();
        } else if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.ll_refresh_pay_result) {
            checkPayStatus(true);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is not kept from this call; it arrives through showData. readArguments
        // and the handler must come before bindViewData. bindViewData requests the code with these
        // fields, and showWechatPay schedules on the handler.
        new PaymentPresenter(this);
        readArguments(savedInstanceState);
        checkPayHandler = new CheckPayHandler(this);
        initViews();
        bindViewData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every queued message stops the handler from calling into this activity after it
        // is destroyed.
        if (checkPayHandler != null) {
            checkPayHandler.removeCallbacksAndMessages(null);
        }
        LoadingView loadingView = presenter;
        if (loadingView != null) {
            loadingView.hideLoading();
        }
    }

    /**
     * Static with a weak reference, so queued delayed messages don't keep the activity strongly
     * reachable. The no-argument Handler constructor binds it to the looper of the constructing
     * thread, here the main thread in onCreate.
     */
    public static class CheckPayHandler extends Handler {

        private final WeakReference<PayQrCodeActivity> activityRef;

        public CheckPayHandler(PayQrCodeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            PayQrCodeActivity payQrCodeActivity = activityRef.get();
            switch (msg.what) {
                case CHECK_PAY_RESULT:
                    LogUtils.e("CHAI","---checkPayStatus--CHECK_PAY_RESULT");
                    payQrCodeActivity.checkPayStatus(false);
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed here, returning true, so it always shows the confirmation
            // dialog instead of the default finish.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the product fields are saved; orderNo and payType are not, so after recreation
        // payType is back at its default and bindViewData requests a fresh code.
        outState.putString(EXTRA_PRODUCTION_ID, productId);
        outState.putString(EXTRA_PRODUCTION_NAME, productName);
        outState.putString(EXTRA_PRODUCTION_PRICE, productPrice);
        outState.putInt(EXTRA_PRODUCTION_POINTS, productPoints);
        outState.putStringArrayList(EXTRA_EXTRA_PRODUCTION, extraProducts);
        super.onSaveInstanceState(outState);
    }
}
