/*
 * Builds a short Toast with a custom layout, reusing one Toast per ToastUtils instance; the caller
 * still has to show the returned Toast, and release cancels it.
 */
package com.alvimex.book.utils.common;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alvimex.book.R;
import com.alvimex.book.utils.Textbook;

/**
 * <pre>
 *     desc   : 快捷显示自定义样式的 Toast
 * </pre>
 */
public class ToastUtils {

    private Toast toast = null;

    public Toast toast(String msg) {
        if (toast==null){
            toast = new Toast(Textbook.getApplicationContext());
        }
        // A fresh view is inflated on every call and replaces the previous view on the shared
        // Toast.
        View rootView = LayoutInflater.from(SPUtils.getApp()).inflate(R.layout.textbook_layout_toast, null);
        TextView textView = rootView.findViewById(R.id.tv_toast);
        textView.setText(msg);
        toast.setView(rootView);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }

    public void release() {
        if (toast != null) {
            toast.cancel();
        }
    }

}
