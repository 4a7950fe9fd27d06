package com.taldaro.download;


import com.taldaro.travalloon.R;
import android.content.Context;

import com.taldaro.AppConstants;
import com.taldaro.cache.FileHelper;
import com.taldaro.db.GameStore;
import com.taldaro.downloader.TitleUnpacker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameAssets {
    /**
     * Each type string serves as the folder name under game/ and as the category segment in server
     * endpoints.
     */
    public final static String TYPE_ENGINE      = "engine";
    public final static String TYPE_CONTENT     = "content";

    /**
     * Size in bytes of the copy buffer that GameDownloader.downloadAsset reads into.
     */
    public static final int BUFFER_SIZE = 16384;
    /**
     * Milliseconds, so 120000 is two minutes, used for both the connect and read timeouts.
     */
    public static final int TIMEOUT = 120000;
    /**
     * The value InputStream.read returns once the stream is exhausted.
     */
    public static final int EOF = -1;
    /**
     * Prefix stripped from asset references before they are split on "/".
     */
    public static final String GAME_PROTOCOL = "game://";

    /**
     * For each type, compares the entries in the asset folder against the keys the store returns
     * for that type and deletes every entry that is not a key.
     */
    public static void deleteUnnecessary(Context context) {
        String[] types = new String[]{ TYPE_ENGINE, TYPE_CONTENT };
        for (String type : types) {
            HashMap<String, Integer> assets = GameStore.getInstance(context).selectGameAssets(type);
            File dir = new File(GameAssets.getAssetDir(type));
            // list() returns null when the folder is missing or is not a directory, and then
            // nothing is deleted for that type.
            String[] files = dir.list();
            if (files != null && files.length > 0) {
                Set<String> cacheKeys = assets.keySet();
                for (String file : files) {
                    // Matching uses the exact entry name, so a leftover name.zip or name_tmp entry
                    // is deleted unless the store lists that exact string.
                    if (!cacheKeys.contains(file))
                        FileHelper.deleteDir(GameAssets.getAssetDir(type) + "/" + file);
                }
            }
        }
    }

    /**
     * For example, "engine" gives the base directory followed by "game/engine", with no trailing
     * slash, so callers append "/" before a file name.
     */
    public static String getAssetDir(String type) {
        return AppConstants.getBaseDir(0) + "game/" + type;
    }

    /**
     * ids is the comma-separated list from GameDownloader.joinKeys and is inserted verbatim. For
     * example, category "content" with ids "a,b" requests /api/content/details?content_ids=a,b.
     * Returns the "response" array, or null on any failure.
     */
    public static JSONArray getDetails(Context context, String category, String ids) {
        JSONArray details = null;

        HttpURLConnection connection = null;
        try {
            String endpoint = String.format("/api/%s/details?%s_ids=%s", category, category, ids);
            URL url = new URL(context.getString(R.string.game_server_url) + endpoint);

            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);

            // HttpURLConnection throws IOException here for error statuses, so those also end in
            // the catch and a null result.
            InputStream stream = connection.getInputStream();
            String response = IOUtils.toString(stream);
            stream.close();

            JSONObject json = new JSONObject(response);
            details = json.getJSONArray("response");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs after success or failure, so the connection is released either way.
            if (connection != null) connection.disconnect();
        }
        return details;
    }

    /**
     * Sends a HEAD request and returns the Content-Length header. getContentLength gives -1 when
     * the header is absent, and this method returns 0 when the URL is malformed or the connection
     * fails.
     */
    public static int getFileSize(String url) {
        int size = 0;
        HttpURLConnection connection;
        try {
            URL urlObject = new URL(url);
            connection = (HttpURLConnection) urlObject.openConnection();
            connection.setRequestMethod("HEAD");
            size = connection.getContentLength();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * bid becomes a path segment, and the query asks the server to include content lengths.
     * Returns the inner "response" object, or null on failure.
     */
    public static JSONObject getRequired(Context context, String bid) {
        JSONObject json = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(context.getString(R.string.game_server_url) + "/api/book/required/" + bid + "?content-length=true");
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);

            InputStream stream = connection.getInputStream();
            String response = IOUtils.toString(stream);
            stream.close();

            json = new JSONObject(response);
            json = json.getJSONObject("response");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
        }
        return json;
    }

    public static String getSignedURL(Context context, String version) {
        String signedURL = null;
        String clean = version.replace(GAME_PROTOCOL, "");
        String[] rf = clean.split("/");

        if (rf != null && rf.length == 2) {
            String category = rf[0];
            String filename = rf[1];
            HttpURLConnection connection = null;
            try {
                String endpoint = String.format("/api/%s/find?%s_id=%s", category, category, filename);

                URL url = new URL(context.getString(R.string.game_server_url) + endpoint);

                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);

                InputStream stream = connection.getInputStream();
                String response = IOUtils.toString(stream);
                stream.close();

                JSONObject json = new JSONObject(response);
                json = json.getJSONObject("response");
                // A response without "signed_url" leaves the result null.
                if (json != null && json.has("signed_url")) {
                    signedURL = json.getString("signed_url");
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) connection.disconnect();
            }
        }
        return signedURL;
    }

    /**
     * True for any entry with that name in the category folder, whether an unpacked folder or a
     * file.
     */
    public static boolean hasExist(String category, String filename) {
        File dir = new File(GameAssets.getAssetDir(category));
        return new File(dir, filename).exists();
    }

    public static void installGameAsset(Context context, String assetUrl, String filePathName) {
        String[] rf = assetUrl.replace(GAME_PROTOCOL, "").split("/");
        File dir = new File(getAssetDir(rf[0]));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String destFile = dir.getAbsolutePath() + "/" + rf[1] + ".zip";
        String unpackPath = dir.getAbsolutePath() + "/" + rf[1];
        // The unpacker reads from destFile, so the move has to happen before unpacking.
        GameAssets.renameTo(filePathName, destFile);
        GameAssets.unpackAsset(context, unpackPath, destFile);
    }

    /**
     * Returns false when the source is missing or File.renameTo fails, for instance across
     * filesystems. GameDownloader also uses it to move directories.
     */
    public static boolean renameTo(String zipFile, String destFile) {
        File file = new File(zipFile);
        return file.exists() && file.renameTo(new File(destFile));
    }

    /**
     * Extracts filePath into unpackPath and deletes the archive only after a successful unpack.
     * After a failure the archive stays on disk.
     */
    public static boolean unpackAsset(Context context, String unpackPath, String filePath) {
        boolean result = false;

        TitleUnpacker unpacker = new TitleUnpacker(context, filePath, unpackPath, 5);
        result = unpacker.unpack();
        if (result) {
            File file = new File(filePath);
            file.delete();
        }
        return result;
    }
}
