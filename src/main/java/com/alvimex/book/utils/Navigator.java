/*
 * Static helpers that build each screen's intent through that activity's own factory method and
 * start it from the given activity, with or without a request code. Only recordSound and the two
 * scan-book helpers return early on a null activity; the others call it directly.
 */
package com.alvimex.book.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.alvimex.book.bean.Word;
import com.alvimex.book.ui.TBBookListenerActivity;
import com.alvimex.book.ui.TBExerciseResultActivity;
import com.alvimex.book.ui.TBScanBookActivity;
import com.alvimex.book.ui.TBWordChineseActivity;
import com.alvimex.book.ui.TBWordDictateActivity;
import com.alvimex.book.ui.TBWordExerciseActivity;
import com.alvimex.book.ui.TBWordListActivity;
import com.alvimex.book.ui.TBWordMenuActivity;

import java.util.ArrayList;

/**
 * 统一页面导航跳转管理器。
 */
public class Navigator {

    public static void openBookListener(Activity activity, String module_no, String homeworkNo, String book_no) {
        // module_no, homeworkNo and book_no pass to TBBookListenerActivity.newIntent in the same
        // order.
        activity.startActivity(TBBookListenerActivity.newIntent(activity, module_no, homeworkNo, book_no));
    }

    public static void openExerciseResult(Activity activity) {
        activity.startActivity(TBExerciseResultActivity.createIntent(activity));
    }

    public static void recordSound(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        // The sound-recording action is served by whichever installed app handles it; if none
        // does, startActivityForResult throws ActivityNotFoundException. Otherwise the outcome
        // returns to the activity's onActivityResult under requestCode.
        Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        activity.startActivityForResult(intent, requestCode);
    }


    public static void openWordChinese(Activity activity, String moduleNo, String lessonNo) {
        activity.startActivity(TBWordChineseActivity.newIntent(activity, moduleNo, lessonNo));
    }

    public static void openWordDictateForResult(Activity activity, int requestQuit, String title, ArrayList<Word> wordList) {
        // requestQuit is the request code, so the caller gets the dictation screen's result in
        // onActivityResult; openWordDictate below starts the same intent without expecting one.
        activity.startActivityForResult(TBWordDictateActivity.createIntent(activity, title, wordList), requestQuit);
    }

    public static void openWordDictate(Activity activity, String title, ArrayList<Word> wordList) {
        activity.startActivity(TBWordDictateActivity.createIntent(activity, title, wordList));
    }


    public static void openWordExercise(Activity activity, String moduleNo, String page) {
        // page is passed as a String to createBookLessonIntent.
        activity.startActivity(TBWordExerciseActivity.createBookLessonIntent(activity, moduleNo, page));
    }

    public static void openWordList(Activity activity, String moduleNo, String lessonNo, String name) {
        activity.startActivity(TBWordListActivity.createIntent(activity, moduleNo, lessonNo, name));
    }

    public static void openWordMenu(Activity activity, String module_no, String name) {
        activity.startActivity(TBWordMenuActivity.createIntent(activity, module_no, name));
    }

    public static void openScanBookForResult(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        // The scan screen's result returns under requestCode.
        activity.startActivityForResult(TBScanBookActivity.createIntent(activity), requestCode);
    }

    public static void openScanBookWithExtra(Activity activity, int requestCode, String make_book_id) {
        if (activity == null) {
            return;
        }

        // Same as openScanBookForResult, except the intent also carries make_book_id through
        // createIntentWithBookId.
        activity.startActivityForResult(TBScanBookActivity.createIntentWithBookId(activity, make_book_id), requestCode);
    }

}
