// Stand-in for cn.jiguang.api.utils.JCollectionAuth of the JiGuang (JVerification) SDK (not served by
// any registry): records whether the user allowed data collection.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    private static volatile boolean auth;

    public static void setAuth(Context context, boolean enable) {
        auth = enable;
    }
}
