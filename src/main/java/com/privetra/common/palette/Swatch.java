/*
 * Holds a palette result of title, accent (rgb) and body colours plus a validity flag, and can
 * travel through a Parcel. Setters return this for chaining. getPrimaryColor, getDominantColor and
 * getMutedColor return rgb, title and body.
 */
package com.privetra.common.palette;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.privetra.common.graphics.Colors;

public class Swatch implements Parcelable {
    /**
     * These defaults apply to a Swatch built with the no-arg constructor. valid stays false until
     * setValid(true).
     */
    private boolean valid;
    private int titleColor = Color.WHITE;
    private int rgb = Colors.lightBlue;
    private int bodyColor = Color.GRAY;

    public static final Creator<Swatch> CREATOR = new Creator<Swatch>() {
        @Override
        public Swatch createFromParcel(Parcel in) {
            return new Swatch(in);
        }

        @Override
        public Swatch[] newArray(int size) {
            return new Swatch[size];
        }
    };

    public Swatch() {
    }

    /**
     * Fields are read in the order writeToParcel writes them: validity byte, title, rgb, body.
     * Changing one side requires changing the other.
     */
    protected Swatch(Parcel in) {
        this.valid = in.readByte() != 0;
        this.titleColor = in.readInt();
        this.rgb = in.readInt();
        this.bodyColor = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (valid ? 1 : 0));
        dest.writeInt(this.titleColor);
        dest.writeInt(this.rgb);
        dest.writeInt(this.bodyColor);
    }

    public boolean isValid() {
        return valid;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getRgb() {
        return rgb;
    }

    public int getBodyColor() {
        return bodyColor;
    }

    public Swatch setValid(boolean valid) {
        this.valid = valid;
        return this;
    }

    public Swatch setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public Swatch setRgb(int rgb) {
        this.rgb = rgb;
        return this;
    }

    public Swatch setBodyColor(int bodyColor) {
        this.bodyColor = bodyColor;
        return this;
    }

    public int getPrimaryColor() {
        return getRgb();
    }

    public int getDominantColor() {
        return getTitleColor();
    }

    public int getMutedColor() {
        return getBodyColor();
    }
}
