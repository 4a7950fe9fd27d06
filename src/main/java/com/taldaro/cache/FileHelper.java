/*
 * Static path-based helpers that create folders (optionally with an empty ".nomedia" marker),
 * delete them, check existence and size, list folder entries, read a file as text, and write a
 * string or copy a stream to a file. I/O errors are printed and swallowed rather than thrown.
 * Callers see failure only as a null result or a missing file.
 */
package com.taldaro.cache;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class FileHelper {

    public static void createDirectory(String path) {
        // mkdirs also creates missing parents. Its boolean result is not checked, so a failure
        // goes unreported.
        if (path == null) return;

        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static void createNoMediaDirectory(String path) {
        if (path == null) return;

        try {
            // Without the separator, "cache/img" would give a sibling "cache/img.nomedia" instead
            // of "cache/img/.nomedia".
            if (!path.endsWith(File.separator)) {
                path += File.separator;
            }
            File directory = new File(path);
            File noMedia = new File(path + ".nomedia");

            if (!directory.exists()) directory.mkdirs();
            // createNewFile makes an empty, zero-length marker file.
            if (!noMedia.exists()) noMedia.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteDir(String path) {
        try {
            File target = new File(path);
            if (target.exists()) {
                // Removes the folder and everything inside it, recursively.
                FileUtils.deleteDirectory(target);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteFile(String path) {
        // A null path makes the File constructor throw NullPointerException.
        deleteFile(new File(path));
    }

    public static void deleteFile(File file) {
        if (file == null || !file.exists()) return;

        // File.delete does not remove a non-empty folder, and its result is not checked.
        file.delete();
    }

    public static boolean exist(String path) {
        return path != null && (new File(path)).exists();
    }

    public static String[] listFiles(String folderpath) {
        File dir = new File(folderpath);
        String[] files = null;

        // Returns null for a missing path or a plain file. An empty folder returns its zero-length
        // array unchanged.
        if (dir.exists() && dir.isDirectory()) {
            files = dir.list();
            if (files != null && files.length > 0) {
                // Sorted by bare name in String order before prefixing, so "b10" comes before
                // "b2".
                Arrays.sort(files);
                for (int i = 0, len = files.length; i < len; i++) {
                    // Folder "/x" and entry "a.txt" give "/x/a.txt". A folder path that already
                    // ends in a separator gives "/x//a.txt".
                    files[i] = folderpath + File.separator + files[i];
                }
            }
        }
        return files;
    }

    public static String read(String path) {
        String data = null;
        try {
            File target = new File(path);
            if (target.exists()) {
                // A missing file returns null without opening a stream. A path that exists but
                // cannot be opened, such as a folder, hits the catch and also gives null.
                data = StreamUtils.toString(new FileInputStream(target));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return data;
    }

    public static long size(String filepath) {
        File f = new File(filepath);
        if (f.exists()) {
            return f.length();
        } else {
            // A missing file and an empty file both report 0.
            return 0;
        }
    }

    public static void write(String filepath, String data) {
        BufferedWriter out = null;
        try {
            File targetFile = new File(filepath);
            // FileWriter truncates an existing file and uses the platform default charset. If the
            // parent folder is missing it throws, the error is printed and nothing is written.
            out = new BufferedWriter(new FileWriter(targetFile));
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    public static void write(String filePath, InputStream streamData) {
        FileOutputStream outputStream = null;
        try {
            File targetFile = new File(filePath);

            // Unlike the string overload, this one creates missing parent folders itself.
            if (targetFile.getParentFile() != null && !targetFile.getParentFile().exists()) {
                targetFile.getParentFile().mkdirs();
            }

            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }
            BufferedInputStream inputStream = new BufferedInputStream(streamData);
            outputStream = new FileOutputStream(targetFile);
            // A 24,576-byte copy buffer.
            byte buffer[] = new byte[4096 * 6];
            int size;
            while ((size = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, size);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Only the file stream is closed here. The caller still owns streamData and must close
            // it.
            IOUtils.closeQuietly(outputStream);
        }
    }
}
