/*
 * Builds a floating add button with an arc of item buttons that differs between the frame page and
 * other pages, and turns the menu's raw events into a stream of selected item ids. The ActionMenu
 * is created only when the buildMenu stream is subscribed, and it is stored in rayMenu for
 * closeMenu and getRayMenuView. A press records the item, and the next ITEM_NONE event emits it.
 * Long presses skip the stream and go to the listener set through setLongClickListener.
 */
package com.privetra.fui.bz.social.main;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import com.privetra.common.graphics.Size;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.FrequencyLimiter;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.widget.fab.ActionButton;
import com.privetra.common.widget.fab.ActionItemIds;
import com.privetra.common.widget.fab.ActionMenu;
import com.privetra.common.widget.fab.ActionMenuListener;
import com.privetra.common.widget.fab.ItemButton;
import com.privetra.common.widget.fab.MenuBackground;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.w.round.RoundImage;

/**
 * Floating add button with an arc of action items. The chosen item id is emitted through the
 * stream returned by buildMenu.
 */
public class RayMenuView
{
	// Ids of the ray menu items; ITEM_NONE means no item is selected.
	static final int ITEM_NONE = 0;
	/**
	 * Each id is a distinct power of two from 64 to 8192.
	 */
	static final int ITEM_STAMP = 64;
	static final int ITEM_PUZZLE = 128;
	static final int ITEM_COMMENT = 256;
	static final int ITEM_POSTER = 512;
	static final int ITEM_AUSPICIOUS = 1024;
	static final int ITEM_PUBLISH = 2048;
	static final int ITEM_VIDEO = 4096;
	static final int ITEM_DAY_LIST = 8192;

    /**
     * Null until the buildMenu stream is subscribed; getRayMenuView dereferences it without a
     * check, while closeMenu allows null.
     */
    private ActionMenu rayMenu = null;
	/**
	 * Read at each long-press event, so it takes effect whether it is set before or after
	 * buildMenu.
	 */
	private RayLongClickListener longClickListener;

	public interface RayLongClickListener
	{
		void onRayLongClick(int rayItem);
	}

	/**
	 * The stream never completes; each subscription builds a new button and menu and replaces
	 * rayMenu.
	 */
	public Observable<Integer> buildMenu(final Context context, final Size iconSize, final boolean frameAction)
	{
		return Observable.create((ObservableOnSubscribe<Integer>) emitter ->
		{
			// The main button uses a 48dp content view in the grey or red style, while items use
			// 36dp icons.
			View addIcon = createGreyIcon(context, frameAction, R.drawable.ic_v_add_white);

			ActionButton fab = new ActionButton.Builder(context).setContentView(addIcon, new FrameLayout.LayoutParams(DisplayUtil.dpToPx(48), DisplayUtil.dpToPx(48))).setPosition(4).setMargin(iconSize).build();

			final ViewGroup container = (ViewGroup) fab.getActivityContentView();

			fab.setId(R.id.fab);

			int iconDimen = DisplayUtil.dpToPx(36);

			FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(iconDimen, iconDimen);

			// A single item builder is reused, and its content view is replaced before each build.
			final ItemButton.Builder itemBuilder = new ItemButton.Builder(context);
			final MenuBackground menuBackground = new MenuBackground();

			ActionMenu.Builder builder = new ActionMenu.Builder(context);

			// Frame page items are puzzle, poster, stamp, auspicious and publish; elsewhere they
			// are video, poster, stamp, auspicious and comment, each added in that order.
			if (frameAction)
			{
				builder.addItem(ITEM_PUZZLE, itemBuilder.setContentView(createIcon(context, frameAction, R.drawable.ic_v_puzzle_round), iconLayoutParams).build());
			}

			if (!frameAction)
			{
				builder.addItem(ITEM_VIDEO, itemBuilder.setContentView(createIcon(context, frameAction, R.drawable.ic_v_ray_video), iconLayoutParams).build());
			}

			builder.addItem(ITEM_POSTER, itemBuilder.setContentView(createIcon(context, frameAction, R.drawable.ic_v_ray_poster), iconLayoutParams).build());
			builder.addItem(ITEM_STAMP, itemBuilder.setContentView(createIcon(context, frameAction, R.drawable.ic_v_ray_stamp), iconLayoutParams).build());

			builder.addItem(ITEM_AUSPICIOUS, itemBuilder.setContentView(createIcon(context, frameAction, R.drawable.ic_v_ray_auspicious), iconLayoutParams).build());

			if (!frameAction)
			{
				builder.addItem(ITEM_COMMENT, itemBuilder.setContentView(createIcon(context, frameAction, R.drawable.ic_v_ray_pen), iconLayoutParams).build());
			}

			if (frameAction)
			{
				builder.addItem(ITEM_PUBLISH, itemBuilder.setContentView(createIcon(context, frameAction, R.drawable.ic_v_ray_pen_feather), iconLayoutParams).build());
			}

			rayMenu = builder
					.attachTo(fab)
					.setStateListener(new ActionMenuListener()
					{
						// The item that was pressed but not yet reported; it is reset to ITEM_NONE
						// after each emission.
						int selectedId = ITEM_NONE;

						@Override
						public void onMenuToggled(ActionMenu filterMenu, boolean closing)
						{
							// Whenever the background toggle emits true, the menu is closed
							// through rayMenu.
							menuBackground.toggle(context, container, closing).subscribe((Consumer<Boolean>) show ->
							{
								if (show)
								{
									rayMenu.close(true);
								}
							});
						}

						@Override
						public void onItemEvent(int itemId)
						{
							// Long-press events carry an encoded id that ActionItemIds decodes.
							// They are forwarded only when a listener is set and never reach the
							// stream.
							if (ActionItemIds.isLongClick(itemId))
							{
								if (longClickListener != null)
								{
									longClickListener.onRayLongClick(ActionItemIds.getItemId(itemId));
								}
							}
							else if (itemId == ITEM_NONE)
							{
								// An ITEM_NONE event reports the pending press. After a press on
								// ITEM_POSTER, selectedId is 512; the next ITEM_NONE emits 512 and
								// resets it, and a further ITEM_NONE emits nothing.
								if (selectedId != ITEM_NONE)
								{
									emitter.onNext(selectedId);
									selectedId = ITEM_NONE;
								}
							}
							else
							{
								// Any other id only gives press feedback on the background and
								// remembers the id.
								menuBackground.onItemPressed(container);
								selectedId = itemId;
							}
						}

						@Override
						public boolean onPreOpen()
						{
							// Off the frame page this returns false. On it, the position hint is
							// shown and true is returned only when FrequencyLimiter grants the
							// FrameToastHint key; otherwise it returns false.
							if (!frameAction)
							{
								return false;
							}

							if (FrequencyLimiter.tryConsume(FrequencyLimiter.LimitKey.FrameToastHint))
							{
								ToastUtils.showHint(FuiApplication.getInstance(), R.string.frame_position_hint);
								return true;
							}

							return false;
						}
					})
					.setStartAngle(175)
					.setEndAngle(278)
					.build();
		});
	}

	public void setLongClickListener(RayLongClickListener listener)
	{
		this.longClickListener = listener;
	}

    public View getRayMenuView()
    {
        return rayMenu.getView();
    }

	/**
	 * Returns true only when the menu exists and was open, after asking it to close.
	 */
	public boolean closeMenu()
	{
		if (rayMenu == null)
		{
			return false;
		}

		if (!rayMenu.isOpen())
		{
			return false;
		}

		rayMenu.close(true);

		return true;
	}

	/**
	 * Item icons use the red style on the frame page and black elsewhere; createGreyIcon differs
	 * only in using grey instead of black.
	 */
	private View createIcon(Context context, boolean frameAction, int drawableResId)
	{
		RoundImage itemIcon = new RoundImage(new ContextThemeWrapper(context, frameAction ? R.style.RayBtnRed : R.style.RayBtnBlack), null, 0);
		itemIcon.setImageResource(drawableResId);
		return itemIcon;
	}

	private View createGreyIcon(Context context, boolean frameAction, int drawableResId)
	{
		RoundImage itemIcon = new RoundImage(new ContextThemeWrapper(context, frameAction ? R.style.RayBtnRed : R.style.RayBtnGrey), null, 0);
		itemIcon.setImageResource(drawableResId);
		return itemIcon;
	}
}
