/*
 * Static helpers that pull parts out of URL strings: percent-encoding, last path name, host,
 * scheme plus host, path and query parameters. They use java.net parsers and android.net.Uri and
 * share no state.
 */
package com.taldaro.cache;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class UrlUtils {

    public static String encode(String url) {
        String encodedURL = null;

        try {
            URL oldURL = new URL(url);
            URI newURI = new URI(oldURL.getProtocol(), oldURL.getUserInfo(), oldURL.getHost(), oldURL.getPort(),
                    oldURL.getPath(), oldURL.getQuery(), oldURL.getRef());
            encodedURL = newURI.toASCIIString();
        } catch (URISyntaxException | MalformedURLException e) {
            e.printStackTrace();
            encodedURL = null;
        }

        return encodedURL;
    }

    public static String getFilename(String url) {
        String filename = "";
        try {
            filename =  new File(url).getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filename;
    }

    public static String getHostname(String url) {
        // URI.create throws IllegalArgumentException on bad syntax, and nothing here catches it.
        // The host is null when the URL has none.
        URI uri = URI.create(url);
        return uri.getHost();
    }

    public static String getHostnameWithScheme(String url) {
        URI uri = URI.create(url);
        return uri.getScheme() + "://" + uri.getHost();
    }

    public static String getPath(String absoluteUrl) {
        String result = "";
        try {
            final URL url = new URL(absoluteUrl);
            // Excludes the query. A malformed URL leaves "".
            result = url.getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getQueryParameter(String url, String key) {
        Uri uri = Uri.parse(url);
        return uri.getQueryParameter(key);
    }

    public static boolean hasQueryParameter(String url, String key) {
        Uri uri = Uri.parse(url);
        String value = uri.getQueryParameter(key);
        // A key with an empty value, as in "?k=", counts as absent.
        return !TextUtils.isEmpty(value);
    }

}
