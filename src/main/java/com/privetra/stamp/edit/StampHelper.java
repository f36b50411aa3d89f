/*
 * Turns drawn stamp strokes into text and back, and sets up the stamp picker. buildPathData writes
 * each PathBundle's points as comma-separated numbers relative to a rectangle's top-left corner,
 * with one semicolon-separated segment per path. restorePath parses that same format back into
 * quadratic PathBundles scaled into a target rectangle. createStampListObservable binds a
 * horizontal RecyclerView to a StampAdapter and builds the default ArtStamp list off the main
 * thread from vectors decrypted out of an asset. Back on the main thread it fills the adapter,
 * selects the first stamp and emits the list. The other static methods map numeric ids to
 * drawables, group codes and the next variant in a cycle.
 */
package com.privetra.stamp.edit;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.AssetFiles;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.StringCrypto;
import com.privetra.common.util.ViewUtil;
import com.privetra.stamp.R;
import com.privetra.stamp.edit.entity.ArtStamp;
import com.privetra.stamp.edit.entity.PathBundle;
import com.privetra.track.Logger;
import com.sdsmdg.harjot.vectormaster.joey.Vector;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class StampHelper {
  /**
   * @return Path data of x and y.
   */
  static String[] buildPathData(Stack<PathBundle> paths, float rectLeft, float rectTop) {
    // An empty stack returns {null, null}. Otherwise each path adds one segment in stack iteration
    // order (bottom first), so restorePath can pair x and y segments by the same index after
    // splitting.
    int pathSize = paths.size();
    Logger.debug("StampFui", "Get data with base left:%s, top:%s, path size:%d", rectLeft, rectTop, pathSize);
    String dataX = null;
    String dataY = null;
    if (pathSize > 0) {
      StringBuilder allXBuilder = new StringBuilder();
      StringBuilder allYBuilder = new StringBuilder();
      for (PathBundle path : paths) {
        allXBuilder.append(path.getRelativeXs(rectLeft));
        allXBuilder.append(";");

        allYBuilder.append(path.getRelativeYs(rectTop));
        allYBuilder.append(";");
      }

      dataX = allXBuilder.toString();
      // Drops the trailing separator, e.g. segments "1.0,2.0" and "3.0" give "1.0,2.0;3.0".
      dataX = dataX.substring(0, dataX.lastIndexOf(";"));

      dataY = allYBuilder.toString();
      dataY = dataY.substring(0, dataY.lastIndexOf(";"));
    }

    return new String[]{dataX, dataY};
  }

  /**
   * Replaces everything in paths with pathCount paths rebuilt from buildPathData's strings. It
   * returns false and leaves paths untouched when the count is not positive or when either string
   * does not split into exactly pathCount segments. bounds holds left, top, right and bottom of
   * the recorded area, and the ratios scale that area to targetRect.
   */
  static boolean restorePath(int pathCount,
                             float[] bounds,
                             RectF targetRect,
                             String xData,
                             String yData,
                             Stack<PathBundle> paths) {
    if (pathCount <= 0) {
      return false;
    }
    String[] strXs = xData.split(";");
    String[] strYs = yData.split(";");
    if (strXs.length != pathCount || strYs.length != pathCount) {
      Logger.error("StampFui", "Initial with error path data.");
      return false;
    }

    for (PathBundle path : paths) {
      path.reset();
    }
    paths.clear();
    float ratioX = targetRect.width() / (bounds[2] - bounds[0]);
    float ratioY = targetRect.height() / (bounds[3] - bounds[1]);
    Logger.debug("StampFui", "Path scale: %f, %f", ratioX, ratioY);
    // The offset is divided by the ratio because the matrix scales afterwards. E.g. bounds width
    // 100, target width 200, target left 50: ratioX is 2 and leftX is 25, so a stored x of 10
    // becomes 35, then 70 = 50 + 2 * 10 (up to int truncation of leftX).
    int leftX = (int) (targetRect.left / ratioX);
    int topY = (int) (targetRect.top / ratioY);
    Matrix matrixScale = new Matrix();
    matrixScale.setScale(ratioX, ratioY);
    for (int i = 0; i < pathCount; i++) {
      String subX = strXs[i];
      String subY = strYs[i];
      String[] subXArr = subX.split(",");
      String[] subYArr = subY.split(",");

      PathBundle path = new PathBundle();
      path.moveTo(Float.parseFloat(subXArr[0]) + leftX, Float.parseFloat(subYArr[0]) + topY);

      // Points after the first are read in pairs, as the control point and end point of a quadTo,
      // which is the order PathBundle records them. The last point is left for lineTo. E.g. 6
      // points: indices 1,2 and 3,4 become quads and index 5 becomes the final line. A single
      // point gives a moveTo and a lineTo to the same spot.
      for (int j = 1; j < subXArr.length - 2; j += 2) {
        float controlX = Float.parseFloat(subXArr[j]) + leftX;
        float controlY = Float.parseFloat(subYArr[j]) + topY;

        float destX = Float.parseFloat(subXArr[j + 1]) + leftX;
        float destY = Float.parseFloat(subYArr[j + 1]) + topY;

        path.quadTo(controlX, controlY, destX, destY);
      }

      float lastX = Float.parseFloat(subXArr[subXArr.length - 1]) + leftX;
      float lastY = Float.parseFloat(subYArr[subYArr.length - 1]) + topY;
      path.lineTo(lastX, lastY);

      // Scaling is applied once to the finished path. PathBundle does not override transform, so
      // its recorded point lists keep the unscaled coordinates.
      path.transform(matrixScale);
      paths.push(path);
    }

    return true;
  }

  /**
   * 0, and any id outside 1 to 9, falls back to the heart drawable.
   */
  static int getStampDrawable(int vectorId) {
    int ret;
    switch (vectorId) {
      case 1:
        ret = R.drawable.stamp_panda;
        break;
      case 2:
        ret = R.drawable.stamp_bird;
        break;
      case 3:
        ret = R.drawable.stamp_frog;
        break;
      case 4:
        ret = R.drawable.stamp_owl;
        break;
      case 5:
        ret = R.drawable.stamp_pig;
        break;
      case 6:
        ret = R.drawable.stamp_deer;
        break;
      case 7:
        ret = R.drawable.stamp_crow;
        break;
      case 8:
        ret = R.drawable.stamp_cat;
        break;
      case 9:
        ret = R.drawable.stamp_dog;
        break;
      case 0:
      default:
        ret = R.drawable.stamp_heart;
        break;
    }

    return ret;
  }

  /**
   * Drops the stamp_thumb_ prefix from the thumbnail's resource name and keeps the text up to the
   * next underscore as the prefix to match, e.g. stamp_thumb_b_qianlong_t gives "b". Among vectors
   * whose n starts with it, a later match overwrites an earlier one on the same side until both
   * sides are set, and then the scan stops. A side with no match stays null.
   */
  private static ArtStamp buildArtStamp(int thumbId, List<Vector> vectorData) {
    String thumbResName = ActivityUtils.getResourceName(thumbId).replaceFirst("stamp_thumb_", "");
    String vectorName = thumbResName.substring(0, thumbResName.indexOf("_"));

    Vector yangVector = null;
    Vector yinVector = null;
    for (Vector vector : vectorData) {
      if (null != yangVector && null != yinVector) {
        break;
      }

      if (vector.n.startsWith(vectorName)) {
        if (vector.isYang()) {
          yangVector = vector;
        } else {
          yinVector = vector;
        }
      }
    }

    return new ArtStamp(thumbId, yangVector, yinVector);
  }

  /**
   * Returns the first non-null stamp whose yang or yin vector has this id, or null for a null list
   * or no match.
   */
  static ArtStamp findStampByVectorId(int vid, List<ArtStamp> stamps) {
    if (null == stamps) {
      return null;
    }

    for (ArtStamp stamp : stamps) {
      if (null == stamp) {
        continue;
      }
      Vector yangV = stamp.getYangVector();
      Vector yinV = stamp.getYinVector();

      if (null != yangV && yangV.id == vid) {
        return stamp;
      }

      if (null != yinV && yinV.id == vid) {
        return stamp;
      }
    }

    return null;
  }

  static Observable<List<ArtStamp>> createStampListObservable(RecyclerView recyclerStamp,
                                                              StampAdapter.ItemClickListener itemClickListener) {
    // Nothing is bound until subscription, and each subscribe installs a new adapter and scroll
    // listener and starts a fresh load. Each load sends one onNext, and the emitter is never
    // completed.
    return Observable.create(emitter -> bindStampList(itemClickListener, recyclerStamp, emitter));
  }

  private static void bindStampList(StampAdapter.ItemClickListener itemClickListener,
                                    final RecyclerView recyclerStamp,
                                    final ObservableEmitter<List<ArtStamp>> emitter) {
    final StampAdapter stampAdapter = new StampAdapter(itemClickListener);
    recyclerStamp.setAdapter(stampAdapter);
    recyclerStamp.setLayoutManager(new LinearLayoutManager(recyclerStamp.getContext(), RecyclerView.HORIZONTAL, false));
    recyclerStamp.setHasFixedSize(true);
    recyclerStamp.addOnScrollListener(new RecyclerView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (RecyclerView.SCROLL_STATE_IDLE == newState) {
          stampAdapter.setScrollTime(0L);
        }

      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The sign of the key carries the scroll direction.
        boolean isScrollLeft = dx < 0;
        // Each scroll event stores the current time, e.g. dx = -5 at time T gives T, while dx = 5
        // gives -T. dx of 0 counts as not left. Going idle sets the key to 0.
        long key = System.currentTimeMillis() * (isScrollLeft ? 1 : -1);
        stampAdapter.setScrollTime(key);
      }
    });

    // Building the list includes reading and decrypting the asset, so it runs on the io scheduler
    // and is delivered to the main thread, where the adapter and view are touched. No error
    // consumer is given, so a load failure goes to RxJava's global error handler.
    Observable.fromCallable(StampHelper::loadDefaultStamps)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((Consumer<List<ArtStamp>>) list -> onStampsLoaded(stampAdapter, recyclerStamp, emitter, list));
  }

  private static List<ArtStamp> loadDefaultStamps() {
    return buildDefaultStamps();
  }

  private static void onStampsLoaded(StampAdapter stampAdapter, RecyclerView recyclerStamp, ObservableEmitter<List<ArtStamp>> emitter, List<ArtStamp> list) {
    stampAdapter.setStamps(list);
    // Selection is posted so it runs after the view handles the new items. list.get(0) needs a
    // non-empty list, which buildDefaultStamps provides with 21 entries.
    recyclerStamp.post(() -> selectFirstStamp(stampAdapter, recyclerStamp, list));
    emitter.onNext(list);
  }

  private static void selectFirstStamp(StampAdapter stampAdapter, RecyclerView recyclerStamp, List<ArtStamp> list) {
    ArtStamp firstStamp = list.get(0);
    stampAdapter.selectStamp(recyclerStamp, firstStamp);
  }

  /**
   * Reads the asset text, decrypts it with StringCrypto and parses it leniently as a JSON array of
   * Vector using the shared Gson instance.
   */
  private static List<Vector> loadVectors() {
    String s = AssetFiles.readAsset("asj");
    String plain = StringCrypto.decryptText(s);
    JsonReader jsonReader = new JsonReader(new StringReader(plain));
    jsonReader.setLenient(true);
    List<Vector> vectors = PersistUtil.gson.fromJson(jsonReader, new TypeToken<ArrayList<Vector>>() {
    }.getType());
    // Text that does not decrypt parses to null: the stamps then come without vectors.
    return vectors != null ? vectors : new ArrayList<>();
  }

  /**
   * Index 0 is the logo drawable with no vectors, and it is what selectFirstStamp selects. Twenty
   * thumbnails follow, each paired with its vectors by buildArtStamp.
   */
  private static List<ArtStamp> buildDefaultStamps() {
    List<Vector> vectors = loadVectors();
    List<ArtStamp> stamps = new ArrayList<>();
    stamps.add(new ArtStamp(R.drawable.logo_s, null, null));
    stamps.add(buildArtStamp(R.drawable.stamp_thumb_b_qianlong_t, vectors));
    stamps.add(buildArtStamp(R.drawable.stamp_thumb_e_shanshui_t, vectors));
    stamps.add(buildArtStamp(R.drawable.stamp_thumb_c_buyong_t, vectors));
    stamps.add(buildArtStamp(R.drawable.stamp_thumb_f_lintang_t, vectors));
    stamps.add(buildArtStamp(R.drawable.stamp_thumb_k_guyun_t, vectors));
    stamps.add(buildArtStamp(R.drawable.stamp_thumb_m_jiangnan_t, vectors));
    stamps.add(buildArtStamp(R.drawable.stamp_thumb_a_t, vectors));
    stamps.add(buildArtStamp(R.drawable.stamp_thumb_d_jiu_t, vectors));
    stamps.add(buildArtStamp(R.drawable.stamp_thumb_g_shenyun_t, vectors));
    stamps.add(buildArtStamp(R.drawable.stamp_thumb_x_xieshi_t, vectors));
    stamps.add(buildArtStamp(R.drawable.stamp_thumb_n_sanxitang_t, vectors));
    stamps.add(buildArtStamp(R.drawable.stamp_thumb_z_zongjingtang_t, vectors));
    stamps.add(buildArtStamp(R.drawable.stamp_thumb_j_t, vectors));
    stamps.add(buildArtStamp(R.drawable.stamp_thumb_i_t, vectors));
    stamps.add(buildArtStamp(R.drawable.stamp_thumb_h_zhenqu_t, vectors));
    stamps.add(buildArtStamp(R.drawable.stamp_thumb_o_t, vectors));
    stamps.add(buildArtStamp(R.drawable.stamp_thumb_w_zhenqu_t, vectors));
    stamps.add(buildArtStamp(R.drawable.stamp_thumb_l_t, vectors));
    stamps.add(buildArtStamp(R.drawable.stamp_thumb_p_t, vectors));
    stamps.add(buildArtStamp(R.drawable.stamp_thumb_y_yang_t, vectors));

    return stamps;
  }

  /**
   * Returns a point half the scaled action bar size in from the screen's right edge, or 0 when the
   * action bar size is not positive. E.g. size 56, factor 2 and width 1080 give 1080 - 112 / 2 =
   * 1024.
   */
  public static int getMoreButtonX(Context context) {
    int actionBarSize = ViewUtil.getActionBarSize(context);
    if (actionBarSize > 0) {
      float density = ViewUtil.getScaleFactor(context);
      int intrinsicHeight = (int) (actionBarSize * density);
      return DisplayUtil.screenWidth - intrinsicHeight / 2;
    } else {
      return 0;
    }
  }

  /**
   * Maps an id to its group's first variant code. 2 to 5 give 201 to 501, 6 and above give 601,
   * and anything below 2 gives 100.
   */
  static int getStampGroupCode(int id) {
    if (id >= 6) {
      return 601;
    } else if (id == 5) {
      return 501;
    } else if (id == 4) {
      return 401;
    } else if (id == 3) {
      return 301;
    } else if (id == 2) {
      return 201;
    }
    return 100;
  }

  /**
   * Steps a variant code to the next one in its group and wraps at the end of the group. The
   * groups are 201-203, 301-304, 401-405, 501-503 and 601-603, so e.g. 304 goes to 301. Any other
   * value, including 100, gives 100.
   */
  static int rotateStampVariant(int vid) {
    switch (vid) {
      case 201:
        return 202;
      case 202:
        return 203;
      case 203:
        return 201;
      case 301:
        return 302;
      case 302:
        return 303;
      case 303:
        return 304;
      case 304:
        return 301;
      case 401:
        return 402;
      case 402:
        return 403;
      case 403:
        return 404;
      case 404:
        return 405;
      case 405:
        return 401;
      case 501:
        return 502;
      case 502:
        return 503;
      case 503:
        return 501;
      case 601:
        return 602;
      case 602:
        return 603;
      case 603:
        return 601;
      default:
        return 100;
    }
  }
}
