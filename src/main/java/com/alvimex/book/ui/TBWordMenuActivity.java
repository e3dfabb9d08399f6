/*
 * Lists a book's lessons and sends a lesson tap to either the vocabulary list or the daily word
 * recitation exercise, depending on the type passed in. Book id and type come from the intent or
 * from saved state, and the type also sets the title. onCreate constructs a LessonWordsPresenter
 * with this view and loads content only if setPresenter has supplied a presenter by then.
 * showPlayerItems puts the resulting lessons into the adapter.
 */
package com.alvimex.book.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.R;
import com.alvimex.book.bean.Lesson;
import book.contract.ReadingPlayerContract;
import com.alvimex.book.player.MediaResource;
import com.alvimex.book.ui.adapter.LessonListAdapter;
import com.alvimex.book.ui.presenter.LessonWordsPresenter;
import com.alvimex.book.utils.Navigator;
import com.alvimex.book.utils.common.StatusBarUtils;

import java.util.List;

public class TBWordMenuActivity extends TBaseActivity implements ReadingPlayerContract.View2 {
    /**
     * These keys are shared by createIntent, loadParams and onSaveInstanceState.
     */
    public static final String BOOK_ID_EXTRA = "com.alvimex.book.intent_param_book_id";
    public static final String TYPE_EXTRA = "com.alvimex.book.intent_param_type";

    private ReadingPlayerContract.Presenter presenter;
    private LessonListAdapter lessonAdapter;

    private RelativeLayout titleBar;
    private TextView titleText;

    private String bookId;
    private String type;

    public static Intent createIntent(Context context, String bookId, String type) {
        Intent intent = new Intent(context, TBWordMenuActivity.class);
        intent.putExtra(BOOK_ID_EXTRA, bookId);
        intent.putExtra(TYPE_EXTRA, type);

        return intent;
    }

    /**
     * Fresh launches read the intent, and recreations read the saved bundle; missing extras leave
     * the fields null.
     */
    private void loadParams(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            bookId = getIntent().getStringExtra(BOOK_ID_EXTRA);
            type = getIntent().getStringExtra(TYPE_EXTRA);
        } else {
            bookId = savedInstanceState.getString(BOOK_ID_EXTRA);
            type = savedInstanceState.getString(TYPE_EXTRA);
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.rl_title);

        titleText = findViewById(R.id.tv_title);
        // "word_list" shows "Vocabulary list" and "recite_words" shows "Daily word recitation";
        // any other type leaves the layout's own title text.
        if ("word_list".equals(type)) {
            titleText.setText("词汇表");
        } else if ("recite_words".equals(type)) {
            titleText.setText("天天背单词");
        }

        View toolbarButtonBack = findViewById(R.id.iv_back);
        toolbarButtonBack.setOnClickListener(v -> onBackPressed());

        RecyclerView rvLessonList = findViewById(R.id.rv_word_list);
        rvLessonList.setLayoutManager(new LinearLayoutManager(this));

        // 初始化课程列表
        lessonAdapter = new LessonListAdapter(null, type, false);
        // Lesson taps report the type the adapter was built with, and that value selects the
        // destination below.
        rvLessonList.setAdapter(lessonAdapter);
        lessonAdapter.setListener(new LessonListAdapter.OnLessonClickListener() {
            @Override
            public void onLessonClick(int position, String type, Lesson item) {
                // The vocabulary screen gets the lesson name plus " 词汇表" as its title, while
                // recitation gets only the book and lesson ids.
                if ("word_list".equals(type)) {
                    // 词汇表
                    Navigator.openWordList(TBWordMenuActivity.this, bookId, item
                            .getLessonId(), item.getLessonName() + " 词汇表");
                } else if ("recite_words".equals(type)) {
                    // 跳转天天背单词
                    Navigator.openWordExercise(TBWordMenuActivity.this, bookId, item
                            .getLessonId());
                }
            }

            @Override
            public void onLockedClick(int position) {
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TBaseActivity sets no layout, so this screen sets it itself; it reuses the word list
        // layout, which supplies the title bar, back button and list ids.
        setContentView(R.layout.textbook_activity_tb_word_list);

        // A white status bar with dark icons matches the white title bar.
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
        StatusBarUtils.setLightStatusBar(this, true);

        loadParams(savedInstanceState);
        initViews();
        // Padding is applied after initViews because titleBar is looked up there.
        StatusBarUtils.setTitleBarPadding(titleBar);

        new LessonWordsPresenter(this);
        if (presenter != null)
            presenter.loadPlayerContent(bookId);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Stored Strings are read back with getString in loadParams.
        outState.putSerializable(BOOK_ID_EXTRA, bookId);
        outState.putSerializable(TYPE_EXTRA, type);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void setLoading(boolean active) {

    }

    @Override
    public void setLoadingVisible(boolean active) {

    }

    @Override
    public void setEmptyVisible(boolean active) {

    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void setPresenter(ReadingPlayerContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showPlayerItems(List<? extends MediaResource> items) {
        // The presenter's media resources are handed to the adapter as Lesson items, replacing any
        // earlier list.
        if (lessonAdapter != null)
            lessonAdapter.setNewData((List<Lesson>) items);
    }
}
