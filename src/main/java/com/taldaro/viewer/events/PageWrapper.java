/*
 * BookmarkAdd carries only the page number it refers to.
 */
package com.taldaro.viewer.events;

public class PageWrapper {

	public static class BookmarkAdd {
		public int page;

		public BookmarkAdd(int page) {
			this.page = page;
		}
	}
}
