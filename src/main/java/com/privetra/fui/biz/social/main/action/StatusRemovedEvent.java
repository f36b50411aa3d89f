package com.privetra.fui.biz.social.main.action;

import com.privetra.fui.bz.social.entity.status.Status;

/**
 * A status was deleted; listeners drop it and take the author's status count.
 */
public class StatusRemovedEvent {
	private final boolean skipped;
	private final long authorStatusCount;
	private final Status status;
	
	public StatusRemovedEvent(boolean skipped, long authorStatusCount, Status status) {
		this.skipped = skipped;
		this.authorStatusCount = authorStatusCount;
		this.status = status;
	}
	
	/** True when listeners should leave their lists as they are. */
	public boolean isSkipped() {
		return skipped;
	}
	
	public long getAuthorStatusCount() {
		return authorStatusCount;
	}
	
	public Status getStatus() {
		return status;
	}
}
