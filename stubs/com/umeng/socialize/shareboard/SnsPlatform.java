// Stand-in for com.umeng.socialize.shareboard.SnsPlatform of the Umeng U-Share SDK 7.x (not served by
// any registry): the share-board entry that was tapped.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
    public SHARE_MEDIA mPlatform;
}
