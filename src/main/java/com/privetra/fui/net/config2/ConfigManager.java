/*
 * Holds the single in-memory Config and answers feature questions from its bit fields. fetchConfig
 * returns an Observable that emits -2 when offline or when the request fails. On a parsed response
 * it stores the config, derives the allowed flag from the Huawei audit bit, notifies
 * ConfigLoadReceiver, applies the block code to preferences, saves the config and then emits its
 * time. If the response or its data parses to null, nothing is emitted. Until a load succeeds,
 * config is null and the getters return defaults: false, an empty string, or UiHelper's lock state
 * for isStopPay.
 */
package com.privetra.fui.net.config2;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.google.gson.reflect.TypeToken;
import com.privetra.common.util.NetworkUtil;
import com.privetra.common.util.PersistUtil;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.splash.welcome.ConfigLoadReceiver;
import com.privetra.fui.net.FuiApi;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.nettoggle.core.NetToggleHelper;
import com.privetra.net.ResultCallback;
import com.privetra.net.result.Result;
import com.privetra.track.Logger;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConfigManager {

	private final String tag = "Config";

	/**
	 * The holder idiom builds the instance on the first getInstance call, and JVM class
	 * initialization makes that creation thread-safe.
	 */
	private static final class InstanceHolder {
		private static final ConfigManager instance = new ConfigManager();
	}

	private Config config;

	/**
	 * Null until the first successful load. Each load puts in a new AtomicBoolean instead of
	 * setting the old one, so a reference fetched earlier keeps its old value.
	 */
	private AtomicBoolean allowed;

	private ConfigManager() {
	}

	public static ConfigManager getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * The network check runs when fetchConfig is called, not when the Observable is subscribed.
	 * Neither path calls onComplete.
	 */
	public Observable<Long> fetchConfig(final Context context) {
		if (!NetworkUtil.isNetworkConnected(context)) {
			return Observable.create(emitter -> emitFailure(emitter));
		} else {
			return Observable.create(emitter -> loadConfig(context, emitter));
		}
	}

	/**
	 * -2 is the network-error value documented on Config.time.
	 */
	private static void emitFailure(final ObservableEmitter emitter) {
		emitter.onNext(-2L);
	}

	private void loadConfig(final Context context, final ObservableEmitter emitter) {
		FuiApi.getInstance().fetchConfig(context, new ResultCallback() {
			@Override
			public void onSuccess(String data) {
				Result result = PersistUtil.gson.fromJson(data, new TypeToken<Result<Config>>() {
				}.getType());
				if (null == result) {
					return;
				}

				Config config = (Config) result.getData();
				if (null == config) {
					return;
				}

				ConfigManager.this.config = config;
				// When the Huawei audit bit is set, allowed becomes false and ConfigLoadReceiver
				// is notified with false.
				boolean hasReviewFlag = PersistUtil.hasFlag(config.audit, AuditTag.Huawei);
				ConfigManager.this.allowed = new AtomicBoolean(!hasReviewFlag);
				ConfigLoadReceiver.getInstance().notifyConfigLoaded(!hasReviewFlag);

				// Preferences are updated and the file is written before onNext, so subscribers
				// that react to the emitted time already see the new block state.
				applyBlockCode(config.blockCode);
				saveConfig(config);

				emitter.onNext(config.time);
			}

			private void saveConfig(Config config) {
				// The file is filesDir/fui/onfg. Its parent directory is created only when the
				// file does not yet exist.
				File file = getConfigFile();
				if (!file.exists()) {
					file.getParentFile().mkdirs();
				}

				PersistUtil.saveObjectNamed(config, file.getAbsolutePath());
				Logger.logInfo(tag, "S:" + file);
			}

			private void applyBlockCode(int blockCode) {
				// Only codes whose absolute value lies in 100..999 are applied, and the sign
				// decides block or unblock. For example, 250 sets feature 250 blocked, -250 sets
				// it unblocked, and 0 or 1000 clears all feature blocks.
				int absBlockCode = Math.abs(blockCode);

				if (absBlockCode < 1000 && absBlockCode >= 100) {
					boolean block = blockCode > 0;
					AppPreferences.setFeatureBlock(context, absBlockCode, block);
				} else {
					AppPreferences.clearFeatureBlock(context);
				}

				checkNetToggle(context);
			}

			private void checkNetToggle(final Context context) {
				// Activates the toggle only when feature 124 or 860 is blocked. It runs after every load,
				// whatever the code.
				if (AppPreferences.isFeatureBlocked(context, new int[]{124, 860})) {
					NetToggleHelper.activate();
				}
			}

			@Override
			public void onError(Throwable e) {
				// Logs, then emits the same -2L value as the offline path.
				Logger.logError(tag, "", e);
				ConfigManager.emitFailure(emitter);
			}
		});
	}

	public boolean isLogEnabled() {
		if (null == config) {
			return false;
		} else {
			return PersistUtil.hasFlag(config.log, UploadLogTag.Location);
		}
	}

	public boolean isStopPay() {
		if (null == config) {
			return UiHelper.isFeatureLocked();
		} else {
			return PersistUtil.hasFlag(config.audit, AuditTag.StopPay);
		}
	}

	public boolean isAllProductCanUse() {
		if (null == config) {
			return false;
		} else {
			return PersistUtil.hasFlag(config.audit, AuditTag.AllProductCanUse);
		}
	}

	public boolean isShowPayIcon() {
		if (null == config) {
			return false;
		} else {
			return PersistUtil.hasFlag(config.audit, AuditTag.ShowPayIcon);
		}
	}

	/**
	 * Returns null before any successful load.
	 */
	public AtomicBoolean getAllowed() {
		return allowed;
	}

	public boolean canGetProfilePhone() {
		if (null == config) {
			return false;
		} else {
			return PersistUtil.hasFlag(config.toggle, ToggleTag.GetProfilePhone);
		}
	}

	public boolean canGetVipGPhone() {
		if (null == config) {
			return false;
		}

		return PersistUtil.hasFlag(config.toggle, ToggleTag.GetVipGPhone);
	}

	public boolean canGetVipDPhone() {
		if (null == config) {
			return false;
		}

		return PersistUtil.hasFlag(config.toggle, ToggleTag.GetVipDPhone);
	}

	/**
	 * Uses the application's files directory, not the Context given to fetchConfig.
	 */
	private File getConfigFile() {
		File filesDir = FuiApplication.getInstance().getFilesDir();
		return new File(filesDir, "fui/onfg");
	}

	/**
	 * Returns whatever qug holds once a config is loaded, which can itself be null.
	 */
	public String getExtra() {
		if (null == config) {
			return "";
		} else {
			return config.qug;
		}
	}
}
