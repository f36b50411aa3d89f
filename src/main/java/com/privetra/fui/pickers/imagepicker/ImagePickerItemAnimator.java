/*
 * Animates only change events in the picker grid. The old item view scales to 0.95 when its
 * position is selected in the adapter, or to 1 otherwise, while a distinct new view is kept hidden
 * for the change duration. animateChange queues a ChangeInfo in pendingChanges, and
 * runPendingAnimations moves that batch into changesList, starts every animation and drops the
 * batch. After that, animatingHolders tracks the views still running. Finishing is dispatched once
 * pendingChanges, changesList and animatingHolders are all empty, and moves, additions and
 * removals start no animation.
 */
package com.privetra.fui.pickers.imagepicker;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.privetra.common.graphics.ScaledSizes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImagePickerItemAnimator extends SimpleItemAnimator {
  /**
   * Changes queued by animateChange since the last runPendingAnimations.
   */
  private ArrayList<ChangeInfo> pendingChanges = new ArrayList();
  /**
   * Batches being started; a batch is present only while its runnable runs.
   */
  private ArrayList<ArrayList<ChangeInfo>> changesList = new ArrayList();
  /**
   * Holders with a started view animation, removed when it ends or by endAnimation.
   */
  private ArrayList<RecyclerView.ViewHolder> animatingHolders = new ArrayList();
  private final Interpolator interpolator = new DecelerateInterpolator();
  /**
   * Read when a change starts, to choose the final scale from the item's selection state.
   */
  private final ImagePickerAdapter adapter;

  public ImagePickerItemAnimator(ImagePickerAdapter adapter) {
    this.adapter = adapter;
    setChangeDuration(ScaledSizes.scaled100());
  }

  @Override
  public void runPendingAnimations() {
    boolean changesPending = !this.pendingChanges.isEmpty();
    if (changesPending) {
      // The batch is copied and pendingChanges cleared, so changes queued while it runs form a new
      // batch.
      final ArrayList changes = new ArrayList();
      changes.addAll(this.pendingChanges);
      this.changesList.add(changes);
      this.pendingChanges.clear();
      Runnable changer = new Runnable() {
        public void run() {
          Iterator changeIterator = changes.iterator();

          while(changeIterator.hasNext()) {
            ImagePickerItemAnimator.ChangeInfo change = (ImagePickerItemAnimator.ChangeInfo)changeIterator.next();
            ImagePickerItemAnimator.this.animateChangeInfo(change);
          }

          changes.clear();
          ImagePickerItemAnimator.this.changesList.remove(changes);
        }
      };
      // Runs synchronously rather than being posted, so the batch sits in changesList only while
      // its animations are being started.
      changer.run();
    }

  }

  @Override
  public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
    // The same holder on both sides, as allowed by canReuseUpdatedViewHolder for payload updates,
    // goes to animateMove, which animates nothing.
    if (oldHolder == newHolder) {
      return this.animateMove(oldHolder, fromX, fromY, toX, toY);
    }

    // prepareForChange ends any running change, which resets alpha to 1, so the old view's current
    // alpha is saved first and put back.
    float prevAlpha = oldHolder.itemView.getAlpha();
    this.prepareForChange(oldHolder);
    ViewCompat.setAlpha(oldHolder.itemView, prevAlpha);
    if (newHolder != null) {
      this.prepareForChange(newHolder);
      ViewCompat.setAlpha(newHolder.itemView, 0.0F);
    }

    this.pendingChanges.add(new ChangeInfo(oldHolder, newHolder, fromX, fromY, toX, toY));
    return true;
  }

  // Move, remove and add are not animated here.
  @Override
  public boolean animateMove(RecyclerView.ViewHolder item, int fromX, int fromY, int toX, int toY) {
    return true;
  }

  @Override
  public boolean animateRemove(RecyclerView.ViewHolder item) {
    return true;
  }

  @Override
  public boolean animateAdd(RecyclerView.ViewHolder item) {
    return true;
  }

  private void animateChangeInfo(final ChangeInfo info) {
    final View view = info.oldHolder == null ? null : info.oldHolder.itemView;
    final View newView = info.newHolder != null ? info.newHolder.itemView : null;
    // Selected items stay slightly scaled down.
    final float finalScale =
        info.oldHolder != null && adapter.isSelected(info.oldHolder.getAdapterPosition()) ? 0.95f : 1f;

    // On end, alpha is reset to 1 and the scale pinned to finalScale before the finish is
    // dispatched and the holder leaves animatingHolders.
    if (view != null) {
      final ViewPropertyAnimatorCompat oldViewAnim = ViewCompat.animate(view).setDuration(this.getChangeDuration());
      this.animatingHolders.add(info.oldHolder);
      oldViewAnim.scaleX(finalScale).scaleY(finalScale).setInterpolator(this.interpolator).setListener(new ViewPropertyAnimatorListener() {
        @Override
        public void onAnimationStart(View view) {
          ImagePickerItemAnimator.this.dispatchChangeStarting(info.oldHolder, true);
        }

        @Override
        public void onAnimationEnd(View view) {
          // The listener is detached first so the view's next animation does not call it again.
          oldViewAnim.setListener(null);
          ViewCompat.setAlpha(view, 1.0F);
          ViewCompat.setScaleX(view, finalScale);
          ViewCompat.setScaleY(view, finalScale);
          ImagePickerItemAnimator.this.dispatchChangeFinished(info.oldHolder, true);
          ImagePickerItemAnimator.this.animatingHolders.remove(info.oldHolder);
          ImagePickerItemAnimator.this.dispatchFinishedWhenDone();
        }

        @Override
        public void onAnimationCancel(View view) {
        }
      }).start();
    }

    // The new view animates alpha toward 0 from the 0 set in animateChange, so it stays hidden for
    // the duration and is then shown at full alpha with the same scale as the old view.
    if (newView != null) {
      final ViewPropertyAnimatorCompat newViewAnimation = ViewCompat.animate(newView).setDuration(this.getChangeDuration());
      this.animatingHolders.add(info.newHolder);
      newViewAnimation.alpha(0.0F).setInterpolator(this.interpolator).setListener(new ViewPropertyAnimatorListener() {
        @Override
        public void onAnimationStart(View view) {
          ImagePickerItemAnimator.this.dispatchChangeStarting(info.newHolder, false);
        }

        @Override
        public void onAnimationEnd(View view) {
          newViewAnimation.setListener(null);
          ViewCompat.setAlpha(newView, 1.0F);
          ViewCompat.setScaleX(newView, finalScale);
          ViewCompat.setScaleY(newView, finalScale);
          ImagePickerItemAnimator.this.dispatchChangeFinished(info.newHolder, false);
          ImagePickerItemAnimator.this.animatingHolders.remove(info.newHolder);
          ImagePickerItemAnimator.this.dispatchFinishedWhenDone();
        }

        @Override
        public void onAnimationCancel(View view) {
        }
      }).start();
    }

  }

  private void removeChangeInfos(List<ChangeInfo> infoList, RecyclerView.ViewHolder item) {
    for(int i = infoList.size() - 1; i >= 0; --i) {
      ChangeInfo info = infoList.get(i);
      // Walks from the end so that removal skips no entries; an info leaves the list only once
      // both of its holders have been cleared.
      if (this.removeChangeFor(info, item) && info.oldHolder == null && info.newHolder == null) {
        infoList.remove(info);
      }
    }

  }

  private void endChangeInfo(ChangeInfo ci) {
    if (ci.oldHolder != null) {
      this.removeChangeFor(ci, ci.oldHolder);
    }

    if (ci.newHolder != null) {
      this.removeChangeFor(ci, ci.newHolder);
    }

  }

  private boolean removeChangeFor(ChangeInfo info, RecyclerView.ViewHolder item) {
    boolean changed = false;
    // changed is true for the old holder, which is the oldItem flag of dispatchChangeFinished;
    // alpha and translation are reset, but scale is left as is.
    if (info.newHolder == item) {
      info.newHolder = null;
    } else if (info.oldHolder == item) {
      info.oldHolder = null;
      changed = true;
    } else {
      return false;
    }

    ViewCompat.setAlpha(item.itemView, 1.0F);
    ViewCompat.setTranslationX(item.itemView, 0.0F);
    ViewCompat.setTranslationY(item.itemView, 0.0F);
    this.dispatchChangeFinished(item, changed);
    return true;
  }

  @Override
  public void endAnimation(RecyclerView.ViewHolder item) {
    // Cancels the view's animation, drops the holder from queued and running batches, removes
    // batches that became empty, then reports finished if nothing else runs.
    ViewCompat.animate(item.itemView).cancel();
    this.removeChangeInfos(this.pendingChanges, item);

    int i;
    for(i = this.changesList.size() - 1; i >= 0; --i) {
      ArrayList<ChangeInfo> changes = this.changesList.get(i);
      this.removeChangeInfos(changes, item);
      if (changes.isEmpty()) {
        this.changesList.remove(i);
      }
    }

    this.animatingHolders.remove(item);
    this.dispatchFinishedWhenDone();
  }

  private void prepareForChange(RecyclerView.ViewHolder holder) {
    // Gives the view's animator the interpolator that a new ValueAnimator reports by default, then
    // ends any change still tied to the holder.
    ValueAnimator tmpAnimator = new ValueAnimator();
    TimeInterpolator customInterpolator = tmpAnimator.getInterpolator();
    holder.itemView.animate().setInterpolator(customInterpolator);
    this.endAnimation(holder);
  }

  @Override
  public boolean isRunning() {
    // Idle only when no change is queued, no batch is being started and no holder is animating.
    return !this.pendingChanges.isEmpty() || !this.animatingHolders.isEmpty() || !this.changesList.isEmpty();
  }

  private void dispatchFinishedWhenDone() {
    if (!this.isRunning()) {
      this.dispatchAnimationsFinished();
    }

  }

  @Override
  public void endAnimations() {
    int i;
    // Pending infos are ended from the last one back, resetting each holder's alpha and
    // translation and dispatching its finish.
    for(i = this.pendingChanges.size() - 1; i >= 0; --i) {
      ChangeInfo info = this.pendingChanges.get(i);
      this.endChangeInfo(info);
    }

    this.pendingChanges.clear();
    if (this.isRunning()) {
      for(i = this.changesList.size() - 1; i >= 0; --i) {
        ArrayList<ChangeInfo> changes = this.changesList.get(i);

        for(int j = changes.size() - 1; j >= 0; --j) {
          ChangeInfo change = changes.get(j);
          this.endChangeInfo(change);
          if (changes.isEmpty()) {
            this.changesList.remove(changes);
          }
        }
      }

      // Views still animating are cancelled, and the finish is dispatched without waiting for
      // their listeners.
      this.clearViewsAnimation(this.animatingHolders);
      this.dispatchAnimationsFinished();
    }
  }

  void clearViewsAnimation(List<RecyclerView.ViewHolder> holderList) {
    for(int i = holderList.size() - 1; i >= 0; --i) {
      ViewCompat.animate(((RecyclerView.ViewHolder)holderList.get(i)).itemView).cancel();
    }

  }

  @Override
  public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder, List<Object> payloads) {
    // Any payload lets RecyclerView keep the same holder, so animateChange receives it on both
    // sides and nothing animates; an empty payload list defers to the default.
    return !payloads.isEmpty() || super.canReuseUpdatedViewHolder(viewHolder, payloads);
  }

  /**
   * Pairs the two holders of one change; removeChangeFor nulls each side as it is ended, and the
   * info is dropped once both are null.
   */
  private static class ChangeInfo {
    public RecyclerView.ViewHolder oldHolder;
    public RecyclerView.ViewHolder newHolder;
    public int fromX;
    public int fromY;
    public int toX;
    public int toY;

    private ChangeInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder) {
      this.oldHolder = oldHolder;
      this.newHolder = newHolder;
    }

    private ChangeInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
      this(oldHolder, newHolder);
      this.fromX = fromX;
      this.fromY = fromY;
      this.toX = toX;
      this.toY = toY;
    }

    public String toString() {
      return "ChangeInfo{oldHolder=" + this.oldHolder + ", newHolder=" + this.newHolder + ", fromX=" + this.fromX + ", fromY=" + this.fromY + ", toX=" + this.toX + ", toY=" + this.toY + '}';
    }
  }
}
