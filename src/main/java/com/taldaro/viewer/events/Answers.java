package com.taldaro.viewer.events;

public class Answers {

	/**
	 * AnswerTouch and AnswerPoint carry identical fields, so only the class tells subscribers
	 * which one arrived.
	 */
	public static class AnswerTouch {
		public int page;
		public int answerId;
		public float x;
		public float y;

		public AnswerTouch(int page, int answerId, float x, float y) {

			this.page = page;
			this.answerId = answerId;
			this.x = x;
			this.y = y;
		}
	}

	public static class AnswerPoint {
		public int page;
		public int answerId;
		public float x;
		public float y;

		public AnswerPoint(int page, int answerId, float x, float y) {

			this.page = page;
			this.answerId = answerId;
			this.x = x;
			this.y = y;
		}
	}

	public static class AnswerLink {
		public int page;
		public int answerId;

		public AnswerLink(int page, int answerId) {
			this.page = page;
			this.answerId = answerId;
		}
	}

	public static class AnswerRecord {
		public int page;
		public int answerId;

		/**
		 * scrollX and scrollY are accepted but dropped; only page and answerId are kept.
		 */
		public AnswerRecord(int page, int answerId, float scrollX, float scrollY) {
			this.page = page;
			this.answerId = answerId;
		}
	}

	public static class AnswerPage {
		public int page;
		public int answerId;

		public AnswerPage(int page, int answerId) {
			this.page = page;
			this.answerId = answerId;
		}
	}
}
