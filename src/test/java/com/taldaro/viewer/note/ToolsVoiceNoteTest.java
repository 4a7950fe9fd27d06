/*
 * Walks a voice note through its whole life on a served book. It is recorded, saved and played,
 * then uploaded to the stub server after a confirm dialog. Once its local file is deleted it is
 * streamed back into a new file, and finally it is trashed, after which its streaming URL must
 * return 404. Media is faked: the microphone permission is granted, every MediaPlayer source
 * reports 3000 ms, and the test writes the recorded bytes into the note's file itself. Later steps
 * read the database row and the streaming URL left by earlier ones, so the order is fixed.
 */
package com.taldaro.viewer.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.taldaro.Wait;
import com.taldaro.db.BooksHost;
import com.taldaro.db.Note;
import com.taldaro.db.NoteDb;
import com.taldaro.stubserver.StubServer;
import com.taldaro.sync.RecordingUploader;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.ServedBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsVoiceNoteTest {

    /**
     * Presses the positive button of the newest dialog, then runs the work posted to the main
     * looper.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void voiceNoteIsRecordedPlayedUploadedStreamedAndDeleted() throws Exception {
        // The stub server receives the upload and answers the streaming URL polled below.
        StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every source, local or streamed, reports a 3000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ActivityController<BookActivity> book = ServedBook.open();
        BookActivity activity = book.get();
        ViewGroup notes = activity.findViewById(R.id.note_layer);

        activity.findViewById(R.id.note_recording).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecordingNote note = ServedBook.find(notes, RecordingNote.class);
        // The same button is clicked twice, once to start recording and once to stop it.
        note.findViewById(R.id.recording_note_start_recording).performClick();
        note.findViewById(R.id.recording_note_start_recording).performClick();
        // what the microphone gave
        Files.write(new File(note.getPath()).toPath(), "ID3 recorded voice".getBytes(StandardCharsets.UTF_8));
        // Saving happens before playing, so playback reads the bytes just written.
        note.findViewById(R.id.recording_note_save).performClick();
        note.findViewById(R.id.recording_note_play_recording).performClick();
        ShadowLooper.idleMainLooper();
        ImageButton play = note.findViewById(R.id.recording_note_play_recording);
        // While playing, the button shows the pause drawable.
        assertEquals(R.drawable.viewer_note_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        note.findViewById(R.id.recording_note_cloud).performClick();
        confirm();
        // The upload finishes later, so the test waits until the database counts one synced
        // recording.
        Wait.until(() -> NoteDb.getInstance(activity).countSyncedRecording(BookConfig.BOOK_CODE, 2) == 1);
        Note stored = NoteDb.getInstance(activity).selectNotes(BookConfig.BOOK_CODE, 0).get(0);
        // The streaming URL is taken while the note still exists, because it is polled again after
        // deletion.
        String streamed = RecordingUploader.getStreamingUrl(activity, stored.NOTE_ID);

        // With the local file gone, the next play has to fetch the recording again. Afterwards the
        // row's path ends in .mp3 and names an existing file.
        new File(note.getPath()).delete();
        note.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        note.findViewById(R.id.recording_note_play_recording).performClick();
        Wait.until(() -> NoteDb.getInstance(activity).selectNotes(BookConfig.BOOK_CODE, 0).get(0).PATH.endsWith(".mp3"));
        assertTrue(new File(NoteDb.getInstance(activity).selectNotes(BookConfig.BOOK_CODE, 0).get(0).PATH).isFile());

        note.findViewById(R.id.recording_note_trash).performClick();
        confirm();
        // The row is gone right after the trash confirm, but the server side goes later, so its
        // URL is polled until it answers 404.
        assertTrue(NoteDb.getInstance(activity).selectNotes(BookConfig.BOOK_CODE, 0).isEmpty());
        Wait.until(() -> status(streamed) == 404);
        book.pause().stop().destroy();
    }

    /**
     * Returns the HTTP status of a GET on url, or -1 if connecting or reading throws, so the wait
     * keeps polling instead of failing.
     */
    private static int status(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            return connection.getResponseCode();
        } catch (Exception e) {
            return -1;
        }
    }
}
