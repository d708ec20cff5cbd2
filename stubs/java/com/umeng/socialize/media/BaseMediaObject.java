// Stand-in for com.umeng.socialize.media.BaseMediaObject of the Umeng share SDK (umeng socialize): what every shared
// medium carries besides its source: a title, a description and a thumbnail.
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
    private String title;
    private String description;
    private UMImage thumb;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
