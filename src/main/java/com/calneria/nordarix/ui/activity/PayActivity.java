/*
 * Runs a checkout screen for one production, identified by an id passed in the launching Intent,
 * and settles its price through one of three payment options. The presenter delivers the product
 * through showProductionDetail, which fills the view and computes the point discount; the fields
 * payPrice and pointsToUse hold the result and are read later by onClick. Tapping pay disables the
 * button and sends an order request to the presenter, hands off to a QR-code screen, or, for a
 * zero total, calls refundOrder. Outcomes come back through the view callbacks, onActivityResult,
 * or an EventBus event for WeChat, and each outcome re-enables the button.
 */
package com.calneria.nordarix.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.event.IntValueEvent;
import com.calneria.nordarix.event.PauseEvent;
import com.calneria.nordarix.model.PayResult;
import com.calneria.nordarix.model.PayTypeModel;
import com.calneria.nordarix.model.Production;
import com.calneria.nordarix.model.ProductionDetail;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.UserBook;
import com.calneria.nordarix.model.WeChatPayReq;
import com.calneria.nordarix.ui.adapter.PayTypeAdapter;
import com.nordarix.ui.presenter.PayPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.BitmapUtils;
import com.calneria.nordarix.util.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import contract.PaymentContract2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayActivity extends BaseWhiteTitleActivity implements PaymentContract2.PaymentView {

    /**
     * Tolerance for treating a double price as zero, so values like 0.0000001 still count as free.
     */
    private static final float EPSILON = 0.000001f;

    /**
     * Key shared by the launching Intent and the saved-instance Bundle, so the id survives
     * recreation under the same name.
     */
    private static final String EXTRA_PRODUCTION_ID = "intent_extra_param_production_id";

    /**
     * These ids are matched case-insensitively against the checked PayTypeModel in onClick to pick
     * the payment route.
     */
    private final String wechatPayId = "wechatpay";

    private final String alipayId = "alipay";

    private final String qrCodePayId = "qrCodePay";

    private String productionId;

    private PaymentContract2.PaymentPresenter presenter;

    private ImageView thumbView, enablePointsView;

    private TextView nameView, priceView, periodView, pointTextView, discountView, pointsView,
            realPrice2View, realPriceView, payButton;

    private IWXAPI wxApi;

    private RecyclerView payTypeRecycler;

    private PayTypeAdapter payTypeAdapter;

    /**
     * Points applied to the order, sent with each order request; set by showProductionDetail and
     * cleared or restored by the points toggle.
     */
    private int pointsToUse;

    private Production production;

    /**
     * Referenced by nothing in this class.
     */
    private List<Production> productionList;

    /**
     * Amount after the point discount, never below 0 once showProductionDetail has run; onClick
     * prefers it over the list price.
     */
    private double payPrice;

    public static Intent createIntent(Context context, String productionId) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(EXTRA_PRODUCTION_ID, productionId);
        return intent;
    }

    /**
     * Alias of createIntent; both produce the same Intent.
     */
    public static Intent newIntent(Context context, String productionId) {
        return createIntent(context, productionId);
    }

    /**
     * Order here fixes list position; only the first entry starts checked, so the alipay option is
     * the default selection.
     */
    private List<PayTypeModel> buildPayTypes() {
        List<PayTypeModel> modelList = new ArrayList<>();

        // 支付宝
        PayTypeModel alipay = new PayTypeModel();
        alipay.setId(alipayId);
        alipay.setName("支付宝");
        alipay.setCheck(true);
        alipay.setResId(R.drawable.pay_alipay);
        modelList.add(alipay);

        // 微信
        PayTypeModel wechat = new PayTypeModel();
        wechat.setId(wechatPayId);
        wechat.setName("微信支付");
        wechat.setResId(R.drawable.pay_wechat);
        modelList.add(wechat);

        // 扫码支付
        PayTypeModel qrCode = new PayTypeModel();
        qrCode.setId(qrCodePayId);
        qrCode.setName("扫码支付（请家长代付）");
        qrCode.setResId(R.drawable.pay_qr_code);
        modelList.add(qrCode);

        return modelList;
    }

    private void initViews() {
        thumbView = findViewById(R.id.iv_thumb);
        nameView = findViewById(R.id.tv_name);
        priceView = findViewById(R.id.tv_price);
        periodView = findViewById(R.id.tv_period);
        pointTextView = findViewById(R.id.tv_point_text);
        discountView = findViewById(R.id.tv_discount);
        pointsView = findViewById(R.id.tv_points);
        enablePointsView = findViewById(R.id.iv_enable_points);
        // The tag holds the points toggle state; it starts true, and the click handler in
        // showProductionDetail flips it.
        enablePointsView.setTag(true);
        realPrice2View = findViewById(R.id.tv_real_price2);
        realPriceView = findViewById(R.id.tv_real_price);

        payTypeRecycler = findViewById(R.id.rv_pay_type);
        payTypeRecycler.setLayoutManager(new LinearLayoutManager(this));
        payTypeAdapter = new PayTypeAdapter(buildPayTypes());
        payTypeRecycler.setAdapter(payTypeAdapter);
        payTypeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Moves the single checked mark to the tapped row; onClick later reads it through
                // getCheckedItem.
                payTypeAdapter.setCheckedPosition(position);
            }
        });
        payButton = findViewById(R.id.tv_pay);
        // The activity handles this click in onClick, which checks for R.id.tv_pay.
        payButton.setOnClickListener(this);
    }

    /**
     * A fresh launch reads the Intent extra; a recreation reads the value stored by
     * onSaveInstanceState.
     */
    private void readProductionId(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            productionId = getIntent().getStringExtra(EXTRA_PRODUCTION_ID);
        } else {
            productionId = savedInstanceState.getString(EXTRA_PRODUCTION_ID);
        }
    }

    /**
     * Both buttons only dismiss the dialog; the error code is shown to the user inside the message
     * text.
     */
    private void showPayErrorDialog(String errCode) {
        new TwoButtonDialog.Builder(this)
                .setTitle("提示")
                .setMessage("支付异常（error code：" + errCode + "），请联系客服微信：" + getString(R.string.customer_service_wechat))
                .setCancelButton("稍后重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setConfirmButton("联系客服", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    /**
     * Posts PauseEvent and returns RESULT_OK to the caller before closing, so the caller can react
     * to the purchase.
     */
    private void onPaySucceeded() {
        showToast("恭喜您已开通会员服务");
        EventBus.getDefault().post(new PauseEvent());
        setResult(RESULT_OK);
        finish();
    }

    @SuppressLint("SetTextI18n")
    private void updatePriceText(double price, double payPrice) {
        String realPrice2 = String.format(Locale.CHINA, "%.2f", payPrice);

        String saveMoneyText = "";
        if (price > payPrice) {
            saveMoneyText = String.format(Locale.CHINA, "省¥%.2f", price - payPrice);
        }

        // "%1s" is a plain string conversion with width 1, so the formatted price is inserted
        // unchanged.
        String realPrice = String.format(Locale.CHINA, "合计：" + "¥%1s", realPrice2);
        String allText = realPrice + (!TextUtils.isEmpty(saveMoneyText) ? " " + saveMoneyText : "");

        SpannableString ss = new SpannableString(allText);
        // Index 3 skips the three-character "合计：" label, enlarging "¥25.00" but not the trailing
        // saving text.
        ss.setSpan(new RelativeSizeSpan(1.4f), 3, realPrice.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        realPriceView.setText(ss);

        realPrice2 = realPrice2 + "元";
        ss = new SpannableString(realPrice2);
        // The span stops one character short, so the digits are enlarged and the final "元" is not.
        ss.setSpan(new RelativeSizeSpan(1.4f), 0, realPrice2.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        realPrice2View.setText(ss);
    }

    @Override
    public void showUserBook(UserBook userBook) {

    }

    /**
     * Re-enables the pay button so the user can retry after the failure message.
     */
    @Override
    public void showError3(String msg) {
        if (payButton != null) {
            payButton.setEnabled(true);
        }
        showToast(msg);
    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void showData(PaymentContract2.PaymentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showResult(Object o) {
        if (payButton != null) {
            payButton.setEnabled(true);
        }
        PayResult payResult = new PayResult((Map<String, String>) o);
        payResult.getResult();
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            onPaySucceeded();
        } else {
            // 5000, 6001, 4000 and 6002 show a toast and return; 6004, 8000 and any other code
            // fall through to the error dialog showing that code.
            switch (resultStatus) {
                case "5000": // 重复请求
                    showToast("重复请求");
                    return;
                case "6001":
                    showToast("取消支付");
                    return;
                case "4000":
                    showToast("订单支付失败");
                    return;
                case "6002":
                    showToast("网络连接出错");
                    return;
                case "6004":
                case "8000":
                default:
                    showPayErrorDialog(resultStatus);
            }
        }
    }

    @Override
    public void showProgress(boolean show) {
        showLoading(show);
    }

    @Override
    public void showEmpty(boolean empty) {

    }

    @Override
    public void setRefreshing(boolean show) {

    }

    @Override
    public void showOrderId(String orderId) {

    }

    @Override
    public void showUser(UserBean userBean) {
        if (payButton != null) {
            payButton.setEnabled(true);
        }
        if (userBean != null) {
            UserManager.getInstance().setUser(userBean);
            EventBus.getDefault().post(new PauseEvent());
            showToast("恭喜您已开通会员服务");
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_pay;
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
        return "支付";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11002 is the request code passed to startPayQrCodeForResult in onClick; a result for it
        // ends the loading state whether or not payment succeeded.
        if (requestCode == 11002) {
            payButton.setEnabled(true);
            showProgress(false);
            if (resultCode == RESULT_OK) {
                onPaySucceeded();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_pay) {
            if (UserManager.getInstance().isLoggedIn()) {
                UserBean userBean = UserManager.getInstance().getUser();
                //应该判断那种支付
                if (payTypeAdapter != null && payTypeAdapter.getCheckedItem() != null && production != null) {
                    PayTypeModel payTypeModel = payTypeAdapter.getCheckedItem();
                    // Disabled here to block double submits; every result callback turns it back
                    // on.
                    payButton.setEnabled(false);
                    showProgress(true);

                    double payPrice = production.getPrice();
                    // A free product skips payment entirely and is settled with zero points,
                    // whatever the toggle says.
                    if (payPrice >= 0 - EPSILON && payPrice <= EPSILON) {
                        presenter.refundOrder(production.getProductionId(), 0);
                        return;
                    }
                    // The local payPrice shadows the field; the field is never negative once set,
                    // so in practice the discounted amount is used.
                    payPrice = this.payPrice >= 0 ? this.payPrice : production.getPrice();

                    String priceText = String.format(Locale.CHINA, "%.2f", payPrice);

                    // The discount covers the full price, e.g. price 5 with 500 points at rate 100
                    // clamps payPrice to 0, so the order settles with the points alone.
                    if (payPrice >= 0 - EPSILON && payPrice <= EPSILON) {
                        presenter.refundOrder(production.getProductionId(), pointsToUse);
                        return;
                    }

                    // The alipay and WeChat routes call different presenter methods, though the
                    // arguments are the same apart from the type id.
                    if (payTypeModel.getId().equalsIgnoreCase(alipayId)) {
                        presenter.createCourseOrder(userBean.getUserId(), this.production.getProductionId()
                                , this.production.getProductionName()
                                , priceText, pointsToUse, alipayId, null);
                        return;
                    }

                    if (payTypeModel.getId().equalsIgnoreCase(wechatPayId)) {

                        presenter.createOrder(userBean.getUserId(), production.getProductionId(), production.getProductionName(),
                                priceText, pointsToUse, wechatPayId, null);
                        return;
                    }

                    if (payTypeModel.getId().equalsIgnoreCase(qrCodePayId)) {
                        // Uses request code 11002 so onActivityResult can recognise the QR
                        // screen's answer.
                        ActivityNavigator.startPayQrCodeForResult(this, 11002,
                                productionId, production.getProductionName(), priceText, pointsToUse, null);
                        return;
                    }
                }
            } else {
                // Not logged in: clears any loading state and sends the user to log in instead of
                // paying.
                payButton.setEnabled(true);
                showProgress(false);
                ActivityNavigator.startOauthLoginForResult(this, 1000);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is required for weChatPayResult to receive IntValueEvent; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        readProductionId(savedInstanceState);
        initViews();
        // The presenter field is assigned only through showData, so it is null-checked before
        // use.
        new PayPresenter(this);
        // queryOrder runs only if showData has already supplied a presenter and an id was found.
        if (presenter != null && !TextUtils.isEmpty(productionId)) {
            presenter.queryOrder(productionId);
        }
        // 微信
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Stored under the same key readProductionId reads back after recreation.
        outState.putString(EXTRA_PRODUCTION_ID, productionId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showWeChatPay(WeChatPayReq wxWeChatPay) {
        PayReq req = new PayReq();
        req.appId = wxWeChatPay.getAppId();
        req.partnerId = wxWeChatPay.getPartnerId();
        req.prepayId = wxWeChatPay.getPrepayId();
        req.packageValue = wxWeChatPay.getPackageValue();
        req.nonceStr = wxWeChatPay.getNonceStr();
        req.timeStamp = wxWeChatPay.getTimeStamp();
        req.sign = wxWeChatPay.getSign();
        if (wxApi != null) {
            wxApi.sendReq(req);
        }
    }

    @Override
    public void showMessage(String orderInfo) {
        PaymentContract2.PaymentPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.pay(this, orderInfo);
        }
    }

    /**
     * MAIN thread mode lets this touch views directly even if the event is posted from another
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void weChatPayResult(IntValueEvent event) {
        showProgress(false);
        if (payButton != null) {
            payButton.setEnabled(true);
        }
        if (event == null) {
            return;
        }
        // 0 is success, -1 shows the error dialog, -2 is a user cancel; any other value only
        // restores the button and hides progress.
        int errCode = event.getValue();
        if (errCode == 0) {
            onPaySucceeded();
            return;
        }

        if (errCode == -1) {
            showPayErrorDialog("-1");
            return;
        }
        if (errCode == -2) {
            showToast("取消支付");
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void showProductionDetail(ProductionDetail productionDetail) {
        this.production = productionDetail.getProduction();
        // Without a production the view stays unfilled and onClick keeps ignoring taps.
        if (this.production == null) return;

        String img = production.getThumb();
        if (!TextUtils.isEmpty(img)) {
            BitmapUtils.loadImage(thumbView, img);
        }

        nameView.setText(production.getProductionName());

        double price = production.getPrice();
        String priceStr = String.format(Locale.CHINA, "%1s元", String.format(Locale.CHINA, "%.2f", price));
        // 现价
        SpannableString ss = new SpannableString(priceStr);
        ss.setSpan(new RelativeSizeSpan(1.4f), 0, priceStr.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        priceView.setText(ss);

        String endDate = production.getEndDate();
        if (!TextUtils.isEmpty(endDate)) {
            periodView.setVisibility(View.VISIBLE);
            periodView.setText("有效期至：" + endDate);
        } else {
            periodView.setVisibility(View.GONE);
            periodView.setText("");
        }

        int exchangeRate = production.getExchangeRate();

        double productPrice = production.getPrice();

        // Points are capped at the amount that covers the whole price. The product is truncated,
        // e.g. 2.5 × 3 = 7.5 gives 7. A zero rate caps at 0, so the branch below that divides by
        // the rate is skipped.
        int pointsForUse = Math.min(production.getEnablePoint(), (int) (productPrice * exchangeRate));

        // Start from the undiscounted state; the branch below lowers payPrice only when points
        // apply.
        payPrice = productPrice;

        pointsToUse = pointsForUse;

        if (pointsForUse > 0) {
            enablePointsView.setVisibility(View.VISIBLE);
            // Example: 500 points at rate 100 gives ¥5.00 off, so a ¥30 product costs ¥25.
            double discount = pointsForUse / (double) exchangeRate;
            payPrice = productPrice - discount;
            payPrice = payPrice > 0 ? payPrice : 0;
            priceStr = String.format(Locale.CHINA, "¥%.2f", discount);
            pointTextView.setText("抵扣");
            discountView.setText(priceStr);
            pointsView.setText(String.format(Locale.CHINA, "使用%1d积分", pointsForUse));
            // The listener captures productPrice, discount and pointsForUse from this call, so
            // toggling restores exactly this product's values.
            enablePointsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object tag = enablePointsView.getTag();
                    if (tag instanceof Boolean) {
                        // Unchecking removes the discount and sends no points; re-checking
                        // recomputes the clamped price and restores the capped point count.
                        if ((Boolean) tag) {
                            enablePointsView.setTag(false);
                            enablePointsView.setImageResource(R.drawable.item_unchecked);
                            payPrice = productPrice;
                            pointsToUse = 0;
                            updatePriceText(productPrice, payPrice);
                        } else {
                            enablePointsView.setTag(true);
                            enablePointsView.setImageResource(R.drawable.item_checked);
                            double payPrice = productPrice - discount;
                            PayActivity.this.payPrice = payPrice > 0 ? payPrice : 0;
                            pointsToUse = pointsForUse;
                            updatePriceText(productPrice, PayActivity.this.payPrice);
                        }
                    }
                }
            });
        } else {
            enablePointsView.setVisibility(View.GONE);
            pointTextView.setText("暂无积分可用");
        }

        // Runs for both branches, so the totals reflect the initial discounted or undiscounted
        // price.
        updatePriceText(production.getPrice(), payPrice);
    }

    @Override
    public void showWarning(String msg) {
        showToast("获取订单信息失败：" + msg);
        if (payButton != null) {
            payButton.setEnabled(true);
        }
    }
}
