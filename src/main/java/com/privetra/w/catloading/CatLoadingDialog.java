/*
 * Shows a loading dialog drawn as a cat face whose mouth and eyes spin while two eyelids blink.
 * onCreateDialog builds the dialog, the animations and the view references, and keeps them in
 * fields until onDismiss clears the dialog. onStart attaches the rotations and starts the eyelids,
 * and onStop resets and clears them, so both depend on onCreateDialog having run. Dismissal and
 * user cancel are reported through the optional listener and callback.
 */
package com.privetra.w.catloading;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

/**
 * 描述：  一个简单的加载弹框
 */
public class CatLoadingDialog extends androidx.fragment.app.DialogFragment {

	private Animation headAnim;
	private Animation leftEyeAnim;
	private Animation rightEyeAnim;
	private TextView messageView;
	private Dialog dialog;
	private View mouseView;
	private View eyeLeftView;
	private View eyeRightView;
	private EyelidView eyelidLeft;
	private EyelidView eyelidRight;
	private DismissListener dismissListener;
	private Runnable cancelCallback;

	/**
	 * Does nothing until onCreateDialog has built the views. An empty message hides the text view.
	 */
	public void setMessage(String message) {
		if (messageView == null) {
			return;
		}
		messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		messageView.setText(message);
	}

	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Reuses the cached dialog while it exists, so repeated calls keep the same views and
		// animations.
		if (dialog == null) {
			dialog = new Dialog(requireActivity(), R.style.lib_catloading_cart_dialog) {
				@Override public void onBackPressed() {
					super.onBackPressed();
				}
			};

			dialog.setContentView(R.layout.lib_catloading);
			dialog.setCanceledOnTouchOutside(false);
			// A touch outside never closes it. Back follows the fragment's own cancelable flag, which
			// DialogFragment copies onto the dialog after this (LoadingActivity sets it from its extra).
			dialog.setCancelable(false);
			dialog.getWindow().setGravity(Gravity.CENTER);

			float degree = 20;//旋转的角度
			// The head turns from 340 to -20 degrees, one full backward turn that ends where it
			// started, so each infinite repeat joins without a jump. The pivot is the view's
			// centre.
			headAnim = new RotateAnimation(360 - degree, 0 - degree, Animation.RELATIVE_TO_SELF, 0.5f,
			                               Animation.RELATIVE_TO_SELF, 0.5f);
			headAnim.setRepeatCount(Animation.INFINITE);
			headAnim.setDuration(LoadingDurations.getRotateDuration());

			// Each eye spins one full backward turn per rotate period, in step with the head.
			leftEyeAnim =
					new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			leftEyeAnim.setRepeatCount(Animation.INFINITE);
			leftEyeAnim.setDuration(LoadingDurations.getRotateDuration());

			rightEyeAnim =
					new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rightEyeAnim.setRepeatCount(Animation.INFINITE);
			rightEyeAnim.setDuration(LoadingDurations.getRotateDuration());

			// One linear interpolator keeps every spin at a constant speed, so a repeat shows no
			// pause or easing.
			LinearInterpolator interpolator = new LinearInterpolator();
			headAnim.setInterpolator(interpolator);
			//利用 android 动画
			leftEyeAnim.setInterpolator(interpolator);
			rightEyeAnim.setInterpolator(interpolator);

			View decorView = dialog.getWindow().getDecorView();
			messageView = (TextView) decorView.findViewById(R.id.text);
			mouseView = decorView.findViewById(R.id.mouse);
			eyeLeftView = decorView.findViewById(R.id.eye_left);
			eyeRightView = decorView.findViewById(R.id.eye_right);
			eyelidLeft = (EyelidView) decorView.findViewById(R.id.eyelid_left);
			eyelidLeft.setColor(Color.parseColor("#d0ced1"));
			// Starting from full, the eyelid covers the top half of the eye and opens once its
			// progress passes the halfway point.
			eyelidLeft.setFromFull(true);
			eyelidRight = (EyelidView) decorView.findViewById(R.id.eyelid_right);
			eyelidRight.setColor(Color.parseColor("#d0ced1"));
			eyelidRight.setFromFull(true);

			headAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {
				}

				@Override public void onAnimationEnd(Animation animation) {
				}

				// Each head turn, every 2000 ms, restarts both eyelid animations, so the blinks
				// stay lined up with the turn.
				@Override public void onAnimationRepeat(Animation animation) {
					eyelidLeft.restart();
					eyelidRight.restart();
				}
			});
		}

		return dialog;
	}

	@Override public void onStart() {
		super.onStart();
		// Relies on onCreateDialog having found these views. A call before it fails on null.
		mouseView.setAnimation(headAnim);
		eyeLeftView.setAnimation(leftEyeAnim);
		eyeRightView.setAnimation(rightEyeAnim);
		eyelidLeft.startEyelid();
		eyelidRight.startEyelid();
	}

	@Override public void onStop() {
		super.onStop();
		// Resetting before clearing returns each rotation to its start angle, so the next onStart
		// spins from the beginning.
		headAnim.reset();
		leftEyeAnim.reset();
		rightEyeAnim.reset();
		mouseView.clearAnimation();
		eyeLeftView.clearAnimation();
		eyeRightView.clearAnimation();
		eyelidLeft.stopEyelid();
		eyelidRight.stopEyelid();
	}

	@Override public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The next onCreateDialog call then builds a fresh dialog and new views.
		this.dialog = null;
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}

	@Override public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Runs only on cancel, not on a plain dismiss. Dialog cancel still goes on to dismiss, so
		// the dismiss listener also fires.
		if (cancelCallback != null) {
			cancelCallback.run();
		}
	}

	/**
	 * Runs when the user cancels the dialog (back or a touch outside, where cancelable).
	 */
	public void setCancelCallback(Runnable cancelCallback) {
		this.cancelCallback = cancelCallback;
	}

	public boolean isShowing() {
		// False once dismissed, since onDismiss sets the dialog field to null.
		return dialog != null && dialog.isShowing();
	}

	/**
	 * set DismissListener
	 *
	 * @param dismissListener DismissListener
	 */
	public void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}
}
