/*
 * Exercises the card viewer's outgoing actions on the first card of VC2001. The link button must
 * start a VIEW intent for the card's page. Each share channel is then picked from a fresh share
 * dialog. Kakao is checked through KakaoLinkService's sent messages, and SMS and e-mail through
 * the intents they start. The helper next unwraps chooser intents, so the target intent is checked
 * whether or not a chooser was shown.
 */
package com.taldaro.vallooncard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.taldaro.db.BooksHost;
import com.taldaro.downloader.AbsDownloadable;
import com.taldaro.travalloon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = AbsDownloadable.class, shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardShareTest {

    /** The link button opens the card's web page; the share dialog sends the card by Kakao, SMS or e-mail. */
    @Test
    public void opensTheLinkAndShares() throws Exception {
        ActivityController<ValloonCardActivity> viewer = CardBooks.open();
        viewer.get().findViewById(R.id.iv_link).performClick();
        Intent web = next();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // While the viewer is on its first card, the path holds the book id followed by 1.
        assertEquals("http://www.publisher.example/VC2001/1", web.getDataString());

        share(viewer, R.id.share_kakao_container);
        List<KakaoLinkResponse> sent = KakaoLinkService.getInstance().getSentMessages();
        // The last message in the list is the one this share just sent, whatever the list held
        // before.
        KakaoLinkResponse kakao = sent.get(sent.size() - 1);
        assertEquals("10453", kakao.getTemplateId());
        // TITLE prefixes the book title with "Travel card: ", and the execution parameter carries
        // the book id.
        assertEquals("Travel card: Seoul Night Card", kakao.getTemplateArgs().get("TITLE"));
        assertEquals("bid=VC2001&categoryId=232", kakao.getTemplateArgs().get("ANDROID_EXECUTION_PARAM"));

        share(viewer, R.id.share_sms_container);
        assertEquals("Take a look at the travel card \"Seoul Night Card\".", next().getStringExtra("sms_body"));
        share(viewer, R.id.share_email_container);
        assertEquals("Seoul Night Card", next().getStringExtra(Intent.EXTRA_SUBJECT));
        viewer.pause().stop().destroy();
    }

    /**
     * Each call taps iv_share again and clicks the channel in the newest dialog, so no channel
     * depends on an earlier dialog still being open.
     */
    private static void share(ActivityController<ValloonCardActivity> viewer, int channel) {
        viewer.get().findViewById(R.id.iv_share).performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(channel);
        dialog.performClick();
    }

    private static Intent next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // For a chooser, the intent wrapped in EXTRA_INTENT is returned so callers read the real
        // target's extras. If nothing was started, intent is null and getAction throws.
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }
}
