/*
 * Base for comment and private-message list items. It holds sender and receiver uids, text and a
 * read state, with helpers that format the time, the avatar and a width-limited name.
 */
package com.privetra.fui.bz.social.entity.comment;

import com.privetra.account.AccountManager;
import com.privetra.account.entity.SocialBaseListItem;
import com.privetra.account.entity.UserEntity;
import com.privetra.common.image.DateUtil;
import com.privetra.common.util.TextWidthUtils;

public abstract class SimpleMessage extends SocialBaseListItem {

    public int state = 0x02;// 0x01:un read, 0x02:read
    public long fromUID;
    public long toUID;
    public String content;
    protected Boolean selfOwner;

    public boolean selfOwner() {
        // A non-null cached value wins; otherwise the sender uid is compared with the signed-in
        // uid.
        if (this.selfOwner != null) {
            return this.selfOwner;
        }

        return this.fromUID == AccountManager.getInstance().getUid();
    }

    public String getTime() {
        return DateUtil.formatRelative(getRawTime());
    }

    protected static String getFromUUrl(UserEntity author) {
        if (author == null) {
            // A null author yields "0" as the avatar value, just as a null author in getFromUName
            // yields an empty name.
            return "0";
        }
        return author.avatar;
    }
    protected static String getFromUName(UserEntity author) {
        if (author == null) {
            return "";
        }
        return TextWidthUtils.truncateToWidth(author.nickName, 8.0F);
    }

    public void markRead() {
        state = 0x02;
    }

    public boolean unRead() {
        return state == 0x01;
    }
}
