package com.taldaro.util.crypto;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * The DRM header: page images of a book are stored with the ASCII bytes "iportfolio" in front of
 * the image data, which readers skip before decoding. Thumbnails stay plain, since the shelf
 * decodes the cover thumbnail straight from its file.
 */
public class DrmStream {
    public static final byte[] HEADER = "iportfolio".getBytes(StandardCharsets.US_ASCII);

    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp"};

    /**
     * Whether a file gets the header, from its path, zip entry name or (for the downloader) its
     * directory: files under an "img" directory, and other images except thumbnails.
     */
    public static boolean needDRM(String path) {
        if (path == null) {
            return false;
        }
        String p = "/" + path.replace('\\', '/').toLowerCase();
        if (p.contains("/thumbnail/")) {
            return false;
        }
        if (p.contains("/img/")) {
            return true;
        }
        for (String extension : IMAGE_EXTENSIONS) {
            if (p.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Readies a download target for appending: a new protected file gets the header first. Returns
     * how many bytes of the remote file are already stored, the offset to resume from.
     */
    public static int prepare(RandomAccessFile file, int localLength, boolean drm) throws IOException {
        if (drm && localLength < HEADER.length) {
            file.setLength(0);
            file.write(HEADER);
            return 0;
        }
        file.seek(localLength);
        return drm ? localLength - HEADER.length : localLength;
    }

    public static void addDRMHeader(OutputStream out) {
        try {
            out.write(HEADER);
        } catch (IOException e) {
            // the write of the content that follows fails the same way and is reported there
            e.printStackTrace();
        }
    }
}
