/*
 * SearchState reports whether a search is active, together with the current keyboard height.
 */
package com.taldaro.viewer.events;

public class Search {

	public static class SearchState {
		public int keyboardHeight;
		public boolean searching;

		public SearchState(int keyboardHeight, boolean searching) {
			this.keyboardHeight = keyboardHeight;
			this.searching = searching;
		}
	}
}
