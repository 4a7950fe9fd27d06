/*
 * Runs one background pass that reconciles each downloaded book whose sync state is stale with its
 * copy in S3. onPreExecute broadcasts a start message, doInBackground walks the stored book ids
 * and calls syncItem for each stale one, and onPostExecute broadcasts either completion or an
 * outdated state. syncItem fetches a book object and a drawing object, picks a policy from their
 * timestamps, and hands them to PageSync and DrawingSync. It ends with SyncManager.syncCloud for
 * that book whatever happened.
 */
package com.taldaro.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.services.s3.model.S3Object;
import com.taldaro.db.DownloadStore;
import com.taldaro.user.UserPrefs;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudSyncTask extends AsyncTask<Void, Void, Void> {

    private Context context;

    public CloudSyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        ArrayList<String> array = DownloadStore.getInstance(context).select();
        String userId = UserPrefs.get(context);
        // A null or empty list skips the loop. Null ids, and ids that SyncPrefs.isOutDated does
        // not report as stale for this user, are skipped as well, so only stale books reach the
        // network calls.
        if (array != null && array.size() > 0) {
            for(String bid : array) {
                if (bid != null && SyncPrefs.isOutDated(context, userId, bid)) {
                    syncItem(userId, bid);
                }
            }
        }

        return null;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Sent on the UI thread before doInBackground starts.
        SyncManager.sendMessage(SyncManager.MSG_SYNC_START);
    }

    @Override
    public void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        // Runs on the UI thread after every item has been handled. The message follows the overall
        // state SyncManager reports, not whether any single item succeeded.
        if (SyncManager.isSynced(context)) {
            SyncManager.sendMessage(SyncManager.MSG_SYNC_COMPLETE);
        } else {
            SyncManager.sendMessage(SyncManager.MSG_SYNC_OUTDATED);
        }
    }

    private void syncItem(String userId, String bid) {
        S3Object s3book = null;
        S3Object s3draw = null;
        try {
            s3book = S3Helper.getS3Object(context, userId, bid);
            s3draw = S3Helper.getS3Drawing(context, userId, bid);

            // Both objects must be present. If either is missing, nothing is merged, but the
            // finally block still runs.
            if (s3book != null && s3draw != null) {
                JSONObject bookOb = BookJson.get(s3book.getObjectContent());
                JSONObject drawOb = BookJson.get(s3draw.getObjectContent());
                long localTime = SyncPrefs.getLastTimestamp(context, userId, bid);

                // Server data newer than the last local sync timestamp wins. For example, server
                // 2000 against local 1500 gives server-preferred for both pages and drawings.
                // Otherwise local data is preferred, and a merge happens only when the file came
                // from another device. A same-device file that is not newer is left alone.
                if (SyncJson.getTimestamp(bookOb) > localTime) {
                    PageSync.sync(context, userId, bid, bookOb, SyncPrefs.SYNC_POLICY_SERVER_PREFERRED);
                    DrawingSync.sync(context, userId, bid, drawOb, SyncPrefs.SYNC_POLICY_SERVER_PREFERRED, false);
                } else {
                    if (!SyncJson.isSameDevice(context, bookOb)) {
                        PageSync.sync(context, userId, bid, bookOb, SyncPrefs.SYNC_POLICY_CLIENT_PREFERRED);
                        DrawingSync.sync(context, userId, bid, drawOb, SyncPrefs.SYNC_POLICY_CLIENT_PREFERRED, false);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            SyncManager.closeQuietly(s3book);
            SyncManager.closeQuietly(s3draw);
            SyncManager.syncCloud(context, userId, bid);
        }
    }

}
