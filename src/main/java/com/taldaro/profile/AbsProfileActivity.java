/*
 * Gives profile screens a loading spinner and a set of helpers: one loads the signed-in user's
 * profile, one asks for message-block status, one looks up a message thread and opens the chat,
 * and one opens the edit screen. Subclasses get the results through the abstract onUserLoaded and
 * onBlockStatusChanged. The spinner is built in onCreate, so showLoading and hideLoading do
 * nothing before then. API requests and screen launches are guarded by a connectivity check, and
 * when offline they show a network-error toast instead.
 */
package com.taldaro.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.MessageParser;
import com.taldaro.api.SocialParser;
import com.taldaro.api.UserApi;
import com.taldaro.model.UserProfile;
import com.taldaro.message.ChatRoomActivity;
import com.taldaro.profile.activity.ProfileEditActivity;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.cache.CacheHelper;
import com.taldaro.device.NetworkUtils;
import com.taldaro.view.ImmersiveSpinnerDialog;
import com.taldaro.view.TraceCompatActivity;

public abstract class AbsProfileActivity extends TraceCompatActivity {

    /**
     * Null until onCreate runs; the show and hide helpers check for that, so early calls do
     * nothing.
     */
    private ImmersiveSpinnerDialog progressDialog;

    /**
     * Only dismisses a dialog that is showing, so callbacks may call this whether or not
     * showLoading ran first.
     */
    protected void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Cache first, then network: the cache key is the profile URL for the signed-in user, and
     * fetchUserInform stores fresh responses under that same key.
     */
    protected void loadUserProfile() {
        String url = UserApi.getUserInformURL(UserPrefs.get(this));
        String data = CacheHelper.get(this, url);

        if (!TextUtils.isEmpty(data)) {
            // With cached data, the subclass gets the cached profile at once, and a later network
            // success calls onUserLoaded a second time. The spinner is skipped here because
            // content is already shown.
            onUserLoaded(SocialParser.parseUser(data));
            fetchUserInform(url);
        } else {
            if (NetworkUtils.isConnected(this)) {
                // The spinner is shown only when there is nothing cached to display.
                showLoading();
                fetchUserInform(url);
            } else {
                Toast.makeText(this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    protected void showLoading() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ImmersiveSpinnerDialog(this);
    }

    /**
     * The answer goes to onBlockStatusChanged as an int, and isBlockedStatus interprets it.
     */
    protected void requestMessageBlock(String userId) {
        if (NetworkUtils.isConnected(this)) {
            UserApi.requestMessageBlockStatus(this, userId,
                    UserPrefs.get(this), new ApiRequests.ResponseCallback() {
                        @Override
                        public void onError(int code, String message) {
                            switch (code) {
                                // Error code 1011 is not reported to the user; it is passed on as
                                // block status 0, which isBlockedStatus treats as not blocked.
                                case 1011:
                                    onBlockStatusChanged(0);
                                    break;
                                // Code 1012 falls through to the default branch and gets the same
                                // generic REST error handling.
                                case 1012:
                                default:
                                    ApiRequests.handleRESTError(getApplicationContext(), code);
                                    break;
                            }
                        }

                        @Override
                        public void onSuccess(String response) {
                            onBlockStatusChanged(MessageParser.parseMessageBlockStatus(response));
                        }
                    });
        } else {
            Toast.makeText(this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    protected abstract void onBlockStatusChanged(int blockStatus);

    /**
     * Only the value 1 counts as blocked; 0 and any other value count as not blocked.
     */
    protected boolean isBlockedStatus(int blockStatus) {
        return blockStatus == 1;
    }

    protected abstract void onUserLoaded(UserProfile user);

    /**
     * Takes the URL as a parameter so the response can be cached under exactly the key
     * loadUserProfile read from.
     */
    protected void fetchUserInform(final String url) {
        if (NetworkUtils.isConnected(this)) {
            UserApi.requestUserInform(this, url, new ApiRequests.ResponseCallback() {
                @Override
                public void onError(int code, String message) {
                    ApiRequests.handleRESTError(getApplicationContext(), code);
                    hideLoading();
                }

                @Override
                public void onSuccess(String response) {
                    // An empty body is neither cached nor delivered, but the spinner is still
                    // hidden so it never stays up.
                    if (!TextUtils.isEmpty(response)) {
                        CacheHelper.set(getApplicationContext(), url, response);
                        onUserLoaded(SocialParser.parseUser(response));
                    }
                    hideLoading();
                }
            });
        } else {
            Toast.makeText(this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The spinner stays up until the thread search answers; both callbacks hide it after they act.
     */
    protected void openMessageThread(final UserProfile user) {
        if (NetworkUtils.isConnected(this)) {
            showLoading();
            UserApi.requestMessageThreadSearch(this, UserPrefs.get(this), user.id,
                    new ApiRequests.ResponseCallback() {
                        @Override
                        public void onError(int code, String message) {
                            switch (code) {
                                // Code 1011 still opens the chat, with thread id 0, instead of
                                // showing an error.
                                case 1011:
                                    startChatRoom(user, 0);
                                    break;
                                case 1012:
                                default:
                                    ApiRequests.handleRESTError(getApplicationContext(), code);
                                    break;
                            }
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(String response) {
                            // A null response opens nothing, but the spinner is still hidden.
                            if (response != null) {
                                startChatRoom(user, MessageParser.parseThreadId(response));
                            }
                            hideLoading();
                        }
                    });
        } else {
            Toast.makeText(this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Connectivity is checked again here because this runs later, from an API callback.
     */
    private void startChatRoom(UserProfile user, int threadId) {
        if (NetworkUtils.isConnected(this)) {
            Intent intent = new Intent(this, ChatRoomActivity.class);
            intent.putExtra("thread_id", threadId);
            // user.id must be a numeric string, since Integer.parseInt throws on anything else.
            intent.putExtra("to_user_id", Integer.parseInt(user.id));
            intent.putExtra("to_user_name", user.name);

            startActivityForResult(intent, ProfileConstants.REQ_CHATROOM);
            overridePendingTransition(R.anim.slide_in, R.anim.step_back);
        } else {
            Toast.makeText(this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    protected void openProfileEdit(UserProfile user) {
        if (NetworkUtils.isConnected(this)) {
            Intent i = new Intent(this, ProfileEditActivity.class);
            // ProfileActivity.onActivityResult reads the edited profile back from the result under
            // this same "user_inform" key.
            i.putExtra("user_inform", user);
            startActivityForResult(i, ProfileConstants.REQ_EDIT_PROFILE);
            overridePendingTransition(R.anim.slide_in, R.anim.step_back);
        } else {
            Toast.makeText(this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }
}
