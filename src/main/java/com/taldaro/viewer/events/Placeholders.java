package com.taldaro.viewer.events;

public class Placeholders {

	public static class PageReady {
		public int page;

		public PageReady(int page) {
			this.page = page;
		}
	}

	/**
	 * Blank carries no data and is a different type from QuizState.Blank.
	 */
	public static class Blank { }

	public static class CursorPosition {
		public int position;

		public CursorPosition(int position) {
			this.position = position;
		}
	}
}
