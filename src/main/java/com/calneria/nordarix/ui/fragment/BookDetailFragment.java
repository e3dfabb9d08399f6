/*
 * Runs a paged textbook reader: it takes a Book from its arguments or saved state, shows its pages
 * in a ViewPager backed by CountedFragmentAdapter, and serves as the callback side of a
 * BookDetailPresenter2 that it creates in onCreate. The adapter's page count limits how far the
 * user can swipe. It starts at the book's free pages and is reset to the number of locally stored
 * page images once a logged-in user's access is checked through updateLessonBook, onActivityResult
 * or showPurchasePromptIfNeeded. Swiping past the last free page, or jumping beyond it with
 * goToPage, leads to login, a download or update prompt, or a page-count change. Page, lesson and
 * collect events go to the host through BookDetailCallback, and onPause stores the current page so
 * the next onActivityCreated resumes there.
 */
package com.calneria.nordarix.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.liulishuo.filedownloader.FileDownloader;
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.data.database.TextbookDataSource;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.LessonModel;
import com.calneria.nordarix.model.SentenceModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.UserBook;
import com.calneria.nordarix.ui.activity.BookDetailsActivity;
import com.calneria.nordarix.ui.adapter.CountedFragmentAdapter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.BookPaths;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.widget.dialog.DownloadBookDialog;
import com.nordarix.ui.presenter.BookDetailPresenter2;
import contract.LessonContract2;

import java.util.List;

/**
 * The fragment implements LessonContract2.Presenter and so receives the results. The field named
 * presenter, of type LessonContract2.View2, is the object it sends requests to. That object is
 * created in onCreate with this fragment as its target and can be replaced through setPresenter.
 */
public class BookDetailFragment extends MessageFragment implements LessonContract2.Presenter {

    /**
     * Log tag shared by the scroll tracing in PageChangeListener.
     */
    private static final String TAG = "c";

    /**
     * The same key is used for the creation arguments and for the saved-state bundle, so onCreate
     * can read the Book back from either source.
     */
    public static final String ARGUMENT_BOOK_MODEL = "com.calneria.nordarix.argument_book_model";

    private final int defaultPage = -1;

    /**
     * Set in onAttach only when the host context implements BookDetailCallback and null otherwise,
     * which is why every call through it is null-checked.
     */
    private BookDetailCallback listener;

    /**
     * Read in onCreate. It supplies publishingId, bookId, productionId, freePages and lastPage to
     * almost every method here.
     */
    private Book book;
    /**
     * Zero-based index of the shown page, updated by onPageSelected and jumpToSentence. The swipe
     * check compares it with freePages - 1.
     */
    private int currentPage;
    private ViewPager viewPager;
    private CountedFragmentAdapter adapter;
    /**
     * Shows a 1-based "current/lastPage" label, for example "1/20" right after initViews.
     */
    private TextView pageNoView;

    private NetworkChangeReceiver networkReceiver;    // 网络广播接收器
    /**
     * Nothing but onReceive clears this flag, so exactly one broadcast per fragment instance is
     * ignored.
     */
    private boolean ignoreNetworkEvent = true;        // 页面创建后的第一次网络广播不能抓, 否则会多调用一次接口

    private TwoButtonDialog downloadDialog, updateDialog;
    /**
     * Each flag is set before its dialog is built and cleared only by that dialog's dismiss
     * listener, so repeated triggers cannot stack copies of the same dialog.
     */
    private boolean downloadDialogShowing, updateDialogShowing, vipDialogShowing;
    /**
     * Set by showLessonBook when the server's version is newer than the stored one. The completion
     * listener in showDownloadDialog reads it to decide between recording an update and a plain
     * download. -1 means no update is pending.
     */
    private int pendingVersion = -1;  // 该本书要更新的新的版本号

    /**
     * Null until the presenter calls showSentences. getSentences hands out this same reference.
     */
    private List<SentenceModel> sentences;  // 所有的句子
    private LessonContract2.View2 presenter;

    /**
     * 网络变化广播接收器, 主要处理内容:
     * 1,当网络连接上且已经登录后, 重新验证付费内容
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        /**
         * After the first delivery is skipped, paid-content state is queried again only when the
         * network is up, a user with a non-empty id is logged in, and the book has a productionId.
         * Disconnects and guest sessions trigger nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ignoreNetworkEvent) {
                ignoreNetworkEvent = false;
                return;
            }
            boolean netAvailable = NetworkUtils.isNetworkAvailable(SPUtils.getApp());
            // 网络连接上后,且已经登录,请求付费内容, 调付费接口
            if (netAvailable && UserManager.getInstance().hasUser() &&
                    !TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().getUserId())) {
                if (presenter != null && book != null && !TextUtils.isEmpty(book.getProductionId())) {
                    // This is the same request that onActivityResult sends after login. The call
                    // in onActivityCreated differs only in its last flag.
                    presenter.showLessonState(book.getProductionId(), false, false, false);
                }
            }
        }
    }

    /**
     * Detects a forward push at the end of the swipeable range. It compares the first offset seen
     * while dragging with the first one seen while settling. ViewPager reports scroll state 1 for
     * dragging, 2 for settling and 0 for idle.
     */
    @SuppressLint("SetTextI18n")
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * First positionOffsetPixels seen during the current drag; -1 means none has been captured
         * yet.
         */
        private int pendingOffsetPixels = -1;
        /**
         * First positionOffsetPixels seen after the drag entered settling; it stays -1 if the
         * pager never reported a settling offset.
         */
        private int lastOffsetPixels = -1;
        private int scrollState;                // 滚动状态
        /**
         * Position at the first scroll callback of a drag. Its only effect is the early return on
         * that first callback.
         */
        private int scrollStartPosition = -1;   // 拖动的开始position

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            // A new drag resets all trackers, so values from an earlier gesture never reach the
            // idle check.
            if (state == 1) {
                LogUtils.e(TAG, "--->onPageScrollStateChanged---->拖拽");
                pendingOffsetPixels = -1;
                lastOffsetPixels = -1;
                scrollStartPosition = -1;
            } else if (state == 2) {
                LogUtils.e(TAG, "--->onPageScrollStateChanged---->固定");
            } else if (state == 0) {
                if (pendingOffsetPixels != -1) {

                    // Compares magnitudes only, so drags in either direction are measured the same
                    // way.
                    int difference = Math.abs(pendingOffsetPixels) - Math.abs(lastOffsetPixels);

                    String msg = "positionOffsetPixels1：" + pendingOffsetPixels + " | positionOffsetPixels2：" + lastOffsetPixels + " | 差值---->" + difference;
                    LogUtils.e(TAG, msg);

                    // && binds tighter than ||. Example: pending 40 with last 120 gives -80 and
                    // passes. Pending 40 with last -1 gives 39, fails the first test, but passes
                    // the second. Pending 120 with last 40 gives 80 and fails.
                    if (difference < 0 || pendingOffsetPixels > 0 && lastOffsetPixels == -1) {
                        int count = adapter.getCount();

                        // 在最后一个免费页继续向后滑动时, 检查是否需要提示
                        if ((currentPage == book.getFreePages() - 1) && (currentPage < book.getLastPage() - 1)) {
                            showPurchasePromptIfNeeded();
                        }
                    }

                    // Clearing both values ensures a later idle event without a new drag does not
                    // repeat the prompt.
                    pendingOffsetPixels = -1;
                    lastOffsetPixels = -1;
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            LogUtils.e(TAG, "--->onPageScrolled----  position:" + position + " | positionOffset:" + positionOffset + " | positionOffsetPixels:" + positionOffsetPixels);

            if (scrollState == 1) {
                if (pendingOffsetPixels == -1)
                    pendingOffsetPixels = positionOffsetPixels;

                if (scrollStartPosition == -1) {
                    scrollStartPosition = position;

                    return;
                }

            } else if (scrollState == 2 && lastOffsetPixels == -1) {
                lastOffsetPixels = positionOffsetPixels;
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The host is told first, then the index, toast and label are updated. Example with
            // lastPage 20: position 19 shows the last-page toast and the label reads "20/20";
            // position 4 reads "5/20".
            LogUtils.e(TAG, "--->onPageSelected--->" + position);

            // 通知正文翻页
            if (listener != null) {
                listener.onPageSelected2(position);
            }

            if (currentPage != position) {
                currentPage = position;
            }

            if (position == book.getLastPage() - 1) {  // 当用户跳到最后一页时
                showShortToast(getString(R.string.toast_last_page));
            }
            if (pageNoView != null) {
                pageNoView.setText((position + 1) + "/" + book.getLastPage());
            }
        }
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment. Callers
     * should use newInstance so the Book argument is present.
     */
    public BookDetailFragment() {
    }

    /**
     * 加载一般的信息
     */
    private void loadBookInfo() {
        // Offline, nothing is requested and nothing here retries later. The 1011 branch of
        // onActivityResult issues loadBook again.
        boolean netAvailable = NetworkUtils.isNetworkAvailable(SPUtils.getApp());
        if (!netAvailable)
            return;

        if (presenter != null) {
            presenter.loadBook(book.getPublishingId(), book.getBookId());
        }
    }

    public static BookDetailFragment newInstance(Book model) {
        // The Book must be Serializable because it travels in the argument Bundle. That Bundle
        // also survives recreation, so onCreate can read it again.
        BookDetailFragment fragment = new BookDetailFragment();

        // 绑定参数
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGUMENT_BOOK_MODEL, model);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * 显示下载提示dialog
     */
    private void showDownloadPrompt(final Book book) {
        // Returns at once while this prompt is open. The flag is cleared only by the dismiss
        // listener attached below.
        if (downloadDialogShowing)
            return;

        downloadDialogShowing = true;
        // On confirm: the dialog closes, and offline the flow stops with a toast. On mobile data a
        // second confirmation is required before the download starts. On other connections it
        // proceeds directly by recording the book in the download history and asking the presenter
        // for lesson detail.
        downloadDialog = new TwoButtonDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("请下载书本完整资源包继续学习！下载后的书本可以在《我的》-《我的下载》中查看！")
                .setConfirmButton("开始下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        final boolean netAvailable = NetworkUtils.isNetworkAvailable(SPUtils.getApp());
                        if (!netAvailable) {  // 网络未连接
                            showShortToast(SPUtils.getApp().getString(R.string.network_not_available));
                            return;
                        }

                        final boolean mobileConnected = NetworkUtils.isMobileConnected(SPUtils.getApp());
                        if (mobileConnected) { // 连接了流量
                            TwoButtonDialog mobileDataDialog = new TwoButtonDialog.Builder(getActivity())
                                    .setTitle("提示")
                                    .setMessage(SPUtils.getApp().getString(R.string.download_net_tips))
                                    .setConfirmButton("继续下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            if (presenter != null) {
                                                // 保存下载历史
                                                TextbookDao.getInstance(SPUtils.getApp()).saveDownloadBook(book);

                                                presenter.showLessonDetail(book.getPublishingId(), book.getBookId());
                                            }
                                        }
                                    }).setCancelButton("稍后下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).build();
                            mobileDataDialog.show();
                            return;
                        } else {
                            if (presenter != null) {
                                // 保存下载历史
                                TextbookDao.getInstance(SPUtils.getApp()).saveDownloadBook(book);

                                presenter.showLessonDetail(book.getPublishingId(), book.getBookId());
                            }
                        }
                    }
                }).setCancelButton("稍后下载", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // FileDownloader's pauseAll pauses every task it is running, not only this
                        // book's.
                        FileDownloader.getImpl().pauseAll();
                        dialog.dismiss();
                    }
                })
                .build();

        // Touching outside does not close the prompt, so the user must choose one of the two
        // buttons.
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();
        // The listener resets downloadDialogShowing whichever way the dialog closes, including the
        // dismiss in showDownloadLinkError.
        downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                downloadDialogShowing = false;
            }
        });

        if (!downloadDialog.isShowing()) {
            downloadDialog.show();
        }
    }

    @SuppressLint("SetTextI18n")
    private void initViews(View parentView) {
        pageNoView = parentView.findViewById(R.id.tv_pageNo);
        // The label starts at page 1 before any page is selected. onPageSelected replaces it
        // afterwards.
        pageNoView.setText("1/" + book.getLastPage());

        viewPager = parentView.findViewById(R.id.vp_book_page);
        // The adapter is created without a count here. onActivityCreated, which runs after
        // onCreateView, sets the count and the start page once this adapter and pager exist.
        adapter = new CountedFragmentAdapter(getChildFragmentManager(),
                book.getPublishingId(), book.getBookId());

        viewPager.setAdapter(adapter);
        // One offscreen page on each side is kept alive. The 14dp page margin is converted to
        // pixels.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setPageMargin(DensityUtil.dip2px(14));
    }

    /**
     * 是否需要更新
     */
    private void showUpdatePrompt(final Book book) {
        // Follows the same network and mobile-data checks as showDownloadPrompt. Confirming
        // requests an auth URL through loadAuthUrl instead of saving download history.
        if (updateDialogShowing)
            return;

        updateDialogShowing = true;
        updateDialog = new TwoButtonDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("当前课本有新版本了！为了给您带来更好的学习体验，我们建议您立即更新")
                .setConfirmButton("开始下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        final boolean netAvailable = NetworkUtils.isNetworkAvailable(SPUtils.getApp());
                        if (!netAvailable) {  // 网络未连接
                            showShortToast(SPUtils.getApp().getString(R.string.network_not_available));
                            return;
                        }

                        final boolean mobileConnected = NetworkUtils.isMobileConnected(SPUtils.getApp());
                        if (mobileConnected) { // 连接了流量
                            TwoButtonDialog mobileDataDialog = new TwoButtonDialog.Builder(getActivity())
                                    .setTitle("提示")
                                    .setMessage(SPUtils.getApp().getString(R.string.download_net_tips))
                                    .setConfirmButton("继续下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if (presenter != null) {
                                                presenter.loadAuthUrl(book.getPublishingId(), book.getBookId());
                                            }
                                        }
                                    }).setCancelButton("稍后下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).build();
                            mobileDataDialog.show();
                            return;
                        } else {
                            if (presenter != null) {
                                presenter.loadAuthUrl(book.getPublishingId(), book.getBookId());
                            }
                        }
                    }
                }).setCancelButton("稍后下载", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FileDownloader.getImpl().pauseAll();
                        dialog.dismiss();
                    }
                })
                .build();

        // As with the download prompt, an outside touch cannot close it. The dismiss listener
        // re-enables later update prompts.
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updateDialogShowing = false;
            }
        });

        if (!updateDialog.isShowing()) {
            updateDialog.show();
        }
    }

    private int getSavedPage() {
        // Without a user, or with an empty user id, progress is read under "unknown". This matches
        // the key onPause writes for guests, so guest and user progress are kept apart. Callers
        // treat a negative result as no saved page.
        String userId = "unknown";
        if (UserManager.getInstance().hasUser()) {
            UserBean userBean = UserManager.getInstance().getCurrentUser();
            if (userBean != null && !TextUtils.isEmpty(userBean.getUserId())) {
                userId = userBean.getUserId();
            }
        }

        return TextbookDao.getInstance(SPUtils.getApp())
                .getLastClosePage(userId, book.getBookId(), book.getPublishingId());
    }

    private void showVipDialog() {
        // Both buttons close the dialog only when the network is available. Offline they show a
        // toast and leave the dialog open for another try.
        if (vipDialogShowing) {
            return;
        }

        vipDialogShowing = true;
        Dialog dialog = new TwoButtonDialog
                .Builder(getActivity())
                .setTitle("温馨提示")
                .setMessage(SPUtils.getApp().getString(R.string.dialog_unlock_message2))
                .setConfirmButton("开通会员", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {  // 有网络
                            if (listener != null) {
                                listener.onOpenVip();
                            }
                            dialog.dismiss();
                        } else {
                            showShortToast(SPUtils.getApp().getString(R.string.network_not_available));
                        }
                    }
                })
                .setCancelButton("解锁点读", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                            if (book != null) {
                                if (listener != null) {
                                    // Passes bookId first and publishingId second, matching the
                                    // BookDetailCallback signature.
                                    listener.onUnlockPage(book.getBookId(), book.getPublishingId());
                                }
                            }
                            dialog.dismiss();
                        } else {
                            showShortToast(SPUtils.getApp().getString(R.string.network_not_available));
                        }
                    }
                })
                .build();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                vipDialogShowing = false;
            }
        });
        dialog.show();
    }

    // 跳转到登录页
    private void showLoginPage() {
        if (getActivity() != null) {
            // The result arrives in onActivityResult with request code 1000, which re-checks paid
            // content after login.
            ActivityNavigator.startOauthLoginForResult(getActivity(), 1000);
        }
    }

    // === 方法区 ===
    public void toggleCollect(boolean isCollect) {
        // The argument is the current state, and the request asks for its opposite. true sends
        // false and unfollows. Missing ids or a missing presenter mean nothing is sent.
        if (book != null) {
            String publishingId = book.getPublishingId();
            String bookId = book.getBookId();
            if (!TextUtils.isEmpty(publishingId) && !TextUtils.isEmpty(bookId)) {
                if (presenter != null)
                    presenter.updateCollectBook(publishingId, bookId, !isCollect);  // 请求关注/取消关注
            }
        }
    }

    /***********************************************
     * 接口方法实现
     ************************************************/
    @Override
    public void requestLesson(String result) {

    }

    @Override
    public void showDownloadLinkError(String result) {
        showShortToast(result);
        if (downloadDialog != null) {
            if (downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
        }
    }

    @Override
    public void showDownloadDialog(AuthUrl authUrl, final boolean newDownload) {
        new DownloadBookDialog.Builder(getActivity())
                .setAuthUrl(authUrl)
                .setCancelListener((dialog, which) -> {
                    dialog.dismiss();
                    showShortToast("已取消下载");
                })
                .setCompleteListener(new DownloadBookDialog.OnDownloadCompleteListener() {
                    @Override
                    public void onDownloadComplete(Dialog dialog) {
                        dialog.dismiss();
                        if (!newDownload && pendingVersion != -1) {
                            // 保存下载的版本号
                            TextbookDao.getInstance(SPUtils.getApp()).updateDownloadVersion
                                    (authUrl.getPublishingId(), authUrl.getBookId(), pendingVersion);
                            showShortToast("更新完成");
                        } else {
                            showShortToast("下载完成");
                        }
                    }
                }).create().show();
    }

    @Override
    public void showLessonItems(List<LessonModel> lessons) {
        // 通知Activity更新数据
        if (lessons != null && !lessons.isEmpty()) {
            if (listener != null) {
                listener.onLessonsUpdated(lessons);
            }

            int beginPage = lessons.get(0).getBeginPage();
        }
    }

    @Override
    public void showLessonBook(Book book) {
        if (book == null)
            return;
        showCollectState(book.isCollect());

        // 得到该课本的版本号
        int currentVersion = book.getVersion();
        int downloadedVersion = TextbookDao.getInstance(SPUtils.getApp())
                .getDownloadedVersion(this.book.getPublishingId(), this.book.getBookId());
        if (downloadedVersion < currentVersion) {
            pendingVersion = currentVersion;
            // 弹框提示用户下载
            showUpdatePrompt(this.book);
        }

        String videoBookIds = book.getVideoBookIds();
        if (!TextUtils.isEmpty(videoBookIds)) {
            // Video ids reach the host only when it is a BookDetailsActivity. Other hosts ignore
            // them.
            if (getActivity() instanceof BookDetailsActivity) {
                ((BookDetailsActivity) getActivity()).updateVideoButton(videoBookIds);
            }
        }

    }

    public void showLessonSync(String result) {

    }

    public void highlightSentence(final SentenceModel sentenceModel) {
        // Acts only on the fragment the adapter reports as primary. If that is not a
        // BookPageFragment, or no adapter exists yet, nothing happens.
        if (adapter != null) {
            Fragment fragment = adapter.getPrimaryFragment();
            if (fragment instanceof BookPageFragment) {
                BookPageFragment child = (BookPageFragment) fragment;
                child.showTranslation(sentenceModel);
            }
        }
    }

    public void clearSentenceHighlight(SentenceModel sentenceModel) {
        // Mirrors highlightSentence: the reset goes only to the adapter's primary
        // BookPageFragment.
        if (adapter != null) {
            Fragment fragment = adapter.getPrimaryFragment();
            if (fragment instanceof BookPageFragment) {
                BookPageFragment child = (BookPageFragment) fragment;
                child.resetTouchArea(sentenceModel);
            }
        }
    }

    @Override
    public void showSentences(List<SentenceModel> sentences) {
        // The list is stored as given, and getSentences returns the same reference.
        this.sentences = sentences;
    }

    @Override
    public void setPresenter(LessonContract2.View2 presenter) {
        // Replaces the BookDetailPresenter2 created in onCreate. Every later request goes to the
        // new object.
        this.presenter = presenter;
    }

    @Override
    public void showProgress(boolean active) {

    }

    @Override
    public void showEmpty(boolean empty) {

    }

    @Override
    public void setRefreshing(boolean isRefreshing) {

    }

    @Override
    public void showError(String msg) {
        // Errors are only shown as a toast and change no state.
        showShortToast(msg);
    }

    @Override
    public void requestLessonSync(String result, boolean requestLogin, boolean payReading) {
        // The two flags are checked independently, so one result can both show the message and
        // open the VIP dialog.
        if (requestLogin) {
            showShortToast(result);
        }
        if (payReading) {
            showVipDialog();
        }
    }

    // 跳转到指定页
    public void goToPage(int page) {
        // page is a zero-based index. Example with freePages 10 and lastPage 50: page 9 moves
        // directly. Page 12 needs a logged-in user with a non-empty id, then moves if 50 or more
        // page images are stored, or opens the download prompt if, say, 30 are. A user with an
        // empty id gets nothing. ViewPager clamps setCurrentItem to the adapter's count.
        if (book == null || viewPager == null) return;

        if (page < book.getFreePages()) {
            viewPager.setCurrentItem(page);
        } else {  // 跳到用户没有购买的页
            if (UserManager.getInstance().hasUser()) {
                UserBean userBean = UserManager.getInstance().getCurrentUser();
                if (!TextUtils.isEmpty(userBean.getUserId())) {
                    int fileCount = BookPaths.getPageImageCount(book.getPublishingId(), book.getBookId());
                    if (book.getLastPage() <= fileCount) {  // 后端没有新页面
                        viewPager.setCurrentItem(page);
                    } else {  // 有新页面, 提示位空页
                        showDownloadPrompt(book);
                    }
                }
            } else {  // 还没有登录
                showLoginPage();
            }
        }
    }

    public boolean jumpToSentence(SentenceModel sentenceModel) {
        // Returns false when the pager is not built yet, or when the target index is at or past
        // the adapter's count, such as pages that are not unlocked.
        if (viewPager == null || adapter == null) {
            return false;
        }

        int pageNo = sentenceModel.getPageNo();
        // Page numbers are 1-based. 0 or a negative value is treated as page 1, so index 0.
        if (pageNo - 1 < 0)
            pageNo = 1;

        int index = pageNo - 1;  // 由页码转成对应的索引
        if (index < adapter.getCount()) {
            viewPager.setCurrentItem(index);
            // currentPage is set here as well, because ViewPager calls onPageSelected only when
            // the item actually changes.
            currentPage = index;
            return true;
        }

        return false;
    }

    // 通知翻页
    public void notifyPageChanged() {
        // Re-sends the pager's current index to the host without changing pages, for example after
        // the host has reloaded its own content.
        if (viewPager != null) {
            if (listener != null) {
                listener.onPageSelected2(viewPager.getCurrentItem());
            }
        }
    }

    @Override
    public void showCollectState(boolean active) {
        // The fragment only passes the state on. The host owns the collect button.
        if (listener != null) {
            listener.onCollectChanged(active);
        }
    }

    /*********************************************
     * 供外部获取数据的方法
     **********************************************/
    public List<SentenceModel> getSentences() {
        // May be null until showSentences has run.
        return sentences;
    }

    // 得到当前的页面(第一个的index)
    public SentenceModel getCurrentSentence() {
        // Null when there is no adapter or its primary fragment is not a BookPageFragment.
        if (adapter != null) {
            Fragment fragment = adapter.getPrimaryFragment();
            if (fragment instanceof BookPageFragment) {
                return ((BookPageFragment) fragment).findFirstImageSentence();
            }
        }

        return null;
    }

    /*********************************************
     *  生命周期方法
     ***********************************************/
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so the adapter and pager from initViews exist. A missing book
        // or empty id stops the setup before any load or page change.
        super.onActivityCreated(savedInstanceState);
        if (book == null) {
            return;
        }

        String publishingId = book.getPublishingId();
        String bookId = book.getBookId();
        if (TextUtils.isEmpty(publishingId) || TextUtils.isEmpty(bookId)) {
            return;
        }

        presenter.loadLessons(publishingId, bookId);
        presenter.loadSentences(publishingId, bookId);

        // Guests can swipe only through the free pages. Logged-in users get the count of locally
        // stored page images instead, before ownership is checked.
        int pageCount = book.getFreePages();  // 可浏览的页面数

        int nextPage = getSavedPage();

        // 如果用户已经登录
        if (UserManager.getInstance().hasUser() &&
                !TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().getUserId())) {
            pageCount = BookPaths.getPageImageCount(publishingId, bookId);  //用户已下载页面数

            // 调付费接口，验证付费内容
            presenter.showLessonState(book.getProductionId(), false, false, true);
        }

        if (adapter != null) {
            // The count has to be set before setCurrentItem below, or the pager could not reach a
            // saved page beyond the initial range.
            adapter.setCount(pageCount);
        }

        if (viewPager != null) {
            // Without saved progress, the pager opens at the first lesson's begin page, converted
            // from a 1-based page to an index: begin page 3 opens index 2. A saved page is already
            // an index and is used as it is.
            if (nextPage < 0) { // 没有学习记录
                int defaultPageIndex = TextbookDataSource.getInstance(SPUtils.getApp())
                        .getFirstBeginPage(book.getPublishingId(), book.getBookId());
                viewPager.setCurrentItem(defaultPageIndex - 1);
            } else {
                viewPager.setCurrentItem(nextPage);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK, so cancelled or failed results are ignored for every request
        // code.
        if (resultCode == -1) {
            if (requestCode == 1011) { // 更新课本
                if (book != null) {
                    String publishingId = book.getPublishingId();
                    String bookId = book.getBookId();
                    if (!TextUtils.isEmpty(publishingId) && !TextUtils.isEmpty(bookId)) {
                        if (presenter != null) {
                            presenter.loadBook(publishingId, bookId);
                        }
                    }
                }
            } else if (requestCode == 1000 || requestCode == 1008) {  // 登录或注册之后，请求付费内容验证
                if (UserManager.getInstance().hasUser() &&
                        !TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().getUserId())) {
                    if (presenter != null) {
                        if (book != null) {
                            if (!TextUtils.isEmpty(book.getProductionId())) {
                                presenter.showLessonState(book.getProductionId(), false, false, false);
                            }
                        }
                    }
                }
            } else if (requestCode == 1002) {
                // 需要判断当前课本是否是在要更新的课本列表中
                if (UserManager.getInstance().hasUser() && book != null) {
                    UserBean userBean = UserManager.getInstance().getCurrentUser();
                    String userId = userBean.getUserId();
                    String bookId = book.getBookId();
                    String publishingId = book.getPublishingId();
                    if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(publishingId)) {
                        int count = TextbookDao.getInstance(SPUtils.getApp()).hasUserBook(userBean.getUserId(), bookId, publishingId);
                        if (count > 0) {
                            if (adapter != null) {
                                // 重新初始化fragment
                                // 关联用户页面
                                int pageCount = BookPaths.getPageImageCount(publishingId, bookId);
                                adapter.setCount(pageCount);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement BookDetailCallback leaves listener null, and all host
        // notifications are then skipped.
        if (context instanceof BookDetailCallback) {
            listener = (BookDetailCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created before the book is read and before loadBookInfo, which needs
        // it.
        presenter = new BookDetailPresenter2(this);
        // Saved state takes priority over arguments, and onSaveInstanceState writes the book back
        // under the same key.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                book = (Book) getArguments().getSerializable(ARGUMENT_BOOK_MODEL);
            }
        } else {
            book = (Book) savedInstanceState.getSerializable(ARGUMENT_BOOK_MODEL);
        }

        // 首次加载
        loadBookInfo();

        // 注册网络监听者
        if (getActivity() != null) {
            // The receiver is registered on the activity and removed in onDestroy. The first
            // broadcast it receives is skipped through ignoreNetworkEvent.
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            networkReceiver = new NetworkChangeReceiver();
            getActivity().registerReceiver(networkReceiver, filter);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment manager
        // adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_book_detail, container, false);

        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // hideLoading runs before the receiver is removed, and only when a presenter exists.
        if (presenter != null)
            presenter.hideLoading();

        if (getActivity() != null && networkReceiver != null) {
            // 反注册广播接收器
            getActivity().unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onPause() {
        // record current page
        if (book != null) {
            // Guests are saved under "unknown", the same key getSavedPage reads, so their progress
            // is restored on the next open.
            String userId = "unknown";
            if (UserManager.getInstance().hasUser()) {
                UserBean userBean = UserManager.getInstance().getCurrentUser();
                if (userBean != null && !TextUtils.isEmpty(userBean.getUserId())) {
                    userId = userBean.getUserId();
                }
            }

            // This local variable shadows the field, so the index saved is the pager's live one.
            int currentPage = viewPager.getCurrentItem();
            TextbookDao.getInstance(SPUtils.getApp()).saveStudyHistory(userId, book.getBookId(),
                    book.getPublishingId(), currentPage);

            // 保存阅读进度
            if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                if (UserManager.getInstance().hasUser()) {
                    UserBean userBean = UserManager.getInstance().getCurrentUser();
                    if (!TextUtils.isEmpty(userBean.getUserId())) {
                        if (presenter != null) {
                            presenter.saveStudyHistory(userBean.getUserId(), book.getBookId(),
                                    book.getPublishingId(), currentPage);
                        }
                    }
                }
            }
        }

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The book is written so onCreate can restore it from savedInstanceState instead of the
        // arguments.
        outState.putSerializable(ARGUMENT_BOOK_MODEL, book);

        super.onSaveInstanceState(outState);
    }


    /***************************************************
     * 回调接口
     ****************************************************/
    public interface BookDetailCallback {

        /**
         * Called from the VIP dialog's confirm button, only when the network is available.
         */
        void onOpenVip();

        /**
         * Receives the zero-based pager index from onPageSelected and notifyPageChanged.
         */
        void onPageSelected2(int position);

        void onUnlockPage(String bookId, String publishingId);

        void onCollectChanged(boolean collected);

        /**
         * Called only with a non-empty lesson list.
         */
        void onLessonsUpdated(List<LessonModel> lessons);
    }

    @Override
    public void updateLessonBook(UserBook userBook, boolean requestLogin) {
        // Compares the server's copy of the user's book with local state and adjusts the swipeable
        // range. Nothing happens without a logged-in user with a non-empty id.
        if (UserManager.getInstance().hasUser()) {
            UserBean userBean = UserManager.getInstance().getCurrentUser();
            if (userBean == null || TextUtils.isEmpty(userBean.getUserId())) {
                return;
            }

            final String publishingId = book.getPublishingId();
            final String bookId = book.getBookId();
            String userId = userBean.getUserId();

            // 拿到服务器的课本，对比本地数据，看本地的该课本是否合法
            if (userBook != null) {  // 后端返回的该课本不为空
                String newUserId = userBook.getUserId();
                String newPublishingId = userBook.getPublishingId();
                String newBookId = userBook.getBookId();

                // If the server copy has any empty id, neither branch runs and local state is left
                // as it is.
                if (!TextUtils.isEmpty(newUserId) && !TextUtils.isEmpty(newPublishingId) && !TextUtils.isEmpty(newBookId)) {
                    // 对比userId, publishingId, bookId是否一致
                    if (userBook.getUserId().equals(userId) && userBook.getPublishingId().equals(publishingId) && userBook.getBookId().equals(bookId)) {
                        // 保存更新本地数据库
                        TextbookDao.getInstance(SPUtils.getApp()).saveUserBook(newUserId, bookId, publishingId);
                        if (adapter != null) {
                            // 重新初始化页面
                            int pageCount = BookPaths.getPageImageCount(publishingId, bookId);
                            adapter.setCount(pageCount);
                        }
                    } else {
                        // 删除本地不正确的数据库
                        TextbookDao.getInstance(SPUtils.getApp()).deleteUserBook(userId, bookId, publishingId);
                        if (adapter != null) {
                            adapter.setCount(book.getFreePages());
                        }
                    }
                }
            } else {  // 后端返回的该课本为空, 如果用户登陆后，本地匹配获取课本id
                // 除去本地
                TextbookDao.getInstance(SPUtils.getApp()).deleteUserBook(userBean.getUserId(), bookId, publishingId);
                if (adapter != null) {
                    // 重新初始化页面
                    int pageCount = BookPaths.getPageImageCount(publishingId, bookId);
                    adapter.setCount(pageCount);
                }

                // 判断当前页面是否大于用户购买的页面数，如果大于跳到有效页面数
                int savedPage = getSavedPage();
                // A negative saved page means no record, so the pager is left where it is.
                if (savedPage < 0)
                    return;

                if (book != null && savedPage < book.getLastPage()) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(savedPage, false);
                    }
                }
            }
        }
    }

    /**
     * 显示购买提示
     */
    public void showPurchasePromptIfNeeded() {
        // Guests are sent to login, and the result comes back with request code 1000. A logged-in
        // user with an empty id, or a missing presenter, gets nothing.
        if (!UserManager.getInstance().hasUser()) { // 未登录
            showLoginPage();
            return;
        }

        if (presenter != null) {
            UserBean userBean = UserManager.getInstance().getCurrentUser();
            if (userBean == null || TextUtils.isEmpty(userBean.getUserId())) {
                return;
            }

            if (book != null) {
                // Example with freePages 10 and lastPage 50. 10 stored images opens the download
                // prompt. 30 raises the swipeable count to 30. 55 opens the download prompt again.
                int existCount = BookPaths.getPageImageCount(book.getPublishingId(), book.getBookId());
                if (existCount <= book.getFreePages()) {
                    showDownloadPrompt(book);
                } else if (existCount <= book.getLastPage()) {
                    adapter.setCount(existCount);
                } else {
                    showDownloadPrompt(book);
                }
            }
        }
    }


}
