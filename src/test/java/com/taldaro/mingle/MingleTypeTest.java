/*
 * Robolectric tests of the post-kind picker. One test opens the picker from the mingle feed's
 * menu, picks the question kind and hands the picker's result back to the feed. It then checks the
 * editor intent that the feed starts next. The other test has a freshly made user tap the question
 * kind and expects the not-enough-mileage toast with the picker left open.
 */
package com.taldaro.mingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.taldaro.Backend;
import com.taldaro.Screens;
import com.taldaro.Wait;
import com.taldaro.container.ContainerActivity;
import com.taldaro.mingle.register.MingleNewPostActivity;

import com.taldaro.travalloon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Choosing the kind of a new post; a question spends mileage, which a new user lacks. */
@RunWith(RobolectricTestRunner.class)
public class MingleTypeTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void kindIsChosenFromTheFeedAndOpensTheEditor() {
        Backend.signIn(MingleRun.TRAVELLER);
        ContainerActivity main = MingleRun.openMingle();
        shadowOf(main).clickMenuItem(R.id.menu_ask_register);
        // Robolectric records the launch instead of running it. The recorded intent and request
        // code are kept because they are needed later to route the picker's result back to the
        // feed.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        MingleTypeActivity question = Screens.open(MingleTypeActivity.class, pick.intent);
        question.findViewById(R.id.mingle_type_q).performClick();
        // The picker finishes after the click rather than during it, so the test waits instead of
        // asserting at once.
        Wait.until(question::isFinishing);
        // The helper gets the feed's shadow, the recorded launch and the finished picker. The next
        // started activity read after it is the editor.
        MingleCommentTest.answer(shadowOf(main), pick, question);

        Intent editor = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MingleNewPostActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Q", editor.getStringExtra("type"));
        assertEquals("q_", editor.getStringExtra("image_preface"));
    }

    @Test
    public void newUserIsToldAQuestionNeedsMileage() {
        Backend.signIn(Backend.newUser());
        MingleTypeActivity picker = Screens.open(MingleTypeActivity.class);
        picker.findViewById(R.id.mingle_type_q).performClick();
        // The toast is shown asynchronously, so the test waits for any toast before reading its
        // text.
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mileage_not_enough),
                ShadowToast.getTextOfLatestToast());
        // A refused question leaves the picker open, so another kind can still be chosen.
        assertFalse(picker.isFinishing());
    }
}
