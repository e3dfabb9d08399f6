/*
 * Writes the microphone audio of each evaluation to disk while it is scored. onStartRecord picks a
 * file name and opens a PCM stream, onAudioData queues each audio buffer for writing, and
 * onStopRecord closes the stream and converts the PCM file to WAV. All file work runs on one
 * single-thread executor, so these steps run in the order they were queued. It also flips the
 * popup's isRecording flag and resets its recording visuals.
 */
package com.alvimex.book.view.popupwindow;

import com.tencent.cloud.soe.audio.utils.WavCache;
import com.tencent.cloud.soe.entity.OralEvaluationRequest;
import com.tencent.cloud.soe.listener.OralEvaluationStateListener;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.SubSentence;
import com.alvimex.book.utils.common.AppFileUtils;

import java.io.DataOutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class RecordingStateListener implements OralEvaluationStateListener {
    final Sentence sentence;
    final List subSentences;
    final LongSentenceSpeechPopup popup;
    /**
     * Created on the first start and kept for later recordings of the same popup.
     */
    ExecutorService executor;
    DataOutputStream pcmStream;
    String pcmDirectory;
    String pcmFileName;

    RecordingStateListener(LongSentenceSpeechPopup popup, Sentence sentence, List subSentences) {
        this.popup = popup;
        this.sentence = sentence;
        this.subSentences = subSentences;

        this.pcmFileName = null;
        this.pcmDirectory = null;
    }

    @Override
    public void onStartRecord(OralEvaluationRequest evaluationRequest) {

        popup.isRecording = true;
        popup.handler.post(() -> popup.countdownProgress.setEnabled(true));

        if (null == executor) {
            executor = Executors.newSingleThreadExecutor();
        }

        // The directory always comes from the whole sentence, even when a sub-sentence is
        // recorded.
        pcmDirectory = AppFileUtils.getRecordDirCreated(sentence.getBookId(), sentence.getPageNo());
        pcmFileName = null;
        // With sub-sentences the name uses the adapter's current sub-sentence id; otherwise the id
        // passed is -1.
        if (popup.splitAdapter != null && subSentences != null && !subSentences.isEmpty()) {
            SubSentence currentSubSentence = popup.splitAdapter.getCurrentSentence();
            if (currentSubSentence != null) {
                pcmFileName = AppFileUtils.buildPcmFileName(sentence.getSentenceId(), currentSubSentence.getId());
            }
        } else {
            pcmFileName = AppFileUtils.buildPcmFileName(sentence.getSentenceId(), -1);
        }

        // A timestamp name is used when no name was built or the built name is empty.
        if (pcmFileName == null || pcmFileName.isEmpty()) {
            pcmFileName = System.currentTimeMillis() + ".pcm";
        }

        // Copied into locals so the queued task uses this recording's name even if the fields
        // change before it runs.
        final String directory = pcmDirectory;
        final String fileName = pcmFileName;
        // pcmStream is assigned on the executor thread, and audio tasks queued after this one read
        // it on that same thread.
        executor.execute(() -> pcmStream = WavCache.creatPmcFileByPath(directory, fileName));
    }

    @Override
    public void onStopRecord(OralEvaluationRequest evaluationRequest) {

        popup.isRecording = false;

        popup.handler.post(() -> {
            popup.countdownText.hide();
            popup.countdownProgress.reset();
            popup.recordAnimationLeft.cancelAnimation();
            popup.recordAnimationLeft.setProgress(0f);
            popup.recordAnimationRight.cancelAnimation();
            popup.recordAnimationRight.setProgress(0f);
        });

        final String directory = pcmDirectory;
        final String fileName = pcmFileName;
        // Queued behind all pending audio writes, so the stream is closed and converted only after
        // the last buffer is saved.
        executor.execute(() -> {
            WavCache.closeDataOutputStream(pcmStream);
            WavCache.makePCMFileToWAVFile(directory, fileName);
        });
    }

    @Override
    public void onAudioData(short[] data, int size) {

        executor.execute(new SaveAudioTask(this, data, size));
    }
}
