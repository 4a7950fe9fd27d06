/*
 * Lets the signed-in user edit their profile and returns it to the caller once the server accepts
 * it. The profile from the intent stays unchanged in user and is also loaded into editView.
 * hasChanges compares the two field by field to decide whether back needs a confirmation. Saving
 * starts either from the menu's submit item or from a SubmitProfileMarker posted on the event bus,
 * which the activity listens for between onCreate and onDestroy.
 */
package com.taldaro.profile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.squareup.otto.Subscribe;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.SocialParser;
import com.taldaro.api.UserApi;
import com.taldaro.cache.CacheHelper;
import com.taldaro.device.NetworkUtils;
import com.taldaro.event.EventBus;
import com.taldaro.m.model.ProfileHolders;
import com.taldaro.model.UserProfile;
import com.taldaro.profile.lib.BackConfirmDialog;
import com.taldaro.profile.view.ProfileEditView;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.view.ImmersiveSpinnerDialog;
import com.taldaro.view.TraceCompatActivity;

/**
 * Edits the signed-in user's profile from the "user_inform" extra. Submit saves it and returns the
 * saved profile under the same extra; back with unsaved edits asks first (BackConfirmDialog).
 */
public class ProfileEditActivity extends TraceCompatActivity {

    private ProfileEditView editView;
    private UserProfile user;
    private ImmersiveSpinnerDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_edit_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ImmersiveSpinnerDialog(this);
        editView = (ProfileEditView) findViewById(R.id.profile_edit_view);
        // user may be null when the extra is missing. In that case hasChanges reports no changes.
        user = getIntent().getParcelableExtra(UserProfile.PARAM_USER_INFORM);
        editView.init(user);
        // Paired with the unregister in onDestroy, so onSubmit receives markers only while the
        // activity exists.
        EventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every finish, including the one after a successful save, so leaving always
        // plays the same step-in/slide-out animation pair.
        overridePendingTransition(R.anim.step_in, R.anim.slide_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_edit_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_profile_edit_submit:
                saveProfile();
                return true;
            case android.R.id.home:
                // Up goes through onBackPressed so it gets the same unsaved-changes check as the
                // back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (hasChanges()) {
            new BackConfirmDialog(this).show();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void onSubmit(ProfileHolders.SubmitProfileMarker marker) {
        saveProfile();
    }

    private boolean hasChanges() {
        if (user == null) return false;
        UserProfile edited = editView.getUser();
        // Only these eight fields count as changes. Example: a bio of null and an edited bio of ""
        // count as unchanged, because same treats null as empty.
        return !same(user.firstName, edited.firstName) || !same(user.lastName, edited.lastName)
                || !same(user.bio, edited.bio) || !same(user.location, edited.location)
                || !same(user.language, edited.language) || !same(user.hometown, edited.hometown)
                || !same(user.website, edited.website) || !same(user.gender, edited.gender);
    }

    private static boolean same(String a, String b) {
        return TextUtils.equals(a == null ? "" : a, b == null ? "" : b);
    }

    private void saveProfile() {
        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            return;
        }
        progressDialog.show();
        // The URL is computed before the request so the successful response can be cached under
        // the user's profile URL.
        final String url = UserApi.getUserInformURL(UserPrefs.get(this));
        UserApi.changeUserInform(this, UserPrefs.get(this), editView.getUser(), new ApiRequests.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.dismiss();
                // An empty body dismisses the spinner but leaves the screen open with no result
                // set.
                if (!TextUtils.isEmpty(response)) {
                    CacheHelper.set(getApplicationContext(), url, response);
                    Intent result = new Intent();
                    // The caller gets the profile parsed from the server's response, not the
                    // locally edited object, under the same extra it passed in.
                    result.putExtra(UserProfile.PARAM_USER_INFORM, SocialParser.parseUser(response));
                    setResult(RESULT_OK, result);
                    finish();
                }
            }

            @Override
            public void onError(int code, String message) {
                progressDialog.dismiss();
                // On error the screen stays open with the edits in place, so the user can submit
                // again.
                ApiRequests.handleRESTError(getApplicationContext(), code);
            }
        });
    }

    @Override
    public String getScreenName() {
        return "Profile-edit";
    }
}
