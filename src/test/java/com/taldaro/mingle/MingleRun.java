package com.taldaro.mingle;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.taldaro.Backend;
import com.taldaro.Screens;
import com.taldaro.Wait;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.ResultParser;
import com.taldaro.api.UserApi;
import com.taldaro.container.ContainerActivity;
import com.taldaro.container.NavParams;
import com.taldaro.mingle.register.MingleRegisterParams;
import com.taldaro.mingle.register.MingleRegisterLocationActivity;
import com.taldaro.model.MingleCard;
import com.taldaro.model.QuestionItem;
import com.taldaro.travalloon.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Mingle tests: the seeded users, and the app's own calls and screens they rest on. */
final class MingleRun {
    /** Seeded users: the editor (500 mileage, editor's picks) and a traveller (120 mileage). */
    static final String EDITOR = "1001";
    static final String TRAVELLER = "1002";

    private MingleRun() {
    }

    /** Runs the main thread's due tasks, a bounded number (a screen may repost itself). */
    static void idle() {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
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
                Screens.open(MingleRegisterLocationActivity.class);
        EditText search = screen.findViewById(R.id.edit_location_search);
        search.setText(query);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Wait.until(() -> latestPopup() != before);
        clickPopupRow(latestPopup(), 0, 0);
        Wait.until(() -> screen.findViewById(R.id.location_search_result_wrapper).isShown());
        screen.findViewById(R.id.location_search_result_wrapper).performClick();
        return Shadows.shadowOf(screen).getResultIntent();
    }

    /** The app's own calls for what a screen shows: a search page of the feed, and a post. */
    static ArrayList<MingleCard> search(String query, String type) {
        String[] body = new String[1];
        UserApi.request(RuntimeEnvironment.getApplication(),
                ApiUrls.Endpoints.QuestionEndpoints.search(query, type, 0), Backend.reply(body));
        Wait.until(() -> body[0] != null);
        return ResultParser.parseMinglings(body[0]);
    }

    static QuestionItem detail(int postId) {
        String[] body = new String[1];
        UserApi.requestQuestionDetail(RuntimeEnvironment.getApplication(), postId, Backend.reply(body));
        Wait.until(() -> body[0] != null);
        return body[0].startsWith("error") ? null : ResultParser.parseQuestionDetail(body[0]);
    }

    /** The main screen with its Mingle tab chosen in the drawer, once the first cards are in. */
    static ContainerActivity openMingle() {
        ContainerActivity main = Screens.open(ContainerActivity.class);
        main.findViewById(R.id.rbtn_ask).performClick();
        Wait.until(() -> mingle(main) != null && mingle(main).getView() != null
                && ((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.mingle_card_list))
                        .getAdapter().getItemCount() > 1);
        return main;
    }

    static MingleFragment mingle(ContainerActivity main) {
        return (MingleFragment) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(NavParams.MINGLE));
    }

    /** A post made through the app's API as another user would (images are uploaded names). */
    static int newPost(String uid, String type, String title, String contents, String placeId, String... images) {
        String[] body = new String[1];
        org.json.JSONObject json = MingleRegisterParams.getJSONParams(true, type, uid, title, contents, null,
                new ArrayList<>(Arrays.asList("#Lisbon")), new ArrayList<>(Arrays.asList(images)), null);
        try {
            if (placeId != null) {
                json.put("lat", 48.8606).put("lng", 2.3376).put("place_id", placeId);
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        UserApi.registerQuestion(RuntimeEnvironment.getApplication(), json, Backend.reply(body));
        Wait.until(() -> body[0] != null);
        return ResultParser.parseQuestionDetail(body[0]).id;
    }

    static int newComment(String uid, int postId, String text) {
        String[] body = new String[1];
        UserApi.registerAnswer(RuntimeEnvironment.getApplication(), postId, MingleRegisterParams.getJSONParams(false,
                null, uid, null, text, null, null, new ArrayList<>(), null), Backend.reply(body));
        Wait.until(() -> body[0] != null);
        return ResultParser.parseAnswer(body[0]).id;
    }

    /** The post screen as a card opens it, once the post is shown. */
    static com.taldaro.mingle.detail.MingleDetailActivity openPost(int postId) {
        com.taldaro.mingle.detail.MingleDetailActivity detail = Screens.open(
                com.taldaro.mingle.detail.MingleDetailActivity.class, new Intent().putExtra("post_id", postId));
        Wait.until(() -> ((android.widget.TextView) detail.findViewById(R.id.tv_ask_detail_contents)).length() > 0);
        return detail;
    }
}
