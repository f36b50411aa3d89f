/*
 * Describes one image or audio attachment and turns it into a ContentValues row for local storage.
 * The two typed constructors set type 1 for an image or type 2 for audio. The image constructor
 * parses width and height from strings. The audio constructor sets duration and url. isImage and
 * isAudio test those two codes. Width, height and size strings all go through parseIntOrZero, so
 * bad input becomes 0 rather than an exception.
 */
package com.privetra.fui.bz.social.entity;

import android.content.ContentValues;
import android.text.TextUtils;

import com.privetra.common.widget.tagview.TagColors;

import java.io.Serializable;

public class Media implements Serializable {
    /**
     * Fixed stream version; changing it makes previously serialized Media objects fail to
     * deserialize.
     */
    private static final long serialVersionUID = 0x2L;
    private long id;
    private long targetID;
    /**
     * 1 for image and 2 for audio, as the constructors set it and isImage and isAudio test it; the
     * no-arg constructor leaves it at 0, which is neither.
     */
    private int type;
    private String url;
    private int width;
    private int height;
    private int duration;
    private String frame;
    private String matte;
    private String background;
    private String savingSize;
    private String sticker;
    private String signature;

    public Media() {

    }

    /**
     * Image form: "640" becomes width 640, while null, "640px" or an out-of-range value becomes 0.
     */
    public Media(long id, long targetID, String width, String height) {
        this.id = id;
        this.targetID = targetID;
        this.type = 1;
        this.width = parseIntOrZero(width);
        this.height = parseIntOrZero(height);
    }

    public Media(long id, long targetID, int duration, String url) {
        this.id = id;
        this.targetID = targetID;
        this.type = 2;
        this.duration = duration;
        this.url = url;
    }

    /**
     * Builds a row with the current time, the given md5 and size, and the media fields; url,
     * targetID, sticker and signature are not among the columns. size is parsed like width, so
     * "2048" stores 2048 and "" stores 0.
     */
    public ContentValues getContentValues(String md5, String size) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("time", System.currentTimeMillis());
        contentValues.put("md5", md5);
        contentValues.put("_id", this.id);
        contentValues.put("type", this.type);
        contentValues.put("size", parseIntOrZero(size));
        contentValues.put("width", this.width);
        contentValues.put("height", this.height);
        contentValues.put("duration", this.duration);
        contentValues.put("frame", this.frame);
        contentValues.put("matte", this.matte);
        contentValues.put("background", this.background);
        contentValues.put("saving_size", this.savingSize);
        return contentValues;
    }

    private int parseIntOrZero(String value) {
        try {
            // Integer.valueOf throws NumberFormatException for null, non-digits and values past
            // Integer.MAX_VALUE such as "2147483648"; all of these land in the catch and yield 0.
            return Integer.valueOf(value);
        } catch (Exception ex) {
            return 0;
        }
    }

    public long getId() {
        return this.id;
    }

    public void setId(long lId) {
        this.id = lId;
    }

    public long getTargetID() {
        return this.targetID;
    }

    public void setTargetID(long targetID) {
        this.targetID = targetID;
    }

    public boolean isImage() {
        return this.type == 1;
    }

    public boolean isAudio() {
        return this.type == 2;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getFrame() {
        return this.frame;
    }

    public String getMatte() {
        return this.matte;
    }

    public String getBackground() {
        return this.background;
    }

    public String getSavingSize() {
        return this.savingSize;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public void setMatte(String matte) {
        this.matte = matte;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setSavingSize(String savingSize) {
        this.savingSize = savingSize;
    }

    /**
     * Static entry point so callers need no null check: a null media returns -1, which is the same
     * int as 0xffffffff.
     */
    public static int getImageBgColor(Media media) {
        if (media == null) {
            return -1;
        }
        return media.getImageBgColor();
    }

    private int getImageBgColor() {
        // Any non-zero duration gives 0xffffffff; otherwise the colour comes from
        // TagColors.getDefaultColor(). That includes every Media built by the image constructor,
        // which leaves duration at 0.
        if (this.duration != 0) {
            return 0xffffffff;
        }
        return TagColors.getDefaultColor();
    }

    public String getSticker() {
        return this.sticker;
    }

    public void setSticker(String sticker) {
        this.sticker = sticker;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public String toString() {
        return "Media{" +
                "id=" + id +
                ", targetID=" + targetID +
                ", type=" + type +
                ", url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", duration=" + duration +
                ", frame='" + frame + '\'' +
                ", matte='" + matte + '\'' +
                ", background='" + background + '\'' +
                ", savingSize='" + savingSize + '\'' +
                ", sticker='" + sticker + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }

    /**
     * True when at least one of frame, matte, background or savingSize is non-null and non-empty;
     * sticker and signature are not checked.
     */
    public boolean containFuiTag() {
        return !TextUtils.isEmpty(frame) ||
                !TextUtils.isEmpty(matte) ||
                !TextUtils.isEmpty(background) ||
                !TextUtils.isEmpty(savingSize);
    }
}
