/*
 * Static parsers that map response strings to model objects, lists, counts and urls. Most methods
 * read the top-level results key. Depending on the response, that key holds an object, an array or
 * a plain string. On a JSONException, each method prints the trace and returns a default. Through
 * extractResults, parseAnswer and parseQuestionDetail hand their model constructor an empty object
 * instead of throwing. parseArguments reads a bare JSON array instead of a response object.
 */
package com.taldaro.api;

import com.taldaro.model.MingleCard;
import com.taldaro.model.Post;
import com.taldaro.model.QuestionItem;
import com.taldaro.model.TagSearchResult;
import com.taldaro.model.UserProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser
{
    /**************************************************************************************************/
    /* METHOD
    /**************************************************************************************************/
    private static JSONObject extractResults(String result) {
        JSONObject resultsJson = new JSONObject();
        try {
            JSONObject json = new JSONObject(result);
            resultsJson = json.getJSONObject("results");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultsJson;
    }

    public static Post parseAnswer(String result) {
        return new Post(extractResults(result));
    }

    public static int parseAnswerCount(String result) {
        // Reads results.answers_count. 0 also stands for a count that is missing or unreadable.
        int answersCount = 0;
        try {
            JSONObject json = new JSONObject(result);

            JSONObject resultsJson = json.getJSONObject("results");
            if (resultsJson != null)
                answersCount = resultsJson.getInt("answers_count");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return answersCount;
    }

    public static ArrayList<Post> parseAnswerList(String result) {
        // Builds one Post per object in results.answers, in order. A bad element stops the loop
        // and keeps the posts already added.
        ArrayList<Post> answers = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            JSONObject resultsJson = json.getJSONObject("results");
            JSONArray answersJson = resultsJson.getJSONArray("answers");

            if (answersJson != null) {
                for(int i=0; i < answersJson.length(); i++)
                    answers.add(new Post(answersJson.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return answers;
    }

    public static int parseArguments(String result) {
        // -1 means no user id. It also remains when the string is not a JSON array or its first
        // element is not an integer.
        int userId = -1;
        try {
            JSONArray args = new JSONArray(result);

            // At least one element is required, and only the first is read. An empty array
            // returns -1.
            if (args.length() > 0) {
                userId = args.getInt(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userId;
    }

    public static ArrayList<MingleCard> parseEditors(String result) {
        // Here results is an array of objects, and each one becomes a MingleCard.
        ArrayList<MingleCard> editors = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            JSONArray editorsJson = json.getJSONArray("results");

            for (int i=0; i<editorsJson.length(); i++) {
                editors.add(new MingleCard(editorsJson.getJSONObject(i)));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return editors;
    }

    public static String parseFileUploadUrl(String result) {
        // results is read as a plain string. null signals that it could not be read.
        String url = null;
        try {
            JSONObject json = new JSONObject(result);
            url = json.getString("results");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return url;
    }

    public static ArrayList<UserProfile> parseGoodUserList(String result) {
        // Builds one UserProfile per element of the results array, in order.
        ArrayList<UserProfile> users = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            JSONArray usersJson = json.getJSONArray("results");
            if (usersJson != null) {
                for (int i=0; i < usersJson.length(); i++)
                    users.add(new UserProfile(usersJson.getJSONObject(i)));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return users;
    }

    public static ArrayList<MingleCard> parseMinglings(String result) {
        // Unlike parseEditors, the cards sit in results.list rather than directly in results.
        ArrayList<MingleCard> minglies = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            JSONObject resultsJson = json.getJSONObject("results");
            JSONArray minglingsJson = resultsJson.getJSONArray("list");
            if (minglingsJson != null) {
                for (int i=0; i<minglingsJson.length(); i++) {
                    minglies.add(new MingleCard(minglingsJson.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return minglies;
    }

    public static QuestionItem parseQuestionDetail(String result) {
        return new QuestionItem(extractResults(result));
    }

    public static int parseSearchCount(String result) {
        // Reads results.count. 0 also covers a failed read.
        int count = 0;
        try {
            JSONObject json = new JSONObject(result);
            JSONObject resultsJson = json.getJSONObject("results");

            count = resultsJson.getInt("count");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }

    public static ArrayList<String> parseSuggestTags(String result) {
        // Tags come from results.tags, in array order, so the nesting differs from
        // parseTagFollowingList.
        ArrayList<String> tags = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            JSONArray tagsJson = json.getJSONObject("results").getJSONArray("tags");
            if (tagsJson != null) {
                for (int i=0; i<tagsJson.length(); i++)
                    tags.add(tagsJson.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tags;
    }

    public static ArrayList<String> parseTagFollowingList(String result) {
        // Here results is itself the array of tag strings.
        ArrayList<String> tags = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            JSONArray tagsJson = json.getJSONArray("results");
            if (tagsJson != null) {
                for (int i=0; i<tagsJson.length(); i++)
                    tags.add(tagsJson.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tags;
    }

    public static ArrayList<String> parseTagMatchList(String result) {
        // Keeps only the tag field of each object, in array order.
        ArrayList<String> tags = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            JSONArray tagsJson = json.getJSONArray("results");
            for (int i=0; i<tagsJson.length(); i++) {
                tags.add(tagsJson.getJSONObject(i).getString("tag"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tags;
    }

    public static ArrayList<TagSearchResult> parseTagSearchList(String result) {
        // Builds one TagSearchResult per object in the results array.
        ArrayList<TagSearchResult> results = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            JSONArray resultsJson = json.getJSONArray("results");
            for (int i=0; i<resultsJson.length(); i++)
                results.add(new TagSearchResult(resultsJson.getJSONObject(i)));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return results;
    }

    public static String parseThumbnailUrl(String result) {
        // Same read as parseFileUploadUrl. The result is null if results is missing or not a
        // string.
        String url = null;
        try {
            JSONObject json = new JSONObject(result);
            url = json.getString("results");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return url;
    }
}
