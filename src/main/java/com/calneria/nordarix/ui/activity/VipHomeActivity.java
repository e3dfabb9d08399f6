/*
 * Builds a membership home page showing price, rights, recommended books and videos, and questions
 * with answers, all taken from one VipInfoModel. onCreate makes the status bar transparent and
 * inflates the layout. initViews binds views and creates empty adapters. Constructing
 * VipInfoPresenter then registers it through setPresenter. Two onVipChecked requests follow: first
 * with false and an empty grade, then with true and the grade saved by the home page. Results come
 * back through showVipInfo, which fills only the parts that are present. Taps on open-vip,
 * more-books and more-videos are routed through onClick.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseActivity;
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

/**
 * Of the View2 callbacks, only showVipInfo and setPresenter do anything here; the message, error,
 * progress, empty and refreshing callbacks are left empty.
 */
public class VipHomeActivity extends BaseActivity implements VipContract.View2, View.OnClickListener {

    private VideoHotAdapter videoAdapter;
    private BookHorizontalListAdapter bookAdapter;
    private VipQuestionAnswerAdapter questionAnswerAdapter;
    /**
     * Assigned only through setPresenter, so it stays null until the VipInfoPresenter constructor
     * calls back; every use checks for null first.
     */
    private VipContract.Presenter presenter;
    private VipRightAdapter rightAdapter;

    public static Intent newIntent(Context context){
        return new Intent(context, VipHomeActivity.class);
    }

    /**
     * 加载首页选择的年级
     */
    private void loadSelectedGrade(){
        if (presenter != null){
            // TextUtils.isEmpty is also true for null, so a stored value that is null or empty is
            // passed on as "" and any other value is passed unchanged.
            String selectedGrade = SPUtils.getPreference("com.calneria.nordarix.pref_key_home_select_grade", "");
            presenter.onVipChecked(true, TextUtils.isEmpty(selectedGrade) ? "" : selectedGrade);
        }
    }



    @Override
    public void showVipMessage(String msg) {

    }

    @Override
    public void showError(String errorMsg) {

    }

    @Override
    public void showVipInfo(VipInfoModel vipInfoModel) {
        // Each text field is replaced only when the model value is non-empty; otherwise the view
        // keeps its previous or layout text.
        String rightsStrDesc = vipInfoModel.getRightDesc();
        if (!TextUtils.isEmpty(rightsStrDesc)){
            rightDescView.setText(rightsStrDesc);
        }

        String priceStr = vipInfoModel.getTotalPrice();
        if (!TextUtils.isEmpty(priceStr)){
            totalPriceView.setText(priceStr);
        }
        String originPriceStr = vipInfoModel.getOriginalPrice();
        if (!TextUtils.isEmpty(originPriceStr)){
            // The amount between the last "¥" and the last "/" is drawn at 1.4 times the normal
            // size. For "¥199/year", startIndex is 0 and endIndex is 4, so the span covers indices
            // 1 to 3, which is "199". Without both characters, or with "/" before "¥", the text is
            // set plain.
            int startIndex = originPriceStr.lastIndexOf("¥");
            int endIndex = originPriceStr.lastIndexOf("/");
            if (startIndex != -1 && endIndex != -1 && startIndex < endIndex){
                SpannableString spannableString = new SpannableString(originPriceStr);
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.4f);
                spannableString.setSpan(sizeSpan, startIndex + 1, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                originalPriceView.setText(spannableString);
            } else {
                originalPriceView.setText(originPriceStr);
            }

        }

        List<VipRightModel> rightList = vipInfoModel.getRights();
        // Rights and questions are replaced only when the new list is non-empty; a null or empty
        // list keeps the old items visible, whereas the book and video sections are hidden in that
        // case.
        if (rightAdapter != null){
            if (rightList != null && !rightList.isEmpty()){
                rightAdapter.setNewData(rightList);
            }
        }

        String openVipStr = vipInfoModel.getPrice();
        if (!TextUtils.isEmpty(openVipStr)){
            openVipButton.setText(openVipStr);
        }

        List<Book> bookList = vipInfoModel.getRecommendBooks();
        // The section is shown only when its adapter exists and the list has items; otherwise the
        // whole block is set to GONE.
        if (bookAdapter != null && bookList != null && !bookList.isEmpty()){
            hotBookLayout.setVisibility(View.VISIBLE);
            bookAdapter.setNewData(bookList);
        } else {
            hotBookLayout.setVisibility(View.GONE);
        }

        List<VideoBookModel> videoList = vipInfoModel.getRecommendVideos();
        if (videoAdapter != null && videoList != null && !videoList.isEmpty()){
            hotVideoLayout.setVisibility(View.VISIBLE);
            videoAdapter.setNewData(videoList);
        } else {
            hotVideoLayout.setVisibility(View.GONE);
        }

        List<QuestionAnswerModel> qaList = vipInfoModel.getQaList();
        if (questionAnswerAdapter != null){
            if (qaList != null && !qaList.isEmpty()){
                questionAnswerAdapter.setNewData(qaList);
            }
        }
    }

    @Override
    public void showProgress(boolean isShow) {

    }

    @Override
    public void setPresenter(VipContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showEmpty(boolean empty) {

    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    /**
     * These views are bound in initViews, which must run after setContentView and before any
     * showVipInfo call, or they are still null.
     */
    private TextView totalPriceView;
    private TextView rightDescView;
    private TextView originalPriceView;
    private RecyclerView memberRightList;
    private TextView openVipButton;
    private LinearLayout hotBookLayout;
    private TextView textbookTitleView;
    private RecyclerView textbookList;
    private TextView moreBookButton;
    private LinearLayout hotVideoLayout;
    private TextView videoTitleView;
    private RecyclerView videoList;
    private TextView moreVideoButton;
    private TextView questionTitleView;
    private RecyclerView questionList;

    private void initViews(){
        totalPriceView = findViewById(R.id.tv_totalPrice);
        rightDescView = findViewById(R.id.tv_rightDesc);
        originalPriceView = findViewById(R.id.tv_originPrice);
        memberRightList = findViewById(R.id.rv_member_right);

        // Rights are laid out four to a row.
        memberRightList.setLayoutManager(new GridLayoutManager(this, 4));
        // Each adapter starts with null data and is filled later by showVipInfo.
        memberRightList.setAdapter(rightAdapter = new VipRightAdapter(null));

        openVipButton = findViewById(R.id.tv_open_vip);
        openVipButton.setOnClickListener(this);


        hotBookLayout = findViewById(R.id.ll_hot_book);
        textbookTitleView = findViewById(R.id.tv_textbook);
        textbookTitleView.getPaint().setFakeBoldText(true);
        textbookList = findViewById(R.id.rv_textbook);
        textbookList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        textbookList.setAdapter(bookAdapter = new BookHorizontalListAdapter(null, false));
        ((SimpleItemAnimator) textbookList.getItemAnimator()).setSupportsChangeAnimations(false);
        bookAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                adapter.getData().get(position);
            }
        });

        moreBookButton = findViewById(R.id.tv_more_book);
        moreBookButton.setOnClickListener(this);

        hotVideoLayout = findViewById(R.id.ll_hot_video);
        videoTitleView = findViewById(R.id.tv_video);
        videoTitleView.getPaint().setFakeBoldText(true);
        videoList = findViewById(R.id.rv_video);
        videoList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        videoList.setAdapter(videoAdapter = new VideoHotAdapter(null));
        ((SimpleItemAnimator) videoList.getItemAnimator()).setSupportsChangeAnimations(false);
        videoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                adapter.getData().get(position);
            }
        });

        moreVideoButton = findViewById(R.id.tv_more_video);
        moreVideoButton.setOnClickListener(this);

        questionTitleView = findViewById(R.id.tv_question_title);
        questionTitleView.getPaint().setFakeBoldText(true);
        questionList = findViewById(R.id.rv_question_answer);
        questionList.setLayoutManager(new LinearLayoutManager(this));
        questionList.setAdapter(questionAnswerAdapter = new VipQuestionAnswerAdapter(null));

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_open_vip:
                // Opens membership details for a result, using request code 1008.
                ActivityNavigator.startVipDetailForResult(this, 1008);
                break;
            case R.id.tv_more_book:
                ActivityNavigator.startTextbook(this);
                break;
            case R.id.tv_more_video:
                // More videos are opened through the URL scheme handler with an app scheme string
                // rather than through ActivityNavigator.
                UrlSchemeHandler.handleUrl(this, "kbddt://video");
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Clears the translucent flags and lets content draw under the status bar.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect, and
        // here it makes the bar fully transparent.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_vip_home);

        // Views and adapters are created before the presenter, so they are ready even if the
        // presenter delivers data during these calls.
        initViews();
        // the presenter registers itself through setPresenter
        new VipInfoPresenter(this);
        if (presenter != null){
            presenter.onVipChecked(false, "");
            loadSelectedGrade();
        }
    }
}
