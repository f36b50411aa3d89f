/*
 * Serializable holder for a template's id, image URL, dimensions and resource descriptors. Only
 * sticker and signature have setters; every other field is read through getters and is never
 * assigned in this class.
 */
package com.privetra.fui.bz.main.bottom.template.entity;

import java.io.Serializable;

public class ClientTemplate implements Serializable {

    /**
     * Stays 0 unless something outside this class writes it, because no setter or constructor
     * assigns it.
     */
    private int pid = 0;
    private String url;
    private int width;
    private int height;

    private String frame;
    private String matte;
    private String background;

    /**
     * Keeps its underscore name in the field, while the getter exposes it as getSavingSize.
     */
    private String saving_size;

    private String sticker;
    private String signature;

    public int getPid() {
        return pid;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFrame() {
        return frame;
    }

    public String getMatte() {
        return matte;
    }

    public String getBackground() {
        return background;
    }

    public String getSavingSize() {
        return saving_size;
    }

    public String getSticker() {
        return sticker;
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

    /**
     * Lists all ten fields and wraps string values in quotes; for example, a null frame prints as
     * frame='null'.
     */
    @Override
    public String toString() {
        return "ClientTemplate{" +
                "pid=" + pid +
                ", url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", frame='" + frame + '\'' +
                ", matte='" + matte + '\'' +
                ", background='" + background + '\'' +
                ", saving_size='" + saving_size + '\'' +
                ", sticker='" + sticker + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}
