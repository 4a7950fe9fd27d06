/*
 * Compares installed game engine and content versions with the game server, downloads replacements
 * and reports the outcomes on the EventBus. checkUpdateRequired runs on a background thread, asks
 * the server for details of every known id per type, and posts GamesChanged with a ResourceInfo
 * for each entry whose version differs from the local map. updateGames runs on its own thread. It
 * downloads each entry's signed URL to id.zip, unpacks that into id_tmp, swaps the result in for
 * the installed id folder and records the new version in GameStore. The caller's list is changed
 * from that thread while the update runs.
 */
package com.taldaro.download;

import android.content.Context;

import com.taldaro.cache.FileHelper;
import com.taldaro.cache.StreamUtils;
import com.taldaro.db.GameStore;
import com.taldaro.db.ResourceInfo;
import com.taldaro.event.EventBus;
import com.taldaro.event.GameListEvents;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameDownloader {
    /**
     * Example: keys {"a", "b"} give "a,b", in HashMap iteration order, which is not fixed. A null
     * or empty map gives "".
     */
    private static String joinKeys(HashMap<String, Integer> resources) {
        StringBuilder buf = new StringBuilder();
        if (resources != null && resources.size() > 0) {
            Iterator iter = resources.keySet().iterator();
            while (iter != null && iter.hasNext()) {
                if (buf.length() > 0) buf.append(",");
                buf.append(iter.next());
            }
        }
        return buf.toString();
    }

    /**
     * Each map goes from an id to its installed version number. The method returns at once, and
     * any result arrives later as an event.
     */
    public static void checkUpdateRequired(final Context context,
                                           final HashMap<String, Integer> engineMap,
                                           final HashMap<String, Integer> contentMap) {
        new Thread() {
            @Override
            public void run() {
                ArrayList<ResourceInfo> needUpdateGames = new ArrayList<>();

                String[] categories = new String[]{ GameAssets.TYPE_ENGINE, GameAssets.TYPE_CONTENT };
                for (String category : categories) {
                    HashMap<String,Integer> versions = null;
                    if (category.equals(GameAssets.TYPE_ENGINE)) {
                        versions = engineMap;
                    } else {
                        versions = contentMap;
                    }
                    // With an empty map the ids parameter is empty, but the request is still sent.
                    JSONArray details = GameAssets.getDetails(context, category, joinKeys(versions));
                    if (details != null && details.length() > 0) {
                        int length = details.length();
                        for (int i=0; i<length; i++) {
                            try {
                                JSONObject json = details.getJSONObject(i);
                                // Builds "engine_id" or "content_id", matching the field name the
                                // details endpoint returns for that category.
                                String idKey = String.format("%s_id", category);
                                String id = json.getString(idKey);
                                int version = json.getInt("version");
                                // Any difference counts, whether higher or lower. A local 3
                                // against a server 4 adds the entry, and so does a server 2.
                                if (version != versions.get(id)) {
                                    needUpdateGames.add(new ResourceInfo(category, json));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Nothing is posted when every version matches or both requests failed.
                if (needUpdateGames.size() > 0)
                    EventBus.post(new GameListEvents.GamesChanged(needUpdateGames));
            }
        }.start();
    }

    /**
     * Returns true only for status 200 or 206 with a positive Content-Length, after the whole body
     * has been copied to destFile without an exception.
     */
    public static boolean downloadAsset(String urlString, String destFile) {
        boolean result = false;
        URL url;
        HttpURLConnection conn;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        try {
            url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setConnectTimeout(GameAssets.TIMEOUT);
            conn.setReadTimeout(GameAssets.TIMEOUT);
            conn.connect();

            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                // When the length is unknown, getContentLength gives -1. The method then returns
                // false without creating destFile.
                if (conn.getContentLength() > 0) {
                    bis = new BufferedInputStream(conn.getInputStream());
                    // Overwrites any existing file at destFile.
                    fos = new FileOutputStream(destFile);

                    int read;
                    byte[] buffer = new byte[GameAssets.BUFFER_SIZE];
                    while ((read = bis.read(buffer)) != GameAssets.EOF) {
                        fos.write(buffer, 0, read);
                    }
                    if (read == GameAssets.EOF) result = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed on success and on failure. fos is still null when no file
            // was opened, and closeQuietly ignores that.
            StreamUtils.closeAsync(bis, true);
            IOUtils.closeQuietly(fos);
        }
        return result;
    }

    /**
     * Example for type "content" and id "xyz": download to .../game/content/xyz.zip, unpack to
     * xyz_tmp, delete xyz, rename xyz_tmp to xyz, then store the new version.
     */
    public static void updateGames(final Context context, final ArrayList<ResourceInfo> games) {
        new Thread() {
            @Override
            public void run() {
                Iterator iter = games.iterator();
                while (iter != null && iter.hasNext()) {
                    ResourceInfo resourceInfo = (ResourceInfo) iter.next();
                    String dir = GameAssets.getAssetDir(resourceInfo.type);
                    String downloadFile = dir + "/" + resourceInfo.id + ".zip";
                    String unpackPath = dir + "/" + resourceInfo.id + "_tmp";
                    String destFile = dir + "/" + resourceInfo.id;

                    // The && short-circuits, so unpacking runs only after a successful download. A
                    // successful unpack also deletes the zip.
                    if (GameDownloader.downloadAsset(resourceInfo.signedURL, downloadFile) &&
                            GameAssets.unpackAsset(context, unpackPath, downloadFile)) {
                        // The old folder is removed first so the rename has a free target.
                        FileHelper.deleteDir(destFile);
                        GameAssets.renameTo(unpackPath, destFile);
                        GameStore.getInstance(context).updateVersion(resourceInfo.type, resourceInfo.id, resourceInfo.version);
                        // Removes finished entries from the caller's list, so the rest are
                        // failures: GamesUpdateFailed carries them, GamesUpdateDone means all
                        // succeeded.
                        iter.remove();
                    }
                }
                // The list is empty only when the loop removed every entry.
                if (games == null || games.size() == 0) {
                    EventBus.post(new GameListEvents.GamesUpdateDone());
                } else {
                    EventBus.post(new GameListEvents.GamesUpdateFailed(games));
                }
            }
        }.start();
    }
}
