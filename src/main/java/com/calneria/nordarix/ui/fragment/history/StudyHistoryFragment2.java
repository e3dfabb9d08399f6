/*
 * Shows the signed-in user's video study history as a list with sticky headers, grouping records
 * by the calendar day each was last opened. On first view creation, on pull-to-refresh and on
 * certain EventBus events, refreshData checks network and login and then asks the presenter for
 * history. The presenter, built in onCreate with this fragment as its callback target, answers
 * through showProgress, showVideoList, showVideoStudyHistoryError and showHistoryDeleted. A long
 * press opens a confirm dialog that asks the presenter to delete a record. A successful delete
 * removes it locally and broadcasts a LockEvent(false) half a second later. The EmptyLayout is
 * switched between loading, content, login-prompt, no-network, no-records and server-error states.
 */
package com.calneria.nordarix.ui.fragment.history;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.event.LockEvent;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.model.VideoBooks;
import com.calneria.nordarix.ui.adapter.VideoGroupAdapter;
import com.nordarix.ui.presenter.VideoBookManagePresenter;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.util.VibratorUtils;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.widget.EmptyLayout;
import com.calneria.nordarix.widget.itemDecoration.SuspensionDecoration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import contract.VideoListContract2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyHistoryFragment2 extends MessageFragment implements VideoListContract2.Presenter {

    private SmartRefreshLayout refreshLayout;
    private EmptyLayout emptyLayout;
    private RecyclerView recyclerView;

    /**
     * Set to true when an EnabledEvent or LockEvent arrives while getUserVisibleHint() reports the
     * fragment as not visible.
     */
    private boolean needsRefresh = false;
    private VideoListContract2.View2 presenter;
    private VideoGroupAdapter adapter;
    private SuspensionDecoration itemDecoration;
    private OnStartStudyListener listener;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0 and Saturday (7)
     * maps to index 6.
     */
    String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};


    /**
     * Vibrates for 50 ms, then asks for confirmation. Confirm dismisses the dialog and re-checks
     * the network: with a network it sends the delete request, and without one it only shows a
     * toast. Cancel just dismisses.
     */
    private void showDeleteDialog(VideoBookModel bookModel) {
        if (getActivity() == null) return;

        VibratorUtils.vibrate(50L);

        TwoButtonDialog dialog = new TwoButtonDialog.Builder(getActivity())
                .setTitle("删除学习记录")
                .setMessage("你确定要删除《" + bookModel.getName() + "》课程学习记录吗？")
                .setConfirmButton(SPUtils.getApp().getString(com.calneria.nordarix.R.string.dialog_positive_button_delete), (dialog1, which) -> {
                    dialog1.dismiss();
                    // 检查网络状态
                    if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                        if (presenter != null) {
                            // Falls back to "unknown" when no user is logged in or getCurrentUser
                            // returns null; the delete request is still sent with that id.
                            String userId = "unknown";
                            if (UserManager.getInstance().hasUser()) {
                                UserBean user = UserManager.getInstance().getCurrentUser();
                                if (user != null) {
                                    userId = user.getUserId();
                                }
                            }
                            presenter.deleteVideoStudyHistory(userId, bookModel.getId());
                        }
                    } else {
                        showShortToast("当前网络不可用");
                    }
                })
                .setCancelButton("取消", (dialog1, which) -> dialog1.dismiss())
                .build();

        dialog.show();
    }

    /**
     * With network and a user it loads data. With network but no user it shows a login prompt
     * whose button starts login with request code 1000. Without network it shows the no-network
     * error only when the list is empty, so rows already shown stay visible.
     */
    private void refreshData(boolean showLoading) {
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (UserManager.getInstance().hasUser()) {
                requestData(showLoading);
            } else {
                emptyLayout.setErrorImage(R.drawable.empty_no_login);
                emptyLayout.setRetryListener(v -> ActivityNavigator.startOauthLoginForResult(getActivity(), 1000));
                emptyLayout.setErrorText("登录后才可以查看哦～");
                emptyLayout.setRetryText("去登录");
                emptyLayout.showError();
                // Pull-to-refresh stays off while logged out; showVideoList turns it back on once
                // non-empty data arrives.
                refreshLayout.setEnableRefresh(false);
            }
        } else {
            // 无网络
            if (adapter != null && adapter.getData().isEmpty()) {
                emptyLayout.setErrorImage(R.drawable.empty_no_net);
                emptyLayout.setRetryListener(v -> refreshData(true));
                emptyLayout.setErrorText("当前网络不可用哦～");
                emptyLayout.setRetryText("立即重试");
                emptyLayout.showError();
            }
        }
    }

    private void requestData(boolean showProgress) {
        if (presenter != null) {
            // showProgress is passed through, and the presenter decides whether to call back
            // showProgress(true) for the full-screen loading state.
            presenter.requestVideoStudyHistory(showProgress, true);
        }
    }

    public static StudyHistoryFragment2 newInstance() {
        return new StudyHistoryFragment2();
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        emptyLayout = view.findViewById(R.id.emptylayout);
        recyclerView = view.findViewById(R.id.rv_study);
        // 初始化刷新控件参数
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        // The network is checked before refreshData, so an offline pull ends through showError
        // with a toast and a failed refresh, not through refreshData's no-network branch.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    refreshData(false);
                } else {
                    showError(SPUtils.getApp().getString(com.calneria.nordarix.R.string.network_not_available));
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with no data; rows are supplied later through setNewData in showVideoList.
        adapter = new VideoGroupAdapter(context, null);
        recyclerView.setAdapter(adapter);

        // 关闭条目变化动画
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);


        adapter.setOnVideoClickListener(videoBookModel -> {
            if (getActivity() != null) {
                ActivityNavigator.startVideoCourseList(getActivity(), videoBookModel.getId());
            }
        });

        adapter.setOnVideoLongClickListener(videoBookModel -> showDeleteDialog(videoBookModel));

        // Draws the sticky date headers: 40 dp tall, text 20 dp from the left, black on white. Its
        // items must be the same group list the adapter holds, or headers and rows drift apart.
        itemDecoration = new SuspensionDecoration(context);
        itemDecoration.setBackgroundColor(Color.parseColor("#ffffff"))
                .setTextColor(Color.parseColor("#000000"))
                .setTextLeftOffset(DensityUtil.dip2px(SPUtils.getApp(), 20.0F))
                .setTextSize((int) SPUtils.getApp().getResources().getDimension(R.dimen.text_size_14))
                .setSuspensionHeight(DensityUtil.dip2px(SPUtils.getApp(), 40.0F));
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * showEmpty is called first, but the final showError wins. The visible result is the error
     * view, set up with the no-records image and a button that forwards to the host's
     * onStartStudy.
     */
    private void showEmptyView() {
        emptyLayout.showEmpty();
        emptyLayout.setRetryListener(v -> {
            if (listener != null) {
                listener.onStartStudy();
            }
        });
        emptyLayout.setErrorImage(R.drawable.empty_no_track);
        emptyLayout.setErrorText("还没有学习记录哦～");
        emptyLayout.setRetryText("去学习");
        emptyLayout.showError();
    }


    /**
     * Today's and yesterday's dates are formatted once before the loop. Each record's "yyyy-MM-dd
     * HH:mm:ss" lastOpenDate is parsed and labelled 今天, 昨天, or its date plus weekday. The record
     * is then appended to the group with an equal label or starts a new one. Groups keep the order
     * in which each label first appears, and records whose date fails to parse are skipped.
     */
    @NonNull
    private List<VideoBooks> groupByDate(List<VideoBookModel> list) {
        List<VideoBooks> resultlistData = new ArrayList<>();
        if (!list.isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
            String today = sdf.format(new Date());
            Calendar calendar = Calendar.getInstance();
            // The shared calendar is moved back one day to compute yesterday. The loop then resets
            // it with setTime for each record, so yesterday must be taken before the loop.
            calendar.add(Calendar.DATE, -1);
            String yesterday = sdf.format(calendar.getTime());

            for (VideoBookModel videoBookModel : list) {
                String strDate = videoBookModel.getLastOpenDate();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                try {
                    Date currentDateAndTime = format.parse(strDate);
                    String strZeroTime = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(currentDateAndTime);
                    calendar.setTime(currentDateAndTime);
                    // For a record two days old that fell on a Wednesday, DAY_OF_WEEK is 4 and
                    // this gives 3. The label becomes the formatted date, a space, and
                    // weekDays[3].
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                    String currentdate = "";
                    if (today.equals(strZeroTime)) {
                        currentdate = "今天";
                    } else if (yesterday.equals(strZeroTime)) {
                        currentdate = "昨天";
                    } else {
                        currentdate = strZeroTime + " " + weekDays[dayOfWeek];
                    }
                    boolean isHave = false;
                    // Labels are compared as strings, so records from the same day join one group
                    // even when they are not adjacent in the input list.
                    for (VideoBooks data : resultlistData) {
                        if (data.getDate().equals(currentdate)) {
                            isHave = true;
                            if (data.getBookList() == null) {
                                data.setBookList(new ArrayList<>());
                            }
                            data.getBookList().add(videoBookModel);
                        }
                    }
                    if (!isHave) {
                        VideoBooks videoBooks = new VideoBooks();
                        List<VideoBookModel> model = new ArrayList<>();
                        model.add(videoBookModel);
                        videoBooks.setDate(currentdate);
                        videoBooks.setBookList(model);
                        resultlistData.add(videoBooks);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultlistData;
    }

    /**
     * Finishing refresh and load-more with false stops the header and footer animations and marks
     * them failed.
     */
    @Override
    public void showError(String msg) {
        showShortToast(msg);
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void setPresenter(VideoListContract2.View2 presenter) {
        this.presenter = presenter;
    }

    /**
     * Hiding progress reveals content even for an empty list; showVideoList may switch to the
     * empty view afterwards.
     */
    @Override
    public void showProgress(boolean show) {
        if (emptyLayout != null) {
            if (show) {
                emptyLayout.showLoading();
            } else {
                emptyLayout.showContent();
            }
        }
    }


    @Override
    public void showEmpty(boolean show) {
    }

    @Override
    public void showDeleteHistoryError(String message) {
        showShortToast(message);
    }

    /**
     * The toast always appears. The full-screen error carrying the server message replaces the
     * view only when nothing is listed, so a failed refresh keeps the old rows.
     */
    @Override
    public void showVideoStudyHistoryError(String msg) {
        showShortToast(msg);
        if (adapter.getData().isEmpty()) {
            emptyLayout.setErrorImage(R.drawable.empty_no_net);
            emptyLayout.setRetryListener(v -> refreshData(true));
            emptyLayout.setErrorText(msg);
            emptyLayout.setRetryText("立即重试");
            emptyLayout.showError();
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    /**
     * Non-empty data is grouped and given to both the adapter and the decoration, and
     * pull-to-refresh is re-enabled. Null or empty data shows the no-records view. The refresh
     * always finishes as successful here.
     */
    @Override
    public void showVideoList(List<VideoBookModel> videoModels) {
        // 视频列表
        if (videoModels != null && !videoModels.isEmpty()) {
            // 展示数据前按照日期分组
            List<VideoBooks> dataList = groupByDate(videoModels);
            if (adapter != null) {
                adapter.setNewData(dataList);
            }
            if (itemDecoration != null) {
                itemDecoration.setItems(dataList);
            }
            refreshLayout.setEnableRefresh(true);
        } else if (adapter != null) {
            showEmptyView();
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnStartStudyListener) {
            listener = (OnStartStudyListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events are received for the fragment's
        // whole lifetime, not just while its view exists.
        EventBus.getDefault().register(this);

        presenter = new VideoBookManagePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study_history, container, false);
        // initViews runs before the view is returned, so every view field is set by the time
        // onViewCreated calls refreshData.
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

    /**
     * Reloads without the loading overlay when visible; otherwise only sets needsRefresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(EnabledEvent event) {
        if (getUserVisibleHint()) {
            refreshData(false);
        } else {
            needsRefresh = true;
        }
    }

    /**
     * When visible, only events with getLocked() true trigger a reload, so the LockEvent(false)
     * this fragment posts after a delete does not reload it. When not visible, any LockEvent sets
     * needsRefresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStudyHistoryUpdate(LockEvent event) {
        if (getUserVisibleHint()) {
            if (event != null && event.getLocked()) {
                refreshData(false);
            }
        } else {
            needsRefresh = true;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load shows the full-screen loading state.
        refreshData(true);
    }

    // 学习记录删除成功后的处理
    @Override
    public void showHistoryDeleted(String bookId) {
        // removeVideo reports whether a matching record was found. The toast, the decoration
        // update and the broadcast happen only in that case, while the empty check below always
        // runs.
        if (!TextUtils.isEmpty(bookId) && adapter != null) {
            boolean isDeleted = adapter.removeVideo(bookId);

            if (isDeleted) {
                showShortToast("学习记录已删除");

                // 更新 decoration 的数据
                List<VideoBooks> updatedData = adapter.getData();
                // The decoration is refreshed only when groups remain; an empty list is handled by
                // the empty view instead.
                if (updatedData != null && !updatedData.isEmpty()) {
                    itemDecoration.setItems(updatedData);
                }

                // 延迟 500 毫秒发送学习记录更新事件
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new LockEvent(false));
                    }
                }, 500L);
            }

            // 检查是否需要显示空状态
            setRefreshing(adapter.getData().isEmpty());
        }
    }

    @Override
    public void setRefreshing(boolean isEmpty) {
        if (isEmpty) {
            if (adapter.getData().isEmpty()) {
                showEmptyView();
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        } else {
            emptyLayout.showContent();
        }
    }

    // 点击去学习按钮
    public interface OnStartStudyListener {
        void onStartStudy();
    }
}
