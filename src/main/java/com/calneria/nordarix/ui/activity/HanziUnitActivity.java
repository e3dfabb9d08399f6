/*
 * Lists the words of one lesson and opens the dictionary page for a tapped word. onCreate restores
 * the lesson, builds a WordListPresenter that hands itself back through setPresenter, sets up the
 * list and title, then asks the presenter for the words of the current book and lesson. Results
 * arrive in showWordList, which fills the adapter; the refresh, load-more, empty and error
 * callbacks have empty bodies. The lesson is kept across recreation through the saved-state
 * bundle.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.manager.CurrentBookManager;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.LessonModel;
import com.calneria.nordarix.model.WordModel;
import com.calneria.nordarix.ui.adapter.HanziUnitAdapter;
import com.nordarix.ui.presenter.WordListPresenter;
import com.calneria.nordarix.util.ActivityNavigator;

import java.util.List;

import contract.WordContract;

/**
 * 单元汉字 - 列表页
 * 写字：展示汉字列表
 */
public class HanziUnitActivity extends BaseWhiteTitleActivity implements WordContract.View2 {
    /**
     * Key for the LessonModel parcel, used by newIntent, restoreLesson and onSaveInstanceState.
     */
    public static final String EXTRA_BOOK_MODEL = "com.calneria.nordarix.intent_param_book_model";
    private WordContract.Presenter presenter;
    private LessonModel lesson;
    private RecyclerView recyclerView;
    private HanziUnitAdapter adapter;

    private void initViews() {
        recyclerView = findViewById(R.id.rv_hanzi);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts without data; showWordList supplies it once the presenter answers.
        adapter = new HanziUnitAdapter(null);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 跳转到字词学习详情
                WordModel wordModel = (WordModel) adapter.getData().get(position);
                // The item is read from the adapter's own data at the tapped position and cast to
                // WordModel; a null item or an empty cnword makes the tap do nothing.
                if (wordModel != null) {
                    String cnword = wordModel.getCnword();
                    if (!TextUtils.isEmpty(cnword)) {
                        ActivityNavigator.startDictionaryCNWithWord(HanziUnitActivity.this, cnword);
                    }
                }
            }
        });
        // The title comes from the lesson, so restoreLesson must run before initViews; a missing
        // lesson or an empty title leaves the title unchanged.
        if (lesson != null && !TextUtils.isEmpty(lesson.getLessonTitle())) {
            setTitleText(lesson.getLessonTitle());
        }
    }

    /**
     * 恢复课程
     */
    private void restoreLesson(Bundle savedInstanceState) {
        // A fresh launch takes the lesson from the Intent, a recreation from the saved bundle.
        if (savedInstanceState == null) {
            lesson = getIntent().getParcelableExtra(EXTRA_BOOK_MODEL);
        } else {
            lesson = savedInstanceState.getParcelable(EXTRA_BOOK_MODEL);
        }
    }

    /**
     * 创建Intent
     */
    public static Intent newIntent(Context context, LessonModel lesson) {
        Intent intent = new Intent(context, HanziUnitActivity.class);
        intent.putExtra(EXTRA_BOOK_MODEL, lesson);
        return intent;
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        restoreLesson(savedInstanceState);

        // presenter 通过 setPresenter 回调赋值
        new WordListPresenter(this);

        initViews();

        // The word request is sent only when setPresenter has run during construction, a
        // current book exists and a lesson is present. Otherwise the list stays empty.
        if (presenter != null) {
            Book book = CurrentBookManager.getInstance().getCurrentBook();
            if (book != null && lesson != null) {
                // The request is keyed by the book's publishing, book and subject ids plus the
                // lesson id.
                presenter.loadWords(book.getPublishingId(), book.getBookId(), book.getSubjectId(), lesson.getLessonId());
            }
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_hanzi_unit;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Asks the presenter to hide its loading state as the screen is destroyed.
            presenter.hideLoading();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Stored so restoreLesson can read the same lesson after recreation.
            outState.putParcelable(EXTRA_BOOK_MODEL, lesson);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showRefresh(boolean refresh) {

    }

    @Override
    public void showLoadMore(boolean loadMore) {

    }

    @Override
    public void showEmpty(boolean empty) {

    }

    /**
     * 展示结果列表
     */
    @Override
    public void showWordList(List<WordModel> models) {
        // Null or empty results leave whatever the list already shows; only a non-empty list
        // replaces the adapter data.
        if (models != null && !models.isEmpty() && adapter != null) {
            adapter.setNewData(models);
        }
    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void setPresenter(WordContract.Presenter presenter) {
        // Called during WordListPresenter construction in onCreate; presenter stays null until
        // then.
        this.presenter = presenter;
    }
}
