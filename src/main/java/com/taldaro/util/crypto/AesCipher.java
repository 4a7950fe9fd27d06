package com.taldaro.util.crypto;

import android.content.Context;
import android.util.Base64;

import com.taldaro.travalloon.R;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding over UTF-8 text, the key and IV being the UTF-8 bytes of the given strings.
 * Request payloads and passwords go out as lowercase hex; direct messages as Base64.
 */
public class AesCipher {

    /** With the app's key (strings aes_secret_key, aes_initial_vector). */
    public static String encryptToHex(Context context, String plain) {
        return encryptToHex(context.getString(R.string.aes_secret_key), context.getString(R.string.aes_initial_vector), plain);
    }

    public static String encryptToHex(String key, String iv, String plain) {
        byte[] data = cipher(Cipher.ENCRYPT_MODE, key, iv, plain.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static String encrypt(String key, String iv, String plain) {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv, plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /** The text encrypt gave this Base64 for; null when it is not one. */
    public static String decrypt(String key, String iv, String base64) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key, iv, Base64.decode(base64, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] cipher(int mode, String key, String iv, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
