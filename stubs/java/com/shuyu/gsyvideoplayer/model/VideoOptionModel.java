// Stand-in for com.shuyu.gsyvideoplayer.model.VideoOptionModel of GSYVideoPlayer: one player option (category, name,
// a number or a text value) as handed to the media engine.
package com.shuyu.gsyvideoplayer.model;

public class VideoOptionModel {
    private final int category;
    private final String name;
    private final int valueInt;
    private final String valueString;
    private final boolean isText;

    public VideoOptionModel(int category, String name, int value) {
        this.category = category;
        this.name = name;
        this.valueInt = value;
        this.valueString = null;
        this.isText = false;
    }

    public VideoOptionModel(int category, String name, String value) {
        this.category = category;
        this.name = name;
        this.valueInt = 0;
        this.valueString = value;
        this.isText = true;
    }

    public int getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    /** The value as text, whichever kind it was given as. */
    public String getValueText() {
        return isText ? valueString : String.valueOf(valueInt);
    }
}
