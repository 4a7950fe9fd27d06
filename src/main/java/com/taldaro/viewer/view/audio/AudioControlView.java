/*
 * Base view for audio playback controls that forwards play, pause, seek, rewind and speed changes
 * to a shared AudioFragment, which it adds to the Activity's fragment manager when none is tagged
 * there yet. Speed is kept as an index into a fixed table of steps, and each change reaches the
 * fragment through applySpeed. Visibility, open state and layout mode are saved with the loop and
 * script states in an AudioSavedState and read back on restore. Subclasses supply those two states
 * and handle the open and close bus events.
 */
package com.taldaro.viewer.view.audio;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.events.RecordSource;
import com.taldaro.viewer.events.States;
import com.taldaro.viewer.player.AudioPlayer;

public abstract class AudioControlView extends LinearLayout {

    /**
     * Eleven steps from 0.5 to 1.5 in 0.1 increments; speedIndex stays inside them because
     * increaseSpeed and decreaseSpeed check both ends.
     */
    private static final float[] SPEED_STEPS = new float[]{
            0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.4f, 1.5f
    };

    private static final int DEFAULT_SPEED_INDEX = 5;

    private int speedIndex = DEFAULT_SPEED_INDEX;

    /**
     * Last speed pushed to the fragment; only applySpeed changes it after construction.
     */
    private float audioSpeed = SPEED_STEPS[DEFAULT_SPEED_INDEX];

    private AudioFragment audioFragment;

    private boolean enabled = false;

    private boolean opened = false;

    /**
     * Saved and restored with the view state; setting it to 1 also syncs the speed index from the
     * fragment's player.
     */
    private int layoutMode = 2;

    public AudioControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setSaveEnabled(true);
        // A new fragment is made only if the Activity holds none under AudioFragment.TAG;
        // otherwise audioFragment stays null until onRestoreInstanceState or setLayoutMode(1)
        // fetches the shared instance, and the null checks below turn every control into a no-op
        // meanwhile.
        initFragment(context);
    }

    protected void onAudioIdle() {
    }

    @com.squareup.otto.Subscribe
    public abstract void onAudioLinkClicked(States.OpenFileState event);

    @com.squareup.otto.Subscribe
    public abstract void onAudioViewClose(States.AudioViewClose event);

    protected void removeAudioListener(AudioPlayer.AudioListener listener) {
        if (audioFragment != null) {
            audioFragment.removeAudioListener(listener);
        }
    }

    protected void pause() {
        if (audioFragment != null) {
            audioFragment.pause();
            EventBus.post(new RecordSource.Pause());
        }
    }

    public void close() {
        opened = false;
    }

    protected void rewind() {
        if (audioFragment != null) {
            audioFragment.rewind();
        }
    }

    /**
     * audioSpeed is updated before the null check, so the stored speed changes even when no
     * fragment exists yet.
     */
    protected void applySpeed() {
        audioSpeed = SPEED_STEPS[speedIndex];
        if (audioFragment != null) {
            audioFragment.setPlaySpeed(audioSpeed);
        }
    }

    protected void resetSpeed() {
        speedIndex = DEFAULT_SPEED_INDEX;
        applySpeed();
    }

    public float getAudioSpeed() {
        return audioSpeed;
    }

    protected AudioPlayer.PlayerState getAudioState() {
        return audioFragment != null ? audioFragment.getState() : AudioPlayer.PlayerState.STOP;
    }

    protected long getCurrentPosition() {
        return audioFragment != null ? audioFragment.getCurrentPosition() : 0;
    }

    protected float getDisplayedAudioSpeed() {
        return SPEED_STEPS[speedIndex];
    }

    protected long getDuration() {
        return audioFragment != null ? audioFragment.getDuration() : 0;
    }

    @Override
    public int getLayoutMode() {
        return layoutMode;
    }

    protected float getPlaySpeed() {
        return audioSpeed;
    }

    protected String getSource() {
        return audioFragment != null ? audioFragment.getSource() : null;
    }

    protected abstract LoopState getLoopState();

    protected abstract ScriptState getScriptState();

    /**
     * Stops at index 0 (0.5f); for example one call from index 5 moves to 4, giving 0.9f.
     */
    protected void decreaseSpeed() {
        if (speedIndex > 0) {
            speedIndex--;
            applySpeed();
        }
    }

    public void hide() {
        super.setVisibility(GONE);
        enabled = false;
    }

    protected void stop() {
        if (audioFragment != null) {
            audioFragment.stop();
        }
    }

    public boolean isEnable() {
        return enabled;
    }

    public boolean isOpened() {
        return opened;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Re-fetches the shared fragment, since the constructor leaves the field null when a
        // fragment was already registered under the tag.
        audioFragment = AudioFragment.getInstance();

        if (state instanceof AudioSavedState == false) {
            super.onRestoreInstanceState(state);
        } else {
            AudioSavedState savedState = (AudioSavedState) state;

            super.onRestoreInstanceState(savedState.getSuperState());

            enabled = savedState.isEnabled;
            opened = savedState.isOpened;

            // Post the saved state so the audio can be restored.
            if (enabled) {
                // If the controls were shown, the whole saved state is posted on the bus on a
                // later pass of the UI loop, after restoration finishes, for a subscriber to
                // rebuild playback; otherwise only a speed other than 1.0 is reapplied here.
                post(() -> EventBus.post(new States.AudioState(savedState)));
            } else if (savedState.playSpeed != 1.0f) {
                setAudioSpeed(savedState.playSpeed);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Playback fields are read from the fragment, so it must be non-null here; the view's own
        // flags are filled in afterwards because the constructor does not take them.
        AudioSavedState savedState =
                new AudioSavedState(
                        superState, audioFragment, getLoopState(), getScriptState());
        savedState.isOpened = opened;
        savedState.isEnabled = enabled;
        savedState.layoutMode = layoutMode;
        return savedState;
    }

    public void open() {
        opened = true;
    }

    /**
     * Looks for an exact float match; a speed not in the table, such as 1.25f, leaves speedIndex
     * unchanged, and applySpeed just re-pushes the current step.
     */
    protected void setAudioSpeed(float playSpeed) {
        for (int i = 0; i < SPEED_STEPS.length; i++) {
            if (SPEED_STEPS[i] == playSpeed) {
                speedIndex = i;
                break;
            }
        }
        applySpeed();
    }

    @Override
    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
        // Mode 1 pulls the player's speed into the index so the displayed step matches playback; a
        // speed of 1.0f is skipped, leaving the current index as is.
        if (layoutMode == 1) {
            if (audioFragment == null) {
                audioFragment = AudioFragment.getInstance();
            }
            if (audioFragment.getPlaySpeed() != 1.0f) {
                setAudioSpeed(audioFragment.getPlaySpeed());
            }
        }
    }

    public void show() {
        super.setVisibility(VISIBLE);
        enabled = true;
    }

    private void initFragment(Context context) {
        // The context is cast, so the view must be inflated with an Activity context.
        FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
        if (fragmentManager != null &&
                fragmentManager.findFragmentByTag(AudioFragment.TAG) == null) {
            audioFragment = AudioFragment.getInstance();
            fragmentManager
                    .beginTransaction()
                    .add(audioFragment, AudioFragment.TAG)
                    .commit();
        }
    }

    protected void seekTo(long msec) {
        if (audioFragment != null) {
            audioFragment.seekTo(msec);
        }
    }

    protected boolean isAudioPlaying() {
        return audioFragment != null && audioFragment.isPlaying();
    }

    protected void addAudioListener(AudioPlayer.AudioListener listener) {
        if (audioFragment == null) return;
        audioFragment.addAudioListener(listener);
    }

    protected void play(String source) {
        if (audioFragment != null) {
            audioFragment.play(source);
            EventBus.post(new RecordSource.Resume());
        }
    }

    protected void resume(long position) {
        if (audioFragment == null) return;
        audioFragment.resume(position);
        EventBus.post(new RecordSource.Resume());
    }

    protected void increaseSpeed() {
        // Stops at the last index (1.5f); from index 10 nothing changes.
        if (speedIndex + 1 < SPEED_STEPS.length) {
            speedIndex++;
            applySpeed();
        }
    }
}
