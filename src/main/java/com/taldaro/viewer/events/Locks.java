package com.taldaro.viewer.events;

public class Locks {

	public static class PagePpv {
		public int ppv;
		public int pageNumber;

		public PagePpv(int ppv, int pageNumber) {
			this.ppv = ppv;
			this.pageNumber = pageNumber;
		}
	}

	/**
	 * A different type from Idles.Idle with the same simple name, so import the right one.
	 */
	public static class Idle { }

	public static class LockState {
		public boolean lock;

		public LockState(boolean lock) {
			this.lock = lock;
		}
	}
}
