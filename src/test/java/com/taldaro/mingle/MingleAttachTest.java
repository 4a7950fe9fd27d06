/*
 * Tests the two attach screens of the post editor: a YouTube video lookup and a web link. Each
 * test signs in as the traveller, opens the screen, drives its views and checks the result intent
 * the screen leaves behind. The web view has no real engine under Robolectric, so the link tests
 * make the page-start callback themselves.
 */
package com.taldaro.mingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.taldaro.Backend;
import com.taldaro.Screens;
import com.taldaro.Wait;
import com.taldaro.mingle.register.MingleRegisterLinkActivity;
import com.taldaro.mingle.register.MingleRegisterVideoActivity;
import com.taldaro.travalloon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The attach screens of the post editor: a YouTube video and a web link. */
@RunWith(RobolectricTestRunner.class)
public class MingleAttachTest {

    @After
    public void close() {
        // Closes every screen after each test, so none outlives it.
        Screens.closeAll();
    }

    @Test
    public void youTubeVideoIsLookedUp() {
        Backend.signIn(MingleRun.TRAVELLER);
        MingleRegisterVideoActivity screen = Screens.open(MingleRegisterVideoActivity.class);
        EditText url = screen.findViewById(R.id.edit_video_url);
        url.setText("https://www.youtube.com/watch?v=aqz-KE-bpKQ");
        // The GO editor action starts the lookup. The add button turns on only after it has
        // finished, so the test waits for that.
        url.onEditorAction(EditorInfo.IME_ACTION_GO);
        Wait.until(() -> screen.findViewById(R.id.tv_video_add).isEnabled());
        screen.findViewById(R.id.tv_video_add).performClick();

        Intent result = shadowOf(screen).getResultIntent();
        // The id is the URL's "v" value. The extra key is read exactly as the screen writes it.
        assertEquals("aqz-KE-bpKQ", result.getStringExtra("yotuube_id"));
        assertTrue(result.getStringExtra("youtube_thumbnail_url").contains("aqz-KE-bpKQ"));
    }

    @Test
    public void longLinkIsShortened() {
        Backend.signIn(MingleRun.TRAVELLER);
        MingleRegisterLinkActivity screen = Screens.open(MingleRegisterLinkActivity.class);
        EditText input = screen.findViewById(R.id.edit_ask_link_input);
        // Five copies of a 20-character segment put 100 characters after the guides path, which is
        // the long case.
        String page = "https://www.travel-videos.example/guides/" + "seoul-night-markets-".repeat(5);
        input.performClick();
        input.setText(page);
        // The first press of the add button loads the page in the web view.
        screen.findViewById(R.id.btn_ask_link_add).performClick();
        // The web engine's part: the page starts loading.
        WebView web = screen.findViewById(R.id.ask_webviewer);
        // The test makes the page-start callback itself, then presses the same button again; that
        // second press is expected to finish the screen.
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        screen.findViewById(R.id.btn_ask_link_add).performClick();
        Wait.until(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result's link must begin with the shortener's prefix, not be the page as typed.
        assertTrue(shadowOf(screen).getResultIntent().getStringExtra("link").startsWith("https://goo.gl/"));
    }

    @Test
    public void shortLinkIsKeptAsTyped() {
        Backend.signIn(MingleRun.TRAVELLER);
        MingleRegisterLinkActivity screen = Screens.open(MingleRegisterLinkActivity.class);
        EditText input = screen.findViewById(R.id.edit_ask_link_input);
        input.performClick();
        input.setText("www.travel-videos.example/Guides/Seoul");
        screen.findViewById(R.id.btn_ask_link_add).performClick();
        // the scheme is added; the path keeps its case
        String page = "http://www.travel-videos.example/Guides/Seoul";
        WebView web = screen.findViewById(R.id.ask_webviewer);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        screen.findViewById(R.id.btn_ask_link_add).performClick();
        Wait.until(screen::isFinishing);

        assertEquals(page, shadowOf(screen).getResultIntent().getStringExtra("link"));
    }
}
