/*
 * Shows one book page's sentences in a vertical list. onCreate reads the book id, subject and Page
 * from arguments or saved state and creates a PageImagePresenter, and onViewCreated asks that
 * presenter for the page's sentences. The SentenceContract.View2 callbacks showSentences and
 * showLoadSentencesError then fill the list or show the empty state. Row taps and
 * selectPlayingSentence pass a Sentence to a host that implements SentenceSelectListener, and the
 * host drives highlighting, paused state and scrolling through public methods that delegate to
 * BookListenerPageAdapter. The fragment is registered on the default EventBus from onCreate to
 * onDestroy.
 */
package com.alvimex.book.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.R;

import com.alvimex.book.bean.Page;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.SubSentence;
import com.alvimex.book.player.MediaResource;
import com.alvimex.book.player.PlayerManager2;
import com.alvimex.book.ui.adapter.BookListenerPageAdapter;
import com.alvimex.book.ui.presenter.PageImagePresenter;
import com.alvimex.book.utils.TextbookSdk;

import holders.SentenceBox;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import book.contract.SentenceContract;

/**
 * 书籍听力内容片段（垂直 RecyclerView）
 */
public class BookListenerPageFragment extends Fragment implements SentenceContract.View2 {

    public static final String ARG_BOOK_ID = "com.alvimex.textbook.argument_book_id";
    public static final String ARG_BOOK_SUBJECT = "com.alvimex.textbook.argument_book_subject";
    public static final String ARG_PAGE_BEAN = "com.alvimex.textbook.argument_page_bean";
    private static final String TAG = "c";

    private String bookId;
    private String bookSubject = "EN";
    private Page page;
    private RecyclerView recyclerView;
    private BookListenerPageAdapter adapter;
    private LinearLayout noDataLayout;
    private LinearLayout loadingLayout;
    private TextView progressText;
    private SentenceContract.Presenter presenter;
    /**
     * Null when the host does not implement SentenceSelectListener; row taps and
     * selectPlayingSentence then report nothing.
     */
    private SentenceSelectListener listener;

    public interface SentenceSelectListener {
        void onSentenceSelected(Sentence sentence);
    }

    public BookListenerPageFragment() {
        // Required empty public constructor
    }

    public static BookListenerPageFragment newInstance(String bookId, String bookSubject, Page page) {
        BookListenerPageFragment fragment = new BookListenerPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BOOK_ID, bookId);
        args.putString(ARG_BOOK_SUBJECT, bookSubject);
        args.putParcelable(ARG_PAGE_BEAN, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof SentenceSelectListener) {
            listener = (SentenceSelectListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the @Subscribe handler gets
        // SentenceBox events even while the view is destroyed but the fragment still exists.
        EventBus.getDefault().register(this);
        // After recreation, saved state takes priority over arguments. A key missing from the
        // bundle that is read yields null, and for the subject that replaces the "EN" default.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                bookId = getArguments().getString(ARG_BOOK_ID);
                bookSubject = getArguments().getString(ARG_BOOK_SUBJECT);
                page = getArguments().getParcelable(ARG_PAGE_BEAN);
            }
        } else {
            bookId = savedInstanceState.getString(ARG_BOOK_ID);
            bookSubject = savedInstanceState.getString(ARG_BOOK_SUBJECT);
            page = savedInstanceState.getParcelable(ARG_PAGE_BEAN);
        }

        // 创建时通过 setPresenter 回调绑定到本视图
        new PageImagePresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onLoadFinish();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Writes back the same three keys that onCreate reads, so a recreated fragment restores
        // its page without relying on arguments.
        outState.putString(ARG_BOOK_ID, bookId);
        outState.putString(ARG_BOOK_SUBJECT, bookSubject);
        outState.putParcelable(ARG_PAGE_BEAN, page);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.textbook_fragment_tb_book_listener_page, container, false);

        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreate has bound the presenter, so loadSentences can reach it; a null page
        // skips loading entirely.
        if (page != null) {
            loadSentences(page.getIncludeSentenceCount());
        }
    }

    private void initViews(View view) {
        noDataLayout = view.findViewById(R.id.ll_no_data);
        loadingLayout = view.findViewById(R.id.ll_loading);
        progressText = view.findViewById(R.id.tv_progress);
        recyclerView = view.findViewById(R.id.rv_sentences);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with no data; showSentences later supplies the list through setNewData.
        adapter = new BookListenerPageAdapter(null);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener((adapter, v, position) -> {
            // Rows that are not Sentence objects are ignored, and with no listener a tap does
            // nothing.
            Object item = adapter.getData().get(position);
            if (item instanceof Sentence) {
                Sentence entity = (Sentence) item;
                if (listener != null) {
                    listener.onSentenceSelected(entity);
                }
            }
        });
    }

    /**
     * Picks the sentence to report: the player's resource at index 0 if it is a Sentence found in
     * this page's list, otherwise the list's first item. For example, if the player holds a
     * sentence from another page, indexOf returns -1 and the first sentence is reported. Returns
     * true only when the list is non-empty and a listener exists, so the caller can tell whether
     * anything was selected.
     */
    public boolean selectPlayingSentence() {
        if (adapter != null) {
            List<?> sentences = adapter.getData();
            if (!sentences.isEmpty() && listener != null) {
                PlayerManager2 playerManager2 = PlayerManager2.getInstance(TextbookSdk.getAppContext());
                MediaResource mediaResource = playerManager2.getResource(0);
                if (mediaResource instanceof Sentence) {
                    Sentence sentence = (Sentence) mediaResource;
                    // indexOf compares with equals, not identity.
                    int position = sentences.indexOf(sentence);
                    if (position != -1) {
                        listener.onSentenceSelected(sentence);
                    } else {
                        listener.onSentenceSelected((Sentence) sentences.get(0));
                    }
                } else {
                    listener.onSentenceSelected((Sentence) sentences.get(0));
                }
                return true;
            }
        }
        return false;
    }

    public void clearSelection() {
        if (adapter != null) {
            // Passes null as the target, the same call scrollToSentence makes with a real
            // sentence.
            adapter.playSentence(null);
        }
    }

    public void stopPlaying() {
        if (adapter != null) {
            adapter.setPaused(false);
        }

    }

    public void startPlaying() {
        if (adapter != null) {
            adapter.setPaused(true);
        }

    }

    public void updateHighlight(int currentPosition, int duration) {
        if (adapter != null) {
            adapter.updateProgress(currentPosition, duration);
        }
    }

    public void scrollToSentence(Sentence target) {
        if (adapter != null) {
            // The position the adapter returns drives scrolling; -1 skips it.
            int position = adapter.playSentence(target);
            if (position != -1) {
                scrollToPositionIfNeeded(recyclerView, (LinearLayoutManager) recyclerView.getLayoutManager(), position);
            }
        }
    }

    /**
     * Scrolls only when the target is at or past either edge of the visible range, and that range
     * counts partly visible rows. With rows 3 to 8 visible, a target of 5 leaves the list alone,
     * while 2, 3, 8 or 12 each call scrollToPosition.
     */
    private void scrollToPositionIfNeeded(RecyclerView mListSentence, LinearLayoutManager layoutManager, int currentSentence) {
        if (mListSentence == null || layoutManager == null || currentSentence < 0) return;

        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // NO_POSITION comes back when no rows are laid out, such as before the first layout, and
        // then nothing scrolls.
        if (lastVisibleItem == RecyclerView.NO_POSITION || firstVisibleItem == RecyclerView.NO_POSITION) return;

        if (currentSentence <= firstVisibleItem) {
            mListSentence.scrollToPosition(currentSentence);
        } else if (currentSentence >= lastVisibleItem ) {
            mListSentence.scrollToPosition(currentSentence);
        }
    }

    private void loadSentences(int includeSentenceCount) {
        // Does nothing until both the presenter and the page exist. Otherwise it shows the loading
        // indicator, which stays until showSentences or showLoadSentencesError hides it.
        if (presenter != null && page != null) {
            setLoading(true);
            presenter.loadSentences(bookId, "", page.getPageNo(), includeSentenceCount);
        }
    }


    // region: SentenceContract.View2 implementation

    @Override
    public void setPresenter(SentenceContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setLoading(boolean loading) {
        if (loadingLayout != null) {
            // The view fields are null before onCreateView, so presenter callbacks that arrive
            // earlier change nothing.
            loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    public void setPlayingState(boolean isPlaying) {
        if (adapter != null) {
            adapter.setPaused(isPlaying);
        }
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void showPageImage(Page page, Bitmap bitmap, String info) {

    }

    @Override
    public void setVisibleState(boolean visible) {

    }

    @Override
    public void setEnabledState(boolean enabled) {

    }

    @Override
    public void showLoadSentencesError(String message) {
        // The no-data layout is shown, but the list keeps any sentences it already had.
        setLoading(false);
        if (noDataLayout != null) {
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showSentences(List<Sentence> list) {
        setLoading(false);
        // A null or empty result shows the no-data layout and keeps the adapter's current data;
        // only a non-empty list replaces it.
        if (list == null || list.isEmpty()) {
            if (noDataLayout != null) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (noDataLayout != null) {
                noDataLayout.setVisibility(View.GONE);
            }
            if (adapter != null) {
                adapter.setNewData(list);
            }
        }
    }
    // endregion


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateSpeechEvaluationEvent(SentenceBox box) {
        if (box != null) {
            Sentence sentence = box.getSentence();
            if (sentence != null) {
                List<SubSentence> children = sentence.getChildren();
                // 有孩子的句子用子句的评测数据
                if (children == null || children.isEmpty()) {
                    sentence.getSpeechEvaluation();
                }
            }
        }
    }
}
