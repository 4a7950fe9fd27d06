/*
 * Static parsers for chat-message responses and for top-level JSON argument arrays. In the
 * argument arrays, the first element is an inner array holding a thread id and then a user id, and
 * the second holds two name parts. The remaining methods read the results key of a response
 * object, either as a single message, a message list, an integer status or a count. Every method
 * prints and swallows JSONException and returns its starting value: -1 or 0 for ids and statuses,
 * an empty string, an empty or partly filled list, or an empty ChatMessage.
 */
package com.taldaro.api;

import com.taldaro.model.ChatMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser
{
    /**************************************************************************************************/
    /* FIELD
    /**************************************************************************************************/
    // indexes into the argument arrays
    private static final int INDEX_FIRST  = 0;
    /**
     * Both indexes are used for the outer argument array and again for each inner array.
     */
    private static final int INDEX_SECOND = 1;

    /**************************************************************************************************/
    /* METHOD
    /**************************************************************************************************/
    public static String parseArgumentsForName(String result) {
        // Expects the second element of the argument array to hold at least two strings, which are
        // joined by one space. For example, [[1,2],["x","y"]] gives "x y". With fewer than two
        // strings, the result stays empty.
        String name = "";
        try {
            JSONArray args = new JSONArray(result);

            JSONArray userNames = args.getJSONArray(INDEX_SECOND);
            if (userNames != null) {
                name = String.format("%s %s",
                        userNames.getString(INDEX_FIRST), userNames.getString(INDEX_SECOND));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return name;
    }

    public static int parseArgumentsForThreadId(String result) {
        // -1 means the thread id could not be read. Otherwise it is args[0][0], so [[42,7],...]
        // gives 42.
        int threadId = -1;
        try {
            JSONArray args = new JSONArray(result);

            JSONArray threads = args.getJSONArray(INDEX_FIRST);
            if (threads != null)
                threadId = threads.getInt(INDEX_FIRST);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return threadId;
    }

    public static int parseArgumentsForToUserId(String result) {
        // Reads args[0][1], the entry after the thread id in the same inner array, so [[42,7],...]
        // gives 7.
        int toUserId = -1;
        try {
            JSONArray args = new JSONArray(result);

            JSONArray threads = args.getJSONArray(INDEX_FIRST);
            if (threads != null)
                toUserId = threads.getInt(INDEX_SECOND);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return toUserId;
    }

    public static ChatMessage parseMessage(String result) {
        // Starts as an empty ChatMessage, so callers get an object rather than null when results
        // is missing or is not an object.
        ChatMessage message = new ChatMessage();
        try {
            JSONObject json = new JSONObject(result);
            JSONObject resultsJson = json.getJSONObject("results");
            if (resultsJson != null)
                message = new ChatMessage(resultsJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * Parses results as an array of messages, kept in server order. The body is the same as
     * parseMessages.
     */
    public static ArrayList<ChatMessage> parseMessageBlockList(String result) {
        ArrayList<ChatMessage> messages = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            JSONArray messagesJson = json.getJSONArray("results");
            if (messagesJson != null) {
                for (int i=0; i<messagesJson.length(); i++)
                    messages.add(new ChatMessage(messagesJson.getJSONObject(i)));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messages;
    }

    public static int parseMessageBlockStatus(String result) {
        // Returns results as an integer. 0 also serves as the fallback when results is absent or
        // not numeric.
        int blockStatus = 0;
        try {
            JSONObject json = new JSONObject(result);
            blockStatus = json.getInt("results");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return blockStatus;
    }

    public static ArrayList<Integer> parseMessageBlockUsers(String result) {
        // Collects only the user_id of each object in results, in array order. Duplicates are
        // kept.
        ArrayList<Integer> blockedUsers = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            JSONArray usersJson = json.getJSONArray("results");
            if (usersJson != null) {
                for (int i=0; i<usersJson.length(); i++)
                    blockedUsers.add(usersJson.getJSONObject(i).getInt("user_id"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return blockedUsers;
    }

    public static int parseMessageRefuseStatus(String result) {
        // Same shape and 0 fallback as parseMessageBlockStatus.
        int refuseStatus = 0;
        try {
            JSONObject json = new JSONObject(result);
            refuseStatus = json.getInt("results");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return refuseStatus;
    }

    /**
     * Keeps server order. parseReverseMessages gives the same messages reversed.
     */
    public static ArrayList<ChatMessage> parseMessages(String result) {
        ArrayList<ChatMessage> messages = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            JSONArray messagesJson = json.getJSONArray("results");
            if (messagesJson != null) {
                for (int i=0; i<messagesJson.length(); i++)
                    messages.add(new ChatMessage(messagesJson.getJSONObject(i)));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messages;
    }

    public static ArrayList<ChatMessage> parseReverseMessages(String result) {
        ArrayList<ChatMessage> messages = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            JSONArray messagesJson = json.getJSONArray("results");
            if (messagesJson != null) {
                // Walks from the last index down to 0, so server order m1,m2,m3 becomes m3,m2,m1.
                // An empty array skips the loop. A bad element stops the loop, keeping only the
                // messages after it.
                for (int i=messagesJson.length()-1; i>=0; i--)
                    messages.add(new ChatMessage(messagesJson.getJSONObject(i)));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messages;
    }

    public static int parseThreadId(String result) {
        // Unlike parseArgumentsForThreadId, the fallback here is 0, not -1.
        int threadId = 0;
        try {
            JSONObject json = new JSONObject(result);
            JSONObject resultsJson = json.getJSONObject("results");
            if (resultsJson != null)
                threadId = resultsJson.getInt("thread_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return threadId;
    }

    public static int parseUnReadMessageCount(String result) {
        // Reads results.count. 0 also covers a count that is missing or not numeric.
        int count = 0;
        try {
            JSONObject json = new JSONObject(result);
            JSONObject resultsJson = json.getJSONObject("results");
            if (resultsJson != null)
                count = resultsJson.getInt("count");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }
}
