package com.alvimex.book.utils.common;

import com.alvimex.book.utils.DeviceIdUtil;

/**
 * The textbook module keeps its per-account rows (t_book_device, t_study_history) under the
 * device id, as Player and Textbook query them, so the account id is the device id.
 */
public class AccountUtils extends DeviceIdUtil {

    public static String getUserId() {
        return getDeviceId();
    }

    public static String getCurrentUserId() {
        return getDeviceId();
    }
}
