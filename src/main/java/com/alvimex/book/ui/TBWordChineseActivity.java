/*
 * Shows the lessons of one book in a list under the passed title, and opens a Chinese word when
 * one of its word tags is tapped. The book id and title come from the intent or from saved state.
 * The presenter reaches the activity only through setPresenter. Lessons are requested once in
 * onCreate, and only if the network is up and that presenter is set. Results come back through
 * showLessons, which marks the first lesson of each unit before handing the list to the adapter;
 * the other view callbacks do nothing.
 */
package com.alvimex.book.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.Word;
import com.alvimex.book.ui.adapter.WordChineseListAdapter;
import com.alvimex.book.ui.presenter.ChineseLessonPresenter;
import com.alvimex.book.utils.common.StatusBarUtils;
import com.alvimex.book.utils.common.NetworkUtils;
import com.alvimex.book.utils.common.ToastHelper;
import com.alvimex.book.utils.TextbookSdk;

import book.contract.LessonListContract;

import com.alvimex.book.R;

import java.util.ArrayList;
import java.util.List;

public class TBWordChineseActivity extends TBaseActivity implements LessonListContract.View2 {

    private static final String EXTRA_BOOK_ID = "com.alvimex.book.intent_param_book_id";

    private static final String EXTRA_TITLE = "com.alvimex.book.intent_param_title";

    private RelativeLayout titleBar;
    private TextView titleView;
    private WordChineseListAdapter adapter;

    private String bookId;
    private String title;

    private LessonListContract.Presenter presenter;

    public static Intent newIntent(Context context, String bookId, String title) {
        Intent intent = new Intent(context, TBWordChineseActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    private void initViews() {
        titleBar = findViewById(R.id.rl_title);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(title);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        RecyclerView recyclerView = findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no data; showLessons supplies it.
        adapter = new WordChineseListAdapter(null);
        recyclerView.setAdapter(adapter);
        adapter.setOnWordTagClickListener(new WordChineseListAdapter.OnWordTagClickListener() {
            @Override
            public void onWordTagClick(Word word) {
                TextbookSdk.openChineseWord(TBWordChineseActivity.this, word.getCnWord());
            }
        });
    }

    /**
     * A fresh launch reads the intent; after recreation the keys written by onSaveInstanceState
     * are used.
     */
    private void restoreArguments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
            title = getIntent().getStringExtra(EXTRA_TITLE);
        } else {
            bookId = savedInstanceState.getString(EXTRA_BOOK_ID);
            title = savedInstanceState.getString(EXTRA_TITLE);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textbook_activity_tb_word_chinese);
        // restoreArguments runs before initViews so the title is ready, and adjustTitleBar comes
        // after initViews because titleBar is found there.
        restoreArguments(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
        StatusBarUtils.setLightStatusBar(this, true);
        initViews();
        StatusBarUtils.adjustTitleBar(titleBar);
        // The new instance is not kept here. The presenter field is set only through setPresenter,
        // so the load below is skipped if that has not happened by now.
        new ChineseLessonPresenter(this);
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (null != presenter) {
                presenter.loadLessons(bookId);
            }
        } else {
            // Without a network only a toast is shown, and no load is attempted later.
            new ToastHelper().makeToast(getString(R.string.textbook_no_net)).show();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Stored with putSerializable, yet getString in restoreArguments still reads them back
        // because the stored values are Strings.
        outState.putSerializable(EXTRA_BOOK_ID, bookId);
        outState.putSerializable(EXTRA_TITLE, title);
        super.onSaveInstanceState(outState);
    }

    /**
     * Presenter messages and errors are ignored by this screen.
     */
    @Override
    public void showMessage(String message) {
    }

    @Override
    public void showLessons(List<Lesson> lessons) {
        // Lessons that arrive before initViews has created the adapter are dropped.
        if (null != adapter) {
            List<Lesson> newLessons = new ArrayList<>();
            for (int i = 0; i < lessons.size(); i++) {
                Lesson lesson = lessons.get(i);
                // a lesson is first in its unit if no lesson of the same unit has been marked yet
                boolean unitAlreadyMarked = false;
                // A unit is identified by book id plus unit id. The scan covers the whole list,
                // including the lesson itself and later ones, so the result depends on the flags
                // as they arrive and as set so far. With flags unset on arrival, lessons A and B
                // of unit 1 and C of unit 2 give A first, B not first, and C first.
                for (Lesson other : lessons) {
                    if (lesson.getBookId().equals(other.getBookId()) && lesson.getUnitId().equals(other.getUnitId())) {
                        if (other.isFirstInUnit()) {
                            unitAlreadyMarked = true;
                            break;
                        }
                    }
                }
                lesson.setFirstInUnit(!unitAlreadyMarked);
                newLessons.add(lesson);
            }
            // Replaces the whole list shown.
            adapter.setNewData(newLessons);
        }
    }

    @Override
    public void showError(String error) {
    }

    /**
     * Loading, enabled and visible states have no effect on this screen.
     */
    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void setEnabledState(boolean enabled) {

    }

    @Override
    public void setVisibleState(boolean visible) {

    }

    @Override
    public void setPresenter(LessonListContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
