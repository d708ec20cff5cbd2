// Stand-in for com.umeng.socialize.PlatformConfig of the Umeng share SDK (umeng socialize): keeps the app ids and keys
// given for each share platform.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<SHARE_MEDIA, String[]> KEYS = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String appSecret) {
        String[] pair = {appId, appSecret};
        KEYS.put(SHARE_MEDIA.WEIXIN, pair);
        KEYS.put(SHARE_MEDIA.WEIXIN_CIRCLE, pair);
        KEYS.put(SHARE_MEDIA.WEIXIN_FAVORITE, pair);
    }

    public static void setQQZone(String appId, String appKey) {
        String[] pair = {appId, appKey};
        KEYS.put(SHARE_MEDIA.QQ, pair);
        KEYS.put(SHARE_MEDIA.QZONE, pair);
    }

    /** Whether an app id was given for the platform. */
    static boolean isConfigured(SHARE_MEDIA platform) {
        String[] pair = KEYS.get(platform);
        return pair != null && pair[0] != null && !pair[0].isEmpty();
    }
}
