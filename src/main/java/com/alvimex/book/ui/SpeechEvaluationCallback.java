/*
 * Callback of a permission request made before evaluating one sentence. Only onFinish does any
 * work, and the other three callbacks are empty. It hides the bottom controls, then opens one of
 * two views. A sentence with no sub-sentences that already has an evaluation gets the result
 * sheet, whose buttons go to EvaluationDialogListener. Every other sentence gets the activity's
 * sentence popup.
 */
package com.alvimex.book.ui;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.SubSentence;
import com.alvimex.book.view.dialog.SpeechEvaluationResultBottomSheetDialog;
import com.calneria.permission.PermissionCallback;

import java.util.List;

class SpeechEvaluationCallback implements PermissionCallback {
    final TBBookDetailsActivity outer;
    final Sentence sentence;

    @Override
    public void onPermissionGranted(String permission, int requestCode) {
    }

    @Override
    public void onRationale() {
    }

    @Override
    public void onPermissionDenied(String permission, int requestCode) {
    }

    @Override
    public void onFinish() {
        List<SubSentence> children = sentence.getChildren();
        // Hide the bottom controls while the popup or result sheet is open
        outer.setBottomControlsHidden(true);
        // A null children list and an empty one are treated alike. For example, a sentence with no
        // children and a null evaluation falls through to the popup.
        if (children == null || children.isEmpty()) {
            if (sentence.getSpeechEvaluation() != null) {
                // Unlike SentenceActionListener, this builder takes the activity's bookId, not the
                // sentence's.
                new SpeechEvaluationResultBottomSheetDialog.Builder(outer, outer.bookId, sentence)
                        .setActionListener(new EvaluationDialogListener(this))
                        .setDismissListener((dialog, dismissedByAction) -> outer.setBottomControlsHidden(!dismissedByAction))
                        .build()
                        .show();
                // This return keeps the sentence popup from opening on top of the result sheet.
                return;
            }
        }
        outer.showSentencePopup(sentence, false);
    }

    SpeechEvaluationCallback(final TBBookDetailsActivity outer, final Sentence sentence) {
        this.outer = outer;
        this.sentence = sentence;
    }
}
