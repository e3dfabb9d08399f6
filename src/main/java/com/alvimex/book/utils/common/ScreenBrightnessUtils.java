/*
 * Reads and writes the system brightness settings through Settings.System, and separately sets the
 * brightness of a single activity window. Reads fall back to false or 0 when the setting cannot be
 * read. The two system writes need the WRITE_SETTINGS permission, while setBrightness only changes
 * the activity's own window.
 */
package com.alvimex.book.utils.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

public class ScreenBrightnessUtils {

    /**
     * 获取当前屏幕是否为自动亮度模式
     *
     * @param context
     * @return
     */
    public static boolean isAutoBrightness(Context context) {
        boolean automicBrightness = false;
        ContentResolver aContentResolver = context.getContentResolver();
        try {
            // If the mode setting is absent, the exception is printed and the method reports
            // manual mode (false).
            automicBrightness = Settings.System.getInt(aContentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return automicBrightness;
    }


    /**
     * 获取当前亮度：0-255
     *
     * @param context
     * @return
     */
    public static int getScreenBrightness(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        int nowBrightnessValue = 0;
        try {
            // The returned value lies in 0-255; it is 0 if the setting cannot be read.
            nowBrightnessValue = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }

    /**
     * 开启或关闭自动调节亮度
     *
     * @param context
     * @param auto
     * @return
     */
    public static boolean autoBrightness(Context context, boolean auto) {
        // Writes 1 for automatic and 0 for manual, matching the platform's brightness mode values.
        // The return value is true only if the setting was stored.
        return Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                auto ? 1 : 0);
    }

    /**
     * 保存亮度设置状态：系统Uri
     *
     * @param context
     * @param brightness
     */
    public static void saveBrightness(Context context, int brightness) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        // Notifying the setting's URI lets content observers registered on screen brightness pick
        // up the change.
        resolver.notifyChange(uri, null);
    }

    /**
     * 设置屏幕亮度
     *
     * @param activity
     * @param progress
     */
    public static void setBrightness(Activity activity, int progress) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        // The constant is 1/255, so progress 255 gives 1.0 and 128 gives about 0.502. This affects
        // only this window, not the system setting.
        layoutParams.screenBrightness = Float.valueOf(progress) * 0.003921569F; //设置成0-1，系统是0-255
        activity.getWindow().setAttributes(layoutParams);
    }
}
