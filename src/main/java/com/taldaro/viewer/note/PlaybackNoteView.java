/*
 * Drives playback of one recorded audio note inside the playing panel: a play button, elapsed and
 * remaining time labels, and a seek bar. Clicks are routed by getState, which picks pause, resume
 * or play from the local file, or starts the inner DownloadRecordingTask when no file is there.
 * The task reports through EventBus events, which an enabled view receives and filters by noteId.
 * A static list of note ids with a download running is shared by every instance. Callers set the
 * note id and data source, then call prepare to fill the labels and seek bar; after that, play and
 * the progress handler keep them current.
 */
package com.taldaro.viewer.note;


import com.taldaro.travalloon.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taldaro.cache.FileHelper;
import com.taldaro.db.NoteDb;
import com.taldaro.device.NetworkUtils;
import com.taldaro.event.EventBus;
import com.taldaro.event.NoteEvents;
import com.taldaro.sync.RecordingUploader;
import com.taldaro.sync.SyncDialogs;
import com.taldaro.util.DateUtils;
import com.taldaro.util.MediaUtils;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.data.NotePaths;
import com.taldaro.viewer.data.PageManager;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

@SuppressLint("HandlerLeak")
public class PlaybackNoteView extends ToggleableView implements View.OnClickListener {

    /**
     * Delay between progress handler ticks, so the time labels and seek bar refresh about ten
     * times a second.
     */
    private static final int UPDATE_INTERVAL_MS = 100;
    /**
     * Seek bar range, mapped linearly onto the player's duration, so progress 500 is the midpoint
     * of the recording.
     */
    private static final int PROGRESS_MAX = 1000;
    /**
     * Static, so every view instance sees which note ids have a download in flight; ids are added
     * in onPreExecute and removed in onPostExecute, boxed as Long.
     */
    private static ArrayList<Long> downloadingNoteIds = new ArrayList<Long>();

    /**
     * Result of getState; RESOURCE_NOT_FOUND means no player is active and FileHelper reports no
     * file at dataSource.
     */
    private enum PlaybackState {
        STOP,
        PAUSED,
        PLAYING,
        RESOURCE_NOT_FOUND
    }

    private TextView downloadProgressText;
    private TextView currentTimeText;
    private TextView durationText;
    private SeekBar seekBar;
    private ImageButton playButton;

    /**
     * Local path of the recording; the download task overwrites it with the path of the file it
     * writes.
     */
    private String dataSource;
    private MediaPlayer player;
    /**
     * Compared with the id carried by each incoming note event, so a view reacts only to its own
     * note's download.
     */
    private long noteId;

    private Context context;

    public PlaybackNoteView(View view) {
        super(view.findViewById(R.id.playing_panel));

        context = view.getContext();
        downloadProgressText = (TextView) view
                .findViewById(R.id.playing_download_progress);
        currentTimeText = (TextView) view
                .findViewById(R.id.recording_note_current);
        durationText = (TextView) view.findViewById(R.id.recording_note_duration);
        seekBar = (SeekBar) view.findViewById(R.id.recording_note_slider);

        playButton = (ImageButton) view
                .findViewById(R.id.recording_note_play_recording);
        playButton.setOnClickListener(this);
    }

    // ///////////////////////
    // Toggleable Interface
    // ///////////////////////
    @Override
    public void disable() {
        super.disable();

        playButton.setVisibility(View.GONE);
        // Unregistering here means download start, progress and stop events reach only enabled
        // views.
        EventBus.unregister(this);
    }

    @Override
    public void enable() {
        super.enable();

        playButton.setVisibility(View.VISIBLE);
        // Registration is needed for the @Subscribe handlers below to receive download events.
        EventBus.register(this);
    }

    public PlaybackState getState() {
        // Checks run in order: an active player wins, then a paused player, then an existing file;
        // when none holds, the recording has to be downloaded.
        PlaybackState state = PlaybackState.RESOURCE_NOT_FOUND;
        if (isPlaying())
            state = PlaybackState.PLAYING;
        else if (isPaused())
            state = PlaybackState.PAUSED;
        else if (FileHelper.exist(dataSource)) state = PlaybackState.STOP;
        return state;
    }

    public boolean isPaused() {
        // A player that exists but is not playing counts as paused only once it has moved past
        // position 0; a fresh player at 0 falls through to STOP in getState.
        return player != null && player.getCurrentPosition() > 0;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while this note id is in the shared download list, so a second tap
        // cannot start a second download.
        if (R.id.recording_note_play_recording == v.getId() && !isDownloading())
            switch (getState()) {
                case PLAYING:
                    pausePlayback();
                    break;
                case PAUSED:
                    resumePlayback();
                    break;
                case STOP:
                    play();
                    break;
                case RESOURCE_NOT_FOUND:
                    // Without a connection only the network dialog is shown and no task starts.
                    if (NetworkUtils.isConnected(context))
                        new DownloadRecordingTask().execute();
                    else
                        SyncDialogs.networkRequired(context, R.string.sync_recording_download_alert_message, null);
                    break;
            }
    }

    @com.squareup.otto.Subscribe
    public void onDownloadProgressUpdate(NoteEvents.NoteProgress event) {
        // Events are posted for every note, so the noteId check keeps other notes' progress off
        // this label. Example: progress 37.5 shows Loading 37.50%.
        if (downloadProgressText != null && event.noteId == noteId) {
            downloadProgressText.setText(String
                    .format(Locale.US, "Loading %.2f%s", event.progress, "%"));
        }
    }

    @com.squareup.otto.Subscribe
    @SuppressLint("ResourceType")
    public void onStartDownload(NoteEvents.RecordNoteDownloadStart event) {
        if (event.noteId == noteId) {
            // Swaps the play icon for a rotating sync icon until the matching stop event clears
            // the animation.
            playButton.setImageResource(R.drawable.recording_sync_prepare);
            playButton.startAnimation(AnimationUtils.loadAnimation(context,
                    R.anim.recording_sync_rotate));
            downloadProgressText.setText(String.format(Locale.US, "Loading %.2f%s", 0f, "%"));
            downloadProgressText.setVisibility(View.VISIBLE);
        }
    }

    @com.squareup.otto.Subscribe
    public void onStopDownload(NoteEvents.RecordNoteDownloadStop event) {
        if (event.noteId == noteId) {
            playButton.clearAnimation();
            playButton.setImageResource(R.drawable.viewer_note_play);
            downloadProgressText.setVisibility(View.GONE);
            // After a download the file may now exist, so the labels are reset to 0 and the file's
            // duration; if it still does not exist they keep their earlier text.
            if (FileHelper.exist(dataSource)) {
                final long duration = MediaUtils.getDuration(dataSource);

                currentTimeText.setText(DateUtils.serializeDuration(0L));
                durationText.setText(DateUtils.serializeDuration(duration));
            }
        }
    }

    public void play() {
        try {
            // Any earlier player is stopped and released first, so only one MediaPlayer holds the
            // stream.
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            player = new MediaPlayer();
            // Runs once the player is ready: starts audio, shows the pause icon and restarts the
            // progress loop, removing pending ticks first so only one loop runs.
            player.setOnPreparedListener(mp -> {
                player.start();
                playButton.setImageResource(R.drawable.viewer_note_pause);
                progressHandler.removeMessages(0);
                progressHandler.sendEmptyMessage(0);
            });

            // At the end the seek bar and current time go back to 0 and the full duration is shown
            // again; the duration is read before stop releases the player and nulls it.
            player.setOnCompletionListener(mp -> {
                seekBar.setProgress(0);
                currentTimeText.setText(DateUtils.serializeDuration(0L));
                durationText.setText(DateUtils.serializeDuration(player.getDuration()));

                stop();
            });

            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(dataSource);
            // The synchronous prepare throws IOException when the source cannot be opened, which
            // lands in the catch below.
            player.prepare();
        } catch (IOException | NullPointerException exception) {
            exception.printStackTrace();
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    public void prepare() {
        // The duration is read from the file itself, so the labels are filled before any player
        // exists; without a file both show placeholders.
        if (FileHelper.exist(dataSource)) {
            final long duration = MediaUtils.getDuration(dataSource);

            currentTimeText.setText(DateUtils.serializeDuration(0L));
            durationText.setText(DateUtils.serializeDuration(duration));
        } else {
            currentTimeText.setText("--:--");
            durationText.setText("--:--");
        }
        seekBar.setMax(PROGRESS_MAX);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the progress handler's own setProgress calls arrive with
                // fromUser false and would otherwise feed back into seekTo.
                if (fromUser) {
                    if (player != null) {
                        // Maps the 0..1000 bar to milliseconds; the long cast keeps the product
                        // from overflowing int. Example: duration 60000 and progress 250 give
                        // seekTo(15000).
                        int seek = (int) ((long) player.getDuration() * PlaybackNoteView.this.seekBar.getProgress()
                                / PROGRESS_MAX);
                        player.seekTo(seek);
                    }
                }
            }
        });

        // When a download for this note is already running, possibly started by another instance,
        // the label is shown at 0% and a start event is reposted after 540 ms so onStartDownload
        // restores the spinning icon.
        if (isDownloading()) {
            downloadProgressText.setText(String.format(Locale.US, "Loading %.2f%s", 0f, "%"));
            downloadProgressText.setVisibility(View.VISIBLE);
            downloadProgressText.postDelayed(() -> EventBus.post(new NoteEvents.RecordNoteDownloadStart(noteId)), 540);
        }
    }

    @Override
    public void release() {
        // The source is cleared before stopping, so the view needs setDataSource again before the
        // next play.
        dataSource = null;
        stop();
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    public void setNoteId(long id) {
        noteId = id;
    }

    public void stop() {
        // Releasing and nulling the player makes isPlaying and isPaused both return false
        // afterwards.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        playButton.setImageResource(R.drawable.viewer_note_play);
        // Cancels the pending tick, which ends the progress loop.
        progressHandler.removeMessages(0);
    }

    /**
     * Progress loop bound to the looper of the thread that builds the view; each tick reschedules
     * itself while a player exists, and pause, stop and play remove pending ticks.
     */
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (player != null) {
                final int currentPosition = player.getCurrentPosition();
                final int duration = player.getDuration();
                // Example: position 15000 of 60000 ms gives progress 250, and the duration label
                // shows the remaining 45000 ms.
                int progress = (int) ((long) currentPosition * PROGRESS_MAX / duration);

                currentTimeText.setText(DateUtils.serializeDuration(currentPosition));
                durationText.setText(DateUtils.serializeDuration(duration - currentPosition));
                seekBar.setProgress(progress);
                sendEmptyMessageDelayed(0, UPDATE_INTERVAL_MS);
            }
        }
    };

    private boolean isDownloading() {
        // contains boxes noteId to Long, matching the boxed ids stored in the list.
        return downloadingNoteIds != null && downloadingNoteIds.contains(noteId);
    }

    private void pausePlayback() {
        if (player != null) {
            // The player keeps its position, so getState reports PAUSED and the next click
            // resumes.
            player.pause();
        }
        playButton.setImageResource(R.drawable.viewer_note_play);
        progressHandler.removeMessages(0);
    }

    private void resumePlayback() {
        if (player != null) {
            player.start();
        }
        playButton.setImageResource(R.drawable.viewer_note_pause);
        // Pending ticks are removed before one is sent, so repeated resumes never start parallel
        // loops.
        progressHandler.removeMessages(0);
        progressHandler.sendEmptyMessage(0);
    }

    /**
     * Inner task that downloads the note's recording to local storage; it reads and writes the
     * outer view's noteId, dataSource and context, with onPreExecute and onPostExecute running on
     * the UI thread around the background copy.
     */
    public class DownloadRecordingTask extends AsyncTask<Void, Float, Integer> {

        private static final int RESULT_OK = 0;
        private static final int RESULT_ERROR = -1;
        private static final int RESULT_NOT_FOUND = -2;

        /**
         * Shares the value -1 with RESULT_ERROR, so every error returned by doInBackground takes
         * the retry branch in onPostExecute.
         */
        protected static final int RESULT_RETRY = -1;

        /**
         * Applied separately to connecting and to each read.
         */
        protected static final int TIMEOUT_MS = 2 * 60 * 1000; // 2min
        protected static final int BUFFER_SIZE = 16 * 1024;

        private String streamUrl;
        private String filePath;
        private String bookCode;
        /**
         * Time of the last progress publish, used to send at most one update every 200 ms.
         */
        private long startTime;

        @Override
        protected void onProgressUpdate(Float... progress) {
            EventBus.post(new NoteEvents.NoteProgress(noteId, progress[0]));
        }

        @Override
        protected void onPreExecute() {
            final int page = PageManager.getInstance(context)
                    .getPageNumber();
            startTime = System.currentTimeMillis();

            bookCode = BookConfig.BOOK_CODE;
            streamUrl = RecordingUploader.getStreamingUrl(context, noteId);
            filePath = NotePaths.getRecordingNotePath(context, page, noteId, ".mp3");

            // Pointing the view at the new path lets getState find the file once the download has
            // written it.
            dataSource = filePath;

            if (!FileHelper.exist(BookConfig.getRecordingDir())) {
                FileHelper.createDirectory(BookConfig.getRecordingDir());
            }
            // Any earlier file at that path is removed, so a leftover from a failed copy is not
            // taken as a playable recording.
            if (FileHelper.exist(filePath)) {
                FileHelper.deleteFile(filePath);
            }
            // The id is listed before the start event is posted, so handlers and later clicks
            // already see the download as running.
            if (!isDownloading()) {
                downloadingNoteIds.add(noteId);
            }
            EventBus.post(new NoteEvents.RecordNoteDownloadStart(noteId));
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            int result = RESULT_OK;
            InputStream in = null;
            OutputStream out = null;
            try {
                URL url = new URL(streamUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.connect();

                final int length = connection.getContentLength();

                // A 404 is told apart from other failures so the missing-recording dialog is shown
                // instead of the retry dialog.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    return RESULT_NOT_FOUND;
                }
                // getContentLength returns -1 when the length is unknown; that and an empty body
                // are both treated as errors, since progress divides by the length.
                if (length <= 0) {
                    return RESULT_ERROR;
                }

                in = new BufferedInputStream(connection.getInputStream());
                out = new FileOutputStream(filePath);

                byte[] bytes = new byte[BUFFER_SIZE];
                int readBytes = 0;
                int downloaded = 0;
                while ((readBytes = in.read(bytes)) != -1) {
                    out.write(bytes, 0, readBytes);

                    downloaded += readBytes;
                    // Example: 4096 of 16384 bytes published gives 25.0, shown as Loading 25.00%.
                    if (System.currentTimeMillis() - startTime > 200) {
                        startTime = System.currentTimeMillis();
                        publishProgress(100f * downloaded / length);
                    }
                }
                if (readBytes != -1) {
                    result = RESULT_ERROR;
                }

            } catch (IOException ex) {
                ex.printStackTrace();
                result = RESULT_ERROR;
            } finally {
                // Both streams are closed on every path, including the early returns above.
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // RESULT_ERROR has no case of its own; its value -1 matches RESULT_RETRY.
            switch (result) {
                case RESULT_OK:
                    // The new path is stored in the note database before playback starts.
                    NoteDb.getInstance(context).updatePath(bookCode, noteId, filePath);
                    play();
                    break;
                case RESULT_NOT_FOUND:
                    // Confirming the missing-recording dialog posts RecordNoteDelete for this note.
                    SyncDialogs.downloadRecordingMissing(context, (dialog, which) -> EventBus.post(new NoteEvents.RecordNoteDelete(noteId)));
                    break;
                case RESULT_RETRY:
                    // Confirming starts a fresh task; cancelling deletes any partial file and
                    // restores the play icon.
                    SyncDialogs.downloadRecordingRetry(context,
                            (dialog, which) ->
                                    new DownloadRecordingTask().execute()
                            , (dialog, which) -> {
                                if (FileHelper.exist(filePath)) {
                                    FileHelper.deleteFile(filePath);
                                }
                                if (playButton != null) {
                                    playButton.setImageResource(R.drawable.viewer_note_play);
                                }
                            });
                    break;
            }
            // Runs for every result, so the id leaves the shared list and the stop event resets
            // the button even after an error; remove gets a boxed Long, so it removes by value,
            // not by index.
            if (isDownloading()) {
                downloadingNoteIds.remove(noteId);
            }
            EventBus.post(new NoteEvents.RecordNoteDownloadStop(noteId));
        }

    }
}
