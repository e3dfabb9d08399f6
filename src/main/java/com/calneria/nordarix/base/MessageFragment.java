/*
 * Base fragment giving subclasses one toast helper under several names, plus the attached context.
 */
package com.calneria.nordarix.base;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.alvimex.book.utils.common.ToastHelper;

/**
 * 提示  Fragment
 *
 */

public abstract class MessageFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is not
     * attached.
     */
    protected Context context;

    /**
     * Each call builds a new ToastHelper.
     */
    public void showShortToast(String s) {
        new ToastHelper().makeToast(s).show();
    }

    public void showMessage(String s) {
        showShortToast(s);
    }

    public void message(String s) {
        showShortToast(s);
    }

    public void showToast(String s) {
        showShortToast(s);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }
}
