/*
 * Coupon record that can pass between Android components as a Parcelable and can also be
 * Java-serialized. The type code drives isInvite, isAutoLoad and isUserAsk, which check for 1, 3
 * and 4. The code is private, so it is read through the getter and set through a setter that can
 * be chained.
 */
package com.privetra.fui.net.entity.coupon;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CouponC implements Parcelable, Serializable {
	/**
	 * Android rebuilds instances from a Parcel through this CREATOR, using the protected Parcel
	 * constructor.
	 */
	public static final Creator<CouponC> CREATOR = new Creator<CouponC>() {
		public CouponC createFromParcel(Parcel source) {
			return new CouponC(source);
		}

		public CouponC[] newArray(int size) {
			return new CouponC[size];
		}
	};
	private static final long serialVersionUID = 1L;

	/**
	 * 优惠券类型, 1. 邀请，3. 自动加载 ，4. 主动请求
	 */
	public int type;

	public int money;

	/**
	 * 产品类别
	 */
	public int productType;

	/**
	 * 月份
	 */
	public int month;

	/**
	 * 失效时间
	 */
	public long expires;

	/**
	 * 内容
	 */
	public String content;

	public int status;

	/**
	 * Holds either a coupon code or an invite code; only getter and setter access it.
	 */
	private String couponCodeOrInviteCode;

	public boolean isInvite() {
		return (1 == type);
	}

	public boolean isUserAsk() {
		return (4 == type);
	}

	public boolean isAutoLoad() {
		return (3 == type);
	}

	public String getCouponCodeOrInviteCode() {
		return couponCodeOrInviteCode;
	}

	/**
	 * Returns this, so creation and assignment can be written as one expression.
	 */
	public CouponC setCouponCodeOrInviteCode(String couponCodeOrInviteCode) {
		this.couponCodeOrInviteCode = couponCodeOrInviteCode;
		return this;
	}

	@Override
	public String toString() {
		return "CouponC{" + "type=" + type + ", money=" + money + ", productType=" + productType + ", month=" + month
				+ ", expires=" + expires + ", content='" + content + '\'' + ", status=" + status
				+ ", couponCodeOrInviteCode='" + couponCodeOrInviteCode + '\'' + '}';
	}

	/**
	 * With a null Parcel, all fields keep their defaults: 0 for numbers and null for strings.
	 */
	protected CouponC(Parcel in) {
		if (null == in) {
			return;
		}

		// Reads must follow the exact order of writeToParcel: type, money, productType, month,
		// expires, content, status, then the code. Adding a field means changing both methods in
		// the same position.
		this.type = in.readInt();
		this.money = in.readInt();
		this.productType = in.readInt();
		this.month = in.readInt();
		this.expires = in.readLong();
		this.content = in.readString();
		this.status = in.readInt();
		this.couponCodeOrInviteCode = in.readString();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.type);
		dest.writeInt(this.money);
		dest.writeInt(this.productType);
		dest.writeInt(this.month);
		dest.writeLong(this.expires);
		dest.writeString(this.content);
		dest.writeInt(this.status);
		dest.writeString(this.couponCodeOrInviteCode);
	}

	/**
	 * Returns 0 because no file descriptors are written into the Parcel.
	 */
	public int describeContents() {
		return 0;
	}
}
