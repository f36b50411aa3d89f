/*
 * Reads and writes the category list as a whole under DayFiles.getCategoryDir through PersistUtil,
 * looks up a category by id, and builds the twelve built-in categories used when nothing has been
 * saved.
 */
package com.privetra.days.category;

import android.content.Context;

import com.google.gson.Gson;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.PersistUtil;
import com.privetra.days.DayFiles;
import com.privetra.days.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分类存取
 */
class CategoryStorage {

    private static final String TAG = CategoryStorage.class.getSimpleName();
    public static final Gson gson = new Gson();


    /**
     * 保存列表
     */
    static void saveCategories(Context context, List<Category> categories) {
        // CategoryDialog calls this on a background thread after the names change.
        File categoryDir = DayFiles.getCategoryDir(context);
        PersistUtil.saveList(categoryDir, categories);
    }

    /**
     * 读取分类
     */
    static List<Category> loadCategories(Context context) {
        File categoryDir = DayFiles.getCategoryDir(context);
        return PersistUtil.loadList(categoryDir, Category.class);
    }

    /**
     * 找到包含该分类id的Category
     */
    static Category findById(long categoryId, List<Category> categories) {
        // Linear scan that skips null entries and returns the first match, or null for an empty
        // list or an unknown id.
        if (AppUtils.isEmpty(categories)) return null;
        for (Category category : categories) {
            if (category == null) continue;
            if (category.id == categoryId) return category;
        }
        return null;
    }

    /**
     * 默认的分类列表
     */
    static List<Category> defaultCategories(Context context) {
        // Ids 1, 2, 8 and then doubling up to 4096, with colors c_r1c1 to c_r3c4, line up with the
        // grid cells in CategoryDialog.slotPairs; the names are fixed strings rather than string
        // resources, so they do not change with the locale.
        List<Category> variants = new ArrayList<>();
        variants.add(new Category(1L, "纪念日", context.getResources().getColor(R.color.c_r1c1)));
        variants.add(new Category(2L, "生日本", context.getResources().getColor(R.color.c_r1c2)));
        variants.add(new Category(8L, "存钱罐", context.getResources().getColor(R.color.c_r1c3)));
        variants.add(new Category(16L, "萌宠记", context.getResources().getColor(R.color.c_r1c4)));
        variants.add(new Category(32L, "逢考必过", context.getResources().getColor(R.color.c_r2c1)));
        variants.add(new Category(64L, "旅行计划", context.getResources().getColor(R.color.c_r2c2)));
        variants.add(new Category(128L, "星光灿烂", context.getResources().getColor(R.color.c_r2c3)));
        variants.add(new Category(256L, "日常琐事", context.getResources().getColor(R.color.c_r2c4)));
        variants.add(new Category(512L, "得罪我的", context.getResources().getColor(R.color.c_r3c1)));
        variants.add(new Category(1024L, "不好说的", context.getResources().getColor(R.color.c_r3c2)));
        variants.add(new Category(2048L, "自定义一", context.getResources().getColor(R.color.c_r3c3)));
        variants.add(new Category(4096L, "自定义二", context.getResources().getColor(R.color.c_r3c4)));
        return variants;
    }


}
