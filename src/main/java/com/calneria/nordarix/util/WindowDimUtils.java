/*
 * Switches an activity's window between dimmed and normal. dimWindow sets the window alpha to 0.2
 * and adds FLAG_DIM_BEHIND; restoreWindow resets alpha to 1 and clears the flag.
 */
package com.calneria.nordarix.util;

import android.app.Activity;
import android.view.WindowManager;

public class WindowDimUtils {

    public static void restoreWindow(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1f;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
    }

    public static void dimWindow(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.2f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
    }
}
