/*
 * Handles the buttons of the result sheet that SentenceActionListener opens after an evaluation.
 * Each handler dismisses the dialog, then re-evaluates the sentence, moves to the next sentence or
 * moves to the previous one on the TBBookDetailsActivity reached through outer.outer.
 */
package com.alvimex.book.ui;

import android.content.DialogInterface;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.view.dialog.SpeechEvaluationResultBottomSheetDialog;

class ResultDialogListener implements SpeechEvaluationResultBottomSheetDialog.SentenceActionListener {
    final SentenceActionListener outer;
    @Override
    public void onReevaluate(DialogInterface dialog, Sentence sentence) {
        dialog.dismiss();
        outer.outer.showSentencePopupFromSelect(sentence);
    }
    @Override
    public void onNextSentence(DialogInterface dialog, Sentence sentence) {
        dialog.dismiss();
        outer.outer.playNextSentence(sentence);
    }
    @Override
    public void onLastSentence(DialogInterface dialog, Sentence sentence) {
        dialog.dismiss();
        outer.outer.playPreviousSentence(sentence);
    }

    ResultDialogListener(final SentenceActionListener outer) {
        this.outer = outer;
    }
}
