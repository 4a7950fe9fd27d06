/*
 * Shows a user's profile. That is either the profile passed in the launching intent as
 * profile_user or, when there is none, the signed-in user's own profile loaded through the base
 * class. The profile is announced to the fragments on the event bus as ProfileInfo. The options
 * menu depends on whether the profile is the user's own. Results from picture capture, gallery,
 * crop, profile edit and settings are routed to the header fragment or the bus. isPaused stops bus
 * events from acting while the screen is in the background, and menuPrepared ties the tutorial
 * popup's dismissal to repeated menu preparation.
 */
package com.taldaro.profile;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.taldaro.m.model.UserHolders.EmptyUserMarker;
import com.taldaro.m.model.ProfileHolders.ProfileInfo;
import com.taldaro.m.model.ProfileHolders.ProfileUserHolder;
import com.taldaro.media.InputValidator;
import com.taldaro.media.PictureManager;
import com.taldaro.model.UserProfile;
import com.taldaro.tutorial.TutorialPopup;
import com.taldaro.tutorial.TutorialPrefs;
import com.taldaro.event.EventBus;
import com.taldaro.setting.SettingActivity;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.util.PermissionUtils;
import com.taldaro.util.ShareUtils;
import com.taldaro.device.ScreenUtils;
import com.taldaro.viewer.events.PermissionRequest;

import com.squareup.otto.Subscribe;

public class ProfileActivity extends AbsProfileActivity {

    private static final String VALUE_OFF = "0";
    private static final String VALUE_ON = "1";

    private ProfileHeaderFragment headerFragment;
    /**
     * Keeps the source picture path from the capture or gallery step so the later crop result can
     * pass it to the upload.
     */
    private String picturePath;
    private UserProfile profileUser = null;
    private MenuItem messageMenuItem;
    private boolean isPaused = false;
    /**
     * Decides whether the own-profile or other-user menu is inflated, and whether the tutorial may
     * show.
     */
    private boolean isMyProfile = false;
    private TutorialPopup tutorialPopup;
    /**
     * False until the first onPrepareOptionsMenu call; after that, each further preparation
     * dismisses the tutorial.
     */
    private boolean menuPrepared = false;
    private LinearLayout profileRoot;

    private void releaseTutorial() {
        if (tutorialPopup != null) {
            tutorialPopup.release();
        }
    }

    /**
     * Shows nothing unless TutorialPrefs allows "profile_menu_popup" and the profile is the user's
     * own.
     */
    private void showTutorial() {
        if (TutorialPrefs.get(this, "profile_menu_popup") && isMyProfile) {
            final Runnable action = new Runnable() {
                @Override
                public void run() {
                    // The popup is posted with a delay, so the activity may already be finishing
                    // when it runs.
                    if (!isFinishing()) {
                        Context context = getApplicationContext();
                        // The popup is placed top-right, just below the status bar plus the action
                        // bar, so it lines up with the menu.
                        int offset = ScreenUtils.getActionBarHeight(context) + ScreenUtils.getStatusBarHeight(context);

                        tutorialPopup = new TutorialPopup(context,
                                "profile_menu_popup", R.string.profile_tutorial_message);
                        tutorialPopup.showAtLocation(profileRoot, Gravity.TOP | Gravity.RIGHT, 0, offset);
                    }
                }
            };

            // Posting to the root view means the popup is shown only once the view can be
            // attached, 256 ms later.
            profileRoot.postDelayed(action, 256);
        }
    }

    @Override
    protected void onBlockStatusChanged(int blockStatus) {
        // messageMenuItem is set in onCreateOptionsMenu before requestMessageBlock is called, so
        // it exists when this callback arrives.
        messageMenuItem.setVisible(!isBlockedStatus(blockStatus));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.step_in, R.anim.slide_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Taking a picture or picking one from the gallery leads to a crop request, and a
        // successful crop leads to an upload; picturePath links the steps.
        switch (requestCode) {
            case PictureManager.REQ_CROP_IMAGE:
                if (resultCode == RESULT_OK) {
                    String cropPath = PictureManager.getCropImagePath();
                    if (!TextUtils.isEmpty(cropPath)) {
                        PictureManager.registerPictureToGallery(this, cropPath);
                        headerFragment.requestUploadFile(cropPath, picturePath);
                    }
                }
                break;
            case ShareUtils.REQUEST_TAKE_PICTURE:
                // The path is read whatever the result, so that a cancelled capture can delete its
                // leftover file.
                picturePath = ShareUtils.getCurrentPicturePath();
                if (resultCode == RESULT_OK) {
                    headerFragment.requestCropImage(requestCode, resultCode, intent, picturePath);
                } else if (!TextUtils.isEmpty(picturePath)) {
                    PictureManager.removePicture(picturePath);
                }
                break;
            case ShareUtils.REQUEST_GALLERY:
                if (resultCode == RESULT_OK) {
                    // On RESULT_OK, intent is taken to be non-null here; a null URI or an empty
                    // resolved path skips the crop.
                    Uri uri = intent.getData();
                    picturePath = (uri != null) ? PictureManager.getRealPathFromURI(this, uri) : null;
                    if (!TextUtils.isEmpty(picturePath)) {
                        headerFragment.requestCropImage(requestCode, resultCode, intent, picturePath);
                    }
                }
                break;
            case ProfileConstants.REQ_EDIT_PROFILE:
                if (resultCode == RESULT_OK) {
                    // This activity is itself registered on the bus, so onProfileChange receives
                    // this event and updates profileUser and the title.
                    UserProfile user = intent.getParcelableExtra("user_inform");
                    EventBus.post(new ProfileUserHolder(user));
                }
                break;
            case ProfileConstants.REQ_SETTING:
                if (resultCode == RESULT_OK) {
                    // A successful settings result closes the profile screen as well.
                    finish();
                }
                break;
        }
    }

    /**
     * Fires when the signed-in user changes. isMyProfile is recomputed from the new UserPrefs
     * value, and menuPrepared is reset so the menu rebuild below doesn't immediately dismiss the
     * new tutorial. While profileUser is still loading, isMyProfile is left as it is.
     */
    @Subscribe
    public void onBrowserLogin(EmptyUserMarker marker) {
        if (!isPaused) {
            menuPrepared = false;
            if (profileUser != null) {
                isMyProfile = profileUser.id.equals(UserPrefs.get(this));
            }
            showTutorial();
            invalidateOptionsMenu();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        profileRoot = (LinearLayout) findViewById(R.id.profile_root);

        final ScrollView wrapper = (ScrollView) findViewById(R.id.profile_fragment_wrapper);
        wrapper.smoothScrollTo(0, 0);

        headerFragment = (ProfileHeaderFragment) getSupportFragmentManager()
                .findFragmentById(R.id.f_profile_header);

        Intent intent = getIntent();
        // With an explicit user, isMyProfile compares that user's id with the signed-in id. The
        // ProfileInfo reaches only subscribers that are registered at this moment, since Otto
        // delivers synchronously.
        if (intent.hasExtra("profile_user")) {
            profileUser = intent.getParcelableExtra("profile_user");
            isMyProfile = profileUser.id.equals(UserPrefs.get(this));

            setTitle(profileUser.name);
            EventBus.post(new ProfileInfo(
                    profileUser.id, profileUser, isMyProfile, false));
        } else {
            // Without an extra the screen is always the user's own, so isMyProfile is set before
            // loadUserProfile, which may call onUserLoaded right away from cache.
            isMyProfile = true;
            loadUserProfile();
        }
        showTutorial();
        // Registration comes after the ProfileInfo post above. This activity does not subscribe to
        // ProfileInfo, so it does not miss anything by that order.
        EventBus.register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!InputValidator.isBrowsingUser(this)) {
            if (isMyProfile) {
                getMenuInflater().inflate(R.menu.profile_menu, menu);
            } else {
                // profileUser must be non-null on another user's profile. The message menu appears
                // only when refuse_dm is "1" (accepts; "0" refuses), and item 0 is taken to be the message item.
                if (profileUser.refuse_dm.equals(VALUE_ON)) {
                    getMenuInflater().inflate(R.menu.someone_profile_menu, menu);
                    messageMenuItem = menu.getItem(0);
                    // The block-status answer later hides this item when the status is blocked.
                    requestMessageBlock(profileUser.id);
                }
            }
        }
        // When the user is browsing, or the profile is someone else's with refuse_dm other than
        // "1", nothing is inflated and only the default menu remains.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tutorial is released before unregistering, so a popup that was shown does not
        // outlive the activity.
        releaseTutorial();
        EventBus.unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_someone_profile_send_message:
                if (profileUser != null) {
                    openMessageThread(profileUser);
                }
                break;
            case R.id.menu_profile_edit:
                if (profileUser != null) {
                    openProfileEdit(profileUser);
                }
                break;
            case R.id.menu_profile_setting:
                Intent intent = new Intent(this, SettingActivity.class);
                startActivityForResult(intent, ProfileConstants.REQ_SETTING);
                overridePendingTransition(R.anim.slide_in, R.anim.step_back);
                break;
            case android.R.id.home:
                finish();
                break;
        }

        // super is called for every item, including ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!menuPrepared) {
            menuPrepared = true;
        } else if (tutorialPopup != null) {
            // release(true) on later preparations dismisses the tutorial once the menu is rebuilt
            // or opened.
            tutorialPopup.release(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Subscribe
    public void onProfileChange(ProfileUserHolder marker) {
        // Also reached from this activity's own edit-result post.
        profileUser = marker.user;
        setTitle(profileUser.name);
    }

    @Subscribe
    @TargetApi(23)
    public void onRequestPermissions(PermissionRequest.PermissionRecord record) {
        // Only the permissions and request code from the record are used; the answer comes back in
        // onRequestPermissionsResult.
        requestPermissions(record.permission, record.requestCode);
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode, @NonNull final String permissions[], @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked, and the Granted event is posted only for the
        // write-storage request code.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && requestCode == PermissionUtils.REQ_WRITE_EXTERNAL_STORAGE) {
            EventBus.post(new PermissionRequest.Granted());
        }

        // Any request code whose first result was denied shows the denial toast. An empty result
        // array, which happens when the request is interrupted, shows the check-settings toast
        // instead.
        if (grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(this, R.string.runtime_permission_has_been_denied, Toast.LENGTH_LONG).show();
        } else if (grantResults.length == 0) {
            Toast.makeText(this, R.string.runtime_permission_check_settings, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    protected void onUserLoaded(UserProfile user) {
        if (user != null) {
            profileUser = user;
            setTitle(user.name);
            // This path sends the signed-in id and true as the last flag, while onCreate sends the
            // passed user's id and false.
            EventBus.post(new ProfileInfo(
                    UserPrefs.get(this), user, isMyProfile, true));
        }
    }

    @Override
    public String getScreenName() {
        return "Profile";
    }
}
