/*
 * Backs the card list. It binds each row with a category dot, the title, the date with its weekday
 * and a days-left line. In edit mode the rows are dimmed, show top, bottom and delete buttons, and
 * can be dragged through ItemTouchHelper. Entering edit mode copies the list into backup; leaving
 * by the edit button keeps the changes and saves a copy in the background, while exitEditMode
 * restores the backup. Sorting, merging and row buttons all change the same list object that is
 * handed to openCard inside an EntityRing.
 */
package com.privetra.days.list;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.image.DateUtil;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.StringUtil;
import com.privetra.common.util.ViewUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.days.DayHelper;
import com.privetra.days.R;
import com.privetra.days.category.CategoryDialog;
import com.privetra.days.entity.Entity;
import com.privetra.days.entity.EntityRing;
import com.privetra.concurrent.BackgroundRunner;
import com.privetra.track.ButtonType;
import com.privetra.track.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 列表
 */
class DayListAdapter extends RecyclerView.Adapter<DayListAdapter.ItemHolder> implements
		ItemMoveCallback.OnItemMoveListener {

	private static final String TAG = DayListAdapter.class.getSimpleName();
	/**
	 * The list given by the activity. It is also shared with every EntityRing passed to the
	 * listener, so changes here are seen there.
	 */
	private List<Entity> entities;
	/**
	 * Copy taken on entering edit mode; exitEditMode puts it back.
	 */
	private final List<Entity> backup = new ArrayList<>();
	private final LinearLayoutManager layoutManager;
	private final OpenCardListener listener;
	/**
	 * Each flag says whether the next sort on that key goes descending; all start false, so the
	 * first sort on a key is ascending.
	 */
	private boolean createReversed;
	private boolean targetReversed;
	private boolean categoryReversed;
	private boolean editMode = false;
	/**
	 * Attached only while edit mode is on, so dragging works only then.
	 */
	private final ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemMoveCallback(this));

	interface OpenCardListener {
		void openCard(EntityRing ring);
	}

	DayListAdapter(final LinearLayoutManager layoutManager,
			List<Entity> entities, OpenCardListener listener) {
		this.entities = entities;
		this.listener = listener;
		this.layoutManager = layoutManager;
	}

	/**
	 * Returns the new state. Entering takes the backup, rebinds every row to show buttons and
	 * dimming, and enables drag. Leaving keeps the edits and saves a copy made on the main thread,
	 * so later changes to the list don't alter what gets written.
	 */
	boolean toggleEditMode(RecyclerView recyclerView) {
		editMode = !editMode;
		if (editMode) {
			backup.clear();
			backup.addAll(entities);
			notifyDataSetChanged();
			touchHelper.attachToRecyclerView(recyclerView);

			return true;
		}
		clearEditState();
		final List<Entity> snapshot = new ArrayList<>(entities);
		BackgroundRunner.runInBackground(() -> saveEntities(recyclerView, snapshot));

		return false;
	}

	private void saveEntities(RecyclerView recyclerView, List<Entity> entities) {
		EntityStorage.save(recyclerView.getContext(), entities);
	}

	/**
	 * Returns false and does nothing outside edit mode. Otherwise the list is refilled in place,
	 * so outside references stay valid, discarding moves and deletes made since editing began.
	 */
	boolean exitEditMode() {
		if(!editMode) {
			return false;
		}
		entities.clear();
		entities.addAll(backup);

		backup.clear();

		clearEditState();

		return true;
	}

	private void clearEditState() {
		touchHelper.attachToRecyclerView(null);
		editMode = false;
		notifyDataSetChanged();
	}

	/**
	 * Every existing card with a matching id takes the item's editable fields, and its row is
	 * refreshed; items with no match go to the top. E.g. list [A,B] with items [B',C] gives
	 * [C,A,B] with B updated. New items [C,D] end up as [D,C,...]. Returns true only when
	 * something was inserted.
	 */
	boolean mergeEntities(List<Entity> items) {
		if (AppUtils.isEmpty((Collection<?>) items)) {
			return false;
		}

		if (entities == null) {
			entities = new ArrayList<>();
		}
		boolean added = false;
		for (int i = 0; i < items.size(); i++) {
			Entity item = items.get(i);
			if (item == null) {
				continue;
			}
			boolean notExists = true;
			for (int j = 0; j < entities.size(); j++) {
				Entity e = entities.get(j);
				if (e == null) {
					continue;
				}
				if (e.id == item.id) {
					e.copyChangeable(item);
					notifyItemChanged(j);
					notExists = false;
				}
			}
			// 新增的放到顶部
			if (notExists) {
				entities.add(0, item);
				notifyItemInserted(0);
				added = true;
			}
		}
		return added;
	}

	List<Entity> getEntities() {
		return entities;
	}

	@NonNull
	@Override
	public ItemHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return createItemHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(@NonNull ItemHolder holder,
			int position) {
		bindItem(holder, position);

	}

	@NonNull
	public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.list_item, parent, false);
		return new ItemHolder(view);
	}

	public void bindItem(ItemHolder holder, int position) {
		holder.bind(entities.get(position));
	}

	@Override
	public int getItemCount() {
		// A null list shows zero rows.
		return entities == null ? 0 : entities.size();
	}

	@Override
	public void onItemMove(int fromPosition, int toPosition) {
		Logger.logFormat(TAG, "fromPosition: %d, toPosition: %d", fromPosition, toPosition);
		DayHelper.trackButton(ButtonType.DIDrag);
		notifyItemMoved(fromPosition, toPosition);
		// The data swap mirrors the move animation so positions stay in step with the list.
		Collections.swap(entities, fromPosition, toPosition);
	}

	boolean isTargetReversed() {
		return targetReversed;
	}

	boolean isCreateReversed() {
		return createReversed;
	}

	boolean isCategoryReversed() {
		return categoryReversed;
	}

// ----------------------------------------------------------- Target (排序)

	private static int compareByTarget(Entity lhs, Entity rhs) {
		return Long.compare(lhs.target, rhs.target);
	}

	/**
	 * Always sorts ascending and then reverses if the flag is set, then flips the flag: the first
	 * call is ascending, the second descending, the third ascending again.
	 */
	void sortByTarget() {
		Comparator<Entity> comparator = (lhs, rhs) -> compareByTarget(lhs, rhs);
		Collections.sort(entities, comparator);
		if (targetReversed) {
			Collections.reverse(entities);
		}
		targetReversed = !targetReversed;
		notifyDataSetChanged();
	}

// ----------------------------------------------------------- Create (排序)

	private static int compareByCreate(Entity lhs, Entity rhs) {
		return Long.compare(lhs.create, rhs.create);
	}

	/**
	 * Same toggling as sortByTarget, keyed on creation time.
	 */
	void sortByCreate() {
		Comparator<Entity> comparator = (lhs, rhs) -> compareByCreate(lhs, rhs);
		Collections.sort(entities, comparator);
		if (createReversed) {
			Collections.reverse(entities);
		}
		createReversed = !createReversed;
		 notifyDataSetChanged();
	}

	private static int compareByCategory(Entity lhs, Entity rhs) {
		return Long.compare(lhs.category, rhs.category);
	}

	/**
	 * Same toggling as sortByTarget, keyed on category.
	 */
	void sortByCategory() {
		Comparator<Entity> comparator = (lhs, rhs) -> compareByCategory(lhs, rhs);
		Collections.sort(entities, comparator);
		if (categoryReversed) {
			Collections.reverse(entities);
		}
		categoryReversed = !categoryReversed;
		notifyDataSetChanged();
	}

	class ItemHolder extends RecyclerView.ViewHolder {
		TextView titleView;
		TextView postTitleView;
		TextView targetView;
		View dot, topButton, bottomButton, deleteButton;
		ImageView bgPreview;

		public ItemHolder(final View itemView) {
			super(itemView);
			dot = itemView.findViewById(R.id.dot);
			titleView = (TextView) itemView.findViewById(R.id.title);
			postTitleView = (TextView) itemView.findViewById(R.id.post_title);
			targetView = (TextView) itemView.findViewById(R.id.target);
			bgPreview = (ImageView) itemView.findViewById(R.id.bg_preview);
			// The row and its three buttons share handleClick, which branches on the view id.
			itemView.setOnClickListener(this::handleClick);

			topButton = itemView.findViewById(R.id.top);
			bottomButton = itemView.findViewById(R.id.bottom);
			deleteButton = itemView.findViewById(R.id.delete);

			topButton.setOnClickListener(this::handleClick);
			bottomButton.setOnClickListener(this::handleClick);
			deleteButton.setOnClickListener(this::handleClick);
		}

		public void bind(Entity e) {
			if (e == null) {
				return;
			}
			fillContent(e);

			// Visible only in edit mode; toggling rebinds every row, so this is re-evaluated then.
			topButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
			bottomButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
			deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
		}

		private void fillContent(Entity e) {
			int color = CategoryDialog.colorOf(itemView.getContext(), e.category);
			Drawable drawable = ViewUtil.createCircleDrawable(color);
			dot.setBackground(drawable);

			titleView.setText(e.title);

			String date = DateUtil.formatDate(e.target);
			date = date
					+ " "
					+ DayHelper.weekDays[DateUtil.dayOfWeek(e.target)];
			targetView.setText(date);

			StringBuilder sb = new StringBuilder();
			// The post-title, the day count from now to target and the day unit are joined, then
			// parsed with Html.fromHtml so markup added by appendSmall is rendered.
			StringUtil.appendSmall(sb, DayHelper.postTitle(itemView.getContext(), e.target));
			sb.append(DayHelper.daysBetween(System.currentTimeMillis(), e.target));
			StringUtil.appendSmall(sb, itemView.getContext().getString(R.string.day));
			postTitleView.setText(Html.fromHtml(sb.toString()));

			// Rows fade to 0.3 alpha in edit mode; the buttons keep full alpha.
			final float alpha = editMode ? 0.3f : 1f;
			dot.setAlpha(alpha);
			titleView.setAlpha(alpha);
			targetView.setAlpha(alpha);
			postTitleView.setAlpha(alpha);
		}

		private void handleClick(View v) {
			if (v == null) {
				return;
			}
			// The layout position is used only to open a card; the button actions read the adapter
			// position themselves.
			int position = getLayoutPosition();

			int id = v.getId();
			if (id == R.id.delete) {
				DayHelper.trackButton(ButtonType.DIDel);
				deleteItem(this);

			} else if (id == R.id.top) {
				DayHelper.trackButton(ButtonType.DITop);
				moveToTop(this);

			} else if (id == R.id.bottom) {
				DayHelper.trackButton(ButtonType.DIBottom);
				moveToBottom(this);

			} else {
				// In edit mode a tap on the row only shows the drag hint.
				if(editMode) {
					ToastUtils.showResource(R.string.drag_hint);

				} else {
					if (AppUtils.isEmpty((Collection<?>) entities)) {
						return;
					}
					// The ring starts at the tapped row and shares the live list.
					listener.openCard(new EntityRing(position, entities));
				}
			}
		}

		private void deleteItem(ItemHolder holder) {
			// Deletion changes only the list in memory: leaving edit mode by the edit button saves
			// it, and exitEditMode undoes it.
			int position = holder.getAdapterPosition();
			if(isInvalidPosition(position)) {
				return;
			}
			DayListAdapter.this.notifyItemRemoved(position);
			entities.remove(position);
		}

		private void moveToBottom(ItemHolder holder) {
			int position = holder.getAdapterPosition();
			if (isInvalidPosition(position)) {
				return;
			}

			// Bubbles down with adjacent swaps so each step animates, e.g. position 1 of 4 moves
			// 1→2, then 2→3, and ends last.
			int limit = entities.size() - 1;
			while (position < limit) {
				DayListAdapter.this.notifyItemMoved(position, position + 1);
				Collections.swap(entities, position, position + 1);
				position++;
			}
		}

		private void moveToTop(ItemHolder holder) {
			int position = holder.getAdapterPosition();
			if(isInvalidPosition(position)) {
				return;
			}

			// The first visible row and its top offset are recorded and restored afterwards, so
			// the view does not scroll to follow the row moved to the top.
			int firstVisibleItemIndex = layoutManager
					.findFirstVisibleItemPosition();
			int offsetY = 0;
			if (firstVisibleItemIndex >= 0) {
				View firstVisibleItemView = layoutManager.
						findViewByPosition(firstVisibleItemIndex);
				offsetY = layoutManager.getDecoratedTop(firstVisibleItemView) -
						layoutManager.getTopDecorationHeight(firstVisibleItemView);
			}

			while (position > 0) {
				DayListAdapter.this.notifyItemMoved(position, position - 1);
				Collections.swap(entities, position, position - 1);
				position--;
			}

			if(firstVisibleItemIndex >= 0) {
				layoutManager.scrollToPositionWithOffset(firstVisibleItemIndex, offsetY);
			}
		}

		/**
		 * True for negative values, such as RecyclerView.NO_POSITION, and for positions past the
		 * end.
		 */
		private boolean isInvalidPosition(int position) {
			return position < 0 || position > entities.size() - 1;
		}
	}
}
