/*
 * Base activity that loads the user's message block list from the server and unblocks single
 * users, leaving display and row removal to subclasses. loadBlockList shows a shared spinner,
 * parses the response into ChatMessage items and passes them to showBlockList. unblockUser calls
 * removeBlockedItem only after the server reports success. Both calls check connectivity first and
 * show a toast when offline. The spinner is created in onCreate, so these methods depend on that
 * call having run.
 */
package com.taldaro.setting;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.MessageParser;
import com.taldaro.api.UserApi;
import com.taldaro.model.ChatMessage;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.device.NetworkUtils;
import com.taldaro.view.ImmersiveSpinnerDialog;

import java.util.ArrayList;

public abstract class AbsMessageBlockListActivity extends AppCompatActivity {

    /**
     * Created once in onCreate and reused; showProgress and hideProgress check its showing state,
     * so repeated calls do not stack dialogs or dismiss twice.
     */
    private ImmersiveSpinnerDialog progressDialog;

    /**
     * Called with the parsed list after a successful load.
     */
    protected abstract void showBlockList(ArrayList<ChatMessage> items);
    /**
     * Receives the user id string that was sent to the unblock request.
     */
    protected abstract void removeBlockedItem(String id);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ImmersiveSpinnerDialog(this);
    }

    /**
     * No spinner is shown here. The row of this user id is removed only on success; it is found
     * by id, so rows removed meanwhile do not matter.
     */
    protected void unblockUser(final String id, final int position) {
        // When offline, no request is sent and nothing is removed.
        if (NetworkUtils.isConnected(this)) {
            UserApi.requestMessageUnBlockUser(this, UserPrefs.get(this), id,
                    new ApiRequests.ResponseCallback() {
                        @Override
                        public void onError(int code, String message) {
                            // A failed unblock leaves the row in place; only the shared REST error
                            // handler reacts.
                            ApiRequests.handleRESTError(getApplicationContext(), code);
                        }

                        @Override
                        public void onSuccess(String response) {
                            removeBlockedItem(id);
                        }
                    });
        } else {
            Toast.makeText(this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void loadBlockList() {
        if (NetworkUtils.isConnected(this)) {
            showProgress();
            // The spinner is hidden in both callbacks, so it closes whether the load fails or
            // succeeds.
            UserApi.requestMessageBlockList(this, UserPrefs.get(this),
                    new ApiRequests.ResponseCallback() {
                        @Override
                        public void onError(int code, String message) {
                            // 1011: there are no blocked users
                            if(code == 1011) {
                                Toast.makeText(getApplicationContext(),
                                        R.string.message_block_list_empty,
                                        Toast.LENGTH_LONG).show();
                                // The activity finishes before hideProgress runs, and the spinner
                                // is still dismissed afterwards.
                                finish();
                            } else {
                                ApiRequests.handleRESTError(getApplicationContext(), code);
                            }
                            hideProgress();
                        }

                        @Override
                        public void onSuccess(String response) {
                            // A null response skips showBlockList, so the current rows stay.
                            if(response != null) {
                                ArrayList<ChatMessage> users = MessageParser.parseMessageBlockList(response);
                                showBlockList(users);
                            }
                            hideProgress();
                        }

                    });
        } else {
            Toast.makeText(this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    protected void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}
