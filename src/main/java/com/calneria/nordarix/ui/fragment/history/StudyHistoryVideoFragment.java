/*
 * Shows the user's video-course study history as a list grouped under date headers, with
 * pull-to-refresh, tap to open a course and long-press to delete a record. The presenter is
 * created in onCreate and reports back through the Contract.View callbacks: showStudyHistory,
 * showStudyHistoryFailed and deleteStudyHistorySuccess. dataTransform turns each loaded list into
 * dated VideoBooks sections, and those sections feed both the adapter and the SuspensionDecoration
 * header. Study-history and login EventBus events reload the list when the fragment is visible;
 * when it is hidden they set a flag that setUserVisibleHint acts on later. Network and login state
 * are checked before each load, and EmptyLayout shows the no-login, no-network, failure or empty
 * page.
 */
package com.calneria.nordarix.ui.fragment.history;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.alvimex.book.view.dialog.TBDialog;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseFragment;
import com.calneria.nordarix.event.LoginEvent;
import com.calneria.nordarix.event.StudyHistoryUpdateEvent;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.model.VideoBooks;
import com.calneria.nordarix.ui.adapter.StudyHistoryVideoAdapter2;
import com.calneria.nordarix.ui.contract.StudyHistoryVideoContract;
import com.calneria.nordarix.ui.presenter.StudyHistoryVideoPresenter;
import com.calneria.nordarix.util.JumpUtils;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.util.UserUtils;
import com.calneria.nordarix.util.VibrateUtils;
import com.calneria.nordarix.widget.EmptyLayout;
import com.calneria.nordarix.widget.itemDecoration.SuspensionDecoration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyHistoryVideoFragment extends BaseFragment implements StudyHistoryVideoContract.View {

    private RecyclerView rv_study;
    private SmartRefreshLayout refreshLayout;
    private EmptyLayout emptylayout;
    private SuspensionDecoration suspensionDecoration;
    private StudyHistoryVideoAdapter2 mAdapter;
    /**
     * Set only when the host Context implements OnItemClickListener; otherwise it stays null and
     * the empty page's button does nothing.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * Built in onCreate but replaceable through setPresenter; every call site here null-checks it.
     */
    private StudyHistoryVideoContract.Presenter mPresenter;
    /**
     * Pending-reload flag, set by events that arrive while the fragment is hidden and cleared in
     * setUserVisibleHint when it next becomes visible.
     */
    private boolean studyHistoryUpdate = false;

    public static StudyHistoryVideoFragment newInstance() {
        return new StudyHistoryVideoFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host activity that implements the interface gets the "go to video home" callback.
        if (context instanceof OnItemClickListener) {
            onItemClickListener = (OnItemClickListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with the unregister call in onDestroy, so the subscription lasts
        // as long as the fragment instance, not just its view.
        EventBus.getDefault().register(this);
        mPresenter = new StudyHistoryVideoPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study_history, container, false);
        setupUI(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the first load passes true to show the loading UI; later reloads pass false so the
        // current list stays on screen while data loads.
        loadStudyHistory(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mPresenter != null) {
            // Lets the presenter release its work when the fragment is destroyed.
            mPresenter.unsubscribe();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reload once when shown after an update or login event arrived while hidden.
        if (isVisibleToUser && studyHistoryUpdate && emptylayout != null) {
            // The flag is cleared before loading, so one pending event set produces exactly one
            // reload. If emptylayout is still null, the flag is kept for a later call.
            studyHistoryUpdate = false;
            loadStudyHistory(false);
        }
    }

    private void setupUI(View fragmentView) {
        refreshLayout = fragmentView.findViewById(R.id.refreshLayout);
        emptylayout = fragmentView.findViewById(R.id.emptylayout);
        rv_study = fragmentView.findViewById(R.id.rv_study);

        refreshLayout.setEnableRefresh(true);
        // Only pull-to-refresh is used; load-more stays off because the whole history arrives in
        // one load.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // When offline, showErrorMsg finishes the refresh with a failure so the header
                // spinner stops instead of hanging.
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    loadStudyHistory(false);
                } else {
                    showErrorMsg(SPUtils.getApp().getString(R.string.network_not_available));
                }
            }
        });

        rv_study.setHasFixedSize(true);
        rv_study.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with no data; showStudyHistory fills it through setNewData.
        mAdapter = new StudyHistoryVideoAdapter2(mContext, null);
        rv_study.setAdapter(mAdapter);
        ((SimpleItemAnimator)rv_study.getItemAnimator()).setSupportsChangeAnimations(false);

        mAdapter.setOnSubItemClickListener(new StudyHistoryVideoAdapter2.OnSubItemClickListener() {
            @Override
            public void onItemClick(VideoBookModel book) {
                // A click can arrive after the fragment is detached, so the jump is skipped when
                // there is no activity.
                if (getActivity() != null) {
                    JumpUtils.goToVideoCourseListActivity(getActivity(), book.getId());
                }
            }
        });
        mAdapter.setOnSubItemLongClickListener(new StudyHistoryVideoAdapter2.OnSubItemLongClickListener() {
            @Override
            public void onItemLongClick(VideoBookModel book) {
                // Long-pressing a course opens the delete confirmation rather than acting at once.
                deleteStudyHistory(book);
            }
        });

        // The sticky date-header decoration gets the same section list as the adapter, in
        // showStudyHistory and deleteStudyHistorySuccess, so its headers stay aligned with the
        // sections.
        suspensionDecoration = new SuspensionDecoration(mContext);
        suspensionDecoration.setBackgroundColor(Color.parseColor("#ffffff"));
        suspensionDecoration.setTextColor(Color.parseColor("#000000"));
        // The offset and the header height are converted from dp to pixels for the current screen
        // density.
        suspensionDecoration.setTextLeftOffset(DensityUtil.dip2px(SPUtils.getApp(), 20f));
        suspensionDecoration.setTextSize((int) (SPUtils.getApp().getResources().getDimension(R.dimen.text_size_14)));
        suspensionDecoration.setSuspensionHeight(DensityUtil.dip2px(SPUtils.getApp(), 40f));
        rv_study.addItemDecoration(suspensionDecoration);
    }

    private void deleteStudyHistory(final VideoBookModel book) {

        if (getActivity() == null) {
            return;
        }

        // Gives 50 ms of haptic feedback to confirm the long press before the dialog appears.
        VibrateUtils.vibrate(50L);

        TBDialog.Builder builder = new TBDialog.Builder(getActivity());
        builder.setTitle("删除学习记录");
        builder.setMessage("你确定要删除《" + book.getName() + "》课程学习记录吗？");
        builder.setPositiveButton(SPUtils.getApp().getString(R.string.dialog_positive_button_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Network is checked again on confirmation because time may have passed since the
                // dialog opened.
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    if (mPresenter != null) {
                        // Uses "unknown" when no one is logged in or no current user is available.
                        String userId = "unknown";
                        if (UserUtils.getInstance().isLogin()) {
                            UserBean user = UserUtils.getInstance().getCurrentUser();
                            if (user != null) {
                                userId = user.getUserId();
                            }
                        }
                        // The outcome comes back through deleteStudyHistorySuccess or
                        // deleteStudyHistoryFailed.
                        mPresenter.deleteStudyHistory(userId, book.getId());
                    }
                } else {
                    showToast("当前网络不可用");
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Takes one of three paths. Online and logged in, it loads from the server. Online but logged
     * out, it shows a login prompt and disables refresh. Offline, it shows a no-network page only
     * if nothing is displayed yet.
     */
    private void loadStudyHistory(boolean isShowLoadingUI) {
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (UserUtils.getInstance().isLogin()) {
                // 加载学习记录
                loadStudyHistoryFromRemote(isShowLoadingUI);
            } else {
                emptylayout.setErrorImage(R.drawable.empty_no_login);
                emptylayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens login with request code 1000; a later LoginEvent triggers the
                        // reload.
                        JumpUtils.goToLoginActivity(getActivity(), 1000);
                    }
                });
                emptylayout.setErrorText("登录后才可以查看哦～");
                emptylayout.setRetryText("去登录");
                emptylayout.showError();
                // Refresh stays off while logged out; showStudyHistory turns it back on once
                // records arrive.
                refreshLayout.setEnableRefresh(false);
            }
        } else {
            // Offline with data already on screen, the old list is kept and no error page covers
            // it.
            if (mAdapter != null && mAdapter.getData().isEmpty()) {
                emptylayout.setErrorImage(R.drawable.empty_no_net);
                emptylayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadStudyHistory(true);
                    }
                });
                emptylayout.setErrorText("当前网络不可用哦～");
                emptylayout.setRetryText("立即重试");
                emptylayout.showError();
            }
        }
    }

    private void loadStudyHistoryFromRemote(boolean isShowLoadingUI) {
        if (mPresenter != null) {
            // The loading-UI flag is passed through; results return through the View callbacks
            // below.
            mPresenter.loadStudyHistory(isShowLoadingUI, true);
        }
    }

    @Override
    public void showStudyHistory(List<VideoBookModel> bookList) {
        // A null or empty result shows the empty page, and refresh is not re-enabled on this path.
        if (bookList == null || bookList.isEmpty()) {
            // 没有学习记录时显示空页面
            if (mAdapter != null) {
                showEmptyView();
            }
        } else {
            // Groups the records into dated sections before they reach the adapter and the
            // decoration.
            List<VideoBooks> list = dataTransform(bookList);
            if (mAdapter != null) {
                mAdapter.setNewData(list);
            }
            if (suspensionDecoration != null) {
                suspensionDecoration.setItems(list);
            }
            // Re-enables refresh, which the logged-out path in loadStudyHistory may have turned
            // off.
            refreshLayout.setEnableRefresh(true);
        }
        // Both finishes run on every outcome, so any active refresh or load-more indicator stops.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one: Sunday, value 1, maps to index 0, and Saturday,
     * value 7, maps to index 6.
     */
    String[] weeks = { "星期日","星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

    /**
     * Groups records by the day they were last opened. Each label is "today", "yesterday", or the
     * date followed by its weekday. Groups appear in the order their first record occurs in the
     * input, and records keep input order within a group. For example, two records from today and
     * one from three days earlier give two groups: "today" with two records, and "<date>
     * <weekday>" with one.
     */
    private List<VideoBooks> dataTransform(List<VideoBookModel> bookList) {
        List<VideoBooks> list = new ArrayList<>();
        if (!bookList.isEmpty()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
            // Today and yesterday are formatted in the same pattern as each record's date, so a
            // plain string comparison decides the label.
            String todayStr = format.format(new Date());

            Calendar calendar = Calendar.getInstance();
            // The calendar is moved back one day to produce yesterday's string, then reused for
            // each record's weekday.
            calendar.add(Calendar.DATE, -1);
            format = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
            String yesterdayStr = format.format(calendar.getTime());

            for (VideoBookModel model : bookList) {
                String lastOpenDate = model.getLastOpenDate();
                // lastOpenDate must match "yyyy-MM-dd HH:mm:ss"; text that does not match throws
                // ParseException, and that record is dropped in the catch below.
                format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                try {
                    Date date = format.parse(lastOpenDate);
                    format = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
                    String dateStr = format.format(date);

                    // setTime replaces the shifted date, so the yesterday offset does not affect
                    // the weekday.
                    calendar.setTime(date);
                    int week = calendar.get(Calendar.DAY_OF_WEEK); // 星期日的值为1，星期一的值为2
                    week = week - 1;
                    String weekStr = weeks[week];

                    String dateWithWeek = "";
                    if (todayStr.equals(dateStr)) {
                        dateWithWeek = "今天";
                    } else if (yesterdayStr.equals(dateStr)) {
                        dateWithWeek = "昨天";
                    } else {
                        dateWithWeek = dateStr + " " + weekStr;
                    }

                    // A linear search by label. Labels are added only when no match exists, so at
                    // most one group matches and gets the record.
                    boolean has = false;
                    for (VideoBooks books : list) {
                        if (books.getDate().equals(dateWithWeek)) {
                            if (books.getBookList() == null) {
                                books.setBookList(new ArrayList<VideoBookModel>());
                            }
                            books.getBookList().add(model);
                            has = true;
                        }
                    }

                    // The first record with a new label starts a new group at the end of the list.
                    if (!has) {
                        VideoBooks books = new VideoBooks();
                        List<VideoBookModel> bookList1 = new ArrayList<>();
                        bookList1.add(model);
                        books.setDate(dateWithWeek);
                        books.setBookList(bookList1);
                        list.add(books);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    @Override
    public void showStudyHistoryFailed(String errMsg) {
        showToast(errMsg);
        // If earlier data is on screen, only the toast is shown and the stale list stays;
        // otherwise the failure page offers a retry with the loading UI.
        if (mAdapter.getData().isEmpty()) {
            emptylayout.setErrorImage(R.drawable.empty_no_net);
            emptylayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadStudyHistory(true);
                }
            });
            emptylayout.setErrorText(errMsg);
            emptylayout.setRetryText("立即重试");
            emptylayout.showError();
        }
        if (refreshLayout != null) {
            // Passing false finishes the refresh as failed rather than successful.
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void deleteStudyHistorySuccess(String bookId) {
        if (!TextUtils.isEmpty(bookId) && mAdapter != null) {
            // The toast, decoration update and event happen only when the adapter reports that it
            // removed the book.
            if (mAdapter.deleteBook(bookId)) {
                showToast("学习记录已删除");
                List<VideoBooks> data = mAdapter.getData();
                if (data != null && !data.isEmpty()) {
                    // The headers are refreshed from the remaining sections; when none remain, the
                    // empty page replaces the list.
                    suspensionDecoration.setItems(data);
                }
                // After 500 ms, tells other subscribers that the history changed. This fragment
                // also receives the event: since the flag is false, a visible instance does not
                // reload, while a hidden one sets studyHistoryUpdate.
                rv_study.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new StudyHistoryUpdateEvent(false));
                    }
                }, 500L);
            }
            // If the last record was just deleted, this shows the empty page.
            setNoDataView(mAdapter.getData().isEmpty());
        }
    }

    @Override
    public void deleteStudyHistoryFailed(String msg) {
        showToast(msg);
    }

    @Override
    public void setLoadingView(boolean active) {
        // Before onCreateView the layout does not exist yet, so loading-state changes are ignored.
        if (emptylayout != null) {
            if (active) {
                emptylayout.showLoading();
            } else {
                emptylayout.showContent();
            }
        }
    }

    @Override
    public void setRetryView(boolean active) {
    }

    @Override
    public void showErrorMsg(String errorMsg) {
        showToast(errorMsg);
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void setNoDataView(boolean active) {
        // Active with an empty list shows the empty page; active with data shows the "no more
        // data" footer; inactive shows the content.
        if (active) {
            if (mAdapter.getData().isEmpty()) {
                showEmptyView();
            } else {
                // 底部显示没有更多数据了
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        } else {
            emptylayout.showContent();
        }
    }

    /**
     * showEmpty runs first. The layout then ends in its error state with the no-record image, text
     * and a "go study" button that asks the host to open the video home page.
     */
    private void showEmptyView() {
        emptylayout.showEmpty();
        emptylayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.gotoVideoHomePage();
                }
            }
        });
        emptylayout.setErrorImage(R.drawable.empty_no_track);
        emptylayout.setErrorText("还没有学习记录哦～");
        emptylayout.setRetryText("去学习");
        emptylayout.showError();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStudyHistoryUpdate(StudyHistoryUpdateEvent event) {
        // When visible, it reloads only if the event asks for a current-UI update. When hidden,
        // any update event marks a pending reload, whatever its flag says.
        if (getUserVisibleHint()) {
            if (event != null && event.isUpdateCurrentUI()) {
                loadStudyHistory(false);
            }
        } else {
            studyHistoryUpdate = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // A login while visible reloads at once, which replaces the login prompt with the user's
        // history.
        if (getUserVisibleHint()) {
            loadStudyHistory(false);
        } else {
            studyHistoryUpdate = true;
        }
    }

    @Override
    public void setPresenter(StudyHistoryVideoContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Implemented by the host activity so the empty page can send the user to the video home page.
     */
    public interface OnItemClickListener {
        void gotoVideoHomePage();
    }
}
