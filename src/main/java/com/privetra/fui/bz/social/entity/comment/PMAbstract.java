/*
 * Summarises one private-message conversation for a list. It keeps the last-message fields from
 * SimpleMessage plus an unread count and both users. Ownership decides which user is the other
 * party, and getShow and getShowUUrl display that party. The unread counter replaces the inherited
 * read state, so unRead depends only on unReadCount.
 */
package com.privetra.fui.bz.social.entity.comment;

import com.privetra.account.AccountManager;
import com.privetra.account.entity.UserEntity;
import com.privetra.common.util.AppUtils;

public class PMAbstract extends SimpleMessage {
    public long unReadCount;
    public UserEntity author;
    private UserEntity receiver;

    @Override
    public boolean selfOwner() {
        if (this.author == null) {
            return false;
        }
        return AppUtils.equals(this.author.inviteCode,
                AccountManager.getInstance().getUidString());
    }

    public UserEntity getOther() {
        return this.selfOwner() ? receiver : this.author;
    }

    public long getOtherUID() {
        final long uid = AccountManager.getInstance().getUid();
        // Uses the numeric uid fields, not the user objects: if the account is the sender, the
        // other party is toUID.
        return uid == fromUID ? toUID : fromUID;
    }

    public boolean sameDialog(PMAbstract that) {
        if (that == null) {
            return false;
        }
        return this.getOtherUID() == that.getOtherUID();
    }

    public boolean same(PMAbstract that) {
        if (that == null) {
            return false;
        }
        return that.getId() == this.getId();
    }

    public long updateUnReadCount(long unReadCount) {
        // Negative counts are ignored and report 0; otherwise returns the change, e.g. going from
        // 3 to 5 returns 2 and from 3 to 1 returns -2.
        if (unReadCount < 0) {
            return 0;
        }
        long retValue = unReadCount - this.unReadCount;
        this.unReadCount = unReadCount;
        return retValue;
    }

    public long offsetUnReadCount(long countOffset) {
        if (countOffset <= 0) {
            return 0;
        }
        long unReadCount = this.unReadCount;
        // Clamped at zero, so the returned change is never positive: a count of 3 with offset 5
        // becomes 0 and returns -3.
        this.unReadCount = Math.max(0, unReadCount - countOffset);
        return this.unReadCount - unReadCount;
    }

    @Override
    public boolean unRead() {
        return this.unReadCount > 0;
    }

    public String getShow() {
        return getFromUName(getOther());
    }

    public String getShowUUrl() {
        return getFromUUrl(getOther());
    }

    @Override
    public String toString() {
        return "PMAbstract{" +
                "state=" + state +
                ", id=" + getId() +
                ", time=" + getTime() +
                ", fromUID=" + fromUID +
                ", toUID=" + toUID +
                ", content='" + content + '\'' +
                '}';
    }
}
