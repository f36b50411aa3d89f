package com.privetra.days.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Categories are kept as the user renamed them, and a rename is seen as a change of the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CategoryStorageTest {

    @Test
    public void renamedCategoriesAreKept() {
        Application app = RuntimeEnvironment.getApplication();
        List<Category> categories = CategoryStorage.defaultCategories(app);
        int before = categories.hashCode();
        CategoryStorage.findById(64L, categories).name = "Holidays";
        assertNotEquals(before, categories.hashCode());

        CategoryStorage.saveCategories(app, categories);
        List<Category> loaded = CategoryStorage.loadCategories(app);

        assertEquals(categories, loaded);
        assertEquals(categories.hashCode(), loaded.hashCode());
        assertEquals("Holidays", CategoryStorage.findById(64L, loaded).name);
        assertEquals(app.getResources().getColor(com.privetra.days.R.color.c_r2c2), CategoryStorage.findById(64L, loaded).color);
        assertNull(CategoryStorage.findById(3L, loaded));
    }
}
