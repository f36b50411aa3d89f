/*
 * Request body filled from the current account. The constructor copies the user source (as a
 * string), the invite code and the union ID from AccountManager, so the values reflect the account
 * at the moment of construction.
 */
package com.privetra.fui.net.entity.balance;

import com.privetra.account.AccountManager;

import java.io.Serializable;

public class BalanceParam implements Serializable {

	public String userSource;

	public String inviteCode;

	public String unionID;

	public BalanceParam() {
		this.userSource = String.valueOf(AccountManager.getInstance().getUserSource());
		this.inviteCode = AccountManager.getInstance().getInviteCode();
		this.unionID = AccountManager.getInstance().getUnionId();
	}

	@Override
	public String toString() {
		return "BalanceParam{" + "userSource='" + userSource + '\'' + ", unionID='" + unionID + '\'' + ", inviteCode='"
				+ inviteCode + '\'' + '}';
	}
}
