package com.privetra.fui.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Pair;

import com.privetra.account.AccountManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * What the app knows about this device: the static build values, the app version, a device id
 * kept in prefs, the push token and the location set by LocationUtil. These go with every request
 * (getAccountParams) and into reports.
 */
public class DeviceInfo {
    private static final String PREFS = "device_info";

    private final LinkedHashMap<String, String> staticParams = new LinkedHashMap<>();
    private String deviceId;
    private String pushToken;
    private String ip;
    private String region;
    private String city;
    private Pair<Double, Double> location;

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        return Holder.INSTANCE;
    }

    private static final class Holder {
        private static final DeviceInfo INSTANCE = new DeviceInfo();
    }

    public synchronized void loadParams(Context context) {
        staticParams.put("brand", Build.BRAND);
        staticParams.put("model", Build.MODEL);
        staticParams.put("os", String.valueOf(Build.VERSION.SDK_INT));
        staticParams.put("pkg", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            staticParams.put("vn", info.versionName);
            staticParams.put("vc", String.valueOf(info.versionCode));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        staticParams.put("did", getCachedDeviceId(context));
    }

    /**
     * A random id made on first use and kept in prefs, so it survives restarts but not a
     * reinstall.
     */
    public synchronized String getCachedDeviceId(Context context) {
        if (deviceId == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            deviceId = prefs.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                prefs.edit().putString("device_id", deviceId).apply();
            }
        }
        return deviceId;
    }

    public synchronized void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public synchronized void setIp(String ip) {
        this.ip = ip;
    }

    public synchronized void setRegion(String region, String city) {
        this.region = region;
        this.city = city;
    }

    public synchronized Pair<Double, Double> getLocation() {
        return location;
    }

    public synchronized void setLocation(Pair<Double, Double> location) {
        this.location = location;
    }

    public synchronized boolean isLocationSet() {
        return location != null;
    }

    public synchronized LinkedHashMap<String, String> getStaticParams() {
        return new LinkedHashMap<>(staticParams);
    }

    /**
     * The common request parameters, with the signed-in user's uid that names the caller.
     */
    public synchronized LinkedHashMap<String, String> getAccountParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        putIfSet(params, "did", staticParams.get("did"));
        putIfSet(params, "vc", staticParams.get("vc"));
        putIfSet(params, "os", staticParams.get("os"));
        putIfSet(params, "uid", AccountManager.getInstance().isLoggedIn() ? AccountManager.getInstance().getUidString() : null);
        return params;
    }

    public synchronized Map<String, String> getSummaryParams() {
        LinkedHashMap<String, String> params = getInfo();
        params.remove("token");
        return params;
    }

    public synchronized LinkedHashMap<String, String> getInfo() {
        LinkedHashMap<String, String> params = getStaticParams();
        putIfSet(params, "token", pushToken);
        putIfSet(params, "ip", ip);
        putIfSet(params, "region", region);
        putIfSet(params, "city", city);
        if (location != null) {
            params.put("lon", String.valueOf(location.first));
            params.put("lat", String.valueOf(location.second));
        }
        return params;
    }

    private static void putIfSet(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    public static Iterable<String> getInstalledAppNames(Context context) {
        PackageManager pm = context.getPackageManager();
        List<String> names = new ArrayList<>();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                names.add(String.valueOf(pm.getApplicationLabel(app)));
            }
        }
        return names;
    }
}
