/*
 * Listens to the long-sentence evaluation popup. Once a sentence has been scored, it opens the
 * result bottom sheet for that sentence, with the sheet's buttons handled by a
 * PopupSpeechResultListener; sub-sentence selection is ignored.
 */
package com.alvimex.book.ui;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.SubSentence;
import com.alvimex.book.view.dialog.SpeechEvaluationResultBottomSheetDialog;
import com.alvimex.book.view.popupwindow.LongSentenceSpeechPopup;

class SentencePopupCallback implements LongSentenceSpeechPopup.EvaluationListener {
    final TBPictureBookDetailsActivity activity;

    SentencePopupCallback(TBPictureBookDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubSentenceSelected(SubSentence subSentence) {
    }

    @Override
    public void onSentenceEvaluated(Sentence sentence) {
        new SpeechEvaluationResultBottomSheetDialog.Builder(activity, sentence.getBookId(), sentence)
                .setActionListener(new PopupSpeechResultListener(this))
                .setDismissListener((dialog, cancelled) -> {
                    // A cancelled dismissal brings back the evaluation tips bar and the back
                    // button; any other dismissal leaves them hidden.
                    activity.setBottomPanelHidden(!cancelled);
                })
                .build()
                .show();
    }
}
