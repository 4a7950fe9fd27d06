package com.taldaro.activation;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Packs the device code and access code (and a partner code) into the single cyper_text field the
 * content server takes, and unpacks the download URL it returns in the same form.
 */
public class CypherHelper {
    private static final String SEPARATOR = "|";

    public static String getCypherText(String deviceCode, String code) {
        return encode(deviceCode + SEPARATOR + code);
    }

    public static String getCypherText(String deviceCode, String code, String partnerCode) {
        return encode(deviceCode + SEPARATOR + code + SEPARATOR + partnerCode);
    }

    public static String decode(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
