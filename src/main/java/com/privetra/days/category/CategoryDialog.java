/*
 * Shows a bottom dialog with a 3 by 4 grid of category items and hands the tapped category to
 * OnSelectListener before dismissing. The category list lives in static fields shared by every
 * dialog instance and by colorOf; it is loaded once from CategoryStorage, falling back to the
 * defaults when nothing is saved. The edit button toggles all grid items into and out of editing;
 * leaving edit mode copies the typed names into the shared Category objects and, when the list's
 * hash differs from the last snapshot, writes the list on a background thread.
 */
package com.privetra.days.category;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.privetra.common.util.AppUtils;
import com.privetra.common.util.ContextHolder;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.days.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 分类对话框
 */
public class CategoryDialog extends DialogFragment {

    /**
     * Loaded lazily and not reloaded once non-empty, so renames made in one dialog are seen by
     * later dialogs and by colorOf without another read.
     */
    private static List<Category> categories;//所有分类
    /**
     * Hash of the list when it was loaded or last saved; compared after editing to decide whether
     * to save.
     */
    private static int categoriesHash;//分类集合Hash

    private OnSelectListener listener;//回调
    private final AtomicBoolean editing = new AtomicBoolean(false);//是否编辑中

    public CategoryDialog() {
        ensureCategoriesLoaded(ContextHolder.getContext());
    }

    /**
     * Loads the list if needed, then returns the color of the category with that id, or Color.RED
     * when no category matches.
     */
    public static int colorOf(Context context, long categoryId) {
        ensureCategoriesLoaded(context);//刷新一下
        Category category = CategoryStorage.findById(categoryId, categories);
        if (category == null) return Color.RED;
        return category.color;
    }

    private static void ensureCategoriesLoaded(Context context) {
        if (!AppUtils.isEmpty(categories)) return;
        categories = CategoryStorage.loadCategories(context.getApplicationContext());
        if (AppUtils.isEmpty(categories)) {//设置默认的
            categories = CategoryStorage.defaultCategories(context.getApplicationContext());
        }
        // List.hashCode combines the elements' hash codes, so the snapshot reflects whatever
        // Category.hashCode covers.
        categoriesHash = categories.hashCode();
    }


    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DatePickerBottomDialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View root = LayoutInflater.from(getActivity()).inflate(R.layout.category_dialog, null);
                dialog.setContentView(root);
                dialog.setCanceledOnTouchOutside(true);

                Window dialogWindow = dialog.getWindow();
                if (dialogWindow != null) {
                    // Bottom-aligned and full width, with the area behind the dialog dimmed by
                    // 0.35.
                    dialogWindow.getAttributes().windowAnimations = R.style.DatePickerDialogAnim;
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.gravity = Gravity.BOTTOM;
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.dimAmount = 0.35f;
                    dialogWindow.setAttributes(lp);
                    dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }

                root.findViewById(R.id.cancel).setOnClickListener(v -> onCancelClick(v));
                ViewGroup group = (ViewGroup) root;
                bindEditButton(group);
                bindItems(group);
                return dialog;
    }

    /**
     * 取消
     */
    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * 绑定编辑按钮
     */
    private void bindEditButton(ViewGroup root) {
        ImageView edit = root.findViewById(R.id.category_edit);
        edit.setOnClickListener(v -> onEditClick(root, edit, v));
    }

    /**
     * 点击编辑
     */
    private void onEditClick(ViewGroup root, ImageView edit, View v) {
        // Leaving edit mode: each item writes its trimmed text back into its Category before the
        // hash is recomputed, so the comparison sees the new names.
        if (editing.get()) {//正在编辑
            for (Pair<Integer, Integer> item : slotPairs()) {
                CategoryItem categoryItem = root.findViewById(item.second);
                categoryItem.finishEditing();
            }
            //检查分类是否有更新，有则保存
            int currentHash = categories.hashCode();
            if (currentHash != categoriesHash) {
                categoriesHash = currentHash;
                // Saving runs off the UI thread; the snapshot is updated first, so a later edit
                // pass with no changes does not save again.
                new Thread(this::saveCategories).start();
            }
        } else {
            for (Pair<Integer, Integer> item : slotPairs()) {
                CategoryItem categoryItem = root.findViewById(item.second);
                categoryItem.startEditing();
            }
            //点击了编辑
            ToastUtils.show(R.string.category_edit_hint);
        }
        // The flag flips after either branch; the icon then shows a check while editing and a
        // pencil otherwise.
        editing.set(!editing.get());
        edit.setImageResource(editing.get() ? R.drawable.ic_baseline_check_24 : R.drawable.ic_v_penciel);
    }

    /**
     * 保存列表
     */
    private void saveCategories() {
        CategoryStorage.saveCategories(getActivity(), categories);
    }

    /**
     * 绑定每一个项
     */
    private void bindItems(ViewGroup root) {
        if (AppUtils.isEmpty(categories)) return;
        for (Pair<Integer, Integer> item : slotPairs()) {
            // Slot keys are category ids; a slot whose id has no matching category is left
            // unbound.
            Category category = CategoryStorage.findById(item.first, categories);
            if (category == null) continue;
            CategoryItem categoryItem = root.findViewById(item.second);
            categoryItem.bind(category, v -> onItemClick(category, v));
        }
    }

    /**
     * 点击项
     */
    private void onItemClick(Category category, View v) {
        if (listener != null) {
            // The listener is optional; the dialog closes after a tap either way.
            listener.onSelected(category);
        }
        dismiss();
    }


    /**
     * Fixed map from category id to grid cell, row by row from r1c1 to r3c4; the ids match those
     * in CategoryStorage.defaultCategories, and a category with any other id never gets a cell.
     */
    private List<Pair<Integer, Integer>> slotPairs() {
        List<Pair<Integer, Integer>> pairs = new ArrayList<>();
        pairs.add(new Pair<>(1, R.id.category_r1c1));
        pairs.add(new Pair<>(2, R.id.category_r1c2));
        pairs.add(new Pair<>(8, R.id.category_r1c3));
        pairs.add(new Pair<>(16, R.id.category_r1c4));
        pairs.add(new Pair<>(32, R.id.category_r2c1));
        pairs.add(new Pair<>(64, R.id.category_r2c2));
        pairs.add(new Pair<>(128, R.id.category_r2c3));
        pairs.add(new Pair<>(256, R.id.category_r2c4));
        pairs.add(new Pair<>(512, R.id.category_r3c1));
        pairs.add(new Pair<>(1024, R.id.category_r3c2));
        pairs.add(new Pair<>(2048, R.id.category_r3c3));
        pairs.add(new Pair<>(4096, R.id.category_r3c4));
        return pairs;
    }

    public interface OnSelectListener {

        void onSelected(Category category);

    }

}
