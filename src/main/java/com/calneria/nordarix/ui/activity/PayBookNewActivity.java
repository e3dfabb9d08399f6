/*
 * Shows the purchase screen for one book product and takes its payment. When it starts, it
 * restores the book id and builds the views, then creates the payment presenter and asks it for
 * the order, and the presenter calls back through the PurchaseView methods. showProductionDetail
 * stores the product and its optional bundle items, and updatePriceDisplay works out the bundle
 * discount, the points deduction and the amount to pay into payAmount and pointsUsed. The pay
 * button sends those values through the presenter for Alipay or WeChat Pay, or to a QR-code
 * screen, or to the VIP page. Results from SDK callbacks, EventBus events and child activities all
 * end in onPaymentSuccess, which saves the book for the user and closes the screen.
 */
package com.calneria.nordarix.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kyleduo.switchbutton.SwitchButton;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alvimex.book.bean.AdModel;
import com.alvimex.book.view.dialog.AdDialog;
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.IntValueEvent;
import com.calneria.nordarix.event.PauseEvent;
import com.calneria.nordarix.model.PayResult;
import com.calneria.nordarix.model.Production;
import com.calneria.nordarix.model.ProductionDetail;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.UserBook;
import com.calneria.nordarix.model.WeChatPayReq;
import com.calneria.nordarix.ui.adapter.ExtraProductionAdapter;
import com.calneria.nordarix.ui.adapter.ProductionDetailFuncAdapter;
import com.nordarix.ui.presenter.PaymentPresenter2;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.UserManager;

import contract.PurchaseContract;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the view side of PurchaseContract, so the presenter created in onCreate drives most UI
 * changes through the overridden show* methods.
 */
public class PayBookNewActivity extends BaseWhiteTitleActivity implements PurchaseContract.PurchaseView {

    /**
     * Key used both for the launch intent extra and for the saved-state bundle, so the book id
     * survives the activity being recreated.
     */
    public static final String BOOK_ID_EXTRA = "com.calneria.nordarix.intent_param_book_id";

    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Request codes that onActivityResult uses to tell the login, VIP and QR-code child screens
     * apart.
     */
    private static final int REQUEST_LOGIN = 1000;
    private static final int REQUEST_JOIN_VIP = 1008;
    private static final int REQUEST_PAY_BY_QR_CODE = 11002;

    private ImageView backButton3; // 返回按钮

    private TextView bookNameView; // 教材名称

    private TextView tagView; // 标签
    private RecyclerView funcRecycler; // 功能列表
    private TextView priceView; // 当前价格
    private TextView originPriceView; // 原价


    private TextView realPriceView; // 实付金额
    private TextView periodView; // 有效期

    private ImageView thumbView; // 教材缩略图

    private TextView togetherView; // 多买更优惠
    private LinearLayout extraProductionLayout;
    private RecyclerView extraRecycler;
    private ExtraProductionAdapter extraAdapter;
    private RadioGroup payGroup;
    private RadioButton wechatRadio, aliRadio, vipRadio, qrCodeRadio;
    private LinearLayout pointsLayout;
    private TextView pointsView; // 积分抵现的积分数量、抵现金额
    private SwitchButton pointSwitch;
    private TextView customerServiceView; // 客服提示
    private TextView payButton; // 支付按钮

    /**
     * Null until showProductionDetail runs, and the pay button does nothing while it is null.
     */
    private Production production;
    /**
     * Bundle items offered next to the main product, whose check state lives on each Production
     * and is toggled through extraAdapter.
     */
    private List<Production> extraProductions;

    private IWXAPI wxApi;

    /**
     * Comma-joined names of the main product and each checked extra, rebuilt by updatePriceDisplay
     * and sent as the order name for Alipay and WeChat Pay.
     */
    private String productionNames;
    // 捆绑折扣
    private int discountRate;

    private String bookId;

    private PurchaseContract.PurchasePresenter presenter;

    /**
     * Tolerance for treating a double price as zero, since prices built by multiplication rarely
     * come out exactly 0.0.
     */
    private static final float EPSILON = 1e-6f;
    private static final String WECHAT_PAY = "wechatpay", ALIPAY = "alipay", VIP_PAY = "vip", QR_CODE_PAY = "qrCodePay";
    /**
     * Starts as Alipay, and initViews checks the matching radio button so the UI agrees with this
     * default.
     */
    private String payType = ALIPAY;

    /**
     * Final amount after the bundle discount and points, set by each run of updatePriceDisplay or
     * by the points switch, and read by the pay button.
     */
    private double payAmount;
    /**
     * Points to spend with the order; zero whenever the points switch is off or the product allows
     * no points.
     */
    private int pointsUsed;

    /**
     * Recomputes the amount to pay from the current product and checked extras, then updates the
     * discount label, the points line and the total. Example: a price of 30 plus one checked extra
     * of 20 with discountRate 10 gives quantity 2, coefficient 8 and a discounted price of 40.
     * With 500 points allowed and exchangeRate 100, pointUse is min(500, 4000) = 500 and reduce is
     * 5.00, so payAmount is 35 when the switch is on.
     */
    @SuppressLint("SetTextI18n")
    private void updatePriceDisplay(Production production, List<Production> extraProductions) {

        int point = production.getEnablePoint(); // 可使用积分
        double price = production.getPrice(); // 价格

        // Counts the main product as one so that each checked extra raises the quantity used for
        // the discount.
        int quantity = 1;

        productionNames = production.getProductionName();
        // 计算捆绑价格
        if ((extraProductions != null) && !extraProductions.isEmpty()) {
            for (Production extra : extraProductions) {
                if (extra.isCheck()) {
                    price += extra.getPrice();
                    quantity += 1;
                    productionNames += "," + extra.getProductionName();
                }
            }
        }
        // Undiscounted bundle total, kept so updateTotalPrice can show how much was saved.
        double originPrice = price;


        // 计算折扣价格
        if (quantity > 1) {
            // The discount coefficient falls as more books are bought; it is applied only when it
            // gives a factor strictly between 0 and 1. Any other value leaves the price unchanged
            // and shows the generic "buy more, save more" label.
            int coefficient = discountRate - quantity;
            double percentage = (double) coefficient / 10d;
            if (percentage > 0 && percentage < 1) {
                price = percentage * price;
                togetherView.setText(quantity + "本" + coefficient + "折");
            } else {
                togetherView.setText("多买多优惠");
            }
        } else {
            togetherView.setText("多买多优惠");
        }

        double priceAfterDiscount = price;

        if (point > 0) {
            pointsLayout.setVisibility(View.VISIBLE);

            double exchangeRate = production.getExchangeRate();
            // Caps the points at what the discounted price is worth in points, so the deduction
            // cannot go beyond the price when the cap applies.
            int pointUse = Math.min(point, (int) (price * exchangeRate));
            // Turns the chosen points back into money at the same rate, then shows it with two
            // decimals.
            double reduce = (double) pointUse / exchangeRate;
            String reduceValue = String.format(Locale.CHINA, "%.2f", reduce);
            pointsView.setText(String.format(Locale.CHINA, "您可用%1d积分，抵扣¥%2s", pointUse, reduceValue));

            // Applies the deduction now according to the switch's current state; the listener set
            // below reapplies it whenever the user flips the switch.
            if (pointSwitch.isChecked()) {
                payAmount = priceAfterDiscount - reduce;
                // A non-positive remainder is clamped to 0, while pointsUsed keeps the full
                // pointUse either way.
                if (payAmount > 0) {
                    pointsUsed = pointUse;
                } else {
                    payAmount = 0;
                    pointsUsed = pointUse;
                }

                updateTotalPrice(originPrice, payAmount);
            } else {
                payAmount = priceAfterDiscount;
                pointsUsed = 0;
                updateTotalPrice(originPrice, payAmount);
            }

            // A new listener is installed on every recompute, replacing the old one, so it always
            // captures the latest discounted price and deduction.
            pointSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        payAmount = priceAfterDiscount - reduce;
                        if (payAmount > 0) {
                            pointsUsed = pointUse;
                        } else {
                            payAmount = 0;
                            pointsUsed = pointUse;
                        }

                        updateTotalPrice(originPrice, payAmount);
                    } else {
                        payAmount = priceAfterDiscount;
                        pointsUsed = 0;
                        updateTotalPrice(originPrice, payAmount);
                    }
                }
            });
        } else {
            // No points are allowed for this product, so the points row is hidden and the full
            // discounted price is charged.
            pointsLayout.setVisibility(View.GONE);
            pointsView.setText("每日签到可获得积分");
            payAmount = priceAfterDiscount;
            pointsUsed = 0;
            updateTotalPrice(originPrice, payAmount);
        }
    }

    /**
     * Builds the intent that opens this screen for a book; onCreate reads the id back through
     * restoreBookId.
     */
    public static Intent newIntent(Context context, String bookId) {
        final Intent intent = new Intent(context, PayBookNewActivity.class);
        intent.putExtra(BOOK_ID_EXTRA, bookId);
        return intent;
    }

    /**
     * Collects the ids of checked extras; returns null rather than an empty list when none are
     * checked or there are no extras. The list is created as an ArrayList, so the cast in the
     * QR-code branch holds whenever it is not null.
     */
    private List<String> getCheckedProductionIds(List<Production> extraProductions) {
        List<String> list = new ArrayList<>();

        if ((extraProductions != null) && !extraProductions.isEmpty()) {
            for (Production extraProduction : extraProductions) {
                if (extraProduction.isCheck()) {
                    list.add(extraProduction.getProductionId());
                }
            }
        }

        return list.isEmpty() ? null : list;
    }

    private void goToVipPage() {
        ActivityNavigator.startVipDetailForResult(this, REQUEST_JOIN_VIP);
    }

    /**
     * Finds the views and wires their listeners. It runs before the presenter exists, so listeners
     * that use the presenter check it for null.
     */
    private void initViews() {
        // 返回按钮
        backButton3 = findViewById(R.id.iv_back);

        backButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 标题
        bookNameView = findViewById(R.id.tv_bookName);

        // 教材功能
        tagView = findViewById(R.id.tv_tag);
        funcRecycler = findViewById(R.id.rv_func);

        // 当前价格
        priceView = findViewById(R.id.tv_price);

        // 原价
        originPriceView = findViewById(R.id.tv_origin_price);

        // 实付金额
        realPriceView = findViewById(R.id.tv_real_price);

        // 有效期
        periodView = findViewById(R.id.tv_period);

        // 教材缩略图
        thumbView = findViewById(R.id.iv_thumb);

        // 多买多优惠
        togetherView = findViewById(R.id.tv_together);

        // 捆绑教材
        extraProductionLayout = findViewById(R.id.ll_extra_production);
        extraRecycler = findViewById(R.id.rv_extra);
        extraRecycler.setLayoutManager(new LinearLayoutManager(this));

        // The adapter starts empty and receives the bundle items later in showProductionDetail.
        extraAdapter = new ExtraProductionAdapter(null);
        extraRecycler.setAdapter(extraAdapter);
        ((SimpleItemAnimator) extraRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        // Tapping an extra flips its check state and reprices the whole bundle right away.
        extraAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                extraAdapter.toggleCheck(position);
                updatePriceDisplay(production, extraProductions);
            }
        });

        // 支付方式
        payGroup = findViewById(R.id.radioGroup_pay);
        wechatRadio = findViewById(R.id.rb_pay_wechat);
        aliRadio = findViewById(R.id.rb_pay_ali);
        vipRadio = findViewById(R.id.rb_open_vip);
        qrCodeRadio = findViewById(R.id.rb_pay_qrcode);

        // 积分
        pointsLayout = findViewById(R.id.ll_points);
        pointsView = findViewById(R.id.tv_points);
        pointSwitch = findViewById(R.id.switch_point);

        // 客服
        customerServiceView = findViewById(R.id.tv_customer_service);

        // 支付
        payButton = findViewById(R.id.tv_pay);

        // The listener is attached before the default radio button is checked below, so that
        // setChecked call also runs it and sets payType.
        payGroup.setOnCheckedChangeListener(payTypeListener);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until the product detail has loaded and the presenter has been
                // created.
                if ((production == null) || (presenter == null)) {
                    return;
                }

                if (UserManager.getInstance().hasUser()) {
                    final UserBean user = UserManager.getInstance().getCurrentUser();
                    if (payType.equals(VIP_PAY)) {
                        goToVipPage();
                    } else {
                        // Disables the button to block repeat orders. Each callback that ends the
                        // attempt (showResult, showOrderId, showMessage, showUserBook, the
                        // EventBus event and the QR-code result) enables it again.
                        payButton.setEnabled(false);
                        showLoading(true);

                        double price = production.getPrice();

                        // A product whose own price is zero is checked out directly with no points
                        // and no payment SDK.
                        if (price >= -EPSILON && price <= EPSILON) {
                            presenter.checkout(production.getProductionId(), 0, getCheckedProductionIds(extraProductions));
                            return;
                        }

                        // Uses the computed payAmount, falling back to the product price only if
                        // payAmount is negative.
                        double p = (payAmount >= 0) ? payAmount : production.getPrice();

                        // When points cover the whole amount, the order is checked out directly
                        // with the points instead of going through a payment provider.
                        if (p >= -EPSILON && p <= EPSILON) {
                            presenter.checkout(production.getProductionId(), pointsUsed, getCheckedProductionIds(extraProductions));
                            return;
                        }

                        // The amount goes to the presenter as a two-decimal string, for example 35
                        // becomes "35.00".
                        String amount = String.format(Locale.CHINA, "%.2f", p);

                        if (payType.equals(ALIPAY)) {
                            presenter.createCourseOrder(user.getUserId(), production.getProductionId(), productionNames, amount, pointsUsed, payType, getCheckedProductionIds(extraProductions));
                        } else if (payType.equals(WECHAT_PAY)) {
                            presenter.createOrder(user.getUserId(), production.getProductionId(), productionNames, amount, pointsUsed, payType, getCheckedProductionIds(extraProductions));
                        } else if (payType.equals(QR_CODE_PAY)) {
                            // The QR-code screen gets a title built from the main product name and
                            // each checked extra, joined with "+" rather than the comma used in
                            // productionNames.
                            String title = production.getProductionName();
                            StringBuilder bookName = new StringBuilder(title);

                            if ((extraProductions != null) && !extraProductions.isEmpty()) {
                                for (int i = 0; i < extraProductions.size(); i++) {
                                    if (extraProductions.get(i).isCheck()) {
                                        bookName.append("+").append(extraProductions.get(i).getProductionName());
                                    }
                                }
                            }

                            // The result comes back in onActivityResult under
                            // REQUEST_PAY_BY_QR_CODE.
                            ActivityNavigator.startPayQrCodeForResult(
                                    PayBookNewActivity.this,
                                    REQUEST_PAY_BY_QR_CODE,
                                    production.getProductionId(),
                                    bookName.toString(),
                                    amount,
                                    pointsUsed,
                                    (ArrayList<String>) getCheckedProductionIds(extraProductions)
                            );
                        }
                    }
                } else {
                    ActivityNavigator.startOauthLoginForResult(PayBookNewActivity.this, REQUEST_LOGIN);
                }
            }
        });

        // Syncs the radio group with the default payType; the VIP option is never preselected
        // here.
        if (payType.equals(WECHAT_PAY)) {
            wechatRadio.setChecked(true);
        } else if (payType.equals(ALIPAY)) {
            aliRadio.setChecked(true);
        } else if (payType.equals(QR_CODE_PAY)) {
            qrCodeRadio.setChecked(true);
        }

        // The prefix before the service id is 24 characters long, so the clickable span starting
        // at index 24 covers only the appended customer service id.
        final SpannableString spannableString = new SpannableString("注：若支付过程中遇到问题，请联系我们的微信客服："
                + SPUtils.getApp().getString(R.string.customer_service_wechat));

        // 客服微信部分可点击
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Tapping the id asks the presenter to init.
                if (presenter != null) {
                    presenter.init();
                }
            }
        }, 24, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is needed for the ClickableSpan to receive taps at all.
        customerServiceView.setMovementMethod(LinkMovementMethod.getInstance());
        customerServiceView.setHighlightColor(Color.parseColor("#36969696"));
        customerServiceView.setText(spannableString);
    }

    /**
     * On a fresh start the id comes from the launch intent; after recreation it comes from the
     * bundle written in onSaveInstanceState.
     */
    private void restoreBookId(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            bookId = getIntent().getStringExtra(BOOK_ID_EXTRA);
        } else {
            bookId = savedInstanceState.getString(BOOK_ID_EXTRA);
        }
    }

    /**
     * Shows the failing status code together with the customer service id; both buttons only close
     * the dialog.
     */
    private void showPayErrorDialog(String code) {
        Dialog dialog = new TwoButtonDialog.Builder(this)
                .setTitle("提示")
                .setMessage("支付异常（error code：" + code + "），请联系客服微信：" + getString(R.string.customer_service_wechat))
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
                }).build();
        dialog.show();
    }

    /**
     * Common end point of every successful path. It records the book as owned for the current user
     * when both ids are present, posts a PauseEvent, sets RESULT_OK and closes the screen.
     */
    private void onPaymentSuccess(boolean isShowToast) {
        if (isShowToast) {
            showShortToast("支付成功");
        }

        final UserBean user = UserManager.getInstance().getCurrentUser();

        // Nothing is saved when there is no logged-in user or no book id, but the result and close
        // still happen.
        if (!TextUtils.isEmpty(bookId) && user != null) {

            final String userId = user.getUserId();

            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(bookId)) {
                TextbookDao.getInstance(SPUtils.getApp()).saveUserBook(userId, bookId,"PEP");
            }
        }

        EventBus.getDefault().post(new PauseEvent());

        setResult(RESULT_OK);
        onBackPressed();
    }

    /**
     * Writes the "total" line, adding a "saved" note when the original price is higher. Example:
     * origin 50 and target 35 give "合计：¥35.00 省¥15.00".
     */
    @SuppressLint("SetTextI18n")
    private void updateTotalPrice(double originPrice, double targetPrice) {
        String total = String.format(Locale.CHINA, "%.2f", targetPrice);
        StringBuilder desc = new StringBuilder();

        if (originPrice > targetPrice) {
            desc.append(String.format(Locale.CHINA, "省¥%.2f", (originPrice - targetPrice)));
        }

        // "合计：" is 3 characters, so the size span from index 3 to total.length() enlarges only the
        // "¥amount" part and not the label or the savings note.
        total = String.format(Locale.CHINA, "合计：" + "¥%1s", total);
        final SpannableString ss = new SpannableString(total + (!TextUtils.isEmpty(desc) ? (" " + desc.toString()) : ""));
        ss.setSpan(new RelativeSizeSpan(1.4f), 3, total.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        realPriceView.setText(ss);
    }

    /**
     * The presenter reports an existing purchase of the book; this counts as success only when a
     * user is logged in and a record was returned.
     */
    @Override
    public void showUserBook(UserBook userBook) {
        if (!UserManager.getInstance().hasUser() || (userBook == null)) {
            return;
        }

        if (payButton != null) {
            payButton.setEnabled(true);
        }

        onPaymentSuccess(true);

        showShortToast("恭喜您，解锁成功");

        onBackPressed();
    }

    @Override
    public void showToast(String message) {
        showShortToast(message);
    }

    @Override
    public void setPresenter(PurchaseContract.PurchasePresenter purchasePresenter) {
        presenter = purchasePresenter;
    }

    /**
     * Handles the raw Alipay result, which must be a Map of strings for PayResult to parse. Only
     * status "9000" counts as success; the commented codes show a toast and any other code opens
     * the error dialog.
     */
    @Override
    public void showResult(Object result) {
        if (payButton != null) {
            payButton.setEnabled(true);
        }

        PayResult payResult = new PayResult((Map<String, String>) result);

        String resultInfo = payResult.getResult();
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            onPaymentSuccess(true);
        } else {
            switch (resultStatus) {
                case "8000":
                    showPayErrorDialog(resultStatus);
                    break;
                case "5000": // 5000 重复请求
                    showShortToast("重复请求");
                    break;
                case "4000": // 4000 订单支付失败
                    showShortToast("订单支付失败");
                    break;
                case "6001": // 6001 用户中途取消
                    showShortToast("取消支付");
                    break;
                case "6002": // 6002 网络连接出错
                    showShortToast("网络连接出错");
                    break;
                case "6004":
                    showPayErrorDialog(resultStatus);
                    break;
                default:
                    showPayErrorDialog(resultStatus);
                    break;
            }
        }
    }

    @Override
    public void showLoading(boolean isLoading) {
        setLoadingVisible(isLoading);
    }

    /**
     * The created order id is only shown as a toast here, and the button is enabled again.
     */
    @Override
    public void showOrderId(String orderId) {
        showShortToast(orderId);

        if (payButton != null) {
            payButton.setEnabled(true);
        }
    }

    /**
     * Opens customer service in one of two ways. An ad image URL is loaded as a bitmap first and
     * then shown in a dialog. Otherwise, with a corp id and URL, it opens the WeChat
     * customer-service chat, but only when the installed WeChat reports a supported API level at
     * least as high as the constant.
     */
    @Override
    public void showPayParams(String adUrl, String corpId, String url) {
        if (!TextUtils.isEmpty(adUrl)) {
            Glide.with(this)
                    .asBitmap()
                    .load(adUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            AdModel model = new AdModel();
                            model.setTitle("客服");
                            model.setImageUrl(adUrl);
                            AdDialog dialog = new AdDialog
                                    .Builder(PayBookNewActivity.this)
                                    .setImage(resource)
                                    .setAd(model)
                                    .build();
                            dialog.show();
                        }
                    });
        } else if (!TextUtils.isEmpty(corpId) && !TextUtils.isEmpty(url)) {
            IWXAPI api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID);

            if (api.getWXAppSupportAPI() >= 671090490) {
                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                req.corpId = corpId; // 企业ID
                req.url = url; // 客服URL
                api.sendReq(req);
            }
        }
    }

    /**
     * A successful VIP signup counts as a purchase, without a toast. After a successful login the
     * order is queried again for the same book.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_JOIN_VIP) {
                onPaymentSuccess(false);
            } else if (requestCode == REQUEST_LOGIN) {
                if (presenter != null) {
                    presenter.queryOrder(bookId);
                }
            }
        }

        // Checked outside the RESULT_OK block because a cancelled QR-code payment must still
        // enable the button and hide the loading view.
        if (requestCode == REQUEST_PAY_BY_QR_CODE) {
            payButton.setEnabled(true);
            showLoading(false);

            if (resultCode == RESULT_OK) {
                 onPaymentSuccess(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Order matters here: bookId must be restored before queryOrder, and the views must exist
     * before presenter callbacks start updating them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreBookId(savedInstanceState);

        EventBus.getDefault().register(this);

        initViews();

        // The presenter's callbacks land in the show* methods above.
        presenter = new PaymentPresenter2(this);
        presenter.queryOrder(bookId);

        // This instance, registered with the app id, is the one showWeChatPay uses to send payment
        // requests.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp(WECHAT_APP_ID);

    }

    /**
     * Unregisters from EventBus to match the register call in onCreate, and asks the presenter to
     * hide any loading view it still shows.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (presenter != null) {
            presenter.hideLoading();
        }
    }

    /**
     * Receives a payment outcome code over EventBus on the main thread: 0 counts as success, -1
     * opens the error dialog and -2 is shown as a cancel; any other code only clears the loading
     * state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(IntValueEvent event) {
        showLoading(false);

        if (payButton != null) {
            payButton.setEnabled(true);
        }

        if (event != null) {
            int code = event.getValue();
            switch (code) {
                case 0:
                    onPaymentSuccess(true);
                    break;
                case -1:
                    showPayErrorDialog("-1");
                    break;
                case -2:
                    showShortToast("取消支付");
                    break;
            }
        }
    }

    /**
     * Saves the book id so restoreBookId can read it when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(BOOK_ID_EXTRA, bookId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Copies the server's signed prepay fields one by one into the WeChat PayReq and sends it
     * through wxApi, which onCreate must already have created.
     */
    @Override
    public void showWeChatPay(WeChatPayReq weChatPayReq) {
        PayReq req = new PayReq();

        req.appId = weChatPayReq.getAppId();
        req.partnerId = weChatPayReq.getPartnerId();
        req.prepayId = weChatPayReq.getPrepayId();
        req.packageValue = weChatPayReq.getPackageValue();
        req.nonceStr = weChatPayReq.getNonceStr();
        req.timeStamp = weChatPayReq.getTimeStamp();
        req.sign = weChatPayReq.getSign();

        wxApi.sendReq(req);
    }

    /**
     * Fills the screen from the product detail, then calls updatePriceDisplay last so the discount
     * and total reflect any extras.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void showProductionDetail(ProductionDetail productionDetail) {
        if (productionDetail == null || productionDetail.getProduction() == null) {
            return;
        }

        // discountRate is taken from the main product and used for the whole bundle.
        production = productionDetail.getProduction();
        discountRate = production.getDiscountRate();

        List<Production> list = productionDetail.getExtraProduction();

        if ((list != null) && !list.isEmpty()) {
            extraProductionLayout.setVisibility(View.VISIBLE);
            // extraProductions is replaced only when the new list is non-empty; an empty or null
            // list just hides the section.
            extraProductions = list;

            if (extraAdapter != null) {
                extraAdapter.setNewData(list);
            }
        } else {
            extraProductionLayout.setVisibility(View.GONE);
        }

        // 标题
        bookNameView.setText(production.getProductionName());

        // 教材功能
        String tag = productionDetail.getTag();
        if (!TextUtils.isEmpty(tag)) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(tag);
        } else {
            tagView.setVisibility(View.GONE);
        }

        List<String> funcList = productionDetail.getFunc();
        if ((funcList != null) && !funcList.isEmpty()) {
            funcRecycler.setVisibility(View.VISIBLE);
            // Product features are laid out three per row.
            funcRecycler.setLayoutManager(new GridLayoutManager(this, 3));
            funcRecycler.setAdapter(new ProductionDetailFuncAdapter(funcList));
        } else {
            funcRecycler.setVisibility(View.GONE);
        }

        // 当前价格
        String price = String.format(Locale.CHINA, "%.2f", production.getPrice());
        price = "¥" + price;
        SpannableString spannableString = new SpannableString(price);
        // Enlarges everything after the leading "¥", so the digits stand out next to the currency
        // sign.
        spannableString.setSpan(new RelativeSizeSpan(1.6f), 1, price.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        priceView.setText(spannableString);

        // 有效期
        String period = production.getPeriod();
        if (TextUtils.isEmpty(period)) {
            periodView.setText("有效期：永久");
        } else {
            periodView.setText("有效期：" + period);
        }

        // 教材缩略图
        String thumb = production.getThumb();
        if (!TextUtils.isEmpty(thumb)) {
            Glide.with(SPUtils.getApp())
                    .load(thumb)
                    .into(thumbView);
        }

        // The original price is shown struck through only when it is positive.
        if (production.getOriginPrice() > 0) {
            originPriceView.setVisibility(View.VISIBLE);
            originPriceView.setText("¥" + production.getOriginPrice());
            TextPaint paint = originPriceView.getPaint();
            if (paint != null) {
                paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
        } else {
            originPriceView.setVisibility(View.GONE);
        }

        updatePriceDisplay(production, extraProductions);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_pay_book2;
    }

    /**
     * Keeps payType in step with the radio group. Choosing VIP opens the VIP page at once, and
     * pressing pay with VIP selected opens it again.
     */
    private final RadioGroup.OnCheckedChangeListener payTypeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_pay_wechat:
                    payType = WECHAT_PAY;
                    break;
                case R.id.rb_pay_ali:
                    payType = ALIPAY;
                    break;
                case R.id.rb_open_vip:
                    payType = VIP_PAY;
                    goToVipPage();
                    break;
                case R.id.rb_pay_qrcode:
                    payType = QR_CODE_PAY;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }

    public void onSubmitStateChanged(boolean isSubmitting) {

    }

    /**
     * The warning text is passed to the presenter's pay call together with this activity.
     */
    @Override
    public void showWarning(String tips) {
        if (presenter != null) {
            presenter.pay(this, tips);
        }
    }

    @Override
    protected String getTitleText() {
        return "支付";
    }

    /**
     * Order info failed to load, so the reason is shown and the button is enabled so the user can
     * try again.
     */
    @Override
    public void showMessage(String tips) {
        showShortToast("获取订单信息失败：" + tips);

        if (payButton != null) {
            payButton.setEnabled(true);
        }
    }

    public void onLoadingChanged(boolean isLoading) {
    }
}
