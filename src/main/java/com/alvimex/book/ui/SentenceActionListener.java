/*
 * Receives evaluation events from the long-sentence popup. Sub-sentence selection is ignored. A
 * finished sentence opens the result bottom sheet, whose buttons are handled by
 * ResultDialogListener.
 */
package com.alvimex.book.ui;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.SubSentence;
import com.alvimex.book.view.dialog.SpeechEvaluationResultBottomSheetDialog;
import com.alvimex.book.view.popupwindow.LongSentenceSpeechPopup;

class SentenceActionListener implements LongSentenceSpeechPopup.EvaluationListener {
    final TBBookDetailsActivity outer;
    @Override
    public void onSubSentenceSelected(SubSentence subSentence) {
        // not used here
    }

    /**
     * 句子评测成功后，用于展示评测结果弹窗并绑定反馈操作。
     *
     * @param sentence 完成评测的整句信息
     */
    @Override
    public void onSentenceEvaluated(Sentence sentence) {
        // A dialog shown on a finishing or destroyed activity has no valid window, so the result
        // is dropped in that case.
        if (outer.isFinishing() || outer.isDestroyed()) {
            return;
        }
        // The book id comes from the sentence itself. The dismiss listener passes the negated
        // flag: a dismiss flagged as by action un-hides the bottom controls, and any other dismiss
        // keeps them hidden.
        new SpeechEvaluationResultBottomSheetDialog.Builder(outer, sentence.getBookId(), sentence)
                .setActionListener(new ResultDialogListener(this))
                .setDismissListener((dialog, dismissedByAction) -> outer.setBottomControlsHidden(!dismissedByAction))
                .build()
                .show();
    }

    SentenceActionListener(final TBBookDetailsActivity outer) {
        this.outer = outer;
    }
}
