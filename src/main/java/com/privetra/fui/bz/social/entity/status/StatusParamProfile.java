/*
 * Profile-feed request parameters: type and cursor are set at construction, the target uid via
 * setTuid, and the From origin via setFrom, which returns this for chaining.
 */
package com.privetra.fui.bz.social.entity.status;

public class StatusParamProfile extends StatusParam {
	private final long  type;
	public String       tuid;
	private int         from;
	
	public StatusParamProfile(long type, long cursor) {
		this.type = type;
		this.cursor = cursor;
	}
	
	public void setTuid(String tuid) {
		this.tuid = tuid;
	}
	
	public StatusParamProfile setFrom(int from) {
		this.from = from;
		return this;
	}
	
	public @interface From {
		int Flow = 1;
		int Detail = 2;
	}
}
