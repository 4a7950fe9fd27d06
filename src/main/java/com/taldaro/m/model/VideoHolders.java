/*
 * Holds one empty marker type whose class alone serves as the signal.
 */
package com.taldaro.m.model;

public class VideoHolders {

    public static class HaveBeenChangedMarker {

    }
}
