/*
 * Exercises the note layer of a served book. A sticky note is written, coloured pink and saved,
 * then reopened so a web address in its text can be followed to a browser intent. A sticky memo
 * then opens an answer note whose text is saved. After each click settle idles the main looper, so
 * posted work runs before views or the note database are read.
 */
package com.taldaro.viewer.note;

import static com.taldaro.viewer.ServedBook.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.taldaro.db.BooksHost;
import com.taldaro.db.Note;
import com.taldaro.db.NoteDb;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.layer.StickyMemo;
import com.taldaro.viewer.ServedBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsNoteTest {

    /**
     * Runs main-looper tasks due within the next second.
     */
    private static void settle() {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void stickyNoteKeepsItsColourAndOpensItsLinkAnAnswerNoteIsKept() throws Exception {
        ActivityController<BookActivity> book = ServedBook.open();
        BookActivity activity = book.get();
        ViewGroup notes = activity.findViewById(R.id.note_layer);

        activity.findViewById(R.id.note_sticky).performClick();
        settle();
        StickyNoteView sticky = find(notes, StickyNoteView.class);
        ((EditText) sticky.findViewById(R.id.sticky_text)).setText("Map at www.visitseoul.net/map");
        sticky.findViewById(R.id.sticky_color_pink).performClick();
        sticky.findViewById(R.id.sticky_done).performClick();
        settle();

        // Page 0 of the book must now hold exactly this one note, with its text and pink colour.
        ArrayList<Note> stored = NoteDb.getInstance(activity).selectNotes(BookConfig.BOOK_CODE, 0);
        assertEquals(1, stored.size());
        assertEquals("Map at www.visitseoul.net/map", stored.get(0).TEXT);
        assertEquals(StickyNoteView.COLOR_PINK, stored.get(0).COLOR);

        // Reopened so the note's text is shown for editing. The first LinkOptionSpan in it is
        // clicked, giving a list dialog whose first item starts the view intent.
        sticky.performClick();
        settle();
        EditText text = sticky.findViewById(R.id.sticky_text);
        LinkOptionSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), LinkOptionSpan.class);
        links[0].onClick(text);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.visitseoul.net/map", browser.getDataString());

        find(notes, StickyMemo.class).performClick();
        settle();
        AnswerNote answer = find(notes, AnswerNote.class);
        ((EditText) answer.findViewById(R.id.sticky_text)).setText("Gyeongbokgung");
        answer.findViewById(R.id.sticky_done).performClick();
        settle();
        // The answer note's text is read back from the note database.
        assertEquals("Gyeongbokgung", NoteDb.getInstance(activity).getAnswerNote(BookConfig.BOOK_CODE, 0, 7).TEXT);
        book.pause().stop().destroy();
    }
}
