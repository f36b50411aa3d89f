/*
 * Backs a horizontal strip that mixes four-swatch color palettes with template thumbnails, and
 * reports user actions through four PublishSubjects. `items` keeps the store's templates at the
 * front, followed by whatever `addItems` appended; `setStore` and `addTemplate` rebuild that front
 * section through `refreshItems`. Clicks go through `ItemHolder.onClick`, which makes the clicked
 * item the only selected one and then lets the subclass emit on its subject. Long-pressing a
 * thumbnail opens a popup, then removes the item from both `items` and the store and emits it on
 * `imageDeleted`. Check marks are updated in place only for holders currently bound to a position.
 */
package com.privetra.fui.biz.main.bottom.template;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.subjects.PublishSubject;

import com.privetra.common.graphics.Size;
import com.privetra.common.image.ColorFilters;
import com.privetra.common.util.AnimationHelper;
import com.privetra.common.util.AppUtils;
import com.privetra.fui.R;
import com.privetra.fui.biz.main.bottom.template.color.TemplateColors;
import com.privetra.fui.business.main.bottom.template.color.entity.TMColor;
import com.privetra.fui.bz.main.bottom.template.entity.RecTemplate;
import com.privetra.fui.bz.main.bottom.template.entity.Template;
import com.privetra.fui.bz.main.bottom.template.entity.TemplateStore;
import com.privetra.fui.pay.limit.VipCounter;
import com.privetra.fui.utils.PopupHelper;
import com.privetra.fui.utils.image.PicassoHolder;
import com.privetra.picasso.Callback;
import com.privetra.saving.item.SelectableItem;
import com.privetra.saving.item.VipItem;
import com.privetra.w.other.BaseViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Emits a palette each time a color holder is clicked, whether it was selected before or not.
   */
  private final PublishSubject<TMColor> colorClicked = PublishSubject.create();
  private final PublishSubject<Template> imageClicked = PublishSubject.create();
  /**
   * Emits a template when the user clicks a thumbnail that was already selected; `imageClicked`
   * gets the first click instead.
   */
  private final PublishSubject<Template> imageReClicked = PublishSubject.create();
  private final PublishSubject<Template> imageDeleted = PublishSubject.create();
  private TemplateStore store;
  /**
   * Positions in this list are adapter positions; store templates occupy indices 0 to store size
   * minus 1.
   */
  private List<SelectableItem> items = new ArrayList<>();
  /**
   * Read once per holder in the `ItemHolder` constructor, so holders created before this is set
   * keep their layout size.
   */
  private Size itemSize;
  /**
   * Passed to `AnimationHelper.slideBottomItem` on every bind; `TemplatePanel` sets it while
   * scrolling and sets it to 0 when scrolling stops.
   */
  private long animTime;
  private RecyclerView recyclerView;


  void setItemSize(Size value) {
    itemSize = value;
  }

  void setAnimTime(long value) {
    animTime = value;
  }

  /**
   * Keeps the attached RecyclerView so selection changes can find live holders by position.
   */
  @Override
  public void onAttachedToRecyclerView(RecyclerView rv) {
    super.onAttachedToRecyclerView(rv);
    recyclerView = rv;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == 1) {
      View view = LayoutInflater
          .from(parent.getContext())
          .inflate(R.layout.bottom_template_item_color, parent, false);

      return new ColorHolder(view);
    }

    View view = LayoutInflater
        .from(parent.getContext())
        .inflate(R.layout.bottom_template_item_image, parent, false);

    return new ImageHolder(view);
  }


  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof ImageHolder) {
      ImageHolder ih = (ImageHolder) holder;
      ih.bind(position, (Template) items.get(position));
      return;
    }

    if (holder instanceof ColorHolder) {
      ColorHolder ch = (ColorHolder) holder;
      ch.bind(position, (TMColor) items.get(position));
    }
  }

  // 1：颜色item；2：模板图片item
  @Override
  public int getItemViewType(int pos) {
    // Returns 1 for palettes and also for a null list or an out-of-range position; every other
    // item type gets 2 and an image holder.
    if (items == null) {
      return 1;
    }

    if (pos < 0 || pos > items.size() - 1) {
      return 1;
    }

    if (items.get(pos) instanceof TMColor) {
      return 1;
    }

    return 2;
  }

  /**
   * Stops any slide animation still running so a recycled view does not carry it into its next
   * bind.
   */
  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    holder.itemView.clearAnimation();
    super.onViewRecycled(holder);
  }

  @Override
  public int getItemCount() {
    return items == null ? 0 : items.size();
  }

  void clear() {
    items.clear();
  }

  void addItems(List<? extends SelectableItem> list) {
    if (list == null) {
      return;
    }

    items.addAll(list);
  }

  /**
   * Replaces the store, applies the current VIP limit and calls `removeThumb` on each of its
   * templates before the list is rebuilt; a null store is ignored.
   */
  void setStore(TemplateStore store) {
    if (store == null) {
      return;
    }

    store.setLimit(VipCounter.current());

    for (Template template : store.getTemplates()) {
      if (template == null) {
        continue;
      }
      template.removeThumb();
    }

    this.store = store;
    refreshItems();
  }

  /**
   * Inserts at the head of the store, creating a store with the current limit on first use. The
   * copy taken before the insert, plus the new template, minus what the store holds afterward,
   * leaves the templates the store no longer keeps, and only those lose their thumbs. For example,
   * if the store holds A and B and ends with T and A, then B is left over and `removeThumb` is
   * called on it.
   */
  void addTemplate(Template template) {
    if (template == null) {
      return;
    }

    if (store == null) {
      store = new TemplateStore();
      store.setLimit(VipCounter.current());
    }

    List<Template> list = new ArrayList<>(store);
    list.add(template);
    store.addFirst(template);
    list.removeAll(store);

    for (Template t : list) {
      if (t == null) {
        continue;
      }
      t.removeThumb();
    }

    refreshItems();
  }

  TemplateStore getStore() {
    return store;
  }

  /**
   * Drops every `Template` entry that is not a `RecTemplate`, then reinserts the whole store at
   * index 0 and redraws everything. With an empty or null store it returns before removing
   * anything, so no redraw happens.
   */
  private void refreshItems() {
    if (AppUtils.isEmpty(store)) {
      return;
    }

    Iterator<SelectableItem> iter = items.iterator();
    while (iter.hasNext()) {
      SelectableItem item = iter.next();
      if (item instanceof RecTemplate) {
        continue;
      }

      if (item instanceof Template) {
        iter.remove();
      }
    }

    items.addAll(0, store);

    notifyDataSetChanged();
  }

  /**
   * With a non-empty store this is the first position after the store section; a store of 3 gives
   * 3. Without one it falls back to the full list size.
   */
  int getStoreSize() {
    if (AppUtils.isEmpty(store)) {
      return items.size();
    }

    return Math.max(0, store.size());
  }

  /**
   * Compares by identity, so only that exact object ends up selected and every other item is
   * cleared.
   */
  private void selectOnly(VipItem item) {
    if (item == null || items == null || recyclerView == null) {
      return;
    }

    for (int i = 0; i < items.size(); i++) {
      SelectableItem selectable = items.get(i);
      if (selectable == null) {
        continue;
      }

      selectable.isSelected = selectable == item;
      setCheckVisible(i, selectable.isSelected);
    }
  }

  // 遍历所有selectable，如果原来被选中 -> 设为未选中，并消失checkbox;
  // 如果原来未被选中，与item的hash相同的，设为选中，并显示checkbox
  void updateSelection(VipItem item) {
    // Matching uses `hashOf`, not identity, so an equal-hash copy of an item can select the list
    // entry. An entry that was selected is always cleared, even when it matches `item`. A null
    // `item` only clears.
    if (items == null) {
      return;
    }

    for (int i = 0; i < items.size(); i++) {
      SelectableItem selectable = items.get(i);
      if (selectable == null) {
        continue;
      }

      if (selectable.isSelected) {
        selectable.isSelected = false;
        setCheckVisible(i, false);
        continue;
      }

      if (item != null && hashOf(selectable) == hashOf((SelectableItem) item)) {
        selectable.isSelected = true;
        setCheckVisible(i, true);
      }
    }
  }

  private void setCheckVisible(int idx, boolean visible) {
    if (recyclerView == null) {
      return;
    }

    // 该位置的item当前没有holder时为null
    ItemHolder holder = (ItemHolder) recyclerView.findViewHolderForAdapterPosition(idx);
    // Holders that are offscreen get the right state later, because `ItemHolder.bind` reads
    // `isSelected`.
    if (holder == null) {
      return;
    }

    holder.checkView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Only palettes, recommended templates and templates have a hash here; any other
   * `SelectableItem` throws.
   */
  private int hashOf(SelectableItem item) {
    if (item instanceof TMColor) {
      return ((TMColor) item).hash();
    } else if (item instanceof RecTemplate) {
      return ((RecTemplate) item).hash();
    } else if (item instanceof Template) {
      return ((Template) item).hash();
    } else {
      throw new RuntimeException("unknown item:" + item);
    }
  }

  /**
   * Width over height of the configured cell, for example 120 by 200 gives 0.6; 0.618 is used
   * before a size is set.
   */
  float getItemRatio() {
    if (itemSize == null) {
      return 0.618f;
    } else {
      return (float) itemSize.getWidth() / itemSize.getHeight();
    }
  }

  PublishSubject<TMColor> getColorClicked() {
    return colorClicked;
  }

  PublishSubject<Template> getImageClicked() {
    return imageClicked;
  }

  PublishSubject<Template> getImageReClicked() {
    return imageReClicked;
  }

  PublishSubject<Template> getImageDeleted() {
    return imageDeleted;
  }

  /**
   * Holder for template thumbnails; deletion and the two template click subjects live here.
   */
  public class ImageHolder extends ItemHolder {
    private ImageView image;

    private ImageHolder(View v) {
      super(v);
      image = v.findViewById(R.id.template);
      root.setOnLongClickListener(this::onLongClick);
    }

    /**
     * Anchors the popup at the cell's top-right corner in window coordinates, for example x 300
     * plus width 120 gives 420. It returns true so the long press is not also handled as a click.
     */
    private boolean onLongClick(View v) {
      Activity activity = (Activity) v.getContext();

      final int[] xy = new int[2];
      v.getLocationInWindow(xy);

      PopupHelper
          .show(activity, v, xy[0] + v.getWidth(), xy[1])
          .subscribe(this::confirmDelete);

      return true;
    }

    private void confirmDelete(Boolean ok) {
      delete();
    }

    /**
     * Removes the bound template from both `items` and the store by object, then emits it so
     * `TemplatePanel` can drop its thumb and save the store.
     */
    private void delete() {
      int position = getAdapterPosition();

      TemplateAdapter.this.notifyItemRemoved(position);
      Template deletedItem = (Template) getData();

      items.remove(deletedItem);

      store.remove(deletedItem);

      imageDeleted.onNext(deletedItem);
    }

    @Override
    public void bind(int position, VipItem item) {
      super.bind(position, item);

      // Recommended templates cannot be long-pressed, so they never reach the delete popup.
      root.setLongClickable(!(item instanceof RecTemplate));

      // Loads the thumbnail from a local file path in RGB_565, sized to the view; if loading fails
      // the launcher icon is shown.
      PicassoHolder.picasso
          .load("file://" + ((Template) item).getThumbPath())
          .config(Bitmap.Config.RGB_565)
          .error(R.mipmap.ic_launcher)
          .fit()
          .into(image, new Callback() {
            @Override
            public void onSuccess() {
              // The drawable set by a successful load is read back and handed to `ColorFilters`
              // together with the check view.
              BitmapDrawable bd = (BitmapDrawable) image.getDrawable();
              ColorFilters.prepareBitmapDrawable(bd, (ImageView) checkView);
            }

            @Override
            public void onError() {
            }
          });
    }

    /**
     * `toSelected` receives the selection state from before the click, so true means a repeat
     * click on the selected template.
     */
    @Override
    void onSelectChanged(VipItem item, boolean toSelected) {
      if (toSelected) {
        imageReClicked.onNext((Template) item);
      } else {
        imageClicked.onNext((Template) item);
      }
    }
  }

  /**
   * Holder for a palette, showing four swatches and four upper-cased labels.
   */
  public class ColorHolder extends ItemHolder {
    private View color1;
    private View color2;
    private View color3;
    private View color4;
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;

    private ColorHolder(View v) {
      super(v);

      color1 = v.findViewById(R.id.color_1);
      color2 = v.findViewById(R.id.color_2);
      color3 = v.findViewById(R.id.color_3);
      color4 = v.findViewById(R.id.color_4);

      text1 = v.findViewById(R.id.c1_txt);
      text2 = v.findViewById(R.id.c2_txt);
      text3 = v.findViewById(R.id.c3_txt);
      text4 = v.findViewById(R.id.c4_txt);
    }

    /**
     * Needs a `TMColor` whose list has at least four entries, because indices 0 to 3 are read
     * without checks.
     */
    @Override
    public void bind(int position, VipItem item) {
      super.bind(position, item);

      color1.setBackgroundColor(TemplateColors.parseColorAt(item, 0));
      color2.setBackgroundColor(TemplateColors.parseColorAt(item, 1));
      color3.setBackgroundColor(TemplateColors.parseColorAt(item, 2));
      color4.setBackgroundColor(TemplateColors.parseColorAt(item, 3));

      text1.setText(((TMColor) item).item.get(0).toUpperCase());
      text2.setText(((TMColor) item).item.get(1).toUpperCase());
      text3.setText(((TMColor) item).item.get(2).toUpperCase());
      text4.setText(((TMColor) item).item.get(3).toUpperCase());
    }

    @Override
    void onSelectChanged(VipItem item, boolean toSelected) {
      colorClicked.onNext((TMColor) item);
    }
  }

  /**
   * Shared base for both cell types. It sizes the cell, shows the check mark and VIP tag, and
   * turns a click into a single selection.
   */
  public abstract class ItemHolder extends BaseViewHolder<VipItem> {
    protected View root;
    protected View checkView;
    private View vipTag;

    /**
     * Applies `itemSize` to the root only when both the layout params and a valid size exist;
     * otherwise the inflated size stays.
     */
    private ItemHolder(View v) {
      super(v);

      root = v.findViewById(R.id.root);
      vipTag = v.findViewById(R.id.vip_tag);
      checkView = v.findViewById(R.id.template_check);
      root.setOnClickListener(this::onClick);

      ViewGroup.LayoutParams lp = root.getLayoutParams();
      if (lp == null || itemSize == null || !itemSize.isValid()) {
        return;
      }
      lp.width = itemSize.getWidth();
      lp.height = itemSize.getHeight();
    }

    /**
     * The old selection state is read before `selectOnly` changes it, so subclasses can tell a
     * first click from a repeat click.
     */
    private void onClick(View view) {
      VipItem item = (VipItem) getData();
      boolean wasSelected = item.isSelected;

      selectOnly(item);

      onSelectChanged(item, wasSelected);
    }

    abstract void onSelectChanged(VipItem item, boolean toSelected);

    /**
     * Visibility comes from the item's own flags on every bind, since recycled views keep whatever
     * was shown before.
     */
    @Override
    public void bind(int position, VipItem item) {
      super.bind(position, item);

      checkView.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
      vipTag.setVisibility(item.isVIP ? View.VISIBLE : View.GONE);

      AnimationHelper.slideBottomItem(root, animTime);
    }
  }
}
