/*
 * Groups the state and request messages for images, audio, video, page jumps, URLs, paths and
 * files. AudioState can be built from AudioSavedState. VideoRequest and VideoState can be built
 * from SupplementLayerSavedState, and VideoState also round-trips through a Bundle using fixed
 * string keys. FileState converts to an OpenFileState that keeps four of its fields.
 */
package com.taldaro.viewer.events;

import android.os.Bundle;

import java.util.ArrayList;

import lib.xmlparser.LObject;

import com.taldaro.viewer.supplement.SupplementLayerSavedState;
import com.taldaro.viewer.video.CaptionStore;
import com.taldaro.viewer.view.audio.AudioPlaybackState;
import com.taldaro.viewer.view.audio.AudioSavedState;
import com.taldaro.viewer.view.audio.LoopState;
import com.taldaro.viewer.view.audio.ScriptState;

public class States {

	public static class ImageSet {
		public String[] images;
		public boolean animate;

		public ImageSet(String[] images) {
			this.images = images;
			// The single-argument form never animates.
			this.animate = false;
		}

		public ImageSet(String[] images, boolean animate) {
			this.images = images;
			this.animate = animate;
		}
	}

	public static class AudioState {
		public String path;
		public long position;
		public float playSpeed;
		/**
		 * The three-argument constructor overwrites these two defaults from the playback state;
		 * layoutMode keeps 2 unless the object is built from AudioSavedState.
		 */
		public boolean isOpened = true;
		public boolean isPlaying = true;
		public LoopState loopState;
		public ScriptState scriptState;
		public int layoutMode = 2;

		public AudioState(
				AudioPlaybackState audioPlaybackState,
				LoopState loopState,
				ScriptState scriptState
		) {
			// Reads fields directly, so audioPlaybackState must not be null.
			this.path = audioPlaybackState.path;
			this.position = audioPlaybackState.position;
			this.playSpeed = audioPlaybackState.playSpeed;
			this.isOpened = audioPlaybackState.isOpened;
			this.isPlaying = audioPlaybackState.isPlaying;
			this.loopState = loopState;
			this.scriptState = scriptState;
		}

		public AudioState(AudioSavedState audioSavedState) {
			this(audioSavedState.getAudioState(), audioSavedState.getLoopState(), audioSavedState.getScriptState());
			// Runs after delegation, so the saved layout mode replaces the default of 2.
			layoutMode = audioSavedState.layoutMode;
		}
	}

	public static class VideoRequest {
		public String path;
		public ArrayList<CaptionStore> subtitles;
		public int type;
		public long position;
		public long duration;
		public boolean isPlaying;
		public boolean animate;

		public VideoRequest(String path, int type) {
			this.path = path;
			this.type = type;
			// New requests start at position -1 and play with animation; duration stays 0 and
			// subtitles stay null.
			position = -1;
			isPlaying = true;
			animate = true;
		}

		public VideoRequest(String path, ArrayList<CaptionStore> subtitles, int type) {
			this.path = path;
			this.type = type;
			this.subtitles = subtitles;
			position = -1;
			isPlaying = true;
			animate = true;
		}

		public VideoRequest(SupplementLayerSavedState savedState) {
			path = savedState.path;
			type = savedState.videoType;
			position = (int) savedState.position;
			duration = (int) savedState.duration;
			isPlaying = savedState.isPlaying;
			// A restored request never animates, and it leaves subtitles null.
			animate = false;
		}
	}

	/**
	 * Has the same fields and constructors as VideoRequest, plus a Bundle round trip.
	 */
	public static class VideoState {
		public String path;
		public ArrayList<CaptionStore> subtitles;
		public int type;
		public long position;
		public long duration;
		public boolean isPlaying;
		public boolean animate;

		public VideoState(String path, int type) {
			this.path = path;
			this.type = type;
			position = -1;
			isPlaying = true;
			animate = true;
		}

		public VideoState(String path, ArrayList<CaptionStore> subtitles, int type) {
			this.path = path;
			this.subtitles = subtitles;
			this.type = type;
			position = -1;
			isPlaying = true;
			animate = true;
		}

		public VideoState(SupplementLayerSavedState savedState) {
			path = savedState.path;
			type = savedState.videoType;
			position = (int) savedState.position;
			duration = (int) savedState.duration;
			isPlaying = savedState.isPlaying;
			animate = false;
		}

		/**
		 * The keys must match toBundle. A missing key yields the Bundle default: null, 0 or false.
		 * Subtitles are never carried.
		 */
		public VideoState(Bundle bundle) {
			path = bundle.getString("path");
			type = bundle.getInt("type");
			position = bundle.getLong("position");
			duration = bundle.getLong("duration");
			isPlaying = bundle.getBoolean("isPlaying");
			animate = bundle.getBoolean("animate");
		}

		/**
		 * Writes the position argument, not the field, so toBundle(5000) stores 5000 whatever
		 * this.position holds.
		 */
		public Bundle toBundle(long position) {
			Bundle bundle = new Bundle();
			bundle.putString("path", path);
			bundle.putInt("type", type);
			bundle.putLong("position", position);
			bundle.putLong("duration", duration);
			bundle.putBoolean("isPlaying", isPlaying);
			bundle.putBoolean("animate", animate);
			return bundle;
		}
	}


	public static class PageJump {
		/**
		 * The two-argument constructor leaves lock false.
		 */
		public boolean lock = false;
		public int pageNumber;
		public int lastPage;

		public PageJump(int pageNumber, int lastPage) {
			this.pageNumber = pageNumber;
			this.lastPage = lastPage;
			this.lock = false;
		}

		public PageJump(int pageNumber, int lastPage, boolean lock) {
			this.pageNumber = pageNumber;
			this.lastPage = lastPage;
			this.lock = lock;
		}
	}

	public static class UrlRequest {
		public String url;

		public UrlRequest(String url) {
			this.url = url;
		}
	}

	public static class PenLinkOpen { }

	public static class PathState {
		public String path;

		public PathState(String path) {
			this.path = path;
		}
	}

	public static class AudioViewClose { }

	public static class ImageState {
		public String[] images;
		public boolean animate;

		public ImageState(String[] images) {
			this.images = images;
			// The only constructor, so a new ImageState always starts with animate false.
			this.animate = false;
		}
	}

	public static class EnabledState {
		public boolean enabled = true;

		public EnabledState(boolean enabled) {
			this.enabled = enabled;
		}
	}

	public static class AnimateState {
		public boolean animate = true;

		public AnimateState(boolean animate) {
			this.animate = animate;
		}

		public AnimateState() {
			// The no-argument form defaults to animating.
			this.animate = true;
		}
	}

	public static class ImageClose { }

	public static class FileState {
		public String path;
		public boolean open;
		public ArrayList<LObject> files;
		public ArrayList<CaptionStore> subtitles;
		public long start;
		public long end;

		/**
		 * Leaves files and subtitles null, and start and end 0.
		 */
		public FileState(String path, boolean open) {
			this.path = path;
			this.open = open;
		}

		public FileState(
				String path, boolean open,
				ArrayList<LObject> files, ArrayList<CaptionStore> subtitles
		) {
			this.path = path;
			this.open = open;
			this.files = files;
			this.subtitles = subtitles;
		}

		/**
		 * Passes path, open and the same list references to the new object; start and end are
		 * dropped.
		 */
		public OpenFileState transform() {
			return new OpenFileState(path, open, files, subtitles);
		}
	}

	public static class OpenFileState {
		public String path;
		public boolean open;
		public ArrayList<LObject> files;
		public ArrayList<CaptionStore> subtitles;

		public OpenFileState(String path, boolean open) {
			this.path = path;
			this.open = open;
		}

		public OpenFileState(
				String path, boolean open,
				ArrayList<LObject> files, ArrayList<CaptionStore> subtitles
		) {
			this.path = path;
			this.open = open;
			this.files = files;
			this.subtitles = subtitles;
		}
	}
}
