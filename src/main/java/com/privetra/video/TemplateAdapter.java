/*
 * Shows slideshow templates in a grid and tracks which one is selected. A tap on a row flips that
 * template's isSelected flag, clears the flag on every other item, then pushes the tapped entity
 * through selectionSubject. The host activity then calls refreshSelection, so visible rows show or
 * hide the check mark and start or stop their ImageContainer animation. Rows are found by each
 * entity's position field rather than by list index.
 */
package com.privetra.video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.subjects.PublishSubject;

import com.privetra.fui.R;
import com.privetra.video.widget.ImageContainer;
import com.privetra.w.other.BaseViewHolder;

import java.util.List;

class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder> {
  private List<TemplateEntity> items;
  /**
   * Emits the tapped entity after its selection has already been toggled, so subscribers read the
   * new isSelected value.
   */
  private final PublishSubject<TemplateEntity> selectionSubject = PublishSubject.create();

  PublishSubject<TemplateEntity> getSelectionSubject() {
    return selectionSubject;
  }

  @Override
  public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(R.layout.video_template_item, parent, false);
    return new TemplateViewHolder(view);
  }

  /**
   * Stops the row's image animation once the row leaves the window, before the default handling
   * runs.
   */
  @Override
  public void onViewDetachedFromWindow(TemplateViewHolder holder) {
    TemplateViewHolder vh = holder;
    vh.image.clearAnimation();
    super.onViewDetachedFromWindow(holder);
  }

  @Override
  public void onBindViewHolder(TemplateViewHolder holder, int position) {
    holder.bind(position, items.get(position));
  }

  @Override
  public int getItemCount() {
    if (items == null) return 0;
    return items.size();
  }

  /**
   * A null list is ignored and the previous items stay; any other list replaces them and redraws
   * every row.
   */
  void setItems(List<TemplateEntity> items) {
    if (items == null) return;
    this.items = items;
    notifyDataSetChanged();
  }

  private void setCheckVisible(View check, boolean isSelected) {
    check.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
  }

  void clearSelection(RecyclerView recyclerView) {
    if (items == null) return;
    for (TemplateEntity entity : items) {
      if (entity == null) continue;
      entity.isSelected = false;
    }
    refreshSelection(recyclerView);
  }

  /**
   * Only rows attached to the RecyclerView return a holder; off-screen entities are skipped and
   * get their check mark when next bound.
   */
  void refreshSelection(RecyclerView recyclerView) {
    if (items == null) return;
    for (TemplateEntity entity : items) {
      // Lookup uses entity.position, so each entity's position must match its adapter position.
      TemplateViewHolder holder = (TemplateViewHolder) recyclerView.findViewHolderForAdapterPosition(entity.position);
      if (holder == null) continue;
      boolean isSelected = entity.isSelected;
      setCheckVisible(holder.check, isSelected);
      if (isSelected) {
        holder.image.start();
      } else {
        holder.image.stop();
      }
    }
  }

  void stopAnimations(RecyclerView recyclerView) {
    if (items == null) return;
    for (TemplateEntity entity : items) {
      TemplateViewHolder holder = (TemplateViewHolder) recyclerView.findViewHolderForAdapterPosition(entity.position);
      if (holder == null) continue;
      holder.image.stop();
    }
  }

  /**
   * Returns true as soon as one visible row's image reports playing; returns false when there is
   * no list or no visible row is playing.
   */
  boolean hasPlayingAnimation(RecyclerView recyclerView) {
    if (items == null) return false;
    for (TemplateEntity entity : items) {
      TemplateViewHolder holder = (TemplateViewHolder) recyclerView.findViewHolderForAdapterPosition(entity.position);
      if (holder == null) {
        continue;
      }
      if (holder.image.isPlaying())
        return true;
    }
    return false;
  }

  public class TemplateViewHolder extends BaseViewHolder<TemplateEntity> {
    private final ImageContainer image;
    private final View check;

    private TemplateViewHolder(View itemView) {
      super(itemView);
      image = itemView.findViewById(R.id.image);
      check = itemView.findViewById(R.id.check);
      // The check mark is display-only, so clicks reach the whole item view instead.
      check.setClickable(false);
      check.setEnabled(false);
      itemView.setOnClickListener(this::onItemClick);
      // Every row is sized from VideoItemSizes; without layout params the inflated size is kept.
      ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
      if (layoutParams == null) return;
      layoutParams.width = VideoItemSizes.itemWidth;
      layoutParams.height = VideoItemSizes.itemHeight;
    }

    private void onItemClick(View view) {
      TemplateEntity entity = (TemplateEntity) getItem();
      toggleSelection(entity);
      selectionSubject.onNext(entity);
    }

    /**
     * Single-choice toggle, compared by reference. Example: with A selected and B not, tapping B
     * leaves A false and B true; tapping B again leaves both false.
     */
    private void toggleSelection(TemplateEntity entity) {
      for (final TemplateEntity item : items) {
        if (item == entity) {
          entity.isSelected = !entity.isSelected;
        } else {
          item.isSelected = false;
        }
      }
    }

    /**
     * Only the check mark is set here; the animation state is left to refreshSelection.
     */
    @Override
    public void bind(int position, TemplateEntity en) {
      super.bind(position, en);
      setCheckVisible(check, en.isSelected);
      image.setUris(en.items);
      image.setBg(en.bg);
    }
  }
}
