/*
 * Lets the user pick lessons of one book to save as audio, and downloads and unpacks that book's
 * audio package. onCreate reads the book from the arguments or the saved state, builds a
 * LessonPresenter2 and gives it the book. onActivityCreated then requests the lessons, and answers
 * arrive through showLessons, updateUserBook, showSaveAudioSuccess and loadAudioCover. Checked
 * rows are mirrored in selectedLessons, which the confirm button sorts and turns into AudioModel
 * records for saveAudioList. A download runs from the download dialog through
 * DownloadClickListener to startDownload; loadAudioCover keeps the FileDownloader task id so
 * cancel, a null user book and onDestroy can pause it.
 */
package com.calneria.nordarix.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.BookDownloadEvent;
import com.calneria.nordarix.manager.CurrentBookManager;
import com.calneria.nordarix.model.AudioModel;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.LessonModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.UserBook;
import com.calneria.nordarix.ui.adapter.SelectAudioAdapter;
import com.nordarix.ui.presenter.LessonPresenter2;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.widget.dialog.DownloadDataDialog;

import org.greenrobot.eventbus.EventBus;
import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import contract.AudioBookContract;

public class SelectAudioFragment extends MessageFragment implements AudioBookContract.Presenter, View.OnClickListener {
    /**
     * Bundle key for the book, used both in newInstance arguments and in onSaveInstanceState, so
     * onCreate can read it from either place.
     */
    private final static String BOOK_ARG_KEY = "com.calneria.nordarix.argument_book_model";

    private SelectAudioAdapter adapter;
    private RecyclerView lessonList;
    private TextView cancelButton;
    private TextView confirmButton;
    /**
     * Set in onCreate to a new LessonPresenter2 and replaceable through setPresenter; every use
     * outside onCreate is guarded by a null check.
     */
    private AudioBookContract.View2 presenter;
    /**
     * Package-private so DismissClickListener can close it. showDownloadDialog replaces it each
     * time it runs; it is dismissed when a download completes or when requestAudioBook reports.
     */
    DownloadDataDialog downloadDialog;
    /**
     * Id of the running FileDownloader task, or -1 when there is none. It is set when a download
     * is created and reset to -1 in the completed callback and in onDestroy.
     */
    private int downloadTaskId = -1;

    /**
     * Read from the arguments or the saved state in onCreate. showLessons, updateUserBook and
     * showSaveAudioSuccess read it without a null check.
     */
    private Book book;

    /**
     * 已选的音频
     */
    private final List<LessonModel> selectedLessons = new ArrayList<>();

    /**
     * Called from onCreateView, after onCreate has read book, so the adapter is built with the
     * current book and a null list that showLessons fills later.
     */
    private void initViews(View root) {
        lessonList = root.findViewById(R.id.rv_lessons);
        cancelButton = root.findViewById(R.id.tv_cancel);
        confirmButton = root.findViewById(R.id.tv_confirm);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        lessonList.setLayoutManager(new LinearLayoutManager(getActivity()));
        lessonList.setAdapter(adapter = new SelectAudioAdapter(null, book));

        adapter.setListener(new SelectAudioAdapter.LessonActionListener() {
            @Override
            public void onCloudClick(LessonModel model) {
                // Request code 1000 comes back to onActivityResult, which reloads the lessons when
                // the result is OK.
                ActivityNavigator.startOauthLoginForResult(getActivity(), 1000);
            }

            @Override
            public void onEditCloudClick(LessonModel model) {
                // Both ids are later passed to the presenter by startDownload, so the dialog is
                // not offered without them.
                if (book == null || TextUtils.isEmpty(book.getBookId()) || TextUtils.isEmpty(book.getPublishingId()))
                    return;

                showDownloadDialog(book);
            }

            @Override
            public void onLockedClick(LessonModel bean) {
                // jump to pay book
                if (book != null) {
                    // Request code 1002 is handled in onActivityResult the same way as 1000, by
                    // reloading the lessons.
                    ActivityNavigator.startPayBookForResult(getActivity(), 1002, book);
                }
            }

            @Override
            public void onCheckChanged(int position) {
                // The isCheck value of the model returned by toggleCheck decides whether the model
                // joins or leaves selectedLessons, which keeps the list in step with the checked
                // rows.
                LessonModel model = adapter.toggleCheck(position);

                if (model.isCheck()) {
                    selectedLessons.add(model);
                } else {
                    // remove already check lesson.
                    int target = selectedLessons.indexOf(model);
                    if (target != -1) {
                        // Removal uses equals, the same match that indexOf just found.
                        selectedLessons.remove(model);
                    }
                }
            }
        });
    }

    /**
     * 下载有声读物
     *
     * @param view         下载入口按钮
     * @param downloadView 进度条进度
     * @param progressText 显示下载进度
     */
    final void startDownload(final TextView view, ProgressBar downloadView, TextView progressText, Book book) {
        // The UI switches to its loading state before the null checks below, so it changes even
        // when no download is requested.
        view.setEnabled(false);
        view.setTextColor(ContextCompat.getColor(context, R.color.bg_pressed));
        // 显示加载状态，此时需要下载文件
        downloadView.setVisibility(View.VISIBLE);
        progressText.setText("0%");

        if (book != null && presenter != null) {
            // The parameter book shadows the field; it is stored in the local database before the
            // presenter is asked for the download.
            TextbookDao.getInstance(SPUtils.getApp()).saveDownloadBook(book);
            presenter.showAudioProgress(view, downloadView, progressText, book.getPublishingId(), book.getBookId());
        }
    }

    private void showDownloadDialog(final Book book) {
        downloadDialog = new DownloadDataDialog.Builder(getActivity())
                .setConfirmButton("开始下载", new DownloadClickListener(this, book))
                .setCancelButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pauses a running task before closing. downloadTaskId is not reset here;
                        // only the completed callback and onDestroy clear it.
                        if (downloadTaskId != -1) {
                            FileDownloader.getImpl().pause(downloadTaskId);
                        }
                        dialog.dismiss();
                    }
                })
                .create();

        if (!downloadDialog.isShowing()) {
            downloadDialog.show();
        }
    }


    public static SelectAudioFragment newInstance(Book book) {
        // arguments from bundle.
        Bundle args = new Bundle();
        // onCreate reads this argument back only when there is no saved state.
        args.putSerializable(BOOK_ARG_KEY, book);

        SelectAudioFragment fragment = new SelectAudioFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Shows the result message and closes the download dialog if it is still open.
     */
    @Override
    public void requestAudioBook(final String result) {
        showShortToast(result);

        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
    }

    @Override
    public void requestAudioList(String result) {

    }

    /**
     * Replaces the adapter data and sets edit mode from the local purchase record. Only a count of
     * exactly one turns it on; 0 or 2 turn it off. onActivityCreated, by contrast, accepts any
     * count above zero.
     */
    @Override
    public void showLessons(List<LessonModel> result) {
        // load all chapters
        if (adapter != null) {
            adapter.setNewData(result);
        }

        // judge has bought the book
        UserBean user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            String publishingId = book.getPublishingId();
            String bookId = book.getBookId();
            int count = TextbookDao.getInstance(SPUtils.getApp()).hasUserBook(user.getUserId(), bookId, publishingId);
            if (adapter != null) {
                adapter.setEditMode(count == 1);
            }
        }
    }

    @Override
    public void showEmpty(boolean empty) {

    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void showError(String msg) {
        showShortToast(msg);
    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public void showSaveAudioSuccess(long cursor) {
        // A cursor above zero counts as a successful save: a BookDownloadEvent is posted on the
        // default EventBus and the player opens for the book. Zero or a negative value does
        // nothing.
        if (cursor > 0) {
            EventBus.getDefault().post(new BookDownloadEvent());

            if (getActivity() != null) {
                ActivityNavigator.startPlayAudio(getActivity(), book);
            }
        }
    }

    /**
     * Brings the local purchase record in line with the answer. Null deletes the record, pauses
     * any download and leaves edit mode. A complete record matching this user and book is saved
     * and enables edit mode. A complete record for anything else deletes the local one. A record
     * with any empty id changes nothing.
     */
    @Override
    public void updateUserBook(UserBook result) {
        UserManager userManager = UserManager.getInstance();
        if (!userManager.hasUser()) {
            return;
        }

        UserBean user = userManager.getCurrentUser();
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            return;
        }

        String publishingId = book.getPublishingId();
        String bookId = book.getBookId();
        String userId = user.getUserId();

        // remove saved userBook before.
        if (result == null) {
            TextbookDao.getInstance(SPUtils.getApp()).deleteUserBook(user.getUserId(),
                    bookId, publishingId);

            if (downloadTaskId != -1) {
                FileDownloader.getImpl().pause(downloadTaskId);
            }

            if (adapter != null) {
                adapter.setEditMode(false);
            }
            return;
        }

        String userId1 = result.getUserId();
        String publishingId1 = result.getPublishingId();
        String bookId1 = result.getBookId();

        if (TextUtils.isEmpty(userId1) || TextUtils.isEmpty(publishingId1)
                || TextUtils.isEmpty(bookId1)) {
            return;
        }

        if (result.getUserId().equals(userId)
                && result.getPublishingId().equals(publishingId)
                && result.getBookId().equals(bookId)) {

            // userId1 equals userId at this point, so saving with either gives the same record.
            TextbookDao.getInstance(SPUtils.getApp()).saveUserBook(userId1, bookId, publishingId);

            if (adapter != null) {
                adapter.setEditMode(true);
            }
        } else {
            // remove saved userBook
            TextbookDao.getInstance(SPUtils.getApp()).deleteUserBook(userId, bookId, publishingId);

            if (adapter != null) {
                adapter.setEditMode(false);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a book, a presenter or both ids, nothing is loaded and edit mode stays off.
        if (book == null || presenter == null)
            return;

        String publishingId = book.getPublishingId();
        String bookId = book.getBookId();
        if (TextUtils.isEmpty(publishingId) || TextUtils.isEmpty(bookId)) {
            return;
        }

        // showLessons repeats the purchase check when the lessons arrive, so edit mode set below
        // can be changed again there.
        presenter.loadLessons(publishingId, bookId);

        // check user has buy the book
        UserManager userManager = UserManager.getInstance();
        if (userManager.hasUser()) {
            UserBean user = userManager.getCurrentUser();
            if (!TextUtils.isEmpty(user.getUserId())) {
                // Any positive count enables edit mode here. showAudioError with the production id
                // runs for every signed-in user with an id, whether or not a record was found.
                int count = TextbookDao.getInstance(SPUtils.getApp()).hasUserBook(user.getUserId(), bookId, publishingId);

                if (count > 0) {
                    if (adapter != null) {
                        adapter.setEditMode(true);
                    }
                }

                presenter.showAudioError(book.getProductionId());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 1000 and 1002 are the ones used by onCloudClick and onLockedClick; an OK result
        // from either reloads the lessons for the current book.
        if (resultCode == Activity.RESULT_OK) {
            if ((requestCode == 1000 ||
                    requestCode == 1002) && presenter != null && book != null) {
                // request again
                presenter.loadLessons(book.getPublishingId(), book.getBookId());
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // Cancel works in two steps. With lessons selected it clears the selection and stays; with
        // none it finishes the activity. Example: two rows checked, the first tap unchecks both,
        // the second tap closes.
        if (id == R.id.tv_cancel) {
            // cancel action to exit activity if not select any lessons.
            if (adapter == null) return;

            // cancel check any items.
            adapter.uncheckAll();

            if (!selectedLessons.isEmpty()) {
                selectedLessons.clear();
                return;
            }

            if (getActivity() != null)
                getActivity().finish();
        } else if (id == R.id.tv_confirm) {
            // check if empty
            if (selectedLessons.isEmpty()) {
                // A confirm with nothing selected only shows a toast.
                showShortToast("请选择音频");
                return;
            }

            if (book == null || presenter == null)
                return;

            // sort array here.
            Collections.sort(selectedLessons, new Comparator<LessonModel>() {
                @Override
                public int compare(LessonModel o1, LessonModel o2) {
                    return o1.getLessonId().compareTo(o2.getLessonId());
                }
            });

            List<AudioModel> selectLessons = new ArrayList<>();
            for (LessonModel item : selectedLessons) {
                AudioModel audio = new AudioModel();
                audio.setNewAdd(true);
                audio.setPublishingId(book.getPublishingId());
                audio.setBookId(book.getBookId());
                audio.setLessonID(item.getLessonId());
                // Title and subtitle are joined by one space, with an empty part becoming "".
                // Example: title empty and subtitle "B" give " B"; both empty give " ".
                audio.setLessonName((TextUtils.isEmpty(item.getLessonTitle()) ? "" : item.getLessonTitle())
                        + " " + (TextUtils.isEmpty(item.getLessonSubtitle()) ? "" : item.getLessonSubtitle()));

                selectLessons.add(audio);
            }

            presenter.saveAudioList(selectLessons);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is built before the book is read, so saveBooks below can use it.
        presenter = new LessonPresenter2(this);

        // Saved state wins over the arguments; with neither, book stays null.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                // From arguments Bundle()
                book = (Book) getArguments().getSerializable(BOOK_ARG_KEY);
            }
        } else {
            // from outState
            book = (Book) savedInstanceState.getSerializable(BOOK_ARG_KEY);
        }

        List<Book> books = new ArrayList<>();
        books.add(book);
        presenter.saveBooks(books);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_audio, container, false);

        initViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancel all tasks
        CurrentBookManager.getInstance().cancelRequests();

        // Pending book requests are cancelled, and the running download is paused and its id
        // cleared, when the fragment is destroyed.
        if (downloadTaskId != -1) {
            FileDownloader.getImpl().pause(downloadTaskId);
            downloadTaskId = -1;
        }

        if (presenter != null) {
            presenter.hideLoading();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // save current book to restore
        outState.putSerializable(BOOK_ARG_KEY, book);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setPresenter(AudioBookContract.View2 presenter) {
        this.presenter = presenter;
    }

    /**
     * Downloads the zip at the AuthUrl into the app files directory, unpacks it into a "nordaRix"
     * folder there, then reloads the lessons, closes the dialog and marks the book downloaded. The
     * three views passed in are updated only from the listener callbacks.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void loadAudioCover(AuthUrl url, final TextView startDownloadBtn, final ProgressBar downloadView, final TextView progressText) {
        final String publishingId = url.getPublishingId();
        final String bookId = url.getBookId();

        String downloadUrl = url.getUrl();
        // Example: publishing id P1 and book id B2 give "P1B2.zip", so the same pair always maps
        // to the same path.
        final String filename = publishingId + bookId + ".zip";

        final File zipFile = new File(SPUtils.getApp().getFilesDir(), filename);
        // The task id is stored so cancel, updateUserBook and onDestroy can pause this task. One
        // automatic retry is allowed, progress is reported at most 100 times, and the URL serves
        // as the tag.
        downloadTaskId = FileDownloader.getImpl().create(downloadUrl)
                .setAutoRetryTimes(1)
                .setPath(zipFile.getAbsolutePath())
                .setCallbackProgressTimes(100)
                .setTag(downloadUrl)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        downloadView.setProgress(0);
                        progressText.setText("0%");
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // Also called from completed when unpacking fails; downloadTaskId is left
                        // set in that case.
                        super.error(task, e);
                        downloadView.setProgress(0);
                        progressText.setText("下载出错了");

                        showShortToast("下载出错了，请稍后重试");
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);

                        try {
                            // Without the zip on disk the progress, lesson reload, dialog close
                            // and downloaded mark are all skipped.
                            if (!zipFile.exists())
                                return;

                            final File bookDirs = new File(SPUtils.getApp().getFilesDir().getAbsolutePath(), "nordaRix");
                            if (!bookDirs.exists()) {
                                // mkdir creates only the last folder, which suffices because
                                // getFilesDir returns an existing directory.
                                bookDirs.mkdir();
                            }

                            // The zip is deleted whether this call succeeds or throws. A throw
                            // is reported as a download error, and the book is not marked
                            // downloaded.
                            ZipUtil.unpack(zipFile, bookDirs);
                            zipFile.delete();
                        } catch (Exception ex) {
                            zipFile.delete();
                            error(task, ex);
                            return;
                        }
                        // Reached only after a successful unpack and deletion of the zip.
                        downloadView.setProgress(100);
                        progressText.setText("100%");

                        // 下载成功，显示有声读物
                        if (presenter != null)
                            presenter.loadLessons(publishingId, bookId);
                        // The id is cleared before the dialog closes, so a later cancel finds no
                        // task to pause.
                        downloadTaskId = -1;
                        if (downloadDialog != null && downloadDialog.isShowing()) {
                            downloadDialog.dismiss();
                        }

                        TextbookDao.getInstance(SPUtils.getApp()).markBookDownloaded(publishingId, bookId);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                        downloadView.setProgress(0);
                        progressText.setText("0%");
                    }



                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        // A count past the total is skipped, and so is any positive count when the
                        // total is negative. Example: 2500 of 10000 bytes gives 0.25 × 100 = 25,
                        // shown as "25%". Float division avoids the integer result 0, and 0 of 0
                        // gives NaN, which casts to 0.
                        if (soFarBytes > totalBytes) {
                            return;
                        }
                        float total = totalBytes;
                        float load = soFarBytes;
                        int progress = (int) (load / total * 100);
                        downloadView.setProgress(progress);
                        progressText.setText(progress + "%");
                    }

                    @Override
                    protected void started(BaseDownloadTask task) {
                        super.started(task);
                        downloadView.setProgress(0);
                        progressText.setText("0%");
                    }
                })
                .start();
    }
}
