/*
 * Plays one video from a path or URI given in the launching Intent, starting at a given position
 * and optionally paused. It can also show timed subtitles chosen through SubtitleChooser and a
 * karaoke script in KaraokeView. Caption data comes from CaptionStore's static state on creation,
 * and finish writes the current choice back. A self-reposting Handler message drives
 * updateTimeDisplay every 60 ms while playing, and the slider, subtitle and script are all updated
 * from the same timestamp. Positions are saved to VideoHistory on pause, seek, release and
 * completion. On leaving, RecordSource events tell other subscribers to reset or to carry on the
 * play state.
 */
package com.taldaro.viewer.video;


import com.taldaro.travalloon.R;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.taldaro.event.EventBus;
import com.taldaro.util.DateUtils;
import com.taldaro.view.ImmersiveSpinnerDialog;
import com.taldaro.viewer.events.RecordSource;
import com.taldaro.viewer.video.caption.Caption;
import com.taldaro.viewer.view.karaoke.KaraokeView;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

public class VideoActivity extends Activity implements View.OnClickListener
{
    /**
     * The slider's range; positions map linearly between 0–1000 and 0–duration ms.
     */
    private static final int MAX_PROGRESS = 1000;
    private static final int MSG_PROGRESS = 1000;
    private static final int PROGRESS_DELAY_MS = 60;

    private ImmersiveSpinnerDialog dialog;
    private VideoView videoView;
    private TextView subtitleView;
    private KaraokeView karaokeView;
    private SeekBar timeSlider;
    private Button playButton;
    private TextView startTimeView;
    private TextView remainTimeView;
    private Button subtitleButton;
    private SubtitleChooser subtitlePopup;

    /**
     * The captions searched for the on-screen subtitle; null shows no subtitle.
     */
    private Collection<Caption> currentCaptions;
    private Map<String, Collection<Caption>> captionsByLanguage;

    private int sourceType;
    private String source;

    private int startPosition;
    private int duration;
    private boolean autoPlay;
    private boolean scriptEnabled;
    private boolean subtitleEnabled;

    /**
     * Set on completion so resume can scroll the script back to the top before replaying.
     */
    private boolean ended;

    @Override
    public void finish() {
        super.finish();
        if (subtitleButton != null && captionsByLanguage != null && captionsByLanguage.size() > 0) {
            // Saves the active captions and the button text as the selected language, so the next
            // screen to call CaptionStore.getLanguage shows "ENG", "KOR" or " - " as chosen here.
            CaptionStore.set(currentCaptions, captionsByLanguage, subtitleButton.getText().toString());
        }
    }

    @Override
    public void onBackPressed() {
        EventBus.post(new RecordSource.Reset());
        release();
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (R.id.video_minimize == id) {
            // Read before release(), which nulls videoView.
            boolean isPlaying = videoView.isPlaying();
            int playPosition = videoView.getCurrentPosition();

            release();
            finish();

            // The button's activated state tracks script visibility (see toggleSubtitleMenu), so
            // it is sent along with the script scroll offset.
            if (scriptEnabled && subtitleButton != null) {
                boolean isScriptVisible = subtitleButton.isActivated();
                int scriptScrollY = karaokeView.getScriptScrollY();
                EventBus.post(new RecordSource.PlayState(isPlaying, playPosition, isScriptVisible, scriptScrollY));
            } else {
                EventBus.post(new RecordSource.PlayState(isPlaying, playPosition));
            }
        } else if (R.id.supplement_close == id) {
            EventBus.post(new RecordSource.Reset());
            release();
            finish();
        } else if (R.id.video_subtitle_chooser == id) {
            toggleSubtitleMenu(view);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (subtitlePopup != null && subtitlePopup.isOpened()) {
            subtitlePopup.dismiss();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView( R.layout.viewer_video );

        Intent intent = getIntent();

        subtitleEnabled = getResources().getBoolean(R.bool.media_subtitle_enabled);
        scriptEnabled = getResources().getBoolean(R.bool.media_script_enabled);
        // Source type 103 (a file path) is the default; 104 opens a URI with a spinner shown until
        // prepared.
        sourceType = intent.getIntExtra("sourceType", 103);
        source = intent.getStringExtra("source");
        startPosition = intent.getIntExtra("current", 0);
        duration = intent.getIntExtra("duration", 0);
        autoPlay = intent.getBooleanExtra("isPlaying", true);

        if(subtitleEnabled) {
            currentCaptions = CaptionStore.getCurrent();
            captionsByLanguage = CaptionStore.getCaptions();
            if (captionsByLanguage != null && captionsByLanguage.size() > 0) {
                subtitlePopup = new SubtitleChooser(this, captionsByLanguage);
                subtitleButton = findViewById(R.id.video_subtitle_chooser);

                subtitleButton.setText(CaptionStore.getLanguage());
                subtitleButton.setVisibility( View.VISIBLE );
                subtitleButton.setOnClickListener(this);
            }
        }

        if (scriptEnabled) {
            karaokeView = findViewById(R.id.video_script_wrapper);
            // The karaoke pieces come from CaptionStore.setKaraoke; the same button shows and
            // hides the script.
            karaokeView.setCaptions(CaptionStore.getKaraoke());

            if (karaokeView.hasCaptions()) {
                subtitleButton = findViewById(R.id.video_subtitle_chooser);
                subtitleButton.setVisibility( View.VISIBLE );
                subtitleButton.setOnClickListener(this);

                // Tapping a script line seeks the video and refreshes the display right away
                // instead of waiting for the next tick.
                karaokeView.printCaptions(timestamp -> {
                    seekTo(timestamp);
                    updateTimeDisplay(timestamp);
                });

                // Restores script visibility and scroll when the caller reports the script was
                // open.
                if (intent.getBooleanExtra("scriptOpen", false)) {
                    int scriptPosition = intent.getIntExtra("scriptPosition", 0);
                    karaokeView.setVisibility( View.VISIBLE );
                    karaokeView.setScriptScrollY(scriptPosition);
                    subtitleButton.setActivated( true );
                }
            }
        }

        findViewById(R.id.supplement_close).setOnClickListener( this );
        findViewById(R.id.video_minimize).setOnClickListener( this );

        playButton = findViewById(R.id.video_play);
        playButton.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                pausePlayback();
            } else {
                resume();
            }
        });

        timeSlider = findViewById(R.id.video_time_slider);
        timeSlider.setMax(MAX_PROGRESS);
        timeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser && duration > 0 && videoView != null) {
                    // Widened to long before multiplying; e.g. progress 500 of a 120000 ms video
                    // seeks to 60000 ms.
                    int timestamp = (int) ((long) progress * duration / MAX_PROGRESS);
                    seekTo(timestamp);
                }
            }
        });

        subtitleView = findViewById(R.id.video_subtitle);

        videoView = findViewById(R.id.supplement_video);
        // Seeking to startPosition happens first, then playback starts or stays paused per the
        // "isPlaying" extra.
        videoView.setOnPreparedListener((player)->{
            onVideoPrepared();
            if (autoPlay) {
                startPlayback();
            } else {
                pausePlayback();
            }
        });
        videoView.setOnCompletionListener((mp) -> onPlaybackCompleted());

        startTimeView = findViewById(R.id.video_slider_time_start);
        remainTimeView = findViewById(R.id.video_slider_time_remain);

        openSource(sourceType, source);
        // Shows the starting time before the video is prepared.
        updateTimeDisplay(startPosition);

        EventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
        // Stops the progress loop so it does not run against a released VideoView.
        handler.removeMessages(MSG_PROGRESS);
    }

    @com.squareup.otto.Subscribe
    public void onSubtitleChanged(RecordSource.Language language) {
        if (captionsByLanguage != null) {
            // Empty or null clears the subtitle; codes other than "eng" or "kor" leave the current
            // choice unchanged.
            if (TextUtils.isEmpty(language.language)) {
                currentCaptions = null;
                subtitleButton.setText(" - ");
            } else if (Locale.ENGLISH.getISO3Language().equals(language.language)) {
                currentCaptions = captionsByLanguage.get(Locale.ENGLISH.getISO3Language());
                subtitleButton.setText("ENG");
            } else if(Locale.KOREAN.getISO3Language().equals(language.language)) {
                currentCaptions = captionsByLanguage.get(Locale.KOREAN.getISO3Language());
                subtitleButton.setText("KOR");
            }
        }
    }

    // Re-posts itself while playing to keep the time display in sync.
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Removing first keeps only one pending tick, so repeated sendEmptyMessage calls from
            // resume or startPlayback cannot stack up loops.
            handler.removeMessages(MSG_PROGRESS);
            handler.sendEmptyMessageDelayed(MSG_PROGRESS, PROGRESS_DELAY_MS);
            updateProgress();
        }
    };

    private void resume() {
        // Only after completion: a resume after a plain pause keeps the script's scroll position.
        if (ended && karaokeView != null) {
            karaokeView.setScriptScrollY(0);
        }
        handler.sendEmptyMessage(MSG_PROGRESS);
        playButton.setBackgroundResource(R.drawable.viewer_audio_pause);
        videoView.start();
        ended = false;
    }

    private void startPlayback() {
        handler.sendEmptyMessage(MSG_PROGRESS);
        playButton.setBackgroundResource(R.drawable.viewer_audio_pause);
        videoView.start();
        ended = false;
    }

    private void updateTimeDisplay(int timestamp) {
        if(duration > 0) {
            startTimeView.setText(DateUtils.serializeDuration(timestamp));
            // Example: at 30000 ms of 120000 ms this shows the remaining time as "-" plus the
            // serialized 90000 ms.
            remainTimeView.setText("-" + DateUtils.serializeDuration(duration-timestamp));
            // Skipped while the user holds the slider so the tick does not fight the drag.
            if (!timeSlider.isPressed()) {
                // Long arithmetic avoids int overflow, since timestamp*1000 exceeds the int range
                // past about 2147483 ms.
                timeSlider.setProgress((int) ((long) timestamp*MAX_PROGRESS/duration));
            }

            if (subtitleEnabled) {
                showSubtitle(CaptionStore.getTimedText(currentCaptions, timestamp));
            }

            if (scriptEnabled && karaokeView != null) {
                karaokeView.updateCaption(timestamp);
            }
        }
    }

    private void updateProgress() {
        if(duration > 0) {
            updateTimeDisplay(videoView.getCurrentPosition());
        }
    }

    /**
     * Saves the position only while playing; a paused video already saved it in pausePlayback.
     * After this videoView is null, so nothing may touch it afterwards.
     */
    private void release() {
        if(videoView.isPlaying()) {
            VideoHistory.set(this, source, videoView.getCurrentPosition());
        }
        videoView.stopPlayback();
        videoView = null;
        handler.removeMessages(MSG_PROGRESS);
    }

    private void pausePlayback() {
        VideoHistory.set(this, source, videoView.getCurrentPosition());
        handler.removeMessages(MSG_PROGRESS);
        playButton.setBackgroundResource(R.drawable.viewer_audio_play);
        videoView.pause();
    }

    private void seekTo(int timestamp) {
        videoView.seekTo(timestamp);
        updateProgress();
        // Records the new position so it is kept even if playback is never resumed.
        VideoHistory.set(getApplicationContext(), source, timestamp);
    }

    private void toggleSubtitleMenu(View v) {
        if (subtitleEnabled && subtitlePopup != null) {
            if (subtitlePopup.isOpened()) {
                subtitlePopup.dismiss();
            } else {
                int xOffset = (int) getResources().getDimension(R.dimen.video_subtitle_popup_left_margin);
                int yOffset = (int) getResources().getDimension(R.dimen.video_subtitle_popup_bottom_margin);

                // A popup with one language uses its own vertical offset.
                if (captionsByLanguage != null && captionsByLanguage.size() == 1) {
                    yOffset = (int) getResources().getDimension(R.dimen.video_subtitle_popup_bottom_margin_single);
                }

                subtitlePopup.showAsDropDown(v, xOffset, yOffset);
            }
        }

        // Runs in addition to the popup toggle when both features are on, and flips the button's
        // activated state that the minimize handler reports.
        if (scriptEnabled) {
            karaokeView.setVisibility(v.isActivated()? View.GONE: View.VISIBLE);
            v.setActivated(!v.isActivated());
        }
    }

    private void onVideoPrepared() {
        videoView.seekTo(startPosition);

        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @TargetApi( Build.VERSION_CODES.KITKAT )
    private void openSource(int sourceType, String source)
    {
        // A sourceType other than 103 or 104 opens nothing.
        switch(sourceType) {
            case 104:
                videoView.setVideoURI(Uri.parse(source));
                if (sourceType == 104) {
                    dialog = new ImmersiveSpinnerDialog(this);
                    dialog.show();
                }
                break;
            case 103:
                videoView.setVideoPath(source);
                break;
        }
    }

    private void showSubtitle(Caption caption) {
        if(caption != null) {
            subtitleView.setText(Html.fromHtml(caption.content));
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.INVISIBLE);
        }
    }

    private void onPlaybackCompleted() {
        VideoHistory.set(this, source, 0);
        handler.removeMessages(MSG_PROGRESS);
        playButton.setBackgroundResource(R.drawable.viewer_audio_play);
        timeSlider.setProgress(MAX_PROGRESS);
        startTimeView.setText(DateUtils.serializeDuration(duration));
        remainTimeView.setText("-"+ DateUtils.serializeDuration(0));
        // Positions saved as 0 above, so the next opening of this source starts from the
        // beginning.
        ended = true;
    }
}
