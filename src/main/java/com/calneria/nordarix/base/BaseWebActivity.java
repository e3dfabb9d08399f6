/*
 * Reuses the white title bar layout for web pages and provides JSInterface, whose annotated
 * methods page scripts can call. The bridge shows alerts, turns sign-in callbacks into EventBus
 * events, and returns the current user's share code and token.
 */
package com.calneria.nordarix.base;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alvimex.book.manager.ActivityStack;
import com.calneria.nordarix.event.ActiveStateEvent;
import com.calneria.nordarix.event.PauseEvent;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.widget.dialog.SingleButtonDialog;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseWebActivity extends BaseWhiteTitleActivity {

    protected abstract int getLayoutResId();

    @Override
    protected int getContentLayoutId() {
        return getLayoutResId();
    }

    public class JSInterface {

        /**
         * Bridge methods run on a WebView background thread, so the dialog is built on the UI
         * thread. It attaches to the top activity of ActivityStack, which may not be this
         * activity.
         */
        @JavascriptInterface
        public void alert(final String msg) {
            runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new SingleButtonDialog.SingleButtonBuilder(ActivityStack.getInstance().top())
							.setTitle("提示")
							.setMessage(msg)
							.setButton("知道了", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create()
							.show();
				}
			});

        }

        @JavascriptInterface
        public void signToday(final boolean active) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new ActiveStateEvent(active));
                }
            });
        }

        /**
         * The result flag is not read; every call posts one PauseEvent.
         */
        @JavascriptInterface
        public void signResult(boolean result) {
            runOnUiThread(new Runnable() {
				@Override
				public void run() {
					EventBus.getDefault().post(new PauseEvent());
				}
			});
        }

        /**
         * Returns an empty string, never null, when no user is logged in or the user's code is
         * empty.
         */
        @JavascriptInterface
        public String getShareCode() {
            if (UserManager.getInstance().hasUser()) {
                UserBean userBean = UserManager.getInstance().getCurrentUser();
                if (null != userBean && !TextUtils.isEmpty(userBean.getShareCode())) {
                    return userBean.getShareCode();
                }
            }
            return "";
        }

        @JavascriptInterface
        public String getToken() {
            if (UserManager.getInstance().hasUser()) {
                return UserManager.getInstance().getCurrentUser().getToken();
            }
            return "";
        }
    }
}
