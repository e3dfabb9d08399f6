package com.alvimex.book.utils;

import android.annotation.SuppressLint;
import android.provider.Settings;
import android.text.TextUtils;

import com.alvimex.book.utils.common.PreferenceHelper;

import java.util.UUID;

/**
 * The id this device sends as the "device" header and keys its local rows with: ANDROID_ID, or a
 * random id kept in preferences when the system has none.
 */
public class DeviceIdUtil {

    private static final String KEY_DEVICE_ID = "key_pref_device_id";
    private static String deviceId;

    @SuppressLint("HardwareIds")
    public static synchronized String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            String id = Settings.Secure.getString(TextbookSdk.getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = PreferenceHelper.getStringPref(KEY_DEVICE_ID, "");
                if (TextUtils.isEmpty(id)) {
                    id = UUID.randomUUID().toString().replace("-", "");
                    PreferenceHelper.putStringPref(KEY_DEVICE_ID, id);
                }
            }
            deviceId = id;
        }
        return deviceId;
    }
}
