/*
 * Holds plain message objects about answer notes, each tagged with a page number and an answer id.
 * Open and move also carry an x,y position, while add, close and delete identify only the note.
 */
package com.taldaro.viewer.events;

public class Answers {

	/**
	 * AnswerNoteOpen and AnswerNoteMove carry identical fields, so only the class tells subscribers
	 * which one arrived.
	 */
	public static class AnswerNoteOpen {
		public int page;
		public int answerId;
		public float x;
		public float y;

		public AnswerNoteOpen(int page, int answerId, float x, float y) {

			this.page = page;
			this.answerId = answerId;
			this.x = x;
			this.y = y;
		}
	}

	public static class AnswerNoteMove {
		public int page;
		public int answerId;
		public float x;
		public float y;

		public AnswerNoteMove(int page, int answerId, float x, float y) {

			this.page = page;
			this.answerId = answerId;
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Carries only the page and the answer id.
	 */
	public static class AnswerNoteAdd {
		public int page;
		public int answerId;

		public AnswerNoteAdd(int page, int answerId) {
			this.page = page;
			this.answerId = answerId;
		}
	}

	public static class AnswerNoteClose {
		public int page;
		public int answerId;

		public AnswerNoteClose(int page, int answerId, float scrollX, float scrollY) {
			this.page = page;
			this.answerId = answerId;
		}
	}

	/**
	 * Like AnswerNoteAdd, it carries only the page and the answer id.
	 */
	public static class AnswerNoteDelete {
		public int page;
		public int answerId;

		public AnswerNoteDelete(int page, int answerId) {
			this.page = page;
			this.answerId = answerId;
		}
	}
}
