/*
 * Single-bit masks tested against Config.audit by ConfigManager; Unknown sets no bit, and each
 * other constant sets exactly one.
 */
package com.privetra.fui.net.config2;

public interface AuditTag {

	long Unknown = 0;

	long All = 0x01;

	long AllProductCanUse = 0x01 << 5;

	long ShowPayIcon = 0x01 << 6;

	long StopPay = 0x01 << 7;

	/**
	 * 华为
	 */
	long Huawei = 0x01 << 10;

	/**
	 * 应用宝
	 */
	long Yingyongbao = 0x01 << 11;
}
