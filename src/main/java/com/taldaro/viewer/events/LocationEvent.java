package com.taldaro.viewer.events;

public class LocationEvent {
	/**
	 * A place picked on the weather location map.
	 */
	public static class LocationChange {
		public String locationName;
		public double latitude;
		public double longitude;

		public LocationChange(String locationName, double latitude, double longitude) {
			this.locationName = locationName;
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}
}
