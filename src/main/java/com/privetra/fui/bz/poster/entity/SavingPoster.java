/*
 * A poster entity that adds cid and thumb to the fields of Param. Its toString also prints the id
 * and isSelected inherited from Entity.
 */
package com.privetra.fui.bz.poster.entity;

public class SavingPoster extends Param {
    private static final long serialVersionUID = 1;
    public int cid;
    public String thumb;

    public SavingPoster(int id) {
        super(id);
    }

    /**
     * Inherited setters return Param, so in a chain call setCid and setThumb first, or the chain
     * loses the SavingPoster type.
     */
    public SavingPoster setCid(int cid) {
        this.cid = cid;
        return this;
    }

    public SavingPoster setThumb(String thumb) {
        this.thumb = thumb;
        return this;
    }

    @Override
    public String toString() {
        return "SavingPoster{cid=" + this.cid + ", thumb='" + this.thumb + '\'' + ", brand='" + this.brand + '\'' + ", brandDes='" + this.brandDes + '\'' + ", title='" + this.title + '\'' + ", subTitle='" + this.subTitle + '\'' + ", describe='" + this.describe + '\'' + ", describeSummary='" + this.describeSummary + '\'' + ", avatar='" + this.avatar + '\'' + ", image='" + this.image + '\'' + ", id=" + this.id + ", isSelected=" + this.isSelected + '}';
    }
}
