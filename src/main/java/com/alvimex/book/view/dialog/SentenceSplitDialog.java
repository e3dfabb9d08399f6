/*
 * Shows a bottom-anchored dialog that lists the sub-sentences of one Sentence as numbered rows,
 * plays them through its own SentencePlayer, and keeps the row highlight, mode button and pause
 * button in step with playback. SentenceSplitBuilder inflates the layout, assigns every view field
 * and sizes the window; the view fields are assigned only there, so dialogs are meant to come from
 * the builder. Each time the dialog is shown, it registers a PlayerManager listener, rebuilds the
 * rows and restarts playback from the first row. Row taps and the mode and pause buttons drive the
 * player, while SentenceSplitPlaybackListener and the inner PlayerManager listener post highlight
 * and button updates back to the main looper. Dismissing the dialog stops and drops the player,
 * unregisters the listener and then notifies the dismiss listener.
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
import com.alvimex.book.player.SentencePlayer;
import com.alvimex.book.utils.common.DebouncedClickListener;
import com.alvimex.book.utils.common.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.alvimex.book.R;

public class SentenceSplitDialog extends AppCompatDialog {

	/**
	 * View references filled in by SentenceSplitBuilder.build; the constructors leave them null.
	 */
	private LinearLayout containerSubSentences;
	private LinearLayout originalButton;
	private LinearLayout modeButton;
	private LinearLayout pauseButton;
	private LinearLayout closeButton;
	private TextView modeLabel;
	private TextView pauseLabel;
	private ImageView modeIcon;
	private ImageView pauseIcon;

	private Sentence sentence;
	/**
	 * Created lazily by ensurePlayer and set back to null on dismiss; while it is null, row taps
	 * and the mode and pause buttons do nothing.
	 */
	private SentencePlayer player;
	private SentenceSplitDismissListener dismissListener;
	/**
	 * One instance, so that the object dismiss removes from PlayerManager is the same one the show
	 * listener added.
	 */
	private final PlayerControl.PlayerListener playerListener = new SentenceSplitPlayerListener();

	/**
	 * Sorted copy of the sentence's children; row i, itemViews entry i and the position passed to
	 * playFrom all refer to entry i of this list.
	 */
	private List<SubSentence> subSentences = new ArrayList<>();
	private final List<View> itemViews = new ArrayList<>();
	/**
	 * Holds only rows whose root view is a LinearLayout, and it is the list that highlighting
	 * indexes into.
	 */
	private final List<LinearLayout> itemLayouts = new ArrayList<>();

	public SentenceSplitDialog(@NonNull Context context) {
		this(context, 0);
	}

	public SentenceSplitDialog(@NonNull Context context, int theme) {
		super(context, theme);
	}

	public void setDismissListener(SentenceSplitDismissListener listener) {
		this.dismissListener = listener;
	}

	/**
	 * Works before or after showing: a live player gets the new sentence, and the rows are rebuilt
	 * either way. Showing the dialog rebuilds them again from the stored sentence.
	 */
	public void setSentence(Sentence sentence) {
		this.sentence = sentence;
		if (player != null) {
			player.setSentence(sentence);
		}
		populateSubSentences();
	}

	/**
	 * Out-of-range indexes, including -1, are ignored here, while highlightItem treats them as
	 * clearing every row.
	 */
	public void highlightItemAt(int index) {
		if (index < 0 || index >= itemLayouts.size()) {
			return;
		}
		highlightItem(index);
	}

	@Override
	public void dismiss() {
		if (player != null) {
			player.stop();
			player = null;
		}
		try {
			PlayerManager.getInstance().removeListener(playerListener);
		} catch (Throwable ignored) {
		}
		super.dismiss();
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}

	/**
	 * Clears all three lists and the container first, so repeated calls never duplicate rows. A
	 * null sentence or empty children leave the dialog with no rows.
	 */
	private void populateSubSentences() {
		subSentences.clear();
		itemViews.clear();
		itemLayouts.clear();

		if (containerSubSentences != null) {
			containerSubSentences.removeAllViews();
		}
		if (sentence == null) {
			return;
		}
		List<SubSentence> list = sentence.getChildren();
		if (list == null || list.isEmpty()) {
			return;
		}
		subSentences.addAll(list);
		// Rows follow ascending getSort. Collections.sort is stable, so children with equal sort
		// values keep their relative order, and only the local copy is reordered.
		Collections.sort(subSentences, new Comparator<SubSentence>() {
			@Override
			public int compare(SubSentence a, SubSentence b) {
				return Integer.compare(a.getSort(), b.getSort());
			}
		});

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Zero-padded to two digits: 7 children give "07", 12 give "12" and 100 give "100".
		final String total = (subSentences.size() < 10 ? "0" : "") + subSentences.size();

		for (int i = 0, size = subSentences.size(); i < size; i++) {
			final SubSentence subSentence = subSentences.get(i);
			// Captured per row so each click handler plays from its own index in the sorted list.
			final int position = i;
			View itemView = inflater.inflate(R.layout.textbook_item_subsentence, containerSubSentences, false);
			TextView tvIndex = itemView.findViewById(R.id.tvIndex);
			TextView tvTotal = itemView.findViewById(R.id.tvTotal);
			TextView tvSubEn = itemView.findViewById(R.id.tvSubEn);
			// Same padding, but one-based: with 7 children the third row shows "03" followed by "
			// /07".
			String indexText = (i + 1 < 10 ? "0" : "") + (i + 1);
			tvIndex.setText(indexText);
			tvTotal.setText(" /" + total);
			tvSubEn.setText(TextUtils.isEmpty(subSentence.getDisplayEN()) ? "" : subSentence.getDisplayEN());
			// A tap restarts playback from this row and switches the pause button to its playing
			// state at once, without waiting for a player event.
			itemView.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					if (player == null) {
						return;
					}
					player.playFrom(position);
					updatePauseView(true);
				}
			});
			containerSubSentences.addView(itemView);
			itemViews.add(itemView);
			if (itemView instanceof LinearLayout) {
				itemLayouts.add((LinearLayout) itemView);
			}
		}
		// An index of -1 matches no row, so every row starts with the normal background.
		highlightItem(-1);
	}

	private void toggleLoopMode() {
		if (player == null) {
			return;
		}
		// The mode is read back from the player afterwards, so the label shows the player's actual
		// mode rather than a guessed toggle.
		player.toggleMode();
		updateModeView();
	}

	private void togglePlayback() {
		if (player == null) {
			return;
		}
		// By this point a player exists, so ensurePlayer only re-sets the current sentence on it
		// before the isPlaying check.
		ensurePlayer();
		if (player.isPlaying()) {
			player.pause();
			updatePauseView(false);
		} else {
			player.play();
			updatePauseView(true);
		}
	}

	/**
	 * Gives exactly one row the playing background and every other row the normal one; any index
	 * outside 0..size-1 leaves all rows normal. SentenceSplitPlaybackListener calls this through a
	 * main-looper post.
	 */
	final void highlightItem(int index) {
		int count = itemLayouts.size();
		for (int i = 0; i < count; i++) {
			LinearLayout layout = itemLayouts.get(i);
			if (i == index) {
				layout.setBackgroundResource(R.drawable.textbook_bg_subsentence_item_playing);
			} else {
				layout.setBackgroundResource(R.drawable.textbook_bg_subsentence_item_normal);
			}
		}
	}

	private void updateModeView() {
		if (player == null) {
			return;
		}
		int mode = player.getMode();
		// Any mode other than MODE_SINGLE gets the sequential label and icon.
		if (mode == SentencePlayer.MODE_SINGLE) {
			modeLabel.setText("单句循环");
			if (modeIcon != null) {
				modeIcon.setImageResource(R.drawable.icon_long_sentence_single_loop);
			}
		} else {
			modeLabel.setText("顺序播放");
			if (modeIcon != null) {
				modeIcon.setImageResource(R.drawable.icon_long_sentence_order);
			}
		}
	}

	/**
	 * Relies on build having assigned pauseIcon and pauseLabel.
	 */
	final void updatePauseView(boolean playing) {
		if (playing) {
			pauseIcon.setImageResource(R.drawable.icon_listener_book_pause);
			pauseLabel.setText("暂停");
		} else {
			pauseIcon.setImageResource(R.drawable.icon_listener_book_play);
			pauseLabel.setText("播放");
		}
	}

	// Starts playback from the first sub-sentence and highlights it
	private void restartPlayback() {
		ensurePlayer();
		updateModeView();
		updatePauseView(true);
		// The index is reset to 0 and the first row highlighted before play, so playback starts at
		// the first sub-sentence.
		if (player != null) {
			player.updateIndex(0);
			highlightItem(0);
			player.play();
		}
	}

	private void bindClickListeners() {
		// The original and close buttons both dismiss, so either one runs the full teardown in
		// dismiss.
		originalButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				dismiss();
			}
		});
		modeButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				toggleLoopMode();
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
	 * The player is created once per show cycle and bound to a SentenceSplitPlaybackListener for
	 * this dialog. Whenever a sentence is set, it is re-set on every call, so the player holds the
	 * current one.
	 */
	private void ensurePlayer() {
		if (player == null) {
			player = new SentencePlayer();
			player.setListener(new SentenceSplitPlaybackListener(this));
		}
		if (sentence != null) {
			player.setSentence(sentence);
		}
	}

	public interface SentenceSplitDismissListener {
		void onDismiss();
	}

	public static class SentenceSplitBuilder {
		private final Context context;
		private Sentence sentence;
		private SentenceSplitDismissListener dismissListener;

		public SentenceSplitBuilder(Context context) {
			this.context = context;
		}

		public SentenceSplitBuilder setSentence(Sentence sentence) {
			this.sentence = sentence;
			return this;
		}

		public SentenceSplitBuilder setDismissListener(SentenceSplitDismissListener listener) {
			this.dismissListener = listener;
			return this;
		}

		public SentenceSplitDialog build() {
			final SentenceSplitDialog dialog = new SentenceSplitDialog(context, R.style.dialogCommon);
			View contentView = LayoutInflater.from(context).inflate(R.layout.textbook_dialog_sentence_split, null);
			dialog.addContentView(contentView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setContentView(contentView);
			dialog.containerSubSentences = contentView.findViewById(R.id.containerSubSentences);
			dialog.originalButton = contentView.findViewById(R.id.btnOriginal);
			dialog.modeButton = contentView.findViewById(R.id.btnMode);
			dialog.pauseButton = contentView.findViewById(R.id.btnPause);
			dialog.closeButton = contentView.findViewById(R.id.btnClose);
			dialog.modeLabel = contentView.findViewById(R.id.tvMode);
			dialog.modeIcon = contentView.findViewById(R.id.ivMode);
			dialog.pauseIcon = contentView.findViewById(R.id.ivPause);
			dialog.pauseLabel = contentView.findViewById(R.id.tvPause);
			dialog.sentence = sentence;
			dialog.dismissListener = dismissListener;
			Window window = dialog.getWindow();
			if (window != null) {
				window.setGravity(Gravity.BOTTOM);
				window.setWindowAnimations(R.style.BottomDialog_Animation);
				WindowManager.LayoutParams lp = window.getAttributes();
				// The window width is the screen width minus 32dp.
				lp.width = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(context, 32.0F);
				dialog.getWindow().setAttributes(lp);
			}
			dialog.bindClickListeners();
			// Each show registers the player listener again, rebuilds the rows from the stored
			// sentence and restarts playback from the first row; dismiss undoes the registration.
			dialog.setOnShowListener(dialogInterface -> {
				PlayerManager.getInstance().addListener(dialog.playerListener);
				dialog.populateSubSentences();
				dialog.restartPlayback();
			});
			return dialog;
		}

	}

	/**
	 * Reacts only to SubSentence resources from the shared PlayerManager, posting pause-button
	 * updates to the main looper so views are touched on the UI thread.
	 */
	private class SentenceSplitPlayerListener implements PlayerControl.PlayerListener {
		@Override
		public void onResourcePausing(MediaResource resource) {
			if (resource instanceof SubSentence) {
				new Handler(Looper.getMainLooper()).post(() -> getOuterDialog().updatePauseView(false));
			}
		}

		@Override
		public void onPreviousResource(MediaResource resource) {
		}

		@Override
		public void onResourceStopped(MediaResource resource) {
		}

		@Override
		public void onResourceCompleted(MediaResource resource) {
			if (resource instanceof SubSentence) {
				new Handler(Looper.getMainLooper()).post(() -> getOuterDialog().updatePauseView(false));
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
			if (resource instanceof SubSentence) {
				new Handler(Looper.getMainLooper()).post(() -> getOuterDialog().updatePauseView(true));
			}
		}

		private SentenceSplitDialog getOuterDialog() {
			return SentenceSplitDialog.this;
		}
	}
}
