/*
 * Holds the text and image fields of a poster, with the id passed up to Entity. Six setters return
 * this so they can be chained. Avatar and image use plain getters and void setters. All fields are
 * public and can also be written directly.
 */
package com.privetra.fui.bz.poster.entity;

public class Param extends Entity {
    public String avatar;
    public String brand;
    public String brandDes;
    public String describe;
    public String describeSummary;
    public String image;
    public String subTitle;
    public String title;

    public Param(int id) {
        super(id);
    }

    public Param setBrand(String brand) {
        this.brand = brand;
        return this;
    }

    public Param setBrandDes(String brandDes) {
        this.brandDes = brandDes;
        return this;
    }

    public Param setTitle(String title) {
        this.title = title;
        return this;
    }

    public Param setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public Param setDescribe(String describe) {
        this.describe = describe;
        return this;
    }

    public Param setDescribeSummary(String describeSummary) {
        this.describeSummary = describeSummary;
        return this;
    }

    public String getAvatar() {
        return this.avatar;
    }

    /**
     * Returns nothing, unlike the text setters, so it can't sit inside a chain of them.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public String toString() {
        // Lists all eight fields but not the id held by Entity. A null field prints as null inside
        // the quotes.
        return "Param{brand='" + this.brand + '\'' + ", brandDes='" + this.brandDes + '\'' + ", title='" + this.title + '\'' + ", subTitle='" + this.subTitle + '\'' + ", describe='" + this.describe + '\'' + ", describeSummary='" + this.describeSummary + '\'' + ", avatar='" + this.avatar + '\'' + ", image='" + this.image + '\'' + '}';
    }
}
