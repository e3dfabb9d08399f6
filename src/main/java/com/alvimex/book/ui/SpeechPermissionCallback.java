/*
 * Continues a speech evaluation after the record-audio permission request finishes. The rationale,
 * grant and deny callbacks are empty, so onFinish does all the work. It hides the bottom panel,
 * then either opens the follow-reading popup or shows the stored result for the sentence.
 */
package com.alvimex.book.ui;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.SubSentence;
import com.alvimex.book.view.dialog.SpeechEvaluationResultBottomSheetDialog;
import com.calneria.permission.PermissionCallback;

import java.util.List;

class SpeechPermissionCallback implements PermissionCallback {
    final TBPictureBookDetailsActivity activity;
    final Sentence sentence;

    SpeechPermissionCallback(TBPictureBookDetailsActivity activity, Sentence sentence) {
        this.activity = activity;
        this.sentence = sentence;
    }

    @Override
    public void onRationale() {

    }

    @Override
    public void onPermissionGranted(String permission, int requestCode) {

    }

    @Override
    public void onPermissionDenied(String permission, int requestCode) {

    }

    @Override
    public void onFinish() {
        List<SubSentence> list = sentence.getChildren();
        activity.setBottomPanelHidden(true);
        // && binds tighter than ||, so the popup opens whenever the sentence has sub-sentences, or
        // when it has not been evaluated yet. Example: a sentence with no children and an existing
        // evaluation goes on to the result dialog.
        if (null != list && !list.isEmpty() || sentence.getSpeechEvaluation() == null) {
            // 有子句或尚未测评时弹出跟读框
            activity.showSubSentencePopup(sentence,false);
            return;
        }
        // 展示已有的结果
        new SpeechEvaluationResultBottomSheetDialog.Builder(activity, activity.bookId, sentence).setActionListener(new SpeechResultActionListener(this))
                .setDismissListener((dialog, cancelled) -> {
                    activity.setBottomPanelHidden(!cancelled);
                })
                .build().show();
    }
}
