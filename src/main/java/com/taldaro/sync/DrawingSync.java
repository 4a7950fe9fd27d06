/*
 * Applies the drawing part of a book's cloud state to local page note files and to the
 * DrawingStore table. sync settles the effective policy, wipes local drawings for an absolute
 * server sync, and passes the drawings array to syncDrawings. syncDrawings then writes each page
 * through saveDrawingPage according to that policy. Extending SyncPrefs gives unqualified access
 * to the policy constants and the stored sync values.
 */
package com.taldaro.sync;

import android.content.Context;

import com.taldaro.AppConstants;
import com.taldaro.cache.FileHelper;
import com.taldaro.db.Book;
import com.taldaro.db.DrawingStore;
import com.taldaro.db.DownloadStore;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.data.NotePaths;
import com.taldaro.viewer.pen.CanvasStorage;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawingSync extends SyncPrefs {

    /**
     * Deletes every entry listed in the book's page note directory, then the book's DrawingStore
     * rows. If the directory is missing, listFiles returns null and only the rows are removed.
     */
    private static void deleteDrawings(Context context, String bid) {

        Book book = DownloadStore.getInstance(context).get(bid);
        String root = AppConstants.getBookDir(book.STORAGE, book.BID, book.XML_URL);
        String penDir = BookConfig.getPageNoteDir(root);

        File dir = new File(penDir);

        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f != null && f.exists()) {
                    f.delete();
                }
            }
        }

        DrawingStore.getInstance(context).delete(bid);
    }

    /**
     * Sync page drawing
     */
    public static void sync(Context context, String myId, String bid, JSONObject drawOb, int syncType, boolean scaleUp) {
        try {
            // A missing drawings key yields null. That skips syncDrawings, but an absolute sync
            // still wipes the local drawings.
            JSONArray drawings = drawOb.has("drawings") ? drawOb.getJSONArray("drawings") : null;

            // With no stored ETag, the policy is recomputed from timestamps. Local 500 against
            // server 400 gives client-preferred, while equal times or a newer server give
            // server-preferred. A client-preferred request with no local timestamp (-1) is kept as
            // it is. The recomputation can also replace SERVER_ABSOLUTE, which then skips the wipe
            // below.
            if (SyncPrefs.getLastETag(context, myId, bid) == null) {
                long serverTime = drawOb.getLong("timestamp");
                long localTime = SyncPrefs.getLastTimestamp(context, myId, bid);
                if (syncType != SYNC_POLICY_CLIENT_PREFERRED || localTime != -1) {
                    syncType = localTime > serverTime ? SYNC_POLICY_CLIENT_PREFERRED : SYNC_POLICY_SERVER_PREFERRED;
                }
            }

            // An absolute server sync clears all local drawings first, so pages absent from the
            // server data end up with none.
            if (SYNC_POLICY_SERVER_ABSOLUTE == syncType) {
                deleteDrawings(context, bid);
            }

            if (drawings != null && drawings.length() > 0) {
                syncDrawings(context, syncType, bid, drawings, scaleUp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a page only when its object has a lines array. Each entry becomes a
     * CanvasStorage.LineInfo, the list is saved to the page's drawing path with the scale flag
     * unchanged, and the page is then recorded in DrawingStore.
     */
    private static void saveDrawingPage(Context context, String root, String bid, int pageIndex, JSONObject ob, boolean scale) throws JSONException {

        if (ob != null && ob.has("lines")) {
            String drawPath = NotePaths.getPageDrawingPath(context, root, pageIndex);
            ArrayList<CanvasStorage.LineInfo> pen = new ArrayList<>();
            JSONArray lines = ob.getJSONArray("lines");

            int count = lines.length();

            for (int j = 0; j < count; j++) {
                pen.add(new CanvasStorage.LineInfo(lines.getJSONObject(j)));
            }

            CanvasStorage.saveDrawing(drawPath, pen, scale);

            // update db
            DrawingStore.getInstance(context).insert(bid, pageIndex);
        }
    }

    private static void syncDrawings(Context context, int syncType, String bid, JSONArray drawings, boolean scaleUp) throws JSONException {

        // save off all the drawings
        Book book = DownloadStore.getInstance(context).get(bid);
        String root = AppConstants.getBookDir(book);
        String penDir = BookConfig.getPageNoteDir(root);

        int drawingCount = drawings.length();
        // The page note directory is created before the loop, including after an absolute sync has
        // emptied it.
        FileHelper.createDirectory(penDir);

        for (int i = 0; i < drawingCount; i++) {
            JSONObject ob = drawings.getJSONObject(i);
            // Server page numbers are 1-based and local indices are 0-based, so page 3 becomes
            // index 2.
            int pageIndex = ob.getInt("page") - 1;

            switch (syncType) {
                case SYNC_POLICY_SERVER_ABSOLUTE:
                    saveDrawingPage(context, root, bid, pageIndex, ob, scaleUp);
                    break;
                // The existing file is deleted before saving, so a server page without a lines
                // array leaves that page with no drawing at all.
                case SYNC_POLICY_SERVER_PREFERRED:
                    FileHelper.deleteFile(NotePaths.getPageDrawingPath(context, root, pageIndex));
                    saveDrawingPage(context, root, bid, pageIndex, ob, scaleUp);
                    break;
                // Local drawings win here: a server page is written only where no local file
                // exists yet.
                case SYNC_POLICY_CLIENT_PREFERRED: {
                    File pDrawing = new File(NotePaths.getPageDrawingPath(context, root, pageIndex));
                    if (!pDrawing.exists()) {
                        saveDrawingPage(context, root, bid, pageIndex, ob, scaleUp);
                    }
                    break;
                }

            }

        }
    }
}
