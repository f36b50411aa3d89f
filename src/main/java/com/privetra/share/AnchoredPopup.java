/*
 * Popup base class that positions its content relative to an anchor view. showAtOffset measures
 * the content, limits it to the screen size, then shifts the x and y offsets by the gravity codes,
 * starting from the anchor's bottom-left corner. With clipping on, the popup shows as a drop-down
 * of the anchor; otherwise it shows at window coordinates. dimBackground darkens what lies behind
 * a popup that is already showing.
 */
package com.privetra.share;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.widget.PopupWindowCompat;

import com.privetra.common.util.DisplayUtil;

public abstract class AnchoredPopup extends PopupWindow {

  public void showAnchored(View anchor, int vGravity, int hGravity, boolean clipToScreen) {
    showAtOffset(anchor, vGravity, hGravity, 0, 0, clipToScreen);
  }

  /**
   * One anchor position code serves as the vertical gravity; the content is centred horizontally
   * on the anchor.
   */
  public void showAtOffset(View anchor, int anchorPosition, int xOff, int yOff, boolean clipToScreen) {
    showAtOffset(anchor, anchorPosition, 0, xOff, yOff, clipToScreen);
  }

  // Gravity codes: 0 centers on the anchor, the other codes move the content beside it.
  public void showAtOffset(View anchor, int vGravity, int hGravity, int xOff, int yOff,
    boolean clipToScreen) {
    setClippingEnabled(clipToScreen);
    View contentView = getContentView();
    // WRAP_CONTENT sizes are measured UNSPECIFIED so the content reports its natural size, which
    // the gravity math needs.
    contentView.measure(toMeasureSpec(getWidth()), toMeasureSpec(getHeight()));

    int contentWidth = Math.min(contentView.getMeasuredWidth(), DisplayUtil.screenWidth);
    int contentHeight = Math.min(contentView.getMeasuredHeight(), DisplayUtil.screenHeight);

    // Without clipping, the offsets become the window coordinates of the anchor's bottom-left
    // corner, the same origin the drop-down uses when clipping.
    if (clipToScreen == false) {
      int[] loc = new int[2];
      anchor.getLocationInWindow(loc);
      xOff += loc[0];
      yOff += loc[1] + anchor.getHeight();
    }

    // Vertical codes: 1 puts the content above the anchor, 0 centres it on the anchor, 3 aligns
    // the tops, 4 aligns the bottoms, and any other code leaves it below. E.g. with an anchor 40
    // high, content 300 high and code 1, yOff drops by 340, so the content ends at the anchor's
    // top.
    switch (vGravity) {
      case 1:
        yOff -= contentHeight + anchor.getHeight();
        break;
      case 0:
        yOff -= contentHeight / 2 + anchor.getHeight() / 2;
        break;
      case 3:
        yOff -= anchor.getHeight();
        break;
      case 4:
        yOff -= contentHeight;
        break;
      default:
        break;
    }

    // Horizontal codes: 1 places the content left of the anchor, 2 to its right, 4 aligns the
    // right edges, and unlisted codes keep the left edges aligned. E.g. an anchor 100 wide,
    // content 200 wide and code 0 give xOff -50.
    switch (hGravity) {
      case 0:
        xOff += anchor.getWidth() / 2 - contentWidth / 2;
        break;
      case 1:
        xOff -= contentWidth;
        break;
      case 2:
        xOff += anchor.getWidth();
        break;
      case 4:
        xOff -= contentWidth - anchor.getWidth();
        break;
    }

    if (clipToScreen) {
      PopupWindowCompat.showAsDropDown(this, anchor, xOff, yOff, 0);
    } else {
      showAtLocation(anchor, Gravity.NO_GRAVITY, xOff, yOff);
    }
  }

  private static int getMeasureMode(int flag) {
    switch (flag) {
      case WindowManager.LayoutParams.WRAP_CONTENT:
        return View.MeasureSpec.UNSPECIFIED;
      default:
        return View.MeasureSpec.EXACTLY;
    }
  }

  private static int toMeasureSpec(int flag) {
    return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(flag), getMeasureMode(flag));
  }

  /**
   * Must run after the popup is shown, because it rewrites the window layout params of the popup's
   * root view. That root sits one or two levels above the content, depending on whether a
   * background drawable wraps the content and on the platform version.
   */
  protected static void dimBackground(PopupWindow popupWindow, float dimAmount) {
    View container;
    if (popupWindow.getBackground() == null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        container = (View) popupWindow.getContentView()
          .getParent();
      } else {
        container = popupWindow.getContentView();
      }
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        container = (View) popupWindow.getContentView()
          .getParent()
          .getParent();
      } else {
        container = (View) popupWindow.getContentView()
          .getParent();
      }
    }
    Context context = popupWindow.getContentView()
      .getContext();
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
    p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    p.dimAmount = dimAmount;
    wm.updateViewLayout(container, p);
  }
}
