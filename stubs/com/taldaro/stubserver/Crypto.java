/*
 * Replacement server (see StubServer): reads what the app encrypts and signs, with the settings the app ships (its
 * string resources in src/main/res/values, or -Dstubserver.res=DIR), and signs the upload URLs it hands out.
 */
package com.taldaro.stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class Crypto {

    private static Map<String, String> settings;

    /** The server's own key for the upload URLs it signs. */
    private static final byte[] SERVER_KEY = "replacement-server-upload-key".getBytes(StandardCharsets.UTF_8);

    private Crypto() {
    }

    /** A string resource of the app. */
    static synchronized String setting(String name) {
        if (settings == null) {
            settings = new HashMap<>();
            // Only the base values folder is read. Each string's text is taken as written in the
            // XML, unlike Android's resource compiler, which also picks qualified folders and
            // strips quotes and resolves backslash escapes in string resources.
            File[] files = new File(System.getProperty("stubserver.res", "src/main/res"), "values").listFiles();
            for (File f : files == null ? new File[0] : files) {
                if (!f.getName().endsWith(".xml")) {
                    continue;
                }
                try {
                    NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f)
                            .getElementsByTagName("string");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element e = (Element) nodes.item(i);
                        settings.put(e.getAttribute("name"), e.getTextContent());
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("cannot read " + f, e);
                }
            }
        }
        return settings.get(name);
    }

    private static Cipher aes(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(setting("aes_secret_key").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(setting("aes_initial_vector").getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    /** The inverse of AesCipher.encryptToHex. */
    static String decryptHex(String hex) {
        try {
            return new String(aes(Cipher.DECRYPT_MODE).doFinal(unhex(hex)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("not an AES payload of the app", e);
        }
    }

    static String encryptHex(String plain) {
        try {
            return hex(aes(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether X-Authorization is the app's signature (HmacSigner: HmacSHA256 of the URL followed by X-Timestamp, keyed
     * with the string hmac_secret_key, lowercase hex) of the URL this request was made for.
     */
    static boolean signed(Call call) {
        String sig = call.header("X-Authorization");
        String ts = call.header("X-Timestamp");
        String key = setting("hmac_secret_key");
        if (sig == null || ts == null || ts.isEmpty() || key == null) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return MessageDigest.isEqual(sig.getBytes(StandardCharsets.UTF_8),
                    hex(mac.doFinal((call.url() + ts).getBytes(StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return false;
        }
    }

    static String serverSignature(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SERVER_KEY, "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
