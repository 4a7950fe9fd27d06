/*
 * Builds the JSON request body for registering a question or answer, supplies a max-length input
 * filter, and checks whether an edited question differs from the stored one. The only outputs are
 * the return values.
 */
package com.taldaro.mingle.register;

import android.text.InputFilter;
import android.text.TextUtils;

import com.taldaro.media.InputValidator;
import com.taldaro.model.PlaceDetails;
import com.taldaro.model.Question;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MingleRegisterParams {
    public static JSONObject getJSONParams(boolean isQuestion, String type, String userId, String title, String contents, PlaceDetails placeDetails, ArrayList<String> tagsList, ArrayList<String> urlList, String videoId) {
        JSONObject object = new JSONObject();
        try {
            // Type, title and tags are only sent for questions
            if (isQuestion) {
                object.put("type", type);
                object.put("title", title);
                object.put("tags", new JSONArray(tagsList));
            }
            // A null or empty video id is sent as JSON null, so the key is always present.
            object.put("video_id", TextUtils.isEmpty(videoId) ? JSONObject.NULL : videoId);
            object.put("user_id", userId);
            object.put("contents", contents);
            // With no place, lat, lng and place_id are left out entirely; an invalid location
            // sends all three as JSON null instead.
            if (placeDetails != null) {
                if (InputValidator.isValidLocation(placeDetails.lat, placeDetails.lng)) {
                    object.put("lat", placeDetails.lat);
                    object.put("lng", placeDetails.lng);
                    object.put("place_id", placeDetails.place_id);
                } else {
                    object.put("lat", JSONObject.NULL);
                    object.put("lng", JSONObject.NULL);
                    object.put("place_id", JSONObject.NULL);
                }
            }
            // Images are always included, for questions and answers alike.
            object.put("images", new JSONArray(urlList));
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned.
            e.printStackTrace();
        }

        return object;
    }

    public static InputFilter[] getMaxLengthContents(int maxLength) {
        // Returns a one-element array; passing it to setFilters replaces any filters already on
        // the view.
        InputFilter[] fa = new InputFilter[1];
        fa[0] = new InputFilter.LengthFilter(maxLength);
        return fa;
    }

    public static boolean isChangedData(Question question, String editTitle, String editContents, PlaceDetails place, ArrayList<String> editTags, ArrayList<String> editedUrls, String videoId) {
        // True as soon as any field differs. question must not be null.
        if (InputValidator.isChangedString(question.title, editTitle) ||
                InputValidator.isChangedString(question.contents, editContents) ||
                InputValidator.isChangedLocation(question.place_id, place) ||
                InputValidator.isChangedList(question.tags, editTags) ||
                InputValidator.isChangedList(question.images, editedUrls) ||
                InputValidator.isChangedString(question.video_id, videoId)) {
            // The checks are evaluated in order and stop at the first difference.
            return true;
        }
        return false;
    }
}
