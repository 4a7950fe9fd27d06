/*
 * Four empty message classes; each type alone is the signal.
 */
package com.taldaro.viewer.events;

public class Flags {
	public static class AudioViewDisable { }

	public static class AudioViewEnable { }

	public static class MenuOpen { }

	public static class MenuClose { }
}
