/*
 * Hosts a MultiTouchRecyclerView inside the swipe-refresh layout and drives paging through a
 * FooterAdapter footer and a LoadMoreListener. Call order matters: for linear lists a layout
 * manager must be set before setAdapter, because VisibleItemHelper captures the one present at
 * that moment. setCallback supplies the listener that onLoadMore calls. A scroll listener added
 * 500 ms after attach runs updateLoadMore on downward scrolls, which requests more at most once
 * until the item count grows or the adapter reports a change. Scroll and span fields are copied to
 * and from ListSavedState across instance-state saves.
 */
package com.privetra.fui.bz.social.list.base;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privetra.common.util.DisplayUtil;
import com.privetra.fui.R;
import com.privetra.fui.browse.gallery.flow.CatcherStaggeredGridLayoutManager;
import com.privetra.fui.browse.gallery.pager.MultiTouchRecyclerView;
import com.privetra.fui.bz.social.main.SocialActivity;

/**
 * Swipe-to-refresh container around a RecyclerView that shows a load-more footer
 * and requests more items when scrolled near the end.
 */
public class UltimateRecyclerView extends SafeSwipeRefreshLayout {
	public  RecyclerView            recyclerView;
	/**
	 * Detected on the first load check from the layout manager's class and then kept, even if the
	 * layout manager is later replaced.
	 */
	protected LayoutType layoutType;
	private FooterAdapter adapter;
	private VisibleItemHelper               visibleHelper;
	private View                            footerView;
	private UltimateRecyclerView.LoadMoreListener loadMoreListener;
	private int lastVisiblePosition;
	/**
	 * Holds the first visible position, which updateLoadMore compares with the number of items not
	 * attached as children.
	 */
	private int visibleThreshold;
	/**
	 * True from an onLoadMore call until the item count grows past lastItemCount or the adapter
	 * reports any change, which blocks duplicate requests.
	 */
	private boolean loadRequested = false;
	private int anchorPosition = RecyclerView.NO_POSITION;
	private int topPosition;
	private int pendingCount;
	private int scrollPosition;
	private int lastLoadedCount;
	private int[]         spanEnds;
	private SparseIntArray spanMap   = new SparseIntArray();
	/**
	 * Must be true for onLoadMore to fire; it is set when the footer is attached and by
	 * setLoadingState.
	 */
	private boolean footerAdded   = false;
	private boolean initialized   = false;
	/**
	 * Item count recorded at the last load check; growth beyond it ends a pending request.
	 */
	private int    lastItemCount = 0;
	private RecyclerView.OnScrollListener scrollListener;
	
	public UltimateRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
		setupRecyclerView();
	}
	
	protected void readAttributes(AttributeSet attrs) {
	}
	
	protected void setupRecyclerView() {
		// Pull-to-refresh stays off until setCallback installs a refresh listener.
		setEnabled(false);
		recyclerView = new MultiTouchRecyclerView(getContext());
		recyclerView.setFocusableInTouchMode(true);
		addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.view_ultimate_recycler_load_more, null);
		// In SocialActivity the footer's progress bar gets a bottom margin equal to the bottom
		// navigation height.
		if (getContext() instanceof SocialActivity) {
			View loadProgress = footerView.findViewById(R.id.bottom_progress_bar);
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) loadProgress.getLayoutParams();
			p.bottomMargin = DisplayUtil.getDimen(R.dimen.bottom_navigation_height);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// addScrollListener removes its previous listener first, so repeated attaches leave only
		// one.
		postDelayed(this::addScrollListener, 500);
	}
	
	protected void finishLoading() {
		hideFooter();
		setRefreshing(false);
	}
	
	private void updateLoadMore(RecyclerView view) {
		RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
		
		if (layoutType == null) {
			// GridLayoutManager is a LinearLayoutManager subclass, so it has to be tested before
			// the linear case; any other manager throws.
			if (layoutManager instanceof GridLayoutManager) {
				layoutType = LayoutType.GRID;
			} else if (layoutManager instanceof StaggeredGridLayoutManager) {
				layoutType = LayoutType.STAGGERED_GRID;
			} else if (layoutManager instanceof LinearLayoutManager) {
				layoutType = LayoutType.LINEAR;
			} else {
				throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
			}
		}
		
		int totalItemCount = layoutManager.getItemCount();
		
		switch (layoutType) {
			case LINEAR:
				// Linear lists read positions through VisibleItemHelper instead of the layout
				// manager.
				visibleThreshold = visibleHelper.findFirstVisibleItemPosition();
				lastVisiblePosition = visibleHelper.findLastVisibleItemPosition();
				break;
			case GRID:
				if (layoutManager instanceof GridLayoutManager) {
					GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
					lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
					visibleThreshold = gridLayoutManager.findFirstVisibleItemPosition();
				}
				break;
			case STAGGERED_GRID:
				if (layoutManager instanceof StaggeredGridLayoutManager) {
					StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
					// The array is sized to the span count once and reused for both the last and
					// the first lookups.
					if (spanEnds == null) {
						spanEnds = new int[staggeredGridLayoutManager.getSpanCount()];
					}
					staggeredGridLayoutManager.findLastVisibleItemPositions(spanEnds);
					// Last positions [7, 9] give 9; first positions [4, -1] give 4, since -1 is
					// skipped.
					lastVisiblePosition = findMaxSpan(spanEnds);
					staggeredGridLayoutManager.findFirstVisibleItemPositions(spanEnds);
					visibleThreshold = findMinSpan(spanEnds);
				}
				break;
		}
		
		if (loadRequested) {
			// A pending request counts as answered only when the total exceeds the count recorded
			// when the request was made.
			if (totalItemCount > lastItemCount) {
				loadRequested = false;
				lastItemCount = totalItemCount;
			}
		}
		
		// Example: a total of 20, a getChildCount() of 8 and a threshold of 12 give 12 <= 12, so it
		// loads.
		boolean shouldLoadMore = (totalItemCount - layoutManager.getChildCount()) <= visibleThreshold;
		
		// The footer is refreshed and the count recorded whenever the condition holds, even when
		// no request is sent.
		if (shouldLoadMore) {
			if (footerAdded && !loadRequested) {
				loadMoreListener.onLoadMore(recyclerView.getAdapter().getItemCount(), lastVisiblePosition);
				loadRequested = true;
			}
			
			adapter.updateFooterView();
			lastItemCount = totalItemCount;
		}
	}
	
	protected void addScrollListener() {
		if (scrollListener != null) {
			recyclerView.removeOnScrollListener(scrollListener);
		}
		scrollListener = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Upward scrolls (negative dy) and moves under 2 dp never reach the load check.
				if (dy < DisplayUtil.dpToPx(2)) { // less than two dp
					return;
				}
				updateLoadMore(recyclerView);
			}
		};
		recyclerView.addOnScrollListener(scrollListener);
	}
	
	public void setRefreshEnabled(boolean enabled) {
		setEnabled(enabled);
	}
	
	protected void setLoadingState(boolean loading) {
		// footerAdded follows the flag even without an adapter, so passing false stops further
		// onLoadMore calls.
		if (adapter != null && footerView != null) {
			adapter.scheduleLoading(loading);
		}
		
		footerAdded = loading;
	}
	
	protected void setAdapter(FooterAdapter adapter) {
		recyclerView.setAdapter(adapter);
		// The recycler view gets the adapter first; the observer, helper and footer are set up
		// after.
		setAdapterInternal(adapter);
	}
	
	private void setDefaultOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
		setEnabled(true);
		setColorSchemeResources(android.R.color.holo_red_light);
		setOnRefreshListener(listener);
	}
	
	protected void setCallback(UltimateRecyclerView.LoadMoreListener loadMoreListener) {
		// A null listener is ignored and the previous one kept; otherwise pull-to-refresh is
		// enabled and calls onRefresh(true).
		if (loadMoreListener == null) {
			return;
		}
		this.loadMoreListener = loadMoreListener;
		setDefaultOnRefreshListener(() -> notifyRefresh(loadMoreListener));
	}
	
	private static void notifyRefresh(LoadMoreListener loadMoreListener) {
		loadMoreListener.onRefresh(true);
	}
	
	public void setStaggeredGridLayout(int column) {
		// Vertical staggered grid with the given number of columns.
		recyclerView.setLayoutManager(new CatcherStaggeredGridLayoutManager(column, StaggeredGridLayoutManager.VERTICAL));
	}
	
	public void setLinearLayout() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
	}
	
	public RecyclerView getRecyclerView() {
		return recyclerView;
	}
	
	public RecyclerView.Adapter getAdapter() {
		return recyclerView.getAdapter();
	}
	
	private void setAdapterInternal(FooterAdapter baseAdapter) {
		setRefreshing(false);
		// Refreshing is cleared before the null check, so even a null adapter stops the refresh
		// indicator.
		if (baseAdapter == null) {return;}
		adapter = baseAdapter;
		// Every kind of adapter change, including a full onChanged, goes to onDataChanged.
		baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {
				super.onItemRangeChanged(positionStart, itemCount);
				onDataChanged();
			}
			
			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				super.onItemRangeInserted(positionStart, itemCount);
				onDataChanged();
			}
			
			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				super.onItemRangeRemoved(positionStart, itemCount);
				onDataChanged();
			}
			
			@Override
			public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
				super.onItemRangeMoved(fromPosition, toPosition, itemCount);
				onDataChanged();
			}
			
			@Override
			public void onChanged() {
				super.onChanged();
				onDataChanged();
			}
		});
		
		// Built after the adapter is set, from whichever layout manager the recycler view has at
		// this moment.
		visibleHelper = VisibleItemHelper.create(recyclerView);
		baseAdapter.hideFooterView();
		
		// Adding the footer schedules loading, runs the adapter's pending task and enables
		// onLoadMore.
		if (footerView != null) {
			baseAdapter.setFooterView(footerView);
			baseAdapter.scheduleLoading(true);
			baseAdapter.runPendingTask();
			footerAdded = true;
		}
	}
	
	private void onDataChanged() {
		// Any data change clears the pending request, so the next qualifying scroll may ask again.
		loadRequested = false;
		setRefreshing(false);
		// initialized is set once per view, not per adapter: only the first change ever seen hides
		// the footer, and later ones run the adapter's pending task.
		if (!initialized) {
			initialized = true;
			if (adapter == null) {
				return;
			}
			adapter.hideFooterView();
		} else {
			if (adapter == null) {
				return;
			}
			adapter.runPendingTask();
		}
	}
	
	public void hideFooter() {
		if (adapter != null) {
			adapter.hideFooterView();
		}
	}
	
	public void setHasFixedSize(boolean status) {
		recyclerView.setHasFixedSize(status);
	}
	
	private int findMaxSpan(int[] into) {
		// An empty array returns Integer.MIN_VALUE.
		int maxSpan = Integer.MIN_VALUE;
		for (int line : into) {
			if (line > maxSpan) {
				maxSpan = line;
			}
		}
		return maxSpan;
	}
	
	private int findMinSpan(int[] into) {
		// -1 marks a span with no visible item; if every span is -1, the result is
		// Integer.MAX_VALUE, which makes the load check pass.
		int minSpan = Integer.MAX_VALUE;
		for (int line : into) {
			if (line != -1 && line < minSpan) {
				minSpan = line;
			}
		}
		return minSpan;
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The state must be a ListSavedState from onSaveInstanceState; any other Parcelable fails
		// the cast.
		ListSavedState savedState = (ListSavedState) state;
		
		topPosition = savedState.topPosition;
		anchorPosition = savedState.anchorPosition;
		pendingCount = savedState.pendingCount;
		scrollPosition = savedState.scrollPosition;
		lastLoadedCount = savedState.lastLoadedCount;
		spanMap = savedState.spanMap;
		
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager != null) {
			int itemCount = layoutManager.getItemCount();
			// Applied only when scrollPosition is not NO_POSITION and is below the item count.
			if (scrollPosition != RecyclerView.NO_POSITION && scrollPosition < itemCount) {
				layoutManager.scrollToPosition(scrollPosition);
			}
		}
		
		// The parent receives its own saved state, unwrapped.
		super.onRestoreInstanceState(savedState.getSuperState());
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		ListSavedState savedState = new ListSavedState(superState);
		
		savedState.topPosition = topPosition;
		savedState.anchorPosition = anchorPosition;
		savedState.pendingCount = pendingCount;
		savedState.scrollPosition = scrollPosition;
		savedState.lastLoadedCount = lastLoadedCount;
		savedState.spanMap = spanMap;
		
		return savedState;
	}
	
	public void scrollToPosition(int position) {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		
		if (layoutManager == null) {return;}
		
		// Linear managers use offset 0, which places the item at the start edge; other managers
		// use plain scrollToPosition.
		if (layoutManager instanceof LinearLayoutManager) {
			LinearLayoutManager ll = (LinearLayoutManager) layoutManager;
			ll.scrollToPositionWithOffset(position, 0);
		} else {
			layoutManager.scrollToPosition(position);
		}
	}
	
	public void scrollToEnd() {
		if (recyclerView.getAdapter() == null) {return;}
		// Targets the item count itself, one past the last index: with 10 items this is 10, while
		// scrollToLast jumps to 9.
		int last = recyclerView.getAdapter().getItemCount();
		if (last < 0) {return;}
		recyclerView.smoothScrollToPosition(last);
	}
	
	public void scrollToLast() {
		if (recyclerView.getAdapter() == null) {return;}
		int last = recyclerView.getAdapter().getItemCount();
		if (last < 0) {return;}
		recyclerView.scrollToPosition(last - 1);
	}
	
	public interface LoadMoreListener {
		/**
		 * Pull-to-refresh calls onRefresh(true); onLoadMore gets the adapter's item count and the
		 * last visible position.
		 */
		void onRefresh(boolean fromScrollTop);
		void onLoadMore(int itemsCount, int maxLastVisiblePosition);
	}
	
	public enum LayoutType {LINEAR, GRID, STAGGERED_GRID}
}
