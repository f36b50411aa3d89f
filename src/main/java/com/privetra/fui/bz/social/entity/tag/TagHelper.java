/*
 * Maps between tag ids and their display names. getTagGroups builds four titled groups of entries.
 * getNameResId turns an id into a string resource. findTagId walks the groups to turn a displayed
 * name back into an id. Each id in the groups is a single power-of-two bit.
 */
package com.privetra.fui.bz.social.entity.tag;

import android.content.Context;

import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TagHelper {

    public static long findTagId(final String tagString) {
        Context context = FuiApplication.getInstance();
        // Requires a non-null tagString. The c_other text is matched first and returns 0x210,
        // which equals 0x10 | 0x200. Those are the two grouped ids that getNameResId also names
        // c_other, so the loop never returns either of them.
        if (tagString.equals(context.getString(R.string.c_other))) {
            return 0x210;
        } else {
            Map<Integer, List<TagEntry>> tagGroups = getTagGroups();
            for (List<TagEntry> entryList : tagGroups.values()) {
                for (TagEntry entry : entryList) {
                    // Compares against the localised string, so the result depends on the language
                    // of the current resources.
                    if (tagString.equals(context.getString(entry.getNameRes()))) {
                        return entry.getTagId();
                    }
                }
            }
        }

        // Text matching no entry returns 0.
        return 0;
    }

    /**
     * Builds a new map and new entries on each call; LinkedHashMap keeps the order product,
     * design, illustration, other, which is the order findTagId searches.
     */
    public static Map<Integer, List<TagEntry>> getTagGroups() {
        List<TagEntry> productTag = new ArrayList<>();
        productTag.add(new TagEntry(0x02L));
        productTag.add(new TagEntry(0x04L));
        productTag.add(new TagEntry(0x08L));
        productTag.add(new TagEntry(0x10L));

        List<TagEntry> designTag = new ArrayList<>();
        designTag.add(new TagEntry(0x40L));
        designTag.add(new TagEntry(0x80L));
        designTag.add(new TagEntry(0x100L));
        designTag.add(new TagEntry(0x200L));

        List<TagEntry> illustrationTag = new ArrayList<>();
        illustrationTag.add(new TagEntry(0x800L));
        illustrationTag.add(new TagEntry(0x1000L));
        illustrationTag.add(new TagEntry(0x2000L));
        illustrationTag.add(new TagEntry(0x4000L));

        List<TagEntry> otherTag = new ArrayList<>();
        otherTag.add(new TagEntry(0x10000L));
        otherTag.add(new TagEntry(0x20000L));
        otherTag.add(new TagEntry(0x80000L));
        otherTag.add(new TagEntry(0x40000L));

        Map<Integer, List<TagEntry>> tagMap = new LinkedHashMap<>();
        tagMap.put(R.string.c_title_p, productTag);
        tagMap.put(R.string.c_title_d, designTag);
        tagMap.put(R.string.c_title_t, illustrationTag);
        tagMap.put(R.string.c_title_o, otherTag);
        return tagMap;
    }

    /**
     * Exact-match chain in which any id not listed, including 0 and 0x210, falls to c_other; so
     * findTagId on the c_other text gives 0x210, and that maps back to c_other.
     */
    public static int getNameResId(long tagId) {
        if (tagId == 0x02L) {
            return R.string.c_p_sky;
        } else if (tagId == 0x04L) {
            return R.string.c_p_plant;
        } else if (tagId == 0x08L) {
            return R.string.c_p_landscape;
        } else if (tagId == 0x10L) {
            return R.string.c_other;
        } else if (tagId == 0x40L) {
            return R.string.c_d_minimalist;
        } else if (tagId == 0x80L) {
            return R.string.c_d_icy_beauty;
        } else if (tagId == 0x100L) {
            return R.string.c_d_morandy;
        } else if (tagId == 0x200L) {
            return R.string.c_other;
        } else if (tagId == 0x800L) {
            return R.string.c_t_chinese_painting;
        } else if (tagId == 0x1000L) {
            return R.string.c_t_painting;
        } else if (tagId == 0x4000L) {
            return R.string.c_t_calligraphy;
        } else if (tagId == 0x2000L) {
            return R.string.c_t_children;
        } else if (tagId == 0x10000L) {
            return R.string.c_o_selfie;
        } else if (tagId == 0x20000L) {
            return R.string.c_o_beauty;
        } else if (tagId == 0x40000L) {
            return R.string.c_o_fashion;
        } else if (tagId == 0x80000L) {
            return R.string.c_o_like;
        } else {
            return R.string.c_other;
        }
    }
}
