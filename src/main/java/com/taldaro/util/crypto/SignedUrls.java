package com.taldaro.util.crypto;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.taldaro.cache.UrlUtils;
import com.taldaro.travalloon.R;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Download links for protected content, valid for six hours: CloudFront URLs get a canned-policy
 * signature (SHA1withRSA, key pair cloudfront_key_pair_id / cloudfront_private_key), and S3 URLs a
 * query-string signature (HmacSHA1 with the S3 credentials of Enigma).
 */
public class SignedUrls {
    private static final long VALIDITY_SECONDS = 6 * 60 * 60;
    /** The S3 target whose credentials sign, the one S3Helper starts with. */
    private static final int TARGET = 1;

    public static boolean isS3(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.endsWith(".amazonaws.com") && (host.startsWith("s3") || host.contains(".s3"));
    }

    /** CloudFront: the URL plus Expires, Signature and Key-Pair-Id. Null when it cannot be signed. */
    public static String getSignedUrl(Context context, String url) {
        String resource = UrlUtils.encode(url);
        if (resource == null) {
            return null;
        }
        long expires = System.currentTimeMillis() / 1000 + VALIDITY_SECONDS;
        String policy = "{\"Statement\":[{\"Resource\":\"" + resource + "\",\"Condition\":{\"DateLessThan\":{\"AWS:EpochTime\":" + expires + "}}}]}";
        try {
            byte[] der = Base64.decode(context.getString(R.string.cloudfront_private_key), Base64.DEFAULT);
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(key);
            signer.update(policy.getBytes(StandardCharsets.UTF_8));
            String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP)
                    .replace('+', '-').replace('=', '_').replace('/', '~');
            return resource + (resource.contains("?") ? "&" : "?") + "Expires=" + expires
                    + "&Signature=" + signature
                    + "&Key-Pair-Id=" + context.getString(R.string.cloudfront_key_pair_id);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * S3: the URL plus AWSAccessKeyId, Expires and Signature, the signature being over
     * "GET\n\n\n<expires>\n/<bucket><path>". Null when it cannot be signed.
     */
    public static String getPresignedUrl(Context context, String url) {
        String encoded = UrlUtils.encode(url);
        if (encoded == null) {
            return null;
        }
        Uri uri = Uri.parse(encoded);
        String host = uri.getHost().toLowerCase(Locale.US);
        String resource = host.startsWith("s3") ? uri.getEncodedPath() : "/" + host.substring(0, host.indexOf(".s3")) + uri.getEncodedPath();
        long expires = System.currentTimeMillis() / 1000 + VALIDITY_SECONDS;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(Enigma.get(8, TARGET).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String signature = Base64.encodeToString(mac.doFinal(("GET\n\n\n" + expires + "\n" + resource).getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            return uri.buildUpon().clearQuery()
                    .appendQueryParameter("AWSAccessKeyId", Enigma.get(7, TARGET))
                    .appendQueryParameter("Expires", Long.toString(expires))
                    .appendQueryParameter("Signature", signature)
                    .build().toString();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
