package com.alvimex.book.manager;

import android.os.Bundle;

/**
 * Receives the time an Activity spent between start and stop, plus its extras.
 */
public interface ActivityTimeListener {
    /**
     * 停留时间回调
     *
     * @param activityName Activity 类名
     * @param duration     停留时间，单位 ms
     * @param map          该 Activity 的 extra
     */
    void onActivityTimed(String activityName, long duration, Bundle map);
}
