/*
 * Shows the user's saved items as swipeable tabs and downloads textbook archives for them.
 * onCreate reads the starting tab from saved state or the launching Intent, creates a
 * BookshelfPresenter over this screen, then builds the pages. There are two pages (video,
 * listening) when AppConstants.CURRENT_MODE is 1, otherwise three with a textbook page first. A
 * MagicIndicator tab strip is bound to the ViewPager so swipes and tab taps stay in step.
 * startDownload fetches a book zip into internal storage, unpacks it, reports progress through
 * TitledUrlEvent posts on the default EventBus, and on success marks the book downloaded in
 * TextbookDao.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.TitledUrlEvent;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.ui.adapter.FragmentListAdapter;
import com.calneria.nordarix.ui.fragment.collect.CollectAlbumFragment;
import com.calneria.nordarix.ui.fragment.collect.CollectBookFragment;
import com.calneria.nordarix.ui.fragment.collect.CollectFragment;
import com.nordarix.ui.presenter.BookshelfPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.AppConstants;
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
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.EventBus;
import org.zeroturnaround.zip.ZipUtil;

/**
 * 收藏夹
 */
public class CollectActivity extends BaseWhiteTitleActivity implements CollectBookFragment.BookCollectListener, LoginContract.Presenter {

    /**
     * Used both for the Intent extra set by newIntent and for the saved-state Bundle entry, so
     * restoreIndex reads the same key in either case.
     */
    private static final String EXTRA_INDEX_KEY = "intent_extra_index";

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;

    /**
     * Set in onCreate to a BookshelfPresenter built over this activity, and replaceable through
     * setPresenter; onDestroy uses it to hide loading.
     */
    private LoginContract.View2 presenter;


    /**
     * Kept so onActivityResult can reach the created fragments; it stays null until initTabs runs.
     */
    private FragmentListAdapter tabAdapter;
    private CommonNavigatorAdapter navigatorAdapter;
    /**
     * May be out of range when it arrives; initTabs clamps it before selecting the page.
     */
    private int index;//当前的位置

    /**
     * The index counts within whichever tab set the current mode shows, so 0 is the textbook tab
     * in three-tab mode but the video tab in mode 1.
     */
    public static Intent newIntent(Context context, int index) {
        Intent intent = new Intent(context, CollectActivity.class);
        intent.putExtra(EXTRA_INDEX_KEY, index);
        return intent;
    }

    /**
     * Must run after restoreIndex, since it ends by selecting the page at index, and after the
     * content layout holding magic_indicator and viewPager is in place.
     */
    private void initTabs() {
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager =  findViewById(R.id.viewPager);

        //Fragment
        final List<Fragment> fragments = new ArrayList<>();
        // Titles are matched to fragments by position, so both lists must be filled in the same
        // order.
        final List<String> titles = new ArrayList<>();
        if (AppConstants.CURRENT_MODE == 1) {

            fragments.add(CollectFragment.newInstance());
            fragments.add(CollectAlbumFragment.newInstance());

            titles.add(getString(R.string.main_tab_name_video));
            titles.add(getString(R.string.main_tab_name_listener));

        } else {

            fragments.add(CollectBookFragment.newInstance());
            fragments.add(CollectFragment.newInstance());
            fragments.add(CollectAlbumFragment.newInstance());

            titles.add("课本");
            titles.add(getString(R.string.main_tab_name_video));
            titles.add(getString(R.string.main_tab_name_listener));

        }
        // The adapter is stored in the field inline so onActivityResult can later fetch the
        // fragment list.
        viewPager.setAdapter(tabAdapter = new FragmentListAdapter(getSupportFragmentManager()));
        tabAdapter.setData(fragments, titles);

        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdapter(navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count comes from titles, which holds one entry per fragment.
                return titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicatorEx indicatorEx = new BlueLinePagerIndicator(context);
                indicatorEx.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicatorEx.setLineHeight(UIUtil.dip2px(context, 3));
                indicatorEx.setLineWidth(UIUtil.dip2px(context, 20));
                indicatorEx.setRoundRadius(UIUtil.dip2px(context, 10));
                indicatorEx.setStartInterpolator(new AccelerateInterpolator());
                indicatorEx.setEndInterpolator(new DecelerateInterpolator(2.0f));
                return indicatorEx;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                final CommonPagerTitleView titleView = new CommonPagerTitleView(context);

                final View itemView = LayoutInflater.from(context).inflate(R.layout.layout_collect_tab_item,
                        null);

                final TextView tvTitle = itemView.findViewById(R.id.tv_title);
                tvTitle.setText(titles.get(index));

                titleView.setContentView(itemView);

                titleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        // The selected tab turns colorText and fake-bold, and the deselected one
                        // reverts to colorText5c at normal weight; colors are resolved through the
                        // application context from SPUtils.getApp().
                        tvTitle.setTextColor(ContextCompat.getColor(SPUtils.getApp(), R.color.colorText));
                        tvTitle.getPaint().setFakeBoldText(true);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        tvTitle.setTextColor(ContextCompat.getColor(SPUtils.getApp(), R.color.colorText5c));
                        tvTitle.getPaint().setFakeBoldText(false);
                    }

                    // The swipe-progress callbacks are empty, so title styling switches only on
                    // select and deselect, not gradually during a drag.
                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent,
                                        boolean leftToRight) {
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent,
                                        boolean leftToRight) {
                    }
                });
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }
        });


        magicIndicator.setNavigator(navigator);
        // The divider is a ColorDrawable with no color set, so it draws transparent and only adds
        // 10dp of space between titles. SHOW_DIVIDER_MIDDLE keeps it off the outer edges.
        LinearLayout titleContainer = navigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return UIUtil.dip2px(CollectActivity.this, 10);
            }
        });

        // Binding forwards ViewPager scroll and selection events to the indicator so the line and
        // title states follow swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);


        // Clamp into the tab range before selecting: -3 becomes 0, and 5 with two tabs becomes 1.
        if (index < 0) index = 0;
        if (index >= titles.size()) index = (titles.size() - 1);
        viewPager.setCurrentItem(index);
    }

    @Override
    public void setPresenter(LoginContract.View2 presenter) {
        this.presenter = presenter;
    }


    @Override
    public void showEmpty(boolean show) {
    }


    @Override
    public void onBookClick(Book book) {
        ActivityNavigator.startBookShow(this, book);
    }

    @Override
    public void onBookAction(Book book) {

    }

    @Override
    public void showProgress(boolean show) {
        // Delegates to the loading indicator inherited from the base activity.
        showLoading(show);
    }

    @Override
    public void showBookshelfResult(String message) {

    }


    /**
     * On first launch the Intent extra is used, defaulting to 0 when absent. After recreation the
     * saved Bundle value wins, so a tab reached by swiping survives rotation.
     */
    private void restoreIndex(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            index = getIntent().getIntExtra(EXTRA_INDEX_KEY, 0);
        } else {
            index = savedInstanceState.getInt(EXTRA_INDEX_KEY);
        }
    }


    @Override
    public void onUpdateRequested() {

    }


    @Override
    public void showError(String message) {

    }


    @Override
    public void setRefreshing(boolean refreshing) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to every page, since the fragments live inside the ViewPager.
        // Nothing happens before initTabs has set tabAdapter, or when its list is null or empty.
        if (tabAdapter != null) {
            List<Fragment> fragments = tabAdapter.getFragments();
            if (fragments == null || fragments.isEmpty()) return;
            for (Fragment f : fragments) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: index must be restored before initTabs uses it to pick the starting page.
        restoreIndex(savedInstanceState);
        presenter = new BookshelfPresenter(this);
        initTabs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.hideLoading();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The live ViewPager position replaces the stored index, so the visible tab is what gets
        // saved; before an adapter is set, the earlier index is saved instead.
        if (viewPager != null && viewPager.getAdapter() != null) {
            index = viewPager.getCurrentItem();
        }
        // The int is boxed under the same key, and restoreIndex reads it back with getInt.
        outState.putSerializable(EXTRA_INDEX_KEY, index);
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
        return "收藏夹";
    }

    @Override
    public void startDownload(AuthUrl authUrl) {
        final String publishingId = authUrl.getPublishingId();
        final String bookId = authUrl.getBookId();


        // The archive is named from both ids: publishingId "p1" and bookId "b7" give
        // filesDir/p1b7.zip, so downloading the same book again writes to the same path.
        final String fileName = publishingId + bookId + ".zip";
        final File file = new File(SPUtils.getApp().getFilesDir(), fileName);

        // A 0 event goes out at once so listeners can show the book as in progress before the
        // downloader reports anything.
        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));

        // The task has one automatic retry, up to 100 progress callbacks, and the URL as its tag.
        FileDownloader.getImpl().create(authUrl.getUrl())
                .setAutoRetryTimes(1)
                .setPath(file.getAbsolutePath())
                .setCallbackProgressTimes(100)
                .setTag(authUrl.getUrl())
                .setListener(new FileDownloadSampleListener() {


                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        try {
                            // If the file is missing, this returns without any final event, so
                            // listeners keep the last progress value they saw.
                            if (!file.exists()) return;
                            // mkdir creates only the last folder, which is enough because filesDir
                            // already exists.
                            File bookRoot = new File(SPUtils.getApp().getFilesDir().getAbsolutePath(), "nordaRix");
                            if (!bookRoot.exists()) {
                                bookRoot.mkdir();
                            }
                            // The archive is unpacked into filesDir/nordaRix, and the zip is
                            // deleted afterwards.
                            ZipUtil.unpack(file, bookRoot);
                            file.delete();
                        } catch (Exception e) {
                            // The zip is also deleted when unpacking throws, and an error event
                            // is posted without marking the book downloaded.
                            file.delete();
                            EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, -1));
                            return;
                        }
                        // 100 is posted only after a successful unpack, and then the book is
                        // recorded as downloaded.
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 100));
                        TextbookDao.getInstance(SPUtils.getApp()).markBookDownloaded(publishingId, bookId);
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        LogUtils.e("DOWNLOAD", "download----->connected");
                        // pending, started and connected each post 0, resetting the shown progress
                        // at every stage.
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        LogUtils.e("DOWNLOAD", "error---->" + e.getMessage());
                        // A failed download posts -1, the same value used for a failed unpack, and
                        // shows a toast.
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, -1));
                        showToast("下载出错了");
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // A pause posts nothing, so listeners keep the last progress value.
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
                        // The percentage is truncated: 512 of 2048 bytes gives 25. The guard drops
                        // any callback where soFarBytes exceeds totalBytes, such as a negative
                        // total. When both are 0, the float division gives NaN, which casts to 0.
                        if (soFarBytes <= totalBytes)
                            EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, (int) (((float) soFarBytes / totalBytes) * 100)));
                    }

                    @Override
                    protected void started(BaseDownloadTask task) {
                        super.started(task);
                        LogUtils.e("DOWNLOAD", "download----->started");
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));
                    }
                }).start();
    }
}
