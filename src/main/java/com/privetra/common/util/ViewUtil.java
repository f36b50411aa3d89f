/*
 * Stateless view and canvas helpers: theme lookups for action bar size and selectable backgrounds,
 * orientation checks, outline-based corner rounding, a two-layer circle drawable, action bar
 * lookup, bulk click-listener wiring, cursor placement in an EditText, rect checks, and clip calls
 * with a fallback op. Overloads forward to a single worker, so views that are missing or null and
 * invalid cursor positions are skipped in one place.
 */
package com.privetra.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privetra.common.R;
import com.privetra.common.image.ColorUtils;
import com.privetra.track.Logger;

import java.util.List;

public class ViewUtil {

    public static int getActionBarSize(Context ctx) {
        final TypedValue typedValue = new TypedValue();
        // Resolves the theme's actionBarSize attribute and converts its complex dimension to
        // pixels with the current metrics; a theme without it gives 0.
        if (ctx.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, ctx.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static float getScaleFactor(Context ctx) {
        // Any orientation other than portrait, including undefined, gets the larger 1.5 factor.
        if (!isPortrait(ctx)) {
            return 1.5f;
        }
        return 1.2f;
    }

    public static boolean isPortrait(Context ctx) {
        return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static void setRoundCorners(View view, final float radius) {
        // The outline is computed from the view's size each time it is requested, so the corners
        // follow later resizes; clipToOutline then clips the drawn content to it.
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    public static Drawable createCircleDrawable(int color) {
        GradientDrawable inner = new GradientDrawable();
        inner.setShape(GradientDrawable.OVAL);
        inner.setColor(color);

        GradientDrawable outer = new GradientDrawable();
        outer.setShape(GradientDrawable.OVAL);
        outer.setColor(ColorUtils.adjustHsvReversed(color, 0.5f));

        // The outer oval, in a colour from ColorUtils.adjustHsvReversed, lies beneath; the inner
        // oval is inset 1px from the right and bottom, leaving a 1px edge of the outer colour on
        // those sides.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{outer, inner});
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        layerDrawable.setLayerInset(1, 0, 0, 1, 1);

        return layerDrawable;
    }

    public static View findActionBarView(Activity activity) {
        // Activities implementing ToolbarProvider skip the id lookup.
        if (activity instanceof ToolbarProvider) {
            return ((ToolbarProvider) activity).getToolbar();
        }
        // AppCompat defines the container id in the app's own package and the platform one lives
        // in "android", so the lookup package follows the activity type.
        final String packageName = (activity instanceof AppCompatActivity)
                ? activity.getPackageName() : "android";
        final View containerView = activity.findViewById(
                activity.getResources().getIdentifier("action_bar_container", "id", packageName));
        if (containerView == null) {
            return null;
        }

        // The inner view is searched with com.privetra.common's R.id.action_bar, and only inside
        // that container.
        return containerView.findViewById(R.id.action_bar);
    }

    public static void setClickListeners(Activity activity,
                                         View.OnClickListener clickListener, Integer[] viewIds1, Integer... viewIds2) {
        // The two id sets are merged by AppUtils.concat and then handled as one list.
        setClickListeners(activity, clickListener, AppUtils.concat(viewIds1, viewIds2));
    }

    public static void setClickListeners(Activity activity,
                                         View.OnClickListener clickListener, Integer... ids) {
        // Ids without a matching view are skipped, so one shared id list can serve layouts that
        // lack some of the views.
        for (Integer id : ids) {
            View view = activity.findViewById(id);
            if (view == null) {
                continue;
            }
            view.setOnClickListener(clickListener);
        }
    }

    public static void setClickListeners(ViewGroup parent,
                                         View.OnClickListener clickListener, Integer... ids) {
        for (Integer id : ids) {
            View view = parent.findViewById(id);
            if (view == null) {
                continue;
            }
            view.setOnClickListener(clickListener);
        }
    }

    public static void moveCursorToEnd(EditText editText) {
        setCursorAtText(editText, editText.getText().toString());
    }

    public static void setCursorAtText(EditText editText, String text) {
        // A null text puts the cursor at 0, otherwise just after its last character.
        setCursorPosition(editText, (text == null) ? 0 : text.length());
    }

    public static void setCursorPosition(EditText editText, int position) {
        // Negative positions are ignored; a position past the text length makes setSelection throw
        // IndexOutOfBoundsException, which is logged and not rethrown.
        if (position < 0) {
            return;
        }
        try {
            editText.setSelection(position);
        } catch (IndexOutOfBoundsException exception) {
            Logger.error("NovaFui", exception, "");
        }
    }

    public static boolean isEmptyRect(Rect rect) {
        // A null rect, or one less than 1px wide or tall, counts as empty.
        return rect == null || rect.height() < 1 || rect.width() < 1;
    }

    public static boolean isOnScreen(Rect rect) {
        if (ViewUtil.isEmptyRect(rect)) {
            return false;
        }
        // Only the top-left corner is tested; the right and bottom edges are never compared with
        // any screen size.
        if (rect.top < 0) {
            return false;
        }
        if (rect.left < 0) {
            return false;
        }
        return true;
    }

    /**
     * Recent Android targets accept only INTERSECT and DIFFERENCE as ops and throw for the rest;
     * the fallback intersects, so such requests clip by intersection. The result tells whether the
     * clip left is non-empty.
     */
    public static boolean clipPathSafe(Canvas canvas,
                                       Path path, Region.Op op1) {
        boolean clipChanged;
        try {
            clipChanged = canvas.clipPath(path, op1);
        } catch (IllegalArgumentException error) {
            // Fall back to plain intersect clipping when the op is rejected.
            clipChanged = canvas.clipPath(path);
        }
        return clipChanged;
    }

    public static boolean clipRectSafe(Canvas canvas,
                                       float left, float top, float right, float bottom, Region.Op op1) {
        boolean clipChanged;
        try {
            clipChanged = canvas.clipRect(left, top, right, bottom, op1);
        } catch (IllegalArgumentException error) {
            // Fall back to plain intersect clipping when the op is rejected.
            clipChanged = canvas.clipRect(left, top, right, bottom);
        }
        return clipChanged;
    }

    public static boolean clipRectSafe(Canvas canvas,
                                       Rect rect, Region.Op op1) {
        // rect must be non-null; its int edges are widened to floats.
        return clipRectSafe(canvas, rect.left, rect.top, rect.right, rect.bottom, op1);
    }

    public static void setSelectableBackground(Context ctx, List<View> views) {
        // Lists that AppUtils.isEmpty reports as empty return before any theme lookup.
        if (AppUtils.isEmpty(views)) {
            return;
        }
        setSelectableBackground(ctx, views.toArray(new View[views.size()]));
    }

    public static void setSelectableBackground(Context ctx, View... views) {
        TypedValue typedValue = new TypedValue();
        // The attribute is resolved once and its resource id is shared by every view; if it does
        // not resolve, resourceId stays 0 and setBackgroundResource(0) leaves the views with no
        // background.
        ctx.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        for (View v : views) {
            if (v == null) {
                continue;
            }
            v.setBackground(null);
            v.setBackgroundResource(typedValue.resourceId);
        }
    }

    /**
     * Lets an activity hand its own Toolbar to findActionBarView instead of the id-based search.
     */
    public interface ToolbarProvider {
        Toolbar getToolbar();
    }

}
