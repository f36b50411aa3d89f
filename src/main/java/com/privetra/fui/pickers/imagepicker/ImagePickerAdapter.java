/*
 * Backs a grid of image thumbnails that keeps a separate selection for each folder (bucket).
 * selectBucket first caches the selected configs of the shown bucket in bucketImages. It then
 * rebuilds images from the new folder's paths as file URIs and re-selects any indices cached for
 * that bucket. getSelectedImages caches the shown bucket again and flattens every cached list.
 * Selected indices live in SelectableAdapter and are positions in images, so any change to images
 * must rebase them, as the load-error handler does. notifyItemSelectionChanged reports totals
 * across all buckets to the SelectionListener.
 */
package com.privetra.fui.pickers.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.image.BitmapUtils;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.R;
import com.privetra.fui.bz.pickers.imagepicker.loader.model.ImageFolder;
import com.privetra.fui.bz.pickers.imagepicker.model.ImagePickerConfig;
import com.privetra.fui.utils.image.PicassoHolder;
import com.privetra.picasso.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ImagePickerAdapter extends SelectableAdapter<ImagePickerAdapter.ImageViewHolder> {

  /**
   * Configs of the bucket now shown; positions in this list are the indices the base class
   * selects.
   */
  private ArrayList<ImagePickerConfig> images = new ArrayList<>();
  /**
   * Selected configs cached per bucket name, kept in insertion order so flattening lists buckets
   * in the order they were first stored; the entry for the shown bucket can lag until updateBucket
   * runs again.
   */
  private LinkedHashMap<String, ArrayList<ImagePickerConfig>> bucketImages = new LinkedHashMap<>();
  private final Context context;
  private final ItemClickListener listener;
  private final SelectionListener selectionListener;
  /**
   * Placeholder built once in the constructor and shared by every holder.
   */
  private final Drawable placeholder;
  /**
   * Name of the shown bucket and the cache key for it; null until the first successful
   * selectBucket.
   */
  private String bucketName;

  protected ImagePickerAdapter(
      Context context,
      ItemClickListener listener,
      SelectionListener selectionListener,
      int maxSelection,
      boolean isCropEnable
  ) {
    super(maxSelection, isCropEnable);
    this.context = context;
    this.listener = listener;
    this.selectionListener = selectionListener;

    int width = ImagePickerUtils.getItemWidth(context);
    Bitmap originBmp =
        BitmapFactory.decodeResource(context.getResources(), R.drawable.lib_gallery_image_loading);
    // The two ratios are the item width over the source width and over the source height; a
    // 200×100 source with a 300 px cell gives 1.5 and 3.0.
    placeholder = new BitmapDrawable(
        context.getResources(),
        BitmapUtils.scaleByRatio(originBmp, width / (float) originBmp.getWidth(),
            width / (float) originBmp.getHeight()));
    // The decoded source is handed to recycleBitmapArray once the scaled drawable has been built
    // from it.
    ImageUtils.recycleBitmapArray(originBmp);
  }

  protected void selectBucket(ImageFolder bucket) {
    List<String> bucketImages = bucket.getImagePaths();
    // Empty folders, unnamed folders and reselecting the shown bucket return early, leaving the
    // cache and the selection untouched.
    if (bucketImages == null || bucketImages.isEmpty()) return;
    if (bucket.getName() == null || bucket.getName().equals(this.bucketName)) return;
    // Bouns:  存入
    updateBucket(
        this.bucketName,
        getSelectedIndices(),
        this.images,
        this.bucketImages
    );
    // Bouns: == 单个桶取消多选意味着取消该页选中 ==
    clearSelectedList();
    // The previous bucket's selection is now cached and cleared from the base class, so indices
    // added in the loop below all refer to the new list.
    boolean containsThisBucket = this.bucketImages.containsKey(bucket.getName());
    // Bonus: 获取本地URI
    ArrayList<ImagePickerConfig> tempImages = new ArrayList<>();
    for (String bucketPath : bucketImages) {
      // Blank paths are skipped; a cached index matches again only while the folder yields the
      // same paths in the same order as when it was cached.
      if (TextUtils.isEmpty(bucketPath)) continue;
      // Each path becomes a file URI string, which is the value later matched against a config's
      // title on restore and in deselectImage.
      String imagePickerPath = Uri.fromFile(new File(bucketPath)).toString();
      ImagePickerConfig imagePickerConfig = new ImagePickerConfig(imagePickerPath);
      // 恢复该桶之前缓存的选择状态
      if (containsThisBucket) {
        applyCachedSelection(imagePickerConfig, imagePickerPath, bucket.getName(), this.bucketImages);
      }
      tempImages.add(imagePickerConfig);
    }
    // images and bucketName are replaced only after the new list is complete; notifyDataSetChanged
    // then rebinds every cell.
    this.images = tempImages;
    this.bucketName = bucket.getName();
    // Bonus: 刷新
    notifyDataSetChanged();
  }

  /**
   * 从 HashMap 获取该桶缓存的 List, 找到 path 相同的 ImagePickerConfig,
   * 恢复其 options 并重新选中其下标
   */
  private void applyCachedSelection(
      ImagePickerConfig imagePickerConfig,
      String path, String coverPath,
      HashMap<String, ArrayList<ImagePickerConfig>> cachedBuckets
  ) {
    if (null == cachedBuckets) return;
    ArrayList<ImagePickerConfig> imagePickerConfigList = cachedBuckets.get(coverPath);
    if (null == imagePickerConfigList) return;
    // The cached config's count holds its position at caching time, and that position is re-added
    // as a selected index; only the first config with a matching title is used.
    for (ImagePickerConfig cachedImagePickerConfig : imagePickerConfigList) {
      if (path.equals(cachedImagePickerConfig.title)) {
        imagePickerConfig.options = cachedImagePickerConfig.options;
        addIndex(cachedImagePickerConfig.count);
        return;
      }
    }
  }

  /**
   * 本质是将(相当于引用变化 作用范围为 HashMap) this.images 中选中的项 => map(bucketImages).get(coverPath)
   *
   * @param coverPath  分类“路径”
   * @param indices    单独页面选择的thumbnail _ID(本质是 imagePickerConfigArrayList index)
   * @param images     单独页面所有的图像
   * @param bucketImages 用于缓存每页的选择状态
   */
  private void updateBucket(
      String coverPath,
      Integer[] indices,
      ArrayList<ImagePickerConfig> images,
      LinkedHashMap<String, ArrayList<ImagePickerConfig>> bucketImages
  ) {
    // Every path through this method overwrites the entry for coverPath, so an empty selection
    // also erases what was cached for that bucket before.
    ArrayList<ImagePickerConfig> imagePickerConfigArrayList = new ArrayList<>();
    //<editor-fold desc="Options check">
    if (indices == null || indices.length < 1) {
      bucketImages.put(coverPath, imagePickerConfigArrayList);
      return;
    }
    if (null == images || images.size() < 1) {
      bucketImages.put(coverPath, imagePickerConfigArrayList);
      return;
    }
    //</editor-fold>
    //<editor-fold desc="Build Imager Picker Config List">
    for (int index : indices) {
      // Indices outside images are dropped instead of failing.
      if (index < 0 || index > images.size() - 1) continue;

      // Cached configs are the same objects as in images, tagged in place: count is what
      // applyCachedSelection re-selects and coverPath is what notifyItemSelectionChanged skips on.
      ImagePickerConfig ic = images.get(index);
      ic.count = index;
      ic.coverPath = coverPath;

      imagePickerConfigArrayList.add(ic);
    }
    bucketImages.put(coverPath, imagePickerConfigArrayList);
    //</editor-fold>
  }

  public ArrayList<ImagePickerConfig> getSelectedImages() {
    // The shown bucket is cached first so its latest selection is included; the result is grouped
    // by bucket in cache order.
    updateBucket(
        this.bucketName,
        getSelectedIndices(),
        this.images,
        this.bucketImages
    );

    return flattenBuckets(this.bucketImages);
  }

  /**
   * Tip: HashMap<AlbumName, ArrayList<ImagePickerConfig>> 转 ArrayList<ImagePickerConfig>
   * @param bucketImages HashMap
   * @return List
   */
  private static ArrayList<ImagePickerConfig> flattenBuckets(
      HashMap<String, ArrayList<ImagePickerConfig>> bucketImages
  ) {
    // Builds a new list on each call; empty buckets add nothing.
    ArrayList<ImagePickerConfig> list = new ArrayList<>();
    for (ArrayList<ImagePickerConfig> bucketImgList : bucketImages.values()) {
      list.addAll(bucketImgList);
    }
    return list;
  }

  //<editor-fold desc="Overrides">
  // Creates the view holder of a grid item.
  @Override
  public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_imagepicker_item,
        parent, false);
    return new ImageViewHolder(v, listener);
  }

  // Stable item id.
  @Override
  public long getItemId(int position) {
    // The id is the config's hashCode, so configs with equal hash codes share an id.
    return images.get(position).hashCode();
  }

  // Holder leaves the window: stop its running animation.
  @Override
  public void onViewRecycled(ImageViewHolder holder) {
    holder.itemView.clearAnimation();
    super.onViewRecycled(holder);
  }

  @Override
  public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    super.onDetachedFromRecyclerView(recyclerView);
  }

  @Override
  public void onViewAttachedToWindow(ImageViewHolder holder) {
    super.onViewAttachedToWindow(holder);
  }

  // Binds the thumbnail and its selection state.
  @Override
  public void onBindViewHolder(ImageViewHolder holder, int position) {
    // The tint is set on the view, so it covers the placeholder and the loaded thumbnail. The
    // else branch clears it and hides the check mark.
    super.onBindViewHolder(holder, position);
    loadThumbnail(holder, images.get(position));
    if (isSelected(position)) {
      holder.thumbnail.setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
      holder.checkMark.setVisibility(View.VISIBLE);
    } else {
      holder.thumbnail.clearColorFilter();
      holder.checkMark.setVisibility(View.GONE);
    }
  }

  @Override
  protected void notifyItemSelectionChanged(int pos) {
    if (selectionListener != null) {
      // totalOptions counts selected configs cached for other buckets, and allSelectCount counts
      // those among them with options; the shown bucket's cache entry is skipped because its live
      // selection is counted from the base class below.
      int totalOptions = 0;
      int allSelectCount = 0;

      // Bonus: 除开当前选择的目录以外的为所有选择的个数
      // 所有Bucket
      for (ImagePickerConfig imagePickerConfigCompat : flattenBuckets(this.bucketImages)) {
        // 如果本Bucket为选择目录 过其他Bucket
        if (null != this.bucketName && this.bucketName.equals(imagePickerConfigCompat.coverPath)) {
          continue;
        }
        totalOptions ++;
        if (null != imagePickerConfigCompat.options) {
          allSelectCount++;
        }
      }

      // Example: two configs cached for another bucket, one with options, plus three indices
      // selected here, one with options, report 2 and 5 to the listener.
      Integer[] selectedIndices = getSelectedIndices();
      // Bonus: 向当前正在选择图集中获取
      if (null != this.images && this.images.isEmpty() == false) {
        for (Integer selectedIndex : selectedIndices) {
          // 所选下标 不可以过大， 且不可以为负值
          if (selectedIndex >=  this.images.size() || selectedIndex < 0) {
            // Tip: 并非不会存在
            ToastUtils.show(this.context, "Image lost, index:" + selectedIndex);
            continue;
          }
          // 如果本选中有 options
          if (null != this.images.get(selectedIndex).options) {
            allSelectCount += 1;
          }
        }
      }
      // 总数 = 当前图集选中个数 + 其它Bucket 选中个数
      selectionListener.onSelectionChanged(allSelectCount, selectedIndices.length + totalOptions, pos);
    }
  }

  @Override
  protected void clearSelectedList() {
    super.clearSelectedList();
  }

  @Override
  protected boolean addIndex(int index) {
    return super.addIndex(index);
  }

  @Override
  protected void clearAll() {
    // The whole cross-bucket cache is dropped, and only the shown configs get their options reset;
    // configs cached for other buckets leave with the map.
    this.bucketImages.clear();
    super.clearAll();
    for (ImagePickerConfig imagePickerConfig : images) {
      imagePickerConfig.options = null;
    }
  }

  public int getImageCount() {
    return images.size();
  }

  @Override
  protected void saveState(Bundle outState) {
    super.saveState(outState);
  }

  @Override
  protected void restoreState(Bundle savedInstanceState) {
    super.restoreState(savedInstanceState);
  }

  @Override
  public final boolean toggleIndex(int index) {
    // 取消选中时清除 options
    boolean result = super.toggleIndex(index);
    // A false result is taken to mean the index is now unselected, so its options are dropped;
    // index must be a valid position in images.
    if (!result) {
      images.get(index).options = null;
    }
    return result;
  }

  // Item count.
  @Override
  public int getItemCount() {
    return images == null ? 0 : images.size();
  }

  //</editor-fold>

  public void deselectImage(String filePath) {
    if (AppUtils.isEmpty(images)) {
      return;
    }

    // Only the shown bucket is searched, and titles are compared with filePath exactly, so
    // filePath must have the URI form built in selectBucket; selections cached under other buckets
    // are not touched.
    int index = -1;
    for (int i = 0; i < images.size(); i++) {
      if (images.get(i) != null && AppUtils.equals(images.get(i).title, filePath)) {
        index = i;
        break;
      }
    }
    if (index < 0) {
      return;
    }

    // Removes the index from the base selection, clears its options, then recomputes the listener
    // totals; no rebind is requested here.
    super.removeIndex(index);
    images.get(index).options = null;
    notifyItemSelectionChanged(index);
  }

  public interface ItemClickListener {
    void onItemClick(int pos);
    void onItemLongClick(int pos);
  }

  @SuppressWarnings({"unused", "WeakerAccess"})
  static class ImageViewHolder extends RecyclerView.ViewHolder implements
      View.OnClickListener, View.OnLongClickListener {
    private final ItemClickListener listener;

    private final ImageView thumbnail;
    private final ImageView checkMark;

    public ImageViewHolder(View itemView, ItemClickListener listener) {
      super(itemView);
      this.listener = listener;
      thumbnail = itemView.findViewById(R.id.image_picker_holder_image);
      checkMark = itemView.findViewById(R.id.lib_image_picker_check);
      thumbnail.setTag(R.id.track_ignore_tag, true);
      itemView.setOnClickListener(this);
      itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
      if (listener != null) {
        // getAdapterPosition is negative while the holder has no current position, so taps in that
        // state are ignored.
        int position = getAdapterPosition();
        if (position >= 0)
          listener.onItemClick(position);
      }
    }

    @Override
    public boolean onLongClick(View v) {
      if (listener != null) {
        int position = getAdapterPosition();
        if (position >= 0) {
          listener.onItemLongClick(position);
        }
      }
      // Returning true consumes the long press, so the click listener does not also fire.
      return true;
    }
  }

  private void loadThumbnail(ImageViewHolder holder, final ImagePickerConfig config) {
    if (config == null) {
      holder.thumbnail.setImageDrawable(placeholder);
      return;
    }

    // Requests a square of the cell width, center-cropped, decoded as RGB_565, which uses two
    // bytes per pixel.
    int width = ImagePickerUtils.getItemWidth(holder.thumbnail.getContext());
    PicassoHolder.picasso
        .load(config.title)
        .placeholder(placeholder)
        .centerCrop()
        .config(Bitmap.Config.RGB_565)
        .resize(width, width)
        .into(holder.thumbnail, new Callback() {
          @Override
          public void onSuccess() {
          }

          // 加载失败: 移除该图片并刷新
          @Override
          public void onError() {
            // Removing shifts every later position down by one, so selected indices shift too.
            int removed = images.indexOf(config);
            // indexOf is -1 if the config is no longer in images, for example after a bucket
            // switch, and then nothing changes.
            if (removed < 0) return;
            Integer[] selected = getSelectedIndices();
            images.remove(removed);
            clearSelectedList();
            // Example: selected {1, 3, 5} with position 3 removed become {1, 4}.
            for (Integer i : selected) {
              if (i < removed) addIndex(i);
              else if (i > removed) addIndex(i - 1);
            }
            notifyDataSetChanged();
          }
        });
  }

}
