/*
 * Shows one scanned page image with its recognised sentence regions, lets the user edit them, and
 * saves the changes or generates speech through a presenter. onCreate reads the Page from the
 * intent, draws its sentences on the OcrResultImageView, switches on edit mode and opens the
 * sentence list panel. The view and the panel report user actions back through listener callbacks,
 * which change the shared sentences and deletedSentences lists. Entering edit mode takes a JSON
 * snapshot that hasUnsavedChanges compares against. The presenter's success callbacks replace the
 * list, drop the snapshot and mark the page as changed so finish returns it, while finishAfterSave
 * carries an exit request across the asynchronous save.
 */
package com.alvimex.book.ui;

import android.app.ComponentCaller;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calneria.nordarix.base.BaseActivity;
import com.alvimex.book.bean.Page;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.VoiceTimbre;
import com.alvimex.book.player.MediaResource;
import com.alvimex.book.player.SimplePlayer;
import com.alvimex.book.ui.presenter.SentencePresenter;
import com.alvimex.book.utils.BookFiles;
import com.alvimex.book.utils.common.Logger;
import com.alvimex.book.utils.common.StatusBarUtils;
import com.alvimex.book.view.OcrResultImageView;
import com.alvimex.book.view.dialog.SentenceListBottomSheetDialog;
import com.alvimex.book.view.dialog.TwoButtonDialog;

import auth.TBAuths;
import book.contract.VoiceGenerationContract;
import com.alvimex.book.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * TBScanBookResultActivity — 扫描识别结果页
 *
 * <p><b>功能概述</b>：展示单页扫描电子书的识别结果（页面原图 + OCR区域），并提供以下功能：
 * <ul>
 *     <li><b>编辑模式</b>：支持删除已有句子区域、手动框选新增区域。</li>
 *     <li><b>句子列表</b>：通过 {@link SentenceListBottomSheetDialog} 以底部面板形式管理当前页全部句子，
 *         支持编辑文字、音色选择、重排、删除、语音合成、播放试听。</li>
 *     <li><b>逐句播放</b>：内嵌 {@link SimplePlayer}，播放暂停或结束时清除列表中的播放高亮。</li>
 *     <li><b>保存</b>：调用 {@link VoiceGenerationContract.Presenter#updateScanBookSentences(String, int, List, List)} 提交修改。</li>
 * </ul>
 *
 * <p><b>交互流程</b>：
 * <ol>
 *     <li>{@link #onCreate(Bundle)} 中加载 {@link Page} 数据，填充至 {@link OcrResultImageView} 并开启编辑模式。</li>
 *     <li>点击句子列表按钮可弹出/收起 {@link SentenceListBottomSheetDialog}。</li>
 *     <li>在图片上手动框选区域后，新增一条空句子并选中。</li>
 *     <li>未保存就退出时，弹出 {@link TwoButtonDialog} 确认保存/放弃。</li>
 * </ol>
 *
 */
public class TBScanBookResultActivity extends BaseActivity implements OcrResultImageView.OnInteractionListener, VoiceGenerationContract.View2 {

    /** Intent extra key：传入 {@link Page} 页面数据 */
    public static final String EXTRA_PAGE = "extra_page";

    private OcrResultImageView imageView;
    private LinearLayout backButton;
    private LinearLayout editModeToggleButton;
    private TextView editModeToggleText;
    private TextView editModeIndicator;
    private LinearLayout sentenceListButton;

    /**
     * Plays one sentence's audio at a time; created in onCreate and released and nulled in
     * onDestroy.
     */
    private SimplePlayer sentencePlayer;

    /**
     * Set through setPresenter while SentencePresenter is constructed in onCreate; most callers
     * check it for null before use.
     */
    private VoiceGenerationContract.Presenter presenter;
    private Page page;
    /**
     * The live sentence list, whose order is the draw and sort order; the image view, the panel
     * callbacks and the presenter results all read or replace it.
     */
    private List<Sentence> sentences = new ArrayList<>();
    /**
     * Null means there is no snapshot. It is set on entering edit mode and cleared after a
     * successful save, a synthesis or a discard, and hasUnsavedChanges reports false while it is
     * null.
     */
    private List<Sentence> backupSentences;
    /**
     * Holds only removed sentences whose ID is positive, so they can be sent with the save
     * request; it is cleared together with the snapshot.
     */
    private final List<Sentence> deletedSentences = new ArrayList<>();
    /**
     * Timbres last delivered by the presenter; still null in a fresh onCreate, which therefore
     * requests them.
     */
    private List<VoiceTimbre> voiceTimbres;

    private SentenceListBottomSheetDialog sentenceListDialog;

    private String selectedTimbreId;
    /**
     * -1 means no sentence is selected; updated by image taps, timbre changes and list taps.
     */
    private int selectedIndex = -1;
    /**
     * Asks the save or discard path to close the page once it has finished; reset on mode changes
     * and on errors.
     */
    private boolean finishAfterSave = false;
    /**
     * Becomes true after a successful save or synthesis, after which finish returns the updated
     * Page with RESULT_OK.
     */
    private boolean resultChanged = false;
    /**
     * Index of the sentence being played, -1 when none; cleared when the player pauses or
     * completes.
     */
    private int highlightedIndex = -1;

    /**
     * The Page travels as a Parcelable extra under EXTRA_PAGE and is read back in onCreate.
     */
    public static Intent createIntent(Context context, Page pageObject) {
        Intent target = new Intent(context, TBScanBookResultActivity.class);
        target.putExtra(EXTRA_PAGE, pageObject);
        return target;
    }

    // ----------------------------------------------------------------
    // UI 初始化
    // ----------------------------------------------------------------

    /** 通过 findViewById 获取全部视图引用 */
    private void findViews() {
        imageView = findViewById(R.id.scanResultImageView);
        backButton = findViewById(R.id.scanResultBackBtn);
        editModeToggleButton = findViewById(R.id.editModeToggleBtn);
        editModeToggleText = findViewById(R.id.editModeToggleText);
        editModeIndicator = findViewById(R.id.editModeIndicator);
        sentenceListButton = findViewById(R.id.sentenceListBtn);
    }

    /**
     * 绑定所有交互事件监听器。
     *
     * <ul>
     *     <li>{@link OcrResultImageView.OnInteractionListener}：接收区域选择 / 句子选中 / 编辑变更等回调。</li>
     *     <li>返回按钮：交给 {@link #onBackPressed()} 处理。</li>
     *     <li>编辑模式切换按钮：切换 {@link OcrResultImageView#isEditMode()}。</li>
     *     <li>句子列表按钮：切换句子列表面板显隐。</li>
     * </ul>
     */
    private void setupListeners() {
        imageView.setOnInteractionListener(this);

        backButton.setOnClickListener(v -> onBackPressed());

        // The button only flips the view's mode; the snapshot, label and indicator change in
        // onEditModeChanged when the view reports the switch.
        editModeToggleButton.setOnClickListener(v -> {
            if (imageView.isEditMode()) {
                imageView.exitEditMode();
            } else {
                imageView.setEditMode(true);
            }
        });

        sentenceListButton.setOnClickListener(v -> {
            if (isSentenceListShowing()) {
                dismissSentenceList();
            } else {
                showSentenceList();
            }
        });
    }

    // ----------------------------------------------------------------
    // 编辑模式状态管理
    // ----------------------------------------------------------------

    /**
     * 进入编辑模式时的快照创建。
     *
     * <p>深拷贝一份当前句子列表到 {@link #backupSentences}，
     * 同时将 timbreId / timbreName 清空（比较修改时忽略音色）。
     */
    private void createEditSnapshot() {
        // Keeps the first snapshot, so re-entering edit mode without saving still compares against
        // the state before the first edit, not an intermediate one.
        if (backupSentences != null) return;
        Gson gson = new Gson();
        Type type = new TypeToken<List<Sentence>>() {}.getType();
        // A Gson round trip builds new Sentence objects, so later setters on the live sentences,
        // such as text edits, do not reach the snapshot.
        List<Sentence> copy = gson.fromJson(gson.toJson(sentences, type), type);
        // Timbre fields are blanked here and again in hasUnsavedChanges, so choosing another voice
        // alone never counts as an unsaved change.
        for (Sentence s : copy) {
            s.setTimbreId(null);
            s.setTimbreName(null);
        }
        backupSentences = new java.util.ArrayList<>();
        backupSentences.addAll(copy);
    }

    /**
     * 删除指定索引的句子。
     * <ul>
     *     <li>有效索引：从列表移除该句子；若该句子已有 ID，加入 {@link #deletedSentences} 以便保存时一并提交。</li>
     *     <li>删除后刷新 {@link OcrResultImageView} 并退出编辑模式。</li>
     * </ul>
     *
     * @param index 要删除的句子在列表中的位置
     */
    private void deleteSentence(int index) {
        // Out-of-range indexes are ignored, and then no redraw or mode change happens.
        if (index >= 0 && index < sentences.size()) {
            Sentence removed = sentences.remove(index);
            // Sentences with an ID of zero or less are dropped without being queued for the save
            // request.
            if (removed.getSentenceId() > 0) {
                deletedSentences.add(removed);
            }
            // Redraws with the shortened list, so later indexes reported by the view refer to the
            // list after the removal.
            imageView.setImageAndSentences(page.getWidth(), page.getHeight(), sentences);
            imageView.exitEditMode();
        }
    }

    /**
     * 判断当前是否有未保存的修改。
     *
     * <p>判定逻辑：
     * <ol>
     *     <li>没有编辑快照 → 无修改</li>
     *     <li>{@link #deletedSentences} 非空 → 有删除操作 → 有修改</li>
     *     <li>将当前句子列表与 {@link #backupSentences} 进行 Gson 序列化比对 → 内容变化 → 有修改</li>
     * </ol>
     *
     * @return true 表示句子列表有未保存的变更
     */
    private boolean hasUnsavedChanges() {
        if (backupSentences == null) return false;
        // Any queued deletion counts as a change, even if the remaining sentences serialise the
        // same as the snapshot.
        if (!deletedSentences.isEmpty()) return true;
        Gson gson = new Gson();
        Type type = new TypeToken<List<Sentence>>() {}.getType();
        List<Sentence> copy = gson.fromJson(gson.toJson(sentences, type), type);
        for (Sentence s : copy) {
            s.setTimbreId(null);
            s.setTimbreName(null);
        }
        // Both sides are serialised with timbres blanked. For example, a snapshot text "Hi"
        // against a live text "Hello" gives different JSON and returns true; a reorder also
        // differs because JSON arrays keep list order.
        return !gson.toJson(copy, type).equals(gson.toJson(backupSentences, type));
    }

    /**
     * 保存当前编辑内容。
     *
     * <p>调用 {@link VoiceGenerationContract.Presenter#updateScanBookSentences(String, int, List, List)} 提交，
     * 参数包含：
     * <ul>
     *     <li>页面所属书籍 ID（{@link Page#getBookId()}）</li>
     *     <li>页面编号（{@link Page#getPageNo()}）</li>
     *     <li>当前编辑后的完整句子列表（{@link #sentences}）</li>
     *     <li>被删除的句子列表（{@link #deletedSentences}）</li>
     * </ul>
     *
     * <p>若列表为空且没有删除操作，则不提交并退出编辑模式。
     * 若 {@link #finishAfterSave} 为 true，在保存完成后结束 Activity。
     */
    private void saveSentences() {
        // With nothing left and nothing deleted there is no request, so the pending exit is
        // completed here because no presenter callback will arrive.
        if (sentences.isEmpty() && deletedSentences.isEmpty()) {
            imageView.exitEditMode();
            if (finishAfterSave) {
                finishAfterSave = false;
                finish();
            }
            return;
        }

        // The outcome arrives asynchronously through showSentences on success or showError on
        // failure, and both of them handle finishAfterSave.
        if (presenter != null) {
            presenter.updateScanBookSentences(page.getBookId(), page.getPageNo(),
                    sentences, deletedSentences);
        }
    }

    /**
     * 显示确认退出/保存弹窗。
     * <ul>
     *     <li>「保存并退出」：设置 {@link #finishAfterSave} = true，调用 {@link #saveSentences()}</li>
     *     <li>「放弃并退出」：设置 {@link #finishAfterSave} = true，调用 {@link #discardEdit()}，还原所有未保存的变更</li>
     * </ul>
     */
    private void confirmExit() {
        // Both buttons set finishAfterSave before acting, so the page closes either once the save
        // succeeds or straight after the discard.
        new TwoButtonDialog.Builder(this)
                .setTitle("提示")
                .setMessage("修改的内容还未保存？")
                .setConfirmButton("保存并退出", (dialog, which) -> {
                    finishAfterSave = true;
                    saveSentences();
                })
                .setCancelButton("放弃并退出", (dialog, which) -> {
                    finishAfterSave = true;
                    discardEdit();
                })
                .build().show();
    }

    /**
     * 放弃本次编辑。
     * <ul>
     *     <li>从 {@link #backupSentences} 恢复句子列表到编辑前的状态</li>
     *     <li>清除 {@link #deletedSentences} 中的删除记录</li>
     *     <li>退出图片编辑模式</li>
     *     <li>需要退出时结束 Activity，否则提示已放弃编辑</li>
     * </ul>
     */
    private void discardEdit() {
        // Without a snapshot there is nothing to restore, but queued deletions are still cleared
        // and edit mode is still left.
        if (backupSentences != null) {
            sentences.clear();
            // Refills the existing list object instead of replacing the reference, then drops the
            // snapshot so hasUnsavedChanges returns false.
            sentences.addAll(backupSentences);
            imageView.setImageAndSentences(page.getWidth(), page.getHeight(), sentences);
            backupSentences = null;
        }
        deletedSentences.clear();
        imageView.exitEditMode();
        if (finishAfterSave) {
            finishAfterSave = false;
            finish();
        }else{
            showToast("已放弃编辑");
        }

    }

    // ----------------------------------------------------------------
    // 句子列表 Dialog 管理
    // ----------------------------------------------------------------

    /** 判断句子列表面板当前是否处于显示状态 */
    private boolean isSentenceListShowing() {
        return sentenceListDialog != null && sentenceListDialog.isShowing();
    }

    /** 关闭句子列表面板（如果正在显示） */
    private void dismissSentenceList() {
        if (sentenceListDialog != null && sentenceListDialog.isShowing()) {
            sentenceListDialog.dismiss();
        }
    }

    /**
     * 显示句子列表底部面板。
     *
     * <p>首次调用时通过 {@link SentenceListBottomSheetDialog.SentenceListController} 构建实例，
     * 绑定以下回调监听器（{@link SentenceListBottomSheetDialog.SentenceListListener}）：
     * <ul>
     *     <li><b>onItemPlay</b>：播放某句，标记播放位置并交给 {@link SimplePlayer} 播放</li>
     *     <li><b>onSentenceTextChanged</b>：句子文字修改，同步到 {@link #sentences}</li>
     *     <li><b>onAddSentence</b>：重新加载音色列表</li>
     *     <li><b>onItemDeleted</b>：删除单条句子</li>
     *     <li><b>onTimbreChanged</b>：某句的音色修改</li>
     *     <li><b>onDefaultTimbreChanged</b>：默认音色修改</li>
     *     <li><b>onTextInvalid</b>：句子文字校验未通过，弹窗提示</li>
     *     <li><b>onSentencesReordered</b>：句子顺序重排</li>
     *     <li><b>onSynthesize</b>：触发语音合成，调用
     *         {@link VoiceGenerationContract.Presenter#generateSounds(String, int, List)}</li>
     * </ul>
     *
     * <p>每次调用时会调用 {@link SentenceListBottomSheetDialog#setSentences(List)} 同步最新的句子列表并显示面板。
     */
    private void showSentenceList() {
        // The panel is built once and reused. Its listener reads the sentences field on each
        // callback, so it sees the list that presenter results put in place.
        if (sentenceListDialog == null) {
            sentenceListDialog = new SentenceListBottomSheetDialog
                    .SentenceListController(this)
                    .setListener(new SentenceListBottomSheetDialog.SentenceListListener() {
                        @Override
                        public void onPickerDismissed() {}

                        @Override
                        public void onItemPlay(int position) {
                            // Positions outside the current list are ignored, so a position made
                            // stale by a deletion does nothing.
                            if (position < 0 || position >= sentences.size()) return;
                            highlightedIndex = position;
                            if (sentenceListDialog != null) {
                                sentenceListDialog.setPlayingPosition(position, true);
                            }
                            if (sentencePlayer != null) {
                                // Hands the Sentence itself to the player as its target; the
                                // player's pause and completion callbacks clear the highlight
                                // again.
                                sentencePlayer.setTarget(sentences.get(position));
                            }
                        }

                        @Override
                        public void onSentenceTextChanged(long sentenceId, String text) {
                            // Matches by sentence ID and updates only the first match; the change
                            // lands on the live object, which is what hasUnsavedChanges
                            // serialises.
                            for (Sentence s : sentences) {
                                if (s.getSentenceId() == sentenceId) {
                                    s.setDisplayEN(text);
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onAddSentence() {
                            if (presenter != null) {
                                // Adding a sentence here only reloads the timbres, which reach the
                                // panel through showVoiceTimbres.
                                presenter.loadVoiceTimbre();
                            }
                        }

                        @Override
                        public void onItemDeleted(int position, Sentence sentence) {
                            // 从列表移除并标记待删除（保存时一并提交）
                            sentences.remove(sentence);
                            // Removal is by object rather than position; as in deleteSentence,
                            // only positive IDs are queued, but unlike there edit mode is not
                            // left.
                            if (sentence.getSentenceId() > 0) {
                                deletedSentences.add(sentence);
                            }
                            imageView.setImageAndSentences(page.getWidth(), page.getHeight(), sentences);
                        }

                        @Override
                        public void onTimbreChanged(int position, String timbreId, String timbreName) {
                            // Only records the choice; nothing is written into a sentence here.
                            selectedTimbreId = timbreId;
                            selectedIndex = position;
                        }

                        @Override
                        public void onDefaultTimbreChanged(String timbreId, String timbreName, boolean timbreVip) {
                            selectedTimbreId = timbreId;
                        }

                        @Override
                        public void onTextInvalid(String message) {
                            new TwoButtonDialog.Builder(TBScanBookResultActivity.this)
                                    .setTitle("提示").setMessage(message)
                                    .setConfirmButton("知道了", (dialog, which) -> dialog.dismiss())
                                    .build().show();
                        }

                        @Override
                        public void onSentencesReordered(List<Sentence> newOrder) {
                            // The list object is refilled in the new order, and the image is only
                            // redrawn rather than reset through setImageAndSentences.
                            if (newOrder != null) {
                                sentences.clear();
                                sentences.addAll(newOrder);
                                imageView.invalidate();
                            }
                        }

                        @Override
                        public void onSynthesize(List<Sentence> targets) {
                            // Logs every target, then sends them with the page's book ID and
                            // number; results arrive through showGeneratedSentences, or
                            // showProgress on failure.
                            if (targets != null) {
                                Logger.error("SYNTH", "-----onSynthesizeVoice-----");
                                for (int i = 0; i < targets.size(); i++) {
                                    Sentence sentence = targets.get(i);
                                    Logger.error("SYNTH", "onSynthesizeVoice----" + "BookId:" + sentence.getBookId()
                                            + " | SentenceId:" + sentence.getSentenceId()
                                            + " | SortNum:" + sentence.getSortNum()
                                            + " | DisplayEN:" + sentence.getDisplayEN()
                                            + " | DisplayEnUrl:" + sentence.getDisplayEnUrl()
                                            + " | TimbreId:" + sentence.getTimbreId()
                                            + " | TimbreName:" + sentence.getTimbreName()
                                            + " | TimbreVip:" + sentence.isTimbreVip() +"\n");
                                }
                                if (presenter != null) {
                                    presenter.generateSounds(page.getBookId(), page.getPageNo(), targets);
                                }
                            }
                        }
                    }).build();
        }
        // Shown first, then setSentences runs on every call, so reopening the panel always
        // reflects the current list.
        if (!sentenceListDialog.isShowing()) sentenceListDialog.show();
        if (sentenceListDialog != null) {
            sentenceListDialog.setSentences(sentences);
        }
    }

    // ----------------------------------------------------------------
    // OnInteractionListener 实现
    // ----------------------------------------------------------------

    /**
     * 用户在图片上完成一个新区域的框选。
     *
     * <p>处理流程：
     * <ol>
     *     <li>校验当前页面数据有效</li>
     *     <li>构建新的 {@link Sentence} 对象：生成 ID、设置起止坐标、空文本，若面板已创建则带上其当前音色信息</li>
     *     <li>将该句子添加到句子列表并刷新图片显示，退出框选模式并选中新添加的句子</li>
     * </ol>
     *
     * @param startX 框选起点 X 坐标
     * @param startY 框选起点 Y 坐标
     * @param endX   框选终点 X 坐标
     * @param endY   框选终点 Y 坐标
     */
    @Override
    public void onRegionSelected(int startX, int startY, int endX, int endY) {
        // A book ID is needed to derive the sentence ID; without one the selection is dropped and
        // cancelAddSelection is not called.
        if (page == null || TextUtils.isEmpty(page.getBookId())) return;
        Sentence sentence = new Sentence();
        // The ID uses the 1-based position the sentence will take, while sortNum is 0-based: with
        // 3 existing sentences, the ID is derived from position 4 and sortNum is 3.
        sentence.setSentenceId(BookFiles.hashRequestCode(page.getBookId(), page.getPageNo(), sentences.size()+1));
        sentence.setSortNum(sentences.size());
        // Coordinates are stored as strings, the form the Sentence setters take.
        sentence.setStartX(String.valueOf(startX));
        sentence.setStartY(String.valueOf(startY));
        sentence.setEndX(String.valueOf(endX));
        sentence.setEndY(String.valueOf(endY));
        sentence.setDisplayEN("");
        sentence.setBookId(page.getBookId());
        sentence.setPageNo(page.getPageNo());
        // Before the panel exists the new sentence has no timbre; after that it takes the panel's
        // current timbre ID, name and VIP flag, and an empty ID or name is skipped.
        if (sentenceListDialog != null) {
            String tid = sentenceListDialog.getTimbreId2();
            if (!TextUtils.isEmpty(tid)) sentence.setTimbreId(tid);
            String tname = sentenceListDialog.getTimbreName();
            if (!TextUtils.isEmpty(tname)) sentence.setTimbreName(tname);
            sentence.setTimbreVip(sentenceListDialog.isVip());
        }
        sentences.add(sentence);
        imageView.setImageAndSentences(page.getWidth(), page.getHeight(), sentences);
        // Leaves selection mode and selects the appended last entry.
        imageView.cancelAddSelection();
        imageView.selectSentence(sentences.size() - 1);
    }

    /**
     * 用户在图片上选中了句子，仅记录选中索引。
     *
     * @param index    被选中句子在列表中的位置
     * @param sentence 被选中的句子对象
     */
    @Override
    public void onSentenceSelected(int index, Sentence sentence) {
        selectedIndex = index;
    }

    @Override
    public void onSentenceEdited() {}

    /**
     * 编辑模式变化回调，由 {@link OcrResultImageView#setEditMode(boolean)} 触发。
     *
     * <p>进入编辑模式时：
     * <ul>
     *     <li>创建编辑快照（{@link #createEditSnapshot()}）用于后续变更对比</li>
     *     <li>切换顶部按钮文本为「退出编辑」</li>
     *     <li>显示「编辑模式」角标</li>
     *     <li>若句子列表面板正在显示，自动关闭</li>
     * </ul>
     *
     * <p>退出编辑模式时：
     * <ul>
     *     <li>清除选中索引</li>
     *     <li>恢复顶部按钮文本为「编辑」</li>
     *     <li>隐藏编辑模式角标</li>
     * </ul>
     *
     * @param enabled true=进入编辑模式，false=退出编辑模式
     */
    @Override
    public void onEditModeChanged(boolean enabled) {
        if (enabled) {
            // Takes effect only on the first entry per unsaved session, because createEditSnapshot
            // returns early while a snapshot exists.
            createEditSnapshot();
            editModeToggleText.setText("退出编辑");
            editModeIndicator.setVisibility(View.VISIBLE);
            // finishAfterSave is cleared on both transitions, so a pending exit request does not
            // survive a mode change.
            finishAfterSave = false;
            if (isSentenceListShowing()) dismissSentenceList();
        } else {
            selectedIndex = -1;
            editModeToggleText.setText("编辑");
            editModeIndicator.setVisibility(View.GONE);
            finishAfterSave = false;
        }
    }

    /**
     * 删除指定索引的句子。
     *
     * @param index 要删除的句子在列表中的位置
     */
    @Override
    public void onDeleteSentenceTapped(int index) {
        deleteSentence(index);
    }

    /**
     * 框选添加模式变化回调，更新顶部角标文字。
     *
     * @param enabled true=处于框选绘制状态，false=处于普通编辑状态
     */
    @Override
    public void onAddModeChanged(boolean enabled) {
        if (enabled) {
            editModeIndicator.setText("绘制中...");
        } else {
            editModeIndicator.setText("编辑模式");
        }
    }

    /**
     * 取消选中时触发。
     * <ul>
     *     <li>清除选中索引</li>
     *     <li>若句子列表面板正在显示，自动关闭</li>
     * </ul>
     */
    @Override
    public void onSelectionCleared() {
        selectedIndex = -1;
        if (isSentenceListShowing()) dismissSentenceList();
    }

    /**
     * 打开句子列表面板并定位到指定句子。
     *
     * @param index 句子在列表中的位置
     */
    @Override
    public void onSentenceListTapped(int index) {
        // showSentenceList already pushes the list. It is pushed again here right before
        // scrollToPosition, so the index refers to that list.
        selectedIndex = index;
        selectedTimbreId = null;
        showSentenceList();
        if (sentenceListDialog != null) {
            sentenceListDialog.setSentences(sentences);
            sentenceListDialog.scrollToPosition(index);
        }
    }

    // ----------------------------------------------------------------
    // VoiceGenerationContract.View2 实现
    // ----------------------------------------------------------------

    /**
     * 加载状态变化回调，由 {@link BaseActivity#showLoading(boolean)} 驱动 loading 动画。
     *
     * @param loading true=正在加载，false=加载完成
     */
    @Override
    public void onLoadingChanged(boolean loading) {
        showLoading(loading);
    }

    /**
     * 保存失败回调。
     * 清除 {@link #finishAfterSave} 标志后提示保存失败。
     *
     * @param message 错误描述
     */
    @Override
    public void showError(String message) {
        finishAfterSave = false;
        // Clearing the pending exit keeps the page open with the edits in place after a failed
        // request.
        showToast(!TextUtils.isEmpty(message) ? "保存失败：" + message : "保存失败");
    }

    /** 当前未使用 */
    @Override
    public void onBusyChanged(boolean busy) {}

    @Override
    public void setPresenter(VoiceGenerationContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 语音合成成功后回调：
     * <ol>
     *     <li>用最新句子列表替换本地句子数据</li>
     *     <li>清除编辑快照与删除记录并退出编辑模式</li>
     *     <li>若句子列表面板已创建，同步最新数据</li>
     *     <li>弹出 "生成语音成功！" 提示</li>
     * </ol>
     *
     * @param sentences 合成完成后返回的完整句子列表
     */
    @Override
    public void showGeneratedSentences(List<Sentence> sentences) {
        // The returned list replaces the field reference, so the list object held before is no
        // longer used here.
        this.sentences = sentences;
        imageView.setImageAndSentences(page.getWidth(), page.getHeight(), this.sentences);
        backupSentences = null;
        deletedSentences.clear();
        imageView.exitEditMode();
        resultChanged = true;
        // The page gets its own list copy, so later additions, removals or reorders of the live
        // list do not alter the Page returned by finish.
        page.setSentences(new ArrayList<>(sentences));
        if (sentenceListDialog != null) {
            sentenceListDialog.setSentences(sentences);
        }
        showToast("生成语音成功！");
    }

    /** 消息非空时弹出提示 */
    @Override
    public void showMessage(String message) {
        if (!TextUtils.isEmpty(message)) showToast(message);
    }

    @Override
    public void showLoadVoiceTimbreError(String message) {
        showToast(!TextUtils.isEmpty(message) ? "音色加载失败：" + message : "音色加载失败");
    }

    /** 当前未使用 */
    @Override
    public void onSynthesizing(boolean synthesizing) {}

    @Override
    public void showVoiceTimbres(List<VoiceTimbre> timbres) {
        // Stored even before the panel exists; the panel only receives them if it has already been
        // built.
        this.voiceTimbres = timbres;
        if (sentenceListDialog != null) {
            sentenceListDialog.setTimbres(timbres);
        }
    }

    /**
     * 保存成功后回调：
     * <ol>
     *     <li>清除编辑快照与删除记录并退出编辑模式</li>
     *     <li>用返回的句子列表更新页面数据</li>
     *     <li>若句子列表面板已创建，同步最新数据</li>
     *     <li>需要退出时结束 Activity，否则提示 "保存成功"</li>
     * </ol>
     *
     * @param sentences 保存后的句子列表
     */
    @Override
    public void showSentences(List<Sentence> sentences) {
        this.sentences = sentences;
        imageView.setImageAndSentences(page.getWidth(), page.getHeight(), this.sentences);
        backupSentences = null;
        deletedSentences.clear();
        imageView.exitEditMode();
        resultChanged = true;
        page.setSentences(new ArrayList<>(sentences));
        if (sentenceListDialog != null) {
            sentenceListDialog.setSentences(sentences);
        }
        // The flag is captured and then reset before finishing, so a later save on the same page
        // is not affected by it.
        boolean shouldFinish = finishAfterSave;
        finishAfterSave = false;
        if (shouldFinish) {
            finish();
        } else {
            showToast("保存成功");
        }
    }

    /**
     * 语音生成失败回调；code 为 300 时提示开通会员。
     */
    @Override
    public void showProgress(int code, String message) {
        finishAfterSave = false;

        // Code 300 offers the membership page under REQUEST_CODE_VIP; every other code shows a
        // plain failure dialog.
        if(code == 300){
            new TwoButtonDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage(TextUtils.isEmpty(message) ? "生成语音失败" : message)
                    .setCancelButton("下次再说", (dialog, which) -> dialog.dismiss())
                    .setConfirmButton("开通会员", (dialog, which) -> {
                        TBAuths.getInstance().startVipPage(this, REQUEST_CODE_VIP);
                        dialog.dismiss();
                    })
                    .build().show();

            return;
        }else{
            new TwoButtonDialog.Builder(this)
                    .setTitle("生成语音失败")
                    .setMessage(TextUtils.isEmpty(message) ? "生成语音失败" : message)
                    .setConfirmButton("知道了", (dialog, which) -> dialog.dismiss())
                    .build().show();
        }
    }

    // ----------------------------------------------------------------
    // 触摸事件拦截
    // ----------------------------------------------------------------

    /**
     * Activity 级别触摸事件拦截。
     * <p>句子列表底部面板正在显示时，{@link MotionEvent#ACTION_DOWN} 事件会关闭面板并被消费。
     *
     * @return true=事件已处理（面板被关闭），否则交给父类分发
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the panel is showing, the first touch only closes it and is consumed, so it is not
        // also delivered to the image view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isSentenceListShowing()) {
            dismissSentenceList();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Request code matched in onActivityResult when returning from the membership page.
     */
    private static final int REQUEST_CODE_VIP = 0x0000c7;

    /**
     * Activity 回调：从开通会员页面返回时的处理。
     * <p>若 requestCode 为 {@link #REQUEST_CODE_VIP} 且结果码非 OK，
     * 执行 {@link #onBackPressed()}。
     *
     * @param requestCode 原始请求码
     * @param resultCode  操作结果码
     * @param data        返回数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data, @NonNull ComponentCaller caller) {
        super.onActivityResult(requestCode, resultCode, data, caller);
        // Returning from the membership page without RESULT_OK runs the same logic as the back
        // button, including the unsaved-changes prompt.
        if (requestCode == REQUEST_CODE_VIP && resultCode != RESULT_OK) {
            onBackPressed();
        }
    }

    // ----------------------------------------------------------------
    // Activity 生命周期
    // ----------------------------------------------------------------

    /**
     * 返回按钮点击处理。
     * <ol>
     *     <li>若正在区域框选模式，退出框选</li>
     *     <li>若正在编辑模式中，退出编辑并检查未保存变更。有变更则弹确认框</li>
     *     <li>无编辑状态 → 检查未保存变更，有则弹确认框</li>
     *     <li>无未保存变更 → 交给父类处理</li>
     * </ol>
     */
    @Override
    public void onBackPressed() {
        // Back leaves one level at a time: region selection first, then edit mode, and only then
        // the page.
        if (imageView.isSelectingRegion()) {
            imageView.cancelAddSelection();
            return;
        }
        if (imageView.isEditMode()) {
            imageView.exitEditMode();
            // After leaving edit mode the prompt appears only when the content differs; either way
            // this press stays on the page.
            if (hasUnsavedChanges()) {
                confirmExit();
            }
            return;
        }
        // The snapshot outlives edit mode, so earlier edits still trigger the prompt here.
        if (hasUnsavedChanges()) {
            confirmExit();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.initStatusBar(this);
        setContentView(R.layout.textbook_activity_scan_book_result);

        findViews();
        // Listeners are registered before edit mode is switched on below, so the mode change
        // reaches onEditModeChanged and the snapshot is taken.
        setupListeners();
        // Presenter 通过 setPresenter 回传给本页
        new SentencePresenter(this);

        // A missing page or empty image URL closes the page at once, and nothing below runs.
        page = getIntent().getParcelableExtra(EXTRA_PAGE);
        if (page == null || TextUtils.isEmpty(page.getUrl())) {
            showToast("图片数据为空");
            finish();
            return;
        }

        sentences = page.getSentences() != null ? page.getSentences() : new ArrayList<>();
        // The view gets the page size and regions before Glide loads the bitmap into the same
        // view.
        imageView.setImageAndSentences(page.getWidth(), page.getHeight(), sentences);

        Glide.with(this).load(page.getUrl()).into(imageView);

        sentencePlayer = new SimplePlayer();
        sentencePlayer.setListener(new SimplePlayer.PlayerListener() {
            @Override
            public void onPaused(MediaResource target) {
                clearHighlight();
            }

            @Override
            public void onCompleted(MediaResource target) {
                clearHighlight();
            }

            @Override
            public void onStarted(MediaResource target, int resId) {}
        });

        // voiceTimbres is still null in a fresh activity, so the timbres are requested here; this
        // relies on the presenter having been set during construction above.
        if (voiceTimbres == null || voiceTimbres.isEmpty()) {
            presenter.loadVoiceTimbre();
        }

        // 扫描识别结果页默认启用编辑模式
        if (!imageView.isEditMode()) {
            // Edit mode is on by default, which also snapshots the loaded sentences.
            imageView.setEditMode(true);
        }
        // 打开页面时自动打开识别结果列表面板
        showSentenceList();
    }

    /**
     * 清除句子的播放高亮状态，同时重置 {@link SentenceListBottomSheetDialog} 中的播放标记。
     */
    private void clearHighlight() {
        highlightedIndex = -1;
        if (sentenceListDialog != null) sentenceListDialog.setPlayingPosition(-1, false);
    }

    /**
     * 销毁时的清理：
     * <ul>
     *     <li>关闭底部面板</li>
     *     <li>释放播放器资源</li>
     *     <li>通知 Presenter 结束</li>
     * </ul>
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a still-showing dialog before the activity's window goes away avoids leaking
        // its window.
        if (sentenceListDialog != null && sentenceListDialog.isShowing()) {
            sentenceListDialog.dismiss();
        }
        if (sentencePlayer != null) {
            // Nulled after release so the null check in onItemPlay skips it.
            sentencePlayer.release();
            sentencePlayer = null;
        }
        if (presenter != null) presenter.onLoadFinish();
    }

    /** 页面数据有变更时，将最新的 {@link Page} 回传给调用方 */
    @Override
    public void finish() {
        // Every exit path through finish returns the updated Page with RESULT_OK only after a save
        // or synthesis succeeded; otherwise this method sets no result.
        if (resultChanged && page != null) {
            android.content.Intent result = new android.content.Intent();
            result.putExtra(EXTRA_PAGE, page);
            setResult(RESULT_OK, result);
        }
        super.finish();
    }
}
