/*
 * Builds request bodies and endpoint URLs for user, question, place, direct-message, notification
 * and device calls, then hands each one to an inherited ApiRequests sender along with the caller's
 * ResponseCallback. Three send paths are used: requestWithParams for URL-only calls with a null
 * parameter map, requestWithJson for plain JSON bodies, and requestEncrypted for a JSON body that
 * is serialized and then passed through AesCipher.encryptToHex(context, ...). Credential fields
 * get an extra inner layer: they are encrypted with the key and IV read from string resources, and
 * then placed in the JSON that is encrypted as a whole. Every method is static and no mutable
 * state is kept between calls, and all URLs come from the ApiUrls.Endpoints builders. The integer
 * before the URL picks the request kind. Some endpoints are reused with 1 to add and 3 to remove,
 * and edits use 2.
 */
package com.taldaro.api;

import android.content.Context;
import android.text.TextUtils;

import com.taldaro.model.UserProfile;
import com.taldaro.travalloon.R;
import com.taldaro.util.crypto.AesCipher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only. The senders are inherited from ApiRequests and called without
 * qualification, except where the name clash would make a call recurse.
 */
public class UserApi extends ApiRequests {

    // 유저 생성 및 정보 조회 / 로그인
    private static final String USER_ID     = "user_id";
    /**
     * Keys are written verbatim by JSONObject.put, so they must match the server's field names
     * exactly.
     */
    private static final String EMAIL       = "email";
    private static final String PASSWORD    = "password";
    private static final String FIRST_NAME  = "first_name";
    private static final String LAST_NAME   = "last_name";
    private static final String GENDER      = "gender";
    private static final String LANGUAGE    = "language";
    private static final String BIO         = "bio";
    private static final String HOMETOWN    = "hometown";
    private static final String WEBSITE     = "website";
    private static final String OLD_PASSWORD  = "old_password";
    private static final String NEW_PASSWORD  = "new_password";
    private static final String LOCALE      = "locale";
    private static final String FACEBOOK_ID = "facebook_id";
    private static final String KAKAO_ID    = "kakao_id";
    private static final String PROFILE_IMAGE    = "profile_image";
    private static final String BACKGROUND_IMAGE = "background_image";
    private static final String LOCATION    = "location";
    private static final String ANDROID     = "android";
    private static final String DEVICE_ID   = "device_id";
    private static final String CARD_ID     = "card_id";
    private static final String PRICE       = "price";

    /**
     * Keys for sendDownloadBookInform. REDEEMED_CODE is added only when a redeem code is given.
     */
    private static final String BID         = "bid";
    private static final String DEVICE_TYPE = "device_type";
    private static final String DEVICE_SERIAL  = "device_serial";
    private static final String REDEEMED_CODE  = "redeemed_code";

    /**
     * Keys for the bodies built by sendNotifications and sendNotificationSetting.
     */
    private static final String MESSAGE_KEY    = "message_key";
    private static final String ACTION_USER    = "action_user";
    private static final String PUSH_USERS     = "push_users";
    private static final String VIEW_ID        = "view_id";
    private static final String NOTIFICATION_TYPE  = "notification_type";
    private static final String NOTIFICATION_VALUE = "notification_value";

    // 아스크 질문
    private static final String CONTENTS = "contents";
    /**
     * This has the same wire name as USER_ID, and every body in this class puts user ids under
     * this constant.
     */
    private static final String USER_ID_KEY = "user_id";

    // 코멘트 등록
    private static final String COMMENTS = "comments";

    /**
     * Keys for sendMessage. The two user ids are written as JSON numbers because that method takes
     * them as ints.
     */
    private static final String FROM_USER_ID    = "from_user_id";
    private static final String TO_USER_ID      = "to_user_id";
    private static final String MESSAGE         = "message";
    private static final String MESSAGE_TYPE    = "message_type";

    /**
     * Sent with the ANDROID constant as its value by both device registration methods.
     */
    private static final String PLATFORM = "platform";

    /**
     * Public paging defaults for callers. Positions 0 through 19 make twenty entries, the same
     * count as WATCH_DEFAULT_LIMIT.
     */
    public static final int WATCH_DEFAULT_LIMIT     = 20;
    public static final int TIMELINE_DEFAULT_START  = 0;
    public static final int TIMELINE_DEFAULT_STOP   = 19;

    private static final String TYPE = "type";

    /**
     * Posts with kind 1 to the video's comment URL as plain JSON. Android's JSONObject.put removes
     * the key when the value is null, so a null comment gives a body holding only user_id.
     */
    public static void registerVideoComment(Context context, int videoId, String userId, String comment, ResponseCallback callback) {
        try {
            JSONObject params = new JSONObject();
            params.put(USER_ID_KEY, userId);
            params.put(COMMENTS, comment);
            requestWithJson(context, 1, ApiUrls.Endpoints.VideoEndpoints.comment(videoId), params, callback);
        } catch (JSONException e) {
            // The JSONException is only printed, and this method then never calls the callback
            // itself, so a caller waiting on it gets no reply.
            e.printStackTrace();
        }
    }

    /**
     * Removal uses kind 2 on the two-id commentRemove URL. The comment id travels only in the URL,
     * and the body carries just user_id.
     */
    public static void removeVideoComment(Context context, int videoId, int commentId, String userId, ResponseCallback callback) {
        try {
            JSONObject params = new JSONObject();
            params.put(USER_ID_KEY, userId);
            requestWithJson(context, 2, ApiUrls.Endpoints.VideoEndpoints.commentRemove(videoId, commentId), params, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Editing also uses kind 2 but targets comment(videoId, commentId), so edit and removal differ
     * by URL rather than by kind. The body repeats user_id alongside the new text.
     */
    public static void modifyVideoComment(Context context, int videoId, int commentId, String userId, String comment, ResponseCallback callback) {
        try {
            JSONObject params = new JSONObject();
            params.put(USER_ID_KEY, userId);
            params.put(COMMENTS, comment);
            requestWithJson(context, 2, ApiUrls.Endpoints.VideoEndpoints.comment(videoId, commentId), params, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Convenience overload that fixes the kind to 0.
     */
    public static void request(Context context, String url, ResponseCallback callback) {
        ApiRequests.request(context, 0, url, callback);
    }

    public static void request(Context context, int apiFunc, String url, ResponseCallback callback) {
        // Qualified with ApiRequests because an unqualified call with this exact signature would
        // resolve to this method and recurse forever.
        ApiRequests.request(context, apiFunc, url, callback);
    }

    /**
     * Email sign-up. The password is encrypted first, and then the whole JSON, including that
     * ciphertext, goes through the context overload of encryptToHex and is sent with kind 1.
     */
    public static void register(Context context, String email, String password, String firstName, String lastName,
                                String gender, ResponseCallback callback) {
        // Key and IV are read before the try block, so a failing resource lookup is not caught by
        // the JSONException handler and propagates to the caller.
        String secretKey        = context.getString(R.string.aes_secret_key);
        String initialKey       = context.getString(R.string.aes_initial_vector);
        try {
            JSONObject params = new JSONObject();
            params.put(EMAIL, email);
            // A null password skips encryption and puts null, which JSONObject.put treats as a
            // removal, so the body then has no password field at all.
            params.put(PASSWORD, password == null ? null : AesCipher.encryptToHex(secretKey, initialKey, password));
            params.put(FIRST_NAME, firstName);
            params.put(LAST_NAME, lastName);
            params.put(GENDER, gender);

            String data = AesCipher.encryptToHex(context, params.toString());
            requestEncrypted(context, 1, ApiUrls.Endpoints.UserEndpoints.register(), data, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Social login. TextUtils.isEmpty is true for both null and "", so a profile with neither id
     * still sends a request whose encrypted body is the empty object "{}".
     */
    public static void login(Context context, UserProfile user, ResponseCallback callback) {
        try {
            JSONObject params = new JSONObject();
            if(!TextUtils.isEmpty(user.facebook_id)) {
                params.put(FACEBOOK_ID, user.facebook_id);
            }
            if(!TextUtils.isEmpty(user.kakao_id)) {
                params.put(KAKAO_ID, user.kakao_id);
            }
            String data = AesCipher.encryptToHex(context, params.toString());
            requestEncrypted(context, 1, ApiUrls.Endpoints.UserEndpoints.login(), data, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the email register method, the password here goes to encryptToHex with no null check.
     */
    public static void login(Context context, String email, String password, ResponseCallback callback) {
        String secretKey        = context.getString(R.string.aes_secret_key);
        String initialKey       = context.getString(R.string.aes_initial_vector);
        try {
            JSONObject params = new JSONObject();
            params.put(EMAIL, email);
            params.put(PASSWORD, AesCipher.encryptToHex(secretKey, initialKey, password));

            String data = AesCipher.encryptToHex(context, params.toString());
            requestEncrypted(context, 1, ApiUrls.Endpoints.UserEndpoints.login(), data, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Social sign-up. Optional fields are added only when non-empty. First and last name are
     * always put, so a null name is dropped by put while an empty name is sent as "".
     */
    public static void register(Context context, UserProfile user, ResponseCallback callback) {
        try {
            JSONObject params = new JSONObject();
            if(!TextUtils.isEmpty(user.facebook_id)) {
                params.put(FACEBOOK_ID, user.facebook_id);
            }
            if(!TextUtils.isEmpty(user.kakao_id)) {
                params.put(KAKAO_ID, user.kakao_id);
            }
            if(!TextUtils.isEmpty(user.email)) {
                params.put(EMAIL, user.email);
            }
            if( ! TextUtils.isEmpty(user.gender)) {
                params.put(GENDER, user.gender);
            }
            if( ! TextUtils.isEmpty(user.language)) {
                params.put(LANGUAGE, user.language);
            }
            if( ! TextUtils.isEmpty(user.locale)) {
                params.put(LOCALE, user.locale);
            }
            params.put(FIRST_NAME, user.firstName);
            params.put(LAST_NAME, user.lastName);

            String data = AesCipher.encryptToHex(context, params.toString());
            requestEncrypted(context, 1, ApiUrls.Endpoints.UserEndpoints.register(), data, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the email and the inner-encrypted new password under new_password, wrapped in the
     * outer encryption with kind 1.
     */
    public static void resetPassword(Context context, String email, String newPassword, ResponseCallback callback) {
        String secretKey        = context.getString(R.string.aes_secret_key);
        String initialKey       = context.getString(R.string.aes_initial_vector);
        try {
            JSONObject params = new JSONObject();
            params.put(EMAIL, email);
            params.put(NEW_PASSWORD, AesCipher.encryptToHex(secretKey, initialKey, newPassword));

            String data = AesCipher.encryptToHex(context, params.toString());
            requestEncrypted(context, 1, ApiUrls.Endpoints.UserEndpoints.resetPassword(), data, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the email is sent, so no resource key lookup is needed here. The body gets just the
     * outer encryption.
     */
    public static void requestResetPassword(Context context, String email, ResponseCallback callback) {
        try {
            JSONObject params = new JSONObject();
            params.put(EMAIL, email);
            String data = AesCipher.encryptToHex(context, params.toString());
            requestEncrypted(context, 1, ApiUrls.Endpoints.UserEndpoints.requestPassword(), data, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Kind 0 with a null parameter map, so all input travels in the URL built from userId. The
     * other read-only calls below follow the same pattern.
     */
    public static void requestDownloadCount(Context context, String userId, ResponseCallback callback) {
        requestWithParams(context, 0, ApiUrls.Endpoints.UserEndpoints.downloadCount(userId), null, callback);
    }

    /**
     * Sent as plain, unencrypted JSON. A null bid or device is dropped by put, and redeem is
     * included only when non-empty, so null and "" both leave out redeemed_code.
     */
    public static void sendDownloadBookInform(Context context, String userKey, String bid, String device, String redeem, ResponseCallback callback) {
        try {
            JSONObject object = new JSONObject();
            object.put(USER_ID_KEY, userKey);
            object.put(BID, bid);
            object.put(DEVICE_TYPE, device);
            if (!TextUtils.isEmpty(redeem)) {
                object.put(REDEEMED_CODE, redeem);
            }

            requestWithJson(context, 1, ApiUrls.Endpoints.UserEndpoints.downloadBook(), object, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a sign-in for userKey with a body of just user_id, encrypted and sent with kind 1.
     */
    public static void updateSignInDate(Context context, String userKey, ResponseCallback callback) {
        try {
            JSONObject object = new JSONObject();
            object.put(USER_ID_KEY, userKey);
            String data = AesCipher.encryptToHex(context, object.toString());
            requestEncrypted(context, 1, ApiUrls.Endpoints.UserEndpoints.updateSignIn(), data, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both passwords get the inner encryption with the same key and IV before the outer layer.
     * This call uses kind 2, whereas resetPassword uses kind 1.
     */
    public static void changePassword(Context context, String userKey, String oldPassword, String newPassword, ResponseCallback callback) {
        String secretKey        = context.getString(R.string.aes_secret_key);
        String initialKey       = context.getString(R.string.aes_initial_vector);
        try {
            JSONObject params = new JSONObject();
            params.put(USER_ID_KEY, userKey);
            params.put(OLD_PASSWORD, AesCipher.encryptToHex(secretKey, initialKey, oldPassword));
            params.put(NEW_PASSWORD, AesCipher.encryptToHex(secretKey, initialKey, newPassword));
            String data = AesCipher.encryptToHex(context, params.toString());
            requestEncrypted(context, 2, ApiUrls.Endpoints.UserEndpoints.changePassword(), data, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Partial profile update. Each field is sent only when it is non-null, so null means the field
     * is left out, while an empty string is still sent. userKey selects the URL and does not
     * appear in the body.
     */
    public static void changeUserInform(Context context, String userKey, UserProfile user, ResponseCallback callback) {
        try {
            JSONObject object = new JSONObject();
            if (user.firstName != null) {
                object.put(FIRST_NAME, user.firstName);
            }
            if (user.lastName != null) {
                object.put(LAST_NAME, user.lastName);
            }
            if (user.profileImage != null) {
                object.put(PROFILE_IMAGE, user.profileImage);
            }
            if (user.backgroundImage != null) {
                object.put(BACKGROUND_IMAGE, user.backgroundImage);
            }
            if (user.gender != null) {
                object.put(GENDER, user.gender);
            }
            if (user.location != null) {
                object.put(LOCATION, user.location);
            }
            if (user.bio != null) {
                object.put(BIO, user.bio);
            }
            if (user.website != null) {
                object.put(WEBSITE, user.website);
            }
            if (user.language != null) {
                object.put(LANGUAGE, user.language);
            }
            if (user.hometown != null) {
                object.put(HOMETOWN, user.hometown);
            }

            // The same inform(userKey) URL is returned by getUserInformURL, so the profile read
            // and this update address one resource.
            requestEncrypted(context, 2, ApiUrls.Endpoints.UserEndpoints.inform(userKey), AesCipher.encryptToHex(context, object.toString()), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets callers build the profile URL and later pass it to requestUserInform, which fetches
     * whatever URL it is given with kind 0.
     */
    public static String getUserInformURL(String userId) {
        return ApiUrls.Endpoints.UserEndpoints.inform(userId);
    }

    public static void requestUserInform(Context context, String url, ResponseCallback callback) {
        requestWithParams(context, 0, url, null, callback);
    }

    /**
     * requestType is passed straight through, so the caller chooses the kind while the URL stays
     * the same for every kind.
     */
    public static void requestLikeQuestion(Context context, int requestType, String userId, int questionId, ResponseCallback callback) {
        requestWithParams(context, requestType, ApiUrls.Endpoints.QuestionEndpoints.likeMingle(userId, questionId), null, callback);
    }

    /**
     * The parameters are ordered questionId then userId, but the bookmark builder takes userId
     * first. Keep this in mind when editing either signature.
     */
    public static void requestBookMarkQuestion(Context context, int requestType, int questionId, String userId, ResponseCallback callback) {
        requestWithParams(context, requestType, ApiUrls.Endpoints.QuestionEndpoints.bookmark(userId, questionId), null, callback);
    }

    public static void requestQuestions(Context context, String userId, int filter, ResponseCallback callback) {
        requestWithParams(context, 0, ApiUrls.Endpoints.QuestionEndpoints.list(userId, filter), null, callback);
    }

    /**
     * The access code travels in the URL, and only the device serial is in the encrypted body.
     * removeCode hits the same accessCode URL with kind 3 and no body.
     */
    public static void addCode(Context context, String userId, String code, String serial,
                               ResponseCallback callback) {
        try {
            JSONObject object = new JSONObject();
            object.put(DEVICE_SERIAL, serial);
            String encrypt = AesCipher.encryptToHex(context, object.toString());
            requestEncrypted(context, 1, ApiUrls.Endpoints.UserEndpoints.accessCode(userId, code), encrypt,
                    callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void removeCode(Context context, String userId, String code, ResponseCallback callback) {
        requestWithParams(context, 3, ApiUrls.Endpoints.UserEndpoints.accessCode(userId, code), null, callback);
    }

    public static void requestAccessCodeList(Context context, String userId, ResponseCallback callback) {
        requestWithParams(context, 0, ApiUrls.Endpoints.UserEndpoints.accessCodeList(userId), null, callback);
    }

    /**
     * The query is handed to the URL builder unchanged, so any escaping happens there or not at
     * all.
     */
    public static void requestDestinations(Context context, String query, ResponseCallback callback) {
        requestWithParams(context, 0, ApiUrls.Endpoints.MiscEndpoints.autoComplete(query), null, callback);
    }

    public static void requestEditorFeaturedQuestions(Context context, String userId, ResponseCallback callback) {
        requestWithParams(context, 0, ApiUrls.Endpoints.QuestionEndpoints.featured(userId), null, callback);
    }

    /**
     * Caller-built JSON is sent unchanged and unencrypted with kind 1.
     */
    public static void registerQuestion(Context context, JSONObject data, ResponseCallback callback) {
        requestWithJson(context, 1, ApiUrls.Endpoints.QuestionEndpoints.post(), data, callback);
    }

    public static void requestQuestionDetail(Context context, int questionId, ResponseCallback callback) {
        requestWithParams(context, 0, ApiUrls.Endpoints.QuestionEndpoints.pick(questionId), null, callback);
    }

    /**
     * Follow and unfollow both use kind 1 and differ only by endpoint. JSONObject.toString does
     * not throw JSONException, which is why neither method needs a try block.
     */
    public static void requestTagFollow(Context context, String userId, JSONObject object, ResponseCallback callback) {
        requestEncrypted(context, 1, ApiUrls.Endpoints.UserEndpoints.tagFollow(userId), AesCipher.encryptToHex(context, object.toString()), callback);
    }

    public static void requestTagUnFollow(Context context, String userId, JSONObject object, ResponseCallback callback) {
        requestEncrypted(context, 1, ApiUrls.Endpoints.UserEndpoints.tagUnFollow(userId), AesCipher.encryptToHex(context, object.toString()), callback);
    }
    public static void requestTagFollowingList(Context context, String userId, ResponseCallback callback) {
        requestWithParams(context, 0, ApiUrls.Endpoints.UserEndpoints.tagFollowingList(userId), null, callback);
    }

    /**
     * The three answer builders are told apart by arity: answer(tagId) to create with kind 1,
     * answer(tagId, answerId) to modify with kind 2, and answer(userId, tagId, answerId) to remove
     * with kind 3.
     */
    public static void registerAnswer(Context context, int tagId, JSONObject object, ResponseCallback callback) {
        requestWithJson(context, 1, ApiUrls.Endpoints.QuestionEndpoints.answer(tagId), object, callback);
    }

    public static void modifyAnswer(Context context, int tagId, int answerId, JSONObject object, ResponseCallback callback) {
        requestWithJson(context, 2, ApiUrls.Endpoints.QuestionEndpoints.answer(tagId, answerId), object, callback);
    }

    /**
     * Removal sends no body, so the user id is carried in the URL instead.
     */
    public static void removeAnswer(Context context, int tagId, int answerId, String userId, ResponseCallback callback) {
        requestWithParams(context, 3, ApiUrls.Endpoints.QuestionEndpoints.answer(userId, tagId, answerId), null, callback);
    }

    /**
     * The remove builder takes questionId before userId, which is the reverse of most builders
     * here.
     */
    public static void removeQuestion(Context context, int questionId, String userId, ResponseCallback callback) {
        requestWithParams(context, 3, ApiUrls.Endpoints.QuestionEndpoints.remove(questionId, userId), null, callback);
    }

    public static void requestQuestionLikeUsers(Context context, int questionId, int limit, ResponseCallback callback) {
        requestWithParams(context, 0, ApiUrls.Endpoints.QuestionEndpoints.likes(questionId, limit), null, callback);
    }

    public static void requestAnswerUsers(Context context, int mingleQueId, String userId, ResponseCallback callback) {
        requestWithParams(context, 0, ApiUrls.Endpoints.QuestionEndpoints.answerUsers(mingleQueId, userId), null, callback);
    }

    /**
     * As with question likes, the caller supplies the kind and the URL is the same for all of
     * them.
     */
    public static void requestLikeAnswer(Context context, int requestType, String userId, int answerId, ResponseCallback callback) {
        requestWithParams(context, requestType, ApiUrls.Endpoints.QuestionEndpoints.likeAnswer(userId, answerId), null, callback);
    }

    public static void requestAnswerLikeUsers(Context context, int askQueId, int askAswId, int limit, ResponseCallback callback) {
        requestWithParams(context, 0, ApiUrls.Endpoints.QuestionEndpoints.answerLikes(askQueId, askAswId, limit), null, callback);
    }

    /**
     * Plain JSON with just the contents text, sent with kind 1.
     */
    public static void requestSuggestTags(Context context, String contents, ResponseCallback callback) {
        try {
            JSONObject object = new JSONObject();
            object.put(CONTENTS, contents);
            requestWithJson(context, 1, ApiUrls.Endpoints.QuestionEndpoints.suggestTags(), object, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void requestTagSearchResults(Context context, String term, ResponseCallback callback) {
        requestWithParams(context, 0, ApiUrls.Endpoints.QuestionEndpoints.searchTag(term), null, callback);
    }

    /**
     * term and page are passed straight into the place search URL.
     */
    public static void requestHavebeenSearchResults(Context context, String userId, String term, int page, ResponseCallback callback) {
        requestWithParams(context, 0, ApiUrls.Endpoints.PlaceEndpoints.search(userId, term, page), null, callback);
    }

    public static void requestSearchQuestionCount(Context context, String term, ResponseCallback callback) {
        requestWithParams(context, 0, ApiUrls.Endpoints.QuestionEndpoints.searchResultCount(term), null, callback);
    }

    public static void requestSearchFollowUsers(Context context, String userId, String term, ResponseCallback callback) {
        requestWithParams(context, 0, ApiUrls.Endpoints.UserEndpoints.searchFollowUsers(userId, term), null, callback);
    }

    public static void requestHaveBeenCities(Context context, String userId, int userForeignId, int filter, ResponseCallback callback) {
        // The unqualified request resolves to this class's four-argument overload, which forwards
        // to ApiRequests.request.
        request(context, 0, ApiUrls.Endpoints.PlaceEndpoints.havebeen(userId, userForeignId, filter), callback);
    }

    public static void addHaveBeenCity(Context context, String userId, int cityId, String locale, ResponseCallback callback) {
        // The city is identified only by the URL. Adding uses kind 1, and removeHaveBeenCity uses
        // kind 3 on the same city(userId, cityId) URL.
        requestWithParams(context, 1, ApiUrls.Endpoints.PlaceEndpoints.city(userId, cityId), null, callback);
    }

    public static void removeHaveBeenCity(Context context, String userId, int cityId, String locale, ResponseCallback callback) {
        requestWithParams(context, 3, ApiUrls.Endpoints.PlaceEndpoints.city(userId, cityId), null, callback);
    }

    public static void requestUnReadMessageCount(Context context, String userId, ResponseCallback callback) {
        requestWithParams(context, 0, ApiUrls.Endpoints.DirectMessageEndpoints.count(userId), null, callback);
    }

    public static void requestMessageThreadSearch(Context context, String userId, String term, ResponseCallback callback) {
        requestWithParams(context, 0, ApiUrls.Endpoints.DirectMessageEndpoints.threadSearch(userId, term), null, callback);
    }

    public static void requestMessageRead(Context context, String userId, int messageThreadId, ResponseCallback callback) {
        // Marking read, refusing, removing a thread and blocking all use kind 1 with no body,
        // differing only by endpoint.
        requestWithParams(context, 1, ApiUrls.Endpoints.DirectMessageEndpoints.read(userId, messageThreadId), null, callback);
    }

    public static void requestMessageRefuse(Context context, String userId, String targetId, ResponseCallback callback) {
        requestWithParams(context, 1, ApiUrls.Endpoints.DirectMessageEndpoints.refuse(userId, targetId), null, callback);
    }

    public static void requestRemoveMessageThread(Context context, String userId, int messageThreadId, ResponseCallback callback) {
        requestWithParams(context, 1, ApiUrls.Endpoints.DirectMessageEndpoints.remove(userId, messageThreadId), null, callback);
    }

    public static void requestMessageBlockUser(Context context, String userId, String targetId, ResponseCallback callback) {
        requestWithParams(context, 1, ApiUrls.Endpoints.DirectMessageEndpoints.block(userId, targetId), null, callback);
    }

    public static void requestMessageUnBlockUser(Context context, String userId, String targetId, ResponseCallback callback) {
        // Unblocking reuses the block URL from requestMessageBlockUser and swaps kind 1 for 3.
        requestWithParams(context, 3, ApiUrls.Endpoints.DirectMessageEndpoints.block(userId, targetId), null, callback);
    }

    public static void requestMessageBlockList(Context context, String userId, ResponseCallback callback) {
        requestWithParams(context, 0, ApiUrls.Endpoints.DirectMessageEndpoints.blockList(userId), null, callback);
    }

    public static void requestMessageBlockStatus(Context context, String userId, String targetId, ResponseCallback callback) {
        requestWithParams(context, 0, ApiUrls.Endpoints.DirectMessageEndpoints.blockStatus(userId, targetId), null, callback);
    }

    public static void requestUnReadTimeLineCount(Context context, String userId, ResponseCallback callback) {
        requestWithParams(context, 0, ApiUrls.Endpoints.NotificationEndpoints.unread(userId), null, callback);
    }

    public static void requestTimeLineReadAll(Context context, String userId, ResponseCallback callback) {
        // Read-all and single read both use kind 1. The single read adds timeLineId to the URL as
        // a string.
        requestWithParams(context, 1, ApiUrls.Endpoints.NotificationEndpoints.readAll(userId), null, callback);
    }

    public static void requestTimeLineRead(Context context, String userId, String timeLineId, ResponseCallback callback) {
        requestWithParams(context, 1, ApiUrls.Endpoints.NotificationEndpoints.read(userId, timeLineId), null, callback);
    }

    public static void requestContributeContent(Context context, JSONObject object, ResponseCallback callback) {
        // Caller-built JSON goes through the outer encryption before being sent with kind 1.
        requestEncrypted(context, 1, ApiUrls.Endpoints.UserEndpoints.contributeContents(), AesCipher.encryptToHex(context, object.toString()), callback);
    }

    public static void requestValloonCards(Context context, String userId, ResponseCallback callback) {
        requestWithParams(context, 0, ApiUrls.Endpoints.UserEndpoints.valloonCards(userId), null, callback);
    }

    public static void checkValloonCardPurchase(Context context, String userId, String cardId, ResponseCallback callback) {
        requestWithParams(context, 0, ApiUrls.Endpoints.UserEndpoints.checkValloonCardPurchase(userId, cardId), null, callback);
    }

    public static void requestUserFollow(Context context, int requestType, String userId, int followingId, ResponseCallback callback) {
        requestWithParams(context, requestType, ApiUrls.Endpoints.UserEndpoints.follow(userId, followingId), null, callback);
    }

    /**
     * cardId and price are each left out when null or empty, so with both empty the encrypted body
     * is "{}". The price is sent as a JSON string, not a number.
     */
    public static void requestValloonCardPurchase(Context context, String userId, String cardId, String price, ResponseCallback callback) {
        try {
            JSONObject object = new JSONObject();
            if (!TextUtils.isEmpty(cardId)) {
                object.put(CARD_ID, cardId);
            }
            if (!TextUtils.isEmpty(price)) {
                object.put(PRICE, price);
            }

            requestEncrypted(context, 1, ApiUrls.Endpoints.UserEndpoints.purchaseValloonCard(userId), AesCipher.encryptToHex(context, object.toString()), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void deactivateAccount(Context context, String userId, ResponseCallback callback) {
        // There is no JSON body. userId is encrypted with the resource key and IV, and both the
        // plain and encrypted forms are given to the deactivate URL builder. Nothing here throws
        // JSONException, hence no try block.
        String encrypted = AesCipher.encryptToHex(context.getString(R.string.aes_secret_key),
                context.getString(R.string.aes_initial_vector), userId);
        requestWithParams(context, 1, ApiUrls.Endpoints.UserEndpoints.deactivate(userId, encrypted),
                null, callback);
    }

    public static void requestFollowingStatus(Context context, String userId, String targetId, ResponseCallback callback) {
        requestWithParams(context, 0, ApiUrls.Endpoints.UserEndpoints.followingStatus(userId, targetId), null, callback);
    }

    public static void sendNotifications(Context context, String messageKey, String actionUser, ArrayList<Integer> pushUsers,
                                         int timelineId, ResponseCallback callback) {
        try {
            JSONObject object = new JSONObject();
            object.put(MESSAGE_KEY, messageKey);
            object.put(ACTION_USER, actionUser);
            // JSONArray's collection constructor turns the list into a JSON array of numbers. For
            // example, a list of 3 and 7 is sent as push_users [3,7].
            object.put(PUSH_USERS, new JSONArray(pushUsers));
            // The timeline id goes under view_id, and the whole body is sent as plain JSON with
            // kind 1.
            object.put(VIEW_ID, timelineId);
            requestWithJson(context, 1, ApiUrls.Endpoints.SettingEndpoints.notification(), object, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendNotificationSetting(Context context, String deviceId, String type, String value,
            ResponseCallback callback) {
        // Built as a HashMap and passed to the JSONObject(Map) constructor, which declares no
        // checked exception, so this method needs no try block.
        Map<String, Object> params = new HashMap<>();
        params.put(DEVICE_ID, deviceId);
        params.put(NOTIFICATION_TYPE, type);
        params.put(NOTIFICATION_VALUE, value);
        requestEncrypted(context, 1, ApiUrls.Endpoints.SettingEndpoints.settingNotification(),
                AesCipher.encryptToHex(context, new JSONObject(params).toString()), callback);
    }

    public static void registerDeviceId(Context context, String userId, String deviceId, String appName, ResponseCallback callback) {
        try {
            JSONObject object = new JSONObject();
            object.put(USER_ID_KEY, userId);
            // The platform is always the fixed ANDROID value, and appName only chooses the device
            // URL.
            object.put(PLATFORM, ANDROID);
            object.put(DEVICE_ID, deviceId);

            requestEncrypted(context, 1, ApiUrls.Endpoints.SettingEndpoints.device(appName), AesCipher.encryptToHex(context, object.toString()), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void removeRegisteredDeviceId(Context context, String userId, String deviceId, ResponseCallback callback) {
        try {
            JSONObject object = new JSONObject();
            object.put(USER_ID_KEY, userId);
            object.put(PLATFORM, ANDROID);
            object.put(DEVICE_ID, deviceId);

            // Removal uses a fixed URL with no appName, but the body has the same three fields as
            // registration.
            requestEncrypted(context, 1, ApiUrls.Endpoints.SettingEndpoints.deviceRemove(), AesCipher.encryptToHex(context, object.toString()), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendMessage(Context context, int fromUserId, int toUserId, String message, String type, ResponseCallback callback) {
        final String secret = context.getString(R.string.aes_secret_key);
        final String iv = context.getString(R.string.aes_initial_vector);

        try {
            JSONObject object = new JSONObject();
            object.put(FROM_USER_ID, fromUserId);
            object.put(TO_USER_ID, toUserId);
            // Only the message text is encrypted, and with encrypt rather than encryptToHex. The
            // rest of the body goes out as plain JSON through requestWithJson, not
            // requestEncrypted.
            object.put(MESSAGE, AesCipher.encrypt(secret, iv, message));
            object.put(MESSAGE_TYPE, type);

            requestWithJson(context, 1, ApiUrls.Endpoints.DirectMessageEndpoints.send(), object, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void checkAvailableMileage(Context context, String userId, ResponseCallback callback) {
        // Kind 0 with the user id in the mileage URL and no body.
        requestWithParams(context, 0, ApiUrls.Endpoints.QuestionEndpoints.mileage(userId), null, callback);
    }

    public static void requestMileageInfo(Context context, String userId, ResponseCallback callback) {
        request(context, userId, callback);
    }

    public static String getMileageInfoUrl() {
        // Formatted as base then /mileageinfo, so a base of X gives X/mileageinfo. A base ending
        // in a slash would yield a double slash.
        return String.format("%s/mileageinfo", ApiUrls.Endpoints.base());
    }

    public static void requestThumbnailUrl(Context context, String imageUrl, ResponseCallback callback) {
        // The key value is the upload path constant immediately followed by imageUrl with nothing
        // between them. For example, a path a/ and an imageUrl b.jpg give key=a/b.jpg.
        String url = String.format("%s/s3/resizeurl?key=%s%s", ApiUrls.BASE_URL, S3Uploader.UPLOAD_ASK_IMAGE_PATH, imageUrl);
        requestWithParams(context, 0, url, null, callback);
    }

    public static void modifyQuestion(Context context, int questionId, JSONObject params, ResponseCallback callback) {
        // Edits reuse the pick(questionId) URL that requestQuestionDetail reads with kind 0,
        // sending kind 2 with the caller's JSON.
        requestWithJson(context, 2, ApiUrls.Endpoints.QuestionEndpoints.pick(questionId), params, callback);
    }
}
