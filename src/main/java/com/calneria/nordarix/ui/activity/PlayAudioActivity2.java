/*
 * A playback screen that drives audio run by PlayAudioService2 and exchanges only Messenger
 * messages with it. onCreate reads the book from the intent or saved state, starts and binds the
 * service, then builds the views. On connection the activity sends message 0 carrying its reply
 * Messenger, then message 1 with the book. Service replies land in ActivityHandler, which updates
 * the title, cover, blurred background, subtitle, seek bar and play/pause icon, while buttons, the
 * seek bar and the bottom-sheet playlist become command messages. The play state lives in a view
 * tag that showPlayOrPause writes and togglePlayPause reads, and leaving the screen reports the
 * seek bar position and unbinds after sending message -1.
 */
package com.calneria.nordarix.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.alvimex.book.utils.common.TimeUtils;
import com.alvimex.book.view.MusicImageView;
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseActivity;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.VisibilityEvent;
import com.calneria.nordarix.manager.CurrentBookManager;
import com.calneria.nordarix.model.AudioModel;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.Level0Item;
import com.calneria.nordarix.model.SentenceModel;
import com.calneria.nordarix.service.PlayAudioService2;
import com.calneria.nordarix.service.PlayerAudioService;
import com.calneria.nordarix.ui.adapter.BottomSheetAdapter;
import com.calneria.nordarix.util.ActivityNavigator;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

public class PlayAudioActivity2 extends BaseActivity implements View.OnClickListener {
	BottomSheetAdapter audioAdapter;
	ImageView audioListButton;
	private BottomSheetBehavior bottomSheetBehavior;
	BottomSheetDialog bottomSheetDialog;
	MusicImageView coverImage;
	private Book currentBook;
	ImageView lastButton;
	ImageView nextButton;
	TextView progressView;
	TextView durationView;
	SeekBar progressBar;
	ImageView rootImage;
	/**
	 * Holds the seek bar position the user dragged to, or the one reportProgress last read. It is
	 * the value sent with MSG_SEEK.
	 */
	int seekTarget;
	/**
	 * This flag is true only between a user-driven change and the release of the touch. Calls from
	 * setProgress therefore never trigger a seek.
	 */
	boolean seeking;
	/**
	 * bindPlayService sets this to true before any connection exists. sendMessage and
	 * setCurrentBook also check serviceMessenger for that gap.
	 */
	boolean serviceBound;
	ImageView playModeButton;
	ImageView playPauseButton;
	private TextView sentenceView;
	TextView titleView;
	ImageView backButton;
	private ImageView closeSheetButton;

	private RecyclerView audioListView;
	private static final String INTENT_PARAM_LESSON_MODEL = "com.calneria.nordarix.intent_param_lesson_model";
	/**
	 * The view-tag key under which the play/pause button keeps a Boolean play state.
	 */
	private final int playPauseTagKey = R.id.key_tag_play_or_pause;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds it. Field initialisers
	 * run while the activity is constructed, so service replies are handled on the main thread.
	 */
	private final ActivityHandler handler = new ActivityHandler(this);
	Messenger serviceMessenger = null;
	/**
	 * Every outgoing message carries this Messenger as replyTo, so replies from the service reach
	 * the handler.
	 */
	private final Messenger replyMessenger = new Messenger(handler);

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceMessenger = new Messenger(service);
			try {
				// Message 0 carries only the reply Messenger. It is sent before the book so the
				// service has a way to answer.
				Message msg = Message.obtain(null, 0);
				msg.replyTo = replyMessenger;
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Both flags must be set before setCurrentBook runs on the next lines, or it returns
			// without sending anything.
			serviceBound = true;
			LogUtils.d(TAG, "service bound");
			// The book sent from onCreate would be dropped because serviceMessenger was still null
			// then, so it is sent again here.
			setCurrentBook(currentBook);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Until a reconnection, sendMessage and setCurrentBook drop every command without
			// notice.
			serviceMessenger = null;
			serviceBound = false;
			LogUtils.d(TAG, "service unbound");
		}
	};

	/**
	 * Uses the same extra key that restoreBook reads and onSaveInstanceState writes.
	 */
	public static Intent newIntent(Context context, Book book) {
		Intent intent = new Intent(context, PlayAudioActivity2.class);
		intent.putExtra(INTENT_PARAM_LESSON_MODEL, book);
		return intent;
	}

	/**
	 * The class is static and holds a weak reference, so queued replies do not keep a finished
	 * activity alive. Once the activity is collected, get() returns null, the instanceof test
	 * fails and the message is ignored.
	 */
	private static class ActivityHandler extends Handler {
		WeakReference<Activity> activityRef;

		ActivityHandler(Activity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final Activity activity = activityRef.get();

			if (activity instanceof PlayAudioActivity2) {
				PlayAudioActivity2 playAudioActivity = (PlayAudioActivity2) activity;
				// For MSG_SEND_DURATION and MSG_SENTENCE_ON_PROGRESS the payload must be a non-null
				// Integer, because unboxing null throws. For MSG_SEND_PROGRESS a null passes the cast
				// but throws at the first comparison in setProgress.
				switch (msg.what) {
					case PlayAudioService2.MSG_SEND_SENTENCE_BOOKS:
						//update audio list
						if (msg.obj != null) {
							playAudioActivity.updateAudioList((ArrayList<Book>) msg.obj);
						} else {
							playAudioActivity.updateAudioList(null);
						}
						break;
					case PlayAudioService2.MSG_SEND_DURATION:
						//set duration
						playAudioActivity.setDuration((Integer) msg.obj);
						break;
					case PlayAudioService2.MSG_SEND_PROGRESS:
						//set progress
						playAudioActivity.setProgress((Integer) msg.obj);
						break;
					case PlayAudioService2.MSG_SENTENCE_ON_PROGRESS:
						//update progress && state
						playAudioActivity.updateProgressAndState((Integer) msg.obj);
						break;
					case PlayAudioService2.MSG_UPDATE_PLAYER_UI:
						//show audio details
						if (msg.obj instanceof AudioModel) {
							playAudioActivity.showAudioDetails((AudioModel) msg.obj);
						}
						break;
					case PlayAudioService2.MSG_NOTIFY_SENTENCE_CHANGED:
						//subtitle's content
						if (msg.obj instanceof SentenceModel) {
							playAudioActivity.showSentence((SentenceModel) msg.obj);
						}
						break;
					case PlayAudioService2.MSG_SENTENCE_ON_CANCEL:
						if (msg.obj instanceof SentenceModel) {
							playAudioActivity.cancelSentence((SentenceModel) msg.obj);
						}
						break;
					// This constant comes from PlayerAudioService, not PlayAudioService2. The
					// switch compiles only while its value differs from every other case.
					case PlayerAudioService.MSG_SENTENCE_START:
						if (msg.obj instanceof SentenceModel) {
							playAudioActivity.startSentence((SentenceModel) msg.obj);
						}
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * The current position goes in obj and the bar's maximum in arg1. For example, a bar at 30000
	 * of 120000 sends obj 30000 and arg1 120000.
	 */
	private void reportProgress() {
		seekTarget = progressBar.getProgress();
		sendMessageWithArg(PlayAudioService2.MSG_UPDATE_PROGRESS_RANGE, seekTarget, progressBar.getMax());
	}

	private void sendDeleteAudio(AudioModel audioModel) {
		sendMessage(PlayAudioService2.MSG_DELETE_AUDIO, audioModel);
	}

	/**
	 * On confirm the book is keyed as publishingId + "|" + bookId, for example "p1|b2". Cancel
	 * only closes the dialog.
	 */
	private void showDeleteConfirm(final String publishingId, final String bookId, final String bookName) {
		TwoButtonDialog dialog = new TwoButtonDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定从音频列表中删除《" + bookName + "》吗？")
				.setCancelButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setConfirmButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sendMessage(PlayAudioService2.MSG_DELETE_LISTENER_BOOK, publishingId + "|" + bookId);
					}
				})
				.build();
		dialog.show();
	}

	/**
	 * The flag is set before the connection arrives, so unbindPlayService also unbinds a binding
	 * whose onServiceConnected never ran.
	 */
	private void bindPlayService() {
		bindService(new Intent(this, PlayAudioService2.class), serviceConnection, this.BIND_AUTO_CREATE);
		serviceBound = true;
	}

	/**
	 * The multiplication comes before the division, so integer rounding happens once. A 1920-pixel
	 * screen gives a peek height of 1280.
	 */
	private int getSheetPeekHeight() {
		int heightPixels = getResources().getDisplayMetrics().heightPixels;
		return (heightPixels * 2 / 3);
	}

	private void initViews() {
		backButton = findViewById(R.id.iv_back);
		titleView = findViewById(R.id.tv_title);
		rootImage = findViewById(R.id.iv_root);
		coverImage = findViewById(R.id.iv_cover);
		sentenceView = findViewById(R.id.tv_display);
		progressView = findViewById(R.id.tv_progress);
		progressBar = findViewById(R.id.seekbar);
		durationView = findViewById(R.id.tv_duration);
		playModeButton = findViewById(R.id.iv_play_mode);
		lastButton = findViewById(R.id.iv_last);
		playPauseButton = findViewById(R.id.iv_play_or_pause);
		nextButton = findViewById(R.id.iv_next);
		audioListButton = findViewById(R.id.iv_audio_list);

		backButton.setOnClickListener(this);
		playModeButton.setOnClickListener(this);
		lastButton.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		audioListButton.setOnClickListener(this);

		// The tag must start as a Boolean, because togglePlayPause unboxes it and would throw on
		// null before the service first replies.
		if (playPauseButton != null) {
			playPauseButton.setTag(playPauseTagKey, false);
		}

		// 0 = loop, 1 = shuffle, 2 = single
		int playMode = SPUtils.getPreference("com.calneria.nordarix.pref_key_listener_play_mode", PlayAudioService2.defaultPlayMode);
		// Any stored value other than 0, 1 or 2 keeps the icon from the layout.
		if (playMode == 0) {
			playModeButton.setImageResource(R.drawable.ic_play_mode_loop);
		} else if (playMode == 1) {
			playModeButton.setImageResource(R.drawable.ic_play_mode_shuffle);
		} else if (playMode == 2) {
			playModeButton.setImageResource(R.drawable.ic_play_mode_single);
		}

		// Changes made by setProgress arrive with fromUser false and are ignored. Only the release
		// of a drag sends one MSG_SEEK.
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				if (fromUser) {
					seeking = true;
					seekTarget = progress;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				if (seeking) {
					seeking = false;
					seekTo(seekTarget);
				}
			}
		});

		// A bundled drawable is blurred into the background until showAudioDetails replaces it
		// with the book cover.
		Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.test_cover, null);
		Blurry.with(this).radius(5).async().sampling(50).from(bg).into(rootImage);

		initBottomSheet();
	}

	/**
	 * On recreation the saved state wins over the intent. A null book is passed to
	 * CurrentBookManager as it is.
	 */
	private void restoreBook(@Nullable Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			currentBook = (Book) getIntent().getSerializableExtra(INTENT_PARAM_LESSON_MODEL);
		} else {
			currentBook = (Book) savedInstanceState.getSerializable(INTENT_PARAM_LESSON_MODEL);
		}
		CurrentBookManager.getInstance().setCurrentBook(currentBook);
	}

	private void playAudio(AudioModel audioModel) {
		sendMessage(PlayAudioService2.MSG_PLAY_AUDIO, audioModel);
	}

	/**
	 * Starting a sentence shows its text, starts the cover view and switches the button to pause.
	 */
	private void startSentence(SentenceModel sentenceModel) {
		showSentence(sentenceModel);
		if (coverImage != null) {
			coverImage.start();
		}
		showPlayOrPause(true);
	}

	/**
	 * Only the button state changes here. The subtitle keeps the last sentence shown.
	 */
	private void cancelSentence(SentenceModel sentenceModel) {
		showPlayOrPause(false);
		LogUtils.e("PLAYER","------cancelSentence---PlayAudioActivity2-------");
	}

	/**
	 * A null obj leaves msg.obj unset. Only the what code tells the service to skip.
	 */
	private void skipToPrevious() {
		sendMessage(PlayAudioService2.MSG_PLAY_PREVIOUS, null);
	}

	private void skipToNext() {
		sendMessage(PlayAudioService2.MSG_PLAY_NEXT, null);
	}

	/**
	 * The tag is the state last written by showPlayOrPause. The icon is not changed here; it only
	 * changes when the service replies with MSG_SENTENCE_ON_PROGRESS, MSG_SENTENCE_START or
	 * MSG_SENTENCE_ON_CANCEL.
	 */
	private void togglePlayPause() {
		if (playPauseButton != null) {
			boolean isPlaying = (boolean) playPauseButton.getTag(playPauseTagKey);


			// While playing, a tap sends the position through reportProgress; while paused, it
			// asks the service to replay the sentence.
			if (isPlaying) {
				reportProgress();
			} else {
				sendReplay();
			}
			// The event carries the state the tap asks for: true when playback was paused before
			// the tap.
			EventBus.getDefault().post(new VisibilityEvent(!isPlaying));

		}
	}

	private void sendReplay() {
		sendMessage(PlayAudioService2.MSG_REPLAY_SENTENCE, null);
	}

	/**
	 * The value is in seek bar units, the same units setDuration used for the bar's maximum.
	 */
	private void seekTo(int progress) {
		sendMessage(PlayAudioService2.MSG_SEEK, progress);
	}

	/**
	 * Commands are dropped without notice while unbound or not yet connected. A RemoteException is
	 * only printed.
	 */
	private void sendMessage(int cmd, Object obj) {
		if (serviceBound && serviceMessenger != null) {
			try {
				Message msg = Message.obtain(null, cmd);
				if (obj != null) {
					msg.obj = obj;
				}
				msg.replyTo = replyMessenger;
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The Object goes into msg.obj and the int into arg1.
	 */
	private void sendMessageWithArg(int cmd, Object obj, int arg) {
		if (serviceBound && serviceMessenger != null) {
			try {
				Message msg = Message.obtain(null, cmd);
				if (obj != null) {
					msg.obj = obj;
				}
				msg.arg1 = arg;
				msg.replyTo = replyMessenger;
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A duration of 0 or less leaves the label unchanged but still sets the maximum. For example,
	 * 0 gives a bar whose maximum is 0.
	 */
	private void setDuration(int duration) {
		if (durationView != null && duration > 0) {
			durationView.setText(TimeUtils.formatDuration(duration));
		}
		if (progressBar != null) {
			progressBar.setMax(duration);
		}
	}

	/**
	 * Integer.MAX_VALUE marks the end: the label shows 0 and the bar is filled. A value of 45000
	 * gives formatDuration(45000) and a bar at 45000, while 0 skips the label and sets the bar to
	 * 0.
	 */
	private void setProgress(Integer progress) {
		if (progressView != null && progress > 0) {
			if (progress == Integer.MAX_VALUE) {
				progressView.setText(TimeUtils.formatDuration(0L));
			} else {
				progressView.setText(TimeUtils.formatDuration(progress));
			}
		}
		if (progressBar != null) {
			if (progress == Integer.MAX_VALUE) {
				progressBar.setProgress(progressBar.getMax());
			} else {
				progressBar.setProgress(progress);
			}
		}
	}


	/**
	 * Each book becomes one Level0Item group with its AudioModels as children. A book with no
	 * audios still gets an empty group.
	 */
	private void updateAudioList(ArrayList<Book> audioList) {
		if (audioList != null && !audioList.isEmpty()) {
			if (audioAdapter != null) {
				ArrayList<MultiItemEntity> lessonList = new ArrayList<>();
				List<AudioModel> allAudios = new ArrayList<>();
				for (Book book : audioList) {
					Level0Item lesson = new Level0Item();
					lesson.setTitle(book.getBookName());
					lesson.setPublishingId(book.getPublishingId());
					lesson.setBookId(book.getBookId());
					lesson.setBookName(book.getBookName());
					List<AudioModel> audioModelList = book.getAudioModelList();
					if (audioModelList != null && !audioModelList.isEmpty()) {
						for (AudioModel audioModel : audioModelList) {
							allAudios.add(audioModel);
							lesson.addSubItem(audioModel);
						}
					}
					lessonList.add(lesson);
				}

				// setNewData replaces the whole list, and expandAll opens every book group so the
				// audios show at once.
				audioAdapter.setNewData(lessonList);
				audioAdapter.expandAll();
			}
		} else {
			if (audioAdapter != null) {
				audioAdapter.setNewData(null);
			}
			// An empty or null list ends the screen. The position is reported first, while the
			// service may still be bound.
			reportProgress();
			finish();
		}
	}

	/**
	 * The tag written here is what togglePlayPause reads later. MSG_SET_PLAYING is sent only when
	 * coverImage exists.
	 */
	private void showPlayOrPause(boolean showPause) {
		LogUtils.e("PLAYER", "showPlayOrPause-------------->" + showPause);
		if (playPauseButton != null) {
			if (showPause) {
				playPauseButton.setTag(playPauseTagKey, true);
				playPauseButton.setImageResource(R.drawable.ic_pause);
			} else {
				playPauseButton.setTag(playPauseTagKey, false);
				playPauseButton.setImageResource(R.drawable.ic_play);
			}
		}
		if (coverImage != null) {
			coverImage.setPlaying(showPause);
			// The Boolean is autoboxed into msg.obj. The service is told the play state on every
			// call, including each progress tick.
			sendMessage(PlayAudioService2.MSG_SET_PLAYING, showPause);
		}
	}

	/**
	 * Builds the playlist sheet once. The sheet is only shown and dismissed afterwards, never
	 * rebuilt.
	 */
	private void initBottomSheet() {
		View view = View.inflate(this, R.layout.dialog_bottomsheet, null);
		closeSheetButton = view.findViewById(R.id.iv_close_dialog_bottomsheet);
		audioListView = view.findViewById(R.id.rv_audio_list);

		closeSheetButton.setOnClickListener(this);

		audioAdapter = new BottomSheetAdapter(null);
		audioListView.setLayoutManager(new LinearLayoutManager(this));
		audioListView.setItemAnimator(new DefaultItemAnimator());
		audioListView.setAdapter(audioAdapter);
		audioAdapter.setListener(new BottomSheetAdapter.OnLessonActionListener() {
			@Override
			public void onBookDelete(String publishingId, String bookId, String bookName) {
				showDeleteConfirm(publishingId, bookId, bookName);
			}

			@Override
			public void onAudioClick(AudioModel audioModel) {
				// The sheet is closed before the play command is sent.
				if (bottomSheetDialog != null) {
					bottomSheetDialog.dismiss();
				}
				playAudio(audioModel);
			}

			@Override
			public void onAudioDelete(AudioModel audioModel) {
				sendDeleteAudio(audioModel);

			}

			@Override
			public void onBookClick(String publishingId, String bookId) {
				// The details screen opens only when the database returns the book.
				Book book = TextbookDao.getInstance(SPUtils.getApp()).getListenerBook(publishingId, bookId);
				if (book != null) {
					ActivityNavigator.startBookDetailsForResult(PlayAudioActivity2.this, 1007, book);
				}
			}
		});

		bottomSheetDialog = new BottomSheetDialog(this, R.style.bottomSheetDialog);
		bottomSheetDialog.setContentView(view);

		// setContentView wraps the view in the dialog's sheet container. getParent is only valid
		// after it, and BottomSheetBehavior.from needs that container.
		bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
		bottomSheetBehavior.setPeekHeight(getSheetPeekHeight());
		bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {
				// A sheet swiped away is dismissed and reset to collapsed. The next show() then
				// opens at the peek height instead of staying hidden.
				if (newState == BottomSheetBehavior.STATE_HIDDEN) {
					bottomSheetDialog.dismiss();
					bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
				}
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {

			}
		});
	}

	/**
	 * Every progress tick also starts the cover view and sets the pause icon. A paused UI
	 * therefore turns back to playing as soon as ticks arrive.
	 */
	private void updateProgressAndState(Integer progress) {
		setProgress(progress);
		if (coverImage != null) {
			coverImage.start();
		}
		showPlayOrPause(true);
	}

	private void selectAudio(AudioModel audioModel) {
		if (audioAdapter != null) {
			audioAdapter.updateHighlight(audioModel);
		}
	}

	/**
	 * The view is cleared first. A null model leaves it empty, English comes first and Chinese
	 * goes on a new line only after it, and two empty strings give "...". For example, English
	 * "Hello" with empty Chinese shows "Hello".
	 */
	private void showSentence(SentenceModel sentenceModel) {
		if (sentenceView != null) {
			sentenceView.setText("");
			if (sentenceModel != null) {
				String displayEN = sentenceModel.getDisplayEN();
				String displayCN = sentenceModel.getDisplayCN();

				if (!TextUtils.isEmpty(displayEN)) {
					sentenceView.append(displayEN);
				}
				if (!TextUtils.isEmpty(displayCN)) {
					if (!TextUtils.isEmpty(sentenceView.getText())) {
						sentenceView.append("\n");
					}
					sentenceView.append(displayCN);
				}
				if (TextUtils.isEmpty(displayEN) && TextUtils.isEmpty(displayCN)) {
					sentenceView.setText("...");
				}
			}
		}
	}

	/**
	 * The item is highlighted before the database lookup, so the playlist updates even when the
	 * book is not found and the title and cover stay as they were.
	 */
	private void showAudioDetails(AudioModel audioModel) {
		if (audioModel != null) {
			selectAudio(audioModel);
			String publishingId = audioModel.getPublishingId();
			String bookId = audioModel.getBookId();
			String lessonID = audioModel.getLessonID();
			Book book = TextbookDao.getInstance(SPUtils.getApp()).getListenerBook(publishingId, bookId);
			if (book != null) {
				CurrentBookManager.getInstance().setCurrentBook(book);
				if (titleView != null) {
					titleView.setText(book.getBookName() + " " + audioModel.getLessonName());
				}
				String imageUrl = book.getImageUrl();
				if (!TextUtils.isEmpty(imageUrl)) {
					// Glide gets the application context, so the request follows the application
					// lifecycle rather than this activity's.
					Glide.with(SPUtils.getApp()).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {

						@Override
						public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
							Blurry.with(SPUtils.getApp()).radius(5).async().sampling(50).from(resource).into(rootImage);
							if (coverImage != null) {
								coverImage.setImageBitmap(resource);
							}
						}

						@Override
						public void onLoadCleared(@Nullable Drawable placeholder) {

						}

					});
				}
			}
		}
	}

	/**
	 * Sends a final message to the play service and unbinds from it.
	 */
	void unbindPlayService() {
		if (serviceBound) {
			if (serviceMessenger != null) {
				try {
					// Message -1 carries the same reply Messenger that message 0 carried at
					// connection.
					Message msg = Message.obtain(null, -1);
					msg.replyTo = replyMessenger;
					serviceMessenger.send(msg);
				} catch (RemoteException ignored) {
				}
			}
			// unbindService does not call onServiceDisconnected, so the flag is cleared here. The
			// check makes a second call a no-op: onBackPressed and then onDestroy both call this
			// method, and a second unbindService with the same connection would throw.
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}

	/**
	 * Message 1 has arg1 and arg2 set to 0, and a null book sends no obj. Before connection the
	 * call returns, and onServiceConnected sends the book again.
	 */
	public void setCurrentBook(Book book) {
		if (!serviceBound || serviceMessenger == null) {
			return;
		}
		Message msg = Message.obtain(null, 1, 0, 0);
		if (book != null) {
			msg.obj = book;
		}
		try {
			serviceMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * super finishes the activity. Both reports are sent before the unbind, while onDestroy's
	 * later report is dropped because serviceBound is false by then.
	 */
	@Override
	public void onBackPressed() {
		reportProgress();
		super.onBackPressed();
		reportProgress();
		unbindPlayService();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_audio_list:
				if (bottomSheetDialog != null) {
					bottomSheetDialog.show();
				}
				break;
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_close_dialog_bottomsheet:
				if (bottomSheetDialog != null) {
					bottomSheetDialog.dismiss();
				}
				break;
			case R.id.iv_last:
				skipToPrevious();
				break;
			case R.id.iv_next:
				skipToNext();
				break;
			// The mode cycles 0→1→2→0 and is read fresh from preferences on each tap. An unknown
			// stored value changes nothing.
			case R.id.iv_play_mode:
				int playMode = SPUtils.getPreference("com.calneria.nordarix.pref_key_listener_play_mode", PlayAudioService2.defaultPlayMode);
				if (playMode == 0) {
					playModeButton.setImageResource(R.drawable.ic_play_mode_shuffle);
					showToast("已切换随机播放模式");
					SPUtils.setPreference("com.calneria.nordarix.pref_key_listener_play_mode", 1);
				} else if (playMode == 1) {
					playModeButton.setImageResource(R.drawable.ic_play_mode_single);
					showToast("已切换单曲循环模式");
					SPUtils.setPreference("com.calneria.nordarix.pref_key_listener_play_mode", 2);
				} else if (playMode == 2) {
					playModeButton.setImageResource(R.drawable.ic_play_mode_loop);
					showToast("已切换顺序播放模式");
					SPUtils.setPreference("com.calneria.nordarix.pref_key_listener_play_mode", 0);
				}
				break;
			case R.id.iv_play_or_pause:
				togglePlayPause();
				break;
			default:
				break;
		}
	}

	/**
	 * restoreBook runs before binding so currentBook is ready when onServiceConnected fires. The
	 * connection callback is posted to the main thread and runs only after onCreate returns, so
	 * the views exist by then. startService keeps the service running after the unbind.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// The content is laid out behind a transparent status bar.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);

		setContentView(R.layout.activity_play_audio2);
		restoreBook(savedInstanceState);
		startService(new Intent(this, PlayAudioService2.class));
		bindPlayService();
		initViews();
	}

	/**
	 * After a back-button exit these calls do nothing because the service is already unbound.
	 * After finish() from iv_back, they are what report the position and unbind.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		reportProgress();
		unbindPlayService();
	}

	/**
	 * MSG_SET_SENTENCE_MODE carries false after pause and true after resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		sendMessage(PlayAudioService2.MSG_SET_SENTENCE_MODE, false);
	}

	/**
	 * showAudioDetails may have put another book into CurrentBookManager, so the book this screen
	 * was opened with is put back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (currentBook != null) {
			CurrentBookManager.getInstance().setCurrentBook(currentBook);
		}
		sendMessage(PlayAudioService2.MSG_SET_SENTENCE_MODE, true);
	}


	/**
	 * Only the book from the intent or saved state is kept, not the one last shown by
	 * showAudioDetails.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (outState != null && currentBook != null) {
			outState.putSerializable(INTENT_PARAM_LESSON_MODEL, currentBook);
		}
		super.onSaveInstanceState(outState);
	}
}
