package com.alvimex.book.ui.makebook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.ui.presenter.MakeBookSentencePresenter;
import com.alvimex.book.utils.BookFiles;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.FileUtils;
import com.calneria.nordarix.base.BaseActivity;

import book.contract.MakeBookSentenceContract;
import event.SentenceClickEvent;
import holders.MakeBookUpdateEvent;
import holders.SentenceHolder;
import com.alvimex.book.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能描述：编辑点读（英文、中文、音频）。底部面板盖在添加点读页上，外面的点击仍交给添加点读页。
 */
public class EditSentenceActivity extends BaseActivity implements MakeBookSentenceContract.View2 {
    public static final String INTENT_PARAM_BOOK_ID = "com.zhuiling.epb.intent_param_book_id";// 书本ID

    public static final String INTENT_PARAM_PAGE_ID = "com.zhuiling.epb.intent_param_page_id";// 页面ID

    public static final String INTENT_PARAM_SENTENCE_ID = "com.zhuiling.epb.intent_param_sentence_id";// 点读ID

    private static final int REQUEST_PICK_AUDIO = 1;

    private MakeBookSentenceContract.Presenter presenter;

    private Sentence sentence;

    private EditText enEdit;

    private EditText cnEdit;

    private TextView audioText;

    private String bookId;

    private String pageId;

    private long sentenceId;

    public static Intent newIntent(Context context, String bookId, String pageId, long sentenceId) {
        Intent intent = new Intent(context, EditSentenceActivity.class);
        intent.putExtra(INTENT_PARAM_BOOK_ID, bookId);
        intent.putExtra(INTENT_PARAM_PAGE_ID, pageId);
        intent.putExtra(INTENT_PARAM_SENTENCE_ID, sentenceId);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textbook_activity_edit_sentence);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        bookId = getIntent().getStringExtra(INTENT_PARAM_BOOK_ID);
        pageId = getIntent().getStringExtra(INTENT_PARAM_PAGE_ID);
        sentenceId = getIntent().getLongExtra(INTENT_PARAM_SENTENCE_ID, 0);

        enEdit = findViewById(R.id.et_sentence_en);
        cnEdit = findViewById(R.id.et_sentence_cn);
        audioText = findViewById(R.id.tv_audio);
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
        findViewById(R.id.tv_import_audio).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), REQUEST_PICK_AUDIO));
        findViewById(R.id.tv_save).setOnClickListener(v -> saveSentence());
        showAudioState();

        EventBus.getDefault().register(this);
        new MakeBookSentencePresenter(this);
        presenter.loadMakeBookSentence(bookId, pageId, sentenceId);
        // 添加点读页高亮当前区域
        EventBus.getDefault().post(new SentenceClickEvent());
    }

    private File getAudioFile() {
        return BookFiles.getMakeBookPageAudioFile(bookId, pageId, sentenceId);
    }

    private void showAudioState() {
        audioText.setText(getAudioFile().length() > 0 ? "已添加音频" : "未添加音频");
    }

    private void saveSentence() {
        if (sentence == null || presenter == null) {
            return;
        }
        sentence.setDisplayEN(enEdit.getText().toString().trim());
        sentence.setDisplayCN(cnEdit.getText().toString().trim());
        sentence.setUpdateAt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        presenter.updateMakeBookSentence(sentence);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data != null ? data.getData() : null;
        if (requestCode == REQUEST_PICK_AUDIO && resultCode == RESULT_OK && uri != null) {
            // 音频与页面图片一样加密保存
            File audioFile = getAudioFile();
            try {
                FileUtils.copyUriToFile(this, uri, audioFile, null);
                AppFileUtils.encryptFile(audioFile);
            } catch (RuntimeException e) {
                FileUtils.deleteFile(audioFile);
                showToast("导入音频失败");
            }
            showAudioState();
            EventBus.getDefault().post(new MakeBookUpdateEvent());
        }
    }

    @Override
    public void onDataLoaded(MakeBookSentenceContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showSentence(Sentence sentence) {
        this.sentence = sentence;
        enEdit.setText(sentence.getDisplayEN());
        cnEdit.setText(sentence.getDisplayCN());
    }

    /**
     * 加载或保存失败
     */
    @Override
    public void showSentenceError(String msg) {
        showToast(msg != null ? msg : "点读不存在");
    }

    /**
     * 保存结果
     */
    @Override
    public void showSentenceSaved(String msg) {
        showToast(msg);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 添加点读页拖动了区域：同步坐标，保存时不覆盖新位置
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSentenceMoved(SentenceHolder holder) {
        if (sentence != null && holder.sentence != null && holder.sentence.getSentenceId() == sentence.getSentenceId()) {
            sentence.setStartX(holder.sentence.getStartX());
            sentence.setStartY(holder.sentence.getStartY());
            sentence.setEndX(holder.sentence.getEndX());
            sentence.setEndY(holder.sentence.getEndY());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.onLoadFinish();
        }
    }
}
