package com.privetra.fui.bz.social.entity.status;

/**
 * Statuses reached from a message: subType 30 the replied status, 31 one status by id.
 */
public class StatusParamMessage extends StatusParam {
	private final long subType;
	
	public StatusParamMessage(long subType, long cursor) {
		this.subType = subType;
		this.cursor = cursor;
	}
}
