/*
 * Plain holder for one playback snapshot: path, position, speed, playing flag and the view's
 * enabled and opened flags, built by AudioSavedState.getAudioState.
 */
package com.taldaro.viewer.view.audio;

public class AudioPlaybackState {

    public boolean isEnabled;

    public boolean isOpened;

    public float playSpeed;

    public boolean isPlaying;

    public String path;

    public long position;

    public AudioPlaybackState(String path, long position, float playSpeed, boolean isPlaying,
                              boolean isEnabled, boolean isOpened) {
        this.path = path;
        this.position = position;
        this.playSpeed = playSpeed;
        this.isPlaying = isPlaying;
        this.isEnabled = isEnabled;
        this.isOpened = isOpened;
    }
}
