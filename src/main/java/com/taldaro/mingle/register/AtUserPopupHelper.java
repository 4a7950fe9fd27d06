/*
 * Drives an @mention dropdown for an EditText. The host's text watcher forwards each change to
 * requestAtUsers. That call records the caret's screen position, detects when an "@" starts a
 * mention and when a space or newline ends it, and queries the server. An empty query loads the
 * answer's users, and a typed query searches followed users. Results fill an AtUserPopup, which is
 * placed above or below the caret, whichever side has more room. Users the host adds via addAtUser
 * are remembered. When sendNotification is called, it notifies those whose "@name" still appears
 * in the text.
 */
package com.taldaro.mingle.register;

import android.content.Context;
import android.content.res.Resources;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.SocialParser;
import com.taldaro.api.UserApi;
import com.taldaro.media.ToastHelper;
import com.taldaro.model.AtUser;
import com.taldaro.mingle.register.popup.AtUserPopup;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.device.NetworkUtils;
import com.taldaro.device.ScreenUtils;

import java.util.ArrayList;

public class AtUserPopupHelper {
    private Context context;
    private View anchorView;
    private AtUserPopup popup;
    /**
     * Window y of the caret line's baseline, and the EditText's left edge; both are recomputed by
     * updateCaretPosition on every text change.
     */
    private int popupBaseline;
    private int popupX;

    private ArrayList<AtUser> users;
    /**
     * The last query sent; used to skip repeated identical searches and to ignore stale responses.
     * It is null after an answer-user load.
     */
    private String lastQuery;

    /**
     * Offset in the text just after the "@" that began the current mention.
     */
    private int atStartPosition = 0;
    private boolean isMentioning = false;
    private boolean suppressed = false;
    private int answerId;
    private int maxMentions;

    public AtUserPopupHelper(Context context, View anchorView, int answerId, AtUserPopup.AtUserSelectListener listener) {
        this.context = context;
        this.anchorView = anchorView;
        this.answerId = answerId;

        popup = new AtUserPopup(context);
        popup.setOnAtUserSelectListener(listener);

        users = new ArrayList<>();
    }

    /**
     * Duplicates are rejected using AtUser's equals, so the list holds each selected user once.
     */
    public void addAtUser(AtUser user) {
        if (!users.contains(user)) {
            users.add(user);
        }
    }

    public int getAtStartPosition() {
        return atStartPosition;
    }

    public void hidePopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public boolean isShowingPopup() {
        return popup != null && popup.isShowing();
    }

    public void release() {
        hidePopup();
    }

    /**
     * start, lengthBefore and lengthAfter are the TextWatcher onTextChanged arguments for the edit
     * just made.
     */
    public void requestAtUsers(EditText editText, int start, int lengthBefore, int lengthAfter, boolean deleting) {
        if (editText == null)
            return;

        updateCaretPosition(editText);
        final String contents = editText.getText().toString();
        final int caretPosition = editText.getSelectionStart();
        // Only insertions are checked, and only when the inserted chunk is exactly "@", " " or
        // "\n". Example: typing "@" at offset 5 gives start 5 and lengthAfter 1, so the caret is
        // at 6 and atStartPosition becomes 6.
        if (lengthAfter >= lengthBefore) {
            String inputed = contents.substring(start, start + lengthAfter);
            if (isAtSymbol(inputed)) {
                isMentioning = true;
                atStartPosition = editText.getSelectionStart();
            } else if (isMentionBoundary(inputed)) {
                isMentioning = false;
            }
        }
        // Runs after deletions too, so removing the "@" or moving before it can end the mention.
        handleTextChange(contents, caretPosition, deleting);
    }

    public void sendNotification(String title, String contents, int ntfType) {
        ArrayList<Integer> receiverIds = new ArrayList<>();
        for (AtUser user : users) {
            // A user is included when "@" plus the name appears anywhere in the contents.
            if (contents.contains(String.format("@%s", user.name))) {
                receiverIds.add(user.id);
            }
        }
        if (receiverIds.size() > 0) {
            // The title argument, not contents, is what is passed on as the notification text.
            sendMentionNotifications(title, receiverIds, ntfType);
        }
    }

    public void showPopup() {
        // An already-showing popup is left where it is and not re-positioned.
        if (popup == null || popup.isShowing()) {
            return;
        }

        boolean showAbove = shouldShowPopupAbove();
        popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, popupX, getPopupTopOffset(showAbove), getPopupBottomOffset(showAbove), showAbove);
    }

    private boolean shouldShowPopupAbove() {
        // Compares the space above and below the caret; ties go below. Example: screen 1920,
        // baseline 1200 gives top 1200 against bottom 720, so the popup goes above.
        int bottomSpace = ScreenUtils.getHeight(context) - popupBaseline;
        int topSpace = popupBaseline;

        if (topSpace > bottomSpace) {
            return true;
        } else {
            return false;
        }
    }

    private int getPopupTopOffset(boolean above) {
        Resources res = context.getResources();
        if (above) {
            return 0;
        } else {
            // Below the caret, the popup's top sits one top margin under the baseline; above it,
            // the top is 0.
            return popupBaseline + (int) res.getDimension(R.dimen.mingle_register_at_list_popup_top_margin);
        }
    }

    private boolean isMentionBoundary(String s) {
        return s.equals(" ") || s.equals("\n");
    }

    private void searchFollowUsers(final String query) {
        if (NetworkUtils.isConnected(context)) {
            // A repeat of the last query sends no new request.
            if (!query.equals(lastQuery)) {
                lastQuery = query;

                UserApi.requestSearchFollowUsers(context, UserPrefs.get(context), query, new ApiRequests.ResponseCallback() {
                    @Override
                    public void onError(int statusCode, String response) {
                        // Status 1011 hides the popup instead of reporting an error.
                        if (statusCode != 1011) {
                            ApiRequests.handleRESTError(context, statusCode);
                        } else {
                            hidePopup();
                        }
                    }

                    @Override
                    public void onSuccess(String requestUrl) {
                        // The response is dropped if the mention has ended or a newer query was
                        // sent meanwhile.
                        if (isMentioning && query.equals(lastQuery)) {
                            // This local list shadows the users field; the selected-user list is
                            // not touched.
                            ArrayList<AtUser> users = SocialParser.parseAtUsers(requestUrl);
                            popup.setUsers(users);

                            showPopup();
                        }
                    }
                });
            }
        } else {
            ToastHelper.networkError(context);
        }
    }

    private int getPopupBottomOffset(boolean above) {
        Resources res = context.getResources();
        if (above) {
            return popupBaseline - (int) res.getDimension(R.dimen.mingle_register_at_list_popup_bottom_margin);
        } else {
            return ScreenUtils.getHeight(context) - (popupBaseline + (int) res.getDimension(R.dimen.mingle_register_at_list_popup_top_margin));
        }
    }

    private boolean isValidMentionQuery(String query) {
        // A query containing "@", a space or a newline is not searched.
        return !query.contains("@") && !query.contains(" ") && !query.contains("\n");
    }

    private void loadAnswerUsers() {
        if (NetworkUtils.isConnected(context)) {
            // Clearing lastQuery lets the response pass its check below, and lets a later search
            // for any query go out.
            lastQuery = null;

            UserApi.requestAnswerUsers(context, answerId, UserPrefs.get(context), new ApiRequests.ResponseCallback() {
                @Override
                public void onError(int statusCode, String response) {
                    if (statusCode != 1011) {
                        ApiRequests.handleRESTError(context, statusCode);
                    } else {
                        hidePopup();
                    }
                }

                @Override
                public void onSuccess(String requestUrl) {
                    if (!TextUtils.isEmpty(requestUrl)) {
                        // The answer-user list is shown only if still mentioning and no query has
                        // been typed since.
                        if (isMentioning && TextUtils.isEmpty(lastQuery)) {
                            ArrayList<AtUser> users = SocialParser.parseAtUsers(requestUrl);
                            popup.setUsers(users);

                            showPopup();
                        }
                    }
                }
            });
        } else {
            ToastHelper.networkError(context);
        }
    }

    private void updateCaretPosition(EditText editText) {
        int[] location = new int[2];
        editText.getLocationInWindow(location);

        Layout layout = editText.getLayout();

        int caretPosition = editText.getSelectionStart();
        int line = layout.getLineForOffset(caretPosition);
        int baseline = layout.getLineBaseline(line);
        int ascent = layout.getLineAscent(line);

        popupX = location[0];
        // The baseline is relative to the EditText, so the view's window y is added to get window
        // coordinates.
        popupBaseline = baseline + location[1];
    }

    private boolean isAtSymbol(String s) {
        return s.equals("@");
    }

    private void handleTextChange(String contents, int caretPosition, boolean deleting) {
        if (isMentioning) {
            // If the caret has moved before the "@" (for example, the "@" was deleted), the
            // mention ends.
            if (atStartPosition <= caretPosition) {
                // Example: in "hi @jo" with atStartPosition 4 and the caret at 6, the query is
                // "jo".
                String query = contents.substring(atStartPosition, caretPosition);
                if (!TextUtils.isEmpty(query)) {
                    if (isValidMentionQuery(query)) {
                        searchFollowUsers(query);
                    }
                } else if (!deleting) {
                    loadAnswerUsers();
                }
            } else {
                isMentioning = false;
                hidePopup();
            }
        } else {
            hidePopup();
        }
    }

    private void sendMentionNotifications(String contents, ArrayList<Integer> receiverIds, int ntfType) {
        if (NetworkUtils.isConnected(context)) {
            UserApi.sendNotifications(context, contents, UserPrefs.get(context), receiverIds, ntfType, new ApiRequests.ResponseCallback() {
                @Override
                public void onError(int statusCode, String response) {
                    // Failures are reported; success needs no follow-up.
                    ApiRequests.handleRESTError(context, statusCode);
                }

                @Override
                public void onSuccess(String requestUrl) {
                }
            });
        } else {
            ToastHelper.networkError(context);
        }
    }
}
