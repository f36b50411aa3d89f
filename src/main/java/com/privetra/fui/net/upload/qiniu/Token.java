package com.privetra.fui.net.upload.qiniu;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONObject;

/**
 * An upload token from /fui/qiniu/token, kept in AppPreferences as JSON. The token's policy
 * (the part after the last ':') carries its deadline in seconds.
 */
class Token {

    String vale;

    Token(String vale) {
        this.vale = vale;
    }

    boolean valid() {
        if (TextUtils.isEmpty(vale)) {
            return false;
        }
        try {
            String policy = vale.substring(vale.lastIndexOf(':') + 1);
            String json = new String(Base64.decode(policy, Base64.URL_SAFE | Base64.NO_WRAP), "UTF-8");
            long deadline = new JSONObject(json).getLong("deadline");
            return deadline * 1000L > System.currentTimeMillis();
        } catch (Exception e) {
            return false;
        }
    }
}
