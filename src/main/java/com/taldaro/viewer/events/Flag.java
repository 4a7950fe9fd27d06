/*
 * SingleTap carries no data; its class alone is the signal.
 */
package com.taldaro.viewer.events;

public class Flag {
	public static class SingleTap { }
}
