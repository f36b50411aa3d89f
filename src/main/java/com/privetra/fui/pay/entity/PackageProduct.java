/*
 * Describes one selectable package offer: its id, length in months, price and product type. It
 * also derives the text and numbers shown for the offer. buildTitle joins the formatted duration,
 * a localized label and the formatted price into one styled string. getMonthlyPrice sends the
 * price through getDiscountedPrice and divides by 100. getMonthLabel turns the month count into
 * whole years.
 */
package com.privetra.fui.pay.entity;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.privetra.common.tool.DurationFormatter;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.net.entity.product.YearUtil;
import com.privetra.fui.pay.PayTextFormatter;
import com.privetra.fui.utils.UiHelper;
import com.privetra.saving.item.SelectableItem;

public class PackageProduct extends SelectableItem {
	public int id;
	public int month;
	// 价格
	public int price;
	public final int productType;
	public int pricePreMonth;

	public PackageProduct(int id, int month, int price, int productType) {
		super();
		this.id = id;
		this.month = month;
		this.price = price;
		this.productType = productType;
	}

	/**
	 * Builds "<duration>(<price_all label><price>)". The 0.7 size span runs from just after the
	 * first "(" to where the price starts, so only the label shrinks. The colour and bold spans
	 * run on to the first ")", so they cover both the label and the price.
	 */
	public SpannableString buildTitle() {
		String priceV = PayTextFormatter.formatPrice(price) + ")";
		String durationName = DurationFormatter.formatDuration(month) + "(" + FuiApplication.getInstance().getString(R.string.price_all) + priceV;
		SpannableString ss = new SpannableString(durationName);
		ss.setSpan(new RelativeSizeSpan(0.7f), durationName.indexOf("(") + 1, durationName.indexOf(priceV), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(UiHelper.getColor(R.color.pay_discount)), durationName.indexOf("(") + 1, durationName.indexOf(")"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), durationName.indexOf("(") + 1, durationName.indexOf(")"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * Integer division truncates. For price 250, getDiscountedPrice gives 1200, so this returns
	 * 12. For price 19 it gives 95, so this returns 0.
	 */
	public int getMonthlyPrice() {
		return getDiscountedPrice(price) / 100;
	}

	// Five times the price, cut down to its two leading digits once it reaches 100.
	public static int getDiscountedPrice(int p) {
		// Worked cases: p=19 gives 95, which is below 100 and is returned as is. p=250 gives 1250,
		// whose leading "12" is scaled back by 10^2 to 1200. Zero and negative products are also
		// below 100 and come back unchanged.
		int priceInt = 5 * (p);
		if (priceInt < Math.pow(10, 2)) {
			return priceInt;
		}
		String counterStr = String.valueOf(priceInt);
		int preCounter = Integer.parseInt(counterStr.substring(0, 2));
		return (int) (preCounter * Math.pow(10, counterStr.length() - 2));
	}

	/**
	 * Returns the infinity sign when YearUtil.isYear2016 accepts the month count. Otherwise it
	 * returns years rounded half up: 18 gives 24/12 = 2, 17 gives 23/12 = 1, and 5 gives 0.
	 */
	public String getMonthLabel() {
		if (YearUtil.isYear2016(month)) {
			return "\u221e";
		}
		return String.valueOf((month + (6)) / 12);
	}
	
	@Override
	public String toString() {
		return "PackageProduct{" +
				"id=" + id +
				", month=" + month +
				", price=" + price +
				", productType=" + productType +
				", pricePreMonth=" + pricePreMonth +
				'}';
	}
}
