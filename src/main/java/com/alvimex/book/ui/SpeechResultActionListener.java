/*
 * Handles the buttons of a result dialog that SpeechPermissionCallback opened to show a stored
 * evaluation. Every button dismisses the dialog, then re-evaluates the sentence or moves to the
 * next or previous sentence through the callback's activity.
 */
package com.alvimex.book.ui;

import android.content.DialogInterface;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.view.dialog.SpeechEvaluationResultBottomSheetDialog;

class SpeechResultActionListener implements SpeechEvaluationResultBottomSheetDialog.SentenceActionListener {
    final SpeechPermissionCallback callback;

    SpeechResultActionListener(SpeechPermissionCallback callback) {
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
