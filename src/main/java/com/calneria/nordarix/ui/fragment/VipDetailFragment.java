/*
 * Drives the membership screen: it shows the signed-in user's header, a three-column grid of
 * purchasable plans, rights, descriptions and a Q&A list, and launches login or payment. The
 * header comes from UserManager through refreshUserInfo, and the lists come from a VipDetailModel
 * pushed into showVipDetail by the presenter. The presenter field is set only when showData is
 * called. Login (request 1000) and payment (request 1002) return through onActivityResult, and
 * login events arrive through EventBus; both lead back to presenter.requestVipDetail, so the page
 * reloads after either. The agreement checkbox state lives in a view tag that onClick reads before
 * starting payment.
 */
package com.calneria.nordarix.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.model.PayTypeModel;
import com.calneria.nordarix.model.Production;
import com.calneria.nordarix.model.QuestionAnswerModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.VipDetailModel;
import com.calneria.nordarix.model.VipRightModel;
import com.calneria.nordarix.model.WeChatPayReq;
import com.calneria.nordarix.net.UrlConstants;
import com.calneria.nordarix.ui.adapter.VipListAdapter2;
import com.calneria.nordarix.ui.adapter.VipQuestionAnswerAdapter;
import com.calneria.nordarix.ui.adapter.VipRightDesAdapter;
import com.calneria.nordarix.ui.adapter.VipRightDetailAdapter;
import com.nordarix.ui.presenter.MemberPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.BitmapUtils;
import com.calneria.nordarix.util.LinkUtils;
import com.calneria.nordarix.util.UserManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import contract.VipPurchaseContract;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipDetailFragment extends MessageFragment implements VipPurchaseContract.View2, View.OnClickListener {
    /**
     * Tag key for the agreement checkbox state. View.setTag(int, Object) needs an app resource id
     * as key, which is why an R.id value is used rather than an arbitrary int.
     */
    private static final int keyTagAgree = R.id.key_tag_agree;
    private ImageView backButton;
    private View viewTop;
    private NestedScrollView scrollView;
    private RelativeLayout avatarLayout;
    private LinearLayout userInfoLayout;
    private TextView usernameView;
    private CircleImageView avatarView;
    private TextView vipValidityView;
    private RelativeLayout vipLogoLayout;
    private RelativeLayout titleLayout;
    private RecyclerView vipRecycler;
    private VipListAdapter2 vipListAdapter;
    private TextView vipRightDesView;
    private RecyclerView vipRightRecycler;
    private VipRightDetailAdapter rightDetailAdapter;
    private RecyclerView vipRightDesRecycler;
    private VipRightDesAdapter rightDesAdapter;

    private RecyclerView questionAnswerRecycler;
    private VipQuestionAnswerAdapter questionAnswerAdapter;

    private Button openVipButton;
    private ImageView agreeIcon;
    private TextView protocolView;

    /**
     * Stays null until showData is called, so every use is null-checked.
     */
    private VipPurchaseContract.Presenter presenter;

    private void initViews(View view) {

        backButton = view.findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        viewTop = view.findViewById(R.id.view_top);
        scrollView = view.findViewById(R.id.scrollView);
        // Converts 48dp to pixels once for the scroll listener. At density 3.0 that is 144px, so
        // scrollY 72 gives alpha 0.5, and anything at or past 144 is clamped to fully opaque;
        // scrollY 0 leaves the bar fully transparent.
        final int scrollRange = DensityUtil.dip2px(48.0f);
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fade the top bar in over the first 48dp of scrolling
                float ratio = scrollY / (float) scrollRange;
                viewTop.setAlpha(Math.min(1, ratio));
            }
        });

        avatarLayout = view.findViewById(R.id.rl_avatar);
        avatarLayout.setOnClickListener(this);

        userInfoLayout = view.findViewById(R.id.ll_userinfo);
        userInfoLayout.setOnClickListener(this);

        usernameView = view.findViewById(R.id.tv_username);
        avatarView = view.findViewById(R.id.civ_avatar);
        vipValidityView = view.findViewById(R.id.tv_vip_validity);
        vipLogoLayout = view.findViewById(R.id.rl_vip_logo);


        titleLayout = view.findViewById(R.id.rl_title);

        vipRecycler = view.findViewById(R.id.rv_vip);
        // Plans are laid out three per row. The adapter starts with no data until showVipDetail
        // supplies the productions.
        vipRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        vipListAdapter = new VipListAdapter2(null);
        vipRecycler.setAdapter(vipListAdapter);
        vipListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the tapped item from the adapter's own data list, so the position matches
                // what is on screen. The adapter then records it as checked, which is what
                // getCheckedProduction returns when the open button is pressed.
                Production production = (Production) adapter.getData().get(position);
                vipListAdapter.setCheckedPosition(position);
                onProductionSelected(production);
            }
        });

        vipRightDesView = view.findViewById(R.id.tvVipRightDes);

        vipRightRecycler = view.findViewById(R.id.rv_menber_right);
        // Rights icons use four columns, unlike the three used for plans.
        vipRightRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        rightDetailAdapter = new VipRightDetailAdapter(null);
        vipRightRecycler.setAdapter(rightDetailAdapter);

        vipRightDesRecycler = view.findViewById(R.id.rv_member_right_des);
        vipRightDesRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        rightDesAdapter = new VipRightDesAdapter(null);
        vipRightDesRecycler.setAdapter(rightDesAdapter);


        openVipButton = view.findViewById(R.id.btn_open_vip);
        openVipButton.setOnClickListener(this);

        agreeIcon = view.findViewById(R.id.iv_agree);
        // Seeds the tag with false before any click. onClick unboxes this tag to a primitive
        // boolean, so it must be set here first.
        agreeIcon.setTag(keyTagAgree, false);
        agreeIcon.setImageResource(R.drawable.shape_bg_btn_grey_uncheck);
        agreeIcon.setOnClickListener(this);

        protocolView = view.findViewById(R.id.tv_user_protocol);
        // Builds the agreement sentence with an HTML anchor to memberProtocolUrl. LinkUtils then
        // makes that link tappable in the given blue.
        protocolView.setText(Html.fromHtml("我已阅读并同意" +
                "<font color='#1482f0'><a href=" + UrlConstants.memberProtocolUrl + "> " +
                "会员服务协议" +
                "</a></font>"));
        new LinkUtils().makeLinksClickableWithColor(protocolView, "#1482f0");
        // Sets the tap highlight to white rather than the default selection color.
        protocolView.setHighlightColor(Color.parseColor("#ffffff"));


        questionAnswerRecycler = view.findViewById(R.id.rv_question_answer);
        questionAnswerRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        questionAnswerAdapter = new VipQuestionAnswerAdapter(null);
        questionAnswerRecycler.setAdapter(questionAnswerAdapter);

        // Fills the header as soon as the views exist, before any presenter data arrives.
        refreshUserInfo();
    }

    private void onProductionSelected(Production production) {
    }

    private List<PayTypeModel> createPayTypes() {
        List<PayTypeModel> list = new ArrayList<>();
        PayTypeModel payTypeModel = new PayTypeModel();
        payTypeModel.setName("支付宝");
        payTypeModel.setId("alipay");
        payTypeModel.setResId(R.drawable.pay_alipay);
        payTypeModel.setTag("推荐");
        list.add(payTypeModel);
        PayTypeModel payTypeModel1 = new PayTypeModel();
        payTypeModel1.setName("微信支付");
        payTypeModel1.setId("wechatpay");
        payTypeModel1.setResId(R.drawable.pay_wechat);
        list.add(payTypeModel1);
        return list;
    }

    /**
     * Populates the header from UserManager. With no user it falls back to a placeholder name, the
     * default avatar and the join prompt, with the VIP logo hidden. The view null checks let this
     * run even when the views have not been inflated yet, for example from showVipUser.
     */
    private void refreshUserInfo() {
        if (UserManager.getInstance().hasUser()) {
            UserBean loginUser = UserManager.getInstance().getCurrentUser();
            if (loginUser != null) {
                if (usernameView != null) {
                    String username = loginUser.getUserName();
                    if (!TextUtils.isEmpty(username)) {
                        usernameView.setText(username);
                    } else {
                        // An empty user name falls back to the phone text from getShowPhone.
                        usernameView.setText(loginUser.getShowPhone());
                    }
                }
                if (avatarView != null) {
                    String avatar = loginUser.getAvatar();
                    BitmapUtils.loadImageWithPlaceholder(avatarView, avatar, R.drawable.icon_user_default_avatar);
                }
                // An empty validity means the user has never had membership: the prompt text is
                // shown and the VIP logo is hidden.
                if (vipValidityView != null) {
                    String vipValidity = loginUser.getVipValidity();
                    String curDate = loginUser.getCurDate();
                    if (TextUtils.isEmpty(vipValidity)) {
                        vipValidityView.setText("开通会员解锁更多精彩内容");
                        vipLogoLayout.setVisibility(View.GONE);
                    } else {
                        // Both the expiry and the current date use the full date-time pattern. The
                        // current date comes from the user record rather than the device clock, so
                        // the comparison uses that field's time.
                        DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                        try {
                            Date vipDate = dfm.parse(vipValidity);
                            Date curCalendar = dfm.parse(curDate);
                            // Expiry strictly before the current date counts as expired. An expiry
                            // equal to the current date still shows as active.
                            if (vipDate.before(curCalendar)) {
                                vipValidityView.setText("会员已过期，立即续费");
                                vipLogoLayout.setVisibility(View.GONE);
                            } else {
                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                                String dateText = df.format(vipDate);
                                // Shows only the year-month-day part of the expiry. The %1s width
                                // of one pads nothing for a non-empty date string.
                                vipValidityView.setText(String.format("%1s到期", dateText));
                                vipLogoLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            if (usernameView != null) {
                usernameView.setText(context.getResources().getString(R.string.username_placehold));
            }
            if (avatarView != null) {
                avatarView.setImageResource(R.drawable.icon_user_default_avatar);
            }
            if (vipValidityView != null) {
                vipValidityView.setText("开通会员解锁更多精彩内容");
            }
            if (vipLogoLayout != null) {
                vipLogoLayout.setVisibility(View.GONE);
            }
        }
    }

    public static VipDetailFragment newInstance() {
        return new VipDetailFragment();
    }

    @Override
    public void showData(VipPurchaseContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showProgress(boolean active) {

    }

    /**
     * Applies each section of the model independently. An empty or null plan list or Q&A list
     * leaves the adapter's previous data in place. An empty rights list hides the rights grid. An
     * empty description list hides only the description heading.
     */
    @Override
    public void showVipDetail(VipDetailModel vipDetailModel) {
        if (vipDetailModel != null) {
            List<Production> productions = vipDetailModel.getVips();
            if (productions != null && !productions.isEmpty()) {
                // Only the first plan flagged as checked is passed on; later flagged plans are
                // ignored.
                for (Production production : productions) {
                    if (production.isCheck()) {
                        onProductionSelected(production);
                        break;
                    }
                }
                // The adapter is replaced after the selection loop, so it receives the full list,
                // including the server's checked flags.
                if (vipListAdapter != null) {
                    vipListAdapter.setNewData(productions);
                }
            }

            // Both a non-empty list and an existing adapter are required to show the grid;
            // otherwise it is hidden.
            List<VipRightModel> vipRightModels = vipDetailModel.getRights();
            if (vipRightModels != null && !vipRightModels.isEmpty() && rightDetailAdapter != null) {
                vipRightRecycler.setVisibility(View.VISIBLE);
                rightDetailAdapter.setNewData(vipRightModels);
            } else {
                vipRightRecycler.setVisibility(View.GONE);
            }

            List<String> vipRightDesStrings = vipDetailModel.getRightsDes();
            if (vipRightDesStrings != null && !vipRightDesStrings.isEmpty()) {
                vipRightDesView.setVisibility(View.VISIBLE);
                rightDesAdapter.setNewData(vipRightDesStrings);
            } else {
                vipRightDesView.setVisibility(View.GONE);
            }

            List<QuestionAnswerModel> qaModels = vipDetailModel.getQaList();
            if (qaModels != null && !qaModels.isEmpty()) {
                questionAnswerAdapter.setNewData(qaModels);
            }
        }
    }

    @Override
    public void showVipResult(Object data) {

    }

    @Override
    public void showError(String errorText) {

    }

    @Override
    public void showVipTip(String tip) {

    }

    @Override
    public void showVipUser(UserBean user) {
        UserManager userManager = UserManager.getInstance();
        userManager.saveUser(user);
        refreshUserInfo();
    }

    @Override
    public void showUserInfo(UserBean user) {

    }

    @Override
    public void showVipPayMessage(String message) {

    }

    @Override
    public void showVipWechatPay(WeChatPayReq weChatParamsReq) {

    }

    @Override
    public void showVipError(String errorText) {

    }

    @Override
    public void setRefreshing(boolean active) {

    }

    @Override
    public void showEmpty(boolean active) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // presenter is non-null only if showData was called before this point. Otherwise no
        // pay cancel is sent.
        if (null != presenter) {
            presenter.cancelVipPay();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Marks the host activity's own result as OK so its caller can tell membership
            // changed, then reloads the plan data.
            if (requestCode == 1000 || requestCode == 1002) {
                if (null != getActivity()) {
                    getActivity().setResult(Activity.RESULT_OK);
                }
                if (presenter != null) {
                    presenter.requestVipDetail();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Toggles the agreement tag and swaps the icon and tint. The branch uses the old value, so
        // agree == true means the user is unchecking.
        if (view.getId() == R.id.iv_agree) {
            boolean agree = (boolean) agreeIcon.getTag(keyTagAgree);
            agreeIcon.setTag(keyTagAgree, !agree);
            if (agree) {
                agreeIcon.setColorFilter(Color.parseColor("#e3e3e3"));
                agreeIcon.setImageResource(R.drawable.shape_bg_btn_grey_uncheck);
            } else {
                agreeIcon.setColorFilter(Color.parseColor("#F5E0B3"));
                agreeIcon.setImageResource(R.drawable.icon_check);
            }
        } else if (view.getId() == R.id.iv_back) {
            if (null != getActivity()) {
                getActivity().finish();
            }
        } else if (view.getId() == R.id.btn_open_vip) {
            if (UserManager.getInstance().hasUser()) {
                // Payment needs both a signed-in user and a checked agreement box; otherwise a
                // message is shown and nothing starts.
                boolean agree = (boolean) agreeIcon.getTag(keyTagAgree);
                if (!agree) {
                    showMessage("请先阅读并勾选协议");
                    return;
                }
                // No plan checked in the adapter means the tap does nothing.
                Production production = vipListAdapter.getCheckedProduction();
                if (null != production) {
                    ActivityNavigator.startPayForResult(getActivity(), production.getProductionId(), 1002);
                }
            } else {
                // Signed-out users go to login first. Its result comes back as 1000 and triggers a
                // detail reload.
                ActivityNavigator.startOauthLoginForResult(getActivity(), 1000);
            }
        } else if (view.getId() == R.id.rl_avatar || view.getId() == R.id.ll_userinfo) {
            // The header opens the profile screen only when signed in; signed-out taps on it do
            // nothing.
            if (UserManager.getInstance().hasUser()) {
                ActivityNavigator.startUserInfoForResult(getActivity(), 0);
            }
        } else {
            // Any other clicked view starts login with the same request code 1000.
            ActivityNavigator.startOauthLoginForResult(getActivity(), 1000);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so login events are received for the
        // whole fragment lifetime, including while its view is gone.
        EventBus.getDefault().register(this);
        // The instance is not stored here; presenter is only assigned through showData.
        new MemberPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must run on this freshly inflated view before it is returned, since every
        // field above is bound there.
        View view = inflater.inflate(R.layout.fragment_vip_detail2, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; skipping it would leave EventBus holding this
        // fragment after destruction.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Delivered on the main thread, so the presenter request starts from the UI thread. Only
     * events whose flag is enabled trigger a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(EnabledEvent userEvent) {
        if (null != userEvent && userEvent.getEnabled()) {
            if (null != presenter) {
                presenter.requestVipDetail();
            }
        }
    }

}
