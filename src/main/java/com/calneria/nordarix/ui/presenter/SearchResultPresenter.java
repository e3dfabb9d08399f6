/*
 * Backs a mixed search-results screen: it pages search results, opens a single book, fetches a
 * chapter's download URL, and toggles collection state for books and videos. Book calls go to the
 * book-detail repository and video collection goes to the video repository. Every request runs on
 * the provider's io scheduler, returns on its ui scheduler, and is stored in one
 * CompositeDisposable that unsubscribe clears. Errors are shown through showErrorMsg or
 * showSearchResultFailed after ExceptionMessageUtils.errorMsg. A successful book collect change is
 * also posted on the default EventBus as an UpdateCollectEvent.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.event.UpdateCollectEvent;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.SearchResultModel;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.SearchResultContract;
import com.calneria.nordarix.util.BookUtil;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchResultPresenter implements SearchResultContract.Presenter {

    private static final String TAG = "SearchResultPresenter";

    private final BookDetailRepository mBookDetailRepository;
    private final VideoRepository mVideoRepository;
    private final CompositeDisposable mCompositeDisposable;
    private final SearchResultContract.View mView;
    private final BaseSchedulerProvider mSchedulerProvider;

    public SearchResultPresenter(SearchResultContract.View view) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mVideoRepository = VideoRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mView = Preconditions.checkNotNull(view, "tasksView cannot be null!");
        // Called last so the view only ever sees a fully built presenter.
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    @Override
    public void search(String keyword, int pn) {
        // The page number pn is forwarded as is, and the view receives each page's list
        // separately, so combining pages is up to the view.
        Disposable disposable = mBookDetailRepository.search(keyword, pn)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showSearchResult, e -> mView.showSearchResultFailed(ExceptionMessageUtils.errorMsg(e.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadBook(String id) {
        Disposable disposable = mBookDetailRepository.loadBook(id)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showBook,
                        e -> mView.showErrorMsg(ExceptionMessageUtils.errorMsg(e.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadUrl(String productCode, String chapterId) {
        // loadUrl calls the repository's loadFreeUrl. The returned AuthUrl is processed in
        // showDownloadUrl before the view sees it.
        Disposable disposable = mBookDetailRepository.loadFreeUrl(productCode, chapterId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showDownloadUrl, e -> mView.showErrorMsg(ExceptionMessageUtils.errorMsg(e.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void addVideoCollect(String videoBookId, boolean isCollect) {
        // The lambda captures videoBookId and isCollect so the view learns which item and which
        // direction the repository's Boolean answer belongs to.
        Disposable disposable = mVideoRepository.addCollect(videoBookId, isCollect)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(b -> showVideoCollectResult(videoBookId, isCollect, b),
                        e -> mView.showErrorMsg(ExceptionMessageUtils.errorMsg(e.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    /**
     * Video collect results only update the view. Unlike book results in this class, no message is
     * shown and no event is posted.
     */
    private void showVideoCollectResult(String videoBookId, boolean isCollect, Boolean isSuccess) {
        mView.showVideoCollectStatus(videoBookId, isCollect, isSuccess);
    }

    @Override
    public void updateCollectBook(String publishingId, String bookId, boolean isCollect) {
        Disposable disposable = mBookDetailRepository.updateCollectBook(publishingId, bookId, isCollect)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(b -> showBookCollectResult(publishingId, bookId, isCollect, b),
                        e -> mView.showErrorMsg(ExceptionMessageUtils.errorMsg(e.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    private void showBookCollectResult(String publishingId, String bookId, boolean isCollect, Boolean isSuccess) {
        // The view is told the outcome first, whether or not the change succeeded; the message and
        // event below follow only on success.
        mView.showBookCollectStatus(publishingId, bookId, isCollect, isSuccess);
        if (isCollect) {
            if (isSuccess) {
                mView.showErrorMsg("已添加收藏夹");
                UpdateCollectEvent updateCollectEvent = new UpdateCollectEvent();
                updateCollectEvent.setType("book");
                // The event id joins both keys with an underscore, so publishingId 12 and bookId
                // 345 give 12_345.
                updateCollectEvent.setId(publishingId + "_" + bookId);
                updateCollectEvent.setCollect(true);
                EventBus.getDefault().post(updateCollectEvent);
            }
        } else {
            if (isSuccess) {
                // Removal mirrors the add branch: a fixed confirmation string through
                // showErrorMsg, then the same event with collect set to false.
                mView.showErrorMsg("已取消收藏");
                UpdateCollectEvent updateCollectEvent = new UpdateCollectEvent();
                updateCollectEvent.setType("book");
                updateCollectEvent.setId(publishingId + "_" + bookId);
                updateCollectEvent.setCollect(false);
                EventBus.getDefault().post(updateCollectEvent);
            }
        }
    }

    private void showDownloadUrl(AuthUrl authUrl) {
        // Only an AuthUrl marked auth has its url replaced by BookUtil.decrypt of that url; other
        // URLs reach the view as received.
        if (authUrl.isAuth()) {
            authUrl.setUrl(BookUtil.decrypt(authUrl.getUrl()));
        }
        mView.showDownloadUrl(authUrl);
    }

    private void showBook(Book book) {
        mView.showBook(book);
    }

    private void showSearchResult(List<SearchResultModel> bookList) {
        mView.showSearchResult(bookList);
    }
}
