/*
 * Forwards each handled message to a callback along with a weakly held context, so the handler
 * does not keep that context alive; the callback receives null once it has been collected.
 */
package com.privetra.common.graphics;

import android.content.Context;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakCallbackHandler extends TimingHandler {
	private final WeakReference<Context> contextRef;
	private final Callback callback;
	
	public WeakCallbackHandler(Context context, Callback callback) {
		contextRef = new WeakReference<>(context);
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		callback.handleMessage(contextRef.get(), msg);
	}
	
	public interface Callback {
		void handleMessage(Context activity, Message msg);
	}
}
