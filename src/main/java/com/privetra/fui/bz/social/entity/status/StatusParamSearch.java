/*
 * Search request parameters: type, cursor and search key are fixed at construction; setFrom
 * records the From origin and returns this for chaining.
 */
package com.privetra.fui.bz.social.entity.status;

public class StatusParamSearch extends StatusParam {
	private final long  type;
	private final String key;
	private int   from;
	
	public StatusParamSearch(long type, long cursor, String key) {
		this.type = type;
		this.cursor = cursor;
		this.key = key;
	}
	
	public StatusParamSearch setFrom(int from) {
		this.from = from;
		return this;
	}
	
	public @interface From {
		int Flow = 1;
		int Detail = 2;
	}
}
