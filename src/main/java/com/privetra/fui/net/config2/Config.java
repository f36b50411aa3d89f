/*
 * Serializable holder for the server configuration that ConfigManager parses and saves to disk.
 * The long fields audit, log and toggle are bit sets, tested against AuditTag, UploadLogTag and
 * ToggleTag.
 */
package com.privetra.fui.net.config2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Config implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 返回配置的最玩时间
	 * <p>
	 * -2表示网络错误，-3表示未加载
	 */
	public long time = -3;

	/**
	 * 为0或者负数表示无，如果大于0，表示拦截的类型
	 */
	public int blockCode = 0;

	public List<Float> adRatio = new ArrayList<>();

	public List<Integer> adCountInterval = new ArrayList<>();

	public List<Integer> adCountMax = new ArrayList<>();

	public List<String> adUnitId = new ArrayList<>();

	public List<Integer> adVendor = new ArrayList<>();

	public List<String> adVendorID = new ArrayList<>();

	public long audit;

	public long log;

	public long toggle;

	public String qug;

	public long adSplashBFSInterval = Long.MAX_VALUE;

	@Override
	public String toString() {
		// Only time, blockCode, adRatio and toggle are printed; the ad ID lists, audit, log, qug
		// and adSplashBFSInterval are left out.
		return "Config{" + "time=" + time + ", blockCode=" + blockCode + ", adRatio=" + adRatio + ", toggle="
				+ toggle + '}';
	}
}
