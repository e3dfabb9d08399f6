/*
 * Opens the system folder picker for a wrapped activity and routes the chosen tree Uri back to it.
 * The activity must pass its onActivityResult arguments to handleResult, because the picker is
 * started with startActivityForResult under a fixed request code.
 */
package com.alvimex.book.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alvimex.book.ui.makebook.MakeBookActivity;

public class DocumentPicker {
    /**
     * Code 123 marks this picker's result; any other request from the same activity must use a
     * different code.
     */
    private static final int REQUEST_OPEN_DOCUMENT_TREE = 123;
    private AppCompatActivity activity;


    public DocumentPicker(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Any other request code, a non-OK result, missing data or a null Uri is ignored. The Uri
     * reaches openUri only when the activity is a MakeBookActivity; otherwise the selection is
     * dropped.
     */
    public void handleResult(int requestCode, int resultCode, @Nullable Intent resultData) {
        // 检查是否是打开文件夹的请求，并且操作是成功的
        if (requestCode == REQUEST_OPEN_DOCUMENT_TREE && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri treeUri = resultData.getData();
                if (treeUri != null) {
                    // 将结果传递回相关的Activity
                    if (activity instanceof MakeBookActivity) {
                        ((MakeBookActivity) activity).openUri(treeUri);
                    }
                }
            }
        }
    }

    public void openDocumentTree() {
        // ACTION_OPEN_DOCUMENT_TREE lets the user pick a directory and returns its tree Uri in the
        // result intent's data.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        activity.startActivityForResult(intent, REQUEST_OPEN_DOCUMENT_TREE);
    }
}
