/*
 * Drives the audio player panel: it reacts to bus events that open, bind, close or interrupt
 * playback, maps button clicks to the player control methods it inherits, and keeps a 0–1000 time
 * slider and its time labels in step with playback. While audio plays, a handler reposts a
 * progress message every 100 ms. Each tick also seeks back to the loop start once an enabled loop
 * zone is passed. onFinishInflate finds the child views, builds the AudioMarkerPanel that holds
 * the loop markers and then registers on the event bus; onDetachedFromWindow unregisters.
 */
package com.taldaro.viewer.view.audio;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taldaro.event.EventBus;
import com.taldaro.util.DateUtils;
import com.taldaro.device.ScreenUtils;
import com.taldaro.viewer.events.States.AudioState;
import com.taldaro.viewer.events.States.AudioViewClose;
import com.taldaro.viewer.events.States.OpenFileState;
import com.taldaro.viewer.events.States.VideoRequest;

public class AudioView extends AudioControlView implements View.OnClickListener {

   /**
    * Period of the progress chain, so the slider and labels refresh ten times a second.
    */
   private static final int UPDATE_INTERVAL_MS = 100;
   private static final int MSG_UPDATE_PROGRESS = 1000;
   /**
    * Slider range, fixed whatever the clip length; positions are scaled between milliseconds and
    * 0..MAX_PROGRESS.
    */
   private static final int MAX_PROGRESS = 1000;
   /**
    * Open-file events less than this many milliseconds after the last accepted one are dropped.
    */
   private static final int CLICK_INTERVAL_MS = 500;

   private SeekBar timeSlider;

   /**
    * The handler to update audio player's state. When audio is playing, handler sends message to
    * update time slider and current time in player panel.
    */
   private Handler handler = new Handler() {

      @SuppressWarnings("SwitchStatementWithTooFewBranches")
      @Override
      public void handleMessage(Message msg) {
         switch (msg.what) {
            case MSG_UPDATE_PROGRESS:
               // Returning without reposting ends the chain. play, onAudioViewBind and slider
               // release start it again.
               if (!isAudioPlaying()) {
                  return;
               }

               long currentPosition = getCurrentPosition();
               // The loop check runs before the UI update, so a jump back to the loop start shows
               // on the next tick.
               enforceLoopZone(currentPosition);
               updateProgress(currentPosition);
               sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, UPDATE_INTERVAL_MS);
               break;
            default:
               break;
         }
      }

      // With the loop enabled and a zone of 2000–5000 ms, a position of 5100 is beyond the zone
      // and seeks to 2000; disabled loops and a missing controller are skipped.
      private void enforceLoopZone(long position) {
         if (null == loopController || !loopController.isLoopEnabled()) {
            return;
         }

         if (loopController.isBeyondLoopZone(position)) {
            AudioView.this.seekTo(loopController.getLoopStart());
         }
      }
   };

   private TextView startTimeText;

   private TextView endTimeText;

   private Button playButton;

   private TextView speedText;

   private RecordView recordView;

   /**
    * Null until onFinishInflate creates it, which is why most callers check it first.
    */
   private AudioMarkerPanel loopController;

   /**
    * The time of last audio link clicked time. Use this to prevent excessive clicks.
    */
   private long lastClickTime = 0L;

   public AudioView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   /**
    * Each loop-button press hands the current position and the clip duration to the marker panel.
    */
   private void syncLoopState() {
      if (null == loopController) {
         return;
      }

      loopController.updateLoopState(getCurrentPosition(), getDuration());
   }

   @Override
   protected void applySpeed() {
      super.applySpeed();
      // Shows the speed after the base class applies it, as in "1.5x".
      speedText.setText(getDisplayedAudioSpeed() + "x");
   }

   /**
    * Returns the panel to its start: the speed label, loop markers reset to disabled, slider at 0,
    * elapsed time 0 and total time from getDuration.
    */
   @Override
   protected void onAudioIdle() {
      super.onAudioIdle();

      speedText.setText(getPlaySpeed() + "x");
      loopController.setDefault();
      timeSlider.setProgress(0);
      startTimeText.setText(DateUtils.serializeDuration(0L));
      endTimeText.setText(DateUtils.serializeDuration(getDuration()));
   }

   @Override
   protected LoopState getLoopState() {
      // Null when the marker panel has not been created yet.
      return loopController != null ? loopController.getLooperState() : null;
   }

   @Override
   protected ScriptState getScriptState() {
      return null;
   }

   @Override
   @com.squareup.otto.Subscribe
   public void onAudioLinkClicked(final OpenFileState event) {
      // A 500 ms debounce: after an accepted event at time t, an event at t+300 gives t-200, which
      // is not greater than t, so it returns.
      if (System.currentTimeMillis() - CLICK_INTERVAL_MS > lastClickTime) {
         lastClickTime = System.currentTimeMillis();
      } else {
         return;
      }

      // The panel is shown and playback stopped at once. The new path plays 150 ms later, and
      // onAudioIdle then resets the slider, the labels and the loops for that clip.
      show();
      stop();

      postDelayed(new Runnable() {
         @Override
         public void run() {
            play(event.path);
            onAudioIdle();
         }
      }, 150L);
   }

   @com.squareup.otto.Subscribe
   public void onAudioViewBind(AudioState audioState) {
      if (audioState.isPlaying) {
         playButton.setBackgroundResource(R.drawable.viewer_audio_pause);
         // Removing before sending keeps a single chain; two queued messages would each repost and
         // double the refresh rate.
         handler.removeMessages(MSG_UPDATE_PROGRESS);
         handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
      } else {
         playButton.setBackgroundResource(R.drawable.viewer_audio_play);
         handler.removeMessages(MSG_UPDATE_PROGRESS);
      }

      updateProgress(audioState.position);

      float savedPlaySpeed = audioState.playSpeed;
      // Only a speed that differs from 1.0 is applied.
      if (savedPlaySpeed != 1.0F) {
         setAudioSpeed(savedPlaySpeed);
      }

      LoopState loopState = audioState.loopState;
      if (null != loopState && loopController != null) {
         // Loop markers are restored only if both a saved state and the marker panel exist.
         applyLoopState(loopState);
      }
   }

   @Override
   @com.squareup.otto.Subscribe
   public void onAudioViewClose(AudioViewClose event) {
      hide();
      stop();
      onAudioIdle();
   }

   @Override
   public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.audio_player_play) {
         switch (getAudioState()) {
            case PLAYING:
               pause();
               break;
            case PAUSE:
               resume(getCurrentPosition());
               break;
            case STOP:
               // From STOP, playback resumes from position 0 rather than from the current
               // position.
               resume(0L);
               break;
         }
      } else if (id == R.id.audio_player_rewind) {
         rewind();
         // Refreshes at once, so the slider moves even while paused, when no progress chain runs.
         updateProgress(getCurrentPosition());
      } else if (id == R.id.audio_player_loop) {
         syncLoopState();
      } else if (id == R.id.audio_player_slower) {
         decreaseSpeed();
      } else if (id == R.id.audio_player_faster) {
         increaseSpeed();
      } else if (id == R.id.audio_player_speed) {
         resetSpeed();
      }
   }

   @Override
   public void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // Pairs with EventBus.register at the end of onFinishInflate.
      EventBus.unregister(this);
   }

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();

      recordView = (RecordView) findViewById(R.id.audio_record_panel);
      // While the record panel resizes, the loop markers are placed again against the clip
      // duration.
      recordView.setAnimationListener(new AudioRecorderView.AnimationUpdateListener() {
         @Override
         public void onAnimationUpdate() {
            if (null != loopController) {
               loopController.updateMarkerPosition(getDuration());
            }
         }
      });

      startTimeText = (TextView) findViewById(R.id.audio_slider_start_time);
      endTimeText = (TextView) findViewById(R.id.audio_slider_end_time);

      timeSlider = (SeekBar) findViewById(R.id.audio_time_slider);
      timeSlider.setMax(MAX_PROGRESS);
      timeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops the chain during a drag so timed updates do not move the thumb under the
            // finger.
            handler.removeMessages(MSG_UPDATE_PROGRESS);
         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
            long duration = getDuration();
            // Progress times duration is computed as a long: progress 500 of a 180000 ms clip
            // gives 90000 ms.
            long position = timeSlider.getProgress() * duration / MAX_PROGRESS;
            seekTo(position);
            // Restarts the chain; if audio is not playing, the first tick returns without
            // reposting.
            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
         }
      });

      playButton = (Button) findViewById(R.id.audio_player_play);
      playButton.setOnClickListener(this);
      findViewById(R.id.audio_player_rewind).setOnClickListener(this);
      findViewById(R.id.audio_player_loop).setOnClickListener(this);
      // When ScreenUtils reports size 2, the speed controls are hidden.
      if (ScreenUtils.getSize(getContext()) == 2) {
         findViewById(R.id.audio_player_speed_wrapper).setVisibility(View.GONE);
      }

      speedText = (TextView) findViewById(R.id.audio_player_speed);
      speedText.setOnClickListener(this);
      findViewById(R.id.audio_player_slower).setOnClickListener(this);
      findViewById(R.id.audio_player_faster).setOnClickListener(this);

      // The marker panel receives this view. Registration comes last, so bus events arrive only
      // after every field is set.
      loopController = new AudioMarkerPanel(this);

      EventBus.register(this);
   }

   @com.squareup.otto.Subscribe
   public void onVideoPlayed(VideoRequest videoSource) {
      if (isAudioPlaying()) {
         pause();
      }
   }

   protected void setRecordView(String path) {
      if (null == recordView) {
         return;
      }

      if (path == null) {
         return;
      }

      // For "/music/track01.mp3", start is just past the last '/' and end is at the last '.',
      // giving "track01". The path must contain a '.' after its last '/'.
      int start = path.lastIndexOf("/") + 1;
      int end = path.lastIndexOf(".");
      String filename = path.substring(start, end);

      recordView.setAudioPath(filename);
   }

   @Override
   protected void pause() {
      super.pause();
      // Only the icon changes here; the progress chain ends on its next tick once isAudioPlaying
      // is false.
      playButton.setBackgroundResource(R.drawable.viewer_audio_play);
   }

   @Override
   protected void play(String filePath) {
      super.play(filePath);
      // The reader's own recording belongs to the clip being played.
      setRecordView(filePath);
      playButton.setBackgroundResource(R.drawable.viewer_audio_pause);
      // Restarts a single progress chain for the new clip.
      handler.removeMessages(MSG_UPDATE_PROGRESS);
      handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
   }

   /**
    * Update player's current time to time slider and time.
    *
    * @param currentPosition The current position of audio
    */
   private void updateProgress(long currentPosition) {
      long duration = getDuration();
      if (duration == 0) {
         return;
      }

      // The long product avoids int overflow: 45000 ms of a 180000 ms clip gives 1000 * 45000 /
      // 180000 = 250.
      int progress = (int) (MAX_PROGRESS * currentPosition / duration) ;
      timeSlider.setProgress(progress);
      startTimeText.setText(DateUtils.serializeDuration(currentPosition));
      endTimeText.setText(DateUtils.serializeDuration(duration));
   }

   private void applyLoopState(final LoopState loopState) {
      // Posted to run later. A marked start replays one marking call; an enabled loop replays the
      // start and then the end.
      post(new Runnable() {
         @Override
         public void run() {
            switch (loopState.state) {
               case LoopStateHolder.LOOP_STATE_A_MARKED:
                  loopController.updateLoopState(loopState.start, getDuration());
                  break;
               case LoopStateHolder.LOOP_STATE_ENABLED:
                  loopController.updateLoopState(loopState.start, getDuration());
                  loopController.updateLoopState(loopState.end, getDuration());
                  break;
            }
         }
      });
   }
}
