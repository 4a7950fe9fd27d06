/*
 * Static checks for user input and edit screens. Each returns a boolean, and most methods that
 * take a Context also show a Toast explaining a rejection, so callers need not report it
 * themselves. Another group compares stored values with edited ones to tell whether anything
 * changed. Two methods extract or detect a video id in a YouTube-style URL. No state is kept; the
 * limits are the constants below.
 */
package com.taldaro.media;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.taldaro.model.PlaceDetails;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {

    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MAX_STORE_SEARCH_LENGTH = 50;

    private static final int MAX_IMAGE_COUNT = 30;
    private static final int MAX_TAG_COUNT = 20;
    private static final int MAX_TAG_LENGTH = 20;

    /**
     * Either an empty id from UserPrefs or the literal "0" marks a browsing user.
     */
    public static boolean isBrowsingUser(Context context) {
        String userId = UserPrefs.get(context);
        return TextUtils.isEmpty(userId) || "0".equals(UserPrefs.get(context));
    }

    /**
     * Compares in order, so the same items in a different order count as a change. A null srcList
     * is treated as empty; desList must be non-null in every case, and srcList's elements must be
     * non-null for equals.
     */
    public static boolean isChangedList(ArrayList<String> srcList, ArrayList<String> desList) {
        boolean result = false;

        if (srcList != null) {
            if (srcList.size() != desList.size()) {
                return true;
            }

            for (int i = 0; i < srcList.size(); i++) {
                if (!srcList.get(i).equals(desList.get(i))) {
                    result = true;
                    break;
                }
            }
        } else {
            if (desList.size() > 0) {
                result = true;
            }
        }

        return result;
    }

    /**
     * With no stored place id, any chosen place counts as a change. With a stored id, a null
     * modifiedPlace means the location was left untouched, so no change is reported.
     */
    public static boolean isChangedLocation(String dbPlaceId, PlaceDetails modifiedPlace) {
        if (TextUtils.isEmpty(dbPlaceId)) {
            return modifiedPlace != null;
        } else {
            if (modifiedPlace == null) {
                return false;
            } else {
                return !dbPlaceId.equals(modifiedPlace.place_id);
            }
        }
    }

    /**
     * Reports a change only when both values are non-empty and differ, so filling a previously
     * empty field or clearing one returns false.
     */
    public static boolean isChangedString(String db, String newOne) {
        return !TextUtils.isEmpty(db) && !TextUtils.isEmpty(newOne) && !db.equals(newOne);
    }

    public static boolean isEmptyContents(String contents) {
        return TextUtils.isEmpty(contents);
    }

    /**
     * The comparison is >=, so at 30 images the limit already counts as reached; checking before
     * each addition keeps the total at most 30.
     */
    public static boolean isImageOverCoount(Context context, int imageCount) {
        if (imageCount >= InputValidator.MAX_IMAGE_COUNT) {
            Toast.makeText(context, R.string.ask_register_image_limit, Toast.LENGTH_LONG).show();
            return true;
        } else {
            return false;
        }
    }

    public static boolean isKorean() {
        return Locale.getDefault().getLanguage().equals("ko");
    }

    public static boolean isMatchNewPassword(Context context, String newPassword, String confirmNewPassword) {
        boolean result = false;
        if (newPassword != null && confirmNewPassword != null) {
            if (newPassword.equals(confirmNewPassword)) {
                result = true;
            } else {
                Toast.makeText(context, context.getString(R.string.password_do_not_match),
                        Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }

    /**
     * Zero and one both count as singular.
     */
    public static boolean isSingular(int count) {
        return count < 2;
    }

    /**
     * As with images, reaching 20 tags already counts as over, so checking before each addition
     * allows at most 20.
     */
    public static boolean isTagOverCoount(Context context, int tagCount) {
        if (tagCount >= InputValidator.MAX_TAG_COUNT) {
            Toast.makeText(context, R.string.ask_register_tag_over_count_error, Toast.LENGTH_SHORT).show();
            return true;
        } else {
            return false;
        }
    }

    public static boolean isValidEmail(Context context, String email) {
        boolean result = false;
        if (!TextUtils.isEmpty(email)) {
            Pattern pattern = Pattern.compile("^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$");
            Matcher matcher = pattern.matcher(email);
            if (matcher.matches()) {
                result = true;
            } else {
                Toast.makeText(context, R.string.invalid_email, Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }

    public static String extractYoutubeId(String url) {
        String youtube = null;
        String regex = ".*(?:youtu.be\\/|v\\/|u\\/\\w\\/|embed\\/|watch\\?v=)([^#\\&\\?]*).*";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(url);
        if (matcher.matches()) {
            youtube = matcher.group(1);
        }
        return youtube;
    }

    /**
     * The bounds are exclusive, so a latitude of exactly 90 or -90, or a longitude of exactly 180
     * or -180, is rejected.
     */
    public static boolean isValidLocation(double latitude, double logitude) {
        return (latitude < 90 && latitude > -90 && logitude < 180 && logitude > -180);
    }

    /**
     * An empty password returns false silently; only a non-empty password shorter than six
     * characters shows the length message.
     */
    public static boolean isValidPassword(Context context, String password) {
        boolean result = false;
        if (!TextUtils.isEmpty(password)) {
            if (password.length() >= MIN_PASSWORD_LENGTH) {
                result = true;
            } else {
                Toast.makeText(context, context.getString(R.string.password_length_at_least_six),
                        Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }

    /**
     * The 50-character limit is inclusive, and an empty keyword fails with no Toast.
     */
    public static boolean isValidStoreSearchTerm(Context context, String keyword) {
        boolean result = false;
        if (!TextUtils.isEmpty(keyword)) {
            if (keyword.length() <= MAX_STORE_SEARCH_LENGTH) {
                result = true;
            } else {
                Toast.makeText(context, R.string.store_search_text_error, Toast.LENGTH_LONG).show();
            }
        }
        return result;
    }

    public static boolean isValidTagTextLength(Context context, String keyword) {
        boolean result = false;
        if (!TextUtils.isEmpty(keyword)) {
            if (keyword.length() <= InputValidator.MAX_TAG_LENGTH) {
                result = true;
            } else {
                Toast.makeText(context, R.string.ask_register_tag_text_error, Toast.LENGTH_LONG).show();
            }
        }
        return result;
    }

    /**
     * The && chain stops at the first failure, so at most one Toast appears, for the earliest
     * failing check.
     */
    public static boolean isValidUserInformation(Context context, String registeredEmail, String newPassword, String confirmNewPassword) {
        return isValidEmail(context, registeredEmail) && isValidPassword(context, newPassword) && isMatchNewPassword(context, newPassword, confirmNewPassword);
    }

    /**
     * An empty URL is accepted, so the website field is optional.
     */
    public static boolean isValidWebSite(String url) {
        return TextUtils.isEmpty(url) || Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Uses the same pattern as extractYoutubeId but only reports whether a match exists.
     */
    public static boolean isValidYoutubeUrl(String youTubeUrl) {
        String pattern = ".*(?:youtu.be\\/|v\\/|u\\/\\w\\/|embed\\/|watch\\?v=)([^#\\&\\?]*).*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(youTubeUrl);
        return matcher.find();
    }
}
