package com.privetra.fui.net.entity.balance;

import com.privetra.account.AccountManager2;

import java.io.Serializable;

public class BalanceParam implements Serializable {

	public String userSource;

	public String inviteCode;

	public String unionID;

	/**
	 * Values are read once, at construction. Later account changes are not reflected.
	 */
	public BalanceParam() {
		this.userSource = String.valueOf(AccountManager2.getInstance().getUserSource());
		this.inviteCode = AccountManager2.getInstance().getInviteCode();
		this.unionID = AccountManager2.getInstance().getUnionId();
	}

	@Override
	public String toString() {
		return "BalanceParam{" + "userSource='" + userSource + '\'' + ", unionID='" + unionID + '\'' + ", inviteCode='"
				+ inviteCode + '\'' + '}';
	}
}
