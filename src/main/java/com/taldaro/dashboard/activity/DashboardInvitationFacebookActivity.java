/*
 * Builds a link share whose URL is the invitation link resource and whose quote is the SMS
 * invitation message, hands it to Facebook's ShareDialog and finishes within the same onCreate.
 */
package com.taldaro.dashboard.activity;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.taldaro.travalloon.R;
import com.taldaro.view.TraceCompatActivity;

/**
 * Invites Facebook friends: shares the app's link with the invitation text, then closes.
 */
public class DashboardInvitationFacebookActivity extends TraceCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the dialog cannot show link content, nothing is shared; finish still runs in both
        // cases.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(getString(R.string.dashboard_invitation_sms_message))
                    .setContentUrl(Uri.parse(getString(R.string.dashboard_invitation_link)))
                    .build();
            new ShareDialog(this).show(content);
        }
        finish();
    }

    @Override
    public String getScreenName() {
        return "Go Invite Facebook";
    }
}
