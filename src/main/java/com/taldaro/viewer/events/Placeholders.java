/*
 * Two messages carry a single int each, a ready page or a cursor position, and FocusModeEnter is
 * an empty signal.
 */
package com.taldaro.viewer.events;

public class Placeholders {

	public static class PageReady {
		public int page;

		public PageReady(int page) {
			this.page = page;
		}
	}

	/**
	 * FocusModeEnter carries no data.
	 */
	public static class FocusModeEnter { }

	public static class CursorPosition {
		public int position;

		public CursorPosition(int position) {
			this.position = position;
		}
	}
}
