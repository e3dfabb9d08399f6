/*
 * Pages through the words of one lesson of the current book. The lesson comes from the intent, and
 * the book comes from CurrentBookManager, which WordListActivity sets before opening this screen.
 * The presenter loads the words; showWordList hands them to the adapter and plays the first, and
 * every later page change plays that page's word. Each word's audio file is read, passed through
 * BookPaths.transformBytes, written to one cache file and played by a single reused MediaPlayer,
 * which is released in onDestroy.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.manager.CurrentBookManager;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.LessonModel;
import com.calneria.nordarix.model.WordModel;
import com.calneria.nordarix.ui.adapter.WordCardAdapter2;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.BookPaths;
import com.nordarix.ui.presenter.WordListPresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import contract.WordContract;

/**
 * 词卡：一课的单词一张一张翻看，翻到哪张就读哪张的单词；点单词查英文词典。
 */
public class WordCardActivity extends BaseWhiteTitleActivity implements WordContract.View2 {
    private static final String EXTRA_LESSON = "com.calneria.nordarix.intent_param_lesson";
    private WordContract.Presenter presenter;
    private WordCardAdapter2 adapter;
    private ViewPager viewPager;
    /**
     * Read once in onCreate; playWord uses it for every word path.
     */
    private Book book;
    /**
     * Created on the first play, reused for every later word and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    public static Intent newIntent(Context context, LessonModel lesson) {
        return new Intent(context, WordCardActivity.class).putExtra(EXTRA_LESSON, lesson);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lesson must be present, since its title is read right away with no null check.
        LessonModel lesson = getIntent().getParcelableExtra(EXTRA_LESSON);
        setTitleText(lesson.getLessonTitle());
        book = CurrentBookManager.getInstance().getCurrentBook();
        viewPager = findViewById(R.id.vp_word_card);
        // The adapter starts with no data until showWordList supplies the words.
        adapter = new WordCardAdapter2(this, null);
        adapter.setOnWordClickListener(word -> ActivityNavigator.startDictionaryENWithWord(this, word));
        viewPager.setAdapter(adapter);
        // ViewPager calls onPageSelected only when the page actually changes, so the first card is
        // played separately in showWordList.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                playWord(position);
            }
        });
        new WordListPresenter(this);
        // With no current book nothing is requested, and the pager stays empty.
        if (book != null) {
            presenter.loadWords(book.getPublishingId(), book.getBookId(), book.getSubjectId(), lesson.getLessonId());
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_word_card;
    }

    @Override
    public void setPresenter(WordContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showWordList(List<WordModel> words) {
        adapter.setData(words);
        // Jumps to the first card without animation; if page 0 is already current, this selects
        // nothing and fires no page callback.
        viewPager.setCurrentItem(0, false);
        // Played explicitly because of that, and posted to the pager's queue so it runs after this
        // method returns.
        viewPager.post(() -> playWord(0));
    }

    @Override
    public void showRefresh(boolean refresh) {
    }

    @Override
    public void showLoadMore(boolean loadMore) {
    }

    /** Plays the card's word from the book's word audio (stored transformed), animating its play icon. */
    private void playWord(int position) {
        List<WordModel> words = adapter.getWords();
        // Positions past the list and words with no English text are skipped silently.
        if (words == null || position >= words.size() || TextUtils.isEmpty(words.get(position).getEnword())) {
            return;
        }
        // An empty path means no audio for this word, and nothing is played.
        String path = BookPaths.getWordMp3PathSanitized(book.getPublishingId(), book.getBookId(), words.get(position).getEnword());
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            // The same cache file is overwritten on every play.
            File temp = new File(getCacheDir(), "word_card.mp3");
            try (FileOutputStream out = new FileOutputStream(temp)) {
                // The whole file is read into memory and transformed, and the result is written
                // out, so the player is given the transformed bytes.
                out.write(BookPaths.transformBytes(Files.readAllBytes(new File(path).toPath())));
            }
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // reset returns a reused player to the idle state; setDataSource is not allowed in any
            // other state.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(temp.getPath());
            // The listener keeps the position of this play, so the icon cleared on completion is
            // the one for this word.
            mediaPlayer.setOnCompletionListener(mp -> adapter.setPlaying(false, position));
            // prepare works synchronously, on the main thread here.
            mediaPlayer.prepare();
            mediaPlayer.start();
            adapter.setPlaying(true, position);
        } catch (Exception e) {
            // Any failure, such as a missing file, an I/O error or a player error, only clears the
            // card's play icon.
            adapter.setPlaying(false, position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        presenter.hideLoading();
    }
}
