package com.privetra.fui.biz.social.main.action;

/**
 * A status was liked or unliked (or its likes removed with it), with the counts after the change.
 */
public class LikeEvent {
	private final String author;
	private final long statusId;
	private final long authorLikedCount;
	private final int statusLikedCount;
	private final boolean removed;
	private final boolean liked;
	
	public LikeEvent(String author, long statusId, long authorLikedCount, int statusLikedCount,
			boolean removed, boolean liked) {
		this.author = author;
		this.statusId = statusId;
		this.authorLikedCount = authorLikedCount;
		this.statusLikedCount = statusLikedCount;
		this.removed = removed;
		this.liked = liked;
	}
	
	/** The invite code of the status author. */
	public String getAuthor() {
		return author;
	}
	
	public long getStatusId() {
		return statusId;
	}
	
	public long getAuthorLikedCount() {
		return authorLikedCount;
	}
	
	public int getStatusLikedCount() {
		return statusLikedCount;
	}
	
	/** True when the status was deleted, taking its likes with it. */
	public boolean isRemoved() {
		return removed;
	}
	
	public boolean isLiked() {
		return liked;
	}
}
