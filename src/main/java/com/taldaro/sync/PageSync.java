/*
 * Merges a book's non-drawing study data from its cloud JSON into local storage: last read page,
 * bookmarks, text sticky notes, answer notes, voice notes and quiz answers. sync pulls out each
 * section, settles the effective policy, and then runs one helper per section in a fixed order.
 * Each helper builds a merged set in a sparse array according to the policy and passes its array
 * form to the matching StudyDb sync call.
 */
package com.taldaro.sync;

import android.content.Context;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.taldaro.db.LastPageDb;
import com.taldaro.db.Note;
import com.taldaro.db.QuizResult;
import com.taldaro.db.StudyDb;
import com.taldaro.user.UserPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageSync extends SyncPrefs {

    /**
     * Only the server policies move the local last page, so client-preferred keeps the reader's
     * position. The stored value is 0-based, so a server last_page of 5 is saved as 4.
     */
    private static void setLastPage(Context context, int synType, String bid, int lastPage) {
        switch (synType) {
            case SYNC_POLICY_SERVER_ABSOLUTE:
            case SYNC_POLICY_SERVER_PREFERRED:
                LastPageDb.getInstance(context).set(bid, lastPage - 1);
                break;
        }
    }

    /**
     * The policies differ only in which sources fill the set and in what order. Absolute uses the
     * server bookmarks alone. Server-preferred loads the local ones before adding the server's.
     * Client-preferred adds the server's first and the local ones after. The merged set then goes
     * to StudyDb.syncBookmarks as an array.
     */
    private static void syncBookmarks(Context context, int synType, String bid, JSONArray bookmarks) throws JSONException {

        SparseBooleanArray localMarkSet = new SparseBooleanArray();
        String userId = UserPrefs.get(context);

        switch(synType) {
            case SYNC_POLICY_SERVER_ABSOLUTE:
                BookJson.addBookmarks(localMarkSet, bookmarks);
                break;
            case SYNC_POLICY_SERVER_PREFERRED:
                StudyDb.getInstance(context).addBookmarks(userId, bid, localMarkSet);
                BookJson.addBookmarks(localMarkSet, bookmarks);
                break;
            case SYNC_POLICY_CLIENT_PREFERRED:
                BookJson.addBookmarks(localMarkSet, bookmarks);
                StudyDb.getInstance(context).addBookmarks(userId, bid, localMarkSet);
                break;
        }

        StudyDb.getInstance(context).syncBookmarks(userId, bid, SyncUtils.mapToArray(localMarkSet));
    }

    /**
     * Same merge pattern as syncBookmarks, keyed by long ids in a LongSparseArray. The same value
     * 1 goes to both the StudyDb add call and the sync call.
     */
    private static void syncStickyNotes(Context context, int synType, String bid, JSONArray notes) throws JSONException {

        LongSparseArray<Note> localStickySet = new LongSparseArray<>();
        String userId = UserPrefs.get(context);

        switch(synType) {
            case SYNC_POLICY_SERVER_ABSOLUTE:
                BookJson.addNotes(context, bid, localStickySet, notes);
                break;
            case SYNC_POLICY_SERVER_PREFERRED:
                StudyDb.getInstance(context).addStickyNotes(userId, bid, 1, localStickySet);
                BookJson.addNotes(context, bid, localStickySet, notes);
                break;
            case SYNC_POLICY_CLIENT_PREFERRED:
                BookJson.addNotes(context, bid, localStickySet, notes);
                StudyDb.getInstance(context).addStickyNotes(userId, bid, 1, localStickySet);
                break;
        }

        StudyDb.getInstance(context).syncSticky(userId, bid, 1, SyncUtils.mapToArray(localStickySet));

    }

    /**
     * Answer notes follow the same pattern, with the value 3 passed to both StudyDb calls.
     */
    private static void syncAnswerNotes(Context context, int synType, String bid, JSONArray notes) throws JSONException {

        LongSparseArray<Note> localStickySet = new LongSparseArray<>();
        String userId = UserPrefs.get(context);

        switch(synType) {
            case SYNC_POLICY_SERVER_ABSOLUTE:
                BookJson.addAnswerNotes(context, bid, localStickySet, notes);
                break;
            case SYNC_POLICY_SERVER_PREFERRED:
                StudyDb.getInstance(context).addAnswerNote(userId, bid, 3, localStickySet);
                BookJson.addAnswerNotes(context, bid, localStickySet, notes);
                break;
            case SYNC_POLICY_CLIENT_PREFERRED:
                BookJson.addAnswerNotes(context, bid, localStickySet, notes);
                StudyDb.getInstance(context).addAnswerNote(userId, bid, 3, localStickySet);
                break;
        }


        StudyDb.getInstance(context).syncAnswerNote(userId, bid, 3, SyncUtils.mapToArray(localStickySet));
    }


    /**
     * Voice notes use the same merge, with the value 2 passed to both StudyDb calls.
     */
    private static void syncVoiceNotes(Context context, int synType, String bid, JSONArray notes) throws JSONException {

        LongSparseArray<Note> localVoiceSet = new LongSparseArray<>();
        String userId = UserPrefs.get(context);

        switch(synType) {
            case SYNC_POLICY_SERVER_ABSOLUTE:
                BookJson.addVoiceNotes(context, bid, localVoiceSet, notes);
                break;
            case SYNC_POLICY_SERVER_PREFERRED:
                StudyDb.getInstance(context).addVoiceNotes(userId, bid, 2, localVoiceSet);
                BookJson.addVoiceNotes(context, bid, localVoiceSet, notes);
                break;
            case SYNC_POLICY_CLIENT_PREFERRED:
                BookJson.addVoiceNotes(context, bid, localVoiceSet, notes);
                StudyDb.getInstance(context).addVoiceNotes(userId, bid, 2, localVoiceSet);
                break;
        }


        StudyDb.getInstance(context).syncVoice(userId, bid, 2, SyncUtils.mapToArray(localVoiceSet));
    }

    /**
     * Quiz answers are merged in an int-keyed SparseArray. BookJson.addAnswers takes the book id
     * but no context.
     */
    private static void syncAnswers(Context context, int synType, String bid, JSONArray answers) throws JSONException {

        SparseArray<QuizResult> localAnswerSet = new SparseArray<>();
        String userId = UserPrefs.get(context);

        switch(synType) {
            case SYNC_POLICY_SERVER_ABSOLUTE:
                BookJson.addAnswers(bid, localAnswerSet, answers);
                break;
            case SYNC_POLICY_SERVER_PREFERRED:
                StudyDb.getInstance(context).addAnswers(userId, bid, localAnswerSet);
                BookJson.addAnswers(bid, localAnswerSet, answers);
                break;
            case SYNC_POLICY_CLIENT_PREFERRED:
                BookJson.addAnswers(bid, localAnswerSet, answers);
                StudyDb.getInstance(context).addAnswers(userId, bid, localAnswerSet);
                break;
        }

        StudyDb.getInstance(context).syncAnswers(userId, bid, SyncUtils.mapToArray(localAnswerSet));

    }

    /**
     * Sync pages
     */
    public static void sync(Context context, String userId, String bid, JSONObject bookOb, int syncType) {

        try {
            // A missing section becomes null, and a missing last_page becomes 1, which setLastPage
            // stores as index 0.
            int lastPage = bookOb.has("last_page") ? bookOb.getInt("last_page") : 1;
            JSONArray marks = bookOb.has("bookmarks") ? bookOb.getJSONArray("bookmarks") : null;
            JSONArray notes = bookOb.has("text_notes") ? bookOb.getJSONArray("text_notes") : null;
            JSONArray answerNotes = bookOb.has("answer_notes") ? bookOb.getJSONArray("answer_notes") : null;
            JSONArray audios = bookOb.has("audio_notes") ? bookOb.getJSONArray("audio_notes") : null;
            JSONArray answers = bookOb.has("answers") ? bookOb.getJSONArray("answers") : null;

            // Same ETag-based policy recomputation as DrawingSync.sync. A missing timestamp throws
            // JSONException here, and every step below is skipped.
            if (SyncPrefs.getLastETag(context, userId, bid) == null) {
                long serverTime = bookOb.getLong("timestamp");
                long localTime = SyncPrefs.getLastTimestamp(context, userId, bid);

                if (syncType != SYNC_POLICY_CLIENT_PREFERRED || localTime != -1) {
                    syncType = localTime > serverTime ? SYNC_POLICY_CLIENT_PREFERRED : SYNC_POLICY_SERVER_PREFERRED;
                }
            }

            // The steps run in this fixed order inside one try block. A JSONException or
            // NullPointerException in any step skips the steps after it, while the earlier steps
            // stay applied.
            setLastPage(context, syncType, bid, lastPage);
            syncBookmarks(context, syncType, bid, marks);
            syncStickyNotes(context, syncType, bid, notes);
            syncAnswerNotes(context, syncType, bid, answerNotes);
            syncVoiceNotes(context, syncType, bid, audios);
            syncAnswers(context, syncType, bid, answers);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

    }
}
