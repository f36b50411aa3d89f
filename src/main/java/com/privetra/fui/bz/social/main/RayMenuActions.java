/*
 * Connects the ray menu to app navigation. setupRayMenu registers a long-press handler that shows
 * the item's label as a toast, then builds the menu and subscribes to the item ids it emits.
 * handleRayItem routes each emitted id to a screen after a feature-block check; the day list and
 * publish items also request storage permission first. Stream errors go to UiHelper.
 */
package com.privetra.fui.bz.social.main;

import io.reactivex.functions.Consumer;
import com.privetra.activity.BaseActivity;
import com.privetra.common.graphics.Size;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.days.list.DayListActivity;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.auspicious.AuspiciousActivity;
import com.privetra.fui.crop.CropBuilder;
import com.privetra.fui.bz.fc.FakeCommentActivity;
import com.privetra.fui.bz.puzzle.PuzzlePickActivity;
import com.privetra.fui.splash.welcome.WelcomeFlow;
import com.privetra.fui.utils.PermissionUtils;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.rxpermission.PermissionHelper;
import com.privetra.track.ButtonType;
import com.privetra.track.analytics.EventTracker;
import com.privetra.video.VideoPickActivity;

public class RayMenuActions
{
    public static void setupRayMenu(final BaseActivity activity, final RayMenuView rayMenuView, final boolean onFramePage)
    {
	    bindRayClicks(rayMenuView);
	    createRayMenu(activity, rayMenuView, onFramePage);
    }

    private static void createRayMenu(final BaseActivity activity, final RayMenuView rayMenuView, final boolean onFramePage)
    {
	    // The margin given to the menu's button is Size(1dp, 1dp) off the frame page and Size(3dp,
	    // bottom navigation height) on it.
	    final Size fabIconSize = !onFramePage ? new Size(DisplayUtil.dpToPx(1), DisplayUtil.dpToPx(1)) : new Size(DisplayUtil.dpToPx(3), DisplayUtil.getDimen(R.dimen.bottom_navigation_height));

	    // The subscription handles every id the menu emits, each one of the RayMenuView ITEM_
	    // constants, for as long as the stream lives.
	    rayMenuView.buildMenu(activity, fabIconSize, onFramePage).subscribe((Consumer<Integer>) integer ->
	    {
		    handleRayItem(activity, integer);
	    }, (Consumer<Throwable>) throwable ->
	    {
		    reportError(throwable);
	    });
    }

    /**
     * The boxed id is unboxed for each comparison, so branches match by value. Every item except
     * publish returns silently when feature 131 is blocked, before any screen or permission
     * prompt.
     */
    private static void handleRayItem(BaseActivity activity, Integer integer)
    {
	    if (integer == RayMenuView.ITEM_STAMP)
	    {
		    if (AppPreferences.isFeatureBlocked(activity, new int[]{131}))
		    {
			    return;
		    }

		    WelcomeFlow.startCropPickType13(activity);
	    }
	    else if (integer == RayMenuView.ITEM_POSTER)
	    {
		    if (AppPreferences.isFeatureBlocked(activity, new int[]{131}))
		    {
			    return;
		    }

		    WelcomeFlow.startCropPickType16(activity);
	    }
	    else if (integer == RayMenuView.ITEM_PUZZLE)
	    {
		    if (AppPreferences.isFeatureBlocked(activity, new int[]{131}))
		    {
			    return;
		    }

		    PuzzlePickActivity.start(activity);
	    }
	    else if (integer == RayMenuView.ITEM_COMMENT)
	    {
		    if (AppPreferences.isFeatureBlocked(activity, new int[]{131}))
		    {
			    return;
		    }

		    FakeCommentActivity.start(activity);
	    }
	    else if (integer == RayMenuView.ITEM_VIDEO)
	    {
		    if (AppPreferences.isFeatureBlocked(activity, new int[]{131}))
		    {
			    return;
		    }

		    VideoPickActivity.start(activity);
	    }
	    else if (integer == RayMenuView.ITEM_AUSPICIOUS)
	    {
		    if (AppPreferences.isFeatureBlocked(activity, new int[]{131}))
		    {
			    return;
		    }

		    AuspiciousActivity.start(activity);
	    }
	    else if (integer == RayMenuView.ITEM_DAY_LIST)
	    {
		    if (AppPreferences.isFeatureBlocked(activity, new int[]{131}))
		    {
			    return;
		    }

		    // The day list opens only from the permission stream's success callback; a permission
		    // error goes to PermissionHelper.handleError instead.
		    PermissionHelper.requestStorage(activity).compose(PermissionUtils.bindTo(activity))
		            .subscribe(aBoolean ->
		            {
			            DayListActivity.start(activity);
		            }, throwable ->
		            {
			            PermissionHelper.handleError(throwable);
		            });
	    }
	    else if (integer == RayMenuView.ITEM_PUBLISH)
	    {
		    // Publish asks for read access first and checks feature 111 only after the permission
		    // stream emits, so a blocked feature still triggers the permission prompt.
		    PermissionHelper.requestStorageRead(activity).compose(PermissionUtils.bindTo(activity)).subscribe(aBoolean ->
		    {
			    if (AppPreferences.isFeatureBlocked(activity, new int[]{111}))
			    {
				    return;
			    }

			    CropBuilder.pickFromPath(activity);
			    // HPublish is tracked after the picker starts and never when the feature is
			    // blocked.
			    EventTracker.track(activity, ButtonType.HPublish);
		    }, throwable ->
		    {
			    PermissionHelper.handleError(throwable);
		    });
	    }
    }

	private static void reportError(Throwable throwable)
	{
		UiHelper.reportError(throwable);
	}

	private static void bindRayClicks(final RayMenuView rayMenuView)
    {
	    rayMenuView.setLongClickListener(new RayMenuView.RayLongClickListener()
	    {
		    @Override
		    public void onRayLongClick(int rayItem)
		    {
			    showRayToast(rayItem);
		    }
	    });
    }

	/**
	 * Maps a long-pressed item to its label; ITEM_DAY_LIST and any unknown id keep -1, so no toast
	 * is shown.
	 */
	private static void showRayToast(int rayItem)
	{
		int labelResId = -1;

		if (rayItem == RayMenuView.ITEM_VIDEO)
		{
			labelResId = R.string.ray_video;
		}
		else if (rayItem == RayMenuView.ITEM_PUZZLE)
		{
			labelResId = R.string.ray_puzzle;
		}
		else if (rayItem == RayMenuView.ITEM_POSTER)
		{
			labelResId = R.string.ray_poster;
		}
		else if (rayItem == RayMenuView.ITEM_STAMP)
		{
			labelResId = R.string.ray_stamp;
		}
		else if (rayItem == RayMenuView.ITEM_COMMENT)
		{
			labelResId = R.string.ray_comment;
		}
		else if (rayItem == RayMenuView.ITEM_PUBLISH)
		{
			labelResId = R.string.ray_publish;
		}
		else if (rayItem == RayMenuView.ITEM_AUSPICIOUS)
		{
			labelResId = R.string.ray_auspicious;
		}

		if (labelResId != -1)
		{
			ToastUtils.showToast(FuiApplication.getInstance(), labelResId);
		}
	}
}
