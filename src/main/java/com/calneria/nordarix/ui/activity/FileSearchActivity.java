/*
 * Searches external storage for files ending in .mkb and imports the one the user picks. Each
 * change to the search box cancels the running scan and submits a new one to a single worker
 * thread, which walks the directory tree for matching names and posts the list to the UI thread.
 * Confirming a pick copies the file into the import directory, unpacks it, imports the first
 * non-empty database found there to get a book id, moves the rest into that book's work directory
 * and asks the presenter to export the book. The presenter reports back through
 * showExportBookSuccess or showExportBookFailed, which both end the loading state.
 */
package com.calneria.nordarix.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.data.database.MakeBookDBHelper;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.FileUtils;
import com.alvimex.book.utils.common.StatusBarUtils;
import com.alvimex.book.utils.common.ToastHelper;
import com.alvimex.book.utils.BookFiles;
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseActivity;
import com.calneria.nordarix.ui.adapter.SearchFileAdapter;
import com.nordarix.ui.presenter.ImportBookPresenter;
import com.calneria.nordarix.widget.EmptyLayout;

import contract.HintContract;

import holders.BookListRefreshEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;
import org.zeroturnaround.zip.ZipUtil;

/**
 * 描    述：搜索文件列表
 */
public class FileSearchActivity extends BaseActivity implements HintContract.View2 {

    private LinearLayout toolbarLayout;

    private EmptyLayout emptyLayout;

    private EditText searchEditText;

    private ImageView clearButton;

    private RecyclerView fileRecyclerView;

    private TextView statusTextView;

    private SearchFileAdapter fileAdapter;

    /**
     * Backing list handed to the adapter; only updateResults changes it, and only on the UI
     * thread.
     */
    private List<File> fileList = new ArrayList<>();

    /**
     * One worker thread, so a new search starts only after the previous one has stopped.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Most recent search task; searchFiles cancels it before starting another and onDestroy
     * cancels it at the end.
     */
    private Future<?> searchFuture;

    /**
     * Stays null unless setPresenter is called; every use below checks for null.
     */
    private HintContract.Presenter presenter;

    // init views
    private void initRecyclerView() {
        // The adapter gets the field list itself, so updateResults can refill it in place and
        // notify.
        fileAdapter = new SearchFileAdapter(fileList);
        fileAdapter.setOnFileClickListener(new SearchFileAdapter.OnFileClickListener() {
            @Override
            public void onFileClicked(File file) {
                // Each click asks for confirmation first; only the import button starts loading
                // and the import.
                new TwoButtonDialog.Builder(FileSearchActivity.this)
                        .setTitle("提示")
                        .setMessage("确定导入【" + file.getName() + "】吗？")
                        .setCancelButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setConfirmButton("导入", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // showExportBookSuccess and showExportBookFailed turn this loading
                                // off; the failure paths in importFile call presenter.hideLoading
                                // instead.
                                showLoading(true);
                                importFile(file);
                            }
                        })
                        .build().show();
            }
        });

        fileRecyclerView.setAdapter(fileAdapter);
        fileRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        fileRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    // bind events
    private void bindSearchInput() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while there is text; every edit, including clearing,
                // starts a new search, and empty text lists every .mkb file.
                if (!TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }

                searchFiles(s.toString());
            }
        });
    }

    // search logic
    private void searchFiles(String query) {
        // cancel(true) interrupts the worker. scanDirectory polls the thread's interrupt flag to
        // stop walking the tree early.
        if (searchFuture != null && !searchFuture.isDone()) {
            searchFuture.cancel(true);
        }

        // The loading view replaces the previous result or empty view until the worker posts.
        emptyLayout.showLoading();
        statusTextView.setVisibility(View.GONE);

        // A cancelled task may still post its partial list, but because the executor has one
        // thread the newer task posts after it, so the last query's results win.
        searchFuture = executor.submit(() -> {
            List<File> results = findMatchingFiles(query);
            runOnUiThread(() -> {
                updateResults(results, query);
                // No match hides the count line and swaps the empty view to the no-data layout,
                // replacing the permission message set in onCreate.
                if (results.isEmpty()) {
                    // 没有找到匹配的文件
                    statusTextView.setVisibility(View.GONE);
                    emptyLayout.setEmptyLayoutId(R.layout.empty_layout_no_data);
                    emptyLayout.setEmptyText("未找到匹配文件");
                    emptyLayout.showEmpty();

                } else {
                    statusTextView.setVisibility(View.VISIBLE);
                    emptyLayout.showContent();
                    // Formatted with the default locale; three results show 找到 3 个文件.
                    statusTextView.setText(String.format(Locale.getDefault(), "找到 %d 个文件", results.size()));
                }
            });
        });
    }

    /**
     * Runs the import for one picked file. The copy lands as import.zip in the import directory;
     * the completion callback passes it through AppFileUtils.encryptFile, unpacks it into the same
     * directory and deletes the zip. A missing database, an empty book id or any exception shows a
     * toast, hides loading and deletes the import directory so the next import starts empty.
     */
    private void importFile(File file) {
        String importDir = BookFiles.getImportDir();
        final File zipFile = new File(BookFiles.getImportDir() + File.separator + "import.zip");

        FileUtils.copyFile(file, zipFile, new FileUtils.FileOperationCallback() {
            @Override
            public void onComplete(boolean isSuccess) {
                try {
                    AppFileUtils.encryptFile(zipFile);

                    // unzip the book file
                    ZipUtil.unpack(zipFile, new File(importDir));
                    // The zip is deleted before the scan, so only unpacked entries remain.
                    FileUtils.delete(zipFile);

                    // find import file
                    File dbFile = null;
                    boolean imported = false;
                    // Only top-level entries are checked, and the first non-empty .db in listFiles
                    // order is used.
                    File dir = new File(importDir);
                    if (dir.exists() && dir.isDirectory()) {
                        File[] files = dir.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                if ((file.length() > 0) && (file.getAbsolutePath().endsWith(".db"))) {
                                    dbFile = file;
                                    break;
                                }
                            }
                        }
                    }

                    // dbFile stays null when the directory is missing or holds no matching file,
                    // so this check decides whether any import is tried.
                    if (dbFile != null && dbFile.exists() && dbFile.length() > 0) {
                        // import database file
                        String bookId = MakeBookDBHelper.getInstance(SPUtils.getApp()).importDB(dbFile);
                        // An empty book id means the database import produced no book, so the
                        // import directory is cleared and no export is requested.
                        if (!TextUtils.isEmpty(bookId)) {
                            // move the remaining files into the book's work directory
                            File target = new File(BookFiles.getMakeBookWorkDir(bookId));
                            // Copying then deleting moves the unpacked files, leaving no import
                            // directory afterwards.
                            FileUtils.copyDirectory(new File(importDir), target);
                            FileUtils.delete(new File(importDir));

                            // export the imported book
                            if (presenter != null) {
                                // The export result comes back through showExportBookSuccess or
                                // showExportBookFailed.
                                presenter.exportBook(bookId);
                            }
                            imported = true;
                        }
                    }

                    // Reached when no database was found or importDB returned an empty id.
                    if (!imported) {
                        new ToastHelper().makeToast("导入资源包失败").show();
                        if (presenter != null) {
                            presenter.hideLoading();
                        }
                        FileUtils.delete(new File(importDir));
                    }

                } catch (Exception e) {
                    // Any exception from encrypting, unpacking or importing takes the same cleanup
                    // path as a failed import.
                    new ToastHelper().makeToast("导入资源包失败").show();
                    if (presenter != null) {
                        presenter.hideLoading();
                    }
                    FileUtils.delete(new File(importDir));
                }
            }
        });
    }

    // update ui
    @SuppressLint("NotifyDataSetChanged")
    private void updateResults(List<File> results, String query) {
        // Refills the adapter's list, passes it the query and redraws everything; it must run on
        // the UI thread, which searchFiles ensures through runOnUiThread.
        fileList.clear();
        fileList.addAll(results);
        fileAdapter.setKeyword(query);
        fileAdapter.notifyDataSetChanged();
    }

    // utils
    public static Intent createIntent(Context context) {
        return new Intent(context, FileSearchActivity.class);
    }

    /**
     * Builds a separate local list on the worker thread, so the adapter's list is never touched
     * off the UI thread. The query is lowercased once here and compared with lowercased names, so
     * Novel finds MyNOVEL.mkb.
     */
    private List<File> findMatchingFiles(String query) {
        List<File> fileList = new ArrayList<>();
        File rootDir = Environment.getExternalStorageDirectory();
        scanDirectory(rootDir, query.toLowerCase(), fileList);
        return fileList;
    }

    /**
     * Depth-first walk whose recursion goes as deep as the directory tree. Unreadable directories
     * and failed listings are skipped silently, and the interrupt flag is polled on entering each
     * directory and before each entry.
     */
    private void scanDirectory(File directory, String query, List<File> results) {
        if (Thread.currentThread().isInterrupted() || !directory.canRead()) return;

        File[] files = directory.listFiles();
        if (files == null) return;

        for (File file : files) {
            if (Thread.currentThread().isInterrupted()) return;

            if (file.isDirectory()) {
                scanDirectory(file, query, results);

            } else {
                // A non-empty query needs both the substring and the .mkb ending, so abc rejects
                // xabc.txt but keeps xabc.mkb; an empty query keeps every .mkb file.
                if (!TextUtils.isEmpty(query)) {
                    if (file.getName().toLowerCase().contains(query) && file.getName().toLowerCase().endsWith(".mkb")) {
                        results.add(file);
                    }

                } else {
                    if (file.getName().toLowerCase().endsWith(".mkb")) {
                        results.add(file);
                    }
                }
            }
        }
    }

    @Override
    public void setPresenter(HintContract.Presenter presenter) {
        // The only place the presenter field is assigned.
        this.presenter = presenter;
    }

    /**
     * Errors reported through this callback are not shown on this page.
     */
    @Override
    public void showError(String error) {

    }

    @Override
    public void showExportBookFailed(String error) {
        // Loading is hidden first, so an empty error just ends the import silently.
        showLoading(false);

        if (TextUtils.isEmpty(error)) {
            return;
        }

        // A non-empty error is shown in a one-button dialog.
        new TwoButtonDialog.Builder(this)
                .setTitle("提示")
                .setMessage(error)
                .setConfirmButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .build().show();
    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void showExportBookSuccess(String message) {
        // The refresh event is posted because the book was imported and exported, so the shelf
        // shows it.
        EventBus.getDefault().post(new BookListRefreshEvent());
        showLoading(false);

        // Cancel only closes the dialog; 返回书架 closes it and leaves this page through
        // onBackPressed.
        new TwoButtonDialog.Builder(this)
                .setTitle("提示")
                .setMessage(message)
                .setCancelButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setConfirmButton("返回书架", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onBackPressed();
                    }
                })
                .build().show();
    }

    // region BaseActivity Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_search);
        // The presenter instance isn't stored here; the field is set only through setPresenter.
        new ImportBookPresenter(this);

        toolbarLayout = findViewById(R.id.ll_head);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        emptyLayout = findViewById(R.id.emptyLayout);
        searchEditText = findViewById(R.id.searchEditText);
        fileRecyclerView = findViewById(R.id.fileRecyclerView);
        statusTextView = findViewById(R.id.statusTextView);
        clearButton = findViewById(R.id.iv_clear);
        // Setting empty text fires the watcher, which hides this button and reruns the search with
        // an empty query.
        clearButton.setOnClickListener(view -> searchEditText.setText(""));
        StatusBarUtils.setLightStatusBar(this, true);
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
        StatusBarUtils.fitStatusBar(toolbarLayout);

        // init views
        initRecyclerView();
        bindSearchInput();

        // search files now
        emptyLayout.setEmptyLayoutId(R.layout._loading_layout_no_permission);
        emptyLayout.setEmptyText("请允许读取文件权限");
        emptyLayout.showEmpty();
        // An empty query lists every .mkb file on external storage.
        searchFiles("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts a running scan, and shutdown stops the executor from taking new
        // tasks.
        if (searchFuture != null) searchFuture.cancel(true);
        executor.shutdown();
    }
    // endregion

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    /**
     * A contract callback this page leaves empty, like setRefreshing and showProgress.
     */
    @Override
    public void showEmpty(boolean empty) {

    }
}
