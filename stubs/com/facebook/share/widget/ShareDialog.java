// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog: link content can always be
// shared (the real one falls back to its web dialog); show() records the link and quote it was given
// with the Facebook server stand-in (internal/FacebookServer, path "share", from the signed-in account).
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.internal.FacebookServer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void show(ShareLinkContent content) {
        Bundle shared = new Bundle();
        shared.putString("link", content.getContentUrl() != null ? content.getContentUrl().toString() : null);
        shared.putString("quote", content.getQuote());
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null) {
            shared.putString("from", current.getUserId());
        }
        shared.putString("activity", activity.getClass().getName());
        FacebookServer.share(shared);
    }
}
