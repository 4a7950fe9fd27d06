// Stand-in for the old Facebook SDK's com.facebook.android.FacebookError: an error Facebook answered.
package com.facebook.android;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
