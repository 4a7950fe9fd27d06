/*
 * Converts one book's study state between local stores and the JSON documents used for sync. The
 * Context-based get gathers last page, bookmarks, text notes, answer notes, audio notes and quiz
 * answers into one object tagged with device, version 2 and the caller's timestamp, and the
 * InputStream-based get parses a received document. The add methods rebuild Note, QuizResult or
 * bookmark entries from such arrays into caller-supplied sparse maps, and do nothing when the map
 * or array is null or empty. Pages are stored 0-based and written 1-based for bookmarks, notes and
 * last page, while quiz answers keep the stored page number in both directions.
 */
package com.taldaro.sync;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.taldaro.db.AnsweredQuizStore;
import com.taldaro.db.Book;
import com.taldaro.db.BookmarkStore;
import com.taldaro.db.DownloadStore;
import com.taldaro.db.LastPageDb;
import com.taldaro.db.NoteDb;
import com.taldaro.db.Note;
import com.taldaro.db.QuizResult;
import com.taldaro.db.StudyDb;
import com.taldaro.user.UserPrefs;
import com.taldaro.AppConstants;
import com.taldaro.cache.FileHelper;
import com.taldaro.viewer.data.BookPageData;
import com.taldaro.viewer.data.NotePaths;
import com.taldaro.viewer.note.StickyNoteView;
import com.taldaro.viewer.quiz.util.QuizViewHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookJson extends SyncJson
{
	/**
	 * Writes the answer id rather than the note id, with the page made 1-based and the text run
	 * through SyncUtils.encode. A JSONException ends the loop, and the entries already added are
	 * kept.
	 */
	private static JSONArray answerNotesJson(Context context, String bid) {
		StudyDb db = StudyDb.getInstance(context);
		// note type 3: answer note
		ArrayList<Note> list = db.getTextNotes(UserPrefs.get(context), bid, 3);

		JSONArray array = new JSONArray();
		if (list != null) {
			try {
				for (Note item: list) {
					JSONObject json = new JSONObject();
					json.put("id", item.ANSWER_ID);
					json.put("page", item.PAGE + 1);
					json.put("text", SyncUtils.encode(item.TEXT, "utf-8"));
					array.put(json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return array;
	}

	/**
	 * The JSON carries only id, page and text, so the position is fixed at 0,0, the size comes
	 * from the sticky-note dimensions and the type is 3. Entries are keyed by getPagedAnswerId, so
	 * a later entry with the same key replaces an earlier one. A missing field throws to the
	 * caller, and earlier entries stay in the map.
	 */
	public static void addAnswerNotes(Context context, String bid, LongSparseArray<Note> answers, JSONArray answer_notes)
			throws JSONException
	{
		if (answers == null || answer_notes == null || answer_notes.length() <= 0) {
			return;
		}

		int w = (int) context.getResources().getDimension(R.dimen.sticky_note_width);
		int h = (int) context.getResources().getDimension(R.dimen.sticky_note_height);

		Note item;
		JSONObject note;
		for (int i = 0, len=answer_notes.length(); i < len; i++) {
			note = answer_notes.getJSONObject(i);
			item = new Note();
			item.BID = bid;
			item.ANSWER_ID = note.getInt("id");

			item.PAGE = note.getInt("page") - 1;
			// The local note id is made from the clock. For JSON page 5 (local page 4) and answer
			// id 2, it is now minus (4*1000 + 2*10), which is now minus 4020.
			item.NOTE_ID = System.currentTimeMillis() - (item.PAGE * 1000 + (item.ANSWER_ID * 10));
			item.X = 0;
			item.Y = 0;
			item.WIDTH = w;
			item.HEIGHT = h;
			item.TEXT = note.getString("text");
			item.COLOR = 1000;
			item.TYPE = 3;
			item.PATH = null;
			answers.put(item.getPagedAnswerId(), item);
		}
	}

	/**
	 * Keyed by StudyDb.getQuizKey(page, quiz index), so duplicates overwrite each other. The
	 * answer is restored for its quiz type by QuizViewHelper.restoreAnswer, the counterpart of
	 * reformAnswer in answersJson. The page is taken as written, with no 1-based shift.
	 */
	public static void addAnswers(String bid, SparseArray<QuizResult> answers, JSONArray jsonAnswers)
			throws JSONException
	{
		if (answers == null || jsonAnswers == null || jsonAnswers.length() <= 0) {
			return;
		}

		JSONObject answer;
		QuizResult item;
		String type;
		for (int i = 0, len = jsonAnswers.length(); i < len; i++) {
			answer = jsonAnswers.getJSONObject(i);

			type = answer.getString("type");
			item = new QuizResult();
			item.BID = bid;
			item.PAGE = answer.getInt("page");
			item.Q_ANSWER = QuizViewHelper.restoreAnswer(type, answer.getString("answer"));
			item.Q_INDEX = answer.getInt("quiz_id");
			item.Q_IS_CHECKED = answer.getBoolean("checked");
			answers.put(StudyDb.getQuizKey(item.PAGE, item.Q_INDEX), item);
		}
	}

	public static void addBookmarks(SparseBooleanArray bookmarks, JSONArray pages)
			throws JSONException
	{
		if (bookmarks == null || pages == null || pages.length() <= 0) {
			return;
		}

		for (int i = 0, len = pages.length(); i < len; i++) {
			// Incoming pages are 1-based, so page 1 becomes key 0. A repeated page just sets the
			// same key again.
			bookmarks.put(pages.getInt(i) - 1, true);
		}
	}

	/**
	 * The JSON id is kept as both the note id and the map key, so an id already in the map is
	 * overwritten. The color name is mapped back to a value by StickyNoteView.getColor, and the
	 * size always uses the sticky-note dimensions.
	 */
	public static void addNotes(Context context, String bid, LongSparseArray<Note> notes, JSONArray text_notes)
			throws JSONException
	{
		if (notes == null || text_notes == null || text_notes.length() <= 0) {
			return;
		}

		int w = (int) context.getResources().getDimension(R.dimen.sticky_note_width);
		int h = (int) context.getResources().getDimension(R.dimen.sticky_note_height);

		Note item;
		String str_color;
		JSONObject note;
		for (int i = 0, len = text_notes.length(); i < len; i++) {
			note = text_notes.getJSONObject(i);
			str_color = note.getString("color");

			item = new Note();
			item.BID = bid;
			item.NOTE_ID = note.getLong("id");
			item.PAGE = note.getInt("page") - 1;
			item.X = note.getInt("x");
			item.Y = note.getInt("y");
			item.WIDTH = w;
			item.HEIGHT = h;
			item.TEXT = note.getString("text");
			item.COLOR = StickyNoteView.getColor(str_color);
			item.TYPE = 1;
			item.PATH = null;
			notes.put(item.NOTE_ID, item);
		}
	}

	/**
	 * Only id, page and position come from the JSON, and the size uses the record-note dimensions.
	 * The book must be present in DownloadStore, because its storage, id and XML URL give the
	 * directory used for recording paths.
	 */
	public static void addVoiceNotes(Context context, String bid, LongSparseArray<Note> notes, JSONArray record_notes)
			throws JSONException
	{
		if (notes == null || record_notes == null || record_notes.length() <= 0) {
			return;
		}
		DownloadStore store = DownloadStore.getInstance(context);
		Book book = store.get(bid);
		String book_path = AppConstants.getBookDir(book.STORAGE, book.BID, book.XML_URL);

		int w = (int) context.getResources().getDimension(R.dimen.record_note_width);
		int h = (int) context.getResources().getDimension(R.dimen.record_note_height);

		Note item;
		JSONObject note;
		for (int i = 0, len=record_notes.length(); i < len; i++) {
			note = record_notes.getJSONObject(i);
			item = new Note();
			item.BID = bid;
			item.NOTE_ID = note.getLong("id");
			item.PAGE = note.getInt("page") - 1;
			item.X = note.getInt("x");
			item.Y = note.getInt("y");
			item.WIDTH = w;
			item.HEIGHT = h;
			item.TYPE = 2;
			item.SYNCED = true;
			item.PATH = NoteDb.getInstance(context).getPath(bid, 2, item.NOTE_ID);
			// The audio path is chosen in this order. First comes the path NoteDb holds for this
			// note, if that file exists. Next comes the derived recording path, if it exists. Last
			// comes that path with .wav replaced by .mp3, which is not checked on disk.
			if (item.PATH == null || FileHelper.exist(item.PATH) == false) {
				item.PATH = NotePaths.getRecordingNotePath(context, book_path, item.PAGE, item.NOTE_ID);
				if (FileHelper.exist(item.PATH) == false) {
					item.PATH = item.PATH.replace(".wav", ".mp3");
				}
			}
			notes.put(item.NOTE_ID, item);
		}
	}

	/**
	 * Each quiz's type is looked up from the book's page data by page and quiz index. Results on
	 * pages with no type map are skipped. Each answer is converted with reformAnswer for its type
	 * and then encoded.
	 */
	private static JSONArray answersJson(Context context, String bid) {
		SparseArray<SparseArray<String>> answer = BookPageData.getQuizType(context, bid);
		AnsweredQuizStore store = AnsweredQuizStore.getInstance(context);
		ArrayList<QuizResult> list = store.select(bid);

		JSONArray array = new JSONArray();
		if (list != null) {
			try {
				JSONObject json;
				String type;
				String reformed;
				for (QuizResult item: list) {
					json = new JSONObject();
					if (answer.get(item.PAGE) == null) {
						continue;
					}
					type = answer.get(item.PAGE).get(item.Q_INDEX);
					reformed = QuizViewHelper.reformAnswer(type, item.Q_ANSWER);
					json.put("page", item.PAGE);
					json.put("type", type);
					json.put("quiz_id", item.Q_INDEX);
					json.put("checked", item.Q_IS_CHECKED);
					json.put("answer", SyncUtils.encode(reformed, "utf-8"));
					array.put(json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return array;
	}

	private static JSONArray bookmarksJson(Context context, String bid) {
		ArrayList<Integer> list = BookmarkStore.getInstance(context).pages(bid);
		JSONArray array = new JSONArray();
		if (list != null) {
			for (Integer item : list) {
				// Stored page 0 is sent as 1.
				array.put(item + 1);
			}
		}

		return array;
	}

	private static int lastPage(Context context, String bid) {
		return LastPageDb.getInstance(context).get(bid) + 1; // 뷰어는 0부터 시작, 서버는 1부터 시작.
	}

	/**
	 * The color is converted to its name, the inverse of what addNotes reads. A JSONException
	 * stops the loop with the earlier entries kept.
	 */
	private static JSONArray textNotesJson(Context context, String bid) {
		StudyDb db = StudyDb.getInstance(context);
		ArrayList<Note> list = db.getTextNotes(UserPrefs.get(context), bid, 1);
		JSONArray array = new JSONArray();
		if (list != null) {
			try {
				JSONObject json;
				for (Note item: list) {
					json = new JSONObject();
					json.put("id", item.NOTE_ID);
					json.put("page", item.PAGE + 1);
					json.put("text", SyncUtils.encode(item.TEXT, "utf-8"));
					json.put("x", item.X);
					json.put("y", item.Y);
					json.put("color", StickyNoteView.getColor(item.COLOR));
					array.put(json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return array;
	}

	/**
	 * Only id, 1-based page and position are sent; addVoiceNotes finds the audio file locally from
	 * the note id.
	 */
	private static JSONArray voiceNotesJson(Context context, String bid) {
		StudyDb db = StudyDb.getInstance(context);
		ArrayList<Note> list = db.getVoiceNotes(UserPrefs.get(context), bid, 2);
		JSONArray array = new JSONArray();
		if (list != null) {
			try {
				JSONObject json;
				for (Note item: list) {
					json = new JSONObject();
					json.put("id", item.NOTE_ID);
					json.put("page", item.PAGE + 1);
					json.put("x", item.X);
					json.put("y", item.Y);
					array.put(json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return array;
	}

	/**
	 * Each section builder catches its own JSONExceptions and may return a partial array. An
	 * exception here stops adding the remaining keys, and the partly filled object is still
	 * returned.
	 */
	public static JSONObject get(Context context, String bid, long timestamp) {
		JSONObject json = new JSONObject();
		try {
			json.put("device", getDevice(context));
			json.put("version", 2);
			json.put("timestamp", timestamp);
			json.put("last_page", lastPage(context, bid));
			json.put("bookmarks", bookmarksJson(context, bid));
			json.put("text_notes", textNotesJson(context, bid));
			json.put("answer_notes", answerNotesJson(context, bid));
			json.put("audio_notes", voiceNotesJson(context, bid));
			json.put("answers", answersJson(context, bid));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Reads the stream with the platform default charset and joins lines without separators before
	 * parsing. Returns null if reading or parsing fails.
	 */
	public static JSONObject get(InputStream in) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();
		String str;

		JSONObject result = null;
		try {
			while ((str = reader.readLine()) != null) {
				sb.append(str);
			}

			result = new JSONObject(sb.toString());
		} catch (JSONException | IOException e) {
			e.printStackTrace();
		}

		return result;
	}
}
