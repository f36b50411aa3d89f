/*
 * Decrypts Base64-encoded AES ciphertext with a key given as a string and returns the plaintext as
 * a String. The text goes through Base64Utils first and then through the cipher.
 */
package com.privetra.common.image;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * aes util
 */
public class AesUtils {
    public static String decrypt(String src, String sk)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        // The plain "AES" transformation uses the provider's default mode and padding.
        Cipher cipher = Cipher.getInstance("AES");
        // The key is the UTF-8 bytes of sk, so it must encode to 16, 24 or 32 bytes or init throws
        // InvalidKeyException.
        SecretKeySpec sks = new SecretKeySpec(sk.getBytes("utf-8"), "AES");
        cipher.init(Cipher.DECRYPT_MODE, sks);
        // The decrypted bytes become a String in the platform default charset.
        return new String(cipher.doFinal(Base64Utils.decode(src)));
    }
}
