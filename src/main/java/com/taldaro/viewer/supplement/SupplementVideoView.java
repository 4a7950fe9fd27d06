/*
 * Inline video player that puts itself into a parent RelativeLayout, after first removing any view
 * there with the standard layer id. setSupplementData loads a source and starts playback. While
 * playing, a Handler message loop reads the position every 60 ms, and updateTimeDisplay passes it
 * to the time labels, the seek bar, the resume point saved in VideoHistory, the subtitle text and
 * the karaoke script. Play, pause, completion and close start or cancel that loop. Caption data
 * and script visibility go through CaptionStore's static state, so a new instance or the
 * full-screen VideoActivity can pick them up. EventBus events, received only while attached,
 * pause, resume, close or resync the player.
 */
package com.taldaro.viewer.supplement;


import com.taldaro.travalloon.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.taldaro.event.EventBus;
import com.taldaro.util.DateUtils;
import com.taldaro.util.crypto.VideoDrm;
import com.taldaro.viewer.data.ContentImages;
import com.taldaro.viewer.events.Placeholders;
import com.taldaro.viewer.events.RecordSource;
import com.taldaro.viewer.events.States;
import com.taldaro.viewer.video.CaptionStore;
import com.taldaro.viewer.video.SubtitleChooser;
import com.taldaro.viewer.video.VideoActivity;
import com.taldaro.viewer.video.VideoHistory;
import com.taldaro.viewer.video.caption.Caption;
import com.taldaro.viewer.view.karaoke.KaraokeCallbacks;
import com.taldaro.viewer.view.karaoke.KaraokeView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Video view
 *
 * Small inline video player with basic features: play/pause and a seek bar.
 * - Only one supplement video view is kept in the layer at a time.
 * - Subtitles and the karaoke script are shown depending on the configuration.
 * - Beside this, the class handles video data itself.
 */

public class SupplementVideoView extends RelativeLayout implements View.OnClickListener, KaraokeCallbacks.CaptionSelectListener {
  /**
   * Delay between progress refreshes, giving roughly 16 updates per second.
   */
  private static final int PROGRESS_INTERVAL_MS = 60;
  /**
   * What identifies the refresh loop's message; removeMessages with this code stops the loop.
   */
  private static final int PROGRESS_MESSAGE = 1000;
  /**
   * The seek bar runs from 0 to 1000 and is scaled against the duration in milliseconds.
   */
  private static final int SEEK_BAR_MAX = 1000;
  private Context context;
  // Player controller
  private Button playButton;
  private ImageView spinner; // video loading spinner
  private SeekBar timeSlider;
  private TextView startTimeText, remainTimeText;
  private VideoView videoView;
  private RelativeLayout parentLayout;
  /**
   * Set true on completion and cleared when playback starts; while true, play() scrolls the
   * karaoke script back to the top.
   */
  private boolean atStart;
  /**
   * Set by setAdditionalData when the handed-over state was not playing; the prepared listener
   * consumes it once and then posts a pause.
   */
  private boolean pendingPause;
  /**
   * Kept in a field so onPrepared can cancel the delayed spinner if preparation finishes first.
   */
  private Runnable showSpinnerTask;

  /**
   * Read once from resources in the constructor; these flags gate the DRM, subtitle and karaoke
   * paths everywhere below.
   */
  private boolean drmEnabled, subtitleEnabled, scriptEnabled;

  // data for playback
  private int duration;
  /**
   * Stays 103 until setSupplementData sets it; 103 enables the DRM decrypt and encrypt calls, and
   * 104 enables the loading spinner.
   */
  private int videoType = 103;
  /**
   * Path or URI string of the video, which also keys the resume position in VideoHistory.
   */
  private String source;

  // subtitles
  private Collection<Caption> subtitle;
  /**
   * Maps a language code to its caption collection; subtitle holds the entry being shown, and null
   * means no subtitle.
   */
  private Map<String, Collection<Caption>> captions;
  private TextView subtitleText;
  private Button subtitleButton;
  /**
   * Created only when captions exist; onClick relies on it whenever subtitle mode is enabled.
   */
  private SubtitleChooser subtitlePopup;
  
  // karaoke
  private KaraokeView karaokeView;

  /**
   * Uses the standard inline layout and layer id.
   */
  public SupplementVideoView(Context context, RelativeLayout parentLayout) {
    this(context, parentLayout, R.layout.viewer_infl_supplement_video, R.id.supplement_layer_video);
  }

  /**
   * The order matters: inflate, read flags, wire controls, swap this view into the parent layer,
   * then restore caption state saved in CaptionStore.
   */
  public SupplementVideoView(Context context, RelativeLayout parentLayout, int layout_id, int view_id) {
    super(context);
    // Android saves view state only when saving is enabled and the view has an id, so both are set
    // to make onSaveInstanceState run.
    super.setSaveEnabled(true);
    super.setId(view_id);
    this.context = context;
    LayoutInflater.from(context).inflate(layout_id, this, true);

    drmEnabled = context.getResources().getBoolean(R.bool.video_drm_enable);
    subtitleEnabled = context.getResources().getBoolean(R.bool.media_subtitle_enabled);
    scriptEnabled = context.getResources().getBoolean(R.bool.media_script_enabled);

    // Controllers
    spinner = (ImageView) findViewById(R.id.video_spinner);

    View view_controller = findViewById(R.id.supplement_close);
    view_controller.setOnClickListener(this);
    view_controller = findViewById(R.id.video_maximize);
    view_controller.setOnClickListener(this);

    // video player controller
    Button button_play = (Button) findViewById(R.id.video_play); // video play/pause
    // Clicks are ignored once closePlayer has nulled videoView.
    button_play.setOnClickListener(view -> {
      if (videoView != null) {
        if (videoView.isPlaying()) {
          pausePlayback();
        } else {
          play();
        }
      }
    });
    playButton = button_play;

    // progress bar
    timeSlider = (SeekBar) findViewById(R.id.video_time_slider);
    timeSlider.setMax(SEEK_BAR_MAX);
    timeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. Calls to setProgress from updateTimeDisplay arrive with fromUser
        // false, so they cause no feedback loop, and a zero duration blocks seeks before the
        // length is known.
        if (fromUser && videoView != null && duration > 0) {
          // Example: progress 250 with a 120000 ms duration gives 250*120000/1000 = 30000 ms; the
          // long cast keeps the product from overflowing int on long videos.
          int progressTime = (int) (((long) progress * duration) / SEEK_BAR_MAX);
          seekTo(progressTime);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    // video player
    videoView = (VideoView) findViewById(R.id.supplement_video);
    videoView.setZOrderMediaOverlay(true); //overlay

    // Duration and spinner are handled first; the pause is posted rather than called, so it runs
    // after this listener returns.
    videoView.setOnPreparedListener(mediaPlayer -> {
      onPrepared();
      if (pendingPause) {
        pendingPause = false;
        post(new PauseAndRefreshTask(this));
      }
    });
    videoView.setOnCompletionListener(mediaPlayer -> onPlaybackCompleted());

    startTimeText = (TextView) findViewById(R.id.video_slider_time_start);
    remainTimeText = (TextView) findViewById(R.id.video_slider_time_remain);

    // Add view to layer
    SupplementView.remove(parentLayout, R.id.supplement_layer_video);
    this.parentLayout = parentLayout;
    parentLayout.addView(this);

    // Subtitle
    if (subtitleEnabled) {
      subtitleText = (TextView) findViewById(R.id.video_subtitle); // video subtitle

      subtitleButton = (Button) findViewById(R.id.video_subtitle_chooser);
      subtitleButton.setOnClickListener(this);
      
      if (CaptionStore.hasCaptions()){
        subtitle = CaptionStore.getCurrent();
        captions = CaptionStore.getCaptions();
        if (captions != null && captions.size() > 0 && subtitleButton != null) {
          subtitlePopup = new SubtitleChooser(getContext(), captions);
          subtitlePopup.setFocusable(true);
          subtitleButton.setVisibility(View.VISIBLE);
          subtitleButton.setText(CaptionStore.getLanguage());
        }
      }
    }
    
    // Karaoke
    if (scriptEnabled) {
      subtitleButton = (Button) findViewById(R.id.video_subtitle_chooser);
      subtitleButton.setOnClickListener(this);
      subtitleButton.setActivated(false);

      karaokeView = (KaraokeView) findViewById(R.id.video_script_wrapper);
      karaokeView.setCaptions(CaptionStore.getKaraoke());
      if (karaokeView.hasCaptions()) {
        subtitleButton.setVisibility(View.VISIBLE);
        karaokeView.printCaptions(this);
        // Restores the saved visibility and announces it to other components with EnabledState.
        if (CaptionStore.isScriptVisible()) {
          karaokeView.setVisibility(VISIBLE);
          subtitleButton.setActivated(true);
          EventBus.post(new States.EnabledState(true));
        }
      }
    }
  }

  /**
   * Duration is only available once prepared. Cancels the pending spinner task; if it already ran
   * for type 104, hides and stops the animation.
   */
  private void onPrepared() {
    duration = videoView.getDuration();
    videoView.removeCallbacks(showSpinnerTask);
    if (videoType == 104) {
      // video loading spinner
      AnimationDrawable spinnerDrawable = (AnimationDrawable) spinner.getBackground();
      spinner.setVisibility(GONE);
      spinnerDrawable.stop();
    }
  }

  /**
   * Resumes after a pause or completion without seeking; after completion, atStart makes the
   * script start again from the top.
   */
  private void play() {
    if (atStart && karaokeView != null) {
      karaokeView.setScriptScrollY(0);
    }
    // Starts the refresh loop, which then reschedules itself until removeMessages stops it.
    progressHandler.sendEmptyMessage(PROGRESS_MESSAGE);
    playButton.setBackgroundResource(R.drawable.viewer_audio_pause);
    videoView.start();
    atStart = false;
    EventBus.post(new RecordSource.VideoStart());
  }

  /**
   * First start after new data: decrypts the DRM source for type 103 and seeks to the saved resume
   * position; encryptSource re-encrypts on close or detach.
   */
  private void startPlayback() {
    // V - DRM process
    if (drmEnabled && (videoType == 103)) {
      VideoDrm.decrypt(getContext(), source);
    }
    progressHandler.sendEmptyMessage(PROGRESS_MESSAGE);
    playButton.setBackgroundResource(R.drawable.viewer_audio_pause);
    videoView.seekTo(VideoHistory.get(context, source));
    videoView.start();
    atStart = false;
    // Type 104 gets a loading spinner 300 ms after start; onPrepared cancels it or hides and stops it.
    showSpinnerTask = () -> {
      // video loading spinner
      if (videoType == 104) {
        AnimationDrawable spinnerDrawable = (AnimationDrawable) spinner.getBackground();
        spinner.setVisibility(VISIBLE);
        spinnerDrawable.start();
      }
    };
    // The spinner appears only if preparation takes longer than 300 ms.
    this.videoView.postDelayed(showSpinnerTask, 300);
  }

  /**
   * Returns -1 after the player has been closed.
   */
  public int getCurrentPosition() {
    return (videoView != null) ? videoView.getCurrentPosition() : -1;
  }

  public int getDuration() {
    return duration;
  }

  public String getSource() {
    return source;
  }

  /**
   * check the current video type, is from server or internal content
   *
   * @return int 
   */
  public int getVideoType() {
    return videoType;
  }

  /**
   * To check whether or not the video is playing
   *
   * @return boolean 
   */
  public boolean isPlaying() {
    return videoView != null && videoView.isPlaying();
  }

  /**
   * To register the video view to the Event Bus
   */
  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Paired with unregister in onDetachedFromWindow, so bus events reach this view only while it
    // is in a window.
    EventBus.register(this);
  }

  /**
   * When audio starts, video playback will be stopped
   *
   * @param event
   */
  @com.squareup.otto.Subscribe
  public void onAudioPlay(States.OpenFileState event) {
    if (videoView != null && videoView.isPlaying()) {
      pausePlayback();
    }
  }

  /**
   * When audio is resumed, video playback should be stopped.
   *
   * @param event
   */
  @com.squareup.otto.Subscribe
  public void onAudioResume(RecordSource.Resume event) {
    if (videoView != null && videoView.isPlaying()) {
      pausePlayback();
    }
  }

  /**
   * Called when Video button is clicked
   *
   * @param button_click View
   */
  @Override
  public void onClick(View button_click) {
    // The handler is chosen by view id; the close and maximize buttons share this listener.
    if (R.id.video_subtitle_chooser == button_click.getId()) {
      // Subtitle mode toggles the language popup; if script mode is also enabled, the same click
      // toggles the script too.
      if (subtitleEnabled) {
        if (subtitlePopup.isOpened()) {
          subtitlePopup.dismiss();
        } else {
          int xOffset = (int) getResources().getDimension(R.dimen.video_subtitle_popup_left_margin);
          int yOffset = (int) getResources().getDimension(R.dimen.video_subtitle_popup_bottom_margin);
          // A list with a single language uses its own vertical offset.
          if (captions != null && captions.size() == 1)
            yOffset = (int) getResources().getDimension(R.dimen.video_subtitle_popup_bottom_margin_single);
          subtitlePopup.showAsDropDown(button_click, xOffset, yOffset);
        }
      }
      if (scriptEnabled) {
        // The current activated state decides the new visibility; the state is then flipped and
        // broadcast.
        karaokeView.setVisibility(button_click.isActivated() ? GONE : VISIBLE);
        button_click.setActivated(!button_click.isActivated());
        EventBus.post(new States.EnabledState(button_click.isActivated()));
      }
    } else if (R.id.video_maximize == button_click.getId()) {
      maximize();
    } else if (R.id.supplement_close == button_click.getId()) {
      EventBus.post(new States.AnimateState());
      closePlayer();
    }
  }

  /**
   * Unregister video from the Event Bus
   */
  @Override
  public void onDetachedFromWindow() {
    // Re-encrypts the source and stops the refresh loop, so the handler no longer touches this
    // view after detach.
    encryptSource();
    super.onDetachedFromWindow();
    if (progressHandler != null) {
      progressHandler.removeMessages(PROGRESS_MESSAGE);
    }
    EventBus.unregister(this);
  }

  /**
   * During focus mode with blank, if video is still running pause it.
   *
   * @param event Placeholders.FocusModeEnter
   */
  @com.squareup.otto.Subscribe
  public void onFocusModeEntered(Placeholders.FocusModeEnter event) {
    if (isPlaying()) {
      pausePlayback();
    }
  }

  /**
   * Called when app leaves this screen to store existing subtitles,
   * then they will be shown again in the screen
   *
   * @return Parcelable
   */
  @Override
  public Parcelable onSaveInstanceState() {
    // Pushes the subtitle, the captions and the button label to CaptionStore, where the
    // constructor reads them back; only the superclass state is returned.
    if (subtitleEnabled) {
      CaptionStore.set(subtitle, captions, subtitleButton.getText().toString());
    }
    if (scriptEnabled) {
      CaptionStore.setKaraoke(karaokeView.getCaptions(), subtitleButton.isActivated());
    }
    return super.onSaveInstanceState();
  }

  /**
   * Seek to the time of the selected caption
   *
   */
  @Override
  public void onSelected(int object) {
    // The argument is the caption's time in ms. updateTimeDisplay then uses that exact time rather
    // than the position the player reports.
    seekTo(object);
    updateTimeDisplay(object);
  }

  /**
   * When subtitle language is changed, its subtitle is shown up
   *
   * @param language
   */
  @com.squareup.otto.Subscribe
  public void onSubtitleChanged(RecordSource.Language language) {
    // Does nothing until captions are loaded. An empty language turns subtitles off, and codes
    // other than English or Korean leave the selection unchanged.
    if (captions != null) {
      if (TextUtils.isEmpty(language.language)) {
        subtitle = null;
        subtitleButton.setText(" - ");
      } else {
        // Locale's ISO3 codes are three-letter, for example "eng", matching the keys used in
        // captions.
        if (Locale.ENGLISH.getISO3Language().equals(language.language)) {
          subtitle = captions.get(Locale.ENGLISH.getISO3Language());
          subtitleButton.setText("ENG");
        } else if (Locale.KOREAN.getISO3Language().equals(language.language)) {
          subtitle = captions.get(Locale.KOREAN.getISO3Language());
          subtitleButton.setText("KOR");
        }
      }
    }
  }

  /**
   * Builds the hand-off to the full-screen activity from the current player state.
   */
  private void maximize() {
    final Context context = getContext();
    Intent expandIntent = new Intent(context, VideoActivity.class);
    expandIntent.putExtra("isPlaying", videoView.isPlaying());
    expandIntent.putExtra("current", videoView.getCurrentPosition());
    expandIntent.putExtra("duration", duration);
    expandIntent.putExtra("sourceType", videoType);
    expandIntent.putExtra("source", source);

    // Pausing comes after the extras are read, so "isPlaying" records the state before the pause.
    pausePlayback();
    
    // The full-screen activity gets its caption state through CaptionStore rather than the intent.
    if (subtitleEnabled) {
      CaptionStore.set(subtitle, captions, subtitleButton.getText().toString());
    }
    
    if (scriptEnabled) {
      expandIntent.putExtra("scriptOpen", subtitleButton.isActivated());
      expandIntent.putExtra("scriptPosition", karaokeView.getScriptScrollY());
      CaptionStore.setKaraoke(karaokeView.getCaptions(), subtitleButton.isActivated());
    }
    context.startActivity(expandIntent);
  }

  /**
   * Skipped until a duration is known; called by the refresh loop, by seekTo and by
   * PauseAndRefreshTask.
   */
  final void updateProgress() {
    if (duration > 0) {
      int currentPos = videoView.getCurrentPosition();
      updateTimeDisplay(currentPos);
    }
  }

  /**
   * Elements (text and timer slider) of time display are updated, depending on the video current playing time
   *
   * @param progressTime int
   */
  private void updateTimeDisplay(final int progressTime) {
    // A non-positive duration means neither preparation nor setAdditionalData has supplied one
    // yet.
    if (duration <= 0) {
      return;
    }

    // A zero position leaves the stored resume point unchanged.
    if (progressTime > 0) {
      VideoHistory.set(context, source, progressTime);
    }

    startTimeText.setText(DateUtils.serializeDuration(progressTime));
    // Example: a 95000 ms duration at 30000 ms shows the serialized 30000 on the left and "-" plus
    // the serialized 65000 on the right.
    remainTimeText.setText("-" + DateUtils.serializeDuration(duration - progressTime));

    // Skipped while the user holds the slider, so the drag isn't overridden; for example, 30000 of
    // 120000 ms gives 250.
    if (!timeSlider.isPressed()) {
      int progress = (int) (((long) progressTime * SEEK_BAR_MAX) / duration);
      timeSlider.setProgress(progress);
    }

    if (subtitleEnabled) {
      // CaptionStore finds the caption for this time; a null result hides the subtitle text.
      Caption timedText = CaptionStore.getTimedText(subtitle, (long) progressTime);
      showSubtitle(timedText);
    }
    
    if (scriptEnabled && karaokeView != null) {
      karaokeView.updateCaption((long) progressTime);
    }

  }

  /**
   * Saves the position here only while playing, because pausePlayback has already saved it
   * otherwise.
   */
  private void closePlayer() {
    if (videoView != null) {
      if (videoView.isPlaying()) {
        VideoHistory.set(context, source, videoView.getCurrentPosition());
      }
      videoView.stopPlayback();
      // Nulling the player turns the later null-guarded calls into no-ops.
      videoView = null;
      // Re-encrypts only after playback has stopped.
      encryptSource();
    }
    parentLayout.removeView(this);

    progressHandler.removeMessages(PROGRESS_MESSAGE);

    if (scriptEnabled) {
      // Clears the shared script state so a new view doesn't restore it.
      CaptionStore.setKaraoke(null, false);
    }
  }

  /**
   * Stops the previous video before its view is replaced
   */
  public void disrupt() {
    // Same as the close button, but without the AnimateState post.
    closePlayer();
  }

  /**
   * Needs a non-null videoView; the callers check isPlaying or null first.
   */
  final void pausePlayback() {
    VideoHistory.set(context, source, videoView.getCurrentPosition());

    progressHandler.removeMessages(PROGRESS_MESSAGE);
    playButton.setBackgroundResource(R.drawable.viewer_audio_play);
    videoView.pause();
  }

  private void onPlaybackCompleted() {
    // Resetting the resume point to 0 makes the next startPlayback begin at the start.
    VideoHistory.set(context, source, 0);

    progressHandler.removeMessages(PROGRESS_MESSAGE);
    playButton.setBackgroundResource(R.drawable.viewer_audio_play);
    // Shows the bar full and the remaining time as zero, whatever the last polled position was.
    timeSlider.setProgress(SEEK_BAR_MAX);
    startTimeText.setText(DateUtils.serializeDuration(duration));
    remainTimeText.setText("-" + DateUtils.serializeDuration(0L));
    atStart = true;
  }

  private void seekTo(int time) {
    // Refreshes from the player's reported position, then stores the requested time as the resume
    // point.
    videoView.seekTo(time);
    updateProgress();
    VideoHistory.set(getContext(), source, time);
  }

  private void showSubtitle(Caption timedText) {
    if (timedText != null) {
      // Caption content is parsed as HTML, so markup inside captions is rendered.
      subtitleText.setText(Html.fromHtml(timedText.content));
      subtitleText.setVisibility(VISIBLE);
    } else {
      subtitleText.setVisibility(INVISIBLE);
    }
  }

  /**
   * Refreshes the playback progress every PROGRESS_INTERVAL_MS while playing
   */
  @SuppressLint("HandlerLeak")
  private Handler progressHandler = new Handler() {
    public void handleMessage(Message message) {
      progressHandler.removeMessages(PROGRESS_MESSAGE);
      progressHandler.sendEmptyMessageDelayed(PROGRESS_MESSAGE, PROGRESS_INTERVAL_MS);
      updateProgress();
    }
  };

  private void encryptSource() {
    // V - DRM process
    if (drmEnabled && (videoType == 103)) {
      // Mirrors the decrypt in startPlayback, using the same conditions.
      VideoDrm.encrypt(getContext(), source);
    }
  }

  /**
   * Used for hand-off: the duration is set before preparation so updateTimeDisplay works
   * immediately, and pendingPause restores a paused state once prepared.
   */
  public void setAdditionalData(long position, long duration, boolean playing) {
    this.duration = (int) duration;
    pendingPause = !playing;

    int current = (int) position;
    this.videoView.seekTo(current);
    updateTimeDisplay(current);
  }

  /**
   * Builds the language map from the given entries; an empty list leaves both subtitles and script
   * untouched.
   */
  public void setSubtitles(ArrayList<CaptionStore> subtitles) {
    if (subtitles == null || subtitles.size() == 0) {
      return; // no subtitles, no scripts
    }

    if (subtitleEnabled) {
      Context context = getContext();

      if (subtitles != null && subtitles.size() > 0) {
        subtitleButton.setVisibility(View.VISIBLE);
      }

      captions = new HashMap<>();
      if (subtitles != null) {
        for (CaptionStore caption : subtitles) {
          // Each entry's path is relative to ContentImages.SUBTITLE_BASE.
          String path = ContentImages.SUBTITLE_BASE + caption.path;
          captions.put(caption.language, CaptionStore.getCaption(path));
        }

        // The default language follows getDefaultSubtitleLanguage's order.
        String language = getDefaultSubtitleLanguage();
        subtitle = captions.get(language);

        subtitlePopup = new SubtitleChooser(context, captions);
        // For example, "eng" becomes "ENG" on the button.
        subtitleButton.setText(language.toUpperCase());
      }
      // Resets the shared store; the current selection lives in the fields until saved.
      CaptionStore.set(null, null, null);
    }

    if (scriptEnabled) {
      if (subtitles != null && subtitles.size() > 0) {
        subtitleButton.setVisibility(View.VISIBLE);
        // The script is built only from the first entry's file.
        karaokeView.setCaptions(CaptionStore.getKaraoke(ContentImages.SUBTITLE_BASE + subtitles.get(0).path));
        karaokeView.setScriptScrollY(0);
        karaokeView.printCaptions(this);
      }
      CaptionStore.setKaraoke(karaokeView.getCaptions(), false);
    }
  }

  /**
   * Prefers English, then Korean, otherwise returns the same " - " label that onSubtitleChanged
   * uses for no subtitles; captions must be non-null.
   */
  public String getDefaultSubtitleLanguage() {
    if (captions.get(Locale.ENGLISH.getISO3Language()) != null) {
      return Locale.ENGLISH.getISO3Language();
    } else if (captions.get(Locale.KOREAN.getISO3Language()) != null) {
      return Locale.KOREAN.getISO3Language();
    }

    return " - ";
  }

  /**
   * Set the data which is played in the video view
   *
   * @param type   int
   * @param source String
   */
  public void setSupplementData(int type, String source) {
    // Type 103 loads the source as a path; type 104 parses it as a URI.
    switch (type) {
      case 103:
        this.videoView.setVideoPath(source);
        break;
      case 104:
        this.videoView.setVideoURI(Uri.parse(source));
        break;
    }
    // The type and source are set before startPlayback, so its DRM and spinner checks see the new
    // values.
    this.videoType = type;
    this.source = source;
    startPlayback();

    // Clears caption state left by the previous video; setSubtitles supplies new captions
    // afterwards.
    CaptionStore.set(null, null, null);
    CaptionStore.setKaraoke(null, false);
  }


  /**
   * Resume current video at specific time
   *
   * @param current int
   */
  private void resumeAt(int current) {
    // Restarts the refresh loop and, like play(), posts VideoStart.
    progressHandler.sendEmptyMessage(PROGRESS_MESSAGE);
    playButton.setBackgroundResource(R.drawable.viewer_audio_pause);
    this.videoView.seekTo(current);
    this.videoView.start();

    EventBus.post(new RecordSource.VideoStart());
  }

  /**
   * Resume Video
   *
   * @param event RecordSource.VideoResume
   */
  @com.squareup.otto.Subscribe
  public void onVideoResume(RecordSource.VideoResume event) {
    if (videoView != null && !videoView.isPlaying()) {
      // Resumes from the stored VideoHistory position, and only if the player is open and paused.
      this.resumeAt(VideoHistory.get(this.context, this.source));
    }
  }

  /**
   * Close the player when the maximised video is closed
   *
   * @param event RecordSource.Reset
   */
  @com.squareup.otto.Subscribe
  public void onVideoClosed(RecordSource.Reset event) {
    // Posts AnimateState(false), unlike the close button's AnimateState().
    EventBus.post(new States.AnimateState(false));
    closePlayer();
  }

  /**
   * Resume video, from mini video player to normal video player
   *
   * @param event RecordSource.PlayState
   */
  @com.squareup.otto.Subscribe
  public void onVideoMinimized(RecordSource.PlayState event) {
    // Applies only with an open player and a positive position; when playing, resumeAt seeks again
    // to the VideoHistory position.
    if (videoView != null && event.position > 0) {
      videoView.seekTo(event.position);
      if (event.isPlaying) {
        resumeAt(VideoHistory.get(this.context, this.source));
      }
      updateTimeDisplay(event.position);
    }

    if (scriptEnabled) {
      // Restores script visibility and scroll from the event and broadcasts the visibility.
      subtitleButton.setActivated(event.scriptOpen);
      karaokeView.setVisibility(event.scriptOpen ? VISIBLE : GONE);
      karaokeView.setScriptScrollY(event.scriptY);
      karaokeView.printCaptions(this);
      EventBus.post(new States.EnabledState(event.scriptOpen));
    }
  }
}
