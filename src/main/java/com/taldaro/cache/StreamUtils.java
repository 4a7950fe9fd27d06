package com.taldaro.cache;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StreamUtils {

    public static byte[] toByteArray(InputStream in) throws IOException {
        return IOUtils.toByteArray(in);
    }

    public static byte[] toByteArray(String path) throws IOException {
        return FileUtils.readFileToByteArray(new File(path));
    }

    /** Reads the stream as UTF-8 text and closes it; null when reading fails. */
    public static String toString(InputStream in) {
        try {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /** Closes the stream if there is one; with async the close runs on its own thread. */
    public static void closeAsync(final InputStream in, boolean async) {
        if (in == null) {
            return;
        }
        if (async) {
            new Thread(() -> IOUtils.closeQuietly(in)).start();
        } else {
            IOUtils.closeQuietly(in);
        }
    }
}
