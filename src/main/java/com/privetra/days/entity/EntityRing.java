/*
 * Pairs a card list with a cursor so a viewer can step forward and back through it, wrapping at
 * both ends.
 */
package com.privetra.days.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EntityRing implements Serializable {
	public final List<Entity> entities;
	public int index;

	public EntityRing(List<Entity> entities) {
		this.entities = entities;
	}

	public EntityRing(int index, List<Entity> entities) {
		this.index = index;
		this.entities = entities;
	}

	public EntityRing() {
		entities = new ArrayList<>();
		entities.add(new Entity());
	}

	/**
	 * Steps back without wrapping, so a following next() returns the same card again.
	 */
	public void rewind() {
		index--;
	}

	public Entity next() {
		index ++;
		int cur = normalizeIndex();
		return entities.get(cur);
	}

	public Entity previous() {
		index --;
		int cur = normalizeIndex();
		return entities.get(cur);
	}

	/**
	 * Below zero, the index jumps to the last item; above the end only the returned value wraps,
	 * e.g. size 3 and index 3 give 0 while index stays 3.
	 */
	private int normalizeIndex() {
		if(index < 0) {
			index = entities.size() - 1;
		}
		return index % entities.size();
	}
}
