package com.privetra.fui.pickers.imagepicker;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.core.h.aa;
import androidx.core.h.ab;
import androidx.core.h.w;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.p;

import com.privetra.common.graphics.ScaledSizes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Only change events are queued and run. The move, remove and add overrides queue nothing and
 * return true.
 */
public class ImagePickerItemAnimator extends p {
  /**
   * pendingChanges waits for the run pass, changesList holds batches being started, and
   * animatingHolders holds views still running. b() stays true while any of the three is
   * non-empty.
   */
  private ArrayList<ChangeInfo> pendingChanges = new ArrayList();
  private ArrayList<ArrayList<ChangeInfo>> changesList = new ArrayList();
  private ArrayList<RecyclerView.x> animatingHolders = new ArrayList();
  private final Interpolator interpolator = new DecelerateInterpolator();
  private final ImagePickerAdapter adapter;

  public ImagePickerItemAnimator(ImagePickerAdapter adapter) {
    this.adapter = adapter;
    a(ScaledSizes.scaled100());
  }

  @Override
  public void a() {
    boolean changesPending = !this.pendingChanges.isEmpty();
    if (changesPending) {
      // The batch is copied before pendingChanges is cleared, and it runs at once rather than
      // being posted. changesList holds it only while the loop starts its animations.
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
      changer.run();
    }

  }

  @Override
  public boolean a(RecyclerView.x oldHolder, RecyclerView.x newHolder, int fromX, int fromY, int toX, int toY) {
    if (oldHolder == newHolder) {
      // The same holder is routed to the move override, so nothing is queued.
      return this.a(oldHolder, fromX, fromY, toX, toY);
    }

    // prepareForChange ends all pending and running work for the holder. The alpha read before it
    // is written back after.
    float prevAlpha = w.g(oldHolder.a);
    this.prepareForChange(oldHolder);
    w.c(oldHolder.a, prevAlpha);
    if (newHolder != null) {
      this.prepareForChange(newHolder);
      w.c(newHolder.a, 0.0F);
    }

    this.pendingChanges.add(new ChangeInfo(oldHolder, newHolder, fromX, fromY, toX, toY));
    return true;
  }

  // Move, remove and add are not animated here.
  @Override
  public boolean a(RecyclerView.x item, int fromX, int fromY, int toX, int toY) {
    return true;
  }

  @Override
  public boolean a(RecyclerView.x item) {
    return true;
  }

  @Override
  public boolean b(RecyclerView.x item) {
    return true;
  }

  private void animateChangeInfo(final ChangeInfo info) {
    final View view = info.oldHolder == null ? null : info.oldHolder.a;
    final View newView = info.newHolder != null ? info.newHolder.a : null;
    // Selected items stay slightly scaled down.
    final float finalScale =
        info.oldHolder != null && adapter.isSelected(info.oldHolder.e()) ? 0.95f : 1f;

    if (view != null) {
      final aa oldViewAnim = w.n(view).a(this.h());
      this.animatingHolders.add(info.oldHolder);
      oldViewAnim.c(finalScale).d(finalScale).a(this.interpolator).a(new ab() {
        @Override
        public void a(View view) {
          ImagePickerItemAnimator.this.b(info.oldHolder, true);
        }

        @Override
        public void b(View view) {
          oldViewAnim.a((ab)null);
          w.c(view, 1.0F);
          w.d(view, finalScale);
          w.e(view, finalScale);
          ImagePickerItemAnimator.this.a(info.oldHolder, true);
          // The holder leaves animatingHolders before the finished check. Otherwise
          // dispatchFinishedWhenDone could never fire.
          ImagePickerItemAnimator.this.animatingHolders.remove(info.oldHolder);
          ImagePickerItemAnimator.this.dispatchFinishedWhenDone();
        }

        @Override
        public void c(View view) {
        }
      }).c();
    }

    if (newView != null) {
      final aa newViewAnimation = w.n(newView).a(this.h());
      this.animatingHolders.add(info.newHolder);
      newViewAnimation.a(0.0F).a(this.interpolator).a(new ab() {
        @Override
        public void a(View view) {
          ImagePickerItemAnimator.this.b(info.newHolder, false);
        }

        @Override
        public void b(View view) {
          newViewAnimation.a((ab)null);
          w.c(newView, 1.0F);
          w.d(newView, finalScale);
          w.e(newView, finalScale);
          ImagePickerItemAnimator.this.a(info.newHolder, false);
          ImagePickerItemAnimator.this.animatingHolders.remove(info.newHolder);
          ImagePickerItemAnimator.this.dispatchFinishedWhenDone();
        }

        @Override
        public void c(View view) {
        }
      }).c();
    }

  }

  private void removeChangeInfos(List<ChangeInfo> infoList, RecyclerView.x item) {
    for(int i = infoList.size() - 1; i >= 0; --i) {
      ChangeInfo info = infoList.get(i);
      // An info is dropped only once both holders are gone. Clearing one of two keeps it for the
      // other.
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

  private boolean removeChangeFor(ChangeInfo info, RecyclerView.x item) {
    boolean changed = false;
    // newHolder is checked first. changed is true only when the old holder was cleared, and that
    // flag is passed on.
    if (info.newHolder == item) {
      info.newHolder = null;
    } else if (info.oldHolder == item) {
      info.oldHolder = null;
      changed = true;
    } else {
      return false;
    }

    w.c(item.a, 1.0F);
    w.a(item.a, 0.0F);
    w.b(item.a, 0.0F);
    this.a(item, changed);
    return true;
  }

  @Override
  public void d(RecyclerView.x item) {
    w.n(item.a).b();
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

  private void prepareForChange(RecyclerView.x holder) {
    // A fresh ValueAnimator's default interpolator replaces any interpolator left on the view by
    // an earlier animation.
    ValueAnimator tmpAnimator = new ValueAnimator();
    TimeInterpolator customInterpolator = tmpAnimator.getInterpolator();
    holder.a.animate().setInterpolator(customInterpolator);
    this.d(holder);
  }

  @Override
  public boolean b() {
    return !this.pendingChanges.isEmpty() || !this.animatingHolders.isEmpty() || !this.changesList.isEmpty();
  }

  private void dispatchFinishedWhenDone() {
    if (!this.b()) {
      this.i();
    }

  }

  @Override
  public void d() {
    int i;
    for(i = this.pendingChanges.size() - 1; i >= 0; --i) {
      ChangeInfo info = this.pendingChanges.get(i);
      this.endChangeInfo(info);
    }

    this.pendingChanges.clear();
    if (this.b()) {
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

      this.clearViewsAnimation(this.animatingHolders);
      this.i();
    }
  }

  void clearViewsAnimation(List<RecyclerView.x> holderList) {
    for(int i = holderList.size() - 1; i >= 0; --i) {
      w.n(((RecyclerView.x)holderList.get(i)).a).b();
    }

  }

  @Override
  public boolean a(RecyclerView.x viewHolder, List<Object> payloads) {
    return !payloads.isEmpty() || super.a(viewHolder, payloads);
  }

  private static class ChangeInfo {
    public RecyclerView.x oldHolder;
    public RecyclerView.x newHolder;
    public int fromX;
    public int fromY;
    public int toX;
    public int toY;

    private ChangeInfo(RecyclerView.x oldHolder, RecyclerView.x newHolder) {
      this.oldHolder = oldHolder;
      this.newHolder = newHolder;
    }

    private ChangeInfo(RecyclerView.x oldHolder, RecyclerView.x newHolder, int fromX, int fromY, int toX, int toY) {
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
