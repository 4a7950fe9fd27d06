/*
 * Groups the permission messages: a record pairing permission names with a request code, and two
 * empty grant signals.
 */
package com.taldaro.viewer.events;

public class PermissionRequest {

	public static class PermissionRecord {
		public String[] permission;
		public int requestCode;

		public PermissionRecord(String[] permission, int requestCode) {
			this.permission = permission;
			this.requestCode = requestCode;
		}
	}

	public static class LocationGranted { }

	public static class Granted { }
}
