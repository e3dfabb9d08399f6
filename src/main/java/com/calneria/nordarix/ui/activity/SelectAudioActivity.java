/*
 * Hosts a single fragment built from the Book passed in the intent, under the title 选择课文, and
 * hands every activity result on to that fragment.
 */
package com.calneria.nordarix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.ui.fragment.SelectAudioFragment;

/**
 * Hosts SelectAudioFragment: pick lessons of one book to listen to, download or buy it.
 */
public class SelectAudioActivity extends BaseWhiteTitleActivity {
    /**
     * Shared by newIntent and onCreate; the two must agree or onCreate gets a null book.
     */
    private static final String BOOK_KEY = "book";

    public static Intent newIntent(Activity activity, Book book) {
        // The book travels as a Serializable extra and is cast back to Book in onCreate.
        return new Intent(activity, SelectAudioActivity.class).putExtra(BOOK_KEY, book);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only at first creation; after recreation the restored fragment keeps its own arguments
        // and state.
        if (savedInstanceState == null) {
            addFragment(R.id.fl_container, SelectAudioFragment.newInstance((Book) getIntent().getSerializableExtra(BOOK_KEY)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login (1000) and pay (1002) results reload the lessons in the fragment.
        getSupportFragmentManager().findFragmentById(R.id.fl_container).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getTitleText() {
        return "选择课文";
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_container;
    }
}
