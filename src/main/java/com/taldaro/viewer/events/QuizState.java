/*
 * Groups the quiz messages. They cover bounds, page lists, keyboard and page state, group show and
 * hide, sheet opening, a link to the QuizView whose answer changed, and several empty signals.
 * Every field is public and is set only through a constructor.
 */
package com.taldaro.viewer.events;

import com.taldaro.viewer.quizitem.QuizView;

public class QuizState {

	public static class Bounds {
		public int left;
		public int right;

		public Bounds(int left, int right) {
			this.left = left;
			this.right = right;
		}
	}

	public static class PageList {
		/**
		 * Stays -1 when the single-argument constructor is used.
		 */
		public int page = -1;
		public int[] pages = null;

		public PageList(int[] pages) {
			this.pages = pages;
		}

		public PageList(int page, int[] pages) {
			this.page = page;
			this.pages = pages;
		}
	}

	public static class KeyboardState {
		public int keyboardHeight;
		public int quizY;
		public boolean isAnswering;

		public KeyboardState(int keyboardHeight, int quizY, boolean isAnswering) {
			this.keyboardHeight = keyboardHeight;
			this.quizY = quizY;
			this.isAnswering = isAnswering;
		}
	}

	/**
	 * QuizAnswerReveal, AnswersUnreveal, AnswersReset, AnswersReveal, SheetClose, Graded and
	 * Cleared carry no data; each class is its own signal.
	 */
	public static class QuizAnswerReveal { }

	public static class AnswersUnreveal { }

	public static class AnswersReset { }

	public static class AnswersReveal { }

	public static class SheetClose { }

	public static class Graded { }

	public static class PageState {
		public int page;
		public int state;

		public PageState(int page, int state) {
			this.page = page;
			this.state = state;
		}
	}

	public static class AnswerChange {
		/**
		 * Holds the live view reference, not a snapshot of its answer.
		 */
		public QuizView link;

		public AnswerChange(QuizView quizView) {
			link = quizView;
		}
	}

	/**
	 * QuizGroupShow and QuizGroupHide have identical fields; only the class type tells them apart.
	 */
	public static class QuizGroupShow {
		public int quizGroupType;

		public QuizGroupShow(int group) {
			quizGroupType = group;
		}
	}

	public static class QuizGroupHide {
		public int quizGroupType;

		public QuizGroupHide(int group) {
			quizGroupType = group;
		}
	}

	/**
	 * Blank carries no data either; the class is the signal.
	 */
	public static class Blank { }

	public static class Cleared { }

	public static class SheetOpen {
		public int pageNumber;
		public boolean animate;

		public SheetOpen(int pageNumber) {
			this.pageNumber = pageNumber;
			// The one-argument constructor defaults to animating.
			animate = true;
		}

		public SheetOpen(int pageNumber, boolean animate) {
			this.pageNumber = pageNumber;
			this.animate = animate;
		}
	}
}
