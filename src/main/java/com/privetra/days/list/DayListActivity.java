/*
 * Lists all cards. It loads them from EntityStorage in the background while a SlideBar animates in
 * the shadow view, then gives them to a DayListAdapter. Toolbar buttons add a card, toggle edit
 * mode and open a sort menu. Tapping a card or add starts DayCardActivity with one shared request
 * code, and the result is merged into the adapter and saved in the background. If a result arrives
 * while no adapter exists, the full list it carries is saved and the screen closes.
 */
package com.privetra.days.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privetra.activity.DefaultAnimActivity;
import com.privetra.common.image.ColorUtils;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.ViewUtil;
import com.privetra.days.DayHelper;
import com.privetra.days.R;
import com.privetra.days.day.DayCardActivity;
import com.privetra.days.entity.Entity;
import com.privetra.days.entity.EntityRing;
import com.privetra.concurrent.BackgroundRunner;
import com.privetra.track.ButtonType;

import java.util.ArrayList;
import java.util.List;

public class DayListActivity extends DefaultAnimActivity implements View.OnClickListener, DayListAdapter.OpenCardListener {
    /**
     * Shared by both launches of DayCardActivity; onActivityResult merges only results that carry
     * it.
     */
    private final int requestCode = 11;
    private RecyclerView recyclerView;
    private DayListAdapter adapter;

    public static void start(Activity context) {
        Intent intent = new Intent(context, DayListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // close is registered here too, but the next line replaces its listener, so close goes
        // straight to onClose and onClick needs no branch for it.
        ViewUtil.setClickListeners(this, this, R.id.sort, R.id.add, R.id.close, R.id.edit);
        findViewById(R.id.close).setOnClickListener(this::onClose);
        recyclerView = (RecyclerView) findViewById(R.id.list_view);
        ViewGroup shadow = (ViewGroup) findViewById(R.id.shadow);

        // 加载
        int color = ColorUtils.randomColorWithAlpha(255);
        // Random opaque color for the loading bar, shown until the background load finishes.
        SlideBar sp = SlideBar.attachTo(shadow, color);
        // adapter stays null until this callback runs. onClick, onActivityResult and onBackPressed
        // check for that.
        BackgroundRunner.runWithResult(this::loadEntities, (entities) -> hideOverlayAndShow(shadow, sp, entities));
    }

    private void onClose(View view) {
        finish();
    }

    private List<Entity> loadEntities() {
        return EntityStorage.load(this);
    }

    /**
     * The animation is cancelled and the bar removed before the list takes over.
     */
    private void hideOverlayAndShow(ViewGroup shadow, SlideBar sp, List<Entity> entities) {
        SlideBar.detachFrom(shadow, sp);
        showList(entities);
    }

    private void showList(List<Entity> entities) {
        // 显示界面
        final LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(manager);

        adapter = new DayListAdapter(manager, entities, this);
        recyclerView.setAdapter(adapter);

        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onClick(View v) {
        if (v == null || adapter == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.add) {
            // 添加
            DayHelper.trackButton(ButtonType.DMAdd);
            // Leaving edit mode here restores the list as it was before editing; a null ring opens
            // an empty card.
            adapter.exitEditMode();
            resetToolbar();
            DayCardActivity.start(this, null, requestCode);

        } else if (id == R.id.sort) {
            // 排序
            DayHelper.trackButton(ButtonType.DMSort);
            showSortMenu(v);

        } else if (id == R.id.edit) {
            // 编辑模式
            DayHelper.trackButton(ButtonType.DMEdit);
            // toggleEditMode toggles. True means edit mode is now on: the check icon shows and sort
            // appears.
            boolean enter = adapter.toggleEditMode(recyclerView);
            ImageView iv = (ImageView) v;
            iv.setImageResource(enter? R.drawable.ic_v_check : R.drawable.ic_v_feather);
            View sort = findViewById(R.id.sort);
            sort.setVisibility(enter ? View.VISIBLE : View.GONE);
        }
    }

    private void showSortMenu(View anchor) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, R.style.sort_menu);
        final PopupMenu popup = new PopupMenu(contextThemeWrapper, anchor);
        popup.getMenuInflater().inflate(R.menu.sort_menu, popup.getMenu());
        popup.show();

        Menu pm = popup.getMenu();
        // Index 0, 1 and 2 must match the order of category, target and create in the menu
        // resource; each title gets a suffix naming the direction its next sort will use.
        setSortTitle(pm, 0, adapter.isCategoryReversed());
        setSortTitle(pm, 1, adapter.isTargetReversed());
        setSortTitle(pm, 2, adapter.isCreateReversed());

        popup.setOnMenuItemClickListener(this::onSortItemClick);
    }

    /**
     * Each sort call flips the direction for that key; returning true marks the click as handled.
     */
    private boolean onSortItemClick(MenuItem it) {
        int id = it.getItemId();
        if (id == R.id.sort_create) {
            DayHelper.trackButton(ButtonType.DMSortCr);
            adapter.sortByCreate();

        } else if (id == R.id.sort_target) {
            DayHelper.trackButton(ButtonType.DMSortT);
            adapter.sortByTarget();

        } else if (id == R.id.sort_category) {
            DayHelper.trackButton(ButtonType.DMSortCa);
            adapter.sortByCategory();
        }

        return true;
    }

    private void setSortTitle(Menu menu, int idx, boolean reversed) {
        MenuItem menuItem = menu.getItem(idx);
        menuItem.setTitle(menuItem.getTitle() + getString(reversed ? R.string.sort_sub_n : R.string.sort_sub_p));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data is ignored, whatever its result code.
        if (data == null) {
            return;
        }
        // 丢失
        if (adapter == null) {
            // Runs before the result code check. The list was never loaded into this instance, so
            // the whole list sent under key_data_full is saved as it is, and onSaved then closes
            // the screen.
            EntityRing ring = (EntityRing) data.getSerializableExtra("key_data_full");
            List<Entity> oldList = ring.entities;
            BackgroundRunner.runWithResult(() -> saveEntities(oldList), this::onSaved);
            return;
        }

        // -1 is Activity.RESULT_OK; any other code drops the result.
        if (-1 != resultCode) {
            return;
        }

        if (requestCode == this.requestCode) {
            // key_data_changed holds only the cards that were edited or added; an empty list
            // leaves everything as it is.
            EntityRing r = (EntityRing) data.getSerializableExtra("key_data_changed");

            List<Entity> items = r.entities;
            if (AppUtils.isEmpty(items)) {
                return;
            }
            // 替换所有并加入新增
            if (adapter.mergeEntities(items)) {
                // 揭露数据
                recyclerView.scrollToPosition(0);
            }

            // Persists a copy of the merged list, taken here on the main thread, in the background.
            final List<Entity> snapshot = new ArrayList<>(adapter.getEntities());
            BackgroundRunner.runInBackground(() -> persistEntities(snapshot));
        }
    }

    /**
     * Returns a dummy value so runWithResult has something to hand to onSaved.
     */
    private Integer saveEntities(List<Entity> oldList) {
        EntityStorage.save(this, oldList);
        return 1;
    }

    private void onSaved(@SuppressWarnings("unused") Integer i) {
        finish();
    }

    private void persistEntities(List<Entity> entities) {
        EntityStorage.save(this, entities);
    }

    @Override
    public void openCard(EntityRing entities) {
        DayCardActivity.start(this, entities, requestCode);
    }

    @Override
    public void onBackPressed() {
        // 退出编辑模式
        boolean editMode = adapter != null && adapter.exitEditMode();
        if (editMode) {
            resetToolbar();
            super.handleBack(true);
        } else {
            super.handleBack(false);
        }
    }

    /**
     * Puts the toolbar back to its non-edit look: sort hidden and the feather icon on edit.
     */
    private void resetToolbar() {
        findViewById(R.id.sort).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.edit)).setImageResource(R.drawable.ic_v_feather);
    }
}
