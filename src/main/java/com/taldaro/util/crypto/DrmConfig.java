package com.taldaro.util.crypto;

import java.util.Locale;

/**
 * Names of the protected copies of book files: the downloader and the unpacker write a book's
 * documents and images under these names, and the viewer and card screens read them back.
 */
public class DrmConfig {
    public static final String EXTENSION = ".ipf";

    private static final String[] PROTECTED = {".xml", ".json", ".jpg", ".jpeg", ".png", ".gif", ".bmp"};

    /** "img/0001.jpg" gives "img/0001.ipf"; other files (media, subtitles) keep their name. */
    public static String changeExtension(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        if (dot <= path.lastIndexOf('/')) {
            return path;
        }
        String extension = path.substring(dot).toLowerCase(Locale.US);
        for (String candidate : PROTECTED) {
            if (candidate.equals(extension)) {
                return path.substring(0, dot) + EXTENSION;
            }
        }
        return path;
    }
}
