// Stand-in for com.umeng.socialize.media.UMVideo of the Umeng share SDK (umeng socialize): a video (by URL) to share.
package com.umeng.socialize.media;

public class UMVideo extends BaseMediaObject {
    private final String url;

    public UMVideo(String url) {
        this.url = url;
    }
}
