/*
 * Uploads audio recordings to a transcoding endpoint and deletes them from S3, each in its own
 * AsyncTask, while tracking which recording ids are in flight. upload and delete start an
 * UploadTask or a DeleteTask, and both report a result code to an optional listener on the UI
 * thread. The static uploadingIds list is shared by both tasks and by cancel. An id is added when
 * an UploadTask is built and removed when either task finishes or the upload is cancelled.
 * setTranscoderURL has to run before any upload, since the task reads the endpoint from a static
 * field.
 */
package com.taldaro.sync;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.taldaro.cache.MultipartUploader;
import com.taldaro.user.UserPrefs;
import com.taldaro.viewer.BookConfig;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordingUploader extends SyncJson {

    /**
     * An upload result is whatever code the server returns, or RES_FAILED_UPLOAD (-1) when none
     * can be read. RES_FAILED_ENCODE works out to -2.
     */
    public final static int RES_OK = 1;
    public final static int RES_FAILED_UPLOAD = -1;
    public final static int RES_FAILED_DELETE = -10;
    public final static int RES_FAILED_ENCODE = RES_FAILED_UPLOAD - 1;

    public static final int MAX_RECORDING_TO_SYNC = 50;

    private static final String FILE_NAME_KEY = "file_name";
    private static final String USER_ID_KEY = "user_id";
    private static final String BID_KEY = "bid";
    private static final String CLIENT_KEY = "client";
    private static final String AUDIO_KEY = "audio";

    private static String transcoderUrl;

    public static void setTranscoderURL(Context context) {
        transcoderUrl = context.getResources()
                .getString(R.string.sync_record_transcoder_url);
    }

    public interface OnFinishedListener {
        void onFinished(int result);
    }

    /**
     * Ids of uploads started and not yet finished or cancelled. Each UploadTask adds one entry, so
     * starting the same id twice stores it twice, and each removal drops only one copy.
     */
    private static ArrayList<Long> uploadingIds = new ArrayList<>();

    public static boolean isUploading() {
        return uploadingIds != null && uploadingIds.size() > 0;
    }

    public static int getConcurrentUploadingCount() {
        return uploadingIds != null ? uploadingIds.size() : 0;
    }

    /**
     * Removing the id at once means a running UploadTask for it finds the id gone in onPostExecute
     * and does not call its listener. The delete itself runs with no listener.
     */
    public static void cancel(Context context, String key, long recordId) {
        delete(context, key, recordId, null);
        if (uploadingIds != null) {
            uploadingIds.remove(recordId);
        }
    }

    public static void delete(Context context, String key, long recordId, OnFinishedListener listener) {
        new DeleteTask(context, key, recordId, listener).execute();
    }

    public static void upload(Context context, String bid, String audioPath, long recordId, OnFinishedListener listener) {
        new UploadTask(context, bid, audioPath, recordId, listener).execute();
    }

    public static boolean isUploading(long recordId) {
        return uploadingIds != null && uploadingIds.contains(recordId);
    }

    /**
     * The object key is built from the client name, the current user, BookConfig.BOOK_CODE and the
     * record id, and S3Helper returns a signed URL for it.
     */
    public static String getStreamingUrl(Context context, long recordId) {
        String bid = BookConfig.BOOK_CODE;
        String userId = UserPrefs.get(context);
        String clientName = context.getString(R.string.sync_client_name);
        String key = S3Helper.getRecordingKey(clientName, userId, bid, String.valueOf(recordId));
        return S3Helper.getSignedURL(key);
    }

    /**
     * Expects a body shaped like {"status":{"code":1}} and returns that code, here RES_OK. A null
     * or empty body, malformed JSON, or JSON missing either key all give RES_FAILED_UPLOAD.
     */
    private static int parseResultCode(String response) {
        int code = RES_FAILED_UPLOAD;
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObj = new JSONObject(response);
                code = jsonObj.getJSONObject("status").getInt("code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    public static class UploadTask extends AsyncTask<Void, Void, Integer> {

        private String userId;
        private String bid;
        private String audioPath;
        private long recordId;

        private OnFinishedListener listener;
        private String clientName;

        private MultipartUploader uploader;

        /**
         * The id is registered in the constructor on the calling thread, so isUploading reports it
         * before doInBackground starts.
         */
        public UploadTask(Context context, String bid, String audioPath, long recordId, OnFinishedListener listener) {
            super();
            this.listener = listener;
            this.recordId = recordId;
            this.bid = bid;
            this.audioPath = audioPath;
            this.userId = UserPrefs.get(context);
            this.clientName = context.getString(R.string.sync_client_name);
            if (uploadingIds != null) {
                uploadingIds.add(recordId);
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {

            // The form carries four text fields plus the audio file part. addFinish is called
            // after every part and before getResponse reads the server's reply.
            uploader = new MultipartUploader(transcoderUrl);
            uploader.addField(FILE_NAME_KEY, String.valueOf(recordId));
            uploader.addField(USER_ID_KEY, userId);
            uploader.addField(BID_KEY, bid);
            uploader.addField(CLIENT_KEY, clientName);
            uploader.addFilePart(AUDIO_KEY, audioPath);
            uploader.addFinish();

            return parseResultCode(uploader.getResponse());
        }

        @Override
        protected void onPostExecute(Integer code) {
            // The listener fires only if the id is still registered. If cancel or a DeleteTask has
            // already removed it, this task ends without a callback.
            if (listener != null && uploadingIds != null && uploadingIds.contains(recordId)) {
                listener.onFinished(code);
            }

            if (uploadingIds != null) {
                uploadingIds.remove(recordId);
            }
        }
    }

    public static class DeleteTask extends AsyncTask<Void, Void, Integer> {

        private String fileName;
        private String recordingId;
        private Context context;
        private OnFinishedListener listener;

        /**
         * The key argument of delete arrives here as fileName and is later passed to
         * S3Helper.getDeleteRequest together with the user id. The record id is kept as a string.
         */
        public DeleteTask(Context context, String fileName, long recordId, OnFinishedListener listener) {
            super();
            this.context = context;
            this.listener = listener;
            this.fileName = fileName;
            this.recordingId = String.valueOf(recordId);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Only AmazonClientException maps to RES_FAILED_DELETE. Any other outcome that returns
            // normally counts as RES_OK.
            try {
                String userId = UserPrefs.get(context);
                DeleteObjectRequest request = S3Helper.getDeleteRequest(context, userId, fileName, recordingId);
                S3Helper.getAmazonS3().deleteObject(request);
                return RES_OK;
            } catch (AmazonClientException e) {
                e.printStackTrace();
                return RES_FAILED_DELETE;
            }
        }

        @Override
        protected void onPostExecute(Integer code) {
            // Unlike UploadTask, this task always calls the listener. The id is parsed back to a
            // long so that remove matches the boxed Long entries in uploadingIds instead of
            // treating the value as an index.
            long id = Long.parseLong(recordingId);

            if (listener != null) {
                listener.onFinished(code);
            }
            if (uploadingIds != null) {
                uploadingIds.remove(id);
            }
        }
    }

}
