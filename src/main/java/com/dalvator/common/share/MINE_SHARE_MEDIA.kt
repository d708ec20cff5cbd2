package com.dalvator.common.share

/**
 * The app's own names of the share targets, so callers need not name the share SDK's enum;
 * ShareHelper.share maps each to the SDK's SHARE_MEDIA of the same name.
 */
enum class MINE_SHARE_MEDIA {
    /**
     * ShareHelper.share maps these by name to SHARE_MEDIA, so renaming an entry breaks that
     * lookup.
     */
    GOOGLEPLUS,
    GENERIC,
    SMS,
    EMAIL,
    SINA,
    QZONE,
    QQ,
    RENREN,
    WEIXIN,
    WEIXIN_CIRCLE,
    WEIXIN_FAVORITE,
    TENCENT,
    DOUBAN,
    FACEBOOK_MESSAGER,
    LAIWANG,
    LAIWANG_DYNAMIC,
    YIXIN,
    YIXIN_CIRCLE,
    INSTAGRAM,
    PINTEREST,
    EVERNOTE,
    POCKET,
    LINKEDIN,
    FOURSQUARE,
    YNOTE,
    WHATSAPP,
    LINE,
    FLICKR,
    TUMBLR,
    ALIPAY,
    KAKAO,
    DROPBOX,
    DINGTALK,
    MORE
}
