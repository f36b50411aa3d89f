/*
 * Mutable state of a text item (content, colors, typeface, style, position) that converts to and
 * from text. Each item becomes thirteen ';'-separated fields, and a list joins items with '#'.
 * parser splits the list, and parserItem reads fields in order, stopping at the first missing one
 * so shorter strings keep defaults for later fields. The signature never includes id or lastTouch,
 * and parsing assigns a fresh id.
 */
package com.privetra.saving;

import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;

import com.privetra.common.util.AppUtils;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.NumberUtils;
import com.privetra.common.util.StringUtil;
import com.privetra.common.util.TextWidthUtils;
import com.privetra.typeface.PathTypeface;
import com.privetra.typeface.TypefaceRegistry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SavingSignatureX extends Param implements Serializable {
    private static final long serialVersionUID = 2L;

    /**
     * Written as the typeface id whenever TypefaceRegistry finds no entry for the item's path.
     */
    public static final int DEFAULT_TYPEFACE_ID_INT = 132;

    private String content;
    private boolean vertical;
    private float scale = 1f;
    private float alpha = 1f;
    private float shadow = 0;
    private int stokeColor = 0;
    private boolean bold;
    private float skew = 0;
    /**
     * These are the values kept when a parsed string omits a field: white text, light gray
     * background, scale and alpha 1, no shadow, skew or stroke, and position (0,0).
     */
    private int fgColor = Color.WHITE;
    private int bgColor = Color.LTGRAY;
    private String typeface = SavingStampX.DEFAULT_TYPEFACE;
    private Point position = new Point();
    /**
     * Not part of the signature. parserItem sets it from the clock plus
     * PersistUtil.random.nextInt(1000).
     */
    public long id;
    /**
     * Set when the object is created, including by parserItem, and never written to the signature.
     */
    public long lastTouch = System.currentTimeMillis();
    private boolean needBg;

    /**
     * Checks pureContent, so content made only of newlines and spaces counts as empty and is not
     * saved.
     */
    public boolean needSave() {
        if (TextUtils.isEmpty(pureContent())) {
            return false;
        }
        return applyIndex == APPLY_TO_ALL;
    }

    public String pureContent() {
        // Drops every newline, then trims the ends, so a space, a, newline, b and a space give ab.
        return TextUtils.isEmpty(content) ? "" : content.replaceAll("\n", "").trim();
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isNeedBg() {
        return needBg;
    }

    public void setNeedBg(boolean needBg) {
        this.needBg = needBg;
    }

    public int getStokeColor() {
        return stokeColor;
    }

    public void setStokeColor(int stokeColor) {
        this.stokeColor = stokeColor;
    }

    public int getFgColor() {
        return fgColor;
    }

    public void setFgColor(int fgColor) {
        this.fgColor = fgColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getShadow() {
        return shadow;
    }

    public void setShadow(float shadow) {
        this.shadow = shadow;
    }

    public String getTypeface() {
        return typeface;
    }

    public void setTypeface(String typeface) {
        this.typeface = typeface;
    }

    public Point getPosition() {
        return position;
    }

    public void setPosition(Point position) {
        this.position = position;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public float getSkew() {
        return skew;
    }

    public void setSkew(float skew) {
        this.skew = skew;
    }

    /**
     * Field positions must match parserItem, which reads by index, so new fields belong at the end
     * to keep shorter strings parsing. Only pureContent is written, so newlines do not survive a
     * round trip.
     */
    private String getSignature() {
        final String positionX = StringUtil.join('!', position.x, position.y);
        return StringUtil.join(';',
                /**0*/TextWidthUtils.toUnicodeEscape(pureContent()),
                /**1*/positionX, // x!y
                /**2*/fgColor,
                /**3*/bgColor,
                /**4*/stokeColor,
                /**5*/getTypefaceId(typeface),
                /**6*/bold,
                /**7*/StringUtil.formatDouble(skew),
                /**8*/StringUtil.formatDouble(alpha),
                /**9*/StringUtil.formatDouble(scale),
                /**10*/needBg,
                /**11*/vertical,
                /**12*/StringUtil.formatDouble(shadow)
        );
    }

    private static int getTypefaceId(String path) {
        // Maps the path to a registry id, and getPathById in parserItem does the reverse.
        PathTypeface found = TypefaceRegistry.findByPath(path);
        return found == null ? DEFAULT_TYPEFACE_ID_INT : found.id;
    }

    private static SavingSignatureX parserItem(String str) {
        if (str == null) {
            return null;
        }
        // Limit -1 keeps trailing empty fields, so the field count matches the separators written.
        String[] array = str.split(String.valueOf(';'), -1);
        if (array.length < 1) {
            return null;
        }
        // Starts from the field defaults, and each block below overwrites one field, then returns
        // early if the next one is absent. For example, "x;3!4;5" sets content from x, position
        // (3,4) and fgColor 5, and keeps every later default.
        SavingSignatureX item = new SavingSignatureX();
        item.id = System.currentTimeMillis() + PersistUtil.random.nextInt(1000);
        item.setContent(TextWidthUtils.fromUnicodeEscape(array[0]));
        if (array.length < 2) {
            return item;
        }
        String[] in = array[1].split(String.valueOf('!'), -1);
        // '!' is the form getSignature writes, and it keeps negative coordinates intact: "-5!20"
        // gives (-5,20). If neither split gives two or more parts, position stays (0,0).
        if (in.length != 2) {
            // fall back to a '-' separated position
            in = array[1].split(String.valueOf('-'), -1);
        }
        if (in != null && in.length > 1) {
            item.setPosition(new Point(NumberUtils.parseInt(in[0]), NumberUtils.parseInt(in[1])));
        }
        if (array.length < 3) {
            return item;
        }
        item.setFgColor(NumberUtils.parseInt(array[2]));
        if (array.length < 4) {
            return item;
        }
        item.setBgColor(NumberUtils.parseInt(array[3]));
        if (array.length < 5) {
            return item;
        }
        item.setStokeColor(NumberUtils.parseInt(array[4]));
        if (array.length < 6) {
            return item;
        }
        // Field 5 holds a typeface id, turned back into a path through the registry.
        item.setTypeface(TypefaceRegistry.getPathById(NumberUtils.parseInt(array[5])));
        if (array.length < 7) {
            return item;
        }
        item.setBold(NumberUtils.parseBoolean(array[6]));
        if (array.length < 8) {
            return item;
        }
        item.setSkew(NumberUtils.parseFloat(array[7]));
        if (array.length < 9) {
            return item;
        }
        item.setAlpha(NumberUtils.parseFloat(array[8]));
        if (array.length < 10) {
            return item;
        }
        item.setScale(NumberUtils.parseFloat(array[9]));
        if (array.length < 11) {
            return item;
        }
        item.setNeedBg(NumberUtils.parseBoolean(array[10]));
        if (array.length < 12) {
            return item;
        }
        item.setVertical(NumberUtils.parseBoolean(array[11]));
        if (array.length < 13) {
            return item;
        }
        item.setShadow(NumberUtils.parseFloat(array[12]));
        return item;
    }

    /**
     * Null or empty gives an empty string, and two items give their signatures joined as
     * first#second.
     */
    public static String getSignature(List<SavingSignatureX> list) {
        if (AppUtils.isEmpty((Collection) list)) {
            return "";
        }
        List<String> items = new ArrayList<>();
        for (SavingSignatureX s : list) {
            items.add(s.getSignature());
        }
        return StringUtil.join('#', items);
    }

    public static List<SavingSignatureX> parser(String str) {
        // Empty input gives null rather than an empty list, so an empty list written by
        // getSignature reads back as null.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // Each '#' piece becomes one item, including an empty trailing piece, so "a#" yields two
        // items, the second with empty content.
        String[] array = str.split(String.valueOf('#'), -1);
        List<SavingSignatureX> ret = new ArrayList<>();
        for (String i : array) {
            ret.add(parserItem(i));
        }
        return ret;
    }


    /**
     * Lists fields for debugging, including id and lastTouch, which the signature leaves out.
     */
    @Override
    public String toString() {
        return "SavingSignatureX{" +
                "content='" + content + '\'' +
                ", vertical=" + vertical +
                ", scale=" + scale +
                ", alpha=" + alpha +
                ", shadow=" + shadow +
                ", needBg=" + needBg +
                ", stokeColor=" + stokeColor +
                ", bold=" + bold +
                ", skew=" + skew +
                ", fgColor=" + fgColor +
                ", bgColor=" + bgColor +
                ", typeface='" + typeface + '\'' +
                ", position=" + position +
                ", id=" + id +
                ", lastTouch=" + lastTouch +
                '}';
    }
}
