/*
 * Keeps Transition objects in a static map keyed by string, so a Transition stored while one
 * activity starts another can be found by key later. startActivityWithTransition attaches the
 * given view through fromScene() on a reset or new Transition, then starts the target activity
 * with its window animation suppressed. showTransitionWithListener, called with the same key,
 * attaches the activity's content view through toScene(), swaps in a WarpView textured from a
 * captured view and starts the run. When the run finishes with done true, it finishes the activity
 * and drops the key. playReverse runs a stored transition backwards.
 */
package com.privetra.common.widget.transition;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.privetra.common.graphics.ScaledSizes;
import com.privetra.common.image.ViewCapture;

import java.util.HashMap;
import java.util.Map;

public class TransitionManager {


	/**
	 * Static, so every instance sees one map and entries outlive any single activity; an entry
	 * stays until remove or a done finish in showTransitionWithListener.
	 */
	private static Map<String, Transition> transitions = new HashMap<String, Transition>();
	private static class SingletonHolder {
		static TransitionManager instance = new TransitionManager();
	}

	private TransitionManager() {
	}

	public static TransitionManager getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * 获取transiton
	 * 
	 * @param tag
	 *            用于生成和获取transiton的键值
	 * @return 返回一个<code>Transition</code>对象
	 */
	public Transition obtain(String tag) {
		// An existing entry is reset and reused, so obtain twice with one tag gives the same
		// object; a missing key or null value creates and stores a new one.
		if (TransitionManager.transitions.containsKey(tag)) {
			Transition ret = TransitionManager.transitions.get(tag);
			if (ret != null) {
				ret.reset();
				return ret;
			}
		}

		Transition ret = new Transition(tag);
		TransitionManager.transitions.put(tag, ret);
		return ret;
	}

	public Transition find(String tag) {
		return TransitionManager.transitions.get(tag);
	}

	public void remove(String tag) {
		TransitionManager.transitions.remove(tag);
	}

	public static void startActivityWithTransition(Activity activity, Class<?> newActivityClass, View transitionView, String keyString) {
		Intent intent = new Intent(activity, newActivityClass);
		TransitionManager.getInstance().obtain(keyString).fromScene().attach(transitionView, null);
		activity.startActivity(intent);

		// Called after startActivity so the launch gets no window animation and only the
		// transition is seen.
		TransitionUtils.suppressAnimation(activity);
	}
	
	public static void showTransition(Activity activity, String key, int id, int direction) {
		showTransitionWithListener(activity, key, id, direction, null);
	}
	
	public static void showTransitionWithListener(final Activity activity, final String key, final int id, final int direction, final TransitionCallback transitionCallback) {
		Transition transition = TransitionManager.getInstance().find(key);
		// With nothing stored under the key, nothing is attached or started and the callback is
		// never called.
		if (transition == null) {
			return;
		}
		// The content view goes to the to-scene; the WarpView is built only once the holder is
		// handed to onPrepare.
		transition.toScene().attach(activity.findViewById(android.R.id.content), new PrepareListener() {
			
			@Override
			public void onPrepare(TransitionHolder holder) {
				applyTransitionView(activity, direction, id, holder);
			}
			
		});
		transition.setCallback(new TransitionCallback() {
			
			@Override
			public void onStateChange(Transition transition, boolean isOut) {
				if (transitionCallback != null) {
					transitionCallback.onStateChange(transition, isOut);
				}
			}
			
			@Override
			public void onProgress(Transition transition, boolean isOut, float progress) {
				if (transitionCallback != null) {
					transitionCallback.onProgress(transition, isOut, progress);
				}
			}
			
			@Override
			public void onFinish(boolean done) {
				// Only a finish with done true closes the activity, suppresses its exit animation
				// and forgets the key; a false finish is just passed on.
				if (done) {
					activity.finish();
					TransitionUtils.suppressAnimation(activity);
					TransitionManager.getInstance().remove(key);
				}
				if (transitionCallback != null) {
					transitionCallback.onFinish(done);
				}
			}
		});
		transition.setDuration(ScaledSizes.scaled700Second());
		transition.start();
	}
	
	private static void applyTransitionView(final Activity activity, int direction, int id, TransitionHolder holder) {

		// direction is passed through unchanged, and the view with the given id is captured at
		// prepare time, not when the transition was set up.
		WarpView transitionView = new WarpView(activity);
		transitionView.setDirection(direction);
		transitionView.setTexture(ViewCapture.captureDrawingCache(activity.findViewById(id)));
		if (holder != null) {
			holder.replaceView(transitionView);
		}
	}

	public static void playReverse(Activity activity, String key) {
		Transition transition = TransitionManager.getInstance().find(key);
		// If the key has no transition, reverse throws on null and the activity is finished
		// instead, as it is for any other exception.
		try {
			transition.reverse();
		} catch (Exception e) {
			activity.finish();
		}
	}

}
