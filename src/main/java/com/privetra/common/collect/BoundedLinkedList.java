/*
 * Caps a linked list at maxSize: add evicts the head, addFirst evicts the tail, and trimToSize
 * drops tail elements after setMaxSize lowers the cap.
 */
package com.privetra.common.collect;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BoundedLinkedList<T> extends LinkedList<T> {
	private int maxSize;

	public BoundedLinkedList(int maxSize) {
		this.maxSize = maxSize;
	}

	@Override
	public void add(int location, T object) {
		throw new RuntimeException("Not support method");
	}

	@Override
	public void addFirst(T object) {
		if (size() + 1 > maxSize) {
			super.removeLast();
		}
		super.addFirst(object);
	}

	@Override
	public boolean add(T object) {
		// Evicts at most one element: with maxSize 3, [a,b,c] plus d becomes [b,c,d].
		if (size() + 1 > maxSize) {
			super.removeFirst();
		}
		return super.add(object);
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
	
	public List<T> trimToSize() {
		List<T> removed = new ArrayList<>();
		// Returns removed elements tail-first: [a,b,c,d,e] with maxSize 3 yields [e,d].
		while (size() > maxSize) {
			T removedUser = super.removeLast();
			removed.add(removedUser);
		}
		return removed;
	}
}
