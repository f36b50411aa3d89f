/*
 * Models one status post for the social list: a title, media items with nulls dropped, the current
 * user as author, a creation time set at construction, and a comment list kept newest-first. Like
 * and count updates take base counts from the caller rather than the fields, and write results
 * into both this status and the author object. toggleLike flips iLike, and commentCount only ever
 * grows, through setCommentCount.
 */
package com.privetra.fui.bz.social.entity.status;

import com.privetra.account.AccountManager;
import com.privetra.account.entity.SocialBaseListItem;
import com.privetra.account.entity.UserEntity;
import com.privetra.common.image.DateUtil;
import com.privetra.common.util.AppUtils;
import com.privetra.fui.bz.social.entity.Media;
import com.privetra.fui.bz.social.entity.comment.Comment;
import com.privetra.fui.bz.social.entity.comment.CommentRef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Status extends SocialBaseListItem {
	public  String                title;
	private long                  likeCount;
	private long                  commentCount;
	public  List<Media>           medias;
	public  boolean               iLike;
	public  UserEntity            author;
	private List<Comment>         comments;
	public  boolean               hasExpandComment;
	
	public Status(long id, String title, Media... medias) {
		// Wraps the array as a list so the list constructor does the null filtering.
		this(id, title, Arrays.asList(medias));
	}
	
	public Status(long id, String title, List<Media> medias) {
		setId(id);
		this.title = title;
		// Creation time is the moment of construction, in milliseconds.
		setRawTime(System.currentTimeMillis());
		
		this.medias = new ArrayList<>();
		// The like and status counter methods below write into this author reference.
		author = AccountManager.getInstance().getUser();
		comments = new ArrayList<>();
		// A null list leaves medias empty; null entries are skipped.
		if (medias != null) {
			for (Media media : medias) {
				if (media == null) {
					continue;
				}
				this.medias.add(media);
			}
		}
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getTime() {
		return DateUtil.formatRelative(getRawTime());
	}
	
	public List<Media> getMedias() {
		return medias;
	}
	
	/**
	 * Returns the first image in list order, or null when there is none.
	 */
	public Media getImageMedia() {
		if (medias == null) {return null;}
		for (Media media : medias) {
			if (media == null) {
				continue;
			}
			if (media.isImage()) {
				return media;
			}
		}
		return null;
	}
	
	public Media getAudioMedia() {
		if (medias == null) {return null;}
		for (Media media : medias) {
			if (media == null) {
				continue;
			}
			if (media.isAudio()) {
				return media;
			}
		}
		return null;
	}
	
	private void likedCountIncrease(long authorLikedCount, long statusLikedCount) {
		// New values come from the caller's counts, not the fields: a status count of 4 and an
		// author count of 10 give likeCount 5 and author 11.
		likeCount = statusLikedCount + 1;
		author.likedCount = authorLikedCount + 1;
	}
	
	private void likedCountDecrease(long authorLikedCount, long statusLikedCount) {
		likeCount = statusLikedCount - 1;
		author.likedCount = authorLikedCount - 1;
	}
	
	//return user's likedCount
	public long likeCountRemove(long authorLikedCount, long statusLikedCount) {
		// Removes all of this status's likes from the author total: author 10 and status 4 leave
		// the author at 6 and likeCount at 0.
		author.likedCount = authorLikedCount - statusLikedCount;
		likeCount = 0;
		return author.likedCount;
	}
	
	public long statusCountRemove(long statusCount) {
		// The author's statusCount becomes the passed count minus one, so 7 gives 6.
		author.statusCount = statusCount - 1;
		return author.statusCount;
	}
	
	public void toggleLike(boolean iLike, long authorLikedCount, long statusLikedCount) {
		// iLike is the state before the tap: true lowers both counts and leaves the flag false;
		// false raises them and sets it true.
		if (iLike) {
			likedCountDecrease(authorLikedCount, statusLikedCount);
		} else {
			likedCountIncrease(authorLikedCount, statusLikedCount);
		}
		this.iLike = !iLike;
	}
	
	public int getLikedCount() {
		return (int) likeCount;
	}
	
	public boolean hasShowAllComment() {
		// Based on commentCount, not the loaded list: 0 to 2 give true, 3 gives false.
		return commentCount < 3;
	}
	
	public int getCommentCount() {
		return (int) commentCount;
	}
	
	public void addComment(String content, CommentRef commentRef) {
		Comment comment = new Comment(getId(), commentRef, author.inviteCode, content);
		
		// Rebuilds the list if setComments stored null.
		if (comments == null) {
			comments = new ArrayList<>();
		}
		
		// Inserting at index 0 makes getFirstComment return the most recently added comment.
		comments.add(0, comment);
	}
	
	public Comment getSecondComment() {
		if (comments != null && comments.size() >= 2) {
			return comments.get(1);
		}
		return null;
	}
	
	public Comment getFirstComment() {
		if (AppUtils.isEmpty(comments)) {
			return null;
		}
		return comments.get(0);
	}
	
	public int getCommentSize() {
		return AppUtils.size(comments);
	}
	
	public List<Comment> getComments() {
		return comments;
	}
	
	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}
	
	public void setCommentCount(List<Comment> comments) {
		if (comments == null) {
			return;
		}
		long count = comments.size();
		// Only a larger list raises the count: 5 over 3 sets 5, 2 over 3 keeps 3, and null is
		// ignored.
		if (count <= this.commentCount) {
			return;
		}
		this.commentCount = count;
	}
	
	@Override
	public String toString() {
		return "Status{" + "id=" + getId() + ", title='" + title + '\'' + ", time=" + getRawTime() + ", likeCount=" + likeCount + ", commentCount=" + commentCount + ", medias=" + medias + ", iLike=" + iLike + ", author=" + author + ", comments=" + comments + ", hasExpandComment=" + hasExpandComment + '}';
	}
}
