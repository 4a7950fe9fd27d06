/*
 * Active and Idle carry no data; each class alone is the signal.
 */
package com.taldaro.viewer.events;

public class Idles {
	public static class Active { }

	public static class Idle { }
}
