/*
 * Hosts an art editor and an official editor, and the official switch's checked state picks the
 * active one. onCreate binds the same stamp to both editors: the "data" extra, or a new one if it
 * is absent. The more action asks for storage permission, exports from the active editor with the
 * current bgMode, and dispatchStamp sends the result by type flags to one of three abstract hooks.
 * Lifecycle callbacks drive the official editor's physics only when jumpEnabled is true.
 */
package com.privetra.stamp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.privetra.activity.DefaultAnimCompatActivity;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.ViewGroupAnimator;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.rxpermission.PermissionHelper;
import com.privetra.saving.SavingStampX;
import com.privetra.track.Logger;
import com.privetra.stamp.edit.StampEditorArt;
import com.privetra.stamp.edit.StampEditorOfficial;
import com.privetra.stamp.edit.entity.StampRecord;

public abstract class BaseStampActivity extends DefaultAnimCompatActivity
		implements StampEditorArt.Callback {

	protected StampEditorArt artEditor;
	private StampEditorOfficial officialEditor;
	private com.sybetia.switcher.Switcher officialSwitch;
	/**
	 * Drawn once per instance; when false, setJumpOn gets false and every physics call on the
	 * official editor is skipped.
	 */
	private final boolean jumpEnabled = PersistUtil.random.nextInt(100) > 30;
	/**
	 * Passed to exportStamp: 0 by default, -1 once setupBgSwitcher runs, then 0 or -1 from
	 * onBgToggled.
	 */
	private int bgMode = 0;

	/**
	 * Does nothing for a dead activity; the extra makes onCreate show the background switcher, and
	 * results come back under request code 17000.
	 */
	public static void launch(final Activity activity, final Class<? extends BaseStampActivity> cls) {
		if (!ActivityUtils.isAlive(activity)) {
			return;
		}
		Intent intent = new Intent(activity, cls);
		intent.putExtra("key_bg_can_white", true);
		activity.startActivityForResult(intent, 17000);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.welcome_stamp);
		setContentView(R.layout.activity_stamp);
		artEditor = findViewById(R.id.art_stamp);
		officialEditor = findViewById(R.id.official_stamp);
		officialSwitch = findViewById(R.id.art_official_switcher);
		int visibility = StampManager.isOfficialVisible() ? View.VISIBLE : View.GONE;
		officialSwitch.setVisibility(visibility);

		SavingStampX stamp = (SavingStampX) getIntent().getSerializableExtra("data");
		if (stamp == null) {
			stamp = new SavingStampX();
		}
		// Copied to a final local because stamp is reassigned above and so cannot be captured by
		// the lambda.
		final long stampType = stamp.getStamp_type();
		postTask(() -> updateSwitch(stampType));
		officialSwitch.setOnCheckedChangeListener(this::onOfficialToggled);
		artEditor.setCallBack(this);

		officialEditor.setJumpOn(jumpEnabled);

		artEditor.bindStamp(stamp);
		officialEditor.bindStamp(stamp);
		if (getIntent().getBooleanExtra("key_bg_can_white", false)) {
			setupBgSwitcher();
		}

	}

	private void updateSwitch(final long stampType) {
		if (PersistUtil.hasFlag(stampType, 1024L)) {
			officialSwitch.setChecked(true, true);
		} else {
			officialSwitch.setChecked(false, true);
		}
	}

	/**
	 * Returns Unit so the method reference fits the Kotlin listener; showing ends by focusing the
	 * official text and starting physics, hiding ends by stopping physics and focusing the art
	 * text.
	 */
	private kotlin.Unit onOfficialToggled(final Boolean show) {
		if (show) {
			ViewGroupAnimator.showWithDuration(officialEditor, this::onOfficialShown, 800);
		} else {
			ViewGroupAnimator.hide(officialEditor, this::onArtShown, 800, 100);
		}
		return kotlin.Unit.INSTANCE;
	}

	private void onOfficialShown() {
		officialEditor.requestTextFocus();
		resumeEditor();
	}

	private void onArtShown() {
		pauseEditor();
		artEditor.requestTextFocus();
	}

	private void setupBgSwitcher() {
		com.sybetia.switcher.Switcher button = findViewById(R.id.bg_switcher);
		button.setVisibility(View.VISIBLE);
		// Starts at -1 to match the off state of onBgToggled.
		bgMode = -1;
		button.setOnCheckedChangeListener(this::onBgToggled);
	}

	private kotlin.Unit onBgToggled(final Boolean isOn) {
		int bgMode = isOn ? 0 : -1;
		this.bgMode = bgMode;
		int msg;
		// For example, isOn true gives 0 and the transparent message; false gives -1 and the white
		// message.
		if (bgMode == -1) {
			msg = R.string.stamp_bg_white;
		} else {
			msg = R.string.stamp_bg_transparent;
		}

		ToastUtils.show(msg);
		return kotlin.Unit.INSTANCE;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After this, isOfficialMode reads false.
		officialSwitch.setChecked(false, false);
	}

	@Override
	protected boolean onHomeAction(final View home) {
		// A closed showcase consumes the home action; otherwise the activity finishes and false is
		// returned.
		boolean dismiss = dismissShowcase();
		if (dismiss) {
			return true;
		}
		finish();
		return false;
	}

	@Override
	public void finish() {
		super.finish();
		AppUtils.hideKeyboard(this, artEditor);
	}

	@Override
	protected boolean onMoreAction(final View more) {
		// Returns false at once; the export runs later, when the permission result arrives.
		PermissionHelper.requestStorage(this).subscribe(this::exportIfGranted, BaseStampActivity::logPermissionError);
		return false;
	}

	/**
	 * A denied permission does nothing, and an editor with no content shows a toast instead of
	 * exporting; both editors export with the same bgMode.
	 */
	private void exportIfGranted(final Boolean granted) {
		if (!granted) {
			return;
		}
		AppUtils.hideKeyboard(this, artEditor);

		if (isOfficialMode()) {
			if (!officialEditor.hasMainText()) {
				ToastUtils.show(R.string.stamp_empty);
				return;
			}
			officialEditor.exportStamp(bgMode).subscribe(this::dispatchStamp, this::logExportError);
		} else {
			if (!artEditor.hasContent()) {
				ToastUtils.show(R.string.stamp_empty);
				return;
			}
			artEditor.exportStamp(bgMode).subscribe(this::dispatchStamp, this::logExportError);
		}
	}

	@SuppressWarnings("unused")
	private static void logPermissionError(Throwable t) {
		PermissionHelper.handleError(t);
	}

	private void logExportError(final Throwable t) {
		Logger.debug(getClass().getSimpleName(), t, "");
	}

	private boolean isOfficialMode() {
		return officialSwitch.isChecked();
	}

	/**
	 * Success handler for exportStamp from either editor.
	 */
	private void dispatchStamp(final StampRecord record) {
		final SavingStampX bean = record.getSavedStamp();
		// Bit 1 is tested before bit 2, so a type with both bits set only reaches
		// onEditedStamp.
		if (PersistUtil.hasFlag(bean.getStamp_type(), 1L)) {
			onEditedStamp(record);
		} else if (PersistUtil.hasFlag(bean.getStamp_type(), 2L)) {
			onNewStamp(record);
		} else {
			onOtherStamp(record);
		}
	}

	@Override
	public void onBackPressed() {
		// A closed showcase consumes the press before any mode handling.
		boolean dismiss = dismissShowcase();
		if (dismiss) {
			return;
		}
		// When isOfficialMode is true, back flips the official switch instead of asking to exit.
		if (isOfficialMode()) {
			// isOn is always true here, so this unchecks the switch and returns to the art editor.
			boolean isOn = officialSwitch.isChecked();
			officialSwitch.setChecked(!isOn, true);
		} else {
			confirmExit();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!jumpEnabled) {
			return;
		}
		// Physics is paused on start and restarted by onResume only in official mode.
		officialEditor.pausePhysics();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// In art mode, resume and pause leave physics untouched.
		if (!isOfficialMode()) {
			return;
		}
		resumeEditor();

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!isOfficialMode()) {
			return;
		}
		pauseEditor();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!jumpEnabled) {
			return;
		}
		officialEditor.clearPhysics();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!jumpEnabled) {
			return;
		}
	}

	private void resumeEditor() {
		if (!jumpEnabled) {
			return;
		}
		officialEditor.startPhysics();
	}

	private void pauseEditor() {
		if (!jumpEnabled) {
			return;
		}
		officialEditor.stopPhysics();
	}

	@Override
	public void logMessage(String value) {
		Logger.debug(getClass().getSimpleName(), "%s", value);
	}

	/**
	 * The hooks receive the exported record: edited when flag 1 is set, new when only flag 2 is
	 * set, other when neither is set.
	 */
	protected abstract void onEditedStamp(StampRecord record);

	protected abstract void onNewStamp(StampRecord record);

	protected abstract void onOtherStamp(StampRecord record);

	/**
	 * Returns true when a showcase was open and has just been closed; back and home then do
	 * nothing more.
	 */
	protected abstract boolean dismissShowcase();
}
