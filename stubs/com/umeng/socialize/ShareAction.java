// Stand-in for com.umeng.socialize.ShareAction of the Umeng U-Share SDK 7.x (not served by any
// registry). No real share happens: share() reports onStart and then onError (no share client is
// available); open() shows no share board: it hands the first platform of the display list to the
// board listener as if tapped, or without one reports onCancel when a callback is set. Callbacks
// are posted to the main thread, as the SDK delivers them after the call returns.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList;
    private UMWeb media;
    private UMShareListener callback;
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public void share() {
        final UMShareListener l = callback;
        final SHARE_MEDIA p = platform;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            l.onStart(p);
            l.onError(p, new UnsupportedOperationException("share client not available: " + p));
        });
    }

    public void open() {
        final UMShareListener l = callback;
        final ShareBoardlistener b = boardListener;
        final SHARE_MEDIA p = displayList != null && displayList.length > 0 ? displayList[0] : platform;
        if (b != null) {
            final SnsPlatform tapped = new SnsPlatform();
            tapped.mPlatform = p;
            new Handler(Looper.getMainLooper()).post(() -> b.onclick(tapped, p));
            return;
        }
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> l.onCancel(p));
    }
}
