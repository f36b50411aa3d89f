/*
 * RSA decryption helpers. decrypt takes Base64 ciphertext and a Base64 PKCS#8 private key and
 * decrypts it in one block. buildPrivateKey makes a key from a decimal modulus and private
 * exponent. decryptLong uses such a key on hex text: packHexChars turns the text into bytes,
 * splitIntoBlocks cuts those into modulus-sized blocks, and each block is decrypted and the
 * results joined in order.
 */
package com.privetra.common.image;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtils {

    public static String decrypt(String cipherText, String privateKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] data = Base64Utils.decode(cipherText);
        byte[] keyBytes = Base64Utils.decode(privateKey);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        // Both the key factory and the cipher use the bare "RSA" name, so mode and padding are the
        // provider's defaults.
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPrivateKey key = (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // The plaintext bytes become a String through the platform default charset.
        return new String(cipher.doFinal(data));
    }

    /**
     * Any failure, such as a non-numeric string or an unsupported key spec, returns null instead
     * of throwing.
     */
    public static RSAPrivateKey buildPrivateKey(String modulus, String exponent) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPrivateKeySpec privateKeySpec = new RSAPrivateKeySpec(new BigInteger(modulus), new BigInteger(exponent)); // 利用模数和私钥指数组成私钥参数对象
            RSAPrivateKey privateKey = (RSAPrivateKey) keyFactory.generatePrivate(privateKeySpec);
            return privateKey;
        } catch (Exception e) {
            return null;
        }
    }

    public static String decryptLong(String encodedStr, RSAPrivateKey privateKey) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        // The block size is the modulus length in whole bytes, so a 2048-bit modulus gives 256.
        int keyLen = privateKey.getModulus().bitLength() / 8;
        // getBytes uses the default charset; hex digits are ASCII, so each char gives one byte.
        byte[] bs = encodedStr.getBytes();
        byte[] decryptBytes = packHexChars(bs, bs.length);
        byte[][] arrays = splitIntoBlocks(decryptBytes, keyLen); // 对数组进行分段
        String result = "";

        for (byte[] arr : arrays) {
            // Each block is decrypted on its own and appended in order; doFinal resets the cipher,
            // so the same instance serves the next block.
            result += new String(cipher.doFinal(arr));
        }
        return result;// 拼接收帧解码数字串
    }


    // 4bit+4bit:将表示解密密文的数字串压缩为二进制字节数组
    // 1、Hex char numbers pack into byte numbers
    private static byte[] packHexChars(byte[] encodedByte, int byteSize) {
        // Packs two hex chars per byte, high nibble first. An odd count leaves the last char as a
        // high nibble with a zero low nibble, so "1A3" gives 0x1A and 0x30.
        byte[] decryptBytes = new byte[(byteSize + 1) / 2];
        byte low;
        int k = 0;
        for (int i = 0; i < (byteSize + 1) / 2; ++i) {
            decryptBytes[i] = hexDigitValue(encodedByte[k++]);
            low = ((k >= byteSize) ? 0 : hexDigitValue(encodedByte[k++]));
            // The shift happens in int and the cast keeps the low 8 bits, so "FF" gives (byte)
            // 0xFF, which is −1.
            decryptBytes[i] = (byte) ((decryptBytes[i] << 4) + low);
        }
        return decryptBytes;
    }

    // 将加密串转换为解密字节串
    // 2、encodedStrByte divide out many decryptBytes
    private static byte[][] splitIntoBlocks(byte[] bs, int keyLen) {
        // Cuts the input into keyLen-sized blocks, and a short final block is zero-filled at the
        // end up to keyLen. For example, 300 bytes with keyLen 128 give three blocks, the last
        // holding 44 bytes followed by 84 zeros. Empty input gives no blocks.
        int block = bs.length / keyLen;
        int last = bs.length % keyLen;
        int bytesLen = block + ((last == 0) ? 0 : 1);
        byte[][] result = new byte[bytesLen][];
        for (int i = 0; i < bytesLen; ++i) {
            byte[] tmpbs = new byte[keyLen];
            if (i != (bytesLen - 1) || last == 0) {
                System.arraycopy(bs, i * keyLen, tmpbs, 0, keyLen);
            } else {
                System.arraycopy(bs, i * keyLen, tmpbs, 0, last);
            }
            result[i] = tmpbs;
        }
        return result;
    }

    private static byte hexDigitValue(byte bs) {
        // Maps '0'–'9' and both cases of 'A'–'F' to 0–15. Any other byte falls back to subtracting
        // '0', which gives a value outside 0–15 that then mixes into the packed byte.
        if (bs >= 0x30 && bs <= 0x39) {
            return (byte) (bs - 0x30);
        }
        if (bs >= 'A' && bs <= 'F') {
            return (byte) (bs - 'A' + 10);
        }
        if (bs >= 'a' && bs <= 'f') {
            return (byte) (bs - 'a' + 10);
        }
        return (byte) (bs - 0x30);
    }
}
