/*
 * Decrypts AES-encrypted strings with a key that is itself recovered by RSA-decrypting a fixed
 * encoded value. Any exception is printed to standard error and yields an empty string.
 */
package com.privetra.fui.business.main.bottom.template.color.entity;

import com.privetra.common.image.AesUtils;
import com.privetra.common.image.RsaUtils;

public class CipherHelper {

    public static String decrypt(String src) {
        try {
            String key = rsaDecrypt("I6GvIBWk9ov0hNhaBnxMq7EsE26sxqe8FV5IpICwxUikq6ghU820iRQXj9c3nPqhChDc94CTrAuUiEdZX1Ya7g==");
            return AesUtils.decrypt(src, key);
        } catch (Exception e) {
            System.err.println(e);
        }

        return "";
    }

    /**
     * If RSA decryption throws, this returns an empty string, and decrypt then passes that empty
     * value on as the AES key.
     */
    private static String rsaDecrypt(String src) {
        try {
            return RsaUtils.decrypt(src, "YOUR_RSA_PRIVATE_KEY");
        } catch (Exception e) {
            System.err.println(e);

            return "";
        }
    }
}
