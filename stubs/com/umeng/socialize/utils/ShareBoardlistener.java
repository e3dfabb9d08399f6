// Stand-in for com.umeng.socialize.utils.ShareBoardlistener of the Umeng U-Share SDK 7.x (not served
// by any registry).
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA media);
}
