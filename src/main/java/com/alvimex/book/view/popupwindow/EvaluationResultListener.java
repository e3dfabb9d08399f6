/*
 * Receives the speech evaluator's callbacks for one popup and applies the outcome to it.
 */
package com.alvimex.book.view.popupwindow;

import com.google.gson.Gson;
import com.tencent.cloud.soe.entity.ClientException;
import com.tencent.cloud.soe.entity.ClientExceptionType;
import com.tencent.cloud.soe.entity.OralEvaluationRequest;
import com.tencent.cloud.soe.entity.ServerException;
import com.tencent.cloud.soe.listener.TAIListener;
import com.alvimex.book.bean.SpeechEvaluationResultBean;
import com.alvimex.book.data.database.BooksDBOpenHelper;

import holders.SentenceBox;

import org.greenrobot.eventbus.EventBus;

/**
 * onFinish stores the raw result, then updates the popup on the main thread. onError returns the popup to the retry state,
 * except for the cancel error that replacing or dismissing the controller reports.
 */
class EvaluationResultListener implements TAIListener {
    /**
     * Shared with the popup: this listener reads its current sentence, adapter and handler, and
     * drives its state.
     */
    final LongSentenceSpeechPopup popup;

    EvaluationResultListener(LongSentenceSpeechPopup popup){
        this.popup=popup;
    }

    @Override
    public void onError(OralEvaluationRequest oralEvaluationRequest, ClientException e, ServerException serverException, String response) {
        if (e != null && e.getCode() == ClientExceptionType.ORAL_EVALUATION_CANCEL.getCode()) return;
        // Posted to the popup's handler because views and state must be changed on the main
        // thread; re-enabling the button lets the user try again.
        popup.handler.post(() -> {
            popup.countdownProgress.setEnabled(true);
            popup.setState(LongSentenceSpeechPopup.STATE_RETRY, 0);
        });
    }

    @Override
    public void onFinish(String result) {

        // Persist the evaluation result
        if (popup.currentSubSentence != null) {
            // A selected sub-sentence takes precedence, and the whole sentence is stored only when
            // no sub-sentence is current. The raw result string is saved before parsing, so it is
            // kept even if it yields no usable result.
            BooksDBOpenHelper.getInstance().updateSubSentenceSpeechEvaluation(popup.currentSubSentence.getBookId(), popup.currentSubSentence.getSentenceId(), popup.currentSubSentence.getId(), result);
        } else {
            if (popup.sentence != null) {
                BooksDBOpenHelper.getInstance().updateSentenceSpeechEvaluation(popup.sentence.getBookId(), popup.sentence.getSentenceId(), result);
            }
        }
        // Parsed off the main thread; Gson returns null for an empty string, and the null checks
        // below then leave the sentence unchanged.
        SpeechEvaluationResultBean resultBean = new Gson().fromJson(result, SpeechEvaluationResultBean.class);
        popup.handler.post(() -> {
            popup.countdownProgress.setEnabled(true);
            popup.setState(LongSentenceSpeechPopup.STATE_RETRY, 0);
            // A sub-sentence result keeps the popup open and expands that row to show it, while a
            // whole-sentence result closes the popup and notifies the evaluation listener.
            if (popup.currentSubSentence != null) {
                if (resultBean != null && resultBean.getResult() != null) {
                    popup.currentSubSentence.setSpeechEvaluation(resultBean.getResult());
                    if (popup.splitAdapter != null) {
                        popup.splitAdapter.expandSentence(popup.currentSubSentence);
                    }
                }
            } else if (popup.sentence != null) {
                if (resultBean != null && resultBean.getResult() != null) {
                    popup.sentence.setSpeechEvaluation(resultBean.getResult());
                    popup.dismiss();
                    if (popup.evaluationListener != null) {
                        popup.evaluationListener.onSentenceEvaluated(popup.sentence);
                    }
                }
            }
            // Notify other screens about the updated sentence
            EventBus.getDefault().post(new SentenceBox(popup.sentence));
        });
    }

    /**
     * Unused callbacks of the evaluator interface.
     */
    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onVolumeDb(float volumeDb) {

    }

    @Override
    public void onVad() {

    }
}
