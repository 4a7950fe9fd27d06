package com.taldaro.profile;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldaro.api.S3Uploader;
import com.taldaro.m.model.ProfileHolders.BackgroundHolder;
import com.taldaro.m.model.ProfileHolders.ProfileInfo;
import com.taldaro.m.model.ProfileHolders.ShowProfileImageMarker;
import com.taldaro.m.model.ProfileHolders.ProfileUserHolder;
import com.taldaro.model.UserProfile;
import com.taldaro.media.PictureManager;
import com.taldaro.event.EventBus;
import com.taldaro.profile.lib.ProfileImageDialog;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.util.PermissionUtils;
import com.taldaro.view.ProfileView;
import com.taldaro.viewer.events.PermissionRequest;
import com.taldaro.wrapper.Baskia;

import com.squareup.otto.Subscribe;

/**
 * Profile header with the name, bio, background image and profile image. Tapping either image lets
 * the owner edit it, or shows it for other users. Bus events are received between onViewCreated
 * and onDestroyView.
 */
public class ProfileHeaderFragment extends ProfileImageFragment implements View.OnClickListener {
    private Context context;
    private String uploadPath;

    private ImageView backgroundImageView;
    private ProfileView profileImageView;
    private TextView nameText;
    private TextView bioText;

    private UserProfile user;
    private boolean paused = false;
    private boolean isMyProfile = false;
    private boolean isBackground = false;

    private int cropWidth, cropHeight;
    private int cropAspectX, cropAspectY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_header_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.context = getActivity();

        this.backgroundImageView = (ImageView) view.findViewById(R.id.iv_profile_inform_bg);
        this.backgroundImageView.setOnClickListener(this);

        this.profileImageView = (ProfileView) view.findViewById(R.id.iv_profile_inform_image);
        this.profileImageView.setOnClickListener(this);

        this.nameText = (TextView) view.findViewById(R.id.tv_inform_name);
        this.bioText = (TextView) view.findViewById(R.id.tv_inform_bio);

        EventBus.register(this);
    }

    /**
     * Crop size and aspect come from the last configureCropSize call, so they follow the last
     * image tapped. An empty imagePath crops nothing.
     */
    public void requestCropImage(int requestCode, int resultCode, Intent data, String imagePath) {
        if (TextUtils.isEmpty(imagePath)) return;
        PictureManager.requestCropImage(getActivity(), requestCode, resultCode, data, makeFileName(imagePath),
                cropWidth, cropHeight, cropAspectX, cropAspectY);
    }

    /**
     * The upload path and isBackground also come from the last tap. An empty cropped path uploads
     * nothing.
     */
    public void requestUploadFile(String filePath, String croppedFilePath) {
        if (TextUtils.isEmpty(croppedFilePath)) return;
        uploadImage(uploadPath, croppedFilePath, filePath, isBackground);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_profile_inform_bg:
                // The branch sets isBackground before configureCropSize and selectUploadPath run,
                // because both read it. Moving those calls above the switch would use the previous
                // tap's choice.
                isBackground = true;
                break;
            case R.id.iv_profile_inform_image:
                isBackground = false;
                break;
        }
        configureCropSize();
        selectUploadPath();
        openImageEditor();
    }

    private void openImageEditor() {
        if (user == null) return;
        if (isMyProfile) {
            // The edit dialog opens directly only when the write permission is held or the device
            // is below M. Otherwise a permission request is posted, and onChangeProfile opens the
            // dialog once the Granted event arrives.
            if (!PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // external write
                EventBus.post(new PermissionRequest.PermissionRecord(new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, PermissionUtils.REQ_WRITE_EXTERNAL_STORAGE));
            } else {
                new ProfileImageDialog(context, isBackground, user).show();
            }
        } else {
            showImage(isBackground ? user.backgroundImage : user.profileImage);
        }
    }

    /**
     * configure crop option
     */
    private void configureCropSize() {
        if (isBackground) {
            // Background crops target 851x660 at a 13:10 aspect (851/660 is about 1.29, near 1.3).
            // Profile crops are a 200x200 square at 1:1.
            cropWidth = 851;
            cropHeight = 660;
            cropAspectX = 13;
            cropAspectY = 10;
        } else {
            cropWidth = 200;
            cropHeight = 200;
            cropAspectX = 1;
            cropAspectY = 1;
        }
    }

    private void updateBadge() {
        // A non-empty verify_type gets the crown border and badge. Otherwise clear() runs so the
        // badge of a previously shown user does not stay on this view.
        if (!TextUtils.isEmpty(user.verify_type)) {
            profileImageView.setBorder(R.drawable.profile_user_crown);
            profileImageView.setBadge(user.verify_badge);
        } else {
            profileImageView.clear();
        }
    }

    /**
     * select upload path
     */
    private void selectUploadPath() {
        if (isBackground) {
            uploadPath = S3Uploader.UPLOAD_BACKGROUND_IMAGE_PATH;
        } else {
            uploadPath = S3Uploader.UPLOAD_PROFILE_IMAGE_PATH;
        }
    }

    protected void refreshViews() {
        if (!isAdded()) return;
        if (user != null) {
            nameText.setText(user.name);
            bioText.setText(user.bio);
            bioText.setHint("");
            Baskia.load(context, backgroundImageView, user.backgroundImage, R.drawable.profile_default_bg);
            Baskia.load(context, profileImageView, user.profileImage, R.drawable.person_image_empty);
            updateBadge();
        }
    }

    @Override
    protected void onUserUpdated(UserProfile user) {
        // The user and both image URLs are stored before the isAdded check, so prefs update even
        // with no view. The posted ProfileUserHolder is also handled by onProfileChange here,
        // which refreshes name, bio and badge.
        this.user = user;

        UserPrefs.set(context, "background_image", user.backgroundImage);
        UserPrefs.set(context, "profile_image", user.profileImage);

        EventBus.post(new ProfileUserHolder(user));
        if (!isAdded()) return;
        Baskia.load(context, backgroundImageView, user.backgroundImage, R.drawable.profile_default_bg);
        Baskia.load(context, profileImageView, user.profileImage, R.drawable.person_image_empty);
    }

    @Subscribe
    public void onProfileLaunch(ProfileInfo info) {
        // Launch events are ignored while paused. onProfileChange has no such check.
        if (paused) return;
        isMyProfile = info.isMyProfile;
        user = info.user;
        refreshViews();
    }

    @Subscribe
    public void onChangeProfile(PermissionRequest.Granted evt) {
        new ProfileImageDialog(context, isBackground, user).show();
    }

    @Subscribe
    public void onProfileDeleteImage(BackgroundHolder holder) {
        if (paused) return;
        clearImage(holder.isBackground);
    }

    @Subscribe
    public void onProfileChange(ProfileUserHolder holder) {
        user = holder.user;
        refreshViews();
    }

    @Subscribe
    public void onShowProfileImage(ShowProfileImageMarker marker) {
        if (paused) return;
        // Shows the background or profile image according to the last image tapped.
        showImage(isBackground ? user.backgroundImage : user.profileImage);
    }
}
