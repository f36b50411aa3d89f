/*
 * Horizontal RecyclerView that owns a `TemplateAdapter` and exposes its store, selection and click
 * subjects to callers. The layout manager, adapter, delete subscription and scroll listener are
 * attached in `onAttachedToWindow` and released in `onDetachedFromWindow`, so the panel only
 * reacts while it is in a window. Adding or deleting a template writes the adapter's store through
 * the static `saveCustomTemplates`. While the list scrolls, `animTime` is updated and an edge
 * position is emitted on `scrollPublisher`.
 */
package com.privetra.fui.biz.main.bottom.template;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import com.privetra.common.graphics.Size;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.R;
import com.privetra.fui.business.main.bottom.template.color.entity.TMColor;
import com.privetra.fui.bz.main.bottom.template.entity.Template;
import com.privetra.fui.bz.main.bottom.template.entity.TemplateStore;
import com.privetra.fui.utils.UiHelper;
import com.privetra.saving.item.SelectableItem;
import com.privetra.saving.item.VipItem;

import java.util.List;

public class TemplatePanel extends RecyclerView {
  private final TemplateAdapter adapter;
  private final ScrollListener scrollListener;
  private final PublishSubject<Integer> scrollPublisher;
  private Disposable imageDeletedDisposable;

  public TemplatePanel(Context context) {
    super(context);
    adapter = new TemplateAdapter();
    scrollListener = new ScrollListener();
    scrollPublisher = PublishSubject.create();
  }

  public void clear() {
    adapter.clear();
  }

  public void addItems(List<? extends SelectableItem> list) {
    adapter.addItems(list);
  }

  public void setStore(TemplateStore store) {
    adapter.setStore(store);
  }

  /**
   * Also shows a toast when the adapter has no store templates, so calling this has a visible
   * effect.
   */
  public boolean isEmpty() {
    boolean empty = AppUtils.isEmpty(adapter.getStore());
    if (empty) {
      ToastUtils.show(getContext(), R.string.no_template_hint);
    }
    return empty;
  }

  /**
   * Returns the store size after the insert and persists the store. It scrolls only when the panel
   * is visible.
   */
  public int addTemplate(Template template) {
    adapter.addTemplate(template);

    // Posted so the scroll runs after the layout triggered by the adapter's full data change.
    if (getVisibility() == VISIBLE) {
      post(this::scrollToNewItem);
    }

    TemplateStore store = adapter.getStore();
    com.privetra.fui.bz.main.bottom.template.TemplateStore.saveCustomTemplates(store);

    return store.size();
  }

  private void scrollToNewItem() {
    smoothScrollToPosition(adapter.getStoreSize());
  }

  public void setItemSize(Size value) {
    adapter.setItemSize(value);
  }

  /**
   * Clamps negative targets to 0.
   */
  @Override
  public void smoothScrollToPosition(int position) {
    super.smoothScrollToPosition(Math.max(0, position));
  }

  /**
   * Runs on every attach, so each re-attach builds a new layout manager and resubscribes to
   * deletions.
   */
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    setBackgroundColor(UiHelper.getColor(R.color.bottom_panel_3));

    LinearLayoutManager lm = new LinearLayoutManager(getContext());
    lm.setOrientation(LinearLayoutManager.HORIZONTAL);

    setLayoutManager(lm);
    setAdapter(adapter);

    imageDeletedDisposable = adapter.getImageDeleted()
        .doOnNext(this::removeThumbAndSave)
        .subscribe();

    addOnScrollListener(scrollListener);
  }

  /**
   * Runs for each deletion the adapter emits, while the subscription from `onAttachedToWindow` is
   * alive.
   */
  private void removeThumbAndSave(Template deletedItem) {
    deletedItem.removeThumb();
    com.privetra.fui.bz.main.bottom.template.TemplateStore.saveCustomTemplates(adapter.getStore());
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    removeOnScrollListener(scrollListener);

    // Disposed and nulled so a later attach starts a single fresh subscription instead of adding a
    // second one.
    if (imageDeletedDisposable != null) {
      imageDeletedDisposable.dispose();
      imageDeletedDisposable = null;
    }
  }

  public void setDataSelectedAndNotifyBlind(VipItem item) {
    adapter.updateSelection(item);
  }

  /**
   * Cell width is the panel height times the adapter ratio. For example, height 200 and ratio 0.6
   * give 120, and a screen width of 1080 gives floor(9) minus 1 = 8.
   */
  public int getHorizonItemCount() {
    float itemRatio = adapter.getItemRatio();
    float itemW = getHeight() * itemRatio;
    return (int) Math.floor(DisplayUtil.screenWidth / itemW) - 1;
  }

  public PublishSubject<Integer> getScroll() {
    return scrollPublisher;
  }

  public PublishSubject<Template> getImageClicked() {
    return adapter.getImageClicked();
  }

  public PublishSubject<Template> getImageReClicked() {
    return adapter.getImageReClicked();
  }

  public PublishSubject<TMColor> getColorClicked() {
    return adapter.getColorClicked();
  }

  private class ScrollListener extends OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView view, int state) {
      // Resetting to 0 once scrolling stops means later binds get 0 instead of a scroll-direction
      // value.
      if (state == SCROLL_STATE_IDLE) {
        adapter.setAnimTime(0);
      }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);

      boolean scrollLeft = dx < 0;

      // The sign carries the direction: scrolling left makes it positive, and any other horizontal
      // movement, including dx of 0, makes it negative.
      long t = System.currentTimeMillis() * (scrollLeft ? 1 : -1);
      adapter.setAnimTime(t);

      LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
      if (lm == null) {
        return;
      }

      int firstVisibleItemPosition = lm.findFirstVisibleItemPosition();

      // 向左滚动时发出第一个可见位置，否则发出最右侧的可见位置
      int p = scrollLeft ? firstVisibleItemPosition : firstVisibleItemPosition + getHorizonItemCount();

      // For example, first visible 5 while scrolling right with 8 cells per screen emits 13.
      scrollPublisher.onNext(p);
    }
  }
}
