/*
 * Shows one Sentence's English and Chinese text in a bottom-anchored dialog with play/pause, split
 * and close buttons, and plays the sentence through the shared PlayerManager.
 * SentenceTranslationBuilder wires the views and window. On show, showSentence fills the text and
 * registers the player listener, and the sentence is then passed to PlayerManager.addResource. The
 * playing flag and pause button follow PlayerManager events for an equal Sentence. The split
 * button pauses shared playback and opens a SentenceSplitDialog, with splitOpen muting pausing and
 * start events until that dialog's dismiss callback clears it. Dismissing closes a showing split
 * dialog, pauses playback and unregisters the listener.
 */
package com.alvimex.book.view.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.SubSentence;
import com.alvimex.book.player.MediaResource;
import com.alvimex.book.player.PlayerControl;
import com.alvimex.book.player.PlayerManager;
import com.alvimex.book.utils.common.DebouncedClickListener;
import com.alvimex.book.utils.common.ScreenUtils;

import java.util.List;

import com.alvimex.book.R;

public class SentenceTranslationDialog extends AppCompatDialog {

    public static final String TAG = "SentenceTranslationDialog";

    private TextView englishText;
    private TextView chineseText;
    private LinearLayout splitButton;
    private LinearLayout pauseButton;
    private LinearLayout closeButton;
    private ImageView pauseIcon;
    private TextView pauseLabel;

    /**
     * Assigned only through showSentence; the builder keeps its own copy until the dialog is
     * shown.
     */
    private Sentence sentence;
    private SentenceTranslationListener listener;

    /**
     * Created on the first split request and reused afterwards; dismiss drops it only when it is
     * still showing.
     */
    private SentenceSplitDialog splitDialog;
    /**
     * Mirrors the pause button. It is written by setPlaying and showSentence and read by
     * togglePlayback to choose between pausing and enqueueing.
     */
    private boolean playing = false;
    private boolean splitOpen = false;
    /**
     * One instance, so that removeListener in dismiss matches the object added in showSentence.
     */
    private final PlayerControl.PlayerListener playerListener = new SentenceTranslationPlayerListener();

    public SentenceTranslationDialog(@NonNull Context context) {
        this(context, 0);
    }

    public SentenceTranslationDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    /**
     * With children, each text view gets the non-empty child texts joined by newlines, with null
     * children and empty strings skipped; for example, English texts "A", "" and "B" give "A\nB".
     * Without children the sentence's own texts are shown, with empty ones as "". A null sentence
     * leaves the views untouched.
     */
    private void updateTexts() {
        if (sentence == null) {
            return;
        }
        List<SubSentence> children = sentence.getChildren();
        boolean hasChildren = children != null && !children.isEmpty();
        if (hasChildren) {
            StringBuilder enBuilder = new StringBuilder();
            StringBuilder cnBuilder = new StringBuilder();
            for (SubSentence sub : children) {
                if (sub == null) {
                    continue;
                }
                String en = sub.getDisplayEN();
                if (!TextUtils.isEmpty(en)) {
                    if (enBuilder.length() > 0) {
                        enBuilder.append('\n');
                    }
                    enBuilder.append(en);
                }
                String cn = sub.getDisplayCN();
                if (!TextUtils.isEmpty(cn)) {
                    if (cnBuilder.length() > 0) {
                        cnBuilder.append('\n');
                    }
                    cnBuilder.append(cn);
                }
            }
            englishText.setText(enBuilder.toString());
            chineseText.setText(cnBuilder.toString());
        } else {
            englishText.setText(TextUtils.isEmpty(sentence.getDisplayEN()) ? "" : sentence.getDisplayEN());
            chineseText.setText(TextUtils.isEmpty(sentence.getDisplayCN()) ? "" : sentence.getDisplayCN());
        }
        // The split button appears only when there are children to split.
        splitButton.setVisibility(hasChildren ? View.VISIBLE : View.GONE);
    }

    /**
     * setOnClickListener replaces any earlier handler, so calling this again on each showSentence
     * does not stack listeners.
     */
    private void bindClickListeners() {
        splitButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showSplitDialog();
            }
        });
        pauseButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                togglePlayback();
            }
        });
        closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Returns early for a null sentence or one without children, the same rule that hides the
     * split button.
     */
    private void showSplitDialog() {
        if (sentence == null) {
            return;
        }
        List<SubSentence> subs = sentence.getChildren();
        if (subs == null || subs.isEmpty()) {
            return;
        }
        // This is set before pausing so that pausing and start events from the split dialog's
        // playback are ignored here. It is cleared again only by the split dialog's dismiss
        // callback.
        splitOpen = true;
        // Shared playback is paused and the button reset before the split dialog starts its own
        // player; a failing pause is ignored so the split dialog still opens.
        try {
            PlayerManager.getInstance().pause();
            setPlaying(false);
        } catch (Throwable ignored) {
        }
        // The dismiss callback is attached once, at creation; a reused split dialog only receives
        // the current sentence.
        if (splitDialog == null) {
            splitDialog = new SentenceSplitDialog.SentenceSplitBuilder(getContext())
                    .setSentence(sentence)
                    .setDismissListener(() -> {
                        splitOpen = false;
                        if (listener != null) {
                            listener.onSplitClose();
                        }
                    })
                    .build();
        } else {
            splitDialog.setSentence(sentence);
        }
        // onSplitOpen fires before the split dialog is shown; onSplitClose fires later from that
        // dialog's dismiss.
        if (listener != null) {
            listener.onSplitOpen();
        }
        splitDialog.show();
    }

    /**
     * Pausing resets the button at once, but starting waits for the player's start event, so a
     * sentence that never starts leaves the button on play.
     */
    private void togglePlayback() {
        if (sentence == null) {
            return;
        }
        PlayerManager mgr = PlayerManager.getInstance();
        if (playing) {
            mgr.pause();
            setPlaying(false);
        } else {
            // The flag is not set here. It becomes true only when onResourceStarted reports this
            // sentence.
            mgr.addResource(sentence);
        }
    }

    /**
     * Keeps the flag, the icon and the label in agreement.
     */
    private void setPlaying(boolean playing) {
        this.playing = playing;
        if (playing) {
            pauseIcon.setImageResource(R.drawable.icon_listener_book_pause);
            pauseLabel.setText("暂停");
        } else {
            pauseIcon.setImageResource(R.drawable.icon_listener_book_play);
            pauseLabel.setText("播放");
        }
    }

    @Override
    public void dismiss() {
        // Dismissing the split dialog here runs its own teardown and its dismiss callback, which
        // clears splitOpen and calls onSplitClose. Dropping the reference makes a later split
        // request build a new dialog.
        if (splitDialog != null && splitDialog.isShowing()) {
            splitDialog.dismiss();
            splitDialog = null;
        }
        // Each teardown step is wrapped on its own, so a failure in one does not skip the others
        // or super.dismiss.
        try {
            PlayerManager.getInstance().pause();
        } catch (Throwable ignored) {
        }
        try {
            PlayerManager.getInstance().removeListener(playerListener);
        } catch (Throwable ignored) {
        }
        super.dismiss();
    }

    public void setListener(SentenceTranslationListener listener) {
        this.listener = listener;
    }

    /**
     * Resets to the not-playing state, fills the texts, binds the buttons and registers the player
     * listener before calling super.show. The builder's show listener calls this on each show.
     */
    public void showSentence(Sentence sentence) {
        this.sentence = sentence;
        this.playing = false;
        updateTexts();
        bindClickListeners();
        setPlaying(false);
        PlayerManager.getInstance().addListener(playerListener);
        super.show();
    }

    public interface SentenceTranslationListener {
        void onSplitOpen();

        void onSplitClose();
    }

    public static class SentenceTranslationBuilder {
        private final Context context;
        private Sentence sentence;
        private SentenceTranslationListener listener;

        public SentenceTranslationBuilder(Context context) {
            this.context = context;
        }

        public SentenceTranslationBuilder setSentence(Sentence sentence) {
            this.sentence = sentence;
            return this;
        }

        public SentenceTranslationBuilder setListener(SentenceTranslationListener l) {
            this.listener = l;
            return this;
        }

        /**
         * The view fields and listener are assigned only here; the sentence reaches the dialog
         * only when the show listener passes it to showSentence.
         */
        public SentenceTranslationDialog build() {
            final SentenceTranslationDialog dialog = new SentenceTranslationDialog(context, R.style.dialogCommon);
            View content = LayoutInflater.from(context).inflate(R.layout.textbook_dialog_sentence_translation, null);
            dialog.addContentView(content, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(content);
            dialog.englishText = content.findViewById(R.id.tvEn);
            dialog.chineseText = content.findViewById(R.id.tvCn);
            dialog.splitButton = content.findViewById(R.id.btnSplit);
            dialog.pauseButton = content.findViewById(R.id.btnPause);
            dialog.closeButton = content.findViewById(R.id.btnClose);
            dialog.pauseIcon = content.findViewById(R.id.ivPause);
            dialog.pauseLabel = content.findViewById(R.id.tvPause);
            dialog.listener = listener;
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.BottomDialog_Animation);
                WindowManager.LayoutParams lp = window.getAttributes();
                // The window width is the screen width minus 32dp.
                lp.width = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(context, 32.0F);
                dialog.getWindow().setAttributes(lp);
            }
            // On every show the sentence is loaded and, if present, passed to
            // PlayerManager.addResource, the same call the play button makes; the button switches
            // to pause only once onResourceStarted reports this sentence.
            dialog.setOnShowListener(dialogInterface -> {
                dialog.showSentence(sentence);
                if (dialog.sentence != null) {
                    PlayerManager.getInstance().addResource(dialog.sentence);
                }
            });
            return dialog;
        }
    }

    /**
     * Only events for a Sentence equal to the one shown change the button, and updates are posted
     * to the main looper. Pausing and start events are skipped while the split dialog is open. Stop
     * and completion events are still handled.
     */
    private class SentenceTranslationPlayerListener implements PlayerControl.PlayerListener {
        @Override
        public void onResourcePausing(MediaResource resource) {
            if (splitOpen) {
                return;
            }
            if (resource instanceof Sentence) {
                // Matching uses equals, so an equal Sentence object supplied elsewhere also
                // counts; resources that are not Sentences are ignored.
                if (sentence != null && resource.equals(sentence)) {
                    new Handler(Looper.getMainLooper()).post(() -> getOuterDialog().setPlaying(false));
                }
            }
        }

        @Override
        public void onPreviousResource(MediaResource resource) {
        }

        @Override
        public void onResourceStopped(MediaResource resource) {
            if (resource instanceof Sentence) {
                if (sentence != null && resource.equals(sentence)) {
                    new Handler(Looper.getMainLooper()).post(() -> getOuterDialog().setPlaying(false));
                }
            }
        }

        @Override
        public void onResourceCompleted(MediaResource resource) {
            if (resource instanceof Sentence) {
                if (sentence != null && resource.equals(sentence)) {
                    new Handler(Looper.getMainLooper()).post(() -> getOuterDialog().setPlaying(false));
                }
            }
        }

        @Override
        public void onNextResource(MediaResource resource) {
        }

        @Override
        public void onProgressChanged(int position, int duration) {
        }

        @Override
        public void onResourceStarted(MediaResource resource, int duration) {
            if (splitOpen) {
                return;
            }
            if (resource instanceof Sentence) {
                if (sentence != null && resource.equals(sentence)) {
                    new Handler(Looper.getMainLooper()).post(() -> getOuterDialog().setPlaying(true));
                }
            }
        }

        private SentenceTranslationDialog getOuterDialog() {
            return SentenceTranslationDialog.this;
        }
    }
}
