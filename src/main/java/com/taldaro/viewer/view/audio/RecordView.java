/*
 * Drives the panel for recording and replaying the reader's own recording for the current clip.
 * The panel slides between a closed and an open layout weight over 300 ms, and each frame notifies
 * an optional listener. One handler runs two message chains: a 100 ms decibel meter and timer
 * while recording, and a 100 ms progress update for the recording slider and labels during
 * playback. Bus events tell it when recording starts or stops elsewhere. The play button state
 * comes from whether the recording file exists.
 */
package com.taldaro.viewer.view.audio;


import com.taldaro.travalloon.R;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taldaro.event.EventBus;
import com.taldaro.util.DateUtils;
import com.taldaro.util.MediaUtils;
import com.taldaro.viewer.events.RecordSource;
import com.taldaro.viewer.events.RecordSource.PathSource;
import com.taldaro.viewer.events.RecordSource.RecordStart;
import com.taldaro.viewer.view.PlayButton;

import java.io.File;

public class RecordView extends AudioRecorderView implements View.OnClickListener {

   private final static int UPDATE_INTERVAL_MS = 100;
   private static final int MSG_DECIBEL = 101;
   private static final int MSG_PLAYBACK = 102;
   private static final int MAX_PROGRESS = 1000;

   private AnimationUpdateListener animationListener;

   /**
    * Layout weights of the panel when closed and when open; panelWeight holds the current one and
    * changes only when an animation ends.
    */
   private final float closedWeight = 0.85f;
   private final float openWeight = 0.27f;

   private LinearLayout panel;
   private LinearLayout openerPanel;
   private LinearLayout mainPanel;
   private float panelWeight = closedWeight;

   private FrameLayout playerPanel;
   private LinearLayout recordPanel;

   private FrameLayout decibelBox;
   private ImageView decibelBar;
   private TextView recordTimeText;

   private Button openButton;
   private Button closeButton;
   private PlayButton playButton;

   private Button recordingButton;

   // Recording player
   private SeekBar recordingSlider;
   private TextView currentTimeText;
   private TextView remainTimeText;

   /**
    * Runs both update chains; the recording button's blink state lives here as well.
    */
   private Handler handler = new Handler() {

      private boolean blinkOn = false;
      private int blinkCount = 0;

      @Override
      public void handleMessage(Message msg) {
         switch (msg.what) {
            case MSG_DECIBEL:
               updateDecibelBar();
               break;
            case MSG_PLAYBACK:
               updatePlaybackProgress();
               break;
            default:
               break;
         }
      }

      // Flips between the two recording images and restarts the eight-tick count.
      private void toggleBlink() {
         blinkOn = !blinkOn;
         blinkCount = 0;

         recordingButton.setBackgroundResource(blinkOn
               ? R.drawable.viewer_audio_recording_a : R.drawable.viewer_audio_recording_b);
      }

      private void updatePlaybackProgress() {
         // The chain reposts only while playing with a positive duration, so it ends after a
         // pause, a stop or an unknown duration.
         if (isPlayerPlaying()) {
            int currentPosition = getPlayerPosition();
            int duration = getPlayerDuration();
            if (duration > 0) {
               // The product is computed as a long. For example, 30000 ms of 120000 ms gives 250.
               recordingSlider.setProgress((int) ((long) currentPosition * MAX_PROGRESS / duration));
               currentTimeText.setText(DateUtils.serializeDuration(currentPosition));
               remainTimeText.setText(DateUtils.serializeDuration(duration - currentPosition));

               handler.sendEmptyMessageDelayed(MSG_PLAYBACK, UPDATE_INTERVAL_MS);
            }
         }
      }

      // This runs every UPDATE_INTERVAL_MS while recording. Only removeMessages(MSG_DECIBEL) in
      // stopRecording, close or onDetachedFromWindow ends the chain.
      private void updateDecibelBar() {
         int maxDecibel = 60;
         // Pixels per decibel, from integer arithmetic: a 622 px box gives (622 - 22) / 60 = 10,
         // so an amplitude of 30 makes the bar 300 px wide.
         double ratio = (decibelBox.getWidth() - 22) / maxDecibel;
         double amplitude = getDecibel();

         ViewGroup.LayoutParams params = decibelBar.getLayoutParams();
         params.width = (int) (amplitude * ratio);
         decibelBar.setLayoutParams(params);

         recordTimeText.setText(DateUtils.serializeDuration(getDuration()));
         // The count starts at 0, so the eighth tick sees 7 and toggles: the button blinks every
         // 800 ms.
         if (blinkCount++ == 7) {
            toggleBlink();
         }

         // Always enqueue next update message
         handler.sendEmptyMessageDelayed(MSG_DECIBEL, UPDATE_INTERVAL_MS);
      }
   };

   public RecordView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public void close() {
      // Animates only when not already closed. The chains, recorder and player are stopped
      // whatever the panel state.
      if (panelWeight != closedWeight) {
         animatePanel(panelWeight, closedWeight);
      }

      handler.removeMessages(MSG_DECIBEL);
      handler.removeMessages(MSG_PLAYBACK);
      stopRecorder();
      stopPlayer();
   }

   @Override
   public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.audio_record_open) {

         open();

      } else if (id == R.id.audio_record_close) {

         close();

      } else if (id == R.id.audio_record_recording) {

         // The recording button toggles between starting and stopping a recording.
         if (isRecording()) {
            stopRecording();
         } else {
            startRecording();
         }

      } else if (id == R.id.audio_record_play) {

         // The play button toggles between pausing and playing.
         if (isPlayerPlaying()) {
            pausePlayer();
         } else {
            startPlaybackWithCompletion();
         }
      }
   }

   @Override
   public void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // Leaving the window ends both update chains and stops any ongoing recording and playback.
      handler.removeMessages(MSG_DECIBEL);
      handler.removeMessages(MSG_PLAYBACK);
      stopRecorder();
      stopPlayer();
      EventBus.unregister(this);
   }

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();

      // The bus is registered only after the views exist, so handlers never see null fields.
      initViews();

      EventBus.register(this);
   }

   @com.squareup.otto.Subscribe
   public void onStartRecording(RecordStart recordSource) {
      // A SRC_RECORD_VIEW start disables the play button and stops playback. A SRC_RECORD_NOTE
      // start stops any recording here.
      switch (recordSource.source) {
         case RecordSource.SRC_RECORD_VIEW:
            playButton.setState(PlayButton.STATE_DISABLE);
            stopPlayer();
            break;
         case RecordSource.SRC_RECORD_NOTE:
            stopRecording();
            break;
      }
   }

   // Otto reads handlers from the registered class only, so the base handler is declared here.
   @Override
   @com.squareup.otto.Subscribe
   public void onAudioViewClose(com.taldaro.viewer.events.States.AudioViewClose event) {
      super.onAudioViewClose(event);
   }

   @com.squareup.otto.Subscribe
   public void onStopRecording(PathSource pathSource) {
      // Only a SRC_RECORD_VIEW stop refreshes the play button and the duration, since the new file
      // now exists.
      if (pathSource.source == RecordSource.SRC_RECORD_VIEW) {
         updatePlayButtonState();
         updateDurationDisplay();
      }
   }

   public void open() {
      if (panelWeight != openWeight) {
         animatePanel(panelWeight, openWeight);
      }
   }

   @Override
   public void pausePlayer() {
      super.pausePlayer();
      updatePlayButtonState();
      // The playback chain is removed at once instead of waiting for it to notice the pause.
      handler.removeMessages(MSG_PLAYBACK);
   }

   public void setAnimationListener(AnimationUpdateListener listener) {
      animationListener = listener;
   }

   @Override
   public void setAudioPath(String path) {
      // super runs first so getAudioPath returns the new path for the two refreshes below.
      super.setAudioPath(path);

      updatePlayButtonState();
      updateDurationDisplay();

      stopPlayer();
   }

   @Override
   public void stopRecording() {
      super.stopRecording();
      handler.removeMessages(MSG_DECIBEL);
      // Swaps back to the player controls after the decibel chain ends.
      playerPanel.setVisibility(VISIBLE);
      recordPanel.setVisibility(GONE);
   }

   private void initViews() {
      setClickable(true);

      panel = (LinearLayout) findViewById(R.id.audio_record_panel);

      openerPanel = (LinearLayout) findViewById(R.id.audio_record_opener);
      mainPanel = (LinearLayout) findViewById(R.id.audio_record_main);

      playerPanel = (FrameLayout) findViewById(R.id.audio_panel_player);

      recordPanel = (LinearLayout) findViewById(R.id.audio_panel_record);

      decibelBox = (FrameLayout) findViewById(R.id.audio_record_decibel_box);
      decibelBar = (ImageView) findViewById(R.id.audio_record_decibel);
      recordTimeText = (TextView) findViewById(R.id.audio_record_time);

      openButton = (Button) findViewById(R.id.audio_record_open);
      openButton.setOnClickListener(this);
      closeButton = (Button) findViewById(R.id.audio_record_close);
      closeButton.setOnClickListener(this);
      playButton = (PlayButton) findViewById(R.id.audio_record_play);
      playButton.setOnClickListener(this);
      // The play button starts disabled until a path is set and its file is found.
      playButton.setEnabled(false);
      recordingButton = (Button) findViewById(R.id.audio_record_recording);
      recordingButton.setOnClickListener(this);

      recordingSlider = (SeekBar) findViewById(R.id.audio_recording_slider);
      recordingSlider.setMax(MAX_PROGRESS);
      recordingSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
               int duration = getPlayerDuration();
               // The long product handles long durations: 120000 ms at progress 250 seeks to 30000
               // ms.
               long position = (long) duration * recordingSlider.getProgress() / MAX_PROGRESS;
               seekPlayer((int) position);
            }
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
         }
      });
      currentTimeText = (TextView) findViewById(R.id.audio_recording_current);
      remainTimeText = (TextView) findViewById(R.id.audio_recording_remain);
   }

   private void startPlaybackWithCompletion() {
      // On completion the slider shows full, the elapsed label 0 and the remaining label the whole
      // duration. The button gets the same STATE_PAUSE used for an existing file, so it reads as
      // ready to play again.
      super.startPlayer(new MediaPlayer.OnCompletionListener() {
         @Override
         public void onCompletion(MediaPlayer mp) {
            recordingSlider.setProgress(MAX_PROGRESS);
            currentTimeText.setText(DateUtils.serializeDuration(0L));
            remainTimeText.setText(DateUtils.serializeDuration(getPlayerDuration()));

            playButton.setState(PlayButton.STATE_PAUSE);

            stopPlayer();
         }
      });
      playButton.setState(PlayButton.STATE_PLAY);
      // Starts the playback chain, which first checks isPlayerPlaying.
      handler.sendEmptyMessage(MSG_PLAYBACK);
   }

   private void updatePlayButtonState() {
      String path = getAudioPath();
      // A null path or a missing file disables the play button.
      if (path != null && new File(path).exists()) {
         playButton.setState(PlayButton.STATE_PAUSE);
      } else {
         playButton.setState(PlayButton.STATE_DISABLE);
      }
   }

   private void updateDurationDisplay() {
      // Reads the duration from the file at the current path and resets the slider and elapsed
      // label to zero.
      long duration = MediaUtils.getDuration(getAudioPath());
      recordingSlider.setProgress(0);
      currentTimeText.setText(DateUtils.serializeDuration(0L));
      remainTimeText.setText(DateUtils.serializeDuration(duration));
   }

   protected void startRecording() {
      super.startRecorder();
      // The recorder starts before the decibel chain, so the first tick can read it.
      handler.sendEmptyMessage(MSG_DECIBEL);
      playerPanel.setVisibility(GONE);
      recordPanel.setVisibility(VISIBLE);
   }

   private void animatePanel(float start, final float end) {
      ValueAnimator animator = ValueAnimator.ofFloat(start, end);
      // A new weight is set on every frame of the 300 ms animation.
      animator.setDuration(300);
      animator.addListener(new Animator.AnimatorListener() {
         @Override
         public void onAnimationCancel(Animator animation) {
         }

         @Override
         public void onAnimationEnd(Animator animation) {
            // The opener and main rows are swapped only at the end, and panelWeight records the
            // reached weight.
            if (end == openWeight) {
               openerPanel.setVisibility(GONE);
               mainPanel.setVisibility(VISIBLE);
            } else {
               openerPanel.setVisibility(VISIBLE);
               mainPanel.setVisibility(GONE);
            }

            panelWeight = end;
         }

         @Override
         public void onAnimationRepeat(Animator animation) {
         }

         @Override
         public void onAnimationStart(Animator animation) {
         }
      });
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
         @Override
         public void onAnimationUpdate(ValueAnimator animation) {
            float value = (Float) animation.getAnimatedValue();

            LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.MATCH_PARENT,
                  LinearLayout.LayoutParams.WRAP_CONTENT,
                  value);
            // Fresh layout params carry the animated weight, so the panel's share of its parent
            // changes each frame.
            panel.setLayoutParams(panelParams);

            // Posted, so the listener runs after this update returns rather than inside it.
            panel.post(new Runnable() {
               @Override
               public void run() {
                  if (animationListener != null) {
                     animationListener.onAnimationUpdate();
                  }
               }
            });
         }
      });
      animator.start();
   }
}
