/*
 * Holds one stored password record, a file version key with its encrypted password, and decrypts
 * it. The static key and IV are picked once at class load, and decryptPassword feeds them to
 * decrypt.
 */
package com.cybezo.model.item;

import android.util.Base64;

import com.cybezo.baseutils.AppDebug;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptRepretation {

    private static String KEY = "YOUR_RELEASE_AES_KEY";
    private static String IV = "S.|/GS`MwxQ\"n/8n";

    // Debug builds use their own key and IV
    static {
        if (AppDebug.isDebug()) {
            IV = "/(?&ZdemqHl,ifE0";
            KEY = "YOUR_DEBUG_AES_KEY";
        }
    }

    public String fileVersionKey;
    public String password;


    /**
     * Decrypts Base64 (NO_WRAP) AES-CBC/PKCS5 ciphertext. The IV comes from IV's default-charset
     * bytes and the key from UTF-8 bytes of key, which must be 16, 24 or 32 bytes. Any failure,
     * such as bad Base64, a bad key length or bad padding, is caught and yields "".
     */
    public static String decrypt(String value, String key) {
        try {
            Cipher ciper = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            byte[] ivBytes = IV.getBytes();
            AlgorithmParameterSpec spec = new IvParameterSpec(Arrays.copyOf(ivBytes, ivBytes.length));
            Key aesKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            ciper.init(Cipher.DECRYPT_MODE, aesKey, spec);
            // The plaintext bytes are turned into a string with the platform default charset.
            return new String(ciper.doFinal((Base64.decode(value, Base64.NO_WRAP))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Decrypts password with the class key. A null password throws inside the try and yields "".
     */
    public String decryptPassword() {
        try {
            // The stored password uses URL-safe Base64 characters
            String data = password.replace('-', '+').replace('_', '/').replace('~', '=');
            return decrypt(data, KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
