/*
 * Looks up an English word and fills the example, word-group and synonym sections from the
 * presenter's result. The word comes from the intent or saved state at start, and from the input
 * box later. The presenter reports back through showEnglish, showSearchHistory and
 * showEnglishMessage. A successful result records the word in the yingYu history, and tapping a
 * word in a result or in the history opens a new instance of this page for it. One MediaPlayer,
 * created on first use, plays example audio and is released with the page.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseActivity;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.model.EnglishModel;
import com.calneria.nordarix.model.HotWordModel;
import com.calneria.nordarix.ui.adapter.WordExampleAdapter;
import com.calneria.nordarix.ui.adapter.WordGroupAdapter;
import com.calneria.nordarix.ui.adapter.WordSynonymAdapter;
import com.calneria.nordarix.util.KeyboardLayoutHelper;
import com.nordarix.ui.presenter.EnglishSearchPresenter;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

import contract.EnglishContract;

/**
 * 英文词典：查单词的例句、词组和近义词；没有要查的词时显示查词历史。
 */
public class DictionaryENActivity extends BaseActivity implements EnglishContract.View2 {
    /**
     * Used both as the intent extra and as the key under which keyWord is saved across recreation.
     */
    private static final String EXTRA_KEY_WORD = "com.calneria.nordarix.intent_extra_param_key_word";
    /** 查词历史的类型，与中文词典的 "hanYu" 分开。 */
    private static final String HISTORY_TYPE = "yingYu";

    private EnglishContract.Presenter presenter;
    private String keyWord;
    private EditText etInput;
    private TextView tvWord;
    /**
     * Section containers shown or hidden per result; svContent becomes visible once a word result
     * arrives.
     */
    private View llSearchHistory, svContent, llExample, llWordGroup, llSynonym;
    private TagFlowLayout flowLayoutHistory;
    private RecyclerView rvWordGroup;
    private WordExampleAdapter exampleAdapter;
    private WordSynonymAdapter synonymAdapter;
    private MediaPlayer mediaPlayer;

    public static Intent newIntent(Context context) {
        return new Intent(context, DictionaryENActivity.class);
    }

    public static Intent newIntentWithWord(Context context, String word) {
        Intent intent = newIntent(context);
        // An empty or null word adds no extra, so the page opens on the search history.
        if (!TextUtils.isEmpty(word)) {
            intent.putExtra(EXTRA_KEY_WORD, word);
        }
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary_en);
        // Saved state wins over the intent. After recreation, the word searched last is looked up
        // again, not the one the page first opened with.
        keyWord = savedInstanceState == null ? getIntent().getStringExtra(EXTRA_KEY_WORD) : savedInstanceState.getString(EXTRA_KEY_WORD);
        etInput = findViewById(R.id.et_input);
        tvWord = findViewById(R.id.tv_word);
        llSearchHistory = findViewById(R.id.ll_search_history);
        flowLayoutHistory = findViewById(R.id.flowlayout_history);
        svContent = findViewById(R.id.sv_content);
        llExample = findViewById(R.id.ll_example);
        llWordGroup = findViewById(R.id.ll_word_group);
        llSynonym = findViewById(R.id.ll_synonym);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.iv_search).setOnClickListener(v -> startSearch());
        findViewById(R.id.iv_delete_history).setOnClickListener(v -> new TwoButtonDialog.Builder(this).setTitle("提示")
                .setMessage("是否清空历史搜索？")
                .setCancelButton("取消", (dialog, which) -> dialog.dismiss())
                .setConfirmButton("清空", (DialogInterface dialog, int which) -> {
                    dialog.dismiss();
                    // Clears only the yingYu history and hides the panel without asking the
                    // presenter again.
                    TextbookDao.getInstance(SPUtils.getApp()).deleteSearchHistory(HISTORY_TYPE);
                    llSearchHistory.setVisibility(View.GONE);
                }).build().show());
        etInput.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardLayoutHelper.hideKeyboard(this);
                startSearch();
            }
            // Returns false even after a search, so the event is not marked as handled.
            return false;
        });

        RecyclerView rvExample = findViewById(R.id.rv_example);
        rvExample.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off for each list so that it does not take scroll gestures of its
        // own inside the content area.
        rvExample.setNestedScrollingEnabled(false);
        // Starts with no data; showEnglish fills it through setNewData.
        exampleAdapter = new WordExampleAdapter(null);
        exampleAdapter.setListener(new WordExampleAdapter.OnWordActionListener() {
            @Override
            public void onWordClick(String word) {
                openWord(word);
            }

            @Override
            public void onAudioPlay(int position, String audioUrl) {
                playAudio(audioUrl);
            }
        });
        rvExample.setAdapter(exampleAdapter);
        rvWordGroup = findViewById(R.id.rv_word_group);
        rvWordGroup.setLayoutManager(new LinearLayoutManager(this));
        rvWordGroup.setNestedScrollingEnabled(false);
        RecyclerView rvSynonym = findViewById(R.id.rv_synonym);
        rvSynonym.setLayoutManager(new LinearLayoutManager(this));
        rvSynonym.setNestedScrollingEnabled(false);
        synonymAdapter = new WordSynonymAdapter(null);
        synonymAdapter.setOnSynonymClickListener(this::openWord);
        rvSynonym.setAdapter(synonymAdapter);

        // The presenter field is set only in showData, and the lines below call it directly.
        new EnglishSearchPresenter(this);
        if (!TextUtils.isEmpty(keyWord)) {
            etInput.setText(keyWord);
            etInput.setSelection(keyWord.length());
            // Only the lookup trims the word; tvWord later shows keyWord as given.
            presenter.loadEnglishWord(keyWord.trim());
        } else {
            presenter.loadSearchHistory(HISTORY_TYPE);
        }
    }

    private void startSearch() {
        String word = etInput.getText().toString().trim();
        if (TextUtils.isEmpty(word)) {
            showToast("请输入要查询的单词");
            return;
        }
        // Stored before loading because showEnglish titles the result and records history from
        // keyWord.
        keyWord = word;
        presenter.loadEnglishWord(word);
    }

    /** Words tapped in a result open as a new page over this one. */
    private void openWord(String word) {
        // Blank words are ignored. Each tap stacks another page, so back returns to the previous
        // word.
        if (!TextUtils.isEmpty(word) && !TextUtils.isEmpty(word.trim())) {
            startActivity(newIntentWithWord(this, word.trim()));
        }
    }

    private void playAudio(String url) {
        // The row is marked playing before preparation; completion or a thrown exception clears
        // the mark.
        exampleAdapter.setPlayingByUrl(url);
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(mp -> exampleAdapter.clearPlaying());
            }
            // reset returns a reused player to the idle state that setDataSource requires, so a
            // second tap can replace the first clip.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            // Preparation runs asynchronously, and playback starts in the prepared callback.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            exampleAdapter.clearPlaying();
        }
    }

    @Override
    public void showData(EnglishContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showEnglish(EnglishModel model) {
        llSearchHistory.setVisibility(View.GONE);
        svContent.setVisibility(View.VISIBLE);
        tvWord.setText(keyWord);
        // Recorded only after a successful result, trimmed, under yingYu.
        TextbookDao.getInstance(SPUtils.getApp()).addSearchHistory(keyWord.trim(), HISTORY_TYPE);
        List<EnglishModel.Example> examples = model.getExamples();
        // Each section is hidden when its list is null or empty. For example, a word with synonyms
        // but no examples shows only the synonym block.
        llExample.setVisibility(examples == null || examples.isEmpty() ? View.GONE : View.VISIBLE);
        exampleAdapter.setHighlightWord(keyWord);
        exampleAdapter.setNewData(examples);
        List<EnglishModel.WordGroup> groups = model.getWordGroups();
        llWordGroup.setVisibility(groups == null || groups.isEmpty() ? View.GONE : View.VISIBLE);
        // A new group adapter is built per result because it takes the RecyclerView itself; the
        // example and synonym adapters are reused.
        WordGroupAdapter groupAdapter = new WordGroupAdapter(this, groups, rvWordGroup);
        groupAdapter.setOnWordClickListener(this::openWord);
        rvWordGroup.setAdapter(groupAdapter);
        List<EnglishModel.Synonym> synonyms = model.getSynonyms();
        llSynonym.setVisibility(synonyms == null || synonyms.isEmpty() ? View.GONE : View.VISIBLE);
        synonymAdapter.setNewData(synonyms);
    }

    @Override
    public void showEnglishMessage(String message) {
        showToast(message);
    }

    @Override
    public void showSearchHistory(List<HotWordModel> list) {
        // An empty history hides the panel instead of showing an empty flow.
        if (list == null || list.isEmpty()) {
            llSearchHistory.setVisibility(View.GONE);
            return;
        }
        llSearchHistory.setVisibility(View.VISIBLE);
        flowLayoutHistory.setAdapter(new TagAdapter<HotWordModel>(list) {
            @Override
            public View getView(FlowLayout parent, int position, HotWordModel hotWord) {
                View view = getLayoutInflater().inflate(R.layout.adapter_flowlayout_item, flowLayoutHistory, false);
                ((TextView) view.findViewById(R.id.tv_zuci)).setText(hotWord.getHotword());
                return view;
            }
        });
        flowLayoutHistory.setOnTagClickListener((view, position, parent) -> {
            // Uses the list captured when this adapter was set, so positions match the tags shown;
            // returning true consumes the click.
            openWord(list.get(position).getHotword());
            return true;
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved before super so that keyWord survives recreation and is read back in onCreate.
        outState.putString(EXTRA_KEY_WORD, keyWord);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no audio was ever played.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        presenter.hideLoading();
    }
}
