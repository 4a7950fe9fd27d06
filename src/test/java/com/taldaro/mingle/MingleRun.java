package com.taldaro.mingle;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.ResultParser;
import com.taldaro.api.SocialParser;
import com.taldaro.api.UserApi;
import com.taldaro.mingle.register.MingleRegisterLocationActivity;
import com.taldaro.model.MingleCard;
import com.taldaro.model.QuestionItem;
import com.taldaro.stubserver.StubServer;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Mingle tests: the replacement server, the signed-in user, and waiting for the server's replies. */
final class MingleRun {
    /** Seeded users: the editor (500 mileage, editor's picks) and a traveller (120 mileage). */
    static final String EDITOR = "1001";
    static final String TRAVELLER = "1002";

    private MingleRun() {
    }

    static Context signIn(String uid) {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        UserPrefs.set(context, uid);
        return context;
    }

    static void await(BooleanSupplier done) {
        long until = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("no reply from the replacement server", done.getAsBoolean());
    }

    /** Signs up a new user through the app's API (no mileage yet) and returns its id. */
    static String newUser() {
        StubServer.start();
        final String[] id = new String[1];
        UserApi.register(RuntimeEnvironment.getApplication(), "mingler" + System.nanoTime() + "@mail.example",
                "pass-word", "Ana", "Lima", "female", new ApiRequests.ResponseCallback2() {
                    @Override
                    public void onSuccess(String body) {
                        id[0] = SocialParser.parseUser(body).id;
                    }

                    @Override
                    public void onError(int code, String message) {
                        id[0] = "error " + code;
                    }
                });
        await(() -> id[0] != null);
        return id[0];
    }

    static PopupWindow latestPopup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Clicks row i of a popup whose content is (or holds) a list. */
    static void clickPopupRow(PopupWindow popup, int id, int i) {
        ListView list = id == 0 ? (ListView) popup.getContentView() : popup.getContentView().findViewById(id);
        list.getAdapter().getView(i, null, list).performClick();
    }

    /** The place screen: searches, takes the first prediction, and returns the screen's result. */
    static Intent pickPlace(String query) {
        PopupWindow before = latestPopup();
        MingleRegisterLocationActivity screen =
                Robolectric.buildActivity(MingleRegisterLocationActivity.class).setup().get();
        EditText search = screen.findViewById(R.id.edit_location_search);
        search.setText(query);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> latestPopup() != before);
        clickPopupRow(latestPopup(), 0, 0);
        await(() -> screen.findViewById(R.id.location_search_result_wrapper).isShown());
        screen.findViewById(R.id.location_search_result_wrapper).performClick();
        return Shadows.shadowOf(screen).getResultIntent();
    }

    /** The app's own calls for what a screen shows: a search page of the feed, and a post. */
    static ArrayList<MingleCard> search(String query, String type) {
        String[] body = new String[1];
        UserApi.request(RuntimeEnvironment.getApplication(),
                ApiUrls.Endpoints.QuestionEndpoints.search(query, type, 0), MinglePostTest.done(body));
        await(() -> body[0] != null);
        return ResultParser.parseMinglings(body[0]);
    }

    static QuestionItem detail(int postId) {
        String[] body = new String[1];
        UserApi.requestQuestionDetail(RuntimeEnvironment.getApplication(), postId, MinglePostTest.done(body));
        await(() -> body[0] != null);
        return body[0].startsWith("error") ? null : ResultParser.parseQuestionDetail(body[0]);
    }
}
