/*
 * Shares a post from its more menu in two ways. The link item starts a chooser whose wrapped send
 * intent has text ending in a slash and the post id. The Facebook item opens the app's share
 * screen, where text is entered and share is pressed. The Facebook login started for a result is
 * then filled in, continued and handed back, and the share screen closes with its success toast.
 */
package com.taldaro.mingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.facebook.FacebookActivity;
import com.taldaro.Backend;
import com.taldaro.Screens;
import com.taldaro.Wait;
import com.taldaro.mingle.detail.MingleDetailActivity;
import com.taldaro.mingle.detail.lib.MingleFacebookShareActivity;
import com.taldaro.travalloon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Sharing a post by its link, or on Facebook (the stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MingleShareTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void shareByLinkAndOnFacebook() {
        Backend.signIn(MingleRun.TRAVELLER);
        int id = MingleRun.newPost(MingleRun.EDITOR, "T", "Share me", "A view worth sharing", null);
        MingleDetailActivity detail = MingleRun.openPost(id);

        detail.findViewById(R.id.iv_detail_more).performClick();
        MingleCommentTest.chooseMore(detail, R.id.ask_detail_more_share_link);
        // The chooser wraps the actual send intent under EXTRA_INTENT.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with a slash and the id, so post 42 gives a link ending in /42.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/" + id));

        detail.findViewById(R.id.iv_detail_more).performClick();
        MingleCommentTest.chooseMore(detail, R.id.ask_detail_more_share_facebook);
        MingleFacebookShareActivity share = Screens.open(MingleFacebookShareActivity.class,
                shadowOf(detail).getNextStartedActivity());
        ((EditText) share.findViewById(R.id.edit_share_text)).setText("Look at this");
        share.findViewById(R.id.btn_share_facebook_share).performClick();
        // The Facebook sign-in screen (stand-in): the person signs in and continues.
        ShadowActivity.IntentForResult login = shadowOf(share).getNextStartedActivityForResult();
        // The login intent is opened as its own screen so that its fields can be found by tag and
        // filled.
        FacebookActivity facebook = Screens.open(FacebookActivity.class, login.intent);
        ((EditText) facebook.getWindow().getDecorView().findViewWithTag("email")).setText("tom@mail.example");
        ((EditText) facebook.getWindow().getDecorView().findViewWithTag("first_name")).setText("Tom");
        ((EditText) facebook.getWindow().getDecorView().findViewWithTag("last_name")).setText("Walker");
        // Continue ends the login; its result then goes back to the share screen that asked for
        // it, through the same answer helper used for the edit screen.
        facebook.getWindow().getDecorView().findViewWithTag("continue").performClick();
        MingleCommentTest.answer(shadowOf(share), login, facebook);
        // The share screen finishes once the post is shared, and the latest toast must match the
        // success string resource.
        Wait.until(share::isFinishing);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ask_share_facebook_success),
                ShadowToast.getTextOfLatestToast());
    }
}
