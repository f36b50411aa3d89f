/*
 * One grid cell showing a colored dot and a name, where the enabled state of the name view doubles
 * as the edit flag. Outside editing, a finger lift anywhere in the cell calls the bound click
 * listener, and finishing an edit writes the trimmed text into the bound Category.
 */
package com.privetra.days.category;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetra.common.util.ViewUtil;
import com.privetra.days.R;

/**
 * 分类项
 */
public class CategoryItem extends LinearLayout {

    private Category category;
    private TextView nameView;
    private View dot;
    private View.OnClickListener clickListener;


    public CategoryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.category_item, this, true);
        dot = findViewById(R.id.dot);
        nameView = findViewById(R.id.name);
        setEditing(false);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        ViewUtil.setSelectableBackground(context,this);
    }

    public void bind(Category category, OnClickListener listener) {
        // A null category leaves any earlier binding in place.
        if(category == null) return;
        this.clickListener = listener;
        this.category = category;
        dot.setBackground(ViewUtil.createCircleDrawable(category.color));
        nameView.setText(category.name);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Fires on every ACTION_UP while not editing, in addition to normal dispatch, which still
        // runs afterwards.
        if (!nameView.isEnabled() && ev.getAction() == MotionEvent.ACTION_UP) {//触发点击
            if (clickListener != null) {
                clickListener.onClick(this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    public void startEditing() {
        setEditing(true);
    }

    public void finishEditing() {
        setEditing(false);
        // Changes the shared Category object, so CategoryDialog sees the new name through its
        // list; bind must have run first.
        category.name = nameView.getText().toString().trim();
    }

    private void setEditing(boolean editing) {
        nameView.setEnabled(editing);
    }
}
