/*
 * Main-feed request parameters: type and cursor come from the caller, category is read from
 * AppPreferences once at construction, and setFresh marks subType as FRESH.
 */
package com.privetra.fui.bz.social.entity.status;

import com.privetra.fui.FuiApplication;
import com.privetra.fui.utils.prefs.AppPreferences;

public class StatusParamMain extends StatusParam {
	/**
	 * Stays 0, not SubType.UNKNOWN, until setFresh runs.
	 */
	private         long    subType;
	private final   long    type;
	private final   long    category;
	
	public StatusParamMain(int type, long cursor) {
		this.category = AppPreferences.getStatusFetchCategory(FuiApplication.getInstance());
		this.type = type;
		this.cursor = cursor;
	}
	
	public long getCategory() {
		return category;
	}
	
	public void setFresh() {
		this.subType = SubType.FRESH;
	}
	
	/**
	 * These annotation types only hold int constants for the feed type and subtype.
	 */
	public @interface Type {
		int Time          = 1;
		int Hot           = 2;
		int Follow        = 3;
	}
	
	public @interface SubType {
		int UNKNOWN         = -1;
		int FRESH           = 1;
	}
}
