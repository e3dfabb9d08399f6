/*
 * Lists the lessons of the book passed in the intent, showing an empty view when none come back or
 * a retry is needed. The book is also stored in CurrentBookManager, where WordCardActivity reads
 * it. Tapping a lesson passes that LessonModel to ActivityNavigator.startWordCard. The presenter
 * is attached in onCreate and unsubscribed in onDestroy.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.manager.CurrentBookManager;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.LessonModel;
import com.calneria.nordarix.ui.adapter.WordListAdapter;
import com.calneria.nordarix.ui.contract.WordListContract;
import com.calneria.nordarix.ui.presenter.WordListPresenter;
import com.calneria.nordarix.util.ActivityNavigator;

import java.util.List;

/**
 * 生字表：已下载课本的各课及其词汇量，点一课进入该课的词卡。
 */
public class WordListActivity extends BaseWhiteTitleActivity implements WordListContract.View {
    /**
     * Shared by newIntent and onCreate; a mismatch would give onCreate a null book.
     */
    private static final String EXTRA_BOOK = "com.calneria.nordarix.intent_param_book";
    private WordListContract.Presenter presenter;
    private WordListAdapter adapter;
    /**
     * A single view serves both the empty-list state and the retry state.
     */
    private View emptyView;

    public static Intent newIntent(Context context, Book book) {
        return new Intent(context, WordListActivity.class).putExtra(EXTRA_BOOK, book);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The book must be present; its ids are read below with no null check.
        Book book = (Book) getIntent().getSerializableExtra(EXTRA_BOOK);
        // 词卡页按当前课本读取单词
        CurrentBookManager.getInstance().setCurrentBook(book);
        emptyView = findViewById(R.id.tv_empty);
        RecyclerView recyclerView = findViewById(R.id.rv_word_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no data; showLessonList fills it.
        adapter = new WordListAdapter(null);
        // The tapped item is cast to LessonModel, the type that showLessonList puts into the
        // adapter.
        adapter.setOnItemClickListener((a, view, position) ->
                ActivityNavigator.startWordCard(this, (LessonModel) a.getData().get(position)));
        recyclerView.setAdapter(adapter);
        // Created for its side effect; it reaches the field through setPresenter before the load
        // call below.
        new WordListPresenter(this);
        // The last argument is the fixed string "1" on every load.
        presenter.loadLessonList(book.getPublishingId(), book.getBookId(), book.getSubjectId(), "1");
    }

    @Override
    protected String getTitleText() {
        return "生字表";
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_word_list;
    }

    @Override
    public void setPresenter(WordListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLessonList(List<LessonModel> lessons) {
        // A null or empty list shows the empty view; the adapter still receives the list as given.
        emptyView.setVisibility(lessons == null || lessons.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.setNewData(lessons);
    }

    @Override
    public void setRetryView(boolean active) {
        // Retry reuses the empty view, so it hides the empty view as well as showing it.
        emptyView.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unsubscribe();
    }
}
