/*
 * Concrete stamp screen: when an export has neither type flag, it opens a share popup anchored to
 * the art editor, and choosing item 100 shares the exported file. Edited and new stamps are
 * ignored. It forces the background switcher on and sizes the popup panel from the art editor's
 * bottom buttons.
 */
package com.privetra.stamp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.privetra.common.image.BitmapUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.share.ShareIntents;
import com.privetra.share.ShareItemListener;
import com.privetra.share.ShowcaseController;
import com.privetra.stamp.edit.entity.StampRecord;

import java.util.ArrayList;

public class StampEditActivity extends BaseStampActivity {

	private final ShowcaseController showcase = new ShowcaseController(true, 2, 1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must happen before super.onCreate, which reads this extra to decide whether to set up
		// the background switcher.
		if (getIntent() != null) {
			getIntent().putExtra("key_bg_can_white", true);
		}
		super.onCreate(savedInstanceState);
		postShareOffsetUpdate();
	}

	private void postShareOffsetUpdate() {
		postTask(this::updateShareOffset);
	}

	/**
	 * A top below 1 leaves the height unchanged; otherwise, for example, screen height 2000 and
	 * top 1700 give a panel height of 300.
	 */
	private void updateShareOffset() {
		int top = artEditor.getBottomRightButtonsTop();
		if (top < 1) {
			return;
		}
		showcase.setPanelHeight(DisplayUtil.screenHeight - top);
	}

	@Override
	protected boolean dismissShowcase() {
		boolean showing = showcase.isShowing();
		if (showing) {
			showcase.hide();
		}
		return showing;
	}

	@Override
	protected void onOtherStamp(StampRecord stamp) {
		showShareShowcase(stamp);
	}

	private void showShareShowcase(final StampRecord record) {
		if (showcase.isShowing()) {
			return;
		}
		// With no exported file there is nothing to share, so no popup opens.
		if (record.getFile() == null) {
			return;
		}
		showcase.setListener(new ShareItemListener() {
			@Override
			public void onShareItemClicked(int id2) {
				onShareTypeChosen(record, id2);
			}
		});
		showcase.show(artEditor);
	}

	private void onShareTypeChosen(StampRecord former, int id2) {
		handleShareType(this, former, former.getFile().getAbsolutePath(), null, id2);
		// The record's bitmap is recycled once sharing is handled; handleShareType itself gets
		// null here.
		BitmapUtils.recycleAll(new Bitmap[]{former.getBitmap()});
	}

	public static boolean handleShareType(androidx.appcompat.app.AppCompatActivity activity, StampRecord former, String path,
			Bitmap bitmap, int id) {
		// Only id 100 shares; every id still returns true and has its bitmap argument recycled.
		if (id == 100) {
			shareStamp(former, path);
		}
		BitmapUtils.recycleAll(new Bitmap[]{bitmap});

		return true;
	}

	private static void shareStamp(StampRecord former, String path) {
		ArrayList<Uri> authorities = new ArrayList<>();
		authorities.add(Uri.fromFile(former.getFile()));
		Context context = StampManager.getContext();
		// Tries a multi-image share first; if no activity handles it, it falls back to a
		// single-image share built from path as a file URI.
		try {
			ShareIntents.shareImages(context, authorities);
		} catch (ActivityNotFoundException e) {
			ShareIntents.shareImage(context, Uri.parse("file://" + path));
		}
	}

	@Override
	protected void onEditedStamp(StampRecord record) {

	}

	@Override
	protected void onNewStamp(StampRecord record) {

	}
}
