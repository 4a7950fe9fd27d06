package com.taldaro.util.crypto;

import android.content.Context;

import com.taldaro.travalloon.R;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request signature sent as X-Authorization next to X-Timestamp: HmacSHA256 of the URL followed
 * by the timestamp, keyed with the string hmac_secret_key, as lowercase hex.
 */
public class HmacSigner {

    public static String getHMACCyperText(Context context, String url, String timestamp) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(context.getString(R.string.hmac_secret_key).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal((url + timestamp).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
