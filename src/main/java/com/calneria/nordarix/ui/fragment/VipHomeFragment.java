/*
 * Shows a VIP membership page with a price header, a horizontal rights list, hot textbook and hot
 * video rows and an FAQ list, all filled from one VipInfoModel passed to showVipInfo. onCreate
 * registers with EventBus and builds a VipInfoPresenter with this fragment; the presenter field is
 * assigned only through setPresenter, and requests go out only once it is set. Requests are made
 * after the view is created and again on every PlaybackEvent, using the grade id saved in
 * preferences. A host implementing OnVipHomeListener receives item clicks, scroll-direction
 * changes and the title-scroll state on resume.
 */
package com.calneria.nordarix.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alvimex.book.utils.common.StatusBarUtils;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.event.PlaybackEvent;
import com.calneria.nordarix.manager.UrlSchemeHandler;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.QuestionAnswerModel;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.model.VipInfoModel;
import com.calneria.nordarix.model.VipRightModel;
import com.calneria.nordarix.ui.adapter.BookHorizontalListAdapter;
import com.calneria.nordarix.ui.adapter.VideoHotAdapter;
import com.calneria.nordarix.ui.adapter.VipQuestionAnswerAdapter;
import com.calneria.nordarix.ui.adapter.VipRightAdapter;
import com.nordarix.ui.presenter.VipInfoPresenter;
import com.calneria.nordarix.util.ActivityNavigator;

import java.util.List;

import contract.VipContract;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Of the VipContract.View2 callbacks, only showVipInfo and setPresenter do any work; the others
 * have empty bodies.
 */
public class VipHomeFragment extends MessageFragment implements View.OnClickListener,
        VipContract.View2 {

    // 顶部布局
    private View statusView;
    private NestedScrollView scrollView;
    private LinearLayout titleLayout;
    private TextView totalPriceView;
    private TextView rightDescView;
    private TextView originPriceView;

    // 权益介绍
    private RecyclerView memberRightList;
    private VipRightAdapter vipRightAdapter;
    private TextView openVipButton;

    // 热门教材
    private LinearLayout hotBookLayout;
    private TextView textbookTitleView;
    private RecyclerView textbookList;
    private BookHorizontalListAdapter bookAdapter;
    private TextView moreBookView;

    // 热门微课
    private LinearLayout hotVideoLayout;
    private TextView videoTitleView;
    private RecyclerView videoList;
    private VideoHotAdapter videoAdapter;
    private TextView moreVideoView;

    // 常见问题
    private TextView questionTitleView;
    private RecyclerView questionAnswerList;
    private VipQuestionAnswerAdapter questionAnswerAdapter;

    /**
     * True once the scroll passes 80% of the 48dp title height; it is kept so onResume can send it
     * to the host again.
     */
    private boolean scrolledPastTitle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnVipHomeListener) {
            listener = (OnVipHomeListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_home, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        new VipInfoPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onScrollStateRestore(scrolledPastTitle);
        }
    }

    private VipContract.Presenter presenter;
    /**
     * Remembers the last direction reported to the host, so the listener is called only when the
     * direction flips, not on every scroll step.
     */
    private boolean headerCollapsed;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            presenter.onVipChecked(false, "");
            requestHotContent();
        }
    }

    private void requestHotContent() {
        // Reads the grade selected on the home page from preferences, defaulting to an empty
        // string.
        if (presenter != null) {
            String gradeid = SPUtils.getPreference("com.calneria.nordarix.pref_key_home_select_grade", "");
            // TextUtils.isEmpty is also true for null, so the presenter gets an empty string,
            // never null.
            if (TextUtils.isEmpty(gradeid)) {
                gradeid = "";
            }
            presenter.onVipChecked(true, gradeid);
        }
    }

    private void initViews(View view) {
        // Header
        statusView = view.findViewById(R.id.view_status);
        ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
        // Sizes the spacer to the status bar height so the header content starts below the status
        // bar.
        layoutParams.height = StatusBarUtils.getStatusBarHeight();
        statusView.setLayoutParams(layoutParams);
        scrollView = view.findViewById(R.id.scrollView);
        titleLayout = view.findViewById(R.id.ll_title);
        final int titleHeight = DensityUtil.dip2px(48.0F);
        // Fades the title in while scrolling and reports the scroll direction to the host
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The ratio drives both the fade and the threshold. For example, if 48dp is 144px,
                // scrollY 120 gives 0.83, which is above 0.8, so the status bar is switched and
                // alpha is 0.83. scrollY 200 gives 1.39, and alpha is clamped to 1.
                float titleScrollRatio = (float) scrollY / titleHeight;
                scrolledPastTitle = titleScrollRatio > 0.8f;
                StatusBarUtils.setStatusBarLightMode(getActivity(), scrolledPastTitle);
                titleLayout.setAlpha(Math.min(1f, titleScrollRatio));

                // Only a positive delta counts as scrolling down; a zero or negative delta is
                // handled as scrolling up and reports false if the header was collapsed.
                if (scrollY - oldScrollY > 0) {
                    if (!headerCollapsed) {
                        headerCollapsed = true;
                        if (listener != null) {
                            listener.onScrollVisibilityChanged(true);
                        }
                    }
                } else {
                    if (headerCollapsed) {
                        headerCollapsed = false;
                        if (listener != null) {
                            listener.onScrollVisibilityChanged(false);
                        }
                    }
                }
            }
        });

        // Price
        totalPriceView = view.findViewById(R.id.tv_totalPrice);
        rightDescView = view.findViewById(R.id.tv_rightDesc);
        originPriceView = view.findViewById(R.id.tv_originPrice);

        // Right
        memberRightList = view.findViewById(R.id.rv_member_right);
        memberRightList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Starts with null data; the list is filled later by setNewData in showVipInfo.
        vipRightAdapter = new VipRightAdapter(null);
        memberRightList.setAdapter(vipRightAdapter);

        // Open Vip
        openVipButton = view.findViewById(R.id.tv_open_vip);
        openVipButton.setOnClickListener(this);

        // Hot Book
        hotBookLayout = view.findViewById(R.id.ll_hot_book);
        textbookTitleView = view.findViewById(R.id.tv_textbook);
        textbookTitleView.getPaint().setFakeBoldText(true);
        textbookList = view.findViewById(R.id.rv_textbook);
        textbookList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        bookAdapter = new BookHorizontalListAdapter(null, false);
        textbookList.setAdapter(bookAdapter);
        ((SimpleItemAnimator) textbookList.getItemAnimator()).setSupportsChangeAnimations(false);
        bookAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is looked up by its adapter position. Entries that are not a Book, or
                // clicks while there is no listener, are ignored.
                Object entity = adapter.getData().get(position);
                if (entity instanceof Book) {
                    Book book = (Book) entity;
                    if (listener != null) {
                        listener.onBookClick(book);
                    }
                }
            }
        });
        moreBookView = view.findViewById(R.id.tv_more_book);
        moreBookView.setOnClickListener(this);

        //Hot Video
        hotVideoLayout = view.findViewById(R.id.ll_hot_video);
        videoTitleView = view.findViewById(R.id.tv_video);
        videoTitleView.getPaint().setFakeBoldText(true);
        videoList = view.findViewById(R.id.rv_video);
        videoList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        videoAdapter = new VideoHotAdapter(null);
        videoList.setAdapter(videoAdapter);
        ((SimpleItemAnimator) videoList.getItemAnimator()).setSupportsChangeAnimations(false);
        videoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Same lookup as the book list, but only VideoBookModel entries are forwarded to
                // the host.
                Object entity = adapter.getData().get(position);
                if (entity instanceof VideoBookModel) {
                    VideoBookModel video = (VideoBookModel) entity;
                    if (listener != null) {
                        listener.onVideoClick(video);
                    }
                }
            }
        });
        moreVideoView = view.findViewById(R.id.tv_more_video);
        moreVideoView.setOnClickListener(this);

        // Question
        questionTitleView = view.findViewById(R.id.tv_question_title);
        questionTitleView.getPaint().setFakeBoldText(true);
        questionAnswerList = view.findViewById(R.id.rv_question_answer);
        questionAnswerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        questionAnswerAdapter = new VipQuestionAnswerAdapter(null);
        questionAnswerList.setAdapter(questionAnswerAdapter);
    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void showProgress(boolean active) {

    }

    @Override
    public void showEmpty(boolean visible) {

    }

    @Override
    public void showVipMessage(String message) {

    }

    @Override
    public void showVipInfo(VipInfoModel model) {
        String rightDesc = model.getRightDesc();
        if (!TextUtils.isEmpty(rightDesc)) {
            rightDescView.setText(rightDesc);
        }

        String totalPrice = model.getTotalPrice();
        if (!TextUtils.isEmpty(totalPrice)) {
            totalPriceView.setText(totalPrice);
        }

        String originPrice = model.getOriginalPrice();
        if (!TextUtils.isEmpty(originPrice)) {
            // Both lookups use the last occurrence. For "¥199/year" the currency sign is at 0 and
            // the slash at 4, so the span covers 1 to 4 and enlarges "199" to 1.4 times. If either
            // sign is missing or the slash comes first, the text is shown unstyled.
            int firstIndex = originPrice.lastIndexOf("¥");
            int endIndex = originPrice.lastIndexOf("/");
            if (firstIndex != -1 && endIndex != -1 && firstIndex < endIndex) {
                // Enlarge the amount between the currency sign and the slash
                SpannableString spannableString = new SpannableString(originPrice);
                spannableString.setSpan(new RelativeSizeSpan(1.4f), firstIndex + 1, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                originPriceView.setText(spannableString);
            } else {
                originPriceView.setText(originPrice);
            }
        }

        List<VipRightModel> rights = model.getRights();
        if (vipRightAdapter != null && rights != null && !rights.isEmpty()) {
            vipRightAdapter.setNewData(rights);
        }

        String price = model.getPrice();
        if (!TextUtils.isEmpty(price)) {
            openVipButton.setText(price);
        }

        List<Book> books = model.getRecommendBooks();
        if (bookAdapter != null && books != null && !books.isEmpty()) {
            // The section is shown and hidden on each call, so a later model with no books hides a
            // row that an earlier model showed.
            hotBookLayout.setVisibility(View.VISIBLE);
            bookAdapter.setNewData(books);
        } else {
            hotBookLayout.setVisibility(View.GONE);
        }

        List<VideoBookModel> videos = model.getRecommendVideos();
        if (videoAdapter != null && videos != null && !videos.isEmpty()) {
            hotVideoLayout.setVisibility(View.VISIBLE);
            videoAdapter.setNewData(videos);
        } else {
            hotVideoLayout.setVisibility(View.GONE);
        }

        List<QuestionAnswerModel> qaList = model.getQaList();
        if (questionAnswerAdapter != null && qaList != null && !qaList.isEmpty()) {
            questionAnswerAdapter.setNewData(qaList);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id. Only the three views registered with this listener in
        // initViews reach here.
        switch (v.getId()) {
            case R.id.tv_open_vip:
                // Passes 1008 as the request code for the VIP detail screen.
                ActivityNavigator.startVipDetailForResult(getActivity(), 1008);
                break;

            case R.id.tv_more_book:
                ActivityNavigator.startTextbook(getActivity());
                break;

            case R.id.tv_more_video:
                // The more-videos link is opened through the URL scheme handler instead of a
                // direct ActivityNavigator call.
                UrlSchemeHandler.handleUrl(getActivity(), "kbddt://video");
                break;
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public void setPresenter(VipContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private OnVipHomeListener listener;

    /**
     * Runs on the main thread. Because it is sticky, the latest PlaybackEvent posted before
     * registration is also delivered when the fragment registers. Each event re-requests the hot
     * content with the currently saved grade.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSynHotVideoAndBook(PlaybackEvent event) {
        requestHotContent();
    }

    /**
     * Callbacks the host activity implements to handle item taps and to track the page's scroll
     * state.
     */
    public interface OnVipHomeListener {
        void onBookClick(Book book);

        void onVideoClick(VideoBookModel video);

        /**
         * Receives the value computed by the scroll listener, true when the title has faded in
         * past the 0.8 ratio.
         */
        void onScrollStateRestore(boolean scrolledPastTitle);

        /**
         * True when the user starts scrolling down, false when scrolling stops going down; it is
         * sent only when the direction changes.
         */
        void onScrollVisibilityChanged(boolean collapsed);
    }
}
