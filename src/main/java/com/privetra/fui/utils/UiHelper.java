/*
 * Static helpers shared across the UI. They include gates that combine connectivity, the net
 * toggle, the API limiter and server config, and colors derived from one shared Swatch set through
 * setColorScheme. There are also dp-based sizes and column widths, conversion of menu resources
 * into VipItem lists, file ordering, random particles and error reporting. colorScheme and random
 * are the shared state, and the color getters fall back to fixed colors while no scheme is set.
 */
package com.privetra.fui.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.privetra.common.image.ColorUtils;
import com.privetra.common.palette.Swatch;
import com.privetra.common.util.AppLauncher;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.NetworkUtil;
import com.privetra.common.util.ViewUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.widget.effect.particle.DriftParticle;
import com.privetra.common.widget.effect.particle.Particle;
import com.privetra.common.widget.effect.particle.RiseParticle;
import com.privetra.common.widget.effect.particle.SwayParticle;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.editor.main.MainActivity;
import com.privetra.fui.bz.bundle.util.LabeledDrawableItem;
import com.privetra.fui.editor.main.MainView;
import com.privetra.fui.border.main.frame.FrameFilter;
import com.privetra.fui.net.config2.ConfigManager;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.utils.api.limit.ApiLimiter;
import com.privetra.fui.utils.theme.ThemeTinter;
import com.privetra.localoger.cache.ThrowsLogger;
import com.privetra.nettoggle.NetToggleGate;
import com.privetra.nettoggle.NetToggleManager;
import com.privetra.saving.item.VipItem;
import com.privetra.track.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class UiHelper 
{
	/**
	 * Built from the application instance when the class loads, so FuiApplication must already
	 * exist.
	 */
	public static final LayoutInflater inflater = LayoutInflater.from(FuiApplication.getInstance());

	/**
	 * Shared with CardTheme.randomBackground and randomParticle.
	 */
	public static final Random random = new Random();

	private static Swatch colorScheme = null;

	/**
	 * This one color serves as both the default background and the fallback, and isFallbackColor
	 * compares against it exactly.
	 */
	private static final int whiteColor = Color.parseColor("#FEFEFE");
	public static final int defaultBackground = UiHelper.whiteColor;
	private static final int fallbackColor = whiteColor;

	/**
	 * As an ARGB int, -1 is 0xFFFFFFFF, opaque white; getTitleTextColor and getInverseTextColor
	 * switch between it and black.
	 */
	private static int unsetColor = -1;
	private static int blackColor = Color.BLACK;

	/**
	 * Phase 0 is used here; DashSpec.dashOffset is not applied.
	 */
	public static final DashPathEffect dashEffect = new DashPathEffect(DashSpec.dashIntervals, 0);

	public static int selectedIndex;

	public static boolean isNetworkEnabled()
	{
		// Both the device connection and NetToggleGate must allow it.
		return NetworkUtil.isNetworkConnected(FuiApplication.getInstance()) && NetToggleGate.isNetAllowed();
	}

	/**
	 * Whether a fetch may go out now: the net toggle has not shut calls off after repeated failures.
	 */
	public static boolean isFetchAllowed()
	{
		return NetToggleManager.getInstance().isEnabled();
	}

	public static boolean isTrafficControlled()
	{
		// When the limiter reports a limit, this also shows a toast, so the caller only needs to
		// stop.
		if (ApiLimiter.isLimited(FuiApplication.getInstance(), 
				new int[]{860}))
		{
			ToastUtils.show(R.string.api_traffic_control);
			return true;
		}
		return false;
	}

	/**
	 * Review mode: the build is published through the store whose review the server config gates
	 * (AuditTag.Huawei). The store is the manifest's UMENG_CHANNEL meta-data.
	 */
	public static boolean isFeatureLocked()
	{
		try
		{
			FuiApplication app = FuiApplication.getInstance();
			android.os.Bundle metaData = app.getPackageManager()
					.getApplicationInfo(app.getPackageName(), android.content.pm.PackageManager.GET_META_DATA).metaData;
			// Missing meta-data or a missing channel yields false.
			return metaData != null && "huawei".equalsIgnoreCase(metaData.getString("UMENG_CHANNEL"));
		}
		catch (android.content.pm.PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * Paid and online-only entries (VIP, official stamp, profile phone) show unless pay is
	 * stopped, which before any config arrives means review mode.
	 */
	public static boolean isOnlineAllowed()
	{
		return !ConfigManager.getInstance().isStopPay();
	}

	public static boolean canUseAllProducts()
	{
		return ConfigManager.getInstance().isAllProductCanUse();
	}

	public static boolean shouldShowPayIcon()
	{
		// isDebugMode always returns false, so this returns true and the config flag is not read.
		return !isDebugMode() || ConfigManager.getInstance().isShowPayIcon();
	}

	public static boolean isDebugMode()
	{
		return false;
	}

	public static int getColor(int color) 
	{
		return ContextCompat.getColor(FuiApplication.getInstance(), color);
	}

	public static int wrapIndex(int index)
	{
		// For example, 7 gives 2; Java's remainder keeps the sign, so -3 stays -3.
		return index % 5;
	}

	public static int getActionBarOffset(Context context) 
	{
		int actionBarHeight = ViewUtil.getActionBarSize(context);
		if(actionBarHeight > 0)
		{
			// For example, an action bar of 112 px at scale 1.0 gives f = 112 and an offset of
			// screenWidth - 56; a missing action bar gives 0.
			int f = (int)(actionBarHeight * ViewUtil.getScaleFactor(context));
			return DisplayUtil.screenWidth - (f / 2);
		}
		return 0;
	}


	public static void clearColorScheme(){
		colorScheme = null;
	}

	public static void setColorScheme(Swatch baseDefault) 
	{
		colorScheme = baseDefault;
	}

	public static boolean isFallbackColor(int color)
	{
		return color == fallbackColor;
	}

	public static int getStrokeWidth()
	{
		return DisplayUtil.dpToPx(1.5f);
	}

	public static int getSmallSpacing()
	{
		return DisplayUtil.dpToPx(6);
	}

	public static int getSmallGap(){
		return DisplayUtil.dpToPx(6);
	}

	public static int getMediumPadding()
	{
		return DisplayUtil.dpToPx(12);
	}

	public static int getAccentColor()
	{
		return colorScheme == null ? Color.RED : colorScheme.getTitleColor();
	}

	public static int getHandlerSizeHalf()
	{
		return DisplayUtil.getDimen(R.dimen.handler_size_half);
	}

	public static int getInverseTextColor() 
	{
		// Returns black when the title text is white, and white otherwise.
		return getTitleTextColor() == unsetColor ? blackColor : unsetColor;
	}

	public static int getTitleTextColor()
	{
		int color = colorScheme == null ? Color.RED : colorScheme.getTitleColor();
		// Dark scheme colors get white text and light ones get black; with no scheme, red is
		// tested.
		return ColorUtils.isDarkColor(color)?unsetColor:blackColor;
	}

	public static int blendWithScheme(int color)
	{
		// Without a scheme, ColorUtils.replaceAlpha is applied with red; with one, the title color
		// is adjusted against the given color with factor 0.5.
		return colorScheme==null?ColorUtils.replaceAlpha(color, Color.RED):ColorUtils.adjustColorWithAlpha(colorScheme.getTitleColor(), color, 0.5f);
	}

	public static int clampToMinSize(int progressPercent) 
	{
		int min = DisplayUtil.dpToPx(17);
		// For example, at density 3, 17 dp is 51 px, so 30 becomes 51 and 80 stays 80.
		return progressPercent < min ? min : progressPercent;
	}

	public static void applyThemeTo(androidx.appcompat.app.AppCompatActivity activity, MainView view, MainActivity mainActivity)
	{
		int invertColor = colorScheme == null ? Color.MAGENTA : ColorUtils.invertColor(colorScheme.getRgb());
		ThemeTinter.apply(activity, view, mainActivity, invertColor);
	}
	
	public static List<VipItem> getMenuItems(Context context, FrameFilter frameFilter, int menuRes)
	{
		// A PopupMenu with no anchor serves only as a source of an empty Menu for the MenuInflater
		// to fill.
		Menu menu = new PopupMenu(context, null).getMenu();
		MenuInflater menuInflater = new MenuInflater(context);
		menuInflater.inflate(menuRes, menu);
		return collectMenuItems(context, frameFilter, menu);
	}

	private static List<VipItem> collectMenuItems(Context context, FrameFilter frameFilter, Menu menu)
	{
		List<VipItem> menuItems = new ArrayList<>();
		for (int index = 0; index < menu.size(); index++)
		{
			MenuItem item = menu.getItem(index);
			if (item.isVisible() && item.isEnabled())
			{
				// Each item id must also name an integer resource; its value becomes resId and is
				// what frameFilter tests.
				int headerResourceId = context.getResources().getInteger(item.getItemId());
				if (frameFilter != null && !frameFilter.accepts(headerResourceId))
				{
					continue;
				}
				LabeledDrawableItem headerItem = new LabeledDrawableItem();
				headerItem.resId = headerResourceId;
				headerItem.label = item.getTitle().toString();
				headerItem.icon = item.getIcon();
				// selected follows the item's checkable flag, not its checked state.
				headerItem.selected = item.isCheckable();
				menuItems.add(headerItem);
			}
		}
		return menuItems;
	}

	public static LinearLayout.LayoutParams createColumnParams(Context context, int totalColumns)
	{
		long width = getColumnWidth(totalColumns);
		return createLayoutParams(context, width);
	}

	public static LinearLayout.LayoutParams createLayoutParams(Context context, long width)
	{
		return new LinearLayout.LayoutParams((int) width, (int) context.getResources().getDimension(R.dimen.crop_bottom_height));
	}

	public static int getColumnWidth(int totalColumns)
	{
		if (totalColumns < 1)
		{
			return DisplayUtil.screenWidth;
		}
		final int minWidth = DisplayUtil.dpToPx(50);
		// For example, with a 1080 px screen and 50 dp = 150 px: 4 columns need 600 < 1080, so
		// each gets 270. 8 columns need 1200, so each gets 150 and the row is wider than the
		// screen.
		if (minWidth * totalColumns < DisplayUtil.screenWidth)
		{
			return Math.round((float) DisplayUtil.screenWidth / totalColumns);
		}
		return minWidth;
	}

	public static void reportError(Throwable e)
	{
		// The throwable is sent both to ThrowsLogger and to the tracking Logger.
		ThrowsLogger.getInstance().logThrowable(e);
		Logger.logError("JoeyFui", e, "");
	}

	public static boolean canUseLocalData()
	{
		// Because isDebugMode is false, this reduces to hasActivePlan.
		if (isDebugMode() && !AppLauncher.isAnyShortVideoAppInstalled(FuiApplication.getInstance()))
		{
			return true;
		}
		return ProductManager.getInstance().hasActivePlan();
	}

	public static void sortFiles(File[] files)
	{
		if (files == null)
		{
			return;
		}
		// Sorts in place; a null array is ignored.
		Arrays.sort(files, UiHelper::compareFileNames);
	}

	// names with "_" come first, ordered by the three characters after it
	private static int compareFileNames(File file1, File file2)
	{
		String name1 = file1.getName();
		String name2 = file2.getName();
		int name1Index = name1.indexOf("_");
		int name2Index = name2.indexOf("_");
		if (name1Index > -1)
		{
			if (name2Index > -1)
			{
				// Both names need at least three characters after the underscore, or substring
				// throws. For example, "a_002.png" sorts before "b_010.png" because "002" < "010".
				return name1.substring(name1Index + 1, name1Index + 4).compareTo(name2.substring(name2Index + 1, name2Index + 4));
			}
			return -1;
		}
		if (name2Index > -1)
		{
			return 1;
		}
		return name1.compareTo(name2);
	}
	


	public static Particle randomParticle() 
	{
		int i = UiHelper.random.nextInt(3);
		Particle anim;
		switch (i)
		{
			// Index 1 gives RiseParticle, 2 gives SwayParticle and 0 gives DriftParticle, each
			// with a chance of one in three.
			case 1 -> anim = new RiseParticle();
			case 2 -> anim = new SwayParticle();
			default -> anim = new DriftParticle();
		}
		return anim;
	}

	public static void runSafely(Runnable runSafely)
	{
		if(runSafely == null)
		{
			return;
		}
		try
		{
			runSafely.run();
		}
		catch (Exception e)
		{
			// On failure, the same runnable is rescheduled once through runInBackgroundDelayed
			// after 500 ms, so its work may be started twice.
			FuiApplication.getInstance().runInBackgroundDelayed(runSafely, 500);
		}
	}
	
	public static String getStringRes(int resId)
	{
		return FuiApplication.getInstance().getString(resId);
	}

	public static boolean isNetworkConnected(Context context)
	{
		boolean isNetworkConnected = NetworkUtil.isNetworkConnected(context);
		if(!isNetworkConnected)
		{
			// The toast text comes from the given context, so the context must not be null.
			ToastUtils.show(context.getString(R.string.not_network_hint));
		}
		return isNetworkConnected;
	}

	public static class DashSpec
	{
		/**
		 * A 3 dp dash and a 2 dp gap; these values are computed when DashSpec first loads, which
		 * dashEffect triggers.
		 */
		public static final float[] dashIntervals = new float[] { DisplayUtil.dpToPx(3), DisplayUtil.dpToPx(2) };
		public static final int dashOffset = DisplayUtil.dpToPx(1.6f);
	}

}
