// Stand-in for com.umeng.socialize.media.UMImage of the Umeng share SDK (umeng socialize): an image to share, given
// by URL, local file or bitmap, with the way it is to be compressed.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage extends BaseMediaObject {

    /**
     * Only SCALE here; the Umeng enum also has QUALITY.
     */
    public enum CompressStyle {
        SCALE
    }

    private final Object source;
    private CompressStyle compressStyle = CompressStyle.SCALE;

    public UMImage(Context context, String url) {
        this.source = url;
    }

    public UMImage(Context context, File file) {
        this.source = file;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.source = bitmap;
    }

    public CompressStyle getCompressStyle() {
        return compressStyle;
    }

    public void setCompressStyle(CompressStyle compressStyle) {
        this.compressStyle = compressStyle;
    }
}
