/*
 * Shows VIP products and member rights, lets the user pick a product, optionally spend points and
 * choose a payment type, then pays and closes the host activity with RESULT_OK on success. Data
 * arrives through the View2 callbacks; showVipDetail fills both lists and preselects a product
 * through selectProduction and applyProduction, which set payAmount and pointsUsed and refresh the
 * total. A tap on the pay button reaches pay(), which sends a free order, a points-only order or a
 * paid request chosen by payType. Results come back via showVipResult, via showVipWechatPay plus
 * the EventBus handler weChatPayResult, or via showUserInfo, each of which re-enables the pay
 * button that pay() disabled.
 */
package com.calneria.nordarix.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kyleduo.switchbutton.SwitchButton;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.event.IntValueEvent;
import com.calneria.nordarix.event.PauseEvent;
import com.calneria.nordarix.model.PayResult;
import com.calneria.nordarix.model.Production;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.VipDetailModel;
import com.calneria.nordarix.model.VipRightModel;
import com.calneria.nordarix.model.WeChatPayReq;
import com.calneria.nordarix.net.UrlConstants;
import com.calneria.nordarix.ui.activity.VipDetailActivity2;
import com.calneria.nordarix.ui.adapter.VipListAdapter;
import com.calneria.nordarix.ui.adapter.VipRightDetailAdapter;
import com.nordarix.ui.presenter.MemberPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.UserManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import contract.VipPurchaseContract;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as both the purchase view the presenter calls back into and the click handler for the pay
 * button.
 */
public class VipDetailFragment2 extends MessageFragment implements VipPurchaseContract.View2, View.OnClickListener {

    private TextView tvOpenService;
    private RecyclerView rvVip;
    private VipListAdapter vipListAdapter;
    private TextView tvMemberRight;
    private TextView tvVipValidity;
    private RecyclerView rvMemberRight;
    private VipRightDetailAdapter vipRightDetailAdapter;
    private TextView tvPayType;
    private TextView tvRealPrice;
    private RadioGroup radioGroupPay;
    private RadioButton rbPayWechat;
    private RadioButton rbPayAli;
    private LinearLayout llPoints;
    private TextView tvPoints;
    private SwitchButton switchPoint;
    private TextView tvPay;
    private TextView tvMemberProtocol;
    /**
     * Assigned only in showData; every use below is null-checked because it may still be unset.
     */
    private VipPurchaseContract.Presenter presenter;
    private static final String ALIPAY = "alipay";
    private static final String WECHAT_PAY = "wechatpay";
    /**
     * Static, so the last chosen payment type outlives this fragment instance; initViews reads it
     * to check the matching radio button.
     */
    private static String payType = ALIPAY;
    private IWXAPI wxApi;
    /**
     * Tolerance used in pay() to treat a price or remaining amount as zero despite floating-point
     * rounding.
     */
    private final float EPSILON = 1e-6f;
    private Production selectedProduction;
    /**
     * Amount still to pay after any points discount, kept at zero or above by applyProduction and
     * the points switch listener, then read by pay().
     */
    private double payAmount;
    /**
     * Points sent with the order; zero whenever the points switch is off or the product allows no
     * points.
     */
    private int pointsUsed;

    /**
     * Keeps the shared payType in step with the radio group; ids other than the two buttons leave
     * it unchanged.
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
            }
        }
    };

    @SuppressLint("SetTextI18n")
    private void applyProduction(Production production) {
        int enablePoint = production.getEnablePoint();
        if (enablePoint > 0) {
            llPoints.setVisibility(View.VISIBLE);
            switchPoint.setEnabled(true);

            int exchangeRate = production.getExchangeRate();
            // The cast truncates price times rate, so a fractional point value is dropped before
            // comparing with enablePoint.
            int pointCount = enablePoint <= (int) (production.getPrice() * exchangeRate) ? enablePoint : (int) (production.getPrice() * exchangeRate);
            double pointDiscountAmount = pointCount * 1.0 / exchangeRate;
            String s = String.format(Locale.CHINA, "%.2f", pointDiscountAmount);
            tvPoints.setText(String.format(Locale.CHINA, "您可用%1d积分，抵扣¥%2s", pointCount, s));
            // Applies the current switch state at once, because the listener below only fires on
            // later toggles.
            if (switchPoint.isChecked()) {
                double v = production.getPrice() - pointDiscountAmount;
                payAmount = v > 0 ? v : 0;
                pointsUsed = pointCount;
            } else {
                payAmount = production.getPrice();
                pointsUsed = 0;
            }
            // Replaces any listener from an earlier product, so toggling always uses this
            // product's price and discount.
            switchPoint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        double v = production.getPrice() - pointDiscountAmount;
                        payAmount = v > 0 ? v : 0;
                        pointsUsed = pointCount;
                        refreshTotalPrice();
                    } else {
                        payAmount = production.getPrice();
                        pointsUsed = 0;
                        refreshTotalPrice();
                    }
                }
            });
        } else {
            // The switch is disabled but not unchecked and keeps its old listener, so amounts are
            // reset here directly.
            switchPoint.setEnabled(false);
            tvPoints.setText("每日签到可获得积分");
            payAmount = production.getPrice();
            pointsUsed = 0;
        }
        refreshTotalPrice();
    }

    public static VipDetailFragment2 newInstance() {
        return new VipDetailFragment2();
    }

    /**
     * 支付接口
     */
    private void pay() {
        tvPay.setEnabled(false);
        showProgress(true);
        if (UserManager.getInstance().hasUser()) {
            UserBean currentUser = UserManager.getInstance().getCurrentUser();
            if (selectedProduction != null) {
                double price = selectedProduction.getPrice();
                // A product priced at zero is ordered directly with no points, whatever the switch
                // says.
                if (price >= -EPSILON && price <= EPSILON) {
                    //价格为0，直接下单
                    presenter.requestVipOrder(selectedProduction.getProductionId(), 0);
                } else {
                    // A negative payAmount falls back to the full price; applyProduction never
                    // stores one, so this takes the stored amount in practice.
                    double v = payAmount >= 0 ? payAmount : selectedProduction.getPrice();
                    // If points cover the whole price, for example 3000 points against 30.00, the
                    // order goes through without a payment request.
                    if (v >= -EPSILON && v <= EPSILON) {
                        //积分全额抵扣，直接下单
                        presenter.requestVipOrder(selectedProduction.getProductionId(), pointsUsed);
                    } else {
                        // The amount is sent as a two-decimal string, for example 25.00, to
                        // whichever request matches payType.
                        String s1 = String.format(Locale.CHINA, "%.2f", v);
                        if (payType.equals(ALIPAY)) {
                            presenter.requestVipPay(currentUser.getUserId(), selectedProduction.getProductionId(),
                                    selectedProduction.getProductionName(), s1, pointsUsed, payType);
                        } else if (payType.equals(WECHAT_PAY)) {
                            presenter.requestWechatVip(currentUser.getUserId(), selectedProduction.getProductionId(),
                                    selectedProduction.getProductionName(), s1, pointsUsed, payType);
                        }
                    }
                }
            } else {
                tvPay.setEnabled(true);
                showProgress(false);
                showShortToast("您还未选中任何VIP");
            }
        }
    }

    /**
     * Records the product for pay(), shows its end date trimmed to the day, then recomputes
     * prices. A null product changes nothing.
     */
    private void selectProduction(Production production) {
        if (production != null) {
            selectedProduction = production;
            String endTime = production.getEndDate();
            if (tvVipValidity != null && !TextUtils.isEmpty(endTime)) {
                try {
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    // If parsing fails the stack trace is printed and the validity text stays as
                    // it was, but prices are still recomputed below.
                    Date date = sdf1.parse(endTime);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    String dateStr = sdf2.format(date);
                    tvVipValidity.setText(String.format("有效期至%1s", dateStr));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            applyProduction(production);
        }
    }

    /**
     * Both buttons only dismiss the dialog; the message carries the error code and the customer
     * service id from resources.
     */
    private void showPayErrorDialog(String errorCode) {
        new TwoButtonDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("支付异常（error code：" + errorCode + "），请联系客服微信：" + getString(R.string.customer_service_wechat))
                .setCancelButton("稍后重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setConfirmButton("联系客服", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).build().show();
    }

    /**
     * Posts PauseEvent before finishing, so subscribers hear of the purchase while the activity is
     * still alive.
     */
    private void onPaySuccess() {
        showShortToast("恭喜您已开通会员服务");
        EventBus.getDefault().post(new PauseEvent());
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Builds the total label and enlarges everything after the three-character prefix. For
     * payAmount 25 the text is 合计：¥25.00 and the 1.4x span starts at ¥.
     */
    private void refreshTotalPrice() {
        String s1 = String.format(Locale.CHINA, "%.2f", payAmount);
        String s = String.format(Locale.CHINA, "合计：" + "¥%1s", s1);
        SpannableString spannableString = new SpannableString(s);
        spannableString.setSpan(new RelativeSizeSpan(1.4f), 3, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvRealPrice.setText(spannableString);
    }

    private void initViews(View view) {

        tvOpenService = view.findViewById(R.id.tv_open_service);
        tvOpenService.getPaint().setFakeBoldText(true);
        rvVip = view.findViewById(R.id.rv_vip);
        rvVip.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Created empty; showVipDetail supplies the product list later.
        vipListAdapter = new VipListAdapter(null);
        rvVip.setAdapter(vipListAdapter);
        vipListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Production production = (Production) adapter.getData().get(position);
                // Marks the row checked in the adapter before selection so the list highlight and
                // the prices agree.
                vipListAdapter.setCheckedPosition(position);
                selectProduction(production);
            }
        });

        tvMemberRight = view.findViewById(R.id.tv_member_right);
        tvMemberRight.getPaint().setFakeBoldText(true);
        tvVipValidity = view.findViewById(R.id.tv_vip_validity);
        rvMemberRight = view.findViewById(R.id.rv_menber_right);
        // Rights are laid out four per row.
        rvMemberRight.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        vipRightDetailAdapter = new VipRightDetailAdapter(null);
        rvMemberRight.setAdapter(vipRightDetailAdapter);

        tvPayType = view.findViewById(R.id.tv_pay_type);
        tvPayType.getPaint().setFakeBoldText(true);
        tvRealPrice = view.findViewById(R.id.tv_real_price);
        radioGroupPay = view.findViewById(R.id.radioGroup_pay);
        rbPayWechat = view.findViewById(R.id.rb_pay_wechat);
        rbPayAli = view.findViewById(R.id.rb_pay_ali);
        radioGroupPay.setOnCheckedChangeListener(payTypeListener);

        llPoints = view.findViewById(R.id.ll_points);
        tvPoints = view.findViewById(R.id.tv_points);
        switchPoint = view.findViewById(R.id.switch_point);

        tvPay = view.findViewById(R.id.tv_pay);
        tvPay.setOnClickListener(this);
        // Restores the radio choice from the static payType; checking a button also fires
        // payTypeListener, which writes back the same value.
        if (payType.equals(WECHAT_PAY)) {
            rbPayWechat.setChecked(true);
        } else if (payType.equals(ALIPAY)) {
            rbPayAli.setChecked(true);
        }

        tvMemberProtocol = view.findViewById(R.id.tv_member_protocol);
        String memberProtocol = "开通即视为同意" + "《课本点读通会员协议》";
        SpannableString spannableString = new SpannableString(memberProtocol);
        // The clickable range starts at index 7, right after the seven-character lead-in, so only
        // the bracketed agreement title opens the agreement web page.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ActivityNavigator.startWebPage(getActivity(), UrlConstants.MEMBER_PROTOCOL_URL);
            }
        }, 7, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tvMemberProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        tvMemberProtocol.setHighlightColor(Color.parseColor("#36969696"));
        tvMemberProtocol.setText(spannableString);
    }

    @Override
    public void showVipPayMessage(String s) {
        if (tvPay != null) {
            tvPay.setEnabled(true);
        }
        showShortToast(s);
    }

    @Override
    public void showVipDetail(VipDetailModel vipDetailModel) {
        if (vipDetailModel != null) {
            List<Production> vips = vipDetailModel.getVips();
            if (vips != null && !vips.isEmpty()) {
                for (Production vip : vips) {
                    if (vip.isCheck()) {
                        selectProduction(vip);
                        break;
                    }
                }
                if (vipListAdapter != null) {
                    vipListAdapter.setNewData(vips);
                }
            }
            List<VipRightModel> rights = vipDetailModel.getRights();
            if (rights != null && !rights.isEmpty()) {
                if (vipRightDetailAdapter != null) {
                    vipRightDetailAdapter.setNewData(rights);
                }
            }
        }
    }

    @Override
    public void showEmpty(boolean empty) {

    }

    @Override
    public void showError(String msg) {
        showShortToast(msg);
    }

    @Override
    public void showVipUser(UserBean user) {

    }

    @Override
    public void showData(VipPurchaseContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showVipResult(Object payResult) {
        if (tvPay != null) {
            tvPay.setEnabled(true);
        }
        PayResult newPayResult = new PayResult((Map<String, String>) payResult);
        String result = newPayResult.getResult();
        String resultStatus = newPayResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            onPaySuccess();
        } else {
            switch (resultStatus) {
                case "8000":
                    showPayErrorDialog(resultStatus);
                    break;
                case "4000":
                    showShortToast("订单支付失败");
                    break;
                case "5000":
                    showShortToast("重复请求");
                    break;
                case "6001":
                    showShortToast("取消支付");
                    break;
                case "6002":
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
    public void showProgress(boolean show) {
        if (getActivity() != null && getActivity() instanceof VipDetailActivity2) {
            ((VipDetailActivity2) getActivity()).showLoading(show);
        }
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {

    }

    @Override
    public void showUserInfo(UserBean userBean) {
        if (tvPay != null) {
            tvPay.setEnabled(true);
        }
        if (userBean != null) {
            UserManager.getInstance().saveUser(userBean);
            EventBus.getDefault().post(new PauseEvent());
            showShortToast("恭喜您已开通会员服务");
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only if showData has already supplied the presenter.
        if (presenter != null) {
            presenter.cancelVipPay();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 1000 matches the request code used to start login in onClick.
            if (requestCode == 1000) {
                //登录成功
                if (presenter != null) {
                    presenter.cancelVipPay();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay:
                // Logged-in users pay at once; others are sent to login, and after a successful
                // login the user must tap pay again.
                if (UserManager.getInstance().hasUser()) {
                    pay();
                } else {
                    ActivityNavigator.startOauthLoginForResult(getActivity(), 1000);
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy so weChatPayResult receives events for the
        // whole fragment lifetime.
        EventBus.getDefault().register(this);
        // The instance is not kept here; the presenter field is filled only when showData is
        // called.
        new MemberPresenter(this);
        if (getActivity() != null) {
            // Without an activity no API object is created, and showVipWechatPay then skips
            // sending the request.
            wxApi = WXAPIFactory.createWXAPI(getActivity(), null);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_detail, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.hideLoading();
        }
    }

    @Override
    public void showVipWechatPay(WeChatPayReq weChatPayReq) {
        PayReq req = new PayReq();
        req.appId = weChatPayReq.getAppId();
        req.partnerId = weChatPayReq.getPartnerId();
        req.prepayId = weChatPayReq.getPrepayId();
        req.packageValue = weChatPayReq.getPackageValue();
        req.nonceStr = weChatPayReq.getNonceStr();
        req.timeStamp = weChatPayReq.getTimeStamp();
        req.sign = weChatPayReq.getSign();
        if (wxApi != null) {
            wxApi.sendReq(req);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void weChatPayResult(IntValueEvent event) {
        showProgress(false);
        if (tvPay != null) {
            tvPay.setEnabled(true);
        }
        if (event != null) {
            int value = event.getValue();
            if (value == BaseResp.ErrCode.ERR_OK) {
//              成功
                onPaySuccess();
            } else if (value == BaseResp.ErrCode.ERR_COMM) {
//              错误
                showPayErrorDialog("-1");
            } else if (value == BaseResp.ErrCode.ERR_USER_CANCEL) {
//              取消
                showShortToast("取消支付");
            }
        }
    }

    @Override
    public void showVipError(String errorCode) {
        if (presenter != null) {
            presenter.launchVipPay(getActivity(), errorCode);
        }
    }

    @Override
    public void showVipTip(String message) {
        showShortToast("获取订单信息失败：" + message);
        if (tvPay != null) {
            tvPay.setEnabled(true);
        }
    }
}
