package auth;

import android.app.Activity;

import delegate.AccountDelegate;
import delegate.DelegateManager;

/**
 * Account actions of the textbook module, carried out by the host app's AccountDelegate.
 */
public class TBAuths {

    private static final TBAuths INSTANCE = new TBAuths();

    public static TBAuths getInstance() {
        return INSTANCE;
    }

    public void startVipPage(Activity activity, int requestCode) {
        AccountDelegate delegate = DelegateManager.getAccountDelegate();
        if (delegate != null) {
            delegate.openVip(activity, requestCode);
        }
    }
}
