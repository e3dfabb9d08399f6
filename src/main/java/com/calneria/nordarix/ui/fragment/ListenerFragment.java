/*
 * Manages the list of books added for listening: it shows the list or an empty state that prompts
 * the user to add a book, a "now playing" bar with the current book's cover and lesson name, and
 * download progress on book rows. A BookListPresenter created in onCreate is kept in the presenter
 * field; it loads the books when the activity is created and again after add, change and delete
 * events, and its results come back through showListenerBooks and showBookDeleted. The playing bar
 * is first filled from the database's playing audio, then kept up to date by EventBus events for
 * play state, seeking, deletion and playback UI updates. playingUiBound limits how often a
 * playback update rebinds the bar between a resume and the next pause.
 */
package com.calneria.nordarix.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.alvimex.book.view.MusicImageView;
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.BookChangedEvent;
import com.calneria.nordarix.event.BookEvent;
import com.calneria.nordarix.event.UpdatePlayingUIEvent;
import com.calneria.nordarix.event.CourseEvent;
import com.calneria.nordarix.event.SeekEvent;
import com.calneria.nordarix.event.TitledUrlEvent;
import com.calneria.nordarix.event.VisibilityEvent;
import com.calneria.nordarix.model.AudioModel;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.ui.adapter.ListenerBookAdapter;
import com.nordarix.ui.presenter.BookListPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.BookPaths;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

import contract.BookDetailContract;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListenerFragment extends MessageFragment implements View.OnClickListener, BookDetailContract.Presenter {

    private static final String TAG = "o";

    /**
     * Request code passed each time the add-book screen is opened: from the header button, the
     * empty state and the confirm dialog.
     */
    private static final int REQUEST_ADD_BOOK = 1006;

    private SmartRefreshLayout refreshLayout;

    private ImageView backButton;

    private ImageView addBookButton;

    private EmptyLayout emptyLayout;

    private RecyclerView bookList;

    private LinearLayout playingLayout;

    private MusicImageView coverImage;

    private TextView audioNameText;

    private Button startListenButton;

    private ListenerFragmentListener listener;

    private BookDetailContract.View2 presenter;

    private ListenerBookAdapter bookAdapter;

    /**
     * Book last shown in the playing bar; onDeleteAudioBookEvent compares deleted books with it.
     * It is not cleared when the bar is hidden.
     */
    private Book currentBook;

    /**
     * Reset to false on pause and on resume and set to true by the first UpdatePlayingUIEvent
     * after that; while it is true, updates that are not playing are ignored.
     */
    private boolean playingUiBound = false;

    /**
     * Implemented by the host activity; the reference is taken in onAttach only when the context
     * implements it.
     */
    public interface ListenerFragmentListener {

        void onBookSelected(Book book);

        void onBookRemoved(Book book);

        void finish();
    }

    /**
     * Turns the empty layout into an add-book prompt whose retry button opens the add-book screen,
     * and hides the playing bar because there is nothing to play.
     */
    private void showEmptyState() {
        emptyLayout.setErrorImage(R.drawable.icon_add_audio);
        emptyLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startAddBookForResult(getActivity(), REQUEST_ADD_BOOK);
            }
        });
        emptyLayout.setErrorText("添加书本音频才可以听哦～");
        emptyLayout.setRetryText("去添加");
        emptyLayout.showError();
        if (playingLayout != null) {
            playingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the playing audio from the database; when there is one, showPlayingBook makes the bar
     * visible again without spinning the cover, and when there is none the bar stays hidden.
     */
    private void loadPlayingAudio() {
        AudioModel audio = TextbookDao.getInstance(SPUtils.getApp()).getPlayingAudio();
        if (audio != null) {
            playingLayout.setVisibility(View.GONE);
            showPlayingBook(audio, false);
        } else {
            playingLayout.setVisibility(View.GONE);
        }
    }

    public static ListenerFragment newInstance() {
        ListenerFragment fragment = new ListenerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The bar becomes visible as soon as audio is non-null, even if the book lookup returns null;
     * in that case the text, cover and currentBook keep their previous values. The title is the
     * book name, a space, then the lesson name.
     */
    private void showPlayingBook(AudioModel audio, boolean spinCover) {
        if (audio != null) {
            playingLayout.setVisibility(View.VISIBLE);
            String publishingId = audio.getPublishingId();
            String bookId = audio.getBookId();
            Book book = TextbookDao.getInstance(SPUtils.getApp()).getListenerBook(publishingId, bookId);
            if (book != null) {
                currentBook = book;
                if (audioNameText != null) {
                    audioNameText.setText(book.getBookName() + " " + audio.getLessonName());
                }
                if (coverImage != null) {
                    Glide
                            .with(SPUtils.getApp())
                            .load(book.getImageUrl())
                            .into(coverImage);
                    // Only updatePlayingUIEvent asks for spinning; restoring from the database in
                    // loadPlayingAudio shows a still cover.
                    if (spinCover) {
                        coverImage.start();
                    }
                }
            }
        } else {
            playingLayout.setVisibility(View.GONE);
        }
    }

    private void initViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        backButton = rootView.findViewById(R.id.iv_back);
        addBookButton = rootView.findViewById(R.id.iv_add_book);
        emptyLayout = rootView.findViewById(R.id.emptylayout);
        bookList = rootView.findViewById(R.id.rv_booklist);
        playingLayout = rootView.findViewById(R.id.ll_playing);
        coverImage = rootView.findViewById(R.id.iv_audio_image);
        audioNameText = rootView.findViewById(R.id.tv_audio_name);
        startListenButton = rootView.findViewById(R.id.btn_start_listener);
        // Neither refresh nor load-more is enabled, so no gesture on this layout starts a load;
        // reloads come only from the presenter calls in this class.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        addBookButton.setOnClickListener(this);
        playingLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        startListenButton.setOnClickListener(this);
        ((SimpleItemAnimator) bookList.getItemAnimator()).setSupportsChangeAnimations(false);
        bookList.setLayoutManager(new LinearLayoutManager(getActivity()));
        bookAdapter = new ListenerBookAdapter(null);
        bookList.setAdapter(bookAdapter);
        bookAdapter.setDeleteListener(new ListenerBookAdapter.OnDeleteListener() {
            @Override
            public void onDelete(Book book) {
                // Deletion is delegated to the presenter; the outcome comes back in
                // showBookDeleted.
                if (presenter != null) {
                    presenter.deleteListenerBook(book);
                }
            }
        });
        bookAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Entries that are not Book instances are ignored on click.
                if(adapter.getData().get(position) instanceof Book){
                    Book book = ((Book) adapter.getData().get(position));
                    // If the book's resources are already on the device, the audio selection
                    // screen opens; otherwise the host decides what to do through onBookSelected.
                    if (BookPaths.hasBookResources(book.getPublishingId(), book.getBookId())) {
                        ActivityNavigator.startSelectAudio(getActivity(), book);
                    } else {
                        if (listener != null) {
                            listener.onBookSelected(book);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void showError(String error) {
        showShortToast(error);
    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public void showEmpty(boolean empty) {

    }

    /**
     * A null list and an empty list both lead to the empty state; any other list replaces the
     * adapter data and shows the content.
     */
    @Override
    public void showListenerBooks(List<Book> books) {
        if (books != null && !books.isEmpty()) {
            emptyLayout.showContent();
            if (bookAdapter != null) {
                bookAdapter.setNewData(books);
            }
        } else {
            showEmptyState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addBookEvent(CourseEvent event) {
        LogUtils.e(TAG, "event----->addBookEvent");
        if (presenter != null) {
            presenter.loadListenerBooks();
        }
    }

    /**
     * Removes the book from the adapter and then posts a BookEvent; this fragment also subscribes
     * to BookEvent, so onDeleteAudioBookEvent here hides the playing bar if that book was playing
     * and reloads the list. The emptiness check runs after the removal, so deleting the last book
     * shows the empty state.
     */
    @Override
    public void showBookDeleted(Book book) {
        if (book != null && bookAdapter != null) {
            bookAdapter.removeBook(book);
            EventBus.getDefault().post(new BookEvent(book));
            if (bookAdapter.getData().isEmpty()) {
                showEmptyState();
            }
        }
    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void setPresenter(BookDetailContract.View2 presenter) {
        this.presenter = presenter;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void noAddAudioEvent(SeekEvent event) {
        LogUtils.e(TAG, "event----->noAddAudioEvent");
        if (event != null) {
            playingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * By this point onCreateView has run and the views exist, so the book list load and the
     * playing-bar lookup can use them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (presenter != null) {
            presenter.loadListenerBooks();
        }
        loadPlayingAudio();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ListenerFragmentListener) {
            listener = (ListenerFragmentListener) context;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_book:
                ActivityNavigator.startAddBookForResult(getActivity(), REQUEST_ADD_BOOK);
                break;
            case R.id.btn_start_listener:
            // The start button and the playing bar do the same thing.
            case R.id.ll_playing:
                if (bookAdapter != null) {
                    // With no books added, a dialog offers to add one instead of opening the
                    // player; with at least one book, the play audio screen opens.
                    if (bookAdapter.getData().isEmpty()) {
                        new TwoButtonDialog.Builder(getActivity())
                                .setTitle("提示")
                                .setMessage("需要先添加书本才可以开始听")
                                .setCancelButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setConfirmButton("去添加", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ActivityNavigator.startAddBookForResult(getActivity(), REQUEST_ADD_BOOK);
                                    }
                                })
                                .build()
                                .show();
                    } else {
                        ActivityNavigator.startPlayAudio(getActivity(), null);
                    }
                }
                break;
            case R.id.iv_back:
                if (listener != null) {
                    listener.finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime and unregistered in onDestroy; several
        // handlers touch views without a null check, so they depend on the view existing when
        // events arrive.
        EventBus.getDefault().register(this);
        presenter = new BookListPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listener2, container, false);
        initViews(v);
        return v;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteAudioBookEvent(BookEvent event) {
        LogUtils.e(TAG, "event----->onDeleteAudioBookEvent");
        if (event != null) {
            Book book = event.getBook();
            if (book != null && currentBook != null) {
                // The deleted book is the one currently shown as playing
                if (book.getPublishingId().equals(currentBook.getPublishingId()) && book.getBookId().equals(currentBook.getBookId())) {
                    playingLayout.setVisibility(View.GONE);
                    // The cover is stopped here: a VisibilityEvent would show the bar again.
                    coverImage.setPlaying(false);
                }
            }
            // The list is reloaded whether or not the deleted book was the playing one.
            if (presenter != null) {
                presenter.loadListenerBooks();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteBookEvent(BookChangedEvent event) {
        LogUtils.e(TAG, "event----->onDeleteBookEvent");
        if (event != null) {
            // A BookChangedEvent only triggers a reload of the list.
            if (presenter != null) {
                presenter.loadListenerBooks();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            // Asks the presenter to hide its loading state, since this view is going away.
            presenter.hideLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(TitledUrlEvent event) {
        LogUtils.e(TAG, "event----->onDownloadEvent");
        if (event != null) {
            // The event's title carries the publishing id and its index carries the progress: -1
            // removes the row's progress, 42 shows 42, and 100 removes it as finished.
            String publishingId = event.getTitle();
            String url = event.getUrl();
            int progress = event.getIndex();
            // Negative means failed, 100 or more means finished; otherwise it is the progress
            if (progress < 0) {
                if (bookAdapter != null) {
                    bookAdapter.removeProgress(publishingId, url);
                }
            } else if (progress < 100) {
                if (bookAdapter != null) {
                    bookAdapter.setProgress(publishingId, url, progress);
                }
            } else {
                if (bookAdapter != null) {
                    bookAdapter.removeProgress(publishingId, url);
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again, and in onResume, focus goes to the audio
        // name text.
        if (!hidden && audioNameText != null) {
            audioNameText.requestFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag lets the first playback update after the next resume rebind the bar.
        playingUiBound = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        playingUiBound = false;
        if (audioNameText != null) {
            audioNameText.requestFocus();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playStatusEvent(VisibilityEvent event) {
        if (event != null && playingLayout != null) {
            LogUtils.e(TAG, "event----->playStatusEvent---" + event.getVisible());
            // Any VisibilityEvent shows the bar; its boolean only sets whether the cover plays.
            playingLayout.setVisibility(View.VISIBLE);
            boolean playing = event.getVisible();
            if (coverImage != null) {
                coverImage.setPlaying(playing);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatePlayingUIEvent(UpdatePlayingUIEvent event) {
        LogUtils.e(TAG, "event----->updatePlayingUIEvent");
        // After a resume the first update always rebinds, even when paused; after that only
        // updates with isPlaying true rebind, each one reloading the book and restarting the cover
        // spin.
        if (event != null && (!playingUiBound || event.isPlaying())) {
            playingUiBound = true;
            showPlayingBook(event.getAudio(), true);
        }
    }
}
