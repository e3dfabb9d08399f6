/*
 * Runs the screen for creating or editing a home-made book: its name, cover thumbnail, type
 * (module-based textbook or picture book), page orientation, and its list of units and lessons.
 * The activity is the view half of MakeBookContract. User actions either go to the presenter
 * (save, load, delete page, compress the cover, export) or write lessons straight into
 * MakeBookDBHelper, and presenter callbacks such as showMakeBook and showLessons push results back
 * into the views. The shared state is bookModel, which stays null until a non-empty name has been
 * saved, and bookId, which is set only when an existing book was opened. Export is chained:
 * exportBook, then showExportBookSuccess, then, if local export was ticked, exportBook2Local, and
 * finally showExportBook2LocalSuccess or showExportBook2LocalFailed.
 */
package com.alvimex.book.ui.makebook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.alvimex.book.base.LoadListener;
import com.alvimex.book.base.SelectPictureBaseActivity;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.MakeBookModel;
import com.alvimex.book.bean.Page;
import com.calneria.nordarix.model.RightButtonBean;
import com.alvimex.book.data.database.MakeBookDBHelper;
import com.alvimex.book.ui.adapter.MakeBookLessonAdapter;
import com.alvimex.book.ui.presenter.MakeBookPresenter;
import com.alvimex.book.utils.BookFiles;
import com.alvimex.book.utils.ClickGuard;
import com.alvimex.book.utils.DocumentPicker;
import com.alvimex.book.utils.TextbookSdk;
import com.alvimex.book.utils.common.BitmapUtils;
import com.alvimex.book.utils.common.FileUtils;
import com.alvimex.book.utils.common.KeyboardInsetHelper;
import com.alvimex.book.utils.common.LinkTextHelper;
import com.alvimex.book.utils.common.PreferenceHelper;
import com.alvimex.book.utils.common.ToastHelper;
import com.alvimex.book.view.dialog.AddUnitDialog;
import com.alvimex.book.view.dialog.CheckDialog;
import com.alvimex.book.view.dialog.EditTextDialog;
import com.alvimex.book.view.dialog.EditTitleDialog;
import com.alvimex.book.view.dialog.ExportBookGuideDialog;
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.alvimex.book.view.guide.BookClickModeGuide;
import com.alvimex.book.view.guideview.GuideBuilder;

import book.contract.MakeBookContract;
import holders.BookListRefreshEvent;
import holders.MakeBookUpdateEvent;
import com.alvimex.book.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The base class supplies the picture flow used here (showPermissionDialog, startCrop,
 * getCropFile, REQUEST_CROP) and the shared onClick handling. The View2 callbacks below are the
 * only way presenter results reach the screen.
 */
public class MakeBookActivity extends SelectPictureBaseActivity implements MakeBookContract.View2 {

    /**
     * The same key is used for the launching intent and for the saved instance state, so
     * readBookId can restore the id from either source.
     */
    public static final String EXTRA_BOOK_ID = "com.zhuiling.epb.intent_param_book_id";

    /**
     * Result code for the page-adding screen. A RESULT_OK for it shows a toast and reloads the
     * book so that new pages appear.
     */
    private static final int REQUEST_ADD_LESSON = 1000;
    /**
     * Passed to the sentence editor when a page is tapped. No branch in onActivityResult matches
     * it, so its result causes no reload here.
     */
    private static final int REQUEST_EDIT_PAGE = 2000;

    private RelativeLayout rootLayout;
    private TextView tvBookTitle;
    private ImageView confirmButton;
    private EditText bookNameEdit;
    private LinearLayout deleteButton;
    private CardView thumbCard;
    private ImageView thumbImage;
    private View addUnitLayout, addUnit2Layout;
    private FlexboxLayout flexboxLayout;
    private Spinner typeSpinner;
    private RecyclerView lessonList;
    private MakeBookLessonAdapter lessonAdapter;
    private RadioGroup orientationGroup;
    private RadioButton portraitButton;
    private RadioButton landscapeButton;

    private LinearLayout exportButton,orientationLayout;
    private TextView addModuleTitle, addModuleTips;

    /**
     * Non-empty only when an existing book was opened by id. A book created on this screen keeps
     * its id inside bookModel, so this stays null for it and reloadBook uses loadMakingBook.
     */
    private String bookId;
    private MakeBookModel bookModel;
    private MakeBookContract.Presenter presenter;
    /**
     * Holds 4 for the textbook type and 5 for the picture-book type. The default of 4 matches the
     * first spinner entry before any selection has been handled.
     */
    private int bookType = 4;
    /**
     * Set only by the orientation radio group and copied into bookModel when one exists.
     */
    private boolean landscape = false;

    public static Intent newIntent(Context context) {
        return new Intent(context, MakeBookActivity.class);
    }

    /**
     * An empty or null id is left out of the intent, so the activity opens in create mode exactly
     * as the no-argument overload does.
     */
    public static Intent newIntent(Context context, String bookId) {
        Intent intent = new Intent(context, MakeBookActivity.class);
        if (!TextUtils.isEmpty(bookId)) {
            intent.putExtra(EXTRA_BOOK_ID, bookId);
        }
        return intent;
    }

    /**
     * Besides displaying the bitmap, this writes it as a JPEG to the book's thumbnail path. The
     * add-unit check in onClick later requires that file to exist and be non-empty.
     */
    private void showThumbnail(Bitmap bitmap) {
        thumbImage.setWillNotDraw(false);
        thumbImage.setImageBitmap(bitmap);
        if (bookModel != null) {
            BitmapUtils.saveBitmapAsJpeg(bitmap, BookFiles.getMakeBookThumbPath(bookModel.getBookId()));
        }
    }

    /**
     * Focusable flags are set before requestFocus so the field can take focus, and only then is
     * the soft input requested for it.
     */
    public void showKeyboard(EditText editText) {
        if (editText != null) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(editText, 0);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the view intent start as its own task. Any exception from
     * startActivity, such as having no app for the Uri, is caught and only printed.
     */
    public void openUri(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stays null until showSettingsGuide creates it. From then on onActivityResult hands every
     * result to it before its own handling.
     */
    private DocumentPicker importHelper;

    // ==================== 工具方法 ====================

    private void updateBookType(boolean changed) {
        // The selected spinner label is matched against the two type labels. Any other label
        // leaves bookType, the module texts and the orientation row as they were. Only the
        // picture-book type shows the orientation row.
        String bookTypeStr = (String) typeSpinner.getSelectedItem();
        if (bookTypeStr.equals("课本")) {
            bookType = 4;
            addModuleTips.setVisibility(View.VISIBLE);
            addModuleTitle.setText("4.添加模块");

            orientationLayout.setVisibility(View.GONE);
        } else if (bookTypeStr.equals("绘本")) {
            bookType = 5;
            addModuleTips.setVisibility(View.GONE);
            addModuleTitle.setText("4.添加页面");

            orientationLayout.setVisibility(View.VISIBLE);
        }
        // The adapter gets the mode even when no book exists yet, so the list renders in the right
        // style once lessons arrive.
        lessonAdapter.setViewMode(bookType);
        if (bookModel != null) {
            bookModel.setBookType(bookType);
            // refreshViews passes false because it only mirrors stored data, while a real user
            // selection passes true and saves the new type through the presenter.
            if (changed && presenter != null) {
                presenter.updateMakeBook(bookModel);
            }
        }
    }

    private void initBookTypeSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.textbook_planets_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner delivers onItemSelected once on its first layout with no user action.
                // That first call is swallowed so that setting up the adapter does not write the
                // book type.
                if (skipFirstSpinnerEvent) {
                    skipFirstSpinnerEvent = false;
                    return;
                }
                updateBookType(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void showAddUnitDialog() {
        AddUnitDialog.Builder builder = new AddUnitDialog.Builder(this);
        // Creates a new unit together with its first lesson, using the two names entered in the
        // dialog.
        EditTextDialog addUnitDialog = builder.setTitle("设置模块、单元名称")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确认", new AddUnitDialog.AddUnitConfirmListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int which, final Editable unitName, final Editable lessonName) {
                        dialog.dismiss();
                        if (bookModel != null) {
                            MakeBookDBHelper dbHelper = MakeBookDBHelper.getInstance(MakeBookActivity.this);
                            // These default ids are used when the book has no lessons yet: bookId
                            // + "000" for the unit and bookId + "000000" for the lesson.
                            String newUnitId = bookModel.getBookId() + "000";
                            String newLessonId = newUnitId + "000";
                            List<Lesson> dbLessons = dbHelper.queryMakeBookLesson(bookModel.getBookId());
                            if (dbLessons != null && !dbLessons.isEmpty()) {
                                // The next ids come from the last lesson that queryMakeBookLesson
                                // returns, so they depend on that list's order. Both suffixes
                                // count on from that lesson and do not restart for the new unit.
                                Lesson lastLesson = dbLessons.get(dbLessons.size() - 1);
                                String lastUnitId = lastLesson.getUnitId();
                                if (!TextUtils.isEmpty(lastUnitId)) {
                                    String tmp = lastUnitId.substring(lastUnitId.length() - 3); // 获取unitId末尾的3位数字
                                    // For example, a last unit id ending in "004" gives 5, which
                                    // is formatted as "005", so the new unit is bookId + "005".
                                    // Integer.parseInt needs the last three characters to be
                                    // digits, and 999 + 1 formats as "1000", which is four digits.
                                    tmp = String.format(Locale.CHINA, "%03d", Integer.parseInt(tmp) + 1); // 将数字加1后格式化为3位数（例如：001、002等）
                                    newUnitId = bookModel.getBookId() + tmp;
                                }
                                String lastLessonId = lastLesson.getLessonId();
                                if (!TextUtils.isEmpty(lastLessonId)) {
                                    String tmp = lastLessonId.substring(lastLessonId.length() - 3); // 获取lessonId末尾的3位数字
                                    tmp = String.format(Locale.CHINA, "%03d", Integer.parseInt(tmp) + 1); // 将数字加1后格式化为3位数（例如：001、002等）
                                    // The lesson id is built from the new unit id plus the last
                                    // lesson's suffix plus one. For example, a last lesson ending
                                    // in "007" with new unit bookId + "005" gives bookId +
                                    // "005008".
                                    newLessonId = newUnitId + tmp;
                                }
                            }
                            Lesson lesson = new Lesson();
                            lesson.setBookId(bookModel.getBookId());
                            lesson.setUnitId(newUnitId);
                            lesson.setUnitName(unitName.toString());
                            lesson.setLessonId(newLessonId);
                            lesson.setLessonName(lessonName.toString());
                            // Timestamps in this file all use the "yyyy-MM-dd HH:mm:ss" pattern
                            // with Locale.CHINA.
                            lesson.setCreateAt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                            MakeBookDBHelper.getInstance(MakeBookActivity.this).insertMakeBookLesson(lesson);
                            new ToastHelper().makeToast("添加成功！").show();
                            if (presenter != null) {
                                // The row was inserted directly through the database helper, so
                                // the list refreshes only through this presenter reload, and only
                                // while a presenter is set.
                                presenter.loadMakeBookLesson(bookModel.getBookId());
                            }
                        }
                    }
                })
                .setOnShowListener(new AddUnitDialog.EditTextShowListener() {
                    @Override
                    public void onEditTextShow(DialogInterface dialog, final EditText editText) {
                        // The keyboard request is posted 200 ms later instead of being made inside
                        // the show callback, which gives the dialog's EditText time to be attached
                        // and focusable first.
                        addUnitLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showKeyboard(editText);
                            }
                        }, 200);
                    }
                }).build();
        addUnitDialog.show();
    }

    /**
     * Starts the walkthrough chain. Dismissing each step opens the next: name field, then cover,
     * then add-unit area, then export button. Step 3's text covers steps three and four, so the
     * chain goes straight from showGuideStep3 to showGuideStep5.
     */
    public void showGuideStep1() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(bookNameEdit).setAnimationDuration(150).setTargetPadding(20).setOffsetX(0).setOffsetY(10);
        builder.setGuideListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                showGuideStep2();
            }
        });
        // The two numbers are passed straight to BookClickModeGuide. Each step uses its own pair
        // with its own text.
        builder.addComponent(new BookClickModeGuide("第一步\n设置书本名称", 32, 4));
        builder.createGuide().show(this);
    }

    private void showGuideStep2() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(thumbImage).setAnimationDuration(150).setTargetPadding(20).setOffsetX(0).setOffsetY(10);
        builder.setGuideListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                showGuideStep3();
            }
        });
        builder.addComponent(new BookClickModeGuide("第二步\n添加书本封面图片", 32, 4));
        builder.createGuide().show(this);
    }

    private void showGuideStep3() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(addUnit2Layout).setAnimationDuration(150).setTargetPadding(20).setOffsetX(0).setOffsetY(10);
        builder.setGuideListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                showGuideStep5();
            }
        });
        builder.addComponent(new BookClickModeGuide("第三步：添加模块、单元；\n第四步：分别在对应单元添加图片和音频。", 16, 4));
        builder.createGuide().show(this);
    }

    private void showGuideStep5() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(exportButton).setAnimationDuration(150).setTargetPadding(20).setOffsetX(0).setOffsetY(10);
        builder.setGuideListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
            }
        });
        // The last step leaves onDismiss empty, so the chain ends here.
        builder.addComponent(new BookClickModeGuide("第五步\n将制作完成的书\n导出到书架", 48, 2));
        builder.createGuide().show(this);
    }

    /**
     * Confirming starts an ACTION_VIEW intent for a fixed video address, which the system hands to
     * whatever app can open it.
     */
    private void showHelpVideoDialog() {
        TwoButtonDialog dialog = new TwoButtonDialog.Builder(this).setTitle("提示")
                .setMessage("是否观看详细操作说明视频？")
                .setConfirmButton("观看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent("android.intent.action.VIEW");
                        Uri uri = Uri.parse("https://video.example/guide/makebook.mp4");
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .setCancelButton("不用了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).build();
        dialog.show();
    }

    /**
     * The walkthrough shows once per install unless showAllGuide is true. A true value skips the
     * preference check and shows step 1 at once, without the delay.
     */
    private void showTipsGuide(boolean showAllGuide) {
        Boolean showed = PreferenceHelper.getBooleanPref("MAKE_BOOK_TIPS_GUIDE", false);
        if (!showAllGuide && showed) {
            return;
        }
        // The flag is stored before the guide appears, so a guide that is interrupted still counts
        // as shown.
        PreferenceHelper.putBooleanPref("MAKE_BOOK_TIPS_GUIDE", true);
        if (!showAllGuide) {
            // The 300 ms delay lets the name field be laid out before showGuideStep1 targets it.
            bookNameEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MakeBookActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showGuideStep1();
                        }
                    });
                }
            }, 300);
        } else {
            showGuideStep1();
        }
    }

    /**
     * 保存书籍名称
     */
    private void saveBookName() {
        // This runs on every text change, on the IME Done action and when the keyboard closes.
        // Empty text does nothing, and nothing happens while the presenter is null.
        Editable editable = bookNameEdit.getText();
        if (!TextUtils.isEmpty(editable)) {
            String bookName = editable.toString().trim();
            if (presenter != null) {
                // The first non-empty name creates the book with a fresh generated id. From then
                // on bookModel is non-null, which unlocks the cover and add-unit actions.
                if (bookModel == null) {
                    String bookId = BookFiles.generateUniqueId();
                    bookModel = new MakeBookModel();
                    bookModel.setBookId(bookId);
                    bookModel.setBookName(bookName);
                    bookModel.setCreateAt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                } else {
                    bookModel.setBookName(bookName);
                    bookModel.setUpdateAt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                }
                // Both the first save and later renames go through updateMakeBook, so the
                // presenter decides whether to insert or update.
                presenter.updateMakeBook(bookModel);
            }
        }
    }

    /**
     * Despite its title, this dialog adds another lesson to the tapped lesson's unit. The name
     * typed in becomes the new lesson's name, and the unit name is copied from the tapped lesson.
     */
    private void showEditLessonDialog(final Lesson lesson) {
        EditTitleDialog dialog = new EditTitleDialog.Builder(this).setTitle("设置单元信息")
                .setHint("请输入单元名称")
                .setCancelButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setConfirmButton("确认", new EditTitleDialog.OnEditConfirmListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int which, final EditText editText) {
                        // With empty text the dialog stays open and nothing is written.
                        if (!TextUtils.isEmpty(editText.getText())) {
                            dialog.dismiss();
                            MakeBookDBHelper dbHelper = MakeBookDBHelper.getInstance(MakeBookActivity.this);
                            String unitId = lesson.getUnitId();
                            String singleName = editText.getText().toString().trim();
                            // Only lessons of this unit are queried. A lesson is inserted only
                            // when that list is non-empty and its last lesson has a non-empty id.
                            List<Lesson> dbLessons = dbHelper.queryMakeBookLesson(bookModel.getBookId(), lesson.getUnitId());
                            if (dbLessons != null && !dbLessons.isEmpty()) {
                                Lesson lastLesson = dbLessons.get(dbLessons.size() - 1);
                                String lastLessonId = lastLesson.getLessonId();
                                if (!TextUtils.isEmpty(lastLessonId)) {
                                    String tmp = lastLessonId.substring(lastLessonId.length() - 3); // 获取lessonId末尾的3位数字
                                    tmp = String.format(Locale.CHINA, "%03d", Integer.parseInt(tmp) + 1); // 将数字加1后格式化为3位数（例如：001、002等）
                                    // For example, unit id U with last lesson U + "003" gives the
                                    // new lesson id U + "004".
                                    String newLessonId = unitId + tmp;
                                    Lesson singleLesson = new Lesson();
                                    singleLesson.setBookId(lesson.getBookId());
                                    singleLesson.setUnitId(unitId);
                                    singleLesson.setUnitName(lesson.getUnitName());
                                    singleLesson.setLessonId(newLessonId);
                                    singleLesson.setLessonName(singleName);
                                    singleLesson.setCreateAt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                                    MakeBookDBHelper.getInstance(MakeBookActivity.this).insertMakeBookLesson(singleLesson);
                                    new ToastHelper().makeToast("添加成功！").show();
                                    if (presenter != null) {
                                        presenter.loadMakeBookLesson(bookModel.getBookId());
                                    }
                                }
                            }
                        }
                    }
                }).setOnShowEditListener(new EditTitleDialog.OnShowEditListener() {
                    @Override
                    public void onShow2(DialogInterface dialog, EditText editText) {
                    }
                }).build();
        dialog.show();
    }

    /**
     * 记录最近一次可见帧高度
     */
    private int lastVisibleHeight = 0;
    /**
     * Cleared by the first spinner callback, after which every selection is treated as a user
     * change.
     */
    private boolean skipFirstSpinnerEvent = true;

    /**
     * The visible display frame shrinks when the soft keyboard covers part of the window, so this
     * height is the window height minus the keyboard.
     */
    private int getVisibleFrameHeight() {
        Rect r = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    private void onKeyboardLayoutChanged() {
        int visibleHeight = getVisibleFrameHeight();
        // Global layout fires often. Only a real change in visible height is handled, and
        // lastVisibleHeight starts at 0 so the first pass is always checked.
        if (visibleHeight == lastVisibleHeight) {
            return;
        }
        int rootHeight = rootLayout.getRootView().getHeight();
        int heightDiff = rootHeight - visibleHeight;
        // A difference of more than 200 px counts as the keyboard being open. For example, a root
        // of 2000 and visible 1200 gives 800, which means open; visible 1950 gives 50, which means
        // closed.
        boolean keyboardOpen = heightDiff > 200;
        if (keyboardOpen) {
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            // When the keyboard closes, the name is saved, the confirm tick is hidden and focus
            // leaves the field, so dismissing the keyboard in any way commits the name.
            saveBookName();
            confirmButton.setVisibility(View.GONE);
            bookNameEdit.clearFocus();
        }
        lastVisibleHeight = visibleHeight;
    }

    /**
     * One listener instance is kept in a field and registered on the root view's tree observer in
     * initViews.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardListener = () -> onKeyboardLayoutChanged();

    private void showDeleteLessonDialog(final Lesson lesson) {
        TwoButtonDialog dialog = new TwoButtonDialog.Builder(this).setTitle("提示")
                .setMessage("确认删除「（" + lesson.getUnitName() + "）" + lesson.getLessonName() + "」单元吗？将删除所包含的页面、音频等数据！")
                .setCancelButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setConfirmButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Files are removed only for the pages in the lesson's in-memory page
                        // list. Each page loses its image file, its audio directory and its
                        // sentence rows.
                        List<Page> pageList = lesson.getPages();
                        MakeBookDBHelper dbHelper = MakeBookDBHelper.getInstance(MakeBookActivity.this);
                        if (pageList != null && !pageList.isEmpty()) {
                            for (Page page : pageList) {
                                File imageFile = BookFiles.getMakeBookPageImageFile(page.getBookId(), page.getPageId());
                                if (imageFile.exists()) {
                                    FileUtils.deleteFile(imageFile);
                                }
                                File audioDir = BookFiles.getMakeBookPageAudioDir(page.getBookId(), page.getPageId());
                                if (audioDir.exists()) {
                                    FileUtils.deleteFile(audioDir);
                                }
                                dbHelper.deleteMakeBookSentence(page.getBookId(), page.getPageId());
                            }
                        }
                        // The lesson row and its page rows are deleted after the per-page cleanup,
                        // and reloadBook then redraws the list from storage.
                        dbHelper.deleteMakeBookLesson2(lesson.getBookId(), lesson.getLessonId());
                        dbHelper.deleteMakeBookPage(lesson.getBookId(), lesson.getLessonId());
                        new ToastHelper().makeToast("删除完成！").show();
                        reloadBook();
                    }
                }).build();
        dialog.show();
    }

    /**
     * On confirm this removes the book's working directory and database record, then reloads.
     * bookModel is not cleared here, so what appears next depends on what the presenter loads.
     */
    private void showDeleteBookDialog() {
        final TwoButtonDialog dialog = new TwoButtonDialog.Builder(this).setTitle("提示")
                .setMessage("确认删除正在制作的书本吗？")
                .setConfirmButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setConfirmButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteBookFiles();
                        reloadBook();
                    }
                }).build();
        dialog.show();
    }

    private void deleteBookFiles() {
        if (bookModel != null) {
            // Both null and empty paths are skipped before deleting the directory.
            String path = BookFiles.getMakeBookWorkDir(bookModel.getBookId());
            if (path != null && !TextUtils.isEmpty(path)) {
                FileUtils.deleteFile(new File(path));
            }
            // The database record is deleted by book id whether or not a directory was found.
            MakeBookDBHelper.getInstance(this).deleteMakeBook(bookModel.getBookId());
        }
    }

    /**
     * Page deletion goes through the presenter, and the result arrives in showDeletePageResult.
     */
    private void showDeletePageDialog(final Page page) {
        TwoButtonDialog dialog = new TwoButtonDialog.Builder(this).setTitle("提示")
                .setMessage("确认删除该页面吗？将删除页面中所有的点读、音频等数据！")
                .setCancelButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setConfirmButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (presenter != null) {
                            presenter.deletePage(page);
                        }
                    }
                }).build();
        dialog.show();
    }

    /**
     * Export needs an existing book. The checkbox value chooses whether the book is also written
     * to local storage after export.
     */
    private void showExportDialog() {
        if (bookModel == null) {
            new ToastHelper().makeToast("请先创建书本，然后再导出！").show();
            return;
        }

        CheckDialog dialog = new CheckDialog.Builder(this).setTitle("提示")
                .setMessage("将制作完成的书本导出到书架！")
                .setCheckText("同时导出到本地存储（可重复导入该书本资源包）")
                .setCancelButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setConfirmButton("导出", new CheckDialog.OnCheckConfirmListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean check) {
                        dialog.dismiss();
                        exportBook2(check);
                    }
                }).build();
        dialog.show();
    }

    /**
     * Both branches call doExportBook with the same flag value. The only extra step here is the
     * null check on bookModel.
     */
    private void exportBook2(boolean export) {
        if (bookModel == null) {
            new ToastHelper().makeToast("导出异常").show();
            return;
        }
        if (!export) {
            doExportBook(false);
        } else {
            doExportBook(true);
        }
    }

    /**
     * The flag reaches showExportBookSuccess back as exportToLocal through the presenter.
     */
    private void doExportBook(boolean export) {
        if (presenter != null) {
            presenter.exportBook(bookModel.getBookId(), export);
        }
    }

    // ==================== 导出结果 ====================

    @Override
    public void showExportBook2LocalSuccess(String message) {
        // After a local export the screen resets to a blank new book: bookModel and bookId are
        // cleared and reloadBook falls back to loadMakingBook.
        bookModel = null;
        bookId = null;
        reloadBook();
        // Other screens that subscribe to BookListRefreshEvent are told to reload the shelf.
        EventBus.getDefault().post(new BookListRefreshEvent());
        if (!TextUtils.isEmpty(message)) {
            new TwoButtonDialog.Builder(this).setTitle("提示")
                    .setHtmlMessage(message, new LinkTextHelper.LinkClickListener() {
                        @Override
                        public void onLinkClick(View widget, String url) {
                            // Any link in the HTML message opens the settings guide, whatever its
                            // url.
                            showSettingsGuide();
                        }
                    })
                    .setCancelButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setConfirmButton("去书架", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).build().show();
        }
    }

    private void showSettingsGuide() {
        new ExportBookGuideDialog.Builder(this).setTitle("怎么设置导入常用目录？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("开始设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A fresh picker is created each time, and its result comes back through
                        // onActivityResult.
                        importHelper = new DocumentPicker(MakeBookActivity.this);
                        importHelper.openDocumentTree();
                    }
                }).create().show();
    }

    /**
     * With an id, the book is reloaded from storage. Without one, loadMakingBook is called instead.
     * Both do nothing while presenter is null.
     */
    private void reloadBook() {
        if (presenter != null) {
            if (!TextUtils.isEmpty(bookId)) {
                presenter.loadBook(bookId);
            } else {
                presenter.loadMakingBook(new int[]{0});
            }
        }
    }

    /**
     * With no book, every field is reset. thumbImage.setWillNotDraw(true) stops the view from
     * drawing, so an old cover is no longer shown.
     */
    private void refreshViews() {
        if (bookModel == null) {
            bookNameEdit.setText("");
            typeSpinner.setSelection(0);
            orientationLayout.setVisibility(View.GONE);
            thumbImage.setWillNotDraw(true);
            if (lessonAdapter != null) {
                lessonAdapter.clear();
            }
            return;
        }
        // setText triggers afterTextChanged and so saveBookName, which stamps updateAt and calls
        // updateMakeBook every time a book is shown.
        bookNameEdit.setText(bookModel.getBookName());
        int bookType = bookModel.getBookType();
        // Types 4 and 5 select spinner positions 0 and 1. Any other stored type keeps the current
        // selection, and updateBookType then reads whichever label is selected.
        if (bookType == 4) {
            typeSpinner.setSelection(0);
        } else if (bookType == 5) {
            typeSpinner.setSelection(1);
        }
        // false keeps this mirroring step from saving the type back.
        updateBookType(false);
        boolean storedLandscape = bookModel.isLandscape();
        // Checking a radio button can fire the group listener, which then saves the orientation
        // again when the check state changes.
        if (storedLandscape) {
            landscapeButton.setChecked(true);
        } else {
            portraitButton.setChecked(true);
        }
        String thumbPath = BookFiles.getMakeBookThumbPath(bookModel.getBookId());
        File thumbFile = new File(thumbPath);
        // A cover is decoded only when the file exists and is non-empty. Otherwise the current
        // image is left untouched.
        if (thumbFile.exists() && thumbFile.length() > 0) {
            Bitmap bitmap = BitmapFactory.decodeFile(thumbPath);
            if (bitmap != null) {
                thumbImage.setWillNotDraw(false);
                thumbImage.setImageBitmap(bitmap);
            }
        }
        // A null or empty lesson list clears the adapter instead of passing null to setNewData.
        List<Lesson> lessons = bookModel.getLessons();
        if (lessons == null || lessons.isEmpty()) {
            if (lessonAdapter != null) {
                lessonAdapter.clear();
            }
        } else if (lessonAdapter != null) {
            lessonAdapter.setNewData(lessons);
        }
    }

    // ==================== 初始化 ====================

    private void initViews() {
        // The toolbar title depends only on whether an id came in, not on whether a book was later
        // created.
        if (!TextUtils.isEmpty(bookId)) {
            setToolbarTitle("编辑书本");
        } else {
            setToolbarTitle("创建书本");
        }

        rootLayout = findViewById(R.id.rootView);
        // Registering here enables the keyboard-driven save and the confirm-tick visibility in
        // onKeyboardLayoutChanged.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);

        tvBookTitle = findViewById(R.id.tv_book);
        confirmButton = findViewById(R.id.iv_confirm);
        // The activity is the click listener. Its onClick handles the tick and the add-unit layout
        // by view id after passing the event to the base class.
        confirmButton.setOnClickListener(this);
        bookNameEdit = findViewById(R.id.et_book_name);
        bookNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        bookNameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        bookNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke saves the name, so the first character typed creates the book.
                saveBookName();
            }
        });
        bookNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the keyboard and saves, and returning true consumes the action. Other
                // actions return false and keep the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardInsetHelper.hideKeyboard(MakeBookActivity.this);
                    saveBookName();
                    bookNameEdit.clearFocus();
                    return true;
                }
                return false;
            }
        });
        deleteButton = findViewById(R.id.ll_delete);
        exportButton = findViewById(R.id.ll_export);
        exportButton.setOnClickListener(view -> showExportDialog());
        deleteButton.setOnClickListener(view -> {
            // ClickGuard.isFastClick filters repeated taps so one gesture opens only one dialog or
            // screen.
            if (!ClickGuard.isFastClick()) {
                showDeleteBookDialog();
            }
        });
        thumbCard = findViewById(R.id.cardView);
        thumbCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cover can be picked only after the book exists, because showThumbnail stores
                // it under the book id.
                if (bookModel == null) {
                    new ToastHelper().makeToast("请先添加书本名称！").show();
                    return;
                }
                // The base class's picture flow is started here. Its results come back through
                // onActivityResult as request codes 1, 2 and REQUEST_CROP.
                showPermissionDialog("makeBook");
            }
        });
        thumbImage = findViewById(R.id.iv_thumb);
        addModuleTitle = findViewById(R.id.tv_add_module);
        addModuleTips = findViewById(R.id.tv_add_module_tips);
        addUnitLayout = findViewById(R.id.ll_add_unit);
        addUnit2Layout = findViewById(R.id.ll_add_unit2);
        addUnitLayout.setOnClickListener(this);
        lessonList = findViewById(R.id.rv_book);
        lessonList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with null data and is filled by refreshViews or showLessons.
        lessonAdapter = new MakeBookLessonAdapter(null);
        lessonList.setAdapter(lessonAdapter);
        lessonAdapter.setLessonActionListener(new MakeBookLessonAdapter.LessonActionListener() {
            @Override
            public void onDeletePage(Page page) {
                if (!ClickGuard.isFastClick()) {
                    showDeletePageDialog(page);
                }
            }

            @Override
            public void onPageClick(Page page) {
                if (!ClickGuard.isFastClick()) {
                    // Tapping a page opens the sentence editor for that book and page ids.
                    TextbookSdk.startAddSentence(MakeBookActivity.this, REQUEST_EDIT_PAGE, page.getBookId(), page.getPageId());
                }
            }

            @Override
            public void onUnitClick(Lesson lesson) {
                if (!ClickGuard.isFastClick()) {
                    showEditLessonDialog(lesson);
                }
            }

            @Override
            public void onDeleteLesson(Lesson lesson) {
                if (!ClickGuard.isFastClick()) {
                    showDeleteLessonDialog(lesson);
                }
            }

            @Override
            public void onLessonClick(Lesson lesson) {
                if (!ClickGuard.isFastClick()) {
                    // Tapping a lesson opens the page-adding screen, and a RESULT_OK reload
                    // follows in onActivityResult.
                    TextbookSdk.startAddPage(MakeBookActivity.this, REQUEST_ADD_LESSON, lesson.getBookId(), lesson.getUnitId(), lesson.getLessonId());
                }
            }
        });

        typeSpinner = findViewById(R.id.spinner);
        initBookTypeSpinner();
        orientationLayout = findViewById(R.id.ll_orientation);
        orientationGroup = findViewById(R.id.rg_orientation);
        portraitButton = findViewById(R.id.rb_portrait);
        landscapeButton = findViewById(R.id.rb_landscape);
        // Each orientation change is saved right away when a book exists. With no book, only the
        // landscape field changes.
        orientationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_portrait) {
                    landscape = false;
                } else if (checkedId == R.id.rb_landscape) {
                    landscape = true;
                }
                if (bookModel != null) {
                    bookModel.setLandscape(landscape);
                    if (presenter != null) {
                        presenter.updateMakeBook(bookModel);
                    }
                }
            }
        });
    }

    /**
     * A recreated activity takes the id from the saved state and ignores the intent, so the id
     * saved in onSaveInstanceState wins.
     */
    private void readBookId(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        } else {
            bookId = savedInstanceState.getString(EXTRA_BOOK_ID);
        }
    }

    /**
     * This differs from reloadBook only in the call it makes for an existing id: reEditBook here,
     * and loadBook there.
     */
    private void loadBookForEdit() {
        if (presenter != null) {
            if (!TextUtils.isEmpty(bookId)) {
                presenter.reEditBook(bookId);
            } else {
                presenter.loadMakingBook(new int[]{0});
            }
        }
    }

    @Override
    public void setPresenter(MakeBookContract.Presenter presenter) {
        // This is the only place the presenter field is assigned. Every presenter call in this
        // class checks for null, so those calls do nothing until this has run.
        this.presenter = presenter;
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        showLoading(loading);
    }

    /**
     * Only the first book in the list is shown, and an empty or null list leaves the screen as it
     * is.
     */
    @Override
    public void showMakeBooks(List<MakeBookModel> list) {
        if (list != null && !list.isEmpty()) {
            showMakeBook(list.get(0));
        }
    }

    @Override
    public void showMakeBook(MakeBookModel bookModel) {
        // Replacing the model and redrawing everything keeps the views in step with the
        // presenter's copy.
        this.bookModel = bookModel;
        refreshViews();
    }

    @Override
    public void showMakeBookLessonFailed(String s) {
    }

    /**
     * A load error resets the screen to an empty new book.
     */
    @Override
    public void showBookError(String errorMessage) {
        bookModel = null;
        refreshViews();
    }

    @Override
    public void showLessons(List<Lesson> list) {
        // Lesson reloads update only the list and leave the name, type and cover as they are.
        if (lessonAdapter != null) {
            lessonAdapter.setNewData(list);
        }
    }

    @Override
    public void showExportBookFailed(String s) {
        // Empty messages are dropped silently, and otherwise a single-button dialog shows the
        // text.
        if (TextUtils.isEmpty(s)) {
            return;
        }
        TwoButtonDialog dialog = new TwoButtonDialog.Builder(this).setTitle("提示").setMessage(s)
                .setConfirmButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).build();
        dialog.show();
    }

    @Override
    public void showMakingBookFailed(String message) {
        bookModel = null;
        refreshViews();
    }

    @Override
    public void showUpdateMakeBookResult(String msg) {
        //ignore
    }

    @Override
    public void onSavingChanged(boolean saving) {
    }

    @Override
    public void onExportingChanged(boolean exporting) {
    }

    /**
     * A failed local export is reported through the same dialog as a failed export.
     */
    @Override
    public void showExportBook2LocalFailed(String msg) {
        showExportBookFailed(msg);
    }

    @Override
    public void showFile(File dest, String errorMessage) {
        // A null file means compression failed. The presenter's message is shown, or a default
        // text when it is empty.
        if (dest == null) {
            new ToastHelper().makeToast(TextUtils.isEmpty(errorMessage) ? "获取图片失败" : errorMessage).show();
            return;
        }
        Bitmap bitmap = FileUtils.readBitmap(dest);
        if (bitmap != null) {
            showThumbnail(bitmap);
        }
    }

    @Override
    public void showDeletePageResult(String errMessage) {
        // The given text is shown as a toast before reloading, whether the deletion worked or not.
        new ToastHelper().makeToast(errMessage).show();
        reloadBook();
    }

    @Override
    public void onWarning(String msg) {
        //ignore
    }

    @Override
    public void showExportBookSuccess(String exportedBookId, boolean exportToLocal, String message) {
        // The name is read from bookModel before any branch and passed on to the local export
        // call.
        String bookName = bookModel.getBookName();
        // Without local export the flow ends here. With it, the reset and the dialog happen later
        // in showExportBook2LocalSuccess.
        if (!exportToLocal) {
            bookModel = null;
            bookId = null;
            reloadBook();
            EventBus.getDefault().post(new BookListRefreshEvent());
            if (!TextUtils.isEmpty(message)) {
                TwoButtonDialog dialog = new TwoButtonDialog.Builder(this).setTitle("提示")
                        .setMessage(message)
                        .setCancelButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setConfirmButton("去书架", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).build();
                dialog.show();
            }
        } else {
            if (presenter != null) {
                presenter.exportBook2Local(exportedBookId, bookName);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.textbook_activity_make_book;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker sees every result first, whatever the request code, once it has been created.
        if (importHelper != null) {
            importHelper.handleResult(requestCode, resultCode, data);
        }
        // Every branch below runs only for RESULT_OK, so cancelled picks and crops are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ADD_LESSON:
                    new ToastHelper().makeToast("添加成功！").show();
                    reloadBook();
                    break;
                // An empty or missing crop output is skipped. Otherwise the presenter compresses
                // it, and the result comes back through showFile.
                case REQUEST_CROP:
                    File crop = getCropFile();
                    if (!crop.exists() || crop.isDirectory() || crop.length() <= 0) {
                        return;
                    }
                    if (presenter != null) {
                        presenter.compressImage(null, crop);
                    }
                    break;
                // Request code 1 carries a picked image Uri in the result intent, which goes to
                // the crop step. Objects.requireNonNull makes a null intent throw here.
                case 1:
                    Objects.requireNonNull(data);
                    Uri uri = data.getData();
                    if (uri != null) {
                        startCrop(uri, new int[]{104, 140}, new int[]{312, 460});
                    }
                    break;
                case 2:
                    // Request code 2 reads a fixed file in the app's external pictures directory
                    // instead of the result intent.
                    File dest = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "feedback.jpg");
                    if (dest.exists() && dest.length() > 0) {
                        Uri destUri = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            destUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", dest);
                        } else {
                            destUri = Uri.fromFile(dest);
                        }
                        if (destUri != null) {
                            startCrop(destUri, new int[]{104, 140}, new int[]{312, 460});
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        // The base class gets the click first, and this class then handles its own two view ids.
        super.onClick(v);
        if (v.getId() == R.id.iv_confirm) {
            KeyboardInsetHelper.hideKeyboard(this);
        } else if (v.getId() == R.id.ll_add_unit) {
            if (bookModel == null) {
                new ToastHelper().makeToast("请先添加书本名称！").show();
                return;
            }
            // Adding content requires a non-empty cover file, which showThumbnail writes under
            // this path.
            String path = BookFiles.getMakeBookThumbPath(bookModel.getBookId());
            if (TextUtils.isEmpty(path) || !new File(path).exists() || new File(path).length() == 0) {
                new ToastHelper().makeToast("请先添加书本封面！").show();
                return;
            }
            // Textbooks get a named unit and lesson through the dialog. Picture books skip naming
            // and go straight to adding pages.
            if (bookType == 4) {
                showAddUnitDialog();
            } else if (bookType == 5) {
                MakeBookDBHelper dbHelper = MakeBookDBHelper.getInstance(this);
                List<Lesson> dbLessons = dbHelper.queryMakeBookLesson(bookModel.getBookId());
                // A picture book reuses its last lesson, so all of its pages collect under one
                // lesson.
                if (dbLessons != null && !dbLessons.isEmpty()) {
                    Lesson lesson = dbLessons.get(dbLessons.size() - 1);
                    TextbookSdk.startAddPage(MakeBookActivity.this, REQUEST_ADD_LESSON, bookModel.getBookId(), lesson.getUnitId(), lesson.getLessonId());
                    return;
                }
                // A picture book with no lessons gets a first lesson with the default "000" ids
                // and fixed names, and then the page screen opens.
                String newUnitId = bookModel.getBookId() + "000";
                String newLessonId = newUnitId + "000";
                Lesson lesson = new Lesson();
                lesson.setBookId(bookModel.getBookId());
                lesson.setUnitId(newUnitId);
                lesson.setUnitName("模块一");
                lesson.setLessonId(newLessonId);
                lesson.setLessonName("第一单元");
                lesson.setCreateAt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                MakeBookDBHelper.getInstance(MakeBookActivity.this).insertMakeBookLesson(lesson);
                TextbookSdk.startAddPage(MakeBookActivity.this, REQUEST_ADD_LESSON, bookModel.getBookId(), lesson.getUnitId(), lesson.getLessonId());
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id must be read before initViews, which picks the toolbar title, and before
        // loadBookForEdit, which picks reEditBook or loadMakingBook.
        readBookId(savedInstanceState);
        EventBus.getDefault().register(this);
        // The new presenter is not stored here. The presenter field is filled only through
        // setPresenter.
        new MakeBookPresenter(this);
        initViews();
        loadBookForEdit();
        // The 400 ms delay gives the views time to lay out before the first-run walkthrough
        // targets them.
        tvBookTitle.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTipsGuide(false);
            }
        }, 400);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Assigning presenter to LoadListener compiles only because the presenter type is also a
        // LoadListener. onLoadFinish is called on it once the activity is destroyed.
        LoadListener listener = presenter;
        if (listener != null) {
            listener.onLoadFinish();
        }
        // This unregisters what onCreate registered. Without it the event bus would keep this
        // destroyed activity as a subscriber.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Only an opened book's id survives recreation. A book created on this screen reloads
        // through loadMakingBook instead.
        if (!TextUtils.isEmpty(bookId)) {
            outState.putString(EXTRA_BOOK_ID, bookId);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Any MakeBookUpdateEvent reloads the book on the main thread, so edits made on other screens
     * show up here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMakeBookEvent(MakeBookUpdateEvent event) {
        if (event != null) {
            reloadBook();
        }
    }

    @Override
    protected RightButtonBean getRightButton() {
        // The toolbar's right button shows the help icon, and tapping it offers the help video.
        RightButtonBean bean = new RightButtonBean();
        bean.setResId(R.drawable.icon_toolbar_help);
        bean.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickGuard.isFastClick()) {
                    showHelpVideoDialog();
                }
            }
        });
        return bean;
    }

    @Override
    protected int getToolbarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getTitleText() {
        // The toolbar title from initViews, set through setToolbarTitle, can replace this default
        // text.
        return "新建书本";
    }
}
