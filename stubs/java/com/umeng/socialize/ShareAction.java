// Stand-in for com.umeng.socialize.ShareAction of the Umeng share SDK (umeng socialize): collects one share (text,
// medium, platform, listener) and sends it. With no share app reachable here, share() reports, on the main thread,
// onStart and then onError: "not configured" when no app id was set for the platform, else "not installed".
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private String text;
    private BaseMediaObject media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction withMedia(UMVideo video) {
        this.media = video;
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

    public void share() {
        final SHARE_MEDIA target = platform;
        final UMShareListener listener = callback;
        // With no listener this stub does nothing at all, unlike the Umeng SDK, where the callback
        // is optional and the share still goes ahead.
        if (listener == null) {
            return;
        }
        final Throwable error;
        if (target == null) {
            error = new IllegalStateException("no share platform set");
        } else if (!PlatformConfig.isConfigured(target)
                && (target == SHARE_MEDIA.WEIXIN || target == SHARE_MEDIA.WEIXIN_CIRCLE
                || target == SHARE_MEDIA.WEIXIN_FAVORITE || target == SHARE_MEDIA.QQ || target == SHARE_MEDIA.QZONE)) {
            error = new IllegalStateException(target + " is not configured (no app id)");
        } else {
            // UMShareAPI.isInstall is false for every platform here.
            error = new IllegalStateException(target + " is not installed");
        }
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            listener.onStart(target);
            listener.onError(target, error);
        });
    }
}
