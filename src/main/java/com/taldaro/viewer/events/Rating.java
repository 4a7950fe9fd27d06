package com.taldaro.viewer.events;

public class Rating {
	public static class PpvChange {
		public int ppv;

		public PpvChange(int ppv) {
			this.ppv = ppv;
		}
	}

	/**
	 * LayoutInit and ImmersiveRestore carry no data; the class is the signal.
	 */
	public static class LayoutInit { }

	public static class ImmersiveRestore { }
}
