/*
 * Keeps one Toast per helper and rebuilds its custom view on every makeToast call, so cancel acts
 * on the latest message; makeToast only configures the toast and leaves showing it to the caller.
 */
package com.alvimex.book.utils.common;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alvimex.book.utils.TextbookSdk;

import com.alvimex.book.R;

public class ToastHelper {
    /**
     * Null until the first makeToast, so an earlier cancel does nothing.
     */
    private Toast toast = null;

    public void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }

    public Toast makeToast(String msg) {
        if (toast == null) {
            toast = new Toast(TextbookSdk.getAppContext());
        }

        View layout = LayoutInflater.from(PreferenceHelper.getAppContext()).inflate(R.layout.textbook_layout_toast, null);
        TextView tv = layout.findViewById(R.id.tv_toast);
        tv.setText(msg);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }
}
