/*
 * Shows the user's listener books and a "now playing" bar, and routes taps to adding, selecting,
 * downloading or playing audio. The presenter loads and deletes books and reports back through the
 * contract methods at the bottom (showListenerBookList, showDeleteListenerBook). The bar is filled
 * from the database's playing audio at start and from EventBus events later. Those events also
 * update download progress in rows and reload the list after books are added or deleted. The
 * isUpdate flag shares state between the lifecycle callbacks and updatePlayingUIEvent to throttle
 * bar refreshes.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.alvimex.book.view.MusicImageView;
import com.alvimex.book.view.dialog.TBDialog;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseFragment;
import com.calneria.nordarix.data.database.BooksDBOpenHelper;
import com.calneria.nordarix.event.AddBookEvent;
import com.calneria.nordarix.event.DeleteAudioBookEvent;
import com.calneria.nordarix.event.DeleteBookEvent;
import com.calneria.nordarix.event.DownloadEvent;
import com.calneria.nordarix.event.NoAddAudioEvent;
import com.calneria.nordarix.event.PlayStatusEvent;
import com.calneria.nordarix.event.UpdatePlayingUIEvent;
import com.calneria.nordarix.model.AudioModel;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.ui.adapter.ListenerBookAdapter;
import com.calneria.nordarix.ui.contract.ListenerContract;
import com.calneria.nordarix.ui.presenter.ListenerPresenter;
import com.calneria.nordarix.util.BookUtil;
import com.calneria.nordarix.util.JumpUtils;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListenerFragment2 extends BaseFragment implements View.OnClickListener, ListenerContract.View {

    private static final String TAG = ListenerFragment2.class.getSimpleName();

    private ListenerContract.Presenter mPresenter;
    /**
     * Set only when the host activity implements the interface, so every use is null-checked and
     * back or download taps do nothing otherwise.
     */
    private OnItemClickListener onItemClickListener;

    private ListenerBookAdapter mAdapter;

    private EmptyLayout emptylayout;
    private SmartRefreshLayout refreshLayout;
    private ImageView iv_back, iv_add_book;
    private RecyclerView rv_booklist;
    private LinearLayout ll_playing;
    private MusicImageView iv_audio_image;
    private TextView tv_audio_name;
    private Button btn_start_listener;
    /**
     * Book behind the audio last shown in the bar; onDeleteAudioBookEvent compares deleted books
     * against it to decide whether to hide the bar.
     */
    private Book currentPlayingBook;

    /**
     * Gate for non-forced UpdatePlayingUIEvents: the first one applied sets it true, and onResume
     * and onPause reset it to false.
     */
    private boolean isUpdate = false;

    /**
     * Takes no parameters, so the arguments bundle stays empty.
     */
    public static ListenerFragment2 newInstance() {
        ListenerFragment2 fragment = new ListenerFragment2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnItemClickListener)
            onItemClickListener = (OnItemClickListener) context;
    }

    /**
     * Callbacks to the host; this fragment calls finish for the back button and onDownloadBook for
     * books not yet on the device.
     */
    public interface OnItemClickListener {
        void onItemLongClick(Book book);

        void finish();

        void onDownloadBook(Book book);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events keep arriving while the
        // fragment is paused or hidden.
        EventBus.getDefault().register(this);
        // Built before any view exists; the first list load waits until onActivityCreated, when
        // the views it fills are set up.
        mPresenter = new ListenerPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listener2, container, false);
        setupUI(view);
        return view;
    }

    private void setupUI(View fragmentView) {
        refreshLayout = fragmentView.findViewById(R.id.refreshLayout);
        iv_back = fragmentView.findViewById(R.id.iv_back);
        iv_add_book = fragmentView.findViewById(R.id.iv_add_book);
        emptylayout = fragmentView.findViewById(R.id.emptylayout);
        rv_booklist = fragmentView.findViewById(R.id.rv_booklist);
        ll_playing = fragmentView.findViewById(R.id.ll_playing);
        iv_audio_image = fragmentView.findViewById(R.id.iv_audio_image);
        tv_audio_name = fragmentView.findViewById(R.id.tv_audio_name);
        btn_start_listener = fragmentView.findViewById(R.id.btn_start_listener);

        // The list has no pull-to-refresh or paging; it reloads only through presenter calls
        // triggered by lifecycle and events.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        iv_add_book.setOnClickListener(this);
        ll_playing.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_start_listener.setOnClickListener(this);

        ((SimpleItemAnimator) rv_booklist.getItemAnimator()).setSupportsChangeAnimations(false);
        rv_booklist.setHasFixedSize(true);
        rv_booklist.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with no data; showListenerBookList fills it once the presenter answers.
        rv_booklist.setAdapter(mAdapter = new ListenerBookAdapter(null));
        mAdapter.setOnItemChildClickListener(new ListenerBookAdapter.OnItemChildClickListener() {
            @Override
            public void deleteBook(Book book) {
                if (mPresenter != null)
                    mPresenter.deleteListenerBook(book);
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (adapter.getData().get(position) instanceof Book) {
                    Book book = (Book) adapter.getData().get(position);
                    // A downloaded book opens audio selection; any other book goes to the host to
                    // download, and its progress comes back as DownloadEvent.
                    if (BookUtil.isDownload(book.getPublishingId(), book.getBookId())) {
                        JumpUtils.goToSelectAudioActivity(getActivity(), book);
                    } else {
                        if (onItemClickListener != null)
                            onItemClickListener.onDownloadBook(book);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_book:
                // 1006 is the request code used by every add-book jump in this fragment.
                JumpUtils.goToAddBookActivity(getActivity(), 1006);
                break;
            case R.id.btn_start_listener:
            case R.id.ll_playing:
                // The bar and the start button share this path: with no books a dialog offers to
                // add one, otherwise the player opens with a null book.
                if (mAdapter != null) {
                    if (mAdapter.getData().isEmpty()) {
                        new TBDialog.Builder(getActivity())
                                .setTitle("提示")
                                .setMessage("需要先添加书本才可以开始听")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("去添加", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        JumpUtils.goToAddBookActivity(getActivity(), 1006);
                                    }
                                }).create().show();
                    } else {
                        JumpUtils.goToPlayAudioActivity(getActivity(), null);
                    }
                }
                break;
            case R.id.iv_back:
                if (onItemClickListener != null)
                    onItemClickListener.finish();
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the presenter's reply can safely touch emptylayout and
        // mAdapter.
        if (mPresenter != null) {
            mPresenter.loadListenerBookList();
        }
        // Restores the bar from the database on start, before any play event arrives.
        showPlayingUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the first non-forced UpdatePlayingUIEvent after returning to the screen refresh the
        // bar again.
        isUpdate = false;
        if (tv_audio_name != null)
            tv_audio_name.requestFocus();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (tv_audio_name != null)
                tv_audio_name.requestFocus();
        }
    }

    private void showPlayingUI() {
        // Both branches hide the bar first; when an audio is playing, setPlayingUI makes it
        // visible again and fills it without starting the cover animation.
        AudioModel audioModel = BooksDBOpenHelper.getInstance(SPUtils.getApp()).queryAudioInPlaying();
        if (audioModel != null) {
            ll_playing.setVisibility(View.GONE);
            setPlayingUI(audioModel, false);
        } else {
            ll_playing.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        isUpdate = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mPresenter != null)
            mPresenter.unsubscribe();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void noAddAudioEvent(NoAddAudioEvent event) {
        LogUtils.e(TAG, "event----->noAddAudioEvent");
        if (event != null) {
            // Hides the bar when no audio has been added.
            ll_playing.setVisibility(View.GONE);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playStatusEvent(PlayStatusEvent event) {
        if (event != null && ll_playing != null) {
            LogUtils.e(TAG, "event----->playStatusEvent---" + event.isPlaying());
            // Any play status shows the bar, even if it was hidden, and starts or pauses the cover
            // according to the flag.
            ll_playing.setVisibility(View.VISIBLE);
            boolean isPlaying = event.isPlaying();
            if (iv_audio_image != null)
                iv_audio_image.playOrPause(isPlaying);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatePlayingUIEvent(UpdatePlayingUIEvent event) {
        LogUtils.e(TAG, "event----->updatePlayingUIEvent");
        if (event != null) {
            // Example: after onResume isUpdate is false, so the first event is applied and sets it
            // true; a second non-forced event is ignored until a forced one, or a pause or resume,
            // comes.
            if (!isUpdate || event.isForceUpdate()) {
                isUpdate = true;
                // Passes true, so the cover animation starts as well.
                setPlayingUI(event.getAudioModel(), true);
            }
        }
    }

    private void setPlayingUI(AudioModel audioModel, boolean isPlaying) {
        if (audioModel != null) {
            ll_playing.setVisibility(View.VISIBLE);
            String publishingId = audioModel.getPublishingId();
            String bookId = audioModel.getBookId();
            // The bar gets text and cover only when the audio's book is still in the listener
            // list; if the query returns null the bar stays visible with its previous content and
            // currentPlayingBook is unchanged.
            Book book = BooksDBOpenHelper.getInstance(SPUtils.getApp()).queryListenerBook(publishingId, bookId);
            if (book != null) {
                currentPlayingBook = book;
                if (tv_audio_name != null)
                    tv_audio_name.setText(book.getBookName() + " " + audioModel.getLessonName());
                if (iv_audio_image != null) {
                    Glide.with(SPUtils.getApp()).load(book.getImageUrl()).into(iv_audio_image);
                    if (isPlaying) {
                        iv_audio_image.startAnimation();
                    }
                }
            }
        } else {
            ll_playing.setVisibility(View.GONE);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addBookEvent(AddBookEvent event) {
        LogUtils.e(TAG, "event----->addBookEvent");
        if (mPresenter != null)
            mPresenter.loadListenerBookList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(DownloadEvent event) {
        LogUtils.e(TAG, "event----->onDownloadEvent");
        if (event != null) {
            String publishingId = event.getPublishingId();
            String bookId = event.getBookId();
            int progress = event.getProgress();
            // A negative value and 100 or more both end the row's download display; 0 to 99 show
            // progress, for example 42 updates the row to 42.
            if (progress < 0) {
                if (mAdapter != null)
                    mAdapter.setItemDownloadEnd(publishingId, bookId);
            } else if (progress < 100) {
                if (mAdapter != null)
                    mAdapter.setItemProgress(publishingId, bookId, progress);
            } else {
                if (mAdapter != null)
                    mAdapter.setItemDownloadEnd(publishingId, bookId);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteAudioBookEvent(DeleteAudioBookEvent event) {
        LogUtils.e(TAG, "event----->onDeleteAudioBookEvent");
        if (event != null) {
            Book book = event.getBook();
            // A book matches only when both its publishing id and book id equal those of the
            // playing book.
            if (book != null && currentPlayingBook != null)
                if (book.getPublishingId().equals(currentPlayingBook.getPublishingId())
                        && book.getBookId().equals(currentPlayingBook.getBookId())) {
                    ll_playing.setVisibility(View.GONE);
                    // The cover is stopped here: a PlayStatusEvent would show the bar again.
                    iv_audio_image.playOrPause(false);
                }
            // Reloads whether or not the deleted book was playing; this event is also posted by
            // showDeleteListenerBook, so a local delete removes the row and then reloads the whole
            // list.
            if (mPresenter != null)
                mPresenter.loadListenerBookList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteBookEvent(DeleteBookEvent event) {
        LogUtils.e(TAG, "event----->onDeleteBookEvent");
        if (event != null) {
            // Any deleted book triggers a full reload from the presenter.
            if (mPresenter != null)
                mPresenter.loadListenerBookList();
        }
    }


    /**
     * Loading, no-data and retry states from the contract are not shown; an empty list is handled
     * in showListenerBookList instead.
     */
    @Override
    public void setLoadingView(boolean active) {

    }

    @Override
    public void setNoDataView(boolean active) {

    }

    @Override
    public void setRetryView(boolean active) {

    }

    @Override
    public void showListenerBookList(List<Book> list) {
        // A null or empty list shows the empty state and leaves the adapter's data as it was.
        if (list != null && !list.isEmpty()) {
            emptylayout.showContent();
            if (mAdapter != null)
                mAdapter.setNewData(list);
        } else {
            showEmpty();
        }
    }

    /**
     * Reuses the layout's error view as an add-book prompt, with the retry button leading to
     * add-book, and hides the bar since nothing can be played.
     */
    private void showEmpty() {
        emptylayout.setErrorImage(R.drawable.icon_add_audio);
        emptylayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtils.goToAddBookActivity(getActivity(), 1006);
            }
        });
        emptylayout.setErrorText("添加书本音频才可以听哦～");
        emptylayout.setRetryText("去添加");
        emptylayout.showError();
        if (ll_playing != null)
            ll_playing.setVisibility(View.GONE);
    }

    @Override
    public void showDeleteListenerBook(Book book) {
        if (book != null && mAdapter != null) {
            // Removes the row locally, then broadcasts so subscribers, this fragment included,
            // hide the bar if that book was playing.
            mAdapter.deleteBook(book);
            EventBus.getDefault().post(new DeleteAudioBookEvent(book));
            // After the last row is removed the empty prompt replaces the list at once, before any
            // reload returns.
            if (mAdapter.getData().isEmpty()) {
                showEmpty();
            }
        }
    }

    @Override
    public void showErrorMsg(String msg) {
        // Shows the presenter's message as a toast through BaseFragment.
        showToast(msg);
    }

    @Override
    public void setPresenter(ListenerContract.Presenter presenter) {
        // Replaces the presenter built in onCreate; later loads, deletes and unsubscribe go to
        // this one.
        this.mPresenter = presenter;
    }
}
