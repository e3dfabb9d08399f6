/*
 * Shows paged search results for video courses matching a keyword and lets the user open a course,
 * share it or toggle its collected state. search() sends the keyword and pageNo to the presenter.
 * Its callbacks showSearchResult and showSearchResultFailed use pageNo to choose between replacing
 * the list, appending to it or showing an error page. Load-more increments pageNo, while onResume
 * with an empty list and a login event restart from page one. A successful collect toggle updates
 * the adapter and is posted on EventBus with a "video_"-prefixed id, which updateCollectEvent
 * strips again when events arrive.
 */
package com.calneria.nordarix.ui.fragment.search;

import android.content.Context;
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
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseFragment;
import com.calneria.nordarix.event.LoginEvent;
import com.calneria.nordarix.event.UpdateCollectEvent;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.ui.adapter.SearchVideoAdapter;
import com.calneria.nordarix.ui.contract.SearchVideoContract;
import com.calneria.nordarix.ui.presenter.SearchVideoPresenter;
import com.calneria.nordarix.util.JumpUtils;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.util.UserUtils;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ===============Description===============
 *
 *  搜索视频精品课
 *
 * =========================================
 */
public class SearchVideoFragment extends BaseFragment implements
        SearchVideoContract.View {

    /**
     * One key serves both the creation argument and the saved state, so the keyword is restored
     * from whichever is present.
     */
    private static final String ARGUMENT_KEY_WORD = "argument_key_word";

    private String mKeyword;
    /**
     * Shared with the result callbacks: 1 replaces the list, and anything higher appends.
     */
    private int pageNo = 1;//页码,默认为1
    /**
     * Null until setPresenter runs; search() and collect toggles are skipped in that time.
     */
    private SearchVideoContract.Presenter mPresenter;
    /**
     * Null unless the host context implements SearchVideoFragmentListener; when set, share clicks
     * are forwarded to it.
     */
    private SearchVideoFragmentListener searchVideoFragmentListener;


    /*界面控件*/
    private EmptyLayout emptylayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rv_search_result;

    private SearchVideoAdapter mAdapter;

    public SearchVideoFragment() {
        // Required empty public constructor
    }

    /**
     * 创建实例
     * @param keyword 关键词
     * @return SearchVideoFragment
     */
    public static SearchVideoFragment newInstance(String keyword) {
        SearchVideoFragment fragment = new SearchVideoFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_KEY_WORD, keyword);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears the adapter's data in place, so the next onResume finds the list empty and searches
     * again from page one.
     */
    public void clearSearchResult(){
        if(mAdapter != null){
            mAdapter.getData().clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SearchVideoFragmentListener) {
            searchVideoFragmentListener = (SearchVideoFragmentListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's lifetime; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Constructed without keeping a reference; mPresenter is set only via setPresenter.
        new SearchVideoPresenter(this);

        // Saved state takes precedence over the arguments, because search(..., true) may have
        // replaced the keyword since creation.
        if (savedInstanceState == null){//第一次创建时
            if (getArguments() != null) {
                mKeyword = getArguments().getString(ARGUMENT_KEY_WORD);
            }
        }else {//重新创建时
            mKeyword = savedInstanceState.getString(ARGUMENT_KEY_WORD);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current keyword, which is not necessarily the one passed to newInstance.
        outState.putString(ARGUMENT_KEY_WORD,mKeyword);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_search_textbook, container, false);

        setupUI(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setupUI(View fragmentView){
        emptylayout = fragmentView.findViewById(R.id.emptylayout);
        refreshLayout = fragmentView.findViewById(R.id.refreshLayout);
        rv_search_result = fragmentView.findViewById(R.id.rv_list);

        // Only bottom load-more is enabled; there is no pull-to-refresh.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())){
                    // Moves to the next page and searches without clearing, so results are
                    // appended; for example, with pages 1 and 2 shown, this requests page 3.
                    pageNo++;
                    search(mKeyword,false);
                }else {
                    showToast(SPUtils.getApp().getString(R.string.network_not_available));
                    // When offline, the load is reported as failed and pageNo stays as it was.
                    refreshLayout.finishLoadMore(false);
                }
            }
        });

        rv_search_result.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv_search_result.setLayoutManager(layoutManager);
        rv_search_result.setAdapter(mAdapter = new SearchVideoAdapter(null));
        ((SimpleItemAnimator) rv_search_result.getItemAnimator()).setSupportsChangeAnimations(false);

        mAdapter.setListener(new SearchVideoAdapter.VideoActionListener() {
            @Override
            public void onItemClick(VideoBookModel video) {
                // Opens the course list using only the video's id.
                JumpUtils.goToVideoCourseListActivity(getActivity(),video.getId());
            }

            @Override
            public void onShareClick(VideoBookModel book) {
                if(searchVideoFragmentListener != null && book != null){
                    searchVideoFragmentListener.shareVideo(book);
                }
            }

            @Override
            public void onCollectClick(VideoBookModel book) {
                //如果没有登录就跳转到登录界面，否则就添加或取消收藏
                if (UserUtils.getInstance().isLogin()) {//已经登录
                    if(mPresenter!= null && book != null){
                        boolean isCollect = book.isCollect();
                        // Requests the opposite of the current collected flag; the row changes
                        // only after showVideoCollectStatus reports success.
                        mPresenter.updateCollectVideo(book.getId(), !isCollect);
                    }
                } else {//还没登录
                    // Without a login the user is sent to the login screen; a later LoginEvent
                    // reruns the search.
                    JumpUtils.goToLoginActivity(getActivity(),1000);
                }

            }
        });

    }


    @Override
    public void setLoadingView(boolean active) {

    }

    @Override
    public void setRetryView(boolean active) {

    }

    @Override
    public void setNoDataView(boolean active) {

    }

    @Override
    public void showErrorMsg(String errorMsg) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 每次界面显示
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only an empty list triggers a search, so results survive leaving and returning.
        if(mAdapter != null && mAdapter.getData().isEmpty()){
            pageNo = 1;
            search(mKeyword,true);        }
    }


    /**
     * 通过关键字进行搜索
     * @param keyword 关键字
     * @param isCleanOld 是否需要清除搜索结果
     */
    public void search(String keyword, boolean isCleanOld){
        // Nothing is requested before a presenter exists.
        if(mPresenter != null){
            if(isCleanOld){
                pageNo = 1;
                mKeyword = keyword;
                // Resets any no-more-data mark left by an earlier keyword, so load-more is
                // possible again.
                refreshLayout.resetNoMoreData();
            }
            mPresenter.search(keyword,pageNo);
        }
    }

    @Override
    public void showSearchResult(List<VideoBookModel> bookList) {
        // Results replace the list at page 1 and are appended after that. No results at page 1
        // show a no-result page with a feedback action, while no results later only mark the end
        // of the data.
        if(bookList != null && !bookList.isEmpty()){
            emptylayout.showContent();

            if(mAdapter != null){
                mAdapter.setKeyword(mKeyword);
                if (pageNo == 1){
                    mAdapter.setNewData(bookList);
                }else {
                    mAdapter.addData(bookList);
                }
            }

        }else {
            if (pageNo == 1){
                emptylayout.setErrorImage(R.drawable.empty_search_no_data);
                emptylayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JumpUtils.goToFeedbackActivity(getActivity());
                    }
                });
                emptylayout.setErrorText("没有搜索结果");
                emptylayout.setRetryText("去反馈");
                emptylayout.showError();
            }else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }

        // Ends the load-more animation whatever the outcome.
        if(refreshLayout != null){
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void showSearchResultFailed(String msg) {
        // A first-page failure shows msg on the error page. A later page's failure steps pageNo
        // back, for example from 4 to 3, and finishes loading with no more data.
        if(pageNo == 1){
            emptylayout.setErrorImage(R.drawable.empty_search_no_data);
            emptylayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpUtils.goToFeedbackActivity(getActivity());
                }
            });
            emptylayout.setErrorText(msg);
            emptylayout.setRetryText("去反馈");
            emptylayout.showError();
        }else {
            pageNo--;
            // Sets a lower bound of zero for pageNo.
            pageNo = Math.max(0,pageNo);
            if(refreshLayout != null){
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
    }

    @Override
    public void showVideoCollectStatus(final String id, final boolean isCollect, Boolean isSuccess) {
        // Success updates the row, shows a toast and broadcasts the change; failure only shows a
        // toast naming whether collecting or uncollecting failed.
        if (isSuccess) {
            if (mAdapter != null) {
                mAdapter.updateCollectState(id, isCollect);
            }

            if (isCollect) {
                showToast("已收藏");
            } else {
                showToast("已取消收藏");
            }

            UpdateCollectEvent event = new UpdateCollectEvent();
            event.setType("video");
            // Prefixes the id, so "42" becomes "video_42"; updateCollectEvent removes the prefix
            // again, and because this fragment is registered it receives this event as well.
            event.setId("video_" + id);
            event.setCollect(isCollect);
            EventBus.getDefault().post(event);
        } else {
            if (isCollect) {
                showToast("收藏失败");
            } else {
                showToast("取消收藏失败");
            }
        }
    }

    /**
     * Delivered on the main thread, so the adapter is updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCollectEvent(UpdateCollectEvent event){
        if (event != null){
            String type = event.getType();
            String id = event.getId();
            boolean isCollect = event.isCollect();
            if(!TextUtils.isEmpty(type) && !TextUtils.isEmpty(id)){
                // Strips the "video_" prefix when present, so "video_42" gives "42"; ids without
                // the prefix pass through unchanged.
                if (id.startsWith("video_")) {
                    id = id.substring("video_".length());
                }
                if (mAdapter != null) {
                    mAdapter.updateCollectState(id, isCollect);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event){
        // Logging in reruns the current search from page one, replacing the list.
        if (event.isLogin()){
            //刷新收藏状态
            search(mKeyword,true);
        }
    }

    @Override
    public void setPresenter(SearchVideoContract.Presenter presenter) {
        // This is the only assignment of mPresenter.
        mPresenter = presenter;
    }

    /**
     * The hosting activity implements this to handle share requests; it is detected in onAttach.
     */
    public interface SearchVideoFragmentListener {
        /**
         * 分享视频精品课
         */
        void shareVideo(VideoBookModel book);
    }
}
