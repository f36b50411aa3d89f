/*
 * Query parameters for fetching social messages. The constructors fill cursor and type, cursor,
 * sid and type, or a list of ids with type 71. All but the no-argument constructor stamp the
 * signed-in uid.
 */
package com.privetra.fui.bz.social.entity.comment;

import com.privetra.account.AccountManager;

import java.io.Serializable;

public class SocialMessageParam implements Serializable {

    public final int subType = 7;

    public long cursor;

    public long type;

    public String uid;

    public long sid;

    public long[] ids;

    public String targetUID;

    public SocialMessageParam(long cursor, long type) {
        this.cursor = cursor;
        this.type = type;
        this.uid = AccountManager.getInstance().getUidString();
    }

    public SocialMessageParam(long cursor, long sid,long type) {
        this.cursor = cursor;
        this.sid = sid;
        this.type = type;
        this.uid = AccountManager.getInstance().getUidString();
    }

    public SocialMessageParam(long[] ids) {
        this.ids = ids;
        this.type = 71L;
        this.uid = AccountManager.getInstance().getUidString();
    }

    /**
     * Leaves every field at its default, with uid and ids null and subType still 7.
     */
    public SocialMessageParam() {
        this.uid = null;
        this.ids = null;
    }
}
