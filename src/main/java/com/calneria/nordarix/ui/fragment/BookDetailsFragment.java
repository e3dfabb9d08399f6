/*
 * Shows one book as a swipeable pager of page images and acts as the View side of a presenter
 * contract. It asks BookDetailsPresenter for book info, lessons, sentences and purchase
 * permission, and the presenter answers through the show* callbacks. The number of pages the
 * adapter exposes depends on login state, the book's free page count and how many page images are
 * stored locally, and it is recomputed whenever permission, login or purchase results arrive.
 * Going past the free pages without the full local images opens a download dialog, which leads to
 * presenter.loadUrl and then DownloadDialog. The reading position is saved on pause and restored
 * at start, and a connectivity receiver re-checks permission after network changes.
 */
package com.calneria.nordarix.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.liulishuo.filedownloader.FileDownloader;
import com.alvimex.book.view.dialog.TBDialog;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseFragment;
import com.calneria.nordarix.data.database.BooksDBOpenHelper;
import com.calneria.nordarix.data.database.IndependentDBHelper;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.LessonModel;
import com.calneria.nordarix.model.SentenceModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.UserBook;
import com.calneria.nordarix.ui.activity.BookDetailsActivity;
import com.calneria.nordarix.ui.adapter.BookDetailsAdapter;
import com.calneria.nordarix.ui.contract.BookDetailsContract;
import com.calneria.nordarix.ui.presenter.BookDetailsPresenter;
import com.calneria.nordarix.util.BookUtil;
import com.calneria.nordarix.util.JumpUtils;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.util.UserUtils;
import com.calneria.nordarix.widget.dialog.DownloadDialog;

import java.util.List;

/**
 * Build it through newInstance so the Book travels in the arguments bundle. Page, catalog, collect
 * and navigation events reach the host only when the attaching context implements
 * BookDetailFragmentListener; otherwise they are dropped.
 */
public class BookDetailsFragment extends BaseFragment implements BookDetailsContract.View {

    private static final String TAG = "BookDetailsFragment";
    /**
     * The same key stores the Book in the arguments bundle and in the saved instance state, so
     * onCreate can read it back from either place.
     */
    public static final String ARGUMENT_BOOK_MODEL = "com.calneria.nordarix.argument_book_model";
    private BookDetailsContract.Presenter mPresenter;
    private TextView tv_pageNo;
    private Book mBook;
    private ViewPager mViewPager;
    private BookDetailsAdapter mAdapter;
    /**
     * Stays null until the presenter delivers sentences through showSentenceList, so callers of
     * getAllSentenceList must handle null.
     */
    private List<SentenceModel> allSentenceList;
    private BookDetailFragmentListener bookDetailFragmentListener;
    /**
     * Last selected page index. onPageSelected and turnPageOfSentence write it, and the
     * scroll-state listener reads it to tell whether the reader is on the last free page.
     */
    private int currentPosition;
    /**
     * -1 means no update is pending. showBookInfo sets it when the server version is newer than
     * the stored download version, and downloadComplete writes it to the database.
     */
    private int mBookNewVersion = -1;

    private final int downloadId = -1;

    private TBDialog downloadBookDialog;
    /**
     * Kept true while the download prompt is open so repeated triggers don't stack dialogs. The
     * prompt's dismiss listener clears it.
     */
    private boolean isShowDownloadBookDialog;
    private TBDialog updateBookDialog;
    /**
     * Same guard as isShowDownloadBookDialog, applied to the update prompt.
     */
    private boolean isShowUpdateBookDialog;
    /**
     * 判断是不是第一次注册广播
     */
    private boolean isFirst = true;
    /**
     * 网络变化广播接收者
     */
    private NetWorkChangReceiver netBroadcastReceiver;

    //是否弹出权限确认对话框
    private boolean isShowDialog;

    /**
     * Jumps to a page, enforcing the free-page limit. Pages below getFreePages are always
     * reachable. Later pages need a logged-in user and the whole book stored locally; a guest is
     * sent to login instead. Example: freePages 10, lastPage 80, pageNo 12, logged in, 30 local
     * images: 80 > 30, so the download prompt opens instead of moving.
     */
    public void skipPage(int pageNo) {
        if (mBook == null || mViewPager == null) {
            return;
        }
        if (pageNo < mBook.getFreePages()) {//没超过免费页
            mViewPager.setCurrentItem(pageNo);
        } else {
            if (UserUtils.getInstance().isLogin()) {
                // A logged-in user without an id gets no navigation and no prompt; the call just
                // ends.
                if (TextUtils.isEmpty(UserUtils.getInstance().getCurrentUser().getUserId())) {//用户信息异常
                    return;
                }
                int pageImageCount = BookUtil.getPageImageCount(mBook.getPublishingId(), mBook.getBookId());
                // Compares the book's last page, not the requested page, with the local image
                // count, so any locked page opens only after the full book has been downloaded.
                if (mBook.getLastPage() <= pageImageCount) {//本地已下载
                    mViewPager.setCurrentItem(pageNo);
                } else {
                    downloadBook(mBook);
                }
            } else {
                gotoLogin();
            }
        }
    }

    /**
     * Request code 1000 comes back through onActivityResult, where that case reloads permission
     * for the now logged-in user.
     */
    private void gotoLogin() {
        if (getActivity() != null) {
            JumpUtils.goToLoginActivity(getActivity(), 1000);
        }
    }

    /**
     * collectStatus is the current state, and the presenter is asked for its opposite, so each
     * call toggles. The result returns through showCollectStatus or showCollectStatusFailed.
     */
    public void collectBook(boolean collectStatus) {
        if (mBook == null) {
            return;
        }
        String publishingId = mBook.getPublishingId();
        String bookId = mBook.getBookId();
        if (TextUtils.isEmpty(publishingId) || TextUtils.isEmpty(bookId)) {
            return;
        }
        if (mPresenter != null) {
            mPresenter.updateCollectBook(publishingId, bookId, !collectStatus);
        }
    }

    /**
     * Asks the adapter for its current page fragment. Returns null when there is no adapter yet or
     * the current page is not a BookPageFragment.
     */
    public SentenceModel getCurrentPageFirstSentence() {
        if (mAdapter != null) {
            Fragment currentFragment = mAdapter.getCurrentFragment();
            if (currentFragment instanceof BookPageFragment) {
                return ((BookPageFragment) currentFragment).getFirstSentence();
            }
        }
        return null;
    }

    public List<SentenceModel> getAllSentenceList() {
        return allSentenceList;
    }

    @Override
    public void showSentenceList(List<SentenceModel> sentences) {
        allSentenceList = sentences;
    }

    /**
     * Callbacks the host activity implements; onAttach captures it only when the context
     * implements this interface.
     */
    public interface BookDetailFragmentListener {
        void bookPageChange(int pageNo);

        void showMenuTree(List<LessonModel> catelog);

        void showCollectStatus(boolean isCollect);

        void navigateToPay(String bookId, String publishingId);

        void navigateToVip();
    }

    /**
     * A null or empty lesson list is ignored, so the host never receives an empty catalog.
     */
    @Override
    public void showLessonList(List<LessonModel> lessons) {
        if (lessons == null || lessons.isEmpty()) {
            return;
        }
        if (bookDetailFragmentListener != null) {
            bookDetailFragmentListener.showMenuTree(lessons);
        }
        lessons.get(0).getBeginPage();
    }

    /**
     * Reconciles the server's permission answer with the local purchase record. If the returned
     * user, publisher and book ids all match the current ones, the purchase is recorded and every
     * locally stored page is exposed. If they don't match, the record is deleted and only the free
     * pages stay. If nothing was returned, the record is deleted, the local image count is exposed
     * and the last read page is restored. Guests and users without an id are left unchanged.
     */
    @Override
    public void showPermission(UserBook permission, boolean isFreeOperation) {
        if (UserUtils.getInstance().isLogin()) {
            UserBean userInfo = UserUtils.getInstance().getCurrentUser();
            if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
                return;
            }
            String localPublishingId = mBook.getPublishingId();
            String localBookId = mBook.getBookId();
            String localUserId = userInfo.getUserId();
            if (permission != null) {//有返回权限
                String userId = permission.getUserId();
                String publishingId = permission.getPublishingId();
                String bookId = permission.getBookId();
                // A permission with any blank id is ignored entirely, leaving both the database
                // and the adapter untouched.
                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(publishingId) || TextUtils.isEmpty(bookId)) {
                    return;
                }
                // All three ids must match. Any mismatch falls through to deleting the local
                // purchase record.
                if (permission.getUserId().equals(localUserId) && permission.getPublishingId().equals(localPublishingId) && permission.getBookId().equals(localBookId)) {
                    BooksDBOpenHelper.getInstance(SPUtils.getApp()).insertUserBook(userId, bookId, publishingId);
                    if (mAdapter != null) {
                        int pageImageCount = BookUtil.getPageImageCount(localPublishingId, localBookId);
                        mAdapter.setData(pageImageCount);
                    }
                } else {
                    //删除已购书籍
                    BooksDBOpenHelper.getInstance(SPUtils.getApp()).deleteUserBook(localUserId, localBookId, localPublishingId);
                    if (mAdapter != null) {
                        mAdapter.setData(mBook.getFreePages());
                    }
                }
            } else {//无返回权限:移除本地已购书本
                // With no permission returned, the adapter is still sized by the local image
                // count, not by free pages, and the saved reading position is applied afterwards.
                BooksDBOpenHelper.getInstance(SPUtils.getApp()).deleteUserBook(userInfo.getUserId(), localBookId, localPublishingId);
                if (mAdapter != null) {
                    int pageImageCount = BookUtil.getPageImageCount(localPublishingId, localBookId);
                    mAdapter.setData(pageImageCount);
                }
                //是否跳转到上次阅读页面
                int lastOpenPageNo = getLastOpenPageNo();
                // A negative history value means no saved page, as onActivityCreated also treats
                // it. The value must also be a valid index below lastPage before the pager moves,
                // and the move is made without animation.
                if (lastOpenPageNo >= 0 && lastOpenPageNo < mBook.getLastPage() && mViewPager != null) {
                    mViewPager.setCurrentItem(lastOpenPageNo, false);
                }
            }
        }
    }


    /**
     * 订阅下载
     *
     * @param book
     */
    private void downloadBook(Book book) {
        // Re-entry guard. A second trigger while the prompt is open is ignored until the dismiss
        // listener clears the flag.
        if (isShowDownloadBookDialog) {
            return;
        }
        isShowDownloadBookDialog = true;
        downloadBookDialog = new TBDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("请下载书本完整资源包继续学习！下载后的书本可以在《我的》-《我的下载》中查看！")
                .setPositiveButton("开始下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first prompt is dismissed before the network checks, so its flag
                        // resets even when the download never starts.
                        dialog.dismiss();
                        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                            if (NetworkUtils.isMobileNetwork(SPUtils.getApp())) {
                                TBDialog dialog1 = new TBDialog.Builder(getActivity())
                                        .setTitle("提示")
                                        .setMessage(SPUtils.getApp().getString(R.string.download_net_tips))
                                        .setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                if (mPresenter != null) {
                                                    // The database record is written before the URL
                                                    // request, so it exists even if loadUrl later fails.
                                                    BooksDBOpenHelper.getInstance(SPUtils.getApp()).startDownloadBook(book);
                                                    mPresenter.loadUrl(book.getPublishingId(), book.getBookId());
                                                }
                                            }
                                        })
                                        .setNegativeButton("稍后下载", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create();
                                dialog1.show();
                            } else {
                                if (mPresenter != null) {
                                    BooksDBOpenHelper.getInstance(SPUtils.getApp()).startDownloadBook(book);
                                    mPresenter.loadUrl(book.getPublishingId(), book.getBookId());
                                }
                            }
                        } else {
                            showToast(SPUtils.getApp().getString(R.string.network_not_available));
                        }
                    }
                })
                .setNegativeButton("稍后下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // FileDownloader.pauseAll pauses every task the library is running in the
                        // process, not only this book's.
                        FileDownloader.getImpl().pauseAll();
                        dialog.dismiss();
                    }
                })
                .create();
        // Touching outside can't close the prompt, so the reader has to choose one of the buttons.
        downloadBookDialog.setCanceledOnTouchOutside(false);
        downloadBookDialog.show();
        // The dismiss listener resets the guard on any dismissal, including button taps and
        // showDownloadUrlFailed.
        downloadBookDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowDownloadBookDialog = false;
            }
        });
        if (!downloadBookDialog.isShowing()) {
            downloadBookDialog.show();
        }
    }

    /**
     * 书本更新
     *
     * @param book
     */
    private void updateBook(Book book) {
        // Same re-entry guard as the download prompt, using its own flag.
        if (isShowUpdateBookDialog) {
            return;
        }
        isShowUpdateBookDialog = true;
        updateBookDialog = new TBDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("当前课本有新版本了！为了给您带来更好的学习体验，我们建议您立即更新")
                .setPositiveButton("开始下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                            if (NetworkUtils.isMobileNetwork(SPUtils.getApp())) {
                                TBDialog dialog1 = new TBDialog.Builder(getActivity())
                                        .setTitle("提示")
                                        .setMessage(SPUtils.getApp().getString(R.string.download_net_tips))
                                        .setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                if (mPresenter != null) {
                                                    mPresenter.loadFreeUrl(book.getPublishingId(), book.getBookId());
                                                }
                                            }
                                        })
                                        .setNegativeButton("稍后下载", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create();
                                dialog1.show();
                            } else {
                                if (mPresenter != null) {
                                    mPresenter.loadFreeUrl(book.getPublishingId(), book.getBookId());
                                }
                            }
                        } else {
                            showToast(SPUtils.getApp().getString(R.string.network_not_available));
                        }
                    }
                })
                .setNegativeButton("稍后下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileDownloader.getImpl().pauseAll();
                        dialog.dismiss();
                    }
                })
                .create();
        updateBookDialog.setCanceledOnTouchOutside(false);
        updateBookDialog.show();
        updateBookDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowUpdateBookDialog = false;
            }
        });
        if (!updateBookDialog.isShowing()) {
            updateBookDialog.show();
        }
    }

    @Override
    public void showPermissionFailed(String errMsg, boolean blnPermission, boolean isJump) {
        if (blnPermission) {
            showToast(errMsg);
        }
        if (isJump) {
            goUnlockBook();
        }
    }

    @Override
    public void showDownloadUrl(AuthUrl authUrl, boolean isPaySource) {
        DownloadDialog downloadDialog = new DownloadDialog.Builder(getActivity())
                .setAuthUrl(authUrl)
                .setCloseButton((dialog, which) -> {
                    // Closing cancels only from the reader's view: it dismisses the dialog and
                    // shows a toast, with no other step here.
                    dialog.dismiss();
                    showToast("已取消下载");
                })
                .setDownloadListener(new DownloadDialog.DownloadListener() {//文件下载结果回调
                    @Override
                    public void downloadComplete(Dialog dialog) {
                        dialog.dismiss();
                        if (!isPaySource && mBookNewVersion != -1) {//更新，刷新版本号
                            BooksDBOpenHelper.getInstance(SPUtils.getApp()).updateDownloadBookVersion(authUrl.getPublishingId(), authUrl.getBookId(), mBookNewVersion);
                            showToast("更新完成");
                        } else {
                            showToast("下载完成");
                        }
                    }
                })
                .create();
        downloadDialog.show();
    }

    @Override
    public void showDownloadUrlFailed(String errMsg) {
        showToast(errMsg);
        if (downloadBookDialog != null) {
            if (downloadBookDialog.isShowing()) {
                downloadBookDialog.dismiss();
            }
        }
    }

    @Override
    public void showCollectStatus(boolean isCollect) {
        if (bookDetailFragmentListener != null) {
            bookDetailFragmentListener.showCollectStatus(isCollect);
        }
    }

    @Override
    public void showCollectStatusFailed(String errMsg) {

    }

    @Override
    public void showBookInfo(Book book) {
        if (book == null) {
            return;
        }
        showCollectStatus(book.isCollect());
        int newVersion = book.getVersion();
        // The stored version is looked up by mBook's ids, not by those of the returned book.
        int version = BooksDBOpenHelper.getInstance(SPUtils.getApp()).queryDownloadBookVersion(mBook.getPublishingId(), mBook.getBookId());
        if (version < newVersion) {
            mBookNewVersion = newVersion;
            updateBook(mBook);
        }
        String videoBookIds = book.getVideoBookIds();
        if (!TextUtils.isEmpty(videoBookIds) && getActivity() instanceof BookDetailsActivity) {
            ((BookDetailsActivity) getActivity()).setVideoBook(videoBookIds);
        }
    }

    @Override
    public void showErrorMsg(String errorMsg) {
        showToast(errorMsg);
    }

    @Override
    public void setLoadingView(boolean isLoading) {

    }

    @Override
    public void setRetryView(boolean isRetry) {

    }

    @Override
    public void setNoDataView(boolean isNoData) {

    }

    @Override
    public void setPresenter(BookDetailsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    public BookDetailsFragment() {
    }

    /**
     * Packs the book under ARGUMENT_BOOK_MODEL so it survives fragment re-creation and onCreate
     * can read it back.
     */
    public static BookDetailsFragment newInstance(Book book) {
        BookDetailsFragment fragment = new BookDetailsFragment();
        Bundle argument = new Bundle();
        argument.putSerializable(ARGUMENT_BOOK_MODEL, book);
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BookDetailFragmentListener) {
            this.bookDetailFragmentListener = (BookDetailFragmentListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new BookDetailsPresenter(this);
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                mBook = (Book) getArguments().getSerializable(ARGUMENT_BOOK_MODEL);
            }
        } else {
            mBook = (Book) savedInstanceState.getSerializable(ARGUMENT_BOOK_MODEL);
        }
        loadBookInfo();
        if (getActivity() != null) {
            //广播接收者,设置接收者要过滤的action
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            //用于接收网络变化广播
            netBroadcastReceiver = new NetWorkChangReceiver();
            // Registered on the activity, not the fragment, so onDestroy unregisters it against
            // the same activity.
            getActivity().registerReceiver(netBroadcastReceiver, intentFilter);
        }
    }

    /**
     * 网络变化广播
     */
    private class NetWorkChangReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Registering for CONNECTIVITY_ACTION delivers the current state at once as a sticky
            // broadcast, and this flag swallows that first delivery.
            if (isFirst) {
                //过滤第一次监听网络
                isFirst = false;
            } else {
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp()) && UserUtils.getInstance().isLogin() && !TextUtils.isEmpty(UserUtils.getInstance().getCurrentUser().getUserId())) {
                    //联网且已登录则请求权限
                    if (mPresenter != null && mBook != null && !TextUtils.isEmpty(mBook.getProductionId())) {
                        // Uses the same flags as the login-result path in onActivityResult.
                        mPresenter.loadPermission(mBook.getProductionId(), false, false, false);
                    }
                }
            }
        }
    }

    /**
     * Offline, nothing is requested and nothing retries automatically. Book info is requested
     * again only from onActivityResult's case 1011.
     */
    private void loadBookInfo() {
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (mPresenter != null) {
                mPresenter.loadBookInfo(mBook.getPublishingId(), mBook.getBookId());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(ARGUMENT_BOOK_MODEL, mBook);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_book_detail, container, false);
        setupUI(root);
        return root;
    }

    /**
     * Wires the pager. The label starts at "1/lastPage" until onPageSelected updates it. An
     * offscreen limit of 1 keeps one neighbour on each side alive, and the 14dp page margin is
     * converted to pixels. The adapter starts empty; its page count comes later through setData.
     */
    private void setupUI(View root) {
        tv_pageNo = root.findViewById(R.id.tv_pageNo);
        tv_pageNo.setText("1/" + mBook.getLastPage());
        mViewPager = root.findViewById(R.id.vp_book_page);
        String publishingId = mBook.getPublishingId();
        String bookId = mBook.getBookId();
        mAdapter = new BookDetailsAdapter(getChildFragmentManager(), publishingId, bookId);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.addOnPageChangeListener(new MyViewPagerOnPageChangeListener());
        mViewPager.setPageMargin(DensityUtil.dip2px(14));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mBook != null) {
            String publishingId = mBook.getPublishingId();
            String bookId = mBook.getBookId();
            // Without both ids nothing is loaded and the adapter keeps no pages.
            if (TextUtils.isEmpty(publishingId) || TextUtils.isEmpty(bookId)) {
                return;
            }
            mPresenter.loadLessonList(publishingId, bookId);
            mPresenter.loadSentenceList(publishingId, bookId);
            int pageImageCount;
            int freePages = mBook.getFreePages();
            int imageCount = freePages;
            // History is read before the adapter is sized. A negative value selects the
            // first-lesson fallback below.
            int pageNo = getLastOpenPageNo();
            if (UserUtils.getInstance().isLogin() && !TextUtils.isEmpty(UserUtils.getInstance().getCurrentUser().getUserId())) {//已登录
                pageImageCount = BookUtil.getPageImageCount(publishingId, bookId);
                imageCount = pageImageCount;
                //网络权限校验
                mPresenter.loadPermission(mBook.getProductionId(), false, false, true);
            }
            if (mAdapter != null) {
                // The data is set before setCurrentItem so the target index exists in the adapter.
                mAdapter.setData(imageCount);
            }
            if (mViewPager != null) {
                if (pageNo < 0) {
                    int firstLessonsBeginPage = IndependentDBHelper.getInstance(SPUtils.getApp()).loadFirstLessonsBeginPage(mBook.getPublishingId(), mBook.getBookId());
                    mViewPager.setCurrentItem(firstLessonsBeginPage - 1);
                } else {
                    mViewPager.setCurrentItem(pageNo);
                }
            }
        }
    }

    /**
     * Study history is keyed by user id, with "unknown" standing for guests and users without an
     * id. onPause writes under the same keys, so guest progress stays separate from each
     * account's.
     */
    private int getLastOpenPageNo() {
        String userId = "unknown";
        if (UserUtils.getInstance().isLogin()) {
            UserBean currentUser = UserUtils.getInstance().getCurrentUser();
            if (currentUser != null && !TextUtils.isEmpty(currentUser.getUserId())) {
                userId = currentUser.getUserId();
            }
        }
        return BooksDBOpenHelper.getInstance(SPUtils.getApp()).queryStudyHistory(userId, mBook.getBookId(), mBook.getPublishingId());
    }


    @Override
    public void onPause() {
        if (mBook != null) {
            String userId = "unknown";
            if (UserUtils.getInstance().isLogin()) {
                UserBean currentUser = UserUtils.getInstance().getCurrentUser();
                if (currentUser != null && !TextUtils.isEmpty(currentUser.getUserId())) {
                    userId = currentUser.getUserId();
                }
            }
            int currentItem = mViewPager.getCurrentItem();
            BooksDBOpenHelper.getInstance(SPUtils.getApp()).insertStudyHistory(userId, mBook.getBookId(), mBook.getPublishingId(), currentItem);
            if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {//联网环境上传数据
                if (UserUtils.getInstance().isLogin()) {//已登录
                    UserBean currentUser = UserUtils.getInstance().getCurrentUser();
                    if (!TextUtils.isEmpty(currentUser.getUserId())) {
                        if (mPresenter != null) {
                            mPresenter.uploadStudyHistory(currentUser.getUserId(), mBook.getBookId(), mBook.getPublishingId(), currentItem);
                        }
                    }
                }
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.unsubscribe();
        }
        if (getActivity() != null) {
            if (netBroadcastReceiver != null) {
                //解注册
                getActivity().unregisterReceiver(netBroadcastReceiver);
            }
        }
    }

    /**
     * Forwards sentence-start highlighting to the visible page. Does nothing when the current page
     * is not a BookPageFragment.
     */
    public void onSentenceBegin(SentenceModel sentenceModel) {
        if (mAdapter != null) {
            Fragment currentFragment = mAdapter.getCurrentFragment();
            if (currentFragment instanceof BookPageFragment) {
                ((BookPageFragment) currentFragment).onSentenceBegin(sentenceModel);
            }
        }
    }

    /**
     * Counterpart of onSentenceBegin that ends the highlight on the visible page.
     */
    public void onSentenceEnd(SentenceModel sentenceModel) {
        if (mAdapter != null) {
            Fragment currentFragment = mAdapter.getCurrentFragment();
            if (currentFragment instanceof BookPageFragment) {
                ((BookPageFragment) currentFragment).onSentenceEnd(sentenceModel);
            }
        }
    }

    /**
     * Turns to the page holding a sentence, whose page number counts from 1. Example: page 5 gives
     * index 4; if 4 is below the adapter count the pager moves and true is returned. A page beyond
     * the exposed count, such as a locked page, returns false without moving.
     */
    public boolean turnPageOfSentence(SentenceModel sentence) {
        if (mViewPager == null || mAdapter == null) {
            return false;
        }
        int pageNo = sentence.getPageNo();
        pageNo = pageNo - 1 < 0 ? -1 : pageNo;
        int pageIndex = pageNo - 1;
        if (pageIndex < mAdapter.getCount()) {
            mViewPager.setCurrentItem(pageIndex);
            currentPosition = pageIndex;
            return true;
        }
        return false;
    }

    /**
     * Reports the pager's current item to the host, for example so the catalog can highlight it.
     */
    public void updateCatalogPosition() {
        if (mViewPager != null && bookDetailFragmentListener != null) {
            bookDetailFragmentListener.bookPageChange(mViewPager.getCurrentItem());
        }
    }

    /**
     * Watches swipes to catch an attempt to move forward from the last free page.
     * positionOffsetPixels1 holds the first offset seen while dragging and positionOffsetPixels2
     * the first seen while settling; -1 means not yet recorded.
     */
    class MyViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
        int positionOffsetPixels1 = -1;
        int positionOffsetPixels2 = -1;
        int mState;
        int dragPosition = -1;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            LogUtils.e(TAG, "--->onPageScrolled----  " + "position:" + position + " | " + "positionOffset:" + positionOffset + " | " + "positionOffsetPixels:" + positionOffsetPixels);
            // Only the first offset of each phase is kept, and the idle handler compares the two.
            if (mState == ViewPager.SCROLL_STATE_DRAGGING) {
                if (positionOffsetPixels1 == -1) {//仅赋值一次
                    positionOffsetPixels1 = positionOffsetPixels;
                }
                if (dragPosition == -1) {//仅赋值一次
                    dragPosition = position;
                }
            } else if (mState == ViewPager.SCROLL_STATE_SETTLING) {
                if (positionOffsetPixels2 == -1) {//仅赋值一次
                    positionOffsetPixels2 = positionOffsetPixels;
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            LogUtils.e(TAG, "--->onPageSelected--->" + position);
            if (bookDetailFragmentListener != null) {
                bookDetailFragmentListener.bookPageChange(position);
            }
            // Keeps currentPosition in step with swipes, so the idle check and turnPageOfSentence
            // use the same index.
            if (currentPosition != position) {
                currentPosition = position;
            }
            // lastPage is the page total, so index lastPage - 1 is the final page.
            if (position == mBook.getLastPage() - 1) {
                showToast(getString(R.string.toast_last_page));
            }
            if (tv_pageNo != null) {
                // Label counts from 1. Example: position 4 with lastPage 80 shows "5/80".
                tv_pageNo.setText((position + 1) + "/" + mBook.getLastPage());
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mState = state;
            // A new drag clears all recorded offsets so values from a previous gesture can't leak
            // into this one.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {//拖拽
                LogUtils.e(TAG, "--->onPageScrollStateChanged---->拖拽");
                positionOffsetPixels1 = -1;
                positionOffsetPixels2 = -1;
                dragPosition = -1;
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {//固定
                LogUtils.e(TAG, "--->onPageScrollStateChanged---->固定");
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {//空闲
                // Runs only when a drag was recorded. It fires when the first settle offset
                // exceeds the first drag offset in size, or when a positive drag offset had no
                // settle phase. The permission check then runs only if the reader sits on the last
                // free page and it isn't the book's final page. Example: freePages 10, lastPage
                // 80, so only currentPosition 9 qualifies.
                if (positionOffsetPixels1 != -1) {//拖拽已生效
                    int positionOffset = Math.abs(positionOffsetPixels1) - Math.abs(positionOffsetPixels2);
                    LogUtils.e(TAG, "positionOffsetPixels1：" + positionOffsetPixels1 + " | " + "positionOffsetPixels2：" + positionOffsetPixels2 + " | " + "差值" + "---->" + positionOffset);
                    if (positionOffset < 0 || (positionOffsetPixels1 > 0 && positionOffsetPixels2 == -1)) {//向左翻动、拖拽向左未完成切换
                        mAdapter.getCount();
                        if (currentPosition == mBook.getFreePages() - 1 && currentPosition < mBook.getLastPage() - 1) {
                            checkBookPagePermission();
                        }
                    }
                    // Offsets are cleared after each completed gesture so the next idle state
                    // doesn't reuse them.
                    positionOffsetPixels1 = -1;
                    positionOffsetPixels2 = -1;
                }
            }
        }
    }

    /**
     * 校验当前页是否有权限
     */
    public void checkBookPagePermission() {
        if (UserUtils.getInstance().isLogin()) {//已登录
            if (mPresenter == null) {
                return;
            }
            UserBean userInfo = UserUtils.getInstance().getCurrentUser();
            if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
                return;
            }
            if (mBook != null) {
                int imageCount = BookUtil.getPageImageCount(mBook.getPublishingId(), mBook.getBookId());
                if (imageCount > mBook.getFreePages() && imageCount <= mBook.getLastPage()) {
                    mAdapter.setData(imageCount);
                } else {
                    downloadBook(mBook);
                }
            }
        } else {//未登录
            gotoLogin();
        }
    }

    /**
     * Unlock dialog offering membership or a single purchase. Both buttons need a network
     * connection; offline they show a toast and return before dismiss, so the dialog stays open.
     * The guard flag keeps it from stacking and is cleared on dismissal.
     */
    private void goUnlockBook() {
        if (isShowDialog) {
            return;
        }
        isShowDialog = true;
        TBDialog dialog = new TBDialog.Builder(getActivity())
                .setTitle("温馨提示")
                .setMessage(SPUtils.getApp().getString(R.string.dialog_unlock_message2))
                .setPositiveButton("开通会员", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //跳转到会员界面
                        if (!NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                            showToast(SPUtils.getApp().getString(R.string.network_not_available));
                            return;
                        }
                        if (bookDetailFragmentListener != null) {
                            bookDetailFragmentListener.navigateToVip();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("解锁点读", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //跳转到支付界面
                        if (!NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                            showToast(SPUtils.getApp().getString(R.string.network_not_available));
                            return;
                        }
                        if (mBook != null && bookDetailFragmentListener != null) {
                            bookDetailFragmentListener.navigateToPay(mBook.getBookId(), mBook.getPublishingId());
                        }
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowDialog = false;
            }
        });
        dialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1011:
                if (mBook == null) {
                    return;
                }
                String publishingId = mBook.getPublishingId();
                String bookId = mBook.getBookId();
                if (TextUtils.isEmpty(publishingId) || TextUtils.isEmpty(bookId)) {
                    return;
                }
                if (mPresenter != null) {
                    mPresenter.loadBookInfo(publishingId, bookId);
                }
                break;
            case 1008:
            case 1000:
                if (UserUtils.getInstance().isLogin() && !TextUtils.isEmpty(UserUtils.getInstance().getCurrentUser().getUserId())) {//已经登录
                    if (mPresenter != null && mBook != null && !TextUtils.isEmpty(mBook.getProductionId())) {
                        mPresenter.loadPermission(mBook.getProductionId(), false, false, false);
                    }
                }
                break;
            case 1002:
                if (UserUtils.getInstance().isLogin() && mBook != null) {
                    UserBean currentUser = UserUtils.getInstance().getCurrentUser();
                    String userId = currentUser.getUserId();
                    String bookId1 = mBook.getBookId();
                    String publishingId1 = mBook.getPublishingId();
                    if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookId1) || TextUtils.isEmpty(publishingId1)) {
                        break;
                    }
                    // A positive result means a local purchase record exists for this user and
                    // book; otherwise the adapter keeps its current size.
                    int i = BooksDBOpenHelper.getInstance(SPUtils.getApp()).queryUserBook(currentUser.getUserId(), bookId1, publishingId1);
                    if (i > 0 && mAdapter != null) {
                        int pageImageCount = BookUtil.getPageImageCount(publishingId1, bookId1);
                        mAdapter.setData(pageImageCount);
                    }
                }
                break;
            default:
                break;
        }
    }
}
