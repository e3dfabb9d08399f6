/*
 * Displays a book's unit words grouped by lesson across three tabs ("全部单词", "已掌握", "错词本"), with a
 * horizontal lesson bar kept in step with a vertical word list. The first tab binds the cached
 * UnitWordBean from showUnitWord; the other two ask the presenter for lists that come back through
 * showLessons or showLessonList. A shared select-all flag stored as a view tag, together with the
 * adapter's checked words, drives the "checked/total" counter and the inputs for the play and
 * dictation screens. Every screen launched for a result uses requestCode, and its return reloads
 * whichever tab is selected.
 */
package com.alvimex.book.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.tabs.TabLayout;
import com.calneria.nordarix.base.BaseActivity;
import com.alvimex.book.bean.BookDevice;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.UnitWordBean;
import com.alvimex.book.bean.Word;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.player.PlayerManager2;
import com.alvimex.book.ui.adapter.UnitWordAdapter;
import com.alvimex.book.ui.adapter.UnitWordLessonAdapter;
import com.alvimex.book.ui.presenter.BookLessonPresenter;
import com.alvimex.book.utils.Navigator;
import com.alvimex.book.utils.TextbookSdk;
import com.alvimex.book.utils.common.AccountUtils;
import com.alvimex.book.utils.common.Logger;
import com.alvimex.book.utils.common.StatusBarUtils;
import com.alvimex.book.utils.common.ToastHelper;
import com.alvimex.book.view.ScrollCenterRecyclerView;
import com.alvimex.book.view.autoscrollicon.AutoScrollIconView;
import com.alvimex.book.view.dialog.TwoButtonDialog;

import holders.WordHolder;

import book.contract.UnitWordContract;

import com.alvimex.book.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TBUnitWordActivity extends BaseActivity implements UnitWordContract.View2 {
    /**
     * Intent and saved-state key for the book id; initParams and onNewIntent read it from intents,
     * and onSaveInstanceState writes it to the bundle.
     */
    public static final String EXTRA_BOOK_ID = "com.alvimex.book.intent_param_book_id";
    /**
     * Key for the sign value, stored alongside the book id and passed to every presenter load and
     * to the play screen.
     */
    public static final String EXTRA_SIGN = "com.alvimex.book.intent_param_sign";

    /**
     * Builds the launch intent carrying both extras; either value may be null, and every later
     * load then receives that null.
     */
    public static Intent createIntent(Context context, String bookId, String sign) {
        Intent intent = new Intent(context, TBUnitWordActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_SIGN, sign);
        return intent;
    }

    // Shows the unlock dialog when the book has no device record for the current user
    private boolean checkUnlocked(String functionName) {
        // A null device record for this user and book counts as locked; any non-null record
        // unlocks, whatever its contents.
        if (BooksDBOpenHelper.getInstance().queryBookDevice(AccountUtils.getUserId(), bookId) == null) {
            // The dialog is shown before returning false, so callers can simply return without
            // telling the user anything themselves.
            showUnlockDialog(functionName);
            return false;
        }
        return true;
    }

    @SuppressLint("StringFormatInvalid")
    private void showUnlockDialog(String message) {
        // The message resource is formatted with the function name passed in, so one template
        // serves every locked feature.
        new TwoButtonDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage(String.format(getResources().getString(R.string.textbook_dialog_unlock_message), message))
                .setCancelButton(getString(R.string.textbook_dialog_unlock_button1), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Both buttons dismiss first and then open payment for the same book with
                        // source "unitWord"; they differ only in the boolean passed here (false)
                        // and in the confirm button (true).
                        TextbookSdk.openPay(TBUnitWordActivity.this, bookId, false, "unitWord");
                    }
                })
                .setConfirmButton(getString(R.string.textbook_dialog_unlock_button2), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        TextbookSdk.openPay(TBUnitWordActivity.this, bookId, true, "unitWord");
                    }
                })
                .build()
                .show();
    }

    private String bookId;
    private String sign;
    /**
     * Single request code for the play, auto-play and dictation screens; onActivityResult
     * refreshes the current tab only when the returned code matches it.
     */
    private final int requestCode = 1;
    private int currentTab = 0;
    // Data
    private UnitWordBean unitWordBean;
    // Presenter
    private UnitWordContract.Presenter presenter;

    // UI
    private TextView tvBookName;
    private com.alvimex.book.view.autoscrollicon.AutoScrollIconView scrollIconView;
    private TextView tvTips;
    private TabLayout tabLayout;


    // 课程
    private ScrollCenterRecyclerView lessonRecyclerView;
    private UnitWordLessonAdapter lessonAdapter;
    // 全部
    private RelativeLayout unitNameLayout;
    private RecyclerView unitWordRecyclerView;
    private UnitWordAdapter wordAdapter;
    private LinearLayoutManager wordLayoutManager;
    private ImageView allSelectIcon;
    private TextView selectCountText;

    /**
     * View tag key under which allSelectLayout holds a Boolean select-all state; it is written as
     * false in initViews before its click listener unboxes it, since unboxing a missing tag would
     * throw.
     */
    private final int selectAllTagKey = R.id.key_tag_unit_word_all_select;
    // 全选 选择
    private LinearLayout allSelectLayout;
    private TextView autoPlayText;

    // 暂无内容
    private LinearLayout emptyLayout;
    private TextView emptyTipsText;
    private TextView emptyGoTestText;

    /**
     * Tab order matters: onTabSelected and onActivityResult branch on positions 0, 1 and 2 in this
     * order.
     */
    private final String[] tabTitles = new String[]{"全部单词","已掌握", "错词本"};
    @Override
    public void setPresenter(UnitWordContract.Presenter presenter) {
        // The presenter is only assigned here; every load call checks it for null, so nothing
        // loads until this has been called.
        this.presenter = presenter;
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textbook_activity_unit_word);
        // Registered before any view is built and unregistered in onDestroy, so word speech events
        // can arrive only while this activity is alive.
        EventBus.getDefault().register(this);
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent));
        StatusBarUtils.setLightStatusBar(this, true);
        // Must run before the presenter loads below, since they all read bookId and sign.
        initParams(savedInstanceState);

        new BookLessonPresenter(this);
        // Views are built before the first loads because the view callbacks touch emptyLayout,
        // allSelectIcon and allSelectLayout without null checks.
        initViews();
        loadBookPermission3();
        loadUnitWords();
        initPlayer();
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        View statusView = findViewById(R.id.view_status);
        ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
        // Sizes the placeholder to the status bar height, since the status bar is made transparent
        // in onCreate and the content would otherwise sit under it.
        layoutParams.height = StatusBarUtils.getStatusBarHeight();
        statusView.setLayoutParams(layoutParams);

        findViewById(R.id.iv_back).setOnClickListener(view -> onBackPressed());
        tvBookName = findViewById(R.id.tv_book_name);
        scrollIconView = findViewById(R.id.autoScrollIconView);
        tvTips = findViewById(R.id.tv_tips);

        tabLayout = findViewById(R.id.tabLayout);
        for (String tabTitle : tabTitles) {
            TabLayout.Tab tab = tabLayout.newTab();
            // Each tab gets a custom view so that updateTabStyle can restyle its text1 TextView.
            tab.setCustomView(R.layout.textbook_layout_tab_custom);
            ((TextView) tab.getCustomView().findViewById(R.id.text1)).setText(tabTitle);
            tabLayout.addTab(tab);
        }
        // Tab 0 is selected and styled by hand before the listener is attached, so this initial
        // selection triggers no load; the words come from loadUnitWords in onCreate.
        tabLayout.getTabAt(0).select();
        updateTabStyle(tabLayout.getTabAt(0), true);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabStyle(tab, true);
                int index = tab.getPosition();
                // The first tab reuses the cached bean when present and only asks the presenter
                // again if nothing has arrived yet.
                if (index == 0) {
                    if (unitWordBean != null) {
                        bindUnitWordBean(unitWordBean);
                    } else {
                        loadUnitWords();
                    }
                } else if (index == 1) {
                    if (presenter != null) presenter.loadUnitList(bookId);
                } else if (index == 2) {
                    if (presenter != null) presenter.loadUnitDetail(bookId);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabStyle(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab triggers no reload.
                int index = tab.getPosition();
            }
        });

        lessonRecyclerView = findViewById(R.id.rv_lesson);
        lessonRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Change animations are turned off so that the notifyItemChanged calls made when
        // highlighting a lesson redraw the item without a cross-fade.
        RecyclerView.ItemAnimator itemAnimator = lessonRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        lessonAdapter = new UnitWordLessonAdapter(null);
        lessonRecyclerView.setAdapter(lessonAdapter);
        lessonAdapter.setOnItemClickListener((adapter, view, position) -> {
            // 记录选择位置，滚动到选中位置
            lessonAdapter.setSelectedPosition(position);
            lessonAdapter.notifyItemChanged(position);
            Object o = adapter.getData().get(position);
            if (o instanceof Lesson) {
                Lesson lesson = (Lesson) o;
                List<Lesson> lessonList = wordAdapter.getData();
                // The word list is only scrolled when the tapped lesson is also among the word
                // adapter's lessons, and it is scrolled to the same adapter position with a zero
                // offset. Both adapters receive the same lesson list in every bind method, so
                // positions normally line up.
                if (!lessonList.isEmpty() && lessonList.indexOf(lesson) != -1) {
                    wordLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
            // The lesson bar centres the tapped item whether or not the word list moved.
            lessonRecyclerView.centerPosition(position);
        });

        unitNameLayout = findViewById(R.id.rl_unit_name);

        unitWordRecyclerView = findViewById(R.id.rv_unit_word);
        ((SimpleItemAnimator) unitWordRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        wordLayoutManager = new LinearLayoutManager(this);
        unitWordRecyclerView.setLayoutManager(wordLayoutManager);

        wordAdapter = new UnitWordAdapter(null);
        unitWordRecyclerView.setAdapter(wordAdapter);
        wordAdapter.setOnUnitWordListener(new UnitWordAdapter.OnUnitWordListener() {
            @Override
            public void onLessonWordClick(Lesson lesson, Word word) {
                // Opening a single word requires the book to be unlocked; when it is locked the
                // dialog has already been shown.
                if (!checkUnlocked(getResources().getString(R.string.textbook_pay_function_unit_word_quiz))) return;
                List<Word> words = lesson.getWords();
                if (words == null || words.isEmpty()) return;
                // The lesson's whole word list is handed over with the tapped word, which requires
                // getWords() to return an ArrayList for this cast to succeed.
                Intent intent = TBUnitWordPlayActivity.createIntent(TBUnitWordActivity.this, sign, (ArrayList<Word>) words, word);
                startActivityForResult(intent, requestCode);
            }

            @Override
            public void onLessonCheckChanged(int delta) {
                // The delta argument is ignored; the counter is recomputed from the adapter each
                // time. For example, 3 checked out of 5 shows "3/5" with the unchecked icon, while
                // 5 of 5 flips the tag to true.
                int count = wordAdapter.getCheckedWords().size();
                int wordCount = wordAdapter.getWordCount();
                // With zero words and zero checked, this comparison is true, so an empty list
                // reads as all selected.
                if (count >= wordCount) {
                    allSelectIcon.setImageResource(R.drawable.icon_unit_word_check);
                    allSelectLayout.setTag(selectAllTagKey, true);
                } else {
                    allSelectIcon.setImageResource(R.drawable.icon_unit_word_uncheck);
                    allSelectLayout.setTag(selectAllTagKey, false);
                }
                selectCountText.setText(count + "/" + wordCount);
            }

            @Override
            public void onLessonClick(Lesson lesson, int position) {
                // Counts are read 500 ms after the lesson tap, so the counter and select-all state
                // reflect the adapter as it stands after that delay rather than at the moment of
                // the click.
                allSelectIcon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int count = wordAdapter.getCheckedWords().size();
                        int wordCount = wordAdapter.getWordCount();
                        Logger.error("UnitWord",  "checkCount--->" +count);
                        if (count >= wordCount) {
                            allSelectIcon.setImageResource(R.drawable.icon_unit_word_check);
                            allSelectLayout.setTag(selectAllTagKey, true);
                        } else {
                            allSelectIcon.setImageResource(R.drawable.icon_unit_word_uncheck);
                            allSelectLayout.setTag(selectAllTagKey, false);
                        }
                        selectCountText.setText(count + "/" + wordCount);
                    }
                }, 500);
            }
        });
        unitWordRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps the lesson bar in step with vertical scrolling: whichever lesson is first
                // visible in the word list is located in the lesson adapter by equality and
                // highlighted and centred there.
                int firstVisiblePosition = wordLayoutManager.findFirstVisibleItemPosition();
                Lesson lesson = wordAdapter.getData().get(firstVisiblePosition);
                List<Lesson> lessonList = lessonAdapter.getData();
                int index = lessonList.indexOf(lesson);
                if (index != -1) {
                    lessonAdapter.setSelectedPosition(index);
                    lessonAdapter.notifyItemChanged(index);
                    lessonRecyclerView.centerPosition(index);
                }
            }
        });

        allSelectLayout = findViewById(R.id.ll_all_select);
        selectCountText = findViewById(R.id.tv_select_count);
        allSelectIcon = findViewById(R.id.iv_all_select);
        // Seeds the Boolean tag read in the click listener below and in the word-listener
        // callbacks.
        allSelectLayout.setTag(selectAllTagKey, false);
        // Toggles select-all: the icon and tag flip, the adapter checks or unchecks everything,
        // and the counter is set directly to "N/N" or "0/N" instead of being recounted.
        allSelectLayout.setOnClickListener(view -> {
            boolean select = (boolean) allSelectLayout.getTag(selectAllTagKey);
            if (!select) {
                allSelectIcon.setImageResource(R.drawable.icon_unit_word_check);
            } else {
                allSelectIcon.setImageResource(R.drawable.icon_unit_word_uncheck);
            }
            allSelectLayout.setTag(selectAllTagKey, !select);
            wordAdapter.setAllChecked(!select);
            int wordCount = wordAdapter.getWordCount();
            if (!select) {
                selectCountText.setText(wordCount + "/" + wordCount);
            } else {
                selectCountText.setText("0" + "/" + wordCount);
            }
        });

        autoPlayText = findViewById(R.id.tv_auto_play);
        autoPlayText.setOnClickListener(view -> {
            // Auto-play shares the unlock check with single-word play, then needs at least one
            // checked word.
            if (!checkUnlocked(getResources().getString(R.string.textbook_pay_function_unit_word_quiz))) return;
            ArrayList<Word> checkedWords = wordAdapter.getCheckedWords();
            if (checkedWords.isEmpty()) {
                ToastHelper helper = new ToastHelper();
                helper.makeToast("请至少选择1个单词").show();
                return;
            }
            // A null starting word is passed here, unlike onLessonWordClick, which passes the
            // tapped word.
            Intent intent = TBUnitWordPlayActivity.createIntent(TBUnitWordActivity.this, sign, checkedWords, null);
            startActivityForResult(intent, requestCode);
        });
        // 听写
        findViewById(R.id.tv_dictation).setOnClickListener(v -> {
            // Dictation has no unlock check; it needs only a non-empty selection and opens the
            // dictation screen with the same request code.
            ArrayList<Word> words = wordAdapter.getCheckedWords();
            if (words == null || words.isEmpty()) {
                showMessage("请选择要听写的单词！");
                return;
            }
            Navigator.openWordDictateForResult(this, requestCode, "单词听写", words);
        });

        emptyLayout = findViewById(R.id.llEmpty);
        emptyTipsText = findViewById(R.id.tvEmptyTips);
        emptyGoTestText = findViewById(R.id.tvEmptyGoTest);
    }

    private void initParams(Bundle savedInstanceState) {
        // A fresh start reads the intent; after recreation the saved bundle wins, so the values
        // stored in onSaveInstanceState are the ones restored.
        if (savedInstanceState == null) {
            bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
            sign = getIntent().getStringExtra(EXTRA_SIGN);
        } else {
            bookId = savedInstanceState.getString(EXTRA_BOOK_ID);
            sign = savedInstanceState.getString(EXTRA_SIGN);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent replaces the book id and sign but only reloads permission; the word list
        // and the cached bean stay as they were until a tab change or a returning result reloads
        // them.
        bookId = intent.getStringExtra(EXTRA_BOOK_ID);
        sign = intent.getStringExtra(EXTRA_SIGN);
        loadBookPermission3();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Both values are saved only when a book id exists; String is Serializable, so getString
        // in initParams reads them back.
        if (!TextUtils.isEmpty(bookId)) {
            outState.putSerializable(EXTRA_BOOK_ID, bookId);
            outState.putSerializable(EXTRA_SIGN, sign);
        }
        super.onSaveInstanceState(outState);
    }

    private void loadBookPermission3() {
        // The leading true is passed through to the presenter unchanged; its result does not come
        // back through any callback that acts here, since showBookDevice is empty.
        if (presenter != null) presenter.loadBookPermission(true, bookId, sign);
    }

    private void loadUnitWords() {
        if (presenter != null) {
            // The result arrives asynchronously through showUnitWord, which caches the bean for
            // later tab switches.
            presenter.loadUnitWord(bookId, sign);
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindUnitWordBean(UnitWordBean wordBean) {
        // An empty or missing lesson list swaps the list area for the empty view with no "go test"
        // button.
        if (wordBean == null || wordBean.getLessons() == null || wordBean.getLessons().isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyTipsText.setText("暂无单词～");
            emptyGoTestText.setVisibility(View.GONE);

            unitNameLayout.setVisibility(View.GONE);
            unitWordRecyclerView.setVisibility(View.GONE);
            selectCountText.setVisibility(View.GONE);

        } else {
            emptyLayout.setVisibility(View.GONE);
            unitNameLayout.setVisibility(View.VISIBLE);
            unitWordRecyclerView.setVisibility(View.VISIBLE);
            selectCountText.setVisibility(View.VISIBLE);

            // Both adapters get the same lesson list, which keeps the position-based scrolling
            // between them consistent.
            if (lessonAdapter != null) lessonAdapter.setNewData(wordBean.getLessons());
            if (wordAdapter != null) {
                wordAdapter.setNewData(wordBean.getLessons());
                int wordCount = wordAdapter.getWordCount();
                int count = wordAdapter.getCheckedWords().size();
                selectCountText.setText(count + "/" + wordCount);
                // The select-all tag is resynced here so that the next select-all tap toggles from
                // the state actually shown.
                boolean allChecked = count >= wordCount;
                allSelectIcon.setImageResource(allChecked ? R.drawable.icon_unit_word_check : R.drawable.icon_unit_word_uncheck);
                allSelectLayout.setTag(selectAllTagKey, allChecked);
            }
        }
    }

    private void updateTabStyle(TabLayout.Tab tab, boolean selected) {
        if (tab == null || tab.getCustomView() == null) {
            return;
        }
        // Only the colour and fake-bold flag change between states; the text size is 16sp either
        // way.
        TextView textView = tab.getCustomView().findViewById(R.id.text1);
        if (selected) {
            textView.setTextColor(Color.parseColor("#111111"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.getPaint().setFakeBoldText(true);
        } else {
            textView.setTextColor(Color.parseColor("#676767"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.getPaint().setFakeBoldText(false);
        }
    }

    public void initPlayer() {
        // Binds the shared player only when it is not already connected, so a repeated call does
        // not bind twice.
        PlayerManager2 playerManager = PlayerManager2.getInstance(this);
        if (!playerManager.isConnected()) {
            playerManager.bind();
        }
    }

    @Override
    public void showError(String error) {

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showUnitWord(UnitWordBean unitWordBean) {
        // A null result is ignored and leaves any earlier bean and display in place.
        if (unitWordBean == null) {
            return;
        }
        // Cached so that selecting the first tab again, or returning from a launched screen, can
        // rebind without another request.
        this.unitWordBean = unitWordBean;
        if (tvBookName != null) tvBookName.setText(unitWordBean.getBookName());
        if (unitWordBean.getTips() != null) {
            // The tip text and the icon strip are set independently, so tips without icons still
            // show text.
            if (tvTips != null) tvTips.setText(unitWordBean.getTips().getTips());
            if (scrollIconView != null && unitWordBean.getTips().getIcons() != null)
                scrollIconView.setIconData(unitWordBean.getTips().getIcons());
        }
        // Unlike bindUnitWordBean, this path updates the counter but leaves the select-all icon
        // and tag untouched, so they keep their previous state.
        List<Lesson> lessons = unitWordBean.getLessons();
        //判断是否有数据
        if (lessons == null || lessons.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyTipsText.setText("暂无单词～");
            emptyGoTestText.setVisibility(View.GONE);

            unitNameLayout.setVisibility(View.GONE);
            unitWordRecyclerView.setVisibility(View.GONE);
            selectCountText.setVisibility(View.GONE);

        } else {
            emptyLayout.setVisibility(View.GONE);
            unitNameLayout.setVisibility(View.VISIBLE);
            unitWordRecyclerView.setVisibility(View.VISIBLE);
            selectCountText.setVisibility(View.VISIBLE);

            if (lessonAdapter != null) lessonAdapter.setNewData(unitWordBean.getLessons());
            if (wordAdapter != null) {
                wordAdapter.setNewData(unitWordBean.getLessons());
                int wordCount = wordAdapter.getWordCount();
                int count = wordAdapter.getCheckedWords().size();
                selectCountText.setText(count + "/" + wordCount);
            }
        }
    }

    @Override
    public void onLoadFailed(String errorMessage) {

    }

    @Override
    public void showBookDevice(BookDevice bookDevice) {

    }

    @Override
    public void onLoadingChanged(boolean loading) {
        // Forwards the presenter's loading state straight to the base activity's indicator.
        showLoading(loading);
    }

    @Override
    public void showToast(String message) {

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showLessons(List<Lesson> lessons) {
        // An empty result shows a practice prompt with a button that selects tab 0, which then
        // runs that tab's bind or load through onTabSelected.
        if (lessons == null || lessons.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyTipsText.setText("快去练习吧～");
            emptyGoTestText.setVisibility(View.VISIBLE);
            // The listener is set again on each empty result; the latest assignment replaces the
            // earlier one.
            emptyGoTestText.setOnClickListener(view -> {
                TabLayout.Tab tab = tabLayout.getTabAt(0);
                if (tab != null) tab.select();
            });

            unitNameLayout.setVisibility(View.GONE);
            unitWordRecyclerView.setVisibility(View.GONE);
            selectCountText.setVisibility(View.GONE);

        } else {
            emptyLayout.setVisibility(View.GONE);
            unitNameLayout.setVisibility(View.VISIBLE);
            unitWordRecyclerView.setVisibility(View.VISIBLE);
            selectCountText.setVisibility(View.VISIBLE);

            // A non-empty result replaces the data in both adapters, so switching back to tab 0
            // rebinds the cached bean instead of reusing these lessons.
            if (lessonAdapter != null) lessonAdapter.setNewData(lessons);
            if (wordAdapter != null) {
                wordAdapter.setNewData(lessons);
                int wordCount = wordAdapter.getWordCount();
                int count = wordAdapter.getCheckedWords().size();
                selectCountText.setText(count + "/" + wordCount);
                boolean allChecked = count >= wordCount;
                allSelectIcon.setImageResource(allChecked ? R.drawable.icon_unit_word_check : R.drawable.icon_unit_word_uncheck);
                allSelectLayout.setTag(selectAllTagKey, allChecked);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code is compared; the result code and data are ignored, so any return
        // from the play, auto-play or dictation screens triggers a refresh.
        if (requestCode == TBUnitWordActivity.this.requestCode) {
            if (tabLayout != null) {
                // Reloads according to the currently selected tab, mirroring onTabSelected, so the
                // screen picks up changes made while the launched screen was open.
                int index = tabLayout.getSelectedTabPosition();
                if (index == 0) {
                    if (unitWordBean != null) {
                        bindUnitWordBean(unitWordBean);
                    } else {
                        loadUnitWords();
                    }
                } else if (index == 1) {
                    if (presenter != null) presenter.loadUnitList(bookId);
                } else if (index == 2) {
                    if (presenter != null) presenter.loadUnitDetail(bookId);
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The auto-scrolling icon view is released before unregistering from the event bus.
        if (scrollIconView != null) {
            scrollIconView.release();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPlayStateChanged(boolean playing) {

    }

    @Override
    public void onNetworkChanged(boolean isNetworkAvailable) {

    }
    /**
     * Delivered on the main thread, so the adapter may be updated directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWordSpeechResultEvent(WordHolder wordHolder) {
        if (wordHolder != null) {
            // Only the holder's word is passed on; the adapter decides which row, if any, it
            // updates.
            wordAdapter.updateWordSpeech(wordHolder.word);
        }
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void showLessonList(List<Lesson> lessons) {
        // Same layout switching as showLessons, with a tip stating that there are no wrong words
        // yet and the same button that returns to the first tab.
        if (lessons == null || lessons.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyTipsText.setText("暂无错词哦，快去练习吧～");
            emptyGoTestText.setVisibility(View.VISIBLE);
            emptyGoTestText.setOnClickListener(view -> {
                TabLayout.Tab tab = tabLayout.getTabAt(0);
                if (tab != null) tab.select();
            });

            unitNameLayout.setVisibility(View.GONE);
            unitWordRecyclerView.setVisibility(View.GONE);
            selectCountText.setVisibility(View.GONE);

        } else {
            emptyLayout.setVisibility(View.GONE);
            unitNameLayout.setVisibility(View.VISIBLE);
            unitWordRecyclerView.setVisibility(View.VISIBLE);
            selectCountText.setVisibility(View.VISIBLE);

            if (lessonAdapter != null) lessonAdapter.setNewData(lessons);
            if (wordAdapter != null) {
                wordAdapter.setNewData(lessons);
                int wordCount = wordAdapter.getWordCount();
                int count = wordAdapter.getCheckedWords().size();
                selectCountText.setText(count + "/" + wordCount);
                // As in the other bind paths, zero words counts as all checked, which sets the
                // check icon and a true tag.
                boolean allChecked = count >= wordCount;
                allSelectIcon.setImageResource(allChecked ? R.drawable.icon_unit_word_check : R.drawable.icon_unit_word_uncheck);
                allSelectLayout.setTag(selectAllTagKey, allChecked);
            }
        }
    }
}
