/*
 * Keeps the process-wide list of installed fonts, sorted by index and unique by path, and mirrors
 * it to TypefaceFontStore as Gson JSON after each change. loadTypefaces replaces the list from
 * preferences. addTypeface inserts and saves. findByPath first gives missing ids a value from the
 * index, then looks the path up. Each instance cycles through the shared list with its own cursor
 * and caches the last pick in current.
 */
package com.privetra.typeface;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.FileUtils;
import com.privetra.track.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TypefaceRegistry {

    /**
     * Shared by all instances. It is ordered by ascending index, and addTypeface rejects a second
     * entry with the same path.
     */
    private static final List<PathTypeface> typefaces = new ArrayList<>();

    /**
     * Cache
     */
    private PathTypeface current;
    /**
     * The starting position in the shared list; nextTypeface advances it by one on each call.
     */
    private int cursor;

    public TypefaceRegistry(int cursor) {
        this.cursor = cursor;
    }

    /**
     * Callers get a new list, so adding to or removing from it leaves the registry unchanged,
     * though the elements are shared.
     */
    public static List<PathTypeface> getAllTypefaces(){
        List<PathTypeface> copy = new ArrayList<>();
        if(typefaces.isEmpty()){
            return copy;
        }

        copy.addAll(typefaces);

        return copy;
    }

    /**
     * Entries with an id below 1 get one derived from their index; if any changed, a "Typewriter"
     * entry is removed and the list is saved. A path with no match returns the last entry, not
     * null.
     */
    public synchronized static PathTypeface findByPath(String path){

        if(AppUtils.isEmpty(typefaces)){
            return null;
        }

        if (assignMissingIds()){
            removeTypewriterFont();
            saveTypefaces(FontLoader.getAppContext());
        }

        for (PathTypeface pathTypeface : typefaces) {
            if (AppUtils.equals(pathTypeface.path, path)) {
                return pathTypeface;
            }
        }

        return typefaces.get(typefaces.size() -1);
    }

    /**
     * True when any entry has id 113 or 112.
     */
    public static boolean hasFontIds(){
        int[] deprecatedIds = {
                113, 112
        };
        for (int deprecatedId : deprecatedIds) {
            String path =  getPathById(deprecatedId);
            if(path != null){
                return true;
            }
        }
        return false;
    }

    public static String getPathById(int id){
        if(AppUtils.isEmpty(typefaces)){
            return null;
        }

        for (PathTypeface pathTypeface : typefaces) {
            if (pathTypeface.id == id) {
                return pathTypeface.path;
            }
        }
        return null;
    }

    /**
     * An empty preference leaves the current list as it is. Otherwise the list is replaced
     * wholesale, without sorting or dedupe.
     */
    public static void loadTypefaces(Context context) {
        String json = TypefaceFontStore.getFontsPref(context);
        if (TextUtils.isEmpty(json)) {
            return;
        }

        Gson gson = new Gson();
        ArrayList<PathTypeface> typefaces = gson.fromJson(json, new TypeToken<ArrayList<PathTypeface>>() {
        }.getType());
        TypefaceRegistry.typefaces.clear();
        TypefaceRegistry.typefaces.addAll(typefaces);
    }

    public static synchronized void addTypeface(Context context, PathTypeface pathTypeface){
        if(isDuplicate(pathTypeface)){
            return;
        }

        // keep the list ordered by index
        int i = 0;
        for (; i < typefaces.size(); i++) {
            PathTypeface tmpTypeface = typefaces.get(i);
            if (tmpTypeface == null || tmpTypeface.index >= pathTypeface.index) {
                break;
            }
        }

        typefaces.add(i, pathTypeface);

        saveTypefaces(context);
    }

    public static boolean hasPathContaining(String str){
        for (PathTypeface typeface : typefaces) {
            if(typeface.path.contains(str)){
                Logger.debug("Typeface","%s", str);
                return true;
            }
        }
        return false;
    }

    private static boolean isDuplicate(PathTypeface pathTypeface) {
        // Null entries and entries without a path count as duplicates, so they are never added.
        if(pathTypeface == null || pathTypeface.path == null){
            return true;
        }

        for (PathTypeface typeface : typefaces) {
            if(typeface.path.equals(pathTypeface.path)){
                Logger.debug("FontKit","%s", pathTypeface.path);
                return true;
            }
        }
        return false;
    }

    /**
     * The whole list is rewritten on every save. An empty list serializes to "[]", so the key is
     * kept rather than removed.
     */
    private static void saveTypefaces(Context context) {
        Logger.debug("FontKit","size:%d, typefaces:%s", typefaces.size(), typefaces);
        String json = new Gson().toJson(typefaces);
        TypefaceFontStore.setFontsPref(context, json);
    }


    public PathTypeface nextTypeface() {
        if (typefaces.isEmpty()) {
            return defaultTypeface();
        }
        // For example, cursor 5 with three entries picks position 2 and leaves the cursor at 6. An
        // empty list returns a new default and leaves current unchanged.
        current = typefaces.get(cursor++ % typefaces.size());
        return current;
    }

    public PathTypeface currentTypeface() {
        return current == null ? defaultTypeface() : current;
    }

    /**
     * A new object on each call. Its empty path makes FontLoader.createTypeface fall back to the
     * system default.
     */
    public static PathTypeface defaultTypeface() {
        return new PathTypeface(Integer.parseInt(FontLoader.defaultFontId)
                , 100, "", new TypefaceOffset(0.02f, -0.07f, 3f));
    }

    public void setCurrentTypeface(PathTypeface defaultTypeface) {
        this.current = defaultTypeface;
    }


    private static boolean assignMissingIds() {
        if (AppUtils.isEmpty(typefaces)) {
            return false;
        }

        boolean changed = false;
        for (PathTypeface typeface : typefaces) {
            // Gson leaves id at 0 when the JSON lacks it, so those entries take
            // FontLoader.toTypefaceId of their index.
            if (typeface == null || typeface.id >= 1) {
                continue;
            }

            typeface.id = FontLoader.toTypefaceId(String.valueOf(typeface.index));
            changed = true;
        }

        return changed;
    }

    /**
     * Only the first entry whose path contains "Typewriter" is removed, and its file is deleted
     * before its list entry.
     */
    private static void removeTypewriterFont(){
        if (AppUtils.isEmpty(typefaces)) {
            return;
        }

        PathTypeface deletePf = null;
        for (PathTypeface typeface : typefaces) {
            if (typeface == null) {
                continue;
            }

            if (typeface.path == null) {
                continue;
            }

            if (typeface.path.contains("Typewriter")) {

                deletePf = typeface;
                break;
            }
        }

        if (deletePf == null) {
            return;
        }

        FileUtils.deleteFiles(new File(deletePf.path));

        typefaces.remove(deletePf);
    }
}
