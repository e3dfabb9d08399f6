/*
 * Hosts the point-reading fragment for one book and plays tapped sentences through
 * PlayerAudioService, reached over a bound Messenger. Taps come in through the fragment's
 * callbacks: the sentence is highlighted, then sent to the service. The service's end or cancel
 * reply, handled on the main thread, clears the highlight. Turning a page sends a cancel to the
 * service. The lesson list fed by the fragment drives a table-of-contents dialog, and the collect
 * state it reports drives the collect label and the next toggle.
 */
package com.calneria.nordarix.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.manager.CurrentBookManager;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.LessonModel;
import com.calneria.nordarix.model.SentenceModel;
import com.calneria.nordarix.service.PlayerAudioService;
import com.calneria.nordarix.ui.fragment.BookDetailFragment;
import com.calneria.nordarix.ui.fragment.BookPageFragment;
import com.calneria.nordarix.util.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Classic point-reading of a downloaded book: hosts BookDetailFragment and plays a tapped sentence
 * through PlayerAudioService.
 */
public class BookDetailsActivity extends BaseWhiteTitleActivity implements BookDetailFragment.BookDetailCallback,
        BookPageFragment.OnSentenceClickListener {
    private static final String BOOK_KEY = "book";
    private Book book;
    private BookDetailFragment fragment;
    private TextView collectView, videoView;
    private boolean collected;
    private final List<LessonModel> lessons = new ArrayList<>();
    private Messenger player;
    /**
     * Reply channel handed to the service as replyTo. Its handler runs on the main looper, so
     * fragment updates happen on the UI thread.
     */
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if ((msg.what == PlayerAudioService.MSG_SENTENCE_END || msg.what == PlayerAudioService.MSG_SENTENCE_CANCEL)
                    && msg.obj instanceof SentenceModel && fragment != null) {
                fragment.clearSentenceHighlight((SentenceModel) msg.obj);
            }
        }
    });
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            player = new Messenger(service);
            // Registers this client at once so later end and cancel notices reach it.
            send(PlayerAudioService.MSG_REGISTER, null);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            player = null;
        }
    };

    public static Intent newIntent(Activity activity, Book book) {
        return new Intent(activity, BookDetailsActivity.class).putExtra(BOOK_KEY, book);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate so getTitleText already sees the book if the base class asks
        // for the title while creating the page.
        book = (Book) getIntent().getSerializableExtra(BOOK_KEY);
        super.onCreate(savedInstanceState);
        CurrentBookManager.getInstance().setCurrentBook(book);
        collectView = findViewById(R.id.tv_collect);
        videoView = findViewById(R.id.tv_video);
        // Passes the current state, which onCollectChanged keeps in sync, so the fragment can flip
        // it.
        collectView.setOnClickListener(v -> fragment.toggleCollect(collected));
        findViewById(R.id.tv_lessons).setOnClickListener(v -> showLessons());
        // Only a first creation adds the fragment. After recreation the restored one is looked up
        // in the container instead of adding a second.
        if (savedInstanceState == null) {
            addFragment(R.id.fl_container, fragment = BookDetailFragment.newInstance(book));
        } else {
            fragment = (BookDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        }
        bindService(new Intent(this, PlayerAudioService.class), connection, Context.BIND_AUTO_CREATE);
    }

    private void send(int what, Object obj) {
        // Messages are dropped silently until the service connects and after it disconnects, so
        // early taps play nothing.
        if (player == null) return;
        Message msg = Message.obtain(null, what, obj);
        msg.replyTo = client;
        try {
            player.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** Lists the lessons; a pick turns to the lesson's first page. */
    private void showLessons() {
        // Empty until the fragment reports lessons through onLessonsUpdated, so the button does
        // nothing before that.
        if (lessons.isEmpty()) return;
        String[] names = new String[lessons.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = lessons.get(i).getLessonTitle() + " " + lessons.get(i).getLessonSubtitle();
        }
        // Each entry is title plus subtitle. A lesson beginning on page 5 turns to index 4, since
        // begin pages are one-based here and goToPage takes a zero-based index.
        new AlertDialog.Builder(this).setTitle("目录")
                .setItems(names, (dialog, which) -> fragment.goToPage(lessons.get(which).getBeginPage() - 1))
                .show();
    }

    public void updateVideoButton(String videoBookIds) {
        videoView.setVisibility(View.VISIBLE);
        videoView.setOnClickListener(v -> ActivityNavigator.startVideoCourseList(this, videoBookIds));
    }

    @Override
    public void onSentenceClick(SentenceModel sentence) {
        // The highlight goes on first. The client handler clears it when the service reports that
        // the sentence ended or was cancelled.
        fragment.highlightSentence(sentence);
        send(PlayerAudioService.MSG_PLAY_SENTENCE, sentence);
    }

    @Override
    public void onOpenVip() {
        ActivityNavigator.startVipDetailForResult(this, 1001);
    }

    @Override
    public void onPageSelected2(int position) {
        send(PlayerAudioService.MSG_SENTENCE_CANCEL, null);
    }

    @Override
    public void onUnlockPage(String bookId, String publishingId) {
        // The ids passed in are not used; the purchase screen opens for the whole hosted book
        // under request 1002.
        ActivityNavigator.startPayBookForResult(this, 1002, book);
    }

    @Override
    public void onCollectChanged(boolean collected) {
        this.collected = collected;
        collectView.setText(collected ? "已收藏" : "收藏");
    }

    @Override
    public void onLessonsUpdated(List<LessonModel> mLessonList) {
        lessons.clear();
        lessons.addAll(mLessonList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login, pay and vip results were asked for by the fragment's prompts.
        if (fragment != null) fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Tells the service to drop this client before the connection is released.
        send(PlayerAudioService.MSG_UNBIND, null);
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    protected String getTitleText() {
        // Gives an empty title when the intent carried no book.
        return book == null ? "" : book.getBookName();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_book_details;
    }
}
