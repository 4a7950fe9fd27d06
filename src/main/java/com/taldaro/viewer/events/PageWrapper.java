package com.taldaro.viewer.events;

public class PageWrapper {

	/**
	 * Carries only a page number; the class itself marks the event.
	 */
	public static class PageRef {
		public int page;

		public PageRef(int page) {
			this.page = page;
		}
	}
}
