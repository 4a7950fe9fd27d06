package com.taldaro.mingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.taldaro.TraceApplication;
import com.taldaro.travalloon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Choosing the kind of a new post; a question spends mileage, which a new user lacks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TraceApplication.class)
public class MingleTypeTest {

    @Test
    public void tipAndQuestionAreChosen() {
        MingleRun.signIn(MingleRun.TRAVELLER);
        MingleTypeActivity tip = Robolectric.buildActivity(MingleTypeActivity.class).setup().get();
        tip.findViewById(R.id.mingle_type_t).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tip).getResultCode());
        assertEquals("T", shadowOf(tip).getResultIntent().getStringExtra("type"));
        assertEquals("t_", shadowOf(tip).getResultIntent().getStringExtra("image_preface"));

        MingleTypeActivity question = Robolectric.buildActivity(MingleTypeActivity.class).setup().get();
        question.findViewById(R.id.mingle_type_q).performClick();
        MingleRun.await(question::isFinishing);
        assertEquals("Q", shadowOf(question).getResultIntent().getStringExtra("type"));
    }

    @Test
    public void newUserIsToldAQuestionNeedsMileage() {
        MingleRun.signIn(MingleRun.newUser());
        MingleTypeActivity picker = Robolectric.buildActivity(MingleTypeActivity.class).setup().get();
        picker.findViewById(R.id.mingle_type_q).performClick();
        MingleRun.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mileage_not_enough),
                ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }
}
