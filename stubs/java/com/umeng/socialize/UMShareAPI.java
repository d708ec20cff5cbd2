// Stand-in for com.umeng.socialize.UMShareAPI of the Umeng share SDK (umeng socialize). This stand-in has no bridge
// to any share app (no WeChat/QQ client SDK here), so no platform counts as installed, and no share is ever waiting
// for an activity result.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    /** Looked for by the served common SDK: UMConfigure.init checks that this field is declared (share SDK releases
     * that go with common 9.x declare it) and otherwise logs a version error and shows it as a toast. */
    private static boolean isZyb;

    private static UMShareAPI instance;

    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new UMShareAPI(app != null ? app : context);
        }
        return instance;
    }

    /** Whether the SDK can hand a share to the platform's app on this device: never, with no client SDK here. */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    /** Results from a share app's activity: none can arrive, as no share is ever handed to an app. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
