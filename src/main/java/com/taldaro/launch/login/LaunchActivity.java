/*
 * Hosts the launch and login screens. It shows LaunchMainFragment and waits on the event bus for
 * the UserHolder that the login fragments post after a successful sign-in. It saves that profile
 * to UserPrefs and then leaves the screen. When started with the browser extra, it first shows a
 * centered "login required" toast, and after login it only refreshes the device id through
 * FcmRegistration instead of opening ContainerActivity. It has to stay registered on the bus from
 * onCreate to onDestroy, or the login result never arrives.
 */
package com.taldaro.launch.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.taldaro.container.ContainerActivity;
import com.taldaro.container.FragmentNavigator;
import com.taldaro.m.model.UserHolders;
import com.taldaro.model.UserProfile;
import com.taldaro.event.EventBus;
import com.taldaro.fcm.FcmRegistration;
import com.taldaro.launch.login.password.LaunchMainFragment;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.wrapper.CrashReporter;

import com.squareup.otto.Subscribe;

public class LaunchActivity extends AppCompatActivity {

    /**
     * Set once in onCreate from the BROWSER extra. finishLogin uses it to choose between opening
     * ContainerActivity and only refreshing the device id.
     */
    private boolean fromBrowser = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the super call. The framework passes the result on to the fragment that started the
        // request, which is how LaunchMainFragment's Facebook callback manager receives it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.launch);
        Intent intent = getIntent();
        if (intent != null) {
            fromBrowser = intent.getBooleanExtra(LaunchConstants.BROWSER, false);
            if (fromBrowser) {
                showLoginRequiredToast();
            }
        }
        replaceFragment(LaunchConstants.LAUNCH, new LaunchMainFragment(), false);
        CrashReporter.init(this);
        // Registering lets the @Subscribe method onUserLogin receive UserHolder events. onDestroy
        // removes the registration again.
        EventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CrashReporter.release(this);
        // Unregistering stops the bus from delivering events to, and keeping a reference to, a
        // destroyed activity.
        EventBus.unregister(this);
    }

    private void showLoginRequiredToast() {
        final Toast toast = Toast.makeText(this, R.string.launch_login_required_message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    @Subscribe
    public void onUserLogin(UserHolders.UserHolder userHolder) {
        UserProfile user = userHolder.user;
        // The two arrays are paired by position, so the key at index k gets the user field at
        // index k. Adding a key needs a value at the same index in the second array.
        UserPrefs.set(this, new String[] {
                "user_id",
                "facebook_id",
                "email",
                "name",
                "first_name",
                "last_name",
                "profile_image",
                "background_image",
                "verify_type",
                "verify_name",
                "verify_name_ko",
                "verify_badge",
                "refuse_dm",
                "kakao_id"
        }, new String[] {
                user.id,
                user.facebook_id,
                user.email,
                user.name,
                user.firstName,
                user.lastName,
                user.profileImage,
                user.backgroundImage,
                user.verify_type,
                user.verify_name,
                user.verify_name_ko,
                user.verify_badge,
                user.refuse_dm,
                user.kakao_id
        });
        finishLogin();
    }

    protected void onLoginCancelled() { }

    protected void finishLogin() {
        EventBus.post(new UserHolders.EmptyUserMarker());
        if (!fromBrowser) {
            startActivity(new Intent(this, ContainerActivity.class));
        } else {
            FcmRegistration.refreshDeviceId(this);
        }
        // finish runs in both branches, so the launch screen never stays behind after login.
        finish();
    }

    /**
     * The argument order differs from FragmentNavigator.replaceFragment, which takes the fragment
     * before the id. Callers pass one of the LaunchConstants fragment numbers as the id.
     */
    public void replaceFragment(int backstackViewIdToSaveState, Fragment fragment, boolean addToBackStack) {
        FragmentNavigator.replaceFragment(this, fragment, backstackViewIdToSaveState, addToBackStack);
    }

}
