/*
 * Shows a purchase screen for one book's production, works out what the user must pay, and starts
 * payment through Alipay, WeChat, a QR-code screen or a VIP purchase. onCreate restores the Book
 * from the launching intent or saved state, builds the views, creates PaymentPresenter2 and asks
 * it to query the book's production id; the PurchaseContract.PurchaseView callbacks then render
 * the production and drive each payment step. updatePriceSummary keeps payAmount, pointsUsed and
 * productionName in step with the checked extras, the discount rate and the points switch, and the
 * pay button reads only those fields. Completion arrives through presenter callbacks,
 * onActivityResult request codes or an EventBus IntValueEvent, and each route ends in
 * onPaySuccess.
 */
package com.calneria.nordarix.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.PayResult;
import com.calneria.nordarix.model.Production;
import com.calneria.nordarix.model.ProductionDetail;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.UserBook;
import com.calneria.nordarix.model.WeChatPayReq;
import com.calneria.nordarix.ui.adapter.ExtraProductionAdapter;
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

public class PayBookActivity extends BaseWhiteTitleActivity implements PurchaseContract.PurchaseView {

    /**
     * Intent and saved-state key for the Serializable Book; newIntent, restoreBook and
     * onSaveInstanceState all use it.
     */
    public static final String EXTRA_BOOK_MODEL = "com.calneria.nordarix.intent_param_book_model";

    private TextView tvBookName;
    private TextView tvPrice;
    private TextView tvOriginPrice;

    private ImageView ivThumb;

    private TextView tvTogether;
    private TextView tvPeriod;

    private RecyclerView rvExtra;

    private TextView tvRealPrice;
    private LinearLayout llExtraProduction;

    // 支付方式
    private RadioGroup radioGroupPay;
    private RadioButton rbPayWechat;
    private RadioButton rbPayAli;
    private RadioButton rbOpenVip;

    // 扫码支付
    private RadioButton rbPayQrcode;

    private LinearLayout llPoints;
    private TextView tvPoints;

    private com.kyleduo.switchbutton.SwitchButton switchPoint;


    // 客服
    private TextView tvCustomerService;
    // 支付
    private TextView tvPay;

    private PurchaseContract.PurchasePresenter presenter;
    private Book book;
    private IWXAPI wxApi;

    /**
     * Main production from showProductionDetail; while it is null the pay button does nothing.
     */
    private Production production;
    /**
     * Extra productions offered with the main one. Each item's check flag is read by the price, id
     * and name builders, so this list must be the one handed to the adapter.
     */
    private ArrayList<Production> extraProductions;
    private ExtraProductionAdapter extraAdapter;

    // 实付金额
    private double payAmount;
    // 积分
    private int pointsUsed;

    /**
     * Comma-joined names of the main and checked extra productions, sent with Alipay and WeChat
     * orders.
     */
    private String productionName;

    /**
     * Copied from the production and used as `discountRate - count` to get the bundle discount in
     * tenths.
     */
    private int discountRate;

    /**
     * Tolerance for treating a double price as zero, so free or fully point-covered orders skip
     * the paid channels.
     */
    private static final float EPSILON = 0.000001f;

    private final String wechatPayType = "wechatpay";
    private final String alipayType = "alipay";
    private final String vipType = "vip";
    private final String qrCodePayType = "qrCodePay";
    /**
     * Alipay is the default; initViews checks the matching radio button after the group listener
     * is attached, so the listener runs once with this value.
     */
    private String selectedPayType = alipayType;


    public PayBookActivity() {

    }

    /**
     * Recomputes the price summary: sums the main and checked extra prices, applies the multi-item
     * discount, then subtracts points if the switch is on. Example: prices 10+10+10, discountRate
     * 10, 3 items gives x=7, d=0.7 and 21.00 with label "3本7折"; with rate 100, 500 points and the
     * switch on, usePoint=min(500, 2100)=500, so 5.00 is deducted and payAmount is 16.00.
     */
    @SuppressLint("SetTextI18n")
    private void updatePriceSummary(Production prod, List<Production> extras) {

        int point = prod.getEnablePoint();

        double total = prod.getPrice();

        // Starts at 1 for the main production; each checked extra adds one.
        int count = 1;

        productionName = prod.getProductionName();

        if (extras != null && !extras.isEmpty()) {

            for (Production item : extras) {

                if (item.isCheck()) {

                    total += item.getPrice();

                    count++;

                    productionName += "," + item.getProductionName();

                }

            }

        }


        // 折扣

        double discountPrice = 0;

        // A discount only applies with two or more items, and only when x/10 lies strictly between
        // 0 and 1; otherwise the full total is charged, e.g. discountRate 5 with 6 items gives
        // x=-1 and no discount.
        if (count > 1) {

            int x = discountRate - count;

            double d = x / 10.0;

            if (d > 0 && d < 1) {

                // discountPrice holds the price after the discount, not the amount saved.
                discountPrice = total * d;

                tvTogether.setText(String.valueOf(count) + "本" +
                        x +
                        "折");


            } else {

                discountPrice = total;

                tvTogether.setText("多买多优惠");

            }

        } else {

            discountPrice = total;

            tvTogether.setText("多买多优惠");

        }


        // 实付金额

        double realPrice;


        if (point > 0) {

            llPoints.setVisibility(View.VISIBLE);

            double rate = prod.getExchangeRate();

            // Points are capped so they never exceed the discounted price: discountPrice times
            // points-per-yuan, truncated to an int.
            int usePoint = Math.min(point, (int) (discountPrice * rate));

            String text = String.format(Locale.CHINA, "%.2f", usePoint / rate);

            tvPoints.setText(String.format(Locale.CHINA, "您可用%1d积分，抵扣¥%2s"
                    , usePoint
                    , text));

            // 使用积分抵扣
            if (switchPoint.isChecked()) {

                pointsUsed = usePoint;

                // 折扣之后金额 - 积分抵扣
                realPrice = discountPrice - usePoint / rate;

                // Clamped at zero so rounding in usePoint / rate cannot yield a negative amount.
                payAmount = realPrice > 0 ? realPrice : 0;

                updateTotalPrice(total, payAmount);


            } else {

                payAmount = discountPrice;

                pointsUsed = 0;

                updateTotalPrice(total, payAmount);
            }


            // 积分抵扣

            final double originalTotal = total;
            // Captured copies let the switch listener recompute without rerunning the whole
            // summary. The listener is replaced on every call, so it always uses the current
            // totals rather than those from an earlier selection of extras.
            final double discountedTotal = discountPrice;

            switchPoint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {

                        double newAmount = discountedTotal - usePoint / rate;

                        payAmount = newAmount > 0 ? newAmount : 0;

                        pointsUsed = usePoint;

                        updateTotalPrice(originalTotal, payAmount);

                    } else {

                        payAmount = discountedTotal;

                        pointsUsed = 0;

                        updateTotalPrice(originalTotal, payAmount);

                    }

                }
            });


        } else {

            // Without usable points the row is hidden, no points are sent, and the discounted
            // price is charged as is.
            llPoints.setVisibility(View.GONE);

            tvPoints.setText("每日签到可获得积分");

            payAmount = discountPrice;

            pointsUsed = 0;

            updateTotalPrice(total, payAmount);

        }

    }

    /**
     * Builds the launch intent; the Book must be Serializable because it is put as an extra and
     * read back with getSerializableExtra.
     */
    public static Intent newIntent(Context context, Book book) {
        Intent intent = new Intent(context, PayBookActivity.class);
        intent.putExtra(EXTRA_BOOK_MODEL, book);
        return intent;
    }

    /**
     * Returns the ids of checked extras, or null rather than an empty list when there are none;
     * callers pass the result straight to the presenter or the QR screen. It always creates an
     * ArrayList, which the QR branch relies on when it casts the result.
     */
    private List<String> getSelectedProductionIds(List<Production> extras) {
        List<String> ids = new ArrayList<>();
        if (extras == null || extras.isEmpty()) {
            return ids.isEmpty() ? null : ids;
        }
        for (Production item : extras) {
            if (item.isCheck()) {
                ids.add(item.getProductionId());
            }
        }
        return ids.isEmpty() ? null : ids;
    }

    private void openVipPurchase() {
        // Request code 1008; onActivityResult treats RESULT_OK for it as a finished purchase and
        // finishes without a toast.
        ActivityNavigator.startVipDetailForResult(this, 1008);
    }


    /**
     * Binds views and wires the extras list, the pay-type radio group, the pay button and the
     * customer-service line. It must run before the presenter can call back, because those
     * callbacks write into these views.
     */
    private void initViews() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvBookName = (TextView) findViewById(R.id.tv_bookName);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvOriginPrice = (TextView) findViewById(R.id.tv_origin_price);
        tvRealPrice = (TextView) findViewById(R.id.tv_real_price);

        tvPeriod = (TextView) findViewById(R.id.tv_period);

        ivThumb = (ImageView) findViewById(R.id.iv_thumb);

        tvTogether = (TextView) findViewById(R.id.tv_together);

        llExtraProduction = (LinearLayout) findViewById(R.id.ll_extra_production);
        rvExtra = (RecyclerView) findViewById(R.id.rv_extra);
        rvExtra.setLayoutManager(new LinearLayoutManager(this));
        extraAdapter = new ExtraProductionAdapter(null);
        rvExtra.setAdapter(extraAdapter);
        ((SimpleItemAnimator) rvExtra.getItemAnimator()).setSupportsChangeAnimations(false);
        // Toggling an extra recomputes the summary from extraProductions, so price, point cap and
        // names follow each tap.
        extraAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                extraAdapter.toggleCheck(position);
                updatePriceSummary(production, extraProductions);
            }
        });

        radioGroupPay = (RadioGroup) findViewById(R.id.radioGroup_pay);
        rbPayWechat = (RadioButton) findViewById(R.id.rb_pay_wechat);
        rbPayAli = (RadioButton) findViewById(R.id.rb_pay_ali);
        rbOpenVip = (RadioButton) findViewById(R.id.rb_open_vip);

        rbPayQrcode = (RadioButton) findViewById(R.id.rb_pay_qrcode);

        llPoints = (LinearLayout) findViewById(R.id.ll_points);
        tvPoints = (TextView) findViewById(R.id.tv_points);
        switchPoint = (SwitchButton) findViewById(R.id.switch_point);

        tvCustomerService = (TextView) findViewById(R.id.tv_customer_service);
        tvPay = (TextView) findViewById(R.id.tv_pay);


        // Attached before the default button is checked below, so selectedPayType and the radio
        // state agree from the start.
        radioGroupPay.setOnCheckedChangeListener(payTypeListener);

        // The pay flow checks, in order: data loaded, user logged in (otherwise login with request
        // 1000), VIP chosen (opens VIP before the button is disabled), zero list price, zero
        // amount after points, and then the channel. Each branch except login and VIP leaves the
        // button disabled until a callback or result enables it again.
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (production == null || presenter == null) {
                    return;
                }
                if (!UserManager.getInstance().hasUser()) {
                    ActivityNavigator.startOauthLoginForResult(PayBookActivity.this, 1000);
                    return;
                }
                UserBean userBean = UserManager.getInstance().getCurrentUser();

                if (selectedPayType.equals(vipType)) {
                    openVipPurchase();
                    return;
                }

                tvPay.setEnabled(false);
                showProgress(true);
                double productionPrice = production.getPrice();
                // A free production is checked out with 0 points, whatever the switch says.
                if (productionPrice >= -EPSILON && productionPrice <= EPSILON) {
                    presenter.checkout(production.getProductionId(), 0, getSelectedProductionIds(extraProductions));
                    return;
                }
                // payAmount is normally set by the summary; the list price is used only if it were
                // negative.
                double price = payAmount >= 0 ? payAmount : production.getPrice();
                // When points cover the whole amount, checkout is used instead of a paid channel,
                // and the points are sent.
                if (price >= -EPSILON && price <= EPSILON) {
                    presenter.checkout(production.getProductionId(), pointsUsed, getSelectedProductionIds(extraProductions));
                    return;
                }
                // Fee is a two-decimal string, e.g. 16 becomes "16.00", and is passed to every
                // paid channel.
                String fee = String.format(Locale.CHINA, "%.2f", price);

                if (selectedPayType.equals(alipayType)) {

                    presenter.createCourseOrder(
                            userBean.getUserId(),
                            production.getProductionId(),
                            productionName,
                            fee,
                            pointsUsed,
                            selectedPayType,
                            getSelectedProductionIds(extraProductions));

                } else if (selectedPayType.equals(wechatPayType)) {

                    presenter.createOrder(
                            userBean.getUserId(),
                            production.getProductionId(),
                            productionName,
                            fee,
                            pointsUsed,
                            selectedPayType,
                            getSelectedProductionIds(extraProductions));
                } else if (selectedPayType.equals(qrCodePayType)) {

                    // The QR screen gets a "+"-joined name, e.g. "A+B", unlike the comma-joined
                    // productionName used for the other channels.
                    String goodName = production.getProductionName();
                    StringBuilder name = new StringBuilder();
                    name.append(goodName);
                    if (null != extraProductions && !extraProductions.isEmpty()) {
                        for (int i = 0; i < extraProductions.size(); i++) {
                            if (extraProductions.get(i).isCheck()) {
                                name.append("+");
                                name.append(extraProductions.get(i).getProductionName());
                            }
                        }
                    }

                    // Request code 11002; onActivityResult enables the button again and hides
                    // progress for any result code, and completes the purchase only on RESULT_OK.
                    ActivityNavigator.startPayQrCodeForResult(
                            PayBookActivity.this,
                            11002,
                            production.getProductionId(),
                            name.toString(),
                            fee,
                            pointsUsed,
                            (ArrayList<String>) getSelectedProductionIds(extraProductions)
                    );
                }
            }
        });

        if (selectedPayType.equals(wechatPayType)) {
            rbPayWechat.setChecked(true);
        } else if (selectedPayType.equals(alipayType)) {
            rbPayAli.setChecked(true);
        } else if (selectedPayType.equals(qrCodePayType)) {
            rbPayQrcode.setChecked(true);
        }


        // The prefix before the appended resource string is 24 characters, so the span starting at
        // 24 covers just the appended text.
        SpannableString spannableString = new SpannableString("注：若支付过程中遇到问题，请联系我们的客服微信：" + SPUtils.getApp().getString(R.string.customer_service_wechat));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
            }
        };
        spannableString.setSpan(clickableSpan, 24, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvCustomerService.setMovementMethod(LinkMovementMethod.getInstance());
        tvCustomerService.setHighlightColor(Color.parseColor("#36969696"));
        tvCustomerService.setText(spannableString);

    }

    /**
     * Reads the Book from saved state after recreation, otherwise from the launching intent;
     * onCreate calls book.getProductionId() right after this, so the Book must be present.
     */
    private void restoreBook(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            book = (Book) getIntent().getSerializableExtra(EXTRA_BOOK_MODEL);
        } else {
            book = (Book) savedInstanceState.getSerializable(EXTRA_BOOK_MODEL);
        }
    }

    /**
     * Shows the status code and the customer-service WeChat id; both buttons only dismiss the
     * dialog.
     */
    private void showPayErrorDialog(String errCode) {
        new TwoButtonDialog.Builder(PayBookActivity.this)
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
     * Ends a purchase: when user id, book id and publishing id are all non-empty it records the
     * book for the user in TextbookDao, then posts PauseEvent, sets RESULT_OK and finishes. The
     * flag only controls the toast, since the VIP route passes false.
     */
    private void onPaySuccess(boolean shouldShowToast) {
        if (shouldShowToast) {
            showShortToast("支付成功");
        }
        UserBean userBean = UserManager.getInstance()
                .getCurrentUser();
        if(book!=null&&userBean!=null){
            String userId = userBean.getUserId();
            String bookId = book.getBookId();
            String publishingId = book.getPublishingId();
            if(!TextUtils.isEmpty(userId)&&!TextUtils.isEmpty(bookId)&&!TextUtils.isEmpty(publishingId)){
                TextbookDao.getInstance(SPUtils.getApp())
                        .saveUserBook(userId,bookId,publishingId);
            }
        }
        EventBus.getDefault()
                .post(new PauseEvent());
        setResult(Activity.RESULT_OK);
        onBackPressed();
    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public void showEmpty(boolean show) {

    }

    /**
     * Renders "合计：¥amount" with the part after the 3-character label enlarged, and appends the
     * saving only when total exceeds payAmount. Example: total 30, payAmount 16 gives "合计：¥16.00
     * 省¥14.00".
     */
    @SuppressLint("SetTextI18n")
    private void updateTotalPrice(double total, double payAmount) {
        String payAmountStr = String.format(Locale.CHINA, "%.2f", payAmount);
        // 优惠金额
        String totalAmountStr;
        if (total > payAmount) {
            totalAmountStr = String.format(Locale.CHINA, "省¥%.2f", total - payAmount);
        } else {
            totalAmountStr = "";
        }
        String priceText = String.format(Locale.CHINA, "合计：" + "¥%1s", payAmountStr);
        SpannableString spannableString = new SpannableString(priceText + (!TextUtils.isEmpty(totalAmountStr) ? " " + totalAmountStr : ""));
        spannableString.setSpan(new RelativeSizeSpan(1.4f), 3, priceText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvRealPrice.setText(spannableString);
    }

    /**
     * A non-null UserBook for a logged-in user counts as a completed purchase; with no user or a
     * null book nothing happens.
     */
    @Override
    public void showUserBook(UserBook book) {

        if (UserManager.getInstance().hasUser() && book != null) {

            if (tvPay != null) {
                tvPay.setEnabled(true);
            }

            onPaySuccess(true);

            showShortToast("恭喜您，解锁成功");

            onBackPressed();

        }

    }

    @Override
    public void showMessage(String message) {
        showShortToast("获取订单信息失败：" + message);
        if (tvPay != null) {
            tvPay.setEnabled(true);
        }
    }

    @Override
    public void showError(String error) {
        showShortToast(error);

    }

    @Override
    public void showProgress(boolean show) {
        setLoadingVisible(show);
    }


    @Override
    public void setPresenter(PurchaseContract.PurchasePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showResult(Object result) {

        if (tvPay != null) {
            tvPay.setEnabled(true);
        }


        PayResult payResult = new PayResult((Map<String, String>) result);
        payResult.getResult();

        String resultStatus = payResult.getResultStatus();
        // resultStatus 为“9000”代表支付成功

        switch (resultStatus) {
            case "9000":
                //支付成功
                onPaySuccess(true);
                break;
            case "6004":
            case "8000":
                showPayErrorDialog(resultStatus);
                break;
            case "5000":
                //重复请求
                showShortToast("重复请求");
                break;
            case "4000":
                //订单支付失败
                showShortToast("订单支付失败");
                break;
            case "6001":
                //取消支付
                showShortToast("取消支付");
                break;
            case "6002":
                //网络连接出错
                showShortToast("网络连接出错");
                break;
            default:
                showPayErrorDialog(resultStatus);
                break;
        }
    }

    @Override
    public void showOrderId(String orderId) {

        showShortToast(orderId);

        if (tvPay != null) {
            tvPay.setEnabled(true);
        }
    }

    @Override
    public void showWarning(String orderInfo) {
        if (presenter != null) {
            presenter.pay(this, orderInfo);
        }
    }


    @Override
    public void showPayParams(String wxCrmImg, String wwXcorpId, String wwXurl) {

        if (!TextUtils.isEmpty(wxCrmImg)) {
            Glide.with(PayBookActivity.this)
                    .asBitmap()
                    .load(wxCrmImg)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super
                                Bitmap> transition) {

                            AdModel adModel = new AdModel();
                            adModel.setTitle("客服");
                            adModel.setImageUrl(wxCrmImg);

                            AdDialog adDialog = new AdDialog.Builder(PayBookActivity.this)
                                    .setImage(resource)
                                    .setAd(adModel)
                                    .build();

                            adDialog.show();
                        }
                    });
        } else {
            if (!TextUtils.isEmpty(wwXcorpId) && !TextUtils.isEmpty(wwXurl)) {
                IWXAPI api = WXAPIFactory.createWXAPI(PayBookActivity.this, "YOUR_WECHAT_APP_ID");
                // 打开微信客服
                int wxSdkVersion = api.getWXAppSupportAPI();
                if (wxSdkVersion >= 671090490) {
                    WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                    req.corpId = wwXcorpId; // 企业ID
                    req.url = wwXurl;
                    api.sendReq(req);
                }
            }
        }


    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_pay_book2;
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1008) {
                onPaySuccess(false);
            } else if (requestCode == 1000) {
                if (presenter != null) {
                    presenter.queryOrder(book.getProductionId());
                }
            }
        }
        if(requestCode==11002){
            if (tvPay != null) {
                tvPay.setEnabled(true);
            }
            showProgress(false);
            if(resultCode==Activity.RESULT_OK){
                onPaySuccess(true);
            }
        }
    }

    /**
     * Only finishes, so onPaySuccess and the back arrow close the screen without other back
     * handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Maps the checked radio id to a pay type; choosing VIP also opens the VIP purchase at once
     * rather than waiting for the pay button.
     */
    private final RadioGroup.OnCheckedChangeListener payTypeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {


                // 扫码支付
                case R.id.rb_pay_qrcode:
                    selectedPayType = qrCodePayType;
                    break;

                case R.id.rb_open_vip:
                    selectedPayType = vipType;
                    openVipPurchase();
                    break;

                case R.id.rb_pay_ali:
                    selectedPayType = alipayType;
                    break;
                case R.id.rb_pay_wechat:
                    selectedPayType = wechatPayType;
                    break;

            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        restoreBook(savedInstanceState);

        EventBus.getDefault().register(this);

        initViews();

        // 初始化presenter
        presenter = new PaymentPresenter2(this);

        presenter.queryOrder(book.getProductionId());

        // 微信支付接口的Api
        wxApi = WXAPIFactory.createWXAPI(this, null);
        // 将应用的appId注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

    }

    @Override
    protected void onDestroy() {

        // Unregisters from EventBus to pair with onCreate; the presenter's loading state is then
        // cleared.
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        if (presenter != null) {
            presenter.hideLoading();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(IntValueEvent event) {

        showProgress(false);

        if (tvPay != null) {
            tvPay.setEnabled(true);
        }

        if (event == null) {
            return;
        }

        int code = event.getValue();

        if (code == 0) {
            onPaySuccess(true);
            return;
        }

        if (code == -1) {
            showPayErrorDialog("-1");
            return;
        }

        if (code == -2) {

            showShortToast("取消支付");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // The Book is stored before super so restoreBook finds it after recreation.
        if (outState != null) {
            outState.putSerializable(EXTRA_BOOK_MODEL, book);
        }

        super.onSaveInstanceState(outState);

    }

    @Override
    public void showWeChatPay(WeChatPayReq wxPay) {
        // 发起微信支付
        PayReq request = new PayReq();
        request.appId = wxPay.getAppId();
        request.partnerId = wxPay.getPartnerId();
        request.prepayId = wxPay.getPrepayId();
        request.packageValue = wxPay.getPackageValue();
        request.nonceStr = wxPay.getNonceStr();
        request.timeStamp = wxPay.getTimeStamp();
        request.sign = wxPay.getSign();
        wxApi.sendReq(request);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showProductionDetail(ProductionDetail productionDetail) {

        if (null == productionDetail || null == productionDetail.getProduction()) {
            return;
        }

        production = productionDetail.getProduction();

        discountRate = production.getDiscountRate();

        // 附加商品
        List<Production> extras = productionDetail.getExtraProduction();
        if (extras != null && !extras.isEmpty()) {
            llExtraProduction.setVisibility(View.VISIBLE);
            // The same list object is given to the adapter, so check flags toggled in the list are
            // seen by the price and id builders. If the response has no extras, the previous
            // extraProductions value is kept.
            extraProductions = (ArrayList<Production>) extras;
            if (extraAdapter != null) {
                extraAdapter.setNewData(extraProductions);
            }
        } else {
            llExtraProduction.setVisibility(View.GONE);
        }


        tvBookName.setText(production.getProductionName());

        String price = String.format(Locale.CHINA, "%.2f", production.getPrice());

        String priceStr = String.format(Locale.CHINA, "¥%1s", price);

        SpannableString prices = new SpannableString(priceStr);

        // The span starts at 1 so the "¥" stays normal size and only the digits are enlarged.
        prices.setSpan(new RelativeSizeSpan(1.6f), 1, priceStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tvPrice.setText(prices);

        String period = production.getPeriod();

        // An empty period is shown as permanent validity.
        if (TextUtils.isEmpty(period)) {
            tvPeriod.setText("有效期：永久");
        } else {
            tvPeriod.setText("有效期：" + period);
        }


        final String thumb = production.getThumb();

        if (!TextUtils.isEmpty(thumb)) {
            Glide.with(SPUtils.getApp()).load(thumb).into(ivThumb);
        }


        // The original price appears only when positive and is drawn struck through next to the
        // current price.
        if (production.getOriginPrice() > 0) {
            tvOriginPrice.setVisibility(View.VISIBLE);
            tvOriginPrice.setText("¥" + production.getOriginPrice());
            // 设置删除线
            Paint paint = tvOriginPrice.getPaint();
            if (paint != null) {
                paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
        } else {
            tvOriginPrice.setVisibility(View.GONE);
        }

        updatePriceSummary(production, extraProductions);

    }

}
