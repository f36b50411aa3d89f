/*
 * Holds one countdown card's data (target day, category, title, background and colors) with a
 * fixed id and creation time. copyChangeable lets a card with the same id take over another card's
 * editable fields. equals compares every field but allows up to a day of difference on target. key
 * folds all fields into one colon-joined string. The class is Serializable so cards can be passed
 * between screens inside an EntityRing.
 */
package com.privetra.days.entity;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.privetra.common.image.DateUtil;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.ContextHolder;
import com.privetra.common.util.StringUtil;
import com.privetra.common.util.TextWidthUtils;
import com.privetra.days.DayHelper;
import com.privetra.days.R;
import com.privetra.idgen.IdGenerator;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public class Entity implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/**
	 * Set only by the constructors; copyChangeable never touches it, so the list can match and
	 * merge cards by id.
	 */
	public final long id;
	/**
	 * Creation time in milliseconds, taken when the object is constructed and never copied by
	 * copyChangeable.
	 */
	public final long create = System.currentTimeMillis();
	// 时间
	public long target = DateUtil.startOfToday();
	// 类别, 默认1
	public long category = 1;
	// 标题, 默认
	public String title = DayHelper.defaultCardTitle;
	public String bg;
	// 按钮颜色
	public int switcherColor = 0xff000000;

	public int[] bgColors;

	public Entity() {
		id = IdGenerator.nextId();
		defaultBgColors();
	}

	public Entity(long target, long category, String title, long id) {
		this.target = target;
		this.category = category;
		this.title = title;
		this.id = id;
		defaultBgColors();
	}

	/**
	 * Default background is the important color resource, white and a light grey; this reads
	 * resources through ContextHolder, so every constructor needs that context to be available.
	 */
	private void defaultBgColors() {
		Resources resources  = ContextHolder.getContext().getResources();
		bgColors = new int[]{resources.getColor(R.color.important), Color.WHITE, Color.parseColor("#dddddd")};
	}

	/**
	 * Object.clone makes a shallow copy, so the clone shares the same bgColors array and writes to
	 * one show in the other. Since the class implements Cloneable, the catch branch cannot be
	 * reached.
	 */
	@Override
	public Entity clone() {
		try {
			return ((Entity)super.clone());
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Copies everything except id and create. A null other changes nothing. If other has no
	 * bgColors, this card keeps its own array; otherwise it gets a fresh copy, so the two cards
	 * never share one.
	 */
	public void copyChangeable(Entity other) {
		if (other == null) {
			return;
		}
		this.target = other.target;
		this.category = other.category;
		this.title = other.title;
		this.bg = other.bg;
		this.switcherColor = other.switcherColor;
		if (other.bgColors == null) {
			return;
		}
		bgColors = new int[other.bgColors.length];
		System.arraycopy(other.bgColors, 0, bgColors, 0, bgColors.length);

	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass())
			return false;
		Entity entity = (Entity) o;
		// Targets count as equal when they are less than DateUtil.DAY apart, e.g. two times on the
		// same day; that is why hashCode below leaves target out.
		return this.id == entity.id && this.create == entity.create
				&& Math.abs(this.target - entity.target) < DateUtil.DAY
				&& this.category == entity.category
				&& this.switcherColor == entity.switcherColor
				&& AppUtils.equals(entity.title, this.title)
				&& AppUtils.equals(entity.bg, this.bg)
				&& Arrays.equals(entity.bgColors, this.bgColors);
	}

	@Override
	public int hashCode() {
		int result = Objects.hash(id, create, category, title, bg, switcherColor);
		result = 31 * result + Arrays.hashCode(bgColors);
		return result;
	}

	/**
	 * bg adds only whether it is set (1 or 0), not its value; bgColors are joined with '#' inside
	 * the colon-joined list.
	 */
	public String key() {
		return StringUtil.join(':', id, create, target, category, TextWidthUtils.toUnicodeEscape(title), switcherColor, !TextUtils.isEmpty(bg) ? 1 : 0, StringUtil.join(bgColors, '#'));
	}

	@NonNull
	@Override
	public String toString() {
		return "Entity{" +
				"id=" + id +
				", create=" + create +
				", target=" + target +
				", category=" + category +
				", title='" + title + '\'' +
				", bg='" + bg + '\'' +
				", switcherColor=" + switcherColor +
				", bgColors=" + Arrays.toString(bgColors) +
				'}';
	}
}
