/*
 * Lets the user type a word or pick one from the starting fragment, stores it in the search
 * history together with a tab, and then loads a result fragment for that word and tab into the
 * container. The tabType field is shared by all the entry points. The result fragment updates it
 * through onTabTypeSelected, so a later search from the edit box or the search button reuses the
 * tab the user last looked at. When the activity is started with a keyword, that keyword is
 * searched once, at first creation.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseActivity;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.model.SearchResultModel;
import com.calneria.nordarix.ui.fragment.search.SearchInitFragment;
import com.calneria.nordarix.ui.fragment.search.SearchResultFragment3;

/**
 * 搜索: hot words and search history first, then the results of the typed or picked word in the
 * tab it was found in.
 */
public class SearchActivity extends BaseActivity implements SearchInitFragment.OnHotWordSelectedListener,
        SearchResultFragment3.OnSearchResultListener {

    private static final String EXTRA_KEY_WORD = "intent_extra_param_key_word";

    private EditText searchEdit;
    /**
     * Stays null until a picked word or the result fragment sets it; a null tab is passed on
     * unchanged to both the history and the result fragment.
     */
    private String tabType;

    /**
     * A non-empty keyWord is searched at once.
     */
    public static Intent newIntent(Context context, String keyWord) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(EXTRA_KEY_WORD, keyWord);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchEdit = findViewById(R.id.et_search);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        // The button and the keyboard action both trim the text and search with whatever tab is
        // current at that moment.
        findViewById(R.id.tv_search).setOnClickListener(v -> search(searchEdit.getText().toString().trim(), tabType));
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            search(searchEdit.getText().toString().trim(), tabType);
            // Returning true consumes every editor action, whatever its id, so the keyboard's
            // default handling never runs here.
            return true;
        });
        // On recreation the fragment manager restores the fragments itself; adding them again
        // would stack a second fragment and search the keyword again.
        if (savedInstanceState == null) {
            addFragment(R.id.fl_container, SearchInitFragment.newInstance());
            String keyWord = getIntent().getStringExtra(EXTRA_KEY_WORD);
            if (!TextUtils.isEmpty(keyWord)) {
                // Routed through onHotWordSelected so the edit box shows the word; the tab is null
                // because the intent carries none.
                onHotWordSelected(keyWord, null);
            }
        }
    }

    /**
     * Keeps the word in the search history with its tab, then shows its results opened on that
     * tab.
     */
    private void search(String keyWord, String tab) {
        // A blank entry, such as "   " after trimming, shows a toast and leaves the history and
        // the fragment untouched.
        if (TextUtils.isEmpty(keyWord)) {
            showToast("请输入搜索内容");
            return;
        }
        // Set before the history write so that later searches from the edit box reuse this tab.
        tabType = tab;
        // Every entry written from this screen gets the same fixed third argument, whatever the
        // tab.
        TextbookDao.getInstance(this).addSearchHistoryWithTab(keyWord, tab, "video");
        loadFragment(R.id.fl_container, SearchResultFragment3.newInstance(keyWord, tab));
    }

    @Override
    public void onHotWordSelected(String hotWord, String tabType) {
        // The field is filled only for display; search receives hotWord itself, so a picked word
        // is not trimmed.
        searchEdit.setText(hotWord);
        search(hotWord, tabType);
    }

    @Override
    public void onTabTypeSelected(String tabType) {
        this.tabType = tabType;
    }

    @Override
    public void onResultClicked(SearchResultModel result) {
    }
}
