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
		public int page = -1;
		public int[] pages = null;

		/**
		 * The one-argument form leaves page at -1, meaning no single page was given.
		 */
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
	 * Hidden, Off, Answered, Unmarked, Dismissed, Graded and Cleared carry no data; each class is
	 * its own signal.
	 */
	public static class Hidden { }

	public static class Off { }

	public static class Answered { }

	public static class Unmarked { }

	public static class Dismissed { }

	public static class Graded { }

	public static class PageState {
		public int page;
		public int state;

		public PageState(int page, int state) {
			this.page = page;
			this.state = state;
		}
	}

	public static class LinkHolder {
		public QuizView link;

		public LinkHolder(QuizView quizView) {
			link = quizView;
		}
	}

	/**
	 * QuizGroupAlt and QuizGroup have identical fields; only the class type tells them apart.
	 */
	public static class QuizGroupAlt {
		public int quizGroupType;

		public QuizGroupAlt(int group) {
			quizGroupType = group;
		}
	}

	public static class QuizGroup {
		public int quizGroupType;

		public QuizGroup(int group) {
			quizGroupType = group;
		}
	}

	/**
	 * A different type from Placeholders.Blank with the same simple name.
	 */
	public static class Blank { }

	public static class Cleared { }

	public static class PageAnimation {
		public int pageNumber;
		public boolean animate;

		/**
		 * Animates by default.
		 */
		public PageAnimation(int pageNumber) {
			this.pageNumber = pageNumber;
			animate = true;
		}

		public PageAnimation(int pageNumber, boolean animate) {
			this.pageNumber = pageNumber;
			this.animate = animate;
		}
	}
}
