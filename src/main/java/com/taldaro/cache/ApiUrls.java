/*
 * Static string helpers that cut a URL path down to the part before "/info" and read, strip or
 * swap the extension after a filename's last dot, with no shared state.
 */
package com.taldaro.cache;

import android.net.Uri;

public class ApiUrls {

    // Path part before "/info", without the leading slash
    public static String getDataPath(String absoluteUrl) {
        String result = "";
        try {
            Uri uri = Uri.parse(absoluteUrl);
            String path = uri.getPath();
            // Splitting "/api/v2/info/list" gives "/api/v2" first. A path without "/info" stays
            // whole. Splitting "/info" gives an empty array, because Java drops trailing empty
            // strings, so the length check leaves "". A null path throws inside the try and also
            // gives "".
            String parts[] = path.split("/info");
            if (parts.length > 0) {
                result = parts[0].replaceFirst("/", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getExtension(String filename) {
        if (filename != null && filename.contains(".")) {
            int start = filename.lastIndexOf(".");
            // A leading dot gives start 0 and returns null, so ".nomedia" has no extension.
            // "a.tar.gz" returns ".gz" with the dot.
            if (start > 0 && start < filename.length()) {
                return filename.substring(start);
            }
        }
        return null;
    }

    public static String removeExtension(String filename) {
        // A name without a dot gives index -1, so substring throws.
        return filename.substring(0, filename.lastIndexOf("."));
    }

    public static String replaceExtension(String filename, String extension) {
        if (filename != null && filename.contains(".")) {
            int start = filename.lastIndexOf(".");
            if (start > 0 && start < filename.length()) {
                // The old dot is dropped, so the new extension must carry its own: "a.png" with
                // ".jpg" gives "a.jpg".
                return filename.substring(0, start) + extension;
            }
        }
        return null;
    }

}
