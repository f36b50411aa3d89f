/*
 * Handler that timestamps each dispatch and, for messages with an entry in a static label map,
 * builds a duration string on the main thread and drops the entry.
 */
package com.privetra.common.graphics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class TimingHandler extends Handler {
	private long dispatchStartTime;
	
	/**
	 * Binds to the calling thread's looper.
	 */
	public TimingHandler() {
		super(Looper.myLooper());
	}
	
	public TimingHandler(Looper looper) {
		super(looper);
	}
	
	@Override
	public boolean sendMessageAtTime(Message msg, long when) {
		return super.sendMessageAtTime(msg, when);
	}
	
	@Override
	public void dispatchMessage(Message msg) {
		dispatchStartTime = System.currentTimeMillis();
		super.dispatchMessage(msg);
		// Checked after super.dispatchMessage so the elapsed time covers the handling itself.
		if (messageLabels.containsKey(msg)) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				String durationInfo = "duration:" + (System.currentTimeMillis() - dispatchStartTime) + ' ' + messageLabels.get(msg);
				messageLabels.remove(msg);
			}
		}
	}
	
	private static Map<Message, String> messageLabels = new HashMap<>();
}
