/*
 * Shows a picture book page by page in a ViewPager2 and drives sentence audio, continuous reading,
 * range repeat and speech evaluation on those pages. Book data arrives through the presenter's
 * View2 callbacks, while page fragments report taps and ready assets through PageListener. Every
 * tap passes through handleRepeatSentence, whose behavior depends on the static repeatState and
 * clickMode. A PlayerManager2 listener, attached only between onResume and onPause, keeps the
 * pager and sentence highlights in step with playback. Repeat ranges are stored as flags in
 * BooksDBOpenHelper, and access checks rely on the user's book device record.
 */
package com.alvimex.book.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager2.widget.ViewPager2;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.alvimex.book.bean.BookDetail;
import com.alvimex.book.bean.BookDevice;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.Page;
import com.alvimex.book.bean.ParamModel;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.SubSentence;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.manager.ActivityTimeTracker;
import com.alvimex.book.player.MediaResource;
import com.alvimex.book.player.PlayerControl;
import com.alvimex.book.player.PlayerManager2;
import com.alvimex.book.ui.adapter.BookPageMenuAdapter;
import com.alvimex.book.ui.adapter.PageStateAdapter2;
import com.alvimex.book.ui.fragment.PictureBookPageFragment;
import com.alvimex.book.ui.presenter.BookDetailPresenter;
import com.alvimex.book.utils.ClickGuard;
import com.alvimex.book.utils.Navigator;
import com.alvimex.book.utils.TextbookSdk;
import com.alvimex.book.utils.common.AccountUtils;
import com.alvimex.book.utils.common.AppExecutor;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.ColorUtils;
import com.alvimex.book.utils.common.DebouncedClickListener;
import com.alvimex.book.utils.common.Logger;
import com.alvimex.book.utils.common.NetworkUtils;
import com.alvimex.book.utils.common.PreferenceHelper;
import com.alvimex.book.utils.common.StatusBarUtils;
import com.alvimex.book.utils.common.ToastHelper;
import com.alvimex.book.view.FadeInTextView;
import com.alvimex.book.view.dialog.LessonBottomSheetDialog;
import com.alvimex.book.view.dialog.PageTransformerDialog;
import com.alvimex.book.view.dialog.SettingBottomSheetDialog;
import com.alvimex.book.view.dialog.SpeechEvaluationResultListBottomSheetDialog;
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.alvimex.book.view.guide.BookClickFunctionGuide;
import com.alvimex.book.view.guide.BookClickModeGuide;
import com.alvimex.book.view.guide.FunctionBookScaleGuide;
import com.alvimex.book.view.guideview.GuideBuilder;
import com.alvimex.book.view.popupwindow.LongSentenceSpeechPopup;
import com.calneria.permission.PermissionHelper;

import holders.BooleanBox;
import holders.BooleanHolder;
import holders.ProtectEyeModeEvent;
import holders.ToggleHolder;

import transformer.PageTransformer;

import book.contract.BookDetailContract;

import com.alvimex.book.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 绘本翻页界面
 */
public class TBPictureBookDetailsActivity extends TBaseActivity implements BookDetailContract.View2, PictureBookPageFragment.PageListener {

    /**
     * Extra keys used by createIntent; onSaveInstanceState and readIntentArgs reuse the same names
     * when saving and restoring.
     */
    public static final String INTENT_PARAM_BOOK_ID = "com.alvimex.book.intent_param_book_id";
    public static final String INTENT_PARAM_LANDSCAPE = "com.alvimex.book.intent_param_landscape";
    public static final String INTENT_PARAM_SIGN = "com.alvimex.book.intent_param_sign";

    /**
     * Action type strings compared in the lesson dialog's onLessonAction to choose the word list,
     * word exercise or listening screen.
     */
    public static final String WORD_LIST = "word_list";
    public static final String RECITE_WORDS = "recite_words";
    public static final String LISTENER = "listener";

    /**
     * Package-private so the helper listener classes can read it; set from the intent or saved
     * state, and replaced in onNewIntent.
     */
    String bookId;

    private String intentSign;
    private boolean landscape;

    private static final String TAG = "TBPictureBookDetailsActivity";

    private LinearLayout llTopControlPanel;
    private LinearLayout llTopTools;
    private RelativeLayout rlBook;
    private View guideView;
    private ImageView btnBack;
    private LinearLayout llShare;

    private ImageView modeLabelImage;

    private ViewPager2 viewPager;
    private PageStateAdapter2 pageAdapter;

    private RecyclerView pageMenuRecycler;
    private BookPageMenuAdapter pageMenuAdapter;
    private LinearLayoutManager pageMenuLayoutManager;

    private RelativeLayout rlClickMode;
    private Button btnLoopPlay;
    private LinearLayout llLoopPlayRoot;
    private LinearLayout llLoopPlay;
    private TextView tvLoopPlay;
    private LinearLayout llMoreRoot;
    private LinearLayout llMore;
    private Button btnMore;
    private RelativeLayout rlRepeatTips;
    private ImageView ivExitRepeatMode;
    private ImageView ivRepeatFlag;
    private FadeInTextView tvRepeatTips;

    private ImageView ivRepeatPlayOrPause;

    private LinearLayout llSpeechEvaluationRoot;
    private Button btnSpeechEvaluation;
    private RelativeLayout rlSpeechEvaluationTips;
    private Button btnSpeechResult;
    private Button btnQuit;


    /**
     * The only message ActivityHandler acts on; it hides the page menu and is posted with a 3000
     * ms delay after the menu is shown or touched.
     */
    private static final int MSG_HIDE_PAGE_MENU = 0x01;

    /**
     * Compared with audioPlayer.getPlayMode() to tell whether continuous reading is active.
     */
    private static final int PLAY_MODE_LOOP = 0x01; // 连续播放模式

    /**
     * Range-repeat states advanced by handleRepeatSentence: start picked, then end picked, then
     * playing; the exit-repeat button returns to idle.
     */
    private static final int REPEAT_STATE_IDLE = 0x00;       // 无复读
    private static final int REPEAT_STATE_START_PICKED = 0x01; // 选复读开始
    private static final int REPEAT_STATE_END_PICKED = 0x02; // 选复读结束
    private static final int REPEAT_STATE_PLAYING = 0x03;    // 复读中
    /**
     * Static, so the value is shared by every instance of this activity; onCreate and onNewIntent
     * reset it to idle.
     */
    private static int repeatState = REPEAT_STATE_IDLE;

    private static final int CLICK_MODE_NORMAL = 0x1000;           // 普通点击
    private static final int CLICK_MODE_SPEECH_EVALUATION = 0x1001;// 句子跟读
    /**
     * Static like repeatState; the evaluation and quit buttons switch it, and onCreate resets it
     * to normal.
     */
    private static int clickMode = CLICK_MODE_NORMAL;

    /**
     * View tag keys: the loop button stores a Boolean loop flag, and the repeat play/pause icon
     * stores a Boolean playing flag.
     */
    private static final int TAG_KEY_LOOP_PLAY_MODE = R.id.key_tag_loop_play_mode; // 连读
    private static final int TAG_KEY_REPEAT_PLAY_MODE = R.id.key_tag_repeat_play_mode; // 复读

    private BookDetailContract.Presenter presenter;

    private AudioManager audioManager;

    /**
     * Set after the first low-volume toast, so the warning appears at most once per activity
     * instance.
     */
    private boolean lowVolumeWarned = false;

    private BookDetail bookDetail;

    private LessonBottomSheetDialog.Builder lessonDialogBuilder;

    private PlayerManager2 audioPlayer;

    /**
     * The two ends of the repeat range; once the end is picked they are swapped if needed, so the
     * start always has the smaller sentence id.
     */
    private Sentence repeatStartSentence;
    private Sentence repeatEndSentence;

    /**
     * True from SCROLL_STATE_DRAGGING until SCROLL_STATE_IDLE, which lets onPageSelected tell a
     * user swipe from a programmatic page change.
     */
    private boolean pageScrolling = false;

    private final ActivityHandler activityHandler = new ActivityHandler(this);

    /**
     * Updated in onPageSelected and used to find the fragment of the page being shown.
     */
    private int currentPageIndex = 0;


    /**
     * Scrolls the page menu only when the index is at or beyond the visible edges. Example: with
     * items 2 to 6 visible, index 4 causes no scroll, while index 7 scrolls to 7. Returns early
     * when the layout has no visible items yet.
     */
    private void scrollPageMenuTo(RecyclerView recyclerView, LinearLayoutManager llm, int index) {
        if (null == recyclerView || null == llm || index < 0) {
            return;
        }
        int last = llm.findLastVisibleItemPosition();
        int first = llm.findFirstVisibleItemPosition();

        if (last == RecyclerView.NO_POSITION || first == RecyclerView.NO_POSITION) {
            return;
        }
        if (index <= first) {
            recyclerView.scrollToPosition(index);
        } else if (index >= last) {
            recyclerView.scrollToPosition(index);
        }
    }

    /**
     * Asks the current page fragment to play its current sentence. If nothing can be played, the
     * loop button, its tag and the repeat mode are reverted so the UI does not stay in loop state.
     */
    private void startLoopOnCurrentPage() {
        PictureBookPageFragment fragment = findPageFragment(currentPageIndex);
        if (null != fragment) {
            boolean played = fragment.playCurrentSentence();
            if (!played) {
                ToastHelper toastHelper = new ToastHelper();
                toastHelper.makeToast("当前页没有可播放的句子").show();
                btnLoopPlay.setBackgroundResource(R.drawable.selector_play_mode_loop);
                //标记为非循环播放
                btnLoopPlay.setTag(TAG_KEY_LOOP_PLAY_MODE, false);
                tvLoopPlay.setText("连读");
                PlayerManager2 playerManager2 = PlayerManager2.getInstance(this);
                playerManager2.setRepeatMode(0);
                resetPlayerForPage();
            }
        }
    }

    /**
     * Access is checked before the record-audio request is made; SpeechPermissionCallback then
     * opens the popup or shows an existing result.
     */
    private void startSpeechEvaluation(Sentence sentence) {
        boolean hasPermission = checkSentencePermission(getResources().getString(R.string.textbook_pay_function_speech_evaluation), sentence);
        if (!hasPermission) {
            return;
        }
        PermissionHelper.requestRecordAudio(this, new SpeechPermissionCallback(this, sentence));
    }

    /**
     * Pauses the shared player and clears the sentence state of the current page fragment, if one
     * is attached.
     */
    private void resetPlayerForPage() {
        //设置播放暂停
        PlayerManager2.getInstance(TBPictureBookDetailsActivity.this).pausePlayback();
        PictureBookPageFragment fragment = findPageFragment(currentPageIndex);
        if (null != fragment) {
            fragment.clearSentences();
        }
    }

    /**
     * Runs on each sentence start and reads the music stream volume; a level of 2 or lower shows
     * the toast, once per instance.
     */
    private void warnLowVolume() {
        if (null == audioManager) {
            return;
        }
        if (!lowVolumeWarned) {
            int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (vol <= 2) {
                ToastHelper toastHelper = new ToastHelper();
                toastHelper.makeToast("音量偏小，请调大音量").show();
                lowVolumeWarned = true;
            }
        }
    }

    // 清理根目录下的音频缓存
    private void clearAudioCache() {
        File cacheDir = TextbookSdk.getAppContext().getCacheDir();
        if (!cacheDir.exists() || !cacheDir.isDirectory()) {
            return;
        }
        // Only files whose names start with unit and end with m4a are deleted. listFiles returns
        // null on an I/O error, hence the null check; the delete results are ignored.
        File[] tmpAudioFiles = cacheDir.listFiles((dir, name) -> name.startsWith("unit") && name.endsWith("m4a"));
        if (null != tmpAudioFiles) {
            for (File audioFile : tmpAudioFiles) {
                // 删除文件
                audioFile.delete();
            }
        }
    }

    /**
     * Asks for confirmation before deleting all data of this book; ClickGuard drops rapid repeat
     * clicks. On a successful delete the activity finishes; otherwise only the confirm dialog
     * closes.
     */
    private void confirmClearBookCache(DialogInterface dialog) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        TwoButtonDialog d = new TwoButtonDialog.Builder(this).setTitle("提示").setMessage("确认删除当前书本所有缓存吗？").setCancelButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setConfirmButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(bookId)) {
                    boolean deleted = TextbookSdk.deleteBook(bookId);
                    if (deleted) {
                        ToastHelper toastHelper = new ToastHelper();
                        toastHelper.makeToast("已删除书本缓存").show();
                        finish();
                    }
                }
                dialog.dismiss();
            }
        }).build();
        d.show();
    }

    // 获取当前正在显示的页面
    private List<PictureBookPageFragment> getPageFragments() {
        // Collects every page fragment that is added, not detached and has a view. This can
        // include pages kept next to the visible one, so highlights and flags are applied to each
        // of them.
        List<PictureBookPageFragment> pages = new ArrayList<>();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (!(f instanceof PictureBookPageFragment)) {
                continue;
            }
            PictureBookPageFragment fragment = (PictureBookPageFragment) f;
            if (fragment.isAdded() && !fragment.isDetached()) {
                View fragmentView = fragment.getView();
                if (null != fragmentView) {
                    pages.add(fragment);
                }
            }
        }
        return pages;
    }

    /**
     * Builds the launch intent; readIntentArgs reads these three extras on a fresh start.
     */
    public static Intent createIntent(Context context, String bookId, boolean landscape, String sign) {
        Intent intent = new Intent(context, TBPictureBookDetailsActivity.class);
        intent.putExtra(INTENT_PARAM_BOOK_ID, bookId);
        intent.putExtra(INTENT_PARAM_LANDSCAPE, landscape);
        intent.putExtra(INTENT_PARAM_SIGN, sign);
        return intent;
    }

    /**
     * Finds the live fragment for the adapter page at pageIndex by comparing the book id and page
     * number of its Page argument. Returns null when that page has no attached fragment with a
     * view.
     */
    private PictureBookPageFragment findPageFragment(int pageIndex) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        Page pageBean = pageAdapter.getPage(pageIndex);
        for (Fragment f : fragments) {
            if (!(f instanceof PictureBookPageFragment)) {
                continue;
            }
            PictureBookPageFragment fragment = (PictureBookPageFragment) f;
            if (fragment.isAdded() && !fragment.isDetached() && fragment.getView() != null) {
                Bundle bundle = fragment.getArguments();
                if (null == bundle) {
                    continue;
                }
                Parcelable data = bundle.getParcelable(PictureBookPageFragment.ARGUMENT_PAGE_BEAN);
                if (data instanceof Page) {
                    Page p = (Page) data;
                    String bookId = p.getBookId();
                    int pageNum = p.getPageNo();
                    if (pageBean.getBookId().equals(bookId) && pageBean.getPageNo() == pageNum) {
                        return fragment;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Grants access when the user has a book device record for the sentence's book or the
     * sentence's page is free. Otherwise it shows a dialog: the open-VIP dialog when bookId passes
     * isValidRecordId, the unlock dialog when it does not. Returns whether access was granted.
     */
    private boolean checkSentencePermission(String feature, Sentence sentence) {
        boolean hasOpenVip = false;
        if (AppFileUtils.isValidRecordId(bookId)) {
            BookDevice bookDevices = BooksDBOpenHelper.getInstance().queryBookDevice(AccountUtils.getUserId(), sentence.getBookId());
            Page page = BooksDBOpenHelper.getInstance().queryBookPage(sentence.getBookId(), sentence.getPageNo());
            if (bookDevices != null || page.isFree()) {
                hasOpenVip = true;
            }
            if (!hasOpenVip) {
                showOpenVipDialog(feature);
            }
        } else {
            BookDevice bookDevice = BooksDBOpenHelper.getInstance().queryBookDevice(AccountUtils.getUserId(), sentence.getBookId());
            Page page = BooksDBOpenHelper.getInstance().queryBookPage(sentence.getBookId(), sentence.getPageNo());
            if (bookDevice != null || page.isFree()) {
                hasOpenVip = true;
            }
            if (!hasOpenVip) {
                showUnlockDialog(feature);
            }
        }

        return hasOpenVip;
    }

    @SuppressLint("StringFormatInvalid")
    private void showOpenVipDialog(String feature) {
        // The feature name is inserted into the message; confirming opens payment for this book
        // with the flag true and the source "detail".
        TwoButtonDialog dialog = new TwoButtonDialog.Builder(this).setTitle("温馨提示").setMessage(String.format(getResources().getString(R.string.textbook_dialog_open_vip_message), feature)).setConfirmButton(getString(R.string.textbook_dialog_unlock_button2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                TextbookSdk.openPay(TBPictureBookDetailsActivity.this, bookId, true, "detail");
            }
        }).build();
        dialog.show();
    }

    @SuppressLint("StringFormatInvalid")
    private void showUnlockDialog(String feature) {
        // Two payment choices: the cancel button opens payment with the flag false, the confirm
        // button with true; both dismiss the dialog first.
        TwoButtonDialog dialog = new TwoButtonDialog.Builder(this).setTitle("温馨提示").setMessage(String.format(getResources().getString(R.string.textbook_dialog_unlock_message), feature)).setCancelButton(getString(R.string.textbook_dialog_unlock_button1), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                TextbookSdk.openPay(TBPictureBookDetailsActivity.this, bookId, false, "detail");
            }
        }).setConfirmButton(getString(R.string.textbook_dialog_unlock_button2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                TextbookSdk.openPay(TBPictureBookDetailsActivity.this, bookId, true, "detail");
            }
        }).build();
        dialog.show();
    }

    // 延时隐藏页码菜单
    private void handleUiMessage(Message msg) {
        switch (msg.what) {
            case MSG_HIDE_PAGE_MENU: {
                if (null != pageMenuRecycler) {
                    pageMenuRecycler.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * Holds the activity through a WeakReference, so queued delayed messages do not keep it
     * reachable. Messages that arrive after it has been collected are dropped, and onDestroy also
     * clears the queue.
     */
    public static class ActivityHandler extends Handler {
        private final WeakReference<TBPictureBookDetailsActivity> activityRef;

        public ActivityHandler(TBPictureBookDetailsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            TBPictureBookDetailsActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }
            activity.handleUiMessage(msg);
        }
    }

    /**
     * Binds views and listeners. It must run after audioPlayer is assigned, because the loop
     * button's initial state is read from the player's mode.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        llTopControlPanel = findViewById(R.id.ll_top_control_panel);
        llTopTools = findViewById(R.id.ll_top_tools);
        rlBook = findViewById(R.id.rl_book);
        guideView = findViewById(R.id.view_guide);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(clickListener);
        llShare = findViewById(R.id.ll_share);
        llShare.setOnClickListener(clickListener);

        modeLabelImage = findViewById(R.id.iv_mode_label);

        pageMenuRecycler = findViewById(R.id.rv_page_menu);
        pageMenuLayoutManager = new LinearLayoutManager(TBPictureBookDetailsActivity.this, RecyclerView.HORIZONTAL, false);
        pageMenuRecycler.setLayoutManager(pageMenuLayoutManager);
        pageMenuAdapter = new BookPageMenuAdapter(null);
        pageMenuRecycler.setAdapter(pageMenuAdapter);
        ((SimpleItemAnimator) Objects.requireNonNull(pageMenuRecycler.getItemAnimator())).setSupportsChangeAnimations(false);

        // Touch keeps the menu open: down or move cancels the pending hide, and up or cancel
        // schedules it again for 3 s. Returning false lets the RecyclerView still scroll.
        pageMenuRecycler.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_DOWN: {
                    activityHandler.removeMessages(MSG_HIDE_PAGE_MENU);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    activityHandler.sendEmptyMessageDelayed(MSG_HIDE_PAGE_MENU, 3000);
                    break;
                }
            }
            return false;
        });
        viewPager = findViewById(R.id.viewPager);
        pageAdapter = new PageStateAdapter2(this);
        viewPager.setAdapter(pageAdapter);

        // 设置动画
        int type = PreferenceHelper.getIntPref("key_pref_book_page_transformer_type", 4);
        // The transformer type is read once here, with a default of 4. showPageTransformerDialog
        // saves a new type and finishes the activity, so the new type takes effect on the next
        // open.
        viewPager.setPageTransformer(new PageTransformer(type));


        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            // Keeps the menu selection and scroll in step with the pager. Playback is paused only
            // for a page reached by a user drag; a page change made by onResourceStarted is not a
            // drag and leaves playback running.
            @Override
            public void onPageSelected(int pageNum) {
                Logger.error(TAG, "--onPageSelected--" + pageNum);
                currentPageIndex = pageNum;
                pageMenuAdapter.selectPage(pageNum);
                scrollPageMenuTo(pageMenuRecycler, pageMenuLayoutManager, pageNum);
                if (pageScrolling && PlayerManager2.getInstance(TBPictureBookDetailsActivity.this).isPlayingNow()) {
                    PlayerManager2.getInstance(TBPictureBookDetailsActivity.this).pausePlayback();
                }
                // The translation flag is posted again on every page change.
                updateTranslationState();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // SCROLL_STATE_SETTLING leaves the flag unchanged, so a drag that settles onto a page
            // still counts as a drag when onPageSelected fires.
            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager2.SCROLL_STATE_DRAGGING:
                        pageScrolling = true;
                        break;
                    case ViewPager2.SCROLL_STATE_IDLE:
                        pageScrolling = false;
                        break;
                }
            }
        });
        // Menu taps move the pager and restart the 3 s hide timer; the adapter's dismiss callback
        // behaves like a page tap and toggles the menu.
        pageMenuAdapter.setListener(new BookPageMenuAdapter.OnPageMenuListener() {
            @Override
            public void onPageClick(Page page, int position) {
                activityHandler.removeMessages(MSG_HIDE_PAGE_MENU);
                // 菜单翻页 切换页面后隐藏菜单栏
                activityHandler.sendEmptyMessageDelayed(MSG_HIDE_PAGE_MENU, 3000);
                viewPager.setCurrentItem(position);
            }

            @Override
            public void dismiss() {
                TBPictureBookDetailsActivity.this.onPageClick();
            }
        });

        rlClickMode = findViewById(R.id.rl_click_mode);
        btnLoopPlay = findViewById(R.id.btn_loop_play);
        llLoopPlayRoot = findViewById(R.id.ll_loop_play_root);
        llLoopPlay = findViewById(R.id.ll_loop_play);
        tvLoopPlay = findViewById(R.id.tv_loop_play);
        btnLoopPlay.setOnClickListener(clickListener);
        // Restores the loop button from the shared player: the stop label shows only when the
        // player is in loop mode and is playing now. Every branch sets the Boolean tag, which
        // toggleLoopPlay casts without a null check.
        int defaultMode = audioPlayer.getPlayMode();
        if (defaultMode == PLAY_MODE_LOOP) {
            if (audioPlayer.isPlayingNow()) {
                btnLoopPlay.setTag(TAG_KEY_LOOP_PLAY_MODE, true);
                btnLoopPlay.setBackgroundResource(R.drawable.selector_play_mode_loop_playing);
                tvLoopPlay.setText("停止连读");
            } else {
                //标记为非循环播放
                btnLoopPlay.setTag(TAG_KEY_LOOP_PLAY_MODE, false);
                btnLoopPlay.setBackgroundResource(R.drawable.selector_play_mode_loop);
                tvLoopPlay.setText("连读");
            }
        } else {
            //标记为非循环播放
            btnLoopPlay.setTag(TAG_KEY_LOOP_PLAY_MODE, false);
            btnLoopPlay.setBackgroundResource(R.drawable.selector_play_mode_loop);
            tvLoopPlay.setText("连读");
        }
        llMoreRoot = findViewById(R.id.ll_more_root);
        llMore = findViewById(R.id.ll_more);
        btnMore = findViewById(R.id.btn_more);
        btnMore.setOnClickListener(clickListener);

        rlRepeatTips = findViewById(R.id.rl_repeat_tips);
        ivExitRepeatMode = findViewById(R.id.iv_exit_repeat_mode);
        ivExitRepeatMode.setOnClickListener(clickListener);
        ivRepeatFlag = findViewById(R.id.iv_repeat_flag);
        tvRepeatTips = findViewById(R.id.tv_repeat_tips);

        ivRepeatPlayOrPause = findViewById(R.id.iv_repeat_playOrPause);

        llSpeechEvaluationRoot = findViewById(R.id.ll_speech_evaluation_root);
        btnSpeechEvaluation = findViewById(R.id.btn_speech_evaluation);
        btnSpeechEvaluation.setOnClickListener(clickListener);
        rlSpeechEvaluationTips = findViewById(R.id.rl_speech_evaluation_tips);
        btnSpeechResult = findViewById(R.id.btn_speech_result);
        btnQuit = findViewById(R.id.btn_quit);
        btnSpeechResult.setOnClickListener(clickListener);
        btnQuit.setOnClickListener(clickListener);
    }

    /**
     * A fresh start reads the intent extras; a recreation reads the values that
     * onSaveInstanceState stored under the same keys.
     */
    private void readIntentArgs(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (null == savedInstanceState) {
            bookId = intent.getStringExtra(INTENT_PARAM_BOOK_ID);
            landscape = intent.getBooleanExtra(INTENT_PARAM_LANDSCAPE, false);

            intentSign = intent.getStringExtra(INTENT_PARAM_SIGN);

        } else {
            bookId = savedInstanceState.getString(INTENT_PARAM_BOOK_ID);
            landscape = savedInstanceState.getBoolean(INTENT_PARAM_LANDSCAPE);

            intentSign = savedInstanceState.getString(INTENT_PARAM_SIGN);
        }
    }

    /**
     * Skipped while presenter is null or bookId is empty.
     */
    private void loadBookDetail() {
        if (null != presenter && !TextUtils.isEmpty(bookId)) {
            presenter.loadBookDetail(false, bookId, String.valueOf(5));
        }
    }

    /**
     * Unlike the other loaders, this one does not check bookId; intentSign is sent with both
     * requests.
     */
    private void loadBookPermissionAndParam() {
        if (null != presenter) {
            presenter.loadBookPermission(true, bookId, intentSign);
            presenter.loadBookParam(bookId, intentSign);
        }
    }

    private void updateBookData() {
        if (null != presenter && !TextUtils.isEmpty(bookId)) {
            presenter.updateBookData(bookId);
        }
    }

    /**
     * Handles a sentence tap according to repeatState. When idle, normal mode clears stored repeat
     * flags and plays the sentence. Evaluation mode skips sentences whose English text is empty or
     * "-" and otherwise starts evaluation. The other states build and then use a repeat range.
     */
    private void handleRepeatSentence(Sentence sentence) {
        if (null != sentence) {
            switch (repeatState) {
                case REPEAT_STATE_IDLE: {
                    if (clickMode == CLICK_MODE_NORMAL) {
                        BooksDBOpenHelper.getInstance().deleteRepeatFlag();
                        if (null != audioPlayer) {
                            audioPlayer.playResource(sentence);
                        }
                    } else if (clickMode == CLICK_MODE_SPEECH_EVALUATION) {
                        if (TextUtils.isEmpty(sentence.getDisplayEN()) || "-".equals(sentence.getDisplayEN().trim())) {
                            break;
                        }
                        startSpeechEvaluation(sentence);
                    }
                    break;
                }
                // Start picked: every live page marks the sentence, the database stores it with
                // flag 1, and the tip asks for the end position.
                case REPEAT_STATE_START_PICKED: {
                    for (PictureBookPageFragment fragment : getPageFragments()) {
                        fragment.setRepeatStart(sentence);
                    }
                    repeatState = REPEAT_STATE_END_PICKED;
                    ivRepeatFlag.setVisibility(View.VISIBLE);
                    tvRepeatTips.setVisibility(View.VISIBLE);
                    ivRepeatFlag.setImageResource(R.drawable.icon_repeat_end);
                    tvRepeatTips.setFadeText("2.请点击上方点读区域选择复读结束位置");
                    tvRepeatTips.startFadeIn();
                    repeatStartSentence = sentence;
                    BooksDBOpenHelper.getInstance().insertRepeatFlag(repeatStartSentence, 1);
                    break;
                }
                // End picked: the range is ordered by sentence id and stored as flags 1 and 2,
                // repeat mode 2 is set, and playback starts from the start sentence. Example: a
                // start id of 12 and an end id of 5 become start 5 and end 12.
                case REPEAT_STATE_END_PICKED: {
                    for (PictureBookPageFragment fragment : getPageFragments()) {
                        fragment.setRepeatStart(sentence);
                    }
                    repeatState = REPEAT_STATE_PLAYING;
                    EventBus.getDefault().post(new ToggleHolder(false));
                    ivRepeatFlag.setVisibility(View.GONE);
                    tvRepeatTips.setVisibility(View.GONE);

                    ivRepeatPlayOrPause.setVisibility(View.VISIBLE);
                    // The play/pause icon starts tagged as playing, matching the playback started
                    // below.
                    ivRepeatPlayOrPause.setTag(TAG_KEY_REPEAT_PLAY_MODE, true);
                    ivRepeatPlayOrPause.setOnClickListener(clickListener);

                    repeatEndSentence = sentence;
                    if (sentence.getSentenceId() < repeatStartSentence.getSentenceId()) {
                        // 结束句在开始句之前时交换
                        Sentence tmp = repeatEndSentence;
                        repeatEndSentence = repeatStartSentence;
                        repeatStartSentence = tmp;
                    }

                    BooksDBOpenHelper.getInstance().insertRepeatFlag(repeatStartSentence, 1);
                    BooksDBOpenHelper.getInstance().insertRepeatFlag(repeatEndSentence, 2);
                    //设置复读播放
                    PlayerManager2.getInstance(TBPictureBookDetailsActivity.this).setRepeatMode(2);
                    if (null != audioPlayer) {
                        audioPlayer.playResource(repeatStartSentence);
                    }
                    break;
                }
                // Playing: a tap plays the sentence only if the database range check accepts it;
                // otherwise a toast says the sentence is outside the repeat range.
                case REPEAT_STATE_PLAYING: {
                    if (BooksDBOpenHelper.getInstance().checkRangeRepeatMode(sentence)) {
                        setRepeatPlayIcon(true);
                        if (null != audioPlayer) {
                            audioPlayer.playResource(sentence);
                        }
                    } else{
                        ToastHelper toastHelper = new ToastHelper();
                        toastHelper.makeToast("该句子不在复读范围内").show();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns the loop button to its idle look and tag; the player's repeat mode is not changed
     * here.
     */
    private void resetLoopButton() {
        if (null != btnLoopPlay) {
            btnLoopPlay.setBackgroundResource(R.drawable.selector_play_mode_loop);
            btnLoopPlay.setTag(TAG_KEY_LOOP_PLAY_MODE, false);
            tvLoopPlay.setText("连读");
        }
    }

    /**
     * Reads the eye-protection preference and sets the decor view's foreground to a translucent
     * overlay (alpha 30 via ColorUtils), or to a fully transparent one when protection is off.
     * Runs in onResume and on each ProtectEyeModeEvent.
     */
    private void applyEyeProtectMode() {
        Boolean isProtected = PreferenceHelper.getBooleanPref("key_pref_protect_eye_mode", false);
        View decorView = getWindow().getDecorView();
        if (isProtected) {
            decorView.setForeground(new ColorDrawable(ColorUtils.getAlphaColor(30)));
        } else {
            decorView.setForeground(new ColorDrawable(0));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEyeModeEvent(ProtectEyeModeEvent event) {
        if (event != null) {
            applyEyeProtectMode();
        }
    }

    /**
     * Switches loop mode based on the button's tag. Entering sets repeat mode 1 and starts
     * playback on the current page; leaving sets mode 0, pauses and clears the page.
     */
    private void toggleLoopPlay() {
        if (null != btnLoopPlay) {
            Boolean loopMode = (Boolean) btnLoopPlay.getTag(TAG_KEY_LOOP_PLAY_MODE);
            if (!loopMode) {
                //设置按钮为"连读中"
                btnLoopPlay.setBackgroundResource(R.drawable.selector_play_mode_loop_playing);
                //标记为循环播放
                btnLoopPlay.setTag(TAG_KEY_LOOP_PLAY_MODE, true);
                tvLoopPlay.setText("停止连读");
                //设置播放循环
                PlayerManager2.getInstance(TBPictureBookDetailsActivity.this).setRepeatMode(1);

                startLoopOnCurrentPage();
            } else {
                //设置按钮为"连读"
                btnLoopPlay.setBackgroundResource(R.drawable.selector_play_mode_loop);
                //标记为非循环播放
                btnLoopPlay.setTag(TAG_KEY_LOOP_PLAY_MODE, false);
                tvLoopPlay.setText("连读");
                //设置播放暂停
                PlayerManager2.getInstance(TBPictureBookDetailsActivity.this).setRepeatMode(0);
                resetPlayerForPage();
            }
        }
    }

    /**
     * Keeps the icon's tag and image in step; clickListener reads the tag to decide whether the
     * next tap pauses or resumes.
     */
    private void setRepeatPlayIcon(boolean playing) {
        if (null != ivRepeatPlayOrPause) {
            ivRepeatPlayOrPause.setTag(TAG_KEY_REPEAT_PLAY_MODE, playing);
            if (playing) {
                ivRepeatPlayOrPause.setImageResource(R.drawable.click_mode_repeat_pause);
            } else {
                ivRepeatPlayOrPause.setImageResource(R.drawable.click_mode_repeat_start);
            }
        }
    }

    /**
     * Every click on the bound views arrives here and is dispatched by view id through
     * DebouncedClickListener.
     */
    private final DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View view) {
            int vId = view.getId();
            if (vId == R.id.ll_share) {
                //分享
                if (null != bookDetail) {
                    TextbookSdk.share(TBPictureBookDetailsActivity.this, "你的好友邀请你一起学习", "我正在「" + TextbookSdk.getAppName() + "」学习「" + bookDetail.getBookName() + "」，赶紧加入吧！");
                }
            } else if (vId == R.id.btn_back) {
                finish();
            } else if (vId == R.id.btn_loop_play) {
                toggleLoopPlay();
            } else if (vId == R.id.btn_more) {
                // 显示更多
                if (null != bookDetail) {
                    SettingBottomSheetDialog.Builder builder = new SettingBottomSheetDialog.Builder(TBPictureBookDetailsActivity.this, bookDetail.getBookId());
                    // Translation is offered in the settings sheet only for books whose subject is
                    // EN, compared without case.
                    builder.setTranslationEnabled(null != bookDetail && bookDetail.getSubject().equalsIgnoreCase("EN"))
                            .setListener(new SettingBottomSheetDialog.DialogActionListener() {
                                @Override
                                public void onPageFlipClick(DialogInterface dialog) {
                                    dialog.dismiss();
                                    showPageTransformerDialog();
                                }

                                @Override
                                public void onClearCacheClick(DialogInterface dialog) {
                                    confirmClearBookCache(dialog);
                                }

                                @Override
                                public void onFunctionGuideClick(DialogInterface dialog) {
                                    dialog.dismiss();
                                    showLoopPlayGuide(true);
                                }
                            }).build().show();
                }
            } else if (vId == R.id.iv_exit_repeat_mode) {
                //退出复读模式
                EventBus.getDefault().post(new ToggleHolder(false));
                // Leaving repeat mode stops playback and sets repeat mode 0 before the state
                // returns to idle. Both the on-page flags and the database flags are cleared, so a
                // later idle tap starts without a range.
                PlayerManager2.getInstance(TBPictureBookDetailsActivity.this).pausePlayback();
                PlayerManager2.getInstance(TBPictureBookDetailsActivity.this).setRepeatMode(0);
                repeatState = REPEAT_STATE_IDLE;
                llTopTools.setVisibility(View.VISIBLE);
                rlRepeatTips.setVisibility(View.GONE);
                rlClickMode.setVisibility(View.VISIBLE);
                ivRepeatPlayOrPause.setVisibility(View.GONE);
                modeLabelImage.setVisibility(View.GONE);

                List<PictureBookPageFragment> fs = getPageFragments();
                for (PictureBookPageFragment f : fs) {
                    f.clearRepeatFlags();
                }
                BooksDBOpenHelper.getInstance().deleteRepeatFlag();
            } else if (vId == R.id.iv_repeat_playOrPause) {
                // The tag holds the current state, so true means pause now, and false means resume
                // through play().
                Object tag = view.getTag(TAG_KEY_REPEAT_PLAY_MODE);
                if (tag instanceof Boolean) {
                    boolean playing = (boolean) tag;
                    if (playing) {
                        setRepeatPlayIcon(false);
                        // 暂停
                        PlayerManager2.getInstance(TBPictureBookDetailsActivity.this).pausePlayback();
                    } else {
                        setRepeatPlayIcon(true);
                        // 继续播放
                        PlayerManager2.getInstance(TBPictureBookDetailsActivity.this).play();
                    }
                }
            } else if (vId == R.id.btn_speech_evaluation) {
                //开启打开测评
                EventBus.getDefault().post(new BooleanHolder(true));
                // Entering evaluation mode pauses playback, saves the mode to preferences and
                // replaces the toolbars with the evaluation tips.
                PlayerManager2.getInstance(TBPictureBookDetailsActivity.this).pausePlayback();
                clickMode = CLICK_MODE_SPEECH_EVALUATION;
                PreferenceHelper.putBooleanPref("key_pref_speech_evaluation_mode", true);
                llTopTools.setVisibility(View.GONE);
                rlClickMode.setVisibility(View.GONE);
                modeLabelImage.setVisibility(View.VISIBLE);
                modeLabelImage.setImageResource(R.drawable.click_mode_speech_evaluation);
                rlSpeechEvaluationTips.setVisibility(View.VISIBLE);
            } else if (vId == R.id.btn_speech_result) {
                //查看测评结果列表
                if (null != viewPager) {
                    // Lists the results for the pager's current position, passed as the page
                    // number.
                    int pageNum = viewPager.getCurrentItem();
                    new SpeechEvaluationResultListBottomSheetDialog.Builder(TBPictureBookDetailsActivity.this, bookId, pageNum).build().show();
                }
            } else if (vId == R.id.btn_quit) {
                //关闭打开测评
                EventBus.getDefault().post(new BooleanHolder(false));
                // Quitting evaluation also sets repeat mode 0 and brings back the normal toolbars.
                PlayerManager2.getInstance(TBPictureBookDetailsActivity.this).pausePlayback();
                PlayerManager2.getInstance(TBPictureBookDetailsActivity.this).setRepeatMode(0);
                clickMode = CLICK_MODE_NORMAL;
                PreferenceHelper.putBooleanPref("key_pref_speech_evaluation_mode", false);
                modeLabelImage.setVisibility(View.GONE);
                rlSpeechEvaluationTips.setVisibility(View.GONE);
                llTopTools.setVisibility(View.VISIBLE);
                rlClickMode.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Posts a BooleanBox translation flag: false for CN books, and the saved preference (default
     * true) for EN books. Nothing is posted for other subjects or before bookDetail is set.
     */
    private void updateTranslationState() {
        if (null != bookDetail && !TextUtils.isEmpty(bookDetail.getSubject())) {
            if (bookDetail.getSubject().equals("CN")) {
                EventBus.getDefault().post(new BooleanBox(false));
            } else if (bookDetail.getSubject().equals("EN")) {
                Boolean translation = PreferenceHelper.getBooleanPref("key_pref_translation", true);
                EventBus.getDefault().post(new BooleanBox(translation));
            }
        }
    }

    /**
     * Shows nothing for a null or empty list. The check mark depends on a book device record.
     * Tapping a lesson shows the unlock dialog, while lesson actions open the word list, word
     * exercise or listening screen according to their type.
     */
    private void showLessonDialog(List<Lesson> lessons, String bookName) {
        if (null == lessons || lessons.isEmpty()) {
            return;
        }
        lessonDialogBuilder.setLessons(lessons, bookName).setShowCheck(BooksDBOpenHelper.getInstance().queryBookDevice(AccountUtils.getUserId(), bookId) != null).setListener(new LessonBottomSheetDialog.LessonClickListener() {
            @Override
            public void onLessonClick(DialogInterface dialog, int lessonNum) {
                dialog.dismiss();
                showUnlockDialog(getResources().getString(R.string.textbook_pay_function_listener));
            }

            @Override
            public void onLessonAction(DialogInterface dialog, int lessonNum, String type, Lesson lesson) {
                dialog.dismiss();
                if (WORD_LIST.equals(type)) {
                    Navigator.openWordList(TBPictureBookDetailsActivity.this, bookId, lesson.getLessonId(), lesson.getLessonName() + " 词汇表");
                } else if (RECITE_WORDS.equals(type)) {
                    Navigator.openWordExercise(TBPictureBookDetailsActivity.this, bookId, lesson.getLessonId());
                } else if (LISTENER.equals(type)) {
                    Navigator.openBookListener(TBPictureBookDetailsActivity.this, bookId, lesson.getLessonId(), intentSign);
                }
            }
        }).build().show();
    }

    /**
     * Confirming saves the chosen transformer type and finishes the activity; initViews applies
     * the type when the activity is created again.
     */
    private void showPageTransformerDialog() {
        PageTransformerDialog.Builder builder = new PageTransformerDialog.Builder(this).setCancelButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setConfirmButton("确认", new PageTransformerDialog.ConfirmListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int pageTransformerType) {
                // 切换动画
                dialog.dismiss();
                PreferenceHelper.putIntPref("key_pref_book_page_transformer_type", pageTransformerType);
                finish();
            }
        });
        builder.build().show();
    }

    /**
     * Opens the long-sentence popup, centered on screen, with the sentence's sub-sentences.
     * Dismissal brings back the tips bar and back button, and a scored sentence opens the result
     * sheet through SentencePopupCallback.
     */
    final void showSubSentencePopup(Sentence sentence, boolean isShowEvaAll){
        List<SubSentence> list = sentence.getChildren();
        LongSentenceSpeechPopup dialog = new LongSentenceSpeechPopup(this,sentence,list,isShowEvaAll, bottomInset);
        dialog.setDismissListener(() -> {
            setBottomPanelHidden(false);
        });
        dialog.setEvaluationListener(new SentencePopupCallback(this));
        dialog.showAtLocation(modeLabelImage, Gravity.CENTER,0,0);
    }

    /**
     * Second step of the guide chain, reached only while the evaluation button is visible; its
     * dismissal continues with the more-panel guide.
     */
    public void showSpeechEvaluationGuide() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(llSpeechEvaluationRoot)
                .setFullingAlpha(150)
                .setPadding(20)
                .setHighlightShape(1)
                .setOffset(10);
        builder.setListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                showMorePanelGuide();
            }
        });
        builder.setGuide(new BookClickModeGuide("句子跟读\n在线评分", 32, 2));

        builder.build().show(TBPictureBookDetailsActivity.this);
    }

    // 传 true 时隐藏测评提示栏和返回按钮，false 时显示
    public void setBottomPanelHidden(boolean hidden) {
        if (hidden) {
            rlSpeechEvaluationTips.setVisibility(View.GONE);
            btnBack.setVisibility(View.GONE);
        }else{
            rlSpeechEvaluationTips.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.VISIBLE);
        }
    }

    //---------------PageListener---------------------------------
    @Override
    public void onPageClick() {
        // Toggles the page menu: hiding it cancels the pending auto-hide, and showing it schedules
        // the hide in 3 s. An INVISIBLE menu is left unchanged.
        if (null != pageMenuRecycler) {
            if (pageMenuRecycler.getVisibility() == View.VISIBLE) {
                activityHandler.removeMessages(MSG_HIDE_PAGE_MENU);
                pageMenuRecycler.setVisibility(View.GONE);
            } else if (pageMenuRecycler.getVisibility() == View.GONE) {
                pageMenuRecycler.setVisibility(View.VISIBLE);
                activityHandler.sendEmptyMessageDelayed(MSG_HIDE_PAGE_MENU, 3000);
            }
        }
    }

    /**
     * Every sentence tap from a page fragment goes through the repeat state machine.
     */
    @Override
    public void onSentenceClick(Sentence sentence) {
        handleRepeatSentence(sentence);
    }

    /**
     * Looks up the sentence before this one by page and sort number, and moves the pager when that
     * sentence is on another page, using the page number as the pager position. It then starts
     * evaluation, which checks access and permission again. Nothing happens when no earlier
     * sentence exists.
     */
    public void playLastSentence(Sentence sentence) {
        Sentence lastSentence = BooksDBOpenHelper.getInstance().queryLastSentence(sentence.getBookId(), sentence.getPageNo(), sentence.getSortNum());
        if (null != lastSentence) {
            if (null != viewPager) {
                int pageNum = lastSentence.getPageNo();
                if (pageNum != viewPager.getCurrentItem()) {
                    viewPager.setCurrentItem(pageNum);
                }
            }
            startSpeechEvaluation(lastSentence);
        }
    }

    /**
     * Same flow as playLastSentence, but for the following sentence; the lookup passes false as
     * its last argument.
     */
    public void playNextSentence(Sentence sentence) {
        Sentence nextSentence = BooksDBOpenHelper.getInstance().queryNextSentence(sentence.getBookId(), sentence.getPageNo(), sentence.getSortNum(), false);
        if (null != nextSentence) {
            if (null != viewPager) {
                int pageNum = nextSentence.getPageNo();
                if (pageNum != viewPager.getCurrentItem()) {
                    viewPager.setCurrentItem(pageNum);
                }
            }
            startSpeechEvaluation(nextSentence);
        }
    }

    /**
     * Re-evaluation opens the popup with its second flag set to true, whereas
     * SpeechPermissionCallback opens it with false.
     */
    public void showSentencePopup(Sentence sentence) {
        showSubSentencePopup(sentence, true);
    }

    /**
     * Pre-downloads sentence audio for a page, but only when a book device record exists or
     * isNightMode is true. Only sentences whose cache file is missing or empty are queued; for
     * example, five sentences with two cached give three tasks. Each task is tagged with its File
     * so the completion callback can decrypt it.
     */
    @Override
    public void onSentencesReady(boolean isNightMode, int pageNo, List<Sentence> sentences) {
        Logger.error("CHAI", "downloadAudio----->0000---->" + Thread.currentThread().getName());
        if (BooksDBOpenHelper.getInstance().queryBookDevice(AccountUtils.getUserId(), bookId) != null || isNightMode) {
            List<BaseDownloadTask> tasks = new ArrayList<>();
            for (Sentence sentence : sentences) {
                String url = sentence.getDisplayEnUrl();
                if (!TextUtils.isEmpty(url)) {
                    File audioCacheFile = AppFileUtils.getPageAudioCacheFile(bookId, pageNo, sentence.getSentenceId(), url);
                    if (!audioCacheFile.exists() || audioCacheFile.length() == 0) {
                        tasks.add(FileDownloader.getImpl().create(url).setPath(audioCacheFile.getAbsolutePath()).setTag(audioCacheFile));
                    }
                }
            }
            if (!tasks.isEmpty()) {
                final FileDownloadQueueSet queueSet = new FileDownloadQueueSet(new FileDownloadSampleListener() {
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        Logger.error("CHAI", "downloadAudio----->1111---->" + Thread.currentThread().getName());
                        // Decryption runs on AppExecutor instead of in the download callback; only
                        // File tags are handled, and every task here has one.
                        AppExecutor.INSTANCE.execute(new Runnable() {
                            @Override
                            public void run() {
                                Object tag = task.getTag();
                                if (tag instanceof File) {
                                    Logger.error("CHAI", "downloadAudio----->2222---->" + Thread.currentThread().getName());
                                    AppFileUtils.decryptFile((File) tag);
                                }
                            }
                        });
                    }
                });
                // Progress callbacks are off, each task retries once, and the tasks run one after
                // another; nothing starts when every file is already cached.
                queueSet.disableCallbackProgressTimes();
                queueSet.setAutoRetryTimes(1);
                queueSet.downloadSequentially(tasks);
                queueSet.start();
            }
        }
    }

    /**
     * Downloads the page image only when a network is available, the URL is non-empty and access
     * exists; && binds before ||, so access means a book device record or isFree. Directories
     * sitting at the image or thumbnail paths are removed first. The file is then fetched with 3
     * retries and handed to PageImageDownloadListener for thumbnail compression.
     */
    @Override
    public void onPageImageReady(boolean isFree, int pageNo, String imageUrl) {
        if (!NetworkUtils.isNetworkAvailable(TextbookSdk.getAppContext()) || TextUtils.isEmpty(imageUrl)
                || BooksDBOpenHelper.getInstance().queryBookDevice(AccountUtils.getUserId(), bookId) == null && !isFree) {
            return;
        }
        // 同名路径若是目录则先删除
        File pageImageFile = AppFileUtils.getPageImageDir(bookId, pageNo);
        if (pageImageFile.isDirectory()) {
            AppFileUtils.deleteRecursively(pageImageFile);
        }
        File thumbnailFile = AppFileUtils.getThumbnailDir(bookId, pageNo);
        if (thumbnailFile.isDirectory()) {
            AppFileUtils.deleteRecursively(thumbnailFile);
        }
        File downloadFile = AppFileUtils.getPageImageCacheFile(bookId, pageNo, imageUrl);
        FileDownloader.getImpl().create(imageUrl).setAutoRetryTimes(3).setPath(downloadFile.getAbsolutePath())
                .setCallbackProgressTimes(100).setTag(imageUrl)
                .setListener(new PageImageDownloadListener(this, downloadFile, pageNo, imageUrl)).start();
    }
    //-----------------------------------------------

    //---------------BookDetailContract.View---------------------
    @Override
    public void setPresenter(BookDetailContract.Presenter presenter) {
        // Until this is called, the load helpers skip their requests.
        this.presenter = presenter;
    }

    @Override
    public void setLoadingState(boolean visible) {

    }

    @Override
    public void setVisibleState(boolean visible) {

    }

    @Override
    public void setEnabledState(boolean enabled) {

    }

    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void showUpdateBookDataError(String message) {

    }

    @Override
    public void showBookParam(ParamModel paramModel) {
    }



    /**
     * Applies loaded book data: it runs the first-time guide, decides whether the evaluation
     * button shows, marks the first lesson of each unit, picks the start page and fills the pager
     * and page menu.
     */
    @Override
    public void showBookDetail(BookDetail detail) {
        showLoopPlayGuide(false);
        this.bookDetail = detail;

        String subject = detail.getSubject();
        // Record-id books always show evaluation and CN books hide it. EN books show it only when
        // the config exists and soe equals 1; other subjects keep the current visibility.
        if (AppFileUtils.isValidRecordId(detail.getBookId())) {
            llSpeechEvaluationRoot.setVisibility(View.VISIBLE);
        } else if (subject.equals("CN")) {
            llSpeechEvaluationRoot.setVisibility(View.GONE);
        } else if (subject.equals("EN")) {
            // 查询是否支持测评
            BookDetail.Config config = detail.getConfig();
            if (config == null || config.getSoe() != 1) {
                llSpeechEvaluationRoot.setVisibility(View.GONE);
            } else {
                llSpeechEvaluationRoot.setVisibility(View.VISIBLE);
            }
        }
        // Starts from the first lesson's begin page; a stored study history replaces it when
        // present.
        int studyPageIndex = 0;
        List<Lesson> lessons = detail.getLessons();
        if (null != lessons && !lessons.isEmpty()) {
            List<Lesson> filterLessons = new ArrayList<>();
            for (int i = 0; i < lessons.size(); i++) {
                Lesson l = lessons.get(i);
                if (i == 0) {
                    studyPageIndex = l.getBeginPage();
                }
                // For kind-1 lessons, the first one met in each book and unit gets isFirstInUnit
                // true and later ones get false, when the flags start false. Example: L1 and L2 in
                // one unit give L1 true, then L2 finds L1 flagged and gets false. The lessons are
                // updated in place.
                if (l.getKindId() == 1) {
                    boolean firstHad = false;
                    for (Lesson other : lessons) {
                        if (l.getBookId().equals(other.getBookId()) && l.getUnitId().equals(other.getUnitId()) && other.isFirstInUnit()) {
                            firstHad = true;
                            break;
                        }
                    }
                    // 第一个单元
                    l.setFirstInUnit(!firstHad);
                    filterLessons.add(l);
                }
            }
        }
        List<Page> pages = detail.getPages();
        if (null != pages && !pages.isEmpty()) {
            // 本地最后记录
            int lastStudyIndex = BooksDBOpenHelper.getInstance().queryStudyHistory(AccountUtils.getUserId(), bookId);
            // A stored index of 0 or more overrides the lesson start. The result is clamped to the
            // last page; for example, 30 with 20 pages becomes 19.
            if (lastStudyIndex >= 0) {
                studyPageIndex = lastStudyIndex;
            }
            studyPageIndex = Math.min(studyPageIndex, pages.size() - 1);
            if (null != pageAdapter) {
                pageAdapter.setPages(bookId, detail.getSubject(), pages);
                // Jumps without animation; this is not a drag, so onPageSelected does not pause
                // playback.
                viewPager.setCurrentItem(studyPageIndex, false);
            }

            if (null != pageMenuAdapter) {
                // The start page is checked before the menu data is set; the menu is then shown
                // and hidden again after 3 s.
                pages.get(studyPageIndex).setCheck(true);
                pageMenuAdapter.setNewData(pages);
                scrollPageMenuTo(pageMenuRecycler, (LinearLayoutManager) pageMenuRecycler.getLayoutManager(), studyPageIndex);
                pageMenuRecycler.setVisibility(View.VISIBLE);
                activityHandler.sendEmptyMessageDelayed(MSG_HIDE_PAGE_MENU, 3000);
            }

        }
        updateTranslationState();
    }

    /**
     * The lesson dialog's check mark follows whether a book device record was returned; showError
     * clears it.
     */
    @Override
    public void showBookDevice(BookDevice body) {
        if (null != lessonDialogBuilder) {
            lessonDialogBuilder.setShowCheck(null != body);
        }
    }

    /**
     * Unlike showBookDetail, only the soe config decides here, and nothing changes when the config
     * is null.
     */
    @Override
    public void showBookDetailUpdate(BookDetail detail) {
        BookDetail.Config config = detail.getConfig();
        if (null != config) {
            if (config.getSoe() == 1) {
                llSpeechEvaluationRoot.setVisibility(View.VISIBLE);
            } else {
                llSpeechEvaluationRoot.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showError(String message) {
        if (null != lessonDialogBuilder) {
            lessonDialogBuilder.setShowCheck(false);
        }
    }

    @Override
    public void showToast(String message) {
        ToastHelper toastHelper = new ToastHelper();
        toastHelper.makeToast(message).show();
    }
    //-----------------------------------------------

    @Override
    public void onBackPressed() {
        // Clears the loop button, the stored repeat flags and the player's cache before the
        // default back handling runs.
        resetLoopButton();
        BooksDBOpenHelper.getInstance().deleteRepeatFlag();
        //清空之前播放的内容
        PlayerManager2.getInstance(TBPictureBookDetailsActivity.this).clearCache();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters: the content view is set before views are looked up, and the player is
     * assigned before initViews reads its mode. The static states and mode preferences are reset
     * so a previous instance's repeat or evaluation mode does not carry over.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        StatusBarUtils.setupStatusBar(this);

        readIntentArgs(savedInstanceState);

        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (landscape) {
            setContentView(R.layout.textbook_picture_book_details_land);
        } else {
            setContentView(R.layout.textbook_picture_book_details);
        }
        EventBus.getDefault().register(this);

        // One-time cleanup per book: for ids that fail isValidRecordId, the first open deletes the
        // book and the unit audio cache, then stores book_version_<id> so later opens skip this
        // step.
        if (!AppFileUtils.isValidRecordId(bookId) && !PreferenceHelper.getBooleanPref("book_version_" + bookId, false)) {
            TextbookSdk.deleteBook(bookId);
            clearAudioCache();
            PreferenceHelper.putBooleanPref("book_version_" + bookId, true);
        }

        new BookDetailPresenter(this);

        // Repeat flags from an earlier session are dropped, so idle taps start without a range.
        BooksDBOpenHelper.getInstance().deleteRepeatFlag();
        audioPlayer = PlayerManager2.getInstance(TBPictureBookDetailsActivity.this);
        if (!audioPlayer.isConnected()) {
            audioPlayer.bind();
        }
        repeatState = REPEAT_STATE_IDLE;
        clickMode = CLICK_MODE_NORMAL;  // 初始化点击模式
        PreferenceHelper.putBooleanPref("key_pref_speech_evaluation_mode", false); // 设置测评模式
        PreferenceHelper.putBooleanPref("key_pref_repeat_mode", false); // 设置复读模式

        if (null == lessonDialogBuilder) {
            lessonDialogBuilder = new LessonBottomSheetDialog.Builder(this);
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


        initViews();

        // If the network check throws, the loads run anyway; if it reports no network, only a
        // toast is shown. The book detail load below runs in every case.
        try {
            // 网络请求
            if (NetworkUtils.isNetworkAvailable(TextbookSdk.getAppContext())) {
                loadBookPermissionAndParam();
                updateBookData();
            } else {
                ToastHelper toastHelper = new ToastHelper();
                toastHelper.makeToast("网络不可用").show();
            }
        } catch (Exception e) {
            loadBookPermissionAndParam();
            updateBookData();
        }

        loadBookDetail();

        // Time-tracking extras are set only for a non-empty id that fails isValidRecordId.
        if (!TextUtils.isEmpty(bookId)) {
            if (!AppFileUtils.isValidRecordId(bookId)) {
                Bundle extras = new Bundle();
                extras.putString("id", bookId);
                extras.putString("type", "book");
                String className = TBPictureBookDetailsActivity.class.getName();
                ActivityTimeTracker.getInstance().setExtras(className, extras);
            }
        }
    }

    /**
     * Unregisters from EventBus, drops pending menu-hide messages and leaves the shared player
     * paused with repeat mode 0.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (null != activityHandler) {
            activityHandler.removeCallbacksAndMessages(null);
        }
        PlayerManager2.getInstance(TBPictureBookDetailsActivity.this).setRepeatMode(0); // 取消复读模式
        PlayerManager2.getInstance(TBPictureBookDetailsActivity.this).pausePlayback();
    }

    /**
     * A reused activity receiving a new intent updates the ids and reloads only permission and
     * parameters; the pages and book detail are not reloaded, and clickMode is not reset.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        bookId = intent.getStringExtra(INTENT_PARAM_BOOK_ID);
        landscape = intent.getBooleanExtra(INTENT_PARAM_LANDSCAPE, false);
        intentSign = intent.getStringExtra(INTENT_PARAM_SIGN);
        Logger.error("CHAI", "--onNewIntent--" + bookId + " | " + intentSign);
        repeatState = REPEAT_STATE_IDLE;
        loadBookPermissionAndParam();
    }

    /**
     * Saves the current pager position as study history, which showBookDetail reads back, and
     * detaches the player listener. onResume attaches it again, so playback callbacks act only
     * while the activity is resumed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (viewPager != null) {
            int cur = viewPager.getCurrentItem();
            BooksDBOpenHelper.getInstance().insertStudyHistory(AccountUtils.getUserId(), bookId, cur);
        }
        if (null != audioPlayer) {
            audioPlayer.removeListener(playerListener);
        }
    }

    /**
     * Every callback except onResourceCompleted (play forbidden) acts only when the media is a Sentence.
     */
    private final PlayerControl.PlayerListener playerListener = new PlayerControl.PlayerListener() {
        // On pause, every live page clears the sentence, and loop mode is ended, so any
        // interruption stops continuous reading.
        @Override
        public void onResourcePausing(MediaResource source) {
            if (source instanceof Sentence) {
                Sentence sentence = (Sentence) source;
                List<PictureBookPageFragment> fragments = getPageFragments();
                if (!fragments.isEmpty()) {
                    for (PictureBookPageFragment f : fragments) {
                        if (null != f) {
                            f.clearPlayingSentence(sentence);
                        }
                    }
                }
                Logger.error(TAG, "--onPause--" + sentence.getDisplayEN() + " | PlayMode:" + audioPlayer.getPlayMode());
                //切换被打断停止循环播放
                if (audioPlayer != null && audioPlayer.getPlayMode() == PLAY_MODE_LOOP) {
                    resetLoopButton();
                    //设置播放暂停
                    PlayerManager2.getInstance(TBPictureBookDetailsActivity.this).setRepeatMode(0);
                }
            }
        }

        // On start: warns about low volume and turns the pager to the sentence's page; this is not
        // a drag, so playback continues. The sentence is then highlighted on every live page for
        // the given duration.
        @Override
        public void onResourceStarted(MediaResource source, int duration) {
            if (source instanceof Sentence) {
                warnLowVolume();
                Sentence sentence = (Sentence) source;
                Logger.error(TAG, "--onPlayStart--" + sentence.getDisplayEN() + " | PlayMode:" + audioPlayer.getPlayMode());

                if (viewPager != null) {
                    int page = sentence.getPageNo();
                    if (page != viewPager.getCurrentItem()) {
                        viewPager.setCurrentItem(page);
                    }
                }
                List<PictureBookPageFragment> fragments = getPageFragments();
                if (!fragments.isEmpty()) {
                    for (PictureBookPageFragment f : fragments) {
                        if (null != f) {
                            f.highlightSentence(sentence, duration);
                        }
                    }
                }
            }
        }

        // On stop, loop mode ends with a "playback finished" toast in addition to clearing the
        // highlight.
        @Override
        public void onResourceStopped(MediaResource source) {
            if (source instanceof Sentence) {
                Sentence sentence = (Sentence) source;
                List<PictureBookPageFragment> fragments = getPageFragments();
                if (!fragments.isEmpty()) {
                    for (PictureBookPageFragment f : fragments) {
                        if (null != f) {
                            f.clearPlayingSentence(sentence);
                        }
                    }
                }
                //连读播放结束
                if (audioPlayer != null && audioPlayer.getPlayMode() == PLAY_MODE_LOOP) {
                    ToastHelper toastHelper = new ToastHelper();
                    toastHelper.makeToast("播放结束").show();
                    resetLoopButton();
                    PlayerManager2.getInstance(TBPictureBookDetailsActivity.this).setRepeatMode(0);
                }
            }
        }

        @Override
        public void onPreviousResource(MediaResource source) {

        }

        @Override
        public void onProgressChanged(int position, int duration) {

        }

        @Override
        public void onNextResource(MediaResource source) {

        }

        // Clears the highlight for a Sentence and ends loop mode; the unlock dialog then shows for
        // any completed resource, including a null one.
        @Override
        public void onResourceCompleted(@Nullable MediaResource source) {
            if (source instanceof Sentence) {
                Sentence sentence = (Sentence) source;
                List<PictureBookPageFragment> fragments = getPageFragments();
                if (!fragments.isEmpty()) {
                    for (PictureBookPageFragment f : fragments) {
                        if (null != f) {
                            f.clearPlayingSentence(sentence);
                        }
                    }
                }

                if (audioPlayer != null && audioPlayer.getPlayMode() == PLAY_MODE_LOOP) {
                    resetLoopButton();
                    PlayerManager2.getInstance(TBPictureBookDetailsActivity.this).setRepeatMode(0);
                }
            }
            showUnlockDialog(getResources().getString(R.string.textbook_pay_function_textbook));
        }
    };


    /**
     * Paired with onPause: the listener is attached while the activity is in front, and the
     * eye-protection setting is read again from preferences.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (null != audioPlayer) {
            audioPlayer.addListener(playerListener);
        }
        applyEyeProtectMode();
    }

    /**
     * Stores the keys that readIntentArgs restores; getString reads back a String stored with
     * putSerializable.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable(INTENT_PARAM_BOOK_ID, bookId);
        outState.putBoolean(INTENT_PARAM_LANDSCAPE, landscape);
        outState.putSerializable(INTENT_PARAM_SIGN, intentSign);
        super.onSaveInstanceState(outState);
    }

    /**
     * Guide step that creates a placeholder view matching the current page's first click rect
     * inside rlBook, then highlights guideView. Example: a rect of (40,100,240,160) gives a 200x60
     * view at x 40, y 100. On dismissal the guide for the placeholder follows.
     */
    public void showBookClickGuide() {
        PictureBookPageFragment pageFragment = findPageFragment(currentPageIndex);
        final RectF srcRect;
        View clickTargetView;
        if (null != pageFragment && (srcRect = pageFragment.getFirstClickRect()) != null) {
            RelativeLayout.LayoutParams targetParams = new RelativeLayout.LayoutParams((int) (srcRect.right - srcRect.left), (int) (srcRect.bottom - srcRect.top));
            clickTargetView = new View(this);
            clickTargetView.setX(srcRect.left);
            clickTargetView.setY(srcRect.top);
            clickTargetView.setLayoutParams(targetParams);

            rlBook.addView(clickTargetView);
        } else {
            clickTargetView = null;
        }

        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(guideView)
                .setFullingAlpha(150)
                .setPadding(1)
                .setHighlightShape(1)
                .setOffset(0);
        final View targetView = clickTargetView;
        builder.setListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                showBookClickView(targetView);
            }
        });
        builder.setGuide(new FunctionBookScaleGuide());

        builder.build().show(TBPictureBookDetailsActivity.this);
    }

    /**
     * Last guide step; a null view shows nothing. Dismissal hides guideView and removes the
     * placeholder added by showBookClickGuide.
     */
    public void showBookClickView(View view) {
        if (null != view) {

            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(view)
                    .setFullingAlpha(150)
                    .setPadding(10)
                    .setHighlightShape(0)
                    .setOffset(1);
            builder.setListener(new GuideBuilder.GuideListener() {
                @Override
                public void onShown() {

                }

                @Override
                public void onDismiss() {
                    guideView.setVisibility(View.GONE);
                    rlBook.removeView(view);
                }
            });
            builder.setGuide(new BookClickFunctionGuide());

            builder.build().show(TBPictureBookDetailsActivity.this);
        }
    }

    /**
     * First step of the guide chain. Without force it shows only once, setting the preference
     * before showing; the settings menu passes force to replay it. guideView is made visible here
     * and hidden at the end of the chain.
     */
    public void showLoopPlayGuide(boolean force) {
        if (!force) {
            Boolean pref = PreferenceHelper.getBooleanPref("PICTURE_BOOK_DETAIL_FUNCTION_GUIDE", false);
            if (!pref) {
                PreferenceHelper.putBooleanPref("PICTURE_BOOK_DETAIL_FUNCTION_GUIDE", true);
            } else {
                return;
            }
        }
        guideView.setVisibility(View.VISIBLE);
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(llLoopPlayRoot)
                .setFullingAlpha(150)
                .setPadding(20)
                .setHighlightShape(1)
                .setOffset(10);
        builder.setListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                if (null != llSpeechEvaluationRoot && llSpeechEvaluationRoot.getVisibility() == View.VISIBLE) {
                    showSpeechEvaluationGuide();
                } else {
                    showMorePanelGuide();
                }
            }
        });
        builder.setGuide(new BookClickModeGuide("连读模式\n连续朗读句子", 32, 2));

        builder.build().show(TBPictureBookDetailsActivity.this);
    }

    /**
     * Third guide step, highlighting the more button; dismissal moves on to the book click guide.
     */
    public void showMorePanelGuide() {

        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(llMoreRoot)
                .setFullingAlpha(150)
                .setPadding(20)
                .setHighlightShape(1)
                .setOffset(10);
        builder.setListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                showBookClickGuide();
            }
        });
        builder.setGuide(new BookClickModeGuide("更多设置请\"点我\"", 48, 2));

        builder.build().show(TBPictureBookDetailsActivity.this);
    }

}
