/*
 * Runs UserApi's post calls against the stub server and checks the answers through ResultParser.
 * One test creates a post with a hashtag, adds a comment to it and reads the detail back. The
 * other shows that a new user is refused for lack of mileage, both when checking mileage and when
 * registering a question. Each call gets its own ServerUserTest.Result, whose code stays -1 until
 * an answer arrives.
 */
package com.taldaro.stubserver;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.taldaro.Backend;
import com.taldaro.Wait;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.ResultParser;
import com.taldaro.api.UserApi;
import com.taldaro.mingle.register.MingleRegisterParams;
import com.taldaro.model.Post;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A post and its comment made through UserApi are listed back; a question needs mileage a new user lacks. */
@RunWith(RobolectricTestRunner.class)
public class ServerMingleTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        StubServer.start();
    }

    @Test
    public void postAndCommentAreListedBack() {
        String uid = Backend.newUser();
        ServerUserTest.Result post = new ServerUserTest.Result();
        // The create reply is parsed as a question detail to obtain the post id that the comment
        // and the detail request need.
        UserApi.registerQuestion(context, MingleRegisterParams.getJSONParams(true, "T", uid, "Tram 28",
                "Take it early in the morning", null, new ArrayList<>(Arrays.asList("#Lisbon")), new ArrayList<>(), null), post);
        Wait.until(() -> post.code != -1);
        int postId = ResultParser.parseQuestionDetail(post.body).id;

        ServerUserTest.Result comment = new ServerUserTest.Result();
        UserApi.registerAnswer(context, postId, MingleRegisterParams.getJSONParams(false, null, uid, null,
                "And sit on the left", null, null, new ArrayList<>(), null), comment);
        Wait.until(() -> comment.code != -1);

        ServerUserTest.Result detail = new ServerUserTest.Result();
        // The detail reply carries both the post and its comments, so this one request is enough
        // to check the title and the single comment.
        UserApi.requestQuestionDetail(context, postId, detail);
        Wait.until(() -> detail.code != -1);
        assertEquals("Tram 28", ResultParser.parseQuestionDetail(detail.body).title);
        List<Post> comments = ResultParser.parseAnswerList(detail.body);
        assertEquals(1, comments.size());
        assertEquals("And sit on the left", comments.get(0).contents);
    }

    @Test
    public void newUserHasNoMileageForAQuestion() {
        String uid = Backend.newUser();
        ServerUserTest.Result check = new ServerUserTest.Result();
        UserApi.checkAvailableMileage(context, uid, check);
        Wait.until(() -> check.code != -1);
        // A new user's mileage check already answers HTTP_MILEAGE_SHORTAGE, and registering a Q
        // post must be refused with the same code.
        assertEquals(ApiRequests.HTTP_MILEAGE_SHORTAGE, check.code);

        ServerUserTest.Result question = new ServerUserTest.Result();
        UserApi.registerQuestion(context, MingleRegisterParams.getJSONParams(true, "Q", uid, "Where to eat?",
                "Near the station", null, new ArrayList<>(), new ArrayList<>(), null), question);
        Wait.until(() -> question.code != -1);
        assertEquals(ApiRequests.HTTP_MILEAGE_SHORTAGE, question.code);
    }
}
