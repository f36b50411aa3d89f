/*
 * Serializable bag of encoded configuration strings. Each getter runs the matching field through
 * SecureConfig.decrypt on every call, with no caching. User id and token are not stored here but
 * are read from AccountInfo each time. Unit labels are chosen by a numeric unit size, with one
 * field per listed size and wu as the fallback.
 */
package com.privetra.fui.bz.bundle.util;

import com.privetra.account.AccountInfo;
import com.privetra.fui.utils.SecureConfig;

import java.io.Serializable;

public class ConfigStrings implements Serializable {
    /**
     * Fixed at 1 so that instances serialized earlier still deserialize; changing it makes those
     * stored forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    // Field names are kept as they are, they match the serialized form
    private String ap;
    private String fk;
    private String ho;
    private String jAdP;
    private String jAdS;
    private String mf;
    private String mp;
    private String mt;
    private String prp;
    private String pu;
    private String uu;
    private String wi;
    private String ws;
    private String wu;
    private String wu1;
    private String wu10;
    private String wu2;
    private String wu20;
    private String wu5;
    private String wu50;
    private String wu6;
    private String wu8;
    // Read by RequestConfig; absent from older serialized forms, where they stay null.
    private String appKey;
    private String appSecret;

    public String getPrimaryText() {
        return SecureConfig.decrypt(prp);
    }

    public String getAppText() {
        return SecureConfig.decrypt(ap);
    }

    /**
     * Read from AccountInfo on each call, so the value is not part of the serialized form.
     */
    public String getUserId() {
        return AccountInfo.getUserId();
    }

    public String getUserToken() {
        return AccountInfo.getUserToken();
    }

    public String getMfText() {
        return SecureConfig.decrypt(mf);
    }

    public String getMpText() {
        return SecureConfig.decrypt(mp);
    }

    public String getMtText() {
        return SecureConfig.decrypt(mt);
    }

    public String getUnitLabel(int unitSize) {
        return resolveUnitLabel(unitSize, false);
    }

    public String getCompactUnitLabel(int unitSize) {
        return resolveUnitLabel(unitSize, true);
    }

    /**
     * Only sizes 1, 2, 5, 6, 8, 10, 20 and 50 have their own field; for example, 20 returns the
     * decrypted wu20, while 3 or 0 falls to default and returns the decrypted wu.
     */
    private String resolveUnitLabel(int unitSize, boolean compact) {
        switch (unitSize) {
            case 1:
                return SecureConfig.decrypt(wu1);
            case 2:
                return SecureConfig.decrypt(wu2);
            case 5:
                return SecureConfig.decrypt(wu5);
            case 6:
                return SecureConfig.decrypt(wu6);
            case 8:
                return SecureConfig.decrypt(wu8);
            case 10:
                return SecureConfig.decrypt(wu10);
            case 20:
                return SecureConfig.decrypt(wu20);
            case 50:
                return SecureConfig.decrypt(wu50);
            default:
                return SecureConfig.decrypt(wu);
        }
    }

    public String getHoText() {
        return SecureConfig.decrypt(ho);
    }

    public String getFkText() {
        return SecureConfig.decrypt(fk);
    }

    public String getAppKey() {
        return SecureConfig.decrypt(appKey);
    }

    public String getAppSecret() {
        return SecureConfig.decrypt(appSecret);
    }

    /**
     * Both aliases delegate to the getters above and return the same values.
     */
    public String getUserIdAlias() {
        return getUserId();
    }

    public String getUserTokenAlias() {
        return getUserToken();
    }
}
