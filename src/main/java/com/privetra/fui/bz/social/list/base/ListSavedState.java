/*
 * Parcelable snapshot of a list's scroll and paging state that wraps the parent view's saved
 * state. writeToParcel and the Parcel constructor must keep the same order: parent state, five
 * ints, a span count, then position and span pairs. EMPTY_STATE marks missing parent state:
 * unparceling substitutes it for null, and the Parcelable constructor turns it back into null.
 */
package com.privetra.fui.bz.social.list.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

import androidx.recyclerview.widget.RecyclerView;

public class ListSavedState implements Parcelable {
	/**
	 * An anonymous subclass instance, compared by identity as the marker for no parent state.
	 */
	public static final  ListSavedState                EMPTY_STATE = new ListSavedState() {
	};
	
	public static final Parcelable.Creator<ListSavedState> CREATOR     = new Parcelable.Creator<ListSavedState>() {
		@Override
		public ListSavedState createFromParcel(Parcel in) {
			return new ListSavedState(in);
		}
		
		@Override
		public ListSavedState[] newArray(int size) {
			return new ListSavedState[size];
		}
	};
	
	public int          topPosition      = 0;
	/**
	 * -1 is RecyclerView.NO_POSITION.
	 */
	public int          anchorPosition   = -1;
	public int          pendingCount     = 0;
	public int          scrollPosition   = 0;
	public int          lastLoadedCount  = 0;
	public SparseIntArray spanMap;
	public Parcelable    superState       = null;
	
	public ListSavedState() {
	}
	
	public ListSavedState(Parcel in) {
		// RecyclerView's class loader is used to rebuild the parent's saved state.
		Parcelable superState = in.readParcelable(RecyclerView.class.getClassLoader());
		this.superState = superState != null ? superState : EMPTY_STATE;
		
		topPosition = in.readInt();
		anchorPosition = in.readInt();
		pendingCount = in.readInt();
		scrollPosition = in.readInt();
		lastLoadedCount = in.readInt();
		spanMap = new SparseIntArray();
		// A count of 2 followed by (5,1) and (9,0) rebuilds the map {5: 1, 9: 0}; a count of 0
		// leaves it empty, never null.
		int spanEntryCount = in.readInt();
		if (spanEntryCount > 0) {
			for (int i = 0; i < spanEntryCount; i++) {
				int position = in.readInt();
				int spanIndex = in.readInt();
				spanMap.put(position, spanIndex);
			}
		}
	}
	
	public ListSavedState(Parcelable superState) {
		this.superState = superState != EMPTY_STATE ? superState : null;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.superState, flags);
		
		dest.writeInt(this.topPosition);
		dest.writeInt(this.anchorPosition);
		dest.writeInt(this.pendingCount);
		dest.writeInt(this.scrollPosition);
		dest.writeInt(this.lastLoadedCount);
		
		// A null map is written as count 0, so it comes back as an empty map.
		final int spanInfoCount = spanMap == null ? 0 : spanMap.size();
		dest.writeInt(spanInfoCount);
		if (spanInfoCount > 0) {
			for (int i = 0; i < spanInfoCount; i++) {
				dest.writeInt(spanMap.keyAt(i));
				dest.writeInt(spanMap.valueAt(i));
			}
		}
	}
	
	public Parcelable getSuperState() {
		return superState;
	}
}
