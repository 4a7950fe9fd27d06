/*
 * Groups the lock messages: a ppv value paired with a page number, an empty paging interrupt, and
 * a boolean lock state.
 */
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

	public static class PagingInterrupt { }

	public static class LockState {
		public boolean lock;

		public LockState(boolean lock) {
			this.lock = lock;
		}
	}
}
