/*
 * Routes the three buttons of a speech evaluation result dialog that was opened from the sentence
 * popup back to the activity. Each button first dismisses the dialog, then reopens the popup for
 * the same sentence or moves evaluation to the next or previous sentence. The activity is reached
 * through the SentencePopupCallback that created this listener.
 */
package com.alvimex.book.ui;

import android.content.DialogInterface;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.view.dialog.SpeechEvaluationResultBottomSheetDialog;

class PopupSpeechResultListener implements SpeechEvaluationResultBottomSheetDialog.SentenceActionListener {
    final SentencePopupCallback callback;

    PopupSpeechResultListener(SentencePopupCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReevaluate(DialogInterface dialog, Sentence sentence) {
        dialog.dismiss();
        callback.activity.showSentencePopup(sentence);
    }

    @Override
    public void onNextSentence(DialogInterface dialog, Sentence sentence) {
        dialog.dismiss();
        callback.activity.playNextSentence(sentence);
    }

    @Override
    public void onLastSentence(DialogInterface dialog, Sentence sentence) {
        dialog.dismiss();
        callback.activity.playLastSentence(sentence);
    }
}
