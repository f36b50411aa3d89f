/*
 * A color paired with a name, convertible to and from a ';'-joined text signature.
 */
package com.privetra.saving;

import com.privetra.common.util.FileUtils;
import com.privetra.common.util.StringUtil;
import com.privetra.common.image.ColorUtils;

import java.io.Serializable;

public class IntString implements Serializable {

    private static final long serialVersionUID = 2L;

    public int color;
    public String name;

    public IntString(int color, String name) {
        this.color = color;
        this.name = name;
    }

    public String getSignature() {
        // The name loses its extension through FileUtils.stripExtension, so parser(getSignature())
        // returns the name without it.
        return StringUtil.join(';', color, FileUtils.stripExtension(name));
    }

    public static IntString parser(String str) {
        if (str == null) {
            return null;
        }
        // Limit -1 keeps empty fields, so "5;" parses with an empty name. Any count other than two
        // fields, such as a name containing ';', returns null.
        String[] array = str.split(String.valueOf(';'), -1);
        if (array.length != 2) {
            return null;
        }
        return new IntString(ColorUtils.parseIntSafe(array[0]), array[1]);
    }

    @Override
    public String toString() {
        return "IntString{" +
                "color=" + color +
                ", name='" + name + '\'' +
                '}';
    }
}
