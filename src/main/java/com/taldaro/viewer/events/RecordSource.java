/*
 * Groups the playback and recording messages: empty commands, a speed, a play state, a language,
 * and prepare, start and path messages tagged with an int source.
 */
package com.taldaro.viewer.events;

public class RecordSource {
	/**
	 * These are source codes kept in this class; the source fields below are plain ints and accept
	 * any value.
	 */
	public static final int SRC_RECORD_VIEW = 700;
	public static final int SRC_RECORD_NOTE = 701;

	/**
	 * Pause, Reset, VideoResume, VideoStart and Resume carry no data; each class is its own
	 * command.
	 */
	public static class Pause { }

	public static class Speed {
		public float audioSpeed;

		public Speed(float audioSpeed) {
			this.audioSpeed = audioSpeed;
		}
	}

	public static class Reset { }

	public static class VideoResume { }

	public static class VideoStart { }

	public static class PlayState {
		public boolean isPlaying;
		public int position;
		public boolean scriptOpen;
		public int scriptY;

		/**
		 * This constructor leaves scriptOpen false and scriptY 0, which are the Java field
		 * defaults.
		 */
		public PlayState(
				boolean isPlaying,
				int position) {

			this.isPlaying = isPlaying;
			this.position = position;
		}

		public PlayState(
				boolean isPlaying,
				int position,
				boolean scriptOpen,
				int scriptY) {

			this.isPlaying = isPlaying;
			this.position = position;
			this.scriptOpen = scriptOpen;
			this.scriptY = scriptY;
		}
	}

	public static class Language {
		public String language;

		public Language(String language) {
			this.language = language;
		}
	}

	public static class Resume { }

	public static class RecordPrepare {
		public int source;

		public RecordPrepare(int source) {
			this.source = source;
		}
	}

	public static class RecordStart {
		public int source;

		public RecordStart(int source) {
			this.source = source;
		}
	}

	/**
	 * Pairs a source code with a file path, so the receiver knows which source produced the path.
	 */
	public static class PathSource {
		public int source;
		public String path;

		public PathSource(int source, String path) {
			this.source = source;
			this.path = path;
		}
	}
}
