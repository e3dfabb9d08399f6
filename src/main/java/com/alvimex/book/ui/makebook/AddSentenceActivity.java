/*
 * Shows a made book's page image and lets the user draw, move and tap rectangular read-aloud
 * regions on it, saving each change through the sentence presenter. onCreate registers on
 * EventBus, creates the presenter, reads the book and page ids and asks for the page image.
 * showSentenceImage then stores the bitmap, installs the view listener and requests the sentences,
 * which showSentences turns into on-screen rectangles. Stored coordinates are in image pixels as
 * two-decimal strings and are converted both ways by the ratio of bitmap width to screen width.
 * sentenceList is shared by display, hit testing and the listener callbacks.
 */
package com.alvimex.book.ui.makebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alvimex.book.base.SelectPictureBaseActivity;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.manager.ActivityStack;
import com.alvimex.book.ui.presenter.MakeBookSentencePresenter2;
import com.alvimex.book.utils.TextbookSdk;
import com.alvimex.book.utils.common.ScreenUtils;
import com.alvimex.book.utils.common.Logger;
import com.alvimex.book.utils.common.ToastHelper;
import com.alvimex.book.view.MakeBookSentenceView;

import book.contract.SentenceEditContract;
import holders.MakeBookUpdateEvent;
import event.SentenceClickEvent;
import holders.SentenceHolder;
import com.alvimex.book.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能描述：添加点读区域
 */
public class AddSentenceActivity extends SelectPictureBaseActivity implements SentenceEditContract.View2 {
    public static final String INTENT_PARAM_BOOK_ID = "com.zhuiling.epb.intent_param_book_id";// 书本ID

    public static final String INTENT_PARAM_PAGE_ID = "com.zhuiling.epb.intent_param_page_id";// 页面ID

    /**
     * Request code for the sentence editor; an OK result from it reloads the whole page through
     * loadSentences.
     */
    private static final int REQUEST_EDIT_SENTENCE = 1000;

    private SentenceEditContract.Presenter presenter;

    private MakeBookSentenceView sentenceView;

    private String bookId;

    private String pageId;

    /**
     * Set in showSentenceImage. showSentences reads its width, so the image has to be shown before
     * sentences arrive.
     */
    private Bitmap pageBitmap;

    /**
     * Screen width in pixels, read once at construction. Every coordinate conversion treats it as
     * the displayed width of the page image.
     */
    private final int displayWidth = ScreenUtils.getScreenWidth();
    /**
     * Replaced by showSentences, appended to by onRectAdded, and searched by the tap and move
     * callbacks.
     */
    private List<Sentence> sentenceList = new ArrayList<>();

    public static Intent createIntent(Context context, String bookId, String pageId) {
        Intent intent = new Intent(context, AddSentenceActivity.class);
        intent.putExtra(INTENT_PARAM_BOOK_ID, bookId);
        intent.putExtra(INTENT_PARAM_PAGE_ID, pageId);
        return intent;
    }

    /**
     * Restarts the chain from the image: loadPageImage leads to showSentenceImage, which then
     * loads the sentences. Does nothing while no presenter is set.
     */
    private void loadSentences() {
        if (presenter != null) {
            presenter.loadPageImage(bookId, pageId);
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void setPresenter(SentenceEditContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.textbook_activity_add_sentence;
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        // The back icon goes through onBackPressed, so the editor check there also runs.
        backButton.setOnClickListener(v -> onBackPressed());

        sentenceView = findViewById(R.id.bookPageLayout);
    }

    private void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            bookId = getIntent().getStringExtra(INTENT_PARAM_BOOK_ID);
            pageId = getIntent().getStringExtra(INTENT_PARAM_PAGE_ID);
        } else {
            bookId = savedInstanceState.getString(INTENT_PARAM_BOOK_ID);
            pageId = savedInstanceState.getString(INTENT_PARAM_PAGE_ID);
        }
    }

    @Override
    public void showSentences(List<Sentence> sentenceList) {
        // A null or empty list clears the drawn rectangles and resets sentenceList to a new empty
        // list.
        if (sentenceList == null || sentenceList.isEmpty()) {
            this.sentenceList = new ArrayList<>();
            if (sentenceView != null) {
                sentenceView.setRectFList(null);
            }
            return;
        }

        // The list is kept by reference, so onRectAdded appends to the same list the presenter
        // passed in.
        this.sentenceList = sentenceList;
        // Example: a 1500-pixel-wide bitmap on a 1000-pixel screen gives ratio 1.5, so a stored
        // startX of 300.00 is drawn at 200.00.
        float ratio = (float) pageBitmap.getWidth() / displayWidth;
        List<MakeBookSentenceView.RectF2> rectFList = new ArrayList<>();
        for (int i = 0; i < sentenceList.size(); i++) {
            Sentence sentence = sentenceList.get(i);
            // A non-numeric coordinate string throws NumberFormatException and stops the whole
            // list from being shown.
            double startX = Double.parseDouble(sentence.getStartX());
            double startY = Double.parseDouble(sentence.getStartY());
            double endX = Double.parseDouble(sentence.getEndX());
            double endY = Double.parseDouble(sentence.getEndY());
            // Rounded half-up to two decimals before being turned into a float; for example,
            // 133.3333 becomes 133.33.
            String sl = new BigDecimal(startX / ratio).setScale(2, RoundingMode.HALF_UP).toString();
            String st = new BigDecimal(startY / ratio).setScale(2, RoundingMode.HALF_UP).toString();
            String sr = new BigDecimal(endX / ratio).setScale(2, RoundingMode.HALF_UP).toString();
            String sb = new BigDecimal(endY / ratio).setScale(2, RoundingMode.HALF_UP).toString();

            MakeBookSentenceView.RectF2 rectF = new MakeBookSentenceView.RectF2(Float.parseFloat(sl), Float.parseFloat(st), Float.parseFloat(sr), Float.parseFloat(sb));
            // sentenceId carries the sentence's id so that onRectChanged can match the rectangle
            // back to its sentence.
            rectF.sentenceId = sentence.getSentenceId();
            rectF.left = Float.parseFloat(sl);
            rectF.top = Float.parseFloat(st);
            rectF.right = Float.parseFloat(sr);
            rectF.bottom = Float.parseFloat(sb);
            rectFList.add(rectF);
        }

        if (!rectFList.isEmpty()) {
            sentenceView.setRectFList(rectFList);
        }
    }

    @Override
    public void showSentenceImage(Bitmap bitmap, String message) {
        // A null bitmap only shows a toast, so no listener is installed and no sentences are
        // requested.
        if (bitmap == null) {
            new ToastHelper().makeToast(TextUtils.isEmpty(message) ? "图片加载失败" : message).show();
            return;
        }

        pageBitmap = bitmap;
        sentenceView.setImageBitmap(bitmap);
        sentenceView.setAddSentenceListener(new MakeBookSentenceView.SentenceListener() {
            @Override
            public void onPointClicked(float x, float y) {
                // Each callback recomputes the ratio from the captured bitmap. The tap is scaled
                // to image pixels and tested against each stored box, inclusive on all edges, and
                // the first match in list order wins. With ratio 1.5, a tap at (100, 40) tests
                // image point (150, 60).
                float ratio = (float) bitmap.getWidth() / displayWidth;
                Sentence selectedSentence = null;
                for (Sentence sentence : sentenceList) {
                    String startX = sentence.getStartX();
                    String startY = sentence.getStartY();
                    String endX = sentence.getEndX();
                    String endY = sentence.getEndY();
                    if ((ratio * x >= Float.parseFloat(startX)) && (ratio * y >= Float.parseFloat(startY))
                            && (ratio * x <= Float.parseFloat(endX)) && (ratio * y <= Float.parseFloat(endY))) {
                        selectedSentence = sentence;
                        break;
                    }
                }

                if (selectedSentence != null) {
                    // Opens the editor for the matched sentence. Its OK result reloads the page
                    // through REQUEST_EDIT_SENTENCE.
                    TextbookSdk.startEditSentence(AddSentenceActivity.this, REQUEST_EDIT_SENTENCE, selectedSentence.getBookId(), selectedSentence.getPageId(), selectedSentence.getSentenceId());
                }
            }

            @Override
            public void onRectAdded(MakeBookSentenceView.RectF2 rectF) {
                float ratio = (float) bitmap.getWidth() / displayWidth;
                // Screen to image, the inverse of showSentences: with ratio 1.5, a left edge at
                // 200 on screen is stored as 300.00.
                String sl = new BigDecimal(ratio * rectF.left).setScale(2, RoundingMode.HALF_UP).toString();
                String st = new BigDecimal(ratio * rectF.top).setScale(2, RoundingMode.HALF_UP).toString();
                String sr = new BigDecimal(ratio * rectF.right).setScale(2, RoundingMode.HALF_UP).toString();
                String sb = new BigDecimal(ratio * rectF.bottom).setScale(2, RoundingMode.HALF_UP).toString();
                Logger.error("CHAI", "addSentence--->" + sl + " | " + st + " | " + sr + " | " + sb);
                long sentenceId = rectF.sentenceId;
                // A rectangle without a positive id gets the current time in milliseconds as its
                // sentence id.
                if (sentenceId <= 0) {
                    sentenceId = System.currentTimeMillis();
                }
                Sentence sentence = new Sentence();
                sentence.setBookId(bookId);
                sentence.setPageId(pageId);
                sentence.setSentenceId(sentenceId);
                sentence.setStartX(sl);
                sentence.setStartY(st);
                sentence.setEndX(sr);
                sentence.setEndY(sb);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                String date = dateFormat.format(new Date());
                sentence.setCreateAt(date);
                // Added to sentenceList before saving, so taps and moves find it at once.
                // MakeBookUpdateEvent is posted whether or not a presenter is set.
                sentenceList.add(sentence);
                if (presenter != null) {
                    // 修改点读：添加
                    presenter.updateSentence(sentence, "新增点击区域成功", "新增点击区域失败");
                }
                EventBus.getDefault().post(new MakeBookUpdateEvent());
            }

            @Override
            public void onRectChanged(MakeBookSentenceView.RectF2 rectF) {
                float ratio = (float) bitmap.getWidth() / displayWidth;
                for (Sentence sentence : sentenceList) {
                    // Only the first sentence with a matching id is updated in place. It is saved
                    // with an empty success text, so showSentenceSaved stays silent, and then
                    // posted inside a SentenceHolder event.
                    if (rectF.sentenceId == sentence.getSentenceId()) {
                        // 修改点读：位置
                        String sl = new BigDecimal(ratio * rectF.left).setScale(2, RoundingMode.HALF_UP).toString();
                        String st = new BigDecimal(ratio * rectF.top).setScale(2, RoundingMode.HALF_UP).toString();
                        String sr = new BigDecimal(ratio * rectF.right).setScale(2, RoundingMode.HALF_UP).toString();
                        String sb = new BigDecimal(ratio * rectF.bottom).setScale(2, RoundingMode.HALF_UP).toString();
                        sentence.setStartX(sl);
                        sentence.setStartY(st);
                        sentence.setEndX(sr);
                        sentence.setEndY(sb);
                        Logger.error("CHAI", "updateSentence-->" + sl + " | " + st + " | " + sr + " | " + sb);
                        if (presenter != null) {
                            // 修改点读：位置
                            presenter.updateSentence(sentence, "", "修改坐标失败");
                        }

                        EventBus.getDefault().post(new SentenceHolder(sentence));
                        break;
                    }
                }
            }
        });

        if (presenter != null) {
            // Requested only after pageBitmap and the listener are set, since showSentences needs
            // the bitmap width.
            presenter.loadMakeBookSentence(bookId, pageId);
        }
    }

    @Override
    public void setLoading(boolean isShown) {
        showLoading(isShown);
    }

    @Override
    public void showSentenceError(String message) {
        // Empty messages are skipped, which keeps failures with no text silent.
        if (!TextUtils.isEmpty(message)) {
            showMessage(message);
        }
    }

    @Override
    public void showSentenceSaved(String message) {
        // An empty text shows nothing, which is why a moved rectangle's successful save produces
        // no message.
        if (!TextUtils.isEmpty(message)) {
            showMessage(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_EDIT_SENTENCE:
                    loadSentences();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; onClickSentence is delivered on the main thread.
        EventBus.getDefault().register(this);
        // The presenter object is not kept here, so the presenter field stays null unless
        // setPresenter is called, and until then loadSentences does nothing.
        new MakeBookSentencePresenter2(this);
        readArguments(savedInstanceState);
        initViews();
        // Runs after readArguments, since the load needs bookId and pageId.
        loadSentences();
    }

    @Override
    public void onBackPressed() {
        // 弹出编辑页面
        Activity currentActivity = ActivityStack.getInstance().top();
        if (currentActivity instanceof EditSentenceActivity)
            currentActivity.finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            // Lets the presenter end its work once the view is destroyed, before EventBus
            // registration is removed.
            presenter.onLoadFinish();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(INTENT_PARAM_BOOK_ID, bookId);
        outState.putString(INTENT_PARAM_PAGE_ID, pageId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    @Override
    protected boolean useLightStatusBar() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickSentence(SentenceClickEvent event) {
        // Any non-null click event puts the sentence view into its clicked state.
        if (event != null) {
            sentenceView.setClicked(true);
        }
    }

    @Override
    protected String getTitleText() {
        return "添加点读";
    }

    @Override
    public void onDataChanged(boolean isChanged) {

    }

    @Override
    public void onRefreshState(boolean isRefresh) {

    }

}
