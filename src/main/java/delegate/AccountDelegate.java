package delegate;

import android.app.Activity;

/**
 * What the textbook module needs from the host app's account.
 */
public interface AccountDelegate {

    void openVip(Activity activity, int requestCode);

    String getToken();
}
