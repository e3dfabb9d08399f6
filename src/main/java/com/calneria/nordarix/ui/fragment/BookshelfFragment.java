/*
 * Shows the user's books as a three-column grid that a presenter fills page by page, and handles
 * reading, editing, deleting, creating and importing books. onCreate builds a MakeBookPresenter
 * with this fragment and registers for EventBus events, and onCreateView wires the views.
 * onViewCreated then requests the first page, and results come back through showBooks,
 * showBooksError, showBookDeleted and showBookExported. pageIndex is the shared paging state:
 * refresh and refresh events set it to 1, load-more raises it, and a failed load lowers it. Loaded
 * books sit in front of a trailing add item of item type 1, which opens a dialog that can lead to
 * importing a zip resource pack in onActivityResult.
 */
package com.calneria.nordarix.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.alvimex.book.data.database.MakeBookDBHelper;
import com.alvimex.book.utils.BookFiles;
import com.alvimex.book.utils.TextbookSdk;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.FileUtils;
import com.alvimex.book.utils.common.ToastHelper;
import com.alvimex.book.utils.sign.SignHelper;
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.ui.adapter.BookshelfAdapter;
import com.nordarix.ui.presenter.MakeBookPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.AppConstants;
import com.calneria.nordarix.util.ClickUtils;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.util.UserManager;
import com.calneria.permission.PermissionCallback;
import com.calneria.permission.PermissionHelper;
import contract.BookShelfEditContract;
import holders.BookListRefreshEvent;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.zeroturnaround.zip.ZipUtil;

/**
 * 书架Fragment
 */
public class BookshelfFragment extends MessageFragment implements BookShelfEditContract.Presenter {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BookshelfAdapter adapter;
    /**
     * True means the next tap on the edit button turns edit mode on, and false means it turns it
     * off; resetEditMode puts it back to true.
     */
    private boolean nextEditMode = true;
    private ImageView editButton;

    private BookShelfEditContract.View2 presenter;
    /**
     * 1-based page number passed to presenter.loadBooks; showBooks compares it with 1 to choose
     * between replacing the grid and appending to it.
     */
    private int pageIndex = 1;
    /**
     * Set in onAttach only when the host activity implements BookshelfCallback, and stays null
     * otherwise; of its methods, only setRefreshEnabled is called in this class.
     */
    private BookshelfCallback callback;

    public interface BookshelfCallback {
        void setToolbarVisible(boolean visible);
        void onAddBook();
        void setRefreshEnabled(boolean enabled);
        void onImportRequested();
    }

    public static BookshelfFragment newInstance() {
        return new BookshelfFragment();
    }

    /**
     * Reached from requestStoragePermission once storage access is in place, or after the pre-R
     * permission request finishes.
     */
    private void openFilePicker() {
        ActivityNavigator.startFileSearch(getActivity());
    }

    /**
     * This is the only place the presenter field is assigned; every later call into it checks for
     * null, so until it is set, loads, deletes and exports are skipped without notice.
     */
    @Override
    public void setPresenter(BookShelfEditContract.View2 presenter) {
        this.presenter = presenter;
    }


    /**
     * Only a non-empty message is toasted; the grid keeps the book because nothing is removed
     * here.
     */
    @Override
    public void showDeleteBookError(Book book, String msg) {
        //删除失败
        if (!TextUtils.isEmpty(msg)) {
            showShortToast(msg);
        }
    }

    @Override
    public void showBookDeleted(Book book, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            showShortToast(msg);
        }
        // Finds the first grid entry that is a Book with the same bookId, comparing with equals on
        // the shelf entry's id.
        List<MultiItemEntity> items = adapter.getData();
        int deleteIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            MultiItemEntity item = items.get(i);
            if (item instanceof Book) {
                Book shelfBook = (Book) item;
                if (shelfBook.getBookId().equals(book.getBookId())) {
                    deleteIndex = i;
                    break;
                }
            }
        }
        if (deleteIndex != -1 && deleteIndex < items.size()) {
            // The entry is removed from the adapter's own list, and that same list is handed back
            // to setNewData so the grid redraws without the deleted book.
            items.remove(deleteIndex);
            adapter.setNewData(items);
        }
    }

    @Override
    public void showProgress(boolean show) {
        if (callback != null) {
            // The show flag is ignored; whenever a callback is attached, the host's refresh is
            // switched on.
            callback.setRefreshEnabled(true);
        }
    }

    @Override
    public void showBooks(List<Book> list) {
        if (adapter != null) {
            List<MultiItemEntity> items = adapter.getData();
            // Appending happens only when the grid already has entries and this is not page 1; a
            // refresh, or an empty grid on any page, rebuilds the whole list instead.
            if (!items.isEmpty() && pageIndex != 1) {
                if (list != null && !list.isEmpty()) {
                    // Inserts before the last entry so the add item stays at the end. For example,
                    // with nine books plus the add item, size is 10 and page 2 goes in at index 9.
                    adapter.addData(items.size() - 1, list);
                }
            } else {
                List<MultiItemEntity> newData = new ArrayList<>();
                if (list != null && !list.isEmpty()) {
                    newData.addAll(list);
                }
                // The add item is a bare Book whose only set field is item type 1. It is appended
                // after each rebuild, so a page-1 result that is null or empty still shows one
                // tappable add item.
                Book addBookData = new Book();
                addBookData.setItemType(1);
                newData.add(addBookData);
                adapter.setNewData(newData);
            }
        }
        // Page 1 ends the pull-to-refresh. A later non-empty page ends load-more normally, and a
        // later empty or null page marks the footer as having no more data.
        if (pageIndex == 1) {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
        } else if (list != null && !list.isEmpty()) {
            if (refreshLayout != null) {
                refreshLayout.finishLoadMore();
            }
        } else {
            if (refreshLayout != null) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
    }

    @Override
    public void showEmpty(boolean empty) {
        //什么也不显示
    }

    @Override
    public void showBooksError(String msg) {
        showError(msg);
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
        // Undoes the increment from load-more so the same page is requested again next time. A
        // failed page 3 returns pageIndex to 2, and a failed page 1 would drop to 0, which the max
        // clamps back to 1.
        --pageIndex;
        pageIndex = Math.max(1, pageIndex);
    }

    @Override
    public void requestShelfEditState(String msg) {

    }

    @Override
    public void showExportBookError(String msg) {
        //弹出提示信息
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // A single confirm button that only closes the dialog; empty messages returned before any
        // dialog was built.
        new TwoButtonDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage(msg)
                .setConfirmButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).build().show();
    }

    @Override
    public void showBookExported(String msg) {
        // After a delete the grid leaves edit mode and reloads from page 1.
        new ToastHelper().makeToast(msg).show();
        // Leaving edit mode before the reload keeps the rebuilt grid from showing edit controls;
        // this uses editButton, so the views must exist.
        resetEditMode();
        pageIndex = 1;
        if (refreshLayout != null) {
            // A previous load-more may have set the no-more-data state; without this reset,
            // load-more would stay off after the page-1 reload.
            refreshLayout.resetNoMoreData();
        }
        loadBooks();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
    }

    @Override
    public void showError(String msg) {
        //什么也不显示
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1023 with RESULT_OK, a non-null Intent and a non-null Uri reaches the
        // import; any other result passes through with only the super call.
        if (requestCode == 1023) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // The import directory serves as the unpack target, the place searched for
                        // the database file, and the source copied into the book's directory.
                        String workDir = BookFiles.getImportDir();
                        String zipPath = BookFiles.getImportDir() + File.separator + "import.zip";
                        File zipFile = new File(zipPath);
                        //把文件拷贝到本地目录
                        FileUtils.copyUriToFile(getActivity(), uri, zipFile, new FileUtils.FileOperationCallback() {
                            @Override
                            public void onResult(boolean success) {
                                // A failed copy, or any exception from encrypting, unpacking,
                                // importing or copying, ends here with one toast and hideLoading;
                                // files already written are left as they are.
                                try {
                                    if (!success) {
                                        // Turning a failed copy into an exception sends it to the
                                        // same catch block as every other import failure.
                                        throw new IOException("copy failed");
                                    }
                                    // The zip is passed through AppFileUtils.encryptFile before
                                    // ZipUtil.unpack reads it, so unpacking works on the file as
                                    // that call leaves it.
                                    AppFileUtils.encryptFile(zipFile);
                                    //开始解压资源包
                                    ZipUtil.unpack(zipFile, new File(workDir));
                                    //删除源文件
                                    FileUtils.deleteFile(zipFile);
                                    //DB数据文件
                                    File dbFile = null;
                                    File importDir = new File(workDir);
                                    // Only the top level of the import directory is searched, and
                                    // the first non-empty file ending in .db is taken.
                                    // File.listFiles gives no fixed order, so when there are
                                    // several such files, which one is used is not fixed.
                                    if (importDir.exists() && importDir.isDirectory() && importDir.listFiles() != null) {
                                        for (File file : importDir.listFiles()) {
                                            if (file.length() > 0 && file.getAbsolutePath().endsWith(".db")) {
                                                dbFile = file;
                                                break;
                                            }
                                        }
                                    }
                                    if (dbFile != null && dbFile.exists() && dbFile.length() > 0) {
                                        // When no database is found or importDB returns an empty
                                        // id, nothing further happens in this method: no toast, no
                                        // hideLoading, and the unpacked files remain.
                                        String bookId = MakeBookDBHelper.getInstance(SPUtils.getApp()).importDB(dbFile);
                                        if (!TextUtils.isEmpty(bookId)) {
                                            // The id becomes a directory name in
                                            // getMakeBookWorkDir, so an id such as "..", or one
                                            // containing "/", is rejected. The exception lands in
                                            // the catch block and shows the import-failed toast.
                                            if (!isPlainFileName(bookId)) {
                                                throw new IllegalArgumentException("invalid book id");
                                            }
                                            //书籍导入成功，拷贝到书本目录
                                            File parentFile = new File(workDir);
                                            String bookDir = BookFiles.getMakeBookWorkDir(bookId);
                                            File targetFile = new File(bookDir);
                                            // The whole unpacked directory is copied into the
                                            // book's work directory first, and only then is the
                                            // import directory deleted, so the files exist in one
                                            // place or the other at each step.
                                            FileUtils.copyFile(parentFile, targetFile);
                                            //删除原始文件
                                            FileUtils.deleteFile(new File(workDir));
                                            if (presenter != null) {
                                                // After the files are in place, the newly imported
                                                // book id is passed to presenter.exportBook.
                                                presenter.exportBook(bookId);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    new ToastHelper().makeToast("导入资源包失败").show();
                                    if (presenter != null) {
                                        presenter.hideLoading();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Accepts a name only if it is neither "." nor ".." and contains no forward slash, backslash,
     * platform separator or NUL character. For example, "book1" passes and "a\b" fails. Callers
     * must rule out null first, since indexOf would throw on it.
     */
    private static boolean isPlainFileName(String name) {
        return !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf(File.separatorChar) < 0 && name.indexOf('\0') < 0;
    }

    private void showAddBookDialog() {
        // Returns early on a rapid second tap, so a double tap does not stack two dialogs.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        String message;
        String confirmText;
        // Mode 1 offers importing a local resource pack, and any other mode offers adding from the
        // book store; the cancel-side button starts book creation in both modes.
        if (AppConstants.CURRENT_MODE == 1) {
            message = "导入本地制作完成的书本资源包，或制作书本后再使用！";
            confirmText = "导入书本";
        } else {
            message = "从书城添加书本，或制作书本后再使用！";
            confirmText = "添加书本";
        }
        new TwoButtonDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage(message)
                .setCancelButton("制作书本", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startBookCreation();
                    }
                })
                .setConfirmButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // When the stored "approving" flag is true, the confirm button goes
                        // straight to the storage permission and file picker, whatever the mode or
                        // login state.
                        if (TextbookDao.getInstance(SPUtils.getApp()).getConfigBoolean("approving")) {
                            //审核状态，跳过登录步骤
                            requestStoragePermission();
                            return;
                        }
                        if (AppConstants.CURRENT_MODE == 1) {
                            //导入本地资源包
                            requestStoragePermission();
                        } else {
                            //检查登录
                            if (UserManager.getInstance().hasUser()) {
                                ActivityNavigator.startTextbook(getActivity());
                            } else {
                                // Without a logged-in user, login is started with request code
                                // 1000, which the onActivityResult here does not handle.
                                ActivityNavigator.startOauthLoginForResult(getActivity(), 1000);
                            }
                        }

                    }
                }).build().show();
    }

    private void openBookEditor(Book book) {
        // Opens the editor for an existing book with request code 1022, the same code that
        // startBookCreation uses.
        TextbookSdk.startMakeBookForBook(getActivity(), 1022, book.getBookId());
    }

    //请求存储权限
    private void requestStoragePermission() {
        // 检查并请求权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            // 对于 Android 11 及以上版本，需要检查 MANAGE_EXTERNAL_STORAGE 权限
            if (!Environment.isExternalStorageManager()){
                // 如果没有权限，提示用户去设置页面授予权限
                new TwoButtonDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("读取本地文件需要授权管理所有文件权限！")
                        .setCancelButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setConfirmButton("去授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Access is checked again on tap because it may have changed while
                                // the dialog was open; the settings screen is opened for this
                                // app's own package.
                                if (!Environment.isExternalStorageManager()) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                    intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                    startActivity(intent);
                                }
                            }
                        }).build().show();
            } else {
                // 已经有MANAGE_EXTERNAL_STORAGE权限，打开文件选择
                openFilePicker();
            }
        } else {
            // 请求存储读取权限
            PermissionHelper.requestStorageRead(getActivity(), new PermissionCallback() {
                // The granted, denied and rationale callbacks do nothing; the file picker is
                // opened only from onFinish.
                @Override
                public void onPermissionGranted(String permission, int requestCode) {

                }

                @Override
                public void onPermissionDenied(String permission, int requestCode) {

                }

                @Override
                public void onRationale() {

                }

                @Override
                public void onFinish() {
                    openFilePicker();
                }
            });
        }
    }

    private void initViews(View view) {
        //返回按钮
        view.findViewById(R.id.iv_back).setOnClickListener((v) -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        //编辑按钮
        editButton = view.findViewById(R.id.iv_edit);
        // The icon and adapter use the current nextEditMode before it is flipped, so the icon always
        // shows the action the next click will take.
        editButton.setOnClickListener((v) -> {
            if (nextEditMode) {
                editButton.setImageResource(R.drawable.icon_toolbar_complete);
            } else {
                editButton.setImageResource(R.drawable.icon_toolbar_edit);
            }
            if (adapter != null) adapter.setEditMode(nextEditMode);
            nextEditMode = !nextEditMode;
        });
        //下拉刷新控件
        refreshLayout = view.findViewById(R.id.refreshLayout);
        //列表
        recyclerView = view.findViewById(R.id.rv_list);
        //开启刷新
        refreshLayout.setEnableRefresh(true);
        // Load-more is enabled from the start, and the footer stays attached to the content once
        // the no-more-data state is set.
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull-to-refresh restarts at page 1 and clears no-more-data so load-more works
                // again after the reload.
                pageIndex = 1;
                refreshLayout.resetNoMoreData();
                loadBooks();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // With no network, pageIndex is not raised and the footer is released at once;
                // showError shows nothing, so the user gets no message.
                boolean isNetwork = NetworkUtils.isNetworkAvailable(SPUtils.getApp());
                if (isNetwork) {
                    pageIndex++;
                    loadBooks();
                } else {
                    showError(SPUtils.getApp().getString(R.string.network_not_available));
                    refreshLayout.finishLoadMore();
                }
            }
        });

        // 设置RecyclerView布局管理器为GridLayoutManager，列数为3
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        // Three columns, so the add item takes the next free cell after the last book.
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts with no data; showBooks supplies the first list once the presenter
        // answers.
        adapter = new BookshelfAdapter(null);
        recyclerView.setAdapter(adapter);
        // Change animations are turned off so item updates, such as edit-mode changes, redraw in
        // place without the default cross-fade.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        adapter.setListener(new BookshelfAdapter.OnBookActionListener() {
            @Override
            public void onItemClick(Book book) {
                // Book type 4 opens through openBook, type 5 through openBookWithOrientation with
                // the book's landscape flag, and every other type through startBookShow.
                if (book.getBookType() == 4) {
                    openBook(book.getBookId());
                } else if (book.getBookType() == 5) {
                    openBookWithOrientation(book.getBookId(), book.isLandscape());
                } else {
                    ActivityNavigator.startBookShow(getActivity(), book);
                }
            }

            @Override
            public void onAddClick(Book book) {
                showAddBookDialog();
            }

            @Override
            public void onEdit(Book book) {
                // Only types 4 and 5 can be opened in the editor again; other types just get a
                // toast.
                if (book.getBookType() == 4 || book.getBookType() == 5) {
                    openBookEditor(book);
                } else {
                    showShortToast("不支持重新编辑");
                }
            }

            @Override
            public void onDelete(Book book) {
                confirmDeleteBook(book);
            }

            @Override
            public void onAddLongClick(Book book) {
                // A long press on the add item skips the dialog and login checks and goes straight
                // to the storage permission and file picker.
                requestStoragePermission();
            }
        });
    }

    private void confirmDeleteBook(Book book) {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }

        String message;
        // Only type 4 books get the extra note that they can be imported again from local files
        // after deletion.
        if (book.getBookType() == 4) {
            message = "确认将《" + book.getBookName() + "》从书架删除吗？删除后可从本地重新导入！";
        } else {
            message = "确认将《" + book.getBookName() + "》从书架删除吗？";
        }
        new TwoButtonDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage(message)
                .setCancelButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setConfirmButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (presenter != null) {
                            // Deletion is left to the presenter; the grid changes only when
                            // showBookDeleted later removes the entry.
                            presenter.deleteBook(book);
                        }
                    }
                })
                .build()
                .show();
    }

    private void openBook(String bookId) {
        // Reading starts as "TRIAL_READ" and becomes "FORMAL_READ" only for a logged-in user whose
        // VIP validity parses and is not yet past.
        String webUrl = "TRIAL_READ";
        if (UserManager.getInstance().hasUser()) {
            //用户已经登录
            UserBean userBean = UserManager.getInstance().getCurrentUser();
            if (userBean != null) {
                String vipValidity = userBean.getVipValidity();
                if (!TextUtils.isEmpty(vipValidity)) {
                    boolean vipStatus = false;
                    try {
                        Date currentDate = new Date();
                        // The validity must match "yyyy-MM-dd HH:mm:ss" in full. A value holding
                        // only the date part throws ParseException, which is swallowed and leaves
                        // vipStatus false.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                        Date validityDate = dateFormat.parse(vipValidity);
                        // Uses !before rather than after, so a validity exactly equal to the
                        // current moment still counts as valid.
                        vipStatus = !validityDate.before(currentDate);
                    } catch (ParseException e) {
                    }
                    if (vipStatus) {
                        webUrl = "FORMAL_READ";
                    }
                }
            }
        }
        // The book id and chosen mode string are passed to the sign API, and the JSON it returns
        // goes unchanged to the book opener.
        String jsonString = SignHelper.getSignApi().getSignJson(bookId, webUrl);
        TextbookSdk.openBookDetails(requireActivity(), bookId, jsonString);
    }

    private void openBookWithOrientation(String bookId, boolean isLandscape) {
        // Uses the same VIP rule as openBook; the only difference is the final call, which also
        // passes the landscape flag.
        String webUrl = "TRIAL_READ";
        if (UserManager.getInstance().hasUser()) {
            //用户已经登录
            UserBean userBean = UserManager.getInstance().getCurrentUser();
            if (userBean != null) {
                String vipValidity = userBean.getVipValidity();
                if (!TextUtils.isEmpty(vipValidity)) {
                    boolean vipStatus = false;
                    try {
                        Date currentDate = new Date();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                        Date validityDate = dateFormat.parse(vipValidity);
                        vipStatus = !validityDate.before(currentDate);
                    } catch (ParseException e) {
                    }
                    if (vipStatus) {
                        webUrl = "FORMAL_READ";
                    }
                }
            }
        }
        String jsonString = SignHelper.getSignApi().getSignJson(bookId, webUrl);
        TextbookSdk.openPictureBook(requireActivity(), bookId, isLandscape, jsonString);
    }

    private void loadBooks() {
        // Requests whatever page pageIndex holds, so callers set or change pageIndex before
        // calling this.
        if (presenter != null) {
            presenter.loadBooks(pageIndex);
        }
    }

    /**
     * Leaves the grid out of edit mode: nextEditMode true tells the adapter false and shows the edit
     * icon.
     */
    private void resetEditMode() {
        nextEditMode = true;
        editButton.setImageResource(R.drawable.icon_toolbar_edit);
        if (adapter != null) {
            adapter.setEditMode(!nextEditMode);
        }
    }

    private void startBookCreation() {
        // A logged-in user, or an "approving" flag set to true, opens book creation with request
        // code 1022; otherwise, login is started with request code 1000.
        if (UserManager.getInstance().hasUser()) {
            TextbookSdk.startMakeBook(getActivity(), 1022);
        } else {
            if (TextbookDao.getInstance(SPUtils.getApp()).getConfigBoolean("approving")) {
                //审核状态
                TextbookSdk.startMakeBook(getActivity(), 1022);
            } else {
                ActivityNavigator.startOauthLoginForResult(getActivity(), 1000);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement BookshelfCallback leaves callback null, and showProgress
        // then does nothing.
        if (context instanceof BookshelfCallback) {
            callback = (BookshelfCallback) context;
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookshelf,
                container, false);
        // initViews runs before the view is returned, so refreshLayout, the adapter and editButton
        // are in place before onViewCreated starts the first load.
        initViews(view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //绑定presenter
        new MakeBookPresenter(this);
        // Registration here is paired with unregister in onDestroy, so events arrive only between
        // those calls. The presenter built above is not kept by this method; the field is filled
        // only through setPresenter.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First load after the views exist; pageIndex is still 1 on a new instance.
        loadBooks();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateBookshelfEvent(BookListRefreshEvent event) {
        // Works like a pull-to-refresh that also leaves edit mode. It uses refreshLayout and
        // editButton directly, so it relies on initViews having already run.
        pageIndex = 1;
        refreshLayout.resetNoMoreData();
        resetEditMode();
        loadBooks();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(EnabledEvent event) {
        // A login change reloads the page pageIndex currently holds, without resetting it to 1.
        if (event != null) {
            //登录状态变更
            loadBooks();
        }
    }
}
