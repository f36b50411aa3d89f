/*
 * Base for status request parameters: a paging cursor that subclasses set, plus the current user's
 * uid string captured at construction.
 */
package com.privetra.fui.bz.social.entity.status;

import com.privetra.account.AccountManager;

abstract class StatusParam extends BaseParam {
	protected       long    cursor;
	private final   String  muid = AccountManager.getInstance().getUidString();
}
