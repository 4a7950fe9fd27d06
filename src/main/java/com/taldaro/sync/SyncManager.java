/*
 * Keeps per-book user data in S3 in step with the device. The asynchronous syncCloud runs on a
 * worker thread. When ETagCache.equal does not accept the fetched object, it merges server page
 * and drawing data with client-preferred policies, then uploads drawings and book JSON. Each
 * upload pass records a timestamp and the resulting ETag in SyncPrefs, and a missing ETag marks
 * the book as outdated. Progress reaches the registered SyncListener through a handler as start,
 * complete or outdated. syncLocal and syncDrawing apply server data with the server-absolute
 * policy instead.
 */
package com.taldaro.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3Object;
import com.taldaro.db.DownloadStore;
import com.taldaro.device.NetworkUtils;
import com.taldaro.user.UserPrefs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Sync data between server and device
 * Book data files in S3 are in format of [client name]/[user ID]/[book code].json
 */
public class SyncManager {

    // Message encoding
    public static final int MSG_SYNC_START = 100;
    public static final int MSG_SYNC_COMPLETE = 200;
    public static final int MSG_SYNC_OUTDATED = 300;

    /**
     * Messages that arrive while no listener is set are dropped.
     */
    private static SyncListener syncListener;

    /** handler sending message between threads */
    private static Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (syncListener == null)
                return;

            switch (msg.what) {
                case MSG_SYNC_START:
                    syncListener.onSyncStart();
                    break;
                case MSG_SYNC_COMPLETE:
                    syncListener.onSyncComplete();
                    break;
                case MSG_SYNC_OUTDATED:
                    syncListener.onSyncOutdated();
                    break;
            }
        }
    };

    /**
     * Returns false when offline. Otherwise returns true when the server object is missing or its
     * ETag differs from the one stored after the last upload. The fetched object is always closed.
     */
    public static boolean isSyncRequired(Context context, String userId, String bookCode) {
        if (!NetworkUtils.isConnected(context))
            return false;
        S3Object s3Object = S3Helper.getS3Object(context, userId, bookCode);
        try {
            return !isEtagMatching(context, s3Object, userId, bookCode);
        } finally {
            closeQuietly(s3Object);
        }
    }

    static void closeQuietly(S3Object object) {
        if (object == null)
            return;
        try {
            object.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isSynced(Context context) {
        ArrayList<String> codeList = DownloadStore.getInstance(context).select();
        String userId = UserPrefs.get(context);
        // No downloaded books means nothing can be outdated.
        if (null == codeList || 0 >= codeList.size())
            return true;

        for (String bookCode : codeList) {
            // One outdated book makes the whole result false.
            if (SyncPrefs.isOutDated(context, userId, bookCode))
                return false;
        }

        return true;
    }

    public static void sendMessage(int what) {
        if (messageHandler != null)
            messageHandler.sendEmptyMessage(what);
    }

    public static void setSyncListener(SyncListener listener) {
        syncListener = listener;
    }

    public static void syncCloud(Context context, String userId, String bookCode) {

        // The same instant is used for the JSON payloads and for the stored sync timestamp.
        long now = System.currentTimeMillis();

        PutObjectResult result;
        String objectKey = null;
        String etag = null;

        try {
            // Bypass if network is off
            if (!NetworkUtils.isConnected(context)) {
                // Returning here still runs the finally block, which stores now with a null ETag,
                // so this book then reads as outdated.
                return;
            }

            JSONObject drawingJson = PenDrawingJson.get(context, bookCode, now);

            // The drawing upload comes first; an SDK failure here skips the book upload and lands
            // in the catch with a null ETag.
            if (drawingJson != null) {
                File file = S3Helper.jsonToFile(drawingJson);
                if (null != file && 0 < file.length()) {
                    AmazonS3 s3client = S3Helper.getAmazonS3();
                    s3client.putObject(S3Helper.getDrawingRequest(context, userId, bookCode, file));
                    file.delete();
                }
            }

            // create book JSON file and upload to server with book code.json
            // in case the JSON file is missing or empty, do not upload
            File file = S3Helper.jsonToFile(BookJson.get(context, bookCode, now));
            // Empty or failed JSON returns with etag still null, which again marks the book
            // outdated.
            if (null == file || 0 >= file.length()) {
                return;
            }

            // upload to server with book code
            AmazonS3 s3client = S3Helper.getAmazonS3();
            PutObjectRequest request = S3Helper.getPutRequest(context, userId, bookCode, file);
            result = s3client.putObject(request);
            objectKey = request.getKey();
            // This is the ETag that isEtagMatching later compares with the server copy.
            etag = result.getETag();
            file.delete();

        } catch (AmazonClientException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including early returns and SDK failures; only a completed book
            // upload stores a non-null ETag.
            SyncPrefs.setLastState(context, userId, bookCode, now, etag);
            ETagCache.set(objectKey, etag);
        }
    }

    public static void syncDrawing(Context context, String userId, String bookCode) {
        S3Object s3DrawingObject = S3Helper.getS3Drawing(context, userId, bookCode);
        if (s3DrawingObject == null)
            return;

        // Passes the server drawing with SYNC_POLICY_SERVER_ABSOLUTE; a missing object or
        // unparsable content ends the call with no changes.
        JSONObject drawingJson = BookJson.get(s3DrawingObject.getObjectContent());
        if (null != drawingJson)
            DrawingSync.sync(context, userId, bookCode, drawingJson, SyncPrefs.SYNC_POLICY_SERVER_ABSOLUTE, true);
    }

    public static void syncLocal(Context context, String userId, String bookCode) {
        S3Object s3Object;
        s3Object = S3Helper.getS3Object(context, userId, bookCode);

        // Bypass if file in S3 does not exist
        if (s3Object == null)
            return;

        // Bypass if file in S3 fails to generate JSON object
        JSONObject bookJson = BookJson.get(s3Object.getObjectContent());
        if (bookJson == null)
            return;

        PageSync.sync(context, userId, bookCode, bookJson, SyncPrefs.SYNC_POLICY_SERVER_ABSOLUTE);
    }

    public static void syncCloud(Context context, String userId, String bookCode, boolean asynchronously) {
        if (asynchronously) {
            new Thread() {
                @Override
                public void run() {
                    JSONObject json;
                    S3Object s3Object;

                    if (NetworkUtils.isConnected(context)) {
                        sendMessage(MSG_SYNC_START);

                        s3Object = S3Helper.getS3Object(context, userId, bookCode);
                        // When ETagCache accepts the fetched object, server data is not merged and
                        // only local data is uploaded.
                        if (ETagCache.equal(s3Object)) {
                            closeQuietly(s3Object);
                            SyncManager.syncCloud(context, userId, bookCode);
                        }
                        else {
                            // handling page data
                            if (s3Object != null) {
                                json = BookJson.get(s3Object.getObjectContent());
                                // Page data and drawing data are merged separately, each with the
                                // client-preferred policy, before the upload.
                                PageSync.sync(context, userId,  bookCode, json, SyncPrefs.SYNC_POLICY_CLIENT_PREFERRED);
                            }

                            // handling drawing data
                            s3Object = S3Helper.getS3Drawing(context, userId, bookCode);
                            if (s3Object != null) {
                                json = BookJson.get(s3Object.getObjectContent());
                                DrawingSync.sync(context, userId, bookCode, json, SyncPrefs.SYNC_POLICY_CLIENT_PREFERRED, false);
                            }

                            SyncManager.syncCloud(context, userId, bookCode);
                        }

                        // isSynced checks every downloaded book, so another book's outdated state
                        // also yields MSG_SYNC_OUTDATED.
                        sendMessage(isSynced(context)? MSG_SYNC_COMPLETE : MSG_SYNC_OUTDATED);

                    } else {
                        sendMessage(MSG_SYNC_OUTDATED);
                        // Offline: a null ETag with the current time marks this book outdated.
                        SyncPrefs.setLastState(context, userId, bookCode, System.currentTimeMillis(), null);
                    }
                }
            }.start();
        } else {
            syncCloud(context, userId, bookCode);
        }
    }

    private static boolean isEtagMatching(Context context, S3Object object, String userId, String bookCode) {
        boolean result = false;

        if (object == null || object.getObjectMetadata() == null)
            return result;

        String serverEtag = object.getObjectMetadata().getETag();
        if (serverEtag != null) {
            String localEtag = SyncPrefs.getLastETag(context, userId, bookCode);
            // The comparison ignores case, and a null stored ETag never matches.
            result = serverEtag.equalsIgnoreCase(localEtag);
        }

        // The server ETag is cached under the object key even when it does not match or is null.
        ETagCache.set(object.getKey(), serverEtag);
        return result;
    }
}
