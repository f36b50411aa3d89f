/*
 * Holds one registered font: its ordering index, id, file path and layout offsets, and is
 * serialized to JSON by TypefaceRegistry. The copy constructor shares the same TypefaceOffset
 * object with the source.
 */
package com.privetra.typeface;

import java.io.File;
import java.io.Serializable;

public class PathTypeface implements Serializable {
    public int index;
    public int id;
    public String path;
    public TypefaceOffset offset;

    public PathTypeface(int index, int id, String path, TypefaceOffset offset) {
        this.index = index;
        this.id = id;
        this.path = path;
        this.offset = offset;
    }

    public PathTypeface(PathTypeface other){
        this(other.index, other.id, other.path, other.offset);
    }

    public String getShortPath(){
        return getShortPath(this.path);
    }

    /**
     * For example, "/x/fonts/Foo.ttf" gives "Foo". When there is no dot, or the last dot comes
     * before the last separator, substring throws and the full path is returned.
     */
    public static String getShortPath(String path){
        int start = path.lastIndexOf(File.separator);
        int end = path.lastIndexOf('.');

        try {
            return path.substring((start + 1), end);
        } catch (Exception e) {
            return path;
        }
    }

    @Override
    public String toString() {
        // The offset is left out.
        return "{" +
                "index=" + index +
                ", id='" + id + '\'' +
                ", path='" + path + '\'' +
                '}';
    }

}
