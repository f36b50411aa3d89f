package com.privetra.fui.biz.social.main.action;

import androidx.lifecycle.MutableLiveData;

/**
 * App-wide channels of the social actions: lists observe them forever while attached.
 */
public final class SocialEvents {
	private static final MutableLiveData<LikeEvent> LIKES = new MutableLiveData<>();
	private static final MutableLiveData<StatusRemovedEvent> REMOVALS = new MutableLiveData<>();
	
	private SocialEvents() {
	}
	
	public static MutableLiveData<LikeEvent> likes() {
		return LIKES;
	}
	
	public static MutableLiveData<StatusRemovedEvent> removals() {
		return REMOVALS;
	}
}
