package com.alvimex.book.ui.makebook;

import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.MakeBookModel;
import com.alvimex.book.bean.Page;
import com.alvimex.book.data.database.MakeBookDBHelper;
import com.alvimex.book.utils.BookFiles;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.BitmapUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

/** A made book in the local make-book database of a fresh app, as the make-book screens leave it. */
public final class MakeBooks {
    private MakeBooks() {
    }

    /** Drops the singletons that hold the previous test's databases and screens. */
    public static void freshApp() {
        reset("com.alvimex.book.data.database.MakeBookDBHelper", "_instance");
        reset("com.alvimex.book.data.database.BooksDBOpenHelper", "_instance");
        reset("com.alvimex.book.data.MakeBookRepository", "INSTANCE");
        reset("com.alvimex.book.data.local.LocalMakeBookDataSource", "instance");
        reset("com.alvimex.book.utils.TextbookSdk", "appContext");
        reset("com.alvimex.book.manager.ActivityStack", "stack"); // activities of earlier tests
    }

    private static void reset(String cls, String field) {
        try {
            Field f = Class.forName(cls).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lays a list out at screen size, as it is on screen, so its rows exist. */
    public static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Taps the row at position of a list. */
    public static void clickItem(RecyclerView list, int position) {
        layOut(list).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** A textbook (type 4) with a cover, one unit/lesson and one page; returns the page. */
    public static Page bookWithPage(String bookId, String name) {
        MakeBookDBHelper db = MakeBookDBHelper.getInstance(RuntimeEnvironment.getApplication());
        MakeBookModel book = new MakeBookModel();
        book.setBookId(bookId);
        book.setBookName(name);
        book.setBookType(4);
        book.setCreateAt("2024-01-01 00:00:00");
        db.insertMakeBook(book);
        Bitmap cover = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        BitmapUtils.saveBitmapAsJpeg(cover, BookFiles.getMakeBookThumbPath(bookId));
        Lesson lesson = new Lesson();
        lesson.setBookId(bookId);
        lesson.setUnitId(bookId + "000");
        lesson.setUnitName("模块一");
        lesson.setLessonId(bookId + "000000");
        lesson.setLessonName("第一单元");
        db.insertMakeBookLesson(lesson);
        Page page = new Page();
        page.setBookId(bookId);
        page.setLessonId(lesson.getLessonId());
        page.setPageId(bookId + "p1");
        page.setPageNo(0);
        page.setWidth(200);
        page.setHeight(300);
        db.insertMakeBookPage(Collections.singletonList(page));
        File image = BookFiles.getMakeBookPageImageFile(bookId, page.getPageId());
        BitmapUtils.saveBitmapAsJpeg(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888), image.getAbsolutePath());
        AppFileUtils.decryptFile(image);
        return page;
    }
}
