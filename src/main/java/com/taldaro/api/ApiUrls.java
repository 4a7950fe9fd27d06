/*
 * Builds full backend URL strings for the app's features and hands callers a request builder.
 * setBaseUrl reads a string resource and stores its whole text, its scheme and its host in shared
 * static fields. Each endpoint method starts from Endpoints.base(), which copies only that scheme
 * and host. It then adds a formatted path and query parameters and returns the builder's string.
 * Until setBaseUrl runs, the built-in defaults are used, so it has to be called before URLs are
 * built. Many endpoints also read the device language at the moment they are called.
 */
package com.taldaro.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.taldaro.travalloon.R;
import com.taldaro.util.crypto.AesCipher;

import java.util.Locale;

public class ApiUrls {

    /**
     * Shared, mutable state written by setBaseUrl. base() reads only BASE_SCHEME and BASE_HOST on
     * every call, while BASE_URL keeps the whole resource string.
     */
    public static String BASE_URL = "http://backend.example";
    /**
     * Defaults match the scheme and host of the default BASE_URL above, so the three agree before
     * setBaseUrl runs.
     */
    public static String BASE_SCHEME = "http";
    public static String BASE_HOST = "backend.example";

    /**
     * Read on every call rather than cached, so a locale change shows up in the next URL built.
     * The value is the lowercase language code of the default Locale, e.g. "en", with no country
     * part.
     */
    protected static String currentLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static void setBaseUrl(Context context) {
        String url = context.getString(R.string.base_url);
        // Uri.parse does no validation; for text without a scheme, getScheme and getHost return
        // null, and those nulls are what get stored.
        Uri baseUrl = Uri.parse(url);

        BASE_URL = url;
        BASE_SCHEME = baseUrl.getScheme();
        BASE_HOST = baseUrl.getHost();
    }

    /**
     * Starts the chain used as ApiUrls.with(context).load(url).listen(listener).exe(). The
     * returned builder holds the context until exe runs.
     */
    public static RestfulRequest.RequestBuilder with(Context context) {
        return new RestfulRequest.RequestBuilder().with(context);
    }

    /**
     * Groups URL builders by feature. The private constants below are query keys shared by those
     * groups, so a key's spelling is changed in one place.
     */
    public static class Endpoints {

        private final static String LANGUAGE = "language";
        private final static String QUERY = "query";
        private final static String OFFSET = "offset";
        private final static String LIMIT = "limit";
        private final static String SORT = "sort";
        private final static String TYPE = "type";
        private final static String COUNTRY = "country";
        private final static String CITY = "city";
        private final static String LAT = "lat";
        private final static String LONG = "long";
        private final static String USER_ID = "user_id";

        public static Uri.Builder base() {
            return new Uri.Builder().scheme(BASE_SCHEME).authority(BASE_HOST);
        }

        public static class DirectMessageEndpoints {

            public static String block(String userId, String blockedUserId) {
                return ApiUrls.Endpoints.base().path(String.format(Locale.US, "/direct_messages/%s/block_user/%s", userId, blockedUserId)).toString();
            }

            public static String blockList(String userId) {
                return ApiUrls.Endpoints.base().path(String.format(Locale.US, "/direct_messages/%s/block_user", userId)).toString();
            }

            public static String blockStatus(String userId, String targetUserId) {
                return ApiUrls.Endpoints.base().path(String.format(Locale.US, "/direct_messages/%s/isblocked/%s", userId, targetUserId)).toString();
            }

            public static String count(String userId) {
                return base().path(String.format(Locale.US, "/direct_messages/%s/unread_thread_count", userId)).toString();
            }

            public static String list(String userId) {
                return base().path(String.format(Locale.US, "/direct_messages/%s", userId)).toString();
            }

            /**
             * Locale.US makes %d print ASCII digits even when the device locale's own digits
             * differ, e.g. read("12", 7) always ends in /read_thread/7.
             */
            public static String read(String userId, int threadId) {
                return base().path(String.format(Locale.US, "/direct_messages/%s/read_thread/%d", userId, threadId)).toString();
            }

            /**
             * refuse and refuseStatus share one path and differ only in the mode query, e.g.
             * refuse("12", "on") gives /direct_messages/12/refuse?mode=on.
             */
            public static String refuse(String userId, String mode) {
                return base().path(String.format(Locale.US, "/direct_messages/%s/refuse", userId)).appendQueryParameter("mode", mode).toString();
            }

            public static String refuseStatus(String userId) {
                return base().path(String.format(Locale.US, "/direct_messages/%s/refuse", userId)).toString();
            }

            /**
             * Same shape as read, with remove_thread in place of read_thread.
             */
            public static String remove(String userId, int threadId) {
                return base().path(String.format(Locale.US, "/direct_messages/%s/remove_thread/%d", userId, threadId)).toString();
            }

            public static String send() {
                return base().path("/direct_messages").toString();
            }

            /**
             * Example: thread("12", 7, 40) gives /direct_messages/12/thread/7?offset=40. The
             * thread id goes in the path, the paging offset in the query.
             */
            public static String thread(String userId, int threadId, int offset) {
                return base().path(String.format(Locale.US, "/direct_messages/%s/thread/%d", userId, threadId))
                        .appendQueryParameter(OFFSET, String.valueOf(offset)).toString();
            }

            /**
             * The caller's id is a path segment while the other id goes in the user_id query,
             * which appendQueryParameter percent-encodes.
             */
            public static String threadSearch(String userId, String otherUserId) {
                return base().path(String.format(Locale.US, "/direct_messages/%s/search_thread", userId))
                        .appendQueryParameter(USER_ID, otherUserId).toString();
            }
        }

        public static class MiscEndpoints {

            /**
             * The query is percent-encoded, e.g. "new york" is sent as new%20york. The language
             * key is appended after it from the current default locale.
             */
            public static String autoComplete(String query) {
                return base().path("/search/destinations/autocomplete").appendQueryParameter(QUERY, query)
                        .appendQueryParameter(LANGUAGE, currentLanguage()).toString();
            }

            /**
             * The parameter named base does not hide the base() method, because Java keeps method
             * and variable names apart. Example: currency("USD", "EUR,GBP") gives
             * /exchanges?base=USD&symbols=EUR%2CGBP, since the comma is percent-encoded.
             */
            public static String currency(String base, String symbols) {
                return base().path("/exchanges").appendQueryParameter("base", base).appendQueryParameter("symbols", symbols).toString();
            }

            /**
             * Parameters appear in call order: dest_name, country_code, then language.
             */
            public static String destination(String destName, String countryCode) {
                return base().path("/search/destinations")
                        .appendQueryParameter("dest_name", destName)
                        .appendQueryParameter("country_code", countryCode)
                        .appendQueryParameter(LANGUAGE, currentLanguage()).toString();
            }

            public static String init() {
                return base().path("/destinations/init").appendQueryParameter(LANGUAGE, currentLanguage()).toString();
            }

            public static String notice() {
                return base().path("/notices").toString();
            }

            /**
             * String.valueOf(double) uses Double.toString, which ignores the locale. For example,
             * 37.5665 and 126.978 give ?lat=37.5665&long=126.978, while very small magnitudes
             * switch to exponent form such as 1.0E-4.
             */
            public static String timezone(double latitude, double longitude) {
                return base().path("/timezones").appendQueryParameter(LAT, String.valueOf(latitude)).appendQueryParameter(LONG, String
                        .valueOf(longitude)).toString();
            }

            /**
             * Sends a fixed lang=EN under the key "lang" rather than the device language under
             * LANGUAGE, and uses the /v2 path; the coordinates are formatted as in timezone.
             */
            public static String weather(double latitude, double longitude) {
                return base().path("/v2/weathers").appendQueryParameter("lang", "EN")
                        .appendQueryParameter(LAT, String.valueOf(latitude))
                        .appendQueryParameter(LONG, String.valueOf(longitude))
                        .toString();
            }
        }

        public static class NotificationEndpoints {

            /**
             * Two overloads share this path: this one sends start and stop, the one further down
             * only start. Example: path("12", 0, 19) gives
             * /timelines/12/notifications?start=0&stop=19.
             */
            public static String path(String userId, int start, int stop) {
                return base().path(String.format(Locale.ENGLISH, "/timelines/%s/notifications", userId))
                        .appendQueryParameter("start", String.valueOf(start))
                        .appendQueryParameter("stop", String.valueOf(stop))
                        .toString();
            }

            /**
             * Both ids are strings placed with %s, so they appear in the path as given;
             * Locale.ENGLISH has no effect on %s.
             */
            public static String read(String userId, String notificationId) {
                return base().path(String.format(Locale.ENGLISH, "/timelines/%s/notifications/%s/read", userId, notificationId)).toString();
            }

            public static String readAll(String userId) {
                return base().path(String.format(Locale.ENGLISH, "/timelines/%s/notifications/readall", userId)).toString();
            }

            /**
             * unread, readAll and read all extend the same /timelines/{userId}/notifications path
             * with one or two more segments.
             */
            public static String unread(String userId) {
                return base().path(String.format(Locale.ENGLISH, "/timelines/%s/notifications/unread", userId)).toString();
            }

            /**
             * Same path as the three-argument overload but without a stop parameter, e.g.
             * path("12", 20) gives ?start=20 only.
             */
            public static String path(String userId, int start) {
                return base().path(String.format(Locale.ENGLISH, "/timelines/%s/notifications", userId))
                        .appendQueryParameter("start", String.valueOf(start)).toString();
            }
        }

        public static class PlaceEndpoints {

            /**
             * Example: city("12", 5) gives /users/12/places/5?language=en when the device language
             * is English.
             */
            public static String city(String userId, int cityId) {
                return base().path(String.format(Locale.US, "/users/%s/places/%d", userId, cityId))
                        .appendQueryParameter(LANGUAGE, currentLanguage()).toString();
            }

            /**
             * Here the user goes in the user_id query rather than the path. sort is sent as its
             * integer text, and the keys come in call order: user_id, offset, sort, language.
             */
            public static String havebeen(String userId, int offset, int sort) {
                return base().path("/destinations/havebeen")
                        .appendQueryParameter(USER_ID, userId)
                        .appendQueryParameter(OFFSET, String.valueOf(offset))
                        .appendQueryParameter(SORT, String.valueOf(sort))
                        .appendQueryParameter(LANGUAGE, currentLanguage())
                        .toString();
            }

            public static String iHaveBeen(String userId) {
                return base().path(String.format(Locale.US, "/users/%s/places", userId)).appendQueryParameter(LANGUAGE, currentLanguage()).toString();
            }

            /**
             * Keys come in order query, user_id, offset, language, with query and user_id
             * percent-encoded.
             */
            public static String search(String query, String userId, int offset) {
                return base().path("/search/havebeen_places")
                        .appendQueryParameter(QUERY, query)
                        .appendQueryParameter(USER_ID, userId)
                        .appendQueryParameter(OFFSET, String.valueOf(offset))
                        .appendQueryParameter(LANGUAGE, currentLanguage())
                        .toString();
            }

            public static String summary(String userId) {
                return base().path(String.format(Locale.US, "/users/%s/places/summary", userId)).appendQueryParameter(LANGUAGE, currentLanguage()).toString();
            }
        }

        public static class QuestionEndpoints {

            /**
             * answer has three overloads: the question's answer collection here, and one answer
             * (by question and answer id, or by user, question and answer id) further down.
             */
            public static String answer(int questionId) {
                return base().path(String.format(Locale.ENGLISH, "/questions/%d/answers", questionId)).toString();
            }

            /**
             * Example: answerLikes(5, 9, 20) gives /questions/5/answers/9/likeusers?offset=20.
             */
            public static String answerLikes(int questionId, int answerId, int offset) {
                return base().path(String.format(Locale.ENGLISH, "/questions/%d/answers/%d/likeusers", questionId, answerId))
                        .appendQueryParameter(OFFSET, String.valueOf(offset)).toString();
            }

            public static String answerUsers(int questionId, String userId) {
                return base().path(String.format(Locale.ENGLISH, "/questions/%d/answers_users", questionId))
                        .appendQueryParameter(USER_ID, userId)
                        .toString();
            }

            public static String answers(int questionId, int offset) {
                return base().path(String.format(Locale.ENGLISH, "/questions/%d/answers", questionId))
                        .appendQueryParameter(OFFSET, String.valueOf(offset))
                        .toString();
            }

            /**
             * Argument order differs from path order: bookmark("12", 5) gives
             * /questions/5/bookmarks/12.
             */
            public static String bookmark(String userId, int questionId) {
                return base().path(String.format(Locale.ENGLISH, "/questions/%d/bookmarks/%s", questionId, userId)).toString();
            }

            /**
             * TextUtils.isEmpty is true for both null and "". Either one leaves user_id out
             * entirely, giving just /questions/pick/editors.
             */
            public static String featured(String userId) {
                Uri.Builder builder = base().path("/questions/pick/editors");
                if (!TextUtils.isEmpty(userId)) {
                    builder.appendQueryParameter(USER_ID, userId);
                }

                return builder.toString();
            }

            public static String likeAnswer(String userId, int answerId) {
                return base().path(String.format(Locale.ENGLISH, "/likes/%s/answer/%d", userId, answerId)).toString();
            }

            public static String likeMingle(String userId, int questionId) {
                return base().path(String.format(Locale.ENGLISH, "/likes/%s/question/%d", userId, questionId)).toString();
            }

            public static String likes(int questionId, int offset) {
                return base().path(String.format(Locale.ENGLISH, "/questions/%d/likeusers", questionId))
                        .appendQueryParameter(OFFSET, String.valueOf(offset)).toString();
            }

            /**
             * offset is always added, before the optional user_id. For example, list("", 20) gives
             * /questions?offset=20 and list("12", 20) gives /questions?offset=20&user_id=12.
             */
            public static String list(String userId, int offset) {
                Uri.Builder builder = base().path("/questions");

                builder.appendQueryParameter(OFFSET, String.valueOf(offset));
                if (!TextUtils.isEmpty(userId)) {
                    builder.appendQueryParameter(USER_ID, userId);
                }

                return builder.toString();
            }

            public static String mileage(String userId) {
                return base().path(String.format(Locale.ENGLISH, "/questions/%s/available_mileage", userId)).toString();
            }

            public static String pick(int questionId) {
                return base().path(String.format(Locale.ENGLISH, "/questions/%d", questionId)).toString();
            }

            public static String post() {
                return base().path("/questions").toString();
            }

            /**
             * The question id comes before the user id in the path, e.g. remove(5, "12") gives
             * /questions/5/users/12.
             */
            public static String remove(int questionId, String userId) {
                return base().path(String.format(Locale.ENGLISH, "/questions/%d/users/%s", questionId, userId)).toString();
            }

            /**
             * The literal keys are the same strings as QUERY, TYPE and OFFSET, appended in the
             * order query, type, offset. searchAnswers below builds the same query under
             * /search/answers.
             */
            public static String search(String query, String type, int offset) {
                return base().path("/search/questions")
                        .appendQueryParameter("query", query)
                        .appendQueryParameter("type", type)
                        .appendQueryParameter("offset", String.valueOf(offset))
                        .toString();
            }

            public static String searchAnswers(String query, String type, int offset) {
                return base().path("/search/answers")
                        .appendQueryParameter("query", query)
                        .appendQueryParameter("type", type)
                        .appendQueryParameter("offset", String.valueOf(offset))
                        .toString();
            }

            /**
             * Sends only the query, with no type or offset, e.g. searchResultCount("food") gives
             * /search/questions/count?query=food.
             */
            public static String searchResultCount(String query) {
                return base().path("/search/questions/count")
                        .appendQueryParameter("query", query)
                        .toString();
            }

            public static String searchTag(String query) {
                return base().path("/search/tags")
                        .appendQueryParameter("query", query)
                        .toString();
            }

            public static String suggestTags() {
                return base().path("/questions/suggest_tags").toString();
            }

            public static String answer(int questionId, int answerId) {
                return base().path(String.format(Locale.ENGLISH, "/questions/%d/answers/%d", questionId, answerId)).toString();
            }

            /**
             * Example: answer("12", 5, 9) gives /questions/5/answers/9/users/12. The user id is
             * the first argument but the last path segment.
             */
            public static String answer(String userId, int questionId, int answerId) {
                return base().path(String.format(Locale.ENGLISH, "/questions/%d/answers/%d/users/%s", questionId, answerId, userId)).toString();
            }
        }

        public static class SettingEndpoints {

            /**
             * A null or empty mode leaves the query off, giving /v2/settings/devices alone. Any
             * other value is sent as mode=value.
             */
            public static String device(String mode) {
                Uri.Builder builder = base().path("/v2/settings/devices");

                if (!TextUtils.isEmpty(mode)) {
                    builder.appendQueryParameter("mode", mode);
                }

                return builder.toString();
            }

            public static String deviceRemove() {
                return base().path("/v2/settings/devices/remove").toString();
            }

            public static String notification() {
                return base().path("/notifications").toString();
            }

            public static String settingNotification() {
                return base().path("/v2/settings/notifications").toString();
            }

            /**
             * Shares the path of the no-argument overload. The device id is not sent as given: the
             * query value is what AesCipher.encryptToHex returns for it with this context,
             * percent-encoded by appendQueryParameter.
             */
            public static String settingNotification(Context context, String deviceId) {
                return base().path("/v2/settings/notifications")
                        .appendQueryParameter("device_id", AesCipher.encryptToHex(context, deviceId))
                        .toString();
            }
        }

        public static class UserEndpoints {

            /**
             * A single code is addressed under /v2/users, while accessCodeList reads the
             * unversioned /users path.
             */
            public static String accessCode(String userId, String code) {
                return base().path(String.format(Locale.US, "/v2/users/%s/codes/%s", userId, code)).toString();
            }

            public static String accessCodeList(String userId) {
                return base().path(String.format(Locale.US, "/users/%s/codes", userId)).toString();
            }

            public static String changePassword() {
                return base().path("/v2/users/password/change").toString();
            }

            public static String checkValloonCardPurchase(String userId, String cardId) {
                return base().path(String.format(Locale.US, "/users/%s/vallooncards/%s", userId, cardId)).toString();
            }

            public static String contributeContents() {
                return base().path("/v2/users/contribute/contents").toString();
            }

            /**
             * String.format without a Locale uses the default locale, but with only %s that does
             * not change the text. auth is sent as a percent-encoded query value.
             */
            public static String deactivate(String userId, String auth) {
                return base().path(String.format("/users/%s/deactivate", userId)).appendQueryParameter("auth", auth).toString();
            }

            public static String downloadBook() {
                return base().path("/books/download").toString();
            }

            /**
             * Like deactivate, this formats without a Locale; with only %s placeholders the output
             * is the same under any locale.
             */
            public static String downloadCount(String bookId) {
                return base().path(String.format("/books/%s/download_count", bookId)).toString();
            }

            /**
             * targetId is an int formatted with Locale.US, so follow("12", 34) gives
             * /users/12/relations/follow/34.
             */
            public static String follow(String userId, int targetId) {
                return base().path(String.format(Locale.US, "/users/%s/relations/follow/%d", userId, targetId)).toString();
            }

            /**
             * userId fills the path and myUserId the my_user_id query. The keys come in order
             * language, my_user_id, offset, and following below uses the same layout.
             */
            public static String follower(String userId, String myUserId, int offset) {
                return base().path(String.format(Locale.US, "/users/%s/relations/followers", userId))
                        .appendQueryParameter(LANGUAGE, currentLanguage())
                        .appendQueryParameter("my_user_id", myUserId)
                        .appendQueryParameter(OFFSET, String.valueOf(offset)).toString();
            }

            public static String following(String userId, String myUserId, int offset) {
                return base().path(String.format(Locale.US, "/users/%s/relations/following", userId))
                        .appendQueryParameter(LANGUAGE, currentLanguage())
                        .appendQueryParameter("my_user_id", myUserId)
                        .appendQueryParameter(OFFSET, String.valueOf(offset)).toString();
            }

            /**
             * Unlike follow, the target here is a string placed with %s.
             */
            public static String followingStatus(String userId, String targetId) {
                return base().path(String.format(Locale.US, "/users/%s/relations/isfollowing/%s", userId, targetId)).toString();
            }

            /**
             * Uses the /v2 path with the device language as a query; login and register below add
             * the language the same way.
             */
            public static String inform(String userId) {
                return base().path(String.format(Locale.US, "/v2/users/%s", userId))
                        .appendQueryParameter(LANGUAGE, currentLanguage()).toString();
            }

            public static String login() {
                return base().path("/v2/users/signin").appendQueryParameter(LANGUAGE, currentLanguage()).toString();
            }

            public static String purchaseValloonCard(String userId) {
                return base().path(String.format(Locale.US, "/v2/users/%s/vallooncards/buy", userId)).toString();
            }

            public static String register() {
                return base().path("/v2/users/signup").appendQueryParameter(LANGUAGE, currentLanguage()).toString();
            }

            public static String requestPassword() {
                return base().path("/v2/users/password/request").toString();
            }

            public static String resetPassword() {
                return base().path("/v2/users/password/reset").toString();
            }

            /**
             * Both ids go in the query rather than the path, user_id first, then the
             * percent-encoded query.
             */
            public static String searchFollowUsers(String userId, String query) {
                return base().path("/search/following_users")
                        .appendQueryParameter(USER_ID, userId)
                        .appendQueryParameter(QUERY, query).toString();
            }

            /**
             * Follow and unfollow use /v2 paths, while the following count and list use
             * unversioned /users paths.
             */
            public static String tagFollow(String userId) {
                return base().path(String.format(Locale.US, "/v2/users/%s/questions/tags/follow", userId)).toString();
            }

            public static String tagFollowingCount(String userId) {
                return base().path(String.format(Locale.US, "/users/%s/questions/tags/following/count", userId)).toString();
            }

            public static String tagFollowingList(String userId) {
                return base().path(String.format(Locale.US, "/users/%s/questions/tags/following", userId)).toString();
            }

            public static String tagUnFollow(String userId) {
                return base().path(String.format(Locale.US, "/v2/users/%s/questions/tags/unfollow", userId)).toString();
            }

            public static String updateSignIn() {
                return base().path("/v2/users/update-signin-date").toString();
            }

            public static String valloonCards(String userId) {
                return base().path(String.format(Locale.US, "/users/%s/vallooncards", userId)).toString();
            }
        }

        public static class VideoEndpoints {

            /**
             * Argument order differs from path order: bookmark("12", 5) gives
             * /videos/5/bookmarks/12.
             */
            public static String bookmark(String userId, int videoId) {
                return base().path(String.format(Locale.US, "/videos/%d/bookmarks/%s", videoId, userId)).toString();
            }

            /**
             * Example: clips(3, 11, 0) gives /videos?country=3&city=11&offset=0&language=en, with
             * the keys in call order.
             */
            public static String clips(int country, int city, int offset) {
                return base().path("/videos").appendQueryParameter(COUNTRY, String.valueOf(country))
                        .appendQueryParameter(CITY, String.valueOf(city))
                        .appendQueryParameter(OFFSET, String.valueOf(offset))
                        .appendQueryParameter(LANGUAGE, currentLanguage())
                        .toString();
            }

            public static String comment(int videoId) {
                return base().path(String.format(Locale.US, "/videos/%d/comments", videoId)).toString();
            }

            /**
             * Removal uses its own /remove segment after the comment id, unlike the two-id comment
             * overload below, which stops at the id.
             */
            public static String commentRemove(int videoId, int commentId) {
                return base().path(String.format(Locale.US, "/videos/%d/comments/%d/remove", videoId, commentId)).toString();
            }

            /**
             * The same path as comment(int) with the paging offset added as a query.
             */
            public static String comments(int videoId, int offset) {
                return base().path(String.format(Locale.US, "/videos/%d/comments", videoId)).appendQueryParameter(OFFSET, String.valueOf(offset)).toString();
            }

            public static String curation(int offset) {
                return base().path("/videos/curation")
                        .appendQueryParameter(OFFSET, String.valueOf(offset))
                        .appendQueryParameter(LANGUAGE, currentLanguage())
                        .toString();
            }

            public static String curationDetail(int curationId) {
                return base().path(String.format(Locale.US, "/videos/curation/%d", curationId)).appendQueryParameter(LANGUAGE, currentLanguage()).toString();
            }

            public static String detail(int videoId) {
                return base().path(String.format(Locale.US, "/videos/%d", videoId)).appendQueryParameter(LANGUAGE, currentLanguage()).toString();
            }

            public static String keyword() {
                return base().path("/videos/curation/keywords").appendQueryParameter(LANGUAGE, currentLanguage()).toString();
            }

            /**
             * Here the user id comes before the video id in the path, unlike bookmark: like("12",
             * 5) gives /likes/12/video/5.
             */
            public static String like(String userId, int videoId) {
                return base().path(String.format(Locale.US, "/likes/%s/video/%d", userId, videoId)).toString();
            }

            public static String likes(int videoId, int offset) {
                return base().path(String.format(Locale.US, "/videos/%d/likeusers", videoId)).appendQueryParameter(OFFSET, String.valueOf(offset)).toString();
            }

            /**
             * Delegates with a limit of 20, e.g. search("beach", "tag", 40) gives
             * /search/videos?type=tag&query=beach&language=en&offset=40&limit=20.
             */
            public static String search(String query, String type, int offset) {
                return search(query, type, offset, 20);
            }

            public static String stat() {
                return base().path("/videos/stats").appendQueryParameter(LANGUAGE, currentLanguage()).toString();
            }

            public static String comment(int videoId, int commentId) {
                return base().path(String.format(Locale.US, "/videos/%d/comments/%d", videoId, commentId)).toString();
            }

            /**
             * type is appended before query here, the reverse of QuestionEndpoints.search, giving
             * the order type, query, language, offset, limit.
             */
            public static String search(String query, String type, int offset, int limit) {
                return base().path("/search/videos")
                        .appendQueryParameter(TYPE, type)
                        .appendQueryParameter(QUERY, query)
                        .appendQueryParameter(LANGUAGE, currentLanguage())
                        .appendQueryParameter(OFFSET, String.valueOf(offset))
                        .appendQueryParameter(LIMIT, String.valueOf(limit))
                        .toString();
            }
        }
    }
}
