/*
 * Keeps every signature overlay of the editor in a map from its saved id to the
 * SignatureController that shows it, and forwards drawing, touches, visibility and style edits to
 * those controllers. Each item carries an applyIndex. Only items whose index matches the requested
 * one, or that apply to all, are drawn, shown or reported by hasItemAt. Most per-item calls go
 * through findItem and return a fallback such as 0, -1, null or an empty string when the id is
 * unknown. removeItem also deletes the item from the last saved JSON on an io thread, while
 * removeItems and clearItems only drop items from memory.
 */
package com.privetra.fui.signature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;

import io.reactivex.Observable;

import com.google.gson.Gson;
import com.privetra.activity.BaseActivity;
import com.privetra.activity.LayoutListenerActivity;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.PersistUtil;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.editor.main.bottom.BottomPanel;
import com.privetra.fui.bz.main.history.action.SignatureAction;
import com.privetra.fui.bz.social.SocialDimens;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.saving.Param;
import com.privetra.saving.Saving;
import com.privetra.saving.SavingSignatureX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignatureManager {
    /**
     * Keyed by SavingSignatureX.id. put replaces any controller already stored under the same id,
     * so each new item needs a distinct id.
     */
    private final Map<Long, SignatureController> items = new HashMap<>();

    private int applyIndex;

    // 1: 状态已变化，2: x 靠近中心，4: y 靠近中心
    private long stateFlags;

    /**
     * 只在指定的index，item才显示
     */
    public boolean hasItemAt(int applyIndex) {
        // Returns at the first applicable controller, so the map's iteration order does not affect
        // the result.
        for (SignatureController controller : items.values()) {
            if (controller == null) {
                continue;
            }
            if (!isApplicable(controller, applyIndex)) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * 只在指定的index，item才显示
     */
    public void setApplyIndex(int applyIndex) {
        this.applyIndex = applyIndex;
        // Controllers for other indices are hidden, not removed, so they reappear when a matching
        // index is set again.
        for (SignatureController controller : items.values()) {
            if (controller == null) {
                continue;
            }
            // 只显示index符合的item
            controller.setVisible(isApplicable(controller, applyIndex));
        }
    }

    private static boolean isApplicable(SignatureController controller, int applyIndex) {
        if (controller == null) {
            return false;
        }
        // APPLY_TO_ALL matches whatever index is requested.
        if (controller.getParam().applyIndex == Param.APPLY_TO_ALL) {
            return true;
        }
        return controller.getParam().applyIndex == applyIndex;
    }

    public void setItemToggleOn(long id, boolean toggleOn, int position) {
        SignatureController item = findItem(id);
        if (item == null) {
            return;
        }
        // Unknown ids are ignored. The toggle state and position are stored on the item's params,
        // not on the controller.
        item.getParam().setToggleOn(toggleOn, position);
    }

    public void drawItems(Canvas canvas, int applyIndex) {
        for (SignatureController controller : items.values()) {
            if (controller == null) {
                continue;
            }
            // 只显示指定index的item
            if (!isApplicable(controller, applyIndex)) {
                continue;
            }
            // Draws onto the caller's canvas, filtered by the index argument rather than by the
            // stored applyIndex field.
            controller.drawSignature(canvas);
        }
    }

    /** The save calls this on its io thread; the handles fade on the main thread. */
    public void deselectAll() {
        for (SignatureController controller : items.values()) {
            if (controller != null) {
                FuiApplication.getInstance().runInBackground(controller::hideHandles);
            }
        }
    }

    public SignatureController addNewItem(ViewGroup container, int applyIndex, SignatureController.SignatureListener listener) {
        // whisper的初始位置，在容器的内部
        SavingSignatureX item = new SavingSignatureX();
        // Picks a random start point: x lies in [border, screenWidth - border) and y lies in
        // [offsetTop, screenHeight - offsetBottom - offsetTop). For example, if 100dp is 300px and
        // 200dp is 600px on a 1080x2160 screen, x falls in [300, 780) and y falls in [600, 960).
        int border = DisplayUtil.dpToPx(100);
        int offsetTop = DisplayUtil.dpToPx(200);
        int offsetBottom = DisplayUtil.dpToPx(200);
        Context context = container.getContext();
        if (context instanceof LayoutListenerActivity) {
            LayoutListenerActivity activity = (LayoutListenerActivity) context;
            // A scrollOffset larger than 200dp raises the bottom margin, which shrinks the range
            // that y can take.
            offsetBottom = Math.max(offsetBottom, activity.scrollOffset);
        }
        try {
            // nextInt throws when its bound is zero or negative, as happens on a screen too small
            // for these margins. The catch then places the item at half the screen width and one
            // third of the screen height.
            int x = border + UiHelper.random.nextInt(DisplayUtil.screenWidth - 2 * border);
            int y = offsetTop + UiHelper.random.nextInt(DisplayUtil.screenHeight - offsetBottom - 2 * offsetTop);
            item.setPosition(new Point(x, y));
        } catch (Exception e) {
            // 默认给个位置
            item.setPosition(new Point(DisplayUtil.screenWidth / 2, DisplayUtil.screenHeight / 3));
        }
        // 必须赋值，否则之后至少无法删除
        item.id = System.currentTimeMillis();
        // A newly created item is added with showConsole set to true. Other callers pass their own
        // flag to addItem.
        return addItem(container, item, true, listener);
    }

    public SignatureController addItem(ViewGroup container, SavingSignatureX item, boolean showConsole, SignatureController.SignatureListener listener) {
        SignatureController controller = new SignatureController(container, item, showConsole, listener);
        items.put(item.id, controller);
        return controller;
    }

    public void removeItems(List<SignatureController> toBeRemoved) {
        if (toBeRemoved == null) {
            return;
        }
        for (SignatureController controller : toBeRemoved) {
            if (controller == null) {
                continue;
            }
            // Each controller is dismissed before it is dropped from the map. Unlike removeItem,
            // this leaves the saved JSON untouched.
            controller.dismiss();
            items.remove(controller.getParam().id);
        }
    }

    public List<Long> removeEmptyItems() {
        // Ids are collected first and removed afterwards, because removing from the map while
        // iterating its values would throw ConcurrentModificationException.
        List<Long> emptyIds = new ArrayList<>();
        for (SignatureController controller : items.values()) {
            if (controller == null) {
                continue;
            }
            SavingSignatureX item = controller.getParam();
            if (item == null) {
                continue;
            }
            // An item counts as empty when pureContent() is null or "", as judged by
            // TextUtils.isEmpty.
            if (!TextUtils.isEmpty(item.pureContent())) {
                continue;
            }
            emptyIds.add(item.id);
        }

        for (long id : emptyIds) {
            // removeItem also deletes each of these items from storage.
            removeItem(id);
        }
        return emptyIds;
    }

    public long removeItem(long id) {
        SignatureController controller = findItem(id);
        if (controller == null) {
            // Long.MIN_VALUE means no item had this id. Otherwise the removed id is returned.
            return Long.MIN_VALUE;
        }
        controller.dismiss();
        items.remove(id);
        deleteFromStorage(id);
        return id;
    }

    public long getStateFlags() {
        return stateFlags;
    }

    /**
     * 判断当前触点是否靠近 whisper 的中心线，返回状态是否有变化
     */
    public boolean updateStateFlags(long id, boolean inside, int x, int y) {
        // The changed bit is cleared before the snapshot is taken, so before holds only proximity
        // bits 2 and 4. The final comparison therefore detects changes in those bits alone.
        long before = (stateFlags &= ~1L);
        SignatureController controller = findItem(id);
        // A missing controller, or a touch inside the item, clears both proximity bits.
        if (controller == null || inside) {
            // 重置状态
            stateFlags &= ~2L;
            stateFlags &= ~4L;
        } else {
            SavingSignatureX item = controller.getParam();
            if (item != null) {
                Point p = item.getPosition();
                if (p != null) {
                    // The position only decides which branch runs. Distances are measured to the
                    // controller's centers, and a touch counts as near only when it is strictly
                    // less than smallSpacing away on that axis.
                    int delta = SocialDimens.smallSpacing;
                    boolean nearCenterX = Math.abs(x - controller.getCenterX()) < delta;
                    boolean nearCenterY = Math.abs(y - controller.getCenterY()) < delta;
                    if (nearCenterX) {
                        stateFlags |= 2L;
                    } else {
                        stateFlags &= ~2L;
                    }
                    if (nearCenterY) {
                        stateFlags |= 4L;
                    } else {
                        stateFlags &= ~4L;
                    }
                } else {
                    // 如果没拿到位置，一律设为false
                    stateFlags &= ~2L;
                    stateFlags &= ~4L;
                }
            } else {
                // 如果没拿到item，一律设为false
                stateFlags &= ~2L;
                stateFlags &= ~4L;
            }
        }
        // Example: flags of 3 (changed, x near) become 2 at the start. If the touch is now near
        // only the y center, the flags become 4. That differs from 2, so bit 1 is added to make 5,
        // and the method returns true.
        if (before != stateFlags) {
            stateFlags |= 1L;
        }
        return PersistUtil.hasFlag(stateFlags, 1L);
    }

    public String getContent(long id) {
        SignatureController controller = findItem(id);
        if (controller == null) {
            // Returns null for an unknown id or missing params.
            return null;
        }
        SavingSignatureX item = controller.getParam();
        if (item == null) {
            return null;
        }
        return item.pureContent();
    }

    public SignatureController findItem(long id) {
        // Scans every value and matches on the params' id instead of using the map key, so each
        // lookup takes time linear in the number of items.
        for (SignatureController controller : items.values()) {
            if (controller == null) {
                continue;
            }
            SavingSignatureX item = controller.getParam();
            if (item == null) {
                continue;
            }
            if (item.id != id) {
                continue;
            }
            return controller;
        }
        return null;
    }

    public int getItemCount() {
        return items.size();
    }

    public void updatePosition(SignatureAction action) {
        if (action == null) {
            return;
        }
        // Moves each controller whose id matches the action to that absolute point. Nothing moves
        // when the action's position is null.
        for (SignatureController controller : items.values()) {
            if (controller == null) {
                continue;
            }
            SavingSignatureX item = controller.getParam();
            if (item == null) {
                continue;
            }
            if (item.id != action.getId()) {
                continue;
            }
            Point position = action.getPosition();
            if (position == null) {
                continue;
            }
            controller.moveTo(position.x, position.y);
        }
    }

    /**
     * Shifts every item by the same delta, regardless of applyIndex or visibility.
     */
    public void offsetItems(int dx, int dy) {
        for (SignatureController controller : items.values()) {
            if (controller == null) {
                continue;
            }
            controller.moveBy(dx, dy);
        }
    }

    public void clearItems() {
        for (SignatureController controller : items.values()) {
            if (controller == null) {
                continue;
            }
            controller.dismiss();
        }
        // The map is cleared after the loop so it is never changed during iteration. The saved
        // JSON is left as it is.
        items.clear();
    }

    public boolean dispatchTouch(MotionEvent event) {
        // The first controller whose handleDown accepts the event claims it. When items overlap,
        // HashMap order decides which controller is tried first.
        for (SignatureController controller : items.values()) {
            if (controller == null) {
                continue;
            }
            if (controller.handleDown(event)) {
                return true;
            }
        }
        return false;
    }

    public boolean toggleBackgroundsUntilShown() {
        for (SignatureController controller : items.values()) {
            if (controller == null) {
                continue;
            }
            // Stops after the first controller whose toggle returns true, so later controllers
            // stay untoggled. toggleAllBackgrounds below toggles every one.
            if (controller.toggleBackground()) {
                return true;
            }
        }
        return false;
    }

    public boolean toggleAllBackgrounds() {
        boolean active = false;
        for (SignatureController controller : items.values()) {
            if (controller == null) {
                continue;
            }
            // The non-short-circuit OR keeps toggling every controller and reports whether any of
            // them returned true.
            active |= controller.toggleBackground();
        }
        return active;
    }

    public boolean setItemColor(long id, boolean background, int color) {
        SignatureController controller = findItem(id);
        if (controller == null) {
            return false;
        }
        // background chooses whether color goes to the background or the foreground. The true
        // result only means the id was found.
        controller.setBgOrFgColor(background, color);
        return true;
    }

    public int toggleItemSkew(long id) {
        SignatureController controller = findItem(id);
        if (controller == null) {
            return 0;
        }
        // The controller's result is cast to int, which drops any fractional part.
        return (int) controller.toggleSkew();
    }

    public int toggleItemVertical(long id) {
        SignatureController controller = findItem(id);
        if (controller == null) {
            return 0;
        }
        return controller.toggleVertical();
    }

    public int toggleItemBackground(long id) {
        int result = 0;
        SignatureController controller = findItem(id);
        if (controller == null) {
            return 0;
        }
        // Returns 0 for an unknown id, 1 when toggleBackground returns true and 2 when it returns
        // false.
        if (controller.toggleBackground()) {
            result = 1;
        } else {
            result = 2;
        }
        return result;
    }

    public int getApplyIndex(long id) {
        SignatureController controller = findItem(id);
        if (controller == null) {
            // Returns -1 for an unknown id or missing params.
            return -1;
        }
        SavingSignatureX item = controller.getParam();
        if (item == null) {
            return -1;
        }
        return item.applyIndex;
    }

    public void editItemText(long id) {
        SignatureController controller = findItem(id);
        if (controller == null) {
            return;
        }
        controller.hideHandles();
        controller.showKeyboard();
        controller.attachFocusListener();
    }

    /**
     * The scale, shadow and alpha setters return 0 for an unknown id. Otherwise they return
     * whatever value the controller derives from the progress.
     */
    public float setItemScale(long id, int progress) {
        SignatureController controller = findItem(id);
        if (controller == null) {
            return 0.0F;
        }
        return controller.setScaleProgress(progress);
    }

    public float setItemShadow(long id, int progress) {
        SignatureController controller = findItem(id);
        if (controller == null) {
            return 0.0F;
        }
        return controller.setShadowProgress(progress);
    }

    public int toggleItemBold(long id) {
        SignatureController controller = findItem(id);
        if (controller == null) {
            return 0;
        }
        return controller.toggleBold();
    }

    public float getItemAngle(long id) {
        SignatureController controller = findItem(id);
        if (controller == null) {
            return 0.0F;
        }
        return controller.getAngle();
    }

    public float setItemAlpha(long id, int progress) {
        SignatureController controller = findItem(id);
        if (controller == null) {
            return 0.0F;
        }
        return controller.setAlphaProgress(progress);
    }

    public String setItemFont(long id, String fontName) {
        SignatureController controller = findItem(id);
        if (controller == null) {
            // Returns an empty string for an unknown id. Otherwise it returns the controller's
            // applyFont result.
            return "";
        }
        return controller.applyFont(fontName);
    }

    public List<SavingSignatureX> getSavableSignatures() {
        List<SavingSignatureX> list = new ArrayList<>();
        for (SignatureController controller : items.values()) {
            if (controller == null) {
                continue;
            }
            SavingSignatureX item = controller.getParam();
            if (item == null) {
                continue;
            }
            // Only items whose needSave() is true are included. The list holds the params objects
            // themselves as stored on the controllers.
            if (!item.needSave()) {
                continue;
            }
            list.add(item);
        }
        return list;
    }

    /**
     * 删除存储中的数据
     */
    private void deleteFromStorage(long id) {
        // The deletion runs on the RxJava io scheduler. The subscription is not kept, so callers
        // are not told when the deletion finishes.
        Observable.fromCallable(() -> runDelete(id))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe();
    }

    private Integer runDelete(long id) {
        // 从保存的数据里面移除该whisper
        deleteSaved(id);
        // Returns a non-null value because RxJava 2's fromCallable treats a null result as an
        // error.
        return 1;
    }

    private void deleteSaved(long id) {
        // step1 判断是否存在
        if (id < 1) {
            return;
        }
        FuiApplication context = FuiApplication.getInstance();
        Saving saving = BottomPanel.loadSaving(context);
        // step2 是否有数据
        if (saving == null) {
            return;
        }
        if (AppUtils.isEmpty(saving.signaturex)) {
            return;
        }
        // step3 循环删除
        int size = saving.signaturex.size();
        int newSize = saving.signaturex.size();
        // After remove(i), the next element shifts into slot i, so i is stepped back and newSize
        // is reduced to recheck that slot. For example, with ids [5, 5, 7] and id 5, both 5s are
        // removed, then 7 is checked and kept.
        for (int i = 0; (i < newSize); i++) {
            SavingSignatureX item = saving.signaturex.get(i);
            if (item == null) {
                continue;
            }
            if (item.id != id) {
                continue;
            }
            saving.signaturex.remove(i);
            newSize -= 1;
            i -= 1;
        }
        // Writes back only when at least one entry was removed, which it finds by comparing the
        // list size with the size taken before the loop.
        if (saving.signaturex.size() >= size) {
            return;
        }
        // step4 保存
        Gson gson = new Gson();
        // The whole Saving object is serialized with a new Gson, and the result replaces the last
        // saved JSON.
        AppPreferences.setLastSavingJson(context, gson.toJson(saving));
    }
}
