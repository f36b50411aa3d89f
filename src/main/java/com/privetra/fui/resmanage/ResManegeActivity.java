/*
 * Shows one resource type's items in a grid, lets the adapter reorder and delete them, and on a
 * confirmed save writes the kept order and the deleted items to ResourceStore. onCreate sizes the
 * cells from the screen width, routes adapter clicks to previews, and loads the list.
 * onSaveConfirmed turns the adapter's state into Local entries. The back button adds deleted items
 * back into resList without writing anything. Both the back and save paths end in finish, which
 * merges the hidden items in and re-sorts.
 */
package com.privetra.fui.resmanage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privetra.activity.ExtraToolbarActivity;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.R;
import com.privetra.fui.data.MaterialRepository;
import com.privetra.fui.bz.pickers.item.GradientItem;
import com.privetra.fui.bz.pickers.item.NamedColorItem;
import com.privetra.fui.bz.pickers.item.ParsedColorItem;
import com.privetra.fui.bz.pickers.item.ShaderItem;
import com.privetra.fui.bz.pickers.item.SortColorItem;
import com.privetra.fui.bz.resmanage.adapter.ResManageAdapter;
import com.privetra.fui.bz.social.main.profile.avatar.AvatarPreviewer;
import com.privetra.fui.net.dialog.DialogHelper;
import com.privetra.fui.utils.PermissionUtils;
import com.privetra.track.Logger;
import com.privetra.track.analytics.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for reordering and deleting the resources of one ResType. Items that isHiddenFromManage accepts
 * are held in ignoredList, hidden from the grid, and put back into resList when the screen closes.
 */
public class ResManegeActivity extends ExtraToolbarActivity {

    @ResType
    private int resType;
    private ResManageAdapter resAdapter;
    /**
     * This is the same list object that getFullList returned. removeIgnored and finish change it
     * in place.
     */
    private List<SortColorItem> resList;
    /**
     * Filled by removeIgnored, and during a scene save it is also handed to the repository.
     */
    private List<SortColorItem> ignoredList = new ArrayList<>();

    /**
     * UnKnown opens nothing. The new-task flag lets a non-activity context start this screen.
     */
    public static void start(Context context, @ResType int type) {
        if (type == ResType.UnKnown) {
            return;
        }
        Intent intent = new Intent(context, ResManegeActivity.class);
        intent.putExtra("res_type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.res_manage_main);
        setTitle(R.string.res_manage_title);

        // A missing extra gives 0, which is UnKnown. getFullList then returns null, and
        // loadResList closes the screen.
        resType = getIntent().getIntExtra("res_type", 0);

        RecyclerView rv = findViewById(R.id.recycler_view);
        int space = DisplayUtil.dpToPx(80);
        // Example: a 1080 px screen with 240 px cells (80 dp at 3x density) gives 4 columns.
        // Narrow screens still get 2.
        int columns = Math.max(2, DisplayUtil.screenWidth / space);
        rv.setLayoutManager(new GridLayoutManager(this, columns));

        int width, height;

        if(resType == ResType.Sticker) {
            width = space;
            height = space;
        } else {
            width = space;
            // Non-sticker cells are 1.6 times as tall. Example: 240 px wide gives 384 px tall.
            height = (int) (space * 1.6);
        }

        int extra = DisplayUtil.screenWidth - width*columns;
        // The leftover width is split into columns+1 equal gaps. Example: 1080 - 4*240 = 120, and
        // 120 / 5 = 24 px.
        int margin = extra  / (columns + 1);

        resAdapter = new ResManageAdapter(rv, width, height, margin);
        rv.setAdapter(resAdapter);
        // Posted to run later on the view's message queue. The cast in setMargin needs the parent
        // to supply FrameLayout.LayoutParams.
        setMarginAsync(margin, rv);

        // Each event pairs the clicked view (first) with its item (second).
        resAdapter.getClickSubject()
                .compose(PermissionUtils.bindLifecycle(this))
                .subscribe(pair -> this.showItemPreview(pair));

        loadResList();
    }

    /**
     * Picks the preview call by item class. Items of other classes show nothing.
     */
    private void showItemPreview(Pair pair) {
        Object obj = pair.second;
        if (obj instanceof ParsedColorItem) {
            AvatarPreviewer.getInstance().showPreview(this, (View) pair.first, ((ParsedColorItem) obj).getDisplayName());
        } else if (obj instanceof NamedColorItem) {
            AvatarPreviewer.getInstance().showPreview(this, (View) pair.first, ((NamedColorItem) obj).getPath());
        } else if (obj instanceof ShaderItem) {
            AvatarPreviewer.getInstance().showWithResId(this, (View) pair.first, ((ShaderItem) obj).resourceId);
        } else if (obj instanceof GradientItem) {
            AvatarPreviewer.getInstance().showWithColors(this, (View) pair.first, ((GradientItem) obj).getColors());
        }
    }

    private void setMarginAsync(int margin, RecyclerView view) {
        view.post(() -> setMargin(view, margin));
    }

    private static void setMargin(RecyclerView view, int margin) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (lp != null) {
            lp.leftMargin = margin;
            lp.topMargin = margin;
        }
    }

    private void loadResList() {
        resList = ResManageUtil.getFullList(resType);

        // This calls super.finish so that the override, which adds to resList, is skipped while
        // resList may be null.
        if (AppUtils.isEmpty(resList)) {
            super.finish();
            return;
        }

        Logger.log(ResManageUtil.TAG, "Type: %s, Full: %d", PersistUtil.findConstantName(resType, ResType.class), resList.size());
        resList = removeIgnored(resList);
        resAdapter.setItems(resList);
        Logger.log(ResManageUtil.TAG, "Type: %s, ignore: %d", PersistUtil.findConstantName(resType, ResType.class), ignoredList.size());
    }

    /**
     * Moves every item accepted by isHiddenFromManage into ignoredList and returns the same list.
     */
    private List<SortColorItem> removeIgnored(List<SortColorItem> dest) {
        if (AppUtils.isEmpty(dest)) {
            return dest;
        }
        SortColorItem item;
        for (int i = 0, size = dest.size(); i < size; i++) {
            item = dest.get(i);
            if (ResManageUtil.isHiddenFromManage(item)) {
                ignoredList.add(dest.remove(i));
                // The same shift-back step as in removeMatched: after remove(i) the next item is
                // at i, so it is checked again.
                size--;
                i--;
            }
        }
        return dest;
    }

    @Override
    public void finish() {
        // Runs on both save and back. Hidden items go to the front, and the stable sort by rank
        // puts them back among the others by their existing rank values.
        super.finish();
        Logger.log(ResManageUtil.TAG, "Return back size: %d", ignoredList.size());
        resList.addAll(0, ignoredList);
        ResManageUtil.sortByRank(resList);
    }

    @Override
    protected boolean handleBack(View view) {
        // The deleted items are added back, and nothing reaches ResourceStore, so leaving by back
        // discards the deletions.
        resList.addAll(resAdapter.getDeletedItems());
        finish();
        return false;
    }

    @Override
    protected boolean handleMore(View view) {
        // Saving happens only after the user accepts the confirmation.
        DialogHelper.showConfirm(R.string.res_manage_save_hint, R.string.confirm_text_2)
                .compose(PermissionUtils.bindLifecycle(this))
                .subscribe(this::onSaveConfirmed);
        return false;
    }

    private void onSaveConfirmed(Boolean accept) {
        if (!accept) {
            return;
        }
        List<SortColorItem> keptList = resAdapter.getItems();
        List<Local> keepLocals = new ArrayList<>();
        int keepSize = keptList.size();
        // An empty kept list is refused with a toast. Nothing is written, and the screen stays
        // open.
        if(keepSize < 1) {
            ToastUtils.show(this, R.string.res_manage_none);
            return;
        }
        for (int i = 0; i < keepSize; i++) {
            SortColorItem item = keptList.get(i);
            if (item != null) {
                if(item.itemId < 1) {
                    Logger.log(ResManageUtil.TAG, "Un-expect K:%s", item);
                }
                // The rank becomes the grid position, so the in-memory items and the stored Local
                // entries agree.
                item.rank = i;
                keepLocals.add(new Local(item.itemId, i));
            }
        }
        // setKept replaces the whole kept list for this type.
        ResourceStore.getInstance().setKept(resType, keepLocals);

        List<SortColorItem> removeList = resAdapter.getDeletedItems();
        List<Local> deleteLocals = new ArrayList<>();
        int deleteSize = removeList.size();
        for (int i = 0; i < deleteSize; i++) {
            SortColorItem item = removeList.get(i);
            if (item != null) {
                if(item.itemId < 1) {
                    Logger.log(ResManageUtil.TAG, "Un-expect R:%s", item);
                }
                // Deleted items keep their current rank in the stored entry.
                deleteLocals.add(new Local(item.itemId, item.rank));
            }
        }
        // addRemoved adds these entries in front of any earlier removals for this type.
        ResourceStore.getInstance().addRemoved(resType, deleteLocals);
        trackCounts(keepLocals.size(), deleteLocals.size());

        if(resType == ResType.Scene) {
            // For scenes, the repository is given both the kept items and the hidden items.
            MaterialRepository.getInstance().splitCustomAndSuitItems(keptList, ignoredList);
        }

        finish();
    }

    private void trackCounts(int kept, int remove) {
        Map<String, String> countInfo = new HashMap<>();
        String type = PersistUtil.findConstantName(resType, ResType.class);
        countInfo.put("type", type);
        // Example: type Scene with 3 deletions records "Scene_3".
        countInfo.put("deleted", type + "_" + remove);
        countInfo.put("keep", type + "_" + kept);

        EventTracker.track(this, "res_manage", countInfo);
    }
}
