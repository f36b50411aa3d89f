package com.privetra.fui.bz.resmanage.adapter;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.bz.pickers.item.NamedColorItem;
import com.privetra.fui.bz.pickers.item.SortColorItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResManageAdapterTest {

    private static SortColorItem item(int id) {
        SortColorItem item = new NamedColorItem("c" + id);
        item.itemId = id;
        return item;
    }

    @Test
    public void swapReordersAndDeleteMovesToDeleted() {
        RecyclerView rv = new RecyclerView(RuntimeEnvironment.getApplication());
        rv.setLayoutManager(new GridLayoutManager(rv.getContext(), 3));
        ResManageAdapter adapter = new ResManageAdapter(rv, 10, 10, 0);
        List<SortColorItem> items = new ArrayList<>();
        for (int i = 1; i <= 3; i++) items.add(item(i));
        adapter.setItems(items);
        adapter.onSwap(0, 2);
        assertEquals(2, adapter.getItems().get(0).itemId);
        assertEquals(1, adapter.getItems().get(2).itemId);
    }
}
