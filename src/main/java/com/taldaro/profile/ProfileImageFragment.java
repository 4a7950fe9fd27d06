/*
 * Changes the user's profile or background image. It builds timestamped file names, uploads files
 * through S3Uploader on a thread pool, then sends the new image name to the user-info API and
 * passes the parsed user to onUserUpdated. makeFileName has to run before uploadImage, because it
 * sets fileNameBase, which the "_origin" name is built from. uploadImage creates a fresh executor,
 * queues the original-file upload unless saveOnly is set, then calls uploadAndSave to queue a
 * second upload on the same executor. Upload failures travel from the worker thread to uiHandler,
 * which reports the error and hides the shared spinner; clearImage skips uploading entirely.
 */
package com.taldaro.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.S3Uploader;
import com.taldaro.api.SocialParser;
import com.taldaro.api.UserApi;
import com.taldaro.media.Navigator;
import com.taldaro.media.PictureManager;
import com.taldaro.media.ToastHelper;
import com.taldaro.model.UserProfile;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.util.MediaUtils;
import com.taldaro.cache.CacheHelper;
import com.taldaro.cache.UrlUtils;
import com.taldaro.device.NetworkUtils;
import com.taldaro.view.ImmersiveSpinnerDialog;

import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ProfileImageFragment extends Fragment {
    /**
     * This is the what value of the failure message; arg1 carries the upload status code.
     */
    private static final int MSG_UPLOAD_FAILED = 1000;

    /**
     * Because the LinkedBlockingQueue is unbounded, the pool does not grow past MIN_POOL_SIZE
     * threads. allowCoreThreadTimeOut lets those threads end after 10 seconds idle.
     */
    private static final int KEEP_ALIVE_MILLIS = 10 * 1000;
    private static final int MIN_POOL_SIZE = 3;
    private static final int MAX_POOL_SIZE = 5;

    private Context activity;
    private ThreadPoolExecutor uploadExecutor;
    private String fileNameBase;
    private ImmersiveSpinnerDialog progressDialog;
    /**
     * Built with the default constructor, this handler posts to the looper of the thread that
     * creates the fragment.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPLOAD_FAILED) {
                ApiRequests.handleRESTError(activity, msg.arg1);
                hideProgress();
            }
        }
    };

    /**
     * With fileNameBase "u1_123" and a jpg path, this gives "u1_123_origin.jpg".
     */
    private String getOriginFileName(String path) {
        String ext = PictureManager.getExtension(path);
        return String.format("%s_origin.%s", fileNameBase, ext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // There is one dialog per fragment; showProgress and hideProgress check isShowing, so
        // repeated calls do nothing extra.
        progressDialog = new ImmersiveSpinnerDialog(activity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (uploadExecutor != null) {
            // shutdownNow interrupts running uploads; a task that still finishes sees isShutdown
            // and skips the profile update.
            uploadExecutor.shutdownNow();
        }
    }

    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void uploadImage(String key, String origin, String path, boolean saveOnly) {
        if (NetworkUtils.isConnected(activity)) {
            showProgress();
            // Each call builds a new executor and replaces the field, so onDestroyView shuts down
            // only the most recent one.
            uploadExecutor = new ThreadPoolExecutor(MIN_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_MILLIS,
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
            uploadExecutor.allowCoreThreadTimeOut(true);
            final String name = UrlUtils.getFilename(path);
            // The original file is uploaded under the "_origin" name, and its MIME type is reused
            // for the second upload.
            final String fileName = getOriginFileName(origin);
            final String mime = MediaUtils.getMimeType(origin);
            uploadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!saveOnly) {
                        int code = S3Uploader.uploadFile(activity, key, fileName, origin, mime, true);
                        if (code == 200) {
                            // Only the upload that finishes last updates the profile
                            boolean isSuccess = uploadExecutor.getQueue().size() == 0 && uploadExecutor.getCompletedTaskCount() == 1;
                            if(isSuccess && !uploadExecutor.isShutdown()) {
                                UserProfile userProfile =  new UserProfile();
                                if(key.equals(S3Uploader.UPLOAD_PROFILE_IMAGE_PATH)){
                                    // Any key other than the profile image path updates the
                                    // background image.
                                    userProfile.profileImage = name;
                                } else {
                                    userProfile.backgroundImage = name;
                                }
                                updateUserInform(userProfile);
                            }
                        } else {
                            // Shutting down the pool keeps the other upload from updating the
                            // profile; the status code reaches the UI thread as arg1.
                            uploadExecutor.shutdownNow();
                            uiHandler.sendMessage(uiHandler.obtainMessage(MSG_UPLOAD_FAILED, code, 0));
                        }
                    }
                }
            });
            uploadAndSave(key, name, path, mime);
        } else {
            Toast.makeText(activity, getResources().getString(R.string.network_connection_error), Toast.LENGTH_LONG).show();
        }
    }

    protected String makeFileName(String path){
        // The base is the user id plus the current milliseconds, for example "u1_123", giving
        // "u1_123.jpg"; the "_origin" name shares this base.
        fileNameBase = String.format(Locale.US, "%s_%d", UserPrefs.get(activity), System.currentTimeMillis());
        String ext = PictureManager.getExtension(path);
        return String.format("%s.%s", fileNameBase, ext);
    }

    protected void showImage(String url) {
        if(!TextUtils.isEmpty(url)) {
            Navigator.profileShowImage(getActivity(), url);
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.step_back);
        }
    }

    protected void clearImage(boolean isBackground) {
        UserProfile userProfile =  new UserProfile();
        if(isBackground) {
            userProfile.backgroundImage = "";
        } else {
            userProfile.profileImage = "";
        }

        if(NetworkUtils.isConnected(activity)) {
            showProgress();
            updateUserInform(userProfile);
        } else {
            ToastHelper.networkError(activity);
        }
    }

    /**
     * uploadExecutor must already exist, as uploadImage creates it before calling this; the file
     * at origin is uploaded under name.
     */
    protected void uploadAndSave(final String key, final String name, final String origin, final String mime) {
        if(NetworkUtils.isConnected(activity)) {
            showProgress();
            uploadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    int code = S3Uploader.uploadFile(activity, key, name, origin, mime, false);
                    if (code == 200) {
                        // Only the upload that finishes last updates the profile
                        boolean isSuccess = uploadExecutor.getQueue().size() == 0 && uploadExecutor.getCompletedTaskCount() == 1;
                        if(isSuccess && !uploadExecutor.isShutdown()) {
                            UserProfile userProfile = new UserProfile();
                            if(key.equals(S3Uploader.UPLOAD_PROFILE_IMAGE_PATH)){
                                userProfile.profileImage = name;
                            } else {
                                userProfile.backgroundImage = name;
                            }
                            updateUserInform(userProfile);
                        }
                    } else {
                        uploadExecutor.shutdownNow();
                        uiHandler.sendMessage(uiHandler.obtainMessage(MSG_UPLOAD_FAILED, code, 0));
                    }
                }
            });
        } else {
            ToastHelper.networkError(activity);
        }
    }

    protected void updateUserInform(UserProfile userProfile) {
        if(NetworkUtils.isConnected(activity)) {
            String userId = UserPrefs.get(activity);
            UserApi.changeUserInform(activity, userId, userProfile, new ApiRequests.ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        // Caching under the current user's info URL lets ProfileHelper.showProfile
                        // open the updated profile from cache.
                        CacheHelper.set(activity, UserApi.getUserInformURL(UserPrefs.get(activity)), response);
                        onUserUpdated(SocialParser.parseUser(response));
                    }
                    // The spinner is hidden on success even when the body is empty.
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    ApiRequests.handleRESTError(activity, errorCode);
                    hideProgress();
                }
            });
        } else {
            ToastHelper.networkError(activity);
        }
    }

    protected abstract void onUserUpdated(UserProfile user);

    protected int clampCount(int count) {
        // Caps display counts at 999, so 1500 shows as 999; negative values pass through
        // unchanged.
        return count > 999 ? 999 : count;
    }

    protected boolean isPositive(int count) {
        // Zero and negative counts give false.
        return count > 0;
    }
}
