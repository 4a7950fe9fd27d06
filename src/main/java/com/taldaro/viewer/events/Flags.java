package com.taldaro.viewer.events;

public class Flags {
	/**
	 * All four carry no data; each class is its own signal.
	 */
	public static class Opened { }

	public static class Start { }

	public static class Finish { }

	public static class Closed { }
}
