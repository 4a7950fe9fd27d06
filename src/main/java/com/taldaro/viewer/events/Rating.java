package com.taldaro.viewer.events;

public class Rating {
	public static class PpvScore {
		public int ppv;

		public PpvScore(int ppv) {
			this.ppv = ppv;
		}
	}

	/**
	 * Rated and Unrated carry no data; the class is the signal.
	 */
	public static class Rated { }

	public static class Unrated { }
}
