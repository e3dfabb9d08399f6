/*
 * Shows one lesson's words and lets the user pick some of them for dictation. Book id, lesson id
 * and title come from the launching intent or from saved state, the views are built, and the
 * shared player singleton is bound and given a listener. Player start and stop events then
 * highlight or clear the playing row. onCreate constructs a WordListPresenter with this view and
 * loads the list only if setPresenter has supplied a presenter by then and the network is up. The
 * title-bar right button switches dictation mode, which shows the selection bar and puts the
 * adapter into check mode.
 */
package com.alvimex.book.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alvimex.book.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.model.RightButtonBean;
import com.alvimex.book.bean.Word;
import book.contract.WordListContract;
import com.alvimex.book.player.MediaResource;
import com.alvimex.book.player.PlayerControl;
import com.alvimex.book.player.PlayerManager2;
import com.alvimex.book.ui.adapter.WordListAdapter;
import com.alvimex.book.ui.presenter.WordListPresenter;
import com.alvimex.book.utils.Navigator;
import com.alvimex.book.utils.TextbookSdk;
import com.alvimex.book.utils.common.NetworkUtils;
import com.alvimex.book.utils.common.PreferenceHelper;
import com.alvimex.book.utils.common.ToastHelper;
import com.alvimex.book.view.dialog.DictationSettingBottomSheetDialog;
import com.alvimex.book.view.guide.WordDictateGuide;
import com.alvimex.book.view.guideview.GuideBuilder;

import java.util.ArrayList;
import java.util.List;

public class TBWordListActivity extends BaseWhiteTitleActivity implements WordListContract.View2 {
    /**
     * These keys are used both as intent extras and as saved-state keys, so createIntent,
     * loadParams and onSaveInstanceState must agree on them.
     */
    public static final String BOOK_ID_EXTRA = "com.alvimex.book.intent_param_book_id";
    public static final String LESSON_ID_EXTRA = "com.alvimex.book.intent_param_lesson_id";
    public static final String TITLE_EXTRA = "com.alvimex.book.intent_param_title";

    private WordListContract.Presenter presenter;
    private WordListAdapter adapter;

    private String bookId;
    private String lessonId;
    private String title;

    /**
     * True while the dictation bar is shown and the adapter is in selection mode; getRightButton
     * resets it to false each time it builds the button.
     */
    private boolean isDictating = false;

    private LinearLayout dictationLayout;
    private TextView selectCountText;
    private TextView settingText;
    private LinearLayout selectAllLayout;
    private ImageView selectAllIcon;
    private CardView startDictateCard;

    private PlayerManager2 player;
    /**
     * Only start and stop events are handled, to mark and unmark the playing row. The listener is
     * added in onCreate and removed in onDestroy.
     */
    private final PlayerControl.PlayerListener playerListener = new PlayerControl.PlayerListener() {
        @Override
        public void onResourcePausing(MediaResource mediaResource) {
        }

        @Override
        public void onPreviousResource(MediaResource mediaResource) {
        }

        @Override
        public void onResourceStopped(MediaResource mediaResource) {
            // Resources that are not a Word are ignored, because only Word rows can be
            // highlighted.
            if (mediaResource instanceof Word) {
                Word selected = (Word) mediaResource;
                if (adapter != null)
                    adapter.clearPlaying(selected);
            }
        }

        @Override
        public void onNextResource(MediaResource mediaResource) {
        }

        @Override
        public void onResourceCompleted(@Nullable MediaResource mediaResource) {
        }

        @Override
        public void onProgressChanged(int presentTime, int endTime) {
        }

        @Override
        public void onResourceStarted(MediaResource mediaResource, int duration) {
            if (mediaResource instanceof Word) {
                Word selected = (Word) mediaResource;
                if (adapter != null)
                    adapter.setPlaying2(selected);
            }
        }
    };

    /**
     * Extras written here are read back by loadParams on a fresh launch.
     */
    public static Intent createIntent(Context context, String bookId, String lessonId, String title) {
        Intent intent = new Intent(context, TBWordListActivity.class);
        intent.putExtra(BOOK_ID_EXTRA, bookId);
        intent.putExtra(LESSON_ID_EXTRA, lessonId);
        intent.putExtra(TITLE_EXTRA, title);

        return intent;
    }

    /**
     * Binds the dictation bar, the select-all toggle and the list, and wires each click. The
     * adapter starts with no data and is filled later by showWordList.
     */
    private void initViews() {
        dictationLayout = findViewById(R.id.ll_dictation);
        selectCountText = findViewById(R.id.tv_select_count);
        startDictateCard = findViewById(R.id.cv_start_dictate);
        startDictateCard.setOnClickListener(v -> {
            ArrayList<Word> words = (ArrayList<Word>) adapter.getCheckedWords();
            // With no checked words, a toast asks the user to select words to dictate, and nothing
            // opens; otherwise the checked words and the title go to the dictation screen.
            if (words == null || words.isEmpty()) {
                showToast("请选择要听写的单词！");
            } else {
                Navigator.openWordDictate(this, title, words);
            }
        });

        settingText = findViewById(R.id.tv_setting);
        // Confirming the settings sheet is handled by DictationSettingCallback, which reports
        // success and dismisses it.
        settingText.setOnClickListener(view -> new DictationSettingBottomSheetDialog.Builder(this)
                .setConfirmListener(new DictationSettingCallback(this))
                .create()
                .show());


        selectAllLayout = findViewById(R.id.ll_all_select);
        selectAllIcon = findViewById(R.id.iv_all_select);
        selectAllLayout.setOnClickListener(v -> {
            if (adapter != null) {
                List<Word> checkedWords = adapter.getCheckedWords();
                List<Word> allWords = adapter.getData();
                // Select-all toggles: with 3 of 5 checked the sizes differ, so everything is
                // checked; with 5 of 5 checked everything is unchecked. The count label is then
                // refreshed.
                adapter.setAllChecked(checkedWords.size() != allWords.size());
                updateSelectCount();
            }
        });

        RecyclerView rvWordList = findViewById(R.id.rv_word_list);
        rvWordList.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) rvWordList.getItemAnimator()).setSupportsChangeAnimations(false);// 关闭条目变化动画
        adapter = new WordListAdapter(null);
        rvWordList.setAdapter(adapter);
        adapter.setOnWordActionListener(new WordListAdapter.OnWordActionListener() {
            @Override
            public void onSpeakClick(int position, Word word) {
                // Only a word with non-empty English text opens the SDK word page.
                if (!TextUtils.isEmpty(word.getEnWord())) {
                    // 接入单词课
                    TextbookSdk.openEnglishWord(TBWordListActivity.this, word.getEnWord());
                }
            }

            @Override
            public void onItemCheck(int position, Word word) {
                updateSelectCount();
            }

            @Override
            public void onItemClick(int position, Word word) {
                // Audio plays only when the word has a URL. The player's onResourceStarted
                // callback, not this click, marks the row as playing.
                if (!TextUtils.isEmpty(word.getUrl())) {
                    // 播放单词音频
                    PlayerManager2.getInstance(TextbookSdk.getAppContext()).playResource(word);
                }
            }
        });

        // 展示首次听写引导
        settingText.postDelayed(this::showGuide, 400);
    }

    /**
     * On a fresh launch values come from the intent; after recreation they come from the bundle
     * written in onSaveInstanceState. Any value may be null if its extra was absent.
     */
    private void loadParams(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            bookId = getIntent().getStringExtra(BOOK_ID_EXTRA);
            lessonId = getIntent().getStringExtra(LESSON_ID_EXTRA);
            title = getIntent().getStringExtra(TITLE_EXTRA);
        } else {
            bookId = savedInstanceState.getString(BOOK_ID_EXTRA);
            lessonId = savedInstanceState.getString(LESSON_ID_EXTRA);
            title = savedInstanceState.getString(TITLE_EXTRA);
        }
    }

    /**
     * Counts words whose isCheck is true and shows "Selected: count/total"; for example 2 of 4
     * gives "已选：2/4" with the unchecked select-all icon, and only 4 of 4 shows the checked icon.
     * When the list is empty nothing is updated, so the label keeps its previous text.
     */
    @SuppressLint("SetTextI18n")
    private void updateSelectCount() {
        if (adapter != null) {
            List<Word> words = adapter.getData();
            if (!words.isEmpty()) {
                int count = 0;
                for (int index = 0; index < words.size(); index++) {
                    if (words.get(index).isCheck())
                        count++;
                }
                selectCountText.setText("已选：" + count + "/" + words.size());
                if (count == words.size()) {
                    selectAllIcon.setImageResource(R.drawable.item_checked);
                } else {
                    selectAllIcon.setImageResource(R.drawable.item_unchecked);
                }
            }
        }
    }

    @Override
    public void setPresenter(WordListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showWordList(List<Word> words) {
        // Called by the presenter with the loaded words; the adapter's data is replaced as a
        // whole.
        if (adapter != null)
            adapter.setNewData(words);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.textbook_activity_tb_word_list;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Parameters are read before initViews and setTitleText because the title is used by both,
        // and views are built before the presenter so the adapter exists when words arrive.
        loadParams(savedInstanceState);
        initViews();

        setTitleText(title);

        // The player is a singleton on the application context; it is bound only when not already
        // connected, so repeated screens share one connection.
        player = PlayerManager2.getInstance(TextbookSdk.getAppContext());
        if (!player.isConnected()) {
            player.bind();
        }
        player.addListener(playerListener);

        new WordListPresenter(this);

        // Without a network connection a toast asks the user to check it, and no load is
        // attempted.
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (presenter != null)
                presenter.loadWordList(bookId, lessonId);
        } else {
            new ToastHelper().makeToast("请检查网络连接").show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops player events from reaching this destroyed screen's adapter,
        // and current playback is paused.
        if (player != null) {
            player.removeListener(playerListener);
            player.pausePlayback();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Strings stored with putSerializable are read back with getString in loadParams under the
        // same keys.
        outState.putSerializable(BOOK_ID_EXTRA, bookId);
        outState.putSerializable(LESSON_ID_EXTRA, lessonId);
        outState.putSerializable(TITLE_EXTRA, title);

        super.onSaveInstanceState(outState);
    }

    /**
     * The presenter's loading, empty, error and message callbacks change nothing on this screen.
     */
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
    protected RightButtonBean getRightButton() {
        RightButtonBean button = new RightButtonBean();
        button.setName("听写");

        isDictating = false;
        button.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDictating) {
                    setRightText("取消");
                    dictationLayout.setVisibility(View.VISIBLE);
                } else {
                    setRightText("听写");
                    dictationLayout.setVisibility(View.GONE);
                }
                // The flag flips after the UI change, so the branch above reads the state from
                // before the tap.
                isDictating = !isDictating;
                if (adapter != null)
                    adapter.setSelectionMode(isDictating);
                updateSelectCount();
            }
        });

        return button;
    }

    /**
     * Shows the dictation guide at most once, keyed by a boolean preference. The flag is saved
     * before the guide is built, so it will not appear again even if showing it fails. initViews
     * calls this 400 ms after setup, and the guide targets the base class's rightText title-bar
     * view.
     */
    public void showGuide() {
        if (PreferenceHelper.getBooleanPref("WORD_DICTATE_FUNCTION_GUIDE", false)) {
            return;
        }
        PreferenceHelper.putBooleanPref("WORD_DICTATE_FUNCTION_GUIDE", true);

        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(rightText)
                .setRadius(150).setOffsetX(20).setGravity(1)
                .setOffsetY(10);
        builder.setGuideListener(new GuideBuilder.GuideListener() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onShown() {
            }
        });
        builder.addComponent(new WordDictateGuide(48, 4));
        builder.build().show(this);
    }
}
