/*
 * Shows downloaded content in paged tabs and runs book downloads. When AppConstants.CURRENT_MODE
 * is 1 there is a single audio tab and the indicator is hidden; otherwise there are textbook and
 * audio tabs. The textbook page calls back here through DownloadBookListener: a long press leads
 * to a confirmed delete of the book's files and database record, a click opens the book, and
 * startDownload fetches a zip with FileDownloader, unpacks it into files/nordaRix and marks it
 * downloaded. Download state goes out over EventBus as TitledUrlEvent progress from 0 to 100, or
 * -1 on failure, and a successful delete posts a BookChangedEvent.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.event.BookChangedEvent;
import com.calneria.nordarix.event.TitledUrlEvent;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.ui.adapter.FragmentListAdapter;
import com.calneria.nordarix.ui.fragment.download.DownloadAudioFragment;
import com.calneria.nordarix.ui.fragment.download.DownloadBookFragment;
import com.nordarix.ui.presenter.BookshelfPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.AppConstants;
import com.calneria.nordarix.util.BookPaths;
import com.calneria.nordarix.util.FileUtils;
import com.calneria.nordarix.util.VibratorUtils;
import com.calneria.nordarix.widget.magicIndicator.BlueLinePagerIndicator;
import com.calneria.nordarix.widget.magicIndicator.LinePagerIndicatorEx;

import contract.LoginContract;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import com.calneria.nordarix.data.database.TextbookDao;

import org.greenrobot.eventbus.EventBus;
import org.zeroturnaround.zip.ZipUtil;

public class MyDownloadActivity extends BaseWhiteTitleActivity implements DownloadBookFragment.DownloadBookListener, LoginContract.Presenter {
    /**
     * Same key for the Intent extra and the saved Bundle.
     */
    private static final String KEY_INDEX = "intent_extra_index";
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private FragmentListAdapter pagerAdapter;
    /**
     * Requested tab; restoreIndex sets it before initViews clamps it to the tabs that exist.
     */
    private int currentIndex;
    private CommonNavigatorAdapter navigatorAdapter;
    /**
     * Set in onCreate from the BookshelfPresenter constructor, and again whenever setPresenter is
     * called; onDestroy uses it to hide loading.
     */
    private LoginContract.View2 presenter;


    /**
     * index selects the starting tab; in single-tab mode any value ends up as 0 after clamping.
     */
    public static Intent newIntent(Context context, int index) {
        Intent intent = new Intent(context, MyDownloadActivity.class);
        intent.putExtra(KEY_INDEX, index);
        return intent;
    }

    @Override
    public void showBookshelfResult(String message) {

    }

    private void initViews() {
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.viewPager);

        final List<Fragment> fragments = new ArrayList<>();
        final List<String> titles = new ArrayList<>();

        // Mode 1 builds one page, so the tab strip is hidden; every other mode builds two pages,
        // textbook first, then audio.
        if (AppConstants.CURRENT_MODE == 1) {
            magicIndicator.setVisibility(View.GONE);
            fragments.add(DownloadAudioFragment.newInstance());
            titles.add("听书");
        } else {
            magicIndicator.setVisibility(View.VISIBLE);
            fragments.add(DownloadBookFragment.newInstance());
            fragments.add(DownloadAudioFragment.newInstance());
            titles.add("课本");
            titles.add("听书");
        }
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setData(fragments, titles);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Tab count and labels come from the captured titles list, so they match the pages
                // handed to the pager adapter.
                return titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicatorEx indicator = new BlueLinePagerIndicator(context);
                // A fixed 20dp line, 3dp thick with a 10dp corner radius, with different easing on
                // its two ends.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 20));
                indicator.setRoundRadius(UIUtil.dip2px(context, 10));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                CommonPagerTitleView pagerTitleView = new CommonPagerTitleView(context);
                View root = LayoutInflater.from(context).inflate(R.layout.layout_collect_tab_item, null);
                final TextView titleTextView = root.findViewById(R.id.tv_title);
                titleTextView.setText(titles.get(position));
                pagerTitleView.setContentView(root);

                // Selection switches the title to colorText in fake bold and deselection returns
                // it to colorText5c; partial enter and leave progress are ignored.
                pagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onDeselected(int index, int totalCount) {
                        titleTextView.setTextColor(ContextCompat.getColor(SPUtils.getApp(), R.color.colorText5c));
                        titleTextView.getPaint().setFakeBoldText(false);
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }

                    @Override
                    public void onSelected(int index, int totalCount) {
                        titleTextView.setTextColor(ContextCompat.getColor(SPUtils.getApp(), R.color.colorText));
                        titleTextView.getPaint().setFakeBoldText(true);
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }
                });

                pagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(position);
                    }
                });
                return pagerTitleView;

            }
        };

        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // A colorless drawable 10dp wide placed only between titles, giving a 10dp gap.
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return UIUtil.dip2px(MyDownloadActivity.this, 10);
            }
        });
        // With the title click listener, keeps indicator and pager in step in both directions.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        // Clamp example: in mode 1 there is one title, so a requested index of 1 becomes 0 and a
        // negative one becomes 0.
        if (currentIndex < 0) {
            currentIndex = 0;
        }

        if (currentIndex >= titles.size()) {
            currentIndex = titles.size() - 1;
        }

        viewPager.setCurrentItem(currentIndex);
    }

    private void restoreIndex(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            currentIndex = getIntent().getIntExtra(KEY_INDEX, 0);
        } else {
            // After recreation, the value written by onSaveInstanceState.
            currentIndex = savedInstanceState.getInt(KEY_INDEX);
        }
    }


    @Override
    public void setPresenter(LoginContract.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showProgress(boolean show) {
        // Forwarded to the base activity's loading display.
        showLoading(show);
    }

    @Override
    public void showEmpty(boolean show) {

    }

    @Override
    public void setRefreshing(boolean show) {

    }

    @Override
    public void showError(String message) {
        showToast(message);
    }

    @Override
    public void onBookLongClick(final Book book) {
        // Goes straight to the delete confirmation, which itself returns silently when the book
        // has no local files.
        confirmDeleteBook(book);
    }

    @Override
    public void onBookClick(Book book) {
        // Opening is delegated to ActivityNavigator with the Book as received.
        ActivityNavigator.startBookShow(this, book);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The index must be restored before initViews, which clamps and applies it.
        restoreIndex(savedInstanceState);
        // The presenter is kept from its constructor call instead of waiting for setPresenter.
        this.presenter = new BookshelfPresenter(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides any loading state the presenter still shows when the screen is destroyed.
        if (presenter != null)
            presenter.hideLoading();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Before the pager has an adapter, the index from restoreIndex is saved as it is.
        if (viewPager != null && viewPager.getAdapter() != null) {
            currentIndex = viewPager.getCurrentItem();
        }
        // Saved as a boxed Integer and read back with getInt in restoreIndex.
        outState.putSerializable(KEY_INDEX, currentIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_collect;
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
        return "我的下载";
    }

    private void confirmDeleteBook(final Book book) {
        // Books lacking either identifier, or with no downloaded resources, are ignored, so no
        // vibration or dialog happens for them.
        if (book == null || TextUtils.isEmpty(book.getPublishingId()) || TextUtils.isEmpty(book.getBookId()))
            return;

        //判断下载目录下是否已经下载
        if (!BookPaths.hasBookResources(book.getPublishingId(), book.getBookId()))
            return;

        // Haptic feedback, given only once the book is known to have files to delete.
        VibratorUtils.vibrate(50);
        new TwoButtonDialog.Builder(this)
                .setTitle("删除已下载书本")
                .setMessage("确认删除《" + book.getBookName() + "》吗？删除后重新下载才能继续学习哦～")
                .setConfirmButton(SPUtils.getApp().getString(R.string.dialog_positive_button_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            // A null directory ends the action with nothing deleted and no event
                            // posted.
                            File bookDir = BookPaths.getBookDir(book.getPublishingId(), book.getBookId());
                            if (bookDir == null) return;

                            boolean success = FileUtils.deleteFileOrDir(bookDir);
                            // The database record is removed and BookChangedEvent posted only when
                            // the files were deleted; a failed delete leaves both untouched, and
                            // any exception is printed while the dialog just closes.
                            if (success) {
                                //清除数据库记录
                                TextbookDao.getInstance(SPUtils.getApp()).deleteDownloadBook(book.getPublishingId(), book.getBookId());
                                EventBus.getDefault().post(new BookChangedEvent(book));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setCancelButton(SPUtils.getApp().getString(R.string.dialog_negative_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();

    }

    @Override
    public void onGoToDownload() {
        // Opens the textbook screen so the user can choose something to download.
        ActivityNavigator.startTextbook(this);
    }

    @Override
    public void startDownload(final AuthUrl authUrl) {
        final String publishingId = authUrl.getPublishingId();
        final String bookId = authUrl.getBookId();
        // The zip name joins the two ids with no separator, e.g. publishingId p1 and bookId b7
        // give p1b7.zip in the app files directory.
        final String fileName = publishingId + bookId + ".zip";
        final File zipFile = new File(SPUtils.getApp().getFilesDir(), fileName);
        // Posts 0 at once so listeners can show the book as downloading before the task reports
        // anything.
        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));
        // The task retries once, reports progress at most 100 times, and is tagged with its URL.
        FileDownloader.getImpl().create(authUrl.getUrl())
                .setAutoRetryTimes(1)
                .setPath(zipFile.getAbsolutePath())
                .setCallbackProgressTimes(100)
                .setTag(authUrl.getUrl())
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        LogUtils.e("CHAI", "download----->connected");
                        // connected, pending and started each post 0, so the shown progress
                        // restarts at each of those stages.
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        try {
                            // If the file is missing after completion, no event is posted and the
                            // book is not marked downloaded.
                            if (!zipFile.exists()) {
                                return;
                            }
                            // Archives unpack into files/nordaRix. mkdir only creates this last
                            // level under the files directory.
                            File bookDirs = new File(SPUtils.getApp().getFilesDir().getAbsolutePath(), "nordaRix");
                            if (!bookDirs.exists()) {
                                bookDirs.mkdir();
                            }
                            // The zip is removed after a successful unpack, leaving only the
                            // extracted files under files/nordaRix.
                            ZipUtil.unpack(zipFile, bookDirs);
                            zipFile.delete();
                        } catch (Exception e) {
                            // On any unpack failure the zip is deleted, -1 is posted and the
                            // method returns, so neither the 100 event nor the database mark
                            // happens.
                            zipFile.delete();
                            LogUtils.e("CHAI", "unpack error---->" + e.getMessage());
                            EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, -1));
                            return;
                        }
                        // Success is announced with 100, and only then is the book recorded as
                        // downloaded in TextbookDao.
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 100));

                        TextbookDao.getInstance(SPUtils.getApp()).markBookDownloaded(publishingId, bookId);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        LogUtils.e("CHAI", "error---->" + e.getMessage());
                        // Download errors post -1 as unpack errors do, and also show a toast.
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, -1));
                        showToast("下载出错了");
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Pausing posts no event, so listeners keep the last progress value.
                        super.paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);

                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);

                        // Updates whose byte count exceeds the total are skipped without posting.
                        if (soFarBytes > totalBytes)
                            return;

                        // The float cast keeps the division from truncating: 512 of 2048 bytes
                        // gives 0.25 × 100 = 25, where int division would give 0.
                        int progress = (int) ((float) soFarBytes / totalBytes * 100);
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, progress));
                    }

                    @Override
                    protected void started(BaseDownloadTask task) {
                        super.started(task);
                        LogUtils.e("CHAI", "download----->started");
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));
                    }
                })
                .start();
    }


}
