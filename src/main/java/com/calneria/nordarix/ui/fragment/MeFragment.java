package com.calneria.nordarix.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.alvimex.book.utils.common.StatusBarUtils;
import com.calneria.baselibrary.utils.AppUtils;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.ActionCallback;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.event.ActiveStateEvent;
import com.calneria.nordarix.event.AlbumEvent;
import com.calneria.nordarix.event.BookInfoEvent;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.event.ErrorEvent;
import com.calneria.nordarix.event.LockEvent;
import com.calneria.nordarix.event.NetworkEvent;
import com.calneria.nordarix.event.PauseEvent;
import com.calneria.nordarix.event.RefreshEvent;
import com.calneria.nordarix.model.NewVersionModel;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.UserCenterConfigModel;
import com.nordarix.ui.presenter.UserCenterPresenter;
import com.calneria.nordarix.net.UrlConstants;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.AppConstants;
import com.calneria.nordarix.util.BitmapUtils;
import com.calneria.nordarix.util.ClickUtils;
import com.calneria.nordarix.util.UserManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import contract.UserCenterContract;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeFragment extends MessageFragment implements View.OnClickListener, UserCenterContract.Presenter, ActionCallback {


    private UserCenterCallback callback;
    private boolean scrolledDown;
    private int titleScrollRange = 0;
    private NestedScrollView scrollView;
    private View statusBarView;
    private RelativeLayout vipLayout;
    private SmartRefreshLayout refreshLayout;

    private TextView titleText;
    private ImageView settingButton;
    private ImageView messageButton;
    private CircleImageView avatarImage;
    private CircleImageView avatarImageSmall;
    private ImageView vipCardImage;
    private TextView usernameText;
    private TextView usernameSmallText;
    private TextView vipValidityText;
    private LinearLayout signRootLayout;
    private TextView signStatusText;
    private LinearLayout myPointsLayout;
    private TextView pointsText;
    private TextView studyHistoryText;
    private TextView collectBookText;
    private LinearLayout studyHistoryLayout;
    private LinearLayout collectLayout;
    private LinearLayout pcLayout;
    private LinearLayout unlockLayout;
    private LinearLayout myDownloadLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout shareLayout;
    private LinearLayout aboutMeLayout;
    private LinearLayout appProtocolLayout;
    private LinearLayout memberProtocolLayout;
    private LinearLayout informLayout;
    private LinearLayout praiseLayout;
    private LinearLayout versionLayout;
    private TextView versionText;
    private TextView testText;
    private LinearLayout testLayout;
    private RelativeLayout vipLogoLayout;
    private UserCenterContract.View2 presenter;
    private View hotDotMessage;
    private View newVersionDot;


    @Override
    public void onAction() {
        reloadUserData();
    }

    @Override
    public void setRefreshing(boolean isRefresh) {
    }

    @Override
    public void showError(String error) {
        if (refreshLayout != null) refreshLayout.finishRefresh();
        showShortToast(error);
        showUserInfo(8);

    }

    @Override
    public void showData(UserCenterContract.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showEmpty(boolean empty) {

    }

    @Override
    public void showUser(UserBean userBean) {
        // The response is saved only while a user is still logged in, so a reply that lands after
        // logout does not bring the user back. The view then reads the user from UserManager, not
        // from userBean.
        if (UserManager.getInstance().hasUser()) {
            if (UserManager.getInstance().getCurrentUser() != null) {
                UserManager.getInstance().saveUser(userBean);
            }
        }
        showUserInfo(1);
        if (refreshLayout != null) refreshLayout.finishRefresh();
    }

    @Override
    public void showUserSyncError(String error) {
        showError(error);
        UserManager.getInstance().clearUser();
        showUserInfo(2);
    }

    @Override
    public void showProgress(boolean isRefresh) {
    }

    @Override
    public void showUserPoints(Result<Integer> result) {
        if (result.getCode() == 200) {
            Integer pointsNum = result.getData();
            if (pointsNum != null) {
                pointsText.setText(String.valueOf(pointsNum));
            }
        }
        showShortToast(result.getMessage());
    }

    @Override
    public void setUserCenterVisible(boolean isSign) {
        if (signStatusText != null){
            if (isSign){
                signStatusText.setText("已签到");
            }else {
                signStatusText.setText("签到");
            }
        }
    }

    @Override
    public void showUserCenterConfig(UserCenterConfigModel config) {
        if (config != null) {
            String recentlyMsgCreateAt = config.getRecentlyMsgCreateAt();
            String record = SPUtils.getPreference("key_pref_recently_msg_createat", "");
            // With no stored time, any server message time counts as unread. With one, only a
            // strictly later server time lights the dot; an equal time hides it.
            if (TextUtils.isEmpty(record)) {
                if (!TextUtils.isEmpty(recentlyMsgCreateAt)) {
                    // Set together with the dot, so the flag always matches the message dot's
                    // visibility.
                    AppConstants.HAS_NEW_MESSAGE = true;
                    hotDotMessage.setVisibility(View.VISIBLE);
                } else {
                    AppConstants.HAS_NEW_MESSAGE = false;
                    hotDotMessage.setVisibility(View.GONE);
                }
            } else {
                // Both times must use the "yyyy-MM-dd HH:mm:ss" pattern. A stored record with an
                // unparsable server time ends in a hidden dot.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                try {
                    Date latestMsgDate = dateFormat.parse(recentlyMsgCreateAt == null ? "" : recentlyMsgCreateAt);
                    Date recordDate = dateFormat.parse(record);
                    if (latestMsgDate.after(recordDate)) {
                        AppConstants.HAS_NEW_MESSAGE = true;
                        hotDotMessage.setVisibility(View.VISIBLE);
                    } else {
                        AppConstants.HAS_NEW_MESSAGE = false;
                        hotDotMessage.setVisibility(View.GONE);
                    }
                } catch (ParseException e) {
                    AppConstants.HAS_NEW_MESSAGE = false;
                    hotDotMessage.setVisibility(View.GONE);
                }
            }
            // Zero or a negative value means no version info, and the dot is hidden. Otherwise the
            // dot shows only when the server's code is strictly above the installed version code.
            int newVersion = config.getNewVersion();
            if (newVersion > 0){
                int appVersionCode = AppUtils.getAppVersionCode();
                if (newVersion > appVersionCode){
                    AppConstants.HAS_NEW_VERSION = true;
                    newVersionDot.setVisibility(View.VISIBLE);
                }else {
                    AppConstants.HAS_NEW_VERSION = false;
                    newVersionDot.setVisibility(View.GONE);
                }
            }else {
                AppConstants.HAS_NEW_VERSION = false;
                newVersionDot.setVisibility(View.GONE);
            }
            // Posted after both flags are set, so subscribers read the updated HAS_NEW_MESSAGE and
            // HAS_NEW_VERSION values.
            EventBus.getDefault().post(new RefreshEvent());
        }
    }

    @Override
    public void showVersionDialog(final NewVersionModel newVersion, final boolean isForcibly) {
        if (callback != null){
            callback.onNewVersion(newVersion, isForcibly);
        }
    }

    public interface UserCenterCallback {

        void onShare();

        void onOpenVip();

        void onHomeRefresh();

        void onScrollVisibilityChanged(boolean scrolledDown);

        void onNewVersion(NewVersionModel newVersion, boolean isForcibly);
    }

    private void showUserCenterCallbackShare() {
        if (callback != null) {
            callback.onShare();
        }
    }

    private void openMarket() {
        try {
            if (getActivity() != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
                // Checking resolveActivity first avoids starting an intent that no installed app
                // can handle. The catch covers any other failure.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    showShortToast("您的系统中没有安装应用市场");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(View view) {

        statusBarView = view.findViewById(R.id.view_status);
        // Sized to the status bar height so the page content starts below it.
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.height = StatusBarUtils.getStatusBarHeight();
        statusBarView.setLayoutParams(layoutParams);

        vipLayout = view.findViewById(R.id.rl_vip);
        ViewGroup.LayoutParams vipLayoutParams = vipLayout.getLayoutParams();
        // Height is a fixed fraction of screen width, cast down to whole pixels. For example, a
        // 1080 px wide screen gives 443 px.
        vipLayoutParams.height = (int) (DensityUtil.getScreenWidth() * 0.41095892F);
        vipLayout.setLayoutParams(vipLayoutParams);

        scrollView = view.findViewById(R.id.scrollView);
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The callback fires only when the direction flips, not on every scroll step. A
                // zero delta counts as scrolling up.
                int scrollDeltaY = scrollY - oldScrollY;
                if (scrollDeltaY > 0) {
                    if (!scrolledDown) {
                        scrolledDown = true;
                        if (callback != null) callback.onScrollVisibilityChanged(true);
                    }
                } else {
                    if (scrolledDown) {
                        scrolledDown = false;
                        if (callback != null) callback.onScrollVisibilityChanged(false);
                    }
                }
                // the compact avatar and name fade in as the page scrolls up
                if (scrollY >= 10) {
                    if (avatarImageSmall != null) avatarImageSmall.setVisibility(View.VISIBLE);
                    if (usernameSmallText != null) usernameSmallText.setVisibility(View.VISIBLE);
                } else {
                    if (avatarImageSmall != null) avatarImageSmall.setVisibility(View.GONE);
                    if (usernameSmallText != null) usernameSmallText.setVisibility(View.GONE);
                }
                // titleScrollRange is set in onCreate, before this view exists, so the divisor is
                // already nonzero here. Alpha reaches 1 at 60dp of scroll. For example, at 3 px
                // per dp the range is about 180 px, and scrollY 90 gives about 0.5.
                if (avatarImageSmall != null) {
                    avatarImageSmall.setAlpha((float) scrollY / titleScrollRange);
                }
                if (usernameSmallText != null) {
                    usernameSmallText.setAlpha((float) scrollY / titleScrollRange);
                }
            }
        });

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Logged out, there is no request, so the spinner is stopped here. Logged in, it
                // is stopped by showUser or showError when the presenter answers.
                if (UserManager.getInstance().hasUser()){
                    syncUserData();
                }else {
                    showUserInfo(7);
                    refreshConfig();
                    refreshLayout.finishRefresh();
                }
                if (callback != null) {
                    callback.onHomeRefresh();
                }
            }
        });

        ((TextView) view.findViewById(R.id.tv_vip_text)).getPaint().setFakeBoldText(true);//字体加粗

        titleText = view.findViewById(R.id.tv_title);
        titleText.getPaint().setFakeBoldText(true);

        settingButton = view.findViewById(R.id.iv_setting);
        settingButton.setOnClickListener(this);

        messageButton = view.findViewById(R.id.iv_message);
        messageButton.setOnClickListener(this);

        hotDotMessage = view.findViewById(R.id.view_hot_dot_msg);

        avatarImage = view.findViewById(R.id.civ_avatar);
        avatarImage.setOnClickListener(this);

        avatarImageSmall = view.findViewById(R.id.civ_avatar2);
        avatarImageSmall.setOnClickListener(this);

        vipCardImage = view.findViewById(R.id.iv_vip_card);
        vipCardImage.setOnClickListener(this);

        vipLogoLayout = view.findViewById(R.id.rl_vip_logo);

        usernameText = view.findViewById(R.id.tv_username);
        usernameText.setOnClickListener(this);

        usernameSmallText = view.findViewById(R.id.tv_username2);
        usernameSmallText.setOnClickListener(this);

        vipValidityText = view.findViewById(R.id.tv_vip_validity);

        signRootLayout = view.findViewById(R.id.ll_sign_root);
        signRootLayout.setOnClickListener(this);

        signStatusText = view.findViewById(R.id.tv_status_sign);

        myPointsLayout = view.findViewById(R.id.ll_my_points);
        myPointsLayout.setOnClickListener(this);

        pointsText = view.findViewById(R.id.tv_points);

        studyHistoryText = view.findViewById(R.id.tv_study_history);
        collectBookText = view.findViewById(R.id.tv_collect_book);

        studyHistoryLayout = view.findViewById(R.id.ll_study_history);
        studyHistoryLayout.setOnClickListener(this);

        collectLayout = view.findViewById(R.id.ll_collect);
        collectLayout.setOnClickListener(this);

        pcLayout = view.findViewById(R.id.ll_pc);
        pcLayout.setOnClickListener(this);

        unlockLayout = view.findViewById(R.id.ll_unlock);
        unlockLayout.setOnClickListener(this);

        myDownloadLayout = view.findViewById(R.id.ll_my_download);
        myDownloadLayout.setOnClickListener(this);

        feedbackLayout = view.findViewById(R.id.ll_feedback);
        feedbackLayout.setOnClickListener(this);

        shareLayout = view.findViewById(R.id.ll_share);
        shareLayout.setOnClickListener(this);

        aboutMeLayout = view.findViewById(R.id.ll_aboutme);
        aboutMeLayout.setOnClickListener(this);

        appProtocolLayout = view.findViewById(R.id.ll_app_protocol);
        appProtocolLayout.setOnClickListener(this);

        memberProtocolLayout = view.findViewById(R.id.ll_member_protocol);
        memberProtocolLayout.setOnClickListener(this);

        informLayout = view.findViewById(R.id.ll_inform);
        informLayout.setOnClickListener(this);

        praiseLayout = view.findViewById(R.id.ll_haoping);
        praiseLayout.setOnClickListener(this);

        versionLayout = view.findViewById(R.id.ll_version);
        versionLayout.setOnClickListener(this);

        versionText = view.findViewById(R.id.tv_version);
        versionText.setText(AppUtils.getAppVersionName());

        newVersionDot = view.findViewById(R.id.view_hot_dot_new_version);

        testText = view.findViewById(R.id.tv_test);
        testLayout = view.findViewById(R.id.ll_test);

        updateUnlockEntryVisibility();
    }

    private void refreshConfig() {
        if (presenter != null){
            presenter.requestUserCenterConfig();
        }
    }

    private void updateUnlockEntryVisibility() {
        if (unlockLayout != null){
            // The unlock entry is hidden in mode 1. This is rechecked on every NetworkEvent.
            if (AppConstants.CURRENT_MODE == 1){
                unlockLayout.setVisibility(View.GONE);
            }else {
                unlockLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateSignStatus() {
        //用户签到状态,已签到就改成已签到
        if (UserManager.getInstance().hasUser()) {
            if (presenter != null) {
                presenter.showUserCenterEmpty();
            }
        } else {
            if (signStatusText != null){
                signStatusText.setText("签到");
            }
        }
    }

    private void reloadUserData(){
        if (UserManager.getInstance().hasUser()) {
            if (presenter != null) {
                presenter.syncUserInfo();
            }
        }else {
            showUserInfo(10);
        }
    }


    private void updateShareVisibility(){
        // The share row shows only while a share URL is stored.
        String shareUrl = SPUtils.getPreference("key_pref_share_config_url", "");
        if (TextUtils.isEmpty(shareUrl)){
            shareLayout.setVisibility(View.GONE);
        }else {
            shareLayout.setVisibility(View.VISIBLE);
        }
    }

    // code only tags the log line with the caller
    private void showUserInfo(int code) {
        LogUtils.e("CHAI", "initUserInfo------->" + code);
        if (!UserManager.getInstance().hasUser()) {
            if (usernameText != null) usernameText.setText(context.getResources().getString(R.string.username_placehold));
            if (usernameSmallText != null) usernameSmallText.setText(context.getResources().getString(R.string.username_placehold));
            if (avatarImage != null) avatarImage.setImageResource(R.drawable.icon_user_default_avatar);
            if (avatarImageSmall != null) avatarImageSmall.setImageResource(R.drawable.icon_user_default_avatar);
            if (pointsText != null) pointsText.setText(String.valueOf(0));
            if (vipValidityText != null){
                vipValidityText.setText("立即开通会员");
                vipValidityText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onOpenVip();
                        }
                    }
                });
            }
            if(vipLogoLayout != null) vipLogoLayout.setVisibility(View.GONE);
            if (studyHistoryText != null) studyHistoryText.setText(String.valueOf(0));
            if (collectBookText != null) collectBookText.setText(String.valueOf(0));
            return;
        }
        // Logged in but with no stored user, nothing is repainted and the fields keep their
        // previous values.
        UserBean user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            LogUtils.e("token", user.getToken());
            String username = user.getUserName();
            if (!TextUtils.isEmpty(username)) {
                if (usernameText != null) usernameText.setText(username);
                if (usernameSmallText != null) usernameSmallText.setText(username);
            } else {
                if (usernameText != null) usernameText.setText(user.getShowPhone());
                if (usernameSmallText != null) usernameSmallText.setText(user.getShowPhone());
            }

            if (avatarImage != null) {
                BitmapUtils.loadImageWithPlaceholder(avatarImage, user.getAvatar(), R.drawable.icon_user_default_avatar);
            }
            if (avatarImageSmall != null) {
                BitmapUtils.loadImageWithPlaceholder(avatarImageSmall, user.getAvatar(), R.drawable.icon_user_default_avatar);
            }

            // Three states: no expiry means offer to open; an expiry before the server-supplied
            // current date means offer to renew; otherwise the expiry day is shown and tapping
            // opens the user info. The comparison uses getCurDate, not the device clock.
            if (vipValidityText != null) {
                String vipStr = user.getVipValidity();//会员到期时间
                String todayStr = user.getCurDate();//系统当前时间
                if (TextUtils.isEmpty(vipStr)) {
                    vipValidityText.setText("立即开通会员");
                    // The listener is replaced on every call, so the last state painted decides
                    // what a tap does.
                    vipValidityText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ClickUtils.isFastDoubleClick()) {
                                if (callback != null) {
                                    callback.onOpenVip();
                                }
                            }
                        }
                    });
                    vipLogoLayout.setVisibility(View.GONE);
                } else {
                    SimpleDateFormat ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    try {
                        // If either time fails to parse, the text, listener and logo stay as they
                        // were.
                        Date vipDate = ss.parse(vipStr);
                        Date nowDate = ss.parse(todayStr);
                        if(vipDate.before(nowDate)){
                            vipValidityText.setText("会员已过期，立即续费");
                            vipValidityText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!ClickUtils.isFastDoubleClick()) {
                                        if (callback != null) {
                                            callback.onOpenVip();
                                        }
                                    }
                                }
                            });
                            vipLogoLayout.setVisibility(View.GONE);
                        }else {
                            // Only the day is shown. The width in "%1s" is one character, so the
                            // full date prints unchanged.
                            SimpleDateFormat userStr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                            String format = userStr.format(vipDate);
                            vipValidityText.setText(String.format("%1s到期", format));
                            vipValidityText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!ClickUtils.isFastDoubleClick()) {
                                        if (UserManager.getInstance().hasUser()){
                                            ActivityNavigator.startUserInfoForResult(getActivity(), 0);
                                        }else {
                                            ActivityNavigator.startOauthLoginForResult(getActivity(), 1000);
                                        }
                                    }
                                }
                            });
                            vipLogoLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            int myPoints = user.getPoint();
            if (pointsText != null) pointsText.setText(String.valueOf(myPoints));

            int readHistoryCount = user.getStudyHistory();
            if (studyHistoryText != null) studyHistoryText.setText(String.valueOf(readHistoryCount));

            int collectBookCount = user.getCollectBook();
            if (collectBookText != null) collectBookText.setText(String.valueOf(collectBookCount));
        }
    }

    private void openMessages(){
        ActivityNavigator.startMessageCenterForResult(getActivity(), 1021, 0);
    }

    /**
     * Runs the user reload, sign status and config refresh in turn. Each one is skipped by its own
     * guard when there is no user or presenter.
     */
    private void syncUserData() {
        reloadUserData();
        updateSignStatus();
        refreshConfig();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // callback stays null when the host does not implement UserCenterCallback, and every
        // guarded use then does nothing.
        if (context instanceof UserCenterCallback) {
            callback = (UserCenterCallback) context;
        }
    }

    @Override
    public void onClick(View v) {
        // Every entry is behind the fast-double-click guard, so a quick second tap is dropped.
        if (!ClickUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.iv_setting:
                    if (getActivity() != null) {
                        ActivityNavigator.startSetting(getActivity());
                    }
                    break;
                case R.id.iv_message:
                    if (UserManager.getInstance().hasUser()){
                        openMessages();
                    }else {
                        // Request 1021 means a successful login in onActivityResult goes on to
                        // open the message center.
                        ActivityNavigator.startOauthLoginForResult(getActivity(), 1021);
                    }
                    break;
                case R.id.iv_vip_card:
                    if (callback != null) {
                        callback.onOpenVip();
                    }
                    break;
                case R.id.civ_avatar:
                case R.id.civ_avatar2:
                case R.id.tv_username:
                case R.id.tv_username2:
                    if (UserManager.getInstance().hasUser()) {
                        ActivityNavigator.startUserInfoForResult(getActivity(), 0);
                    } else {
                        // Request 1000 repaints the user info after a successful login.
                        ActivityNavigator.startOauthLoginForResult(getActivity(), 1000);
                    }
                    break;
                case R.id.ll_sign_root:
                    if (UserManager.getInstance().hasUser()) {
                        // Request 1024 reloads user data and sign status on return, whatever the
                        // result code.
                        ActivityNavigator.startWebPageForResult(getActivity(), UrlConstants.signUrl, 1024);
                    } else {
                        ActivityNavigator.startOauthLoginForResult(getActivity(), 1000);
                    }
                    break;
                case R.id.ll_my_points:
                    if (UserManager.getInstance().hasUser()) {
                        ActivityNavigator.startWebPage(getActivity(), UrlConstants.pointsDetailUrl);
                    } else {
                        ActivityNavigator.startOauthLoginForResult(getActivity(), 1000);
                    }
                    break;
                case R.id.ll_study_history:
                    ActivityNavigator.startStudyHistoryForResult(getActivity(), 1010);
                    break;
                case R.id.ll_collect:
                    ActivityNavigator.startCollect(getActivity(), 0);
                    // Logged-out users reach these pages without a login prompt.
                    break;
                case R.id.ll_pc:
                    ActivityNavigator.startWebPage(getActivity(), "https://www.app-site.example/pc/pc_tips.html");
                    break;
                case R.id.ll_unlock:
                    ActivityNavigator.startUnlock(getActivity());
                    break;
                case R.id.ll_my_download:
                    ActivityNavigator.startMyDownloadForResult(getActivity(), 0);
                    break;
                case R.id.ll_feedback:
                    ActivityNavigator.startFeedback(getActivity());
                    break;
                case R.id.ll_share:
                    showUserCenterCallbackShare();
                    break;
                case R.id.ll_aboutme:
                    ActivityNavigator.startAboutMe(getActivity());
                    break;
                case R.id.ll_app_protocol:
                    ActivityNavigator.openPrivacyStatement(getActivity());
                    break;
                case R.id.ll_member_protocol:
                    ActivityNavigator.startWebPage(getActivity(), UrlConstants.memberProtocolUrl);
                    break;
                case R.id.ll_inform:
                    ActivityNavigator.startFeedbackWithTitle(getActivity(), "举报");
                    break;
                case R.id.ll_haoping:
                    openMarket();
                    break;
                case R.id.ll_version:
                    // The presenter's answer comes back through showVersionDialog and is handed to
                    // the host.
                    if (presenter != null){
                        presenter.requestNewVersion(true);
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter registers itself through showData, which fills the presenter field.
        new UserCenterPresenter(this);
        // Computed before the view exists, so the scroll listener never divides by zero.
        titleScrollRange = DensityUtil.dip2px(getActivity(), 60);
        // Registered in onCreate and unregistered in onDestroy. Sticky events can be delivered
        // during this call, before initViews has run, and the null checks on the view fields cover
        // that case.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after initViews, so the stored user is painted into views that exist.
        showUserInfo(3);
        updateSignStatus();
        updateShareVisibility();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1024) {
            //签到接口
            reloadUserData();
            updateSignStatus();
        }
        // Login results count only on RESULT_OK. A cancelled login leaves the page as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                showUserInfo(6);
            }
            if (requestCode == 1021) {
                openMessages();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (presenter != null){
            // Called after unregistering, so no event can start a new load on this fragment.
            presenter.hideLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-fetched on every resume so the message and version dots stay current.
        refreshConfig();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void signTodayEvent(ActiveStateEvent event) {
        if (event != null) {
            if (signStatusText != null) {
                if (event.active) {
                    signStatusText.setText("已签到");
                } else {
                    signStatusText.setText("签到");
                }

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(EnabledEvent event) {
        if (event != null) {
            if (event.getEnabled()) {
                reloadUserData();
            } else {
                showUserInfo(5);
            }
            updateSignStatus();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUpdateCollectBookEvent(BookInfoEvent event) {
        if (event != null) {
            reloadUserData();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUpdateCollectBookEvent(ErrorEvent event) {
        if (event != null) {
            reloadUserData();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStudyHistoryUpdate(LockEvent event) {
        if (event != null) {
            reloadUserData();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUpdateUIEvent(NetworkEvent event) {
        updateUnlockEntryVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfo(AlbumEvent event) {
        if (event != null) {
            showUserInfo(4);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void synUserInfo(PauseEvent event) {
        if (event != null) {
            syncUserData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCollectEvent(BookInfoEvent event) {
        if (event != null) {
            reloadUserData();
        }
    }
}
