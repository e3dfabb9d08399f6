// Stand-in for com.umeng.socialize.bean.SHARE_MEDIA of the Umeng U-Share SDK 7.x (not served by any
// registry); only the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, QQ, QZONE, MORE
}
