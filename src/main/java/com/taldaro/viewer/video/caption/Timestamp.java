package com.taldaro.viewer.video.caption;

import java.io.Serializable;
import java.util.Locale;

/**
 * A point in time of a caption file, in milliseconds.
 */
public class Timestamp implements Serializable {
    private final int mseconds;

    public Timestamp(int mseconds) {
        this.mseconds = mseconds;
    }

    /**
     * Parses "hh:mm:ss.mmm" or "mm:ss.mmm"; a comma may stand for the dot (SRT).
     */
    public static Timestamp parse(String value) {
        String[] parts = value.trim().replace(',', '.').split(":");
        int hours = parts.length > 2 ? Integer.parseInt(parts[0]) : 0;
        int minutes = Integer.parseInt(parts[parts.length - 2]);
        String[] seconds = parts[parts.length - 1].split("\\.");
        int millis = seconds.length > 1 ? Integer.parseInt((seconds[1] + "00").substring(0, 3)) : 0;
        return new Timestamp(((hours * 60 + minutes) * 60 + Integer.parseInt(seconds[0])) * 1000 + millis);
    }

    public int getMseconds() {
        return mseconds;
    }

    /** "hh:mm:ss.mmm" with the given separator before the milliseconds. */
    public String format(char separator) {
        return String.format(Locale.US, "%02d:%02d:%02d%c%03d", mseconds / 3600000, mseconds / 60000 % 60,
                mseconds / 1000 % 60, separator, mseconds % 1000);
    }

    @Override
    public String toString() {
        return format('.');
    }
}
