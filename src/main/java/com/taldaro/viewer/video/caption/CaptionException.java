/*
 * Checked exception whose message is kept in its own field, and getLocalizedMessage returns that
 * field.
 */
package com.taldaro.viewer.video.caption;

public class CaptionException extends Exception {
    private static final long serialVersionUID = 6798827566637277804L;
    private String message;

    public CaptionException(String message) {
        super(message);
        this.message = message;
    }

    @Override
    public String getLocalizedMessage() {
        return message;
    }
}
