package com.privetra.common.tool;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Pair;

import androidx.core.app.ActivityCompat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.privetra.common.image.MathUtils;
import com.privetra.common.log.FuiServerLog;
import com.privetra.common.util.ActivityUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.net.FuiApi;
import com.privetra.fui.net.config2.ConfigManager;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.prefs.DeviceInfo;
import com.privetra.fui.utils.report.ReportType;
import com.privetra.net.ApiClient;
import com.privetra.net.ResultCallback;
import com.privetra.rxpermission.PermissionHelper;
import com.privetra.track.Logger;

import java.util.List;
import java.util.Locale;

/**
 * 位置信息上报
 */
public class LocationUtil {
    private static final String TAG = LocationUtil.class.getSimpleName();

    public static void requestLocation() {
        // IP lookup results go to applyIpLocation and failures go to reportIpError.
        ipObservable().subscribe((Consumer<Ip>) LocationUtil::applyIpLocation,
                (Consumer<Throwable>) LocationUtil::reportIpError
        );
    }

    private static void applyIpLocation(Ip lo) {
        Logger.log(TAG, "Lo: %s", lo);
        if (lo == null) {
            return;
        }
        // The IP-based position is only a fallback. It is stored only when no location exists yet,
        // so it never replaces a GPS fix. IP and region are overwritten every time.
        if (!DeviceInfo.getInstance().isLocationSet()) {
            // Pairs are always (longitude, latitude). isChinaCachedLocation reads them in that
            // order.
            Pair<Double, Double> loMap = new Pair<>(lo.lon, lo.lat);
            DeviceInfo.getInstance().setLocation(loMap);
        }
        DeviceInfo.getInstance().setIp(lo.query);

        DeviceInfo.getInstance().setRegion(lo.regionName, lo.city);
    }

    private static void reportIpError(Throwable e) {
        UiHelper.reportError(e);
    }

    public static void scheduleLocationCheck() {
        // When the config disables location, neither the permission prompt nor the log upload
        // happens.
        if (!ConfigManager.getInstance().isLogEnabled()) {
            return;
        }
        FuiApplication.getInstance().runInBackgroundDelayed(LocationUtil::checkLocationPermission, 5000);
    }

    private static void checkLocationPermission() {
        Activity activity = FuiApplication.getInstance().getCurrentActivity();
        if (ActivityUtils.isActivityValid(activity)) {
            PermissionHelper.requestLocation(activity)
                    .subscribe((Consumer<Boolean>) LocationUtil::onPermissionResult,
                            (Consumer<Throwable>) LocationUtil::onPermissionError
                    );
        } else {
            // With no usable activity the prompt is skipped, and the device info is uploaded as it
            // stands.
            uploadLocationLog();
        }
    }

    private static void onPermissionResult(Boolean integer) {
        // The grant result is ignored. getLastLocation checks the permission itself, so a denial
        // just leaves the stored location unchanged.
        Location lastLocation = getLastLocation(FuiApplication.getInstance());
        if (lastLocation != null) {
            Pair<Double, Double> loMap = new Pair<>(lastLocation.getLongitude(), lastLocation.getLatitude());
            DeviceInfo.getInstance().setLocation(loMap);
        }

        // Upload runs on every path: granted, denied or error.
        uploadLocationLog();
    }

    private static void onPermissionError(Throwable e) {
        uploadLocationLog();
    }

    private static void uploadLocationLog() {
        // apps is always empty here. The outcome is only logged and is not retried.
        final FuiServerLog content = new FuiServerLog(ReportType.LOG.getCode(),
                "", DeviceInfo.getInstance().getInfo().toString());
        FuiApi.getInstance().uploadLog(FuiApplication.getInstance(), content,
                new ResultCallback() {
                    @Override
                    public void onSuccess(String ret) {
                        Logger.log(TAG, "Finish : %s, %s", content, ret);
                    }

                    @Override
                    public void onError(Throwable exception) {
                        Logger.log(TAG, "Error %s, %s", exception, content);
                    }
                }
        );
    }

    public static boolean isChinaRegion() {
        // Any one signal is enough. Checks short-circuit in the order locale, SIM, cached
        // location.
        return isChinaLocale() || isChinaSim() || isChinaCachedLocation();
    }

    private static boolean isChinaLocale() {
        Context context = FuiApplication.getInstance();
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }
        // Locale.equals matches zh_CN exactly, so other Chinese locales only count through the CN
        // country check.
        boolean cn = "CN".equalsIgnoreCase(Locale.getDefault().getCountry())
                || Locale.SIMPLIFIED_CHINESE.equals(locale)
                || Locale.SIMPLIFIED_CHINESE.equals(Locale.getDefault());
        return cn;
    }

    private static boolean isChinaSim() {
        TelephonyManager telephonyManager = (TelephonyManager) FuiApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String simISO = telephonyManager.getSimCountryIso();
        String netISO = telephonyManager.getNetworkCountryIso();
        // Either the SIM or the current network reporting "cn" is enough, case-insensitive.
        boolean cn = "cn".equalsIgnoreCase(simISO) || "cn".equalsIgnoreCase(netISO);
        return cn;
    }

    private static boolean isChinaCachedLocation() {
        Pair<Double, Double> pair = DeviceInfo.getInstance().getLocation();
        if (pair == null) {
            return false;
        }
        // A missing coordinate counts as 0, and (0, 0) is treated as unset.
        double lon = pair.first == null ? 0 : pair.first;
        double lat = pair.second == null ? 0 : pair.second;
        return isInChina(lon, lat);
    }

    private static boolean isInChina(double lon, double lat) {
        if (MathUtils.approximatelyEqual(lat, 0) && MathUtils.approximatelyEqual(lon, 0)) {
            return false;
        }
        // This is a rectangle check with exclusive bounds, not a border test. Any point inside the
        // box counts.
        boolean cn = lon > 73.66 && lon < 135.05 && lat > 3.86 && lat < 53.55;
        return cn;
    }

    private static void fetchIpAsync(ObservableEmitter<Ip> emitter) {
        // The fetch result or exception is passed on to the emitter of the outer stream.
        Observable.fromCallable(LocationUtil::fetchIp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Ip>) ip -> emitIp(emitter, ip),
                        (Consumer<Throwable>) exception -> emitError(emitter, exception));
    }

    private static Observable<Ip> ipObservable() {
        return Observable.create((ObservableOnSubscribe<Ip>) LocationUtil::fetchIpAsync);
    }

    private static Ip fetchIp() {
        return ApiClient.fetchObject(Ip.class, "http://ip-api.com/json");
    }

    private static void emitIp(ObservableEmitter<Ip> emitter, Ip ip) {
        emitter.onNext(ip);
    }

    private static void emitError(ObservableEmitter<Ip> emitter, Throwable exception) {
        emitter.onError(exception);
    }

    private final static class Ip {
        String status;
        String country;
        String countryCode;
        String region;
        String regionName;
        String city;
        String timeZone;

        double lat;
        double lon;
        String isp;
        String query;

        public Ip() {
        }

        @Override
        public String toString() {
            return "Ip{" +
                    "status='" + status + '\'' +
                    ", country='" + country + '\'' +
                    ", countryCode='" + countryCode + '\'' +
                    ", region='" + region + '\'' +
                    ", regionName='" + regionName + '\'' +
                    ", city='" + city + '\'' +
                    ", timeZone='" + timeZone + '\'' +
                    ", lat=" + lat +
                    ", lon=" + lon +
                    ", isp='" + isp + '\'' +
                    ", query='" + query + '\'' +
                    '}';
        }
    }

    public static Location getLastLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        List<String> matchingProviders = locationManager.getProviders(true);
        // Returns null when the GPS provider is disabled or fine location is not granted. Only
        // GPS's cached fix is read and no update is requested, so the fix can be old or null.
        if (!matchingProviders.contains(LocationManager.GPS_PROVIDER)) {
            return null;
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }
}
