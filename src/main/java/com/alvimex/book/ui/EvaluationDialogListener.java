/*
 * Routes the three buttons of the speech evaluation result sheet back to the activity, which it
 * reaches through SpeechEvaluationCallback.outer. Each handler first dismisses the dialog, then
 * asks the activity to re-evaluate the same Sentence, play the next sentence or play the previous
 * one.
 */
package com.alvimex.book.ui;

import android.content.DialogInterface;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.view.dialog.SpeechEvaluationResultBottomSheetDialog;

class EvaluationDialogListener implements SpeechEvaluationResultBottomSheetDialog.SentenceActionListener {
    final SpeechEvaluationCallback outer;
    @Override
    public void onReevaluate(DialogInterface dialog, Sentence sentence) {
        dialog.dismiss();
        // outer.outer is the TBBookDetailsActivity that the SpeechEvaluationCallback was built
        // with.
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

    EvaluationDialogListener(final SpeechEvaluationCallback outer) {
        this.outer = outer;
    }
}
