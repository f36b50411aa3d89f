/*
 * Finds which view a touch landed on and records crash traces through TraceLogger. findTouchedView
 * descends the hierarchy using isTouchInside and reuses one ViewNode, rewriting its view and path
 * as it goes. describeView turns a view into a short label, and the class also keeps the
 * application context for other classes.
 */
package com.privetra.localoger;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.privetra.concurrent.BackgroundRunner;
import com.privetra.localoger.cache.TraceLogger;

public class ViewTracker {
  private static Context appContext;

  public static void setAppContext(Context context) {
    appContext = context.getApplicationContext();
  }

  public static Context getAppContext() {
    return appContext;
  }

  /**
   * A TextView is described by its text; any other view by the id or class name taken from its
   * toString.
   */
  public static String describeView(View view) {
    String str = view.toString();
    return view instanceof TextView ? ((TextView) view).getText().toString() : extractViewId(str);
  }

  public static String extractViewId(String str) {
    // Requires a '{' in the string. For "android.widget.Button{a1 V.E 0,0-10,10 #7f01 app:id/ok}",
    // the class part gives Button and the id part then replaces it with ok.
    String name = str.substring(0, str.indexOf('{'));
    name = name.substring(name.lastIndexOf('.') + 1);
    int index = str.indexOf("app:id/");
    if (index > -1) {
      name = str.substring(index + "app:id/".length(), str.lastIndexOf('}'));
    }
    return name;
  }

  public static ViewNode findTouchedView(ViewNode vn, MotionEvent e, int index) {
    // A view that carries the ignore tag cuts off its whole subtree.
    Object ignore = vn.view == null ? null : vn.view.getTag(R.id.track_ignore_tag);
    if (ignore != null) {
      return null;
    }
    if (isTouchInside(vn.view, e)) {
      vn.hitCount++;
      // Appends the class and index to the path, giving something like
      // ".FrameLayout[0].Button[2]".
      vn.path = vn.path + '.' + vn.view.getClass().getSimpleName() + "[" + index + "]";
      if (!(vn.view instanceof ViewGroup)) {
        return vn;
      } else if ((vn.view instanceof AbsListView)) {
        return null;
      } else {
        ViewGroup vg = (ViewGroup) vn.view;
        int childCount = vg.getChildCount();
        if (childCount == 0) {
          return vn;
        } else {
          ViewNode node = null;
          String parentPath = vn.path;
          // Children are tried from last to first, so the child drawn on top wins. The path is
          // reset to the parent's before each try.
          for (int i = childCount - 1; i >= 0; i--) {
            vn.view = vg.getChildAt(i);
            vn.path = parentPath;
            node = findTouchedView(vn, e, i);
            if (node != null) {
              break;
            }
          }
          // Null when no child holds the touch, with the node left on the last child tried.
          return node;
        }
      }
    } else {
      return null;
    }

  }

  private static boolean isTouchInside(View v, MotionEvent event) {
    boolean result = false;
    if (v != null && v.getVisibility() == View.VISIBLE) {
      int x = (int) event.getRawX();
      int y = (int) event.getRawY();
      int[] location = new int[2];
      v.getLocationOnScreen(location);
      int left = location[0];
      int top = location[1];
      int right = left + v.getWidth();
      int bottom = top + v.getHeight();
      // Strict comparisons leave out the edges: with left 100 and width 50, x counts only from 101
      // to 149.
      if (x > left && x < right && y > top && y < bottom) {
        result = true;
      }
    }

    return result;
  }

  public static void trackAsync(boolean isException, final String stackTrace) {
    BackgroundRunner.execute(() -> {
      trackNow(stackTrace);
    });
  }

  private static void trackNow(String stackTrace) {
    recordEvent(stackTrace);
  }

  public static boolean recordEvent(String stackTrace) {
    logDebug("tr:" + stackTrace);
    // Appends "->" to the trace and returns whether the logger's write succeeded.
    return TraceLogger.getInstance().write(stackTrace + "->");
  }

  public static void logDebug(String msg) {
  }
}
